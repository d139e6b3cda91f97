/*
 * Shows one event's details in a scrolling fragment: a header image over a blurred copy of itself,
 * then title, date tile, contact rows, location, description and up to three link rows. A fragment
 * built with a Content shows it directly. One built with an ID fetches the event through WsApi,
 * passing the ID as parent_id. onCreate loads the shared settings and onCreateView binds the views
 * and sizes the header; every onResume then calls getContent, which ends in initUI filling the
 * views from mContent and hiding rows that have no data. The calendar button and the READ_CALENDAR
 * permission result both pass the event's title, place and dates to CalendarUtils.
 */
package com.ixlelio.wsutils.fragments;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.ColorUtils;
import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.ShareUtils;
import com.ixlelio.gntutils.ThemeUtils;
import com.ixlelio.gntutils.calendar.CalendarUtils;
import com.ixlelio.gntutils.date.DateTimeFormatUtils;
import com.ixlelio.gntutils.network.RequestManager;
import com.ixlelio.gntutils.permission.PermissionHelper;
import com.ixlelio.gntutils.widgets.GNTScrollView;
import com.ixlelio.gntutils.widgets.GradientBackground;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WSFragmentActivity;
import com.ixlelio.wsutils.WsApi;
import com.ixlelio.wsutils.WsConstants;
import com.ixlelio.wsutils.base.BaseFragment;
import com.ixlelio.wsutils.objects.Content;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import jp.wasabeef.picasso.transformations.BlurTransformation;

import java.net.URLEncoder;

/**
 * Create this through a newInstance factory so that mContent or mContentID is set before onResume
 * runs getContent.
 */
public class WSEventFragment extends BaseFragment {
    private static final String TAG = WSEventFragment.class.getName();
    /**
     * Parent ID sent to the content pool when no Content was passed in; it is also part of the
     * header's transition name.
     */
    private String mContentID;
    /**
     * Event shown by initUI. Once it is set, by a factory or by the fetch callback, later resumes
     * reuse it without a new request.
     */
    private Content mContent;
    private View mView;
    /**
     * Settings singleton read in onCreate; it is checked for null before the background mode and
     * accent color are read from it.
     */
    private DefaultSettings mSettings;

    private TextView mMonth;
    private TextView mDay;

    private ImageView mBackgroundImage;
    private ImageView mProfileImage;
    private ImageView mTimeIcon;
    private ImageView mInfoIcon;
    private ImageView mLocationIcon;
    private ImageView mPhoneIcon;
    private ImageView mRegisterIcon;
    private ImageView mUrlInfoIcon;
    private ImageView mTicketIcon;
    private ImageView mEmailIcon;

    private TextView mContentTitle;
    private TextView mLocationName;
    private TextView mContentContent;
    private TextView mTicketTitle;
    private TextView mTicketLink;
    private TextView mRegisterTitle;
    private TextView mRegisterLink;
    private TextView mUrlInfoTitle;
    private TextView mUrlInfoLink;
    private TextView mPhoneNumber;
    private TextView mPhoneButton;
    private TextView mEmailAddress;
    private TextView mButtonCalendar;

    private ImageView mTicketClickIcon;
    private ImageView mRegisterClickIcon;
    private ImageView mUrlInfoClickIcon;
    private ImageView mLocationClickIcon;
    private ImageView mEmailClickIcon;

    private GNTScrollView mScrollView;
    private RelativeLayout mTicketLayout;
    private RelativeLayout mRegisterLayout;
    private RelativeLayout mUrlInfoLayout;
    private RelativeLayout mLocationLayout;
    private RelativeLayout mEmailLayout;

    private View mImageLayout;
    private View mTicketDivider;
    private View mUrlInfoDivider;
    private View mRegisterDivider;

    private boolean mHasTopMargin = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        mView = inflater.inflate(R.layout.fragment_event, container, false);

        // A failure while binding is only printed, so the inflated view is still returned; fields
        // not yet reached stay null.
        try {
            mImageLayout = mView.findViewById(R.id.image_layout);

            mScrollView = mView.findViewById(R.id.scrollview);
            mBackgroundImage = mView.findViewById(R.id.header_image_full);
            mProfileImage = mView.findViewById(R.id.image);

            mContentTitle = mView.findViewById(R.id.content_title);

            mTicketLayout = mView.findViewById(R.id.ticket_layout);
            mTicketIcon = mView.findViewById(R.id.ticket_icon);
            mTicketTitle = mView.findViewById(R.id.ticket_title);
            mTicketLink = mView.findViewById(R.id.ticket_link);
            mTicketClickIcon = mView.findViewById(R.id.ticket_click);
            ThemeUtils.setIconColor(getContext(), mTicketIcon, R.drawable.ic_icon_movie_ticket);
            ThemeUtils.setIconColor(mTicketClickIcon, R.drawable.icon_right);

            mRegisterLayout = mView.findViewById(R.id.register_layout);
            mRegisterIcon = mView.findViewById(R.id.register_icon);
            mRegisterTitle = mView.findViewById(R.id.register_title);
            mRegisterLink = mView.findViewById(R.id.register_link);
            mRegisterClickIcon = mView.findViewById(R.id.register_click);
            ThemeUtils.setIconColor(getContext(), mRegisterIcon, R.drawable.ic_icon_create);
            ThemeUtils.setIconColor(mRegisterClickIcon, R.drawable.icon_right);

            // Display URL with type "infos"
            mUrlInfoLayout = mView.findViewById(R.id.url_info_layout);
            mUrlInfoIcon = mView.findViewById(R.id.url_info_icon);
            mUrlInfoTitle = mView.findViewById(R.id.url_info_title);
            mUrlInfoLink = mView.findViewById(R.id.url_info_link);
            mUrlInfoClickIcon = mView.findViewById(R.id.url_info_click);
            ThemeUtils.setIconColor(mUrlInfoIcon, R.drawable.icon_domain);
            ThemeUtils.setIconColor(mUrlInfoClickIcon, R.drawable.icon_right);

            mTicketDivider = mView.findViewById(R.id.ticket_divider_layout);
            mUrlInfoDivider = mView.findViewById(R.id.url_info_divider_layout);
            mRegisterDivider = mView.findViewById(R.id.register_divider_layout);

            mLocationLayout = mView.findViewById(R.id.location_layout);
            mLocationClickIcon = mView.findViewById(R.id.location_click);
            ThemeUtils.setIconColor(mLocationClickIcon, R.drawable.icon_right);

            mMonth = mView.findViewById(R.id.month);
            mDay = mView.findViewById(R.id.days);

            mTimeIcon = mView.findViewById(R.id.time_icon);
            mPhoneIcon = mView.findViewById(R.id.phone_icon);
            mPhoneNumber = mView.findViewById(R.id.phone_number);
            mPhoneButton = mView.findViewById(R.id.phone_button);
            mEmailLayout = mView.findViewById(R.id.email_layout);
            mEmailIcon = mView.findViewById(R.id.email_icon);
            mEmailAddress = mView.findViewById(R.id.email_address);
            mEmailClickIcon = mView.findViewById(R.id.email_click);
            ThemeUtils.setIconColor(mEmailClickIcon, R.drawable.icon_right);

            // Clears the action bar title; the event title is shown in mContentTitle instead.
            if (mActivity.getSupportActionBar() != null) {
                mActivity.getSupportActionBar().setTitle("");
            }

            mLocationIcon = mView.findViewById(R.id.location_icon);
            mLocationName = mView.findViewById(R.id.location_name);

            mInfoIcon = mView.findViewById(R.id.info_icon);
            mContentContent = mView.findViewById(R.id.content_content);

            mButtonCalendar = mView.findViewById(R.id.button_calendar);

            // The header bitmap arrives through the static WsConstants.bitmap, so an image shows
            // before any network load. Clearing the field afterwards means it no longer holds this
            // bitmap.
            mProfileImage.setImageBitmap(WsConstants.bitmap);
            WsConstants.bitmap = null;

            // Shared-element transitions pair views by transition name, so the view that opens
            // this fragment must use the same "transition_" plus ID name.
            ViewCompat.setTransitionName(mProfileImage, "transition_" + mContentID);

            // The header height follows a 1.91:1 ratio from the inherited mWidth; a width of 1080
            // gives (int) (1080 / 1.91F) = 565.
            mHeight = (int) (mWidth / 1.91F);

            // The cast requires the image layout's parent to be a LinearLayout; any other parent
            // throws ClassCastException, which the catch below prints.
            LinearLayout.LayoutParams relativeParams = (LinearLayout.LayoutParams) mImageLayout.getLayoutParams();
            relativeParams.height = mHeight;
            relativeParams.width = mWidth;

            mImageLayout.setLayoutParams(relativeParams);

            // In radial-gradient mode the gradient becomes the root background, and the scroll
            // view turns transparent so the gradient shows through.
            if ((mSettings != null)
                    && (mSettings.getSettings().getStyle()
                    .getAppearance().getBackgroundMode().equals(DefaultSettings.BackgroundMode.RADIALGRADIENT))) {
                GradientBackground gradientBackground = new GradientBackground(mActivity);
                mView.setBackground(gradientBackground);
                mScrollView.setBackgroundColor(Color.TRANSPARENT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mView;
    }

    /**
     * Encodes only the last path segment; "a/b/my pic.jpg" becomes "a/b/my%20pic.jpg". A null
     * url, or one without '/', throws inside the try and yields null.
     */
    private String ImageUrlEncoding(String url) {
        String encodedUrl;
        String encoded;

        try {
            // URLEncoder does form encoding and turns spaces into '+', which a URL path does not
            // read as a space, so each '+' becomes "%20".
            encoded = URLEncoder.encode(url.substring(url.lastIndexOf("/") + 1), "UTF-8").replace("+", "%20");
            encodedUrl = url.substring(0, url.lastIndexOf("/")).concat("/").concat(encoded);

            return encodedUrl;
        } catch (Exception e) {
            // String.valueOf keeps the log call itself from failing when url is null.
            Log.e(TAG, "Encoding failed for: ".concat(String.valueOf(url)));
            return null;
        }
    }

    /**
     * Runs on every resume. With content already held it goes straight to initUI. With only an ID
     * it requests the pool and calls initUI from the success callback. With neither it does
     * nothing. Fetch errors are only printed, so the views keep their layout defaults.
     */
    private void getContent() {
        if (this.mContent == null) {
            if (this.mContentID != null) {
                androidx.collection.ArrayMap<String, String> optionalParams = new androidx.collection.ArrayMap<>();

                // add optional URL parameter (key <-> value)
                optionalParams.put("parent_id", this.mContentID);

                WsApi.getContentPool(getContext(), optionalParams, new RequestManager.SimpleCallback<Content>() {
                    @Override
                    public void onSuccess(Content result) {
                        mContent = result;
                        initUI();
                    }

                    @Override
                    public void onError(Throwable t) {
                        t.printStackTrace();
                    }
                });
            }
        } else {
            initUI();
        }
    }

    /**
     * Fills every view from mContent and hides the sections that lack data. One outer catch prints
     * any exception, and views after the failing step keep whatever state they had.
     */
    private void initUI() {
        try {
            String encodedUrl;

            // From Lollipop on, the URL goes to Picasso as given. Older versions get the last path
            // segment encoded by ImageUrlEncoding, which can return null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                encodedUrl = mContent.getImage();
            } else {
                encodedUrl = ImageUrlEncoding(mContent.getImage());
            }

            try {
                String noImageUrl = "";

                // A null URL, or one equal to noImageUrl, hides the header instead of starting a
                // load.
                if ((encodedUrl != null) && !encodedUrl.equals(noImageUrl)) {
                    // The same URL is loaded twice: unchanged into the profile image, where
                    // success reveals the header layout, and blurred (radius 10, sampling 10) into
                    // the full-size background. Both loads are skipped when the fragment has no
                    // context.
                    if (getContext() != null) {
                        Picasso.get().load(encodedUrl).into(mProfileImage, new Callback() {
                            @Override
                            public void onSuccess() {
                                if (mImageLayout != null) {
                                    mImageLayout.setVisibility(View.VISIBLE);
                                }
                            }

                            @Override
                            public void onError(Exception e) {
                            }
                        });

                        Picasso.get().load(encodedUrl).transform(new BlurTransformation(getContext(), 10, 10)).into(mBackgroundImage, null);
                    }
                } else {
                    mImageLayout.setVisibility(View.GONE);
                }
            } catch (IllegalArgumentException iae) {
                iae.printStackTrace();
            }

            AppUtils.setText(mContentTitle, mContent.getTitle());

            ThemeUtils.setIconColor(mTimeIcon, R.drawable.icon_clock);

            // The phone row needs a non-empty number that PhoneNumberUtils.isGlobalPhoneNumber
            // accepts. A number that fails this check hides the row just like an empty one.
            if (!mContent.getPhoneNumber().isEmpty() && PhoneNumberUtils.isGlobalPhoneNumber(mContent.getPhoneNumber())) {
                mPhoneNumber.setText(mContent.getPhoneNumber());
                ThemeUtils.setIconColor(getContext(), mPhoneIcon, R.drawable.icon_phone);

                mPhoneButton.setOnClickListener(view -> {
                    if (getContext() != null) {
                        PackageManager packageManager = getContext().getPackageManager();

                        // ACTION_DIAL only opens the dialer with the number filled in, so no call
                        // permission is needed. The resolveActivity check skips devices without a
                        // dialer, where startActivity would throw.
                        Intent callIntent = new Intent(Intent.ACTION_DIAL);
                        callIntent.setData(Uri.parse("tel:" + mContent.getPhoneNumber()));

                        if (callIntent.resolveActivity(packageManager) != null) {
                            startActivity(callIntent);
                        }
                    }
                });
            } else {
                mView.findViewById(R.id.phone_layout).setVisibility(View.GONE);
            }

            // Tapping the email row passes the address to ShareUtils.shareTextOnGMail, with empty
            // strings for the other two text arguments.
            if (!mContent.getEMail().isEmpty()) {
                mEmailAddress.setText(mContent.getEMail());
                ThemeUtils.setIconColor(mEmailIcon, R.drawable.icon_mail);
                mEmailLayout.setOnClickListener(view -> ShareUtils.shareTextOnGMail(mActivity, "", mContent.getEMail(), ""));
            } else {
                mEmailLayout.setVisibility(View.GONE);
            }

            // This divider checks the raw strings, so it stays when the phone row was hidden only
            // for failing validation and the email is empty.
            if (mContent.getPhoneNumber().isEmpty() && mContent.getEMail().isEmpty()) {
                mView.findViewById(R.id.divider_layout_3).setVisibility(View.GONE);
            }

            // The location row hides only when both coordinates are exactly 0.0 and the name is
            // empty; a name with zero coordinates still shows the row. Tapping the row hands the
            // whole Content to WSMapFragment.startGoogleMap.
            if ((mContent.getLongitude() == 0.0) && (mContent.getLatitude() == 0.0) && mContent.getLocationname().isEmpty()) {
                mLocationLayout.setVisibility(View.GONE);
            } else {
                mLocationName.setText(mContent.getLocationname());
                ThemeUtils.setIconColor(getContext(), mLocationIcon, R.drawable.ic_icon_marker);
                mLocationLayout.setOnClickListener(view -> WSMapFragment.startGoogleMap(mActivity, mContent));
            }

            // The description is parsed as HTML, and LinkMovementMethod makes its links tappable.
            if (!mContent.getContent().isEmpty()) {
                mContentContent.setText(AppUtils.getFromHtml(mContent.getContent()));
                mContentContent.setMovementMethod(LinkMovementMethod.getInstance());

                ThemeUtils.setIconColor(mInfoIcon, R.drawable.icon_info);
            } else {
                mView.findViewById(R.id.info_layout).setVisibility(View.GONE);
            }

            // Passes true as the last argument, while onRequestPermissionsResult passes whether
            // READ_CALENDAR was granted.
            mButtonCalendar.setOnClickListener(view -> CalendarUtils.handleCalendarEntry(getContext(), mContent.getTitle(),
                    mContent.getLocationname(), mContent.getStartdate(), mContent.getEnddate(), true));

            // Each of the three loops shows the first URL of its type ("tickets", "register",
            // "infos") whose title and link are both non-empty, then breaks. Each entry before the
            // match sets the row GONE, and the match sets it VISIBLE again. If no entry matches,
            // the row ends hidden. If the first entry matches, the row is set VISIBLE and gets its
            // listener.
            if ((mContent.getUrls() != null) && (mContent.getUrls().size() > 0)) {
                for (Content.URL url : mContent.getUrls()) {
                    if (url.getType().equals("tickets") && !url.getTitle().isEmpty() && !url.getLink().isEmpty()) {
                        mTicketTitle.setText(url.getTitle());

                        // The row shows only the link's authority, the host and any port, without
                        // path or query. A tap still opens the full link through
                        // WSFragmentActivity.launchLink.
                        Uri uri = Uri.parse(url.getLink());
                        String host = uri.getAuthority();
                        mTicketLink.setText(host);
                        mTicketLayout.setOnClickListener(view -> WSFragmentActivity.launchLink(mActivity, url.getLink()));
                        mTicketLayout.setVisibility(View.VISIBLE);
                        break;
                    } else {
                        mTicketLayout.setVisibility(View.GONE);
                    }
                }

                for (Content.URL url : mContent.getUrls()) {
                    if (url.getType().equals("register") && !url.getTitle().isEmpty() && !url.getLink().isEmpty()) {
                        mRegisterTitle.setText(url.getTitle());

                        Uri uri = Uri.parse(url.getLink());
                        String host = uri.getAuthority();
                        mRegisterLink.setText(host);
                        mRegisterLayout.setOnClickListener(view -> WSFragmentActivity.launchLink(mActivity, url.getLink()));
                        mRegisterLayout.setVisibility(View.VISIBLE);
                        break;
                    } else {
                        mRegisterLayout.setVisibility(View.GONE);
                    }
                }

                for (Content.URL url : mContent.getUrls()) {
                    if (url.getType().equals("infos") && !url.getTitle().isEmpty() && !url.getLink().isEmpty()) {
                        mUrlInfoTitle.setText(url.getTitle());

                        Uri uri = Uri.parse(url.getLink());
                        String host = uri.getAuthority();
                        mUrlInfoLink.setText(host);
                        mUrlInfoLayout.setOnClickListener(view -> WSFragmentActivity.launchLink(mActivity, url.getLink()));
                        mUrlInfoLayout.setVisibility(View.VISIBLE);
                        break;
                    } else {
                        mUrlInfoLayout.setVisibility(View.GONE);
                    }
                }
            } else {
                // A null or empty URL list hides all three link rows and their dividers; when the
                // list has entries, the dividers are left untouched.
                mTicketLayout.setVisibility(View.GONE);
                mTicketDivider.setVisibility(View.GONE);

                mRegisterLayout.setVisibility(View.GONE);

                mUrlInfoLayout.setVisibility(View.GONE);
                mUrlInfoDivider.setVisibility(View.GONE);
                mRegisterDivider.setVisibility(View.GONE);
            }

            // With both dates empty, the date tile and the calendar button are hidden. Otherwise
            // the tile shows the start date's month in "MMM" form and its day.
            if (mContent.getStartdate().isEmpty() && mContent.getEnddate().isEmpty()) {
                mView.findViewById(R.id.calendar_layout).setVisibility(View.GONE);
                mButtonCalendar.setVisibility(View.GONE);
            } else {
                String month = DateTimeFormatUtils.getMonth(mActivity, mContent.getStartdate(), "MMM");
                String day = DateTimeFormatUtils.getDayOfYear(mActivity, mContent.getStartdate());

                // The tile background is the accent color with its alpha adjusted by a factor of
                // 0.7 in the LIGHT scheme and 0.3 in any other scheme.
                if ((mSettings != null) && (mSettings.getSettings().getStyle() != null)) {
                    float alphaFactor = 0.3F;

                    if (mSettings.getSettings().getStyle().getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.LIGHT)) {
                        alphaFactor = 0.7F;
                    }

                    int alphaColor = ColorUtils.adjustAlpha(mSettings.getSettings().getStyle().getColors().getAccent_color(), alphaFactor);

                    View dateLayout = mView.findViewById(R.id.calendar_item_layout);
                    dateLayout.setBackgroundColor(alphaColor);
                }

                AppUtils.setText(mMonth, month);
                AppUtils.setText(mDay, day);

                String year = "";

                // append the year when start and end both lie in the current calendar year
                if (DateTimeFormatUtils.isCurrentYear(mActivity, mContent.getStartdate(), "yyyy-MM-dd HH:mm:ss")
                        && DateTimeFormatUtils.isCurrentYear(mActivity, mContent.getEnddate(), "yyyy-MM-dd HH:mm:ss")) {
                    try {
                        // The year suffix is a space, the vertical_bar string, a space and the
                        // start date's year; if building it fails, the suffix stays empty.
                        year = " " + mActivity.getResources().getString(R.string.vertical_bar)
                                + " " + DateTimeFormatUtils.getYear(mActivity, mContent.getStartdate(), "yyyy");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // A non-empty subtitle goes first, followed by an HTML line break before the date
                // text.
                String optionalBreak = "";

                if (!mContent.getSubtitle().isEmpty()) {
                    optionalBreak = mContent.getSubtitle() + "<br />";
                }

                String dates;

                // getDiffInHours takes the end date before the start date. Only a span of more
                // than 24 hours uses the weekday-to-weekday form. A span of exactly 24 hours still
                // gets the single-day form: day, month, year suffix and both times in HH:mm.
                if (DateTimeFormatUtils.getDiffInHours(getContext(), mContent.getEnddate(), mContent.getStartdate()) > 24) {
                    dates = optionalBreak + DateTimeFormatUtils.getDay(mActivity, mContent.getStartdate(), "EEEE");
                    dates += " " + getString(R.string.to) + " ";
                    dates += DateTimeFormatUtils.getDay(mActivity, mContent.getEnddate(), "EEEE") + year;
                } else {
                    dates = optionalBreak + DateTimeFormatUtils.getDay(mActivity, mContent.getStartdate(), "EEEE")
                            + ", " + day + ". " + month + year + " " + mActivity.getResources().getString(R.string.dot);
                    dates += " " + DateTimeFormatUtils.getTime(mActivity, mContent.getStartdate(), "HH:mm");
                    dates += " " + getString(R.string.to);
                    dates += " " + DateTimeFormatUtils.getTime(mActivity, mContent.getEnddate(), "HH:mm");
                }

                // Unlike the location row, the name is appended here only when it is non-empty and
                // both coordinates are nonzero. A name with latitude 0.0 shows the location row
                // but is left out of this text.
                if (!((mContent.getLocationname().isEmpty()) || (mContent.getLongitude() == 0.0) || (mContent.getLatitude() == 0.0))) {
                    dates += "<br />" + mContent.getLocationname();
                }

                TextView eventDetail = mView.findViewById(R.id.event_detail);
                AppUtils.setText(eventDetail, dates);
            }

            // The time/date section and its divider hide only when there is no date and the URL
            // list is empty or its first link is empty; later URL entries are not checked.
            if ((mContent.getUrls().size() == 0 || mContent.getUrls().get(0).getLink().isEmpty()) && mContent.getStartdate().isEmpty() && mContent.getEnddate().isEmpty()) {
                mView.findViewById(R.id.time_date_layout).setVisibility(View.GONE);
                mView.findViewById(R.id.divider_layout_2).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For content that is already loaded; getContent then skips the network request.
     */
    public static WSEventFragment newInstance(Content content, boolean withTopMargin) {
        WSEventFragment eventFragment = new WSEventFragment();
        eventFragment.setContent(content);
        eventFragment.setHasTopMargin(withTopMargin);

        return eventFragment;
    }

    /**
     * For content known only by its ID; the first onResume fetches it.
     */
    public static WSEventFragment newInstance(String contentID, boolean withTopMargin) {
        WSEventFragment eventFragment = new WSEventFragment();
        eventFragment.setContentID(contentID);
        eventFragment.setHasTopMargin(withTopMargin);

        return eventFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onCreate runs before onCreateView, so mSettings is ready when the background mode is
        // checked there.
        mSettings = DefaultSettings.getInstance();
    }

    @Override
    public void onResume() {
        super.onResume();

        // initUI runs on every resume, not just the first, so the views are refilled from the held
        // content each time.
        getContent();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            // An empty grantResults array, as when the request is interrupted, counts as denied.
            // isAdded and the null check skip the calendar call when the fragment is detached or
            // no event was loaded.
            case PermissionHelper.READ_CALENDAR_PERMISSION: {
                if (isAdded() && mContent != null) {
                    boolean readCalendar = (grantResults.length != 0)
                            && (grantResults[0] == PackageManager.PERMISSION_GRANTED);

                    CalendarUtils.handleCalendarEntry(getContext(), mContent.getTitle(), mContent.getLocationname(),
                            mContent.getStartdate(), mContent.getEnddate(), readCalendar);
                }

                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Back closes the whole host activity, and overridePendingTransition, called right after
        // finish, plays the zoom animations for that exit.
        if (mActivity != null) {
            mActivity.finish();
            mActivity.overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
        }
    }

    /**
     * Fills mContent with a sample subtitle, phone number, email, three extra link entries and
     * fixed coordinates. add(number, ...) inserts at indices 1 to 3, so the list needs at least
     * one entry beforehand or it throws IndexOutOfBoundsException. Entry 1 becomes "register",
     * entry 2 becomes "infos", and entry 3 keeps its default type.
     */
    private void setTestContent() {
        if (mContent != null) {
            mContent.setSubtitle("Ein Spiel der Superklasse");
            mContent.setPhoneNumber("06600000000");
            mContent.setEMail("event.contact@mail.example");

            for (int number = 1; number < 4; number++) {
                mContent.getUrls().add(number, mContent.new URL());
                mContent.getUrls().get(number).setLink("https://diepresse.com/");
                mContent.getUrls().get(number).setTitle("Titel");

                if (number == 1) {
                    mContent.getUrls().get(1).setType("register");
                } else if (number == 2) {
                    mContent.getUrls().get(2).setType("infos");
                }
            }

            mContent.setLatitude(47.07625961303711);
            mContent.setLongitude(15.438067436218262);
        }
    }

    public void setContent(Content content) {
        this.mContent = content;
    }

    public void setContentID(String contentID) {
        this.mContentID = contentID;
    }

    public void setHasTopMargin(boolean hasTopMargin) {
        this.mHasTopMargin = hasTopMargin;
    }
}
