/*
 * Builds endpoint URL strings by appending a path to one of several bases. The bases are the fixed
 * url field via baseAddress(), baseUrl() (a stored override, otherwise url), the public static
 * remote hosts, or literals. Instance methods need getInstance(context) first, because baseUrl()
 * reads preferences through the context saved then. The static hosts are shared mutable state that
 * ActivityManager also reads.
 */
package com.veltanix.zhxc.manager;

import android.content.Context;
import android.text.TextUtils;

import com.lannonor.common.base.Constants;
import com.xuyang.devtools.util.SPUtil;

import java.net.URLEncoder;

@SuppressWarnings("all")
//url地址管理
public class AddressManager {
    /**
     * Created on the first getInstance call. Only that call's context is kept in mContext;
     * contexts passed on later calls are ignored.
     */
    private static AddressManager mInstance = null;
    private static Context mContext;
    /**
     * The appended paths have no leading slash, so this base must keep its trailing slash. For
     * example, appInfos("X") gives url + "api/v1/appInfos/1/X".
     */
    private String url = "https://www.jp-service.example:8183/";//基础url
    /**
     * These public static hosts can be reassigned from anywhere. getToken, getStudentKm, the
     * payment methods and ActivityManager read them when called, so a change affects only URLs
     * built afterwards.
     */
    public static String zxjxUrl = "http://www.jp-service.example:9000/";
    public static String remote_hosturl = "http://www.jp-service.example:9000/";   //远程教学服务器请求地址
    public static String remote_hostContractUrl = "http://www.jp-service.example:9001/";   // 上传远程教学记录的请求ip和端口
    public static String remote_hostFaceCompareUrl = "http://www.jp-service.example:9003/";    //人脸比对的请求ip和端口
    public static String remote_tcpAddress = "www.jp-service.example";  //tcp服务器地址
    public static int remote_tcpPort = 9002;  //tcp服务器端口

    private AddressManager(Context context) {
        mContext = context;
    }

    public static AddressManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (AddressManager.class) {
                if (mInstance == null) {
                    mInstance = new AddressManager(context);
                }
            }
        }
        return mInstance;
    }

    //起始url
    public String baseAddress() {
        return url;
    }


    //不需要登录的url
    //获取app信息
    public String appInfos(String AdCode) {
        return baseAddress() + "api/v1/appInfos/1/" + AdCode;
    }

    public String baseUrl() {
        // A missing or empty stored value falls back to baseAddress(). Otherwise the stored string
        // is used as-is, so it needs its own trailing slash.
        if (!TextUtils.isEmpty(SPUtil.getString(mContext, Constants.SP_KEY_BASE_URL, ""))) {
            return SPUtil.getString(mContext, Constants.SP_KEY_BASE_URL, "");
        }
        return baseAddress();
    }

    public String queryTime(String idCard) {
        // This is built on baseUrl(), so it follows a stored override. The login, register and
        // other baseAddress() methods do not.
        return baseUrl() + "api/queryTimePerson/" + idCard;
    }

    /**
     * 获取用户信息
     */
    public String trainingStuInfo(String idCard) {
        return baseUrl() + "api/getStudent/" + idCard;
    }


    /**
     * 模拟培训
     */
    public String simulationTrain(String bh) {
        return baseUrl() + "api/simulationTrain/" + bh;
    }


    //获取更新url
    public String update() {
        try {
            // The non-ASCII platform name is URL-encoded as UTF-8 to form a valid path segment. If
            // encoding throws, the trace is printed and null is returned.
            return baseAddress() + "api/v1/appUpgrad/zhxc/" + URLEncoder.encode("安卓", "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    //获取验证码
    public String validCode(String phone) {
        return baseAddress() + "api/v1/member/smsValidateCode/" + phone;
    }

    //注册
    public String register() {
        return baseAddress() + "api/v1/member/Register";
    }

    //登录
    public String login() {
        return baseAddress() + "api/v1/member/Login";
    }

    /**
     * 修改密码
     */
    public String changePassword() {
        return baseAddress() + "api/v1/member/Change";
    }

    /**
     * 获取轮播广告
     */
    public String banner(String type, String areaCode, String category) {
        // type, areaCode and category are inserted as given, with no URL encoding; category
        // becomes the value of getCount.
        return baseAddress() + "api/v1/getAppAdpictures/" + type + "?areacode=" + areaCode + "&getCount=" + category;
    }

    /**
     * 绑定驾校
     */
    public String bind() {
        return baseAddress() + "api/v1/binding";
    }

    /**
     * 解绑驾校
     */
    public String unbind() {
        return baseAddress() + "api/v1/unbinding";
    }

    /**
     * 获取服务器城市信息
     */
    public String updateUrlFromServer(String cityName) {
        try {
            // The city name is encoded as UTF-8. Any exception is dropped with no trace and the
            // method returns null, so callers can receive null.
            return baseAddress() + "api/v1/getRegionByCity/" + URLEncoder.encode(cityName, "utf-8");
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * 会员信息
     */
    public String memberInfo(String memberBh) {
        return baseAddress() + "api/v1/memberInfo/" + memberBh;
    }

    /**
     * 修改昵称
     */
    public String changeNickName() {
        return baseAddress() + "api/v1/member/Info";
    }

    /**
     * 退出
     */
    public String memberLogout(String memberBh) {
        return baseAddress() + "api/v1/memberLogout/" + memberBh;
    }

    /**
     * 找回密码
     */
    public String findPwd() {
        return baseAddress() + "api/v1/member/Forget";
    }

    //检测支付信息
    public String checkPayInfo(String areacode, String idcard, String trainMode) {
        // This uses zxjxUrl rather than either base address. For example, areacode "A", idcard "B"
        // and trainMode "C" give zxjxUrl + "api/v1/getStudentByAreaCode/A/B?trainMode=C".
        return zxjxUrl + "api/v1/getStudentByAreaCode/" + areacode + "/" + idcard + "?trainMode=" + trainMode;
    }


    //调起微信支付
    public String getWechatPayInfo(String trainMode) {
        return zxjxUrl + "api/v1/submitWxPayOrder?trainMode=" + trainMode;
    }

    //调起支付宝支付
    public String geAliPayInfo(String trainMode) {
        return zxjxUrl + "api/v1/submitAliPayOrder?trainMode=" + trainMode;
    }

    public String xcbx() {
        return baseUrl() + "api/insurance/index";
    }

    /**
     * 获取远程教学的token
     */
    public static String getToken(String idcardNo, String trainMode) {
        // Because it is static it works without getInstance, and it is built from whatever
        // remote_hosturl holds at call time.
        return remote_hosturl + "api/v1/hdtmToken/" + idcardNo + "?trainMode=" + trainMode;
    }


    //是否显示广告
    public String decideIfShowAD(Context context) {
        // The context argument is not used; every call returns the same URL.
        return baseAddress() + "api/v1/appStartParam";
    }

    //获取驾校科目
    public static String getStudentKm() {
        return remote_hosturl + "api/v1/getStudentKm";
    }

    /**
     * 从驾培服务器获取 从业资格证远程教学api接口
     */
    public static String cyryHostUrl() {
        // These literal URLs ignore every configured base and the stored override.
        return "https://examine.learn-portal.example/examMobile";
    }

    /**
     * 支付
     */
    public String appPay() {
        return "http://www.jp-service.example:8186/commonPay/api/v1/order/payApp";
    }

    /**
     * 常见问题
     */
    public String commonProblems() {
        return "http://www.learn-portal.example/xlgj/faq/hots";
    }
}
