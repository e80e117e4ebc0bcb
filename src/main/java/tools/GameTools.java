/*
 * Looks up the channel key in the app's own manifest meta-data through the context that the
 * cocos2d-x activity supplies.
 */
package tools;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import org.cocos2dx.lib.Cocos2dxActivity;

public class GameTools {

    // 读取清单中 meta-data 的渠道号，没有则为 null
    public static String getChannel() {
        // Needs getContext() to return a context already; a null would throw outside the catch
        // below.
        Context context = Cocos2dxActivity.getContext();
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo.metaData != null) {
                return appInfo.metaData.getString("channel");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }
}
