/*
 * Calls SDKManager's static entry points as Lua would and reads the outcomes from the Android log:
 * Lua callbacks appear under the Cocos2dxLuaJavaBridge tag and SDK calls under UCGameSDK. Each
 * test creates an AppActivity and a LoginVerifyServer on a free local port, and points
 * SDKManager's private getUserIdApi field at that server. Because verification goes over HTTP,
 * tests poll the log while idling the main looper.
 */
package sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import cn.uc.gamesdk.UCGameSDK;

import gameserver.LoginVerifyServer;

import org.cocos2dx.lua.AppActivity;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SDKManagerTest {

    private static final String LUA = "Cocos2dxLuaJavaBridge";
    private static final String UC = "UCGameSDK";

    private Activity activity;
    private LoginVerifyServer server;

    @Before
    public void startGame() throws Exception {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        server = new LoginVerifyServer();
        pointAt(server);
    }

    @After
    public void stopServer() {
        // Stops whichever server the field holds, including one started in the middle of a test.
        server.stop();
    }

    // 代码中的地址保持原样，运行时指向本机的服务器替身
    private static void pointAt(LoginVerifyServer server) throws Exception {
        // The field is static, so it is set with a null target; setAccessible is needed because it
        // is private.
        Field api = SDKManager.class.getDeclaredField("getUserIdApi");
        api.setAccessible(true);
        api.set(null, server.url());
    }

    // 以 prefix 开头的日志的其余部分，没有则为 null
    private static String logged(String tag, String prefix) {
        // The first match wins, so an older entry with the same prefix hides later ones; this is
        // why the log is reset before a function id is reused.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith(prefix)) {
                return item.msg.substring(prefix.length());
            }
        }
        return null;
    }

    // 在主线程上等服务器的回答，最多十五秒
    private static void idleUntil(String tag, String prefix) throws Exception {
        // Runs at most 300 rounds of 50 ms, about fifteen seconds. It never fails by itself; the
        // caller's assertion does.
        for (int i = 0; i < 300 && logged(tag, prefix) == null && !errorShown(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static boolean errorShown() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() && "错误".equals(String.valueOf(shadowOf(dialog).getTitle()));
    }

    private static JSONObject login(int fn) throws Exception {
        SDKManager.startLogin(fn);
        // The trailing space keeps id 1 from matching a callback for id 11.
        idleUntil(LUA, "callLuaFunctionWithString " + fn + " ");
        return new JSONObject(logged(LUA, "callLuaFunctionWithString " + fn + " "));
    }

    private static AlertDialog errorDialog(String message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("错误", shadowOf(dialog).getTitle().toString());
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    @Test
    public void loginGivesLuaTheCheckedAccountAndShowsFloatButton() throws Exception {
        JSONObject account = login(11);

        // accountOf(getSid()) is the account of the SDK's current session, and both id and
        // accountId must equal it.
        assertEquals(UCGameSDK.defaultSDK().accountOf(UCGameSDK.defaultSDK().getSid()), account.getString("id"));
        assertEquals(account.getString("accountId"), account.getString("id"));
        assertNotNull(logged(UC, "createFloatButton"));
        assertNotNull(logged(UC, "showFloatButton"));
    }

    @Test
    public void serverRefusingTheSidShowsItsMessage() throws Exception {
        login(12);
        String endedSid = UCGameSDK.defaultSDK().getSid();
        // Logging out ends the session, so the kept sid no longer maps to an account and the
        // server refuses it.
        SDKManager.startLogout(13);
        // Clears the callback for 12 from the first login, so that entry cannot satisfy the wait
        // below.
        ShadowLog.reset();

        Method requestVerify = SDKManager.class.getDeclaredMethod("requestVerify", String.class);
        requestVerify.setAccessible(true);
        requestVerify.invoke(null, endedSid);
        idleUntil(LUA, "callLuaFunctionWithString 12 ");

        errorDialog("登录已失效，请重新登录");
        // A refused sid shows the server's msg and gives Lua nothing.
        assertNull(logged(LUA, "callLuaFunctionWithString 12 "));
    }

    @Test
    public void unreachableServerShowsErrorAndRetryLogsIn() throws Exception {
        // With the server stopped, the request cannot connect, which gives the network error
        // dialog.
        server.stop();
        SDKManager.startLogin(14);
        idleUntil(LUA, "callLuaFunctionWithString 14 ");
        AlertDialog dialog = errorDialog("账号登录验证失败，请检查网络连接或者稍后重试！");

        server = new LoginVerifyServer();
        pointAt(server);
        // The positive button retries verification against the new server, and that retry must
        // finish the login for id 14.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        idleUntil(LUA, "callLuaFunctionWithString 14 ");

        JSONObject account = new JSONObject(logged(LUA, "callLuaFunctionWithString 14 "));
        assertEquals(UCGameSDK.defaultSDK().accountOf(UCGameSDK.defaultSDK().getSid()), account.getString("id"));
    }

    @Test
    public void logoutRemovesFloatButtonAndTellsLua() throws Exception {
        // There is no login first; logout still removes the float button and calls the global Lua
        // function.
        SDKManager.startLogout(21);

        assertNotNull(logged(UC, "destoryFloatButton"));
        assertNotNull(logged(LUA, "callLuaGlobalFunctionWithString SDKManagerSdklogout"));
    }

    @Test
    public void exitThroughSdkAnswersOne() {
        SDKManager.showSdkExitUI(31);

        // Lua receives "1", and function id 31 is released afterwards.
        assertEquals("1", logged(LUA, "callLuaFunctionWithString 31 "));
        assertNotNull(logged(LUA, "releaseLuaFunction 31"));
    }

    @Test
    public void loginServerReportsTheRole() throws Exception {
        SDKManager.setLoginServer("{\"serid\":\"1001\",\"sername\":\"双鱼宫\",\"roleName\":\"星矢\",\"v_level\":\"35\",\"token\":\"88_abc_def\"}");

        // Token 88_abc_def gives roleId 88, the part before the first underscore; serid, sername
        // and v_level map to zoneId, zoneName and roleLevel.
        JSONObject role = new JSONObject(logged(UC, "submitExtendData loginGameRole "));
        assertEquals("88", role.getString("roleId"));
        assertEquals("星矢", role.getString("roleName"));
        assertEquals("35", role.getString("roleLevel"));
        assertEquals("1001", role.getString("zoneId"));
        assertEquals("双鱼宫", role.getString("zoneName"));
    }

    @Test
    public void payHandsPaymentToUcAndAnswersUnpaid() throws Exception {
        String accountId = login(41).getString("id");

        SDKManager.startGamePay("{\"serid\":\"1001\",\"token\":\"88_abc\",\"roleName\":\"星矢\",\"price\":\"6\"}", 42);
        shadowOf(Looper.getMainLooper()).idle();

        // Price "6" becomes amount 6.0, customInfo is the account id and serid joined by |, and
        // serverId stays 0.
        assertEquals("customInfo=" + accountId + "|1001,serverId=0,roleId=88,roleName=星矢,"
                + "notifyUrl=http://api.game.example/uc/payResult,amount=6.0", logged(UC, "pay "));
        // 替身不收钱：支付界面关闭，Lua 得到 "0"
        assertEquals("0", logged(LUA, "callLuaFunctionWithString 42 "));
    }

    @Test
    public void channelIsTheManifestsElseTheDefault() {
        assertEquals("uc", SDKManager.getChannel());

        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData = null;
        assertEquals("", SDKManager.getChannel());
    }

    @Test
    public void roleNameAndLevelAreLogged() {
        String json = "{\"roleName\":\"星矢\",\"v_level\":\"36\"}";
        SDKManager.setGameRoleNameAndLevel(json);

        // The JSON is logged as the message under a tag named setLoginServer.
        assertNotNull(logged("setLoginServer", json));
    }
}
