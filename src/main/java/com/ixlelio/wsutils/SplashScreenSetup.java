package com.ixlelio.wsutils;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.ixlelio.gntutils.DefaultSettings;
import com.squareup.picasso.Picasso;

/**
 * Colours and fills the splash screen from the starting intent's extras, falling back to app
 * resources.
 */
public class SplashScreenSetup {
    private static final String TAG = "com.ixlelio.wsutils.f";

    /**
     * Loads the splash image into the start image view.
     *
     * @param activity the activity showing the splash screen
     */
    private static void handleAppImage(Activity activity) {

        // READ THE HEIGHT AND WIDTH
        Point point = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(point);

        try {
            // Picasso loads asynchronously with no callback. Catching OutOfMemoryError here only
            // covers the synchronous part, and the splash still shows without the image.
            Picasso.get().load(R.drawable.app_image).into((ImageView) activity.findViewById(R.id.app_startimage), null);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the status bar for the given activity.
     *
     * @param activity The activity for which to hide the status bar.
     */
    private static void hideStatusBar(Activity activity) {
        // Get the window decor view.
        View decorView = activity.getWindow().getDecorView();

        // Set the system UI visibility flags to hide the status bar in immersive mode.
        decorView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    /**
     * This method performs the setup of the Splash Screen.
     */
    public static void setupSplashScreen(Activity context) {
        // A null activity leaves the screen untouched.
        if (context != null) {
            // READ APP_DATA
            String splashscreen_color;
            if (context.getIntent().getStringExtra("app_color") != null) {
                splashscreen_color = context.getIntent().getStringExtra("app_color");
            } else {
                splashscreen_color = " ";
            }

            CharSequence sequence;
            String value;
            if (context.getIntent().getStringExtra("app_title") != null) {
                value = context.getIntent().getStringExtra("app_title");
                sequence = value;
            } else {
                value = "";
                sequence = value;
            }

            DefaultSettings.Style style;
            if (context.getIntent().getStringExtra("app_style") != null) {
                String app_style = context.getIntent().getStringExtra("app_style");
                // Malformed JSON in "app_style" throws from Gson and is not caught here.
                style = new Gson().fromJson(app_style, DefaultSettings.Style.class);
            } else {
                style = null;
            }

            // Gets the color scheme of the app.
            DefaultSettings.ColorScheme color_scheme = DefaultSettings.getInstance()
                    .getSettings()
                    .getStyle()
                    .getAppearance()
                    .getColor_scheme();
            // Precedence: with a style, its primary colour applies unless the colour scheme is
            // BLACK or WHITE. Without a style, a parsable "app_color" extra is used. Otherwise the
            // AppColor resource applies.
            int main_color =
                    ContextCompat.getColor(context, R.color.AppColor);
            if (style != null) {
                main_color = style.getColors().getPrimary_color();
                // color_scheme must not be null when a style is passed, or equals throws.
                if (color_scheme.equals(DefaultSettings.ColorScheme.BLACK)) {
                    main_color = Color.BLACK;
                } else if (color_scheme.equals(DefaultSettings.ColorScheme.WHITE)) {
                    main_color = Color.WHITE;
                }
            } else if (!splashscreen_color.equals(" ")) {
                // A single space marks that no color was passed by the intent
                try {
                    // An unparsable colour string throws IllegalArgumentException, and the
                    // AppColor resource colour is kept.
                    main_color = Color.parseColor(splashscreen_color);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Check if the device is running Lollipop or later
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // setStatusBarColor needs API 21, and it only takes effect with
                // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and translucent status cleared.
                Window window = context.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(main_color);
                hideStatusBar(context);
            }

            // The layout must contain both splashscreen and app_title, or these calls throw
            // NullPointerException.
            View splashScreen = context.findViewById(R.id.splashscreen);
            splashScreen.setBackgroundColor(main_color);
            TextView title = context.findViewById(R.id.app_title);
            // Without a title extra, app_name is passed through Html.fromHtml so markup in the
            // resource is rendered.
            title.setText(value.isEmpty() ? Html.fromHtml(context.getString(R.string.app_name)
            ) : sequence);

            // handle the app images
            handleAppImage(context);
        }
    }
}
