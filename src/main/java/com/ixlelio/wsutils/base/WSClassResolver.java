/*
 * Points an intent at com.ixlelio.worldshaking.WorldShaking when Class.forName finds it on the
 * classpath. Otherwise it logs an error and targets WSWorldShaking instead.
 */
package com.ixlelio.wsutils.base;

import android.content.Context;
import android.content.Intent;

import com.ixlelio.gntutils.GntLog;

public class WSClassResolver {

	private static final String TAG = "com.ixlelio.wsutils.base.c";

	public static void setClass(Context context, Intent intent) {

		try {
			Class.forName("com.ixlelio.worldshaking.WorldShaking");
			intent.setClassName(context, "com.ixlelio.worldshaking.WorldShaking");
		} catch (ClassNotFoundException e) {
			GntLog.e(TAG, "ERROR, class does not exists. Services like FCM wont work" + "properly.");
			intent.setClass(context, WSWorldShaking.class);
		}
	}

}
