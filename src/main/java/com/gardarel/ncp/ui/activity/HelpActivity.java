/*
 * Shows a fixed help web page in a ProgressWebView, with a progress dialog that stays open until
 * the page finishes loading. Links open inside the same view, and Back steps through the view's
 * history until the starting page is reached, then leaves the activity.
 */
package com.gardarel.ncp.ui.activity;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.gardarel.ncp.R;
import com.gardarel.ncp.baseview.BaseActivity;
import com.gardarel.ncp.baseview.ProgressWebView;
import com.gardarel.ncp.util.ProgressDialogUtil;
import com.gardarel.ncp.util.Tools;

/**
 * 帮助页面
 */
public class HelpActivity extends BaseActivity {
    private ProgressWebView wvHelp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_help);

        wvHelp = (ProgressWebView) findViewById(R.id.wv_help);
        //设置WebView基本属性
        WebSettings settings = wvHelp.getSettings();
        settings.setDefaultTextEncodingName("UTF-8");//设置默认编码
        settings.setSupportZoom(false);//禁止网页缩放
        settings.setLoadWithOverviewMode(true);//使用Overview Mode加载方式(让Webview自动调整到屏幕的宽度)

        // The dialog opens before loading starts and is hidden by onPageFinished, which runs after
        // every page load, including followed links.
        Tools.openTipDialog(this);
        wvHelp.loadUrl("http://www.store.example/help/app_help/");
        wvHelp.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading inside the same view keeps link navigation in the app and builds the
                // history that onBackPressed walks through.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                ProgressDialogUtil.hideDialog();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back goes back through web history only when there is history and the current page is
        // not the starting page; otherwise it leaves the activity.
        if (wvHelp.canGoBack() && !wvHelp.getUrl().equals("http://www.store.example/help/app_help/")) {
            wvHelp.goBack();
        } else {
            super.onBackPressed();
        }
    }

}
