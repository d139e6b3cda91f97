/*
 * Parses the JSON response string given at construction and, by its "type" field, runs one action:
 * open a board, announce a channel subscription, report new vouchers or content, log a session in,
 * or launch another app. Everything starts in the constructor, so there is no separate call to
 * make. Most paths first show a SuccessPopup over mView and do their work only when it closes; the
 * channel path and the auto-login path for an inactive session act at once. Results go back
 * through the optional Callback, and many paths end by finishing the host activity when it is a
 * WSFragmentActivity.
 */
package com.ixlelio.wsutils.consent;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.google.gson.Gson;
import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.DialogFactory;
import com.ixlelio.gntutils.GntLog;
import com.ixlelio.gntutils.network.RequestManager;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WSFragmentActivity;
import com.ixlelio.wsutils.base.WSBaseActivity;
import com.ixlelio.wsutils.base.WSClassResolver;
import com.ixlelio.wsutils.base.WSWorldShaking;
import com.ixlelio.wsutils.branding.BrandingUtils;
import com.ixlelio.wsutils.fragments.WSSubscriptionGroupChat;
import com.ixlelio.wsutils.popup.SuccessPopup;
import com.ixlelio.wsutils.session.SessionManager;
import com.ixlelio.wsutils.WsApi;
import com.ixlelio.wsutils.WsConstants;
import com.ixlelio.wsutils.objects.App;
import com.ixlelio.wsutils.objects.Board;
import com.ixlelio.wsutils.objects.User;

import org.json.JSONException;
import org.json.JSONObject;

public class DeepLinkHandler {

    private static final String TAG = "com.ixlelio.wsutils.l.b";

    /**
     * Optional listener; it is null when the three-argument constructor is used, so every use is
     * guarded and outcomes are then silent.
     */
    Callback mCallback;

    Activity mActivity;
    /**
     * Anchor view handed to each SuccessPopup.newInstance call.
     */
    private View mView;
    /**
     * Raw JSON text parsed once in resolveType; it must be an object with a "type" and usually a
     * "data" member.
     */
    private String mResponse;
    /**
     * Filled in by resolveType before dispatch, so openApp can read the style from it in the
     * unbranded branch.
     */
    private DefaultSettings mSettings;
    /**
     * When true, openApp takes the branded launch path even if BrandingUtils reports the app as
     * unbranded; it stays false with the three-argument constructor.
     */
    private boolean mRebrand;

    /**
     * The fields are assigned before resolveType runs because the dispatched handlers read
     * mCallback and mRebrand straight away, for example openChannel calls the callback
     * synchronously.
     */
    public DeepLinkHandler(Activity activity, String response, View view, boolean needsRebranding, Callback callback) {
        this.mActivity = activity;
        this.mResponse = response;
        this.mView = view;
        this.mRebrand = needsRebranding;
        this.mCallback = callback;
        resolveType();
    }

    /**
     * Same dispatch without a callback or forced rebranding; mRebrand keeps its default of false.
     */
    public DeepLinkHandler(Activity activity, String response, View view) {
        this.mActivity = activity;
        this.mResponse = response;
        this.mView = view;
        resolveType();
    }

    /**
     * Waits for the popup to close, then reads data.id and data.newitems and shows the count
     * dialog. The id is assigned before newitems is read, so a response with an id but no newitems
     * still ends in onSuccess; a missing id leaves "" and ends in onError.
     */
    private void openContent(final JSONObject response) {
        SuccessPopup popup = SuccessPopup.newInstance(mActivity, mView, () -> {
            String id = "";
            try {
                JSONObject data = response.getJSONObject("data");
                if (data != null) {
                    id = data.getString("id");
                    GntLog.info(TAG, "Content id:" + String.valueOf(id));
                    showNewItemsContentDialog(data.getInt("newitems"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (id.isEmpty()) {
                if (mCallback != null) {
                    mCallback.onError();
                }
            } else {
                if (mCallback != null) {
                    mCallback.onSuccess();
                }
            }
        });
        if (popup != null)
            popup.createPopUpWindow();
    }

    /**
     * Acts without a popup. The intent action comes from WSSubscriptionGroupChat, and the id read
     * from data is stored as the "channel" extra before the empty check decides the outcome.
     */
    private void openChannel(JSONObject response) {
        String id = "";
        Intent channelSubscribedIntent = new Intent(WSSubscriptionGroupChat.CHANNEL_SUBSCRIPTION_OBSERVER);
        try {
            JSONObject data = response.getJSONObject("data");
            if (data != null) {
                id = data.getString("id");
                channelSubscribedIntent.putExtra("channel", String.valueOf(id));
                GntLog.info(TAG, "Channel:" + String.valueOf(id));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The success callback runs before the broadcast is sent, and no broadcast is sent on
        // error, so observers only hear about channels with a non-empty id.
        if (id.isEmpty()) {
            if (mCallback != null) {
                mCallback.onError();
            }
        } else {
            if (mCallback != null) {
                mCallback.onSuccess();
            }
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(mActivity).sendBroadcast(channelSubscribedIntent);
        }
    }

    /**
     * When the popup closes, reads data.id as an int and fetches the board with an empty parameter
     * map, then launches the producer screen for it.
     */
    private void openBoard(final JSONObject response) {
        SuccessPopup popup = SuccessPopup.newInstance(mActivity, mView, () -> {
            int boardId = 0;
            try {
                JSONObject data = response.getJSONObject("data");
                boardId = data.getInt("id");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A missing or zero id leaves boardId at 0 and returns here, so neither callback fires
            // and the child activity stays open.
            if (boardId == 0) return;
            androidx.collection.ArrayMap<String, String> params = new androidx.collection.ArrayMap<>();
            WsApi.getBoard(mActivity, String.valueOf(boardId), params,
                    new RequestManager.SimpleCallback<Board>() {
                        @Override
                        public void onSuccess(Board board) {
                            // A null board still counts as success and closes the child activity;
                            // only the launch is skipped.
                            if (board != null) {
                                WSFragmentActivity.launchProducer(mActivity, board);
                            }
                            if (mCallback != null) {
                                mCallback.onSuccess();
                            }
                            closeChildActivity();
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            if (mCallback != null) {
                                mCallback.onError();
                            }
                            closeChildActivity();
                        }
                    });

        });
        if (popup != null)
            popup.createPopUpWindow();
    }

    /**
     * The only popup result used without a null check; openApp runs when the popup closes.
     */
    private void resolveApp(final JSONObject response) {
        SuccessPopup successPopup = SuccessPopup.newInstance(mActivity, mView, () -> openApp(response));
        successPopup.createPopUpWindow();
    }

    /**
     * Finishes the host only when it is a WSFragmentActivity; any other host activity is left
     * running after the deep link is handled.
     */
    final void closeChildActivity() {
        if (mActivity instanceof WSFragmentActivity)
            mActivity.finish();
    }

    /**
     * Deserializes the "data" string into an App with Gson, so "data" must be a JSON string or
     * object that Gson can map.
     */
    private void openApp(final JSONObject response) {
        try {
            App app = new Gson().fromJson(response.getString("data"), App.class);

            Intent intent = new Intent();

            // WSClassResolver chooses the target component first; the unbranded branch below then
            // overrides it with WSWorldShaking.
            WSClassResolver.setClass(mActivity, intent);

            intent.putExtra("app_id", String.valueOf(app.getId()));
            intent.putExtra("app_title", String.valueOf(app.getDisplay_name()));

            // Branded launches store the app id and clear the task, so the new app starts on an
            // empty back stack. Unbranded launches open the app's own screen (the launcher is
            // singleTop and would take the intent as a new one) and pass this app's style JSON instead.
            if (mRebrand || BrandingUtils.isBranded(mActivity)) {
                // Branded apps replace the current task entirely
                BrandingUtils.saveBrandingAppId(mActivity, String.valueOf(app.getId()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("app_color", String.valueOf(app.getMaincolor()));
            } else {
                intent.setClass(mActivity, WSWorldShaking.class);
                intent.putExtra("app_style", new Gson().toJson(mSettings.getSettings().getStyle()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            // The request code is WSBaseActivity.RETURN_FROM_SUB_APP, and the current activity is
            // finished straight after the launch.
            mActivity.startActivityForResult(intent, WSBaseActivity.RETURN_FROM_SUB_APP);

            mActivity.finish();

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * After the popup closes, shows the voucher count dialog. Success is reported only when
     * data.newitems parses; a missing data or newitems reports onError instead.
     */
    private void handleVouchers(final JSONObject response) {
        SuccessPopup popup = SuccessPopup.newInstance(mActivity, mView, new SuccessPopup.SuccessCloseListener() {
            @Override
            public void onClosed() {
                try {
                    JSONObject data = response.getJSONObject("data");
                    showNewItemsVoucherDialog(data.getInt("newitems"));
                    if (mCallback != null)
                        mCallback.onSuccess();
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (mCallback != null)
                        mCallback.onError();
                }
            }
        });
        if (popup != null)
            popup.createPopUpWindow();
    }

    /**
     * Set in handleAutoLogin and replaced by the instance that mSessionCallback receives; getUser
     * clears it on error.
     */
    private SessionManager mSession;

    /**
     * Needs a "data" object. A session that is already active and logged in only shows a popup and
     * broadcasts ACTION_LOGGED_IN on "ws_session_observer". Otherwise the data is passed to
     * generateTokenFromREST.
     */
    private void handleAutoLogin(final JSONObject response) {
        try {
            final JSONObject data = response.getJSONObject("data");
            if (data != null) {
                mSession = SessionManager.getInstance();
                try {
                    // mSessionCallback is registered before either branch runs, so it is already
                    // in place when generateTokenFromREST is called.
                    mSession.clearCallback();
                    mSession.addCallback(mSessionCallback);
                    if (mSession.isSessionActive() && mSession.isLoggedIn()) {
                        GntLog.info(TAG, "Session active");
                        SuccessPopup popup = SuccessPopup.newInstance(mActivity, mView, () -> {
                            androidx.localbroadcastmanager.content.LocalBroadcastManager bm = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(mActivity);
                            Intent refresh = new Intent("ws_session_observer");
                            refresh.putExtra("session_action", WsConstants.ACTION_LOGGED_IN);
                            bm.sendBroadcast(refresh);
                            closeChildActivity();
                        });
                        if (popup != null)
                            popup.createPopUpWindow();
                    } else {
                        GntLog.info(TAG, "Session not active, perform auto login");
                        mSession.generateTokenFromREST(data);
                        mSession.activateFacebookAnalytics();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * When given a session manager with an active session, removes the "fcm_token" preference and
     * fetches the user. When given null, it clears the session held in mSession.
     */
    private SessionManager.SessionCallback mSessionCallback = new SessionManager.SessionCallback() {
        @Override
        public void call(SessionManager sessionManager) {
            if (sessionManager != null) {
                mSession = sessionManager;
                if (mSession.isSessionActive()) {
                    SharedPreferences prefs = AppUtils.getDefaultSharedPreferences(mActivity);
                    if (prefs != null)
                        prefs.edit().remove("fcm_token").apply();
                    getUser();
                }
            } else {
                mSession.clearSession();
            }
        }
    };

    /**
     * Asks for the user with return_posts=false. On success with a non-null user, it shows a popup
     * whose close sends the same ACTION_LOGGED_IN broadcast as handleAutoLogin, but it closes the
     * child activity right away rather than when the popup closes. A null user does nothing.
     */
    private void getUser() {
        androidx.collection.ArrayMap<String, String> params = new androidx.collection.ArrayMap<>();
        params.put("return_posts", "false");
        User.getUser(mActivity, params, new RequestManager.SimpleCallback<User>() {
            @Override
            public void onSuccess(User user) {
                if (user != null) {
                    SuccessPopup popup = SuccessPopup.newInstance(mActivity, mView, () -> {
                        androidx.localbroadcastmanager.content.LocalBroadcastManager bm = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(mActivity);
                        Intent refresh = new Intent("ws_session_observer");
                        refresh.putExtra("session_action", WsConstants.ACTION_LOGGED_IN);
                        bm.sendBroadcast(refresh);
                    });
                    if (popup != null)
                        popup.createPopUpWindow();
                    closeChildActivity();
                }
            }

            @Override
            public void onError(Throwable throwable) {
                // On failure the stored session is cleared and the child activity closed; no
                // Callback method is called on this path.
                if (throwable != null)
                    GntLog.error(TAG, throwable);
                if (mSession != null)
                    mSession.clearSession();
                closeChildActivity();
            }
        });
    }

    // Dispatches the response by its "type" field
    private void resolveType() {
        mSettings = DefaultSettings.getInstance();
        try {
            JSONObject jsonResponse = new JSONObject(mResponse);
            // Types other than the six below are ignored. Malformed JSON or a missing "type" is
            // only printed, with no callback.
            switch (jsonResponse.getString("type")) {
                case "board":
                    openBoard(jsonResponse);
                    break;
                case "channel":
                    openChannel(jsonResponse);
                    break;
                case "vouchergroup":
                    handleVouchers(jsonResponse);
                    break;
                case "session":
                    handleAutoLogin(jsonResponse);
                    break;
                case "content":
                    openContent(jsonResponse);
                    break;
                case "app":
                    resolveApp(jsonResponse);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses the strings by count: 1 uses the single strings, 0 uses the none strings with no
     * count argument, and any other value, for example 5, uses the general strings formatted with
     * 5.
     */
    private void showNewItemsVoucherDialog(int newItems) {
        if (mActivity != null) {
            String title = mActivity.getString(R.string.voucher_response_title);
            String message = mActivity.getString(R.string.voucher_response_text, newItems);
            if (newItems == 1) {
                title = mActivity.getString(R.string.voucher_response_title_single);
                message = mActivity.getString(R.string.voucher_response_text_single, newItems);
            } else if (newItems == 0) {
                title = mActivity.getString(R.string.voucher_response_title_none);
                message = mActivity.getString(R.string.voucher_response_text_none);
            }

            // Both buttons close the child activity and dismiss the dialog, so either choice ends
            // the flow the same way.
            DialogFactory.createOKDialog(mActivity, title, message, new DialogFactory.DialogClickListener() {
                @Override
                public void onNegativeClick(androidx.appcompat.app.AlertDialog dialog) {
                    dialog.dismiss();
                    closeChildActivity();
                }

                @Override
                public void onPositiveClick(androidx.appcompat.app.AlertDialog dialog) {
                    closeChildActivity();
                    dialog.dismiss();
                }
            }).show();
        }
    }

    /**
     * Uses the same count rules as the voucher dialog but with the content strings, for example 1
     * gives the single title and text.
     */
    private void showNewItemsContentDialog(int newItems) {
        if (mActivity != null) {
            String title = mActivity.getString(R.string.content_response_title);
            String message = mActivity.getString(R.string.content_response_text, newItems);
            if (newItems == 1) {
                title = mActivity.getString(R.string.content_response_title_single);
                message = mActivity.getString(R.string.content_response_text_single, newItems);
            } else if (newItems == 0) {
                title = mActivity.getString(R.string.content_response_title_none);
                message = mActivity.getString(R.string.content_response_text_none);
            }

            DialogFactory.createOKDialog(mActivity, title, message, new DialogFactory.DialogClickListener() {
                @Override
                public void onNegativeClick(androidx.appcompat.app.AlertDialog dialog) {
                    closeChildActivity();
                    dialog.dismiss();
                }

                @Override
                public void onPositiveClick(androidx.appcompat.app.AlertDialog dialog) {
                    closeChildActivity();
                    dialog.dismiss();
                }
            }).show();
        }
    }

    public interface Callback {
        void onSuccess();

        void onError();
    }

}
