/*
 * Searches custom bus lines by address, either typed or placed in the search field by the voice
 * button. Each non-empty change of the text posts the address to the server. The reply is a JSON
 * array whose elements 0 and 1 are lists of LineOpenLineBean, kept in two fields. The radio group
 * picks which list the ListView shows, and the detail button of a row opens LineDetailActivity
 * with that line's id and a status tied to the tab. A reply whose address no longer matches the
 * field is dropped. The refresh and voice buttons take turns being visible depending on whether
 * the field is empty.
 */
package com.belmedor.zhengzhouxing.activity.custombus;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belmedor.zhengzhouxing.activity.R;
import com.belmedor.zhengzhouxing.base.ActivityStackControlUtil;
import com.belmedor.zhengzhouxing.base.BaseActivity;
import com.belmedor.zhengzhouxing.info.LineOpenLineBean;
import com.belmedor.zhengzhouxing.util.HttpUtils;
import com.belmedor.zhengzhouxing.util.ServerURL;
import com.belmedor.zhengzhouxing.util.StringUtils;
import com.belmedor.zhengzhouxing.util.bdyuyin.RecordUtil;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;

public class CustomBusSearchActivity extends BaseActivity implements View.OnClickListener {
	private Button btn_back;
	private EditText editSearch;
	private Button btnRefresh;
	private ImageButton btnVoice;
	private RecordUtil recordUtil;

	private Context context;
	private ListView listView;
	private ProgressBar progressBar;
	private RadioGroup radioGroup;
	/**
	 * List for the radio0 tab (element 0 of the reply); lineRecruitTuijian holds element 1 for
	 * radio1. Both are cleared and then replaced on every accepted reply.
	 */
	private List<LineOpenLineBean> lineOpenTuijian = new ArrayList<LineOpenLineBean>();
	private List<LineOpenLineBean> lineRecruitTuijian = new ArrayList<LineOpenLineBean>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStackControlUtil.setMyCustombus(this);
		context=this;
		setContentView(R.layout.activity_custombussearch);
		initView();
		initEvent();
		getRecordAudioPermissions();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// recordUtil is set in initView, so onCreate must have run before this cancel.
		recordUtil.cancel();
	}

	public void initView(){
		btn_back=(Button)findViewById(R.id.btn_back);
		listView= (ListView)findViewById(R.id.listView);
		editSearch=(EditText)findViewById(R.id.et_inputLine);
		btnRefresh = (Button) findViewById(R.id.btn_refresh);
		btnVoice = (ImageButton)findViewById(R.id.btn_voice);
		// Starting state for an empty field: voice shown, refresh hidden; textWatcher swaps them
		// as the text changes.
		btnRefresh.setVisibility(View.GONE);
		btnVoice.setVisibility(View.VISIBLE);
		btnVoice.setOnClickListener(this);

		recordUtil = RecordUtil.getInstance(context);

		progressBar=(ProgressBar)findViewById(R.id.progressBar);

		radioGroup = (RadioGroup)findViewById(R.id.radioGroup);
		// Stays hidden until a reply with at least one line arrives.
		radioGroup.setVisibility(View.GONE);
	}

	public void initEvent(){
		btn_back.setOnClickListener(this);
		btnRefresh.setOnClickListener(this);
		editSearch.addTextChangedListener(textWatcher);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int i) {
				// Each tab switch builds a new adapter over the current list field, so it shows
				// the latest reply.
				switch (i){
					case R.id.radio0:
						listView.setAdapter(new LineAdapter(context,lineOpenTuijian));
						break;
					case R.id.radio1:
						listView.setAdapter(new LineAdapter(context,lineRecruitTuijian));
						break;
					default:
						break;
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		int id=v.getId();
		if(id==R.id.btn_back){
			finish();
		}else if(id==R.id.btn_refresh){
			// Refresh repeats the query for the current text; an empty field only gets a toast.
			if (StringUtils.isEmptyString(editSearch.getText().toString())){
				showShortToast("输入框不可为空");
				return;
			}
			queryLine(editSearch.getText().toString());
		} else if (id == R.id.btn_voice){
			// Whatever text ends up in editSearch fires textWatcher, and so a query, just as
			// typing does.
			recordUtil.bindEditText(editSearch, btnVoice);
		}
	}

	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

		}

		@Override
		public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

		}

		@Override
		public void afterTextChanged(Editable editable) {
			// Every edit sends a request, so typing "ab" sends "a" and then "ab"; the check in
			// onSuccess keeps only the reply for the text still in the field.
			String content = editable.toString();
			if (!StringUtils.isEmptyString(content)){
				queryLine(content);
				btnRefresh.setVisibility(View.VISIBLE);
				btnVoice.setVisibility(View.GONE);
			}else {
				btnRefresh.setVisibility(View.GONE);
				btnVoice.setVisibility(View.VISIBLE);
			}
		}
	};

	private void queryLine(String address){
		AjaxParams params=new AjaxParams();
		params.put("address",address);
		HttpUtils.getSington(context).post(ServerURL.url_lineSearch,params, new HttpUtils.ResultCallBack() {
			@Override
			public void onSuccess(Object o) {
				// Compares the address this request was sent with against the field's current
				// text.
				if (!address.equals(editSearch.getText().toString())) {
					return; // the reply to an older text
				}
				radioGroup.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.INVISIBLE);
				// Clearing first means a reply that fails to parse leaves both lists empty, and
				// the finally block then reports no data.
				lineOpenTuijian.clear();
				lineRecruitTuijian.clear();
				try {
					JSONArray array = new JSONArray(o.toString());
					// Gson gives null for a missing or null element: that tab then has no lines.
					lineOpenTuijian = new Gson().fromJson(array.optString(0),new TypeToken<List<LineOpenLineBean>>(){}.getType());
					if (lineOpenTuijian == null) {
						lineOpenTuijian = new ArrayList<LineOpenLineBean>();
					}
					lineRecruitTuijian = new Gson().fromJson(array.optString(1),new TypeToken<List<LineOpenLineBean>>(){}.getType());
					if (lineRecruitTuijian == null) {
						lineRecruitTuijian = new ArrayList<LineOpenLineBean>();
					}
					// With no tab checked, no adapter is set here; the lines appear once the user
					// picks a tab.
					switch (radioGroup.getCheckedRadioButtonId()){
						case R.id.radio0:
							listView.setAdapter(new LineAdapter(context,lineOpenTuijian));
							break;
						case R.id.radio1:
							listView.setAdapter(new LineAdapter(context,lineRecruitTuijian));
							break;
						default:
							break;
					}
				} catch (Exception e) {
					// the empty-result check below covers this case
				} finally {
					// The shown adapter's list may have been emptied above without a fresh adapter.
					if (listView.getAdapter() != null) {
						((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
					}
					// No lines in either list: the tabs are hidden again and a toast is shown.
					if ((lineOpenTuijian.size()+lineRecruitTuijian.size())<1){
						radioGroup.setVisibility(View.GONE);
						showShortToast("未查询到相关数据");
					}
				}
			}

			@Override
			public void onStart() {
				// Each request hides the tabs and shows the progress bar until the reply or
				// failure arrives.
				radioGroup.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				radioGroup.setVisibility(View.GONE);
				progressBar.setVisibility(View.INVISIBLE);
				// The failure text from HttpUtils is shown as it is.
				showShortToast(strMsg);
			}
		});
	}

	/**
	 * Keeps the list it is given, not a copy, so clearing that list in onSuccess empties the rows
	 * it shows.
	 */
	class LineAdapter extends BaseAdapter {
		private List<LineOpenLineBean> list;
		private Context context;
		private LayoutInflater inflater;

		public LineAdapter(Context context, List<LineOpenLineBean> list ) {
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
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder viewHolder;
			if (view == null) {
				view = inflater.inflate(R.layout.adapter_line_list, null);
				viewHolder = new ViewHolder();
				viewHolder.textView = (TextView) view.findViewById(R.id.textView);
				viewHolder.tv_startAddress = (TextView) view.findViewById(R.id.tv_startAddress);
				viewHolder.tv_endAddress = (TextView) view.findViewById(R.id.tv_endAddress);
				viewHolder.btn_detail = (Button) view.findViewById(R.id.btn_detail);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}

			// A recycled view keeps its old listener, so a new one is bound each time; it captures
			// this row's line.
			final LineOpenLineBean line = list.get(position);
			viewHolder.textView.setText("发车时间"+line.getStartTime());
			viewHolder.tv_startAddress.setText(line.getStartAddress());
			viewHolder.tv_endAddress.setText(line.getEndAddress());
			viewHolder.btn_detail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Bundle bundle = new Bundle();
					bundle.putString("lineId",""+line.getLineId());
					// Status comes from the tab checked at tap time: radio0 sends "1", radio1
					// sends "0", and with neither checked no status is put.
					switch (radioGroup.getCheckedRadioButtonId()){
						case R.id.radio0:
							bundle.putString("status","1");
							break;
						case R.id.radio1:
							bundle.putString("status","0");
							break;
						default:
							break;
					}
					openActivity(LineDetailActivity.class,bundle);
				}
			});
			return view;
		}

		class ViewHolder {
			TextView textView;
			TextView tv_startAddress;
			TextView tv_endAddress;
			Button btn_detail;
		}
	}
}
