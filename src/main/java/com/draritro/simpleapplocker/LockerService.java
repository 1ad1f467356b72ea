/*
 * Runs a one-second polling loop that works out which app is in the foreground. When that app
 * changes to one with stored BrightnessRule entries, the loop starts PinValidateActivity in a new
 * task. On Android 8.0 and later, onCreate first promotes the service to the foreground with a
 * notification on the channel LockerApp creates, then starts the Timer that drives pollTask. The
 * poll state lives in the static fields foregroundPackage and lastPackage. The service stops when
 * the enabled preference is off or CoreUtils.isServiceAllowed returns false, and onDestroy cancels
 * the timer.
 */
package com.draritro.simpleapplocker;

import support.core.app.ActionBundles;
import support.core.app.CoreUtils;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.Service;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.SparseArray;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import app.brightness.BrightnessRule;

import com.draritro.simpleapplocker.lock.PinValidateActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

public class LockerService extends Service 
{
	/**
	 * Runs on the Timer's own background thread, once a second after a one-second delay.
	 */
	public TimerTask pollTask = new TimerTask() {
		@Override
		public void run() {

			Context context =getApplicationContext();			
			String packageName ="";
			ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

			// Asks for up to five recent tasks, though only the first is read, and only on API 20
			// and lower.
			List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(5);

			// Up to API 20 the top task's activity names the foreground app; on later versions
			// usage statistics decide instead.
			if(Build.VERSION.SDK_INT<=20)
			{
				if(taskInfo.size()>0)
				{
					ComponentName componentInfo = taskInfo.get(0).topActivity;
					packageName =componentInfo.getPackageName();
					foregroundPackage =packageName;
				}
				else{
					// With no task returned, the previous foreground package is reused instead of
					// leaving the name empty.
					packageName =foregroundPackage;
				}
			}
			else{

				List<ActivityManager.RunningAppProcessInfo> services = am.getRunningAppProcesses();

				// The first running process's name stands only when queryUsageStats returns null;
				// otherwise it is overwritten below.
				ActivityManager.RunningAppProcessInfo currentTask = services.get(0);

				packageName = currentTask.processName;

				// The most recently used package of the last hour is taken as the foreground one
				UsageStatsManager usm = (UsageStatsManager)context.getSystemService(USAGE_STATS_SERVICE);
				long time = System.currentTimeMillis();
				// Looks back one hour, 1000*60*60 = 3,600,000 ms before now, which still fits in
				// an int.
				List<UsageStats> appList = usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, time - 1000*60*60, time);
				if (appList != null ) {
				    // The TreeMap orders stats by last-used time, so lastKey is the most recent;
				    // two packages with the same timestamp collide, and the one later in the list
				    // replaces the earlier.
				    SortedMap<Long, UsageStats> mySortedMap = new TreeMap<Long, UsageStats>();
				    for (UsageStats usageStats : appList) {
				        mySortedMap.put(usageStats.getLastTimeUsed(),
				                usageStats);
				    }
				    if (mySortedMap != null && !mySortedMap.isEmpty()) {

				    	packageName = mySortedMap.get(
				                mySortedMap.lastKey()).getPackageName();
				    } else {
				        // An empty result gives an empty package name, which is still stored in
				        // foregroundPackage.
				        packageName ="";
				    }
				}
				
				foregroundPackage =packageName;
			}
			// The app's own package, for example while the PIN screen shows, returns early without
			// touching lastPackage. Trace: app A comes up, so lastPackage becomes A and the PIN
			// screen opens; while it shows, polls return here; back in A, the name equals
			// lastPackage, so the PIN screen does not open again.
			if(packageName.equalsIgnoreCase(getPackageName()))
			{
				return;
			}
			// Acts only when the foreground app changes, compared case-insensitively; staying in
			// one app triggers nothing more.
			if(!packageName.equalsIgnoreCase(lastPackage))
			{
				lastPackage =packageName;	
				
				// Rules are looked up afresh on each change, keyed by the package name.
				List<BrightnessRule> loadedRules =BrightnessRule.loadForDomain(context, packageName);
				if(loadedRules.size()>0)
				{
					Intent i = new Intent(LockerService.this, PinValidateActivity.class);
					// NEW_TASK is required to start an activity from a Service context.
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i);
				}
			}
		}
	};
	
	/**
	 * Static, so these values outlive a single service instance within the process, and the timer
	 * thread reads and writes them.
	 */
	public static String foregroundPackage ="";
	public Timer timer;
	public static String lastPackage="";
	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public void onCreate()
	{
		int currentapiVersion =Build.VERSION.SDK_INT;

		super.onCreate();
		// A foreground notification is built only from API 26; on older versions the service runs
		// without startForeground.
		if(currentapiVersion>=26)
		{
			Context context =getApplicationContext();
			// This custom layout becomes the collapsed, expanded and heads-up view below.
			RemoteViews contentView = new RemoteViews(context.getPackageName(),R.layout.bg_service_notification);
			ArrayList<NotificationCompat.Action> actions = new ArrayList<>();
			ArrayList<NotificationCompat.Action> wearActions = new ArrayList<>();

			// A blank Notification whose default zero and null fields feed the builder calls
			// below; only when, audioStreamType and icon get values.
			final Notification n = new Notification();

			n.when = System.currentTimeMillis();
			n.audioStreamType = Notification.STREAM_DEFAULT;
			ArrayList<String> people = new ArrayList<>();
			{
				n.icon = R.drawable.transparent;
				String title = context.getString(R.string.app_name);
				CharSequence csTitle = title;
				// Caps the title at 5120 characters.
				if (csTitle != null && title.length() > 5120) {
					csTitle = title.subSequence(0, 5120);
				}
				ArrayList<android.os.Bundle> remoteInputHistory = new ArrayList<>();
				android.os.Bundle mExtras = new android.os.Bundle();
				Notification.Builder builder;
				// The channel id must match one registered in LockerApp.onCreate.
				if(currentapiVersion >= 26){
					builder = new Notification.Builder(context, "com.example.simpleapplocker.channelid");
				}else{
					builder = new Notification.Builder(context);
				}
				// Most values here come from the blank notification, so every flag test is false
				// and the ticker, vibration, lights and delete intent are empty.
				builder.setWhen(n.when)
						.setSmallIcon(n.icon, n.iconLevel)
						.setContent(n.contentView)
						.setTicker(n.tickerText, null)
						.setVibrate(n.vibrate)
						.setLights(n.ledARGB, n.ledOnMS, n.ledOffMS)
						.setOngoing((n.flags & Notification.FLAG_ONGOING_EVENT) != 0)
						.setOnlyAlertOnce((n.flags & Notification.FLAG_ONLY_ALERT_ONCE) != 0)
						.setAutoCancel((n.flags & Notification.FLAG_AUTO_CANCEL) != 0)
						.setDefaults(n.defaults)
						.setContentTitle(csTitle)
						.setContentText(null)
						.setContentInfo(null)
						.setContentIntent(null)
						.setDeleteIntent(n.deleteIntent)
						.setFullScreenIntent(null, (n.flags & Notification.FLAG_HIGH_PRIORITY) != 0)
						.setLargeIcon((Bitmap) null)
						.setNumber(0)
						.setProgress(0,0, false);
				if (currentapiVersion < 21) {
					builder.setSound(n.sound, n.audioStreamType);
				}
				builder.setSubText(null)
						.setUsesChronometer(false)
						.setPriority(Notification.PRIORITY_DEFAULT);

				// Each action would get an empty icon, title and intent, with extras marking no
				// generated replies and no semantic action; every builder call is gated by the API
				// level that introduced it.
				for (NotificationCompat.Action action : actions) {
					if (currentapiVersion >= 20) {
						Notification.Action.Builder actionBuilder;
						if(currentapiVersion >= 23) {
							actionBuilder = new Notification.Action.Builder(null, null, null);
						}else{
							actionBuilder = new Notification.Action.Builder(0, null, null);
						}
						android.os.Bundle actionExtras = new android.os.Bundle();
						actionExtras.putBoolean("android.support.allowGeneratedReplies" ,false);
						if(currentapiVersion >= 24) {
							actionBuilder.setAllowGeneratedReplies(false);
						}
						actionExtras.putInt("android.support.action.semanticAction" ,Notification.Action.SEMANTIC_ACTION_NONE);
						if(currentapiVersion >= 28) {
							actionBuilder.setSemanticAction(Notification.Action.SEMANTIC_ACTION_NONE);
						}
						if(currentapiVersion >= 29) {
							actionBuilder.setContextual(false);
						}
						actionExtras.putBoolean("android.support.action.showsUserInterface" ,false);
						actionBuilder
								.addExtras(actionExtras);
						builder.addAction(actionBuilder.build());
					} else {
						builder.addAction(0, null,
								null);
						Bundle bundle = new Bundle((Bundle) null);
						bundle.putBoolean("android.support.allowGeneratedReplies" ,
								false);
						remoteInputHistory.add(bundle);
					}
				}
				if (currentapiVersion>= 19) {
						builder.setShowWhen(true);
					if (currentapiVersion< 21) {
						if (!people.isEmpty()) {
							mExtras.putStringArray("android.people", people.toArray(new String[people.size()]));
						}
					}
				}
				if (currentapiVersion>= 20) {
						builder.setLocalOnly(false)
								.setGroup(null)
								.setGroupSummary(false)
								.setSortKey(null);
				}
				android.os.Bundle builderExtras = null;
				RemoteViews headsUpView = null;
				// Private visibility matches the lockscreen visibility set on the channel in
				// LockerApp.
				if (currentapiVersion>= 21) {
					builder.setCategory(null)
							.setColor(Notification.COLOR_DEFAULT)
							.setVisibility(Notification.VISIBILITY_PRIVATE)
							.setPublicVersion(null)
							.setSound(n.sound, n.audioAttributes);
					for (String person : people) {
						builder.addPerson(person);
					}
					// Invisible actions go under the android.car.EXTENSIONS key, indexed by their
					// position as a string: "0", "1" and so on.
					if (wearActions.size() > 0) {
						android.os.Bundle wearExtras = new android.os.Bundle();
						android.os.Bundle actionExtrasMap;
						android.os.Bundle existingWearBundle = wearExtras.getBundle("android.car.EXTENSIONS");
						if (existingWearBundle == null) {
							existingWearBundle = new android.os.Bundle();
						}
						actionExtrasMap = new android.os.Bundle();
						for (int index = 0; index < wearActions.size(); ++index) {
							String key = Integer.toString(index);
							android.os.Bundle actionBundle = new android.os.Bundle();
							actionBundle.putInt("icon", 0);
							actionBundle.putCharSequence("title", null);
							actionBundle.putParcelable("actionIntent", null);
							android.os.Bundle extras = new android.os.Bundle();
							extras.putBoolean("android.support.allowGeneratedReplies", false);
							actionBundle.putBundle("extras", extras);
							actionBundle.putParcelableArray("remoteInputs", ActionBundles.toBundleArray(null));
							actionBundle.putBoolean("showsUserInterface", false);
							actionBundle.putInt("semanticAction", Notification.Action.SEMANTIC_ACTION_NONE);
							actionExtrasMap.putBundle(key, actionBundle);
						}
						existingWearBundle.putBundle("invisible_actions", actionExtrasMap);
						wearExtras.putBundle("android.car.EXTENSIONS", existingWearBundle);
						builderExtras = wearExtras;
						mExtras.putBundle("android.car.EXTENSIONS", existingWearBundle);
					}
					headsUpView = contentView;
				}
				// From API 24 the same custom layout is set as normal, big and heads-up content.
				if (currentapiVersion >= 24) {
						builder.setExtras(builderExtras)
								.setRemoteInputHistory((CharSequence[]) null);
						builder.setCustomContentView(contentView);
						builder.setCustomBigContentView(contentView);
						builder.setCustomHeadsUpContentView(contentView);
				}
				if (currentapiVersion >= 26) {
						builder.setBadgeIconType(Notification.BADGE_ICON_NONE).setShortcutId(null).setTimeoutAfter(0L).setGroupAlertBehavior(Notification.GROUP_ALERT_ALL);
					// The literal is never empty, so sound, defaults, lights and vibration are
					// always cleared, leaving alerting to the channel, which LockerApp created
					// without sound.
					if (!TextUtils.isEmpty("com.example.simpleapplocker.channelid")) {
							builder.setSound(null)
									.setDefaults(0)
									.setLights(0, 0, 0)
									.setVibrate(null);
					}
				}
				if (currentapiVersion >= 29) {
						builder.setAllowSystemGeneratedContextualActions(true);
						builder.setBubbleMetadata(null);
				}
				Notification notification;
				// Both API 24+ and 26+ build directly; the paths for 19 to 23 attach extras and
				// set content views on the built notification.
				if(currentapiVersion >= 26 || currentapiVersion >= 24){
					notification = builder.build();
				}else if (Build.VERSION.SDK_INT >= 21) {
					builder.setExtras(mExtras);
					notification = builder.build();
					notification.contentView = contentView;
					notification.bigContentView = contentView;
					if (headsUpView != null) {
						notification.headsUpContentView = headsUpView;
					}
				}else if (Build.VERSION.SDK_INT >= 20) {
					builder.setExtras(mExtras);
					notification = builder.build();
					notification.contentView = contentView;
					notification.bigContentView = contentView;
				}else {
					if (Build.VERSION.SDK_INT >= 19) {
						SparseArray<android.os.Bundle> actionExtrasMap = ActionBundles.buildActionExtrasMap(remoteInputHistory);
						if (actionExtrasMap != null) {
							mExtras.putSparseParcelableArray("android.support.actionExtras", actionExtrasMap);
						}
						builder.setExtras(mExtras);
						notification = builder.build();
						notification.contentView = contentView;
						notification.bigContentView = contentView;
					}else {
						notification = builder.build();
						android.os.Bundle extras = NotificationCompat.getExtras(notification);
						Bundle bundle = new Bundle(mExtras);
						for (String key : mExtras.keySet()) {
							if (extras.containsKey(key)) {
								bundle.remove(key);
							}
						}
						extras.putAll(bundle);
						SparseArray<android.os.Bundle> actionExtrasMap = ActionBundles.buildActionExtrasMap(remoteInputHistory);
						if (actionExtrasMap != null) {
							NotificationCompat.getExtras(notification).putSparseParcelableArray("android.support.actionExtras", actionExtrasMap);
						}
						notification.contentView = contentView;
						notification.bigContentView = contentView;
					}
				}
				// The content view is set on the built notification once more, whichever branch
				// ran.
				notification.contentView = contentView;
				// startForeground needs a non-zero id; this fixed id names the ongoing
				// notification for the service's lifetime.
				startForeground(95984, notification);
			}
		}
		// First run after 1000 ms, then every 1000 ms on a thread named LockerService; a TimerTask
		// can be scheduled only once, so scheduling pollTask again would throw
		// IllegalStateException.
		timer =new Timer("LockerService");
		timer.schedule(pollTask, 1000, 1000);

		// The timer is already running here, so if the check fails a poll may still run before
		// stopSelf takes effect; onDestroy then cancels it.
		CoreUtils.initService(getApplicationContext());

		if(!CoreUtils.isServiceAllowed(getApplicationContext())){
			stopSelf();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		super.onStartCommand(intent, flags, startId);
		// LockerApp.prefs is filled in Application.onCreate, which runs before any service starts;
		// a missing key counts as enabled.
		if(!LockerApp.prefs.getBoolean("prefIsAppEnabled", true))
		{
			timer.cancel();
			stopSelf();
		}
		
		// START_STICKY asks the system to recreate the service if its process is killed while it
		// runs.
		return START_STICKY;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Cancelling a timer already cancelled in onStartCommand has no further effect.
		timer.cancel();
	}

}
