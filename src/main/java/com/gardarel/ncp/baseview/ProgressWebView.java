/*
 * Adds a thin horizontal ProgressBar as a child pinned to the WebView's top-left corner, plus its
 * own WebChromeClient. That client shows the bar at the current progress and hides it at 100.
 * Calling setWebChromeClient again from outside replaces this client and stops the bar updates.
 */
package com.gardarel.ncp.baseview;

import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.gardarel.ncp.R;

/**
 * 说明：顶部带加载进度条的WebView，进度由WebChromeClient更新，加载完成后隐藏
 */
@SuppressWarnings("deprecation")
public class ProgressWebView extends WebView {
	/** 顶部进度条 */
	private ProgressBar progressbar;

	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		progressbar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		// Converts 3dp to pixels, rounded: density 3.0 gives 9.5, truncated to 9 px.
		int height = (int) (3 * context.getResources().getDisplayMetrics().density + 0.5f);
		// WebView's LayoutParams take width, height and an x, y position, here fixed at 0, 0.
		progressbar.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, height, 0, 0));
		Drawable progress = new ClipDrawable(new ColorDrawable(context.getResources().getColor(R.color.progressbar_progress)),
				Gravity.LEFT, ClipDrawable.HORIZONTAL);
		LayerDrawable layers = new LayerDrawable(new Drawable[] {
				new ColorDrawable(context.getResources().getColor(R.color.progressbar_background)), progress });
		// These ids tell the ProgressBar which layer is the track and which one to clip by the
		// progress level.
		layers.setId(0, android.R.id.background);
		layers.setId(1, android.R.id.progress);
		progressbar.setProgressDrawable(layers);
		addView(progressbar);
		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (newProgress == 100) {
					progressbar.setVisibility(View.GONE);
				} else {
					progressbar.setVisibility(View.VISIBLE);
					progressbar.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
	}
}
