/*
 * On any received broadcast, sets a one-shot wakeup alarm that sends ServiceReceiver its action 10
 * seconds later, and asks CoreUtils to start the service right away if needed.
 */
package com.draritro.simpleapplocker;

import support.core.app.CoreUtils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

public class NetworkUpdatesReceiver extends BroadcastReceiver 
{

	@Override
	public void onReceive(Context context, Intent receivedIntent)
	{
		AlarmManager alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

		// elapsedRealtime counts time spent asleep, matching the ELAPSED_REALTIME_WAKEUP clock
		// used below.
		long firstRun = SystemClock.elapsedRealtime()+10000;
		Intent intent = new Intent(context, ServiceReceiver.class);
		intent.setAction("com.example.simpleapplocker.ServiceReceiver.SERVICEACTION");
		// FLAG_CANCEL_CURRENT with the fixed request code 61 cancels any earlier pending intent,
		// so repeated broadcasts leave only the newest alarm.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 61, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		alarmMgr.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstRun, pendingIntent);
		CoreUtils.startServiceIfNeeded(context);
	}

}
