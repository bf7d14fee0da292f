// Stand-in for ZXingLite's CaptureActivity (zxing-lite 2.1.1 is served, the CameraX it is built on is not; the camera is the phone's part): the text the camera would read is typed in and handed back as SCAN_RESULT.
package com.king.zxing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class CaptureActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText text = new EditText(this);
        text.setId(android.R.id.text1);
        text.setHint("二维码内容");
        Button scan = new Button(this);
        scan.setText("扫描");
        scan.setOnClickListener(v -> {
            setResult(RESULT_OK, new Intent().putExtra("SCAN_RESULT", text.getText().toString()));
            finish();
        });
        layout.addView(text);
        layout.addView(scan);
        setContentView(layout);
    }
}
