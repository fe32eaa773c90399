/*
 * Handles the alarm set at boot by opening ByWebViewActivity. A receiver's context has no activity
 * task to join, so FLAG_ACTIVITY_NEW_TASK is needed for the start to succeed.
 */
package demo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import demo.stbemu.ui.ByWebViewActivity;

public class DelayedActionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent redirectIntent = new Intent(context, ByWebViewActivity.class);
        redirectIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // 添加标志以在新任务中启动活动
        context.startActivity(redirectIntent);
    }
}
