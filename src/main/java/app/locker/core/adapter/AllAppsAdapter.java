/*
 * Binds label and package pairs to switch rows. Each switch's state is found by searching the rule
 * list for its package, and every switch reports clicks to one shared listener that tells rows
 * apart by the tag.
 */
package app.locker.core.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.brightness.BrightnessRule;
import app.brightness.StringPair;

import com.draritro.simpleapplocker.R;

import java.util.List;

/**
 * One row per launcher app: icon, label and a lock switch tagged with the package name, checked
 * when a rule exists for that package.
 */
public class AllAppsAdapter extends RecyclerView.Adapter<AllAppsAdapter.Holder> {
	private Context context;
	private List<StringPair> apps;
	/**
	 * The row count comes from this number, not from apps, so apps must hold at least count
	 * entries or binding fails on get.
	 */
	private int count;
	private View.OnClickListener toggleListener;
	/**
	 * Public, so the owner can swap the rule list; rows only show the change once they are bound
	 * again.
	 */
	public List<BrightnessRule> items;

	public AllAppsAdapter(Context context, List<StringPair> apps, int count,
			View.OnClickListener toggleListener, List<BrightnessRule> items) {
		this.context = context;
		this.apps = apps;
		this.count = count;
		this.toggleListener = toggleListener;
		this.items = items;
	}

	@Override
	public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new Holder(LayoutInflater.from(context).inflate(R.layout.item_all_app, parent, false));
	}

	@Override
	public void onBindViewHolder(Holder holder, int position) {
		StringPair app = apps.get(position);
		try {
			holder.icon.setImageDrawable(context.getPackageManager().getApplicationIcon(app.value));
		} catch (PackageManager.NameNotFoundException e) {
			// An app that is no longer installed shows no icon but keeps its row.
			holder.icon.setImageDrawable(null);
		}
		holder.name.setText(app.key);
		// This is a linear search for every bound row, and the package matches a rule's domainName
		// ignoring case, so "a.B" matches "a.b".
		boolean locked = false;
		for (BrightnessRule rule : items) {
			if (rule.domainName.equalsIgnoreCase(app.value)) {
				locked = true;
				break;
			}
		}
		// Tag, checked state and listener are all set on every bind, because a recycled holder
		// still carries the previous row's values.
		holder.toggle.setTag(app.value);
		holder.toggle.setChecked(locked);
		holder.toggle.setOnClickListener(toggleListener);
	}

	@Override
	public int getItemCount() {
		return count;
	}

	/**
	 * Looks up the row's views once, so binding does no view lookups.
	 */
	public static class Holder extends RecyclerView.ViewHolder {
		final ImageView icon;
		final TextView name;
		final SwitchCompat toggle;

		public Holder(View view) {
			super(view);
			icon = (ImageView) view.findViewById(R.id.imgAppIcon);
			name = (TextView) view.findViewById(R.id.txtAppName);
			toggle = (SwitchCompat) view.findViewById(R.id.chkEnable);
		}
	}
}
