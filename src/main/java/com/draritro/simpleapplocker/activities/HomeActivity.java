/*
 * Main screen that shows a horizontal list of enabled apps, read as BrightnessRule rows through
 * DBAppsContentProvider, above a vertical list of every launcher app that LoadAppsTask builds off
 * the main thread. A switch writes prefIsAppEnabled, and updateLockerService then starts or stops
 * LockerService to match it. The per-app toggles and the long-press on a card insert or delete
 * provider rows and then call reloadEnabledApps, which rebuilds the enabled list and restarts the
 * header label loop on the shared handler. Each resume reloads that list. It opens
 * PermissionActivity while usage access is missing, and otherwise may ask for the PIN and syncs
 * the service.
 */
package com.draritro.simpleapplocker.activities;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.lifecycle.Observer;

import app.permission.Permissions;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.locker.core.adapter.AllAppsAdapter;
import app.locker.core.adapter.EnabledAppsAdapter;
import app.brightness.BrightnessRule;
import app.brightness.StringPair;
import app.lock.repository.PinRepository;
import app.lock.result.PinResult;
import app.locker.core.ui.PinCheckCallback;
import app.locker.core.ui.PinCreateClickListener;
import app.locker.core.ui.ScrollToggleListener;
import app.locker.core.ui.SideBarListener;

import com.draritro.simpleapplocker.LockerApp;
import com.draritro.simpleapplocker.LockerService;
import com.draritro.simpleapplocker.R;
import com.draritro.simpleapplocker.SchedulingService;
import com.draritro.simpleapplocker.data.DBAppsContentProvider;
import com.draritro.simpleapplocker.lock.PinConfigureActivity;
import com.draritro.simpleapplocker.lock.PinValidateActivity;
import com.draritro.simpleapplocker.widgets.WaveSideBarView;
import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@SuppressLint({"InlinedApi", "NewApi"})
@SuppressWarnings("deprecation")
public class HomeActivity extends AppCompatActivity implements
		NavigationView.OnNavigationItemSelectedListener, View.OnClickListener
{
	public DrawerLayout drawerLayout;
	public ImageView drawerMenuButton;
	public TextView emptyView;

	public SwitchCompat enableSwitch;

	public RecyclerView enabledAppsList, allAppsList;
	public WaveSideBarView sideBarView;
	public LinearLayoutManager enabledLayoutManager, allAppsLayoutManager;

	public AllAppsAdapter allAppsAdapter;
	public EnabledAppsAdapter enabledAppsAdapter;
	public FrameLayout headerContainer;

	// Provider rows, one per enabled package name; null until first loaded, then replaced by each
	// reloadEnabledApps call and by LoadAppsTask.
	public List<BrightnessRule> enabledApps;
	// Launcher entries with key as the app label and value as the package name, sorted by label;
	// null until LoadAppsTask's background step finishes.
	public List<StringPair> allApps;

	public TextView headerText;
	public TextView headerText2;
	// Carries only the header label loop; every restart clears all of its pending callbacks.
	public Handler handler = new Handler();
	public LoadAppsTask loadAppsTask;
	// Milliseconds between header label swaps, and also the wait before the first swap.
	public int animationDelay = 8000;
	public long labelsAnimationDuration;
	// Resting x of the shown header label; the hidden label rests at cardWidth, which is also
	// where an outgoing label slides to.
	public int leftOffset;
	public int cardWidth;
	// Text written into the incoming header label on each swap.
	public String hintText = "Long press to remove";

	// Pixels scrolled since the side bar last changed, counted only in the direction that would
	// flip it: down while it is hidden, up while it is shown.
	public int scrollOffset = 0;
	// True while the side bar is hidden, so it slides in on the next downward scroll past 25 px;
	// ScrollListener sets it false once the bar is shown.
	public boolean sideBarHidden = true;
	// Zero; the reset value of the rating counter.
	public static final int DEFAULT_CODE = 0;

	@Override
	public void onBackPressed()
	{
		// Back closes an open drawer first; the activity handles back as usual only when the
		// drawer is already closed.
		if (drawerLayout.isDrawerOpen(GravityCompat.START))
		{
			drawerLayout.closeDrawer(GravityCompat.START);
		}
		else
		{
			super.onBackPressed();
		}
	}


	@Override
	public boolean onNavigationItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.nav_change_pin:
				startActivity(new Intent(this, PinConfigureActivity.class));
				break;
			case R.id.nav_rate:
				startActivity(new Intent(this, RatingPopupActivity.class));
				break;
		}
		// Every item, including ids not matched above, closes the drawer and is reported as
		// handled.
		drawerLayout.closeDrawer(GravityCompat.START);
		return true;
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.imgLeftDrawerMenu:
				drawerLayout.openDrawer(Gravity.LEFT);
				break;
			case R.id.chkAppEnable:
				// Runs when the click has just turned the switch off. If a PIN exists, the PIN
				// screen opens in self-check mode and the switch goes back on; a failed lookup
				// only shows a toast.
				if(!enableSwitch.isChecked()) {
					new PinRepository().getPinCode(HomeActivity.this).observe(this, new Observer<PinResult>() {
						@Override
						public void onChanged(PinResult pinResult) {
							if (pinResult != null && (Boolean) pinResult.result) {
								Intent intent = new Intent(HomeActivity.this, PinValidateActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								Bundle b = new Bundle();
								b.putBoolean("isSelfCheck", true);
								intent.putExtras(b);
								startActivity(intent);
								enableSwitch.setChecked(true);
							}
							if (pinResult != null && pinResult.error != null) {
								Toast.makeText(HomeActivity.this, "Can not get pin code info", Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
				// The preference takes whatever state the switch has when this line runs, and the
				// service is then started or stopped to match it.
				LockerApp.prefs.edit().putBoolean("prefIsAppEnabled",
						enableSwitch.isChecked()).commit();
				updateLockerService();
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The theme has to be set before super.onCreate so that the inflated layout uses it.
		boolean darkTheme = LockerApp.prefs.getBoolean("key_dark_theme", false);
		if (darkTheme)
		{
			setTheme(R.style.DarkTheme);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
		navigationView.setNavigationItemSelectedListener(this);

		headerContainer = (FrameLayout) findViewById(R.id.viewContainerHeader);
		headerContainer.setVisibility(View.GONE);
		labelsAnimationDuration = getResources().getInteger(R.integer.labels_animation_duration);
		leftOffset = getResources().getDimensionPixelSize(R.dimen.left_offset);
		cardWidth = getResources().getDimensionPixelSize(R.dimen.card_width);
		headerText = (TextView) findViewById(R.id.txtContainerHeader);
		headerText2 = (TextView) findViewById(R.id.txtContainerHeader2);
		// These starting positions match the resting state of the swap animation: the first label
		// is shown at leftOffset and the second sits transparent at cardWidth.
		headerText.setX(leftOffset);
		headerText2.setX(cardWidth);
		headerText2.setAlpha(0.0f);
		sideBarView = (WaveSideBarView) findViewById(R.id.side_view);

		drawerMenuButton = (ImageView) findViewById(R.id.imgLeftDrawerMenu);
		drawerMenuButton.setOnClickListener(this);

		enableSwitch = (SwitchCompat) findViewById(R.id.chkAppEnable);
		enableSwitch.setOnClickListener(this);

		// Defaults to enabled when the preference has never been written.
		enableSwitch.setChecked(LockerApp.prefs.getBoolean("prefIsAppEnabled", true));

		emptyView = (TextView) findViewById(R.id.txtEmptyView);
		emptyView.setVisibility(View.VISIBLE);

		enabledAppsList = (RecyclerView) findViewById(R.id.recyclerViewEnabledApps);
		enabledAppsList.setHasFixedSize(true);
		// Built vertical and then switched to horizontal, so the enabled apps scroll sideways.
		enabledLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
		enabledLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		enabledAppsList.setLayoutManager(enabledLayoutManager);

		allAppsList = (RecyclerView) findViewById(R.id.recyclerViewAllApps);
		allAppsLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
		allAppsLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		allAppsList.setLayoutManager(allAppsLayoutManager);
		sideBarView.setVisibility(View.GONE);
		sideBarView.setOnTouchLetterChangeListener(new SideBarListener(this));
		allAppsList.addOnScrollListener(new ScrollToggleListener(this));
		// On a fresh create enabledApps is still null at this point, so this call only clears the
		// handler. The loop gets posted by reloadEnabledApps from onResume once rows exist.
		startHeaderAnimation();
		enabledApps = BrightnessRule.loadAll(this);
		loadAppsTask = new LoadAppsTask();
		// The launcher scan runs off the main thread, and its progress dialog stays up until
		// onPostExecute.
		loadAppsTask.execute("");
		scheduleJob();
		// Until the user has clicked rate, the launch counter cycles through 0 to 4: a read of 4
		// resets it to 0, and any other value gets 1 added. The popup opens when the value read is
		// 3, so the reads go 0, 1, 2, 3 (popup), 4 (reset), 0, and the popup shows on every fifth
		// creation.
		boolean isClickedReview = LockerApp.prefs.getBoolean("isRateclicked", false);
		if (!isClickedReview) {
			int count = LockerApp.prefs.getInt("countofratingask", 0);
			if (count >= 4) {
				LockerApp.prefs.edit().putInt("countofratingask", DEFAULT_CODE).commit();
			} else {
				LockerApp.prefs.edit().putInt("countofratingask", count + 1).commit();
			}
			if (count == 3 && !LockerApp.prefs.getBoolean("isRateclicked", false)) {
				Intent intent = new Intent(HomeActivity.this, RatingPopupActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Reloaded on every resume, which also restarts the header loop.
		reloadEnabledApps();

		Intent intent = new Intent(this, PermissionActivity.class);
		// Without usage access, PermissionActivity opens and the service is neither started nor
		// stopped on this pass.
		if (!Permissions.hasUsageAccess(HomeActivity.this))
		{
			startActivity(intent);
		}
		else
		{
			Permissions.canWriteSettings(HomeActivity.this);
			enableSwitch.setChecked(LockerApp.prefs.getBoolean("prefIsAppEnabled", true));
			// The PIN check is skipped within 5000 ms of the last recorded success. With a success
			// stored at 10,000 and a clock of 14,000, the sum 15,000 is not below 14,000, so no
			// check runs; at 16,000 it does. A missing value counts as 0, so the check runs.
			if(LockerApp.prefs.getLong("lastPinSuccessInMIli", 0) + 5000L < System.currentTimeMillis()) {
				new PinRepository().getPinCode(HomeActivity.this).observe(HomeActivity.this, new PinCheckCallback(this));
			}
			updateLockerService();
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
  	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// The header loop reposts itself and the loading dialog belongs to this window, so both end
		// with the activity.
		handler.removeCallbacksAndMessages(null);
		loadAppsTask.progressDialog.dismiss();
	}

	// Registers SchedulingService as job id 1, to run once a day on a network that is not roaming
	// and to persist across reboots. Cancelling id 1 first replaces any earlier registration
	// rather than adding a second one. Below Lollipop nothing is scheduled.
	private void scheduleJob() {
		Context context = getApplicationContext();
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
			ComponentName serviceComponent = new ComponentName(context, SchedulingService.class);
			JobInfo.Builder builder = new JobInfo.Builder(1, serviceComponent);
			builder.setPeriodic(1000 * 60 * 60 * 24);  // 24h in milliseconds
			builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_NOT_ROAMING);
			builder.setPersisted(true);
			JobInfo job = builder.build();
			jobScheduler.cancel(job.getId());
			jobScheduler.schedule(job);
		}
	}

	// Makes the service match prefIsAppEnabled, with a missing value counting as true. On Android
	// O and later it is started as a foreground service, which then has to call startForeground
	// itself.
	public final void updateLockerService()
	{
		boolean isAppEnabled = LockerApp.prefs.getBoolean("prefIsAppEnabled", true);
		if (isAppEnabled)
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				startForegroundService(new Intent(HomeActivity.this, LockerService.class));
			} else {
				startService(new Intent(HomeActivity.this, LockerService.class));
			}
		}
		else
		{
			stopService(new Intent(HomeActivity.this, LockerService.class));
		}
	}

	// Restarts the header loop. All pending callbacks on the handler are dropped, so at most one
	// loop is queued, and a new one is posted only while enabledApps has rows; an empty list
	// therefore stops the loop.
	public final void startHeaderAnimation()
	{
		if (handler != null)
		{
			handler.removeCallbacksAndMessages(null);
		}

		if ((enabledApps != null) && (enabledApps.size() > 0))
		{
			handler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					if (hintText.equalsIgnoreCase("Long press to remove"))
					{
						hintText = "Long press to remove";
					}
					else
					{
						hintText = "Long press to remove";
					}
					TextView visibleText = null;
					TextView invisibleText = null;
					// The more opaque label is the one on screen; when the alphas are equal,
					// headerText2 is treated as the shown one.
					if (headerText.getAlpha() > headerText2.getAlpha())
					{
						visibleText = headerText;
						invisibleText = headerText2;
					}
					else
					{
						visibleText = headerText2;
						invisibleText = headerText;
					}

					// The incoming label jumps to x 0 and slides right to leftOffset while fading
					// in. The outgoing one slides to cardWidth while fading out, and both run over
					// labelsAnimationDuration.
					invisibleText.setX(0);
					invisibleText.setText(hintText);
					ObjectAnimator fadeIn = ObjectAnimator.ofFloat(invisibleText, "alpha", 1f);
					ObjectAnimator fadeOut = ObjectAnimator.ofFloat(visibleText, "alpha", 0f);
					ObjectAnimator slideInText = ObjectAnimator.ofFloat(invisibleText, "x", leftOffset);
					ObjectAnimator slideOutText = ObjectAnimator.ofFloat(visibleText, "x",
							cardWidth);
					AnimatorSet set = new AnimatorSet();
					set.playTogether(fadeIn, fadeOut, slideInText, slideOutText);
					set.setDuration(labelsAnimationDuration);
					set.start();
					// Reposting this same runnable keeps the swaps going every animationDelay ms
					// until the handler is cleared.
					handler.postDelayed(this, animationDelay);
				}
			}, animationDelay);
		}
	}
	// Reloads the rows and, when any exist, builds a fresh enabled-list adapter and shows the list
	// and header; with no rows, the empty text shows instead. It ends by restarting the header
	// loop, so the loop runs only while rows exist.
	public final void reloadEnabledApps()
	{
		enabledApps = BrightnessRule.loadAll(this);
		if ((enabledApps != null) && (enabledApps.size() > 0) && (enabledAppsList != null))
		{
			emptyView.setVisibility(View.GONE);
			enabledAppsList.setVisibility(View.VISIBLE);
			headerContainer.setVisibility(View.VISIBLE);
			enabledAppsAdapter = new EnabledAppsAdapter(enabledApps, enabledApps.size(),
					new ToggleClickListener(),this,new LongClickRemover());
			enabledAppsList.setAdapter(enabledAppsAdapter);

		}
		else
		{
			enabledAppsList.setVisibility(View.GONE);
			headerContainer.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		}
		startHeaderAnimation();
	}

	// Orders launcher entries by label with String.compareTo, which is case-sensitive: "Zoom"
	// sorts before "alarm" because 'Z' (90) is below 'a' (97). Entries whose label lookup failed
	// have an empty key and sort first.
	public class AppNameComparator implements Comparator
	{
		@Override
		public int compare(Object lhs, Object rhs)
		{
			StringPair entry1 = (StringPair) lhs;
			StringPair entry2 = (StringPair) rhs;
			return entry1.key.compareTo(entry2.key);
		}
	}

	// A long press on a card deletes its provider row and rebuilds both lists. The card's tag must
	// hold the numeric row id, or Integer.valueOf throws.
	public class LongClickRemover implements View.OnLongClickListener {

		@Override
		public boolean onLongClick(View v) {
			if (v.getId() == R.id.cardTop) {
				// This will be the unique row ID
				int view_id = Integer.valueOf(v.getTag().toString());

				// Perform remove operation in the database...
				HomeActivity.this.getContentResolver().delete(DBAppsContentProvider.CONTENT_URI,
						"_id=" + view_id, null);
				// The rows must be reloaded before the all-apps adapter is rebuilt, because that
				// adapter receives the fresh enabledApps.
				reloadEnabledApps();

				allAppsAdapter = new AllAppsAdapter(HomeActivity.this, allApps, allApps.size(),
						new ToggleClickListener(), enabledApps);
				allAppsList.setAdapter(allAppsAdapter);
			}
			// Returns true for every view, so the long press is always consumed.
			return true;
		}
	}

	// Handles the per-app switch in the all-apps list; the switch's tag holds the package name
	// that is matched against domainName.
	public class ToggleClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			if (v.getId() == R.id.chkEnable)
			{
				String appName = v.getTag().toString();
				SwitchCompat appToggler = (SwitchCompat) v;
				// If the lookup finds no PIN, a dialog asks for one and the switch is turned off;
				// a failed lookup shows a toast. The code below acts on the switch's state at the
				// moment it runs.
				new PinRepository().getPinCode(HomeActivity.this).observe(HomeActivity.this, new Observer<PinResult>() {
					@Override
					public void onChanged(PinResult pinResult) {
						if (pinResult != null && !(Boolean) pinResult.result) {

							AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
							builder.setTitle("Please create pincode");
							builder.setMessage("Please create pincode, and save it with you.\nIn case you miss it, you have to reinstall the app.");
							builder.setPositiveButton(android.R.string.yes, new PinCreateClickListener(HomeActivity.this));
							builder.setIcon(R.mipmap.ic_launcher);
							builder.create().show();
							appToggler.setChecked(false);
						}
						else if (pinResult != null && pinResult.error != null) {
							Toast.makeText(HomeActivity.this, "Can not get pin code info", Toast.LENGTH_SHORT).show();
						}
					}
				});
				// Switched off: removes the first entry whose name matches, ignoring case, from
				// the in-memory lists, then deletes every provider row for that package, not just
				// one.
				if (!appToggler.isChecked())
				{
					BrightnessRule removeEntry = null;
					for (BrightnessRule entry : enabledApps)
					{
						if (entry.domainName.equalsIgnoreCase(appName))
						{
							removeEntry = entry;
							break;
						}
					}
					if (removeEntry!= null) {
						enabledApps.remove(removeEntry);
						allAppsAdapter.items.remove(removeEntry);
					}

					Context context = HomeActivity.this;
					List<BrightnessRule> brightnessRules = BrightnessRule.loadForDomain(context, appName);
					if (brightnessRules.size() > 0) {
						for (BrightnessRule rule: brightnessRules) {
							context.getContentResolver().delete(DBAppsContentProvider.CONTENT_URI,
									"_id=" + rule.rowId,
									null);
						}
					}
					reloadEnabledApps();
				}
				else
				{
					// Switched on: a row is inserted only when the package has none, so repeated
					// clicks add no duplicates. New rows carry an empty status and app name, auto
					// brightness 0 and level 200.
					List<BrightnessRule> brightnessRules = BrightnessRule.loadForDomain(HomeActivity.this, appName);
					if (brightnessRules.size() == 0) {

						Context context = HomeActivity.this;
						ContentValues values = new ContentValues();
						values.put("_statusflag", "");
						values.put("_domainname", appName);
						values.put("_appname", "");
						values.put("_isautobrightness", 0);
						values.put("_brightnesslevel", 200);
						ContentUris.parseId(context.getContentResolver().insert(
								DBAppsContentProvider.CONTENT_URI, values));

						// The enabled list is reloaded only after an insert; when a row already
						// exists, the list is left unchanged.
						reloadEnabledApps();
					}
				}
			}
		}
	}

	// onPreExecute and onPostExecute run on the main thread and doInBackground on a worker thread.
	// The adapter built at the end needs allApps sorted and enabledApps loaded by the background
	// step.
	public class LoadAppsTask extends AsyncTask<String, String, Object>
	{
		public ProgressDialog progressDialog;
		public String result = "";

		@Override
		public void onPreExecute()
		{
			progressDialog = ProgressDialog.show(HomeActivity.this, "Please wait",
					"Loading all apps...");
		}

		@Override
		public void onProgressUpdate(String... values)
		{

		}

		@Override
		public Object doInBackground(String... arr)
		{
			List<PackageInfo> packages = new ArrayList<>();
			Intent main = new Intent(Intent.ACTION_MAIN, null);
			List<ResolveInfo> launchables;
			main.addCategory(Intent.CATEGORY_LAUNCHER);
			main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
					Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			// Returns one result per launcher activity, so a package with two launcher activities
			// yields two entries.
			launchables = getPackageManager().queryIntentActivities(main, 0);

			ArrayList<StringPair> apps = new ArrayList<StringPair>();
			for (ResolveInfo app : launchables)
			{
				ActivityInfo ai = app.activityInfo;

				StringPair newApp = new StringPair();
				newApp.value = ai.applicationInfo.packageName;

				final PackageManager pManager = HomeActivity.this.getPackageManager();
				// If the label lookup fails, the name stays empty and the entry is still added.
				String appName = "";
				try {
					ApplicationInfo aInfo = pManager.getApplicationInfo(newApp.value, 0);
					if (aInfo != null) {
						appName = pManager.getApplicationLabel(aInfo).toString();
					}
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				newApp.key = appName;
				apps.add(newApp);
			}
			// allApps is replaced as a whole and then sorted; enabledApps is reloaded so the
			// adapter sees the current rows.
			allApps = apps;

			Collections.sort(allApps, new AppNameComparator());
			enabledApps = BrightnessRule.loadAll(HomeActivity.this);
			return result;
		}

		@Override
		public void onPostExecute(Object result)
		{
			progressDialog.dismiss();
			allAppsAdapter = new AllAppsAdapter(HomeActivity.this, allApps, allApps.size(),
					new ToggleClickListener(), enabledApps);
			allAppsList.setAdapter(allAppsAdapter);
		}
	}

	// Shows or hides the side bar from scroll deltas. Example while hidden, with dy 10 on each
	// call: scrollOffset goes 10, 20, 30, and the fourth call sees 30 > 25, slides the bar to x 0,
	// resets the count and marks the bar shown. Hiding slides the bar right by its own width after
	// more than 25 px of upward scrolling.
	public abstract class ScrollListener extends RecyclerView.OnScrollListener {
		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy)
		{
			if (sideBarHidden && scrollOffset > 25)
			{
				sideBarView.setVisibility(View.VISIBLE);
				sideBarView.animate()
						.translationX(0f)
						.setInterpolator(new DecelerateInterpolator(2f))
						.start();
				scrollOffset = 0;
				sideBarHidden = false;
			}
			else if (!sideBarHidden && scrollOffset < -25)
			{
				sideBarView.animate()
						.translationX(sideBarView.getWidth())
						.setInterpolator(new AccelerateInterpolator(2f))
						.start();
				scrollOffset = 0;
				sideBarHidden = true;
			}
			// Deltas that would not change the bar's state are dropped rather than subtracted.
			if ((sideBarHidden && dy > 0) || (!sideBarHidden && dy < 0))
			{
				scrollOffset += dy;
			}
		}
	}
}
