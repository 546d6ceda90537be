/*
 * Runs on the UI thread and turns PurchaseListener messages into long toasts on the MidletBridge
 * activity. Code 10000 carries the init result text, 10001 the purchase result text, and other
 * codes are ignored.
 */
package com.brivira.ajqx;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import de.enough.polish.android.midlet.MidletBridge;

public final class InitResultHandler extends Handler {
	/**
	 * 主UI线程Activity
	 */
	private MidletBridge midlet;
	
	/**
	 * UI线程异步消息
	 * @param midlet Activity
	 */
	public InitResultHandler(Activity midlet) {
		// The passed Activity must be a MidletBridge, or this cast throws ClassCastException.
		this.midlet = (MidletBridge) midlet;
	}

	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);

		switch (msg.what) {

		/**
		 * 计费初始化结果回调
		 */
		case 10000: {
			String returnInfo = ((String) msg.obj);
			Toast.makeText(midlet, "初始化：" + returnInfo, Toast.LENGTH_LONG)
					.show();
			break;
		}
		/**
		 * 计费结果回调
		 */
		case 10001: {
			Toast.makeText(midlet, (String) msg.obj, Toast.LENGTH_LONG).show();
			break;
		}
		default:
			break;
		}
	}

}
