/*
 * Sets the launcher's start-up preference, sends a boot broadcast to the receiver, and inspects
 * what the alarm shadow records. With start-up on, a wake-up alarm about ten seconds ahead must
 * start the launcher in a new task when it fires. With it off, or for an action other than boot
 * completed, no alarm may be scheduled.
 */
package demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import demo.stbemu.ui.ByWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class BootTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    /**
     * Stores the preference through a launcher instance, then clears the recorded activity starts
     * so a later read sees only the one made by the alarm.
     */
    private void boot(boolean startUp) {
        Robolectric.buildActivity(ByWebViewActivity.class).setup().get().setStartUp(startUp);
        shadowOf(app).clearNextStartedActivities();
        new BootCompletedReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
    }

    @Test
    public void startUpOnSetsAlarmThatOpensTheMainScreen() throws Exception {
        boot(true);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // Expects 10000 ms from now, with 1000 ms of tolerance for the time spent between
        // scheduling and this read.
        assertEquals(10000, alarm.getTriggerAtMs() - System.currentTimeMillis(), 1000);

        alarm.operation.send();
        // Sending the pending intent only queues the start on the main looper, and idle runs it.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ByWebViewActivity.class.getName(), started.getComponent().getClassName());
        // The flag is required because the start comes from outside any activity.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void startUpOffOrOtherActionSetsNoAlarm() {
        boot(false);
        // A screen-on broadcast while start-up is still off must not schedule anything either.
        new BootCompletedReceiver().onReceive(app, new Intent(Intent.ACTION_SCREEN_ON));
        assertNull(alarms.getNextScheduledAlarm());
    }
}
