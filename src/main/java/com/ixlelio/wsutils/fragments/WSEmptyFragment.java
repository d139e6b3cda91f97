/*
 * Shows a placeholder screen containing only the app icon with rounded corners. It loads the icon
 * from DefaultSettings.getAppIcon when that is non-empty, and otherwise uses the bundled app_image
 * drawable.
 */
package com.ixlelio.wsutils.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.base.BaseFragment;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class WSEmptyFragment extends BaseFragment {
    private static final String TAG = WSEmptyFragment.class.getCanonicalName();
    private DefaultSettings mSettings;

    public WSEmptyFragment() {
        // Required empty public constructor
    }
    /**
     * Takes no parameters, because the screen's content depends only on the settings.
     */
    public static WSEmptyFragment newInstance() {
        WSEmptyFragment wsCurrentWeather = new WSEmptyFragment();
        return wsCurrentWeather;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSettings = DefaultSettings.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Unlike the other fragments here, the view is not cached, and a new one is inflated on
        // each call.
        View view = inflater.inflate(R.layout.fragment_empty, container, false);
        try {

            ImageView imageView = (ImageView) view.findViewById(R.id.app_image);
            RequestCreator requestCreator;
            // Both branches apply the same rounded corners, with a radius of 50 px and no margin.
            // Only the image source differs.
            if (mSettings != null && !mSettings.getAppIcon().isEmpty()) {
                requestCreator = Picasso
                        .get()
                        .load(mSettings.getAppIcon())
                        .transform(new jp.wasabeef.picasso.transformations.RoundedCornersTransformation(50, 0));
            } else {
                requestCreator = Picasso
                        .get()
                        .load(R.drawable.app_image)
                        .transform(new jp.wasabeef.picasso.transformations.RoundedCornersTransformation(50, 0));
            }
            // Passing a null callback means load failures are not reported, and the ImageView is
            // simply left without an image.
            requestCreator.into(imageView, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }
}
