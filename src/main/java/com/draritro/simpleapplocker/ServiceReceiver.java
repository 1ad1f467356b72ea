/*
 * Forwards any broadcast to LockerService as a start intent carrying the same action and extras.
 */
package com.draritro.simpleapplocker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

public class ServiceReceiver extends BroadcastReceiver {
    public void onReceive(Context context, Intent intent) {
        Intent i = new Intent(context, LockerService.class);
        i.setAction(intent.getAction());
        Bundle extras = intent.getExtras();
        if (extras != null) {
            i.putExtras(extras);
        }
        // From API 26 background starts need startForegroundService, which obliges LockerService
        // to call startForeground promptly.
        if (Build.VERSION.SDK_INT >= 26) {
            context.startForegroundService(i);
        } else {
            context.startService(i);
        }
    }
}
