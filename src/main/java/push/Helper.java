/*
 * Keeps the context given to init, which must run first, and when handed a non-empty JSON schedule
 * cancels every existing alarm and notification before scheduling the new entries.
 */
package push;

import android.content.Context;

import push.alarm.AlarmNotification;
import push.alarm.AlarmSender;

public class Helper {
	
	static private Context mainContext;
	
	static public void init(Context context) {
		mainContext = context;
	}
	
	static private void launchAlarmSender(String jsonString) {
		if (jsonString != null && !jsonString.equals("")) {
			// 开启新通知前关闭所有通知
			cancelAlarmSender();
			AlarmSender.init(mainContext, jsonString);
		}
	}
	
	static private void cancelAlarmSender() {
		AlarmSender.cancel(mainContext);
		AlarmNotification.cancel(mainContext);
	}
}
