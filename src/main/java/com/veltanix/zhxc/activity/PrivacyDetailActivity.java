/*
 * Shows the user agreement or the privacy policy from string resources, chosen by the "path"
 * extra, with a matching title.
 */
package com.veltanix.zhxc.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.veltanix.zhxc.R;

/**
 * 用户协议(path=1) / 隐私政策(path=2)
 */
public class PrivacyDetailActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only "1" picks the agreement. "2", any other value or a missing extra all show the
        // privacy policy.
        boolean isAgreement = "1".equals(getIntent().getStringExtra("path"));
        actionBarTitle = getString(isAgreement ? R.string.privacy_tips_key1 : R.string.privacy_tips_key2);
        isHomeAsUpEnabled = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_detail);
        ((TextView) findViewById(R.id.content)).setText(isAgreement ? R.string.user_agreement : R.string.privacy_policy);
    }
}
