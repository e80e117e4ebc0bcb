/*
 * Builds and posts one status-bar notification that brings the app's launcher activity forward
 * when tapped; AlarmReceiver calls show with the text to display. Every notification uses the same
 * fixed ID, so a new one replaces the previous one and cancel removes whichever is showing.
 */
package push.alarm;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import com.lorlera.mds2.uc.R;

import org.cocos2dx.lua.AppActivity;

@SuppressLint("NewApi")
public class AlarmNotification {
	
	// Notification的ID
    private final static int ALARM_NOTIFY_ID = 1;

    // 设置一个状态栏通知
    public static final void show(final Context context, final String contextValue) {
        if (context != null) {

            NotificationManager manager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            Notification note = create(context, contextValue);
            // Cancelling the same ID first removes the earlier notification before the new one is
            // posted under that ID.
            manager.cancel(ALARM_NOTIFY_ID);
            manager.notify(ALARM_NOTIFY_ID, note);
        }
    }

    public static final void cancel(final Context context) {
        if (context != null) {

            NotificationManager manager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            manager.cancel(ALARM_NOTIFY_ID);
        }
    }

    // 生成Notification对象
    private static final Notification create(final Context context, final String contextValue) {
        // The icon, ticker and title are fixed; only the body text comes from the alarm, and that
        // text may be null if the broadcast carried none.
        Notification note = new Notification(R.drawable.ic_launcher, "圣斗士II", System.currentTimeMillis());
        // Auto-cancel removes the notification once it is tapped; the lights flag works with the
        // ledARGB and ledOnMS values set below.
        note.flags = Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL; // 通知方式：标志
        note.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS;   // 声音和灯光
        note.ledARGB = Color.GREEN;                                 // LED颜色
        note.ledOnMS = 5000;                                        // LED打开时间
        note.flags |= Notification.FLAG_SHOW_LIGHTS; // 通知方式：标志

        // 设置通知内容
        CharSequence contentTitle = "圣斗士II";

        PendingIntent contentIntent = createPendingIntent(context);

        note.setLatestEventInfo(context, contentTitle, contextValue, contentIntent);

        return note;
    }


    // 生成Notification的信息
    private static final PendingIntent createPendingIntent(final Context context) {
        Intent intent = createIntent(context);
        // Request code 0 with no flags means every notification reuses one PendingIntent for this
        // same launch intent.
        return PendingIntent.getActivity(context, 0,
                intent, 0);
    }

    // 生成Intent
    private static final Intent createIntent(final Context context) {
        // The intent matches a launcher start of AppActivity, so with NEW_TASK and
        // RESET_TASK_IF_NEEDED a tap brings an existing task forward rather than starting a
        // separate one.
        ComponentName component = new ComponentName(context.getPackageName(), AppActivity.class.getName());
        int flag = Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED;
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(component);
        intent.setFlags(flag);

        return intent;
	}
}
