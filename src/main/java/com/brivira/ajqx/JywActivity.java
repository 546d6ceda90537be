/*
 * MidletBridge activity whose constructor records the newest instance in a static field.
 */
package com.brivira.ajqx;

import de.enough.polish.android.midlet.MidletBridge;

public class JywActivity extends MidletBridge {
	public static JywActivity instance;

	public JywActivity() {
		instance = this;
	}
}
