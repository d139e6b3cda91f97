/*
 * Static helpers used across the app's screens: screen and unit measurements, HTML text display,
 * soft keyboard and network checks, hashing and URL encoding, and image loading through Picasso.
 * The methods keep no state of their own and can be called in any order. The image loaders read
 * the primary color from the DefaultSettings singleton and pass it to ColorUtils to build a
 * lightened placeholder, so those settings must exist before an image is loaded. Many methods
 * return a neutral value (0, an empty string, false or a default) for a null Context or Activity,
 * but some require non-null arguments.
 */
package com.ixlelio.gntutils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class AppUtils {

    private static final String TAG = "com.ixlelio.gntutils.a";


    public static int getStatusBarHeight(Context context) {
        // Looks up the platform's own dimension by name. It stays 0 when the context is null or
        // the platform defines no such resource.
        int status_bar_height = 0;
        if (context != null) {
            Resources resources = context.getResources();
            int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                status_bar_height = resources.getDimensionPixelSize(resourceId);
            }
        }
        return status_bar_height;
    }



    public static int getNavigationBarHeight(Activity activity) {
        int nav_bar_height = 0;
        // The activity must not be null. This reads the configured bar size only and does not
        // check whether a bar is actually shown; hasNavBar makes that check.
        Resources resources = activity.getBaseContext().getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            nav_bar_height = resources.getDimensionPixelSize(resourceId);
        }
        return nav_bar_height;
    }

    public static int convertDpToPixel(int dp) {
        // Uses the system resources rather than an app context, so the density is the device's.
        // The result is truncated: for example, 10 dp at density 2.625 gives 26.25, which becomes
        // 26.
        Resources resources = Resources.getSystem();
        DisplayMetrics metrics = resources.getDisplayMetrics();

        float px = dp * metrics.density;
        return (int) px;
    }

    public static int convertPixelsToDp(int px) {
        Resources resources = Resources.getSystem();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // The int is divided by a float density, and the result is truncated: for example, 100 px
        // at density 2.625 gives 38.09, which becomes 38.
        return (int) ((px/metrics.density));
    }

    public static int convertToDPI(Context context, int _value) {
        if (context != null) {
            // Multiplies by the context's density, which is the same conversion as dp to px. A
            // null context gives 0.
            float density = getScreenDensity(context.getResources());
            return (int) (density * _value);
        }
        return 0;
    }

    public static float getSmallestWidth(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        if (activity != null) {
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int widthPixels = metrics.widthPixels;
            int heightPixels = metrics.heightPixels;
            float density = metrics.density;
            // Converts both sides to dp before taking the smaller one. For example, 1080x2340 px
            // at density 2.625 gives about 411.4 by 891.4 dp, so the result is about 411.4 in
            // either orientation.
            float widthDp = widthPixels / density;
            float heightDp = heightPixels / density;
            float smallestWidth = Math.min(widthDp, heightDp);
            return smallestWidth;
        }
        return 0f;
    }

    public static float getScreenDensity(Resources resources) {
        return resources.getDisplayMetrics().density;
    }

    public static void setText(TextView view, String text) {
        if (view != null) {
            // A whitespace-only string counts as not empty and is still shown. A null or empty
            // text hides the view with GONE, so it takes no layout space.
            if (checkIfStringNotEmpty(text)) {
                view.setText(Html.fromHtml(text));
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.GONE);
            }
        }
    }



    public static boolean checkIfStringNotEmpty(String value) {
        // Only null and the exact empty string are rejected; "  " returns true.
        if (value != null && !value.equals("")) {
            return true;
        }
        return false;
    }

    public static Spanned getFromHtml(String text) {
        if (text != null) {
            // Newlines are turned into <br /> first, because HTML rendering would otherwise
            // collapse them into spaces. A null text gives null here, while
            // adaptBreakingLinesForHtml alone would give "".
            return Html.fromHtml(adaptBreakingLinesForHtml(text));
        }
        return null;
    }

    public static String adaptBreakingLinesForHtml(String plainText) {
        return (plainText != null)? plainText.replace("\n","<br />"): "";
    }



    public static void handleCorrectActivityStack(Activity activity) {
        try {
            // When the activity is not the task root but was started by the launcher's MAIN
            // intent, it finishes itself. This way the existing task's stack stays in front
            // instead of a second launch entry sitting on top. Any exception, including one from a
            // null activity, is logged and ignored.
            if (!activity.isTaskRoot()) {
                Intent intent = activity.getIntent();
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(intent.getAction())) {
                    activity.finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static float getFloatFromResources(Context context, int resourceId) {
        float returnValue;
        if (context != null) {
            Resources resources = context.getResources();
            TypedValue value = new TypedValue();
            // Passing true resolves references to their final value before getFloat reads it. A
            // null context returns 1f instead.
            resources.getValue(resourceId, value, true);
            returnValue = value.getFloat();
        } else {
            returnValue = 1f;
        }
        return returnValue;
    }

    /**
     * All loadImageWithLightPlaceholder overloads clear the view first, so a previous image is not
     * shown while loading. They then use a randomly lightened shade of the primary color as the
     * placeholder, so each call can get a different tint. The view must not be null. With no
     * DefaultSettings instance the view is left empty.
     */
    public static void loadImageWithLightPlaceholder(Activity activity,ImageView view, String iconUrl) {
        // The view is cleared even when no DefaultSettings instance exists.
        view.setImageBitmap(null);
        DefaultSettings config = DefaultSettings.getInstance();
        if (config != null) {
            Drawable placeholder = ColorUtils.getRandomColoredDrawable(config.getSettings().getStyle().getColors().getPrimary_color());
            // For a null or empty URL the placeholder is shown as a fixed image, and the view's
            // visibility is left as it was.
            if (iconUrl != null && !iconUrl.isEmpty()) {
                view.setVisibility(View.VISIBLE);
                // The placeholder also serves as the error image, so a failed download leaves the
                // tint in place. No callback is given.
                Picasso.get().load(iconUrl).placeholder(placeholder).error(placeholder).into(view, null);
            } else {
                view.setImageDrawable(placeholder);
            }
        }
    }

    public static void loadImageWithLightPlaceholder(Activity activity,ImageView view, String iconUrl, int targetWidth, int targetHeight) {
        view.setImageBitmap(null);
        DefaultSettings config = DefaultSettings.getInstance();
        if (config != null) {
            Drawable placeholder = ColorUtils.getRandomColoredDrawable(config.getSettings().getStyle().getColors().getPrimary_color());
            if (iconUrl != null && !iconUrl.isEmpty()) {
                view.setVisibility(View.VISIBLE);

                // resize followed by centerCrop scales the image to fill the target box while
                // keeping its aspect ratio, then crops the overflow. Picasso needs a resize before
                // centerCrop.
                Picasso.get() .load(iconUrl).resize(targetWidth, targetHeight ).centerCrop()  .placeholder(placeholder).error(placeholder).into(view, null);
            } else {
                view.setImageDrawable(placeholder);
            }
        }
    }

    public static void loadImageWithLightPlaceholder(Activity activity,ImageView view, String iconUrl, int targetWidth, int targetHeight, Callback callback) {
        view.setImageBitmap(null);
        DefaultSettings config = DefaultSettings.getInstance();
        if (config != null) {
            Drawable placeholder = ColorUtils.getRandomColoredDrawable(config.getSettings().getStyle().getColors().getPrimary_color());
            if (iconUrl != null && !iconUrl.isEmpty()) {
                view.setVisibility(View.VISIBLE);

                // Same as the previous overload, but the callback reports success or failure of
                // the load.
                Picasso.get() .load(iconUrl).resize(targetWidth, targetHeight ).centerCrop()  .placeholder(placeholder).error(placeholder).into(view, callback);
            } else {
                view.setImageDrawable(placeholder);
            }
        }
    }

    public static String encodeDescription(String description) {
        if (description != null) {
            try {
                // Form encoding turns spaces into '+' and escapes reserved characters; for example
                // "a b&c" becomes "a+b%26c". A null description is returned as null. If encoding
                // fails, the original text is returned unchanged.
                return URLEncoder.encode(description, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return description;
    }

    public static String encodeDescription(String description, String encoding) {
        if (description != null) {
            try {
                if (encoding == null) {
                    // A switch on a null String throws NullPointerException, so null is mapped to
                    // "" and falls through to UTF-8.
                    encoding = "";
                }
                // Only the exact, case-sensitive "UTF-16" picks UTF-16. Any other value, such as
                // "utf-16", uses UTF-8.
                switch (encoding) {
                    case "UTF-16": {
                        return URLEncoder.encode(description, "UTF-16");
                    }
                    default: {
                        return URLEncoder.encode(description, "UTF-8");
                    }

                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return description;
    }


    public static void loadImageWithLightPlaceholder(Activity activity,ImageView view, String iconUrl, Transformation transformation) {
        view.setImageBitmap(null);
        DefaultSettings config = DefaultSettings.getInstance();
        if (config != null) {
            Drawable placeholder = ColorUtils.getRandomColoredDrawable(config.getSettings().getStyle().getColors().getPrimary_color());
            if (iconUrl != null && !iconUrl.isEmpty()) {
                view.setVisibility(View.VISIBLE);
                // Applies the given Picasso transformation to the downloaded bitmap. The
                // placeholder and error image are not transformed.
                Picasso.get().load(iconUrl).transform(transformation).placeholder(placeholder).error(placeholder).into(view, null);
            } else {
                view.setImageDrawable(placeholder);
            }
        }
    }

    public static void loadImageWithLightPlaceholder(Activity activity,ImageView view, String iconUrl, Callback callback) {
        view.setImageBitmap(null);
        DefaultSettings config = DefaultSettings.getInstance();
        if (config != null) {
            Drawable placeholder = ColorUtils.getRandomColoredDrawable(config.getSettings().getStyle().getColors().getPrimary_color());
            if (iconUrl != null && !iconUrl.isEmpty()) {
                view.setVisibility(View.VISIBLE);
                // Same as the first overload, but the callback is told when the load succeeds or
                // fails.
                Picasso.get().load(iconUrl).placeholder(placeholder).error(placeholder).into(view,callback);
            } else {
                view.setImageDrawable(placeholder);
            }
        }
    }

    public static void loadImageWithLightPlaceholder(Activity activity,ImageView view, String iconUrl, jp.wasabeef.picasso.transformations.RoundedCornersTransformation transformation) {
        view.setImageBitmap(null);
        DefaultSettings config = DefaultSettings.getInstance();
        if (config != null) {
            Drawable placeholder = ColorUtils.getRandomColoredDrawable(config.getSettings().getStyle().getColors().getPrimary_color());
            if (iconUrl != null && !iconUrl.isEmpty()) {
                view.setVisibility(View.VISIBLE);
                // Java chooses this overload over the Transformation one when the argument's
                // static type is RoundedCornersTransformation. Its behaviour is the same.
                Picasso.get().load(iconUrl).transform(transformation).placeholder(placeholder).error(placeholder).into(view, null);
            } else {
                view.setImageDrawable(placeholder);
            }
        }
    }

    public static void loadImageWithLightPlaceholder(Activity activity,ImageView view, String iconUrl, jp.wasabeef.picasso.transformations.RoundedCornersTransformation transformation, Callback callback) {
        view.setImageBitmap(null);
        DefaultSettings config = DefaultSettings.getInstance();
        if (config != null) {
            Drawable placeholder = ColorUtils.getRandomColoredDrawable(config.getSettings().getStyle().getColors().getPrimary_color());
            if (iconUrl != null && !iconUrl.isEmpty()) {
                view.setVisibility(View.VISIBLE);
                Picasso.get().load(iconUrl).transform(transformation).placeholder(placeholder).error(placeholder).into(view, callback);
            } else {
                view.setImageDrawable(placeholder);
            }
        }
    }

    public static void loadImageWithLightPlaceholderDeepScale(Activity activity,ImageView view, String iconUrl, double targetWidth, double targetHeight, Callback callback) {
        view.setImageBitmap(null);
        DefaultSettings config = DefaultSettings.getInstance();
        if (config != null) {
            Drawable placeholder = ColorUtils.getRandomColoredDrawable(config.getSettings().getStyle().getColors().getPrimary_color());
            if (iconUrl != null && !iconUrl.isEmpty()) {
                view.setVisibility(View.VISIBLE);

                // The doubles are truncated to int before resizing; for example, 120.9 becomes
                // 120.
                Picasso.get() .load(iconUrl).resize((int) targetWidth, (int) targetHeight).centerCrop()  .placeholder(placeholder).error(placeholder).into(view, callback);
            } else {
                view.setImageDrawable(placeholder);
            }
        }
    }

    public static void loadImageWithErrorHandling(Activity activity,ImageView view, String iconUrl, Callback callback) {
        // Unlike the other loaders, this one does nothing when the activity or view is null.
        if (activity != null && view != null) {
            view.setImageBitmap(null);
            DefaultSettings config = DefaultSettings.getInstance();
            if (config != null) {
                Drawable placeholder = ColorUtils.getRandomColoredDrawable(config.getSettings().getStyle().getColors().getPrimary_color());
                // A non-empty URL is downloaded and blurred with the wasabeef BlurTransformation.
                // A failed download shows no_image rather than the tint. An empty URL loads
                // no_image directly.
                if (!iconUrl.isEmpty()) {

                    Picasso.get().load(iconUrl).transform(new jp.wasabeef.picasso.transformations.BlurTransformation(activity, 10, 5)).error(R.drawable.no_image).placeholder(placeholder).into(view, callback);
                } else {
                    Picasso.get().load(R.drawable.no_image).into(view,null);
                }
            }
        }
    }

    public static void loadColorizedImage(Context context, ImageView view, int resourceId, int color) {
        // The view must not be null, because it is cleared before the context check.
        view.setImageBitmap(null);
        if (context != null) {
            view.setVisibility(View.VISIBLE);
            try {
                // The tint can only be set once Picasso has put the drawable into the view, so it
                // is applied in onSuccess. MULTIPLY darkens each pixel by the given color.
                Picasso.get().load(resourceId).into(view,new Callback() {

                    @Override
                    public void onSuccess() {
                        if (view.getDrawable() != null) {
                            view.getDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
                        }
                    }

                    @Override
                    public void onError(Exception e) {

                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }



    public static String getVersionName(Context context) {
        String version = "";
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            // On any failure, such as a missing package, the exception is logged and "" is
            // returned.
            version = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    public static void hideSoftKeyboard(Activity activity, View fromView) {
        if (activity != null && fromView != null) {
            // The keyboard is hidden only if the view takes focus. A view that cannot be focused
            // leaves the keyboard as it is.
            if ( fromView.requestFocus()) {
                InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(fromView.getWindowToken(),0);
                }
            }
        }
    }

    public static void showSoftKeyboard(Activity activity, View fromView) {
        if (activity != null && fromView != null) {
            // SHOW_IMPLICIT asks the input method to show the keyboard because the view gained
            // focus. ADJUST_RESIZE then makes the window shrink above the keyboard instead of
            // being covered by it.
            if (fromView.requestFocus()) {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(fromView, InputMethodManager.SHOW_IMPLICIT);
                }
                activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }
        }
    }

    public static boolean isValidEmail(CharSequence target) {
        if (target != null) {
            // The whole sequence must match the platform's email pattern, not just a part of it.
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
        return false;
    }


    public static String makeSHA1Hash(String input)
    {
        // The input must not be null, because getBytes would throw NullPointerException, which is
        // not caught here.
        MessageDigest md = null;
        String result = "";
        try {
            md = MessageDigest.getInstance("SHA1");

            md.reset();

            byte[] buffer = input.getBytes("UTF-8");
            md.update(buffer);

            byte[] digest = md.digest();

            String hexStr = "";
            for (int i = 0; i < digest.length; i++) {
                // Adding 0x100 makes every byte a three-digit hex number from 0x100 to 0x1ff.
                // substring(1) then drops the leading '1', so each byte gives exactly two
                // lowercase digits: byte 0x0A gives 266, then "10a", then "0a". The 20-byte digest
                // gives 40 characters.
                hexStr += Integer.toString( ( digest[i] & 0xff ) + 0x100, 16).substring( 1 );
            }
            result=hexStr;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Returns "" if the algorithm or charset is unavailable.
        return result;
    }

    public static Bitmap roundCornerImage(Bitmap src, float round) {
        // Source image size
        int width = src.getWidth();
        int height = src.getHeight();
        // create result bitmap output
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        // set canvas for drawing for outside rect
        Canvas canvas = new Canvas(result);
        // Fills the new bitmap with fully transparent pixels before drawing.
        canvas.drawARGB(0, 0, 0, 0);

        // create Paint
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        // Only the mask's alpha matters; the black color is never visible in the output.
        paint.setColor(Color.parseColor("#000000"));

        // Draw rect to canvas
        final Rect rect = new Rect(0, 0, width, height);
        final RectF rectF = new RectF(rect);
        canvas.drawRoundRect(rectF, round, round, paint);

        // SRC_IN keeps source pixels only where the rounded rectangle was drawn. Pixels outside
        // its corners stay transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        // draw result after xfer mode setting
        canvas.drawBitmap(src, rect, rect, paint);
        return result;
    }

    public static int getIcon(String id) {
        // Matching is exact and case-sensitive. Any unknown id falls back to ic_icon_gnt, while a
        // null id throws NullPointerException from the String switch.
        switch (id) {
            case "GNTIconBack":
                return R.drawable.icon_left;
            case "GNTIconChat":
                return R.drawable.icon_chat;
            case "GNTIconText":
                return R.drawable.ic_icon_text;
            case "GNTIconSpeaker":
                return R.drawable.icon_speaker;
            case "GNTIconHome":
                return R.drawable.icon_home;
            case "GNTIconInfo":
                return R.drawable.icon_info;
            case "GNTIconLeaderboard":
                return R.drawable.icon_leaderboard;
            case "GNTIconMarker":
                return R.drawable.ic_icon_marker;
            case "GNTIconModerate":
                return R.drawable.icon_moderate;
            case "GNTIconPause":
                return R.drawable.icon_pause;
            case "GNTIconPlay":
                return R.drawable.ic_icon_play;
            case "GNTIconProduce":
                return R.drawable.icon_produce;
            case "GNTIconRefresh":
                return R.drawable.icon_refresh;
            case "GNTIconStar":
                return R.drawable.icon_star;
            case "GNTIconUser":
                return R.drawable.icon_user;
            case "GNTIconVideo":
                return R.drawable.icon_video;
            case "GNTIconForward":
                return R.drawable.icon_right;
            case "GNTIconWeather":
                return R.drawable.ic_icon_weather;
            case "GNTIconPicture":
                return R.drawable.icon_gallery;
            case "GNTIconCamera":
                return R.drawable.icon_camera;
            case "GNTIconShare":
                return R.drawable.icon_share;
            case "GNTIconRadio":
                return R.drawable.icon_radio;
            case "GNTIconSettings":
                return R.drawable.icon_settings;
            case "GNTIconDelete":
                return R.drawable.icon_delete;
            case "GNTIconEditUser":
                return R.drawable.ic_icon_edit_user;
            case "GNTIconNews":
                return R.drawable.icon_news;
            case "GNTIconCollage":
                return R.drawable.icon_collage;
            case "GNTIconTicket":
                return R.drawable.icon_ticket;
            case "GNTEmptyEntry":
                return R.drawable.ic_icon_empty;
            case "GNTIconCalendar":
                return R.drawable.icon_calendar;
            case "GNTIconOrderHistory":
                return R.drawable.ic_icon_order_history;
            case "GNTIconSynchronize":
                return R.drawable.icon_sync;
            case "GNTIconUpload":
                return R.drawable.icon_upload;
            case "GNTIconMessage":
                return R.drawable.icon_mail;
            case "GNTIconContextMenu":
                return R.drawable.ic_icon_settings_2;
            case "GNTIconQR":
                return R.drawable.icon_qr;
            case "GNTIconGroupWork":
                return R.drawable.icon_groupwork;
            case "GNTIconMap":
                return R.drawable.icon_map_marker;
            case "GNTIconVoucher":
                return R.drawable.icon_voucher;
            case "GNTIconShoppingCart":
                return R.drawable.icon_shopping_cart_full;
            case "GNTIconList":
                return R.drawable.icon_bulleted_list;
            default:
                return R.drawable.ic_icon_gnt;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        boolean isReady = false;
        if (context != null) {
            ConnectivityManager cm =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                if (activeNetwork != null) {
                    // A network that is still connecting counts as available. The result is false
                    // for a null context, a missing service or no active network.
                    isReady = activeNetwork.isConnectedOrConnecting();
                }
            }
        }
        return isReady;
    }

    @TargetApi(24)
    public static Locale getCurrentLocale(Resources resources) {
        if (resources != null) {
            // From API 24 the configuration holds a list of locales, and the first entry is the
            // user's preferred one. Older versions read the single legacy locale field. @TargetApi
            // covers the newer call for lint.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                return resources.getConfiguration().getLocales().get(0);
            } else {
                return resources.getConfiguration().locale;
            }
        } else {
            // With no resources available, English is used as the fallback.
            return new Locale("en");
        }
    }

    public static SharedPreferences getDefaultSharedPreferences(Context context) {
        // Uses a file named after the package; mode 0 is private to the app.
        return context.getSharedPreferences(context.getPackageName(), 0);
    }

    public static String getPoliteText(Context context, int polite, int  normal) {
        try {
            String returnValue = "";
            if (context != null) {
                DefaultSettings appConfig = DefaultSettings.getInstance();
                // The polite string is chosen only when the device language is German, the polite
                // form is enabled, and the default language is "de" or empty. For example, a
                // German device with polite form on and default language "en" gets the normal
                // string.
                boolean isPolite = appConfig.getSettings().getWorldShaking().isPoliteForm();
                Locale locale = context.getResources().getConfiguration().locale;
                if (locale.getLanguage().equals("de")) {
                    if (isPolite && (appConfig.getDefaultLanguage().equals("de") || appConfig.getDefaultLanguage().isEmpty()) ) {
                        returnValue = context.getString(polite);
                    } else {
                        returnValue = context.getString(normal);
                    }
                } else {
                    returnValue = context.getString(normal);
                }
            }
            return returnValue;
        }catch (Exception e) {
            // Any exception, including one from reading settings or string resources, is logged
            // and gives "".
            e.printStackTrace();
        }
        return "";
    }

    public static int getNewStatusBarHeight(Activity activity)
    {
        int top = 0;
        if (activity != null) {
            Rect rectangle = new Rect();
            Window win = activity.getWindow();
            win.getDecorView().getWindowVisibleDisplayFrame(rectangle);
            // The top of the window's visible frame is the space taken above it, usually the
            // status bar. It is 0 when nothing occupies the top.
            top = rectangle.top;
        }

        return top;
    }

    public static int getToolbarBarHeight(Context context) {
        if (context == null) {
            return 0;
        }
        // Resolves the theme's actionBarSize attribute; if the theme does not set it, the default
        // gives 0.
        TypedArray attrs = context.getTheme().obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
        int height = (int) attrs.getDimension(0, 0);
        // The TypedArray must be recycled after use so the platform can reuse it.
        attrs.recycle();
        return height;
    }

    public static boolean hasNavBar (Activity activity)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Display display = activity.getWindowManager().getDefaultDisplay();
            DisplayMetrics realDisplayMetrics = new DisplayMetrics();
            display.getRealMetrics(realDisplayMetrics);
            int realHeight = realDisplayMetrics.heightPixels;
            int realWidth = realDisplayMetrics.widthPixels;
            DisplayMetrics displayMetrics = new DisplayMetrics();
            display.getMetrics(displayMetrics);
            int displayHeight = displayMetrics.heightPixels;
            int displayWidth = displayMetrics.widthPixels;
            // The real metrics include the system bars and the plain metrics do not. Any
            // difference means something takes screen space; for example, 1080x2340 real against
            // 1080x2214 usable gives true.
            return (realWidth - displayWidth) > 0 || (realHeight - displayHeight) > 0;
        }
        else {
            // Before API 17 there is no real-size query, so a device with neither a hardware menu
            // key nor a back key is assumed to show on-screen navigation.
            boolean hasMenuKey = ViewConfiguration.get(activity.getBaseContext()).hasPermanentMenuKey();
            boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
            return !hasMenuKey && !hasBackKey;
        }
    }
}
