/*
 * Sends a learning session's progress to the server. The start methods post a session record,
 * putMinutePeriod and addCalculateTime post timed learning entries, and startTimer and
 * startNewCamera change local timer and camera state. Session data lives in static fields that all
 * callers share: startLearning creates classBh and XxzLearning reuses it, and both start calls
 * send the face photo and similarity rate exactly as they stand. Every network outcome goes to the
 * static listeners as a code string plus a message. "403" is kept apart from other HTTP failures,
 * and "-1" covers parse errors and the remaining network errors.
 */
package com.veltanix.remotelearning.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Chronometer;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.veltanix.remotelearning.bean.Constants;
import com.veltanix.remotelearning.bean.LUser;
import com.veltanix.remotelearning.bean.Period;
import com.veltanix.remotelearning.bean.StudentInfo;
import com.veltanix.remotelearning.listener.ReceiveCompleteListener;
import com.xuyang.utilcode.util.AppUtils;
import com.xuyang.utilcode.vendor.volley.XY_VolleyCallBackListener;
import com.xuyang.utilcode.vendor.volley.XY_VolleyRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RemoteManager {
    private static RemoteManager instance;
    private String TAG = "RemoteManager";

    /**
     * Holds one of the status constants below; startNewCamera resets it to NONE whenever a new
     * camera round begins.
     */
    public static int isFaceAuth = RemoteManager.NONE;//是否人脸识别

    public static final int NONE = 100;
    public static final int CONFORM = 101;
    public static final int INCONFORM = 102;
    public static final int ALERTCANCEL = 200;
    public static final int ALERTOUTCOUNT = 202;

    /**
     * May be null; startTimer only drives it when it is non-null, so it must be assigned before
     * timing shows anything.
     */
    public static Chronometer timer; //计时器
    public static long currentAccumulate = 0;

    private RemoteManager() {
    }

    /**
     * Creates the single instance lazily; the second null check inside the lock stops two threads
     * that both saw null from each building their own object.
     */
    public static RemoteManager getInstance() {
        if (instance == null) {
            synchronized (RemoteManager.class) {
                if (instance == null) {
                    instance = new RemoteManager();
                }
            }
        }
        return instance;
    }


    public static  boolean isQuestionCount = true;
    public static boolean isVideoCount = true;

    public static boolean isStart;
    /**
     * Session number shared by both start requests and copied into each Period by
     * addCalculateTime.
     */
    public static String classBh;// 课堂编号
    public String resultState = "0";// 回调状态
    /**
     * Millisecond timestamp string, overwritten with the current time by both startTimer and
     * addCalculateTime.
     */
    public static String spStart;// 记录
    public static String takePhotoFaceBase64Str;// 监测生成的头像头像
    public static float faceCompareRate;// 人脸比对返回的信息  相似度
    /**
     * Receives start failures, period uploads answered with "0", and every upload failure;
     * tResultComplete1 only gets uploads answered with "20" or "50". Both are called without a
     * null check, so they must be set before any request answers.
     */
    public static ReceiveCompleteListener tResultComplete;
    public static ReceiveCompleteListener tResultComplete1;
    public Boolean isCameraShow = false;//人脸摄像头是否展示
    public int tOnReStartState = NONE;
    public Bitmap faceFromServerBitmap = null;

    public static int mCompareTimes = 0;
    public StudentInfo mStudentInfo = new StudentInfo();

    /**
     * 开始学习
     */
    public void startLearning(final Context context) {
        String url = AddressManager.syncPeriodRecord();

        //开始学习 数据初始化
        classBh = String.valueOf(System.currentTimeMillis() / 1000);

        Map<String, Object> map = new HashMap<>();
        // classBh was just set to whole seconds of wall-clock time, e.g. 1234567890123 ms / 1000
        // gives "1234567890"; two calls within the same second produce the same number.
        map.put("learnBh", classBh);
        map.put("studentBh", LUser.getLUser(context).getStudentId());
        map.put("terminalName", "安卓");
        // Device string joined with slashes in the order brand/OS release/model/app version.
        map.put("terminalType", Build.BRAND + "/" + Build.VERSION.RELEASE + "/" + Build.MODEL + "/" + AppUtils.getAppVersionName(context));
        // A rate never set by a comparison is sent as "0.0", the string form of the float default.
        map.put("sameRate", String.valueOf(faceCompareRate));
        map.put("photo", takePhotoFaceBase64Str);
        map.put("learnType", "ks");
        map.put("km", SPManager.get(context, Constants.SP_KEY_REMOTE_SUBJECT, ""));

        JSONObject jsonObject = new JSONObject(map);

        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", LUser.getLUser(context).getAccessToken());

        new XY_VolleyRequest<JSONObject>(context).jsonObjectRequest(Request.Method.POST, url, jsonObject, headers, 15 * 1000, new XY_VolleyCallBackListener<JSONObject>() {
            @Override
            public void onSuccessResponse(JSONObject json) {
                try {
                    // getString throws when resultCode is missing, which lands in the catch and
                    // reports "-1" with the exception text.
                    String stateCode = json.getString("resultCode");
                    // A "0" code reports nothing; any other code reports "-1" with the server
                    // message and also shows that message as a toast.
                    if (!stateCode.equals("0")) {//0 是开始
                        tResultComplete.onCompleteListener("-1", json.getString("msg"));
                        ToastManager.showToast(context, json.getString("msg"));
                    }
                } catch (Exception e1) {
                    tResultComplete.onCompleteListener("-1", "" + e1.toString());
                    e1.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Only HTTP 403 keeps its own code; other statuses and errors without a response
                // all become "-1".
                if (volleyError.networkResponse != null && volleyError.networkResponse.statusCode == 403) {
                    tResultComplete.onCompleteListener("403", "" + volleyError.toString());
                } else
                tResultComplete.onCompleteListener("-1", "" + volleyError.toString());
            }
        });
    }

    /**
     *校园主开始学习
     * @param context
     */
    public void XxzLearning(final Context context){
        // Same request as startLearning except learnType "xxz" and no km field; classBh is not
        // regenerated here, so it carries whatever startLearning last set.
        String url = AddressManager.syncPeriodRecord();
        Map<String, String> map = new HashMap<>();
        map.put("learnBh", classBh);
        map.put("studentBh", LUser.getLUser(context).getStudentId());
        map.put("terminalName", "安卓");
        map.put("terminalType", Build.BRAND + "/" + Build.VERSION.RELEASE + "/" + Build.MODEL + "/" + AppUtils.getAppVersionName(context));
        map.put("sameRate", String.valueOf(faceCompareRate));
        map.put("photo", takePhotoFaceBase64Str);
        map.put("learnType", "xxz");

        JSONObject jsonObject = new JSONObject(map);

        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", LUser.getLUser(context).getAccessToken());

        new XY_VolleyRequest<JSONObject>(context).jsonObjectRequest(Request.Method.POST, url, jsonObject, headers, 15 * 1000, new XY_VolleyCallBackListener<JSONObject>() {
            @Override
            public void onSuccessResponse(JSONObject json) {
                try {
                    String stateCode = json.getString("resultCode");
                    if (!stateCode.equals("0")) {//0 是开始
                        tResultComplete.onCompleteListener("-1", json.getString("msg"));
                        ToastManager.showToast(context, json.getString("msg"));
                    }
                } catch (Exception e1) {
                    tResultComplete.onCompleteListener("-1", "" + e1.toString());
                    e1.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (volleyError.networkResponse != null && volleyError.networkResponse.statusCode == 403) {
                    tResultComplete.onCompleteListener("403", "" + volleyError.toString());
                } else
                    tResultComplete.onCompleteListener("-1", "" + volleyError.toString());
            }
        });

    }

    /**
     * 开启计时器
     */
    public void startTimer() {// 开始计时器
        // Records the wall-clock start in milliseconds, then, if a timer is attached, starts it
        // and moves its base to now so its display counts from zero.
        RemoteManager.spStart = String.valueOf(System.currentTimeMillis());
        if (RemoteManager.timer != null) {
            RemoteManager.timer.start();
            RemoteManager.timer.setBase(SystemClock.elapsedRealtime());
        }
    }

    public static boolean hasStart=false;

    /**
     * 添加学习记录
     *
     * @param context context
     * @param sp      记录的学习时间
     * @param type    记录标识
     */
    public void putMinutePeriod(final Context context, final Period sp, final String type) {
        Log.e(TAG, "上传分钟学时" + type);
        String url = AddressManager.putMinutePeriod();
        // The body holds only learnType, title, start time and classBm.
        Map<String, String> map = new HashMap<>();
        map.put("learnType", type);
        map.put("periodInfo", sp.getTitle());
        map.put("startTime", sp.getStart());
        map.put("chapterSign", sp.getClassBm());
        JSONObject jsonObject = new JSONObject(map);

        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", LUser.getLUser(context).getAccessToken());


        new XY_VolleyRequest<JSONObject>(context).jsonObjectRequest(Request.Method.POST, url, jsonObject, headers, 15 * 1000, new XY_VolleyCallBackListener<JSONObject>() {
            @Override
            public void onSuccessResponse(JSONObject json) {
                try {
                    String stateCode = json.getString("resultCode");
                    // Codes "0", "20" and "50" count as success but go to different listeners: "0"
                    // goes to tResultComplete, while "20" gives
                    // tResultComplete1.onCompleteListener("20", msg), and "50" likewise.
                    if (stateCode.equals("0") || stateCode.equals("20") || stateCode.equals("50")) {//成功返回
                        if(stateCode.equals("0")){
                            tResultComplete.onCompleteListener(stateCode, json.getString("msg"));
                        }else {
                            tResultComplete1.onCompleteListener(stateCode, json.getString("msg"));
                        }

                    } else {//失败返回
                        // Other codes reach tResultComplete with the server's own code, so that
                        // listener must tell "0" from failures by the code string.
                        tResultComplete.onCompleteListener(stateCode, json.getString("msg"));
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                    tResultComplete.onCompleteListener("-1", "" + e1.toString());
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (volleyError != null && volleyError.networkResponse != null && volleyError.networkResponse.statusCode == 403) {
                    tResultComplete.onCompleteListener("403", "" + volleyError.toString());
                } else
                tResultComplete.onCompleteListener("-1", "" + volleyError.toString());
            }
        });
    }

    /**
     * 开始新的拍照
     */
    public void startNewCamera() {
        // Returns early while the camera is already shown, so repeated calls leave isFaceAuth
        // untouched.
        if (isCameraShow) return;
        isFaceAuth = RemoteManager.NONE;//调用检测频率就暂停
        isCameraShow = true;
    }

    /**
     * 计算开始和结束的时间差
     * @param context
     * @param title  标题
     * @param kcbm   课程编码
     * @param type   类型
     */
    public static void addCalculateTime(Context context,String title,String kcbm,String type) {
        Period period = new Period();
        period.setClassBh(RemoteManager.classBh);
        period.setClassBm(kcbm);
        period.setTitle(title);
        // The start time is the moment of upload in epoch milliseconds, and it also overwrites the
        // shared spStart.
        RemoteManager.spStart = String.valueOf(System.currentTimeMillis());
        period.setStart(RemoteManager.spStart);
        // Goes through the singleton, so results reach the same static listeners as every other
        // request.
        RemoteManager.getInstance().putMinutePeriod(context, period, type);
    }

}
