/*
 * 替身：UC 游戏 SDK（登录与支付服务，无法在此获得）。只有 SDKManager 调用的成员，
 * 按 SDKManager 处理的状态码作答：未初始化 -10，登录界面关闭 -600，确认退出 -702，
 * 支付界面关闭 -500（支付替身不收钱，也不生成订单）。登录为一个替身账号开一个新 sid 的会话。
 */
package cn.uc.gamesdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.UUID;

import cn.uc.gamesdk.info.GameParamInfo;
import cn.uc.gamesdk.info.OrderInfo;
import cn.uc.gamesdk.info.PaymentInfo;

import org.json.JSONObject;

public class UCGameSDK {

    private static final String TAG = "UCGameSDK";

    private static final UCGameSDK sdk = new UCGameSDK();

    private boolean initialised = false;
    private UCCallbackListener<String> logoutListener;
    private String sid = "";
    private String accountId;
    private int accountCount = 0;

    public static UCGameSDK defaultSDK() {
        return sdk;
    }

    private static void checkListener(UCCallbackListener<?> listener) throws UCCallbackListenerNullException {
        if (listener == null) {
            throw new UCCallbackListenerNullException();
        }
    }

    public void setLogoutNotifyListener(UCCallbackListener<String> listener) throws UCCallbackListenerNullException {
        checkListener(listener);
        logoutListener = listener;
    }

    public void setOrientation(UCOrientation orientation) {
        Log.i(TAG, "setOrientation " + orientation);
    }

    public void setLoginUISwitch(UCLoginFaceType type) {
        Log.i(TAG, "setLoginUISwitch " + type);
    }

    public void initSDK(Context context, UCLogLevel level, boolean debug, GameParamInfo info,
                        UCCallbackListener<String> listener) throws UCCallbackListenerNullException {
        checkListener(listener);
        Log.i(TAG, "initSDK " + info + ",debug=" + debug);
        initialised = true;
        listener.callback(0, "初始化成功");
    }

    public void login(Activity activity, UCCallbackListener<String> listener) throws UCCallbackListenerNullException {
        checkListener(listener);
        if (!initialised) {
            listener.callback(-10, "没有初始化");
            return;
        }
        sid = UUID.randomUUID().toString();
        accountCount++;
        accountId = "uc" + accountCount;
        listener.callback(-600, "登录界面关闭");
    }

    public String getSid() {
        return sid;
    }

    // 给游戏服务器替身用：sid 对应的在线会话的账号，没有则为 null
    public String accountOf(String sid) {
        return this.sid.equals(sid) ? accountId : null;
    }

    public void logout() throws UCCallbackListenerNullException {
        checkListener(logoutListener);
        if (!initialised) {
            logoutListener.callback(-10, "没有初始化");
            return;
        }
        sid = "";
        accountId = null;
        logoutListener.callback(0, "退出登录成功");
    }

    public void exitSDK(Activity activity, UCCallbackListener<String> listener) {
        listener.callback(-702, "确认退出");
    }

    public void createFloatButton(Activity activity, UCCallbackListener<String> listener)
            throws UCCallbackListenerNullException, UCFloatButtonCreateException {
        checkListener(listener);
        Log.i(TAG, "createFloatButton");
    }

    public void showFloatButton(Activity activity, double x, double y, boolean visible)
            throws UCCallbackListenerNullException {
        Log.i(TAG, "showFloatButton " + x + "," + y + "," + visible);
    }

    public void destoryFloatButton(Activity activity) {
        Log.i(TAG, "destoryFloatButton");
    }

    public void submitExtendData(String type, JSONObject data) {
        Log.i(TAG, "submitExtendData " + type + " " + data);
    }

    public void pay(Context context, PaymentInfo info, UCCallbackListener<OrderInfo> listener)
            throws UCCallbackListenerNullException {
        checkListener(listener);
        if (!initialised) {
            listener.callback(-10, null);
            return;
        }
        Log.i(TAG, "pay " + info);
        listener.callback(-500, null);
    }
}
