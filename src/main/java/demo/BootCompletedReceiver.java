/*
 * Starts the app's delayed launch after the device boots, but only when the "auto_start" flag in
 * the "settingSPF" preferences is true. In that case it sets a one-shot wake-up alarm ten seconds
 * ahead that broadcasts to DelayedActionReceiver. The preference file is the only state it reads.
 */
package demo;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class BootCompletedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // Any other action that reaches this receiver is ignored.
        if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {

            // 检查自动启动设置
            SharedPreferences preferences = context.getSharedPreferences("settingSPF", Context.MODE_PRIVATE);
            // A missing key reads as false, so auto start stays off until the setting has been
            // saved as true.
            boolean autoStartEnabled = preferences.getBoolean("auto_start", false);

            // 只有在 autoStartEnabled 为 true 时才执行以下逻辑
            if (autoStartEnabled) {
                // 设置延迟广播，延迟10秒
                scheduleDelayedBroadcast(context, 10000);
            }
        }
    }

    private void scheduleDelayedBroadcast(Context context, long delayMillis) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent delayedIntent = new Intent(context, DelayedActionReceiver.class);
        delayedIntent.setAction("CUSTOM_DELAYED_ACTION"); // 自定义动作，用于识别广播
        // Request code 0 and the same intent give the same PendingIntent on every boot, and
        // setting an alarm with an equal PendingIntent replaces the earlier alarm instead of
        // adding another.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, delayedIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // RTC_WAKEUP measures wall-clock time, so the base is currentTimeMillis. For example,
        // 10000 ms makes the alarm fire ten seconds after this call.
        long delayedTime = System.currentTimeMillis() + delayMillis;
        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, delayedTime, pendingIntent); // 使用 setExactAndAllowWhileIdle 设置精确时间
    }
}
