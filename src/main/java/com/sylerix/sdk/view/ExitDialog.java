/*
 * A two-button dialog whose theme, layout and views are looked up by name at runtime. It shows the
 * trimmed message, and each button dismisses the dialog before reporting the choice to the
 * ExitGamesCallback.
 */
package com.sylerix.sdk.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sylerix.sdk.ViewUtils;

public class ExitDialog extends Dialog {

	private Button sureBtn;
	private Button cancelBtn;
	private TextView midedorMsg;
	private Activity context;
	private String content = "";
	private ExitGamesCallback onBtnClickListener;

	/**
	 * Points to this same object, so the anonymous listeners can dismiss the dialog.
	 */
	private ExitDialog exitDialog;

	public ExitDialog(Activity context, String msg, ExitGamesCallback listener) {
		super(context, ViewUtils.findStyleByName(context, "ChoiceDialog"));
		this.context = context;
		this.onBtnClickListener = listener;
		this.content = msg;
		exitDialog = this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ViewUtils.findLayoutByName(context, "exit_dialog"));
		sureBtn = (Button) findViewById(ViewUtils.findIDByName(context, "btn_sure"));
		cancelBtn = (Button) findViewById(ViewUtils.findIDByName(context, "btn_cancel"));
		midedorMsg = (TextView) findViewById(ViewUtils.findIDByName(context, "midedor_msg"));

		// Trimming needs a non-null msg, or this line throws.
		midedorMsg.setText(content.trim());
		sureBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (exitDialog != null && exitDialog.isShowing()) {
					exitDialog.dismiss();
				}
				// The dialog is already dismissed when the callback runs. A null listener throws
				// here.
				onBtnClickListener.onAffirm();
			}
		});

		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (exitDialog != null && exitDialog.isShowing()) {
					exitDialog.dismiss();
				}
				onBtnClickListener.onCancel();
			}
		});
	}

}
