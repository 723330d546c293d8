/*
 * Shows a page in a WebView under a title bar. It loads the "url" extra when present and otherwise
 * renders the "message" extra as HTML. The title-bar button and the system back key both go
 * through onBackPressed, which steps back through the WebView history before leaving the screen.
 */
package com.belmedor.zhengzhouxing.activity.custombus;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.belmedor.zhengzhouxing.activity.R;
import com.belmedor.zhengzhouxing.base.ActivityStackControlUtil;
import com.belmedor.zhengzhouxing.base.BaseActivity;
import com.belmedor.zhengzhouxing.util.StringUtils;

/**
 * 网页：打开 url，没有 url 时显示 message 内容
 */
public class WebActivity extends BaseActivity {
    private WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStackControlUtil.setMyCustombus(this);
        setContentView(R.layout.activity_web);
        ((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("title"));
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        webView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra("url");
        if (!StringUtils.isEmptyString(url)) {
            webView.loadUrl(url);
        } else {
            // Fallback when there is no url: the message extra is rendered as UTF-8 HTML.
            webView.loadDataWithBaseURL(null, getIntent().getStringExtra("message"), "text/html", "utf-8", null);
        }
    }

    @Override
    public void onBackPressed() {
        // Each press pops one page of in-view history; only when there is none left does the
        // default handler finish the activity.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
