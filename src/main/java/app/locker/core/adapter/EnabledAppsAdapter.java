/*
 * Binds one row per rule, using the package manager for the icon and label. The card carries the
 * rule's rowId for the shared long-press remover, and the switch carries the package name for the
 * shared toggle listener.
 */
package app.locker.core.adapter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.brightness.BrightnessRule;

import com.draritro.simpleapplocker.R;

import java.util.List;

/**
 * The strip of locked apps: one card per rule, tagged with its row id and removed by a long
 * press; its checked switch is tagged with the package name.
 */
public class EnabledAppsAdapter extends RecyclerView.Adapter<EnabledAppsAdapter.Holder> {
	private List<BrightnessRule> rules;
	/**
	 * The row count comes from this number, not from rules.size(), so rules must hold at least
	 * count entries.
	 */
	private int count;
	private View.OnClickListener toggleListener;
	private Context context;
	private View.OnLongClickListener remover;

	public EnabledAppsAdapter(List<BrightnessRule> rules, int count,
			View.OnClickListener toggleListener, Context context, View.OnLongClickListener remover) {
		this.rules = rules;
		this.count = count;
		this.toggleListener = toggleListener;
		this.context = context;
		this.remover = remover;
	}

	@Override
	public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new Holder(LayoutInflater.from(context).inflate(R.layout.item_enabled_app, parent, false));
	}

	@Override
	public void onBindViewHolder(Holder holder, int position) {
		BrightnessRule rule = rules.get(position);
		PackageManager pm = context.getPackageManager();
		try {
			// One lookup gives both icon and label.
			ApplicationInfo info = pm.getApplicationInfo(rule.domainName, 0);
			holder.icon.setImageDrawable(pm.getApplicationIcon(info));
			holder.name.setText(pm.getApplicationLabel(info));
		} catch (PackageManager.NameNotFoundException e) {
			holder.icon.setImageDrawable(null);
			// For a package that is not installed, the row falls back to the raw package name and
			// no icon.
			holder.name.setText(rule.domainName);
		}
		// The remover reads this tag to know which stored row to delete.
		holder.card.setTag(rule.rowId);
		holder.card.setOnLongClickListener(remover);
		holder.toggle.setTag(rule.domainName);
		// Always checked, since every row here is an existing rule; unchecking is handled by the
		// toggle listener.
		holder.toggle.setChecked(true);
		holder.toggle.setOnClickListener(toggleListener);
	}

	@Override
	public int getItemCount() {
		return count;
	}

	/**
	 * Looks up the card and its child views once per holder.
	 */
	public static class Holder extends RecyclerView.ViewHolder {
		final View card;
		final ImageView icon;
		final TextView name;
		final SwitchCompat toggle;

		public Holder(View view) {
			super(view);
			card = view.findViewById(R.id.cardTop);
			icon = (ImageView) view.findViewById(R.id.imgAppIcon);
			name = (TextView) view.findViewById(R.id.txtAppName);
			toggle = (SwitchCompat) view.findViewById(R.id.chkEnable);
		}
	}
}
