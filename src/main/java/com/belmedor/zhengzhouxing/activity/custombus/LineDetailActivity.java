/*
 * Loads one custom-bus line by the "lineId" extra and fills in its stops, dates, times and price
 * from the Gson-parsed reply. The "status" extra decides what the button does: for opened lines it
 * opens a purchase page in WebActivity, otherwise it sends a join request and shows the server's
 * message. The button stays disabled until the detail has loaded, because the purchase path reads
 * detail.ids. A user with no saved uid is sent to LoginActivity on either path.
 */
package com.belmedor.zhengzhouxing.activity.custombus;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.belmedor.zhengzhouxing.activity.R;
import com.belmedor.zhengzhouxing.base.ActivityStackControlUtil;
import com.belmedor.zhengzhouxing.base.BaseActivity;
import com.belmedor.zhengzhouxing.info.LineDetail;
import com.belmedor.zhengzhouxing.util.HttpUtils;
import com.belmedor.zhengzhouxing.util.ServerURL;
import com.belmedor.zhengzhouxing.util.StringUtils;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 定制线路详情：开通线路可购买 (status "1")，招募线路可参与 (status "0")
 */
public class LineDetailActivity extends BaseActivity implements View.OnClickListener {
    private String lineId;
    /**
     * True only when status is exactly "1"; any other value, including a missing extra, treats the
     * line as recruiting.
     */
    private boolean opened;
    private LineDetail detail;
    private Button btn_buy;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStackControlUtil.setMyCustombus(this);
        setContentView(R.layout.activity_linedetail);
        lineId = getIntent().getStringExtra("lineId");
        opened = "1".equals(getIntent().getStringExtra("status"));
        btn_buy = (Button) findViewById(R.id.btn_buy);
        btn_buy.setText(opened ? "购买" : "我要参与");
        // Enabled again only in onSuccess, so the buy path never runs with a null detail; after a
        // failed load the button stays disabled.
        btn_buy.setEnabled(false);
        btn_buy.setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);
        getLineDetail();
    }

    private void getLineDetail() {
        AjaxParams params = new AjaxParams();
        params.put("lineId", lineId);
        HttpUtils.getSington(this).post(ServerURL.url_getLineDetail, params, new HttpUtils.ResultCallBack() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(Object t) {
                // The whole reply maps onto LineDetail, and the fields below are shown with fixed
                // labels, for example a singlePrice of 5 shows as "票价:5元".
                detail = new Gson().fromJson(t.toString(), LineDetail.class);
                ((TextView) findViewById(R.id.tv_startAddress)).setText(detail.startAddress);
                ((TextView) findViewById(R.id.tv_endAddress)).setText(detail.endAddress);
                ((TextView) findViewById(R.id.tv_startDate)).setText("开始日期:" + detail.startDate);
                ((TextView) findViewById(R.id.tv_time)).setText("发车时间:" + detail.goTime);
                ((TextView) findViewById(R.id.tv_start)).setText("上车:" + detail.upSite + " " + detail.onTime);
                ((TextView) findViewById(R.id.tv_end)).setText("下车:" + detail.downSite + " 预计" + detail.expectTime);
                ((TextView) findViewById(R.id.tv_price)).setText("票价:" + detail.singlePrice + "元");
                btn_buy.setEnabled(true);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                showShortToast(strMsg);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            finish();
            return;
        }
        // Checked on each click rather than once, so after logging in and returning, the next
        // click proceeds.
        String uid = crm.loadData("uid");
        if (StringUtils.isEmptyString(uid)) {
            openActivity(LoginActivity.class);
        } else if (opened) {
            Bundle bundle = new Bundle();
            // For example, ids "7" and uid "3" give url_order followed by "?lineOpenId=7&id=3",
            // passed to WebActivity with the title "购买".
            bundle.putString("url", ServerURL.url_order + "?lineOpenId=" + detail.ids + "&id=" + uid);
            bundle.putString("title", "购买");
            openActivity(WebActivity.class, bundle);
        } else {
            AjaxParams params = new AjaxParams();
            params.put("lineId", lineId);
            params.put("id", uid);
            // Joining sends a GET with the line id and user id, and the reply's message is shown
            // whether or not the join was accepted.
            HttpUtils.getSington(this).get(ServerURL.url_getOpenLines, params, new HttpUtils.ResultCallBack() {
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(Object t) {
                    try {
                        showShortToast(new JSONObject(t.toString()).optString("message"));
                    } catch (JSONException e) {
                        showShortToast("参与失败");
                    }
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    showShortToast(strMsg);
                }
            });
        }
    }
}
