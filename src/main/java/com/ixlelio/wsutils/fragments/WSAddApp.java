/*
 * A screen where a signed-in user types a short name and creates a new app from it, then opens the
 * created app. On each resume the header, hint and description texts come from server content
 * looked up by content id, or from local texts if that request fails. Once loaded, the Content is
 * cached so later resumes skip the request. The button runs checkSession, which either launches
 * login or passes the typed name to sendAddAppQuery. Constructor values are set through
 * newInstance and the setters, and they are kept across recreation through the saved-state bundle.
 */
package com.ixlelio.wsutils.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.collection.ArrayMap;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.GntLog;
import com.ixlelio.gntutils.ThemeUtils;
import com.ixlelio.gntutils.ToastUtils;
import com.ixlelio.gntutils.network.RequestManager;
import com.ixlelio.gntutils.widgets.GNTEditText;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.ApiClient;
import com.ixlelio.wsutils.WsApi;
import com.ixlelio.wsutils.base.BaseFragment;
import com.ixlelio.wsutils.base.WSBaseActivity;
import com.ixlelio.wsutils.base.WSWorldShaking;
import com.ixlelio.wsutils.branding.BrandingUtils;
import com.ixlelio.wsutils.login.WSLoginActivity;
import com.ixlelio.wsutils.objects.App;
import com.ixlelio.wsutils.objects.Content;
import com.ixlelio.wsutils.session.SessionManager;

import org.json.JSONException;
import org.json.JSONObject;

public class WSAddApp extends BaseFragment {

    /**
     * Caps the name field at 15 characters, applied twice in onCreateView: through
     * GNTEditText.setMaxLength and through a LengthFilter.
     */
    private static final int MAX_LENGTH = 15;
    private static final String TAG = WSAddApp.class.getName();

    private View mView;
    private GNTEditText mSubTitle;
    private TextView mTitle, mDescription;

    /**
     * Passed unchanged to ApiClient.addApp; it stays null when the three-argument newInstance is
     * used.
     */
    private String mWizard;
    private String mContentID;
    private String mAppType;
    private boolean mHasTopMargin = false;

    private DefaultSettings mSettings;
    /**
     * Set only by a successful content load; while it is non-null, onResume redraws from it
     * instead of requesting again.
     */
    private Content mContent;

    /**
     * Does nothing if no SessionManager instance exists. Login is launched only when the user is
     * neither logged in nor has an active session. Otherwise an empty field shows a toast and
     * sends nothing. A name made only of spaces is not empty, so it is sent.
     */
    private void checkSession() {
        SessionManager sessionManager = SessionManager.getInstance();

        if (sessionManager != null) {
            if (!sessionManager.isLoggedIn() && !sessionManager.isSessionActive()) {
                WSLoginActivity.launch(mActivity);
            } else if (mSubTitle != null && mSubTitle.getText() != null) {
                if (!mSubTitle.getText().toString().isEmpty()) {
                    String title = mSubTitle.getText().toString();
                    sendAddAppQuery(title);

                } else {

                    ToastUtils.showToast(getContext(), R.string.message_empty, Toast.LENGTH_SHORT);
                }
            }
        }
    }

    /**
     * Both callbacks end in initUI, so the texts are filled whether or not the request succeeds.
     * The id is sent as is, even if no content id was set.
     */
    private void getContent() {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("id", mContentID);

        WsApi.getContent(getContext(), params, new RequestManager.SimpleCallback<Content>() {
            @Override
            public void onSuccess(Content content) {
                initUI(content);
            }

            @Override
            public void onError(Throwable error) {
                initUI(null);
            }
        });
    }

    /**
     * The isAdded check is needed because the request callback can arrive after the fragment is
     * detached, and getString would then throw. Each server field falls back to its local string
     * on its own when empty; non-empty values are rendered as HTML.
     */
    private void initUI(Content content) {
        if (isAdded()) {
            if (content != null) {
                mContent = content;
                mTitle.setText(!mContent.getTitle().isEmpty() ? Html.fromHtml(mContent.getTitle()) : getString(R.string.new_app_title));
                mSubTitle.setHint(!mContent.getSubtitle().isEmpty() ? Html.fromHtml(mContent.getSubtitle()) : getString(R.string.new_app_subtitle));
                mDescription.setText(!mContent.getContent().isEmpty() ? Html.fromHtml(mContent.getContent()) : getString(R.string.new_app_description));
            } else {
                // No content from the server: fall back to the local texts
                mTitle.setText(AppUtils.getPoliteText(getContext(), R.string.polite_new_app_title, R.string.new_app_title));
                mSubTitle.setHint(AppUtils.getPoliteText(getContext(), R.string.polite_new_app_subtitle, R.string.new_app_subtitle));
                mDescription.setText(AppUtils.getPoliteText(getContext(), R.string.polite_new_app_description, R.string.new_app_description));
            }

            ThemeUtils.setSubTitleTextColor(mSubTitle);
        }
    }

    /**
     * Values go straight into fields rather than an arguments bundle. They survive recreation only
     * through onSaveInstanceState and onCreate.
     */
    public static WSAddApp newInstance(String contentId, String appType, boolean hasTopMargin) {
        WSAddApp addApp = new WSAddApp();
        addApp.setContentId(contentId);
        addApp.setAppType(appType);
        addApp.setHasTopMargin(hasTopMargin);

        return addApp;
    }

    public static WSAddApp newInstance(String contentId, String appType, boolean hasTopMargin, String wizard) {
        WSAddApp addApp = new WSAddApp();
        addApp.setContentId(contentId);
        addApp.setAppType(appType);
        addApp.setHasTopMargin(hasTopMargin);
        addApp.setWizard(wizard);

        return addApp;
    }

    /**
     * Nothing happens without a context, and a no-connection toast is shown when the network is
     * down. The request runs only after the session is confirmed active and its token refreshed.
     * An inactive session opens login, and the noConnection case is ignored.
     */
    private void sendAddAppQuery(String title) {
        if (getContext() != null) {
            if (AppUtils.isNetworkAvailable(getContext())) {
                SessionManager sessionManager = SessionManager.getInstance();
                if (sessionManager != null) {
                    sessionManager.isSessionActiveAndTokenRefreshed(new SessionManager.ConnectionListener() {
                        @Override
                        public void isActive() {
                            ArrayMap<String, String> params = new ArrayMap<>();
                            ApiClient.addApp(getContext(), mWizard, title, params, new RequestManager.VolleyCallback<String>() {
                                @Override
                                public void onSuccess(String result) {
                                    // The response can arrive after the fragment is detached; in
                                    // that case it is dropped.
                                    if (getContext() == null)
                                        return;
                                    try {
                                        JSONObject obj = new JSONObject(result);
                                        String type = obj.getString("type");
                                        // Any response type other than "app" is ignored without
                                        // feedback.
                                        if (type.equals("app")) {
                                            // The "data" field holds the app as a JSON string,
                                            // which Gson then maps onto App.
                                            App newApp = new Gson().fromJson(obj.getString("data"), App.class);
                                            Intent intent = new Intent(getContext(), WSWorldShaking.class);
                                            intent.putExtra("app_id", String.valueOf(newApp.getId()));
                                            intent.putExtra("app_title", String.valueOf(newApp.getDisplay_name()));

                                            // Branded builds remember the new app id, start it in
                                            // a cleared new task and pass its main color. Other
                                            // builds pass the current style settings as JSON
                                            // instead.
                                            if (BrandingUtils.isBranded(getContext())) {
                                                BrandingUtils.saveBrandingAppId(getContext(), String.valueOf(newApp.getId()));
                                                // Branded builds start the new app in a fresh task
                                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                intent.putExtra("app_color", String.valueOf(newApp.getMaincolor()));


                                            } else {
                                                if (mSettings != null)
                                                    intent.putExtra("app_style", new Gson().toJson(mSettings.getSettings().getStyle()));
                                            }

                                            intent.putExtra("reload", true);

                                            // The result is set before the hosting activity
                                            // finishes, so whatever started it receives RESULT_OK.
                                            if (mActivity != null)
                                                mActivity.setResult(Activity.RESULT_OK);

                                            ((Activity) getContext()).startActivityForResult(intent, WSBaseActivity.RETURN_FROM_SUB_APP);
                                            ((Activity) getContext()).finish();
                                        }
                                    } catch (JSONException e) {
                                        // A response missing "type" or "data" only prints a stack
                                        // trace; the user sees nothing.
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onError(VolleyError error) {
                                    // Only errors that carry a server response are logged, with
                                    // the body decoded as UTF-8; the user gets no message in
                                    // either case.
                                    if (error != null && error.networkResponse != null) {
                                        try {
                                            GntLog.error(new String(error.networkResponse.data, "UTF-8"));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });
                        }

                        @Override
                        public void isNotActive() {
                            WSLoginActivity.launch(mActivity);
                        }

                        @Override
                        public void noConnection() {

                        }
                    });
                }
            } else {
                ToastUtils.showToast(getContext(), getString(R.string.no_connection), Toast.LENGTH_LONG);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each key falls back to the current field value, so values set through newInstance win
        // when the bundle lacks them.
        if (savedInstanceState != null) {
            mContentID = savedInstanceState.getString("content_id", mContentID);
            mAppType = savedInstanceState.getString("app_type", mAppType);
            mWizard = savedInstanceState.getString("wizard", mWizard);
            mHasTopMargin = savedInstanceState.getBoolean("has_top_margin", mHasTopMargin);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("content_id", mContentID);
        outState.putString("app_type", mAppType);
        outState.putString("wizard", mWizard);
        outState.putBoolean("has_top_margin", mHasTopMargin);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every view lookup below sits inside one try block, so a failure leaves later fields null
        // while the view is still returned.
        mView = inflater.inflate(R.layout.fragment_add_app, container, false);

        try {
            mSettings = DefaultSettings.getInstance();

            mTitle = (TextView) mView.findViewById(R.id.content_title);
            mSubTitle = (GNTEditText) mView.findViewById(R.id.content_subtitle);
            // The LengthFilter also enforces the limit on text set from code, not only on typing.
            mSubTitle.setMaxLength(MAX_LENGTH);
            mSubTitle.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_LENGTH)});
            mDescription = (TextView) mView.findViewById(R.id.content_description);

            Button addApp = (Button) mView.findViewById(R.id.new_app_button);
            // A click starts the whole flow: session check, then the add request.
            addApp.setOnClickListener((View v) -> checkSession());

            // Top padding comes from the default settings and is skipped when they are
            // unavailable.
            if (mHasTopMargin) {
                if (mSettings != null)
                    mView.findViewById(R.id.content_layout).setPadding(0, mSettings.getTopMargin(mActivity), 0, 0);
            }

            try {
                // Hide the trailing drawable while the field is empty
                if (mSubTitle.getText().toString().length() == 0) {
                    // Index 2 of the compound drawables is the right-side one. It is checked only
                    // once, when the view is created.
                    if (mSubTitle.getCompoundDrawables()[2] != null)
                        mSubTitle.getCompoundDrawables()[2].setAlpha(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The first resume loads content from the server; later resumes reuse the cached copy, so
        // the server texts are fetched once per fragment instance.
        if (mContent == null) {
            getContent();
        } else {
            initUI(mContent);
        }
    }

    public void setAppType(String appType) {
        mAppType = appType;
    }

    public void setContentId(String contentId) {
        mContentID = contentId;
    }

    public void setHasTopMargin(boolean hasTopMargin) {
        mHasTopMargin = hasTopMargin;
    }

    /**
     * The parameter has the same name as the field, hence the explicit this.
     */
    public void setWizard(String mWizard) {
        this.mWizard = mWizard;
    }
}
