/*
 * Runs once per process start. It caches the default SharedPreferences in a static field,
 * registers two silent, low-importance notification channels on Android 8.0 and later, and on
 * first launch inserts one default row through DBAppsContentProvider. LockerService reads
 * LockerApp.prefs, which is set only once this onCreate has run; Application.onCreate runs before
 * any service's onCreate in the process.
 */
package com.draritro.simpleapplocker;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;

import app.notification.NotificationHolder;

import com.draritro.simpleapplocker.data.DBAppsContentProvider;

public class LockerApp extends Application

{
	public static SharedPreferences prefs;
	@Override
	public void onCreate()
	{
		super.onCreate();
		Context context =getApplicationContext();
		prefs =PreferenceManager.getDefaultSharedPreferences(context);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // LockerService builds its foreground notification on this channel id, so the two
            // strings must match.
            NotificationChannel channel = new NotificationChannel("com.example.simpleapplocker.channelid", "Locker service channel", NotificationManager.IMPORTANCE_LOW);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            channel.setSound(null, null);
            // The shared manager is fetched once and reused for both channels.
            if (NotificationHolder.notificationManager == null) {
                NotificationHolder.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            }
            NotificationHolder.notificationManager.createNotificationChannel(channel);

            NotificationChannel channel2 = new NotificationChannel("com.example.simpleapplocker.channelidtwo", "Locker notification channel", NotificationManager.IMPORTANCE_LOW);
            channel2.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            channel2.setSound(null, null);
            if (NotificationHolder.notificationManager == null) {
                NotificationHolder.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            }
            NotificationHolder.notificationManager.createNotificationChannel(channel2);
        }
		// The flag is written only after the insert, so if the process dies between the insert and
		// the commit, the next start inserts the default row again.
		if (!prefs.getBoolean("isInitialSetupDone", false))
        {
            ContentValues values = new ContentValues();
            values.put("_statusflag", (String) null);
            values.put("_domainname", "default");
            values.put("_appname", "default");
            values.put("_isautobrightness",1);
            values.put("_brightnesslevel",200);
            Uri resultsUri = context.getContentResolver().insert(
                DBAppsContentProvider.CONTENT_URI, values);
            ContentUris.parseId(resultsUri);
            // commit writes synchronously, so the flag is stored before onCreate returns.
            prefs.edit().putBoolean("isInitialSetupDone", true).commit();
        }
	}
}
