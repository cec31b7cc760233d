/*
 * ExitDialog calls this after dismissing itself: onAffirm for btn_sure, onCancel for btn_cancel.
 */
package com.sylerix.sdk.view;

public interface ExitGamesCallback {

	public void onAffirm();

	public void onCancel();
}
