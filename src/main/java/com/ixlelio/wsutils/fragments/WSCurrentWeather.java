/*
 * Shows the current weather for a place query: temperature in °C, condition, place name and local
 * time, over a blurred copy of the bundled app image. The query comes from newInstance and is kept
 * across recreation through the saved-state Bundle. onResume either starts a WsApi request, whose
 * shared callback stores the CurrentWeather and calls createUI, or redraws from the weather
 * already held. createUI also covers a response that arrives after the fragment has been detached.
 */
package com.ixlelio.wsutils.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.network.RequestManager;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WsApi;
import com.ixlelio.wsutils.base.BaseFragment;
import com.ixlelio.wsutils.objects.CurrentWeather;
import com.ixlelio.wsutils.objects.Weather;
import com.squareup.picasso.Picasso;
import jp.wasabeef.picasso.transformations.BlurTransformation;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class WSCurrentWeather extends BaseFragment {
    private static final String TAG = WSCurrentWeather.class.getCanonicalName();
    private static final String KEY_SEARCH_QUERY = "search_query";
    private DefaultSettings mSettings;
    private TextView mTemp, mCondition, mLocalTime, mName;
    private ImageView mBackground;
    private CurrentWeather mWeather;
    private String mSearchQuery;
    /**
     * Shared by every request this fragment makes. It keeps only the CurrentWeather part of the
     * response.
     */
    private RequestManager.SimpleCallback mCallback = new RequestManager.SimpleCallback<Weather>() {
        @Override
        public void onError(Throwable e) {
            e.printStackTrace();
        }

        @Override
        public void onSuccess(Weather result) {
            // A null response is ignored, so the texts keep whatever they last showed.
            if (result != null) {
                mWeather = result.getCurrentWeather();
                createUI();
            }
        }
    };
    private View mView;

    private void createUI() {
        // The request may finish before the views exist or after detach, so binding is skipped in
        // those cases.
        if (mWeather == null || !isAdded()) {
            return;
        }
        try {
            if (getContext() != null) {
                // Blurs the bundled app image with a radius of 25 and a sampling factor of 10 to
                // make the background.
                Picasso.get()
                        .load(R.drawable.app_image)
                        .transform(new BlurTransformation(getContext(), 25, 10))
                        .into(mBackground, null);
            }
            AppUtils.setText(mTemp, String.valueOf(mWeather.getTempC()) + " °C");
            AppUtils.setText(mCondition, mWeather.getCondition());
            AppUtils.setText(mName, mWeather.getName());
            // Locale.ENGLISH is needed so that the English day and month names parse on any device
            // locale.
            SimpleDateFormat sdf = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
            String rfc = mWeather.getLocalTimeRFC822().trim();
            Date date = sdf.parse(rfc);
            // Renders in the location's own zone, taken from the offset in the RFC 822 string.
            String zone = rfc.substring(rfc.lastIndexOf(' ') + 1);
            SimpleDateFormat out = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.ENGLISH);
            out.setTimeZone(TimeZone.getTimeZone(zone.startsWith("+") || zone.startsWith("-") ? "GMT" + zone : zone));
            AppUtils.setText(mLocalTime, out.format(date));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void getWeather() {
        try {
            ArrayMap<String, String> params = new ArrayMap<>();
            // The query goes out as the "q" parameter. It is null if neither newInstance nor saved
            // state supplied one.
            params.put("q", mSearchQuery);
            WsApi.getWeather(getContext(), params, mCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public WSCurrentWeather() {
        // Required empty public constructor
    }

    public static WSCurrentWeather newInstance(String searchQuery) {
        WSCurrentWeather wsCurrentWeather = new WSCurrentWeather();
        wsCurrentWeather.setSearchQuery(searchQuery);
        return wsCurrentWeather;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSettings = DefaultSettings.getInstance();
        // A query set through newInstance takes precedence. The saved value is used only when the
        // field is still null, as after the system recreates the fragment.
        if (savedInstanceState != null && mSearchQuery == null) {
            mSearchQuery = savedInstanceState.getString(KEY_SEARCH_QUERY);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_SEARCH_QUERY, mSearchQuery);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume fetches the weather. Later resumes redraw from the data already held,
        // without a new request.
        if (mWeather == null) {
            getWeather();
        } else {
            createUI();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built once and reused by later onCreateView calls.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_current_weather, container, false);
            try {
                mBackground = (ImageView) mView.findViewById(R.id.background);
                mTemp = (TextView) mView.findViewById(R.id.weather_temp);
                mCondition = (TextView) mView.findViewById(R.id.weather_condition);
                mLocalTime = (TextView) mView.findViewById(R.id.weather_local_time);
                mName = (TextView) mView.findViewById(R.id.weather_name);
                if (mSettings != null) {
                    // Offsets the content by the settings top margin when settings are available.
                    mView.setPadding(0, mSettings.getTopMargin(getContext()), 0, 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mView;
    }

    public void setSearchQuery(String searchQuery) {
        this.mSearchQuery = searchQuery;
    }
}
