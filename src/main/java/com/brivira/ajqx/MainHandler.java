/*
 * Maps message codes to purchases on the shared PurchaseManager.current: 0 buys "game_jh", 1 buys
 * "life", and other codes do nothing.
 */
package com.brivira.ajqx;

import android.os.Handler;
import android.os.Message;

final class MainHandler extends Handler {
	final PurchaseManager pm;

	MainHandler(PurchaseManager pm) {
		this.pm = pm;
	}

	@Override
	public final void handleMessage(Message message) {
		switch (message.what) {
		// 0 过全关包
		case 0:
			PurchaseManager.current.buyProduct("game_jh");
			break;
		case 1:
			PurchaseManager.current.buyProduct("life");
			break;
		default:
			break;
		}
	}
}
