/*
 * Measures the grid at its full content height rather than a scrolling viewport.
 */
package com.gardarel.ncp.baseview;

import android.content.Context;
import android.widget.GridView;

/**
 * 说明：按全部内容高度测量的GridView，可放在ScrollView等滚动布局中显示全部项
 */
public class MyGridView extends GridView {

	public MyGridView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The size is shifted by 2 because MeasureSpec keeps the mode in the top two bits, so the
		// size must fit the other 30. AT_MOST with this huge bound lets GridView report the height
		// of all its rows.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
