/*
 * Lists the pending upload rows from ItemViewModel.getAllData() in a RecyclerView and lets each
 * row be sent with its action button. Text rows are posted at once through WsApi.postText and
 * deleted through the view model on success. Picture and video rows are turned into WorkManager
 * Data and handed to WorkEnqueuer with the matching worker class. When the observed list arrives
 * empty, the host activity is finished. onCreate must obtain the view model before onCreateView
 * builds the adapter and then calls createList.
 */
package com.ixlelio.wsutils.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Data;

import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.ColorUtils;
import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.GntLog;
import com.ixlelio.gntutils.ThemeUtils;
import com.ixlelio.gntutils.network.RequestManager;
import com.ixlelio.gntutils.recycler.SpacingItemDecoration;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WsApi;
import com.ixlelio.wsutils.adapters.UploadQueueAdapter;
import com.ixlelio.wsutils.base.BaseFragment;
import com.ixlelio.wsutils.database.upload.UploadData;
import com.ixlelio.wsutils.tasks.WorkEnqueuer;
import com.ixlelio.wsutils.tasks.worker.WSUploadWorker;
import com.ixlelio.wsutils.tasks.worker.WSVideoUploadWorker;
import com.ixlelio.wsutils.viewmodel.ItemViewModel;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;
import java.util.List;

public class WSUploadQueueFragment extends BaseFragment {
    private static final String TAG = WSUploadQueueFragment.class.getName();

    private View mView;
    private RecyclerView mRecyclerView;
    private TextView mEmptyView;
    private ProgressWheel mLoadingWheel;
    private ItemViewModel mViewModel;
    private UploadQueueAdapter mAdapter;
    private DefaultSettings mSettings;

    /**
     * Routes row button presses by action type. Only onActionClick does any work.
     */
    private UploadQueueAdapter.UploadItemClickListener mOnItemClickListener = new UploadQueueAdapter.UploadItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {

        }

        @Override
        public void onActionClick(View view, int actionType, int position) {
            // After detach there is no context for uploadText's request, so presses that arrive
            // late are dropped.
            if (!isAdded())
                return;

            // The position indexes the adapter's current contents, which createList replaces each
            // time the observed list changes.
            UploadData item = mAdapter.get(position);

            // Text is posted immediately, while pictures and videos are queued as background work.
            // Any other action type falls through and does nothing.
            switch (actionType) {
                case UploadQueueAdapter.ACTION_TXT:
                    uploadText(item);
                    break;
                case UploadQueueAdapter.ACTION_PIC:
                    uploadImage(item);
                    break;
                case UploadQueueAdapter.ACTION_VID:
                    setupUploadWorker(item);
                    break;
            }
        }
    };

    private void uploadAll() {

    }

    /**
     * Packs the row id, container, video and thumbnail file paths and autofeature as worker input.
     * If the media or thumbnail accessor throws or yields null, the exception is caught and
     * nothing is enqueued.
     */
    private void setupUploadWorker(UploadData item) {
        Data.Builder builder;

        try {
            builder = new Data.Builder()
                    .putInt("id", item.getId())
                    .putString("container_id", item.getContainer())
                    .putString("video_path", item.getMedia().getAbsolutePath())
                    .putString("thumbnail_path", item.getThumbnail().getAbsolutePath())
                    .putString("autofeature", item.getAutofeature());

            WorkEnqueuer.enqueueWorker(builder, false, WSVideoUploadWorker.class);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A null row is ignored. The supported object type is always sent as the fixed string
     * "ws_board".
     */
    private void uploadImage(final UploadData data) {
        Data.Builder builder;

        if (data != null) {
            builder = new Data.Builder()
                    .putString("container_id", data.getContainer())
                    .putInt("id", data.getId())
                    .putString("description", data.getDescription())
                    .putString("autofeature", data.getAutofeature())
                    .putString("ws_file_path", data.getMedia().getAbsolutePath())
                    .putString("ws_supported_object_type", "ws_board");

            WorkEnqueuer.enqueueWorker(builder, false, WSUploadWorker.class);
        }
    }

    private void setupImageUploadWorker(int parentId, String path, String autofeature) {

    }


    /**
     * Only the description is URL-encoded as UTF-8, while container and autofeature are sent as
     * they are. The row is removed only from the success callback, so after an error it stays
     * queued and can be pressed again.
     */
    private void uploadText(final UploadData data) {
        androidx.collection.ArrayMap<String, String> params = new androidx.collection.ArrayMap<>();
        params.put("container_id", data.getContainer());
        params.put("autofeature", data.getAutofeature());
        params.put("description", AppUtils.encodeDescription(data.getDescription(), "UTF-8"));

        WsApi.postText(getContext(), params, new RequestManager.SimpleCallback<String>() {
            @Override
            public void onError(Throwable e) {
                // Errors are only logged here, and the database is left untouched.
                if (e != null)
                    GntLog.e(TAG, "Error: " + String.valueOf(e));
            }

            @Override
            public void onSuccess(String response) {
                if (response != null)
                    GntLog.i(TAG, "Response: " + String.valueOf(response));

                updateDatabase(data);
            }
        });
    }

    /**
     * mViewModel stays null if ViewModelProviders threw in onCreate, and in that case no deletion
     * happens.
     */
    private void updateDatabase(UploadData data) {
        if (mViewModel != null)
            mViewModel.delete(data);
    }

    /**
     * Shows either the list or the empty text, and hides the loading wheel in both branches.
     */
    private void setupRecyclerView() {
        if (mAdapter.getItemCount() > 0) {
            mEmptyView.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
            mLoadingWheel.setVisibility(View.GONE);
        } else {
            mEmptyView.setVisibility(View.VISIBLE);
            mLoadingWheel.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * createList returns early without an adapter, so it must run after the adapter is created in
     * onCreateView. The observer is tied to the fragment view's lifecycle.
     */
    private void createList() {
        if (!isAdded() || mAdapter == null)
            return;

        // Using the view lifecycle owner means the observer is removed with the view, so a
        // recreated view does not stack a second observer.
        mViewModel.getAllData().observe(getViewLifecycleOwner(), new Observer<List<UploadData>>() {
            @Override
            public void onChanged(List<UploadData> data) {
                GntLog.i(TAG, "Observer has size: " + data.size());

                // A non-empty list replaces the adapter contents wholesale rather than merging,
                // and then refreshes which views are visible.
                if (data.size() > 0) {
                    mAdapter.clear();
                    mAdapter.addAll((ArrayList) data);
                    mAdapter.notifyDataSetChanged();

                    setupRecyclerView();
                } else {
                    // nothing left to upload, close the queue screen
                    if (mActivity != null)
                        mActivity.finish();
                }
            }
        });
    }

    public WSUploadQueueFragment() {
    }

    public static WSUploadQueueFragment newInstance() {
        return new WSUploadQueueFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // May be null, and the divider setup below is skipped in that case.
        mSettings = DefaultSettings.getInstance();

        try {
            // Scoped to this fragment, so the same ItemViewModel survives configuration changes.
            mViewModel = ViewModelProviders.of(this).get(ItemViewModel.class);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_upload_queue, container, false);

        try {
            mRecyclerView = mView.findViewById(R.id.recycler_view);
            mLoadingWheel = mView.findViewById(R.id.loading_wheel);
            mEmptyView = mView.findViewById(R.id.empty_view);

            // The adapter must exist before createList, which returns early without it.
            mAdapter = new UploadQueueAdapter(mActivity);
            mAdapter.setOnClickListener(mOnItemClickListener);

            LinearLayoutManager mLayoutManager = new LinearLayoutManager(mActivity);
            mRecyclerView.setLayoutManager(mLayoutManager);
            mRecyclerView.setAdapter(mAdapter);
            mRecyclerView.setHasFixedSize(true);
            mRecyclerView.setItemViewCacheSize(20);
            mRecyclerView.setDrawingCacheEnabled(true);
            mRecyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

            // Starts from the theme background and is overridden per colour scheme: DARK uses the
            // dark primary colour, LIGHT uses the divider colour and WHITE uses GreyTransparent33.
            // Any other scheme keeps the theme colour.
            int itemDividerColor = ThemeUtils.getBackgroundColor(getContext());

            if (mSettings != null) {
                if (mSettings.getSettings().getStyle().getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.DARK))
                    itemDividerColor = mSettings.getSettings().getStyle().getColors().getDark_primary_color();
                else if (mSettings.getSettings().getStyle().getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.LIGHT))
                    itemDividerColor = mSettings.getSettings().getStyle().getColors().getDivider_color();
                else if (mSettings.getSettings().getStyle().getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.WHITE))
                    itemDividerColor = androidx.core.content.res.ResourcesCompat.getColor(getResources(), R.color.GreyTransparent33, null);

                int itemDecorationColor = itemDividerColor;

                // For a radial gradient background the decoration uses the divider colour at 0.2
                // alpha, so a fully opaque divider is drawn at about one fifth opacity.
                if (mSettings.getSettings().getStyle().getAppearance().getBackgroundMode().equals(DefaultSettings.BackgroundMode.RADIALGRADIENT))
                    itemDecorationColor = ColorUtils.adjustAlpha(itemDividerColor, 0.2f);

                // The spacing decoration is added only when settings are present.
                mRecyclerView.addItemDecoration(new SpacingItemDecoration(itemDecorationColor, (int) getResources().getDimension(R.dimen.item_divider_height_large)));
            }

            // Called last, after the adapter and layout manager are attached.
            createList();

        } catch (Exception ex) {
            // Any failure above still returns the inflated view, which may be only partly set up.
            ex.printStackTrace();
        }

        return mView;
    }

}
