/*
 * Routes lifecycle events to WSScreenOnOffObserver: ON_START calls register, ON_DESTROY calls
 * unregister, and every other event does nothing.
 */
package com.ixlelio.wsutils.base.receiver;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class WSScreenOnOffObserver_LifecycleAdapter implements GeneratedAdapter {
    final WSScreenOnOffObserver mReceiver;

    WSScreenOnOffObserver_LifecycleAdapter(WSScreenOnOffObserver receiver) {
        this.mReceiver = receiver;

    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        // The observer has no ON_ANY handlers, so the onAny pass has nothing to call.
        if (onAny) {
            return;
        }

        if (event == Lifecycle.Event.ON_START) {
            // Without a logger the call always runs; with one, it runs only when approveCall
            // allows that method name for this dispatch.
            if (!hasLogger || logger.approveCall("register", 1)) {
                mReceiver.register();
            }
            return;
        }
        if (event == Lifecycle.Event.ON_DESTROY) {
            if (!hasLogger || logger.approveCall("unregister", 1)) {
                 mReceiver.unregister();
            }
            return;
        }
    }
}
