/*
 * Base class for the update dialogs: a subclass gets its CheckUpdateOption through setOption and
 * its host activity once the fragment is attached.
 */
package cn.midedor.checkupdate.dialog;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.DialogFragment;

import cn.midedor.checkupdate.CheckUpdateOption;

/**
 * 升级对话框的 DialogFragment 基类
 */
public abstract class BaseUpdateDialog extends DialogFragment {

    protected Activity activity;
    protected CheckUpdateOption option;

    public void setOption(CheckUpdateOption option) {
        this.option = option;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host context to be an Activity; activity stays null until the
        // fragment is attached.
        activity = (Activity) context;
    }
}
