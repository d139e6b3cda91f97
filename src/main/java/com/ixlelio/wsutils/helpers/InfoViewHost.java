/*
 * Places an info view fragment into the R.id.info_view container one second after build. A
 * shown-state flag lives under ws_ivc_state in shared preferences named after the package. build
 * and save write false, reset writes true, and isVisible reads it with false as the default, so a
 * missing key counts as not visible. getFragment maps a type string to a fragment, and build
 * always asks for TYPE_TOP.
 */
package com.ixlelio.wsutils.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ixlelio.wsutils.AppSettings;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.fragments.infoview.WSInfoEmptyFragment;
import com.ixlelio.wsutils.fragments.infoview.WSInfoViewFragment;
import com.ixlelio.wsutils.fragments.infoview.WSInfoViewFullscreenFragment;

public class InfoViewHost {
    public static final String TYPE_TOP = "top";
    public static final String TYPE_FULLSCREEN = "fullscreen";

    public static final long DELAY_REVEAL = 1000l;
    public static final long DELAY_CONCEAL = 10000l;
    /**
     * 1000 * 60 * 30 is 1,800,000 ms, thirty minutes.
     */
    private static long FIX_INTERVAL = 1000 * 60 * 30;

    private static final String TAG = "com.ixlelio.wsutils.c.a";

    private static final String KEY_IVC_STATE = "ws_ivc_state";

    public static void build(Context context, FragmentManager fm, final AppSettings appSettings){
        // A null manager skips everything, including the save below.
        if(fm != null) {
            try {
                final FragmentTransaction transaction = fm.beginTransaction();

                // The flag is written before the delay, so it reads false even if the later commit
                // fails.
                save(context);
                // new Handler() binds to the calling thread's looper, so build must run on a
                // thread that has one, normally the main thread. On any other thread the
                // constructor throws, and the outer catch prints it.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            transaction.replace(R.id.info_view, getFragment(appSettings, TYPE_TOP));
                            // If the host's state is saved during the one-second delay, commit
                            // throws IllegalStateException. The catch only prints it, so the info
                            // view is never shown.
                            transaction.commit();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, DELAY_REVEAL);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void reset(Context context){
        if(context != null){
            SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            if(sharedPreferences != null){
                sharedPreferences.edit().putBoolean(KEY_IVC_STATE, true).apply();
            }
        }
    }

    private static boolean isVisible(Context context){
        boolean visible = false;
        if(context != null){
            SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            if(sharedPreferences != null){
                visible = sharedPreferences.getBoolean(KEY_IVC_STATE, false);
            }
        }

        return visible;
    }

    public static void save(Context context){
        if(context != null){
            SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            if(sharedPreferences != null){
                sharedPreferences.edit().putBoolean(KEY_IVC_STATE, false).apply();
            }
        }
    }

    private static Fragment getFragment(AppSettings appSettings, String type){
        Fragment fragment;
        switch (type){
            case TYPE_TOP:
                fragment = WSInfoViewFragment.newInstance(appSettings);
                break;
            case TYPE_FULLSCREEN:
                fragment = WSInfoViewFullscreenFragment.newInstance(appSettings);
                break;
            // Any other type string yields an empty info fragment rather than null.
            default:
                fragment = WSInfoEmptyFragment.newInstance();
        }

        return fragment;
    }
}
