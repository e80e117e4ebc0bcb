/*
 * Handles each fired alarm broadcast by showing its text as a notification, except that alarms
 * tagged exclude_week are dropped when the current day is Sunday in GMT+8.
 */
package push.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Calendar;
import java.util.TimeZone;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        boolean isShow = true;
        String repeatCycleValue = intent.getStringExtra(AlarmSender.IntentRepeatCycleKey);
        if (AlarmSender.repeat_cycle_exclude_week.equals(repeatCycleValue)) {
            // 使用中国时间显示周
            Calendar c = Calendar.getInstance();
            // The zone is fixed instead of the device default, so 20:00 Saturday on a UTC+4 device
            // is already 00:00 Sunday here and is skipped.
            c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
            if (c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                // 周日不显示
                isShow = false;
            }
        }
        if (isShow) {
            String contextValue = intent.getStringExtra(AlarmSender.IntentContextKey);
            Log.i("alarm", "AlarmReciever onReceive contextValue: " + contextValue + " repeatCycleValue: " + repeatCycleValue);

            AlarmNotification.show(context, contextValue);
        }
    }
}
