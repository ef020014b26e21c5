/*
 * Shows the available payment methods as one stacked card of rows, each with a check box, name and
 * logo. getView chooses each row's background and margins from its position so the first, middle
 * and last rows join into one rounded block, and it pre-checks the first row. Every bound check
 * box gets a fresh id and is appended to checkBoxs; a click sends that whole collected list plus
 * the clicked box's id to the owner's Handler, which is left to update the selection.
 */
package com.gardarel.ncp.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardarel.ncp.R;
import com.gardarel.ncp.util.DateUtil;
import com.gardarel.ncp.util.Tools;
import com.gardarel.ncp.vo.PayInfo;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class PayListAdapter extends BaseAdapter {

	/**
	 * Each getView call creates a new instance for its row and sets its margins before
	 * assigning it.
	 */
	private LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	private LayoutInflater layoutInflater;
	private Context context;
	private PayInfo payInfo;
	private Handler handler;
	private List<PayInfo> list;
	/**
	 * Grows by one entry on every getView call, so a recycled check box can appear in it more than
	 * once; nothing here clears it.
	 */
	private List<CheckBox> checkBoxs;
	
	/**构造函数*/
	public PayListAdapter(Context context,Handler handler,List<PayInfo> list){
		layoutInflater = LayoutInflater.from(context);
		this.context = context;
		this.handler = handler;
		this.list = list;
		checkBoxs = new LinkedList<CheckBox>();
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		payInfo = list.get(position);
		ListViewHolder lvHolder;
		if(convertView == null){
			convertView = layoutInflater.inflate(R.layout.pay_item, null);
			lvHolder = new ListViewHolder();
			lvHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
			lvHolder.payname = (TextView) convertView.findViewById(R.id.payname);
			lvHolder.paylogo = (ImageView) convertView.findViewById(R.id.paylogo);
			lvHolder.line = (LinearLayout) convertView.findViewById(R.id.line);
			convertView.setTag(lvHolder);
		}else{
			lvHolder = (ListViewHolder) convertView.getTag();
		}
		
		layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// With one method the row gets the fully rounded background and is checked. With three,
		// row 0 gets the top-corner background and is checked, row 1 the middle one and row 2 the
		// bottom one; rows after the first use a -2dp top margin so their edges overlap the row
		// above.
		if(list.size()==1){
			layoutParams.setMargins(Tools.dip2px(context, 10), 0, Tools.dip2px(context, 10), 0);
			lvHolder.line.setBackgroundResource(R.drawable.round_bg);
			lvHolder.checkBox.setChecked(true);
		} else if(position==0){
			layoutParams.setMargins(Tools.dip2px(context, 10), 0, Tools.dip2px(context, 10), 0);
			lvHolder.line.setBackgroundResource(R.drawable.selector_white_top_corner);
			lvHolder.checkBox.setChecked(true);
		} else if (position==list.size()-1) {
			layoutParams.setMargins(Tools.dip2px(context, 10), Tools.dip2px(context, -2), Tools.dip2px(context, 10), 0);
			lvHolder.line.setBackgroundResource(R.drawable.selector_white_bottom_corner);
		} else {
			layoutParams.setMargins(Tools.dip2px(context, 10), Tools.dip2px(context, -2), Tools.dip2px(context, 10), 0);
			lvHolder.line.setBackgroundResource(R.drawable.selector_white_middle_no_corner);
		}
		
		// The fresh id lets the handler match the clicked box, sent as "id", against the entries
		// in checkBoxs.
		lvHolder.checkBox.setId(DateUtil.getTimeId());
		checkBoxs.add(lvHolder.checkBox);
		lvHolder.line.setLayoutParams(layoutParams);
		
		
		lvHolder.payname.setText(payInfo.getPay_name());
		// The logo is applied as the view's background from the resource id held in PayInfo.
		lvHolder.paylogo.setBackgroundResource(payInfo.getResourceid());
		lvHolder.checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				// The cast succeeds because the list is a LinkedList; the handler receives the
				// bundle through getData with what set to 2.
				bundle.putSerializable("checkboxs", (Serializable)checkBoxs);
				bundle.putLong("id", v.getId());
				Message message = Message.obtain();
				message.setData(bundle);
				message.what = 2;
				handler.sendMessage(message);
			}
		});
		
		return convertView;
	}
	
	class ListViewHolder{
		CheckBox checkBox;
		TextView payname;
		ImageView paylogo;
		LinearLayout line;
	}
}
