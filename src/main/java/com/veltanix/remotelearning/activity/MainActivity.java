/*
 * Runs the entry screen of a remote theory-learning flow. It first checks the launch extras and
 * stores the server addresses in AddressManager. It then chains three requests (token, student
 * info, learning-time status) before the four-item menu accepts clicks. Photos taken through
 * CameraManager come back in onActivityResult, where isSignOut and indexForAvatar decide whether a
 * face-compared picture ends learning through endLearning, is checked and uploaded as a first
 * avatar, or is sent as an avatar change request. State is shared through static RemoteManager
 * fields (start and face-auth flags, compare counter, result state, student info). Server results
 * arrive through RemoteManager.tResultComplete and are routed to backToMain, handleMinutePeriod or
 * finishRemote, which close child screens and end this activity.
 */
package com.veltanix.remotelearning.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;
import com.veltanix.remotelearning.R;
import com.veltanix.remotelearning.activity.synchpractice.KnowledgeActivity;
import com.veltanix.remotelearning.activity.synchpractice.KnowledgeListActivity;
import com.veltanix.remotelearning.activity.synchpractice.MockExamActivity;
import com.veltanix.remotelearning.activity.synchpractice.MockExamListActivity;
import com.veltanix.remotelearning.activity.synchpractice.PracticeSpecialActivity;
import com.veltanix.remotelearning.activity.synchpractice.SynchPracticeListActivity;
import com.veltanix.remotelearning.activity.synchpractice.WrongListActivity;
import com.veltanix.remotelearning.activity.synchpractice.WrongQueActivity;
import com.veltanix.remotelearning.bean.Constants;
import com.veltanix.remotelearning.bean.Key;
import com.veltanix.remotelearning.bean.LUser;
import com.veltanix.remotelearning.bean.StudentInfo;
import com.veltanix.remotelearning.listener.ReceiveCompleteListener;
import com.veltanix.remotelearning.manager.AddressManager;
import com.veltanix.remotelearning.manager.CameraManager;
import com.veltanix.remotelearning.manager.DialogManager;
import com.veltanix.remotelearning.manager.FaceDetectManager;
import com.veltanix.remotelearning.manager.RemoteManager;
import com.veltanix.remotelearning.manager.SPManager;
import com.veltanix.remotelearning.manager.ToastManager;
import com.veltanix.remotelearning.manager.VolleyErrorManager;
import com.xuyang.utilcode.util.AppUtils;
import com.xuyang.utilcode.util.FileUtils;
import com.xuyang.utilcode.util.ImageUtils;
import com.xuyang.utilcode.vendor.volley.XY_VolleyCallBackListener;
import com.xuyang.utilcode.vendor.volley.XY_VolleyRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

/**
 * 类说明:   主页面
 */
@Route(path = "/remoteLearning/MainActivity")
public class MainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Rebuilt on every initListView call; getStudentInfo calls notifyDataSetChanged on it only
     * after initListView has replaced it.
     */
    private MySimpleAdapter adapter;
    private ListView listView;
    /**
     * Set by signOut so that the next successful face comparison calls endLearning. It is cleared
     * by a failed comparison, by a cancelled camera, on the anti-brushing path, and after
     * endLearning is called.
     */
    private boolean isSignOut = false;
    /**
     * Request code for every child screen opened here. A return with this code refreshes learning
     * status via studentLearnStatus(false) when an access token is still present.
     */
    private static int PUSH_CODE = 100;          //页面跳转通用请求码

    /**
     * Filled by the CameraManager listener in goToFaceDetector and read back in onActivityResult
     * on API 23 and above.
     */
    private String mPhotoPath;              //图片路径
    /**
     * Used instead of mPhotoPath below API 23, through its encoded path.
     */
    private Uri mUri;                       //7.0专用全路径
    /**
     * Chooses what a face-compared picture is used for in onActivityResult: 0 runs faceDetect and
     * then firstAddAvatar, 1 runs updateAvatar, 2 calls startLearning, 3 calls XxzLearning.
     */
    private int indexForAvatar = 0;    //更换头像用到的标记
    private ImageView avatarIV;             //头像
    private TextView nameTV, progressTV;    //姓名，学时
    private Button signOutBtn;              //签退
    /**
     * Starts as an empty object so that loadAvatar and the item click handler can call its getters
     * before the server record arrives; replaced when getStudentInfo succeeds.
     */
    private StudentInfo mStudentInfo;
    /**
     * getStudentInfo may rewrite these before it calls initListView, which copies them into the
     * list rows, so they must be set first.
     */
    private String courseTitle = "我的课程-(记录学时)", practiceTitle = "同步练习-(记录学时)";

    //外部请求地址相应数据
    public static String
            EXTRA_REMOTE_HOSTURL = "remote_hosturl",
            EXTRA_REMOTE_HOSTCONTRACTURL = "remote_hostContractUrl",
            EXTRA_REEMOTE_HOSTURL_PUTMINUTE = "remote_hosturl_putminute",
            EXTRA_REMOTE_HOSTFACECOMPAREURL = "remote_hostFaceCompareUrl", //人脸比对接口
            EXTRA_REMOTE_BACK_ROUTE_PATH = "remote_back_route_path", //返回路由地址
            EXTRA_REMOTE_SUBJECTNAME = "extra_subject_name", //科目名称
            EXTRA_REMOTE_IDCARD = "extra_idcard", //身份证号码
            EXTRA_REMOTE_AREACODE = "extra_areacode", //区划编码
            EXTRA_REMOTE_AUTHORITY = "remote_authority", //Provider名称
            EXTRA_REMOTE_TRAINMODE = "remote_trainmode";

    private Context mContext = MainActivity.this;
    /**
     * Stays empty when the area-code extra is missing. Only the full-token URL in getToken takes
     * it.
     */
    private String adCode = "";

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the subject name that onCreate saved, so a later launch without that extra does
        // not see a stale value.
        SPManager.remove(mContext, Constants.SP_KEY_REMOTE_SUBJECT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_llxx_main_new);
        avatarIV = findViewById(R.id.avatarImg);
        nameTV = findViewById(R.id.nameTV);
        progressTV = findViewById(R.id.progressTV);
        listView = findViewById(R.id.listView);
        signOutBtn = findViewById(R.id.userExit);
        // Hidden until onRestart finds RemoteManager.hasStart set.
        signOutBtn.setVisibility(View.INVISIBLE);
        // Placeholder until getStudentInfo replaces it.
        mStudentInfo = new StudentInfo();

        //判断必须参数
        if (getIntent() == null) {
            // Without an intent none of the required extras exist, so the screen closes at once.
            finishRemote();
        } else {
            // The four address extras are all required. A failed check calls finishRemote but does
            // not return, so several toasts can appear; the isFinishing check below stops the rest
            // of setup.
            if (TextUtils.isEmpty(getIntent().getStringExtra(EXTRA_REMOTE_HOSTURL)) ||
                    TextUtils.isEmpty(getIntent().getStringExtra(EXTRA_REMOTE_HOSTCONTRACTURL)) ||
                    TextUtils.isEmpty(getIntent().getStringExtra(EXTRA_REMOTE_HOSTFACECOMPAREURL))
                    || TextUtils.isEmpty(getIntent().getStringExtra(EXTRA_REEMOTE_HOSTURL_PUTMINUTE))) {
                ToastManager.showToast(mContext, "未获取到请求地址 ");
                finishRemote();
            }
            if (TextUtils.isEmpty(getIntent().getStringExtra(EXTRA_REMOTE_IDCARD))) {
                ToastManager.showToast(mContext, "未获取到身份证号");
                finishRemote();
            }
            if (TextUtils.isEmpty(getIntent().getStringExtra(EXTRA_REMOTE_AUTHORITY))) {
                ToastManager.showToast(mContext, "未获取到Provider名称");
                finishRemote();
            }
            // The area code is the only optional value checked here; a missing one becomes an
            // empty string instead of closing the screen.
            if (TextUtils.isEmpty(getIntent().getStringExtra(EXTRA_REMOTE_AREACODE))) {
                adCode = "";
            } else {
                adCode = getIntent().getStringExtra(EXTRA_REMOTE_AREACODE);
            }
            if (TextUtils.isEmpty(getIntent().getStringExtra(EXTRA_REMOTE_TRAINMODE))) {
                ToastManager.showToast(mContext, "未获取到trainmode");
                finishRemote();
            }
        }
        // finishRemote only schedules the close, so this check stops setup and keeps getToken from
        // running with missing values.
        if (isFinishing()) { //缺少必须参数，已关闭
            return;
        }

        //一：赋值相应地址(AddressManager)
        AddressManager.hosturl = getIntent().getStringExtra(EXTRA_REMOTE_HOSTURL);
        // These addresses are assigned before getToken runs, so every AddressManager URL method
        // called from here on runs after they are set.
        AddressManager.hostContractUrl = getIntent().getStringExtra(EXTRA_REMOTE_HOSTCONTRACTURL);
        AddressManager.hostFaceCompareUrl = getIntent().getStringExtra(EXTRA_REMOTE_HOSTFACECOMPAREURL);
        AddressManager.backRoutePath = getIntent().getStringExtra(EXTRA_REMOTE_BACK_ROUTE_PATH);
        AddressManager.authority = getIntent().getStringExtra(EXTRA_REMOTE_AUTHORITY);
        AddressManager.hosturl_putminute = getIntent().getStringExtra(EXTRA_REEMOTE_HOSTURL_PUTMINUTE);

        //二：获取token和学员信息，并进入下一步操作
        boolean isTryToken = getIntent().getBooleanExtra("isTryToken", true);
        getToken(isTryToken, adCode, getIntent().getStringExtra(EXTRA_REMOTE_IDCARD));

        //三：保存科目:科一、科四
        SPManager.put(mContext, Constants.SP_KEY_REMOTE_SUBJECT, getIntent().getStringExtra(EXTRA_REMOTE_SUBJECTNAME));
    }

    /**
     * 获取token，成功后获取学员信息
     */
    public void getToken(boolean isTryToken, String areaCode, String idCard) {
        // The inherited dialog is dismissed in both callbacks below.
        dialog.show();
        // Clears any start and face-auth state left in the static RemoteManager fields by an
        // earlier session before a new token is fetched.
        RemoteManager.isStart = false; //网络请求时，先重置项目状态
        RemoteManager.isFaceAuth = RemoteManager.NONE; //网络请求时，先重置人脸对比状态
        // The trial URL takes only ID number and train mode; the full URL also takes the area
        // code.
        String requestUrl = isTryToken ?
                AddressManager.getTryToken(idCard, getIntent().getStringExtra(EXTRA_REMOTE_TRAINMODE)) :
                AddressManager.getToken(idCard, areaCode, getIntent().getStringExtra(EXTRA_REMOTE_TRAINMODE));
        // Plain GET without headers and with a 15000 ms timeout; no token exists yet at this
        // point.
        new XY_VolleyRequest<String>(mContext).stringRequest(Request.Method.GET, requestUrl, null, null, 15000, new XY_VolleyCallBackListener<String>() {
            @Override
            public void onSuccessResponse(String response) {
                dialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Result code "0" marks success in every response handled in this class.
                    if ("0".equals(jsonObject.getString(Key.RESULT_CODE))) {
                        long systemDate = jsonObject.getJSONObject("record").getLong("systemDate"); // ms
                        // Rejects a device clock more than 5 × 60 × 1000 = 300000 ms from the
                        // server time, in either direction. For example, a clock 6 minutes fast
                        // gives 360000 > 300000 and closes the screen.
                        if (Math.abs(System.currentTimeMillis() - systemDate) > 5 * 60 * 1000) {
                            // Each failure path in getToken records result state "404" before
                            // closing.
                            RemoteManager.getInstance().resultState = "404";
                            ToastManager.showToast(mContext, "系统时间有误，请检查。\n时间问题会影响学时不能正常上传");
                            finishRemote();
                            return;
                        }
                        final Gson gson = new Gson();
                        // The whole record is mapped to LUser and stored; every later request
                        // reads its access token from there.
                        LUser lUser = gson.fromJson(jsonObject.getJSONObject("record").toString(), LUser.class);
                        LUser.setLUser(mContext, lUser);
                        // 进入下一步之前必须重置人脸对比状态
                        RemoteManager.isFaceAuth = RemoteManager.NONE; //重置人脸对比状态
                        // Starts the next link of the chain; the list only becomes clickable after
                        // this call and loadAvatar succeed.
                        getStudentInfo();//下一步：获取学员信息
                    } else {
                        RemoteManager.getInstance().resultState = "404";
                        ToastManager.showToast(mContext, jsonObject.getString("msg"));
                        finishRemote();
                    }
                } catch (Exception e) {
                    // Any parse failure, including a missing record or systemDate, ends here and
                    // closes the screen.
                    e.printStackTrace();
                    RemoteManager.getInstance().resultState = "404";
                    ToastManager.showToast(mContext, "JSON Convert Error - function name getToken");
                    finishRemote();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                RemoteManager.getInstance().resultState = "404";
                // A network failure during token fetch also ends the session, with result state
                // "404".
                ToastManager.showToast(mContext, "获取学员唯一标识符失败");
                finishRemote();
            }
        });
    }


    /**
     * 获取学员信息
     * 获取：姓名、记录学时类型、头像
     * 成功后初始化列表、学习情况、头像和结果回调
     */
    private void getStudentInfo() {
        // POSTs an empty JSON object with the raw access token as the Authorization header.
        String studentInfoUrl = AddressManager.getStuInfo();
        Map<String, String> params = new HashMap<>();
        JSONObject jsonObject = new JSONObject(params);
        Map<String, String> headersMap = new HashMap<>();
        headersMap.put("Authorization", LUser.getLUser(mContext).getAccessToken());
        new XY_VolleyRequest<JSONObject>(mContext).jsonObjectRequest(Request.Method.POST, studentInfoUrl, jsonObject, headersMap, 15000, new XY_VolleyCallBackListener<JSONObject>() {
            @Override
            public void onSuccessResponse(JSONObject response) {
                try {
                    if ("0".equals(response.getString(Key.RESULT_CODE))) {
                        final Gson gson = new Gson();
                        // Shared through RemoteManager so that other code, such as the result
                        // callbacks in initResultListener, works on the same object.
                        mStudentInfo = gson.fromJson(response.getJSONObject(Key.RECORD).toString(), StudentInfo.class);
                        RemoteManager.getInstance().mStudentInfo = mStudentInfo;
                        // The timing type is matched by substring. For example, "12" counts both
                        // video and questions, while "2" counts only questions and relabels the
                        // course item as not counted.
                        String timingType = mStudentInfo.getTimingType();
                        if (!TextUtils.isEmpty(timingType)) {
                            if (timingType.contains("1")) {
                                RemoteManager.isVideoCount = true;
                            } else {
                                RemoteManager.isVideoCount = false;
                                courseTitle = "我的课程-(不记学时)";
                            }
                            if (timingType.contains("2")) {
                                RemoteManager.isQuestionCount = true;
                            } else {
                                RemoteManager.isQuestionCount = false;
                                practiceTitle = "同步练习-(不记学时)";
                            }
                        } else {
                            // An empty timing type means neither video nor questions are counted,
                            // so both titles are relabeled.
                            RemoteManager.isVideoCount = false;
                            RemoteManager.isQuestionCount = false;
                            courseTitle = "我的课程-(不记学时)";
                            practiceTitle = "同步练习-(不记学时)";
                        }
                        // Must come after the titles are set, because initListView copies
                        // courseTitle and practiceTitle into the rows.
                        initListView();
                        // Resets the manual sign-out counter that signOut increments.
                        RemoteManager.currentAccumulate = 0; //重置
                        if (mStudentInfo != null) {
                            adapter.notifyDataSetChanged();
                            nameTV.setText(mStudentInfo.getName());
                            // First-entry call: it may end the session at once if total or daily
                            // time is already used up.
                            studentLearnStatus(true);
                            // loadAvatar also attaches the item click listener, so the menu stays
                            // inert until it runs.
                            loadAvatar();
                            // Registers the callback through which RemoteManager reports
                            // learning-time results.
                            initResultListener();
                        }
                    } else {
                        ToastManager.showToast(mContext, response.getString("msg"));
                        // The list is still built on failure so the screen is not empty behind the
                        // alert; confirming the alert closes the screen.
                        initListView();
                        handleMinutePeriod(response.getString("msg"), false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastManager.showToast(mContext, e + "");
                    initListView();
                    handleMinutePeriod("学员信息获取失败，请稍后再试", false);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyErrorManager.checkError(mContext, error);
                initListView();
                handleMinutePeriod("学员信息获取失败，请稍后再试", false);
            }
        });
    }

    /**
     * 学员时长学习情况
     * 获取：需要时长、已学时长、今日已学时长、每日可学时长
     * <p>
     * 首次进入时，总时长已学满或今日已学满则提示并返回
     */
    private void studentLearnStatus(final boolean isFirst) {
        // GET with the access token; the response carries minute counts as strings.
        Map<String, String> headersMap = new HashMap<>();
        headersMap.put("Authorization", LUser.getLUser(mContext).getAccessToken());
        new XY_VolleyRequest<String>(mContext).stringRequest(Request.Method.GET, AddressManager.studentLearnStatus(), null, headersMap, 15000, new XY_VolleyCallBackListener<String>() {
            @Override
            public void onSuccessResponse(String response) {
                // Closes the inherited dialog, whichever earlier step opened it.
                dialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if ("0".equals(jsonObject.getString(Key.RESULT_CODE))) {
                        // Each getString throws if the record or key is missing, which lands in
                        // the catch below and shows the exception text.
                        String needLimitTime = jsonObject.getJSONObject("record").getString("needLearnTime"); //需要时长
                        String hasLearnTime = jsonObject.getJSONObject("record").getString("hasLearnTime"); //已完成学时
                        final String todayHasLearnTime = jsonObject.getJSONObject("record").getString("todayHasLearnTime"); //今日已学时长
                        final String daysLimitTime = jsonObject.getJSONObject("record").getString("daysLearnTime"); //每天最大学习时长
                        // Shown on every call, including refreshes after returning from a child
                        // screen.
                        progressTV.setText("今日已学:" + todayHasLearnTime + "分钟 总共已学:" + hasLearnTime + "分钟");

                        // Only first entry may end the session; refreshes only update the text
                        // above.
                        if (isFirst) {
                            RemoteManager.currentAccumulate = 0; //重置
                            if (mStudentInfo != null) {
                                // An empty total counts as zero minutes learned.
                                if (TextUtils.isEmpty(hasLearnTime)) {
                                    mStudentInfo.setHasLearnTime(0);
                                    hasLearnTime = "0";
                                } //已完成学时
                                // An empty or "0" target becomes 1, so the comparison below has a
                                // positive goal to test against.
                                if (TextUtils.isEmpty(needLimitTime) || String.valueOf(needLimitTime).equals("0")) {
                                    mStudentInfo.setNeedLearnTime(1);
                                    needLimitTime = "1";
                                } //需要时长(不能为0)
                                // currentAccumulate was just set to 0, so this is 0 here; in
                                // general it is currentAccumulate divided by 60 and truncated to
                                // int.
                                int currentLimitTime = (int) (RemoteManager.currentAccumulate / 60);
                                // Adds one minute of headroom. For example, need 120 and learned
                                // 119 gives 0+119+1 = 120, which is not greater, so the session
                                // goes on; learned 120 gives 121 > 120 and ends with state "503".
                                if ((currentLimitTime + Integer.parseInt(hasLearnTime) + 1) > Integer.parseInt(needLimitTime)) {
                                    RemoteManager.getInstance().resultState = "503";
                                    backToMain(true);
                                } else if (Integer.parseInt(todayHasLearnTime) >= Integer.parseInt(daysLimitTime)) {
                                    RemoteManager.getInstance().resultState = "504";
                                    backToMain(true);
                                }
                            }
                        }
                    } else {
                        // A non-zero result code only shows the server message; the session stays
                        // open.
                        ToastManager.showToast(mContext, jsonObject.getString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastManager.showToast(mContext, e + "");
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyErrorManager.checkError(mContext, error);
            }
        });
    }

    //----------------------------------------------拍照识别----------------------------------------

    /**
     * 类说明:  跳转拍照界面
     */
    private void goToFaceDetector() {
        // Only records where the picture went; the comparison itself starts in onActivityResult.
        CameraManager.CameraListener cameraListener = new CameraManager.CameraListener() {
            @Override
            public void onPictureTaken(String mPhotoPath, Uri mUri) {
                MainActivity.this.mPhotoPath = mPhotoPath;
                MainActivity.this.mUri = mUri;
            }
        };
        // Request code 8 must match the check in onActivityResult. The current path and uri are
        // passed in and replaced by the listener.
        new CameraManager().takePic(MainActivity.this, cameraListener, mPhotoPath, mUri, 8);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Requests with PUSH_CODE are handled in the else branch below.
        if (requestCode == 8) {
            if (resultCode == RESULT_OK) {
                final String photoPath;
                // API 23 and above use the stored file path; older versions use the uri's encoded
                // path.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    photoPath = mPhotoPath;
                } else {
                    photoPath = mUri.getEncodedPath();
                }
                // Dismissed inside the comparison callback.
                dialog.show();
                FaceDetectManager.handlePicPath(new FaceDetectManager.CompleteFaceCompareListener() {
                    @Override
                    public void completeFaceCompare(boolean isSuccess, String msg, String picBase64) {
                        // A success resets the failure counter; each failure raises it and drops a
                        // pending sign-out.
                        if (isSuccess) {
                            RemoteManager.mCompareTimes = 0;
                        } else {
                            RemoteManager.mCompareTimes++;
                            isSignOut = false;
                        }
                        // Three failures in a row set the anti-brushing state and show the choice
                        // dialog. overCompareTimes resets that state to NONE before the check
                        // further down.
                        if (RemoteManager.mCompareTimes >= 3) {
                            RemoteManager.getInstance().tOnReStartState = RemoteManager.ALERTOUTCOUNT;
                            overCompareTimes();
                        }
                        dialog.dismiss();
                        if (!TextUtils.isEmpty(msg)) {
                            ToastManager.showToast(mContext, msg);
                        }
                        // The photo file is removed on every outcome once the comparison has
                        // reported back.
                        FileUtils.deleteFile(photoPath);
                        // Beyond this point the picture is used only when RemoteManager reports
                        // face auth as CONFORM.
                        if (RemoteManager.isFaceAuth != RemoteManager.CONFORM) { //只有当需要人脸识别时，才支持比对
                            return;
                        }
                        //防刷状态下禁止刷课
                        if (RemoteManager.getInstance().tOnReStartState == RemoteManager.ALERTOUTCOUNT) {
                            // Drops a pending sign-out while the anti-brushing state is active.
                            isSignOut = false;
                            return;
                        }
                        // A sign-out needs a successful comparison; after endLearning is called
                        // the flag is cleared at once, so a second photo does not send a second
                        // sign-out.
                        if (isSignOut && isSuccess) {
                            endLearning();
                            isSignOut = false;
                            return;
                        } else {
                            // Without base64 data from the comparison, nothing is uploaded or
                            // started.
                            if (!TextUtils.isEmpty(picBase64)) {
                                if (indexForAvatar == 0) {
                                    //前往人脸检测
                                    faceDetect(picBase64);
                                } else if (indexForAvatar == 1) {
                                    updateAvatar(picBase64);
                                } else if (indexForAvatar == 2) {
                                    RemoteManager.getInstance().startLearning(mContext);
                                } else if (indexForAvatar == 3) {
                                    RemoteManager.getInstance().XxzLearning(mContext);
                                }
                            }
                        }
                        // If no learning period started, face auth is reset so the next action
                        // needs a new comparison.
                        if (!RemoteManager.isStart) {
                            RemoteManager.isFaceAuth = RemoteManager.NONE;
                        }
                    }
                }, photoPath, mContext);
            } else {
                // A cancelled camera also cancels a requested sign-out.
                isSignOut = false;
            }
        } else if (requestCode == PUSH_CODE && !TextUtils.isEmpty(LUser.getLUser(mContext).getAccessToken())) {
            // false: a refresh only updates the progress text and never runs the first-entry
            // checks.
            studentLearnStatus(false);
        }
    }

    /**
     * 超过最大对比次数后，提示框出现
     */
    private void overCompareTimes() {
        // Runs only once per anti-brushing state, because the state is reset to NONE before the
        // dialog is shown.
        if (RemoteManager.getInstance().tOnReStartState == RemoteManager.ALERTOUTCOUNT) {
            RemoteManager.getInstance().tOnReStartState = RemoteManager.NONE;
            // Of the three callbacks, the second opens the camera again and the third starts the
            // avatar review request.
            DialogManager.dialogTriple(this, "提示", "人脸比对结果不通过", "继续比对", "取消", "申请审核", new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {

                }
            }, new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    goToFaceDetector();
                }
            }, new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    // Starting a review clears the failure count. indexForAvatar is set to 1, so a
                    // later compared picture goes to updateAvatar.
                    RemoteManager.mCompareTimes = 0;
                    indexForAvatar = 1;
                    RemoteManager.getInstance().tOnReStartState = RemoteManager.NONE;
                    startActivityForResult(new Intent(mContext, ApplyPhotoActivity.class), PUSH_CODE);
                }
            });
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The sign-out button shows only while a learning period is marked as started.
        if (RemoteManager.hasStart) {
            signOutBtn.setVisibility(View.VISIBLE);
        } else {
            signOutBtn.setVisibility(View.INVISIBLE);
        }
    }

    //------------------------------RemoteManager回调参数------------------------------
    //采用异步方式
    private void initResultListener() {
        // The listener is only assigned on the new thread; its handlers run on whatever thread
        // RemoteManager calls them.
        new Thread(() -> {
            RemoteManager.tResultComplete = new ReceiveCompleteListener() {
                @Override
                public void onCompleteListener(String ydjg, final String msg) {
                    switch (ydjg) {
                        // "0" needs no action.
                        case "0":
                            break;
                        case "-1":
                        case "10":
                        case "11":
                        case "12":
                        case "13":
                        case "14":
                        case "40":
                            // These codes stop learning and close the whole screen once the alert
                            // is confirmed.
                            handleMinutePeriod(msg, false);
                            break;

                        case "30":
                            // "30" also stops learning, but the alert leads to signOut, so the
                            // period is signed out through a new face photo.
                            handleMinutePeriod(msg, true);
                            break;

                        //习题今日可学时长用尽
                        case "31":
                        case "51":
                            closeChildActivity();
                            // Closes open practice screens first, then shows the server message.
                            tXLAlert("提示", msg, new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    // Setting today's question time to 0 makes menu item 1 refuse
                                    // to open.
                                    RemoteManager.getInstance().mStudentInfo.setTodayQuestionCanLearnTime(0);
                                }
                            });
                            break;
                        //视频今日可学时长用尽
                        case "32":
                        case "52":
                            closeChildActivity();
                            tXLAlert("提示", msg, new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    // Setting today's video time to 0 makes menu item 0 refuse to
                                    // open.
                                    RemoteManager.getInstance().mStudentInfo.setTodayVideoCanLearnTime(0);
                                }
                            });
                            break;

                        case "403":
                            // "403" is handled with a fixed message instead of the server text.
                            handleMinutePeriod("账号已在其他设备登录", false);
                            break;
                        default:
                            // Any unknown code gets a generic message and closes the screen.
                            handleMinutePeriod("数据传输异常，请检查网络并重新开始学习，已学学时不会丢失", false);
                            break;
                    }
                }
            };
        }).start();
    }

    private void handleMinutePeriod(String msg, boolean ifNeedSignOut) {
        // Clears the face-auth and start flags before closing child screens, so screens that read
        // them see no running period.
        RemoteManager.isFaceAuth = RemoteManager.NONE;
        RemoteManager.isStart = false;
        closeChildActivity();
        tXLAlert("提示", msg, new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                // false closes the screen; true starts signOut, which needs a new face photo.
                if (!ifNeedSignOut) {
                    finishRemote();
                } else {
                    signOut();
                }
            }
        });
    }

    /**
     * 退课
     */
    private void endLearning() {
        // Sends the period end as learnType "js", with the period number kept in
        // RemoteManager.classBh.
        Map<String, String> params = new HashMap<>();
        params.put("learnBh", RemoteManager.classBh);
        params.put("studentBh", LUser.getLUser(mContext).getStudentId());
        params.put("terminalName", "安卓");
        // Builds brand, OS release, model and app version joined by slashes.
        final String appName = Build.BRAND + "/" + Build.VERSION.RELEASE + "/" + Build.MODEL + "/" + AppUtils.getAppVersionName(mContext);
        params.put("terminalType", appName);
        // Rate and photo come from the last face comparison stored in RemoteManager.
        params.put("sameRate", String.valueOf(RemoteManager.faceCompareRate));
        params.put("photo", RemoteManager.takePhotoFaceBase64Str);
        params.put("learnType", "js");
        JSONObject jsonObject = new JSONObject(params);
        Map<String, String> headersMap = new HashMap<>();
        headersMap.put("Authorization", LUser.getLUser(mContext).getAccessToken());
        String endLearnUrl = AddressManager.syncPeriodRecord();
        new XY_VolleyRequest<JSONObject>(mContext).jsonObjectRequest(Request.Method.POST, endLearnUrl, jsonObject, headersMap, 15000, new XY_VolleyCallBackListener<JSONObject>() {
            @Override
            public void onSuccessResponse(JSONObject response) {
                try {
                    // Only a "0" result ends the period locally and closes the screen; anything
                    // else leaves it open for a retry.
                    if (response.getString("resultCode").equals("0")) {
                        RemoteManager.isStart = false;
                        RemoteManager.isFaceAuth = RemoteManager.NONE;
                        finishRemote();
                    } else {
                        ToastManager.showToast(mContext, "签退失败，请重试");
                    }
                } catch (Exception e) {
                    ToastManager.showToast(mContext, "签退失败，请重试");
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // HTTP 403 goes through backToMain with state "403", which shows the other-device
                // message and closes the screen.
                if (error.networkResponse != null && error.networkResponse.statusCode == 403) { //出现异常code，则已经在其他设备登陆
                    RemoteManager.getInstance().resultState = "403";
                    backToMain(false);
                    return;
                }
                // Other network errors leave the period open so the user can try signing out
                // again.
                ToastManager.showToast(mContext, "签退失败，请重试,(网络原因)");
            }
        });
    }

    /**
     * 开始人脸检测
     * 如果有效，上传为头像
     * 报错正常提醒
     */
    private void faceDetect(final String picBase64) {
        // Sends the picture without an Authorization header; only a "0" result leads to the
        // upload.
        final String url = AddressManager.getFaceDetect();
        Map<String, String> params = new HashMap<>();
        params.put("image", picBase64);
        JSONObject jsonObject = new JSONObject(params);
        new XY_VolleyRequest<JSONObject>(mContext).jsonObjectRequest(Request.Method.POST, url, jsonObject, null, 15000, new XY_VolleyCallBackListener<JSONObject>() {
            @Override
            public void onSuccessResponse(JSONObject response) {
                try {
                    // A passed check uploads the same base64 picture as the first avatar.
                    if (response.getString("resultCode").equals("0")) {
                        firstAddAvatar(picBase64);
                    } else {
                        ToastManager.showToast(mContext, response.getString("msg") + "");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastManager.showToast(mContext, e + "");
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyErrorManager.checkError(mContext, error);
            }
        });
    }

    /**
     * 第一次上传头像
     */
    private void firstAddAvatar(final String picBase64) {
        // Uploads the picture as the student's first avatar, with the token header.
        String changeAvatarUrl = AddressManager.uploadStuChangePic();
        dialog.show();
        Map<String, String> params = new HashMap<>();
        params.put("newImg", picBase64);
        JSONObject jsonObject = new JSONObject(params);
        Map<String, String> headersMap = new HashMap<>();
        headersMap.put("Authorization", LUser.getLUser(mContext).getAccessToken()); //需添加token验证
        new XY_VolleyRequest<JSONObject>(MainActivity.this).jsonObjectRequest(Request.Method.POST, changeAvatarUrl, jsonObject, headersMap, 15000, new XY_VolleyCallBackListener<JSONObject>() {
            @Override
            public void onSuccessResponse(JSONObject response) {
                dialog.dismiss();
                try {
                    if (response.getString("resultCode").equals("0")) {
                        // The base64 picture is decoded locally, shown, kept as the comparison
                        // reference bitmap and saved to preferences.
                        final Bitmap bitmap = ImageUtils.decodeBase64ToBitmap(picBase64);
                        avatarIV.setImageBitmap(bitmap);
                        RemoteManager.getInstance().faceFromServerBitmap = bitmap;
                        SPManager.put(mContext, Constants.SP_KEY_ORIGIN_AVATAR, picBase64);
                    } else {
                        // A rejected upload offers a retake in mode 0, which runs faceDetect
                        // again.
                        DialogManager.showDialog(mContext, "提示", "未检测到用户人脸信息（或存在异常），请重试", (dialog, which) -> {
                            indexForAvatar = 0;
                            goToFaceDetector();
                        });
                    }
                } catch (Exception e) {
                    ToastManager.showToast(mContext, getResources().getString(R.string.load_fail));
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                // Errors without a message get the generic failure text; others go to
                // VolleyErrorManager.
                if (error.getLocalizedMessage() == null) {
                    ToastManager.showToast(mContext, getResources().getString(R.string.load_fail));
                } else {
                    VolleyErrorManager.checkError(mContext, error);
                }
            }
        });
    }

    /**
     * 开始更换头像
     */
    private void updateAvatar(final String picBase64) {
        // Marks the restart state before sending the change request.
        RemoteManager.getInstance().tOnReStartState = RemoteManager.ALERTCANCEL;
        String uploadStuApplyPicUrl = AddressManager.uploadStuApplyPic();
        dialog.show();
        Map<String, String> params = new HashMap<>();
        params.put("newPhoto", picBase64);
        JSONObject jsonObject = new JSONObject(params);
        Map<String, String> headersMap = new HashMap<>();
        headersMap.put("Authorization", LUser.getLUser(mContext).getAccessToken());
        new XY_VolleyRequest<JSONObject>(MainActivity.this).jsonObjectRequest(Request.Method.POST, uploadStuApplyPicUrl, jsonObject, headersMap, 15000, new XY_VolleyCallBackListener<JSONObject>() {
            @Override
            public void onSuccessResponse(JSONObject response) {
                dialog.dismiss();
                try {
                    final String resultCode = response.getString("resultCode");
                    // The server message is always shown; a non-"0" result also closes the screen.
                    ToastManager.showToast(mContext, response.getString("msg"));
                    if (!resultCode.equals("0")) {
                        finishRemote();
                    }
                } catch (Exception e) {
                    ToastManager.showToast(mContext, getResources().getString(R.string.load_fail));
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                VolleyErrorManager.checkError(mContext, error);
            }
        });
    }

    /**
     * 初始化列表
     */
    private void initListView() {
        // The four parallel arrays give the four rows; positions 0 to 3 match the cases in
        // setListViewClickEvent.
        int[] imgs = new int[]{R.drawable.main_list_item1, R.drawable.main_list_item2, R.drawable.main_list_item3, R.drawable.main_list_4};
        String[] titles = new String[]{courseTitle, practiceTitle, "学习记录", "常见问题"};
        // Left empty because MySimpleAdapter hides the progress view anyway.
        String[] progressItems = new String[]{"", "", "", ""};
        String[] details = new String[]{"驾驶员培训理论视频学习", "驾驶员培训理论习题练习", "驾驶员培训理论学习记录", "常见问题解答"};
        List<Map<String, Object>> mapList = new ArrayList<>();
        // Fixed at 4 to match the array lengths above.
        for (int i = 0; i < 4; i++) {
            Map<String, Object> items = new HashMap<>();
            items.put("img", imgs[i]);
            items.put("title", titles[i]);
            items.put("progress", progressItems[i]);
            items.put("detail", details[i]);
            mapList.add(items);
        }
        // Maps each map key to its view id in the row layout, in the same order.
        adapter = new MySimpleAdapter(this, mapList, R.layout.layout_main_listview, new String[]{"img", "title", "progress", "detail"},
                new int[]{R.id.img, R.id.titleTV, R.id.progressItemTV, R.id.detailTV});
        listView.setAdapter(adapter);
    }

    //listView点击事件（需数据加载完成才能点击）
    private void setListViewClickEvent() {
        // Checked on each click, so items stay blocked until token, student ID and avatar all
        // exist.
        listView.setOnItemClickListener((adapterView, view, i, l) -> {
            // A token shorter than 10 characters or a student ID shorter than 5 counts as missing;
            // a null value would throw here.
            if (LUser.getLUser(mContext).getAccessToken().length() < 10) {
                ToastManager.showToast(mContext, "用户验证信息不存在");
                return;
            }
            if (LUser.getLUser(mContext).getStudentId().length() < 5) {
                ToastManager.showToast(mContext, "学员编号不存在");
                return;
            }
            // Either a server photo URL or a locally held bitmap is enough; with neither, the
            // click leads to a capture in mode 0.
            if (TextUtils.isEmpty(mStudentInfo.getPhoto()) && RemoteManager.getInstance().faceFromServerBitmap == null) {
                DialogManager.showDialog(mContext, "提示", "未检测到用户头像信息，请拍照进行认证", (dialog, which) -> {
                    indexForAvatar = 0;
                    goToFaceDetector();
                });
                return;
            }
            // 0 courses, 1 practice, 2 learning records, 3 common questions in a web view. Every
            // child screen uses PUSH_CODE so the return refreshes status.
            switch (i) {
                case 0:
                    // Zero only after the "32" or "52" alert set it; the course list stays blocked
                    // for the rest of the session.
                    if (RemoteManager.getInstance().mStudentInfo.getTodayVideoCanLearnTime() == 0) {
                        ToastManager.showToast(mContext, "视频时长已用尽！请选择其他栏目进行学习");
                    } else {
                        startActivityForResult(new Intent(mContext, CourseListActivity.class), PUSH_CODE);
                    }
                    break;
                case 1:
                    // Zero only after the "31" or "51" alert set it.
                    if (RemoteManager.getInstance().mStudentInfo.getTodayQuestionCanLearnTime() == 0) {
                        ToastManager.showToast(mContext, "习题时长已用尽！请选择其他栏目进行学习");
                    } else {
                        startActivityForResult(new Intent(mContext, SynchPracticeListActivity.class), PUSH_CODE);
                    }
                    break;
                case 2:
                    startActivityForResult(new Intent(mContext, LearningRecordActivity.class), PUSH_CODE);
                    break;
                case 3:
                    Intent webIntent = new Intent(mContext, WebViewActivity.class);
                    webIntent.putExtra("url", AddressManager.queryCommonQuestions());
                    startActivityForResult(webIntent, PUSH_CODE);
                    break;
                default:
                    break;
            }
        });
    }

    /**
     * 加载头像
     */
    private void loadAvatar() {
        // With no photo URL, the user is asked to capture one, and clicks are enabled anyway; the
        // click check above re-prompts until a bitmap exists.
        if (TextUtils.isEmpty(mStudentInfo.getPhoto())) {
            DialogManager.showDialog(mContext, "提示", "未检测到用户头像信息，请上传用户头像", (dialog, which) -> {
                indexForAvatar = 0;
                goToFaceDetector();
            });
            setListViewClickEvent();
        } else {
            // Loads the URL as a bitmap with no disk cache, so each entry fetches the current
            // photo.
            Glide.with(mContext).load(mStudentInfo.getPhoto()).asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    try {
                        if (resource == null) {
                            ToastManager.showToast(mContext, "加载头像失败");
                            backToMain(false);
                        } else {
                            // Compressed to quality 40, shown, and kept as the reference bitmap
                            // for face comparison.
                            final Bitmap bitmap = ImageUtils.compressByQuality(resource, 40);
                            avatarIV.setImageBitmap(bitmap);
                            RemoteManager.getInstance().faceFromServerBitmap = bitmap;
                            // The compressed bitmap is also saved as base64 JPEG at quality 100
                            // under the original-avatar key.
                            SPManager.put(mContext, Constants.SP_KEY_ORIGIN_AVATAR, ImageUtils.encodeBitmapToBase64(bitmap, Bitmap.CompressFormat.JPEG, 100));
                            // Clicks are enabled only once a bitmap is held.
                            setListViewClickEvent();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastManager.showToast(mContext, "加载头像失败");
                        backToMain(false);
                    }
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    super.onLoadFailed(e, errorDrawable);
                    // A failed load leaves through backToMain(false); with state "0" it closes at
                    // once, otherwise it shows the matching message.
                    ToastManager.showToast(mContext, "加载头像失败");
                    backToMain(false);
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        // Back asks for sign-out while RemoteManager.hasStart is set; the avatar image starts a
        // capture in mode 0.
        int id = view.getId();
        if (id == R.id.back) {
            if (RemoteManager.hasStart) {
                DialogManager.showDialog(mContext, "提示", "当前存在未签退学时，前往签退页面", new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        signOut();
                    }
                });
            } else {
                finishRemote();
            }
        } else if (id == R.id.userExit) {
            signOut();
        } else if (id == R.id.ll1) {
            startActivityForResult(new Intent(mContext, FeedbackActivity.class), PUSH_CODE);
        } else if (id == R.id.ll2) {
            startActivityForResult(new Intent(mContext, ApplyInfoActivity.class), PUSH_CODE);
        } else if (id == R.id.ll3) {
            startActivityForResult(new Intent(mContext, InteractionActivity.class), PUSH_CODE);
        } else if (id == R.id.avatarImg) {
            // Mode 0: the compared picture goes through faceDetect and firstAddAvatar.
            indexForAvatar = 0;
            goToFaceDetector();
        }
    }

    //关闭子Activity，并根据结果状态提示
    public void backToMain(final boolean isFirstEnter) {
        // Clears the start and face-auth flags and closes child screens before picking a message
        // from RemoteManager.resultState.
        RemoteManager.isStart = false;
        RemoteManager.isFaceAuth = RemoteManager.NONE;
        closeChildActivity(); //关闭子Activity
        try {
            // State "0" means nothing to report, so the screen closes at once.
            if (!Objects.equals(RemoteManager.getInstance().resultState, "0")) { //先对结果做判断
                String connTip;
                String resultState = RemoteManager.getInstance().resultState;
                // 503, 504 and 505 are the time-used-up states; the text depends on the isTryToken
                // extra, which defaults to true.
                if (resultState.equals("503") || resultState.equals("504") || resultState.equals("505")) {
                    if (Objects.equals(RemoteManager.getInstance().resultState, "503")) { //需要时长学满
                        if (!getIntent().getBooleanExtra("isTryToken", true)) {
                            connTip = "理论学习时长已学满";
                        } else {
                            connTip = "试学时间已到，请您回到主页后，重新进入远程理论进行购买。";
                        }
                    } else if (Objects.equals(RemoteManager.getInstance().resultState, "504")) { //当日已学满
                        if (!getIntent().getBooleanExtra("isTryToken", true)) {
                            connTip = "今日的学习内容已完成，请明天继续学习吧(^-^)";
                        } else {
                            connTip = "试学时间已到，请您回到主页后，重新进入远程理论进行购买。";
                        }
                    } else if (Objects.equals(RemoteManager.getInstance().resultState, "505")) { //任务全部学完
                        if (!getIntent().getBooleanExtra("isTryToken", true)) {
                            connTip = "学习任务已完成(^-^)";
                        } else {
                            connTip = "试学时间已到，请您回到主页后，重新进入远程理论进行购买。";
                        }
                    } else {
                        connTip = "";
                    }
                    // On first entry the alert closes the screen; otherwise it leads to signOut so
                    // the running period is closed with a face photo.
                    tXLAlert("提示", connTip, new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            if (isFirstEnter) {
                                finishRemote();
                            } else {
                                signOut();
                            }
                        }
                    });
                } else {
                    // The other states always close the screen after the alert.
                    if (Objects.equals(RemoteManager.getInstance().resultState, "403")) { //已经在其他设备登录
                        connTip = "账号已在其他设备登录";
                    } else if (Objects.equals(RemoteManager.getInstance().resultState, "404")) {
                        connTip = "获取学员唯一标识符异常，请重新进入";
                    } else {
                        connTip = "数据传输异常，请检查网络并重新开始学习，已学学时不会丢失";
                    }
                    tXLAlert("提示", connTip, new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            finishRemote();
                        }
                    });
                    // Only this branch resets the state to "0"; the 503 to 505 branch leaves it as
                    // it is.
                    RemoteManager.getInstance().resultState = "0";
                }
            } else {
                finishRemote();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while building the message still closes the screen.
            finishRemote();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Checks isStart, while the back view in onClick checks hasStart.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //判断用户是否按下返回健
            if (RemoteManager.isStart) { //学习中，提示前往签退
                // While learning, the back key opens the sign-out prompt, and returning false
                // leaves the key unconsumed without calling the parent handler.
                DialogManager.showDialog(mContext, "提示", "当前存在未签退学时，前往签退页面", (dialog, which) -> {
                    signOut();
                });
                return false;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Each child screen exposes a static instance; every non-null one is finished so that only
     * this screen remains.
     */
    private void closeChildActivity() {
        if (VideoPlayActivity.videoPlayInstance != null) {
            VideoPlayActivity.videoPlayInstance.finish();
        }
        if (CourseListActivity.courseListInstance != null) {
            CourseListActivity.courseListInstance.finish();
        }
        if (SynchPracticeListActivity.tblxInstance != null) {
            SynchPracticeListActivity.tblxInstance.finish();
        }
        if (PracticeSpecialActivity.zxlxInstance != null) {
            PracticeSpecialActivity.zxlxInstance.finish();
        }
        if (KnowledgeListActivity.zsdListInstance != null) {
            KnowledgeListActivity.zsdListInstance.finish();
        }
        if (KnowledgeActivity.zsdInstance != null) {
            KnowledgeActivity.zsdInstance.finish();
        }
        if (MockExamListActivity.mnksListInstance != null) {
            MockExamListActivity.mnksListInstance.finish();
        }
        if (MockExamActivity.mnksInstance != null) {
            MockExamActivity.mnksInstance.finish();
        }
        if (WrongListActivity.ctListInstance != null) {
            WrongListActivity.ctListInstance.finish();
        }
        if (WrongQueActivity.ctInstance != null) {
            WrongQueActivity.ctInstance.finish();
        }
    }

    /**
     * Clears the started flag and the stored user before finishing, so a later launch must fetch a
     * new token.
     */
    private void finishRemote() {
        RemoteManager.hasStart = false;
        LUser.setLUser(mContext, null);
        finish();
    }

    /**
     * Does not end the period itself: it marks isSignOut and opens the camera, and
     * onActivityResult calls endLearning after a successful comparison.
     */
    private void signOut() {
        // Counts manual sign-outs for anti-brushing; getStudentInfo and first-entry
        // studentLearnStatus reset it to 0.
        RemoteManager.currentAccumulate++; //防刷记录手动退课
        isSignOut = true; //签退
        goToFaceDetector(); //跳转拍照
    }


    //-----------------
    public static class MySimpleAdapter extends SimpleAdapter {

        /**
         * Passes everything unchanged to SimpleAdapter; the only change is in getView.
         */
        MySimpleAdapter(Context context, List<? extends Map<String, ?>> data, int res, String[] from, int[] to) {
            super(context, data, res, from, to);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The parent binds the row data first, including recycled rows.
            View view = super.getView(position, convertView, parent);
            TextView tv = view.findViewById(R.id.progressItemTV);
            // The progress view is hidden on every row, whatever text was bound to it.
            tv.setVisibility(View.GONE);
            return view;
        }

    }

}
