/*
 * Builds the system settings screen: a switch that stores whether voice output is on, a row that
 * picks a speaker for the shared speech synthesizer, and a row that picks one of three font sizes.
 * onCreate loads the speaker and font-size string arrays before initView and initEvent run,
 * because both of those methods read the arrays. Each choice is written to local storage as soon
 * as a dialog item is tapped. The speaker choice is also pushed into the synthesizer right away,
 * while a font change reopens MainActivity and closes this screen.
 */
package com.belmedor.zhengzhouxing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.tts.client.SpeechSynthesizer;
import com.belmedor.zhengzhouxing.AppContext;
import com.belmedor.zhengzhouxing.activity.R;
import com.belmedor.zhengzhouxing.adapter.SimpleListDialogAdapter;
import com.belmedor.zhengzhouxing.base.ActivityStackControlUtil;
import com.belmedor.zhengzhouxing.base.BaseActivity;
import com.belmedor.zhengzhouxing.dialog.SimpleListDialog;
import com.belmedor.zhengzhouxing.util.CollectRms;
import com.belmedor.zhengzhouxing.util.SharedPreferencesUtils;
import com.belmedor.zhengzhouxing.util.StringUtils;
import com.belmedor.zhengzhouxing.view.SwitchButton;

/**
 * 系统设置
 */
public class SettingActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * Unused. The font size is read from and written to the "mode" preference
     * key instead.
     */
    private int mode = -1;

    private SwitchButton switch1;

    private TextView tv_language;

    /**
     * Parallel arrays: the entry at index i is the label for the speaker whose stored value sits
     * at the same index i in mCloudVoicersValue, so the two must keep the same length and order.
     */
    private String[] mCloudVoicersEntries;
    private String[] mCloudVoicersValue;

    /**
     * Taken from AppContext in onCreate. The speaker dialog sets its speaker parameter directly,
     * so later speech uses the new speaker without a restart.
     */
    private SpeechSynthesizer mTts;

    private LinearLayout btn_fontsize;
    private TextView tv_font_size;
    /**
     * Labels offered by the font dialog, indexed by list position; the position, not the label
     * text, decides which mode is stored.
     */
    private String[] fontSizeSelectValue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStackControlUtil.setMyTheme(this);
        setContentView(R.layout.activity_setting);

        mTts = AppContext.mSpeechSynthesizer;

        // 发音人
        mCloudVoicersEntries = getResources().getStringArray(
                R.array.voicer_cloud_entries);
        mCloudVoicersValue = getResources().getStringArray(
                R.array.voicer_cloud_values);
        fontSizeSelectValue = getResources().getStringArray(R.array.font_size_select);
        initView();
        initEvent();
    }

    private void initView() {
        switch1 = (SwitchButton) findViewById(R.id.swit1); // 语音功能
        tv_language = (TextView) findViewById(R.id.tv_language);
        // 字体大小
        btn_fontsize = (LinearLayout) findViewById(R.id.btn_fontsize);
        tv_font_size = (TextView)findViewById(R.id.tv_font_size);
        btn_fontsize.setOnClickListener(this);

        // 字体模式：1 中，2 小，3 大
        int fontSize = SharedPreferencesUtils.getIntValue("mode", 2);
        if(fontSize==1 || fontSize==-1){
            tv_font_size.setText("中");
        }else if(fontSize==2){
            tv_font_size.setText("小");
        }else{
            tv_font_size.setText("大");
        }
    }

    public void initEvent() {
        findViewById(R.id.btn_back).setOnClickListener(this);
        // 发音人选择
        findViewById(R.id.layout_item3).setOnClickListener(this);
        switch1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                crm.saveConfigData("voice", isChecked);
            }
        });
        // The saved state is restored only after the listener is attached; false is used when
        // nothing was stored yet.
        switch1.setChecked(crm.loadConfigData("voice",
                false)); // 初始化时读取语音功能状态

        // 发音人，默认是 "0"
        String voicer = new CollectRms(getApplicationContext())
                .loadData("voicer");
        // An empty saved value means speaker "0". A value that does not parse as an integer, e.g.
        // "abc", is replaced by "0" both here and in storage, so the next start reads a numeric
        // value.
        if (StringUtils.isEmptyString(voicer)) {
            voicer = "0";
        } else {
            try {
                Integer.parseInt(voicer);
            } catch (Exception e) {
                e.printStackTrace();
                voicer = "0";
                new CollectRms(SettingActivity.this).saveData(
                        "voicer", "0");
            }
        }

        // Shows the label whose value equals the saved speaker. With no match, the label keeps the
        // text it had from the layout.
        for (int i = 0; i < mCloudVoicersValue.length; i++) {
            if (voicer.equals(mCloudVoicersValue[i])) {
                tv_language.setText(mCloudVoicersEntries[i]);
                break;
            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.layout_item3:
                // Entries and values share the position passed to onItemClick, so tapping item 2
                // shows mCloudVoicersEntries[2] and stores mCloudVoicersValue[2].
                final SimpleListDialog dialog = new SimpleListDialog(context);
                dialog.setTitle("设定发音方式");
                dialog.setTitleLineVisibility(View.GONE);
                dialog.setAdapter(new SimpleListDialogAdapter(context,
                        mCloudVoicersEntries));
                dialog.setOnSimpleListItemClickListener(new SimpleListDialog.onSimpleListItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        String language = mCloudVoicersEntries[position];
                        String voicer = mCloudVoicersValue[position];
                        tv_language.setText(language);
                        crm.saveData("voicer", voicer);// 本地化存储
                        // 设置发音人
                        mTts.setParam(SpeechSynthesizer.PARAM_SPEAKER,
                                voicer);
                    }
                });
                dialog.show();
                break;

            case R.id.btn_fontsize:
                final SimpleListDialog dialog1 = new SimpleListDialog(context);
                dialog1.setTitle("设定系统字体大小");
                dialog1.setTitleLineVisibility(View.GONE);
                dialog1.setAdapter(new SimpleListDialogAdapter(context,
                        fontSizeSelectValue));
                dialog1.setOnSimpleListItemClickListener(new SimpleListDialog.onSimpleListItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        Log.i("MSG","选择的字体大小是:"+position+"==="+fontSizeSelectValue[position]);
                        String fontSize = fontSizeSelectValue[position];
                        tv_font_size.setText(fontSize);
                        // Position 0 saves mode 2, position 1 saves mode 1 and position 2 saves
                        // mode 3, which initView reads back as 小, 中 and 大. Any other position
                        // saves nothing but still restarts the main screen.
                        if(position==0){
                            SharedPreferencesUtils.saveIntValue("mode",2);
                        }else if(position==1){
                            SharedPreferencesUtils.saveIntValue("mode",1);
                        }else if(position==2){
                            SharedPreferencesUtils.saveIntValue("mode",3);
                        }

                        // FLAG_ACTIVITY_CLEAR_TOP closes the activities stacked above an existing
                        // MainActivity, and finish() removes this screen, so the user lands on the
                        // main screen after the new mode is saved.
                        Intent newIntent = new Intent(SettingActivity.this,MainActivity.class);
                        newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(newIntent);
                        finish();
                    }
                });
                dialog1.show();
                break;
            default:
                break;
        }
    }

}
