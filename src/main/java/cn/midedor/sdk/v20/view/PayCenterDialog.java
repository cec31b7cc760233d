/*
 * Shows a bottom-anchored payment sheet that lists two pay channels and reports the user's choice
 * through a callback. show() stores the activity, callback and params in static fields. It calls
 * initViews to build the dialog and its views when there is no dialog yet or the activity has
 * changed, then fillOrderInfo writes the trade name and fee. Tapping a channel reports that
 * channel with COMMON_PAY_OK, and the close view dismisses the sheet and reports a cancel.
 * initViews sizes the window from the measured heights of the title row, close view and list.
 */
package cn.midedor.sdk.v20.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.midedor.core.utils.ViewUtil;
import cn.midedor.sdk.v20.entity.PayParams;
import cn.midedor.sdk.v20.enums.PayWay;
import cn.midedor.sdk.v20.enums.SDKResultCode;
import cn.midedor.sdk.v20.pay.PayChannelAdapter;
import cn.midedor.sdk.v20.pay.PayChannelItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Payment sheet kept in static fields, so only one instance exists per process and every show()
 * call from the same activity shares the same dialog, views and callback.
 */
public class PayCenterDialog {

    /**
     * Receives the channel and result code; both the item-click and close handlers call it through
     * the static callback field.
     */
    public interface PayCallback {
        void onPayResult(PayWay way, SDKResultCode resultCode);
    }

    private static Dialog dialog;
    private static Activity activity;
    private static PayCallback callback;
    private static PayParams payParams;
    private static TextView orderNameView;
    private static TextView orderPriceView;

    // The height covers at most the first three items
    public static int measureListViewHeight(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return 0;
        }
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View listItem = adapter.getView(i, null, listView);
            listItem.measure(View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                    .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            if (i < 3) {
                totalHeight += listItem.getMeasuredHeight();
            }
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        int divideNum = 3;
        // Dividers are counted between the visible items only, e.g. 5 items of 60px with a 2px
        // divider give 3*60 + 2*3 = 186, and 2 items give 2*60 + 2*1 = 122.
        params.height = totalHeight  + listView.getDividerHeight()
                * (adapter.getCount() <= divideNum ? (adapter.getCount() - 1) : divideNum);
        listView.setLayoutParams(params);
        listView.requestLayout();
        return params.height;
    }

    /**
     * params.getActivity() must return a live activity, because it owns the dialog and resolves
     * every style, layout, id and drawable by name.
     */
    public static void show( PayParams params,PayCallback payCallback) {
        activity = params.getActivity();
        callback = payCallback;
        payParams = params;
        // The dialog and its views are built on the first call and for each new activity. Later
        // calls from the same activity replace callback and params, then just refill the order text.
        if (null == dialog || dialog.getOwnerActivity() != activity) {
            dialog = new Dialog(activity, ViewUtil.findStyleByName(activity, "loadingDialogStyle"));
            dialog.setOwnerActivity(activity);
            dialog.setContentView(ViewUtil.findLayoutByName(activity, "xt_pay_center_dialog"));
            // The owning activity's window is stretched as well, not just the dialog's window.
            activity.getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
            Window window = dialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(ViewUtil.findStyleByName(activity, "paydialogAnimation"));

            ViewUtil.hideVirtualBuilding(dialog.getWindow());
            initViews();
        }

        fillOrderInfo();

        dialog.show();
    }

    /**
     * Clears activity and callback but keeps the dialog, so a later show() from the same activity
     * reuses the views already built.
     */
    public static void dismiss() {
        if (null != dialog) {
            dialog.dismiss();
            activity = null;
            callback = null;
        }
    }

    /**
     * Relies on initViews having assigned both text views, which show() guarantees by building the
     * dialog first; the fee is printed with " 元" appended.
     */
    private static void fillOrderInfo() {
        orderNameView.setText(payParams.getTradeName());
        orderPriceView.setText(payParams.getReqFee() + " 元");
    }

    private static void initViews() {
        LinearLayout topLy = (LinearLayout) dialog.findViewById(ViewUtil.findIDByName(activity, "title_ll"));
        TextView closeView = (TextView) dialog.findViewById(ViewUtil.findIDByName(activity, "close"));
        ListView payTypeList = (ListView) dialog.findViewById(ViewUtil.findIDByName(activity, "pay_type_lv"));
        orderNameView = (TextView) dialog.findViewById(ViewUtil.findIDByName(activity, "order_name_tv"));
        orderPriceView = (TextView) dialog.findViewById(ViewUtil.findIDByName(activity, "order_price_tv"));
        // Kept final so the click listener can map a clicked position back to its item.
        final List<PayChannelItem> items = new ArrayList<>();

        PayChannelItem wachatItem = new PayChannelItem();
        wachatItem.setIconRes(ViewUtil.findDrawableByName(activity, "xt_icon_wx"));
        wachatItem.setPayWay(PayWay.PAY_CHANNEL_W);
        wachatItem.setLabel("微信支付");

        PayChannelItem alipayItem = new PayChannelItem();
        alipayItem.setPayWay(PayWay.PAY_CHANNEL_A);
        alipayItem.setIconRes(ViewUtil.findDrawableByName(activity, "xt_icon_zfb"));
        alipayItem.setLabel("支付宝支付");

        // Add order sets both display order and click positions: position 0 is the A channel,
        // position 1 the W channel.
        items.add(alipayItem);
        items.add(wachatItem);

        PayChannelAdapter adapter = new PayChannelAdapter(activity, items);
        payTypeList.setAdapter(adapter);

        payTypeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PayChannelItem item = items.get(position);
                // Reports success straight away for the picked channel and leaves the sheet open;
                // dismissing it is up to the caller.
                callback.onPayResult(item.getPayWay(),SDKResultCode.COMMON_PAY_OK);
            }
        });

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // A close always reports PAY_CHANNEL_W with the cancel code, whichever channel was
                // shown first.
                callback.onPayResult(PayWay.PAY_CHANNEL_W,SDKResultCode.COMMON_USER_CANCEL_ERR);
            }
        });

        // UNSPECIFIED specs let each view report its natural height, which is summed into the
        // window height below.
        int ws = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int hs = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        topLy.measure(ws, hs);
        closeView.measure(ws, hs);

        int topLyH = topLy.getMeasuredHeight();
        int closeViewH = closeView.getMeasuredHeight();
        int listViewH = measureListViewHeight(payTypeList);

        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;
        int screenH = dm.heightPixels;
        // The sheet takes 40% of the screen width, e.g. 1080px wide gives 432px.
        double widthRatio = 0.4;
        double dialogWidth = screenW * widthRatio;
        int dialogHeight = topLyH + closeViewH + listViewH;
        // Half the spare vertical space, e.g. a screen 1920px high and a sheet 400px high give
        // 760; with bottom gravity, y is measured up from the bottom edge.
        int paddingTop = (screenH - dialogHeight) / 2;

        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.x = 0;
        layoutParams.y = paddingTop;
        layoutParams.width = (int) dialogWidth;
        layoutParams.height = dialogHeight;
        dialog.getWindow().setAttributes(layoutParams);
    }
}
