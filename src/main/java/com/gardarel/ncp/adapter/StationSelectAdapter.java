/*
 * Lists the delivery stations for selection. Each row shows a station name, plus a marker on the
 * row whose id matches the "stationId" stored in App.dataSharedPreferences. Rows are recycled
 * through a ListViewHolder kept as the view's tag, so a row is inflated only when there is no view
 * to reuse.
 */
package com.gardarel.ncp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardarel.ncp.R;
import com.gardarel.ncp.app.App;
import com.gardarel.ncp.vo.Station;

import java.util.List;

/**
 * 全部配送站
 */
public class StationSelectAdapter extends BaseAdapter{
	private LayoutInflater layoutInflater;
	private List<Station> ls;
	
	public StationSelectAdapter(Context context,List<Station> ls){
		layoutInflater=LayoutInflater.from(context);
		this.ls=ls;
	}
	
	public int getCount() {
		return ls.size();
	}

	public Object getItem(int position) {
		return ls.get(position);
	}

	public long getItemId(int position) {
		return Long.valueOf(ls.get(position).getStationId());
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ListViewHolder lvHolder=null;
		if(convertView==null){
			convertView=layoutInflater.inflate(R.layout.stationselect_item, null);
			lvHolder=new ListViewHolder();
			lvHolder.stationName=(TextView) convertView.findViewById(R.id.station_name);
			lvHolder.stationSelected=(ImageView) convertView.findViewById(R.id.station_selected);
			convertView.setTag(lvHolder);
		}else{
			lvHolder=(ListViewHolder) convertView.getTag();
		}
		
		lvHolder.stationName.setText(ls.get(position).getStationName());
		
		
		// The stored selection is read again on every row bind, with "440300" as the fallback when
		// nothing is stored. App.onCreate writes that same value on each start, so that station is
		// marked at first.
		if(App.dataSharedPreferences.getString("stationId", "440300").equals(ls.get(position).getStationId())){
			lvHolder.stationSelected.setVisibility(View.VISIBLE);
		}else{
			lvHolder.stationSelected.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	/**
	 * Keeps the row's two child views so that a reused row skips findViewById.
	 */
	class ListViewHolder{
		TextView stationName;
		ImageView stationSelected;
	}
}
