/*
 * Builds ViewPager pages from a list of ImageViews that the caller supplies, one page per view. A
 * page is added to the container when it is instantiated and removed when it is destroyed. The
 * view itself is the key the pager keeps for that page.
 */
package com.gardarel.ncp.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * 说明：首页顶部轮播广告的适配器，每页一张图片
 */
public class IndexTopAdvAdapter extends PagerAdapter {

	/** 广告图片 */
	private List<ImageView> list;

	public IndexTopAdvAdapter(Context context, List<ImageView> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// This works because instantiateItem returns the page view itself as the key.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = list.get(position);
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
