/*
 * Shows a premium membership offer for one content item and drives its purchase. The item is
 * either set directly or fetched by mContentID through WsApi.getContent. checkIfPurchased then
 * records whether it is owned in mItemPurchased. onCreateView inflates the layout, runs a slide-up
 * animation and fills the views through createUI once content is present. The purchase button
 * either starts a billing subscription and reports it to the server, or, when the item is already
 * owned, hands the premium id to the PremiumAppListener given to newInstance. Content, purchase
 * state and the listener are fields shared by these asynchronous callbacks.
 */
package com.ixlelio.wsutils.fragments;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.collection.ArrayMap;
import androidx.core.view.ViewCompat;

import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.GntLog;
import com.ixlelio.gntutils.ThemeUtils;
import com.ixlelio.gntutils.network.RequestManager;
import com.ixlelio.gntutils.widgets.GNTButton;
import com.ixlelio.gntutils.widgets.GNTScrollView;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WsApi;
import com.ixlelio.wsutils.WsConstants;
import com.ixlelio.wsutils.base.BaseFragment;
import com.ixlelio.wsutils.base.WSBaseActivity;
import com.ixlelio.wsutils.billing.BillingHelper;
import com.ixlelio.wsutils.billing.BillingResult;
import com.ixlelio.wsutils.billing.Purchase;
import com.ixlelio.wsutils.billing.PurchaseUtils;
import com.ixlelio.wsutils.objects.Content;

public class WSPremiumFragment extends BaseFragment {

    private static final String TAG = WSPremiumFragment.class.getName();

    private View mView;
    private Content mContent;
    private GNTScrollView mScrollView;
    private TextView mContentContent, mContentTitle, mContentSubtitle;
    private View mContentLayout;
    private ImageView mBackgroundImage;
    private View mFloatingHeader;
    private View mHeaderDiagonalDropShadow;
    private DefaultSettings mSettings;

    /**
     * Null means there is nothing to fetch, so onCreate checks the purchase state of whatever
     * mContent already holds.
     */
    private String mContentID = null;
    /**
     * Only stored and returned by hasTopMargin; nothing in this class reads it for layout.
     */
    private boolean mHasTopMargin = false;
    private GNTButton mPurchaseButton;
    /**
     * Written by the purchase check and by a successful server confirmation. It is read by
     * createUI for the button label and auto-open, and by the click listener to choose between
     * buying and opening.
     */
    private boolean mItemPurchased = false;
    private PurchaseUtils.PremiumAppListener mCallback;


    public WSPremiumFragment() {
        // Enable some additional callbacks in the Fragment life-cycle.
        setHasOptionsMenu(true);
    }

    /**
     * The id, listener and margin flag are stored with setters on the new instance, not in an
     * arguments Bundle.
     */
    public static WSPremiumFragment newInstance(String contentID, PurchaseUtils.PremiumAppListener mCallback, boolean topMargin) {
        WSPremiumFragment f = new WSPremiumFragment();
        f.setContentID(contentID);
        f.setHasTopMargin(topMargin);
        f.setCallback(mCallback);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSettings = DefaultSettings.getInstance();

        // With content already set, or no id to fetch it by, the check runs on mContent directly.
        // Because the callback is null, its result only updates mItemPurchased.
        if (mContent != null || mContentID == null) {
            checkIfPurchased(null);
        } else {
            // only the ID is known, download the content first
            ArrayMap<String, String> params = new ArrayMap<>();
            params.put("id", mContentID);
            // The fetch is asynchronous: onSuccess stores the result and then checks the purchase
            // state, while errors are only printed.
            WsApi.getContent(getContext(), params, new RequestManager.SimpleCallback<Content>() {
                @Override
                public void onError(Throwable ex) {
                    if (ex != null) ex.printStackTrace();
                }

                @Override
                public void onSuccess(Content result) {
                    mContent = result;
                    checkIfPurchased(null);
                }
            });
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        mActivity.showHideActionBar(-3, -100);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            mView = inflater.inflate(R.layout.fragment_premium, container, false);
            // The cast requires the host activity to be a WSBaseActivity; mActivity is used by the
            // scroll listener, billing and createUI.
            mActivity = (WSBaseActivity) getActivity();

            mFloatingHeader = mView.findViewById(R.id.floating_header);
            mBackgroundImage = (ImageView) mView.findViewById(R.id.header_image);
            mContentLayout = mView.findViewById(R.id.content_layout);
            mContentContent = (TextView) mView.findViewById(R.id.content_content);
            mContentTitle = (TextView) mView.findViewById(R.id.content_title);
            mContentSubtitle = (TextView) mView.findViewById(R.id.content_subtitle);
            mHeaderDiagonalDropShadow = mView.findViewById(R.id.diagonal_header_drop_shadow);

            mScrollView = (GNTScrollView) mView.findViewById(R.id.scrollview);
            mPurchaseButton = (GNTButton) mView.findViewById(R.id.buy_premium_button);

            mScrollView.setOnScrollChangedListener((l, t) -> {

                // Example: scrolled 200 px, the header image moves up 100 px, half the scroll
                // speed, and the action bar helper receives t and -200.
                int val = mScrollView.getScrollY();

                // parallax effect on the header image
                mBackgroundImage.setTranslationY(-(val * 0.5f));
                mActivity.showHideActionBar(t, -val);
            });

            try {
                // Multiplying the theme background colour into the diagonal shadow tints it so its
                // edge blends into the page.
                mHeaderDiagonalDropShadow.getBackground().setColorFilter(ThemeUtils.getBackgroundColor(getContext()), PorterDuff.Mode.MULTIPLY);
                // WsConstants.bitmap is shown at once as the header, and the transition name built
                // from mContentID lets a shared-element transition target this image. The real
                // image is loaded later in createUI.
                mBackgroundImage.setImageBitmap(WsConstants.bitmap);
                ViewCompat.setTransitionName(mBackgroundImage, "transition_" + mContentID);

                fadeInContent();

                // Without content, it is fetched again here so the view can be filled. This can
                // run alongside the fetch from onCreate, and each successful result replaces
                // mContent.
                if (mContent == null) {
                    ArrayMap<String, String> params = new ArrayMap<>();
                    params.put("id", mContentID);
                    WsApi.getContent(getContext(), params, new RequestManager.SimpleCallback<Content>() {
                        @Override
                        public void onError(Throwable ex) {
                            ex.printStackTrace();
                        }

                        @Override
                        public void onSuccess(Content result) {
                            mContent = result;
                            // checkIfPurchased calls onPurchased whenever the check reports,
                            // whatever its outcome, so createUI runs after every completed check;
                            // the other two methods are never called by it.
                            checkIfPurchased(new PurchaseUtils.PurchaseCallback() {
                                @Override
                                public void onNotPurchased() {
                                }

                                @Override
                                public void onPurchased() {
                                    createUI();
                                }

                                @Override
                                public void onNotPurchaseAble() {
                                    createUI();
                                }
                            });
                        }
                    });
                } else {
                    createUI();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Exceptions during setup are printed, and mView is still returned, partly set up or null
        // if inflation failed.
        return mView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Sets the product id on mContent before querying, so the check is made for that fixed billing
     * product; mContent must be non-null here.
     */
    private void checkIfPurchased(final PurchaseUtils.PurchaseCallback callback) {

        mContent.setGoogle_product_id("schlagerweltpremiummembership01");

        // The boolean result goes into mItemPurchased, and the callback, if any, is then told
        // onPurchased regardless of that result.
        mContent.checkIfItemIsPurchased(mActivity, true, purchased -> {
            mItemPurchased = purchased;
            if (callback != null) callback.onPurchased();
        });
    }

    private View.OnClickListener mOnPurchaseButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (!mItemPurchased) {
                // Starts the subscription through the activity's BillingHelper; the outcome
                // arrives in onIabPurchaseFinished.
                mContent.subscribeContent(mActivity, mActivity.getBillingHelper(), new BillingHelper.PurchaseFinishedListener() {
                    @Override
                    public void onIabPurchaseFinished(BillingResult result, Purchase info) {
                        if (result.isSuccess()) {
                            // A successful purchase is sent to the server with an empty parameter
                            // map. Only after the server accepts it is the item marked purchased
                            // and the UI rebuilt, so a server error leaves the button in its buy
                            // state.
                            WsApi.postPremiumContent(getContext(), info, new ArrayMap<>(), new RequestManager.SimpleCallback() {
                                @Override
                                public void onError(Throwable ex) {
                                    if (ex != null) {
                                        GntLog.error(TAG, ex.toString());
                                    }
                                }

                                @Override
                                public void onSuccess(Object result) {

                                    // make purchased
                                    mItemPurchased = true;
                                    createUI();

                                    // callback
                                    if (mCallback != null) {
                                        mCallback.onOpenPremiumApp(mContent.getPremium_id());
                                    }
                                }
                            });
                        } else {
                            // Any non-success billing result shows a toast and changes no state.
                            Toast.makeText(mActivity, getString(R.string.content_not_bought), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            } else {
                // callback
                if (mCallback != null) {
                    mCallback.onOpenPremiumApp(mContent.getPremium_id());
                }
            }
        }
    };

    /**
     * The slide_up animation is started on the scroll view as it is made visible.
     */
    private void fadeInContent() {
        Animation anim = AnimationUtils.loadAnimation(mActivity, R.anim.slide_up);
        mScrollView.startAnimation(anim);
        mScrollView.setVisibility(View.VISIBLE);
    }

    private void createUI() {
        // createUI runs from asynchronous callbacks, so it does nothing once the fragment is
        // detached, where getString would throw.
        if (isAdded()) {

            // The content body is HTML rendered with Html.fromHtml; title and subtitle are set as
            // plain text.
            mContentContent.setText(Html.fromHtml(mContent.getContent()));
            mContentTitle.setText(mContent.getTitle());
            mContentSubtitle.setText(mContent.getSubtitle());

            mPurchaseButton.setOnClickListener(mOnPurchaseButtonClickListener);
            // Example: with mItemPurchased true the label is open_premium_content, otherwise
            // subscribe_premium.
            mPurchaseButton.setText(getString(mItemPurchased ? R.string.open_premium_content : R.string.subscribe_premium));

            AppUtils.loadImageWithLightPlaceholder(mActivity, mBackgroundImage, mContent.getImage());

            // The premium id is set here before any click can run, so both the click handler and
            // the auto-open below read this value.
            mContent.setPremium_id("1000039");

            // open the premium app right away if already purchased
            if (mItemPurchased) {

                // callback
                if (mCallback != null) {
                    mCallback.onOpenPremiumApp(mContent.getPremium_id());
                }
            }
        }
    }

    public Content getContent() {
        return mContent;
    }

    /**
     * Setting content before the fragment is created skips the network fetch in onCreate and
     * onCreateView.
     */
    public void setContent(Content content) {
        this.mContent = content;
    }

    public void setContentID(String contentID) {
        this.mContentID = contentID;
    }

    public boolean hasTopMargin() {
        return mHasTopMargin;
    }

    public void setHasTopMargin(boolean marginTop) {
        this.mHasTopMargin = marginTop;
    }

    /**
     * This listener receives the premium id when premium content is opened or bought; it may be
     * null, in which case opening is skipped.
     */
    public void setCallback(PurchaseUtils.PremiumAppListener callback) {
        this.mCallback = callback;
    }
}
