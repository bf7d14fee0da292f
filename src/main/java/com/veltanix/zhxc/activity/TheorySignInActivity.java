/*
 * Shows a QR code that identifies the user for check-in or check-out at a theory class. A "type"
 * extra of "0" labels the page 签到, and any other value labels it 签退. If the user has a person
 * number, it encodes "start<personNum:type>end" into a 300-pixel QR bitmap; otherwise the image
 * stays empty.
 */
package com.veltanix.zhxc.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannonor.common.util.ImageUtil;
import com.veltanix.zhxc.R;
import com.veltanix.zhxc.bean.User;

/**
 * 理论课堂签到页面
 */

public class TheorySignInActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before `super.onCreate` so the base class sees the title and the up button setting.
        actionBarTitle = "课堂教学";
        isHomeAsUpEnabled = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theory_sign_in);
        ImageView qrcode = (ImageView) findViewById(R.id.qrcode);
        TextView type = (TextView) findViewById(R.id.type);
        String signType = getIntent().getStringExtra("type");
        if (signType.equals("0")) {//签到
            type.setText("签到");
        } else {//签退
            type.setText("签退");
        }
        if (!TextUtils.isEmpty(User.getUser(this).getPersonNum())) {
            // A person number "P100" with type "1" gives the QR text "start<P100:1>end".
            String QRCodeStr = "start<" + User.getUser(this).getPersonNum() + ":" + signType + ">end";
            Bitmap QRCodeBitmap = ImageUtil.generateQRImage(QRCodeStr, 300);
            qrcode.setImageBitmap(QRCodeBitmap);
        }
    }
}
