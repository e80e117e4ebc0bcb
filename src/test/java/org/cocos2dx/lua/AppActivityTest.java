/*
 * Starts the manifest's launcher activity under Robolectric the way the home screen would, then
 * checks that SDKManager holds that same instance as its root activity and that the UC SDK logged
 * code:0.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import sdk.SDKManager;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    // 启动游戏：像桌面一样按清单的 MAIN/LAUNCHER 启动
    @Test
    public void launcherStartsTheGameAndInitialisesUcSdk() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass turns the manifest's class name into a Class that buildActivity accepts, and
        // throws ClassCastException if it is not an Activity.
        Class<? extends Activity> activityClass =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);

        // setup() drives the activity through create, start and resume, so the initialisation in
        // its onCreate has run.
        Activity activity = Robolectric.buildActivity(activityClass, launch).setup().get();

        assertSame(activity, SDKManager.rootActivity());
        boolean initialised = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UCGameSDK")) {
            initialised |= item.msg.contains("code:0");
        }
        assertTrue(initialised);
    }
}
