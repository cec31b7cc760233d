/*
 * Shows a non-cancelable tips dialog in one of two modes: a plain message, or update details when
 * update info is given. The update mode shows the app name with the new version name and its
 * description, plus a warm prompt view. The constructor used sets the mode, and the message-only
 * constructor hides the negative button and the divider. Each button notifies the listener when
 * one is set. The negative button then always dismisses. The positive button dismisses only while
 * disappear is true, and it ignores clicks within 500 ms of the last accepted one.
 */
package cn.midedor.core.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.midedor.checkupdate.CheckUpdateOption;
import cn.midedor.core.utils.AppUtil;
import cn.midedor.core.utils.ViewUtil;
import cn.midedor.qipai.core.R;

/**
 * 版本更新提示弹窗.
 */
public class TipsDialog extends Dialog {
    /**
     * This is false only for the single-message constructor. It is read in initViews, so it takes
     * effect when the dialog is first created.
     */
    private boolean showNegative = true;
    private OnTipsListener listener;
    private CheckUpdateOption updateInfo;
    private TextView versionLogView;
    private TextView appNameView;
    private CompatTextView positiveButton;
    private CompatTextView negativeButton;
    private View warmPrompt;
    private View divider;
    private String message;
    /**
     * Holds the time of the last accepted positive click in milliseconds. It starts at 0, so the
     * first click always passes the 500 ms check.
     */
    private long lastClickTime;

    private String title;
    private String content;
    /**
     * When false, the positive button leaves the dialog open after calling onConfirm.
     */
    private boolean disappear = true;

    public TipsDialog(Context context, String message) {
        super(context, R.style.XtSdkDialogStyle);
        this.message = message;
        showNegative = false;
    }

    public TipsDialog(Context context, String messageCancel, OnTipsListener listener) {
        super(context, R.style.XtSdkDialogStyle);
        this.listener = listener;
        this.message=messageCancel;
    }

    /**
     * Here the title string becomes the positive button text, not a heading.
     */
    public TipsDialog(Context context, String titile, String message, OnTipsListener listener) {
        super(context, R.style.XtSdkDialogStyle);
        this.listener = listener;
        this.message = message;
        this.title = titile;
    }

    public TipsDialog(Context context, String content, String title, CheckUpdateOption updateInfo, OnTipsListener listener) {
        super(context, R.style.XtSdkDialogStyle);
        this.listener = listener;
        this.updateInfo = updateInfo;
        this.title = title;
        this.content = content;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutInflater.from(getContext()).inflate(R.layout.xt_dialog_tips_layout, null));
        Window window = getWindow();
        if (window != null) {
            ViewUtil.hideVirtualBuilding(window);
        }
        // initViews must run before bindListeners, because the listeners attach to the buttons it
        // looks up.
        initViews();
        bindListeners();
    }

    private void bindListeners() {
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel();
                }
                dismiss();
            }
        });
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long now = System.currentTimeMillis();
                // Example: with clicks at 1000 and 1300 ms, the second is dropped because 300 <
                // 500. A click at 1600 ms passes and becomes the new lastClickTime.
                if (now - lastClickTime < 500) {
                    return;
                }
                lastClickTime = now;
                if (listener != null) {
                    listener.onConfirm();
                }
                if (disappear)
                    dismiss();
            }
        });
    }

    private void initViews() {
        setCancelable(false);
        versionLogView = findViewById(R.id.check_update_version_log);
        appNameView = findViewById(R.id.check_update_app_name);
        TextView warmPromptView = findViewById(R.id.check_update_warm_prompt);
        warmPrompt = findViewById(R.id.warm_prompt);
        negativeButton = findViewById(R.id.check_update_negative);
        positiveButton = findViewById(R.id.check_update_positive);
        divider = findViewById(R.id.halving);

        if (!showNegative) {
            negativeButton.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        }

        // A non-empty title is applied only here. The update branch below sets the positive text
        // from title without this check.
        if(!TextUtils.isEmpty(title))
            positiveButton.setText(title);

        if (updateInfo != null) {
            appNameView.setText(String.format("%s 版本编号：%s", AppUtil.getAppName(),
                    updateInfo.getNewAppVersionName()));
            versionLogView.setText(updateInfo.getNewAppUpdateDesc());
            warmPrompt.setVisibility(View.VISIBLE);
            positiveButton.setText(title);
            negativeButton.setText(content);
        } else {
            // Without update info, the name view shows a fixed label and the message goes in the
            // log view.
            appNameView.setText("提示");
            versionLogView.setText(message);
        }
    }

    public boolean isDisappear() {
        return disappear;
    }

    /**
     * This is read at click time, so changing it after the dialog is shown still affects the next
     * positive click.
     */
    public void setDisappear(boolean disappear) {
        this.disappear = disappear;
    }

    public interface OnTipsListener {
        /**
         * 提示框确定事件.
         */
        void onConfirm();

        /**
         * 提示框取消事件.
         */
        void onCancel();
    }
}
