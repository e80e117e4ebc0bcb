/*
 * After boot, replays the schedule saved by AlarmSender.init; when nothing is saved, the null
 * string makes init do nothing.
 */
package push.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver {
    
    @Override
    public void onReceive(Context context, Intent intent) {
        // 开机后恢复保存的通知设置
        AlarmSender.init(context, AlarmSender.preferences(context).getString(AlarmSender.KEY_SCHEDULE, null));
    }

}
