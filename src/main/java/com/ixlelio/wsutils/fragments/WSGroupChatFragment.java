/*
 * Shows one chat channel's messages in a list and lets a logged-in user post to it and choose a
 * background image. On each start a session check either shows a login prompt or loads messages:
 * when offline from a JSON copy kept in preferences, and when online from a channel request. A
 * successful request attaches a Realtime Database listener under messages/<channel id>/ that
 * appends each message it reports. Each append scrolls to the end and saves up to the newest 100
 * messages for offline use. Sending runs a network and session check, then a post request that
 * detaches the send button's click listener until the request returns, while static helpers keep
 * the background path in per-package preferences.
 */
package com.ixlelio.wsutils.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.android.volley.VolleyError;
import com.google.firebase.FirebaseApp;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseException;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.GntLog;
import com.ixlelio.gntutils.ThemeUtils;
import com.ixlelio.gntutils.ToastUtils;
import com.ixlelio.gntutils.permission.PermissionHelper;
import com.ixlelio.gntutils.network.RequestManager;
import com.ixlelio.gntutils.widgets.GNTProgressBar;
import com.ixlelio.gntutils.widgets.GNTRecyclerView;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.ApiClient;
import com.ixlelio.wsutils.adapters.MessageListAdapter;
import com.ixlelio.wsutils.WsApi;
import com.ixlelio.wsutils.base.BaseFragment;
import com.ixlelio.wsutils.login.WSLoginActivity;
import com.ixlelio.wsutils.objects.Channel;
import com.ixlelio.wsutils.objects.Message;
import com.ixlelio.wsutils.objects.User;
import com.ixlelio.wsutils.session.SessionManager;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class WSGroupChatFragment extends BaseFragment {
    private final String TAG = WSGroupChatFragment.class.getCanonicalName();
    /**
     * Prefix of the preference key for the background path. The package name is appended to it,
     * and the same package name also names the preference file.
     */
    private static final String CHAT_BACKGROUND = "chat_background";

    private MessageListAdapter mChatAdapter;
    private LinearLayoutManager mLayoutManager;

    /**
     * Messages from the last channel request. It is replaced only when a response carries at least
     * one message, and is checked afterwards to decide whether to schedule the empty-view timeout.
     */
    private ArrayList<Message> mMessages;
    /**
     * Channel whose messages are shown. It must be set before onCreate, because the database path
     * is built from it there, once.
     */
    private String mChannelId;

    private ProgressWheel mLoadingWheel;
    private TextView mEmptyView;
    private RelativeLayout mLoginView;
    private GNTRecyclerView mRecyclerView;
    private ImageView mBackgroundImage;

    private RelativeLayout mChatInputLayout;
    private EditText mMessageContent;
    private ImageView mButtonSend;
    private Gson mGson;
    private GNTProgressBar mProgressBar;

    /**
     * Milliseconds to wait after a request returns no messages before the loading wheel gives way
     * to the empty view.
     */
    private static int DELAY = 4000;
    /**
     * Created when the empty-view timeout is scheduled and cleared by removeBackgroundTask. It is
     * not cleared after the timeout has run.
     */
    private Handler mHandler;

    /**
     * Current user handed to the adapter. It can stay null if reading it throws, in which case
     * onStart reads it again before loading.
     */
    private User mMe;

    private DefaultSettings mSettings;
    /**
     * When true, the adapter receives the flag and the empty view gets a top margin taken from the
     * settings.
     */
    private boolean mHasTopMargin = false;
    /**
     * Reference to messages/<channel id>/ built in onCreate. It stays null if that setup threw,
     * and then no live listener is ever attached.
     */
    private DatabaseReference mDatabase;

    /**
     * Receives the messages added to the channel.
     */
    private ChildEventListener mChildEventListener = new ChildEventListener() {

        @Override
        public void onChildMoved(DataSnapshot dataSnapshot, String prevChildKey) {
        }

        @Override
        public void onChildChanged(DataSnapshot dataSnapshot, String prevChildKey) {
        }

        // Realtime Database calls this once for each existing child when the listener is attached,
        // and again for each later one. Each child is converted to a Message and appended, and any
        // conversion or display failure is only printed.
        @Override
        public void onChildAdded(DataSnapshot dataSnapshot, String prevChildKey) {
            try {
                Message message = dataSnapshot.getValue(Message.class);
                addMessage(message);
                // Cancelling here keeps the pending timeout from switching to the empty state
                // after content has arrived.
                removeBackgroundTask();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
        }

        @Override
        public void onChildRemoved(DataSnapshot dataSnapshot) {
        }
    };

    /**
     * Receives the result of the online channel request started by loadLastMessages. It fills the
     * adapter, attaches the live listener and, when nothing was fetched, schedules the empty-view
     * timeout.
     */
    private RequestManager.SimpleCallback<Channel> mChannelIdCallBack = new RequestManager.SimpleCallback<Channel>() {
        @Override
        public void onSuccess(Channel response) {
            try {
                // Only a response with at least one message replaces the adapter contents. The
                // list is then scrolled to its last position and saved for offline use.
                if (response != null && response.getObjects().size() > 0) {
                    GntLog.i(TAG, response.getObjects().toString());
                    mMessages = response.getObjects();
                    if (mMessages != null && mMessages.size() > 0) {
                        mMessages.remove(mMessages.size() - 1);
                    }
                    mChatAdapter.clear();
                    mChatAdapter.addAll(mMessages);
                    mChatAdapter.notifyDataSetChanged();
                    mRecyclerView.scrollToPosition(mMessages.size() - 1);
                    saveLastMessages();

                }

                // The live listener is attached after the initial list is in place, whether or not
                // messages were fetched. Without a database reference no listener will hide the
                // wheel, so it is hidden here.
                if (mDatabase != null) {
                    mDatabase.addChildEventListener(mChildEventListener);
                } else {
                    mLoadingWheel.setVisibility(View.GONE);
                }

                // Example: a first response with an empty list leaves mMessages null, so the
                // runnable is posted and hides the wheel after 4000 ms unless onChildAdded cancels
                // it first.
                if (mMessages == null || (mMessages != null && mMessages.size() == 0)) {
                    mHandler = new Handler();
                    try {
                        mHandler.postDelayed(mRunnableCode, DELAY);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                // Any failure while applying the response ends loading and falls back to the empty
                // view.
                e.printStackTrace();
                mLoadingWheel.setVisibility(View.GONE);
                mRecyclerView.setEmptyView(mEmptyView);
            }
        }

        @Override
        public void onError(Throwable error) {
            // A failed request ends loading the same way, with the error only printed.
            error.printStackTrace();
            mLoadingWheel.setVisibility(View.GONE);
            mRecyclerView.setEmptyView(mEmptyView);
        }
    };

    private Runnable mRunnableCode = new Runnable() {
        @Override
        public void run() {
            // Body of the empty-view timeout: it ends loading and sets the empty view on the list.
            mLoadingWheel.setVisibility(View.GONE);
            mRecyclerView.setEmptyView(mEmptyView);
        }
    };

    private InputFilter mFilter = new InputFilter() {
        boolean mCanEnterSpace = false;
        @Override public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            if (mMessageContent.getText().toString().equals("")) {
                mCanEnterSpace = false;
            }
            StringBuilder filtered = new StringBuilder();
            for (int i = start; i < end; i++) {
                char character = source.charAt(i);
                if (Character.isLetterOrDigit(character) || character == '_') {
                    filtered.append(character);
                    mCanEnterSpace = true;
                }
                if (Character.isWhitespace(character) && mCanEnterSpace) {
                    filtered.append(character);
                }
            }
            return filtered.toString();
        }
    };

    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private View.OnLayoutChangeListener mOnLayoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // Keeps the newest message in view whenever the list's layout bounds change.
            mRecyclerView.scrollToPosition(mChatAdapter.getAll().size() - 1);
        }
    };

    private View.OnClickListener mOnButtonSendClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The network and session checks happen in checkSession, which calls sendMessage only
            // for an active session.
            postMessage();
            checkSession();
        }

        private void postMessage() {
            if (mMessageContent.getText().toString().equals("")) {
            }
        }
    };

    public WSGroupChatFragment() {
        // Registers for options-menu callbacks so that the gallery item from camera_menu is added.
        setHasOptionsMenu(true);
    }

    /**
     * Sets the channel and the margin flag on the new instance before it is returned, so onCreate
     * and onCreateView both see them.
     */
    public static WSGroupChatFragment newInstance(String channelId, boolean hasTopMargin) {
        WSGroupChatFragment fragment = new WSGroupChatFragment();
        fragment.setChannelId(channelId);
        fragment.setHasTopMargin(hasTopMargin);
        return fragment;
    }

    public void setChannelId(String channelId) {
        this.mChannelId = channelId;
    }

    public void setHasTopMargin(boolean hasTopMargin) {
        this.mHasTopMargin = hasTopMargin;
    }

    /**
     * Appends one message and shows the list. When the adapter holds items, it scrolls to the end
     * after 200 ms and saves the recent messages. The wheel is hidden even when there is no
     * adapter, in which case the message is not shown.
     */
    private void addMessage(Message message) {
        if (mChatAdapter != null) {
            mChatAdapter.add(message);
            mRecyclerView.setEmptyView(mEmptyView);
            mRecyclerView.setVisibility(View.VISIBLE);
            if (mChatAdapter.getAll().size() > 0) {
                try {
                    // View.getHandler returns null while the decor view is detached. The resulting
                    // exception falls to the catch, which scrolls immediately instead.
                    mActivity.getWindow().getDecorView().getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mRecyclerView.smoothScrollToPosition(mChatAdapter.getItemCount() - 1);
                        }
                    }, 200);
                } catch (Exception e) {
                    e.printStackTrace();
                    mRecyclerView.smoothScrollToPosition(mChatAdapter.getItemCount() - 1);
                }
                saveLastMessages();
            }
        }
        mLoadingWheel.setVisibility(View.GONE);
    }

    /**
     * Gate for sending. With no network it shows a toast. Otherwise an active, refreshed session
     * leads to sendMessage, while an inactive or absent session opens login and shows the wheel. A
     * noConnection report does nothing.
     */
    private void checkSession() {
        if (AppUtils.isNetworkAvailable(getContext())) {
            SessionManager session = SessionManager.getInstance();
            if (session != null) {
                session.isSessionActiveAndTokenRefreshed(new SessionManager.ConnectionListener() {
                    @Override
                    public void isActive() {
                        sendMessage();
                    }

                    @Override
                    public void isNotActive() {
                        WSLoginActivity.launch(mActivity);
                        mLoadingWheel.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void noConnection() {
                    }
                });
            } else {
                WSLoginActivity.launch(mActivity);
                mLoadingWheel.setVisibility(View.VISIBLE);
            }
        } else {
            ToastUtils.showToast(getContext(), getResources().getString(R.string.no_connected), Toast.LENGTH_LONG);
        }
    }

    private void checkStoragePermission() {
        // Opens the gallery when read access is already granted. Otherwise it requests access, and
        // onRequestPermissionsResult opens the gallery after a grant.
        if (PermissionHelper.isPermissionGranted(mActivity, PermissionHelper.STORAGE_READ_PERMISSION)) {
            openGallery();
        } else {
            PermissionHelper.requestStorageReadPermission(mActivity);
        }
    }

    /**
     * Removes the stored background path. It uses apply, so the write finishes in the background,
     * unlike saveChatBackground.
     */
    public static void deleteChatBackground(Context context) {
        SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        sp.edit().remove(CHAT_BACKGROUND + context.getPackageName()).apply();
    }

    /**
     * Maps a picked content URI to a file path through the media DATA column of the first row.
     */
    private String getRealPathFromURI(Uri contentUri) {
        Cursor cursor = getContext().getContentResolver().query(contentUri, null, null, null, null);
        // With no cursor, an empty cursor or a missing DATA column, the URI's own path is used.
        if (cursor == null) {
            return contentUri.getPath();
        } else {
            try {
                if (cursor.moveToFirst()) {
                    int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    if (column_index >= 0) {
                        return cursor.getString(column_index);
                    }
                }
                return contentUri.getPath();
            } finally {
                // Runs on each return from the try, so the cursor is closed on the fallback paths
                // as well.
                cursor.close();
            }
        }
    }

    /**
     * Stores the picked image's file path as the background, shows the image and keeps the last
     * message in view. Any failure shows a polite error toast, but only while the fragment still
     * has a context.
     */
    private void handleImage(Intent intent) {
        try {
            Uri imagePath = intent.getData();
            saveChatBackground(getContext(), new File(getRealPathFromURI(imagePath)));
            // The view loads from the URI itself. The stored value is the resolved file path,
            // which setChatBackground reads for later views.
            Picasso.get()
                    .load(intent.getData())
                    .into(mBackgroundImage, null);
            if (mChatAdapter != null && mChatAdapter.getAll().size() > 0) {
                mRecyclerView.scrollToPosition(mChatAdapter.getAll().size() -1);
            }
        } catch (Exception e){
            e.printStackTrace();
            if (getContext() != null) {
                String error = AppUtils.getPoliteText(getContext(),
                        R.string.polite_default_error_message,
                        R.string.default_error_message);
                ToastUtils.showToast(getContext(), error, Toast.LENGTH_LONG);
            }
        }
    }

    /**
     * Fills the list either from the JSON stored under "chat_<channel id>" when offline, or by
     * requesting the channel together with its messages, whose result arrives in
     * mChannelIdCallBack.
     */
    private void loadLastMessages(boolean inOfflineMode) {
        try {
            if (inOfflineMode) {
                // With nothing stored, the empty default makes Gson return null, so the loop
                // throws and the catch shows the empty view.
                String messages = mPrefs.getString("chat_" + mChannelId, "");
                Type type = new TypeToken<ArrayList<Message>>() {}.getType();
                ArrayList<Message> messageArray = mGson.fromJson(messages, type);
                // The offline path adds messages one by one through addMessage and never attaches
                // the database listener; only the online callback does that.
                for(Message message : messageArray) {
                    addMessage(message);
                }

            } else {
                androidx.collection.ArrayMap<String, String> params = new androidx.collection.ArrayMap<>();
                params.put("includemessages", "true");
                params.put("colors", "");
                WsApi.pullChannel(getContext(), mChannelId, params, mChannelIdCallBack, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            mLoadingWheel.setVisibility(View.GONE);
            mRecyclerView.setEmptyView(mEmptyView);
        }
    }

    private void openGallery(){
        // Starts an image-picker chooser through the host activity with request code 11. The
        // picked image comes back through onActivityResult.
        Intent intent = new Intent(Intent.ACTION_PICK);
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        String pictureDirectoryPath = pictures.getPath();
        Uri data = Uri.parse(pictureDirectoryPath);
        intent.setDataAndType(data, "image/*");
        mActivity.startActivityForResult(Intent.createChooser(intent, "Select image"), 11);
    }

    /**
     * Returns the stored background path, or null when none is stored or reading throws, such as
     * for a non-string value under the key.
     */
    public static String readChatBackground(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        try {
            return prefs.getString(CHAT_BACKGROUND + context.getPackageName(), null);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Calling this with nothing scheduled does nothing, so both onChildAdded and onDestroy can
     * call it at any time.
     */
    private void removeBackgroundTask() {
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnableCode);
            mHandler = null;
        }
    }

    /**
     * Stores the image's absolute path synchronously with commit and returns whether the write
     * succeeded.
     */
    public static boolean saveChatBackground(Context context, File image) {
        SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return sp.edit().putString(CHAT_BACKGROUND + context.getPackageName(), image.getAbsolutePath()).commit();
    }

    /**
     * Saves up to the newest 100 adapter items as JSON under "chat_<channel id>", the key
     * loadLastMessages reads when offline. Failures are only printed.
     */
    private void saveLastMessages() {
        try {
            ArrayList<Message> messageArray = new ArrayList<>();

            // The start index is the item count minus 100, clamped to 0 on the first pass. With 30
            // items i goes from -70 to 0 and copies items 0 to 29. With 250 items it copies items
            // 150 to 249.
            for (int i = mChatAdapter.getItemCount() - 100, size = mChatAdapter.getItemCount(); i < size; i++) {
                if (i < 0) {
                    i = 0;
                }
                Message message = (Message) mChatAdapter.get(i);
                // Items whose sender id is -1 are left out, so fewer than 100 may be saved.
                if (message.getUser_Id_From() != -1) {
                    messageArray.add(message);
                }
            }

            mPrefs.edit().putString("chat_" + mChannelId,
                    mGson.toJson(messageArray, new TypeToken<ArrayList<Message>>() {}.getType())).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the typed text when it is 1 to 1000 characters long. A text of 1001 characters shows
     * the too-long toast, and an empty one shows the enter-message toast.
     */
    private void sendMessage() {
        if (mMessageContent.getText().length() > 0 && mMessageContent.getText().length() <= 1000) {
            mProgressBar.setVisibility(View.VISIBLE);
            // Removing the click listener blocks a second send while the request runs. Success
            // restores it, clears the input and hides the progress bar, and a non-null error does
            // the same.
            mButtonSend.setOnClickListener(null);
            androidx.collection.ArrayMap<String, String> params = new androidx.collection.ArrayMap<>();
            params.put("channel", mChannelId);
            params.put("description", mMessageContent.getText().toString());
            ApiClient.postMessage(getContext(), mChannelId, mMessageContent.getText().toString(), "", "", params, new RequestManager.VolleyCallback<String>() {
                @Override
                public void onSuccess(String response) {
                    mProgressBar.setVisibility(View.INVISIBLE);
                    mMessageContent.setText("");
                    mButtonSend.setOnClickListener(mOnButtonSendClickListener);
                }

                @Override
                public void onError(VolleyError error) {
                    if (error != null) {
                        mProgressBar.setVisibility(View.INVISIBLE);
                        mMessageContent.setText("");
                        mButtonSend.setOnClickListener(mOnButtonSendClickListener);
                        error.printStackTrace();
                    }
                }
            });
        } else if (mMessageContent.getText().length() > 1000) {
            ToastUtils.showToast(getContext(), getString(R.string.message_too_long), Toast.LENGTH_LONG);
        } else {
            ToastUtils.showToast(getContext(), getString(R.string.enter_message), Toast.LENGTH_LONG);
        }
    }

    /**
     * Loads the stored background file into the background view when a non-empty path is stored.
     * Errors are only printed.
     */
    private void setChatBackground() {
        try {
            String path = readChatBackground(getContext());
            if(path != null && !path.isEmpty()) {
                File file = new File(path);
                Picasso.get()
                        .load(file)
                        .into(mBackgroundImage, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logged-out state: shows the login prompt and hides the list, wheel and background. Tapping
     * the prompt opens login and shows the wheel.
     */
    private void setDefaultView() {
        mLoginView.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.GONE);
        mLoadingWheel.setVisibility(View.GONE);
        mBackgroundImage.setVisibility(View.GONE);
        mLoginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WSLoginActivity.launch(mActivity);
                mLoadingWheel.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result that carries data is handled as a picked image, whatever its request or
        // result code.
        if (data != null) {
            handleImage(data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            mSettings = DefaultSettings.getInstance();
            mGson = new Gson();
            FirebaseApp app = FirebaseApp.getInstance();

            if (app == null) {
                throw new DatabaseException("You must call FirebaseApp.initialize() first.");
            }
            FirebaseDatabase instance = FirebaseDatabase.getInstance(app, app.getOptions().getDatabaseUrl());
            String path = "messages/" + mChannelId + "/";
            mDatabase = instance.getReference(path);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.camera_menu, menu);
        try {
            MenuItem item = ThemeUtils.adaptSupportActionBarIcon(menu, getContext(), R.id.action_camera_gallery, R.drawable.icon_gallery);
            ThemeUtils.setDrawableColor(getContext(), item.getIcon());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        try {
            View view = inflater.inflate(R.layout.fragment_chat, container, false);
            mLoadingWheel = view.findViewById(R.id.loading_wheel);
            mRecyclerView = view.findViewById(R.id.recycler_view);
            mBackgroundImage = view.findViewById(R.id.background_image);
            mEmptyView = view.findViewById(R.id.empty_view);
            mLoginView = view.findViewById(R.id.login_view);
            mMessageContent = view.findViewById(R.id.message_content);
            mMessageContent.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
            mChatInputLayout = view.findViewById(R.id.chat_input_layout);
            mButtonSend = view.findViewById(R.id.message_send);
            mProgressBar = view.findViewById(R.id.progress_bar);
            mProgressBar.setIndeterminate(true);
            Drawable sendIcon = ResourcesCompat.getDrawable(mActivity.getResources(), R.drawable.send_button, null);
            // The icon is tinted with the primary text colour in the LIGHT scheme and with the
            // text/icons colour otherwise. Without settings, the layout's own button background
            // stays.
            if (mSettings != null) {
                if (sendIcon != null) {
                    if (mSettings.getSettings().getStyle().getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.LIGHT)) {
                        sendIcon.setColorFilter(mSettings.getSettings().getStyle().getColors().getPrimary_text_color(), PorterDuff.Mode.MULTIPLY);
                    } else {
                        sendIcon.setColorFilter(mSettings.getSettings().getStyle().getColors().getText_icons_color(), PorterDuff.Mode.MULTIPLY);
                    }
                    mButtonSend.setBackground(sendIcon);
                }
            }

            mMessageContent.addTextChangedListener(mTextWatcher);
            mButtonSend.setOnClickListener(mOnButtonSendClickListener);

            try {
                // A failure here leaves mMe null. onStart then reads the user and passes it
                // through setMe before loading.
                mMe = User.getUser(getContext());
            } catch (Throwable e) {
                e.printStackTrace();
            }

            mLayoutManager = new LinearLayoutManager(mActivity);
            mChatAdapter = new MessageListAdapter(mActivity, mMe, mHasTopMargin);

            mRecyclerView.setLayoutManager(mLayoutManager);
            mRecyclerView.setHasFixedSize(true);
            mRecyclerView.setAdapter(mChatAdapter);
            mRecyclerView.addOnLayoutChangeListener(mOnLayoutChangeListener);

            // Example: a settings top margin of 56 gives the empty view a top margin of 66 pixels.
            if (mHasTopMargin && mSettings != null) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mEmptyView.getLayoutParams();
                params.topMargin = mSettings.getTopMargin(mActivity) + 10;
                mEmptyView.setLayoutParams(params);
            }

            SessionManager session = SessionManager.getInstance();
            // The stored background is applied only when the session is already active at view
            // creation.
            if (session != null && session.isSessionActive()) {
                setChatBackground();
            }

            return view;
        } catch (Throwable e) {
            e.printStackTrace();
            if (getActivity() != null) {
                getActivity().finish();
            }
            return null;
        }
    }

    @Override
    public void onDestroy() {
        // Detaches the live listener and cancels any pending timeout, so neither runs once the
        // fragment is destroyed.
        super.onDestroy();
        if (mDatabase != null) {
            mDatabase.removeEventListener(mChildEventListener);
        }
        removeBackgroundTask();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Get item selected and deal with it
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            onBackPressed();
        } else if (itemId == R.id.action_camera_gallery) {
            SessionManager session = SessionManager.getInstance();
            if (session != null) {
                session.isSessionActiveAndTokenRefreshed(new SessionManager.ConnectionListener() {
                    @Override
                    public void isActive() {
                        checkStoragePermission();
                    }

                    @Override
                    public void isNotActive() {
                        WSLoginActivity.launch(mActivity, new WSLoginActivity.LoginStateListener() {
                            @Override
                            public void onLoggedIn() {
                                checkStoragePermission();
                            }

                            @Override
                            public void onAborted() {
                            }
                        });
                    }

                    @Override
                    public void noConnection() {
                    }
                });
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PermissionHelper.STORAGE_READ_PERMISSION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openGallery();
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            SessionManager session = SessionManager.getInstance();
            if (session != null) {
                session.isSessionActiveAndTokenRefreshed(new SessionManager.ConnectionListener() {
                    @Override
                    public void isActive() {
                        mLoginView.setVisibility(View.GONE);
                        mEmptyView.setVisibility(View.GONE);
                        if (mChatAdapter != null && mChatAdapter.getAll().size() == 0) {
                            mLoadingWheel.setVisibility(View.VISIBLE);
                            // When the adapter has no user yet, the user is read and passed to it
                            // before loading. Without a context, the load is skipped.
                            if (mChatAdapter.getMe() == null) {
                                if (getContext() != null) {
                                    mMe = User.getUser(getContext());
                                    mChatAdapter.setMe(mMe);
                                    loadLastMessages(!AppUtils.isNetworkAvailable(getContext()));
                                }
                            } else {
                                loadLastMessages(!AppUtils.isNetworkAvailable(getContext()));
                            }
                        }
                    }

                    @Override
                    public void isNotActive() {
                        setDefaultView();
                    }

                    @Override
                    public void noConnection() {
                    }
                });
            } else {
                setDefaultView();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
