/*
 * Receives billing callbacks from mm.purchasesdk through the a_2 interface. A purchase result is
 * matched against PurchaseManager.currentProductId, which buyProduct sets before each request, so
 * the reward goes to the most recently requested product. Each reward changes GameStage.hero or
 * stored preferences and then saves the game. The outcome text is sent to InitResultHandler as
 * message 10001 to be toasted, and init results go as 10000. Query and unsubscribe results are
 * only printed.
 */
package com.brivira.ajqx;

import app.ui.PurchaseDialog;
import app.game.GameStage;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;
import android.util.Log;

import com.xiaoao.sdk.SdkAgent;

import de.enough.polish.android.midlet.MidletBridge;

import java.util.HashMap;

public final class PurchaseListener implements mm.purchasesdk.a_2 {
	private HashMap messages = new HashMap();
	private InitResultHandler handler;
	private final String listenerName = "IAPListener";
	private Context context;

	/**
	 * 构造方法
	 * 
	 * @param c
	 *            Context
	 * @param handler
	 *            InitResultHandler
	 */
	public PurchaseListener(Context c, InitResultHandler handler) {
		this.context = c;
		this.handler = handler;
	}

	/**
	 * 订购结果回调方法
	 */
	@Override
	public final void a(int orderType) {
		Log.d(listenerName, "billing finish, status code = " + orderType);
		
		String result;
		// The message is obtained first, so each branch only sets result, and it is sent once at
		// the end.
		Message msg = handler.obtainMessage(10001);
		// Only codes 102 and 104 grant anything; any other code reports the text returned by b_2.a
		// for that code.
		if (orderType == 102 || orderType == 104) {
			new SdkAgent(context, MidletBridge.l,
					 MidletBridge.m, MidletBridge.j, MidletBridge.k);

			// currentProductId must already be set by buyProduct, because equals is called on it.
			if (com.brivira.ajqx.PurchaseManager.currentProductId.equals("game_jh")) {// 过全关
				SdkAgent.reportEvent("game_jh", "game_jh", "2");
				com.brivira.ajqx.PurchaseManager.current.doubleExpFlag = true;
				result = "恭喜您!您正版(或关卡)激活已成功,您可畅玩所有关卡了,感觉您的支持!祝您玩的开心!";
				PurchaseManager manager = PurchaseManager.current;
				SharedPreferences.Editor editor = manager.prefs.edit();
				if (manager.prefs != null) {
					// Writes 100000 under jhspf_wz into PurchaseManager's own preferences, while
					// the other products write to MidletBridge stores.
					editor.putInt("jhspf_wz", 100000);
					editor.commit();
				}
			} else if (com.brivira.ajqx.PurchaseManager.currentProductId
					.equals("cash")) {// 现金包
				SdkAgent.reportEvent("pay_cash", "pay_cash", "3");
				// Adds 20000 to the current coins, for example 500 becomes 20500, and stores that
				// total under cash.
				GameStage.hero.coin += 20000;
				int cash = GameStage.hero.coin;
				SharedPreferences.Editor editor = MidletBridge.f.edit();
				if (MidletBridge.f != null) {
					editor.putInt("cash", cash);
					editor.commit();
				}
				GameStage.instance.saveGame();
				result = "您已成功购买!";
			} else if (com.brivira.ajqx.PurchaseManager.currentProductId
					.equals("kuchong")) {
				SdkAgent.reportEvent("pay_other", "pay_other", "4");
				// Assigns 90 outright instead of adding to it, so a second purchase still leaves
				// 90; restorePayBg reads the stored ispaybg value back.
				GameStage.hero.maxItems = 90;
				SharedPreferences.Editor editor = MidletBridge.g.edit();
				if (MidletBridge.g != null) {
					editor.putInt("ispaybg", 90);
					editor.commit();
				}
				GameStage.instance.saveGame();
				result = "您已成功购买!";
			} else if (com.brivira.ajqx.PurchaseManager.currentProductId
					.equals("sj_level")) {
				SdkAgent.reportEvent("pay_other", "pay_other", "4");
				// After advanceTurns(5), a hero at level 60 also has exp raised to nextExp.
				GameStage.hero.advanceTurns(5);
				if (GameStage.hero.level == 60) {
					GameStage.hero.exp = GameStage.hero.nextExp;
				}
				GameStage.instance.saveGame();
				result = "您已成功购买!";
			} else if (com.brivira.ajqx.PurchaseManager.currentProductId
					.equals("doubleH")) {
				SdkAgent.reportEvent("pay_other", "pay_other", "4");
				// restoreDoubleExp reads this isDoubleExp flag back into autoMode on a later
				// start.
				GameStage.hero.autoMode = true;
				SharedPreferences.Editor editor = MidletBridge.g.edit();
				if (MidletBridge.g != null) {
					editor.putBoolean("isDoubleExp", true);
					editor.commit();
				}
				GameStage.instance.saveGame();
				result = "您已成功购买!";
			} else if (com.brivira.ajqx.PurchaseManager.currentProductId
					.equals("life")) {
				SdkAgent.reportEvent("pay_other", "pay_other", "4");
				PurchaseDialog.returnToMenu = false;
				GameStage.hero.revive();
				GameStage.instance.saveGame();
				result = "您已成功复活!";
			} else {
				result = "订购结果：订购成功";
			}
		} else {
			// 购买失败
			result = "订购结果：" + mm.purchasesdk.b_2.a(orderType);
		}
		msg.obj = result;
		msg.sendToTarget();
	}

	/**
	 * 查询是否订购成功回调方法
	 */
	@Override
	public final void a(int queryType, HashMap infoMap) {
		Log.d(listenerName, "license finish, status code = " + queryType);

		String result = "查询成功,该商品已购买";
		handler.obtainMessage(10002);

		// Only code 101 builds the success text, adding LeftDay, OrderId and Paycode when each is
		// present and not blank.
		if (queryType == 101) {
			String leftDay = (String) infoMap
					.get("LeftDay");
			if (leftDay != null && leftDay.trim().length() != 0) {
				result = result + ",剩余时间 ： " + leftDay;
			}
			String orderId = (String) infoMap
					.get("OrderId");
			if (orderId != null && orderId.trim().length() != 0) {
				result = result + ",OrderID ： " + orderId;
			}
			String payCode = (String) infoMap
					.get("Paycode");
			if (payCode != null && payCode.trim().length() != 0) {
				result = result + ",Paycode:" + payCode;
			}
		} else {
			// 查询失败
			result = "查询结果："
					+ mm.purchasesdk.b_2.a(queryType);
		}
		System.out.println(result);
	}

	/**
	 * 初始化回调方法
	 */
	@Override
	public final void b(int initType) {
		Log.d(listenerName, "Init finish, status code = " + initType);
		// 初始化信息显示在界面上
		Message msg = handler.obtainMessage(10000);
		msg.obj = "初始化结果：" + mm.purchasesdk.b_2.a(initType);
		msg.sendToTarget();
	}

	/**
	 * 退订回调方法
	 */
	@Override
	public final void c(int unsubType) {
		String result = "退订结果："
				+ mm.purchasesdk.b_2.a(unsubType);
		System.out.println(result);
	}

}
