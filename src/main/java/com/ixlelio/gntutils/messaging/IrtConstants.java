package com.ixlelio.gntutils.messaging;

import android.app.Activity;

/**
 * Values of the in-app messaging shared by the dialogs.
 */
public class IrtConstants {

    private IrtConstants() {
        // No instance.
    }

    /**
     * Unread count of the page, as the messaging service stores it for that id. A page without a
     * stored count gives 0.
     */
    public static int readBadgeCounter(Activity activity, String pageId) {
        return BaseMessagingService.readBadgeCounter(activity, pageId);
    }
}
