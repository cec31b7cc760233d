/*
 * Feeds a ListView of payment channels from a list of PayChannelItem entries. Each row is inflated
 * from the layout resource found by name, "xt_pay_dialog_item", and shows the item's icon and
 * label. A ViewHolder stored as the view's tag keeps the two child views, so recycled rows skip
 * the findViewById lookups.
 */
package cn.midedor.sdk.v20.pay;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.midedor.core.utils.ViewUtil;

import java.util.List;

public class PayChannelAdapter extends BaseAdapter {

	private Activity activity;

	private List<PayChannelItem> items;

	public PayChannelAdapter(Activity activity, List<PayChannelItem> items) {
		this.activity = activity;
		this.items = items;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int pos) {
		// Returns the position boxed as an Integer, not the PayChannelItem; callers that need the
		// entry must index into the list themselves.
		return pos;
	}

	@Override
	public long getItemId(int pos) {
		// The row id is the channel id of the item's PayWay, so click listeners receive that id;
		// an item whose PayWay is null throws here.
		return items.get(pos).getPayWay().getPayChannelId();
	}

	@Override
	public View getView(int pos, View view, ViewGroup parent) {
		ViewHolder holder = null;
		// Inflates and looks up child views only when no recycled view is passed in.
		if (view == null) {
			view = LayoutInflater.from(activity).inflate(ViewUtil.findLayoutByName(activity, "xt_pay_dialog_item"), parent, false);
			holder = new ViewHolder();
			holder.icon = (ImageView) view.findViewById(ViewUtil.findIDByName(activity, "item_iv"));
			holder.label = (TextView) view.findViewById(ViewUtil.findIDByName(activity, "item_tv"));
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		PayChannelItem item = items.get(pos);
		holder.icon.setImageResource(item.getIconRes());
		holder.label.setText(item.getLabel());
		return view;
	}

	class ViewHolder {
		ImageView icon;
		TextView label;
	}
}
