/*
 * Applies the app's configured look (color scheme, palette, opacity, background mode and fonts
 * from the shared DefaultSettings instance) to Android views, drawables, menus, fonts and the
 * system bars. Each method reads DefaultSettings.getInstance() at call time, compares the color
 * scheme against BLACK, WHITE, DARK and LIGHT, and either returns the chosen color or applies it
 * straight away as a text color, background, color filter, gradient or state list. No per-call
 * state is kept between calls, so the result always follows the settings as they are at that
 * moment. Overloads that take a resource id and a Context load the image with Picasso and tint it
 * only from the success callback. The hide, show and status-bar methods work on the window's decor
 * view flags.
 */
package com.ixlelio.gntutils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.viewpager.widget.PagerTabStrip;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ixlelio.gntutils.widgets.GNTEditText;
import com.ixlelio.gntutils.widgets.GNTProgressWheel;
import com.ixlelio.gntutils.widgets.GNTSwipeText;
import com.ixlelio.gntutils.widgets.GNTTextView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.Random;

/**
 * Holds only static helpers and two constants. Because the settings are re-read on every call,
 * changing the scheme has no effect on views already styled until they are styled again. Most
 * helpers fall back to Color.WHITE when the settings instance or the target is missing, but a few
 * use another default (red, black or gray), noted at each method.
 */
public class ThemeUtils {

    private final static String TAG = "com.ixlelio.gntutils.n";
    /**
     * Factor passed to ColorUtils.adjustAlpha for the softened text/icons color used for links,
     * icons and subtitles in the DARK and BLACK schemes, and for icons in any scheme other than
     * WHITE or LIGHT.
     */
    private static final float ALPHA = 0.8f;

    /**
     * Resizes the icon resource to 24 by 24 with ImageUtils.resize and puts it on the menu item
     * found by menuId; MenuItem.setIcon returns that same item, so the result can be chained. If
     * resizing or setting throws, the stack trace is printed and the item is looked up again and
     * returned with its icon unchanged.
     */
    public static MenuItem adaptSupportActionBarIcon(final Menu menu, final Context context, int menuId, int iconId) {
        try {
            final Drawable drawable = ImageUtils.resize(context, iconId, 24, 24);
            return menu.findItem(menuId).setIcon(drawable);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return menu.findItem(menuId);
    }

    /**
     * Restyles a menu item's title with the configured primary font. Nothing happens unless the
     * context, the settings instance and its style are all present.
     */
    public static void applyFontToMenuItem(Context context, MenuItem mi) {
        DefaultSettings settings = DefaultSettings.getInstance();

        if (context != null && settings!=null && settings.getSettings().getStyle() != null) {
            Typeface font = null;
            // The primary font name is taken as a file in the "fonts/" assets folder; an empty
            // name skips the load, and a failing load is swallowed, so in both cases font stays
            // null here.
            if (!settings.getSettings().getStyle().getFonts().getPrimaryFont().isEmpty()) {
                try {
                    font = Typeface.createFromAsset(context.getAssets(), "fonts/" + settings.getSettings().getStyle().getFonts().getPrimaryFont());
                } catch (Exception e) {
                }
            }

            // With no usable primary font, the bundled lato.ttf is loaded as the default typeface.
            if (font == null)
                font = Typeface.createFromAsset(context.getAssets(), "fonts/lato.ttf");

            if (font != null) {
                // The title is wrapped in a SpannableString so the typeface can be set as a span
                // covering the whole text, 0 to length; SPAN_INCLUSIVE_INCLUSIVE also extends it
                // to characters later inserted at either end.
                SpannableString mNewTitle = new SpannableString(mi.getTitle());
                mNewTitle.setSpan(new CustomTypefaceSpan("", font), 0, mNewTitle.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                mi.setTitle(mNewTitle);
            }
        }
    }

    /**
     * Gives a bottom navigation bar a background and a two-state color list for its items, chosen
     * by scheme. A null bar or a null settings instance leaves the bar untouched.
     */
    public static void colorizeBottomBar(BottomNavigationView bottomBar) {
        if (bottomBar != null) {
            // ColorStateList uses the first state set that matches, so index 0 (state_selected)
            // applies to the selected tab and index 1 (the negated attribute, meaning "not
            // selected") to every other tab. element_colors is filled in the same order: for DARK,
            // the selected tab gets the text/icons color and the rest get the light primary color.
            int[][] tab_states = new int[][]{new int[]{android.R.attr.state_selected}, new int[]{-android.R.attr.state_selected}};
            int[] element_colors = new int[2];

            DefaultSettings settings = DefaultSettings.getInstance();

            if (settings != null) {
                DefaultSettings.Style style = settings.getSettings().getStyle();
                DefaultSettings.AppColors clrs = settings.getSettings().getStyle().getColors();

                // BLACK and WHITE use drawable resources for the background, while DARK and any
                // other scheme such as LIGHT use a flat color; the final branch pairs white for
                // the selected tab with the primary color behind the bar.
                if (style.getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.BLACK)) {
                    element_colors[0] = clrs.getText_icons_color();
                    element_colors[1] = clrs.getLight_primary_color();
                    bottomBar.setBackgroundResource(R.drawable.bottombar_black_mode);
                } else if (style.getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.WHITE)) {
                    element_colors[0] = clrs.getPrimary_text_color();
                    element_colors[1] = clrs.getPrimary_color();
                    bottomBar.setBackgroundResource(R.drawable.bottombar_white_mode);
                } else if (style.getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.DARK)) {
                    element_colors[0] = clrs.getText_icons_color();
                    element_colors[1] = clrs.getLight_primary_color();
                    bottomBar.setBackgroundColor(clrs.getDark_primary_color());
                } else {
                    element_colors[0] = Color.WHITE;
                    element_colors[1] = clrs.getLight_primary_color();
                    bottomBar.setBackgroundColor(clrs.getPrimary_color());
                }

                ColorStateList tabColors = new ColorStateList(tab_states, element_colors);

                // The same list tints both labels and icons, so a tab's text and icon always
                // change color together.
                bottomBar.setItemTextColor(tabColors);
                bottomBar.setItemIconTintList(tabColors);
            }
        }
    }

    /**
     * Colors a navigation drawer header: the dark primary color for DARK and LIGHT, black for
     * BLACK, and white for any other scheme such as WHITE. Nothing changes when the view or the
     * settings instance is null.
     */
    public static void colorizeNavigationBarHeader(View headerView) {
        if (headerView != null) {
            DefaultSettings settings = DefaultSettings.getInstance();
            if (settings != null) {
                DefaultSettings.AppColors clrs = settings.getSettings().getStyle().getColors();
                DefaultSettings.ColorScheme color_scheme = settings.getSettings().getStyle().getAppearance().getColor_scheme();

                if (color_scheme.equals(DefaultSettings.ColorScheme.DARK) || color_scheme.equals(DefaultSettings.ColorScheme.LIGHT))
                    headerView.setBackgroundColor(clrs.getDark_primary_color());
                else if (color_scheme.equals(DefaultSettings.ColorScheme.BLACK))
                    headerView.setBackgroundColor(Color.BLACK);
                else
                    headerView.setBackgroundColor(Color.WHITE);
            }
        }
    }

    /**
     * Tints a seek bar's progress track and thumb: the primary text color on the light schemes
     * (LIGHT, WHITE), the light primary color otherwise.
     */
    public static void colorizeSeekBar(Context context, AppCompatSeekBar seekBar) {
        if (seekBar != null && context != null) {
            DefaultSettings settings = DefaultSettings.getInstance();

            if (settings != null) {
                DefaultSettings.AppColors colors = settings.getSettings().getStyle().getColors();

                if (settings.getSettings().getStyle().getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.LIGHT)
                        || settings.getSettings().getStyle().getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.WHITE)) {
                    // SRC_ATOP draws the filter color only over the drawable's opaque pixels, so
                    // the track and thumb keep their shapes but take a flat color. They are
                    // separate drawables, so each needs its own filter.
                    seekBar.getProgressDrawable().setColorFilter(colors.getPrimary_text_color(), PorterDuff.Mode.SRC_ATOP);
                    seekBar.getThumb().setColorFilter(colors.getPrimary_text_color(), PorterDuff.Mode.SRC_ATOP);
                } else {
                    seekBar.getProgressDrawable().setColorFilter(colors.getLight_primary_color(), PorterDuff.Mode.SRC_ATOP);
                    seekBar.getThumb().setColorFilter(colors.getLight_primary_color(), PorterDuff.Mode.SRC_ATOP);
                }
            }
        }
    }

    /**
     * Change status bar color
     */
    @TargetApi(21)
    public static void colorizeStatusBar(Activity activity, int color) {
        // The runtime check stops setStatusBarColor from running below API 21, where that method
        // does not exist; @TargetApi only quiets lint and gives no protection on its own.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(color);
        }
    }

    /**
     * Colors the status bar with the app bar background color
     */
    @TargetApi(21)
    public static void colorizeStatusBar(AppCompatActivity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(getAppBarBackgroundColors());
        }
    }


    /**
     * Change the status bar text color to dark in case of white theme mode
     */
    @TargetApi(23)
    private static void colorizeStatusBarText(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int newUiOptions = activity.getWindow().getDecorView().getSystemUiVisibility();
            DefaultSettings settings = DefaultSettings.getInstance();

            if (settings.getSettings().getStyle().getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.WHITE)) {
                newUiOptions += View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            activity.getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
        }
    }

    /**
     * Chooses the app bar background: dark primary for DARK, primary for LIGHT, black for BLACK.
     * The WHITE scheme, any other scheme, and a null settings instance all get Color.WHITE.
     */
    public static int getAppBarBackgroundColors() {
        DefaultSettings settings = DefaultSettings.getInstance();
        if (settings != null) {
            DefaultSettings.AppColors clrs = settings.getSettings().getStyle().getColors();
            if (settings.getSettings().getStyle().getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.DARK))
                return clrs.getDark_primary_color();
            else if (settings.getSettings().getStyle().getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.LIGHT))
                return clrs.getPrimary_color();
            else if (settings.getSettings().getStyle().getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.BLACK))
                return Color.BLACK;
        }
        return Color.WHITE;
    }

    /**
     * Chooses the app bar title color: the primary color on WHITE, so the title reads on a white
     * bar, and the text/icons color on every other scheme. An exception while reading the
     * settings, or a null settings instance, gives Color.WHITE.
     */
    public static int getAppBarTitleColor() {
        DefaultSettings settings = DefaultSettings.getInstance();
        if (settings != null) {
            DefaultSettings.AppColors clrs = settings.getSettings().getStyle().getColors();
            try {
                if (settings.getSettings().getStyle().getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.WHITE))
                    return clrs.getPrimary_color();
                else
                    return clrs.getText_icons_color();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return Color.WHITE;
    }

    /**
     * Maps the scheme to the main content background: primary for DARK, text/icons for LIGHT,
     * black for BLACK, white for anything else. The context is only checked for null. The same
     * mapping is written out again in the withAlpha overload and in setNavigationBackgroundColor,
     * so a change here does not reach them.
     */
    public static int getBackgroundColor(Context context) {

        if (context != null) {
            DefaultSettings settings = DefaultSettings.getInstance();

            if (settings != null) {
                DefaultSettings.AppColors clrs = settings.getSettings().getStyle().getColors();
                if (settings.getSettings().getStyle().getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.DARK))
                    return clrs.getPrimary_color();
                else if (settings.getSettings().getStyle().getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.LIGHT))
                    return clrs.getText_icons_color();
                else if (settings.getSettings().getStyle().getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.BLACK))
                    return Color.BLACK;
            }
        }

        return Color.WHITE;
    }

    /**
     * Same scheme-to-color mapping as the one-argument overload, optionally passed through
     * ColorUtils.adjustAlpha with the configured opacity. With withAlpha false the result equals
     * getBackgroundColor(context). A null context or settings instance gives opaque white with no
     * alpha step.
     */
    public static int getBackgroundColor(Context context, boolean withAlpha) {

        if (context != null) {
            DefaultSettings settings = DefaultSettings.getInstance();

            if (settings != null) {
                DefaultSettings.AppColors clrs = settings.getSettings().getStyle().getColors();
                // The opacity is read even when withAlpha is false; it is only used in the alpha
                // branch below.
                double opacity = settings.getSettings().getStyle().getAppearance().getOpacity();

                int bgColor;

                if (settings.getSettings().getStyle().getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.DARK))
                    bgColor = clrs.getPrimary_color();
                else if (settings.getSettings().getStyle().getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.LIGHT))
                    bgColor = clrs.getText_icons_color();
                else if (settings.getSettings().getStyle().getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.BLACK))
                    bgColor = Color.BLACK;
                else
                    bgColor = Color.WHITE;

                if (withAlpha)
                    return ColorUtils.adjustAlpha(bgColor, opacity);
                else
                    return bgColor;
            }
        }

        return Color.WHITE;
    }

    /**
     * Maps the scheme to the bar color: dark primary for DARK, primary for LIGHT, black for BLACK,
     * white for any other scheme. Unlike the other getters, a null settings instance gives
     * Color.RED here instead of white.
     */
    public static int getBackgroundColorsBars(Context context) {

        DefaultSettings settings = DefaultSettings.getInstance();

        if (settings != null) {
            DefaultSettings.AppColors clrs = settings.getSettings().getStyle().getColors();
            if (settings.getSettings().getStyle().getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.DARK))
                return clrs.getDark_primary_color();
            else if (settings.getSettings().getStyle().getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.LIGHT))
                return clrs.getPrimary_color();
            else if (settings.getSettings().getStyle().getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.BLACK))
                return Color.BLACK;
            else
                return Color.WHITE;

        }

        return Color.RED;
    }

    /**
     * Chooses a circle border color: primary for WHITE, primary text for LIGHT, and text/icons for
     * every other scheme, so DARK and BLACK share one value. A null context or settings instance
     * gives white.
     */
    public static int getCircleViewBorderColor(Context context) {
        if (context != null) {
            DefaultSettings settings = DefaultSettings.getInstance();
            if (settings != null) {
                DefaultSettings.AppColors clrs = settings.getSettings().getStyle().getColors();

                if (settings.getSettings().getStyle().getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.WHITE))
                    return clrs.getPrimary_color();
                else if (settings.getSettings().getStyle().getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.LIGHT))
                    return clrs.getPrimary_text_color();
                else
                    return clrs.getText_icons_color();

            }
        }

        return Color.WHITE;
    }


    /**
     * Background color for floating panels, always passed through ColorUtils.adjustAlpha with the
     * configured opacity. The BLACK branch calls getBackgroundColor(context), which returns
     * Color.BLACK under that scheme, so the result is black with the opacity step applied. A null
     * context or settings instance gives opaque white with no alpha step.
     */
    public static int getFloatingBackgroundColor(Context context) {
        if (context != null) {
            DefaultSettings settings = DefaultSettings.getInstance();

            if (settings != null) {
                DefaultSettings.AppColors clrs = settings.getSettings().getStyle().getColors();
                double opacity = settings.getSettings().getStyle().getAppearance().getOpacity();

                int bgColor;

                if (settings.getSettings().getStyle().getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.DARK))
                    bgColor = clrs.getPrimary_color();
                else if (settings.getSettings().getStyle().getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.LIGHT))
                    bgColor = clrs.getText_icons_color();
                else if (settings.getSettings().getStyle().getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.BLACK))
                    bgColor = getBackgroundColor(context);
                else
                    bgColor = Color.WHITE;

                return ColorUtils.adjustAlpha(bgColor, opacity);
            }
        }

        return Color.WHITE;
    }

    /**
     * Link color by scheme: text/icons softened by ALPHA for DARK and BLACK, secondary text for
     * LIGHT, primary for any other scheme. A null context, a null settings instance or an
     * exception while reading gives white.
     */
    public static int getLinkTextColor(Context context) {
        if (context != null) {
            DefaultSettings settings = DefaultSettings.getInstance();

            if (settings != null)
                try {
                    DefaultSettings.AppColors clrs = settings.getSettings().getStyle().getColors();


                    if (settings.getSettings().getStyle().getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.DARK))
                        return ColorUtils.adjustAlpha(clrs.getText_icons_color(), ALPHA);
                    else if (settings.getSettings().getStyle().getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.LIGHT))
                        return clrs.getSecondary_text_color();
                    else if (settings.getSettings().getStyle().getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.BLACK))
                        return ColorUtils.adjustAlpha(clrs.getText_icons_color(), ALPHA);
                    else
                        return clrs.getPrimary_color();
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }

        return Color.WHITE;
    }

    /**
     * Color for prominent icons: text/icons on the dark schemes (BLACK, DARK), primary on every
     * other scheme.
     */
    public static int getProminentIconColor(Context context) {
        if (context != null) {
            DefaultSettings settings = DefaultSettings.getInstance();

            if (settings != null) {
                DefaultSettings.AppColors clrs = settings.getSettings().getStyle().getColors();

                if (settings.getSettings().getStyle().getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.BLACK) || settings.getSettings().getStyle().getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.DARK))
                    return clrs.getText_icons_color();
                else
                    return clrs.getPrimary_color();

            }
        }

        return Color.WHITE;
    }

    /**
     * Returns three colors {color1, color2, color3}, intended as a radial gradient's stops.
     */
    public static int[] getRadialGradientColors(Context context) {
        // All three slots start as the plain background color, so any slot a branch does not set,
        // or any slot not yet reached when an exception is caught, keeps that value. Example: the
        // BLACK scheme gives {primary, black, black}; DARK sets all three to {light primary,
        // primary, primary}.
        int color3 = getBackgroundColor(context);
        int color2 = getBackgroundColor(context);
        int color1 = getBackgroundColor(context);

        if (context != null) {
            try {
                DefaultSettings settings = DefaultSettings.getInstance();

                if (settings != null) {
                    if (settings.getSettings().getStyle().getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.BLACK))
                        color1 = settings.getSettings().getStyle().getColors().getPrimary_color();
                    else if (settings.getSettings().getStyle().getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.DARK)) {
                        color1 = settings.getSettings().getStyle().getColors().getLight_primary_color();
                        color2 = settings.getSettings().getStyle().getColors().getPrimary_color();
                        color3 = settings.getSettings().getStyle().getColors().getPrimary_color();
                    } else {
                        DefaultSettings.AppColors colors = (settings.getSettings().getStyle().getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.LIGHT)) ?
                                settings.getSettings().getStyle().getColors() : settings.getSettings().getStyle().getColors();
                        color1 = colors.getLight_primary_color();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return new int[]{color1, color2, color3};
    }

    /**
     * Maps 0, 1 and 2 to three diagonal orientations; any other value, negatives included, gives
     * TR_BL. The callers in this class pass new Random().nextInt(2), which is 0 or 1, so they get
     * BL_TR or BR_TL.
     */
    private static GradientDrawable.Orientation getRandomGradientOrientation(int index) {
        switch(index){
            case 0: return GradientDrawable.Orientation.BL_TR;
            case 1: return GradientDrawable.Orientation.BR_TL;
            case 2: return GradientDrawable.Orientation.TL_BR;
            default: return GradientDrawable.Orientation.TR_BL;
        }
    }

    /**
     * Title color by scheme: text/icons for DARK and BLACK, dark primary for WHITE, primary text
     * for any other scheme. A null context, a null settings instance or an exception while reading
     * gives white.
     */
    public static int getTitleTextColor(Context context) {
        if (context != null) {
            DefaultSettings settings = DefaultSettings.getInstance();

            if (settings != null)
                try {
                    DefaultSettings.AppColors clrs = settings.getSettings().getStyle().getColors();
                    if (settings.getSettings().getStyle().getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.DARK) || settings.getSettings().getStyle().getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.BLACK))
                        return clrs.getText_icons_color();
                    else if (settings.getSettings().getStyle().getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.WHITE))
                        return clrs.getDark_primary_color();
                    else
                        return clrs.getPrimary_text_color();
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }

        return Color.WHITE;
    }

    /**
     * Hides the navigation bar and puts the window into fullscreen. From KitKat the
     * immersive-sticky flag lets a swipe bring the bars back briefly before they hide again, and
     * the layout flags keep the content laid out behind the bars. Older versions only get the
     * plain hide-navigation flag.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void hideNavBar(Activity activity) {

        View decorView = activity.getWindow().getDecorView();
        int uiOptions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ?
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY : View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

        // The mask equals the flag, so setFlags changes only FLAG_FULLSCREEN and leaves every
        // other window flag as it was.
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        decorView.setSystemUiVisibility(uiOptions);
    }

    /**
     * Hides the status bar. From KitKat this uses immersive-sticky decor flags with the layout
     * drawn behind the bar; the window FLAG_FULLSCREEN is set on every version.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void hideStatusBar(Activity activity) {

        View decorView = activity.getWindow().getDecorView();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // hide status bar
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }

        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Hides both system bars in immersive-sticky mode from KitKat on. LAYOUT_STABLE keeps the
     * content insets the same as the bars appear and vanish, so the layout does not jump; older
     * versions use only the fullscreen and hide-navigation flags.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void hideStatusBarAndNavBar(Activity activity) {

        View decorView = activity.getWindow().getDecorView();
        int uiOptions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ?
                View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY : View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        decorView.setSystemUiVisibility(uiOptions);
    }

    /**
     * Returns nothing. From KitKat it writes one of two fixed visibility values to the decor view,
     * chosen by the isStatus_bar_hidden setting, and then lets colorizeStatusBarText adjust the
     * status bar icon color.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void isStatusBarHidden(Activity activity) {
        View decorView = activity.getWindow().getDecorView();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            DefaultSettings settings = DefaultSettings.getInstance();
            if (settings != null)
                decorView.setSystemUiVisibility(settings.getSettings().getStyle().getAppearance().isStatus_bar_hidden() ? 5124 : 1280);
        }

        // This has to run after the setSystemUiVisibility call above. colorizeStatusBarText reads
        // the current flags and adds to them; run first, its light-status-bar flag would be
        // overwritten by that call.
        colorizeStatusBarText(activity);
    }

    /**
     * Tints a menu item's icon with the app bar icon color: primary on WHITE, text/icons on any
     * other scheme. White is used when settings are missing or reading them throws, and an item
     * without an icon is skipped.
     */
    public static void setAppBarIconColor(Context context,MenuItem item){
        if(context!=null && item!=null){
            Drawable drawable = item.getIcon();
            if(drawable!=null){
                int color = Color.WHITE;
                DefaultSettings settings = DefaultSettings.getInstance();

                if(settings!=null){
                    try {
                        DefaultSettings.AppColors colors = settings.getSettings().getStyle().getColors();

                        if(settings.getSettings().getStyle().getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.WHITE))
                            color = colors.getPrimary_color();
                        else color = colors.getText_icons_color();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // MULTIPLY multiplies each channel by the filter color, so a white icon takes that
                // color exactly and black pixels stay black. setIcon then hands the filtered
                // drawable back to the item.
                drawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
                item.setIcon(drawable);
            }
        }
    }

    /**
     * Same color rule as the MenuItem overload, applied to the view's background drawable; a view
     * without a background is left alone.
     */
    public static void setAppBarIconColor(View icon){
        if(icon!=null){
            Drawable drawable = icon.getBackground();
            if(drawable!=null){
                int color = Color.WHITE;
                DefaultSettings settings = DefaultSettings.getInstance();

                if(settings!=null){
                    try {
                        DefaultSettings.AppColors colors = settings.getSettings().getStyle().getColors();

                        if(settings.getSettings().getStyle().getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.WHITE))
                            color = colors.getPrimary_color();
                        else color = colors.getText_icons_color();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                drawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
                icon.setBackground(drawable);
            }
        }
    }

    /**
     * Same color rule, applied to the toolbar's navigation icon, which is set again once filtered.
     * A toolbar with no navigation icon is left alone.
     */
    public static void setAppBarIconColor(Toolbar toolBar){
        if(toolBar!=null){
            Drawable drawable = toolBar.getNavigationIcon();
            if(drawable!=null){
                int color = Color.WHITE;
                DefaultSettings settings = DefaultSettings.getInstance();

                if(settings!=null){
                    try {
                        DefaultSettings.AppColors colors = settings.getSettings().getStyle().getColors();

                        if(settings.getSettings().getStyle().getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.WHITE))
                            color = colors.getPrimary_color();
                        else color = colors.getText_icons_color();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                drawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
                toolBar.setNavigationIcon(drawable);
            }
        }
    }

    /**
     * Sets the app bar title color with the rule getAppBarTitleColor uses, written out inline:
     * primary on WHITE, text/icons otherwise, and white when settings are missing or reading them
     * throws.
     */
    public static void setAppBarTitleColor(TextView actionBarTitle) {
        if(actionBarTitle!=null){
            int titleColor = Color.WHITE;
            DefaultSettings settings = DefaultSettings.getInstance();
            if(settings!=null){
                DefaultSettings.AppColors colors = settings.getSettings().getStyle().getColors();
                try {
                    if(settings.getSettings().getStyle().getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.WHITE))
                        titleColor = colors.getPrimary_color();
                    else titleColor = colors.getText_icons_color();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            actionBarTitle.setTextColor(titleColor);
        }
    }

    /**
     * Applies getBackgroundColor(context) to the view; a null context still gives a white
     * background.
     */
    public static void setBackgroundColor(Context context, View view) {
        if (view != null)
            view.setBackgroundColor(getBackgroundColor(context));
    }

    /**
     * Puts a vertical fade on the view's background, opaque at the bottom edge and clear at the
     * top, for overlaying on images.
     */
    public static void setBottomGradient(View imageView) {
        if (imageView != null) {
            DefaultSettings settings = DefaultSettings.getInstance();
            Drawable backgroundDrawable;
            // GradientDrawable spreads its colors evenly from the start edge, and BOTTOM_TOP puts
            // index 0 at the bottom. Black fading to transparent is the default when the settings
            // instance is null.
            backgroundDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{Color.BLACK, Color.TRANSPARENT});

            // WHITE uses white, white through adjustAlpha with 0.2, then transparent; BLACK
            // matches the default; DARK fades the primary color out. Any other scheme uses four
            // stops: text/icons through adjustAlpha with 0.5, 0.3 and 0.1, then transparent.
            if (settings != null)
                backgroundDrawable = (settings.getSettings().getStyle().getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.WHITE)) ?
                        new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{Color.WHITE, ColorUtils.adjustAlpha(Color.WHITE, 0.2f), Color.TRANSPARENT}) :
                        (settings.getSettings().getStyle().getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.BLACK)) ?
                                new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{Color.BLACK, Color.TRANSPARENT}) :
                                (settings.getSettings().getStyle().getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.DARK)) ?
                                        new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{settings.getSettings().getStyle().getColors().getPrimary_color(), Color.TRANSPARENT}) :
                                        new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{
                                                ColorUtils.adjustAlpha(settings.getSettings().getStyle().getColors().getText_icons_color(), 0.5f),
                                                ColorUtils.adjustAlpha(settings.getSettings().getStyle().getColors().getText_icons_color(), 0.3f),
                                                ColorUtils.adjustAlpha(settings.getSettings().getStyle().getColors().getText_icons_color(), 0.1f),
                                                Color.TRANSPARENT});

            imageView.setBackground(backgroundDrawable);
        }
    }

    /**
     * Builds a round button background from the layered resource: a colored circle underneath and
     * the given icon, color-filtered, on top. Which color goes where depends on the scheme and on
     * inverted.
     */
    public static void setColorizedDrawableWithIcon(View view, Activity activity, Drawable icon, boolean inverted) {

        if (view != null) {
            // mutate() gives this LayerDrawable its own state, so recoloring the circle does not
            // change other users of the same resource. Layer 0 of the resource must be a
            // GradientDrawable or the cast throws.
            LayerDrawable layerDrawable = (LayerDrawable) view.getContext().getResources().getDrawable(R.drawable.round_button_with_icon).mutate();
            GradientDrawable gradientDrawable = (GradientDrawable) layerDrawable.getDrawable(0);

            DefaultSettings settings = DefaultSettings.getInstance();
            DefaultSettings.AppColors clrs = settings.getSettings().getStyle().getColors();
            DefaultSettings.ColorScheme color_scheme = settings.getSettings().getStyle().getAppearance().getColor_scheme();

            int iconColor;
            int circleColor;
            PorterDuff.Mode mode;

            // Inverted: DARK gives an accent circle with a text/icons icon; BLACK a text/icons
            // circle; LIGHT an accent circle with a light-primary icon; any other scheme a circle
            // in getBackgroundColor with an accent icon.
            if (inverted) {
                if (color_scheme.equals(DefaultSettings.ColorScheme.DARK)) {
                    circleColor = clrs.getAccent_color();
                    iconColor = clrs.getText_icons_color();
                    mode = PorterDuff.Mode.SRC_ATOP;
                } else if (color_scheme.equals(DefaultSettings.ColorScheme.BLACK)) {
                    circleColor = clrs.getText_icons_color();
                    iconColor = clrs.getAccent_color();
                    // PorterDuff DST keeps the drawable's own pixels and drops the filter color,
                    // so under BLACK the icon keeps its own colors.
                    mode = PorterDuff.Mode.DST;
                } else {
                    if (color_scheme.equals(DefaultSettings.ColorScheme.LIGHT)) {
                        circleColor = clrs.getAccent_color();
                        iconColor = clrs.getLight_primary_color();
                    } else {
                        circleColor = getBackgroundColor(view.getContext());
                        iconColor = clrs.getAccent_color();
                    }
                    mode = PorterDuff.Mode.SRC_ATOP;
                }
            } else {
                // Not inverted: the circle starts as the accent color and only DARK changes it, to
                // text/icons with an accent icon. BLACK keeps the accent circle (DST leaves the
                // icon's own colors), LIGHT uses a light-primary icon, any other scheme an icon in
                // the background color.
                circleColor = clrs.getAccent_color();
                if (color_scheme.equals(DefaultSettings.ColorScheme.DARK)) {
                    circleColor = clrs.getText_icons_color();
                    iconColor = clrs.getAccent_color();
                    mode = PorterDuff.Mode.SRC_ATOP;
                } else if (color_scheme.equals(DefaultSettings.ColorScheme.BLACK)) {
                    iconColor = clrs.getText_icons_color();
                    mode = PorterDuff.Mode.DST;
                } else {
                    if (color_scheme.equals(DefaultSettings.ColorScheme.LIGHT)) {
                        iconColor = clrs.getLight_primary_color();

                    } else {
                        iconColor = getBackgroundColor(view.getContext());
                    }
                    mode = PorterDuff.Mode.SRC_ATOP;
                }
            }

            // The filter is set on the caller's own drawable object, so the icon stays tinted
            // wherever else that object is used.
            icon.setColorFilter(iconColor, mode);
            gradientDrawable.setColor(circleColor);

            // The id of the layer at index 1 is used to find that layer and put the icon in its
            // place, so the resource needs a second layer that has an id.
            layerDrawable.setDrawableByLayerId(layerDrawable.getId(1), icon);
            view.setBackground(layerDrawable);
        }
    }

    /**
     * Gives a RelativeLayout a semi-transparent background based on scheme and background mode. It
     * stays opaque black when the settings instance is null, and a null view or context does
     * nothing.
     */
    public static void setContentBackground(Context context, RelativeLayout view) {
        if (view != null && context != null) {
            DefaultSettings settings = DefaultSettings.getInstance();
            int bgColor = Color.BLACK;
            if (settings != null) {
                DefaultSettings.AppColors clrs = settings.getSettings().getStyle().getColors();
                double opacity = settings.getSettings().getStyle().getAppearance().getOpacity();
                DefaultSettings.BackgroundMode bgType = settings.getSettings().getStyle().getAppearance().getBackgroundMode();

                // In FLAT mode the light schemes (WHITE, LIGHT) are passed to ColorUtils.darker
                // with 0.9 and BLACK and any other scheme to ColorUtils.lighter with 0.2; any
                // other background mode keeps the base color.
                if (settings.getSettings().getStyle().getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.WHITE))
                    bgColor = (bgType.equals(DefaultSettings.BackgroundMode.FLAT)) ? ColorUtils.darker(Color.WHITE, 0.9f) : Color.WHITE;
                else if (settings.getSettings().getStyle().getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.LIGHT))
                    bgColor = (bgType.equals(DefaultSettings.BackgroundMode.FLAT)) ?
                            ColorUtils.darker(clrs.getText_icons_color(), 0.9f) : clrs.getText_icons_color();
                else if (settings.getSettings().getStyle().getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.BLACK))
                    bgColor = (bgType.equals(DefaultSettings.BackgroundMode.FLAT)) ? ColorUtils.lighter(Color.BLACK, 0.2f) : Color.BLACK;
                else
                    bgColor = (bgType.equals(DefaultSettings.BackgroundMode.FLAT)) ?
                            ColorUtils.lighter(clrs.getPrimary_color(), 0.2f) : clrs.getPrimary_color();

                // Half the configured opacity is passed to adjustAlpha: an opacity of 0.8 goes in
                // as 0.4.
                bgColor = ColorUtils.adjustAlpha(bgColor, opacity / 2);
            }

            view.setBackgroundColor(bgColor);
        }
    }

    /**
     * Tints a drawable in place with MULTIPLY: primary text on LIGHT, primary on WHITE, text/icons
     * on any other scheme. White is used when settings are missing or reading them throws.
     */
    public static void setDrawableColor(Context context, Drawable icon) {
        if (context != null && icon != null) {
            int color = Color.WHITE;
            DefaultSettings settings = DefaultSettings.getInstance();

            if (settings != null) {
                try {
                    DefaultSettings.AppColors colors = settings.getSettings().getStyle().getColors();

                    if (settings.getSettings().getStyle().getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.LIGHT))
                        color = colors.getPrimary_text_color();
                    else if (settings.getSettings().getStyle().getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.WHITE))
                        color = colors.getPrimary_color();
                    else color = colors.getText_icons_color();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            icon.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        }
    }

    /**
     * Loads the resource into the image view with Picasso. The tint runs in onSuccess, after
     * Picasso has placed the image, and there setDrawableColor receives imageView.getBackground();
     * a null background makes that call do nothing. On error nothing is tinted.
     */
    public static void setDrawableColor(Context context, ImageView imageView, int resource) {

        if (context != null && imageView != null) {
            Picasso.get().load(resource).into(imageView, new Callback() {
                @Override
                public void onSuccess() {
                    setDrawableColor(context, imageView.getBackground());
                }

                @Override
                public void onError(Exception e) {

                }
            });
        }
    }

    /**
     * Loads the resource at once, filters it with SRC_ATOP in the LIGHT/WHITE/other color picked
     * above, and sets it as the view's background. A missing resource changes nothing, and an
     * OutOfMemoryError while filtering or setting is caught and printed.
     */
    public static void setDrawableColor(ImageView icon, int resource) {
        if (icon != null) {
            int color = Color.WHITE;
            DefaultSettings settings = DefaultSettings.getInstance();

            if (settings != null) {
                try {
                    DefaultSettings.AppColors colors = settings.getSettings().getStyle().getColors();

                    if (settings.getSettings().getStyle().getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.LIGHT))
                        color = colors.getPrimary_text_color();
                    else if (settings.getSettings().getStyle().getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.WHITE))
                        color = colors.getPrimary_color();
                    else color = colors.getText_icons_color();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            Drawable drawable = ResourcesCompat.getDrawable(icon.getResources(), resource, null);
            if (drawable != null) {
                try {
                    drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                    icon.setBackground(drawable);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Text color for an edit field: primary text on WHITE, text/icons on any scheme other than
     * BLACK. BLACK, a null settings instance or an exception keep the starting white.
     */
    public static void setEditTextColor(EditText editText) {
        if (editText != null) {
            int color = Color.WHITE;
            try {
                DefaultSettings settings = DefaultSettings.getInstance();
                if (settings != null) {
                    DefaultSettings.AppColors colors = settings.getSettings().getStyle().getColors();
                    if (settings.getSettings().getStyle().getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.WHITE))
                        color = colors.getPrimary_text_color();
                    else if (!settings.getSettings().getStyle().getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.BLACK))
                        color = colors.getText_icons_color();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            editText.setTextColor(color);
        }
    }

    /**
     * Applies getFloatingBackgroundColor(context), which carries the opacity-adjusted color, to
     * the view.
     */
    public static void setFloatingBackgroundColor(Context context, View view) {
        if (view != null)
            view.setBackgroundColor(getFloatingBackgroundColor(context));
    }

    /**
     * Sets a text view's typeface from the configured font names for bold or regular. For any
     * other type nothing is loaded and the typeface is left as it is.
     */
    public static void setFontType(TextView textView, int type, AttributeSet a) {
        // type 2 selects the bold primary font, type 1 the regular one
        try {
            DefaultSettings settings = DefaultSettings.getInstance();
            if (type == GNTTextView.FONT_TYPE_BOLD) {
                textView.setTypeface(Typeface.createFromAsset(textView.getContext().getAssets(), "fonts/" + settings.getSettings().getStyle().getFonts().getPrimaryFontBold()));
            } else if (type == GNTTextView.FONT_TYPE_REGULAR) {
                textView.setTypeface(Typeface.createFromAsset(textView.getContext().getAssets(), "fonts/" + settings.getSettings().getStyle().getFonts().getPrimaryFont()));
            }
        } catch (Exception e) {
            // Any exception, such as a null settings instance or a font file missing from assets,
            // falls back to the bundled Lato files: bold for the bold type and regular for every
            // other type.
            if (type == GNTTextView.FONT_TYPE_BOLD)
                textView.setTypeface(Typeface.createFromAsset(textView.getContext().getAssets(), "fonts/lato_bold.ttf"));
            else
                textView.setTypeface(Typeface.createFromAsset(textView.getContext().getAssets(), "fonts/lato.ttf"));
        }
    }

    /**
     * colorId is used as the filter color itself, so it must be a packed ARGB color value, not a
     * color resource id. The context is only checked for null.
     */
    public static void setIconColor(Context context, int colorId, ImageView icon) {
        if (icon != null && icon.getDrawable() != null && context != null) {
            Drawable drawable = icon.getDrawable();
            if (drawable != null) {
                drawable.setColorFilter(colorId, PorterDuff.Mode.MULTIPLY);
                icon.setImageDrawable(drawable);
            }
        }
    }

    /**
     * Tints the view's current image with MULTIPLY: primary on WHITE, primary text on LIGHT, and
     * text/icons softened by ALPHA on any other scheme. White is used when settings are missing or
     * reading them throws.
     */
    public static void setIconColor(Context context, ImageView icon) {
        if (icon != null && icon.getDrawable() != null && context != null) {
            int color = Color.WHITE;
            Drawable drawable = icon.getDrawable();
            DefaultSettings settings = DefaultSettings.getInstance();

            if (settings != null) {
                try {
                    DefaultSettings.AppColors colors = settings.getSettings().getStyle().getColors();

                    if (settings.getSettings().getStyle().getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.WHITE))
                        color = colors.getPrimary_color();
                    else if (settings.getSettings().getStyle().getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.LIGHT))
                        color = colors.getPrimary_text_color();
                    else color = ColorUtils.adjustAlpha(colors.getText_icons_color(), ALPHA);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (drawable != null) {
                drawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
                icon.setImageDrawable(drawable);
            }
        }
    }

    /**
     * Loads the resource with Picasso and, once it has loaded, tints it with the scheme rule of
     * setIconColor(Context, ImageView). On error the image stays untinted.
     */
    public static void setIconColor(Context context, ImageView icon, int resource) {
        if (context != null && icon != null) {

            Picasso.get().load(resource).into(icon, new Callback() {
                @Override
                public void onSuccess() {
                    setIconColor(context, icon);
                }

                @Override
                public void onError(Exception e) {

                }
            });
        }
    }

    /**
     * Loads the resource with Picasso and, once it has loaded, applies colorId, which must be an
     * ARGB color value, through setIconColor(Context, int, ImageView).
     */
    public static void setIconColor(Context context, ImageView icon, int resource, int colorId) {
        if (context != null && icon != null) {

            Picasso.get().load(resource).into(icon, new Callback() {
                @Override
                public void onSuccess() {
                    setIconColor(context, colorId, icon);
                }

                @Override
                public void onError(Exception e) {

                }
            });
        }
    }

    /**
     * Same color rule as setIconColor(Context, ImageView), but the resource is loaded at once,
     * filtered with SRC_ATOP, and set as the background. The old background is cleared first, so a
     * missing resource or an OutOfMemoryError leaves the view with no background at all.
     */
    public static void setIconColor(ImageView icon, int resource) {
        if (icon != null) {
            icon.setBackground(null);

            int color = Color.WHITE;
            DefaultSettings settings = DefaultSettings.getInstance();
            if (settings != null) {
                try {
                    DefaultSettings.AppColors colors = settings.getSettings().getStyle().getColors();
                    if (settings.getSettings().getStyle().getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.WHITE))
                        color = colors.getPrimary_color();
                    else if (settings.getSettings().getStyle().getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.LIGHT))
                        color = colors.getPrimary_text_color();
                    else color = ColorUtils.adjustAlpha(colors.getText_icons_color(), ALPHA);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            Drawable drawable = ResourcesCompat.getDrawable(icon.getResources(), resource, null);
            if (drawable != null) {
                try {
                    drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                    icon.setBackground(drawable);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Tints a fresh copy of the resource with the given ARGB color and sets it as the image. A
     * drawable with no constant state is skipped.
     */
    public static void setIconColor(ImageView icon, int resource, int colorId) {
        if (icon != null) {
            Drawable drawable = ResourcesCompat.getDrawable(icon.getResources(), resource, null);
            if (drawable != null && drawable.getConstantState() != null) {
                // newDrawable().mutate() gives this view its own state, so the color filter does
                // not reach other drawables loaded from the same resource.
                drawable = drawable.getConstantState().newDrawable().mutate();
                drawable.setColorFilter(colorId, PorterDuff.Mode.MULTIPLY);
                icon.setImageDrawable(drawable);
            }
        }
    }

    /**
     * Sets the link color with the rule getLinkTextColor uses, written out inline; a missing
     * context or settings instance, or an exception, keeps white.
     */
    public static void setLinkTextColor(TextView title) {
        if (title != null) {
            int color = Color.WHITE;

            if (title.getContext() != null) {
                DefaultSettings settings = DefaultSettings.getInstance();
                if (settings != null)
                    try {
                        DefaultSettings.AppColors colors = settings.getSettings().getStyle().getColors();
                        if (settings.getSettings().getStyle().getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.DARK))
                            color = ColorUtils.adjustAlpha(colors.getText_icons_color(), ALPHA);
                        else if (settings.getSettings().getStyle().getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.LIGHT))
                            color = colors.getSecondary_text_color();
                        else if (settings.getSettings().getStyle().getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.BLACK))
                            color = ColorUtils.adjustAlpha(colors.getText_icons_color(), ALPHA);
                        else
                            color = colors.getPrimary_color();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
            }

            title.setLinkTextColor(color);
        }
    }

    /**
     * Sets a full-view gradient background by scheme; with no settings instance it is black fading
     * upward to transparent.
     */
    public static void setMiddleGradient(View imageView) {
        if (imageView != null) {
            DefaultSettings settings = DefaultSettings.getInstance();

            Drawable backgroundDrawable;
            backgroundDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{Color.BLACK, Color.TRANSPARENT});

            if (settings != null) {
                // WHITE and BLACK use the same bottom-to-top fades as setBottomGradient.
                if (settings.getSettings().getStyle().getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.WHITE))
                    backgroundDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{Color.WHITE, ColorUtils.adjustAlpha(Color.WHITE, 0.2f), Color.TRANSPARENT});
                else if (settings.getSettings().getStyle().getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.BLACK))
                    backgroundDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{Color.BLACK, Color.TRANSPARENT});
                else if (settings.getSettings().getStyle().getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.DARK))
                    backgroundDrawable = new GradientDrawable(
                            getRandomGradientOrientation(new Random().nextInt(2)),
                            new int[]{
                                    settings.getSettings().getStyle().getColors().getPrimary_color(),
                                    settings.getSettings().getStyle().getColors().getPrimary_color(),
                                    ColorUtils.adjustAlpha(settings.getSettings().getStyle().getColors().getText_icons_color(), 0.2f),
                                    settings.getSettings().getStyle().getColors().getPrimary_color(),
                                    settings.getSettings().getStyle().getColors().getPrimary_color()});
                else
                    backgroundDrawable = new GradientDrawable(
                            getRandomGradientOrientation(new Random().nextInt(2)),
                            new int[]{
                                    settings.getSettings().getStyle().getColors().getText_icons_color(),
                                    ColorUtils.adjustAlpha(settings.getSettings().getStyle().getColors().getPrimary_color(), 0.3f),
                                    ColorUtils.adjustAlpha(settings.getSettings().getStyle().getColors().getPrimary_color(), 0.6f),
                                    settings.getSettings().getStyle().getColors().getPrimary_color(),
                                    settings.getSettings().getStyle().getColors().getPrimary_color()});
            }

            imageView.setBackground(backgroundDrawable);
        }
    }

    /**
     * Sets a navigation view's background with the same mapping as getBackgroundColor: primary for
     * DARK, text/icons for LIGHT, black for BLACK, white otherwise. A null settings instance
     * leaves the background untouched.
     */
    public static void setNavigationBackgroundColor(View navigation) {
        if (navigation != null) {
            DefaultSettings settings = DefaultSettings.getInstance();
            if (settings != null) {
                DefaultSettings.AppColors clrs = settings.getSettings().getStyle().getColors();

                int bgColor = (settings.getSettings().getStyle().getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.DARK)) ?
                        clrs.getPrimary_color() :
                        (settings.getSettings().getStyle().getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.LIGHT)) ?
                                clrs.getText_icons_color() :
                                (settings.getSettings().getStyle().getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.BLACK)) ?
                                        Color.BLACK : Color.WHITE;

                navigation.setBackgroundColor(bgColor);
            }
        }
    }

    /**
     * Moves the image by 0.4 pixels down when animationAlpha is positive, up when negative, and
     * not at all when it is zero. postTranslate adds to the translation already in the matrix, so
     * repeated calls add up: ten positive calls move the image 4 pixels.
     */
    public static void setParallaxEffect(ImageView bgView, float animationAlpha) {
        float verticalOffset = 0;

        if (animationAlpha > 0) {
            verticalOffset = 0.4f;
        } else if (animationAlpha < 0) {
            verticalOffset = -0.4f;
        }

        if (bgView != null) {
            Matrix transform = bgView.getImageMatrix();
            transform.postTranslate(0, verticalOffset);
            bgView.setImageMatrix(transform);
            bgView.invalidate();
        }
    }

    /**
     * Bar color for the progress wheel: primary text on the light schemes (LIGHT, WHITE),
     * text/icons on the rest. An exception sets white; a null settings instance leaves the wheel's
     * color as it was.
     */
    public static void setProgressWheelColor(Context context, GNTProgressWheel progressWheel) {
        if (progressWheel != null && context != null) {

            DefaultSettings settings = DefaultSettings.getInstance();
            DefaultSettings.AppColors colors;
            if (settings != null) {
                try {
                    colors = settings.getSettings().getStyle().getColors();
                    if (settings.getSettings().getStyle().getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.LIGHT)
                            || settings.getSettings().getStyle().getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.WHITE))
                        progressWheel.setBarColor(colors.getPrimary_text_color());
                    else progressWheel.setBarColor(colors.getText_icons_color());
                } catch (Exception e) {
                    e.printStackTrace();
                    progressWheel.setBarColor(Color.WHITE);
                }
            }
        }
    }

    /**
     * Tints the view's current drawable in place with MULTIPLY: text/icons for BLACK and DARK,
     * primary otherwise, white when settings are missing or reading them throws. The filtered
     * drawable is not set on the view again.
     */
    public static void setProminentIconColor(Context context, ImageView icon) {
        if (icon != null && context != null) {
            Drawable drawable = icon.getDrawable();
            if (drawable != null) {
                int color = Color.WHITE;
                DefaultSettings settings = DefaultSettings.getInstance();

                if (settings != null) {
                    try {
                        DefaultSettings.AppColors colors = settings.getSettings().getStyle().getColors();

                        if (settings.getSettings().getStyle().getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.BLACK)
                                || settings.getSettings().getStyle().getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.DARK))
                            color = colors.getText_icons_color();
                        else
                            color = colors.getPrimary_color();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                drawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            }
        }
    }

    /**
     * Loads the resource with Picasso and, once it has loaded, applies the prominent icon color to
     * it; on error the image stays untinted.
     */
    public static void setProminentIconColor(Context context, ImageView imageView, int resource) {

        if (context != null && imageView != null) {
            Picasso.get().load(resource).into(imageView, new Callback() {
                @Override
                public void onSuccess() {
                    setProminentIconColor(context, imageView);
                }

                @Override
                public void onError(Exception e) {

                }
            });
        }
    }

    /**
     * With isAlwaysBlack false this acts like the three-argument overload. With it true no tint is
     * applied; instead a state list is built from the bitmap and the rounded pressed background.
     */
    public static void setProminentIconColor(Context context, ImageView imageView, int resource, boolean isAlwaysBlack) {

        if (context != null && imageView != null) {
            if (!isAlwaysBlack) {
                Picasso.get().load(resource).into(imageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        setProminentIconColor(context, imageView);
                    }

                    @Override
                    public void onError(Exception e) {

                    }
                });
            } else {
                StateListDrawable states = new StateListDrawable();
                // The resource must decode to a BitmapDrawable and the pressed background to a
                // GradientDrawable, or these casts throw ClassCastException.
                BitmapDrawable bitmap = (BitmapDrawable) ResourcesCompat.getDrawable(context.getResources(), resource, null);
                LayerDrawable layer = new LayerDrawable(new Drawable[]{bitmap});
                GradientDrawable g = (GradientDrawable) ResourcesCompat.getDrawable(context.getResources(), R.drawable.round_corner_button_background_click_pressed, null);
                // StateListDrawable picks the first entry whose states match. A selected or
                // pressed view shows the rounded pressed background, and any other enabled view
                // shows the bitmap layer.
                states.addState(new int[]{android.R.attr.state_selected}, g);
                states.addState(new int[]{android.R.attr.state_pressed}, g);
                states.addState(new int[]{android.R.attr.state_enabled}, layer);
                imageView.setImageDrawable(states);
            }
        }
    }


    /**
     * Loads the resource at once, filters it with SRC_ATOP in the prominent color (text/icons for
     * BLACK and DARK, primary otherwise), and sets it as the background. The old background is
     * cleared first, so a missing resource or an OutOfMemoryError leaves none.
     */
    public static void setProminentIconColor(ImageView icon, int resource) {
        if (icon != null) {
            icon.setBackground(null);

            int color = Color.WHITE;
            DefaultSettings settings = DefaultSettings.getInstance();
            if (settings != null) {
                try {
                    DefaultSettings.ColorScheme colorScheme = settings.getSettings().getStyle().getAppearance().getColor_scheme();
                    DefaultSettings.AppColors colors = settings.getSettings().getStyle().getColors();
                    if (colorScheme.equals(DefaultSettings.ColorScheme.BLACK) || colorScheme.equals(DefaultSettings.ColorScheme.DARK))
                        color = colors.getText_icons_color();
                    else color = colors.getPrimary_color();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            Drawable drawable = ResourcesCompat.getDrawable(icon.getResources(), resource, null);
            if (drawable != null) {
                try {
                    drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                    icon.setBackground(drawable);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds a state-list background from two resources, each tinted by scheme. A null view or
     * settings instance does nothing, and any exception is printed and leaves the background
     * unchanged.
     */
    public static void setStateListDrawable(View view, int resourceEnabled, int resourcePressed) {
        if (view != null) {
            DefaultSettings settings = DefaultSettings.getInstance();
            if (settings != null) {

                DefaultSettings.AppColors colors = settings.getSettings().getStyle().getColors();

                try {
                    Drawable enabled = ResourcesCompat.getDrawable(view.getResources(), resourceEnabled, null);
                    // Only on WHITE and LIGHT is the resourceEnabled drawable tinted, with primary
                    // through adjustAlpha with 0.1; under any other scheme it keeps its own
                    // colors.
                    if (settings.getSettings().getStyle().getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.WHITE) ||
                            settings.getSettings().getStyle().getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.LIGHT)) {
                        int pressedColor = ColorUtils.adjustAlpha(colors.getPrimary_color(), 0.1f);
                        if (enabled != null)
                            enabled.setColorFilter(pressedColor, PorterDuff.Mode.SRC_ATOP);
                    }

                    Drawable pressed = ResourcesCompat.getDrawable(view.getResources(), resourcePressed, null);
                    // The resourcePressed drawable is always tinted: dark primary on WHITE and
                    // LIGHT, the divider color on the rest.
                    int enabledColor = (settings.getSettings().getStyle().getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.WHITE) ||
                            settings.getSettings().getStyle().getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.LIGHT)) ?
                            colors.getDark_primary_color() : colors.getDivider_color();
                    if (pressed != null)
                        pressed.setColorFilter(enabledColor, PorterDuff.Mode.SRC_ATOP);

                    StateListDrawable stateListDrawable = new StateListDrawable();

                    // The order matters because the first match wins: selected, then pressed, both
                    // showing the pressed drawable, then enabled. A disabled view that is neither
                    // selected nor pressed matches none of the three entries.
                    stateListDrawable.addState(new int[]{android.R.attr.state_selected}, pressed);
                    stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
                    stateListDrawable.addState(new int[]{android.R.attr.state_enabled}, enabled);

                    view.setBackground(stateListDrawable);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Subtitle color: text/icons softened by ALPHA for DARK and BLACK, primary for WHITE,
     * secondary text otherwise. A null context or settings instance, or an exception, keeps white.
     */
    public static void setSubTitleTextColor(Context context, TextView titleView) {
        if (titleView != null && context != null) {

            int color = Color.WHITE;

            try {
                DefaultSettings settings = DefaultSettings.getInstance();

                if (settings != null) {
                    DefaultSettings.AppColors colors = settings.getSettings().getStyle().getColors();

                    if (settings.getSettings().getStyle().getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.DARK)
                            || settings.getSettings().getStyle().getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.BLACK))
                        color = ColorUtils.adjustAlpha(colors.getText_icons_color(), ALPHA);
                    else if (settings.getSettings().getStyle().getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.WHITE)) {
                        color = colors.getPrimary_color();
                    } else {
                        color = colors.getSecondary_text_color();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            titleView.setTextColor(color);
        }
    }

    /**
     * Same subtitle color rule as the Context overload, but it needs only the view.
     */
    public static void setSubTitleTextColor(TextView titleView) {
        int color = Color.WHITE;

        if (titleView != null) {
            titleView.getContext();

            try {
                DefaultSettings settings = DefaultSettings.getInstance();

                if (settings != null) {
                    DefaultSettings.AppColors colors = settings.getSettings().getStyle().getColors();

                    if (settings.getSettings().getStyle().getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.DARK)
                            || settings.getSettings().getStyle().getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.BLACK))
                        color = ColorUtils.adjustAlpha(colors.getText_icons_color(), ALPHA);
                    else if (settings.getSettings().getStyle().getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.WHITE)) {
                        color = colors.getPrimary_color();
                    } else {
                        color = colors.getSecondary_text_color();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            titleView.setTextColor(color);
        }
    }

    /**
     * Gives the swipe text seven colors that alternate strong and weak, beginning and ending with
     * the strong one. Nothing happens when the context or the settings instance is null.
     */
    public static void setSwipeTextColors(Context context, GNTSwipeText swipeText) {
        if (context != null) {
            DefaultSettings settings = DefaultSettings.getInstance();
            if (settings != null) {
                DefaultSettings.AppColors colors = settings.getSettings().getStyle().getColors();
                if (settings.getSettings().getStyle().getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.WHITE)
                        || settings.getSettings().getStyle().getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.LIGHT)) {
                    // On the light schemes (WHITE, LIGHT) primary text is the strong color and
                    // secondary text the weak one; on the rest text/icons is paired with
                    // Color.LTGRAY.
                    int darkerColor = colors.getPrimary_text_color();
                    int lighterColor = colors.getSecondary_text_color();
                    swipeText.setColors(darkerColor, lighterColor, darkerColor, lighterColor, darkerColor, lighterColor, darkerColor);
                } else {
                    int color = colors.getText_icons_color();
                    int defaultColor = Color.LTGRAY;
                    swipeText.setColors(color, defaultColor, color, defaultColor, color, defaultColor, color);
                }
            }
        }
    }

    public static void setTabStripeColors(PagerTabStrip tabLayout) {
        if (tabLayout != null) {
            DefaultSettings settings = DefaultSettings.getInstance();
            if (settings != null) {
                DefaultSettings.AppColors colors = settings.getSettings().getStyle().getColors();
                // The BLACK scheme takes the primary color for the tab indicator; every other
                // scheme takes the accent color.
                int stripeColor = (settings.getSettings().getStyle().getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.BLACK)) ? colors.getPrimary_color() :
                        (settings.getSettings().getStyle().getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.DARK) || settings.getSettings().getStyle().getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.LIGHT)) ?
                                colors.getAccent_color() : settings.getSettings().getStyle().getColors().getAccent_color();

                tabLayout.setTabIndicatorColor(stripeColor);
                // only the WHITE scheme sets the tab text color
                if (!settings.getSettings().getStyle().getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.BLACK)
                        && !settings.getSettings().getStyle().getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.DARK)
                        && !settings.getSettings().getStyle().getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.LIGHT))
                    tabLayout.setTextColor(colors.getPrimary_text_color());
            }
        }
    }

    /**
     * Sets the edit text's color from one of the palette slots named by colorStyleIndex.
     * TYPE_WHITE and any unknown index set white and return early; TYPE_BLACK is a fixed black
     * whatever the palette. A null settings instance leaves the color unchanged.
     */
    public static void setTextColor(EditText editText, int colorStyleIndex) {
        if (editText != null) {
            DefaultSettings settings = DefaultSettings.getInstance();
            if (settings != null) {
                DefaultSettings.AppColors colors = settings.getSettings().getStyle().getColors();
                int color;

                switch (colorStyleIndex) {
                    // Case labels must be compile-time constants, so the GNTEditText TYPE_ values
                    // have to stay distinct static final ints for this switch to compile.
                    case GNTEditText.TYPE_PRIMARY_COLOR:
                        color = colors.getPrimary_color();
                        break;
                    case GNTEditText.TYPE_PRIMARY_DARK_COLOR:
                        color = colors.getDark_primary_color();
                        break;
                    case GNTEditText.TYPE_PRIMARY_LIGHT_COLOR:
                        color = colors.getLight_primary_color();
                        break;
                    case GNTEditText.TYPE_WHITE:
                        editText.setTextColor(Color.WHITE);
                        return;
                    case GNTEditText.TYPE_TEXT_AND_ICON:
                        color = colors.getText_icons_color();
                        break;
                    case GNTEditText.TYPE_PRIMARY_TEXT:
                        color = colors.getPrimary_text_color();
                        break;
                    case GNTEditText.TYPE_AD_PRIMARY_TEXT_COLOR:
                        color = colors.getAd_primary_text_color();
                        break;
                    case GNTEditText.TYPE_SECONDARY_TEXT:
                        color = colors.getSecondary_text_color();
                        break;
                    case GNTEditText.TYPE_AD_SECONDARY_TEXT_COLOR:
                        color = colors.getAd_secondary_text_color();
                        break;
                    case GNTEditText.TYPE_BLACK:
                        color = Color.BLACK;
                        break;
                    default:
                        editText.setTextColor(Color.WHITE);
                        return;
                }

                editText.setTextColor(color);
            }
        }
    }

    /**
     * Same index-to-slot mapping as the EditText overload, keyed on the GNTTextView constants;
     * unknown indexes and TYPE_WHITE give white, and a null settings instance does nothing.
     */
    public static void setTextColor(TextView textView, int colorStyleIndex) {
        if (textView != null) {
            DefaultSettings settings = DefaultSettings.getInstance();
            if (settings != null) {
                DefaultSettings.AppColors colors = settings.getSettings().getStyle().getColors();
                int color;

                switch (colorStyleIndex) {
                    case GNTTextView.TYPE_PRIMARY_COLOR:
                        color = colors.getPrimary_color();
                        break;
                    case GNTTextView.TYPE_PRIMARY_DARK_COLOR:
                        color = colors.getDark_primary_color();
                        break;
                    case GNTTextView.TYPE_PRIMARY_LIGHT_COLOR:
                        color = colors.getLight_primary_color();
                        break;
                    case GNTTextView.TYPE_WHITE:
                        textView.setTextColor(Color.WHITE);
                        return;
                    case GNTTextView.TYPE_TEXT_AND_ICON:
                        color = colors.getText_icons_color();
                        break;
                    case GNTTextView.TYPE_PRIMARY_TEXT:
                        color = colors.getPrimary_text_color();
                        break;
                    case GNTTextView.TYPE_AD_PRIMARY_TEXT_COLOR:
                        color = colors.getAd_primary_text_color();
                        break;
                    case GNTTextView.TYPE_SECONDARY_TEXT:
                        color = colors.getSecondary_text_color();
                        break;
                    case GNTTextView.TYPE_AD_SECONDARY_TEXT_COLOR:
                        color = colors.getAd_secondary_text_color();
                        break;
                    case GNTTextView.TYPE_BLACK:
                        color = Color.BLACK;
                        break;
                    default:
                        textView.setTextColor(Color.WHITE);
                        return;
                }

                textView.setTextColor(color);
            }
        }
    }

    /**
     * Hint color from the palette's hint slot; a null settings instance or an exception while
     * reading it leaves Color.GRAY.
     */
    public static void setTextHintColor(Context context, EditText editText) {
        if (editText != null && context != null) {
            int textHintColor = Color.GRAY;

            try {
                DefaultSettings settings = DefaultSettings.getInstance();
                if (settings != null) {
                    textHintColor = settings.getSettings().getStyle().getColors().getText_hint_color();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            editText.setHintTextColor(textHintColor);
        }
    }

    /**
     * Applies a typeface the caller has already built; a null view is skipped and exceptions from
     * setTypeface are printed.
     */
    public static void setTextViewSystemFont(TextView textView, Typeface font) {
        if (textView != null)
            try {
                textView.setTypeface(font);
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    /**
     * Title color by scheme: text/icons for DARK and BLACK, dark primary for WHITE, primary text
     * otherwise. A null context or settings instance, or an exception, keeps white.
     */
    public static void setTitleTextColor(Context context, TextView holder) {
        if (holder != null && context != null) {
            DefaultSettings settings = DefaultSettings.getInstance();
            int color = Color.WHITE;

            if (settings != null) {
                try {
                    DefaultSettings.AppColors colors = settings.getSettings().getStyle().getColors();
                    DefaultSettings.Appearance appearance = settings.getSettings().getStyle().getAppearance();

                    if (appearance.getColor_scheme().equals(DefaultSettings.ColorScheme.DARK) || appearance.getColor_scheme().equals(DefaultSettings.ColorScheme.BLACK))
                        color = colors.getText_icons_color();
                    else if (appearance.getColor_scheme().equals(DefaultSettings.ColorScheme.WHITE))
                        color = colors.getDark_primary_color();
                    else
                        color = colors.getPrimary_text_color();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            holder.setTextColor(color);
        }
    }

    /**
     * Same title color rule as the Context overload, without the context check.
     */
    public static void setTitleTextColor(TextView holder) {
        int color = Color.WHITE;

        if (holder != null) {
            DefaultSettings settings = DefaultSettings.getInstance();

            if (settings != null) {
                try {
                    DefaultSettings.AppColors colors = settings.getSettings().getStyle().getColors();

                    if (settings.getSettings().getStyle().getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.DARK) || settings.getSettings().getStyle().getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.BLACK))
                        color = colors.getText_icons_color();
                    else if (settings.getSettings().getStyle().getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.WHITE))
                        color = colors.getDark_primary_color();
                    else
                        color = colors.getPrimary_text_color();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            holder.setTextColor(color);
        }
    }

    /**
     * Top-down counterpart of setBottomGradient: TOP_BOTTOM puts index 0 at the top edge, and with
     * no settings instance it is black fading to transparent.
     */
    public static void setTopGradient(View imageView) {
        if (imageView != null) {
            DefaultSettings settings = DefaultSettings.getInstance();

            Drawable backgroundDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{Color.BLACK, Color.TRANSPARENT});

            if (settings != null) {
                // WHITE uses white, white at 0.2, then transparent; BLACK uses five stops, black
                // then black at 0.5, 0.3 and 0.1, then transparent; DARK uses primary at 0.7, 0.5
                // and 0.3; any other scheme uses primary at 0.5, 0.3 and 0.1, before transparent.
                backgroundDrawable = (settings.getSettings().getStyle().getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.WHITE)) ?
                        new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{Color.WHITE, ColorUtils.adjustAlpha(Color.WHITE, 0.2f), Color.TRANSPARENT}) :
                        (settings.getSettings().getStyle().getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.BLACK)) ?
                                new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{Color.BLACK, ColorUtils.adjustAlpha(Color.BLACK, 0.5f), ColorUtils.adjustAlpha(Color.BLACK, 0.3f), ColorUtils.adjustAlpha(Color.BLACK, 0.1f), Color.TRANSPARENT}) :
                                (settings.getSettings().getStyle().getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.DARK)) ?
                                        new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{ColorUtils.adjustAlpha(settings.getSettings().getStyle().getColors().getPrimary_color(), 0.7f), ColorUtils.adjustAlpha(settings.getSettings().getStyle().getColors().getPrimary_color(), 0.5f), ColorUtils.adjustAlpha(settings.getSettings().getStyle().getColors().getPrimary_color(), 0.3f), Color.TRANSPARENT}) :
                                        new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{ColorUtils.adjustAlpha(settings.getSettings().getStyle().getColors().getPrimary_color(), 0.5f), ColorUtils.adjustAlpha(settings.getSettings().getStyle().getColors().getPrimary_color(), 0.3f), ColorUtils.adjustAlpha(settings.getSettings().getStyle().getColors().getPrimary_color(), 0.1f), Color.TRANSPARENT});
            }

            imageView.setBackground(backgroundDrawable);
        }
    }

    /**
     * Fills the view with the dark primary color passed through ColorUtils.darker with 0.6.
     * Nothing happens when the settings instance is null.
     */
    public static void setTransparentDarkColorBackground(View view) {
        if (view != null) {
            DefaultSettings settings = DefaultSettings.getInstance();
            if (settings != null) {
                int bgColor = settings.getSettings().getStyle().getColors().getDark_primary_color();
                Drawable backgroundDrawable = new ColorDrawable(ColorUtils.darker(bgColor, 0.6f));
                // An alpha of 150 out of 255 draws the color at about 59 percent opacity.
                backgroundDrawable.setAlpha(150); // between 0-255
                view.setBackground(backgroundDrawable);
            }
        }
    }

    /**
     * setSystemUiVisibility replaces the whole flag set, so writing only the two layout flags
     * drops the fullscreen and immersive flags set by the hide methods. The content stays laid out
     * behind the bar.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void showStatusBar(Activity activity) {

        if (activity != null) {
            View decorView = activity.getWindow().getDecorView();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
        }
    }

    /**
     * Clears every hide flag the same way showStatusBar does, while keeping the content laid out
     * behind both the status and navigation bars. It has no version check and calls
     * activity.getWindow() with no null check.
     */
    public static void showSystemUI(Activity activity) {

        View decorView = activity.getWindow().getDecorView();
        decorView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }
}
