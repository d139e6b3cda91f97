/*
 * Shows one location item (image, title, subtitle, HTML body, address and contact buttons) and
 * lets the user dial, mail, open a website or open a map from it. A caller builds it through
 * newInstance with either a ready Content or an ID. onCreateView inflates and styles the layout
 * once and caches it. onResume calls getContent, which uses the stored Content or fetches it by
 * ID, and then initUI fills the views and decides which buttons stay visible. Each button listener
 * plays an animation, starts an external activity in the animation's finish callback, and for
 * mail, website and map restores the animation after a delay.
 */
package com.ixlelio.wsutils.fragments;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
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

import androidx.core.content.res.ResourcesCompat;

import com.google.android.gms.maps.MapView;
import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.ColorUtils;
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

public class WSLocationFragment extends BaseFragment {

	private static final String TAG = WSLocationFragment.class.getName();
	private DefaultSettings mSettings;
	/**
	 * Defaults to false and is set by newInstance; it is read only in onCreateView, so changing it
	 * after the view exists has no effect.
	 */
	private boolean mHasTopMargin = false;
	/**
	 * When set, this takes precedence over mContentID: getContent only uses the ID while this is
	 * still null.
	 */
	private Content mContent;
	private String mContentID;

	private View mView, mFloatingHeader, mContentLayout, mOverlayBottom, mImageLayout;
	private ImageView mContentImage;
	private TextView mContentTitle, mContentSubTitle, mContentContent, mStreet, mPostalNumber, mCity;
	private MapView mMapView;
	private Button mButtonPhone, mButtonMail, mButtonWebsite, mButtonMap;
	private LinearLayout mContactLayout;
	/**
	 * Holds the Picasso Target in a field because Picasso keeps only a weak reference to targets,
	 * so an anonymous target held nowhere else could be collected before its callback runs.
	 */
	private Target mImageTarget;

	/**
	 * Builds the fragment with content already at hand, so getContent goes straight to initUI
	 * without a network request.
	 */
	public static WSLocationFragment newInstance(Content content, boolean hasTopMargin) {
		WSLocationFragment fragment = new WSLocationFragment();
		fragment.setContent(content);
		fragment.setHasTopMargin(hasTopMargin);
		return fragment;
	}

	/**
	 * Builds the fragment with only an ID; the content is requested in onResume and filled in when
	 * the request succeeds.
	 */
	public static WSLocationFragment newInstance(String contentID, boolean hasTopMargin) {
		WSLocationFragment fragment = new WSLocationFragment();
		fragment.setContentID(contentID);
		fragment.setHasTopMargin(hasTopMargin);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The settings singleton is read once here; if it is null, onCreateView skips all
		// colour-scheme styling and getBottomGradient falls back to plain black.
		mSettings = DefaultSettings.getInstance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is cached, so inflation, styling and listener wiring happen only the
		// first time; later calls return the same view. Any exception is printed, and whatever
		// mView holds at that point is returned.
		if (mView == null) {
			try {
				mView = inflater.inflate(R.layout.fragment_location, container, false);
				mFloatingHeader = mView.findViewById(R.id.floating_header);
				mContentLayout = mView.findViewById(R.id.content_layout);
				mContentImage = (ImageView) mView.findViewById(R.id.image);
				mContentTitle = (TextView) mView.findViewById(R.id.content_title);
				mContentSubTitle = (TextView) mView.findViewById(R.id.content_subtitle);
				mContentContent = (TextView) mView.findViewById(R.id.content_content);
				mOverlayBottom = mView.findViewById(R.id.image_overlay_bottom);
				mButtonMap = (Button) mView.findViewById(R.id.button_map);
				mImageLayout = mView.findViewById(R.id.image_layout);

				// Image height follows a width-to-height ratio of about 1.71; for example, mWidth
				// 1080 gives 1080 / 1.7099999 ≈ 631.6, truncated to 631.
				mHeight = (int) ((float) mWidth / 1.7099999f);

				// Only the BLACK, DARK and LIGHT schemes change the layout here; any other scheme
				// keeps the layout's own colours and gradients.
				if (mSettings != null){
					if (mHasTopMargin && mMapView != null) {
						RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mMapView.getLayoutParams();
						// Pushes the map down by the configured top margin less 10 pixels.
						layoutParams.topMargin = mSettings.getTopMargin(mActivity) - 10;
						mMapView.setLayoutParams(layoutParams);
					}

					if (mSettings.getSettings().getStyle().getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.BLACK)){
						GradientBackground gradientBackground = new GradientBackground(mActivity);
						mView.findViewById(R.id.gradient).setBackground(gradientBackground);
						mView.findViewById(R.id.overlay).setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.BlackTransparent99, null));
					}
					else if (mSettings.getSettings().getStyle().getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.DARK)){
						mContentTitle.setTextColor(Color.WHITE);
						mContentSubTitle.setTextColor(Color.WHITE);
						mContentContent.setTextColor(Color.WHITE);
						ThemeUtils.setMiddleGradient(mView.findViewById(R.id.gradient));
					}
					else if (mSettings.getSettings().getStyle().getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.LIGHT)){
						mView.findViewById(R.id.top_gradient).setVisibility(View.GONE);
					}
				}

				// The bottom overlay spans the full width and a third of the image height; with
				// mHeight 631 that is 631 / 3 = 210 pixels.
				mOverlayBottom.setBackground(getBottomGradient());
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mOverlayBottom.getLayoutParams();
				layoutParams.height = mHeight / 3;
				layoutParams.width = mWidth;
				mOverlayBottom.setLayoutParams(layoutParams);

				mStreet = (TextView) mView.findViewById(R.id.content_street);
				mPostalNumber = (TextView) mView.findViewById(R.id.content_postalnumber);
				mCity = (TextView) mView.findViewById(R.id.content_city);
				mButtonPhone = (Button) mView.findViewById(R.id.button_phone);
				mButtonMail = (Button) mView.findViewById(R.id.button_mail);
				mButtonWebsite = (Button) mView.findViewById(R.id.button_website);
				mContactLayout = (LinearLayout) mView.findViewById(R.id.layout_content_contact);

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
		try{
			// Runs on every resume: with stored content it only re-runs initUI, while with just an
			// ID it requests again each time until a request succeeds and stores the content.
			getContent();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a bottom-to-top gradient that is opaque at the bottom and transparent at the top.
	 * WHITE and BLACK use their colour resources; DARK fades the primary colour through alphas
	 * 0.5, 0.3 and 0.1; any other scheme does the same with the text-and-icons colour. Without
	 * settings it is a two-stop black-to-transparent gradient.
	 */
	private GradientDrawable getBottomGradient(){
		if (mSettings != null){
			if (mSettings.getSettings().getStyle().getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.WHITE)) {
				//White to transparent
				return new GradientDrawable(
						GradientDrawable.Orientation.BOTTOM_TOP,
						new int[]{
								Color.WHITE,
								ResourcesCompat.getColor(getResources(), R.color.WhiteTransparent99, null),
								ResourcesCompat.getColor(getResources(), R.color.WhiteTransparent33, null),
								ResourcesCompat.getColor(getResources(), R.color.WhiteTransparent11, null),
								Color.TRANSPARENT});
			} else if (mSettings.getSettings().getStyle().getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.BLACK)){
				//Black to transparent
				return new GradientDrawable(
						GradientDrawable.Orientation.BOTTOM_TOP,
						new int[]{
								Color.BLACK,
								ResourcesCompat.getColor(getResources(), R.color.BlackTransparent99, null),
								ResourcesCompat.getColor(getResources(), R.color.BlackTransparent33, null),
								ResourcesCompat.getColor(getResources(), R.color.BlackTransparent11, null),
								Color.TRANSPARENT});
			} else if (mSettings.getSettings().getStyle().getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.DARK)){
				//Primary color to transparent
				return new GradientDrawable(
						GradientDrawable.Orientation.BOTTOM_TOP,
						new int[]{
								mSettings.getSettings().getStyle().getColors().getPrimary_color(),
								ColorUtils.adjustAlpha(mSettings.getSettings().getStyle().getColors().getPrimary_color(), 0.5f),
								ColorUtils.adjustAlpha(mSettings.getSettings().getStyle().getColors().getPrimary_color(), 0.3f),
								ColorUtils.adjustAlpha(mSettings.getSettings().getStyle().getColors().getPrimary_color(), 0.1f),
								Color.TRANSPARENT});
			} else {
				//Text and icons color to transparent
				return new GradientDrawable(
						GradientDrawable.Orientation.BOTTOM_TOP,
						new int[]{
								mSettings.getSettings().getStyle().getColors().getText_icons_color(),
								ColorUtils.adjustAlpha(mSettings.getSettings().getStyle().getColors().getText_icons_color(), 0.5f),
								ColorUtils.adjustAlpha(mSettings.getSettings().getStyle().getColors().getText_icons_color(), 0.3f),
								ColorUtils.adjustAlpha(mSettings.getSettings().getStyle().getColors().getText_icons_color(), 0.1f),
								Color.TRANSPARENT});
			}
		} else {
			//Black to transparent
			return new GradientDrawable(
					GradientDrawable.Orientation.BOTTOM_TOP,
					new int[]{
							Color.BLACK,
							Color.TRANSPARENT});
		}
	}

	public void setContent(Content content) {
		mContent = content;
	}

	public void setContentID(String contentID) { mContentID = contentID; }

	/**
	 * Fetches asynchronously through WsApi and fills the UI from the callback; with neither
	 * content nor ID it does nothing, so the views keep their layout defaults.
	 */
	private void getContent() {
		if (mContent == null) {
			if (mContentID != null) {
				androidx.collection.ArrayMap<String, String> params = new androidx.collection.ArrayMap<>();
				// The ID is sent as the "parent_id" request parameter.
				params.put("parent_id", mContentID);
				WsApi.getContentPool(getContext(), params, new RequestManager.SimpleCallback<Content>() {
					@Override
					public void onError(Throwable throwable) {
						// Failures are only printed, so the views stay unfilled until a later
						// onResume retries the request.
						throwable.printStackTrace();
					}

					@Override
					public void onSuccess(Content content) {
						// Caches the result so later resumes skip the network and only re-run
						// initUI.
						mContent = content;
						initUI();
					}
				});
			}
		} else initUI();
	}

	/**
	 * Fills every view from mContent and sets the visibility and enabled state of each contact
	 * button. Those enabled states are read again at the end to decide the contact divider. Any
	 * exception is printed and stops the remaining steps.
	 */
	private void initUI() {
		if (mContent != null) {
			try {
				if (mContent.getImage() != null && !mContent.getImage().isEmpty()) {
					// The image load is skipped while the fragment has no context, and in that
					// case the image layout also stays visible.
					if (getContext() != null) {
						Picasso.get()
								.load(mContent.getImage())
								.into(mImageTarget = new Target() {
									@Override
									public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
										// When the bitmap arrives, the image layout is resized to
										// mWidth by mHeight and the bitmap is fitted centred, so
										// any aspect ratio shows whole inside that box.
										if (bitmap != null) {
											RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mImageLayout.getLayoutParams();
											layoutParams.height = mHeight;
											layoutParams.width = mWidth;
											mContentImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
											mImageLayout.setLayoutParams(layoutParams);

											if (mContentImage != null){
												mContentImage.setImageBitmap(bitmap);
												mContentImage.setVisibility(View.VISIBLE);
											}
										}
									}

									@Override
									public void onBitmapFailed(Exception e, Drawable errorDrawable) {
										if (mContentImage != null){
											mContentImage.setVisibility(View.GONE);
										}
									}

									@Override
									public void onPrepareLoad(Drawable placeHolderDrawable) {
										if (mContentImage != null){
											mContentImage.setVisibility(View.GONE);
										}
									}
								});
					}
				} else mImageLayout.setVisibility(View.GONE);

				//Set the title and subtitle
				AppUtils.setText(mContentTitle, mContent.getTitle());
				AppUtils.setText(mContentSubTitle, mContent.getSubtitle());

				// With an empty HTML body the divider above it is hidden; the body text is still
				// set below, to an empty span.
				if (mContent.getContent().isEmpty() && mView != null){
					mView.findViewById(R.id.content_divider).setVisibility(View.GONE);
				}

				HtmlImageGetter htmlImageGetter = new HtmlImageGetter(mContentContent);
				Spannable htmlSpan;

				// From API 24 the mode flag overload is used; older versions use the deprecated
				// two-argument form. Both resolve inline images through HtmlImageGetter bound to
				// the body view.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					htmlSpan = (Spannable) Html.fromHtml(mContent.getContent(), Html.FROM_HTML_MODE_LEGACY, htmlImageGetter, null);
				} else {
					htmlSpan = (Spannable) Html.fromHtml(mContent.getContent(), htmlImageGetter, null);
				}
				mContentContent.setText(htmlSpan);

				// The address block is hidden only when street, postal code and city are all
				// empty; the three texts are set regardless.
				if (mContent.getStreet().isEmpty()
						&& mContent.getPostalCode().isEmpty()
						&& mContent.getCity().isEmpty()) {
					mContactLayout.setVisibility(View.GONE);
				}
				mStreet.setText(mContent.getStreet());
				mPostalNumber.setText(mContent.getPostalCode());
				mCity.setText(mContent.getCity());

				// The interaction row starts invisible and is faded in 400 ms later by a handler
				// on the current (UI) thread.
				mView.findViewById(R.id.interaction_layout).setVisibility(View.INVISIBLE);

				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						AnimationUtils2.fadeInAnimation((ViewGroup) mView.findViewById(R.id.linear_content_layout), mView.findViewById(R.id.interaction_layout), null);
					}
				}, 400);

				// The phone button is hidden when the number is empty or not a valid phone number.
				// Otherwise it stays visible and enabled.
				if (mContent.getPhoneNumber().isEmpty()
						|| !PhoneNumberUtils.isGlobalPhoneNumber(mContent.getPhoneNumber())) {
					mButtonPhone.setEnabled(false);
					mButtonPhone.setVisibility(View.GONE);
				} else mButtonPhone.setEnabled(true);
				// The map button is hidden only when both coordinates are exactly 0.0 and the
				// location name is empty. For example, latitude 0, longitude 0 and name "Park"
				// keep it visible, because startGoogleMap can still use the name.
				if (mContent.getLongitude() == 0.0
						&& mContent.getLatitude() == 0.0
						&& mContent.getLocationname().isEmpty()) {
					mButtonMap.setEnabled(false);
					mButtonMap.setVisibility(View.GONE);
				} else mButtonMap.setEnabled(true);

				// An empty e-mail address hides and disables the mail button; any non-empty string
				// enables it without format checks.
				if (mContent.getEMail().isEmpty()) {
					mButtonMail.setVisibility(View.GONE);
					mButtonMail.setEnabled(false);
				} else mButtonMail.setEnabled(true);

				// The website button is enabled only by an "infos" entry with a non-empty link. An
				// empty or null URL list hides it. A list without such an entry hides it as well.
				if (mContent.getUrls() != null && mContent.getUrls().size() > 0) {
					// The button starts disabled, and any one "infos" entry with a non-empty link
					// enables it; several such entries behave like one.
					mButtonWebsite.setEnabled(false);
					for (Content.URL url : mContent.getUrls()) {
						if (url.getType().equals("infos")) {
							if (!url.getLink().isEmpty()) {
								mButtonWebsite.setEnabled(true);
							}
						}
					}
					if (!mButtonWebsite.isEnabled()) {
						mButtonWebsite.setVisibility(View.GONE);
					}
				} else {
					mButtonWebsite.setEnabled(false);
					mButtonWebsite.setVisibility(View.GONE);
				}


				// The contact divider is hidden when phone, mail and website are all disabled; the
				// map button is not part of this check.
				if (!mButtonPhone.isEnabled() && !mButtonMail.isEnabled() && !mButtonWebsite.isEnabled()) {
					if (mView != null){
						mView.findViewById(R.id.contact_divider).setVisibility(View.GONE);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Spins the mail button a full turn, then opens a Gmail share with the content's address as
	 * recipient, and turns it back to 0 after 5000 ms.
	 */
	private View.OnClickListener mOnMailClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			com.ixlelio.gntutils.animation.AnimationUtils2.rotateAnimation(mButtonMail, 360, new com.ixlelio.gntutils.animation.AnimationUtils2.AnimationCallback() {
				@Override
				public void onFinish() {
					if (mContent != null) {
						ShareUtils.shareTextOnGMail(mActivity,"", mContent.getEMail(), "");
					}
					try{
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								com.ixlelio.gntutils.animation.AnimationUtils2.rotateAnimation(mButtonMail, 0);
							}
						}, 5000);
					} catch (Exception e){
						e.printStackTrace();
					}
				}
			});
		}
	};

	/**
	 * Rotates the phone button to 55 degrees and back to 0, then opens the dialer with the number.
	 * ACTION_DIAL only pre-fills the number, and the intent is started only if some activity can
	 * handle it.
	 */
	private View.OnClickListener mOnPhoneClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			com.ixlelio.gntutils.animation.AnimationUtils2.rotateAnimation(mButtonPhone, 55, new com.ixlelio.gntutils.animation.AnimationUtils2.AnimationCallback() {
				@Override
				public void onFinish() {
					com.ixlelio.gntutils.animation.AnimationUtils2.rotateAnimation(mButtonPhone, 0, new com.ixlelio.gntutils.animation.AnimationUtils2.AnimationCallback() {
						@Override
						public void onFinish() {
							if (mContent != null && getContext() != null) {
								PackageManager manager = getContext().getPackageManager();
								Intent i = new Intent(Intent.ACTION_DIAL);
								i.setData(Uri.parse("tel:" + mContent.getPhoneNumber()));
								if (i.resolveActivity(manager) != null) {
									startActivity(i);
								}
							}
						}
					});
				}
			});
		}
	};

	/**
	 * Recolours the interaction row for the map button, opens the location through
	 * WSMapFragment.startGoogleMap, and reverses the recolouring after 2000 ms.
	 */
	private View.OnClickListener mOnMapClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			com.ixlelio.gntutils.animation.AnimationUtils2.recolorAnimation((ViewGroup) mView.findViewById(R.id.interaction_layout), mButtonMap, true, new com.ixlelio.gntutils.animation.AnimationUtils2.AnimationCallback() {
				@Override
				public void onFinish() {
					if (mContent != null) {
						WSMapFragment.startGoogleMap(mActivity, mContent);
					}
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							com.ixlelio.gntutils.animation.AnimationUtils2.recolorAnimation((ViewGroup) mView.findViewById(R.id.interaction_layout), mButtonMap, false, null);
						}
					}, 2000);
				}
			});
		}
	};

	/**
	 * Spins the website button, opens the first "infos" entry with a non-empty link, and turns the
	 * button back after 5000 ms. It uses the same match as initUI, so the button is visible
	 * exactly when such a link exists. A failing startActivity is caught and printed, and then the
	 * reset is not scheduled.
	 */
	private View.OnClickListener mOnWebsiteClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			com.ixlelio.gntutils.animation.AnimationUtils2.rotateAnimation(mButtonWebsite, 360, new com.ixlelio.gntutils.animation.AnimationUtils2.AnimationCallback() {
				@Override
				public void onFinish() {
					try {
						for (Content.URL url : mContent.getUrls()) {
							if (url.getType().equals("infos")) {
								if (!url.getLink().isEmpty()) {
									Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.getLink()));
									startActivity(intent);
									break;
								}
							}
						}
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								com.ixlelio.gntutils.animation.AnimationUtils2.rotateAnimation(mButtonWebsite, 0);
							}
						}, 5000);
					} catch (Exception e){
						e.printStackTrace();
					}
				}
			});
		}
	};

	public boolean hasTopMargin() {
		return mHasTopMargin;
	}

	/**
	 * Takes effect only when called before the first onCreateView, since the margin is applied
	 * during inflation.
	 */
	public void setHasTopMargin(boolean hasTopMargin) {
		mHasTopMargin = hasTopMargin;
	}
}
