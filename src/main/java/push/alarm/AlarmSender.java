/*
 * Turns a JSON schedule into daily repeating alarms, one per time entry, each carrying its text
 * and repeat-cycle tag to AlarmReceiver. init saves the raw schedule in preferences so
 * BootReceiver can replay it after a restart, then computes each entry's next GMT+8 firing time
 * and calls send. Each alarm gets a request code from a counter held in requestCodeList and
 * mirrored in preferences; cancel rebuilds the codes from that saved count and cancels each
 * matching PendingIntent. Callers cancel before a fresh init, since send keeps counting up from
 * the current list size.
 */
package push.alarm;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class AlarmSender {

	final static String ACTION_ALARM = "push.alarm";

    /**
     * Extra keys read by AlarmReceiver; the request code is stored as a string.
     */
    public final static String IntentRequestCodeKey = "Key_AlarmRequestCode";
    public final static String IntentContextKey = "Key_AlarmContext";
    public final static String IntentRepeatCycleKey = "Key_RepeatCycle";

    /**
     * One day, 86,400,000 ms, used both as the repeat interval and to push a time that has already
     * passed to tomorrow.
     */
    public final static long PER_DAY_TIME = 24 * 60 * 60 * 1000;

    /**
     * Codes issued in this process, 1 to n in order; the list is empty after a process restart,
     * which is why the count is also saved.
     */
    static ArrayList<Integer> requestCodeList = new ArrayList<Integer>();

    public final static String repeat_cycle_exclude_week = "exclude_week";

    final static String KEY_SCHEDULE = "Key_AlarmSchedule";
    final static String KEY_REQUEST_COUNT = "Key_AlarmRequestCount";

    // 保存的通知设置，开机后由BootReceiver恢复
    static SharedPreferences preferences(final Context context) {
        return context.getSharedPreferences(ACTION_ALARM, Context.MODE_PRIVATE);
    }

    /**
     * Starts from today's midnight in GMT+8, sets the hour and minute parsed from an HH:mm string,
     * and adds one day if that moment has passed. For example at 21:00 GMT+8 the value "20:30"
     * gives today 20:30, which is past, so tomorrow 20:30 is returned. If parsing fails, the
     * calendar keeps whatever it held when the error occurred.
     */
    public final static long getNextAlarmTime(final String timeValue) {

        long now = System.currentTimeMillis();
        Calendar c = Calendar.getInstance();
        // 使用中国时间
        c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM--dd");
        sdf.setTimeZone(c.getTimeZone());
        String dateValue = sdf.format(new Date());
        try {
            // Formatting and reparsing today's date drops the time of day, leaving midnight of the
            // current GMT+8 date.
            Date fromtime = sdf.parse(dateValue);
            c.setTimeInMillis(fromtime.getTime());
            sdf.applyPattern("HH:mm");
            // Parsing in the default zone matches getHours and getMinutes, which also read in the
            // default zone, so "08:15" yields hour 8 and minute 15 on any device.
            sdf.setTimeZone(TimeZone.getDefault());
            Date hourAndTime = sdf.parse(timeValue);

            // 设置整分时刻
            c.set(Calendar.HOUR_OF_DAY, hourAndTime.getHours());
            c.set(Calendar.MINUTE, hourAndTime.getMinutes());
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // 比较当前时间和设定的时间
        long nextTime = c.getTimeInMillis();
        if (nextTime < now) {
            // 如果当前时间已过，则发送推送为明天
            nextTime += PER_DAY_TIME;
        }

        return nextTime;
    }


    /**
     * Expects an array of objects with open (1 enables the entry), context, repeat_cycle and a
     * time array of HH:mm strings; entries with empty text or cycle are skipped. A JSON error ends
     * the loop but keeps alarms already sent for earlier entries. The raw string is saved first,
     * so even a schedule that fails to parse is replayed at boot.
     */
    public final static void init(Context context,final String jsonString) {
        if (jsonString != null && !jsonString.equals("")) {
            preferences(context).edit().putString(KEY_SCHEDULE, jsonString).commit();
            String contextValue;
            String repeatCycleValue;
            JSONArray timeArray;
            try {
                JSONArray dataArray = new JSONArray(jsonString);
                for (int i = 0; i < dataArray.length(); i++) {

                    JSONObject dataObj = (JSONObject) dataArray.get(i);
                    if (dataObj != null) {
                        int open = dataObj.getInt("open");
                        if (open == 1) {

                            contextValue = dataObj.getString("context");
                            repeatCycleValue = dataObj.getString("repeat_cycle");

                            if (contextValue != null && !contextValue.equals("") && repeatCycleValue != null && !repeatCycleValue.equals("")) {
                                timeArray = dataObj.getJSONArray("time");
                                for (int j = 0; j < timeArray.length(); j++) {
                                    String timeValue = timeArray.getString(j);
                                    if (timeValue != null && !timeValue.equals("")) {
                                        long nextTime = getNextAlarmTime(timeValue);

                                        send(context, nextTime, contextValue, repeatCycleValue);
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }



	// 发送Alarm
	public final static void send(final Context context, final long nextTime, 
                                  final String contextValue, final String repeatCycleValue) {
		if (context != null) {
			// 注册广播，设置定时
            int requestCode = requestCodeList.size() + 1;
            // Codes run 1, 2, 3 by list size; three time values across the schedule give codes 1
            // to 3 and a saved count of 3.
            requestCodeList.add(requestCode);
            preferences(context).edit().putInt(KEY_REQUEST_COUNT, requestCode).commit();
			PendingIntent sender = createIntent(context, requestCode, contextValue, repeatCycleValue);
			// RTC fires by wall-clock time without waking the device, then repeats every 24 hours
			// from nextTime.
			AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            // 发送闹钟广播
			manager.setRepeating(AlarmManager.RTC, nextTime, PER_DAY_TIME, sender);
		}
	}

	// 取消Alarm
	public final static void cancel(final Context context) {
		if (context != null) {
            // 进程重启后内存中的请求码已没了，按保存的数量补回
            int savedCount = preferences(context).getInt(KEY_REQUEST_COUNT, 0);
            // Restores codes missing from memory; after a restart the list is empty and a saved
            // count of 3 adds 1, 2 and 3.
            for (int i = requestCodeList.size(); i < savedCount; i++) {
                requestCodeList.add(i + 1);
            }
            // 取消所有闹钟广播
            for (int i = 0; i < requestCodeList.size(); i++) {
                int requestIndex = requestCodeList.get(i);
                // A PendingIntent with the same code, action and target matches the scheduled one
                // because extras are not compared, so null text and cycle still cancel it.
                PendingIntent sender = createIntent(context, requestIndex, null, null);
                AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                manager.cancel(sender);
            }
            // Resetting the list and saved keys restarts numbering at 1 and stops BootReceiver
            // replaying the old schedule.
            requestCodeList.clear();
            preferences(context).edit().remove(KEY_SCHEDULE).remove(KEY_REQUEST_COUNT).commit();
		}
	}

	// 生成Intent
    private final static PendingIntent createIntent(Context context,
                                                    int requestIndex,String contextValue, String repeatCycleValue) {
		Intent intent = new Intent(context, AlarmReceiver.class);
        if (contextValue != null && !contextValue.equals("")) {
            intent.putExtra(IntentContextKey, contextValue);
        }
        if (repeatCycleValue != null && !repeatCycleValue.equals("")) {
            intent.putExtra(IntentRepeatCycleKey, repeatCycleValue);
        }
        intent.putExtra(IntentRequestCodeKey, String.valueOf(requestIndex));
		// FLAG_UPDATE_CURRENT overwrites the extras of an existing PendingIntent with the same
		// code, so a reused code carries the newest text.
		intent.setAction(ACTION_ALARM);
        // 之所以要去重新生成PendingIntent，因为第一个参数requestCode（也就是下标）不同
        // 不同PendingIntent的参数requestCode，即PendingIntent的名称不同，所以才要进行重新生成
        // 其他参数相同的情况下，PendingIntent名称不同，就可以生成多个相同的Intent，就能够实现同一个广播被同时发送多次
        return PendingIntent.getBroadcast(context,
                requestIndex, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	
}
