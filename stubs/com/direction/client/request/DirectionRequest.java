/*
 * Stand-in for the directions client library: asks the directions server for a route and hands the
 * parsed answer to the callback on the main thread. The server is DIRECTIONS_URL; the system property
 * backend.url (http://host:port) sends it to the backend stand-in, with the host as the first path
 * segment, as the app's RequestManager does.
 */
package com.direction.client.request;

import android.os.Handler;
import android.os.Looper;

import com.direction.client.DirectionCallback;
import com.direction.client.model.Direction;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

public class DirectionRequest {
    public static final String DIRECTIONS_URL = "https://maps.backend.example/maps/api/directions/json";
    private final String url;

    DirectionRequest(String apiKey, LatLng origin, LatLng destination, String transportMode) {
        String base = System.getProperty("backend.url");
        url = (base == null ? DIRECTIONS_URL : base + "/" + DIRECTIONS_URL.substring("https://".length()))
                + String.format(Locale.US, "?origin=%f,%f&destination=%f,%f&mode=%s&key=%s",
                origin.latitude, origin.longitude, destination.latitude, destination.longitude, transportMode, apiKey);
    }

    public void execute(final DirectionCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                try (InputStream in = connection.getInputStream()) {
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
                    final String raw = body.toString("UTF-8");
                    final Direction direction = new Gson().fromJson(raw, Direction.class);
                    main.post(() -> callback.onDirectionSuccess(direction, raw));
                } finally {
                    connection.disconnect();
                }
            } catch (final Exception e) {
                main.post(() -> callback.onDirectionFailure(e));
            }
        }).start();
    }
}
