package com.zbar.lib;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

/** Stand-in for ZBar's scanner screen (a camera device): says there is no camera and closes. */
public class CaptureActivity extends Activity {
    static final String NO_CAMERA = "没有可用的摄像头，无法扫码";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(NO_CAMERA);
        setContentView(text);
        Toast.makeText(this, NO_CAMERA, Toast.LENGTH_SHORT).show();
        finish();
    }
}
