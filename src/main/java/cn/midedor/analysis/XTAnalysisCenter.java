/*
 * Lazily created singleton that exposes analytics hooks for account, login, event, purchase,
 * charge and Activity lifecycle calls. Every method body is empty, so each call returns without
 * side effects and no init step or call order is required.
 */
package cn.midedor.analysis;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

public final class XTAnalysisCenter {

    private static XTAnalysisCenter instance;

    private XTAnalysisCenter() {
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static XTAnalysisCenter getInstance() {
        if (instance == null) {
            instance = new XTAnalysisCenter();
        }
        return instance;
    }

    /**
     * The arguments are accepted but not stored, so later calls do not depend on init having run.
     */
    public void init(final Context context, final String appId, final String channelId) {
    }

    /**
     * 用户登陆后调用
     *
     * @param account    账号 id
     * @param serverId   区服 id
     * @param serverName 区服名称
     * @param level      玩家 等级
     */
    public void setAccount(final String account, final String serverId, final String serverName, final int level) {

    }

    /**
     * 用户登陆后调用
     *
     * @param account    账号 id
     * @param serverId   区服 id
     * @param serverName 区服名称
     * @param level      玩家 等级
     */
    public void setLoginAccount(final String account, final String serverId, final String serverName, final int level) {

    }

    /**
     * 统计事件
     */
    public void onEvent(final String eventId, final Map<String, Object> map) {

    }

    /**
     * 道具购买时调用
     *
     * @param itemName 道具名称
     * @param num      道具数量
     */
    public void onPurchase(final String itemName, final double num) {

    }

    /**
     * 道具消耗时调用
     *
     * @param itemName 道具名称
     */
    public void onUse(final String itemName) {

    }

    /**
     * 向服务器请求充值时调用
     *
     * @param orderId      订单Id
     * @param itemName     道具名称
     * @param priceInYuan  金额（元）
     * @param priceInCents 金额（币）
     * @param payPlatform  支付平台
     */
    public void onChargeRequest(final String orderId, final String itemName, final double priceInYuan, final double priceInCents, final String payPlatform) {

    }

    /**
     * 向服务器成功充值后调用
     *
     * @param orderId 订单Id
     */
    public void onChargeSuccess(final String orderId) {

    }

    /**
     * Lifecycle hooks for an Activity's resume and pause; both return immediately.
     */
    public void onResume(final Activity activity) {
    }

    public void onPause(final Activity activity) {
    }


}
