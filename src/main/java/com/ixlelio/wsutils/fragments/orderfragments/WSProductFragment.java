/*
 * Shows a single product (Content): its image loaded with Picasso, a blurred copy as background,
 * and its title, subtitle, description and price with a euro sign, plus an order button.
 * newInstance stores the content and an order date and time window in fields. onCreateView wires
 * the views and copies that date and window into the content, and onStart fills the views through
 * initUI. Tapping order checks the session through SessionManager. An active session opens an
 * OrderSizePopup for the content and window, while an inactive or missing session launches the
 * login activity. The popup is dismissed on back press and on destroy.
 */
package com.ixlelio.wsutils.fragments.orderfragments;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;

import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.R;
import com.ixlelio.gntutils.ToastUtils;
import com.ixlelio.gntutils.widgets.GNTScrollView;
import com.ixlelio.wsutils.base.BaseFragment;
import com.ixlelio.wsutils.login.WSLoginActivity;
import com.ixlelio.wsutils.objects.Content;
import com.ixlelio.wsutils.popup.OrderSizePopup;
import com.ixlelio.wsutils.session.SessionManager;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import jp.wasabeef.picasso.transformations.BlurTransformation;

public class WSProductFragment extends BaseFragment {

    private static final String TAG = WSProductFragment.class.getName();

    private Content mContent;
    private ImageView mImage;
    private View mView;
    private ImageView mBackgroundImage;
    private TextView mTitle;
    private TextView mSubTitle;
    private TextView mPrice;
    private TextView mDescription;

    private Button mOrderButton;
    private OrderSizePopup mPopup;

    private String mOrderDate;
    private String mStartTime;
    private String mEndTime;

    /**
     * Needs mContent to be set. Any exception here, including a null content or a null price,
     * shows an error toast and then finishes the host activity.
     */
    private void initUI() {
        try {
            String imageUrl=mContent.getImage();
            if (imageUrl!=null && !imageUrl.isEmpty()) {
                // Images load only while the fragment has a context; otherwise the image view is
                // left as it is.
                if (getContext() != null) {
                    Picasso.get().load(imageUrl).into(mImage, new Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError(Exception e) {
                            if (mImage != null)
                                mImage.setVisibility(View.GONE);
                        }
                    });
                    Picasso.get().load(imageUrl).into(mBackgroundImage, null);
                    // BlurTransformation is given a radius of 5 and a sampling of 5; this blurred
                    // request targets the same background view as the plain load before it.
                    Picasso.get().load(imageUrl).transform(new BlurTransformation(getContext(), 5, 5)).into(mBackgroundImage, null);
                    // The root view is made visible only on this path, when there is an image URL
                    // and a context.
                    if (mView != null)
                        mView.setVisibility(View.VISIBLE);
                }
            } else {
                mImage.setVisibility(View.GONE);
            }
            Drawable drawable = mActivity.getResources().getDrawable(R.drawable.button_background_dark);
            // The dark button drawable is multiplied by a translucent black before it becomes the
            // order button background.
            drawable.setColorFilter(mActivity.getResources().getColor(R.color.BlackTransparent), PorterDuff.Mode.MULTIPLY);
            mOrderButton.setBackground(drawable);

            // An empty price string hides the price view entirely. A non-empty price such as 4.50
            // is shown as 4.50 followed by a space and the euro sign.
            if (mContent.getPrice().isEmpty()){
                mPrice.setVisibility(View.GONE);
            } else {
                AppUtils.setText(mPrice, mContent.getPrice() + " " + mActivity.getResources().getString(R.string.euro_sign));
            }
            AppUtils.setText(mTitle, mContent.getTitle());
            AppUtils.setText(mSubTitle, mContent.getSubtitle());
            AppUtils.setText(mDescription, mContent.getContent());
        } catch (Exception e) {
            e.printStackTrace();
            if (getContext() != null) {
                ToastUtils.showToast(getContext(), AppUtils.getPoliteText(getContext(), R.string.polite_default_error_message,
                        R.string.default_error_message), Toast.LENGTH_LONG);
            }
            mActivity.finish();
        }
    }

    public static WSProductFragment newInstance(final Content content, final String orderDate, final String startTime, final String endTime) {
        WSProductFragment wsProductFragment=new WSProductFragment();
        wsProductFragment.setContent(content);
        wsProductFragment.setOrderDate(orderDate);
        wsProductFragment.setStartTime(startTime);
        wsProductFragment.setEndTime(endTime);
        return wsProductFragment;

    }

    public void setContent(Content mContent) {
        this.mContent = mContent;
    }


    /**
     * Opens the size popup only after the session check reports active. An inactive or null
     * session sends the user to login instead.
     */
    private void order() {
        SessionManager sessionInstance=SessionManager.getInstance();
        if(sessionInstance!=null) {
            sessionInstance.isSessionActiveAndTokenRefreshed(new SessionManager.ConnectionListener() {
                @Override
                public void isActive() {
                    // The identifier is set on the content before the popup receives it.
                    mContent.setIdentifier();
                    mPopup=OrderSizePopup.newInstance(mActivity, mView, mContent, mOrderDate, mStartTime, mEndTime);
                    mPopup.createPopUpWindow();
                }

                @Override
                public void isNotActive() {
                    //start Login Activity
                    WSLoginActivity.launch(mActivity);
                }

                // Does nothing, so a tap without a connection has no visible result.
                @Override
                public void noConnection() {

                }
            });

        }else{
            //start Login Activity
            WSLoginActivity.launch(mActivity);
        }

    }


    @Override
    public void onBackPressed() {
        // Any open popup is dismissed before the default back handling runs.
        if (mPopup != null) {
            mPopup.dismissDialog();
        }

        super.onBackPressed();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_product, container, false);
        try {
            RelativeLayout overlay=(RelativeLayout) mView.findViewById(R.id.overlay);
            overlay.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.BlackTransparent99, null));

            GNTScrollView scrollView=(GNTScrollView) mView.findViewById(R.id.scrollview);
            scrollView.setBackgroundColor(Color.TRANSPARENT);

            mImage=(ImageView) mView.findViewById(R.id.content_image);
            mBackgroundImage=(ImageView) mView.findViewById(R.id.background_image);
            mTitle=(TextView)mView.findViewById(R.id.content_title);
            mSubTitle=(TextView)mView.findViewById(R.id.content_subtitle);
            mPrice=(TextView)mView.findViewById(R.id.content_price);
            mDescription=(TextView)mView.findViewById(R.id.content_content);

            mOrderButton=(Button) mView.findViewById(R.id.button_order);
            mOrderButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    order();
                }
            });

            // The action bar title is cleared when an action bar exists.
            if (mActivity.getSupportActionBar()!=null) {
                mActivity.getSupportActionBar().setTitle("");
            }

            // The date and time window from newInstance is copied into the content, skipped when
            // no content was set.
            if(mContent!=null) {
                mContent.setOrderDate(mOrderDate);
                mContent.setStartTime(mStartTime);
                mContent.setEndTime(mEndTime);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        return mView;
    }

    @Override
    public void onDestroy() {
        // Dismisses the popup when the fragment is destroyed while it is still open.
        if(mPopup!=null)
            mPopup.dismissDialog();
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The views are refilled from mContent each time the fragment starts.
        initUI();
    }

    public void setOrderDate(String orderDate) {
        this.mOrderDate = orderDate;
    }

    public void setStartTime(String startTime) {
        this.mStartTime = startTime;
    }

    public void setEndTime(String endTime) {
        this.mEndTime = endTime;
    }

}
