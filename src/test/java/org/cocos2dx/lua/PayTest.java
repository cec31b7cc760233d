/*
 * Drives the pay flow end to end under Robolectric, from LuaJavaBridge.requestPay or SdkManage
 * down to the local GameServer and back. With the server's pay switch on, a request shows a
 * pay-type sheet. Choosing a row posts an order to ORDER and opens the order's URL in a WebView
 * dialog, and backing out of that dialog queries the order, where an unpaid answer ends in the
 * FAILED toast. With the switch off, the sheet is skipped and the order is posted at once. The
 * server's switches are plain fields on it, so @Before and @After reset them, and request counts
 * are compared with a count taken at the start of each test.
 */
package org.cocos2dx.lua;

import android.Manifest;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import cn.midedor.qipai.auth.AuthSdk;
import cn.midedor.sdk.v20.BaseSdkManage;
import cn.midedor.sdk.v20.SdkManage;
import cn.midedor.sdk.v20.entity.PayParams;
import cn.midedor.sdk.v20.enums.SDKResultCode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import standin.GameServer;
import sylerix.zjh.luaj.LuaJavaBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PayTest extends GameTest {

    /**
     * The toast that ends a pay which is not confirmed paid: after backing out of the page, or
     * when a check before the order fails.
     */
    private static final String FAILED = "购买失败，如果支付成功，请联系我们的客服！";
    /**
     * Request paths whose counts show whether a flow reached the server; delivery reports also
     * arrive at SWITCH.
     */
    private static final String ORDER = "/xtgamespay/service/fastProcess/";
    private static final String SWITCH = "/service/paySwitch/";

    @Before
    public void grantPhoneState() {
        // The pay flow checks this permission first, so it is granted before each test;
        // theChecksBeforeTheOrderRefuseIt denies it on purpose.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        server.setPaySwitch(true);
    }

    @After
    public void switchOn() {
        // A test that turns the switch off or sets queryReply would otherwise leak that state into
        // the next test, where a switch left off skips the sheet.
        server.setPaySwitch(true);
        server.queryReply = null;
    }

    /** A pay of 6 yuan that names no pay way, as a game calls the SDK itself. */
    private PayParams params() {
        // reqFee is in yuan here ("6"), unlike requestPay's price, which is in hundredths.
        return new PayParams.Builder(activity).notifyUrl(GameServer.HOST + "/notify").payMode("2")
                .payerId("7").qn("91010463").tradeName("钻石").tradeDesc("60钻石").productId("888").reqFee("6")
                .subChannelId("0").extInfo("10000000000").build();
    }

    /** A callback that appends the result code (or "cancel") to result. */
    private static BaseSdkManage.SdkManageCallBack into(final StringBuilder result) {
        return new BaseSdkManage.SdkManageCallBack() {
            @Override
            public void onStart(SDKResultCode code, Object obj) {
            }

            @Override
            public void onSuccess(SDKResultCode code, String msg) {
                result.append(code);
            }

            @Override
            public void onFailure(SDKResultCode code, String msg) {
                result.append(code);
            }

            @Override
            public void onCancel() {
                result.append("cancel");
            }
        };
    }

    private static void requestPay(int price) {
        // The price is in hundredths of a yuan: 600 shows on the sheet as "6 元", and 50 reaches
        // the server as a fee under one yuan, which it refuses.
        LuaJavaBridge.requestPay(GameServer.HOST + "/notify", price, "60钻石", "钻石", 7, 2, 0, 0);
    }

    /** The showing pay sheet, or null. */
    private ListView sheet() {
        Dialog dialog = showingDialog();
        // Any other showing dialog (the loading, exit or page dialog) has no pay_type_lv, so this
        // also gives null then.
        return dialog == null ? null : (ListView) dialog.findViewById(id("pay_type_lv"));
    }

    private void choose(int row) throws Exception {
        await(() -> sheet() != null);
        ListView list = sheet();
        // Passes the adapter's own view for the row, as a real tap would hand to the sheet's item
        // listener; rows 0 and 1 are the first two pay channels.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getItemIdAtPosition(row));
    }

    private void close() throws Exception {
        await(() -> sheet() != null);
        showingDialog().findViewById(id("close")).performClick();
    }

    /** The web view of the showing pay page, or null. */
    private static WebView page() {
        Dialog dialog = showingDialog();
        // In the page dialog, the first child of the content view is the WebView itself; the
        // sheet's first child is not a WebView, so that case gives null.
        View view = dialog == null ? null : ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        return view instanceof WebView ? (WebView) view : null;
    }

    @Test
    public void theSheetCancelsOrOrdersTheChosenChannelWhoseUnpaidPageFails() throws Exception {
        int before = requests(ORDER);
        requestPay(600);
        await(() -> sheet() != null);
        assertEquals("6 元", text(showingDialog(), "order_price_tv"));
        // A second request while the sheet is open gives an in-progress toast and no second sheet.
        requestPay(600);
        await(() -> "购买项目正在进行中，请等待！！！".equals(ShadowToast.getTextOfLatestToast()));
        close();
        assertNull(showingDialog());
        // Closing the sheet cancels without ever posting an order.
        assertEquals(before, requests(ORDER));

        requestPay(600);
        choose(1);
        await(() -> page() != null);
        WebView page = page();
        String orderId = server.lastOrderId();
        // The dialog loads the url from the order reply and sends the reply's referer as its
        // Referer header.
        assertEquals(GameServer.HOST + "/pay/page?orderId=" + orderId, shadowOf(page).getLastLoadedUrl());
        assertEquals(GameServer.HOST + "/", shadowOf(page).getLastAdditionalHttpHeaders().get("Referer"));
        String wallet = "weixin://wap/pay?orderId=" + orderId;
        // A wallet-scheme link is handed to an outside activity and consumed (true); an http link
        // stays in the WebView (false).
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, wallet));
        assertEquals(wallet, shadowOf(app).getNextStartedActivity().getDataString());
        assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, GameServer.HOST + "/pay/page"));

        // Backing out queries the order. The server answers unpaid (code 02), so FAILED follows as
        // the second toast after the in-progress one, and the app still reports the invoice to
        // SWITCH, which records it in delivered.
        showingDialog().onBackPressed();
        await(() -> FAILED.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, ShadowToast.shownToastCount());
        await(() -> server.delivered.contains(orderId));
    }

    @Test
    public void anOrderMarkedPaidSucceedsThroughTheDefaultStrategy() throws Exception {
        // With the switch off there is no sheet: startPay posts the order and opens the page
        // directly.
        server.setPaySwitch(false);
        final StringBuilder result = new StringBuilder();
        SdkManage.getInstance().startPay(params(), into(result));
        await(() -> page() != null);
        assertNull(sheet());
        assertEquals(GameServer.HOST + "/pay/page?orderId=" + server.lastOrderId(), shadowOf(page()).getLastLoadedUrl());
        // Once the order is marked paid, the query after back answers code 00, so the callback
        // gets COMMON_PAY_OK.
        server.markPaid(server.lastOrderId());
        showingDialog().onBackPressed();
        await(() -> result.length() > 0);
        assertEquals("COMMON_PAY_OK", result.toString());
    }

    @Test
    public void aFeeBelowOneYuanIsRefused() throws Exception {
        int before = requests(SWITCH);
        // A zero price is refused locally by a toast; the idle wait then shows that no request
        // reached SWITCH.
        requestPay(0);
        assertEquals("当前版本暂时不支持幸运牌", ShadowToast.getTextOfLatestToast());
        idleFor(200);
        assertEquals(before, requests(SWITCH));

        server.setPaySwitch(false);
        // 50 passes the local check, but the server reads the fee as under 1 and its refusal
        // appears in a dialog, with no toast beyond the first one.
        requestPay(50);
        await(() -> showingDialog() != null && showingDialog().findViewById(id("check_update_version_log")) != null);
        assertEquals("充值金额不能小于1元", text(showingDialog(), "check_update_version_log"));
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void theChecksBeforeTheOrderRefuseIt() throws Exception {
        int before = requests(ORDER);
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        requestPay(600);
        answerPermissions(false);
        await(() -> FAILED.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ShadowToast.showedToast("充值失败，请到设置中开启读取手机状态权限！！！"));

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // A verified minor (playerType 3) logs in through the bridge, so 6000 (60 yuan) breaks the
        // 50-yuan single-pay limit in server.conf and is refused before any order.
        server.setChannelStatus(1);
        server.setPlayer("7", 1, 3);
        LuaJavaBridge.SendPlayerInfoToJAVA("[7,p1,3,10,500,1,2]", 1);
        await(() -> AuthSdk.getInstance().isAuth);
        requestPay(6000);
        await(() -> "未成年人单笔充值不能超过50元".equals(ShadowToast.getTextOfLatestToast()));
        idleFor(200);
        assertEquals(before, requests(ORDER));
    }

    @Test
    public void anOrderWithoutStrategyOrQueryDataFails() throws Exception {
        server.setPaySwitch(false);
        final StringBuilder result = new StringBuilder();
        // A null strategy ends in COMMON_PAY_ERR without any sheet or page.
        SdkManage.getInstance().pay(params(), null, into(result));
        await(() -> result.length() > 0);
        assertEquals("COMMON_PAY_ERR", result.toString());

        // the query's reply has data without a code (Alipay, row 0) or no data (WeChat, row 1)
        server.setPaySwitch(true);
        String[] replies = {"{\"data\":{\"ret\":\"1\"}}", "{\"ret\":\"1\",\"message\":\"没有此订单\"}"};
        for (int row = 0; row < 2; row++) {
            server.queryReply = replies[row];
            // Reset so that each round's await sees that round's FAILED toast, not the previous
            // round's.
            ShadowToast.reset();
            requestPay(600);
            choose(row);
            await(() -> page() != null);
            showingDialog().onBackPressed();
            await(() -> FAILED.equals(ShadowToast.getTextOfLatestToast()));
        }
    }

    @Test
    public void theSheetShowsInTheActivityThatAsksForIt() throws Exception {
        requestPay(600);
        close();
        // After the first activity is destroyed, the sheet must attach to the new one; the
        // dialog's context wraps that activity.
        controller.pause().stop().destroy();
        AppActivity second = Robolectric.buildActivity(AppActivity.class).setup().get();
        requestPay(600);
        await(() -> sheet() != null);
        assertSame(second, ((ContextWrapper) showingDialog().getContext()).getBaseContext());
        close();
    }
}
