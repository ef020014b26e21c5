/*
 * Lists promotion entries, each with a title, creation time, content and up to three thumbnails
 * built in code. The thumbnail size is worked out once in the constructor from the screen width.
 * Each thumbnail sends message 3 with its url to the handler when clicked.
 */
package com.gardarel.ncp.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardarel.ncp.R;
import com.gardarel.ncp.app.App;
import com.gardarel.ncp.util.ObjectUtil;
import com.gardarel.ncp.util.Tools;
import com.gardarel.ncp.vo.SaleInfo;

import java.util.List;

public class SaleInfoListAdapter extends BaseAdapter {

	private List<SaleInfo> list;
	private LayoutInflater mInflater;
	private Handler handler;
	private SaleInfo saleInfo;
	private Activity activity;
	private LinearLayout.LayoutParams ivpParams;
	private int imgWidth;
	private int margin;
	private Bundle bundle;

	public SaleInfoListAdapter(Activity activity, List<SaleInfo> list,
			Handler handler) {
		this.list = list;
		this.handler = handler;
		this.activity = activity;
		mInflater = LayoutInflater.from(activity);
		// Three equal squares share the screen width minus 56 dp. For example, if dip2px turns 56
		// into 168 px, a 1080 px wide screen gives (1080 − 168) / 3 = 304 px per side.
		imgWidth = (Tools.getSceenInfo(activity)[0] - Tools.dip2px(activity, 56))
				/ 3;
		margin = Tools.dip2px(activity, 10);
	}

	public void addPage(List<SaleInfo> list) {
		if (ObjectUtil.isNotEmpty(list)) {
			this.list.addAll(list);
		}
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
		return list.get(position).getPromotionsid();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		saleInfo = list.get(position);
		ViewHolder vHolder;
		if (convertView == null) {
			vHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.saleinfo_list_item, null);
			vHolder.tvSaleinfoTitle = (TextView) convertView
					.findViewById(R.id.tv_saleinfo_title);
			vHolder.tvSaleinfoCreatetime = (TextView) convertView
					.findViewById(R.id.tv_saleinfo_createtime);
			vHolder.tvSaleinfoContent = (TextView) convertView
					.findViewById(R.id.tv_saleinfo_content);
			vHolder.llThumbs = (LinearLayout) convertView
					.findViewById(R.id.ll_thumbs);
			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}
		// 标题
		vHolder.tvSaleinfoTitle.setText(saleInfo.getTitle());
		// 时间
		vHolder.tvSaleinfoCreatetime.setText(saleInfo.getCreatetime());
		// 内容
		vHolder.tvSaleinfoContent.setText(saleInfo.getContent());
		// The thumbnail row is emptied on both paths, because a recycled row would otherwise keep
		// the previous entry's images. At most the first three urls are used, so five thumbs yield
		// three views and two thumbs yield two.
		if (ObjectUtil.isNotEmpty(saleInfo.getThumbs())) {
			vHolder.llThumbs.removeAllViews();
			int count = 3;
			if (saleInfo.getThumbs().size() > 3) {
				count = 3;
			} else {
				count = saleInfo.getThumbs().size();
			}
			for (int i = 0; i < count; i++) {
				vHolder.llThumbs.addView(getThumbs(i, saleInfo.getThumbs().get(
						i)));
			}
		} else {
			vHolder.llThumbs.removeAllViews();
		}
		return convertView;
	}

	/**
	 * Builds one square thumbnail, imgWidth on each side. Position 2 is the third and last one and
	 * gets no right margin, while the others get the 10 dp gap. The url is kept as the view's tag,
	 * and the click handler sends it as message 3's obj.
	 */
	private ImageView getThumbs(int position, String url) {
		ImageView imageView = new ImageView(activity);
		imageView.setBackgroundResource(R.drawable.background_corners);
		imageView.setPadding(Tools.dip2px(activity, 1),
				Tools.dip2px(activity, 1), Tools.dip2px(activity, 1),
				Tools.dip2px(activity, 1));
		// A new params object is made for each thumbnail, so every view keeps its own margins even
		// though ivpParams is a shared field.
		ivpParams = new LinearLayout.LayoutParams(imgWidth, imgWidth);
		if (position == 2) {
			ivpParams.setMargins(0, 0, 0, 0);
		} else {
			ivpParams.setMargins(0, 0, margin, 0);
		}
		imageView.setLayoutParams(ivpParams);
		App.mImageWorker.loadBitmap("http://203.0.113.10:82/" + url + "?w=300",
				imageView);
		imageView.setTag(url);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = handler.obtainMessage();
				msg.obj = v.getTag().toString();
				msg.what = 3;
				handler.sendMessage(msg);
			}
		});
		return imageView;
	}

	static class ViewHolder {
		TextView tvSaleinfoTitle;
		TextView tvSaleinfoCreatetime;
		TextView tvSaleinfoContent;
		LinearLayout llThumbs;
	}
}
