/*
 * Turns hardware media-button key presses into GNTAudioService action intents. onReceive accepts
 * only MEDIA_BUTTON intents whose key event has action 0, maps the key code to an action, and
 * hands the intent to startService. On API 26+ startService broadcasts through
 * LocalBroadcastManager, which the service's receiver listens to; on older versions it starts the
 * service, which routes the intent to onStartCommand.
 */
package com.ixlelio.gntutils.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.view.KeyEvent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class RemoteControlReceiver extends BroadcastReceiver {

    /**
     * Static so the press count is shared by every receiver instance until the delayed runnable
     * reads and resets it.
     */
    private static int CLICKS = 0;
    /**
     * Assigned in onReceive only on API 26+, the only case in which startService uses it.
     */
    private LocalBroadcastManager mBroadcaster;

    /**
     * Only the first press posts the runnable, so presses within the next 500 ms merely raise the
     * count. Example: two presses increase CLICKS to 2, and after 500 ms the runnable sets
     * ACTION_NEXT and resets the count to 0.
     */
    private void handleClicks(Context context, Intent intent) {
        CLICKS++;

        try {
            Handler handler = new Handler();
            final Intent mediaIntent = intent;
            final Context ctx = context;

            // the number of clicks collected within the delay decides the action
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    if (CLICKS == 1) {
                        mediaIntent.setAction(GNTAudioService.ACTION_TOGGLE_PLAYBACK);

                    } else if (CLICKS == 2) {
                        mediaIntent.setAction(GNTAudioService.ACTION_NEXT);

                    } else if (CLICKS == 3) {
                        mediaIntent.setAction(GNTAudioService.ACTION_PREV);

                    }

                    CLICKS = 0;

                    try {
                        startService(ctx, mediaIntent);

                    } catch (IllegalStateException exception) {
                        exception.printStackTrace();
                    }
                }
            };

            if (CLICKS == 1) {
                handler.postDelayed(r, 500);

            }
        } catch (Exception e) {
            e.printStackTrace();

            // If the Handler or runnable cannot be set up, the press is sent immediately as a
            // toggle, with no counting.
            intent.setAction(GNTAudioService.ACTION_TOGGLE_PLAYBACK);
            startService(context, intent);

        }
    }

    private void startService(Context context, Intent intent) {
        if (context != null) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                mBroadcaster.sendBroadcast(intent);

            } else {
                context.startService(intent);

            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("android.intent.action.MEDIA_BUTTON".equals(intent.getAction())) {
            KeyEvent event = (KeyEvent) intent.getParcelableExtra("android.intent.extra.KEY_EVENT");

            if (event.getAction() != 0) {
                return;
            } else {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    mBroadcaster = LocalBroadcastManager.getInstance(context);

                }

                // The intent is explicit for GNTAudioService, so the pre-26 branch of startService
                // starts that service.
                Intent mediaIntent = new Intent(context, GNTAudioService.class);
                int keyCode = event.getKeyCode();
                // Key codes 79 and 85 go through press counting; 126 sends play, 127 pause, 86
                // stop, 87 next and 88 previous, and any other code is ignored.
                if (keyCode == 79) {
                    handleClicks(context, mediaIntent);

                } else if (keyCode == 126) {
                    mediaIntent.setAction(GNTAudioService.ACTION_PLAY);
                    startService(context, mediaIntent);

                } else if (keyCode == 127) {
                    mediaIntent.setAction(GNTAudioService.ACTION_PAUSE);
                    startService(context, mediaIntent);

                } else if (keyCode != 85) {
                    if (keyCode != 86) {
                        if (keyCode != 87) {
                            if (keyCode == 88) {
                                mediaIntent.setAction(GNTAudioService.ACTION_PREV);
                                startService(context, mediaIntent);

                            }

                        } else {
                            mediaIntent.setAction(GNTAudioService.ACTION_NEXT);
                            startService(context, mediaIntent);

                        }

                    } else {
                        mediaIntent.setAction(GNTAudioService.ACTION_STOP);
                        startService(context, mediaIntent);

                    }

                } else {
                    handleClicks(context, mediaIntent);

                }

            }
        }
    }
}
