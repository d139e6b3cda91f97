/*
 * Receives results sent through this ResultReceiver, which arrive on the given Handler's thread. A
 * null bundle is ignored, and otherwise only the message string is looked up.
 */
package com.ixlelio.gntutils.location;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

public class AddressResultReceiver extends ResultReceiver {

    private static final String TAG = "com.ixlelio.gntutils.location.a";

    /**
     * The handler chosen here sets the thread that onReceiveResult runs on.
     */
    public AddressResultReceiver(Handler handler) {
        super(handler);
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        if (resultData == null) {
            return;
        }

        // The result string is read but not used further.
        resultData.getString("GNT_RESULT_DATA_KEY");
    }
}
