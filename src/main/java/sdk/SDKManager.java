/*
 * Bridges Lua scripts and UCGameSDK: it initialises the SDK, runs login, logout, exit and payment,
 * and reports results back to Lua. Lua passes function handles that are kept in static fields and
 * later called and released on the GL thread, while SDK calls are posted to the UI thread. Login
 * runs from startLogin to ucSDKLogin, then requestVerify posts the SDK session id to the game
 * server and hands the returned account data to Lua. Payment parses a JSON description, calls the
 * SDK and reports "1" or "0" through payCallback.
 */
package sdk;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.util.Log;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.UCCallbackListenerNullException;
import cn.uc.gamesdk.UCFloatButtonCreateException;
import cn.uc.gamesdk.UCGameSDK;
import cn.uc.gamesdk.UCLogLevel;
import cn.uc.gamesdk.UCLoginFaceType;
import cn.uc.gamesdk.UCOrientation;
import cn.uc.gamesdk.info.FeatureSwitch;
import cn.uc.gamesdk.info.GameParamInfo;
import cn.uc.gamesdk.info.OrderInfo;
import cn.uc.gamesdk.info.PaymentInfo;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

import tools.GameTools;

public class SDKManager {


    /**
     * Returned by getChannel when GameTools reports no channel.
     */
    private static String defaultChannelId = "";

    // sdk需要的参数
    public static int gameId = 0;

    /**
     * Passed to the SDK's init as its debug flag and echoed in the init log.
     */
    public static boolean debugMode = false;

    private static String getUserIdApi = "https://api.game.example/uc/loginVerify";

    private static String payCallbackApi = "http://api.game.example/uc/payResult";

    /**
     * Every dialog, thread hop and SDK call goes through this cast of the current Cocos2dx
     * context, so that context must be a live Cocos2dxActivity.
     */
    public static Cocos2dxActivity rootActivity() {
        return (Cocos2dxActivity) Cocos2dxActivity.getContext();
    }

    /**
     * Registers the logout listener before initialising; the logout, login and payment callbacks
     * re-enter this method on status -10, which registers the listener again and repeats
     * initialisation.
     */
    public static void initSDK() {

        /**
         * 初始化SDK
         */
        GameParamInfo gpi;

        /**
         * 退出登录账号的监听
         */
        try {
            UCGameSDK.defaultSDK().setLogoutNotifyListener(
                    new UCCallbackListener<String>() {

                        @Override
                        public void callback(int statuscode, String msg) {
                            if (statuscode == -10) {
                                initSDK();
                            }
                            // Status 0 removes the float button and tells Lua, through the global
                            // SDKManagerSdklogout, to switch users.
                            if (statuscode == 0) {
                                ucSdkDestoryFloatButton();
                                switchLoginUser();
                            }
                        }
                    });
        } catch (UCCallbackListenerNullException e2) {

        }

        try {
            gpi = new GameParamInfo();

            gpi.setGameId(gameId);
            gpi.setFeatureSwitch(new FeatureSwitch(true, true));

            /**
             * 设置orientation
             */

            UCGameSDK.defaultSDK().setOrientation(
                    UCOrientation.PORTRAIT);

            UCGameSDK.defaultSDK().setLoginUISwitch(
                    UCLoginFaceType.USE_WIDGET);

            // The init result is only logged and changes no state in this class.
            UCGameSDK.defaultSDK().initSDK(rootActivity(),
                    UCLogLevel.ERROR, debugMode, gpi,
                    new UCCallbackListener<String>() {

                        public void callback(int code, String msg) {
                            Log.e("UCGameSDK", "UCGameSDK初始化接口返回数据 msg:" + msg
                                    + ",code:" + code + ",debug:"+debugMode+"\n");

                        }
                    });

        } catch (UCCallbackListenerNullException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // 显示浮点
    private static void ucSdkShowFloatButton() {
        // Showing the float button is posted to the UI thread, like the other SDK view calls here.
        rootActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    UCGameSDK.defaultSDK().showFloatButton(rootActivity(), 100, 50, true);
                } catch (UCCallbackListenerNullException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // 创建浮点
    private static void ucSdkCreateFloatButton() {
        // Creation must precede showing; the verify success handler calls create and then show in
        // that order.
        try {
            UCGameSDK.defaultSDK().createFloatButton(rootActivity(),
                    new UCCallbackListener<String>() {

                        @Override
                        public void callback(int statuscode, String data) {
                            Log.d("SelectServerActivity`floatButton Callback",
                                    "statusCode == " + statuscode + "  data == "
                                            + data);
                        }
                    });
        } catch (UCCallbackListenerNullException e) {
            e.printStackTrace();
        } catch (UCFloatButtonCreateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared by requestVerify, its response handler and showTryDialog; each path that ends the
     * wait cancels it and sets it to null so a stale dialog is not cancelled twice.
     */
    private static ProgressDialog progressDialog;

    // 到业务服务器验证登录
    private static void requestVerify(String sid) {
        // Shows a non-cancellable progress dialog and posts sid to the verify endpoint with a 30 s
        // timeout. A network failure, a state code other than 1 or a JSON error leads to
        // showTryDialog, whose retry resends the same sid.
        progressDialog = new ProgressDialog(rootActivity());
        progressDialog.setMessage("登录中···");

        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.show();

        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(30 * 1000);
        RequestParams params = new RequestParams();
        params.put("sid", sid);

        // Saved so the retry button in showTryDialog can resend it.
        sidString = sid;

        client.post(getUserIdApi, params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                showTryDialog("账号登录验证失败，请检查网络连接或者稍后重试！");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String responseString = new String(responseBody);

                JSONObject responseJsonObj;
                try {
                    if (progressDialog != null) {
                        progressDialog.cancel();
                        progressDialog.hide();
                        progressDialog = null;
                    }

                    responseJsonObj = new JSONObject(responseString);
                    // Expects state.code 1 and a data object with accountId; data
                    // {"accountId":"42"} gains "id":"42" before being passed to Lua.
                    if (responseJsonObj.getJSONObject("state").getInt("code") == 1) {
                        JSONObject dataJSONObject = responseJsonObj.getJSONObject("data");
                        String uid = dataJSONObject.getString("accountId");
                        dataJSONObject.put("id", uid);
                        // pfid later forms the first part of the payment custom info.
                        pfid = uid;

                        loginFinishCallback(dataJSONObject.toString());
                        ucSdkCreateFloatButton();
                        ucSdkShowFloatButton();
                    } else {
                        // A missing msg makes getString throw JSONException, so the catch below
                        // shows the generic message instead.
                        String tempErrorMsg = responseJsonObj.getString("msg");
                        if (tempErrorMsg == null) {
                            tempErrorMsg = "账号登录验证失败，请检查网络连接或者稍后重试！";
                        }

                        showTryDialog(tempErrorMsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                    showTryDialog("账号登录验证失败，请检查网络连接或者稍后重试！");
                }

            }


        });
    }

    private static void showTryDialog(String msg) {

        // Dismisses any progress dialog first so the error dialog does not sit over it.
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog.hide();
            progressDialog = null;
        }

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(rootActivity());
        alertDialog.setTitle("错误");
        alertDialog.setMessage(msg);
        alertDialog.setPositiveButton("重试", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                if (progressDialog != null) {
                    progressDialog.cancel();
                    progressDialog.hide();
                    progressDialog = null;
                }
                // Retrying re-enters requestVerify with the saved sid, which opens a fresh
                // progress dialog.
                requestVerify(sidString);
            }
        });

        alertDialog.show();
    }

    private static String sidString;
    private static String pfid;

    // 调用UC SDK登录
    public static void ucSDKLogin() {

        // Only -600 leads to server verification, and only with a non-empty sid; an empty sid
        // reports failure to Lua through loginFailed. Other codes, apart from -10 re-running
        // initSDK, produce no Lua callback.
        UCCallbackListener<String> loginCallbackListener = new UCCallbackListener<String>() {

            @Override
            public void callback(int code, String msg) {
                if (code == -10) {
                    initSDK();
                }
                if (code == -600) {
                    String sid = UCGameSDK.defaultSDK().getSid();

                    if(!(sid == null || sid.equals(""))) {
                        requestVerify(sid);
                    }else{
                        loginFailed();
                    }
                }
            }
        };
        try {
            UCGameSDK.defaultSDK().login(rootActivity(), loginCallbackListener);
        } catch (UCCallbackListenerNullException e1) {
            e1.printStackTrace();
        }
    }

    private static int curLoginFuncId;

    public static void startLogin(int luafunc) {

        // Stored before the SDK call so loginFinishCallback or loginFailed can later call and
        // release this handle.
        curLoginFuncId = luafunc;

        rootActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ucSDKLogin();
            }
        });
    }

    private static int curLogoutFuncId;

    private static void ucSdkDestoryFloatButton() {
        rootActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UCGameSDK.defaultSDK().destoryFloatButton(rootActivity());
            }
        });
    }

    /**
     * Only code -702 completes the exit: the float button is removed and exitid is called with "1"
     * and then released; every other code leaves exitid untouched.
     */
    public static void showSdkExitUI(final int exitid) {
        rootActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                UCGameSDK.defaultSDK().exitSDK(rootActivity(),
                        new UCCallbackListener<String>() {
                            @Override
                            public void callback(int code, String msg) {
                                if (-703 != code) {
                                    if (-702 == code) {
                                        Log.e("UCGameSDK", "退出SDK");
                                        ucSdkDestoryFloatButton();
                                        rootActivity().runOnGLThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(exitid, "1");
                                                Cocos2dxLuaJavaBridge.releaseLuaFunction(exitid);
                                            }
                                        });
                                    }
                                }
                            }
                        });
            }
        });
    }


    public static void startLogout(int luafunc) {

        // This handle is used only by logoutFinishCallback; the SDK's logout result itself arrives
        // through the listener registered in initSDK.
        curLogoutFuncId = luafunc;

        rootActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {
                    UCGameSDK.defaultSDK().logout();
                } catch (UCCallbackListenerNullException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * json字符串字段: serid, sername, roleName, v_level, token
     */
    public static void setLoginServer(String userinfoJson) {
        Log.v("setLoginServer", "submit login role info");

        try {
            JSONObject jsonO = new JSONObject(userinfoJson);

            String serverid = jsonO.getString("serid");
            String servername = jsonO.getString("sername");

            String roleName = jsonO.getString("roleName");
            String level = jsonO.getString("v_level");

            String userToken=jsonO.getString("token");
            // The role id is the token text before its first underscore, so "1234_abc" gives
            // "1234"; a token without "_" makes substring throw StringIndexOutOfBoundsException,
            // which this JSONException catch does not handle.
            String roleId=userToken.substring(0,userToken.indexOf("_"));


            JSONObject jsonExData = new JSONObject();
            jsonExData.put("roleId", roleId);
            jsonExData.put("roleName", roleName);
            jsonExData.put("roleLevel", level);
            jsonExData.put("zoneId", serverid);
            jsonExData.put("zoneName", servername);

            // Fields are renamed for the SDK: serid becomes zoneId, sername zoneName and v_level
            // roleLevel.
            UCGameSDK.defaultSDK()
                    .submitExtendData("loginGameRole", jsonExData);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public static void setGameRoleNameAndLevel(String userinfoJson) {
        Log.v("setLoginServer", userinfoJson);
    }

    /**
     * Lua handle for payment results; it is called on every result but released only when the next
     * payment starts.
     */
    private static int curPayCallbackFunId;

    /**
     * json参数字段: serid, token, roleName, price
     */

    public static void startGamePay(String pinfoJson, int luafunc) {

        // Releases the handle from the previous payment before storing the new one, so one payment
        // handle stays live at a time.
        Cocos2dxLuaJavaBridge.releaseLuaFunction(curPayCallbackFunId);
        curPayCallbackFunId = luafunc;

        UCCallbackListener<OrderInfo> payResultListener = new UCCallbackListener<OrderInfo>() {

            @Override
            public void callback(int statuscode, OrderInfo orderInfo) {

                // -10 re-initialises the SDK and reports failure "0" to Lua.
                if (statuscode == -10) {
                    initSDK();
                    payCallback("0");
                    return;
                }
                if (statuscode == 0 && null != orderInfo) {
                    String orderId = orderInfo.getOrderId();
                    float orderAmount = orderInfo.getOrderAmount();
                    int payWay = orderInfo.getPayWay();
                    String payWayName = orderInfo.getPayWayName();
                    System.out.print(orderId + "," + orderAmount + "," + payWay + "," + payWayName);
                }

                // Any status other than 0 reports "0"; order details are only printed, never sent
                // to Lua.
                payCallback(statuscode == 0 ? "1" : "0");

            }
        };

        try {
            JSONObject jsonO = new JSONObject(pinfoJson);

            String serverId = jsonO.getString("serid");
            String userToken=jsonO.getString("token");
            String roleId=userToken.substring(0,userToken.indexOf("_"));

            String roleName = jsonO.getString("roleName");
            String amount = jsonO.getString("price");

            PaymentInfo pInfo = new PaymentInfo();

            // Joins the verified account id and server id, giving "42|7"; before any login
            // succeeds pfid is null and the value becomes "null|7".
            pInfo.setCustomInfo(pfid + "|" + serverId);
            pInfo.setServerId(0);

            pInfo.setRoleId(roleId);
            pInfo.setRoleName(roleName);
            pInfo.setNotifyUrl(payCallbackApi);

            // price must be an integer string: "6" becomes 6, while "6.0" throws
            // NumberFormatException, which the JSONException catch does not handle.
            pInfo.setAmount(Integer.valueOf(amount));

            rootActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    try {
                        UCGameSDK.defaultSDK().pay(rootActivity().getApplicationContext(), pInfo, payResultListener);
                    } catch (UCCallbackListenerNullException e) {
                    }
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void openForum() {
        rootActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    public static void enterForeground() {
    }

    public static String getChannel() {

        String channelId = GameTools.getChannel();
        // A null channel from GameTools falls back to defaultChannelId.
        if (channelId == null || channelId == "") {

            channelId = defaultChannelId;
        }

        return channelId;
    }

    private static void payCallback(final String state) {
        // Lua is called on the GL thread, as in every callback here; the handle is not released,
        // so one payment handle can receive several results.
        rootActivity().runOnGLThread(new Runnable() {

            @Override
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(
                        curPayCallbackFunId, state);
            }
        });
    }

    public static void loginFinishCallback(final String uid) {
        rootActivity().runOnGLThread(new Runnable() {

            @Override
            public void run() {
                // The login handle is released after one use, so each startLogin must supply a
                // fresh handle.
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(curLoginFuncId, uid);
                Cocos2dxLuaJavaBridge.releaseLuaFunction(curLoginFuncId);
            }
        });
    }

    public static void switchLoginUser() {
        rootActivity().runOnGLThread(new Runnable() {

            @Override
            public void run() {
                // Calls a Lua global by name instead of a stored handle, so it needs no pending
                // login or logout.
                Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(
                        "SDKManagerSdklogout", "");
            }
        });
    }

    public static void loginFailed() {
        rootActivity().runOnGLThread(new Runnable() {

            @Override
            public void run() {
                // "{}" is the failure value for Lua, in place of the account JSON sent on success.
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(curLoginFuncId, "{}");
                Cocos2dxLuaJavaBridge.releaseLuaFunction(curLoginFuncId);
            }
        });
    }


    /**
     * Calls and then releases the handle saved by startLogout, so it can answer a given logout
     * only once.
     */
    public static void logoutFinishCallback(final String uid) {
        rootActivity().runOnGLThread(new Runnable() {

            @Override
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(
                        curLogoutFuncId, uid);
                Cocos2dxLuaJavaBridge.releaseLuaFunction(curLogoutFuncId);
            }
        });
    }
}
