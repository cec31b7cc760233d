/*
 * Tracks daily play time and the daily payment total across sessions and drives the anti-addiction
 * flow. initSdk must run first to store the weak activity reference. getRealNameState then resets
 * the stored counters when the calendar day changes and submits them through RealNameManager.
 * onResume and onStop bracket each foreground span and add its length to a playTime kept in
 * preferences. Meanwhile, a self-rescheduling timer adds 5 seconds per tick to taskTime and
 * broadcasts playTime + taskTime locally for AntiAddictionManager.
 */
package cn.midedor.qipai.auth;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import cn.midedor.core.utils.MLog;
import cn.midedor.core.utils.PreferenceUtils;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class AuthSdk {

    /**
     * The reference is weak, so the SDK does not keep a finished activity alive; getContext
     * returns null once the activity is collected, and it throws if initSdk was never called.
     */
    public static WeakReference<Activity> mContext;
    private static final AuthSdk instance = new AuthSdk();

    /**
     * These fields are volatile because the timer thread reads isStop, taskTime and playTime while
     * lifecycle calls write them.
     */
    public volatile boolean isStop;
    public int mGameType = 0;
    /**
     * getRealNameState sets this to false, and only a server answer or handleAuthResult sets it
     * back to true; while it is false, checkMoneyLimit refuses every payment.
     */
    public boolean isAuth = true;
    public long resumeTime;
    public long pauseTime;
    /**
     * taskTime is the time counted by timer ticks since the last onResume; playTime is the stored
     * total up to the last onStop.
     */
    public volatile long taskTime;
    public volatile long playTime;
    public IRealNameCallback mCallback;
    private Timer timer;

    public static final int PLAY_TIME_CURRENT = 0;
    public static final String PLAY_TIME_ACTION = "PLAY_TIME_ACTION";
    public static final String PLAY_TIME_EXTRA_CODE = "PLAY_TIME_EXTRA_CODE";
    public static final String PLAY_TIME_EXTRA_MSG = "PLAY_TIME_EXTRA_MSG";

    private AuthSdk() {}

    public Activity getContext() {
        return mContext.get();
    }

    public static AuthSdk getInstance() {
        return instance;
    }

    /**
     * 获取实名设置
     */
    public void getRealNameState(String uid) {
        if (mContext == null) {
            Log.e("AuthSdk", "---> 请先初始化！initSdk()...");
            return;
        }
        isAuth = false;
        // limitDate holds the millisecond time when the day's counters were last reset. On first
        // use it is only recorded.
        long moneyAt = PreferenceUtils.getPrefLong("limitDate", 0L);
        if (moneyAt == 0) {
            PreferenceUtils.setPrefLong("limitDate", System.currentTimeMillis());
        } else {
            long currentTime = System.currentTimeMillis();
            // Local calendar dates are compared as strings. For example, a reset stored at 23:50
            // one day and a call at 00:10 the next give different strings, so play time, taskTime
            // and the payment total restart from zero.
            String moneyDate = formatData("yyyy-MM-dd", moneyAt);
            String currentDate = formatData("yyyy-MM-dd", currentTime);
            if (!moneyDate.equals(currentDate)) {
                resumeTime = currentTime;
                taskTime = 0;
                playTime = 0;
                PreferenceUtils.setPrefLong("playTime", 0);
                PreferenceUtils.setPrefLong("limitDate", currentTime);
                PreferenceUtils.setPrefInt("moneyDate", 0);
            }
        }

        // This local variable shadows the field and holds the last stop time saved by onStop,
        // possibly from an earlier session.
        long pauseTime = PreferenceUtils.getPrefLong("pauseTime", 0);
        int payNum = PreferenceUtils.getPrefInt("moneyDate", 0);
        RealNameManager.getInstance().submitPlayInfo(getContext(), uid, playTime, pauseTime, payNum);
    }

    //检查支付金额限制
    public boolean checkMoneyLimit(int payNum) {
        // Short-circuits, so while isAuth is false the payment is refused without calling
        // checkPayLimit and without a toast.
        return isAuth && AntiAddictionManager.getInstance().checkPayLimit(payNum);
    }

    //增加支付限制金额
    public void addMoneyLimit(int payNum) {
        // Adds to the same moneyDate total that checkPayLimit reads.
        int dailyTotal = PreferenceUtils.getPrefInt("moneyDate", 0);
        PreferenceUtils.setPrefInt("moneyDate", dailyTotal + payNum);
    }

    //设置实名监听器
    public void setRealNameListener(IRealNameCallback callback) {
        mCallback = callback;
    }

    //初始化sdk
    public void initSdk(Activity ctx,int gameType) {
        mContext = new WeakReference<>(ctx);
        mGameType = gameType;
    }

    /**
     * 恢复时记录开始时间并读取累计游戏时长
     */
    public void onResume() {
        // taskTime restarts at zero because timer ticks count from this resume on top of the
        // reloaded stored playTime.
        isStop = false;
        resumeTime = System.currentTimeMillis();
        taskTime = 0;
        playTime = PreferenceUtils.getPrefLong("playTime", 0);
        MLog.e("---> onResume totalTime: "+playTime);
    }

    /**
     * 暂停时累计游戏时长并保存
     */
    public void onStop() {
        isStop = true;
        pauseTime = System.currentTimeMillis();
        // Only the measured span is added, not taskTime, which covers the same interval. For
        // example, a resume at 1,000,000 and a stop at 1,600,000 add 600,000 ms.
        if (pauseTime > resumeTime) {
            playTime += (pauseTime-resumeTime);
        }
        PreferenceUtils.setPrefLong("playTime", playTime);
        PreferenceUtils.setPrefLong("pauseTime", pauseTime);
        MLog.e("---> onStop totalTime: "+playTime);
    }

    public void onDestroy() {
        // Destroying counts as a stop, so the current span is still saved.
        onStop();
    }

    //发送 防沉迷 消息
    private void sendPlayTimeBroadcast(Activity context, long totalPlayTime) {
        // If the activity has been collected, the tick's broadcast is dropped.
        if (context != null) {
            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context.getApplicationContext());
            Intent intent = new Intent();
            intent.setAction(PLAY_TIME_ACTION);
            intent.putExtra(PLAY_TIME_EXTRA_CODE, PLAY_TIME_CURRENT);
            intent.putExtra(PLAY_TIME_EXTRA_MSG, totalPlayTime);
            broadcastManager.sendBroadcast(intent);
        }
    }

    /**
     * Each call cancels any existing Timer and schedules one new one-shot task 5 seconds later,
     * and every task ends by calling this method again, so a single chain keeps running. The chain
     * keeps ticking while stopped but adds nothing then. For example, with playTime 60,000, three
     * running ticks broadcast 65,000, 70,000 and 75,000. The method is synchronized because it is
     * called both from outside and from the timer thread.
     */
    public synchronized void startPlayTask() {
        //每5秒累计一次游戏时长并发送广播
        TimerTask task = new TimerTask() {
            public void run() {
                if (!isStop) {
                    taskTime += 5 * 1000;
                    long totalPlayTime = playTime + taskTime;
                    sendPlayTimeBroadcast(getContext(), totalPlayTime);
                }
                startPlayTask();
            }
        };

        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(task, 5 * 1000);
    }

    //格式化时间
    public static String formatData(String fm, long millis) {
        // A zero timestamp is treated as unset rather than formatted as a date.
        if (millis == 0) {
            return "";
        }
        SimpleDateFormat sdf = new SimpleDateFormat(fm);
        return sdf.format(new Date(millis));
    }
}
