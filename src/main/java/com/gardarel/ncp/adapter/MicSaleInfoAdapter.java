/*
 * Lists sales records in mic_sale_item rows, each with a title, a date and a delete icon. The
 * adapter removes nothing itself. A delete click reports the row position to an OnDeleteListener
 * registered through setOnDeleteListener, and while none is registered, clicks are ignored.
 * addPage appends further records to the list.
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
import com.gardarel.ncp.util.ObjectUtil;
import com.gardarel.ncp.vo.MicSaleInfo;

import java.util.List;

/**
 * 销售记录信息显示列表
 */
public class MicSaleInfoAdapter extends BaseAdapter{

	private LayoutInflater layoutInflater;
	private List<MicSaleInfo> mList;

	/**
	 * Optional; it stays null until setOnDeleteListener is called.
	 */
	private OnDeleteListener onDeleteListener;

	public OnDeleteListener getOnDeleteListener() {
		return onDeleteListener;
	}

	public void setOnDeleteListener(OnDeleteListener onDeleteListener) {
		this.onDeleteListener = onDeleteListener;
	}

	public MicSaleInfoAdapter(Context context, List<MicSaleInfo> list){
		this.layoutInflater = LayoutInflater.from(context);
		this.mList = list;
	}
	
	public void addPage(List<MicSaleInfo> list){
		// Null or empty pages are ignored; otherwise records are appended in order.
		if(ObjectUtil.isNotEmpty(list)){
			mList.addAll(list);
		}
	}
	
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the record's own id.
		return mList.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListViewHolder lvHolder;
		if(convertView == null){
			convertView = layoutInflater.inflate(R.layout.mic_sale_item, null);
			lvHolder = new ListViewHolder();
			lvHolder.txtSaleTitle = (TextView)convertView.findViewById(R.id.txtSaleTitle);
			lvHolder.txtSaleDate = (TextView)convertView.findViewById(R.id.txtSaleDate);
			lvHolder.imgDelete = (ImageView)convertView.findViewById(R.id.imgDelete);
			convertView.setTag(lvHolder);
		}else{
			lvHolder = (ListViewHolder)convertView.getTag();
		}
		MicSaleInfo saleTemp = mList.get(position);
		lvHolder.txtSaleTitle.setText(saleTemp.getTitle());
		lvHolder.txtSaleDate.setText(saleTemp.getSaleDate());
		// 删除按钮记录所在行的位置
		lvHolder.imgDelete.setTag(position);
		lvHolder.imgDelete.setOnClickListener(
				new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Clicks on an icon that is not visible, or with no listener registered,
						// do nothing.
						if(v.getVisibility() != View.VISIBLE
								|| onDeleteListener == null){
							return;
						}
						Integer pos = (Integer)v.getTag();
						// The listener receives the adapter position stored on the icon at bind
						// time.
						onDeleteListener.delete(pos);
					}
				}
				);
		return convertView;
	}
	
	class ListViewHolder{
		TextView txtSaleTitle;
		TextView txtSaleDate;
		ImageView imgDelete;
	}
	
	/**
	 * Callback for delete clicks; it receives the adapter position of the tapped row.
	 */
	public interface OnDeleteListener{
		void delete(int position);
	}
}
