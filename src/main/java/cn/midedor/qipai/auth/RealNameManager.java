/*
 * Sends the player's session data to the anti-addiction server and acts on the answer.
 * submitPlayInfo fills a shared JSONObject, signs part of it with MD5 and posts it. The response
 * either turns enforcement off for the channel, applies an existing real-name record through
 * handleAuthResult, or starts verification. Verification asks for phone-state permission below
 * Android 10 and then opens AuthWebDialog; the page receives the same params and returns a
 * response that is handled the same way.
 */
package cn.midedor.qipai.auth;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.text.TextUtils;

import cn.midedor.core.encrypt.MD5;
import cn.midedor.core.utils.AaidHelper;
import cn.midedor.core.utils.AppUtil;
import cn.midedor.core.utils.MLog;
import cn.midedor.core.utils.PermissionUtils;
import cn.midedor.core.utils.SystemUtil;
import cn.midedor.core.view.ToastUtils;
import cn.midedor.qipai.auth.http.AuthRequestTask;
import cn.midedor.qipai.auth.pojo.AuthCheckResp;

import com.alibaba.fastjson.JSON;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONObject;

class RealNameManager {

    private static RealNameManager instance = new RealNameManager();
    private static String tag = "AuthRealName";
    private static String signKey = "YOUR_SIGN_KEY";
    /**
     * This object is shared between calls: openAuthDialog sends the one last filled by
     * submitPlayInfo, including its sign, so it only has meaning after a submission.
     */
    private JSONObject params = new JSONObject();

    private static String apiUrl = "http://api.example/api.php?action=PlayerAntiAddiction";

    private RealNameManager() {
    }

    public static RealNameManager getInstance() {
        return instance;
    }

    /**
     * 实名信息填写界面
     */
    private void openAuthDialog() {
        try {
            String RealNameUrl = "http://api.example/api.php?ver=activity&action=GameRealNameAction&param=" + params.toString();
            AuthWebDialog webDialog = new AuthWebDialog(AuthSdk.getInstance().getContext(),
                    RealNameUrl, new AuthWebDialog.AuthDialogListener() {
                @Override
                public void onConfirm(String msg) {
                    // The page's confirm text is parsed as the same response type as the server's;
                    // a result without user data is ignored.
                    AuthCheckResp rsp = JSON.parseObject(msg, AuthCheckResp.class);
                    MLog.e("---> onConfirm rsp:"+rsp);
                    if (rsp != null && rsp.data != null && rsp.data.user != null) {
                        handleAuthResult(rsp);
                    }
                }

                @Override
                public void onCancel() {
                }
            });
            webDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //获取设备唯一标识
    public String getDeviceId(Activity context) {
        try {
            // From Android 10 on, the OAID is used; below that, the IMEI replaces it. An empty
            // value or an exception gives "0".
            String uid = AaidHelper.oaid;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                uid = SystemUtil.getIMEI(context);
            }

            if (!TextUtils.isEmpty(uid)) {
                return uid;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "0";
    }

    //提交游戏玩家信息
    public void submitPlayInfo(Activity context, String uid, long totalTime, long pauseTime, final int payNum) {
        try {
            params.put("type", 1);
            params.put("uid", uid);

            params.put("game_type", AuthSdk.getInstance().mGameType);
            params.put("device_id", getDeviceId(context));
            params.put("channel_id", AppUtil.getChannelID());
            params.put("time", System.currentTimeMillis());
            params.put("online_time", totalTime);
            params.put("pay_num", payNum);
            params.put("pause_time", pauseTime);

            // The comparator uses natural String order, so the sign string is built in key order:
            // device_id, game_type, p_key, time, type, uid.
            Map<String, String> mapTree = new TreeMap<>(new Comparator<String>() {
                @Override
                public int compare(String o1, String o2) {
                    return o1.compareTo(o2);
                }
            });
            // Only these five values plus p_key are signed; online_time, pay_num, pause_time and
            // channel_id are sent but not covered by the sign. getString turns the numeric values
            // into text.
            mapTree.put("uid", params.getString("uid"));
            mapTree.put("game_type", params.getString("game_type"));
            mapTree.put("type", params.getString("type"));
            mapTree.put("time", params.getString("time"));
            mapTree.put("device_id", params.getString("device_id"));
            mapTree.put("p_key", signKey);

            StringBuilder buffer = new StringBuilder();
            for (String key : mapTree.keySet()) {
                buffer.append(key).append("=").append(mapTree.get(key)).append("&");
            }

            String signStr = buffer.toString();
            // Drops the trailing &. For example, "...&uid=42&" becomes "...&uid=42" before
            // hashing.
            signStr = signStr.substring(0, signStr.length() - 1);
            String sign = MD5.md5(signStr);
            // The sign is added only after hashing, so it is never part of its own input.
            params.put("sign", sign);

            HashMap<String, String> keyVal = new HashMap<>();
            keyVal.put("param", params.toString());

            AuthRequestTask.ResultCallback callback = new AuthRequestTask.ResultCallback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(String res) {
                    // Empty or unparsable responses return early and leave isAuth false.
                    if (TextUtils.isEmpty(res)) {
                        return;
                    }
                    AuthCheckResp rsp = JSON.parseObject(res, AuthCheckResp.class);
                    MLog.e(tag, "---> AuthRealName getRealNameState onSuccess rsp: " + rsp);
                    if (rsp == null || rsp.data == null) {
                        return;
                    }

                    AuthCheckResp.Data data = rsp.data;
                    // A channel_status other than 1 turns enforcement off: payments are allowed
                    // and no timer or checks start.
                    if (data.channel_status != 1) {
                        AuthSdk.getInstance().isAuth = true;
                        return;
                    }

                    // A user with status 1 already has a record and is applied directly; any other
                    // user goes through verification.
                    if (data.user != null && data.user.status == 1) {
                        handleAuthResult(rsp);
                    } else {
                        checkRealName();
                    }
                }

                @Override
                public void onFailure() {
                    // Failure is only logged, and isAuth stays false.
                    MLog.e(tag, "---> AuthRealName getRealNameState failure");
                }
            };

            new AuthRequestTask(keyVal, callback).execute(apiUrl);
        } catch (Exception e) {
            e.printStackTrace();
            MLog.e("---> getRealNameState Exception err:" + e.getMessage());
        }
    }

    //根据提交结果处理实名验证逻辑
    public void handleAuthResult(AuthCheckResp rsp) {
        // isAuth is set before the type test, so type 2 also gets payments allowed. For type 2 no
        // response is handed to AntiAddictionManager here, so its checks use whatever it stored
        // earlier, or allow everything if nothing was stored.
        AuthSdk.getInstance().isAuth = true;
        if (rsp.data.user.player_type != 2) {
            // The timer chain starts before the receiver and the curfew check; each call restarts
            // the chain.
            AuthSdk.getInstance().startPlayTask();
            AntiAddictionManager.getInstance().start(AuthSdk.getInstance().getContext());
            AntiAddictionManager.getInstance().checkCurfew(AuthSdk.getInstance().getContext(), rsp);
        }
    }

    //检查实名逻辑，Android 10 以下需先获取读取设备信息权限
    private void checkRealName() {
        // Below Android 10, the flow needs READ_PHONE_STATE first. On denial it shows a toast and
        // an alert that cannot be cancelled, whose only button calls this method again, so it
        // repeats until the permission is granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            PermissionUtils.newInstance().checkPermission(AuthSdk.getInstance().getContext(), new PermissionUtils.PermissionsCallback() {
                @Override
                public void onPermissionsResult(boolean success) {
                    if (success) {
                        openAuthDialog();
                    } else {
                        ToastUtils.showToast("为确保你的信息安全，请开启手机权限，然后认证");
                        AlertDialog.Builder builder = new AlertDialog.Builder(AuthSdk.getInstance().getContext());
                        // 设置对话框的标题
                        builder.setTitle("实名认证提示");
                        // 设置对话框的内容
                        builder.setMessage("应国家新闻出版署要求，游戏帐号必须实名认证后，才能正常进行游戏。");
                        // 设置对话框的按钮
                        builder.setPositiveButton("实名认证", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                checkRealName();
                            }
                        });
                        builder.setCancelable(false);
                        builder.show();
                    }
                }
            }, Manifest.permission.READ_PHONE_STATE);
        } else {
            openAuthDialog();
        }
    }
}
