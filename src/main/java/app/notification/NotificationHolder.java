/*
 * Static slot for one NotificationManager shared across the app; it is null until assigned.
 */
package app.notification;

import android.app.NotificationManager;

/**
 * Holds the notification manager shared by the app; LockerApp fills it on start.
 */
public final class NotificationHolder {
	public static NotificationManager notificationManager;
}
