/*
 * Lists an examinee's available tests and drives the steps that start one: eligibility check, face
 * photo, face comparison, photo upload, class-hour opening, then the test screen. Startup reads
 * server addresses, a provider authority and an ID card number from the launching intent, then
 * fetches the examinee's subjects and the tests for them into a list. Each network step goes
 * through XY_VolleyRequest and, when resultCode is "0", calls the next step from its success
 * callback, so the steps run strictly in order. Fields such as mTest, mFileBh, mTestBh and
 * mClassHourBh carry values from one step to the next. When the test screen returns, the list is
 * rebuilt and fetched again.
 */
package com.veltanix.cyry.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.veltanix.cyry.R;
import com.veltanix.cyry.bean.Constants;
import com.veltanix.cyry.bean.Test;
import com.veltanix.cyry.extend.StartTestTipDialog;
import com.veltanix.cyry.manager.CameraManager;
import com.veltanix.cyry.manager.CyryAddressManager;
import com.veltanix.cyry.manager.FaceDetectManager;
import com.veltanix.cyry.manager.ToastManager;
import com.veltanix.cyry.service.TimerService;
import com.veltanix.cyry.util.ImageUtil;
import com.veltanix.cyry.util.VolleyErrorHandler;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.xuyang.utilcode.util.DateUtils;
import com.xuyang.utilcode.util.FileUtils;
import com.xuyang.utilcode.util.ImageUtils;
import com.xuyang.utilcode.vendor.volley.XY_VolleyCallBackListener;
import com.xuyang.utilcode.vendor.volley.XY_VolleyRequest;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Cyry_MainActivity extends Cyry_BaseActivity {

    /**
     * Request code for the test screen; onActivityResult uses it to tell a finished test apart
     * from the camera result, which arrives with Constants.CAMERA_REQUEST_CODE.
     */
    private static final int TEST_CODE =100;

    /**
     * Intent extra keys the caller must fill; getInitData finishes the activity if any of the four
     * values is empty.
     */
    public static String EXTRA_CYRY_HOSTURL = "cyry_hosturl";//http地址

    public static String EXTRA_CYRY_HOSTFACECOMPAREURL = "cyry_hostFaceCompareUrl";//http地址

    public static String EXTRA_CYRY_AUTHORITY = "cyry_authority";//provider

    public static String EXTRA_CYRY_IDCARD = "extra_idcard";//身份证号

    /**
     * The activity itself, used as the context for toasts, requests and the adapter.
     */
    private Context mContext = Cyry_MainActivity.this;

    private RefreshLayout refreshLayout;

    private ListView refreshListView;

    private TestListAdapter adapter;

    /**
     * Backing list of the adapter; it is replaced, not cleared, each time initData runs.
     */
    private List<Test> testList;

    /**
     * Test picked for the current start flow; set in startTestVerification and read by startTest
     * and classhour. It starts as an empty Test, so it is not null before a test is chosen.
     */
    private Test mTest;

    /**
     * mRuleBh and mPhotoTime are copied from mTest, while mTestBh, mPaperBh and mClassHourBh come
     * from startTest's response; classhour forwards all of them to the test screen.
     */
    private String mRuleBh; //规则编号

    private String mBatchBh; //考试批次编号

    private String mTestBh; //试卷编号

    private String mClassHourBh; //课时编号

    private String mIdCard;

    /**
     * Set from the subject response, so it stays null until that request succeeds.
     */
    private String mExamineeBh; //考生编号

    private String mPaperBh; //试卷编号

    /**
     * File number returned by uploadPic; classhour sends it as picAddress.
     */
    private String mFileBh;

    /**
     * mPhotoPath and mUri are filled by the camera listener and read in onActivityResult to find
     * the photo; the SDK level decides which of the two is used.
     */
    private String mPhotoPath;

    private String mPhotoTime; //照相时长

    private Uri mUri;

    @Override
    protected void onResume() {
        super.onResume();
        // Runs every time this screen comes to the foreground, including on return from the test
        // screen.
        stopService(new Intent(this, TimerService.class));

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base class sets its own layout and builds the progress dialog; the next call
        // replaces that layout and keeps the dialog.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cyry_main);

        getInitData();

    }

    private void getInitData() {
        // Injects ARouter fields before any intent extra is read.
        ARouter.getInstance().inject(this);
        if(getIntent()==null){
            finish();
            return;
        }

        //检查地址合法性
        if (TextUtils.isEmpty(getIntent().getStringExtra(EXTRA_CYRY_HOSTURL))||TextUtils.isEmpty(getIntent().getStringExtra(EXTRA_CYRY_HOSTFACECOMPAREURL))) {
            // Both the host URL and the face-compare URL must be non-empty. Each failed check here
            // and below shows a toast, finishes and returns, so nothing further runs with a
            // missing value.
            ToastManager.showToast(mContext,"未获取到请求地址 ");
            finish();
            return;
        }

        //检查provider合法性
        if (TextUtils.isEmpty(getIntent().getStringExtra(EXTRA_CYRY_AUTHORITY))) {
            ToastManager.showToast(mContext,"未获取到Provider名称");
            finish();
            return;
        }

        //检查身份证号合法性
        if (TextUtils.isEmpty(getIntent().getStringExtra(EXTRA_CYRY_IDCARD))) {
            ToastManager.showToast(mContext,"未获取到身份证号");
            finish();
            return;
        }

        // Stored in static fields of CyryAddressManager, so they are shared across instances; they
        // are set here before the first request below is issued.
        CyryAddressManager.hostUrl = getIntent().getStringExtra(EXTRA_CYRY_HOSTURL);
        CyryAddressManager.hostFaceCompareUrl = getIntent().getStringExtra(EXTRA_CYRY_HOSTFACECOMPAREURL);

        CyryAddressManager.authority = getIntent().getStringExtra(EXTRA_CYRY_AUTHORITY);

        // ID card number, used only to query the examinee's subjects.
        mIdCard = getIntent().getStringExtra(EXTRA_CYRY_IDCARD);

        refreshLayout = findViewById(R.id.refreshLayout);
        refreshListView = findViewById(R.id.refreshListView);
        // Placeholder until a row's test is chosen.
        mTest = new Test();
        // Must run before getSubjectByExaminee so the list and adapter exist when the test
        // response arrives.
        initData();

        // Pull-to-refresh and load-more are both turned off, so a pull gesture does not reload the
        // list.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                    }
                }, 2000);
            }
        });

         // Starts the chain: subjects first, then the tests for those subjects.
         getSubjectByExaminee();
    }

    /**
     * GETs the examinee's record by ID card number. On resultCode "0" it uses only the first entry
     * of examineeSubjectsVOList, keeps its batch number and the examinee number, collects every
     * subjectBh of that entry and passes them on. Any other code shows the server's msg.
     */
    private void getSubjectByExaminee() {
        String url = CyryAddressManager.getSubjectByExaminee(mIdCard);
        new XY_VolleyRequest<String>(mContext).stringRequest(Request.Method.GET, url, null, null, Constants.TIMEOUT_15, new XY_VolleyCallBackListener<String>() {
            @Override
            public void onSuccessResponse(String response) {
                try {
                    JSONObject jo = new JSONObject(response);
                    if (jo.getString("resultCode").equals("0")) {

                        // An empty examineeSubjectsVOList or a missing key throws JSONException,
                        // which the catch below turns into a toast.
                        mBatchBh = jo.getJSONObject("record").getJSONArray("examineeSubjectsVOList").getJSONObject(0).getString("batchBh");

                        mExamineeBh = jo.getJSONObject("record").getString("examineeBh");

                        String examineeName = jo.getJSONObject("record").getString("examineeName");

                        JSONArray jsonArray = jo.getJSONObject("record").getJSONArray("examineeSubjectsVOList").getJSONObject(0).getJSONArray("subjects");

                        // Example: subjects [{subjectBh:"A"},{subjectBh:"B"}] give the list
                        // ["A","B"].
                        List<String> subjectBhs = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            subjectBhs.add(jsonArray.getJSONObject(i).getString("subjectBh"));
                        }
                        getTestBySubject(mBatchBh,examineeName,mExamineeBh,subjectBhs);

                    } else {
                        ToastManager.showToast(mContext, jo.getString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastManager.showToast(mContext, e.getLocalizedMessage());
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyErrorHandler.checkError(mContext, error);
            }
        });
    }

    /**
     * POSTs the batch number, name, examinee number and subject list, then appends the returned
     * tests to testList and redraws the list.
     */
    private void getTestBySubject(String batchBh,String examineeName,String examineebh,List<String> subjectBhs) {
        String url = CyryAddressManager.getTestBySubject();
        Map map = new HashMap();
        map.put("batchBh", batchBh);
        map.put("examineeName",examineeName);
        map.put("examineebh",examineebh);
        map.put("subjectBhs",subjectBhs);
        // JSONObject wraps the List value into a JSON array, so subjectBhs is sent as an array of
        // strings.
        JSONObject jo = new JSONObject(map);
        new XY_VolleyRequest<JSONObject>(mContext).jsonObjectRequest(Request.Method.POST, url, jo, null, Constants.TIMEOUT_15, new XY_VolleyCallBackListener<JSONObject>() {
            @Override
            public void onSuccessResponse(JSONObject response) {
                try {
                    if (response.getString("resultCode").equals("0")) {

                        JSONArray array = response.getJSONArray("record");
                        Gson gson = new Gson();
                        // The anonymous TypeToken subclass keeps the List<Test> element type that
                        // erasure would lose, so Gson builds Test objects rather than maps.
                        TypeToken<List<Test>> typeToken = new TypeToken<List<Test>>() {};
                        Type type = typeToken.getType();
                        List<Test> tests = gson.fromJson(array.toString(), type);
                        // Appends to the current list; a re-fetch does not duplicate rows only
                        // because initData replaces the list first.
                        testList.addAll(tests);
                        adapter.notifyDataSetChanged();

                    } else {
                        ToastManager.showToast(mContext, response.getString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastManager.showToast(mContext, e.getLocalizedMessage());
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyErrorHandler.checkError(mContext, error);
            }
        });
    }

    /**
     * Creates a new empty list and a new adapter bound to it, then sets that adapter on the
     * ListView. It runs at setup and again after a test returns, which drops the old rows before
     * the re-fetch.
     */
    private void initData() {
        testList = new ArrayList<>();
        adapter = new TestListAdapter(mContext, R.layout.layout_main_list, testList);
        refreshListView.setAdapter(adapter);
    }

    /**
     * Renders each Test as a row of labelled fields, with a tappable area that opens the
     * start-test tip dialog for that test.
     */
    private class TestListAdapter extends ArrayAdapter<Test> {

        /**
         * Layout resource inflated for every row.
         */
        private int resourceID;

        private Context context;

        public TestListAdapter(Context context, int textViewResourceId, List<Test> objects) {
            super(context, textViewResourceId, objects);
            this.resourceID = textViewResourceId;
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Test test = getItem(position);
            // Each call inflates a fresh row into a new RelativeLayout; convertView is not reused.
            RelativeLayout layout = new RelativeLayout(getContext());
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(resourceID, layout, true);
            TextView name = layout.findViewById(R.id.tv_name);
            TextView tv2 = layout.findViewById(R.id.tv2);
            TextView tv3 = layout.findViewById(R.id.tv3);
            TextView tv4 = layout.findViewById(R.id.tv4);
            TextView tv5 = layout.findViewById(R.id.tv5);
            TextView tv6 = layout.findViewById(R.id.tv6);
            TextView tv7 = layout.findViewById(R.id.tv7);
            RelativeLayout rl1 = layout.findViewById(R.id.rl1);
            TextView result = layout.findViewById(R.id.tv_result);
            name.setText("试卷名称：" + test.getTestName());
            tv2.setText("考试时长：" + test.getTestTime() + "分钟");
            tv3.setText("应答时长：" + test.getLeastTime() + "分钟");
            tv4.setText("题目数量：" + test.getQuestionNum() + "题");
            tv5.setText("试卷总分：" + test.getTestScore() + "分");
            tv6.setText("及格分数：" + test.getQualifiedScore() + "分");
            tv7.setText("剩余考试次数：" + test.getSurplusExamNum() + "次");
            // Only rl1 reacts to taps, because whole rows are disabled by isEnabled below.
            rl1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog receives this row's Test.
                    StartTestTipDialog dialog = new StartTestTipDialog(Cyry_MainActivity.this, "重要提示\n考试过程中，请勿退出应用或者切换其他应用，否则可能需重新考试！！！\n" +
                            "请在考试期间不要做其他培训，否则会造成学时无效！！！", test);
                    // Removes the default window background behind the dialog's layout.
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    // The back key cannot dismiss it.
                    dialog.setCancelable(false);
                    dialog.show();
                }
            });
            // The last-result text shows only when both the last score and the pass flag are
            // present. Example: score 85 with flag "1" shows 85 with the pass label; flag "0" or
            // any other value shows the fail label.
            if (test.getWhetherQualifiedLast() == null || test.getPaperScoreLast() == null) {
                result.setVisibility(View.GONE);
            } else {
                String qualified = test.getWhetherQualifiedLast().equals("1") ? "合格" : "不合格";
                result.setText("上次考试分数：" + test.getPaperScoreLast() + " " + qualified);
            }
            return layout;
        }

        /**
         * Returning false for every position stops rows from being selected or clicked as list
         * items, so rl1 is the only tap target.
         */
        @Override
        public boolean isEnabled(int position) {
            return false;
        }
    }

    /**
     * Shows the progress dialog and remembers the chosen test. It then GETs the start check for
     * the test's rule and test numbers plus the batch and examinee numbers. Success opens the
     * camera for the face photo, and any other code shows msg. Both callbacks dismiss the dialog,
     * because the user cannot cancel it.
     */
    private void startTestVerification(final Test test){
        if(dialog!=null){
            dialog.show();
        }
        // Set before the request so that startTest and classhour later read this test.
        mTest = test;
        String url = CyryAddressManager.startTestVerification(test.getRuleBh(),mBatchBh,test.getTestBh(),mExamineeBh);
        new XY_VolleyRequest<String>(mContext).stringRequest(Request.Method.GET, url, null, null, Constants.TIMEOUT_15, new XY_VolleyCallBackListener<String>() {
            @Override
            public void onSuccessResponse(String response) {
                if(dialog!=null){
                    dialog.dismiss();
                }
                try {
                    JSONObject jo = new JSONObject(response);
                    if (jo.getString("resultCode").equals("0")) {
                        //开始人脸对比
                        goToFaceDetector();
                    } else {
                        ToastManager.showToast(mContext, jo.getString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastManager.showToast(mContext, e.getLocalizedMessage());
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if(dialog!=null){
                    dialog.dismiss();
                }
                VolleyErrorHandler.checkError(mContext, error);
            }
        });
    }

    /**
     * Requests the test start with the batch and examinee numbers plus fields of mTest. It needs
     * mTest from startTestVerification and mFileBh from uploadPic. Success stores the returned
     * test, paper and class-hour numbers and moves on to classhour.
     */
    private void startTest() {
        if(dialog!=null){
            dialog.show();
        }
        String url = CyryAddressManager.startTest(mBatchBh,mExamineeBh,mTest.getRuleBh(),mTest.getSubjectBh(),mTest.getTestBh(),mTest.getWhetherReExamination(),mTest.getPaperBh(),mTest.getTestName());
        new XY_VolleyRequest<String>(mContext).stringRequest(Request.Method.GET, url, null, null, Constants.TIMEOUT_15, new XY_VolleyCallBackListener<String>() {
            @Override
            public void onSuccessResponse(String response) {
                if(dialog!=null){
                    dialog.dismiss();
                }
                try {
                    JSONObject jo = new JSONObject(response);
                    if (jo.getString("resultCode").equals("0")) {
                        // classhour declares ParseException, which the surrounding catch of
                        // Exception also handles.
                        mTestBh = jo.getJSONObject("record").getString("testBh");
                        mPaperBh = jo.getJSONObject("record").getString("paperBh");
                        mClassHourBh = jo.getJSONObject("record").getString("classHourBh");
                        // ruleBh and photoTime come from the chosen test, not from the response.
                        mRuleBh = mTest.getRuleBh();
                        mPhotoTime = mTest.getPhotoTime();
                        //开始课时
                        classhour(mFileBh);
                    } else {
                        ToastManager.showToast(mContext, jo.getString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastManager.showToast(mContext, e.getLocalizedMessage());
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if(dialog!=null){
                    dialog.dismiss();
                }
                VolleyErrorHandler.checkError(mContext, error);
            }
        });
    }

    /**
     * Opens the camera for the face photo with Constants.CAMERA_REQUEST_CODE. The listener stores
     * the path and Uri it receives in mPhotoPath and mUri for onActivityResult to read.
     */
    private void goToFaceDetector() {
        CameraManager.CameraListener listener = new CameraManager.CameraListener() {
            @Override
            public void onPictureTaken(String picPath, Uri uri) {
                mPhotoPath = picPath;
                mUri = uri;
            }
        };
        // The current mPhotoPath and mUri are passed in. On the first call they are null; on a
        // retry they hold whatever the last capture stored.
        new CameraManager().takePic(this, listener, mPhotoPath, mUri, Constants.CAMERA_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A finished test, whatever its result code, rebuilds the list and fetches subjects and
        // tests again.
        if (requestCode == TEST_CODE) {
            initData();
            getSubjectByExaminee();
        } else if (requestCode == Constants.CAMERA_REQUEST_CODE && resultCode == Activity.RESULT_OK) {

            // Only a successful camera result is handled; a cancelled capture does nothing and
            // leaves the user on the list.
            String photoPath;
            // On API 23 and above the path from the listener is used; below that, the Uri's
            // encoded path.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
                photoPath=mPhotoPath;
            }else{
                photoPath = mUri.getEncodedPath();
            }
            // The dialog stays up until the comparison callback dismisses it.
            dialog.show();

            // Compares the face on the saved photo. A match uploads the photo together with the
            // base64 image from the comparison. A mismatch deletes the photo and reopens the
            // camera, which repeats until there is a match or the capture is cancelled. Any
            // non-empty result text is shown in both cases.
            FaceDetectManager.handlePicPath(new FaceDetectManager.CompleteFaceCompareListener() {
                @Override
                public void completeFaceCompare(boolean compareResult, String result,final String imgbase64) {
                    dialog.dismiss();
                    if (compareResult) {//人脸比对成功才做以下操作
                        uploadPic(photoPath,imgbase64);
                    } else {
                        FileUtils.deleteFile(photoPath);
                        goToFaceDetector();
                    }
                    if(!TextUtils.isEmpty(result)) {
                        ToastManager.showToast(mContext, result);
                    }
                }
            },photoPath,mContext);
        }
    }

    /**
     * Uploads the matched face image; on resultCode "0" it stores the returned fileBh in mFileBh
     * and calls startTest. The local photo is deleted after every outcome (success, rejection,
     * parse error or network error), so a retry needs a new photo.
     */
    private void uploadPic(final String path,String imgbase64) {
        // Dialog show and dismiss go through runOnUiThread so the view is touched on the main
        // thread wherever this method or its callbacks run.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.show();
            }
        });
        Map<String,String> map = new HashMap<>();
        // The base64 image is decoded to a bitmap, converted back to bytes, then sent as a hex
        // string under imgHexStr.
        byte[] bytes = ImageUtil.bitmap2byte(ImageUtils.decodeBase64ToBitmap(imgbase64));
        map.put("imgHexStr",ImageUtil.byte2hex(bytes));
        // The file name is the text after the last slash, so "/sdcard/pic/a1.jpg" gives "a1.jpg".
        // A path with no slash makes lastIndexOf return -1, the substring starts at 0 and the
        // whole path is used.
        String fileName = path.substring(path.lastIndexOf("/")+1);
        map.put("fileName",fileName);
        map.put("businessType","0201");
        String url = CyryAddressManager.fileUpload4Str();
        XY_VolleyRequest<String> volleyRequest = new XY_VolleyRequest<String>(this);
        // Uses TIMEOUT_30, where the other requests here use TIMEOUT_15.
        volleyRequest.stringRequest(Request.Method.POST, url, map, null, Constants.TIMEOUT_30, new XY_VolleyCallBackListener<String>() {
            @Override
            public void onSuccessResponse(String response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                    }
                });

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String resultCode = jsonObject.getString("resultCode");
                    switch (resultCode){
                        case "0"://上传图片成功
                            mFileBh = jsonObject.getJSONObject("record").getString("fileBh");
                            startTest();
                            break;

                        // Any other resultCode only shows the retry toast, and the flow stops
                        // until the user starts again.
                        default:
                            ToastManager.showToast(mContext,"上传失败，请尝试重新拍照");
                            break;
                    }
                } catch (Exception e) {
                    ToastManager.showToast(mContext,"上传失败，请尝试重新拍照");
                    e.printStackTrace();
                }

                FileUtils.deleteFile(path);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                    }
                });
                ToastManager.showToast(mContext,"上传失败，请尝试重新拍照");
                FileUtils.deleteFile(path);
            }
        });
    }

    /**
     * POSTs the class-hour, examinee and paper numbers with picAddress (the uploaded file number),
     * triggerType "1" and the current time as picTime. On success it opens Cyry_TestActivity with
     * TEST_CODE, passing the numbers gathered by the earlier steps plus the question count and
     * test time from mTest.
     */
    private void classhour(String picAddress) throws ParseException {
        if(dialog!=null){
            dialog.show();
        }
        String url = CyryAddressManager.classhour();
        Map map = new HashMap();
        map.put("classHourBh",mClassHourBh);
        map.put("examineeBh",mExamineeBh);
        map.put("paperBh",mPaperBh);
        map.put("picAddress",picAddress);
        map.put("triggerType","1");
        // Time of this request, formatted by DateUtils.dateToString.
        map.put("picTime", DateUtils.dateToString(new Date()));
        final JSONObject jo = new JSONObject(map);
        new XY_VolleyRequest<JSONObject>(mContext).jsonObjectRequest(Request.Method.POST, url, jo, null, Constants.TIMEOUT_15, new XY_VolleyCallBackListener<JSONObject>() {
            @Override
            public void onSuccessResponse(JSONObject response) {
                if(dialog!=null){
                    dialog.dismiss();
                }
                try {
                    if (response.getString("resultCode").equals("0")) {
                        Intent testintent = new Intent(Cyry_MainActivity.this,Cyry_TestActivity.class);
                        testintent.putExtra("examineeBh",mExamineeBh);
                        testintent.putExtra("paperBh",mPaperBh);
                        testintent.putExtra("testBh", mTestBh);
                        testintent.putExtra("ruleBh",mRuleBh);
                        testintent.putExtra("classHourBh",mClassHourBh);
                        testintent.putExtra("photoTime",mPhotoTime);
                        testintent.putExtra("questionNum",mTest.getQuestionNum());
                        testintent.putExtra("testTime",mTest.getTestTime());
                        // Started for a result so that onActivityResult reloads the list when the
                        // test screen closes.
                        startActivityForResult(testintent,TEST_CODE);
                    } else {
                        ToastManager.showToast(mContext, response.getString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastManager.showToast(mContext, e.getLocalizedMessage());
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if(dialog!=null){
                    dialog.dismiss();
                }
                VolleyErrorHandler.checkError(mContext, error);
            }
        });
    }
    /**
     * Handles taps by view id. img_back closes this screen. rl3 opens Cyry_MyTestListActivity with
     * the examinee number, which is null if the subject request has not yet succeeded.
     */
    public void onClick(View view){
        if(view.getId() == R.id.img_back){
            finish();
        } else if (view.getId() == R.id.rl3) {
            Intent intent = new Intent(mContext,Cyry_MyTestListActivity.class);
            intent.putExtra("examineeBh",mExamineeBh);
            startActivity(intent);
        }
    }

    /**
     * Public entry that begins the start flow for a given test; every later step is driven by
     * callbacks.
     */
    public void start(Test test) {
        startTestVerification(test);
    }
}
