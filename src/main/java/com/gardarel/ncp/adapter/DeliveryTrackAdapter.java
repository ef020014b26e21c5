/*
 * Shows delivery tracking entries as a list headed by one fixed row whose texts come from string
 * resources. Each position after 0 maps to entry position - 1, and the last row is drawn in the
 * price color. Each row view remembers its layout's original text colors so a recycled row can be
 * reset before binding.
 */
package com.gardarel.ncp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.content.res.ColorStateList;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gardarel.ncp.R;
import com.gardarel.ncp.vo.Track;

import java.util.List;

public class DeliveryTrackAdapter extends BaseAdapter {
	private List<Track> ls;
	private LayoutInflater layoutInflater;
	private Context mContext;

	public DeliveryTrackAdapter(Context context, List<Track> ls) {
		layoutInflater = LayoutInflater.from(context);
		this.ls = ls;
		mContext = context;
	}

	@Override
	public int getCount() {
		// One extra row for the header: 3 entries give a count of 4, with positions 1 to 3 showing
		// entries 0 to 2.
		return ls.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// Position 0 is the header and has no data object, so it returns null.
		return position == 0 ? null : ls.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListViewHolder lvHolder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.track_item, null);
			lvHolder = new ListViewHolder();
			lvHolder.trackTime = (TextView) convertView
					.findViewById(R.id.track_time);
			lvHolder.trackInfo = (TextView) convertView
					.findViewById(R.id.track_info);
			// Saves the layout's original text colors when the row is first inflated, before any
			// highlight is applied.
			lvHolder.trackTimeColors = lvHolder.trackTime.getTextColors();
			lvHolder.trackInfoColors = lvHolder.trackInfo.getTextColors();
			convertView.setTag(lvHolder);
		} else {
			lvHolder = (ListViewHolder) convertView.getTag();
		}
		// Restores the saved colors on every bind; without this, a recycled view that once showed
		// the highlighted last row would keep that color at another position.
		lvHolder.trackTime.setTextColor(lvHolder.trackTimeColors);
		lvHolder.trackInfo.setTextColor(lvHolder.trackInfoColors);
		if (position == 0) {
			lvHolder.trackTime.setText(mContext
					.getString(R.string.text_deal_time));
			lvHolder.trackInfo.setText(mContext
					.getString(R.string.text_deal_info));
		} else {
			lvHolder.trackTime.setText(ls.get(position - 1).getTrackTime());
			lvHolder.trackInfo.setText(ls.get(position - 1).getTrackInfo());
			// With 3 entries getCount is 4, so only position 3, the last entry, gets the price
			// color; with no entries only the header shows and nothing is highlighted.
			if (position == this.getCount()-1) {
				lvHolder.trackTime.setTextColor(mContext.getResources()
						.getColor(R.color.price_color));
				lvHolder.trackInfo.setTextColor(mContext.getResources()
						.getColor(R.color.price_color));
			}
		}

		return convertView;
	}

	class ListViewHolder {
		TextView trackTime;
		TextView trackInfo;
		ColorStateList trackTimeColors;
		ColorStateList trackInfoColors;
	}
}
