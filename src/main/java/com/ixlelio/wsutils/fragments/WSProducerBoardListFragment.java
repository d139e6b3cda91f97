/*
 * Shows the boards the signed-in user can produce to, and falls back to an in-view QR scanner when
 * there is no session or no boards. onCreateView builds the views once and shows any list cached
 * in SharedPreferences. onResume, swipe-refresh, login, logout and refresh all funnel into
 * checkSession, which either requests boards (getBoards, then resolveResponse, initListView and
 * saveBoardsList) or deletes the cache and opens the scanner. mFromLogin is shared state:
 * onLoggedIn sets it, and initListView, openQRReader or checkSession's no-session branch clear it.
 * A local broadcast receiver, registered in onCreate and unregistered in onDestroy, hides the
 * upload notification.
 */
package com.ixlelio.wsutils.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.core.content.res.ResourcesCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.ColorUtils;
import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.GntLog;
import com.ixlelio.gntutils.ThemeUtils;
import com.ixlelio.gntutils.permission.PermissionHelper;
import com.ixlelio.gntutils.network.RequestManager;
import com.ixlelio.gntutils.recycler.SpacingItemDecoration;
import com.ixlelio.gntutils.widgets.GradientBackground;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WSFragmentActivity;
import com.ixlelio.wsutils.WsApi;
import com.ixlelio.wsutils.adapters.BoardsListAdapter;
import com.ixlelio.wsutils.fragments.qr.WSInternQRScanner;
import com.ixlelio.wsutils.login.WSLoginActivity;
import com.ixlelio.wsutils.objects.Board;
import com.ixlelio.wsutils.objects.BoardsList;
import com.ixlelio.wsutils.session.SessionManager;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Map;

public class WSProducerBoardListFragment extends WSSubscriptionFragment {
	/**
	 * Besides naming log output, this is the SharedPreferences key for the cached boards list, and
	 * deleteBoardsList removes every key that contains it.
	 */
	private static final String TAG = WSProducerBoardListFragment.class.getName();

	private View mQRHeader;
	private View mLoginButton;
	private View mLoginLayout;
	private DefaultSettings mSettings;
	/**
	 * True between onLoggedIn and the next list or scanner setup; while set, onResume skips its
	 * own checkSession, and a login that yields exactly one board opens that board directly.
	 */
	private boolean mFromLogin = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSettings = DefaultSettings.getInstance();
		// Camera access is asked for up front because the QR scanner needs it; getBoards checks it
		// again on a 401 and shows hint text instead of the scanner when it is still missing.
		if(!PermissionHelper.isPermissionGranted(mActivity, PermissionHelper.CAMERA_PERMISSION)) {
			PermissionHelper.requestPermission(mActivity, PermissionHelper.CAMERA_PERMISSION);
		}
		// Registered per fragment instance rather than per view, so the receiver keeps working
		// while the view is torn down and rebuilt.
		registerUploadObserver();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated only once and reused on later calls; if any setup step throws, the
		// method returns null instead of a half-built view.
		if(null == mView){
			mView = inflater.inflate(R.layout.fragment_qr_subscription_list, container, false);
			try{
				mInviteMenuButton = mView.findViewById(R.id.invite_menu_button);
				mInviteMenuButton.setOnClickListener(view -> {
					WSFragmentActivity.launchQRHelperMenu(mActivity, mShowFullMenu, true);
				});

				mRecyclerView = mView.findViewById(R.id.recycler_view);
				mLoadingWheel = mView.findViewById(R.id.loading_wheel);
				mRefreshLayout = mView.findViewById(R.id.swipeRefreshLayout);
				mEmptyView = mView.findViewById(R.id.empty_view);
				mQRHeader = mView.findViewById(R.id.header);

				mLoginButton = mView.findViewById(R.id.login_button);
				mLoginButton.setOnClickListener(view -> {
					WSLoginActivity.launch(mActivity);
				});

				mLoginLayout = mView.findViewById(R.id.login_button_layout);
				mRefreshLayout.setOnRefreshListener(mOnRefreshListener);
				mEmptyView.setVisibility(View.GONE);
				LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());

				mBoardsAdapter = new BoardsListAdapter(true);
				mRecyclerView.setAdapter(mBoardsAdapter);

				mRecyclerView.setLayoutManager(layoutManager);
				mBoardsAdapter.setOnItemClickListener(mOnItemClickListener);
				mRecyclerView.setItemViewCacheSize(20);
				mRecyclerView.setDrawingCacheEnabled(true);
				mRecyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

				mCamSwitch = mView.findViewById(R.id.cam_switch);
				mCamSwitch.setOnClickListener(mOnCamSwitchClickListener);

				Drawable switchIcon = ResourcesCompat.getDrawable(getResources(), R.drawable.icon_switch_camera, null);
				mCamSwitch.setImageDrawable(switchIcon);

				// Black is the divider colour when no settings exist; otherwise the colour scheme
				// picks it, and BLACK also gives the list a gradient background with black passed
				// through adjustAlpha at 0.2.
				int divider_color = Color.BLACK;
				if(mSettings != null) {
					DefaultSettings.ColorScheme color_scheme = mSettings.getSettings().getStyle().getAppearance().getColor_scheme();
					DefaultSettings.AppColors appColors = mSettings.getSettings().getStyle().getColors();

					if (color_scheme.equals(DefaultSettings.ColorScheme.BLACK)) {
						GradientBackground gradientBackground = new GradientBackground(mActivity);
						mRecyclerView.setBackground(gradientBackground);
						divider_color = ColorUtils.adjustAlpha(Color.BLACK, 0.2f);

					} else if (color_scheme.equals(DefaultSettings.ColorScheme.WHITE)) {
						divider_color = ThemeUtils.getBackgroundColor(getContext());

					} else if (color_scheme.equals(DefaultSettings.ColorScheme.DARK)) {
						divider_color = appColors.getDark_primary_color();

					} else {
						divider_color = appColors.getDivider_color();
					}
				}

				mRecyclerView.addItemDecoration(new SpacingItemDecoration(divider_color, (int) getResources().getDimension(R.dimen.item_divider_height_large)));
				if(mHasTopMargin){
					// The offset is the navigation bar height plus the status bar height; it
					// pushes the refresh spinner down, and the overlay's layout params, with that
					// top margin set, are applied to qr_view.
					int headerHeight = AppUtils.getNavigationBarHeight(mActivity) + AppUtils.getStatusBarHeight(getContext());
					mRefreshLayout.setProgressViewOffset(false, 0, headerHeight);
					mEmptyView.setPadding(20, mSettings.getTopMargin(mActivity), 0, 0);

					View qrOverlay = mView.findViewById(R.id.qr_overlay);
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) qrOverlay.getLayoutParams();
					layoutParams.setMargins(0, headerHeight, 0, 0);
					mView.findViewById(R.id.qr_view).setLayoutParams(layoutParams);
				}

				// Showing the cached list right away fills the screen before any network call; a
				// missing or empty cache leaves the list blank until onResume runs checkSession.
				BoardsList boardsList = readBoardsList(getContext());
				if(boardsList != null && boardsList.getBoards().size() > 0){
					initListView(boardsList.getBoards());
				}

			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		return mView;
	}

	@Override
	public void onResume() {
		super.onResume();
		try{
			// An empty adapter means nothing is shown yet, so the session is checked unless
			// onLoggedIn has already done it; a filled adapter only has its views made visible
			// again.
			if(mBoardsAdapter != null && mBoardsAdapter.getItemCount() <= 0){
				if(!mFromLogin){
					// We have to check if we are already logged in or not
					checkSession();
				}
			} else {
				// Continues the same list
				setupRecyclerView();
			}
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterUploadObserver();
	}

	/**
	 * On refresh the session is checked and the list is reloaded
	 */
	private SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener(){
		@Override
		public void onRefresh(){
			checkSession();
		}
	};

	private void checkSession(){
		// Guards against callbacks arriving after the fragment is detached, when getContext would
		// be null.
		if(isAdded()){
			if(SessionManager.getInstance().isSessionActive()){
				getBoards();

				if(mLoginLayout != null){
					mLoginLayout.setVisibility(View.INVISIBLE);
				}
				if(mQRHeader != null){
					mQRHeader.setVisibility(View.VISIBLE);
					((TextView) mView.findViewById(R.id.footer_text)).setText(R.string.qr_code_info);
					((TextView) mView.findViewById(R.id.footer_text)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				}
			} else {
				// Leaving the session branch clears mFromLogin and stops both loading indicators,
				// since no request will finish them.
				mFromLogin = false;

				if(mLoadingWheel != null){
					mLoadingWheel.setVisibility(View.GONE);
				}
				if(mRefreshLayout != null){
					mRefreshLayout.setRefreshing(false);
				}

				// Without an active session the stored list is removed
				// and the QR scanner is opened.
				deleteBoardsList(getContext());
				openQRReader();
			}
		}
	}

	/**
	 * Opens or closes the QR scanner
	 */
	private void openQRReader(){
		// updateView runs first, so the list is emptied and hidden whichever branch follows.
		if(null != getContext() && null != mView){
			updateView();

			// Only the "wsqrinvite" fallback shows the scanner; any other value removes the
			// scanner and reinitialises the list with null.
			if(!mFallback.equals("wsqrinvite")) {
				removeQRScanner();
				initListView(null);

			} else {
				// The scanner is built once and reused; a successful scan runs checkSession again,
				// which loads the boards if a session now exists.
				if(mQRScanner == null){
					mQRScanner = new WSInternQRScanner(getContext(), mView, false, new WSInternQRScanner.Callback() {
						@Override
						public void onSuccess() {
							checkSession();
						}

						@Override
						public void onError() {

						}
					}, "board");
				}

				if(mQRHeader != null){
					// A logged-in user gets the scan hint at 16sp with the login button hidden;
					// anyone else gets the login prompt at 22sp with the button shown.
					if(SessionManager.isSessionActive(getContext()) && SessionManager.isLoggedIn(getContext())){
						mQRHeader.setVisibility(View.VISIBLE);
						((TextView) mView.findViewById(R.id.footer_text)).setText(R.string.qr_code_info);
						((TextView) mView.findViewById(R.id.footer_text)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

						if(mLoginLayout != null){
							mLoginLayout.setVisibility(View.INVISIBLE);
						}
					} else {
						((TextView) mView.findViewById(R.id.footer_text)).setText(R.string.login_qr);
						((TextView) mView.findViewById(R.id.footer_text)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);

						mQRHeader.setVisibility(View.VISIBLE);
						if(mLoginLayout != null){
							mLoginLayout.setVisibility(View.VISIBLE);
						}
					}

					// Right after a login the logged-in look is forced even if the session checks
					// above failed, and the flag is consumed.
					if(mFromLogin){
						mFromLogin = false;
						mQRHeader.setVisibility(View.VISIBLE);
						((TextView) mView.findViewById(R.id.footer_text)).setText(R.string.qr_code_info);
						((TextView) mView.findViewById(R.id.footer_text)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

						if(mLoginLayout != null){
							mLoginLayout.setVisibility(View.INVISIBLE);
						}
					}
				}
			}
		}
	}

	/**
	 * Requests the list of boards for the produce action
	 */
	private void getBoards(){
		try{
			ArrayMap<String, String> params = new ArrayMap<>();
			// Asks the server only for boards usable for the produce action.
			params.put("foraction", "produce");

			WsApi.getBoards(getContext(), params, new RequestManager.VolleyCallback<BoardsList>() {
				@Override
				public void onSuccess(BoardsList response) {
					// Responses reaching a detached fragment are dropped; the list is cached only
					// after it has been displayed.
					if(isAdded() && response != null && response.getBoards() != null) {
						resolveResponse(response.getBoards());
						saveBoardsList(getContext(), response);
					}
				}

				@Override
				public void onError(VolleyError error) {
					// On any failure the loading indicators stop and the empty view is attached,
					// so the user is never left with a spinning refresh.
					if (null != mRecyclerView) {
						mRecyclerView.setEmptyView(mEmptyView);
					}

					if(mLoadingWheel != null){
						mLoadingWheel.setVisibility(View.GONE);
					}

					if(mRefreshLayout != null){
						mRefreshLayout.setRefreshing(false);
					}

					if(error != null && error.networkResponse != null) {
						try {
							int statusCode = error.networkResponse.statusCode;
							// The error body is decoded as UTF-8 and logged; an
							// UnsupportedEncodingException is silently ignored.
							String responseBody = new String(error.networkResponse.data, "UTF-8");
							GntLog.error(responseBody);

							if (!responseBody.isEmpty() && getContext() != null) {
								// Only a 401 with a non-empty body changes the screen: the list is
								// cleared, then the scanner opens if the camera is allowed,
								// otherwise hint text is shown. Other status codes are only
								// logged.
								if(statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
									if(mBoardsAdapter != null) {
										mBoardsAdapter.clear();
										mBoardsAdapter.notifyDataSetChanged();
									}

									if(PermissionHelper.isPermissionGranted(mActivity, PermissionHelper.CAMERA_PERMISSION)) {
										openQRReader();
									} else {
										showHintText();
									}
								}
							}

						} catch (UnsupportedEncodingException e) {
						}
					}
				}
			});
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	private void resolveResponse(ArrayList<Board> boardList){
		if(boardList != null){
			// A non-empty list replaces the scanner; an empty one, like a null one, opens the
			// scanner instead.
			if(boardList.size() != 0){
				initListView(boardList);
				removeQRScanner();

			} else {
				openQRReader();
			}

			// No null check here, unlike mRefreshLayout; getBoards' try-catch would catch the
			// resulting exception.
			mLoadingWheel.setVisibility(View.GONE);
			if(mRefreshLayout != null){
				mRefreshLayout.setRefreshing(false);
			}

		} else {
			openQRReader();
		}
	}

	/**
	 * Fills the list with the given boards
	 */
	private void initListView(ArrayList<Board> boardList){
		try{
			// The adapter is cleared before adding so a refresh replaces the old boards instead of
			// appending to them.
			mBoardsAdapter.clear();
			mBoardsAdapter.addAll(boardList);
			mBoardsAdapter.notifyDataSetChanged();

			mEmptyView.setVisibility(View.GONE);
			mRefreshLayout.setVisibility(View.VISIBLE);
			mInviteMenuButton.setVisibility(View.VISIBLE);
			mLoadingWheel.setVisibility(View.GONE);

			handleInviteButton();
			// After a list is shown, the invite menu button launches the full QR helper menu.
			mShowFullMenu = true;

			if(mFromLogin){
				mFromLogin = false;
				// Example: a login that returns one board with id "42" parses it to 42 and calls
				// openBoard(42). A non-numeric id throws NumberFormatException, which the
				// surrounding catch swallows.
				if(mBoardsAdapter.getAll().size() == 1){
					// Open the only board
					openBoard(Integer.parseInt(mBoardsAdapter.get(0).getId()));
				}
			}

		} catch (Exception e){
			e.printStackTrace();
		}
	}

	private void updateView(){
		try{
			// Empties the adapter and hides the list, empty view and spinner, leaving the screen
			// to the scanner and header.
			mBoardsAdapter.clear();
			mBoardsAdapter.notifyDataSetChanged();
			mRefreshLayout.setVisibility(View.GONE);
			mEmptyView.setVisibility(View.GONE);
			mLoadingWheel.setVisibility(View.GONE);
			handleInviteButton();

		} catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onLoggedIn() {
		super.onLoggedIn();
		// The flag must be set before checkSession so the list or scanner step that follows can
		// see that a login just happened.
		mFromLogin = true;
		checkSession();
	}

	@Override
	public void onLoggedOut() {
		super.onLoggedOut();
		checkSession();
	}

	@Override
	public void refresh() {
		super.refresh();
		checkSession();
	}

	@Override
	public void refresh(Intent intent) {
		super.refresh(intent);
		checkSession();

		if(intent != null){
			// A missing board_id extra gives 0, which openBoard ignores, so such an intent only
			// refreshes.
			int boardId = intent.getIntExtra("board_id", 0);
			openBoard(boardId);
		}
	}

	/**
	 * Loads the board with the given id and opens it for producing
	 */
	private void openBoard(int boardId){
		// Zero means no board was requested.
		if(boardId != 0){

			ArrayMap<String, String> params = new ArrayMap<>();
			// The board is fetched by id and the producer is launched with the returned object;
			// errors and null results do nothing.
			WsApi.getBoard(getContext(), String.valueOf(boardId), params, new RequestManager.SimpleCallback<Board>() {
				@Override
				public void onSuccess(Board responseObj) {
					if(responseObj != null) {
						WSFragmentActivity.launchProducer(mActivity, responseObj);
					}
				}

				@Override
				public void onError(Throwable error) {

				}
			});
		}
	}

	/**
	 * When there's a board selected
	 */
	private BoardsListAdapter.OnBoardClickListener mOnItemClickListener = new BoardsListAdapter.OnBoardClickListener() {
		@Override
		public void onItemClick(View view, int position) {
			if(isAdded() && mBoardsAdapter != null && mActivity != null) {
				// Unlike openBoard, a tap launches the producer with the adapter's board directly,
				// without another request.
				Board board = mBoardsAdapter.get(position);
				WSFragmentActivity.launchProducer(mActivity, board);
			}
		}
	};

	public static WSProducerBoardListFragment newInstance(boolean hasTopMargin){
		// The top-margin flag must be set before onCreateView, which reads it to offset the
		// spinner, empty view and QR view.
		WSProducerBoardListFragment f = new WSProducerBoardListFragment();
		f.setHasTopMargin(hasTopMargin);
		return f;
	}

	/*
		Hides the upload notification when an upload broadcast arrives.
	*/
	private BroadcastReceiver mUploadObserver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The broadcast can arrive while the fragment is detached, so the activity is touched
			// only while attached.
			if(isAdded() && mActivity != null) {
				mActivity.hideNotificationUploadLayout();
			}
		}
	};

	private void unregisterUploadObserver(){
		try{
			LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mUploadObserver);
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	private void registerUploadObserver(){
		// Listens for the "ws_upload_observer" action through LocalBroadcastManager, so only
		// broadcasts sent inside this app's process reach it.
		IntentFilter intentFilter = new IntentFilter("ws_upload_observer");
		try{
			LocalBroadcastManager.getInstance(mActivity).registerReceiver(mUploadObserver, intentFilter);
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	/* LOCAL BOARDS LIST. Keep per session, delete otherwise */
	private void saveBoardsList(Context context, BoardsList boardsList){
		if(context != null){
			// The preferences file is named after the package and holds other keys as well, which
			// is why deletion filters by key.
			SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
			// The whole BoardsList is stored as one JSON string under TAG, replacing any earlier
			// copy.
			Gson gson = new Gson();

			// Stores the list as JSON
			sharedPreferences.edit().putString(TAG, gson.toJson(boardsList)).apply();
		}
	}

	private BoardsList readBoardsList(Context context){
		if(context != null){
			SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
			// A missing key returns null; stored JSON that Gson cannot parse throws, and
			// onCreateView's catch then returns a null view.
			if(sharedPreferences.getString(TAG, null) != null) {
				Gson gson = new Gson();
				return gson.fromJson(sharedPreferences.getString(TAG, ""), BoardsList.class);
			}
		}

		return null;
	}

	public static void deleteBoardsList(Context context){
		if(context != null){
			SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
			// Removes every key containing TAG unless it also contains "api_data"; the plain TAG
			// key written by saveBoardsList is always removed. Each removal is applied on its own.
			if(sharedPreferences != null) {
				Map<String, ?> allEntries = sharedPreferences.getAll();

				for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
					String key = entry.getKey();
					if(key != null && !key.contains("api_data") && key.contains(TAG)) {
						sharedPreferences.edit().remove(key).apply();
					}
				}
			}
		}
	}
	/* END BOARDS LIST */

	private void setupRecyclerView(){
		// Only a non-empty adapter restores the list views; with no items, the views keep whatever
		// state they had.
		try{
			// When boards are not empty, continue and fix all UI
			if(mBoardsAdapter.getItemCount() > 0){
				mEmptyView.setVisibility(View.GONE);
				mRecyclerView.setVisibility(View.VISIBLE);
				mLoadingWheel.setVisibility(View.GONE);
			}
		} catch (Exception e){
			e.printStackTrace();
		}
	}
}
