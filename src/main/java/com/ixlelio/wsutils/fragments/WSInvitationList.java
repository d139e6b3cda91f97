/*
 * Shows a list of invitations, either apps or channels depending on mType, fetched from the
 * server, and subscribes to one when its row is tapped. Loading runs checkSession, then
 * getInvitations, then resolveResponse; when a SessionManager exists, every session branch,
 * including the logged-out one, ends in getInvitations, so the check only affects timing. A tap
 * hands the item's invitation code to subscribe, whose response type leads either to starting
 * WSWorldShaking for an app or to loadChannel for a channel. mType and mReBrand are plain fields
 * set by newInstance, and onCreateView, getInvitations and loadApp read them.
 */
package com.ixlelio.wsutils.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.GntLog;
import com.ixlelio.gntutils.ToastUtils;
import com.ixlelio.gntutils.network.RequestManager;
import com.ixlelio.gntutils.widgets.GNTRecyclerView;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WSFragmentActivity;
import com.ixlelio.wsutils.ApiClient;
import com.ixlelio.wsutils.adapters.InvitationAdapter;
import com.ixlelio.wsutils.base.BaseFragment;
import com.ixlelio.wsutils.base.WSWorldShaking;
import com.ixlelio.wsutils.branding.BrandingUtils;
import com.ixlelio.wsutils.objects.App;
import com.ixlelio.wsutils.objects.Channel;
import com.ixlelio.wsutils.objects.Invitations;
import com.ixlelio.wsutils.session.SessionManager;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class WSInvitationList extends BaseFragment {
    private final static String TAG = WSInvitationList.class.getName();
    private TextView mEmptyView;
    private boolean mReBrand = false;
    private GNTRecyclerView mRecyclerView;
    private InvitationAdapter mAdapter;
    private int mType;
    private Channel mChannel;
    private String mChannelId;
    private SwipeRefreshLayout mRefreshLayout;
    private ProgressWheel mLoadingWheel;
    private DefaultSettings mSettings;
    /**
     * Listener handed to the adapter; only whole-row taps act, while action clicks are ignored.
     */
    private InvitationAdapter.InvitationClickListener mOnItemClickListener = new InvitationAdapter.InvitationClickListener() {
        @Override
        public void onItemClick(View view, Object item) {
            // Items that are neither App nor Channel leave this empty, and subscribe is still
            // called with it.
            String invitation = "";

            if (item instanceof App) {
                invitation = ((App) item).getInvitationCode();

            } else if (item instanceof Channel) {
                invitation = ((Channel) item).getInvitationCode();
            }
            subscribe(invitation);
        }

        @Override
        public void onActionClick(View view, Object item, int position) {

        }
    };

    /**
     * Type and rebrand flag go into fields rather than the arguments Bundle, so they must be set
     * before onCreateView builds the adapter.
     */
    public static WSInvitationList newInstance(int type, boolean reBrand) {
        WSInvitationList fragment = new WSInvitationList();
        fragment.setReBrand(reBrand);
        fragment.setType(type);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for loadApp, which serializes its style when not rebranding.
        mSettings = DefaultSettings.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_invitationlist, container, false);

        try {
            mLoadingWheel = rootView.findViewById(R.id.loading_wheel);
            mRecyclerView = rootView.findViewById(R.id.recycler_view);
            mRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
            // Pull-to-refresh reruns the session check, which always leads to a fresh fetch.
            mRefreshLayout.setOnRefreshListener(() -> checkSession());
            mEmptyView = rootView.findViewById(R.id.empty_view);

            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
            mRecyclerView.setLayoutManager(mLayoutManager);
            mRecyclerView.setHasFixedSize(true);

            // The adapter receives the same mType that getInvitations uses to pick apps or
            // channels.
            mAdapter = new InvitationAdapter(mActivity, false, mOnItemClickListener, mType);
            mRecyclerView.setAdapter(mAdapter);

            // A load starts only when the adapter holds no items; otherwise existing rows are
            // shown as they are.
            if (mAdapter != null && mAdapter.getAll().size() == 0) {
                checkSession();
            }

            mRecyclerView.addDefaultLargeItemDecoration();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rootView;
    }

    /**
     * Validates or refreshes the session before fetching, but fetching happens in every listener
     * callback and when logged out. If getInstance returns null, nothing is fetched and any
     * refresh spinner stays on.
     */
    private void checkSession() {

        SessionManager sessionManager = SessionManager.getInstance();

        if (sessionManager != null) {
            if (sessionManager.isLoggedIn()) {
                sessionManager.isSessionActiveAndTokenRefreshed(new SessionManager.ConnectionListener() {
                    @Override
                    public void isActive() {
                        getInvitations();
                    }

                    @Override
                    public void isNotActive() {
                        // Only the inactive-session path stops the spinner before fetching;
                        // resolveResponse stops it again after the response.
                        if (mRefreshLayout != null) {
                            mRefreshLayout.setRefreshing(false);
                        }

                        getInvitations();
                    }

                    @Override
                    public void noConnection() {
                        getInvitations();
                    }
                });

            } else {
                // Logged-out users still get the list.
                getInvitations();
            }
        }
    }

    /**
     * The cache key is per app, e.g. "key_invitations_list_data_" followed by the id from
     * readAppID, and the "type" parameter comes from resolveType(mType).
     */
    private void getInvitations() {
        androidx.collection.ArrayMap<String, String> params = new androidx.collection.ArrayMap<>();
        params.put("type", InvitationAdapter.resolveType(mType));
        String key = "key_invitations_list_data_" + App.readAppID(getContext());
        ApiClient.getInvitations(getContext(), key, params, new RequestManager.VolleyCallback<Invitations>() {
            @Override
            public void onSuccess(Invitations result) {

                if (result != null) {
                    try {
                        ArrayList<Object> res = new ArrayList<>();
                        // Any mType other than CHANNEL reads the apps list.
                        res.addAll(mType != InvitationAdapter.CHANNEL ? result.getApps() : result.getChannels());
                        resolveResponse(res);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                if (error != null) {
                    GntLog.e(error.toString());
                }
                // Errors go through the same path as an empty result: the empty view is registered
                // and both loading indicators are hidden.
                resolveResponse(null);
            }
        });
    }


    /**
     * A non-empty list replaces the adapter contents entirely; null or empty keeps any old rows
     * and only sets the empty view. Both paths hide the loading wheel and stop the refresh
     * spinner.
     */
    private void resolveResponse(ArrayList<Object> res) {

        if (res != null && res.size() > 0) {
            mAdapter.clear();
            mAdapter.addAll(res);
            mAdapter.notifyDataSetChanged();
            mEmptyView.setVisibility(View.GONE);
            // The refresh layout is made visible only after data arrives.
            mRefreshLayout.setVisibility(View.VISIBLE);

        } else {
            mRecyclerView.setEmptyView(mEmptyView);
        }

        mLoadingWheel.setVisibility(View.GONE);
        if (mRefreshLayout != null) {
            mRefreshLayout.setRefreshing(false);
        }

    }

    /**
     * Sends the code with the app id and expects a JSON body with "type" and "data"; the extra
     * params map is sent empty.
     */
    private void subscribe(String invitationCode) {
        androidx.collection.ArrayMap<String, String> params = new androidx.collection.ArrayMap<>();
        String appID = App.readAppID(getContext());
        ApiClient.subscribe(getContext(), appID, invitationCode, params, new RequestManager.VolleyCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String type = jsonObject.getString("type");
                    // An unknown type opens nothing, but the broadcast below is still sent.
                    switch (type) {
                        case "app":
                            // For apps, "data" is read as a string and mapped to App by Gson.
                            App app = new Gson().fromJson(jsonObject.getString("data"), App.class);
                            loadApp(app);
                            break;

                        case "channel":
                            JSONObject dataObj = jsonObject.getJSONObject("data");
                            if (dataObj != null) {
                                // For channels only the id is used; loadChannel fetches the full
                                // channel.
                                String id = dataObj.getString("id");
                                loadChannel(id);
                            }
                            break;
                    }

                    if (getContext() != null) {
                        // Sent after any parsed response, so observers refresh whatever was
                        // opened.
                        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("ws_view_observer"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                // Logged before the null check, so a null error is logged too.
                GntLog.e(TAG, error);

                if (error != null && error.networkResponse != null) {
                    try {
                        // The error body is decoded as UTF-8 only for logging; a decoding failure
                        // is ignored.
                        String json = new String(error.networkResponse.data, "UTF-8");
                        GntLog.e(json);
                    } catch (UnsupportedEncodingException e) {
                    }
                }
            }
        });
    }

    private void loadChannel(String channelId) {
        // The last channel fetched is kept in mChannel. Later calls for the same channelId launch
        // it directly, without a request.
        if (mChannel == null || !channelId.equals(mChannelId)) {
            androidx.collection.ArrayMap<String, String> params = new androidx.collection.ArrayMap<>();
            params.put("includemessages", "true");
            params.put("colors", "");
            params.put("userrelated", "0");

            ApiClient.getChannel(getContext(), channelId, params, new RequestManager.VolleyCallback<Channel>() {
                @Override
                public void onSuccess(Channel result) {
                    // A response arriving after the fragment is detached is dropped and neither
                    // cached nor launched.
                    if (isAdded() && result != null) {
                        mChannel = result;
                        mChannelId = channelId;
                        WSFragmentActivity.launchChannel(mActivity, mChannel);
                    }
                }

                @Override
                public void onError(VolleyError error) {
                    if (error != null) {
                        GntLog.e(TAG, error);
                    }
                }
            }, false);

        } else {
            WSFragmentActivity.launchChannel(mActivity, mChannel);
        }
    }

    /**
     * Passes id, main color and display name as string extras. With rebranding the launch clears
     * the task and the app id is stored as branding; otherwise the current style JSON and a
     * from_invite_app flag are added.
     */
    private void loadApp(App app) {
        if (getContext() != null) {
            Intent intent = new Intent(getContext(), WSWorldShaking.class);
            intent.putExtra("app_id", String.valueOf(app.getId()));
            intent.putExtra("app_color", String.valueOf(app.getMaincolor()));
            intent.putExtra("app_title", String.valueOf(app.getDisplay_name()));

            if (mReBrand) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                BrandingUtils.saveBrandingAppId(getContext(), String.valueOf(app.getId()));

            } else {
                intent.putExtra("app_style",
                        new Gson().toJson(mSettings.getSettings().getStyle()));
                intent.putExtra("from_invite_app", true);
            }

            getContext().startActivity(intent);

        } else {
            ToastUtils.showToast(getContext(), R.string.unknown_error, Toast.LENGTH_LONG);
        }
    }

    /**
     * Refresh runs the whole session check and fetch again.
     */
    @Override
    public void refresh() {
        super.refresh();
        checkSession();
    }

    public void setReBrand(boolean reBrand) {
        mReBrand = reBrand;
    }

    public void setType(int type) {
        mType = type;
    }
}
