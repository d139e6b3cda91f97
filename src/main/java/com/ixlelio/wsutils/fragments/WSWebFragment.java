/*
 * Shows one piece of content in a WebView, either an external URL or an HTML string. The source is
 * one of four start states: a content ID, a raw URL, a Content object, or an Intent carrying them.
 * onCreateView builds the view once, wires the WebView through initWebView, and resolves the
 * Intent. For an ID, it reads a Gson-cached Content from SharedPreferences or fetches one through
 * WsApi and caches it, then routes it by type to loadURL or loadContent. The WebViewClient hands
 * some URLs to other activities or intents and injects theme CSS into ID-backed pages after each
 * load. The chrome clients drive the progress bar, and for map URLs they route geolocation prompts
 * through a runtime permission request whose callback is held in mCallback until
 * onRequestPermissionsResult answers it.
 */
package com.ixlelio.wsutils.fragments;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.google.gson.Gson;
import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.GntLog;
import com.ixlelio.gntutils.ImageUtils;
import com.ixlelio.gntutils.ThemeUtils;
import com.ixlelio.gntutils.link.LinkUtils;
import com.ixlelio.gntutils.network.RequestManager;
import com.ixlelio.gntutils.video.VideoUtils;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WSEmbeddedVideoActivity;
import com.ixlelio.wsutils.WSYoutubeFullscreenActivity;
import com.ixlelio.wsutils.adapters2.ContentActions;
import com.ixlelio.wsutils.WsApi;
import com.ixlelio.wsutils.base.BaseFragment;
import com.ixlelio.wsutils.objects.Content;
import com.ixlelio.wsutils.objects.Post;

import java.util.HashMap;
import java.util.Map;

/**
 * State is set through the static newInstance factories and setters before the fragment is
 * attached, and onCreateView reads it only on its first call because the inflated view is cached
 * in mView.
 */
public class WSWebFragment extends BaseFragment {
    private final static String TAG = WSWebFragment.class.getName();
    private Content mContent;
    private String mUrl;
    private Intent mIntent;
    private Post mPost;
    private int mType;
    /**
     * Null means no content ID was given. onPageFinished treats null differently from an empty
     * string: only null shows the bottom bar or can show the empty view. Cached content is stored
     * under the class simple name plus this value.
     */
    private String mContentID = null;
    private ProgressBar mProgressBar;
    private WebView mWebView;
    private MenuItem mOpenInBrowser;
    /**
     * When true, the WebView and progress bar are pushed down by DefaultSettings.getTopMargin. At
     * 100% progress, the WebView top margin is reset to that margin or to 0.
     */
    private boolean mHasTopMargin = false;
    private TextView mEmptyView;
    private ImageView mWebViewForward, mWebViewBack, mWebViewReload;
    private DefaultSettings mSettings;
    private DefaultSettings.Style mStyle;
    private View mView;
    private View mBottomBar;
    /**
     * Holds the geolocation callback between the permission request in
     * onGeolocationPermissionsShowPrompt and the answer in onRequestPermissionsResult. It stays
     * null until a prompt arrives while location permission is missing.
     */
    private GeolocationPermissions.Callback mCallback;
    /**
     * Origin that goes with mCallback; it is passed back unchanged when the stored callback is
     * invoked.
     */
    private String mOrigin;
    /**
     * Client shared by every load in this WebView. It reroutes some schemes and video hosts,
     * styles ID-backed pages after they finish, and keeps the bottom bar in step with history.
     */
    private WebViewClient mClient = new WebViewClient() {

        @Override
        public void onPageFinished(WebView view, String url) {
            // Without a content ID the page is a plain URL. Only a null ID on an about:blank page
            // shows the empty view; an empty non-null ID skips that check. Either way the
            // background takes the theme colour.
            if (mContentID == null || mContentID.isEmpty()) {
                if (mContentID == null && url.contains("about:blank")) {
                    handleInvalidUrl();
                    if (view != null)
                        view.setBackgroundColor(ThemeUtils.getBackgroundColor(getContext(), true));
                } else {
                    if (view != null)
                        view.setBackgroundColor(ThemeUtils.getBackgroundColor(getContext(), true));
                }
            } else {
                // ID-backed content gets CSS built from the style's colour scheme. Each colour is
                // written as #RRGGBB by masking off the alpha byte, e.g. 0xFF336699 gives
                // "#336699".
                if (mStyle != null) {
                    int mBackground = ThemeUtils.getBackgroundColor(getContext());
                    if (mStyle.getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.BLACK)) {
                        String mPrimaryTextColor = String.format("#%06X", (0xFFFFFF & mStyle.getColors().getText_icons_color()));
                        String mPrimaryColor = String.format("#%06X", (0xFFFFFF & mStyle.getColors().getText_icons_color()));
                        String mTextIconColor = String.format("#%06X", (0xFFFFFF & mBackground));
                        // The arguments map by position into injectCSS: the first colours h1 to
                        // h5, the second colours the body text, and the third, holding the theme
                        // background, becomes the body background.
                        injectCSS(mPrimaryTextColor, mPrimaryColor, mTextIconColor);
                    }
                    // WHITE and LIGHT use the primary text colour, while BLACK and DARK use the
                    // text/icon colour. A scheme matching none of the four injects no CSS.
                    if (mStyle.getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.WHITE) || mStyle.getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.LIGHT)) {
                        String mPrimaryTextColor = String.format("#%06X", (0xFFFFFF & mStyle.getColors().getPrimary_text_color()));
                        String mPrimaryColor = String.format("#%06X", (0xFFFFFF & mStyle.getColors().getPrimary_text_color()));
                        String mTextIconColor = String.format("#%06X", (0xFFFFFF & mBackground));
                        injectCSS(mPrimaryTextColor, mPrimaryColor, mTextIconColor);
                    }
                    if (mStyle.getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.DARK)) {
                        String mPrimaryTextColor = String.format("#%06X", (0xFFFFFF & mStyle.getColors().getText_icons_color()));
                        String mPrimaryColor = String.format("#%06X", (0xFFFFFF & mStyle.getColors().getText_icons_color()));
                        String mTextIconColor = String.format("#%06X", (0xFFFFFF & mBackground));
                        injectCSS(mPrimaryTextColor, mPrimaryColor, mTextIconColor);
                    }
                }
            }

            // Only URL pages with a null ID reveal the bottom bar here; loadContent hides it for
            // HTML content.
            if (mBottomBar != null) {
                if (mContentID == null)
                    mBottomBar.setVisibility(View.VISIBLE);
            }
            // Runs after every finished load, because each navigation can change whether back or
            // forward is possible.
            updateBottomBarView();
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // YouTube and Facebook video URLs go to full-screen players and the hosting activity
            // is finished. A YouTube URL with no extractable ID falls through and loads normally.
            if (url.contains("https://www.youtube.com")) {
                String videoId = VideoUtils.getYoutubeId(url);
                if (!videoId.isEmpty()) {
                    WSYoutubeFullscreenActivity.launch(mActivity, videoId);
                    mActivity.finish();
                }
            } else if (url.contains("www.facebook.com") && url.contains("video")) {
                WSEmbeddedVideoActivity.launch(mActivity, mView, url);
                mActivity.finish();
            }
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            updateBottomBarView();
            // The default handling cancels the load
            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // market, vnd:youtube, tel and mailto links go to an external ACTION_VIEW intent and
            // the activity closes. Every other URL is reloaded in this same WebView without the
            // Referer header. Both branches return true, so the WebView never navigates by itself.
            if (url.startsWith("market://") || url.startsWith("vnd:youtube") || url.startsWith("tel:") || url.startsWith("mailto:")) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
                mActivity.finish();
                return true;
            } else {
                view.loadUrl(url);
                return true;
            }
        }
    };
    /**
     * Default chrome client. It copies load progress into the progress bar and, at 100, restores
     * the WebView top margin and hides the bar.
     */
    private WebChromeClient mWebChromeClient = new WebChromeClient() {
        public void onHideCustomView() {
            super.onHideCustomView();
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            mProgressBar.setVisibility(View.VISIBLE);
            mProgressBar.setProgress(newProgress);
            if (newProgress == 100) {
                if (mSettings != null) {
                    RelativeLayout.LayoutParams mLayoutParams = (RelativeLayout.LayoutParams) mWebView.getLayoutParams();
                    // At completion the margin becomes the settings margin or 0, which drops the
                    // progress-bar-height offset added in onCreateView, e.g. 160px becomes 150px.
                    mLayoutParams.topMargin = mHasTopMargin ? mSettings.getTopMargin(getContext()) : 0;
                    mWebView.setLayoutParams(mLayoutParams);
                }
                mProgressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            super.onShowCustomView(view, callback);
        }

    };
    /**
     * Takes the place of mWebChromeClient once loadURL sees a URL containing "map". It has the
     * same progress handling and also answers geolocation prompts.
     */
    private WebChromeClient mWebChromeClientGPS = new WebChromeClient() {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            mProgressBar.setVisibility(View.VISIBLE);
            mProgressBar.setProgress(newProgress);
            if (newProgress == 100) {
                if (mSettings != null) {
                    RelativeLayout.LayoutParams mLayoutParams = (RelativeLayout.LayoutParams) mWebView.getLayoutParams();
                    mLayoutParams.topMargin = mHasTopMargin ? mSettings.getTopMargin(getContext()) : 0;
                    mWebView.setLayoutParams(mLayoutParams);
                }
                mProgressBar.setVisibility(View.GONE);
            }
        }

        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            // Only content whose text contains "map" answers the prompt. If permission is missing,
            // it asks for both location permissions with request code 4 and stores the callback.
            // Otherwise it grants this origin at once, with remember set to false.
            if (mContent.getContent().contains("map")) {
                if (!ContentActions.checkPermission(mActivity)) {
                    String permissions[] = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
                    WSWebFragment.this.requestPermissions(permissions, 4);
                    mCallback = callback;
                    mOrigin = origin;

                } else {
                    callback.invoke(origin, true, false);
                }
            }
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }
    };

    /**
     * Turning the options menu on here lets onCreateOptionsMenu add the open-in-browser item.
     */
    public WSWebFragment() {
        setHasOptionsMenu(true);

    }

    /**
     * Loads a caller-supplied URL as given; unlike loadURL, no scheme is added and the chrome
     * client stays the same. It sends the Referer from settings through toHTTP and hides
     * open-in-browser. Nothing loads if the fragment is not attached.
     */
    private void adaptUrlContent(String mUrl) {
        if (mBottomBar != null) {
            RelativeLayout.LayoutParams mLayoutParams = (RelativeLayout.LayoutParams) mWebView.getLayoutParams();
            mLayoutParams.bottomMargin = 0;
            mWebView.setLayoutParams(mLayoutParams);
        }
        Map<String, String> extraHeaders = new HashMap<String, String>();
        if (mSettings != null) {
            String mReferer = mSettings.getSettings().getReferer();
            try {
                extraHeaders.put("Referer", toHTTP(mReferer));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (isAdded())
            mWebView.loadUrl(mUrl, extraHeaders);
        if (mOpenInBrowser != null)
            mOpenInBrowser.setVisible(false);
    }

    /**
     * Fetches content for mContentID and caches it with saveContent before using it, so later
     * openings read it from SharedPreferences. It then routes the content the same way
     * onCreateView does. Errors are only printed, which leaves the page blank.
     */
    private void getRemoteContent() {
        ArrayMap<String, String> mParams = new ArrayMap<>();
        mParams.put("id", mContentID);
        WsApi.getContent(getContext(), mParams, new RequestManager.SimpleCallback<Content>() {

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onSuccess(Content data) {
                saveContent(getContext(), data);
                mContent = data;
                // 0/1: external url, 2/3: html page, -1: unknown type
                int mType;
                // For example, "links" maps to 1, and its content string loads as a URL. An
                // unlisted type such as "video" maps to -1 and shows the no_content string.
                switch (data.getType()) {
                    case "url":
                        mType = 0;
                        break;
                    case "links":
                        mType = 1;
                        break;
                    case "htmlpages":
                        mType = 2;
                        break;
                    case "content":
                        mType = 3;
                        break;
                    default:
                        mType = -1;
                }
                switch (mType) {
                    case 0:
                    case 1:
                        loadURL(data.getContent());
                        break;
                    case 2:
                    case 3:
                    default:
                        // Only the -1 case swaps in a placeholder; mContent still holds the
                        // fetched item, and types 2 and 3 render its HTML directly.
                        if (mType == -1) {
                            data = new Content();
                            data.setContent(getString(R.string.no_content));
                        }
                        loadContent(data);
                        break;
                }
            }
        });
    }

    public static String getUrlWithScheme(final String url) {
        String newUrl = url;
        try {
            if (!url.contains("http"))
                newUrl = "http://" + url;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return newUrl;
    }

    private void handleInvalidUrl() {
        mEmptyView.setVisibility(View.VISIBLE);
    }

    /**
     * Attaches both clients, turns on JavaScript, geolocation and pinch zoom without on-screen
     * controls, tints the progress bar and wires the bottom-bar buttons. It must run after
     * onCreateView has found these views, since it uses them directly.
     */
    private void initWebView() {
        try {
            mWebView.setWebChromeClient(mWebChromeClient);
            mWebView.setWebViewClient(mClient);
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.getSettings().setLoadWithOverviewMode(true);
            mWebView.getSettings().setGeolocationEnabled(true);
            mWebView.getSettings().setSupportZoom(true);
            mWebView.getSettings().setDisplayZoomControls(false);
            mWebView.getSettings().setBuiltInZoomControls(true);
            // LIGHT tints with the accent colour and every other scheme with the text/icon colour;
            // MULTIPLY blends the tint with the drawable's own pixels.
            if (mStyle != null && mStyle.getColors() != null)
                if (mStyle.getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.LIGHT))
                    mProgressBar.getProgressDrawable().setColorFilter(mStyle.getColors().getAccent_color(), PorterDuff.Mode.MULTIPLY);
                else
                    mProgressBar.getProgressDrawable().setColorFilter(mStyle.getColors().getText_icons_color(), PorterDuff.Mode.MULTIPLY);

            // State is refreshed before the step, so it shows the history from before the move;
            // onPageFinished refreshes it again once the page loads.
            mWebViewBack.setOnClickListener(v -> {
                updateBottomBarView();
                if (mWebView.canGoBack())
                    mWebView.goBack();
            });
            mWebViewForward.setOnClickListener(v -> {
                updateBottomBarView();
                if (mWebView.canGoForward())
                    mWebView.goForward();
            });
            mWebViewReload.setOnClickListener(v -> mWebView.reload());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a stylesheet with a PrimaryFont face from the asset fonts folder, body colours and a
     * 20px margin, and h1 to h5 colours. It Base64-encodes the sheet and runs a javascript: URL
     * that decodes it with atob and appends a style element to the page head.
     */
    private void injectCSS(String mTextIconColor, String mPrimaryTextColor, String mBackgroundColor) {
        try {
            Map<String, String> extraHeaders = new HashMap<String, String>();
            if (mSettings != null) {
                String mReferer = mSettings.getSettings().getReferer();
                try {
                    extraHeaders.put("Referer", toHTTP(mReferer));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            String css = "@font-face {\n" +
                    "    font-family: PrimaryFont;\n" +
                    "    src: url(\"file:///android_asset/fonts/" + mStyle.getFonts().getPrimaryFont() + "\")\n" +
                    "}";
            css = css + "body {\n" +
                    "    background-color: " + mBackgroundColor + ";\n" +
                    "    color: " + mPrimaryTextColor + ";\n" +
                    "    margin: 20px;\n" +
                    "    font-family: PrimaryFont;\n" +
                    "}";
            css = css + "h1 {       color: " + mTextIconColor + ";}";
            css = css + "h2 {       color: " + mTextIconColor + ";}";
            css = css + "h3 {       color: " + mTextIconColor + ";}";
            css = css + "h4 {       color: " + mTextIconColor + ";}";
            css = css + "h5 {       color: " + mTextIconColor + ";}";
            // Base64 keeps quotes and newlines in the CSS from ending the single-quoted JavaScript
            // string they are placed in.
            byte[] bytes = css.getBytes();
            String mEncoded = Base64.encodeToString(bytes, Base64.NO_WRAP);
            mWebView.loadUrl("javascript:(function() {" +
                    "var parent = document.getElementsByTagName('head').item(0);" +
                    "var style = document.createElement('style');" +
                    "style.type = 'text/css';" +
                    "style.innerHTML = window.atob('" + mEncoded + "');" +
                    "parent.appendChild(style)" +
                    "})()", extraHeaders);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Renders the content string as HTML with a null base URL, hides the bottom bar and zeroes the
     * bottom margin. Open-in-browser is hidden for the three HTML page types and shown for any
     * other type.
     */
    private void loadContent(Content mContent) {
        try {
            if (isAdded()) {
                mWebView.loadDataWithBaseURL(null, mContent.getContent(), "text/html", "UTF-8", null);
                if (mBottomBar != null) {
                    RelativeLayout.LayoutParams mLayoutParams = (RelativeLayout.LayoutParams) mWebView.getLayoutParams();
                    mLayoutParams.bottomMargin = 0;
                    mWebView.setLayoutParams(mLayoutParams);
                    mBottomBar.setVisibility(View.GONE);
                }
                // Zeroes the bottom margin even when there is no bottom bar, and keeps the left,
                // top and right margins as they are.
                RelativeLayout.LayoutParams mLayoutParams = (RelativeLayout.LayoutParams) mWebView.getLayoutParams();
                mLayoutParams.setMargins(mLayoutParams.leftMargin, mLayoutParams.topMargin, mLayoutParams.rightMargin, 0);
                mWebView.setLayoutParams(mLayoutParams);
                if (mOpenInBrowser != null) {
                    if (mContent.getType().equals("wshtmlpage") || mContent.getType().equals("wshtmlpages") || mContent.getType().equals("htmlpages")) {
                        mOpenInBrowser.setVisible(false);
                    } else {
                        mOpenInBrowser.setVisible(true);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches to the geolocation-aware chrome client for URLs containing "map", adds the Referer
     * header, makes sure there is a scheme through getUrlWithScheme, and shows open-in-browser.
     * The chrome client is not switched back for later loads.
     */
    private void loadURL(String mUrl) {
        if (mUrl.contains("map")) {
            mWebView.setWebChromeClient(mWebChromeClientGPS);
        }
        Map<String, String> extraHeaders = new HashMap<>();
        if (mSettings != null) {
            String mReferer = mSettings.getSettings().getReferer();
            try {
                extraHeaders.put("Referer", toHTTP(mReferer));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        final String url = getUrlWithScheme(mUrl);
        if (isAdded())
            mWebView.loadUrl(url, extraHeaders);
        if (mOpenInBrowser != null)
            mOpenInBrowser.setVisible(true);
    }

    /**
     * The intent extras are read later, by resolveIntent inside onCreateView.
     */
    public static WSWebFragment newInstance(Intent intent) {
        WSWebFragment fragmentFirst = new WSWebFragment();
        fragmentFirst.setIntent(intent);
        return fragmentFirst;
    }

    public static WSWebFragment newInstance(Content content) {
        WSWebFragment fragmentFirst = new WSWebFragment();
        fragmentFirst.setContent(content);
        return fragmentFirst;
    }

    public static WSWebFragment newInstance(String contentID) {
        WSWebFragment fragmentFirst = new WSWebFragment();
        fragmentFirst.setContentID(contentID);
        return fragmentFirst;
    }

    /**
     * Both ID and URL are set, but onCreateView checks the ID first, so the URL only loads when
     * the ID is null or empty.
     */
    public static WSWebFragment newInstance(String contentID, String url, boolean hasTopMargin) {
        WSWebFragment fragmentFirst = new WSWebFragment();
        fragmentFirst.setUrl(url);
        fragmentFirst.setContentID(contentID);
        fragmentFirst.setHasTopMargin(hasTopMargin);
        return fragmentFirst;
    }

    /**
     * Reads the Gson JSON that saveContent stored under the class simple name plus mContentID,
     * e.g. key "WSWebFragment42" for ID "42". Returns null without a context or when nothing is
     * stored.
     */
    private Content readContent(Context mContext) {
        Content mContent = null;
        if (mContext != null) {
            SharedPreferences mPreferences = mContext.getSharedPreferences(
                    mContext.getPackageName(), Context.MODE_PRIVATE);
            if (mPreferences.getString(WSWebFragment.class.getSimpleName() + mContentID, null) != null) {
                mContent = new Gson().fromJson(mPreferences.getString(WSWebFragment.class.getSimpleName() + mContentID, ""), Content.class);
            }
        }
        return mContent;
    }

    /**
     * Overwrites content, URL and ID from the extras "content" (Gson JSON), "url" and
     * "content_id". A missing extra leaves that field null even if a setter filled it earlier.
     * Called after initWebView and before the loading decision.
     */
    private void resolveIntent() {
        if (mIntent != null) {
            mContent = new Gson().fromJson(mIntent.getStringExtra("content"), Content.class);
            mUrl = mIntent.getStringExtra("url");
            mContentID = mIntent.getStringExtra("content_id");
        }
    }

    /**
     * apply writes in the background. The cache has no expiry, so every later opening with the
     * same ID shows this stored copy and does not fetch again.
     */
    private void saveContent(Context mContext, Content mContent) {
        if (mContext != null) {
            SharedPreferences mPreferences = mContext.getSharedPreferences(
                    mContext.getPackageName(), Context.MODE_PRIVATE);
            mPreferences.edit().putString(WSWebFragment.class.getSimpleName() + mContentID, new Gson().toJson(mContent)).apply();
        }
    }

    public void setHasTopMargin(boolean mHasTopMargin) {
        this.mHasTopMargin = mHasTopMargin;
    }

    public static String toHTTP(String url) {
        return url.replace("https", "http");
    }

    /**
     * Shows history only through opacity: full opacity when navigation that way is possible, half
     * otherwise. The click handlers check canGoBack and canGoForward, so a dimmed button does
     * nothing.
     */
    private void updateBottomBarView() {
        if (mWebView != null) {
            if (mWebViewBack != null) {
                if (mWebView.canGoBack()) {
                    mWebViewBack.setEnabled(mWebView.canGoBack());
                    mWebViewBack.setAlpha(1f);
                } else
                    mWebViewBack.setAlpha(0.5f);
            }
            if (mWebViewForward != null) {
                if (mWebView.canGoForward()) {
                    mWebViewForward.setEnabled(mWebView.canGoForward());
                    mWebViewForward.setAlpha(1f);
                } else
                    mWebViewForward.setAlpha(0.5f);
            }
        }
    }

    public Content getContent() {
        return mContent;
    }

    public void setContent(Content mContent) {
        this.mContent = mContent;
    }

    public void setContentID(String mContentID) {
        this.mContentID = mContentID;
    }

    public void setIntent(Intent mIntent) {
        this.mIntent = mIntent;
    }

    public Post getPost() {
        return mPost;
    }

    public void setPost(Post mPost) {
        this.mPost = mPost;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String mUrl) {
        this.mUrl = mUrl;
    }

    /**
     * Closes the hosting activity with zoom animations instead of stepping back through WebView
     * history.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (mActivity != null) {
            mActivity.finish();
            mActivity.overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
        }
    }

    /**
     * Loads the shared settings and style before onCreateView, which reads the style again if it
     * is still null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSettings = DefaultSettings.getInstance();
        mStyle = mSettings.getSettings().getStyle();
    }

    /**
     * The menu is built only when no URL was set and content exists. The item starts hidden, and
     * loadURL, adaptUrlContent or loadContent set its visibility afterwards.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (mUrl == null || mUrl.isEmpty()) {
            if (mContent == null)
                return;
            else if (mContent.getType().equals("wshtmlpage") && mContent.getType().equals("wshtmlpages") && mContent.getType().equals("htmlpages"))
                return;
            menu.clear();
            inflater.inflate(R.menu.webfragment_menu, menu);
            mOpenInBrowser = menu.findItem(R.id.action_open_in_browser);
            mOpenInBrowser.setIcon(ImageUtils.resize(getContext(), R.drawable.ic_icon_open_in_browser, 24, 24));
            mOpenInBrowser.setVisible(false);
            ThemeUtils.setAppBarIconColor(getContext(), mOpenInBrowser);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Setup runs once. Later calls return the cached mView, so the page is not reloaded when the
     * view is recreated.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_web_view, null);
            mWebView = mView.findViewById(R.id.web_view);
            mProgressBar = mView.findViewById(R.id.progress_bar);
            mWebViewForward = mView.findViewById(R.id.webview_forward);
            mEmptyView = mView.findViewById(R.id.empty_view);
            mWebViewBack = mView.findViewById(R.id.webview_back);
            mWebViewReload = mView.findViewById(R.id.webview_refresh);
            mBottomBar = mView.findViewById(R.id.bottom_bar);
            ThemeUtils.setDrawableColor(mWebViewBack, R.drawable.icon_left);
            ThemeUtils.setDrawableColor(mWebViewForward, R.drawable.icon_right);
            ThemeUtils.setDrawableColor(mWebViewReload, R.drawable.icon_refresh);
            if (mBottomBar != null)
                mBottomBar.setAlpha(0.9f);
            if (mSettings != null && mStyle == null) {
                mStyle = mSettings.getSettings().getStyle();
            }
            initWebView();
            resolveIntent();
            // The WebView starts just below the progress bar. With mHasTopMargin both shift by the
            // settings margin, e.g. a 10px bar and a 150px margin put the bar at 150 and the
            // WebView at 160.
            int mTopMargin = (int) getResources().getDimension(R.dimen.webview_progress_bar_height);
            if (mSettings != null) {
                RelativeLayout.LayoutParams mLayoutParams = (RelativeLayout.LayoutParams) mWebView.getLayoutParams();
                mLayoutParams.topMargin = mTopMargin;
                mWebView.setLayoutParams(mLayoutParams);
            }
            if (mHasTopMargin) {
                try {
                    // Set Top Margin
                    RelativeLayout.LayoutParams mLayoutParams = (RelativeLayout.LayoutParams) mWebView.getLayoutParams();
                    mLayoutParams.topMargin = mSettings.getTopMargin(mActivity) + mTopMargin;
                    mWebView.setLayoutParams(mLayoutParams);
                    RelativeLayout.LayoutParams mProgressParams = (RelativeLayout.LayoutParams) mProgressBar.getLayoutParams();
                    mProgressParams.topMargin = mSettings.getTopMargin(mActivity);
                    mProgressBar.setLayoutParams(mProgressParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Loading order: a non-empty content ID (cache, then network), then a non-empty URL,
            // then a Content object. For a Content object, only type "wshtmlpage" renders as HTML;
            // every other type loads as a URL.
            if (mContentID != null && !mContentID.isEmpty()) {
                mContent = readContent(getContext());
                if (mContent == null) {
                    getRemoteContent();
                } else {
                    // 0/1: external url, 2/3: html page, -1: unknown type
                    int mType;
                    switch (mContent.getType()) {
                        case "url":
                            mType = 0;
                            break;
                        case "links":
                            mType = 1;
                            break;
                        case "htmlpages":
                            mType = 2;
                            break;
                        case "content":
                            mType = 3;
                            break;
                        default:
                            mType = -1;
                    }
                    switch (mType) {
                        case 0:
                        case 1:
                            loadURL(mContent.getContent());
                            break;
                        case 2:
                        case 3:
                        default:
                            // A local copy lets the placeholder replace only what is rendered,
                            // while mContent keeps the cached item.
                            Content content = mContent;
                            if (mType == -1) {
                                content = new Content();
                                content.setContent(getString(R.string.no_content));
                            }
                            loadContent(content);
                            break;
                    }

                }
            } else if (mUrl != null && !mUrl.isEmpty()) {
                adaptUrlContent(mUrl);
            } else if (mContent != null) {
                if (!mContent.getType().equals("wshtmlpage"))
                    loadURL(mContent.getContent());
                else
                    loadContent(mContent);

            }
        }
        return mView;
    }

    /**
     * Opens the content string in the external browser, which does nothing on the plain-URL path
     * where mContent is null. Returning false leaves the event unconsumed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_open_in_browser) {
            if (mContent != null) {
                LinkUtils.openInBrowser(mActivity, mContent.getContent());
            }
            return false;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Answers the stored callback for request code 4 by checking the permission again, not by
     * reading grantResults. remember is false, so the grant is not kept for later prompts.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 4:
                if (ContentActions.checkPermission(mActivity)) {
                    mCallback.invoke(mOrigin, true, false);
                } else {
                    mCallback.invoke(mOrigin, false, false);
                }
                break;
            default:
                break;
        }
    }

    class JSInterface {
        @JavascriptInterface
        public void showHTML(String html) {
            GntLog.info(TAG, "Show Webview HTML:" + html);

        }

    }
}
