/*
 * Removes the stored state that the app's list and content fragments keep, so they load fresh data
 * on next use. Six fragments clear their own stores through their static delete methods. Six
 * others are cleared by delete, which removes every key in the package-named SharedPreferences
 * that contains the fragment's canonical class name, except cached API data.
 */
package com.ixlelio.wsutils.adapters2;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixlelio.gntutils.GntLog;
import com.ixlelio.wsutils.fragments.WSChannelFragment;
import com.ixlelio.wsutils.fragments.WSChannelsFragment;
import com.ixlelio.wsutils.fragments.WSContentListFragment;
import com.ixlelio.wsutils.fragments.WSLoginRequiredVoucherList;
import com.ixlelio.wsutils.fragments.WSPostFragment;
import com.ixlelio.wsutils.fragments.WSProduceSubscriptionListFragment;
import com.ixlelio.wsutils.fragments.WSProducerBoardListFragment;
import com.ixlelio.wsutils.fragments.WSSubscriptionContentListFragment;
import com.ixlelio.wsutils.fragments.WSTimelineFragment;
import com.ixlelio.wsutils.fragments.WSVoucherListFragment;
import com.ixlelio.wsutils.fragments.WSWebFragment;
import com.ixlelio.wsutils.fragments.qr.WSSubscriptionListFragment;

import java.util.Map;

public class FragmentStateCleaner {
    private static final String TAG = "com.ixlelio.wsutils.d.j";

    /**
     * Does nothing for a null context. One try block covers every step, so an exception in one
     * clear skips all clears after it, and the exception is only printed.
     */
    public static void clearFragmentState(final Context context){
        if (context != null){
            try {
                WSProducerBoardListFragment.deleteBoardsList(context);
                WSSubscriptionListFragment.deleteSubscriptions(context);
                WSVoucherListFragment.deleteVouchers(context);
                WSLoginRequiredVoucherList.deleteVouchers(context);
                WSSubscriptionContentListFragment.deleteContent(context);
                WSProduceSubscriptionListFragment.deleteSubscriptions(context);
                delete(context, WSChannelFragment.class.getCanonicalName());
                delete(context, WSTimelineFragment.class.getCanonicalName());
                delete(context, WSWebFragment.class.getCanonicalName());
                delete(context, WSPostFragment.class.getCanonicalName());
                delete(context, WSContentListFragment.class.getCanonicalName());
                delete(context, WSChannelsFragment.class.getCanonicalName());
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Example: for target "com.ixlelio.wsutils.fragments.WSPostFragment", a key
     * "com.ixlelio.wsutils.fragments.WSPostFragment_list" is removed, while a key that also
     * contains "api_data" stays. Errors are logged and not thrown.
     */
    public static void delete(final Context context, final String target) {
        try {
            // This is the same file the app uses under its package name. MODE_PRIVATE keeps it
            // readable only by this app.
            SharedPreferences data = context.getSharedPreferences(
                    context.getPackageName(), Context.MODE_PRIVATE);

            if (data != null) {
                Map<String, ?> allEntries = data.getAll();
                for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
                    // removes every key mentioning the target, but never cached API data
                    if (entry.getKey() != null && !entry.getKey().contains("api_data") && entry.getKey().contains(target)) {
                        // Each match is removed through its own editor with apply(), which writes
                        // to disk asynchronously. The loop walks the map read by getAll() before
                        // these removals.
                        data.edit().remove(entry.getKey()).apply();
                        GntLog.debug(TAG, "Target data deleted: " + target);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            GntLog.error(TAG, "Error while deleting target: " + target);
        }
    }
}
