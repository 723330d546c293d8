/*
 * Shows a pull-to-refresh list of opened lines fetched from the server, plus header actions for
 * login, user info, dialing, email and going back. onCreateView inflates the layout, binds the
 * views, wires the listeners and issues the first request. Pull-to-refresh and taps on the error
 * or empty page repeat that same request. Its callback moves a MultiStateView through loading,
 * content, empty or error and stops the refresh spinner. onStart and each row's button read the
 * stored "uid" to choose between logged-in and logged-out behaviour.
 */
package com.belmedor.zhengzhouxing.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belmedor.zhengzhouxing.activity.R;
import com.belmedor.zhengzhouxing.activity.custombus.LoginActivity;
import com.belmedor.zhengzhouxing.activity.custombus.UserActivity;
import com.belmedor.zhengzhouxing.activity.custombus.WebActivity;
import com.belmedor.zhengzhouxing.base.ActivityStackControlUtil;
import com.belmedor.zhengzhouxing.base.BaseActivity;
import com.belmedor.zhengzhouxing.info.LineOpenLineBean;
import com.belmedor.zhengzhouxing.util.CollectRms;
import com.belmedor.zhengzhouxing.util.HttpUtils;
import com.belmedor.zhengzhouxing.util.ServerURL;
import com.belmedor.zhengzhouxing.util.StringUtils;
import com.belmedor.zhengzhouxing.view.MultiStateView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

public class YDHThreeFragment extends Fragment implements OnClickListener {

    private View rootView;
    private MultiStateView mMultiStateView;

    private ListView listView;
    private SwipeRefreshLayout swipeRefreshLayout;

    TextView txtLogin;
    ImageView img_userinfo;

    /**
     * Holds the last non-empty result; it is replaced wholesale on each successful non-empty fetch
     * and left untouched when a fetch returns nothing or fails.
     */
    List<LineOpenLineBean> lineOpenTuijian = new ArrayList<LineOpenLineBean>();

    /**
     * Shared by the error and empty pages so that tapping either one retries the fetch.
     */
    OnClickListener layoutClick = new OnClickListener() {
        @Override
        public void onClick(View view) {
            getOpenedTjLines();
        }
    };

    /**
     * 用于承载activity的共有数据和方法类
     */
    private BaseActivity context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity must be a BaseActivity or this cast throws; the field is later used
        // for crm, HttpUtils and the adapter.
        this.context = (BaseActivity) getActivity();
        //定制巴士界面压入 actcontrol
        ActivityStackControlUtil.setMyCustombus(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_ydh3, container, false);
        // initView must run before initEvent, because initEvent dereferences the views it binds
        // and starts a fetch whose callbacks use them.
        initView();
        initEvent();
        return rootView;
    }

    private void initView() {
        mMultiStateView = (MultiStateView) rootView.findViewById(R.id.multiStateView);

        listView = (ListView) rootView.findViewById(R.id.listView);
        txtLogin = (TextView) rootView.findViewById(R.id.txt_login);
        img_userinfo = (ImageView) rootView.findViewById(R.id.img_userinfo);
    }

    private void initEvent() {
        mMultiStateView.getView(MultiStateView.ViewState.ERROR).setOnClickListener(layoutClick);
        mMultiStateView.getView(MultiStateView.ViewState.EMPTY).setOnClickListener(layoutClick);

        rootView.findViewById(R.id.btn_home).setOnClickListener(this);

        img_userinfo.setOnClickListener(this);
        txtLogin.setOnClickListener(this);
        rootView.findViewById(R.id.txt_phone).setOnClickListener(this);
        rootView.findViewById(R.id.txt_email).setOnClickListener(this);

        //初始化控件、并设置刷新监听事件
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.swipe_color_1, R.color.swipe_color_2, R.color.swipe_color_3, R.color.swipe_color_4);
        swipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        // The spinner scales as it appears and comes to rest 100 pixels from the top.
        swipeRefreshLayout.setProgressViewEndTarget(true, 100);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getOpenedTjLines();
            }
        });

        // The first load runs every time the view is created, not only on the first creation of
        // the fragment.
        getOpenedTjLines();
    }

    @Override
    public void onStart() {
        // The null check skips the toggle when no view has been created. Reading uid on every
        // start lets the header update after returning from LoginActivity.
        if (null != txtLogin) {
            if (StringUtils.isEmptyString(context.crm.loadData("uid")))//未登录
            {
                txtLogin.setVisibility(View.VISIBLE);
                img_userinfo.setVisibility(View.GONE);
            } else {
                txtLogin.setVisibility(View.GONE);
                img_userinfo.setVisibility(View.VISIBLE);
            }
        }
        super.onStart();
    }

    private void getOpenedTjLines() {
        AjaxParams params = new AjaxParams();
        // The request posts this single parameter.
        params.put("manageType", "1");

        HttpUtils.getSington(context).post(ServerURL.url_YDHOpenLine, params, false, new HttpUtils.ResultCallBack() {
            @Override
            public void onStart() {
                // The loading state replaces any content already shown for as long as the request
                // runs.
                mMultiStateView.setViewState(MultiStateView.ViewState.LOADING);
            }

            @Override
            public void onSuccess(Object json) {
                // The spinner is stopped on both success and failure so that a pull-to-refresh
                // never stays spinning.
                swipeRefreshLayout.setRefreshing(false);
                try {
                    // The body is parsed as a JSON array of LineOpenLineBean. Malformed JSON, or a
                    // null list making size() throw, falls into the catch and shows the empty
                    // state.
                    List<LineOpenLineBean> list = new Gson().fromJson(json.toString(), new TypeToken<List<LineOpenLineBean>>() {
                    }.getType());
                    if (list.size() > 0) {
                        lineOpenTuijian.clear();
                        lineOpenTuijian.addAll(list);
                        mMultiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                        // A new adapter is built over the parsed list on every non-empty success.
                        listView.setAdapter(new RecommendAdapter(context, list));
                    } else {
                        mMultiStateView.setViewState(MultiStateView.ViewState.EMPTY);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mMultiStateView.setViewState(MultiStateView.ViewState.EMPTY);
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                swipeRefreshLayout.setRefreshing(false);
                mMultiStateView.setViewState(MultiStateView.ViewState.ERROR);
            }
        });
    }


    /**
     * 打开其他Activity
     *
     * @param activity
     * @param bundle   要传递的值
     */
    protected void openActivity(Class<?> activity, Bundle bundle) {
        // A null bundle starts the activity without extras.
        Intent intent = new Intent(context, activity);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_phone: {
                // The dial action only opens the dialer with the number shown in the tapped
                // TextView; it does not place the call.
                Intent phoneintent = new Intent("android.intent.action.DIAL");
                phoneintent.setData(Uri.parse("tel:" + ((TextView) v).getText().toString()));
                startActivity(phoneintent);
            }
            break;

            case R.id.txt_login: {//点击登录，打开登录画面
                startActivity(new Intent(getActivity(), LoginActivity.class));

            }
            break;

            case R.id.img_userinfo:
                startActivity(new Intent(getActivity(), UserActivity.class));
                break;

            case R.id.btn_home:
                // Finishing the host activity leaves this whole screen, not just the fragment.
                getActivity().finish();
                break;

            case R.id.txt_email: {
                try {
                    // The address comes from the tapped view's text, with an empty subject and
                    // body. The catch absorbs a launch failure, such as no app handling mailto.
                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setData(Uri.parse("mailto:" + ((TextView) v).getText().toString()));
                    intent.putExtra(Intent.EXTRA_SUBJECT, "");
                    intent.putExtra(Intent.EXTRA_TEXT, "");
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            default:
                break;
        }
    }

    /**
     * Binds each LineOpenLineBean to a row layout and gives each row a button that opens an order
     * page or the login screen.
     */
    class RecommendAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;
        private List<LineOpenLineBean> list;


        public RecommendAdapter(Context context, List<LineOpenLineBean> list) {
            this.list = list;
            this.context = context;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
            // The list position doubles as the item id, so ids are not stable across refreshes.
            return position;
        }

        class ViewHolder {
            Button btn_buy;
            TextView textView;
            TextView tv_price;
            TextView tv_startAddress;
            TextView tv_endAddress;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated and its children are cached in a ViewHolder tag only on first
            // use; recycled rows reuse that holder and skip the findViewById calls.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.adapter_line_detail, null);
                holder = new ViewHolder();

                holder.textView = (TextView) convertView.findViewById(R.id.textView);
                holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
                holder.tv_startAddress = (TextView) convertView.findViewById(R.id.tv_startAddress);
                holder.tv_endAddress = (TextView) convertView.findViewById(R.id.tv_endAddress);
                holder.btn_buy = (Button) convertView.findViewById(R.id.btn_buy);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final LineOpenLineBean line = list.get(position);

            // Text, background, clickability and listener are reset on every bind because a
            // recycled row still carries the previous row's button state and listener.
            holder.btn_buy.setText("详情");
            holder.btn_buy.setBackgroundResource(R.drawable.btn_buy);
            holder.btn_buy.setClickable(true);
            // The listener captures the final line for this position, so a later tap acts on the
            // row as it was bound here.
            holder.btn_buy.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    //打开详情网页
                    if (!StringUtils.isEmptyString(new CollectRms(context).loadData("uid"))) {
                        Bundle bundle = new Bundle();
                        // For lineOpenId 12 and uid u7, the url becomes url_order +
                        // "?lineOpenId=12&id=u7", and WebActivity receives it together with a
                        // title.
                        bundle.putString("url", ServerURL.url_order + "?lineOpenId=" + line.getLineOpenId() + "&id=" + new CollectRms(context).loadData("uid"));
                        bundle.putString("title", "购买");
                        openActivity(WebActivity.class, bundle);
                    } else {
                        openActivity(LoginActivity.class, null);
                    }
                }
            });

            holder.textView.setText("发车时间:" + line.getStartTime() + " 车号:" + line.getBusNum());
            holder.tv_startAddress.setText(line.getStartAddress());
            holder.tv_endAddress.setText(line.getEndAddress());
            // Concatenating with "" turns whatever getPrice returns into a string, which keeps
            // setText on its CharSequence overload; an int passed directly would be taken as a
            // resource id.
            holder.tv_price.setText("" + line.getPrice());

            return convertView;
        }
    }
}
