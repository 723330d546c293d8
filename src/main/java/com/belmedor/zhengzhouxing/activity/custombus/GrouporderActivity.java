/*
 * Collects a charter booking for the vehicle type chosen earlier. The intent supplies the type id
 * and the name, brand and seat count shown at the top, and the form supplies company, contact,
 * phone, dates and other needs. Submit checks that every field except other needs is filled, posts
 * them with the saved username to the booking URL, and shows the server's message. The progress
 * dialog opened in onStart is dismissed in both the success and the failure callback, and the
 * screen closes only when the response's state is true.
 */
package com.belmedor.zhengzhouxing.activity.custombus;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belmedor.zhengzhouxing.activity.R;
import com.belmedor.zhengzhouxing.base.ActivityStackControlUtil;
import com.belmedor.zhengzhouxing.base.BaseActivity;
import com.belmedor.zhengzhouxing.util.HttpUtils;
import com.belmedor.zhengzhouxing.util.ServerURL;
import com.belmedor.zhengzhouxing.util.StringUtils;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 包车公交：为选中的车型填写包车单
 */
public class GrouporderActivity extends BaseActivity implements View.OnClickListener {
    private EditText ed_comName, ed_linkMan, ed_linkTel, startDate, endDate, ed_otherNeed;
    /**
     * Created in the request's onStart; both result callbacks dismiss it, so they rely on onStart
     * having run first.
     */
    private Dialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStackControlUtil.setMyCustombus(this);
        setContentView(R.layout.activity_group);
        ((TextView) findViewById(R.id.tv_busname)).setText("车型:" + getIntent().getStringExtra("busname"));
        ((TextView) findViewById(R.id.tv_brand)).setText("品牌:" + getIntent().getStringExtra("brand"));
        ((TextView) findViewById(R.id.tv_buspc)).setText("座位:" + getIntent().getStringExtra("buspc") + "座");
        ed_comName = (EditText) findViewById(R.id.ed_comName);
        ed_linkMan = (EditText) findViewById(R.id.ed_linkMan);
        ed_linkTel = (EditText) findViewById(R.id.ed_linkTel);
        startDate = (EditText) findViewById(R.id.startDate);
        endDate = (EditText) findViewById(R.id.endDate);
        ed_otherNeed = (EditText) findViewById(R.id.ed_otherNeed);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            finish();
        } else if (v.getId() == R.id.btn_submit) {
            addGrouporder();
        }
    }

    /**
     * 提交包车单
     */
    private void addGrouporder() {
        String comName = ed_comName.getText().toString().trim();
        String linkMan = ed_linkMan.getText().toString().trim();
        String linkTel = ed_linkTel.getText().toString().trim();
        String start = startDate.getText().toString().trim();
        String end = endDate.getText().toString().trim();
        // Other needs is not part of this check, so it may be left blank; any of the five empty
        // stops the request, for example a blank phone shows the toast and nothing is sent.
        if (StringUtils.isEmptyString(comName) || StringUtils.isEmptyString(linkMan) || StringUtils.isEmptyString(linkTel)
                || StringUtils.isEmptyString(start) || StringUtils.isEmptyString(end)) {
            showShortToast("请填写完整的包车信息!");
            return;
        }
        AjaxParams params = new AjaxParams();
        // The vehicle type id comes from the "id" extra, not from a form field.
        params.put("carTypeId", getIntent().getStringExtra("id"));
        // The username comes from saved data through crm.loadData, not from the form.
        params.put("userName", crm.loadData("username"));
        params.put("comName", comName);
        params.put("linkMan", linkMan);
        params.put("linkTel", linkTel);
        params.put("startDate", start);
        params.put("endDate", end);
        params.put("otherNeed", ed_otherNeed.getText().toString().trim());
        HttpUtils.getSington(this).post(ServerURL.url_addGrouporder, params, new HttpUtils.ResultCallBack() {
            @Override
            public void onStart() {
                dialog = ProgressDialog.show(GrouporderActivity.this, "", "正在提交数据...");
            }

            @Override
            public void onSuccess(Object t) {
                dialog.dismiss();
                try {
                    // The body must be a JSON object; its message is shown whatever the state, and
                    // only a state of true closes the screen, so a rejected booking stays on
                    // screen for editing.
                    JSONObject jo = new JSONObject(t.toString());
                    showShortToast(jo.optString("message"));
                    if (jo.optBoolean("state")) {
                        finish();
                    }
                } catch (JSONException e) {
                    // For an unparsable body the dialog is already dismissed, so only a generic
                    // failure toast remains.
                    showShortToast("提交失败");
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                dialog.dismiss();
                showShortToast(strMsg);
            }
        });
    }
}
