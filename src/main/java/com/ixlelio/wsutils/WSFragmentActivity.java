/*
 * Opens one full-screen fragment, chosen by the integer "type" extra. The static launch helpers
 * build an Intent for this activity, encode model objects as Gson JSON extras, and usually use the
 * same integer as the request code. onCreate reads the type back, decodes the extras, shapes the
 * toolbar and frame, and commits the chosen fragment into frame_layout. Activity results and
 * permission results are then passed on by request code to that fragment when its class matches.
 * An UpdateScheduler finishes the activity from its callback, and each user interaction restarts
 * it.
 */
package com.ixlelio.wsutils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.ThemeUtils;
import com.ixlelio.gntutils.ToastUtils;
import com.ixlelio.gntutils.permission.PermissionHelper;
import com.ixlelio.gntutils.update.UpdateScheduler;
import com.ixlelio.gntutils.widgets.DrawableFactory;
import com.ixlelio.gntutils.widgets.GNTToolbar;
import com.ixlelio.wsutils.adapters.ContentAdapter;
import com.ixlelio.wsutils.adapters2.PageFragmentFactory;
import com.ixlelio.wsutils.base.BaseFragment;
import com.ixlelio.wsutils.base.WSBaseActivity;
import com.ixlelio.wsutils.base.receiver.WSScreenOnOffObserver;
import com.ixlelio.wsutils.billing.BillingResult;
import com.ixlelio.wsutils.fragments.WSAlbumFragment;
import com.ixlelio.wsutils.fragments.WSAudioPlayerFragment;
import com.ixlelio.wsutils.fragments.WSBaseCameraFragment;
import com.ixlelio.wsutils.fragments.WSChannelFragment;
import com.ixlelio.wsutils.fragments.WSChannelMultiPageFragment;
import com.ixlelio.wsutils.fragments.WSChannelsFragment;
import com.ixlelio.wsutils.fragments.WSChatProfile;
import com.ixlelio.wsutils.fragments.WSContentFragment;
import com.ixlelio.wsutils.fragments.WSContentListFragment;
import com.ixlelio.wsutils.fragments.WSContentMapFragment;
import com.ixlelio.wsutils.fragments.WSCustomTabFragment;
import com.ixlelio.wsutils.fragments.WSEventFragment;
import com.ixlelio.wsutils.fragments.WSExerciseFragment;
import com.ixlelio.wsutils.fragments.WSGameFragment;
import com.ixlelio.wsutils.fragments.WSGroupChatFragment;
import com.ixlelio.wsutils.fragments.WSHandlerVoucherRedeemFragment;
import com.ixlelio.wsutils.fragments.WSImageFragment;
import com.ixlelio.wsutils.fragments.WSLocationFragment;
import com.ixlelio.wsutils.fragments.WSMapFragment;
import com.ixlelio.wsutils.fragments.WSMessageComposerFragment;
import com.ixlelio.wsutils.fragments.WSMessageFragment;
import com.ixlelio.wsutils.fragments.WSNotificationHistoryFragment;
import com.ixlelio.wsutils.fragments.WSPersonBioFragment;
import com.ixlelio.wsutils.fragments.WSPointsHandlerRedeemDetailFragment;
import com.ixlelio.wsutils.fragments.WSPostFragment;
import com.ixlelio.wsutils.fragments.WSProducerBoardListFragment;
import com.ixlelio.wsutils.fragments.WSProducerFragment;
import com.ixlelio.wsutils.fragments.WSProducerMultiPageFragment;
import com.ixlelio.wsutils.fragments.WSProductSwipeFragment;
import com.ixlelio.wsutils.fragments.WSQuestionFragment;
import com.ixlelio.wsutils.fragments.WSSingleAudioPlayerFragment;
import com.ixlelio.wsutils.fragments.WSSongFragment;
import com.ixlelio.wsutils.fragments.WSSpeakerFeedback;
import com.ixlelio.wsutils.fragments.WSSponsorFragment;
import com.ixlelio.wsutils.fragments.WSSponsorWebShareFragment;
import com.ixlelio.wsutils.fragments.WSTopicFragment;
import com.ixlelio.wsutils.fragments.WSUploadQueueFragment;
import com.ixlelio.wsutils.fragments.WSUserProfile;
import com.ixlelio.wsutils.fragments.WSVoucherDetailFragment;
import com.ixlelio.wsutils.fragments.WSVoucherListFragment;
import com.ixlelio.wsutils.fragments.WSVoucherRedeemFragment;
import com.ixlelio.wsutils.fragments.WSWebFragment;
import com.ixlelio.wsutils.fragments.camera.WSShareCamFragment;
import com.ixlelio.wsutils.fragments.orderfragments.WSConfirmOrderFragment;
import com.ixlelio.wsutils.fragments.orderfragments.WSOrderHistoryListFragment;
import com.ixlelio.wsutils.fragments.orderfragments.WSOrderListEntry;
import com.ixlelio.wsutils.fragments.orderfragments.WSProductFragment;
import com.ixlelio.wsutils.fragments.qr.WSBaseInviteFragment;
import com.ixlelio.wsutils.fragments.qr.WSQRScanner;
import com.ixlelio.wsutils.objects.Board;
import com.ixlelio.wsutils.objects.Channel;
import com.ixlelio.wsutils.objects.Container;
import com.ixlelio.wsutils.objects.Content;
import com.ixlelio.wsutils.objects.Message;
import com.ixlelio.wsutils.objects.Order;
import com.ixlelio.wsutils.objects.Points;
import com.ixlelio.wsutils.objects.RemoteSettings;
import com.ixlelio.wsutils.objects.Sponsor;
import com.ixlelio.wsutils.objects.User;
import com.ixlelio.wsutils.objects.Voucher;

import com.theartofdev.edmodo.cropper.CropImage;
import java.util.ArrayList;

public class WSFragmentActivity extends WSBaseActivity {

    private static final String TAG = WSFragmentActivity.class.getCanonicalName();
    /**
     * Static, so every instance shares it and other classes can read it. onStart clears it, and
     * onStop sets it through appEnteredBackground only when no window focus is recorded. It starts
     * out true, before any instance has started.
     */
    public static boolean isInBackground = true;
    /**
     * Holds the last focus value seen by onWindowFocusChanged, except after a back press, which
     * forces it to true. appEnteredBackground reads it to decide whether this stop counts as going
     * to the background.
     */
    protected static boolean isWindowFocused = false;
    /**
     * Raised by onBackPressed and cleared by the next focus loss in onWindowFocusChanged. Because
     * it is static, a back press in one instance affects the next focus change of any instance.
     */
    protected static boolean isBackPressed;

    // View Actions
    public static final int PLAYER = 0;
    /**
     * Each view-action constant has two jobs. It is the "type" extra that onCreate switches on,
     * and in most launchers it is also the request code, so the caller's onActivityResult can tell
     * which screen returned. The values must stay distinct because both switches depend on them.
     */
    public static final int IMAGE = 1;
    public static final int EVENT = 2;
    public static final int CONTENT_LIST = 3;
    public static final int FRAGMENT = 4;
    public static final int PERSON = 5;
    public static final int HTML = 6;
    public static final int SONG = 7;
    public static final int ALBUM = 8;
    public static final int EVENT_LIST = 9;
    public static final int CHAT = 10;
    public static final int QR_HELPER_MENU = 11;
    public static final int GAME = 12;
    public static final int LOCATION = 13;
    public static final int HTML_URL = 14;
    public static final int LOCATION_ID = 15;
    public static final int BOARDS_LIST = 16;
    public static final int CONTENT_MAP = 17;
    public static final int VIDEOSTREAMS = 18;
    public static final int VIDEOSTREAM_LIST = 19;
    public static final int CHANNEL = 20;
    public static final int MESSAGE = 21;
    public static final int MESSAGE_COMPOSER = 22;
    public static final int QUESTION = 23;
    public static final int PRODUCT_SWIPE_LIST = 24;
    public static final int SPEAKER_FEEDBACK = 25;
    public static final int PERSON_BIO = 26;
    public static final int MAP = 27;
    public static final int MULTIPAGE_EVENT_LIST = 28;
    public static final int PLAYER_LIST_ID = 29;
    public static final int HTML_ID = 30;
    public static final int POST_STRIPES_ID = 31;
    public static final int PRODUCER = 32;
    public static final int TOPIC = 33;
    public static final int CAMERA = 34;
    public static final int UPLOAD_QUEUE = 35;
    public static final int PLAYER_ID = 36;
    public static final int CHANNEL_ID = 37;
    public static final int CHANNELS_ID = 38;
    public static final int VOUCHER_LIST = 39;
    public static final int POST_TIMELINE = 40;
    public static final int CHAT_PROFILE = 41;
    public static final int NOTIFICATION_HISTORY = 42;
    public static final int BARCODE = 43;
    public static final int HTML2 = 44;
    public static final int CAM = 45;
    public static final int SELFIE_CAM = 46;
    public static final int GROUP_CHAT = 47;
    public static final int PRODUCT = 48;
    public static final int CONFIRM_ORDER = 49;
    public static final int SHOPPING_CART = 50;
    public static final int ORDER_HISTORY = 51;
    public static final int SINGLE_ORDER = 52;
    public static final int VOUCHER = 53;
    public static final int EVENT_ID = 54;
    public static final int VOUCHER_HANDLER_REDEEM = 55;
    public static final int VOUCHER_REDEEM = 56;
    public static final int USER_PROFILE = 57;
    public static final int LINK = 58;
    public static final int SPONSOR = 59;
    public static final int EXERCISE = 60;
    public static final int FUN_SPONSOR_WEB_SHARE = 61;
    public static final int POINTS_HANDLER_REDEEM = 62;

    /**
     * This value lies outside the 0 to 62 run of view actions, and onCreate has no case for it. A
     * type of 101 therefore falls to the default branch and ends in the error toast.
     */
    public static final int POST_ACTIVITY = 101;

    // Action Bar Layout types
    private final int ACTION_BAR_DEFAULT = 0;
    /**
     * These layout modes are read only by setActionBarLayout. The value 5 is not defined.
     * ACTION_BAR_DEFAULT has no case there, so passing it leaves the bar exactly as the layout
     * inflated it.
     */
    private final int ACTION_BAR_TRANSPARENT = 1;
    private final int ACTION_BAR_FRAME_OVERLAPS = 2;
    private final int ACTION_BAR_HIDDEN = 3;
    private final int ACTION_BAR_GRADIENT = 4;
    private final int ACTION_BAR_USE_CHILD_BAR = 6;

    /**
     * This is the frame_layout container that receives the fragment. Several helpers cast its
     * layout params to RelativeLayout.LayoutParams, so its parent in fragment_activity must be a
     * RelativeLayout, or those casts throw.
     */
    protected View mFrameView;
    /**
     * The one fragment built in onCreate. It stays null for an unknown type or when a branch
     * produced nothing; onCreate then shows an error toast, and closeFragment catches the failing
     * call on it.
     */
    protected BaseFragment mFragment;
    /**
     * onUserInteraction replaces this object rather than reusing it. onDestroy and the callback
     * below stop whichever instance is current when they run.
     */
    protected UpdateScheduler mUpdateTask;
    /**
     * The success flag is ignored. On any update the scheduler is stopped and the activity
     * finishes, handing the caller whatever result setResult last stored.
     */
    protected UpdateScheduler.UpdateCallback mUpdateCallback = new UpdateScheduler.UpdateCallback() {
        @Override
        public void onUpdate(boolean success) {
            if (mUpdateTask != null) {
                mUpdateTask.stopUpdateTask();
            }
            finish();
        }
    };
    protected int mType;
    protected Toolbar mToolBar;
    protected DefaultSettings mSettings;
    protected FragmentManager mFragmentManager;
    /**
     * Receives local broadcasts on the ws_view_observer action, which registerViewObserver
     * subscribes to in onCreate. It reads only the int extra "action", and a missing extra counts
     * as 0.
     */
    protected BroadcastReceiver mViewObserver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                int action = intent.getIntExtra("action", 0);
                switch (action) {
                    // On a delete the hosted fragment is cast to WSChannelMultiPageFragment and
                    // told that its view changed. If another fragment is hosted, the cast throws
                    // and the exception is caught and printed, so nothing else happens.
                    case BaseFragment.ACTION_DELETE:
                        try {
                            WSChannelMultiPageFragment channelFrag = (WSChannelMultiPageFragment) mFragment;
                            channelFrag.onViewChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        }
    };

    /**
     * The launchers below share one pattern. Each puts the payload in the extras as Gson JSON,
     * because the Intent carries a string and not the object, and puts the view action in "type".
     * The ALBUM branch in onCreate decodes this content but passes only its id to the fragment.
     */
    public static void launchAlbumDetail(AppCompatActivity activity, Content content) {

        Intent intent = new Intent(activity, WSFragmentActivity.class);
        Gson gson = new Gson();
        String json = gson.toJson(content);
        intent.putExtra("content", json);
        intent.putExtra("type", ALBUM);
        activity.startActivityForResult(intent, ALBUM);
        // overridePendingTransition applies to the transition the caller just started, so it has
        // to follow startActivityForResult.
        activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);

    }

    /**
     * Opens the content as a list laid out with ContentAdapter.CAM_LIST_ENTRY rows, titled from
     * the content.
     */
    public static void launchBoardsList(AppCompatActivity activity, Content content) {

        Intent intent = new Intent(activity, WSFragmentActivity.class);
        Gson gson = new Gson();
        String json = gson.toJson(content);
        intent.putExtra("content", json);
        intent.putExtra("type", BOARDS_LIST);
        activity.startActivityForResult(intent, BOARDS_LIST);
        activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);

    }

    /**
     * Sends five separate extras, with the RemoteSettings object as JSON under remote_settings.
     * onCreate's CAMERA branch reads all five and builds a full-screen WSProducerFragment that
     * draws its own bar.
     */
    public static void launchCamera(AppCompatActivity activity, String messagekey, String description, RemoteSettings config, String color, String objectType) {
        Intent intent = new Intent(activity, WSFragmentActivity.class);
        intent.putExtra("messagekey", messagekey);
        intent.putExtra("description", description);
        intent.putExtra("remote_settings", new Gson().toJson(config));
        intent.putExtra("color", color);
        intent.putExtra("ws_supported_object_type", objectType);
        intent.putExtra("type", CAMERA);
        activity.startActivityForResult(intent, CAMERA);
        activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_slide_out_bottom);
    }

    /**
     * The channel goes in the extras as JSON. onCreate uses only its title and its getChannel()
     * value, and falls back to an empty string when the JSON decodes to null.
     */
    public static void launchChannel(AppCompatActivity activity, Channel channel) {
        Intent intent = new Intent(activity, WSFragmentActivity.class);
        Gson gson = new Gson();
        String json = gson.toJson(channel);
        intent.putExtra("channel", json);
        intent.putExtra("type", CHANNEL);
        activity.startActivityForResult(intent, CHANNEL);
        activity.overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
    }

    /**
     * Only the raw id is sent. The CHANNEL_ID branch passes it to WSChannelFragment without
     * fetching anything itself.
     */
    public static void launchChannelFromId(AppCompatActivity activity, String channelId) {
        Intent intent = new Intent(activity, WSFragmentActivity.class);
        intent.putExtra("channel_id", channelId);
        intent.putExtra("type", CHANNEL_ID);
        activity.startActivityForResult(intent, CHANNEL_ID);
        activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);
    }

    /**
     * Same pattern as the id launcher above, except that the key is channels_id and the hosted
     * fragment is WSChannelsFragment.
     */
    public static void launchChannelsFromId(AppCompatActivity activity, String channelsId) {
        Intent intent = new Intent(activity, WSFragmentActivity.class);
        intent.putExtra("channels_id", channelsId);
        intent.putExtra("type", CHANNELS_ID);
        activity.startActivityForResult(intent, CHANNELS_ID);
        activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);
    }

    /**
     * Sends the whole content as JSON under "content" with type CHAT. CHAT is also a request code
     * that this activity's onActivityResult handles for its own player fragments.
     */
    public static void launchChat(AppCompatActivity activity, Content content) {
        Intent intent = new Intent(activity, WSFragmentActivity.class);
        Gson gson = new Gson();
        String json = gson.toJson(content);
        intent.putExtra("content", json);
        intent.putExtra("type", CHAT);
        activity.startActivityForResult(intent, CHAT);
        activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);
    }

    /**
     * isContent chooses the extra key. For example, launchChat(a, "42", true) stores "42" as
     * content_id, and with false it stores "42" as channel_id.
     */
    public static void launchChat(AppCompatActivity activity, String id, boolean isContent) {
        Intent intent = new Intent(activity, WSFragmentActivity.class);
        intent.putExtra("type", CHAT);
        intent.putExtra(isContent ? "content_id" : "channel_id", id);
        activity.startActivityForResult(intent, CHAT);
        activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);
    }

    /**
     * Passes the chat message as JSON. onCreate decodes it as a Message, hands it to
     * WSChatProfile, and titles the bar with the contact_info string.
     */
    public static void launchChatProfile(AppCompatActivity activity, Message message) {
        Intent intent = new Intent(activity, WSFragmentActivity.class);
        intent.putExtra("message", new Gson().toJson(message));
        intent.putExtra("type", CHAT_PROFILE);
        activity.startActivityForResult(intent, CHAT_PROFILE);
        activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);
    }

    /**
     * onCreate titles the bar from this content, then opens a WSContentListFragment with the
     * constructor that takes no adapter entry type.
     */
    public static void launchContentList(AppCompatActivity activity, Content content) {

        Intent intent = new Intent(activity, WSFragmentActivity.class);
        Gson gson = new Gson();
        String json = gson.toJson(content);
        intent.putExtra("content", json);
        intent.putExtra("type", CONTENT_LIST);
        activity.startActivityForResult(intent, CONTENT_LIST);
        activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);

    }

    /**
     * The map branch sets the title from the content but passes only the content's id to
     * WSContentMapFragment.
     */
    public static void launchContentMap(AppCompatActivity activity, Content content) {

        Intent intent = new Intent(activity, WSFragmentActivity.class);
        Gson gson = new Gson();
        String json = gson.toJson(content);
        intent.putExtra("content", json);
        intent.putExtra("type", CONTENT_MAP);
        activity.startActivityForResult(intent, CONTENT_MAP);
        activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_slide_out_bottom);

    }

    /**
     * Uses the plain fade animations instead of the slide-in used by most other launchers.
     */
    public static void launchEventDetail(AppCompatActivity activity, Content content) {

        Intent intent = new Intent(activity, WSFragmentActivity.class);
        Gson gson = new Gson();
        String json = gson.toJson(content);
        intent.putExtra("content", json);
        intent.putExtra("type", EVENT);
        activity.startActivityForResult(intent, EVENT);
        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

    }

    /**
     * The id-only variant of the event launcher: the EVENT_ID branch passes the raw id instead of
     * a decoded Content.
     */
    public static void launchEventDetailWithId(AppCompatActivity activity, String contentId) {

        Intent intent = new Intent(activity, WSFragmentActivity.class);
        intent.putExtra("content_id", contentId);
        intent.putExtra("type", EVENT_ID);
        activity.startActivityForResult(intent, EVENT_ID);
        activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);

    }

    /**
     * onCreate shows this list with ContentAdapter.EVENT_STRIPE_ENTRY rows.
     * launchMultiPageEventList uses EVENT_ENTRY instead.
     */
    public static void launchEventList(AppCompatActivity activity, Content content) {

        Intent intent = new Intent(activity, WSFragmentActivity.class);
        Gson gson = new Gson();
        String json = gson.toJson(content);
        intent.putExtra("content", json);
        intent.putExtra("type", EVENT_LIST);
        activity.startActivityForResult(intent, EVENT_LIST);
        activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);

    }

    /**
     * The EXERCISE branch titles the bar with the fixed task string, not with the content's own
     * title.
     */
    public static void launchExercise(AppCompatActivity activity, Content content) {
        Intent intent = new Intent(activity, WSFragmentActivity.class);
        Gson gson = new Gson();
        String json = gson.toJson(content);
        intent.putExtra("content", json);
        intent.putExtra("type", EXERCISE);
        activity.startActivityForResult(intent, EXERCISE);
        activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_slide_out_bottom);
    }

    /**
     * The only launcher that sends a Sponsor. It is stored under "sponsor" and decoded with
     * Sponsor.class in onCreate.
     */
    public static void launchFUNSponsorWebShare(AppCompatActivity activity, Sponsor sponsor) {
        Intent intent = new Intent(activity, WSFragmentActivity.class);
        Gson gson = new Gson();
        String json = gson.toJson(sponsor);
        intent.putExtra("sponsor", json);
        intent.putExtra("type", FUN_SPONSOR_WEB_SHARE);
        activity.startActivityForResult(intent, FUN_SPONSOR_WEB_SHARE);
        activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_slide_out_bottom);
    }

    /**
     * Accepts any Activity, so it also works from callers that are not AppCompatActivity. Without
     * the hide flag, onCreate reads hide_parent_app_bar as false and keeps the bar.
     */
    public static void launchFragment(Activity activity, DefaultSettings.MenuEntry entry) {

        Intent intent = new Intent(activity, WSFragmentActivity.class);
        Gson gson = new Gson();
        String json = gson.toJson(entry);
        intent.putExtra("menu_entry", json);
        intent.putExtra("type", FRAGMENT);
        activity.startActivityForResult(intent, FRAGMENT);
        activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);

    }

    /**
     * When hideParentToolbar is true, onCreate calls hideActionbar before building the page from
     * the menu entry.
     */
    public static void launchFragment(AppCompatActivity activity, DefaultSettings.MenuEntry entry, boolean hideParentToolbar) {

        Intent intent = new Intent(activity, WSFragmentActivity.class);
        Gson gson = new Gson();
        String json = gson.toJson(entry);
        intent.putExtra("menu_entry", json);
        intent.putExtra("type", FRAGMENT);
        intent.putExtra("hide_parent_app_bar", hideParentToolbar);
        activity.startActivityForResult(intent, FRAGMENT);
        activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);

    }

    /**
     * The view argument is not used here; only the variant of launchGameDetail that takes a view
     * builds a shared-element transition.
     */
    public static void launchFullscreenImage(AppCompatActivity activity, Content content, View view) {

        Intent intent = new Intent(activity, WSFragmentActivity.class);
        Gson gson = new Gson();
        String json = gson.toJson(content);
        intent.putExtra("content", json);
        intent.putExtra("type", IMAGE);
        activity.startActivityForResult(intent, IMAGE);
        activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);


    }

    /**
     * From API 21 (LOLLIPOP) on, the transition name "transition_" plus the content id is set on
     * the source view and passed in the options bundle, which animates that view into the new
     * screen. Older devices get the slide animation instead. onCreate's GAME branch does not read
     * the "transition" extra.
     */
    public static void launchGameDetail(AppCompatActivity activity, Content content, View view) {
        Intent intent = new Intent(activity, WSFragmentActivity.class);
        Gson gson = new Gson();
        String json = gson.toJson(content);
        intent.putExtra("content", json);
        intent.putExtra("type", GAME);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The id keeps the name unique per item. Content id 7, for example, gives
            // "transition_7", and the receiving side has to use the same string.
            String transitionKey = "transition_" + content.getId();
            intent.putExtra("transition", transitionKey);
            ViewCompat.setTransitionName(view, transitionKey);
            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, view, transitionKey);
            activity.startActivityForResult(intent, GAME, options.toBundle());
        } else {
            activity.startActivityForResult(intent, GAME);
            activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);
        }
    }

    /**
     * This variant has no shared element and always uses the slide-in animation.
     */
    public static void launchGameDetail(AppCompatActivity activity, Content content) {

        Intent intent = new Intent(activity, WSFragmentActivity.class);
        Gson gson = new Gson();
        String json = gson.toJson(content);
        intent.putExtra("content", json);
        intent.putExtra("type", GAME);
        activity.startActivityForResult(intent, GAME);
        activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);

    }

    /**
     * The title travels as its own extra, and the GROUP_CHAT branch puts it straight into the bar
     * text.
     */
    public static void launchGroupChat(AppCompatActivity activity, String channelId, String title) {

        Intent intent = new Intent(activity, WSFragmentActivity.class);
        intent.putExtra("channel_id", channelId);
        intent.putExtra("title", title);
        intent.putExtra("type", GROUP_CHAT);
        activity.startActivityForResult(intent, GROUP_CHAT);
        activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);

    }

    /**
     * Opens a WSWebFragment from the decoded content. The id-only and URL launchers below lead to
     * different branches.
     */
    public static void launchHTMLContent(AppCompatActivity activity, Content content) {

        Intent intent = new Intent(activity, WSFragmentActivity.class);
        Gson gson = new Gson();
        String json = gson.toJson(content);
        intent.putExtra("content", json);
        intent.putExtra("type", HTML);
        activity.startActivityForResult(intent, HTML);
        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

    }

    /**
     * Accepts any Activity. The HTML_ID branch passes the raw id to the WSWebFragment that takes a
     * string.
     */
    public static void launchHTMLContentFromId(Activity activity, String id) {

        Intent intent = new Intent(activity, WSFragmentActivity.class);
        intent.putExtra("content_id", id);
        intent.putExtra("type", HTML_ID);
        activity.startActivityForResult(intent, HTML_ID);
        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

    }

    /**
     * HTML_URL shares its onCreate branch with LINK. Both read only "url", so the title extra is
     * not read there.
     */
    public static void launchHTMLFromUrl(AppCompatActivity activity, String url, String title) {

        Intent intent = new Intent(activity, WSFragmentActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("type", HTML_URL);
        activity.startActivityForResult(intent, HTML_URL);
        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

    }

    /**
     * The same as the two-argument form, with the title set to an empty string.
     */
    public static void launchHTMLFromUrl(AppCompatActivity activity, String url) {

        Intent intent = new Intent(activity, WSFragmentActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", "");
        intent.putExtra("type", HTML_URL);
        activity.startActivityForResult(intent, HTML_URL);
        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

    }


    /**
     * LINK and HTML_URL both end in WSCustomTabFragment built from the url. Only the type constant
     * and the request code differ.
     */
    public static void launchLink(AppCompatActivity activity, String url) {
        Intent intent = new Intent(activity, WSFragmentActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("type", LINK);
        activity.startActivityForResult(intent, LINK);
        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Sent as full JSON content. onCreate's LOCATION branch also makes the bar transparent and
     * zeroes the frame's top margin, so the page runs under the toolbar.
     */
    public static void launchLocationContent(AppCompatActivity activity, Content content) {

        Intent intent = new Intent(activity, WSFragmentActivity.class);
        Gson gson = new Gson();
        String json = gson.toJson(content);
        intent.putExtra("content", json);
        intent.putExtra("type", LOCATION);
        activity.startActivityForResult(intent, LOCATION);
        activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);

    }

    /**
     * The request code is LOCATION while the type is LOCATION_ID. The caller's onActivityResult
     * therefore sees LOCATION, and onCreate takes the id branch, which leaves the bar unchanged.
     */
    public static void launchLocationContent(AppCompatActivity activity, String contentId) {

        Intent intent = new Intent(activity, WSFragmentActivity.class);
        intent.putExtra("content_id", contentId);
        intent.putExtra("type", LOCATION_ID);
        activity.startActivityForResult(intent, LOCATION);
        activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);

    }

    /**
     * onCreate titles the bar from this content and passes the whole object to WSMapFragment.
     */
    public static void launchMap(AppCompatActivity activity, Content content) {

        Intent intent = new Intent(activity, WSFragmentActivity.class);
        Gson gson = new Gson();
        String json = gson.toJson(content);
        intent.putExtra("content", json);
        intent.putExtra("type", MAP);
        activity.startActivityForResult(intent, MAP);
        activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);

    }

    /**
     * Without the voting flag, onCreate reads key_voting_enabled with a default of true. A message
     * opened this way behaves as votingOnly = true.
     */
    public static void launchMessage(AppCompatActivity activity, Channel channel, String message) {

        Intent intent = new Intent(activity, WSFragmentActivity.class);
        Gson gson = new Gson();
        String jsonChannel = gson.toJson(channel);
        intent.putExtra("channel", jsonChannel);
        intent.putExtra("message", message);
        intent.putExtra("type", MESSAGE);
        activity.startActivityForResult(intent, MESSAGE);
        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

    }

    /**
     * Stores votingOnly explicitly, so passing false is the only way to reach WSMessageFragment
     * with that flag off.
     */
    public static void launchMessage(AppCompatActivity activity, Channel channel, String message, boolean votingOnly) {

        Intent intent = new Intent(activity, WSFragmentActivity.class);
        Gson gson = new Gson();
        String jsonChannel = gson.toJson(channel);
        intent.putExtra("channel", jsonChannel);
        intent.putExtra("message", message);
        intent.putExtra("key_voting_enabled", votingOnly);
        intent.putExtra("type", MESSAGE);
        activity.startActivityForResult(intent, MESSAGE);
        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

    }

    /**
     * The three strings travel as separate extras. onCreate switches the bar to
     * ACTION_BAR_USE_CHILD_BAR before building the composer.
     */
    public static void launchMessageComposer(AppCompatActivity activity, String color, String objectType, String messagekey) {

        Intent intent = new Intent(activity, WSFragmentActivity.class);
        intent.putExtra("type", MESSAGE_COMPOSER);
        intent.putExtra("color", color);
        intent.putExtra("ws_supported_object_type", objectType);
        intent.putExtra("messagekey", messagekey);
        activity.startActivityForResult(intent, MESSAGE_COMPOSER);
        activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);

    }

    /**
     * Uses the same WSContentListFragment as the content list, with ContentAdapter.EVENT_ENTRY
     * rows.
     */
    public static void launchMultiPageEventList(AppCompatActivity activity, Content content) {

        Intent intent = new Intent(activity, WSFragmentActivity.class);
        Gson gson = new Gson();
        String json = gson.toJson(content);
        intent.putExtra("content", json);
        intent.putExtra("type", MULTIPAGE_EVENT_LIST);
        activity.startActivityForResult(intent, MULTIPAGE_EVENT_LIST);
        activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);

    }

    /**
     * Sends nothing but the type. onCreate sets the bar title from notify_history_title.
     */
    public static void launchNotificationHistory(AppCompatActivity activity) {
        Intent intent = new Intent(activity, WSFragmentActivity.class);
        intent.putExtra("type", NOTIFICATION_HISTORY);
        activity.startActivityForResult(intent, NOTIFICATION_HISTORY);
        activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);
    }

    /**
     * Copies the caller's app id into app_id. The ORDER_HISTORY branch does not read it and builds
     * WSOrderHistoryListFragment with no arguments.
     */
    public static void launchOrderHistoryList(WSBaseActivity activity) {
        Intent intent = new Intent(activity, WSFragmentActivity.class);
        intent.putExtra("app_id", activity.getAppId());
        intent.putExtra("type", ORDER_HISTORY);
        activity.startActivityForResult(intent, ORDER_HISTORY);
        activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);
    }

    /**
     * Sends app_id plus the order as JSON. The SINGLE_ORDER branch decodes the order with
     * Order.class and clears the bar title.
     */
    public static void launchOrderListEntry(WSBaseActivity activity, Order order) {
        Intent intent = new Intent(activity, WSFragmentActivity.class);
        intent.putExtra("app_id", activity.getAppId());
        intent.putExtra("order", new Gson().toJson(order));
        intent.putExtra("type", SINGLE_ORDER);
        activity.startActivityForResult(intent, SINGLE_ORDER);
        activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);
    }

    /**
     * The PERSON_BIO branch titles the bar from the content. The PERSON type below leaves the bar
     * text unset.
     */
    public static void launchPersonBio(AppCompatActivity activity, Content content) {

        Intent intent = new Intent(activity, WSFragmentActivity.class);
        Gson gson = new Gson();
        String json = gson.toJson(content);
        intent.putExtra("content", json);
        intent.putExtra("type", PERSON_BIO);
        activity.startActivityForResult(intent, PERSON_BIO);
        activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);

    }

    /**
     * The PERSON branch shows this content in the generic WSContentFragment.
     */
    public static void launchPersonDetail(AppCompatActivity activity, Content content) {

        Intent intent = new Intent(activity, WSFragmentActivity.class);
        Gson gson = new Gson();
        String json = gson.toJson(content);
        intent.putExtra("content", json);
        intent.putExtra("type", PERSON);
        activity.startActivityForResult(intent, PERSON);
        activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);
    }

    /**
     * Both contents are sent as JSON. A null parentContent becomes the JSON literal null, which
     * Gson decodes back to null in getPlayerFragment. The screenshot flag travels under the key
     * "foreground".
     */
    public static void launchPlayer(AppCompatActivity activity, Content content, Content parentContent, boolean preventScreenshots) {
        Intent intent = new Intent(activity, WSFragmentActivity.class);
        String content_json = new Gson().toJson(content);
        intent.putExtra("content", content_json);
        String parent_content_json = new Gson().toJson(parentContent);
        intent.putExtra("parent_content", parent_content_json);
        intent.putExtra("foreground", preventScreenshots);
        intent.putExtra("type", PLAYER);
        activity.startActivityForResult(intent, PLAYER);
        activity.overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
    }

    /**
     * The PLAYER_ID branch zeroes the frame's top margin and builds WSSingleAudioPlayerFragment
     * from the id alone.
     */
    public static void launchPlayerFromId(AppCompatActivity activity, String contentId) {
        Intent intent = new Intent(activity, WSFragmentActivity.class);
        intent.putExtra("content_id", contentId);
        intent.putExtra("type", PLAYER_ID);
        activity.startActivityForResult(intent, PLAYER_ID);
        activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);
    }

    /**
     * Gives a list player: WSAudioPlayerFragment is built from the id with both flags set to true.
     */
    public static void launchPlayerList(AppCompatActivity activity, String contentId) {

        Intent intent = new Intent(activity, WSFragmentActivity.class);
        intent.putExtra("content_id", contentId);
        intent.putExtra("type", PLAYER_LIST_ID);
        activity.startActivityForResult(intent, PLAYER_LIST_ID);
        activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);
    }

    /**
     * Uses startActivity, not startActivityForResult, so the caller receives no result from this
     * screen.
     */
    public static void launchPointsHandlerRedeemDetail(AppCompatActivity activity, Points points) {
        Intent intent = new Intent(activity, WSFragmentActivity.class);
        intent.putExtra("points", new Gson().toJson(points));
        intent.putExtra("type", POINTS_HANDLER_REDEEM);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);
    }

    /**
     * Sends the post type as sub_entry_type. The POST_STRIPES_ID branch passes the fixed string
     * "wspoststripes" to WSPostFragment instead.
     */
    public static void launchPostStripesFromId(AppCompatActivity activity, String contentId, String postType) {
        Intent intent = new Intent(activity, WSFragmentActivity.class);
        intent.putExtra("content_id", contentId);
        intent.putExtra("sub_entry_type", postType);
        intent.putExtra("type", POST_STRIPES_ID);
        activity.startActivityForResult(intent, POST_STRIPES_ID);
        activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);
    }

    /**
     * The container goes in as JSON under "container" and is decoded with Container.class in the
     * POST_TIMELINE branch.
     */
    public static void launchPostTimeline(AppCompatActivity activity, Container container) {
        Intent intent = new Intent(activity, WSFragmentActivity.class);
        String container_json = new Gson().toJson(container);
        intent.putExtra("container", container_json);
        intent.putExtra("type", POST_TIMELINE);
        activity.startActivityForResult(intent, POST_TIMELINE);
        activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);
    }

    /**
     * Sends a board. If the board JSON decodes to a non-null object, the PRODUCER branch builds
     * the multi-page producer from it.
     */
    public static void launchProducer(Activity activity, Board board) {
        Intent intent = new Intent(activity, WSFragmentActivity.class);
        intent.putExtra("board", new Gson().toJson(board));
        intent.putExtra("type", PRODUCER);
        activity.startActivityForResult(intent, PRODUCER);
        activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);
    }

    /**
     * Sends a channel and a message key. In the PRODUCER branch a non-null channel is applied
     * after the board, so it wins when both are present.
     */
    public static void launchProducer(AppCompatActivity activity, Channel channel, String messagekey) {
        Intent intent = new Intent(activity, WSFragmentActivity.class);
        intent.putExtra("channel", new Gson().toJson(channel));
        intent.putExtra("messagekey", messagekey);
        intent.putExtra("type", PRODUCER);
        activity.startActivityForResult(intent, PRODUCER);
        activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);
    }

    /**
     * The key names do not match the parameter names: distId goes under order_date, pickupDate
     * under start_time and pickupLocation under end_time. The PRODUCT branch reads them back in
     * that same order.
     */
    public static void launchProduct(AppCompatActivity activity, Content content, String distId, String pickupDate, String pickupLocation) {

        Intent intent = new Intent(activity, WSFragmentActivity.class);
        Gson gson = new Gson();
        String json = gson.toJson(content);
        intent.putExtra("content", json);
        intent.putExtra("order_date", distId);
        intent.putExtra("start_time", pickupDate);
        intent.putExtra("end_time", pickupLocation);
        intent.putExtra("type", PRODUCT);
        activity.startActivityForResult(intent, PRODUCT);
        activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);

    }

    /**
     * Sends the id, the title and the full content. All three reach WSProductSwipeFragment
     * together with ContentAdapter.PRODUCT_LIST_ENTRY.
     */
    public static void launchProductSwipeList(AppCompatActivity activity, String title, String contentId, Content content) {

        Intent intent = new Intent(activity, WSFragmentActivity.class);
        intent.putExtra("content_id", contentId);
        intent.putExtra("content", new Gson().toJson(content));
        intent.putExtra("type", PRODUCT_SWIPE_LIST);
        intent.putExtra("content_title", title);
        activity.startActivityForResult(intent, PRODUCT_SWIPE_LIST);
        activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);

    }

    /**
     * Both flags travel as booleans. onCreate defaults a missing one to false before building
     * WSBaseInviteFragment.
     */
    public static void launchQRHelperMenu(AppCompatActivity activity, boolean displayFullMenu, boolean displayScanner) {

        Intent intent = new Intent(activity, WSFragmentActivity.class);
        intent.putExtra("full_menu", displayFullMenu);
        intent.putExtra("type", QR_HELPER_MENU);
        intent.putExtra("show_scanner", displayScanner);
        activity.startActivityForResult(intent, QR_HELPER_MENU);
        activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);

    }

    /**
     * The QUESTION branch clears the bar title instead of using the content's title.
     */
    public static void launchQuestionFragment(AppCompatActivity activity, Content content) {

        Intent intent = new Intent(activity, WSFragmentActivity.class);
        Gson gson = new Gson();
        String json = gson.toJson(content);
        intent.putExtra("content", json);
        intent.putExtra("type", QUESTION);
        activity.startActivityForResult(intent, QUESTION);
        activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);

    }

    /**
     * Leads to a camera screen with no bar: the SELFIE_CAM branch hides the toolbar and builds
     * WSShareCamFragment from the id.
     */
    public static void launchShareCam(AppCompatActivity activity, String contentId) {
        Intent intent = new Intent(activity, WSFragmentActivity.class);
        intent.putExtra("type", SELFIE_CAM);
        intent.putExtra("content_id", contentId);
        activity.startActivityForResult(intent, SELFIE_CAM);
        activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);
    }

    /**
     * Casts the caller to WSBaseActivity to read its app id. Callers must be a WSBaseActivity, or
     * the cast throws ClassCastException before anything starts.
     */
    public static void launchShoppingBasket(Activity activity) {

        Intent intent = new Intent(activity, WSFragmentActivity.class);
        intent.putExtra("app_id", ((WSBaseActivity) activity).getAppId());
        intent.putExtra("type", SHOPPING_CART);
        activity.startActivityForResult(intent, SHOPPING_CART);
        activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);

    }

    /**
     * The type is SONG but the request code is PLAYER. A result from this screen arrives in the
     * caller's onActivityResult as PLAYER. The frameRl view is not used.
     */
    public static void launchSongDetail(AppCompatActivity activity, View frameRl, Content content) {
        Intent intent = new Intent(activity, WSFragmentActivity.class);
        intent.putExtra("content", new Gson().toJson(content));
        intent.putExtra("type", SONG);
        activity.startActivityForResult(intent, PLAYER);
        activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);
    }

    /**
     * The SPEAKER_FEEDBACK branch titles the bar from the content and passes the content to
     * WSSpeakerFeedback.
     */
    public static void launchSpeackerFeedback(AppCompatActivity activity, Content content) {

        Intent intent = new Intent(activity, WSFragmentActivity.class);
        Gson gson = new Gson();
        String json = gson.toJson(content);
        intent.putExtra("content", json);
        intent.putExtra("type", SPEAKER_FEEDBACK);
        activity.startActivityForResult(intent, SPEAKER_FEEDBACK);
        activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);

    }

    /**
     * The SPONSOR branch does the same layout work as LOCATION: zero top margin, transparent bar
     * and the layered back icon.
     */
    public static void launchSponsorContent(AppCompatActivity activity, Content content) {
        Intent intent = new Intent(activity, WSFragmentActivity.class);
        intent.putExtra("content", new Gson().toJson(content));
        intent.putExtra("type", SPONSOR);
        activity.startActivityForResult(intent, SPONSOR);
        activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);
    }

    /**
     * The TOPIC branch uses ACTION_BAR_FRAME_OVERLAPS, so the topic page runs under a transparent
     * bar.
     */
    public static void launchTopicContent(AppCompatActivity activity, Content content) {

        Intent intent = new Intent(activity, WSFragmentActivity.class);
        Gson gson = new Gson();
        String json = gson.toJson(content);
        intent.putExtra("content", json);
        intent.putExtra("type", TOPIC);
        activity.startActivityForResult(intent, TOPIC);
        activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);

    }

    /**
     * Sends only the type and slides the screen out to the bottom when it closes.
     */
    public static void launchUploadQueue(AppCompatActivity activity) {

        Intent intent = new Intent(activity, WSFragmentActivity.class);
        intent.putExtra("type", UPLOAD_QUEUE);
        activity.startActivityForResult(intent, UPLOAD_QUEUE);
        activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_slide_out_bottom);

    }

    /**
     * The USER_PROFILE branch sets the title to contact_info and a semi-transparent bar
     * background.
     */
    public static void launchUserProfile(AppCompatActivity activity) {
        Intent intent = new Intent(activity, WSFragmentActivity.class);
        intent.putExtra("type", USER_PROFILE);
        activity.startActivityForResult(intent, USER_PROFILE);
        activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);
    }

    /**
     * VIDEOSTREAMS has no branch in onCreate's switch, so this type reaches the default case and
     * the error toast.
     */
    public static void launchVideoStreams(AppCompatActivity activity, Content content) {
        Intent intent = new Intent(activity, WSFragmentActivity.class);
        Gson gson = new Gson();
        String json = gson.toJson(content);
        intent.putExtra("content", json);
        intent.putExtra("type", VIDEOSTREAMS);
        activity.startActivityForResult(intent, VIDEOSTREAMS);
        activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);
    }

    /**
     * Opens a list with ContentAdapter.VIDEOSTREAM_LIST_ENTRY rows; its last flag is true, unlike
     * the other list screens.
     */
    public static void launchVideoStreamsList(AppCompatActivity activity, Content content) {

        Intent intent = new Intent(activity, WSFragmentActivity.class);
        Gson gson = new Gson();
        String json = gson.toJson(content);
        intent.putExtra("content", json);
        intent.putExtra("type", VIDEOSTREAM_LIST);
        activity.startActivityForResult(intent, VIDEOSTREAM_LIST);
        activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);
    }

    /**
     * On API 21 and above, the shared-element name "transition_" plus the voucher's public id is
     * set on rl and passed as the "transition" extra. The VOUCHER branch hands that same name to
     * WSVoucherDetailFragment, so both sides match.
     */
    public static void launchVoucherDetail(Activity activity, Voucher dataObj, View rl) {
        Intent intent = new Intent(activity, WSFragmentActivity.class);
        intent.putExtra("voucher", new Gson().toJson(dataObj));
        intent.putExtra("type", VOUCHER);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String transitionKey = "transition_" + dataObj.getPublicId();
            intent.putExtra("transition", transitionKey);
            ViewCompat.setTransitionName(rl, transitionKey);
            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, rl, transitionKey);
            activity.startActivityForResult(intent, VOUCHER, options.toBundle());
        } else {
            activity.startActivityForResult(intent, VOUCHER);
            activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);
        }
    }

    /**
     * This variant sends no "transition" extra. The VOUCHER branch then passes null as the
     * transition name.
     */
    public static void launchVoucherDetail(AppCompatActivity activity, Voucher dataObj) {
        Intent intent = new Intent(activity, WSFragmentActivity.class);
        intent.putExtra("voucher", new Gson().toJson(dataObj));
        intent.putExtra("type", VOUCHER);
        activity.startActivityForResult(intent, VOUCHER);
        activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);
    }

    /**
     * Leads to WSHandlerVoucherRedeemFragment with an overlapping transparent bar.
     * launchVoucherRedeemDetail leads to WSVoucherRedeemFragment and leaves the bar as it is.
     */
    public static void launchVoucherHandlerRedeemDetail(AppCompatActivity activity, Voucher dataObj) {
        Intent intent = new Intent(activity, WSFragmentActivity.class);
        intent.putExtra("voucher", new Gson().toJson(dataObj));
        intent.putExtra("type", VOUCHER_HANDLER_REDEEM);
        activity.startActivityForResult(intent, VOUCHER_HANDLER_REDEEM);
        activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);
    }

    /**
     * Sends only the type. The list fragment is built with false as its only argument.
     */
    public static void launchVoucherList(AppCompatActivity activity) {
        Intent intent = new Intent(activity, WSFragmentActivity.class);
        intent.putExtra("type", VOUCHER_LIST);
        activity.startActivityForResult(intent, VOUCHER_LIST);
        activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);
    }

    /**
     * The voucher goes in as JSON under "voucher", the same key the detail and handler launchers
     * use.
     */
    public static void launchVoucherRedeemDetail(AppCompatActivity activity, Voucher dataObj) {
        Intent intent = new Intent(activity, WSFragmentActivity.class);
        intent.putExtra("voucher", new Gson().toJson(dataObj));
        intent.putExtra("type", VOUCHER_REDEEM);
        activity.startActivityForResult(intent, VOUCHER_REDEEM);
        activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);
    }

    /**
     * Sends url, content_id and content together. The HTML2 branch hands the whole Intent to
     * WSWebFragment, which reads them itself.
     */
    public static void launchWebView(AppCompatActivity activity, String url, String contentId, Content content) {
        Intent intent = new Intent(activity, WSFragmentActivity.class);
        intent.putExtra("content", new Gson().toJson(content));
        intent.putExtra("content_id", contentId);
        intent.putExtra("url", url);
        intent.putExtra("type", HTML2);
        activity.startActivityForResult(intent, HTML2);
        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * The key names do not match the parameter names: isofasio goes under amount and flightnumber
     * under order_date. CONFIRM_ORDER reads amount, order_date, start_time and end_time back in
     * that order.
     */
    public static void confirmOrder(Activity activity, Content content, String isofasio, String flightnumber, String startTime, String endTime) {
        Intent intent = new Intent(activity, WSFragmentActivity.class);
        intent.putExtra("content", new Gson().toJson(content));
        intent.putExtra("amount", isofasio);
        intent.putExtra("order_date", flightnumber);
        intent.putExtra("start_time", startTime);
        intent.putExtra("end_time", endTime);
        intent.putExtra("type", CONFIRM_ORDER);
        activity.startActivityForResult(intent, CONFIRM_ORDER);
        activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);
    }

    /**
     * Runs from onStop and counts the stop as going to the background only when no focus is
     * recorded. After a back press, onWindowFocusChanged has forced isWindowFocused to true, so
     * finishing this screen leaves isInBackground false.
     */
    protected void appEnteredBackground() {
        if (!isWindowFocused) {
            isInBackground = true;
        }
    }

    /**
     * The fragment gets the back event first. A null mFragment or any exception from it is caught,
     * so super.onBackPressed always runs afterwards.
     */
    private void closeFragment() {
        try {
            // Set before super.onBackPressed, so the fade pair applies to the closing transition.
            overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
            mFragment.onBackPressed();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onBackPressed();
    }

    /**
     * Prefers content_id when it is present. Otherwise it decodes content and parent_content, so
     * callers must supply either content_id or a non-empty content extra. An empty content string
     * gives a toast and null, and onCreate then shows its own error toast as well.
     */
    public BaseFragment getPlayerFragment(Intent intent) {
        BaseFragment fragment;

        if (intent.getStringExtra("content_id") != null) {
            fragment = WSSingleAudioPlayerFragment.newInstance(intent.getStringExtra("content_id"), true);
            return fragment;
        } else if (!intent.getStringExtra("content").equals("")) {
            Content content = new Gson().fromJson(intent.getStringExtra("content"), Content.class);
            // launchPlayer's JSON literal null for a missing parent decodes back to null, and that
            // null is what reaches the fragment.
            Content parentContent = new Gson().fromJson(intent.getStringExtra("parent_content"), Content.class);
            fragment = WSSingleAudioPlayerFragment.newInstance(parentContent, content, true);
            return fragment;
        }
        ToastUtils.showToast(this, getString(R.string.other_error));
        return null;
    }

    /**
     * Receives results for screens that this activity started itself, such as the image cropper.
     * Each result goes to the fragment in frame_layout only when the request code, result code and
     * fragment class match a case below. Other combinations are dropped, and super is not called.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mFragmentManager != null) {
            // findFragmentById can return null, for example before the commit has run. A null
            // value fails every instanceof test below, so nothing is forwarded.
            BaseFragment fragment = (BaseFragment) mFragmentManager.findFragmentById(R.id.frame_layout);
            switch (resultCode) {
                case RESULT_OK:
                    switch (requestCode) {

                        // The crop result goes to whichever of the three image-taking fragments is
                        // hosted, checked in this order.
                        case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
                            if (fragment instanceof WSBaseCameraFragment) {
                                ((WSBaseCameraFragment) fragment).onActivityResult(requestCode, resultCode, data);
                            } else if (fragment instanceof WSChatProfile) {
                                ((WSChatProfile) fragment).onActivityResult(requestCode, resultCode, data);
                            } else if (fragment instanceof WSProducerMultiPageFragment) {
                                ((WSProducerMultiPageFragment) fragment).onActivityResult(requestCode, resultCode, data);
                            }
                            break;
                        // The QR menu result is passed only to the group chat, which can open that
                        // menu.
                        case QR_HELPER_MENU:
                            if (fragment instanceof WSGroupChatFragment) {
                                ((WSGroupChatFragment) fragment).onActivityResult(requestCode, resultCode, data);
                            }
                            break;
                        // Event, player and list screens report back under these codes. Only the
                        // producer fragments receive them, the multi-page one being checked first.
                        // Because launchSongDetail uses PLAYER as its request code, song results
                        // also arrive here.
                        case EVENT:
                        case PLAYER:
                        case CONTENT_LIST:
                            if (fragment instanceof WSProducerMultiPageFragment) {
                                ((WSProducerMultiPageFragment) fragment).onActivityResult(requestCode, resultCode, data);
                            } else if (fragment instanceof WSProducerFragment) {
                                ((WSProducerFragment) fragment).onActivityResult(requestCode, resultCode, data);
                            }
                            break;
                        // Player fragments take the chat result and the method returns. Otherwise,
                        // an exit_lockscreen_frag_act extra in the data moves the whole task to
                        // the back instead of finishing this screen.
                        case CHAT:
                            if (fragment instanceof WSAudioPlayerFragment) {
                                ((WSAudioPlayerFragment) fragment).onActivityResult(requestCode, resultCode, data);
                                return;
                            } else if (fragment instanceof WSSingleAudioPlayerFragment) {
                                ((WSSingleAudioPlayerFragment) fragment).onActivityResult(requestCode, resultCode, data);
                                return;
                            } else if (data != null && data.hasExtra("exit_lockscreen_frag_act")) {
                                mActivity.moveTaskToBack(true);
                                return;
                            }
                            break;
                        // The composer's OK result is forwarded to the multi-page producer only.
                        case MESSAGE_COMPOSER:
                            if (fragment instanceof WSProducerMultiPageFragment) {
                                ((WSProducerMultiPageFragment) fragment).onActivityResult(requestCode, resultCode, data);
                            }
                            break;
                    }
                    break;
                // Among cancelled results, only the composer's is forwarded. The multi-page
                // producer therefore hears about a composer screen closing whether or not it
                // succeeded.
                case RESULT_CANCELED:
                    switch (requestCode) {
                        case MESSAGE_COMPOSER:
                            if (fragment instanceof WSProducerMultiPageFragment) {
                                ((WSProducerMultiPageFragment) fragment).onActivityResult(requestCode, resultCode, data);
                            }
                            break;
                    }
                    break;
            }
        }

    }

    /**
     * The flag is raised before closing, so the focus loss that follows is treated as a back press
     * in onWindowFocusChanged and not as leaving the app.
     */
    @Override
    public void onBackPressed() {
        isBackPressed = true;
        closeFragment();
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {

    }

    /**
     * The order matters here. The content view must be set before the findViewById calls,
     * mActivity must be set before the observer and the scheduler use it, and the frame params
     * must be read before the switch changes them. The fragment is committed only after the switch
     * has finished.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // In kiosk mode the screen is kept on and the keyguard is dismissed while this window is
        // showing. onWindowFocusChanged also closes system dialogs.
        if (getResources().getBoolean(R.bool.kiosk_mode)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        }

        // The view observer's registration and the UpdateScheduler both take mActivity, so it is
        // assigned before either is created.
        mActivity = this;
        setContentView(R.layout.fragment_activity);
        mSettings = DefaultSettings.getInstance();

        getLifecycle().addObserver(new WSScreenOnOffObserver(this));

        // The toolbar view is cast to GNTToolbar, so fragment_activity must declare that widget
        // under the id toolbar.
        mToolBar = (GNTToolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        mAppBarLayout = findViewById(R.id.app_bar_layout);
        mAppBarTitle = findViewById(R.id.title);
        mNotificationUploadLayout = findViewById(R.id.notification_upload_layout);
        mUploadText = findViewById(R.id.upload_text);
        // The title starts empty. Branches that do not set it leave the bar with no text.
        mAppBarTitle.setText("");
        ThemeUtils.setAppBarTitleColor(mAppBarTitle);
        registerConnectionReceiver();

        Drawable navIcon = ResourcesCompat.getDrawable(getResources(), R.drawable.icon_back, null);
        mToolBar.setNavigationIcon(navIcon);
        ThemeUtils.setAppBarIconColor(mToolBar);
        // The navigation icon goes through onBackPressed rather than finish, so the back flag and
        // the fragment's own back handling both run.
        mToolBar.setNavigationOnClickListener((View view) -> onBackPressed());

        mFrameView = findViewById(R.id.frame_layout);

        createGoogleApiClient();

        ThemeUtils.colorizeStatusBar(this);
        ThemeUtils.isStatusBarHidden(this);

        // These params are read once before the switch. LOCATION, USER_PROFILE and SPONSOR zero
        // the top margin on this object so the page starts at the top edge.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mFrameView.getLayoutParams();

        registerViewObserver();

        if (getIntent() != null) {
            Intent intent = getIntent();
            // A missing type gives -1. No case matches it, so the default branch leaves mFragment
            // null.
            mType = intent.getIntExtra("type", -1);

            switch (mType) {

                // Each branch decodes its extras, optionally changes the bar or the frame, and
                // assigns mFragment. The commit after the switch depends on that assignment.
                case HTML:
                    mFragment = WSWebFragment.newInstance(new Gson().fromJson(intent.getStringExtra("content"), Content.class));
                    break;
                case HTML_ID:
                    mFragment = WSWebFragment.newInstance(intent.getStringExtra("content_id"));
                    break;
                // The two types share one branch; only the url extra is read.
                case HTML_URL:
                case LINK:
                    mFragment = WSCustomTabFragment.newInstance(intent.getStringExtra("url"));
                    break;
                case EVENT:
                    mFragment = WSEventFragment.newInstance(new Gson().fromJson(intent.getStringExtra("content"), Content.class), true);
                    break;
                case EVENT_ID:
                    mFragment = WSEventFragment.newInstance(intent.getStringExtra("content_id"), true);
                    break;
                // The transparent overlapping bar is set before the fragment is built. The
                // fragment is not attached until the commit after the switch.
                case GAME:

                    Content gameContent = new Gson().fromJson(intent.getStringExtra("content"), Content.class);

                    setActionBarLayout(ACTION_BAR_FRAME_OVERLAPS);
                    mFragment = WSGameFragment.newInstance(gameContent);

                    break;
                // This may leave mFragment null when getPlayerFragment fails, and the shared check
                // after the switch then shows the toast.
                case PLAYER:
                    setActionBarLayout(ACTION_BAR_TRANSPARENT);
                    mFragment = getPlayerFragment(intent);
                    break;
                // Zeroing topMargin lets the player start at the top edge of the window rather
                // than below the bar.
                case PLAYER_ID:
                    RelativeLayout.LayoutParams layoutAudioParamsFromId = (RelativeLayout.LayoutParams) mFrameView.getLayoutParams();
                    layoutAudioParamsFromId.topMargin = 0;
                    mFrameView.setLayoutParams(layoutAudioParamsFromId);
                    mFragment = WSSingleAudioPlayerFragment.newInstance(intent.getStringExtra("content_id"), true);
                    break;
                // The same margin reset as PLAYER_ID, but the page is a list player built from the
                // content id.
                case PLAYER_LIST_ID:
                    RelativeLayout.LayoutParams layoutAudioListParams = (RelativeLayout.LayoutParams) mFrameView.getLayoutParams();
                    layoutAudioListParams.topMargin = 0;
                    mFrameView.setLayoutParams(layoutAudioListParams);
                    mFragment = WSAudioPlayerFragment.newInstance(intent.getStringExtra("content_id"), true, true);
                    break;
                case CONTENT_LIST:
                    Content contentListContent = new Gson().fromJson(intent.getStringExtra("content"), Content.class);
                    setActionBarTitle(contentListContent);
                    mFragment = WSContentListFragment.newInstance(contentListContent, false, false);
                    break;
                case MULTIPAGE_EVENT_LIST:
                    Content multipageEventListContent = new Gson().fromJson(intent.getStringExtra("content"), Content.class);
                    setActionBarTitle(multipageEventListContent);
                    mFragment = WSContentListFragment.newInstance(multipageEventListContent, ContentAdapter.EVENT_ENTRY, false, false);
                    break;
                case EVENT_LIST:
                    Content multipageEventListContent1 = new Gson().fromJson(intent.getStringExtra("content"), Content.class);
                    setActionBarTitle(multipageEventListContent1);
                    mFragment = WSContentListFragment.newInstance(multipageEventListContent1, ContentAdapter.EVENT_STRIPE_ENTRY, false, false);
                    break;
                // The title comes from the menu entry. PageFragmentFactory decides which fragment
                // matches the entry; the false argument is passed as is.
                case FRAGMENT:
                    DefaultSettings.MenuEntry entry = new Gson().fromJson(intent.getStringExtra("menu_entry"), DefaultSettings.MenuEntry.class);
                    setActionBarTitle(entry);
                    if (intent.getBooleanExtra("hide_parent_app_bar", false)) {
                        hideActionbar();
                    }
                    mFragment = PageFragmentFactory.getFragment(entry, false);
                    break;
                case IMAGE:
                    Content imageContent = new Gson().fromJson(intent.getStringExtra("content"), Content.class);
                    mFragment = WSImageFragment.newInstance(imageContent, false);
                    break;
                // Only the id of the decoded content is used. A content extra that decodes to null
                // would make getId throw here.
                case ALBUM:
                    Content albumContent = new Gson().fromJson(intent.getStringExtra("content"), Content.class);
                    mFragment = WSAlbumFragment.newInstance(albumContent.getId(), false);
                    break;
                case QR_HELPER_MENU:
                    mFragment = WSBaseInviteFragment.newInstance(intent.getBooleanExtra("full_menu", false), intent.getBooleanExtra("show_scanner", false));
                    break;
                case CONTENT_MAP:
                    Content mapContent = new Gson().fromJson(intent.getStringExtra("content"), Content.class);
                    setActionBarTitle(mapContent);
                    mFragment = WSContentMapFragment.newInstance(mapContent.getId(), false);
                    break;
                case VIDEOSTREAM_LIST:
                    Content videostreamListContent = new Gson().fromJson(intent.getStringExtra("content"), Content.class);
                    setActionBarTitle(videostreamListContent);
                    mFragment = WSContentListFragment.newInstance(videostreamListContent, ContentAdapter.VIDEOSTREAM_LIST_ENTRY, false, true);
                    break;
                // A channel that decodes to null gives the multi-page fragment an empty channel
                // string, and setActionBarTitle then leaves the title unset.
                case CHANNEL:
                    Channel channel = new Gson().fromJson(intent.getStringExtra("channel"), Channel.class);
                    setActionBarTitle(channel);
                    mFragment = WSChannelMultiPageFragment.newInstance(channel != null ? channel.getChannel() : "", false);
                    break;
                // The voting flag defaults to true, so launchMessage without a flag gives
                // votingonly = true. The bar is hidden for this screen.
                case MESSAGE:
                    Channel messageChannel = new Gson().fromJson(intent.getStringExtra("channel"), Channel.class);
                    boolean votingonly = intent.getBooleanExtra("key_voting_enabled", true);
                    hideActionbar();
                    mFragment = WSMessageFragment.newInstance(messageChannel, intent.getStringExtra("message"), votingonly, false);
                    break;
                case MESSAGE_COMPOSER:
                    String ws_supported_object_type = intent.getStringExtra("ws_supported_object_type");
                    String color = intent.getStringExtra("color");
                    String messagekey = intent.getStringExtra("messagekey");
                    setActionBarLayout(ACTION_BAR_USE_CHILD_BAR);
                    mFragment = WSMessageComposerFragment.newInstance(color, ws_supported_object_type, messagekey);
                    break;
                case QUESTION:
                    Content questionContent = new Gson().fromJson(intent.getStringExtra("content"), Content.class);
                    mAppBarTitle.setText("");
                    mFragment = WSQuestionFragment.newInstance(questionContent);
                    break;
                case PRODUCT_SWIPE_LIST:
                    Content productContent = new Gson().fromJson(intent.getStringExtra("content"), Content.class);
                    mFragment = WSProductSwipeFragment.newInstance(intent.getStringExtra("content_id"), intent.getStringExtra("content_title"), ContentAdapter.PRODUCT_LIST_ENTRY, productContent);
                    break;
                case SPEAKER_FEEDBACK:
                    Content speakerContent = new Gson().fromJson(intent.getStringExtra("content"), Content.class);
                    setActionBarTitle(speakerContent);
                    mFragment = WSSpeakerFeedback.newInstance(speakerContent);
                    break;
                // Both payloads are decoded, and the Gson result is null for a missing extra. If a
                // board and a channel are both present, the channel assignment comes second and
                // replaces the board fragment. The message key falls back to an empty string.
                case PRODUCER:
                    Board board = new Gson().fromJson(intent.getStringExtra("board"), Board.class);
                    Channel channelProducer = new Gson().fromJson(intent.getStringExtra("channel"), Channel.class);
                    String messageKeyProducer = "";
                    if (intent.getStringExtra("messagekey") != null) {
                        messageKeyProducer = intent.getStringExtra("messagekey");
                    }
                    setActionBarLayout(ACTION_BAR_USE_CHILD_BAR);
                    if (board != null) {
                        mFragment = WSProducerMultiPageFragment.newInstance(board, false);
                    }
                    if (channelProducer != null)
                        mFragment = WSProducerMultiPageFragment.newInstance(channelProducer, messageKeyProducer, false);
                    break;
                case PERSON:
                    Content personContent = new Gson().fromJson(intent.getStringExtra("content"), Content.class);
                    mFragment = WSContentFragment.newInstance(personContent, false);
                    break;
                case PERSON_BIO:
                    Content personBioContent = new Gson().fromJson(intent.getStringExtra("content"), Content.class);
                    setActionBarTitle(personBioContent);
                    mFragment = WSPersonBioFragment.newInstance(personBioContent, false);
                    break;
                case MAP:
                    Content mapActionContent = new Gson().fromJson(intent.getStringExtra("content"), Content.class);
                    setActionBarTitle(mapActionContent);
                    mFragment = WSMapFragment.newInstance(mapActionContent, false);
                    break;
                // The frame moves up to the top, the bar turns transparent, and the back icon is
                // swapped for the layered version so it stays visible over the page.
                case LOCATION:
                    Content locationContent = new Gson().fromJson(intent.getStringExtra("content"), Content.class);
                    layoutParams.topMargin = 0;
                    mFrameView.setLayoutParams(layoutParams);
                    setAppBarTransparent();
                    mToolBar.setNavigationIcon(new DrawableFactory(getBaseContext()).getLayerDrawable(R.drawable.icon_back));
                    mFragment = WSLocationFragment.newInstance(locationContent, false);
                    break;
                // The id variant keeps the default bar and margin; only the JSON content variant
                // above changes the layout.
                case LOCATION_ID:
                    mFragment = WSLocationFragment.newInstance(intent.getStringExtra("content_id"), false);
                    break;
                case BOARDS_LIST:
                    Content boardsListContent = new Gson().fromJson(intent.getStringExtra("content"), Content.class);
                    setActionBarTitle(boardsListContent);
                    mFragment = WSContentListFragment.newInstance(boardsListContent, ContentAdapter.CAM_LIST_ENTRY, false, false);
                    break;
                // The gradient bar is set before the content is decoded, and the song fragment is
                // then built from that content.
                case SONG:
                    setActionBarLayout(ACTION_BAR_GRADIENT);
                    Content songContent = new Gson().fromJson(intent.getStringExtra("content"), Content.class);
                    mFragment = WSSongFragment.newInstance(songContent, false);
                    break;
                // The post type is fixed to wspoststripes here, and the sub_entry_type extra is
                // not read.
                case POST_STRIPES_ID:
                    mFragment = WSPostFragment.newInstance("wspoststripes", intent.getStringExtra("content_id"), 1, false, false, false);
                    break;
                case POST_TIMELINE:
                    Container timelineContainer = new Gson().fromJson(intent.getStringExtra("container"), Container.class);
                    mFragment = WSPostFragment.newInstance(timelineContainer, "wsposttimeline", false);
                    break;
                // The whole Intent is passed on, so WSWebFragment picks its own extras rather than
                // having this branch decode them.
                case HTML2:
                    mFragment = WSWebFragment.newInstance(intent);
                    break;
                // topMargin is zeroed on the shared params object, and the bar is tinted with
                // BlackTransparent55 instead of being made fully transparent.
                case USER_PROFILE:
                    mAppBarTitle.setText(getString(R.string.contact_info));
                    mAppBarLayout.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.BlackTransparent55, null));
                    layoutParams.topMargin = 0;
                    mFragment = WSUserProfile.newInstance();
                    break;
                case TOPIC:
                    Content topicContent = new Gson().fromJson(intent.getStringExtra("content"), Content.class);
                    setActionBarLayout(ACTION_BAR_FRAME_OVERLAPS);
                    mFragment = WSTopicFragment.newInstance(topicContent, false);
                    break;
                case CHAT_PROFILE:
                    mAppBarTitle.setText(getString(R.string.contact_info));
                    mFragment = WSChatProfile.newInstance(new Gson().fromJson(intent.getStringExtra("message"), Message.class));
                    break;
                // FLAG_LAYOUT_NO_LIMITS lets the window extend past the screen decorations, which
                // together with the child-bar layout gives the camera the full screen.
                case CAMERA:
                    String camMessagekey = intent.getStringExtra("messagekey");
                    RemoteSettings remoteSettings = new Gson().fromJson(intent.getStringExtra("remote_settings"), RemoteSettings.class);
                    String cameraColor = intent.getStringExtra("color");
                    String wsSupportedObjectType = intent.getStringExtra("ws_supported_object_type");
                    String description = intent.getStringExtra("description");
                    setActionBarLayout(ACTION_BAR_USE_CHILD_BAR);
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                    mFragment = WSProducerFragment.newInstance(remoteSettings, description, WSProducerMultiPageFragment.CAMERA_MODE.FULL_SCREEN, cameraColor, camMessagekey, wsSupportedObjectType, false);
                    break;
                case UPLOAD_QUEUE:
                    mFragment = WSUploadQueueFragment.newInstance();
                    break;
                case CHANNEL_ID:
                    mFragment = WSChannelFragment.newInstance(intent.getStringExtra("channel_id"), false, false, null);
                    break;
                case CHANNELS_ID:
                    mFragment = WSChannelsFragment.newInstance(intent.getStringExtra("channels_id"), false);
                    break;
                case VOUCHER_LIST:
                    mFragment = WSVoucherListFragment.newInstance(false);
                    break;
                // The transition name read here is the one set on the source view in
                // launchVoucherDetail. It is null for the variant without a view.
                case VOUCHER:
                    Voucher dataObj = new Gson().fromJson(intent.getStringExtra("voucher"), Voucher.class);
                    String transitionGroupName = intent.getStringExtra("transition");
                    setActionBarLayout(ACTION_BAR_FRAME_OVERLAPS);
                    mFragment = WSVoucherDetailFragment.newInstance(dataObj, transitionGroupName);
                    break;
                case VOUCHER_REDEEM:
                    Voucher voucher = new Gson().fromJson(intent.getStringExtra("voucher"), Voucher.class);
                    mFragment = WSVoucherRedeemFragment.newInstance(voucher);
                    break;
                case NOTIFICATION_HISTORY:
                    mAppBarTitle.setText(getResources().getString(R.string.notify_history_title));
                    mFragment = WSNotificationHistoryFragment.newInstance();
                    break;
                case POINTS_HANDLER_REDEEM:
                    Points points = new Gson().fromJson(intent.getStringExtra("points"), Points.class);
                    setActionBarLayout(ACTION_BAR_FRAME_OVERLAPS);
                    mFragment = WSPointsHandlerRedeemDetailFragment.newInstance(points);
                    break;
                case VOUCHER_HANDLER_REDEEM:
                    Voucher redeemVoucher = new Gson().fromJson(intent.getStringExtra("voucher"), Voucher.class);
                    setActionBarLayout(ACTION_BAR_FRAME_OVERLAPS);
                    mFragment = WSHandlerVoucherRedeemFragment.newInstance(redeemVoucher);
                    break;
                case SELFIE_CAM:
                    hideActionbar();
                    mFragment = WSShareCamFragment.newInstance(intent.getStringExtra("content_id"));
                    break;
                case GROUP_CHAT:
                    String actionBarTitle = intent.getStringExtra("title");
                    mAppBarTitle.setText(actionBarTitle);
                    mFragment = WSGroupChatFragment.newInstance(intent.getStringExtra("channel_id"), false);
                    break;
                // The three strings come back under the keys launchProduct wrote: order_date,
                // start_time and end_time.
                case PRODUCT:
                    mFragment = WSProductFragment.newInstance(
                            new Gson().fromJson(intent.getStringExtra("content"), Content.class),
                            intent.getStringExtra("order_date"),
                            intent.getStringExtra("start_time"),
                            intent.getStringExtra("end_time")
                    );
                    break;
                // The four strings come back under the keys confirmOrder wrote, and the content is
                // decoded first.
                case CONFIRM_ORDER:
                    mFragment = WSConfirmOrderFragment.newInstance(
                            new Gson().fromJson(intent.getStringExtra("content"), Content.class),
                            intent.getStringExtra("amount"),
                            intent.getStringExtra("order_date"),
                            intent.getStringExtra("start_time"),
                            intent.getStringExtra("end_time")
                    );
                    break;
                // The basket reuses the confirm-order screen through its no-argument factory, with
                // an empty title.
                case SHOPPING_CART:
                    mAppBarTitle.setText("");
                    mFragment = WSConfirmOrderFragment.newInstance();
                    break;
                // getPoliteText chooses between the polite_my_orders and my_orders strings for the
                // title.
                case ORDER_HISTORY:
                    mAppBarTitle.setText(AppUtils.getPoliteText(getBaseContext(), R.string.polite_my_orders, R.string.my_orders));
                    mFragment = WSOrderHistoryListFragment.newInstance();
                    break;
                case SINGLE_ORDER:
                    Order order = new Gson().fromJson(intent.getStringExtra("order"), Order.class);
                    mAppBarTitle.setText("");
                    mFragment = WSOrderListEntry.newInstance(order);
                    break;
                // The same layout steps as LOCATION: zero margin, transparent bar and the layered
                // back icon before the sponsor fragment is built.
                case SPONSOR:
                    Content content = new Gson().fromJson(intent.getStringExtra("content"), Content.class);
                    layoutParams.topMargin = 0;
                    mFrameView.setLayoutParams(layoutParams);
                    setAppBarTransparent();
                    mToolBar.setNavigationIcon(new DrawableFactory(getBaseContext()).getLayerDrawable(R.drawable.icon_back));
                    mFragment = WSSponsorFragment.newInstance(content, false);
                    break;
                case EXERCISE:
                    Content exerciseContent = new Gson().fromJson(intent.getStringExtra("content"), Content.class);
                    mAppBarTitle.setText(R.string.task);
                    mFragment = WSExerciseFragment.newInstance(exerciseContent, false);
                    break;
                case FUN_SPONSOR_WEB_SHARE:
                    Sponsor sponsor = new Gson().fromJson(intent.getStringExtra("sponsor"), Sponsor.class);
                    mFragment = WSSponsorWebShareFragment.newInstance(sponsor);
                    break;
                // Unknown types, VIDEOSTREAMS and CHAT among them, land here with no fragment,
                // which triggers the toast below.
                default:
                    break;
            }
        }


        // The fragment manager is kept only when a fragment exists. The result and permission
        // handlers rely on it being null otherwise and then do nothing.
        if (mFragment != null) {
            mFragmentManager = getSupportFragmentManager();
            // replace, not add, so recreating the activity never stacks two pages in frame_layout.
            mFragmentManager.beginTransaction().replace(R.id.frame_layout, mFragment).commit();
        } else {
            Toast.makeText(this, getString(R.string.other_error), Toast.LENGTH_LONG).show();
        }

        // The scheduler starts last, after the page is in place. Its callback finishes the
        // activity, and onUserInteraction restarts it.
        mUpdateTask = new UpdateScheduler(mActivity, mUpdateCallback);
        mUpdateTask.startUpdateTask();
    }

    /**
     * Both bar views are null-checked before they are hidden. The frame's top margin is then
     * zeroed so the page fills the space the bar left.
     */
    private void hideActionbar() {
        if (mAppBarLayout != null) {
            mAppBarLayout.setVisibility(View.GONE);
        }
        if (mToolBar != null) {
            mToolBar.setVisibility(View.GONE);
        }
        removeFrameLayoutMargin();
    }

    /**
     * Unregisters the two receivers that onCreate registered and stops the current scheduler, so
     * its callback cannot finish an activity that is already destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterConnectionReceiver();
        unregisterViewObserver();

        if (mUpdateTask != null) {
            mUpdateTask.stopUpdateTask();
        }
    }

    /**
     * Turns a fragment callback into a result Intent for the caller. dataObject is classified once
     * as Content, User or ArrayList, and the else-if chain means at most one of the three locals
     * is set.
     */
    @Override
    public void onFragmentActionCallback(int type, String dataType, Object dataObject) {

        Intent resultIntent = new Intent();
        ArrayList<Content> dataList = null;
        User user = null;
        Content content = null;
        try {
            if (dataObject instanceof Content) {
                content = (Content) dataObject;
            } else if (dataObject instanceof User) {
                user = (User) dataObject;

            } else if (dataObject instanceof ArrayList) {
                // The list is cast unchecked; its elements are not checked to be Content here.
                dataList = (ArrayList<Content>) dataObject;
            }
        } catch (ClassCastException classCastException) {
            classCastException.printStackTrace();
        }

        switch (type) {
            // A liked Content or list is stored as JSON, and origin_data_type names which key
            // holds it. setResult uses ACTION_LIKE itself as the result code, so the caller gets
            // it when this screen finishes.
            case WSBaseActivity.ACTION_LIKE:
                if (content != null) {
                    resultIntent.putExtra("content", new Gson().toJson(dataObject));
                    resultIntent.putExtra("origin_data_type", "content");
                }
                if (dataList != null) {
                    resultIntent.putExtra("content_list", new Gson().toJson(dataObject));
                    resultIntent.putExtra("origin_data_type", "key_content_list");
                }
                setResult(WSBaseActivity.ACTION_LIKE, resultIntent);
                break;
            case 8:
                // The update happens only when frame_layout holds a WSAudioPlayerFragment and a
                // Content arrived.
                if (getSupportFragmentManager().findFragmentById(R.id.frame_layout) instanceof WSAudioPlayerFragment && content != null) {
                    ((WSAudioPlayerFragment) getSupportFragmentManager().findFragmentById(R.id.frame_layout)).updateContent(content);
                }
                break;
            // A User and a Content cannot both be set. origin_data_type is user or content
            // depending on which one arrived, and ACTION_UPDATE is used as the result code.
            case WSBaseActivity.ACTION_UPDATE:
                if (user != null) {
                    resultIntent.putExtra("user", new Gson().toJson(dataObject));
                    resultIntent.putExtra("origin_data_type", "user");
                }
                if (content != null) {
                    resultIntent.putExtra("content", new Gson().toJson(dataObject));
                    resultIntent.putExtra("origin_data_type", "content");
                }
                setResult(WSBaseActivity.ACTION_UPDATE, resultIntent);
                break;
        }
    }

    /**
     * The home button runs the same path as the back key. The method returns false in every case,
     * including after handling home.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                return false;
        }
        return false;
    }

    /**
     * Permission results are passed to the hosted fragment by request code and class. Unknown
     * codes go to super, and nothing happens when no fragment was committed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (mFragmentManager != null) {
            BaseFragment fragment = (BaseFragment) mFragmentManager.findFragmentById(R.id.frame_layout);
            switch (requestCode) {
                // Both storage-write codes go to the same two camera-capable fragments.
                case PermissionHelper.STORAGE_WRITE_PERMISSION:
                case PermissionHelper.CAMERA_AND_STORAGE_WRITE_PERMISSION:
                    if (fragment instanceof WSBaseCameraFragment) {
                        ((WSBaseCameraFragment) fragment).onRequestPermissionsResult(requestCode, permissions, grantResults);
                    } else if (fragment instanceof WSProducerMultiPageFragment) {
                        ((WSProducerMultiPageFragment) fragment).onRequestPermissionsResult(requestCode, permissions, grantResults);
                    }
                    break;
                // Camera permission can come from four kinds of screen; the first class that
                // matches receives it.
                case PermissionHelper.CAMERA_PERMISSION:
                    if (fragment instanceof WSQRScanner) {
                        ((WSQRScanner) fragment).onRequestPermissionsResult(requestCode, permissions, grantResults);
                    } else if (fragment instanceof WSBaseInviteFragment) {
                        ((WSBaseInviteFragment) fragment).onRequestPermissionsResult(requestCode, permissions, grantResults);
                    } else if (fragment instanceof WSChannelMultiPageFragment) {
                        ((WSChannelMultiPageFragment) fragment).onRequestPermissionsResult(requestCode, permissions, grantResults);
                    } else if (fragment instanceof WSProducerBoardListFragment) {
                        ((WSProducerBoardListFragment) fragment).onRequestPermissionsResult(requestCode, permissions, grantResults);
                    }
                    break;
                case PermissionHelper.READ_CALENDAR_PERMISSION:
                    if (fragment instanceof WSEventFragment) {
                        ((WSEventFragment) fragment).onRequestPermissionsResult(requestCode, permissions, grantResults);
                    }
                    break;
                case PermissionHelper.STORAGE_READ_PERMISSION:
                    if (fragment instanceof WSGroupChatFragment) {
                        ((WSGroupChatFragment) fragment).onRequestPermissionsResult(requestCode, permissions, grantResults);
                    }
                    break;
                case PermissionHelper.VIDEO_PERMISSIONS:
                    if (fragment instanceof WSProducerMultiPageFragment) {
                        ((WSProducerMultiPageFragment) fragment).onRequestPermissionsResult(requestCode, permissions, grantResults);
                    }
                    break;
                default:
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                    break;
            }
        }
    }

    /**
     * Any start clears the shared flag, so after a restart isInBackground is false for every
     * instance.
     */
    @Override
    public void onStart() {
        super.onStart();
        isInBackground = false;
    }

    /**
     * Whether stopping marks the app as backgrounded depends on the focus state that
     * onWindowFocusChanged recorded.
     */
    @Override
    public void onStop() {
        super.onStop();
        appEnteredBackground();
    }

    /**
     * Each touch or key replaces the scheduler with a new one that is started at once, so the
     * finishing callback fires only if the new scheduler triggers it. A null mUpdateTask is left
     * as it is.
     */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        try {
            if (mUpdateTask != null) {
                mUpdateTask.stopUpdateTask();
                mUpdateTask = null;
                mUpdateTask = new UpdateScheduler(mActivity, mUpdateCallback);
                mUpdateTask.startUpdateTask();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // In kiosk mode, close system dialogs when the window loses focus
        if (!hasFocus && getResources().getBoolean(R.bool.kiosk_mode)) {
            Intent closeDialog = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            sendBroadcast(closeDialog);
        }
        // The focus value is recorded first, and the back-press check below can then override it.
        isWindowFocused = hasFocus;
        // After a back press the focus loss is treated as still focused. For example: back sets
        // the flag, focus is lost, the flag is cleared and isWindowFocused becomes true, so the
        // following onStop leaves isInBackground false. Pressing home loses focus without the
        // flag, so onStop sets isInBackground to true.
        if (isBackPressed && !hasFocus) {
            isBackPressed = false;
            isWindowFocused = true;
        }
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Listens only for the ws_view_observer action through LocalBroadcastManager, so only
     * broadcasts from inside this app reach mViewObserver. Any failure is caught and printed.
     */
    protected void registerViewObserver() {
        IntentFilter viewFilter = new IntentFilter("ws_view_observer");
        try {
            LocalBroadcastManager.getInstance(mActivity).registerReceiver(mViewObserver, viewFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides only the app bar layout, not the toolbar, and zeroes the frame margin. An exception,
     * such as from a null bar, is caught and printed.
     */
    private void removeActionBar() {
        try {
            mAppBarLayout.setVisibility(View.GONE);
            removeFrameLayoutMargin();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Leaves the bar visible but transparent, not clickable and without a navigation icon, and
     * zeroes the frame margin. ACTION_BAR_HIDDEN and ACTION_BAR_USE_CHILD_BAR both use it.
     */
    private void removeActionBarInteractions() {
        try {
            mAppBarLayout.setBackgroundColor(Color.TRANSPARENT);
            mAppBarLayout.setClickable(false);
            mToolBar.setEnabled(false);
            mToolBar.setNavigationIcon(null);
            removeFrameLayoutMargin();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Zeroes the top margin and writes the params back with setLayoutParams so the frame is laid
     * out again.
     */
    private void removeFrameLayoutMargin() {
        RelativeLayout.LayoutParams fp = (RelativeLayout.LayoutParams) mFrameView.getLayoutParams();
        fp.topMargin = 0;
        mFrameView.setLayoutParams(fp);
    }

    /**
     * Each mode combines the helpers below. TRANSPARENT and GRADIENT pull the frame to the top
     * under a clear bar. FRAME_OVERLAPS also swaps the back icon. USE_CHILD_BAR removes bar
     * interactions, so the fragment can show its own bar, and shrinks the toolbar to wrap its
     * content.
     */
    private void setActionBarLayout(int layoutType) {
        switch (layoutType) {
            case ACTION_BAR_TRANSPARENT:
                setTransparentActionBar();
                setFrameToFullScreen();
                break;
            case ACTION_BAR_FRAME_OVERLAPS:
                setTransparentActionBar();
                setFrameToFullScreen();
                setCustomNavIcon();
                break;
            case ACTION_BAR_HIDDEN:
                removeActionBarInteractions();
                break;
            case ACTION_BAR_GRADIENT:
                setTransparentActionBar();
                setFrameToFullScreen();
                ThemeUtils.setTopGradient(mAppBarLayout);
                break;
            case ACTION_BAR_USE_CHILD_BAR:
                removeActionBarInteractions();
                setFrameToFullScreen();
                setCustomNavIcon();
                setWrapContentToToolbar();
                break;
        }

    }

    /**
     * The filled back icon, drawn as a layered drawable, is used wherever page content shows
     * behind the bar.
     */
    private void setCustomNavIcon() {
        mToolBar.setNavigationIcon(new DrawableFactory(getBaseContext()).getLayerDrawable(R.drawable.icon_back_filled));
    }

    /**
     * Accepts a Channel, a Content or a menu entry; any other type leaves the title unchanged. The
     * channel, content and menu-entry checks run in that order, and a null mAppBarTitle is caught
     * and printed.
     */
    protected void setActionBarTitle(Object obj) {
        Channel channel = null;
        Content content = null;
        DefaultSettings.MenuEntry menuEntry = null;
        try {
            if (obj instanceof Content) {
                content = (Content) obj;
            } else if (obj instanceof Channel) {
                channel = (Channel) obj;
            } else if (obj instanceof DefaultSettings.MenuEntry) {
                menuEntry = (DefaultSettings.MenuEntry) obj;
            }
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        try {
            if (channel != null) {
                mAppBarTitle.setText(channel.getTitle());
            } else if (content != null) {
                mAppBarTitle.setText(content.getTitle());
            } else if (menuEntry != null) {
                mAppBarTitle.setText(menuEntry.getTitle());
            }

        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * ALIGN_PARENT_TOP is added to the frame's rules so it starts at the top of the parent. The
     * filled back icon is set, and the bar is made transparent again.
     */
    private void setFrameToFullScreen() {
        RelativeLayout.LayoutParams fp = (RelativeLayout.LayoutParams) mFrameView.getLayoutParams();
        fp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mFrameView.setLayoutParams(fp);
        mToolBar.setNavigationIcon(new DrawableFactory(getBaseContext()).getLayerDrawable(R.drawable.icon_back_filled));

        setTransparentActionBar();
    }

    /**
     * Both the bar layout and the toolbar are cleared, because either one's background alone would
     * still show.
     */
    private void setTransparentActionBar() {
        try {
            mAppBarLayout.setBackgroundColor(Color.TRANSPARENT);
            mToolBar.setBackgroundColor(Color.TRANSPARENT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the toolbar's params with new ones, wrap-content wide and as tall as the toolbar
     * height from AppUtils, so any earlier RelativeLayout rules on it are dropped.
     */
    private void setWrapContentToToolbar() {
        try {
            int height = AppUtils.getToolbarBarHeight(getBaseContext());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, height);
            mToolBar.setLayoutParams(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pairs with registerViewObserver and runs in onDestroy. Any exception from the manager is
     * caught and printed.
     */
    protected void unregisterViewObserver() {
        try {
            LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mViewObserver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
