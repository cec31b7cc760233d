/*
 * A TextView subclass with only the constructor that layout inflation uses, taking a context and
 * attributes.
 */
package cn.midedor.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 对话框按钮所用的 TextView
 */
public class CompatTextView extends TextView {

    public CompatTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
