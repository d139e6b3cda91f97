/*
 * Opens an app by starting WSWorldShaking with the app id and the current style, serialised to
 * JSON, as intent extras. The App overload also passes the app's colour and title, which a bare id
 * cannot provide.
 */
package com.ixlelio.wsutils.adapters2;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.wsutils.base.WSWorldShaking;
import com.ixlelio.wsutils.objects.App;

public final class WorldShakingDeepLinkHandler extends DeepLinkHandler {

    private static final String TAG = DeepLinkHandler.class.getCanonicalName();

    public WorldShakingDeepLinkHandler(AppCompatActivity activity) {
        super(activity);
    }


    @Override
    protected void createAndOpenApp(App app) {
        Intent nextIntent = new Intent(mActivity, WSWorldShaking.class);
        // Every extra is stored as a string, so the receiving activity reads them as strings.
        nextIntent.putExtra("app_id", String.valueOf(app.getId()));
        nextIntent.putExtra("app_color", String.valueOf(app.getMaincolor()));
        nextIntent.putExtra("app_title", String.valueOf(app.getDisplay_name()));
        DefaultSettings settings = DefaultSettings.getInstance();
        // The style comes from the global DefaultSettings, not from the app being opened.
        nextIntent.putExtra("app_style", new Gson().toJson(settings.getSettings().getStyle()));
        mActivity.startActivity(nextIntent);
    }

    @Override
    protected void createAndOpenApp(String appId) {
        Intent nextIntent = new Intent(mActivity, WSWorldShaking.class);
        // Only the id is known here, so no colour or title extras are added.
        nextIntent.putExtra("app_id", appId);
        DefaultSettings settings = DefaultSettings.getInstance();
        nextIntent.putExtra("app_style", new Gson().toJson(settings.getSettings().getStyle()));
        mActivity.startActivity(nextIntent);

    }

}
