/*
 * Applies the restrictions carried in an AuthCheckResp: a curfew check when the result arrives, a
 * payment check before purchases, and a receiver that reacts to the play-time totals AuthSdk
 * broadcasts every 5 seconds. checkCurfew stores the response and activity that checkPayLimit and
 * the receiver read later. Until it has run, payments are allowed and broadcasts are ignored. The
 * popupShowing flag is shared by both time-limit branches, so while a limit dialog is waiting for
 * confirmation, further ticks are dropped rather than stacking more dialogs.
 */
package cn.midedor.qipai.auth;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import cn.midedor.core.utils.MLog;
import cn.midedor.core.utils.PreferenceUtils;
import cn.midedor.core.view.ToastUtils;
import cn.midedor.qipai.auth.pojo.AuthCheckResp;

import java.text.SimpleDateFormat;
import java.util.Date;

class AntiAddictionManager {

    /**
     * Created eagerly, so every caller shares the stored response, activity and popup flag.
     */
    private static final AntiAddictionManager instance = new AntiAddictionManager();
    private LocalBroadcastManager broadcastManager;
    private AuthCheckResp authResp;
    private boolean popupShowing;
    private Activity activity;

    private AntiAddictionManager() {}

    public static AntiAddictionManager getInstance() {
        return instance;
    }

    /**
     * Registration goes through the application context's LocalBroadcastManager, so only
     * broadcasts sent inside this app with PLAY_TIME_ACTION reach the receiver.
     */
    private void registerReceiver(Activity context) {
        broadcastManager = LocalBroadcastManager.getInstance(context.getApplicationContext());
        IntentFilter filter = new IntentFilter(AuthSdk.PLAY_TIME_ACTION);
        broadcastManager.registerReceiver(receiver, filter);
    }

    /**
     * Called from RealNameManager.handleAuthResult just before checkCurfew.
     */
    public void start(Activity ctx) {
        registerReceiver(ctx);
    }

    // 检查未成年人宵禁时间（22:00 - 08:00）
    public void checkCurfew(Activity context, AuthCheckResp rsp) {
        // Storing these fields here is what later lets checkPayLimit and the receiver act.
        activity = context;
        authResp = rsp;
        try {
            // The curfew applies only to player_type 3; other types pass through untouched.
            if (rsp.data.user.player_type == 3) {
                // Parsing the formatted time back yields a Date on the same base day as the parsed
                // 08:00:00 and 22:00:00, so only the time of day is compared. For example,
                // 23:15:00 is after 22:00:00 and shows the dialog, 07:59:59 is before 08:00:00 and
                // shows it, and exactly 08:00:00 or 22:00:00 matches neither test.
                SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
                String curDate = dateFormat.format(new Date());
                Date now = dateFormat.parse(curDate);
                Date _8am = dateFormat.parse("08:00:00");
                Date _10pm = dateFormat.parse("22:00:00");

                boolean before = now.before(_8am);
                boolean after = now.after(_10pm);
                MLog.e("---> 未成年人宵禁: before:"+before+" after:"+after);
                // A finishOnOk of 1 makes the dialog's OK button finish the activity.
                if (before || after)
                    DialogHelper.showDialog(context, "提示", rsp.data.conf.code_msg.msg_5, 1);
            }
        } catch (Exception ex) {
            // Any failure, including a missing nested field in the response, is only printed, and
            // the curfew check is skipped.
            ex.printStackTrace();
        }
    }

    //检查支付限制
    public boolean checkPayLimit(int payNum) {
        // With no response stored yet, there is nothing to enforce, so every payment is allowed.
        if (authResp == null) {
            return true;
        }
        // This is today's running payment total: addMoneyLimit adds to it, and
        // AuthSdk.getRealNameState resets it on a new calendar day.
        int moneyDate = PreferenceUtils.getPrefInt("moneyDate", 0);
        int playType = authResp.data.user.player_type;
        String msg = "";
        if (playType == 1) { //游客不允许支付
            msg = authResp.data.conf.code_msg.msg_6;
        } else if (playType != 3) { //未成年，单笔支付金额超出限制，每日支付打到了上限
            return true;
        } else if (payNum > authResp.data.conf.juveniles_one_pay) {
            msg = authResp.data.conf.code_msg.msg_1;
        } else if ((moneyDate + payNum) > authResp.data.conf.juveniles_day_pay) {
            msg = authResp.data.conf.code_msg.msg_2;
        } else {
            return true;
        }
        // Only refusals show a toast; allowed payments return true silently.
        ToastUtils.showToast(msg);
        return false;
    }

    //接收防沉迷消息
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // The code extra is only logged; msg is the total play time in milliseconds,
                // playTime plus taskTime, from AuthSdk.
                int code = intent.getIntExtra(AuthSdk.PLAY_TIME_EXTRA_CODE, -1);
                long msg = intent.getLongExtra(AuthSdk.PLAY_TIME_EXTRA_MSG, 0);
                MLog.e("---> Receiver code:" + code + " msg:" + msg);
                // Without a response there are no limits to compare against, and while a limit
                // dialog is open, each later tick is dropped.
                if (authResp == null || popupShowing) {
                    return;
                }

                // tourist_time is compared after multiplying by 1000, so it is treated as seconds
                // against the millisecond total, and 0 disables the limit. For example,
                // tourist_time 3600 triggers once msg exceeds 3,600,000.
                if (authResp.data.user.player_type == 1//游客
                        && authResp.data.conf.tourist_time != 0
                        && msg > authResp.data.conf.tourist_time * 1000) {
                    popupShowing = true;
                    DialogHelper.showDialog(activity, "提示", authResp.data.conf.code_msg.msg_7
                            , 1, new DialogHelper.ConfirmCallback() {
                                @Override
                                public void onConfirm() {
                                    // Clearing the flag on confirm lets later broadcasts be
                                    // checked again.
                                    popupShowing = false;
                                }
                            }
                    );
                }
                int playType = authResp.data.user.player_type;
                // Same pattern for type 3 with juveniles_day_time, using msg_4.
                if (authResp.data.user.player_type == 3 //未成年人
                    && authResp.data.conf.juveniles_day_time != 0
                    && msg > authResp.data.conf.juveniles_day_time * 1000) {
                    popupShowing = true;
                    DialogHelper.showDialog(activity, "提示", authResp.data.conf.code_msg.msg_4, 1, new DialogHelper.ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            popupShowing = false;
                        }
                    });
                }
            } catch (Exception ex) {
                // Exceptions, such as a missing field in the response, are printed and the tick is
                // ignored.
                ex.printStackTrace();
            }

        }
    };
}
