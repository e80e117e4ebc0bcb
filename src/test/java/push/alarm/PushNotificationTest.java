/*
 * Calls Helper's private static push methods by reflection with JSON schedules, as Lua does, then
 * inspects the resulting alarms and notifications through Robolectric shadows. Each test runs a
 * fresh AppActivity in GMT+8 with the clock at real time. Alarms are matched to schedule entries
 * by the context extra of their saved intent and fired by sending their PendingIntent. A reboot is
 * imitated by wiping alarms and request codes before a boot broadcast.
 */
package push.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import java.lang.reflect.Method;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.cocos2dx.lua.AppActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;

import push.Helper;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    /**
     * Three entries: two open ones that give three times in all (12:00, 20:30, 19:00), and one
     * with open 0 that must set no alarm.
     */
    private static final String SCHEDULE = "[{\"open\":1,\"context\":\"体力已满，快来战斗\",\"repeat_cycle\":\"every_day\",\"time\":[\"12:00\",\"20:30\"]},"
            + "{\"open\":1,\"context\":\"活动开始\",\"repeat_cycle\":\"exclude_week\",\"time\":[\"19:00\"]},"
            + "{\"open\":0,\"context\":\"关闭的\",\"repeat_cycle\":\"every_day\",\"time\":[\"09:00\"]}]";

    private static final ZoneOffset CHINA = ZoneOffset.ofHours(8);

    /**
     * Captured at construction, before startGame changes the default; JUnit builds a new instance
     * per test, so every restore uses the host's zone.
     */
    private final TimeZone hostZone = TimeZone.getDefault();
    private Activity activity;
    private ShadowAlarmManager alarms;
    private ShadowNotificationManager notifications;

    @Before
    public void startGame() {
        // 玩家的手机：中国时间，时钟为真实时间
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+8:00"));
        // Sets the device clock to the host's current time, so trigger times can be compared with
        // new Date() in the assertions.
        SystemClock.setCurrentTimeMillis(new Date().getTime());
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        notifications = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(hostZone);
    }

    // 像 Lua 那样调用 Helper 的私有静态方法
    private static void helper(String name, String... args) throws Exception {
        // One String.class per argument selects the Helper method with that many String
        // parameters; with no arguments it finds the no-argument one.
        Class<?>[] types = new Class<?>[args.length];
        Arrays.fill(types, String.class);
        Method method = Helper.class.getDeclaredMethod(name, types);
        method.setAccessible(true);
        // The target is null because the method is static; the cast passes args as the argument
        // list, not as a single array argument.
        method.invoke(null, (Object[]) args);
    }

    private static Intent intentOf(ScheduledAlarm alarm) {
        return shadowOf(alarm.operation).getSavedIntent();
    }

    /**
     * Returns the first scheduled alarm whose context extra matches; an entry with two times has
     * two alarms, and either may be returned. No match fails the test.
     */
    private ScheduledAlarm alarmFor(String contextValue) {
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (contextValue.equals(intentOf(alarm).getStringExtra(AlarmSender.IntentContextKey))) {
                return alarm;
            }
        }
        throw new AssertionError("no alarm for " + contextValue);
    }

    private static void fire(ScheduledAlarm alarm) throws Exception {
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void sendBoot(Context context) {
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
    }

    // 每个闹钟：中国时间的下一个 HH:mm，按天重复
    private static void assertNextDaily(ScheduledAlarm alarm, String time) {
        long now = new Date().getTime();
        assertEquals(AlarmManager.RTC, alarm.type);
        assertEquals(AlarmSender.PER_DAY_TIME, alarm.interval);
        // The trigger must lie in (now, now + one day]: at 13:00 China time, 12:00 is 23 hours
        // ahead and 20:30 is 7.5 hours ahead.
        assertTrue(alarm.triggerAtTime > now && alarm.triggerAtTime <= now + AlarmSender.PER_DAY_TIME);
        ZonedDateTime at = Instant.ofEpochMilli(alarm.triggerAtTime).atZone(CHINA);
        assertEquals(time, at.format(DateTimeFormatter.ofPattern("HH:mm")));
        assertEquals(0, at.getSecond());
    }

    @Test
    public void scheduleSetsOneDailyAlarmPerTimeOfOpenEntries() throws Exception {
        helper("launchAlarmSender", SCHEDULE);
        // 新的设置替换旧的
        helper("launchAlarmSender", SCHEDULE);

        List<String> set = new ArrayList<String>();
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Intent intent = intentOf(alarm);
            String time = Instant.ofEpochMilli(alarm.triggerAtTime).atZone(CHINA)
                    .format(DateTimeFormatter.ofPattern("HH:mm"));
            assertNextDaily(alarm, time);
            set.add(intent.getStringExtra(AlarmSender.IntentContextKey) + "|"
                    + intent.getStringExtra(AlarmSender.IntentRepeatCycleKey) + "|" + time);
        }
        // Natural order: 体 (U+4F53) sorts before 活 (U+6D3B), and 12:00 before 20:30, which gives
        // the expected order.
        set.sort(null);
        assertEquals(Arrays.asList("体力已满，快来战斗|every_day|12:00", "体力已满，快来战斗|every_day|20:30",
                "活动开始|exclude_week|19:00"), set);
    }

    @Test
    public void timeAlreadyPastTodayIsSetForTomorrow() throws Exception {
        // An hour before now, e.g. 10:15 gives 09:15; that time has already passed today, so the
        // alarm falls about 23 hours ahead, still inside the one-day window.
        String hourAgo = ZonedDateTime.now(CHINA).minusHours(1).format(DateTimeFormatter.ofPattern("HH:mm"));
        helper("launchAlarmSender", "[{\"open\":1,\"context\":\"过去\",\"repeat_cycle\":\"every_day\",\"time\":[\"" + hourAgo + "\"]}]");

        assertEquals(1, alarms.getScheduledAlarms().size());
        assertNextDaily(alarmFor("过去"), hourAgo);
    }

    @Test
    public void scheduleThatIsEmptyOrNotJsonSetsNothing() throws Exception {
        // Bad JSON must not throw out of Helper, since invoke would wrap the exception and fail
        // the test.
        helper("launchAlarmSender", "not json");

        assertEquals(0, alarms.getScheduledAlarms().size());

        // 空的设置（Lua 传来的是新字符串）不取消已有的通知
        helper("launchAlarmSender", SCHEDULE);
        helper("launchAlarmSender", new String(""));
        assertEquals(3, alarms.getScheduledAlarms().size());
    }

    @Test
    public void firedAlarmShowsNotificationThatOpensTheGame() throws Exception {
        helper("launchAlarmSender", SCHEDULE);

        fire(alarmFor("体力已满，快来战斗"));
        // Only the fired alarm shows a notification: its title is fixed, its text is the entry's
        // context, and tapping it opens AppActivity.
        assertEquals(1, notifications.getAllNotifications().size());
        Notification note = notifications.getAllNotifications().get(0);
        assertEquals("圣斗士II", note.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("体力已满，快来战斗", note.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(AppActivity.class.getName(),
                shadowOf(note.contentIntent).getSavedIntent().getComponent().getClassName());

        // exclude_week：中国时间的周日不显示
        AlarmNotification.cancel(activity);
        fire(alarmFor("活动开始"));
        // The weekday is judged in China time; e.g. Saturday 17:00 UTC on the host is Sunday 01:00
        // there, so no notification is expected.
        boolean sunday = ZonedDateTime.now(CHINA).getDayOfWeek() == DayOfWeek.SUNDAY;
        assertEquals(sunday ? 0 : 1, notifications.getAllNotifications().size());
    }

    @Test
    public void cancelRemovesAlarmsAndShownNotification() throws Exception {
        helper("launchAlarmSender", SCHEDULE);
        fire(alarmFor("体力已满，快来战斗"));

        helper("cancelAlarmSender");

        assertEquals(0, alarms.getScheduledAlarms().size());
        assertEquals(0, notifications.getAllNotifications().size());

        // 进程重启后取消：内存中的请求码已没了
        helper("launchAlarmSender", SCHEDULE);
        // Clearing the static list imitates a new process, so cancel has to find the alarms
        // without any remembered request codes.
        AlarmSender.requestCodeList.clear();
        helper("cancelAlarmSender");
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    @Test
    public void bootRestoresLastScheduleUntilCancelled() throws Exception {
        helper("launchAlarmSender", SCHEDULE);
        // 重启：系统的闹钟和进程的内存都没了
        AlarmManager manager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // Removing each alarm and clearing the request codes leaves only state kept outside memory
        // for boot to rebuild from.
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            manager.cancel(alarm.operation);
        }
        AlarmSender.requestCodeList.clear();

        sendBoot(activity.getApplicationContext());
        assertEquals(3, alarms.getScheduledAlarms().size());
        assertNextDaily(alarmFor("活动开始"), "19:00");

        helper("cancelAlarmSender");
        assertEquals(0, alarms.getScheduledAlarms().size());
        // A boot after cancel restores nothing, so cancelling also stops the last schedule from
        // coming back.
        sendBoot(activity.getApplicationContext());
        assertEquals(0, alarms.getScheduledAlarms().size());
    }
}
