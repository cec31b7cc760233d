/*
 * Builds the UpdateDialog when the base class asks for one, hands it the option, and keeps it for
 * getDialog.
 */
package cn.midedor.checkupdate.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

public class ForceUpdateDialog extends BaseUpdateDialog {

	private UpdateDialog dialog;

	@Override
	public UpdateDialog getDialog() {
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		dialog = new UpdateDialog(activity);
		Window window = dialog.getWindow();

		// Touches outside the dialog pass through to windows behind it, and the background is not
		// dimmed.
		window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		window.setDimAmount(0);

		dialog.setOption(option);

		return dialog;
	}
}
