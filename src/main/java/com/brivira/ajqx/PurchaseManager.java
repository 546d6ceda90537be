/*
 * Wraps the mm.purchasesdk b_2 instance. initPurchase loads preferences, connects a
 * PurchaseListener to an InitResultHandler and registers it with the SDK, and it must run before
 * buyProduct. buyProduct maps a product id to a paycode and sends the request. The constructor
 * publishes the instance as current, which PurchaseListener and MainHandler use. The static
 * restore methods read purchase flags back from MidletBridge.g.
 */
package com.brivira.ajqx;

import app.game.GameStage;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import de.enough.polish.android.midlet.MidletBridge;

public final class PurchaseManager {

	public PurchaseManager(MidletBridge midlet) {
		this.midlet = midlet;
		current = this;
	}

	final String appId = "YOUR_APP_CODE";
	mm.purchasesdk.b_2 purchaseSdk;

	private PurchaseListener listener;
	public MidletBridge midlet;

	public static PurchaseManager current;
	public static String currentProductId;
	/**
	 * 初始化
	 */
	public final void initPurchase() {
		prefs = midlet.getPreferences(MidletBridge.MODE_PRIVATE);
		InitResultHandler handler = new InitResultHandler(midlet);
		listener = new PurchaseListener(this.midlet, handler);

		purchaseSdk = mm.purchasesdk.b_2.a();

		// Each SDK call has its own try, so a failure in the first still lets the listener be
		// registered.
		try {	
			purchaseSdk.a("YOUR_APP_ID",
					"YOUR_APP_KEY");
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			purchaseSdk.a(midlet, listener);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public SharedPreferences prefs;
	long lastRequestTime;

	private void requestPurchase(Context context, String paycode,
			mm.purchasesdk.a_2 listener) {
		try {
			// 两次请求时间间隔至少2秒
			if (System.currentTimeMillis() - lastRequestTime >= 2000L) {
				lastRequestTime = System.currentTimeMillis();

				purchaseSdk.a(context, paycode, MidletBridge.m, listener);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 计费
	 */
	public final void buyProduct(String productId) {
		// Set before the request so the listener can tell which product a callback is for; an id
		// not listed below sets it but requests nothing.
		currentProductId = productId;

		if (productId.equals("game_jh")) {
			requestPurchase(this.midlet, "YOUR_PAYCODE_01", listener);
		} else if (productId.equals("cash")) {// 现金包
			requestPurchase(this.midlet, "YOUR_PAYCODE_05", listener);
		} else if (productId.equals("kuchong")) {
			requestPurchase(this.midlet, "YOUR_PAYCODE_04", listener);
		} else if (productId.equals("sj_level")) {
			requestPurchase(this.midlet, "YOUR_PAYCODE_02", listener);
		} else if (productId.equals("doubleH")) {// 双倍经验值。
			requestPurchase(this.midlet, "YOUR_PAYCODE_03", listener);
		} else if (productId.equals("life")) {// 体力恢复包。
			requestPurchase(this.midlet, "YOUR_PAYCODE_06", listener);
		}
	}

	public static void restoreDoubleExp() {
		if (MidletBridge.g != null) {
			GameStage.hero.autoMode = MidletBridge.g
					.getBoolean("isDoubleExp",
							false);
		}
	}

	public static void restorePayBg() {
		if (MidletBridge.g != null) {
			bgPayState = MidletBridge.g
					.getInt("ispaybg", 0);
		}
	}
	/**
	 * Stays 0 until restorePayBg runs, and is also 0 when no ispaybg value is stored.
	 */
	public static int bgPayState;// 0:未购买   90:购买
	 public int payFlag;
		public boolean doubleExpFlag; 

		/**
		 * Android's Handler binds to the constructing thread's Looper, so the manager must be
		 * built on a thread that has one.
		 */
		public Handler mainHandler = new MainHandler(this);
}
