/*
 * Provides a screen for writing a text message and then posting it to a channel or a board, or
 * handing it back to the calling activity. The send button first checks the session and that the
 * text is not empty. It then either starts a sequence activity, whose reply comes back through a
 * local "composer" broadcast carrying screen name and tag, or goes straight to sendMessage.
 * sendMessage chooses between returning the text as an activity result, asking the auto-feature
 * question, or calling startTextUpload, which posts encoded form parameters through ApiClient or
 * WsApi. A board post that fails is saved as an error-state UploadData through ItemViewModel,
 * while view-mode, toolbar and keyboard helpers keep the layout usable around the system bars and
 * the soft keyboard.
 */
package com.ixlelio.wsutils.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.collection.ArrayMap;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.DialogFactory;
import com.ixlelio.gntutils.GntLog;
import com.ixlelio.gntutils.ThemeUtils;
import com.ixlelio.gntutils.ToastUtils;
import com.ixlelio.gntutils.network.RequestManager;
import com.ixlelio.gntutils.widgets.GNTEditText;
import com.ixlelio.gntutils.widgets.GNTToolbar;
import com.ixlelio.gntutils.widgets.WSDrawable;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WSFragmentActivity;
import com.ixlelio.wsutils.WSSequenceActivity;
import com.ixlelio.wsutils.ApiClient;
import com.ixlelio.wsutils.WsApi;
import com.ixlelio.wsutils.adapters2.DialogHelper;
import com.ixlelio.wsutils.base.BaseFragment;
import com.ixlelio.wsutils.database.upload.UploadData;
import com.ixlelio.wsutils.objects.RemoteSettings;
import com.ixlelio.wsutils.objects.Sequence;
import com.ixlelio.wsutils.session.SessionManager;
import com.ixlelio.wsutils.toast.IconToast;
import com.ixlelio.wsutils.viewmodel.ItemViewModel;

import java.io.UnsupportedEncodingException;

import javax.net.ssl.HttpsURLConnection;

/**
 * Listens for system UI visibility changes so the chosen view mode can be applied again whenever
 * the system brings the bars back.
 */
public class WSMessageComposerFragment extends BaseFragment implements View.OnSystemUiVisibilityChangeListener {

    private static final String TAG = WSMessageComposerFragment.class.getName();
    /**
     * Keyboard-height estimates at or below this many pixels are treated as no keyboard.
     */
    private final int MIN_KEYBOARD_HEIGHT_PX = 150;
    private ProgressDialog mProgressDialog;
    private View mView;
    /**
     * "1" and "0" are the string flag values written into the autofeature request parameter and
     * onto UploadData.
     */
    private String mEnabled = "1";
    private String mDisabled = "0";
    /**
     * Starts disabled and changes only through mDialogCallback, so a post sent without the
     * auto-feature dialog always carries "0".
     */
    private String mAutoFeature =  mDisabled;
    /**
     * When true, sendMessage shows the auto-feature dialog instead of uploading directly.
     */
    private boolean mIsAutoFeature = false;
    /**
     * Set by the factories or in onCreateView; it controls the toolbar back icon, early keyboard
     * focus, the sequence action name and whether the activity finishes after a sequence starts.
     */
    private boolean mStandAlone = false;
    private GNTEditText mComposeMessage;
    private DefaultSettings mSettings;
    private String mColor = "";
    /**
     * startTextUpload only recognises "ws_board" and "ws_channel"; with any other value it posts
     * nothing.
     */
    private String mSupportedType = "ws_board";
    /**
     * A null or empty container makes sendMessage return the text to the activity instead of
     * uploading it.
     */
    private String mContainer;
    private RemoteSettings mRemoteSettings;
    private ItemViewModel mViewModel;
    /**
     * Built just before a board post and saved only if that post fails.
     */
    private UploadData mData;
    private String mMessageKey;
    private WSProducerMultiPageFragment.OnCameraIconClickListener mOnCameraClickListener;
    private WSBaseCameraFragment.VIEW_MODE mViewMode;
    /**
     * mScreenName and mTag stay empty unless a "composer" sequence broadcast has filled them.
     */
    private String mScreenName = "";
    private String mTag = "";
    private ScrollView mScrollView;
    private GNTToolbar mToolbar;
    private TextView mButtonSend;
    /**
     * Obtained in onCreateView only when an activity is attached; while it is null, successful
     * uploads send no "ws_upload_observer" broadcast.
     */
    private LocalBroadcastManager mBroadCaster;


    /**
     * Both answers start the upload and differ only in the autofeature flag sent. Unlike the
     * direct path in sendMessage, neither answer shows the board approval dialog.
     */
    private DialogHelper.ConfirmationCallback mDialogCallback = new DialogHelper.ConfirmationCallback() {
        @Override
        public void onPositiveClick(AlertDialog dialog) {
            mAutoFeature = mEnabled;
            startTextUpload();
        }

        @Override
        public void onNegativeClick(AlertDialog dialog) {
            mAutoFeature = mDisabled;
            startTextUpload();
        }
    };


    public WSMessageComposerFragment() {
    }

    /**
     * Casting to LinearLayout.LayoutParams assumes the camera icon sits in a LinearLayout. Any
     * exception, such as a missing view, is printed and the margin is left unchanged.
     */
    private void adaptViewToKeyBoard(int keyboardHeight) {
        try {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mView.findViewById(R.id.icon_camera).getLayoutParams();
            params.bottomMargin = keyboardHeight;
            mView.findViewById(R.id.icon_camera).setLayoutParams(params);
        } catch (Exception e) { e.printStackTrace(); }
    }

    private void addKeyBoardListener() {
        try {
            // Registered once from onCreateView. It runs on every layout pass, so the margin is
            // recomputed each time the keyboard opens or closes.
            mView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // keeps the camera icon above the soft keyboard
                    Point displaySize = new Point();
                    mActivity.getWindowManager().getDefaultDisplay().getSize(displaySize);
                    Rect rect = new Rect();
                    mView.getWindowVisibleDisplayFrame(rect);
                    // The estimate compares the full display height with the fragment's own view
                    // height, not with the visible frame.
                    int estimatedKeyboardHeight = displaySize.y - mView.getHeight();
                    // Worked example: display height 2000 and view height 1200 give 800, which is
                    // above the 150 pixel threshold and is used as the margin in pixels. Anything at
                    // or below the threshold counts as no keyboard and gives a margin of 0.
                    int bottomMargin = estimatedKeyboardHeight > MIN_KEYBOARD_HEIGHT_PX ? estimatedKeyboardHeight : 0;
                    adaptViewToKeyBoard(bottomMargin);
                }
            });
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Only boards get this dialog. It appears as soon as the upload has been started, before any
     * server reply. OK closes the activity, or falls back to onBackPressed when no activity is
     * attached; the negative button only dismisses the dialog.
     */
    private void createUploadSuccessDialogForBoards() {
        if (mSupportedType.equals("ws_board")) {
            DialogFactory.createOKDialog(
                    mActivity,
                    getString(R.string.admin_approve_title),
                    getString(R.string.admin_approve_txt),
                    new DialogFactory.DialogClickListener() {
                        @Override
                        public void onPositiveClick(AlertDialog dialog) {
                            dialog.dismiss();
                            if(mActivity != null) {
                                mActivity.finish();
                            } else {
                                onBackPressed();
                            }
                        }

                        @Override
                        public void onNegativeClick(AlertDialog dialog) {
                            dialog.dismiss();
                        }
                    }
            ).show();
        }
    }

    /**
     * Runs after the session and empty-text checks. With the init_sequence resource enabled on a
     * board, the text goes to the sequence activity as its description instead of being sent. The
     * "camera" action is used when the composer stands alone, which also finishes this activity,
     * so the reply is not handled by this fragment's "composer" branch.
     */
    final void handleSequence() {
        if(getResources().getBoolean(R.bool.init_sequence) && mSupportedType.equals("ws_board")) {
            // The button is disabled only while initSequence runs and is enabled again right after
            // it returns.
            mButtonSend.setEnabled(false);
            mButtonSend.setText(R.string.button_next);
            Sequence sequence = new Sequence();
            sequence.setType(WSSequenceActivity.TYPE_SCRENNNAME);
            sequence.setDescription(mComposeMessage.getText().toString());
            String action = "composer";
            if(mStandAlone) {
                action = "camera";
            }
            WSSequenceActivity.initSequence(mActivity, sequence, action);
            mButtonSend.setEnabled(true);
            if(mStandAlone && mActivity != null) {
                mActivity.finish();
            }
        } else {
            // sendMessage dismisses this dialog as its first step, so it is visible only during
            // the synchronous part of that call.
            mProgressDialog = ProgressDialog.show(getContext(), null, getString(R.string.message_sending), true);
            sendMessage();
        }
    }

    /**
     * Called from onResume and from every system UI visibility change, which hides the bars again
     * after the system shows them. A null mode, or any mode other than the two hiding ones,
     * changes nothing.
     */
    private void handleViewMode() {
        if(mActivity != null && mViewMode != null) {
            switch (mViewMode) {
                case HIDE_STATUS_AND_NAV:
                    ThemeUtils.hideStatusBarAndNavBar(mActivity);
                break;
                case HIDE_STATUS:
                    ThemeUtils.hideStatusBar(mActivity);
                break;
                default:
                break;
            }
        }
    }

    /**
     * Returns true when the field holds text and false when it is exactly empty. In the false case
     * it also dismisses any progress dialog and shows a toast. Text made only of spaces counts as
     * not empty.
     */
    final boolean isMessageIsEmpty() {
        if(mComposeMessage.getText().toString().equals("")) {
            if(mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
            ToastUtils.showToast(getContext(), getString(R.string.message_empty), Toast.LENGTH_SHORT);
            return false;
        }
        return true;
    }

    /**
     * settings must not be null, since its container, flags and media switches are read here. When
     * picture, video and SPIC are all disabled, the composer is the only input, so it becomes
     * stand-alone and hides both bars, overriding the viewMode argument.
     */
    public static WSMessageComposerFragment newInstance(RemoteSettings settings, WSBaseCameraFragment.VIEW_MODE viewMode, String colorId, String supportedType, String messageKey, WSProducerMultiPageFragment.OnCameraIconClickListener listener) {
        WSMessageComposerFragment composerFragment = new WSMessageComposerFragment();
        composerFragment.setRemoteSettings(settings);
        composerFragment.setContainer(settings.getContainer());
        composerFragment.setViewMode(viewMode);
        composerFragment.setIsAutoFeature(settings.isAutoFeature());
        composerFragment.setColor(colorId);
        composerFragment.setSupportedType(supportedType);
        composerFragment.setMessageKey(messageKey);
        composerFragment.setOnCameraClickListener(listener);

        if(!settings.getRemote().getPIC().isEnabled() && !settings.getRemote().getVID().isEnabled() && !settings.getRemote().getSPIC().isEnabled()) {
            composerFragment.setIsStandAlone(true);
            composerFragment.setViewMode(WSBaseCameraFragment.VIEW_MODE.HIDE_STATUS_AND_NAV);
        }
        return composerFragment;
    }

    /**
     * No container or remote settings are set. As a result sendMessage returns the text as an
     * activity result, and no camera icon is shown.
     */
    public static WSMessageComposerFragment newInstance(String colorId, String supportedType, String messageKey) {
        WSMessageComposerFragment composerFragment = new WSMessageComposerFragment();
        composerFragment.setColor(colorId);
        composerFragment.setSupportedType(supportedType);
        composerFragment.setMessageKey(messageKey);
        composerFragment.setIsStandAlone(true);
        composerFragment.setViewMode(WSBaseCameraFragment.VIEW_MODE.HIDE_STATUS);
        return composerFragment;
    }

    /**
     * Registered in onCreate and removed in onDestroy. The filter accepts three actions, but the
     * receiver acts only on "composer".
     */
    private void registerSequenceObserver() {
        IntentFilter filter = new IntentFilter("ws_sequence_observer");
        filter.addAction("camera");
        filter.addAction("composer");
        try {
            LocalBroadcastManager.getInstance(mActivity).registerReceiver(mSequenceObserver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Has three outcomes: return the text to the activity, ask the auto-feature question, or
     * upload straight away. Every exception is printed and otherwise ignored.
     */
    private void sendMessage() {
        try {
            if(mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
            if(mContainer == null || mContainer.isEmpty()) {
                // without a container the message is handed back to the calling activity
                if(mActivity != null) {
                    AppUtils.hideSoftKeyboard(mActivity, mComposeMessage);
                    // The extras carry the raw text together with any screen name and tag set by a
                    // sequence; both are empty strings when no sequence ran.
                    Intent intent = new Intent();
                    intent.putExtra("key_producer_message", mComposeMessage.getText().toString());
                    intent.putExtra("key_producer_screenname", mScreenName);
                    intent.putExtra("tag", mTag);
                    mActivity.setResult(Activity.RESULT_OK,intent);
                    mActivity.finish();
                }
            } else {
                // In this branch the dialog answer sets mAutoFeature and starts the upload through
                // mDialogCallback.
                if(mIsAutoFeature) {
                    DialogHelper.showAutoFeatureDialog(mActivity, null, mDialogCallback);
                } else {
                    startTextUpload();
                    createUploadSuccessDialogForBoards();
                }
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * For channels, a tap opens the camera activity with the same key, settings, colour and type,
     * and then closes the composer. For other types it only forwards the tap to the listener, and
     * does nothing if no listener was set.
     */
    private void setCamIcon() {
        Button camIcon = (Button) mView.findViewById(R.id.icon_camera);
        camIcon.setVisibility(View.VISIBLE);
        camIcon.setOnClickListener(view -> {
            if(mSupportedType.equals("ws_channel")) {
                WSFragmentActivity.launchCamera(mActivity, mMessageKey, "", mRemoteSettings, mColor, mSupportedType);
                if(mActivity != null) {
                    mActivity.finish();
                }
            } else {
                if(mOnCameraClickListener != null) {
                    mOnCameraClickListener.onClick();
                }
            }
        });
    }

    /**
     * Describes this text post for the local store: the container, type "TXT", the given state,
     * the current auto-feature flag and the text. updateDatabase later saves it with the error
     * state.
     */
    private void setDatabaseData(int state) {
        mData = new UploadData(mContainer, "TXT");
        mData.setState(state);
        mData.setAutofeature(mAutoFeature);
        mData.setDescription(mComposeMessage.getText().toString());
    }

    /**
     * Shared parameters are the encoded description, screen name and tag. The type then adds its
     * own fields and picks the API call.
     */
    private void startTextUpload() {
        ArrayMap<String, String> params = new ArrayMap<>();
        if(mComposeMessage != null) {
            // Description, screen name and tag are encoded before sending.
            params.put("description", AppUtils.encodeDescription(mComposeMessage.getText().toString()));
        }
        params.put("screenname", AppUtils.encodeDescription(mScreenName));
        params.put("tag", AppUtils.encodeDescription(mTag));
        switch (mSupportedType) {
            case "ws_channel":{
                // A null key is replaced by "" in the field itself, so later posts from this
                // fragment also see "".
                if(mMessageKey == null) {
                    mMessageKey = "";
                }
                // The channel id is sent both as a form parameter and as the container argument.
                params.put("channel", mContainer);
                // The unencoded text is passed separately from the encoded description parameter.
                String message = mComposeMessage.getText().toString();
                ApiClient.postMessage(
                        getContext(), mContainer, message, mMessageKey, mColor, params, new RequestManager.VolleyCallback<String>() {
                            @Override
                            public void onSuccess(String volleyResponse) {
                                if(volleyResponse != null){
                                    GntLog.i(TAG,"Response: "+ volleyResponse);
                                }
                                // On success the screen closes first, then upload listeners are
                                // told a text was sent through the "upload_text" extra.
                                AppUtils.hideSoftKeyboard(mActivity, mComposeMessage);
                                if(mActivity != null) {
                                    mActivity.finish();
                                } else {
                                    onBackPressed();
                                }
                                if (mBroadCaster != null) {
                                    Intent messageIntent = new Intent("ws_upload_observer");
                                    messageIntent.putExtra("upload_text",true);
                                    mBroadCaster.sendBroadcast(messageIntent);
                                }
                            }

                            @Override
                            public void onError(VolleyError error) {
                                // Errors with no network response, such as timeouts, leave the
                                // screen open and show the failure toast.
                                if(error != null && error.networkResponse != null) {
                                    GntLog.e(TAG,"Error: "+ error);
                                    AppUtils.hideSoftKeyboard(mActivity, mComposeMessage);
                                    if(mActivity != null) {
                                        mActivity.finish();
                                    } else {
                                        onBackPressed();
                                    }
                                    try {
                                        int statusCode = error.networkResponse.statusCode;
                                        // The body bytes are decoded as UTF-8. If that charset is
                                        // reported unsupported, the catch below skips the
                                        // duplicate check and the failure toast is shown.
                                        String errorMessage = new String(error.networkResponse.data, "UTF-8");
                                        GntLog.e(errorMessage);
                                        // Only a 400 whose body contains "Duplicate Message" shows
                                        // its own toast and ends here. Everything else, including
                                        // other 400 bodies, empty bodies and decoding failures,
                                        // falls through to the failure IconToast.
                                        if(!errorMessage.isEmpty() && getContext() != null
                                                && statusCode == HttpsURLConnection.HTTP_BAD_REQUEST) {
                                            if (errorMessage.contains("Duplicate Message")) {
                                                ToastUtils.showToast(mActivity, getString(R.string.duplicate_message), Toast.LENGTH_LONG);
                                                return;
                                            }
                                        }
                                    } catch (UnsupportedEncodingException ignored) {
                                    }
                                    new IconToast(getContext(), false);
                                } else {
                                    new IconToast(getContext(), false);
                                }
                            }
                        }
                );
            }
            break;
            case "ws_board":{
                // Board posts add the auto-feature flag, the container id and postasboard "1".
                params.put("autofeature", mAutoFeature);
                params.put("container_id", mContainer);
                params.put("postasboard", "1");
                // The IN_PROGRESS record exists only in memory; it is written through the view
                // model only in onError.
                setDatabaseData(UploadData.IN_PROGRESS);
                WsApi.postText(getContext(), params, new RequestManager.SimpleCallback<String>() {
                    @Override
                    public void onSuccess(String volleyResponse) {
                        if (volleyResponse != null) {
                            GntLog.i(TAG, "Response: " + volleyResponse);
                        }
                        // Unlike the channel path, success clears the field and keeps the screen
                        // open. It then broadcasts without extras and shows the success toast.
                        mComposeMessage.setText("");
                        AppUtils.hideSoftKeyboard(mActivity, mComposeMessage);
                        if (mBroadCaster != null) {
                            Intent messageIntent = new Intent("ws_upload_observer");
                            mBroadCaster.sendBroadcast(messageIntent);
                        }
                        new IconToast(getContext(), true);
                    }

                    @Override
                    public void onError(Throwable error) {
                        if (error != null) {
                            GntLog.e(TAG, "Error: " + error);
                        }
                        // Saves the failed post with the error state before closing the keyboard
                        // and showing the failure toast.
                        updateDatabase();
                        AppUtils.hideSoftKeyboard(mActivity, mComposeMessage);
                        new IconToast(getContext(), false);
                    }
                });
            }
            break;
            default:break;
        }
    }

    private void unregisterSequenceObserver() {
        try {
            LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mSequenceObserver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Nothing is saved when no board post has built a record, or when the view model could not be
     * created in onCreate.
     */
    private void updateDatabase() {
        if(mData != null && mViewModel != null) {
            mData.setState(UploadData.ERROR);
            mViewModel.insert(mData);
        }
    }
    public void hideKeyBoard() {
        AppUtils.hideSoftKeyboard(mActivity, mComposeMessage);
    }

    @Override
    public void onBackPressed() {
        if(mActivity != null) {
            AppUtils.hideSoftKeyboard(mActivity, mComposeMessage);
            Intent intent = new Intent();
            mActivity.setResult(Activity.RESULT_CANCELED, intent);
            mActivity.finish();
        } else {
            super.onBackPressed();
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSettings = DefaultSettings.getInstance();
        // The sequence receiver is registered here, before the view exists, and is matched by the
        // unregister call in onDestroy.
        registerSequenceObserver();
        try {
            // Scoped to this fragment; a failure is printed and leaves mViewModel null, which
            // turns off the error-state saving.
            mViewModel = ViewModelProviders.of(this).get(ItemViewModel.class);
        } catch (Exception e){e.printStackTrace();}
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // All setup below sits in one try block, so an exception stops the remaining steps and
            // the view is returned as far as it got.
            mView = inflater.inflate(R.layout.fragment_message_composer, container, false);
            if(mActivity != null) {
                mBroadCaster = LocalBroadcastManager.getInstance(mActivity);
            }
            mView.setOnSystemUiVisibilityChangeListener(this);
            mScrollView = (ScrollView) mView.findViewById(R.id.scroll_view);
            View root_view = mView.findViewById(R.id.root_layout);
            View child_layout = mView.findViewById(R.id.child_layout);
            mComposeMessage = (GNTEditText) mView.findViewById(R.id.message);
            mComposeMessage.setHint(AppUtils.getPoliteText(getContext(), R.string.polite_enter_text_hint, R.string.enter_text_hint));
            mButtonSend = (TextView) mView.findViewById(R.id.button_app_bar);
            // Uses the same condition as handleSequence, so the button reads "next" exactly when
            // pressing it starts a sequence.
            if(getResources().getBoolean(R.bool.init_sequence)
                    && mSupportedType.equals("ws_board")) {
                mButtonSend.setText(R.string.button_next);
            }
            if(mRemoteSettings != null) {
                if(mRemoteSettings.getRemote().getPIC().isEnabled()) {
                    setCamIcon();
                }
                // Writes this fragment's container back into the shared settings object.
                mRemoteSettings.setContainer(mContainer);
                // Writes the auto-feature setting back into the shared RemoteSettings, the
                // same object later passed on when launching the camera.
                mRemoteSettings.setAutoFeature(mIsAutoFeature);
            }
            // An active session goes on to the empty-text check and handleSequence. An inactive
            // session, or no SessionManager at all, opens the login dialog. With no connection
            // nothing happens.
            mButtonSend.setOnClickListener(v -> {
                SessionManager sessionManager = SessionManager.getInstance();
                if(sessionManager != null) {
                    sessionManager.isSessionActiveAndTokenRefreshed(new SessionManager.ConnectionListener() {
                        @Override
                        public void isActive() {
                            if(!isMessageIsEmpty()) return;
                            handleSequence();
                        }

                        @Override
                        public void isNotActive() {
                            DialogHelper.showLoginDialog(mActivity);
                        }

                        @Override
                        public void noConnection() {

                        }
                    });
                } else {
                    DialogHelper.showLoginDialog(mActivity);
                }
            });
            if(mSettings != null) {
                // LIGHT paints the field, root and child layouts in the primary colour and uses
                // the icon text colour. WHITE sets only the text and hint colours. Any other
                // scheme paints the backgrounds but keeps the default text colour.
                DefaultSettings.ColorScheme scheme = mSettings.getSettings().getStyle().getAppearance().getColor_scheme();
                DefaultSettings.AppColors colors = mSettings.getSettings().getStyle().getColors();
                mComposeMessage.setHintTextColor(colors.getText_hint_color());
                if (scheme.equals(DefaultSettings.ColorScheme.LIGHT)){
                    mComposeMessage.setBackgroundColor(colors.getPrimary_color());
                    root_view.setBackground(new ColorDrawable(colors.getPrimary_color()));
                    child_layout.setBackground(new ColorDrawable(colors.getPrimary_color()));
                    mComposeMessage.setTextColor(colors.getText_icons_color());
                }
                else if (scheme.equals(DefaultSettings.ColorScheme.WHITE)){
                    mComposeMessage.setTextColor(colors.getPrimary_text_color());
                    mComposeMessage.setHintTextColor(colors.getText_hint_color());
                } else {
                    mComposeMessage.setBackgroundColor(colors.getPrimary_color());
                    root_view.setBackground(new ColorDrawable(colors.getPrimary_color()));
                    child_layout.setBackground(new ColorDrawable(colors.getPrimary_color()));
                }
            }
            // Runs before the stand-alone check just below, so a composer that becomes stand-alone
            // there gets its back icon only when updateViewOnPageSelected calls setToolBar again.
            setToolBar();
            // A text input at position 0 alongside any enabled media type also makes the composer
            // stand-alone.
            if(mRemoteSettings != null && mRemoteSettings.getRemote().getTXT().getPosition() == 0 &&
                    (mRemoteSettings.getRemote().getPIC().isEnabled() || mRemoteSettings.getRemote().getSPIC().isEnabled() || mRemoteSettings.getRemote().getVID().isEnabled())) {
                mStandAlone = true;
            }
            // Channels and stand-alone composers take focus straight away, but only on Android P
            // and later.
            if(mSupportedType.equals("ws_channel")|mStandAlone) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
                    mView.findViewById(R.id.scroll_view).requestFocus();
                    mComposeMessage.requestFocus();
                }
            }
            addKeyBoardListener();
        } catch (Exception e) { e.printStackTrace(); }
        return mView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the receiver registered in onCreate, so no "composer" broadcast reaches this
        // fragment after it is destroyed.
        unregisterSequenceObserver();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides the bars again on each resume, since the system may have shown them while the
        // fragment was paused.
        handleViewMode();
    }
    /**
     * Only the "composer" action is handled. The "sequence" extra is parsed as JSON into a
     * Sequence to take its screen name and tag. If the extra is missing or fails to parse, the
     * previous values stay, and sendMessage still runs.
     */
    private BroadcastReceiver mSequenceObserver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent != null && intent.getAction() != null){
                if(intent.getAction().equals("composer")){
                    try {
                        Sequence sequence = new Gson().fromJson(intent.getStringExtra("sequence"), Sequence.class);
                        mScreenName = sequence.getScreenName();
                        mTag = sequence.getTag();
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    sendMessage();
                }
            }
        }
    };

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        handleViewMode();
    }

    public void setColor(String color) {
        this.mColor = color;
    }

    /**
     * Must be set before onCreateView, which copies it into the remote settings.
     */
    public void setContainer(String container){
        this.mContainer = container;
    }

    /**
     * Also pushed into mRemoteSettings in onCreateView, so it needs to be set before the view is
     * created.
     */
    public void setIsAutoFeature(boolean autoFeature) {
       this.mIsAutoFeature = autoFeature;
    }

    /**
     * onCreateView may switch this on later based on the remote settings; nothing shown switches
     * it off.
     */
    public void setIsStandAlone(boolean isStandAlone) {
        this.mStandAlone = isStandAlone;
    }

    public void setMessageKey(String messageKey) { this.mMessageKey = messageKey; }

    public void setOnCameraClickListener(WSProducerMultiPageFragment.OnCameraIconClickListener listener) { mOnCameraClickListener = listener; }

    public void setRemoteSettings(RemoteSettings settings){
        this.mRemoteSettings = settings;
    }

    public void setSupportedType(String type) { this.mSupportedType = type; }

    /**
     * Returns early when the fragment is not attached. Otherwise it installs the fragment's
     * toolbar as the action bar, with no title and, from Lollipop on, no elevation.
     */
    protected void setToolBar() {
        if (!isAdded())
            return;
        mToolbar = (GNTToolbar) mView.findViewById(R.id.toolbar);
        mActivity.setSupportActionBar(mToolbar);
        ActionBar actionBar = mActivity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("");
            actionBar.setDisplayShowTitleEnabled(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mToolbar.setElevation(0);
        }
        mToolbar.bringToFront();

        // The stand-alone back icon first deletes the stored gallery image path, then behaves like
        // a normal back press.
        if (mStandAlone){
            mToolbar.setNavigationIcon(new WSDrawable(getContext()).getLayerDrawable((R.drawable.icon_back)));
            mToolbar.setNavigationOnClickListener(v -> {
                WSBaseCameraFragment.deleteGalleryImagePath(getContext());
                onBackPressed();
            });
        }
    }

    public void setViewMode(WSBaseCameraFragment.VIEW_MODE viewMode) {
        this.mViewMode = viewMode;
    }

    /**
     * Keyboard focus on the scroll view and then the text field is requested only on Android P and
     * later.
     */
    void showSoftKeyBoard() {
        AppUtils.showSoftKeyboard(mActivity, mComposeMessage);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
            mView.findViewById(R.id.scroll_view).requestFocus();
            mComposeMessage.requestFocus();
        }
    }

    /**
     * Installs the toolbar again and opens the keyboard, so the page picks up any stand-alone
     * change made after the first setToolBar call.
     */
    public void updateViewOnPageSelected() {
        setToolBar();
        showSoftKeyBoard();
    }
}
