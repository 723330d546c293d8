/*
 * Shows the notice list, either from JSON handed over in the "newsList" extra or, when that extra
 * is absent, fetched from the notice-list URL. Both paths go through showNews, which parses the
 * JSON with Gson and installs a fresh NewsListAdapter. Tapping a notice stores it in finalDb
 * unless one with the same nid is already there, then opens NewsDetailActivity. onResume asks the
 * adapter to redraw so read markers change after returning.
 */
package com.belmedor.zhengzhouxing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belmedor.zhengzhouxing.adapter.NewsListAdapter;
import com.belmedor.zhengzhouxing.base.ActivityStackControlUtil;
import com.belmedor.zhengzhouxing.base.BaseActivity;
import com.belmedor.zhengzhouxing.info.MessageItem;
import com.belmedor.zhengzhouxing.util.HttpUtils;
import com.belmedor.zhengzhouxing.util.ServerURL;

import java.util.List;

/**
 * 新闻公告列表
 */
public class NewsActivity extends BaseActivity {
    private ListView listView;
    /**
     * Null until showNews runs; onResume checks for that because a network load may still be
     * pending.
     */
    private NewsListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStackControlUtil.setMyTheme(this);
        setContentView(R.layout.activity_news);
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView = (ListView) findViewById(R.id.listview_news);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MessageItem item = adapter.getItem(position);
                // 与首页公告相同：点开即记为已读
                boolean saved = false;
                // Scans every stored notice comparing nid; the |= keeps saved true once any match
                // is found, so a notice whose nid is already stored, such as "12", is not saved
                // again.
                for (MessageItem read : finalDb.findAll(MessageItem.class)) {
                    saved |= item.getNid().equals(read.getNid());
                }
                if (!saved) {
                    finalDb.save(item);
                }
                Intent intent = new Intent(NewsActivity.this, NewsDetailActivity.class);
                intent.putExtra("massageItem", item);
                intent.putExtra("currentTime", System.currentTimeMillis());
                startActivity(intent);
            }
        });
        // 首页传来公告列表，从菜单进入时自行加载
        String newsList = getIntent().getStringExtra("newsList");
        if (newsList != null) {
            showNews(newsList);
        } else {
            // Sends no params, and on success the body string is parsed by the same showNews used
            // for the extra.
            HttpUtils.getSington(this).post(ServerURL.url_noticeList, null, new HttpUtils.ResultCallBack() {
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(Object t) {
                    showNews(t.toString());
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    showShortToast(strMsg);
                }
            });
        }
    }

    private void showNews(String json) {
        // The anonymous TypeToken subclass keeps the List<MessageItem> element type for Gson,
        // which a plain List.class would lose.
        List<MessageItem> list = new Gson().fromJson(json, new TypeToken<List<MessageItem>>() {
        }.getType());
        adapter = new NewsListAdapter(list, this);
        listView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // 返回时刷新已读标记
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
