// Stand-in for the driving-school platform server (port 8183): the endpoints of com.veltanix.zhxc; and on
// port 9000 its course purchase (student lookup and the WeChat/Alipay orders, recorded, never paid here).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.nio.charset.StandardCharsets;
import java.util.Random;

import static stubserver.StubServer.*;

public class ZhxcRoutes {
    static JsonObject db() {
        return data("zhxc.json").getAsJsonObject();
    }

    public static void register() {
        route(8183, "api/v1/appStartParam", req -> ok(db().get("appStartParam")));
        route(8183, "api/v1/getAppAdpictures/", req -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : db().getAsJsonArray("adPictures")) {
                JsonObject ad = e.getAsJsonObject();
                if (ad.get("type").getAsString().equals(req.seg("api/v1/getAppAdpictures/", 0))
                        && (list.size() < Integer.parseInt(req.param("getCount")))) {
                    list.add(ad);
                }
            }
            return list.size() == 0 ? fail("1", "暂无广告") : ok(list);
        });
        route(8183, "static/", req -> file(req.path.substring("static/".length())));
        route(8183, "api/v1/member/smsValidateCode/", req -> {
            String phone = req.seg("api/v1/member/smsValidateCode/", 0);
            if (!phone.matches("\\d{11}")) {
                return fail("1", "手机号码格式有误");
            }
            JsonObject sms = new JsonObject();
            // The code is printed to the console instead of being texted to the phone.
            sms.addProperty("code", String.format("%06d", RANDOM.nextInt(1000000)));
            sms.addProperty("time", System.currentTimeMillis());
            db().getAsJsonObject("smsCodes").add(phone, sms);
            System.out.println("[短信] " + phone + "：验证码 " + sms.get("code").getAsString() + "，5分钟内有效");
            return ok(null);
        });
        route(8183, "api/v1/member/Register", req -> {
            JsonObject body = req.json();
            String phone = body.get("loginName").getAsString();
            JsonObject sms = db().getAsJsonObject("smsCodes").getAsJsonObject(phone);
            if (member(phone) != null) {
                return fail("1", "该手机号已注册");
            }
            if (sms == null || !sms.get("code").getAsString().equals(body.get("validCode").getAsString())
                    || System.currentTimeMillis() - sms.get("time").getAsLong() > 5 * 60 * 1000) {
                return fail("1", "验证码错误或已过期");
            }
            db().getAsJsonObject("smsCodes").remove(phone);
            JsonArray members = db().getAsJsonArray("members");
            JsonObject m = new JsonObject();
            m.addProperty("recordBh", String.format("M%04d", members.size() + 1));
            m.addProperty("loginName", phone);
            m.addProperty("passwd", body.get("passwd").getAsString());
            m.addProperty("nickName", phone);
            m.addProperty("phone", phone);
            m.addProperty("photo", "");
            m.addProperty("areacode", "");
            m.addProperty("deviceInfo", body.get("deviceInfo").getAsString());
            members.add(m);
            return ok(null);
        });
        route(8183, "api/v1/member/Login", req -> {
            JsonObject body = req.json();
            JsonObject m = member(body.get("loginName").getAsString());
            if (m == null) {
                return fail("1", "该手机号未注册");
            }
            if (!m.get("passwd").getAsString().equals(body.get("passwd").getAsString())) {
                return fail("1", "密码错误");
            }
            JsonObject user = m.deepCopy();
            user.remove("passwd");
            user.remove("deviceInfo");
            for (JsonElement e : db().getAsJsonArray("students")) {
                if (e.getAsJsonObject().get("phone").equals(m.get("phone"))) {
                    user.add("personNum", e.getAsJsonObject().get("idcard"));
                    user.add("personName", e.getAsJsonObject().get("name"));
                }
            }
            return ok(user);
        });
        route(8183, "api/v1/appUpgrad/", req -> {
            JsonObject app = db().getAsJsonObject("upgrade").getAsJsonObject(req.seg("api/v1/appUpgrad/", 0));
            JsonElement record = app == null ? null : app.get(req.seg("api/v1/appUpgrad/", 1));
            return record == null ? fail("1", "暂无版本信息") : ok(record);
        });
        route(9000, "api/v1/getStudentByAreaCode/", req -> {
            JsonObject student = student(req.seg("api/v1/getStudentByAreaCode/", 0),
                    req.seg("api/v1/getStudentByAreaCode/", 1), req.param("trainMode"));
            return student.has("money") ? ok(student) : student;
        });
        route(9000, "api/v1/submitWxPayOrder", req -> order(req, "WX"));
        route(9000, "api/v1/submitAliPayOrder", req -> order(req, "ALI"));
    }

    private static final Random RANDOM = new Random();

    static JsonObject member(String loginName) {
        for (JsonElement e : db().getAsJsonArray("members")) {
            if (e.getAsJsonObject().get("loginName").getAsString().equals(loginName)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The student of that area with the course's price, or the failure to answer. */
    static JsonObject student(String areaCode, String idcard, String trainMode) {
        for (JsonElement e : db().getAsJsonArray("students")) {
            JsonObject s = e.getAsJsonObject();
            if (s.get("idcard").getAsString().equals(idcard) && s.get("areaCode").getAsString().equals(areaCode)) {
                JsonObject prices = db().getAsJsonObject("prices").getAsJsonObject(areaCode);
                if (prices == null || trainMode == null || !prices.has(trainMode)) {
                    return fail("1", "该地区暂未开通此课程");
                }
                JsonObject record = s.deepCopy();
                record.add("money", prices.get(trainMode));
                return record;
            }
        }
        return fail("1", "未查询到该学员的报名信息");
    }

    static JsonObject order(StubServer.Req req, String payType) throws Exception {
        JsonObject body = req.json();
        JsonObject student = student(body.get("areaCode").getAsString(), body.get("personNum").getAsString(), req.param("trainMode"));
        if (!student.has("money")) {
            return student;
        }
        JsonArray orders = db().getAsJsonArray("orders");
        JsonObject account = db().getAsJsonObject("payAccount");
        JsonObject order = new JsonObject();
        order.addProperty("orderNo", String.format("%d%04d", System.currentTimeMillis(), orders.size() + 1));
        order.addProperty("payType", payType);
        order.add("personNum", body.get("personNum"));
        order.add("areaCode", body.get("areaCode"));
        order.addProperty("trainMode", req.param("trainMode"));
        order.add("money", student.get("money"));
        order.addProperty("status", "待支付");
        orders.add(order);
        JsonObject record = new JsonObject();
        String orderNo = order.get("orderNo").getAsString();
        if (payType.equals("WX")) {
            record.add("mchid", account.get("mchid"));
            // The prepay id is made from the order number, but WeChat only pays a prepay id issued
            // by its own order API.
            record.addProperty("prepayid", "wx" + orderNo);
            record.addProperty("noncestr", Long.toHexString(RANDOM.nextLong()));
            record.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            record.addProperty("sign", md5("appid=" + account.get("appId").getAsString() + "&noncestr=" + record.get("noncestr").getAsString()
                    + "&package=Sign=WXPay&partnerid=" + account.get("mchid").getAsString() + "&prepayid=" + record.get("prepayid").getAsString()
                    + "&timestamp=" + record.get("timestamp").getAsString() + "&key=" + account.get("key").getAsString()));
        } else {
            String info = "app_id=" + account.get("aliAppId").getAsString() + "&out_trade_no=" + orderNo
                    + "&subject=远程理论课程&total_amount=" + student.get("money").getAsString();
            record.addProperty("sign", info + "&sign=" + md5(info + account.get("key").getAsString()));
        }
        return ok(record);
    }

    static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032X", new BigInteger(1, digest));
    }
}
