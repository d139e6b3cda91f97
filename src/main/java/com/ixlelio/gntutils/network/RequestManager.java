package com.ixlelio.gntutils.network;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import androidx.collection.ArrayMap;

/**
 * Volley request manager.
 */
public class RequestManager<T> {

    /**
     * The constant STATUS_CODE_CONFLICT.
     */
    public static final int STATUS_CODE_CONFLICT = 409;

    private static final String TAG = "b";

    /**
     * Both are static: the first constructor call creates the queue, and later calls, even with
     * other contexts, reuse it.
     */
    private static RequestManager mInstance;
    private static RequestQueue mRequestQueue;

    public RequestManager(Context context) {
        if (mRequestQueue == null) {
            // Every connection is told to follow redirects. The system property backend.url (e.g.
            // http://127.0.0.1:8080, the backend stand-in) takes every request, with the original
            // host as the first path segment, and spaces escaped as Android's network stack does.
            mRequestQueue = Volley.newRequestQueue(context, new HurlStack() {
                @Override
                public final HttpURLConnection createConnection(final URL url) throws IOException {
                    final String backend = System.getProperty("backend.url");
                    final HttpURLConnection connection = super.createConnection(backend == null ? url : new URL(backend + "/" + url.getHost() + url.getFile().replace(" ", "%20")));
                    connection.setInstanceFollowRedirects(true);
                    return connection;
                }
            });
        }
    }

    /**
     * Do not use the default constructor! Use getInstance.
     *
     * @throws Exception the exception
     */
    public RequestManager() throws Exception {
        throw new Exception("Do not use the default constructor! Use getInstance");
    }

    /**
     * Gets the shared RequestManager instance.
     *
     * @param context the context
     * @return Returns the RequestManager instance
     */
    public static synchronized RequestManager getInstance(Context context) {
        if (mInstance == null) {
            // The application context keeps the shared instance from holding an activity.
            mInstance = new RequestManager(context.getApplicationContext());
        }

        return mInstance;
    }

    /**
     * Add request to queue.
     *
     * @param request Request.
     */
    public void addToRequestQueue(Request request) {
        // With no queue the request is dropped and neither listener is called.
        if (mRequestQueue != null) {
            // Caching is turned off, and any retry policy already set on the request is replaced:
            // 10 second timeout, one retry, default backoff.
            request.setShouldCache(false);
            request.setRetryPolicy(new DefaultRetryPolicy(
                    10 * 1000,
                    1,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            mRequestQueue.add(request);
        }
    }

    /**
     * The Interface VolleyCallback.
     *
     * @param <T> the type to return as payload of successful call
     */
    public interface VolleyCallback<T> {
        void onSuccess(T response);

        void onError(VolleyError volleyError);
    }

    /**
     * Like VolleyCallback, but both callbacks also receive a map of strings along with the result
     *
     * @param <T> the type to return as payload of successful call
     */
    public interface ExtendedCallback<T> {
        /**
         * headers is passed alongside the result on both success and error.
         */
        void onSuccess(T response, ArrayMap<String, String> headers);

        void onError(Throwable throwable, ArrayMap<String, String> headers);
    }

    /**
     * The Interface SimpleCallback.
     *
     * @param <T> the type to return as payload of successful call
     */
    public interface SimpleCallback<T> {
        void onSuccess(T response);

        void onError(Throwable throwable);
    }
}
