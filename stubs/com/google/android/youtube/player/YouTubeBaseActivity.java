/*
 * Stand-in for the YouTube Android Player API's base activity: a plain Activity, since no player
 * service is there to bind.
 */
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
