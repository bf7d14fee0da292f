package com.veltanix.zhxc;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.veltanix.zhxc.activity.LocationActivity;
import com.veltanix.zhxc.activity.LoginActivity;
import com.veltanix.zhxc.activity.MainActivity;
import com.veltanix.zhxc.activity.PayInfoActivity;
import com.veltanix.zhxc.activity.RegisterActivity;
import com.veltanix.zhxc.activity.TheorySignInActivity;
import com.veltanix.zhxc.bean.User;
import com.xuyang.devtools.util.SPUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Phone phone = new Phone();

    @Before
    public void server() throws Exception {
        StubServer.start();
        phone.launch(new Intent(app, MainActivity.class));
    }

    private static JsonObject db() {
        return StubServer.data("zhxc.json").getAsJsonObject();
    }

    private android.widget.Toast lastToast;

    private String toastAfter(long ms) {
        phone.settle(ms);
        for (int i = 0; i < 100 && ShadowToast.getLatestToast() == lastToast; i++) {
            phone.settle(100);
        }
        lastToast = ShadowToast.getLatestToast();
        return ShadowToast.getTextOfLatestToast();
    }

    private void signIn(String personNum) {
        User user = new User();
        user.setPersonNum(personNum);
        User.setUser(app, user);
    }

    @Test
    public void registerSignInAndSignOut() {
        phone.click("登录").click("注册新账号");
        phone.type(R.id.phone_et, "1380000000").click("获取验证码");
        assertEquals("手机号码格式有误", ((EditText) phone.top().findViewById(R.id.phone_et)).getError().toString());
        phone.type(R.id.phone_et, "13800000003").click("获取验证码");
        assertEquals("验证码已发送，5分钟内有效", toastAfter(1000));
        String code = db().getAsJsonObject("smsCodes").getAsJsonObject("13800000003").get("code").getAsString();
        phone.type(R.id.valid_et, "000000").type(R.id.pwd_et, "pw3333").click("注册");
        assertEquals("验证码错误或已过期", toastAfter(1000));
        phone.type(R.id.valid_et, code).click("注册");
        assertEquals("注册成功", toastAfter(1000));
        phone.click("注册新账号").type(R.id.phone_et, "13800000003").type(R.id.valid_et, code).type(R.id.pwd_et, "x").click("注册");
        assertEquals("该手机号已注册", toastAfter(1000));
        phone.back();
        assertTrue(phone.top() instanceof LoginActivity);

        phone.type(R.id.phone_et, "13800000003").type(R.id.pwd_et, "wrong").click("登录");
        assertEquals("密码错误", toastAfter(1000));
        phone.type(R.id.pwd_et, "pw3333").click("登录");
        assertEquals("登录成功", toastAfter(1000));
        assertTrue(phone.top() instanceof MainActivity);
        assertEquals("150203199808083456", User.getUser(app).getPersonNum());

        phone.click("退出登录");
        assertNull(User.getUser(app).getPersonNum());
    }

    @Test
    public void chooseCityFallsBackWhenNotLocatedAndSearches() {
        String city = ((TextView) phone.top().findViewById(R.id.city)).getText().toString();
        phone.click("选择城市");
        assertEquals("获取当前位置失败!", toastAfter(1000));
        assertEquals("150200", SPUtil.getString(app, "adCode", ""));
        phone.click("定位失败");
        assertTrue(phone.top() instanceof LocationActivity);
        phone.back();
        assertEquals(city, ((TextView) phone.top().findViewById(R.id.city)).getText().toString());
        phone.click("选择城市");
        phone.type(R.id.et_search, "xyz").settle(100);
        phone.find("没有找到该城市");
        phone.type(R.id.et_search, "wu").advance(100).click("武汉");
        assertEquals("武汉", ((TextView) phone.top().findViewById(R.id.city)).getText().toString());
    }

    @Test
    public void classroomQrCarriesMemberAndType() throws Exception {
        signIn("410101199001011234");
        phone.click("课堂签到");
        assertEquals("start<410101199001011234:0>end", qrText());
        phone.back().click("课堂签退");
        phone.find("签退");
        assertEquals("start<410101199001011234:1>end", qrText());
    }

    private String qrText() throws Exception {
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) phone.top().findViewById(R.id.qrcode)).getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    @Test
    public void buyCourseOrdersAndAlipayStaysUnpaid() {
        phone.click("购买课程");
        assertEquals("未查询到该学员的报名信息", toastAfter(1000));
        assertTrue(phone.top() instanceof MainActivity);

        signIn("410101199001011234");
        phone.click("购买课程").settle(1000);
        phone.find("张三丰");
        phone.find("¥198.00");
        phone.click("立即支付");
        assertEquals("不支持微信支付", toastAfter(1000));
        phone.click("支付宝支付").click("立即支付");
        assertEquals("支付宝支付失败", toastAfter(1000));
        assertTrue(phone.top() instanceof PayInfoActivity);
        JsonArray orders = db().getAsJsonArray("orders");
        JsonObject last = orders.get(orders.size() - 1).getAsJsonObject();
        assertEquals("ALI 410101199001011234 1", last.get("payType").getAsString() + " "
                + last.get("personNum").getAsString() + " " + last.get("trainMode").getAsString());

        PayTask.setPaid(true);
        try {
            phone.click("立即支付");
            assertEquals("支付宝支付成功", toastAfter(1000));
            assertTrue(phone.top() instanceof MainActivity);
        } finally {
            PayTask.setPaid(false);
        }
    }

    @Test
    public void updateDialogOnlyForNewerVersion() {
        phone.click("检查更新").settle(1000);
        phone.find("是否升级到1.0.3版本？");
        phone.click("以后再说");
        JsonObject record = db().getAsJsonObject("upgrade").getAsJsonObject("zhxc").getAsJsonObject("安卓");
        record.addProperty("appVersion", "1.0.2");
        try {
            phone.click("检查更新").settle(1000);
            assertNull(phone.dialog());
            record.addProperty("appVersion", "1.1");
            phone.click("检查更新").settle(1000);
            phone.find("是否升级到1.1版本？");
        } finally {
            record.addProperty("appVersion", "1.0.3");
        }
    }
}
