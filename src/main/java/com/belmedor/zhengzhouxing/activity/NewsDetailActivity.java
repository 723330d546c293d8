/*
 * Shows one notice: its title from the MessageItem passed as "massageItem", and its body loaded in
 * a WebView from the notice URL with the item's nid as a query parameter.
 */
package com.belmedor.zhengzhouxing.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.belmedor.zhengzhouxing.base.ActivityStackControlUtil;
import com.belmedor.zhengzhouxing.base.BaseActivity;
import com.belmedor.zhengzhouxing.info.MessageItem;
import com.belmedor.zhengzhouxing.util.ServerURL;

/**
 * 公告详情：公告页面 url_toNewNotice
 */
public class NewsDetailActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStackControlUtil.setMyTheme(this);
        setContentView(R.layout.activity_web);
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        MessageItem item = (MessageItem) getIntent().getSerializableExtra("massageItem");
        ((TextView) findViewById(R.id.tv_title)).setText(item.getNtitle());
        WebView webView = (WebView) findViewById(R.id.webView);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        webView.setWebViewClient(new WebViewClient());
        // For example, a nid of 42 loads url_toNewNotice followed by "?nid=42".
        webView.loadUrl(ServerURL.url_toNewNotice + "?nid=" + item.getNid());
    }
}
