/*
 * Turns a menu entry from the app settings into the fragment that displays it. The public
 * getFragment unpacks the entry's fields and swaps in the root content id when one is set. It then
 * hands everything to a private overload that switches on the page type string. Many list-style
 * types share WSContentListFragment and differ only in an int code and a trailing boolean. Unknown
 * page types yield a WSEmptyFragment, while three known types yield null, so callers must handle
 * both.
 */
package com.ixlelio.wsutils.adapters2;

import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.GntLog;
import com.ixlelio.wsutils.base.BaseFragment;
import com.ixlelio.wsutils.fragments.WSAddApp;
import com.ixlelio.wsutils.fragments.WSApp;
import com.ixlelio.wsutils.fragments.WSAppInvitationList;
import com.ixlelio.wsutils.fragments.WSAudioPlayerFragment;
import com.ixlelio.wsutils.fragments.WSChannelMultiPageFragment;
import com.ixlelio.wsutils.fragments.WSChannelsFragment;
import com.ixlelio.wsutils.fragments.WSContentListFragment;
import com.ixlelio.wsutils.fragments.WSContentMapFragment;
import com.ixlelio.wsutils.fragments.WSCurrentWeather;
import com.ixlelio.wsutils.fragments.WSEmptyFragment;
import com.ixlelio.wsutils.fragments.WSGroupChatFragment;
import com.ixlelio.wsutils.fragments.WSHtmlImageHeaderPage;
import com.ixlelio.wsutils.fragments.WSImageFragment;
import com.ixlelio.wsutils.fragments.WSLocationFragment;
import com.ixlelio.wsutils.fragments.WSLoginRequiredVoucherList;
import com.ixlelio.wsutils.fragments.WSMultiPageFragment;
import com.ixlelio.wsutils.fragments.WSPersonBioFragment;
import com.ixlelio.wsutils.fragments.WSPostFragment;
import com.ixlelio.wsutils.fragments.WSProduceSubscriptionListFragment;
import com.ixlelio.wsutils.fragments.WSProducerBoardListFragment;
import com.ixlelio.wsutils.fragments.WSProducerMultiPageFragment;
import com.ixlelio.wsutils.fragments.WSProductGridFragment;
import com.ixlelio.wsutils.fragments.WSProductSwipeFragment;
import com.ixlelio.wsutils.fragments.WSQRGeneratorFragment;
import com.ixlelio.wsutils.fragments.WSReportFragment;
import com.ixlelio.wsutils.fragments.WSSingleAudioPlayerFragment;
import com.ixlelio.wsutils.fragments.WSSpeakerFeedback;
import com.ixlelio.wsutils.fragments.WSSubscriptionContentListFragment;
import com.ixlelio.wsutils.fragments.WSSubscriptionGroupChat;
import com.ixlelio.wsutils.fragments.WSTimelineFragment;
import com.ixlelio.wsutils.fragments.WSUserPointsFragment;
import com.ixlelio.wsutils.fragments.WSVoucherListFragment;
import com.ixlelio.wsutils.fragments.WSWebFragment;
import com.ixlelio.wsutils.fragments.WSWebShareFragment;
import com.ixlelio.wsutils.fragments.multipage.WSMultiPagePreOrderProductListFragment;
import com.ixlelio.wsutils.fragments.qr.WSQRScanner;
import com.ixlelio.wsutils.fragments.qr.WSSubscriptionListFragment;
import com.ixlelio.wsutils.qr.QrRedeemFragment;
import com.ixlelio.wsutils.qr.QrRedeemFragment2;

/**
 * Holds no state of its own; both methods are static.
 */
public class PageFragmentFactory {
    private static final String TAG = "com.ixlelio.wsutils.d.a";

    /**
     * Reads every field any case might need, whatever the page type, then delegates. Some locals
     * are named unlike their getters: orderCode comes from the search query, isRequireDelete from
     * isRebrand and producerId from the fallback field. They travel under these names. isLoggedIn
     * comes from the caller, not the entry.
     */
    public static BaseFragment getFragment(DefaultSettings.MenuEntry entry, boolean isLoggedIn) {
        String pageType = entry.getPagetype();
        String subEntryType = entry.getSubentrytype();
        String orderCode = entry.getSearch_query();
        String channelId = entry.getContainer_id();
        String channel = entry.getChannel();
        int isFeatured = entry.getFeatured();
        boolean isRequireDelete = entry.isRebrand();
        String producerId = entry.getFallback();
        String appType = entry.getAppType();
        String wizard = entry.getWizard();
        String appId = entry.getAppId();
        String appTitle = entry.getTitle();
        String contentId = entry.getContent_id();
        // The int isFeatured and this boolean are separate values. Only this boolean reaches the
        // list fragments, as isFeatured2, and only the root content override below sets it.
        boolean featured = false;
        boolean loginRequired = entry.isLoginRequired();

        // A non-empty root content id replaces the entry's own content id and marks the page
        // featured. For example, content_id "a" with root_content_id "b" sends "b" with featured
        // true. A null or empty root id leaves "a" and false. The null check runs first, so
        // isEmpty is never called on null.
        if (entry.getRoot_content_id() != null && !entry.getRoot_content_id().isEmpty()) {
            featured = true;
            contentId = entry.getRoot_content_id();
        }
        // The argument order must match the overload's parameters exactly. Many neighbours share a
        // type (String or boolean), so a swap would still compile and route the wrong value.
        return getFragment(contentId, entry, pageType, subEntryType, orderCode, isFeatured, isLoggedIn, featured, channelId, channel, isRequireDelete,
                producerId, appType, wizard, appId, appTitle, loginRequired);
    }

    /**
     * Most cases return directly; cases that only assign fragment reach the final return. pageType
     * must be non-null, since switching on a null String throws NullPointerException. Matching is
     * exact and case-sensitive.
     */
    private static BaseFragment getFragment(String contentId, DefaultSettings.MenuEntry entry, String pageType, String subEntryType,
                                            String orderCode, int isFeatured, boolean isLoggedIn, boolean isFeatured2, String channelId,
                                            String channel, boolean isRequireDelete, String producerId, String appType, String wizard,
                                            String appId, String appTitle, boolean isRequireLogin) {
        // getUrl is called inside a try, so if it throws, contentUrl stays null and the method
        // carries on. Only the web page cases read it.
        String contentUrl = null;
        try {
            contentUrl = entry.getUrl();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Logs the entry's string form on every call, before any page type is matched.
        GntLog.info(TAG, "Entry: " + entry);
        // Stays null for the page types that break without assigning, and for wscontextmenu, which
        // returns it directly.
        BaseFragment fragment = null;
        switch (pageType) {
            case "wspostgrid":
            case "wspoststripes":
                // The two WSPostFragment groups differ only in the last argument: false for grid
                // and stripes, true for the withheader variants. Both pass channelId and the int
                // isFeatured, not a content id.
                return WSPostFragment.newInstance(pageType, channelId, isFeatured, isLoggedIn, false);
            case "wspoststripeswithheader":
            case "wsposttimelinewithheader":
                return WSPostFragment.newInstance(pageType, channelId, isFeatured, isLoggedIn, true);
            case "wsaudioplayer":
                return WSAudioPlayerFragment.newInstance(contentId, true, isLoggedIn);
            case "wspersonbio":
                return WSPersonBioFragment.newInstance(contentId, isLoggedIn);
            case "wsfloorplan":
                return WSImageFragment.newInstance(contentId, isLoggedIn);
            case "wscontentmap":
                return WSContentMapFragment.newInstance(contentId, isLoggedIn);
            case "wshtmlpage":
            case "wslink":
            case "wshtmlpages":
            case "wshtmlhelp":
                // All four page types share one web fragment; contentUrl is null here if getUrl
                // threw above.
                return WSWebFragment.newInstance(contentId, contentUrl, isLoggedIn);
            case "wsimagelinklist":
            case "wslinklist":
            case "wsimagepicturezoomlist":
                // WSContentListFragment takes contentId, subEntryType, an int code, isFeatured2
                // and a trailing boolean. The int code separates the list families: 2 here, 5 for
                // person lists, 10 for content stripes, 8 and 9 for song lists. Each plain and
                // withheader pair differs only in the trailing boolean.
                fragment = WSContentListFragment.newInstance(contentId, subEntryType, 2, isFeatured2, isLoggedIn, false);
                break;
            case "wsimagepicturezoomlistwithheader":
            case "wsimagelinklistwithheader":
            case "wslinklistwithheader":
                fragment = WSContentListFragment.newInstance(contentId, subEntryType, 2, isFeatured2, isLoggedIn, true);
                break;
            case "wsimagepersonslistwithHeader":
                fragment = WSContentListFragment.newInstance(contentId, subEntryType, 5, isFeatured2, isLoggedIn, true);
                break;
            case "wsimagepersonslist":
                fragment = WSContentListFragment.newInstance(contentId, subEntryType, 5, isFeatured2, isLoggedIn, false);
                break;
            case "wsmultipage":
            case "wslocationsmaplist":
                // Both types pass true last. wsmultitimetable below uses the overload that also
                // takes pageType, and it passes false.
                return WSMultiPageFragment.newInstance(contentId, isLoggedIn, true);
            case "wscurrentweather":
                // The weather page gets only the search query value, held here as orderCode, and
                // no login flag.
                return WSCurrentWeather.newInstance(orderCode);
            case "wscontentstripes":
                fragment = WSContentListFragment.newInstance(contentId, subEntryType, 10, isFeatured2, isLoggedIn, false);
                break;
            case "wscontentstripeswithheader":
                fragment = WSContentListFragment.newInstance(contentId, subEntryType, 10, isFeatured2, isLoggedIn, true);
                break;
            case "wsmultitimetable":
                return WSMultiPageFragment.newInstance(contentId, isLoggedIn, pageType, false);
            case "wseventstripes":
                fragment = WSContentListFragment.newInstance(contentId, subEntryType, 12, isFeatured2, isLoggedIn, true);
                break;
            case "wsposttimeline":
            case "wstimeline":
                return WSTimelineFragment.newInstance(isFeatured, isLoggedIn, channelId);
            case "wsmultipreorderproductlist":
                return WSMultiPagePreOrderProductListFragment.newInstance(contentId, isLoggedIn, true);
            case "wspostgridlist":
                fragment = WSContentListFragment.newInstance(contentId, subEntryType, 16, isFeatured2, isLoggedIn, true);
                break;
            // Both types reach the final return with fragment still null, whereas unknown types
            // get a WSEmptyFragment.
            case "wsselfiecam":
            case "wsshareapp":
                break;
            case "wsapppromotionstripes":
                fragment = WSContentListFragment.newInstance(contentId, subEntryType, 20, isFeatured2, isLoggedIn, true);
                break;
            case "wsanongroupchat":
                return WSChannelMultiPageFragment.newInstance(channel, isLoggedIn);
            case "wssubscriptiongroupchat":
                return WSSubscriptionGroupChat.newInstance(isLoggedIn);
            case "wsanongroupchatlist":
                return WSChannelsFragment.newInstance(channel, isLoggedIn);
            case "wssingleradioplayer":
                return WSSingleAudioPlayerFragment.newInstance(contentId, true, false, isLoggedIn);
            case "wsproductswipe":
                return WSProductSwipeFragment.newInstance(contentId, 21);
            case "wsspeakerfeedback":
                return WSSpeakerFeedback.newInstance(contentId, isLoggedIn);
            case "wsproductgrid":
                return WSProductGridFragment.newInstance(contentId);
            case "wscontextmenu":
                // Returns null directly, like the two break-only cases above.
                return fragment;
            case "wsappinvitationlist":
                return WSAppInvitationList.newInstance(isLoggedIn);
            case "wsqrsubscribe":
                return WSQRScanner.newInstance();
            case "wssubscriptionlist":
                // isRequireLogin is passed only here. isRequireDelete is the entry's isRebrand
                // value, producerId is its fallback field, and a fixed 0 sits between them.
                return WSSubscriptionListFragment.newInstance(isRequireDelete, producerId, 0, isRequireLogin, isLoggedIn);
            case "wsjobofferslist":
                // Uses the same code 5 and false flag as wsimagepersonslist, so both page types
                // build identically configured list fragments.
                fragment = WSContentListFragment.newInstance(contentId, subEntryType, 5, isFeatured2, isLoggedIn, false);
                break;
            case "wsappvoucherlist":
                // Reads the entry's login requirement again; it is the same value passed in as
                // isRequireLogin. A required login selects WSLoginRequiredVoucherList; otherwise
                // the voucher list gets true as its second argument.
                if (entry.isLoginRequired()) {
                    return WSLoginRequiredVoucherList.newInstance(isLoggedIn);
                } else {
                    return WSVoucherListFragment.newInstance(isLoggedIn, true);
                }
            case "wsapp":
                return WSApp.newInstance(appId, appTitle, true, isLoggedIn);
            case "wssimplecalendar":
                fragment = WSContentListFragment.newInstance(contentId, subEntryType, 22, isFeatured2, isLoggedIn, false);
                break;
            case "wscreateapp":
                // Only this case uses appType and wizard, and only wsapp uses appId and appTitle.
                return WSAddApp.newInstance(contentId, appType, isLoggedIn, wizard);
            case "wsqrcodegenerator":
                return WSQRGeneratorFragment.newInstance(isLoggedIn);
            case "wsproducesubscriptionlist":
                return WSProduceSubscriptionListFragment.newInstance(producerId, 2, isLoggedIn);
            case "wsgamelist":
                return WSSubscriptionContentListFragment.newInstance(contentId, isLoggedIn);
            case "wssonglist":
                fragment = WSContentListFragment.newInstance(contentId, subEntryType, 8, isFeatured2, isLoggedIn, false);
                break;
            case "wssongorderedlist":
                fragment = WSContentListFragment.newInstance(contentId, subEntryType, 9, isFeatured2, isLoggedIn, false);
                break;
            case "wssongorderedlistwithheader":
                fragment = WSContentListFragment.newInstance(contentId, subEntryType, 9, isFeatured2, isLoggedIn, true);
                break;
            case "wscontactlist":
                fragment = WSContentListFragment.newInstance(contentId, subEntryType, 24, isFeatured2, isLoggedIn, true);
                break;
            case "wstopicslist":
                fragment = WSContentListFragment.newInstance(contentId, subEntryType, 25, isFeatured2, isLoggedIn, true);
                break;
            case "wshtmlimageheaderpage":
                return WSHtmlImageHeaderPage.newInstance(contentId, isLoggedIn);
            case "wslocationslist":
                fragment = WSContentListFragment.newInstance(contentId, subEntryType, 3, isFeatured2, isLoggedIn, true);
                break;
            case "wsgroupchat":
                return WSGroupChatFragment.newInstance(channel, true);
            case "wsexerciselist":
                fragment = WSContentListFragment.newInstance(contentId, subEntryType, 29, isFeatured2, isLoggedIn, false);
                break;
            case "wsqrvoucherredeem":
                return QrRedeemFragment2.newInstance(isLoggedIn);
            case "wsqrpointsredeem":
                return QrRedeemFragment.newInstance(isLoggedIn);
            case "wsproducer":
                return WSProducerMultiPageFragment.newInstance(contentId, isLoggedIn);
            case "wssingleproducer":
                // Unlike wsproducer, which passes contentId, this case uses channelId and the int
                // isFeatured, so a root content override does not affect it.
                return WSProducerMultiPageFragment.newInstance(channelId, isFeatured, isLoggedIn);
            case "wscontentmaplist":
                // Passes false instead of isFeatured2. A root content override still changes
                // contentId here but never sets the featured flag; wsjobslinklist below does the
                // same.
                fragment = WSContentListFragment.newInstance(contentId, subEntryType, 23, false, isLoggedIn, false);
                break;
            case "wsreport":
                return WSReportFragment.newInstance(contentId, orderCode, isLoggedIn);
            case "wsproducerboardlist":
                return WSProducerBoardListFragment.newInstance(isLoggedIn);
            case "wslocationdetail":
                return WSLocationFragment.newInstance(contentId, isLoggedIn);
            case "wswebshare":
                return WSWebShareFragment.newInstance(isLoggedIn);
            case "wsuserpoints":
                return WSUserPointsFragment.newInstance(isLoggedIn);
            case "wsjobslinklist":
                return WSContentListFragment.newInstance(contentId, subEntryType, 27, false, isLoggedIn, false);
            default:
                // Any unmatched page type, including a differently cased spelling, gets an empty
                // fragment rather than null.
                return new WSEmptyFragment();
        }

        // Reached only by the cases that break; every other case has already returned.
        return fragment;
    }
}
