/*
 * On every broadcast it receives, builds an SdkAgent from four MidletBridge static values, sets
 * its interval to 60, initializes and starts it, then turns debug output off.
 */
package com.brivira.ajqx;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.xiaoao.sdk.SdkAgent;

import de.enough.polish.android.midlet.MidletBridge;

public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		SdkAgent sdk = new SdkAgent(context, MidletBridge.l,
				MidletBridge.m, MidletBridge.j, MidletBridge.k);
		SdkAgent.setInterval(60);
		SdkAgent.init();
		sdk.start();
		SdkAgent.setDebug(false);
	}

}
