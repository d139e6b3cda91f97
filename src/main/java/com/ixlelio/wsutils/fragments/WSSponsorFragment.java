/*
 * Shows one sponsor Content: header image, title, subtitle, HTML body, postal address and a row of
 * phone, map, mail and website buttons. Views are looked up once in onCreateView; on every resume
 * getContent either uses the held Content or fetches it from the content pool by parent id, and
 * then initUI fills those views. initUI hides each section or button whose data is empty and fades
 * the button row in. Each button's click runs an AnimationUtils2 animation and starts the dialer,
 * mail, map or browser from its completion callback.
 */
package com.ixlelio.wsutils.fragments;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneNumberUtils;
import android.text.Html;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.core.content.res.ResourcesCompat;

import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.HtmlImageGetter;
import com.ixlelio.gntutils.ShareUtils;
import com.ixlelio.gntutils.ThemeUtils;
import com.ixlelio.gntutils.animation.AnimationUtils2;
import com.ixlelio.gntutils.network.RequestManager;
import com.ixlelio.gntutils.widgets.GradientBackground;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WsApi;
import com.ixlelio.wsutils.base.BaseFragment;
import com.ixlelio.wsutils.objects.Content;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * This fragment represents the content of an object of the type "sponsor"
 */
public class WSSponsorFragment extends BaseFragment {

    //logging
    private static final String TAG = WSSponsorFragment.class.getName();

    //content
    private Content mContent;
    private String mContentID;
    private DefaultSettings mSettings;
    private boolean mHasTopMargin = false;

    //UI
    private View mView;
    private ImageView mContentImage;
    private TextView mContentTitle;
    private TextView mContentSubTitle;
    private TextView mContentContent;
    private Button mButtonMap;
    private com.google.android.gms.maps.GoogleMap mMap;

    //contact UI
    private TextView mStreet;
    private TextView mPostalNumber;
    private TextView mCity;
    private Button mButtonPhone;
    private Button mButtonMail;
    private Button mButtonWebsite;

    //Layouts
    private LinearLayout mContactLayout;
    private View mImageLayout;
    /**
     * Held in a field because Picasso keeps only a weak reference to a Target, so a local one
     * could be collected before the bitmap arrives.
     */
    private Target mImageTarget;

    /**
     * NEW INSTANCE
     * Creates a new fragment for the given content
     */
    public static WSSponsorFragment newInstance(Content content, boolean hasTopMargin) {
        // No arguments Bundle is set, so the content and the margin flag live only in fields of
        // this instance.
        WSSponsorFragment fragment = new WSSponsorFragment();
        fragment.setContent(content);
        fragment.setHasTopMargin(hasTopMargin);
        return fragment;
    }

    /**
     * SET CONTENT
     */
    public void setContent(Content content) {
        this.mContent = content;
    }

    /**
     * SET CONTENT ID   - GETS OBJECT FROM CONTENT POOL!
     */
    public void setContentID(String contentID) {
        // Only stores the id; getContent uses it as "parent_id" when no Content object was
        // supplied.
        this.mContentID = contentID;
    }

    public void setHasTopMargin(boolean mHasTopMargin) {
        this.mHasTopMargin = mHasTopMargin;
    }

    //HELPER

    /**
     * GET CONTENT
     */
    private void getContent() {
        //check if object from pool exists or not
        if (mContent == null) {
            //get object from content pool
            if (mContentID != null) {
                // If both mContent and mContentID are null nothing is requested and the views keep
                // their layout defaults.
                ArrayMap<String, String> parameters = new ArrayMap<>();
                parameters.put("parent_id", mContentID);
                WsApi.getContentPool(getContext(), parameters, new RequestManager.SimpleCallback<Content>() {
                    @Override
                    public void onSuccess(Content content) {
                        // The fetched object is cached, so later resumes skip the network call.
                        mContent = content;
                        initUI();
                    }

                    @Override
                    public void onError(Throwable t) {
                        t.printStackTrace();
                    }
                });
            }
        } else {
            //otherwise init ui!
            initUI();
        }
    }

    /**
     * INIT UI
     * Adds the content to the ui!
     */
    private void initUI() {
        if (mContent != null) {
            // Any exception aborts the rest of this method silently, so a failure in an early step
            // leaves every later step (address, buttons, dividers) unapplied.
            try {
                //set image
                if (mContent.getImage() != null && !mContent.getImage().isEmpty()) {
                    if (getContext() != null) {
                        // An empty or null image path skips loading and hides the whole image
                        // layout instead.
                        mImageTarget = new Target() {
                            @Override
                            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                if (bitmap != null) {
                                    // The top margin from the settings is applied only once a
                                    // bitmap has actually arrived.
                                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mImageLayout.getLayoutParams();
                                    params.topMargin = mSettings.getTopMargin(getContext());
                                    mImageLayout.setLayoutParams(params);

                                    if (mContentImage!=null){
                                        mContentImage.setImageBitmap(bitmap);
                                    }
                                }
                            }

                            @Override
                            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                                if (mContentImage!=null){
                                    mContentImage.setVisibility(View.GONE);
                                }
                            }

                            // Both this callback and onBitmapFailed hide the image view.
                            @Override
                            public void onPrepareLoad(Drawable placeHolderDrawable) {
                                if (mContentImage!=null){
                                    mContentImage.setVisibility(View.GONE);
                                }
                            }
                        };
                        Picasso.get().load(mContent.getImage()).into(mImageTarget);
                    }
                } else {
                    mImageLayout.setVisibility(View.GONE);
                }

                //set title
                AppUtils.setText(mContentTitle, mContent.getTitle());

                //set subtitle...
                AppUtils.setText(mContentSubTitle, mContent.getSubtitle());

                //Check if content is empty - if so hide the divider
                if (mContent.getContent().isEmpty() && mView!=null){
                    // The divider is looked up through mView each time rather than kept in a
                    // field.
                    mView.findViewById(R.id.content_divider).setVisibility(View.GONE);
                }

                //... content
                HtmlImageGetter imgGetter = new HtmlImageGetter(mContentContent);
                Spannable html;
                // From API 24 (N) the mode flag overload is used; older devices use the
                // two-argument form with the same image getter.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    html = (Spannable) Html.fromHtml(mContent.getContent(), Html.FROM_HTML_MODE_LEGACY, imgGetter, null);
                } else {
                    html = (Spannable) Html.fromHtml(mContent.getContent(), imgGetter, null);
                }
                mContentContent.setText(html);

                //contact data...
                if (mContent.getStreet().isEmpty() && mContent.getPostalCode().isEmpty() && mContent.getCity().isEmpty()) {
                    mContactLayout.setVisibility(View.GONE);
                }

                //... address
                mStreet.setText(mContent.getStreet());
                mPostalNumber.setText(mContent.getPostalCode());
                mCity.setText(mContent.getCity());

                //fade content
                mView.findViewById(R.id.interaction_layout).setVisibility(View.INVISIBLE);
                // The row is made invisible first so the fade started 400 ms later has something
                // to reveal. A no-argument Handler posts to the current thread's looper, here the
                // main thread.
                new Handler().postDelayed(() -> {
                    AnimationUtils2.fadeInAnimation((ViewGroup) mView.findViewById(R.id.linear_content_layout), mView.findViewById(R.id.interaction_layout), null);
                }, 400);

                //..actions
                //phone
                if (mContent.getPhoneNumber().isEmpty() || !PhoneNumberUtils.isGlobalPhoneNumber(mContent.getPhoneNumber())) {
                    mButtonPhone.setEnabled(false);
                    mButtonPhone.setVisibility(View.GONE);
                } else {
                    mButtonPhone.setEnabled(true);
                }

                //map
                if (mContent.getLongitude() == 0 && mContent.getLatitude() == 0 && mContent.getLocationname().isEmpty()) {
                    mButtonMap.setEnabled(false);
                    mButtonMap.setVisibility(View.GONE);
                } else {
                    mButtonMap.setEnabled(true);
                }

                //e-mail
                if (mContent.getEMail().isEmpty()) {
                    mButtonMail.setVisibility(View.GONE);
                    mButtonMail.setEnabled(false);
                } else {
                    mButtonMail.setEnabled(true);
                }

                //urls
                if (mContent.getUrls() != null && mContent.getUrls().size() > 0) {
                    for (Content.URL u : mContent.getUrls()) {
                        if (u.getType().equals("infos") && !u.getLink().isEmpty()) {
                            mButtonWebsite.setEnabled(true);
                        }
                    }
                } else {
                    mButtonWebsite.setEnabled(false);
                    mButtonWebsite.setVisibility(View.GONE);
                }

                //check if all buttons are hidden - if so hide the divider as well!
                if (!mButtonPhone.isEnabled() && !mButtonMail.isEnabled() && !mButtonWebsite.isEnabled()) {
                    if (mView != null)
                        mView.findViewById(R.id.contact_divider).setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Spins the mail button a full turn, opens a mail share to the sponsor's address once the spin
     * ends, then rotates the button back to 0 five seconds later.
     */
    private View.OnClickListener mOnMailClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AnimationUtils2.rotateAnimation((ViewGroup) mView.findViewById(R.id.interaction_layout), mButtonMail, 360, new AnimationUtils2.AnimationCallback() {
                @Override
                public void onFinish() {
                    if (mContent != null) {
                        ShareUtils.shareTextOnGMail(mActivity, "", mContent.getEMail(), "");
                    }
                    //reset button
                    try {
                        new Handler().postDelayed(() -> {
                            AnimationUtils2.rotateAnimation(mButtonMail, 0);
                        }, 5000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    };

    /**
     * Turns the phone button to 55 degrees and back to 0, and only after the second animation
     * finishes opens the dialer prefilled with a "tel:" URI.
     */
    private View.OnClickListener mOnPhoneClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AnimationUtils2.rotateAnimation((ViewGroup) mView.findViewById(R.id.interaction_layout), mButtonPhone, 55, new AnimationUtils2.AnimationCallback() {
                @Override
                public void onFinish() {
                    AnimationUtils2.rotateAnimation((ViewGroup) mView.findViewById(R.id.interaction_layout), mButtonPhone, 0, new AnimationUtils2.AnimationCallback() {
                        @Override
                        public void onFinish() {
                            if (mContent != null && getContext()!=null) {
                                PackageManager packageManager = getContext().getPackageManager();
                                Intent intent = new Intent(Intent.ACTION_DIAL);
                                intent.setData(Uri.parse("tel:" + mContent.getPhoneNumber()));
                                // Without this check startActivity would throw when no installed
                                // app handles ACTION_DIAL; here the tap then simply does nothing.
                                if (intent.resolveActivity(packageManager) != null) {
                                    startActivity(intent);
                                }
                            }
                        }
                    });
                }
            });
        }
    };

    private View.OnClickListener mOnMapClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Recolors the map button as pressed, opens the map for this content when the
            // animation ends, and restores the normal color after 2 seconds.
            AnimationUtils2.recolorAnimation((ViewGroup) mView.findViewById(R.id.interaction_layout), mButtonMap, true, new AnimationUtils2.AnimationCallback() {
                @Override
                public void onFinish() {
                    if (mContent != null) {
                        WSMapFragment.startGoogleMap(mActivity, mContent);
                    }
                    //reset pressed button
                    new Handler().postDelayed(() -> {
                        AnimationUtils2.recolorAnimation((ViewGroup) mView.findViewById(R.id.interaction_layout), mButtonMap, false, null);
                    }, 2000);
                }
            });
        }
    };

    private View.OnClickListener mOnWebsiteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AnimationUtils2.rotateAnimation((ViewGroup) mView.findViewById(R.id.interaction_layout), mButtonWebsite, 360, new AnimationUtils2.AnimationCallback() {
                @Override
                public void onFinish() {
                    try {
                        // Opens the first "infos" link only, because the loop breaks after
                        // starting the browser. If opening fails, for example when no app can view
                        // the link, the exception is printed and the five-second reset is never
                        // scheduled.
                        for (Content.URL u : mContent.getUrls()) {
                            if (u.getType().equals("infos") && !u.getLink().isEmpty()) {
                                //activate browser
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(u.getLink()));
                                startActivity(intent);
                                break;
                            }
                        }
                        //reset button
                        new Handler().postDelayed(() -> {
                            AnimationUtils2.rotateAnimation(mButtonWebsite, 0);
                        }, 5000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    };

    //LIFECYCLE

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetched here so that it is present before onCreateView styles the layout and before the
        // image callback reads the top margin.
        mSettings = DefaultSettings.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //inflate the view only once
        if (mView == null) {
            // A view kept from an earlier call is returned as is, so the field references and
            // click listeners bound here stay attached to the view on screen. If inflation throws,
            // mView stays null and null is returned.
            try {
                mView = inflater.inflate(R.layout.fragment_sponsor, container, false);

                //content
                mContentImage = (ImageView) mView.findViewById(R.id.image);
                mContentTitle = (TextView) mView.findViewById(R.id.content_title);
                mContentSubTitle = (TextView) mView.findViewById(R.id.content_subtitle);
                mContentContent = (TextView) mView.findViewById(R.id.content_content);
                mButtonMap = (Button) mView.findViewById(R.id.button_map);
                mImageLayout = mView.findViewById(R.id.image_layout);

                //image height
                mHeight = (int) (mWidth / 1.7099999f);

                //style
                if (mSettings != null) {
                    // The BLACK scheme gets a gradient background and a translucent overlay, DARK
                    // switches the three texts to white with a middle gradient, and any other
                    // scheme keeps the layout's own colors.
                    if (mSettings.getSettings().getStyle().getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.BLACK)) {
                        mView.findViewById(R.id.gradient).setBackground(new GradientBackground(mActivity));
                        mView.findViewById(R.id.overlay).setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.BlackTransparent99, null));
                    } else if (mSettings.getSettings().getStyle().getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.DARK)) {
                        mContentTitle.setTextColor(Color.WHITE);
                        mContentSubTitle.setTextColor(Color.WHITE);
                        mContentContent.setTextColor(Color.WHITE);
                        ThemeUtils.setMiddleGradient(mView.findViewById(R.id.gradient));
                    }
                }

                //contact Ui
                mStreet = (TextView) mView.findViewById(R.id.content_street);
                mPostalNumber = (TextView) mView.findViewById(R.id.content_postalnumber);
                mCity = (TextView) mView.findViewById(R.id.content_city);
                mButtonPhone = (Button) mView.findViewById(R.id.button_phone);
                mButtonMail = (Button) mView.findViewById(R.id.button_mail);
                mButtonWebsite = (Button) mView.findViewById(R.id.button_website);
                mContactLayout = (LinearLayout) mView.findViewById(R.id.layout_content_contact);

                //listener
                mButtonPhone.setOnClickListener(mOnPhoneClickListener);
                mButtonMail.setOnClickListener(mOnMailClickListener);
                mButtonWebsite.setOnClickListener(mOnWebsiteClickListener);
                mButtonMap.setOnClickListener(mOnMapClickListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Runs after onCreateView in the lifecycle, so the views initUI fills are already
            // bound when content is present.
            getContent();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
