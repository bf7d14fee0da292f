/*
 * Shows the courses for the subject saved in shared preferences, marks the most recently updated
 * one as the resume point, and opens the video player for a tapped course. getData fills
 * courseList and sets lastIndex, and both the adapter and the tap path read them. A tap goes
 * through pushCondition: when RemoteManager.isVideoCount is false, or face auth is already
 * CONFORM, the player opens at once. Otherwise a photo is taken with request code 8 and compared
 * in onActivityResult. On success, finishFaceCompare either calls startLearning to register a
 * session or opens the player, and returning from the player with PLAYER_CODE reloads the list.
 */
package com.veltanix.remotelearning.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.veltanix.remotelearning.R;
import com.veltanix.remotelearning.bean.Constants;
import com.veltanix.remotelearning.bean.Course;
import com.veltanix.remotelearning.bean.LUser;
import com.veltanix.remotelearning.manager.AddressManager;
import com.veltanix.remotelearning.manager.CameraManager;
import com.veltanix.remotelearning.manager.DialogManager;
import com.veltanix.remotelearning.manager.FaceDetectManager;
import com.veltanix.remotelearning.manager.RemoteManager;
import com.veltanix.remotelearning.manager.SPManager;
import com.veltanix.remotelearning.manager.ToastManager;
import com.xuyang.utilcode.util.ActivityUtils;
import com.xuyang.utilcode.util.AppUtils;
import com.xuyang.utilcode.util.DateUtils;
import com.xuyang.utilcode.util.FileUtils;
import com.xuyang.utilcode.vendor.volley.XY_VolleyCallBackListener;
import com.xuyang.utilcode.vendor.volley.XY_VolleyRequest;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Description:课程列表
 */

public class CourseListActivity extends BaseActivity {
    private Context context = this;
    private ImageView backImg;
    private ListView listView;
    private CourseListAdapter adapter;
    private List<Course> courseList;
    /**
     * Index of the course whose updatedate equals the latest date, or -1 when no course has a
     * date; the adapter highlights this row, and only this row gets the resume prompt.
     */
    private int lastIndex=0;
    /**
     * Request code for the video player; onActivityResult reloads the list whenever it returns
     * under this code, whatever the result code.
     */
    private static int PLAYER_CODE=1;
    /**
     * Filled by the camera listener and read in onActivityResult: from API 23 the path is used,
     * and below that the Uri's encoded path is used.
     */
    private String mPhotoPath;
    private Uri mUri;
    /**
     * Row from the last tap, kept so the asynchronous face check and startLearning open the same
     * course.
     */
    private int mPosition =0;
    /**
     * Stores the resume choice made before face capture: 0 means resume, 1 means start over, and 2
     * means no prompt was shown. Only 0 leads finishFaceCompare and startLearning to pass isStart
     * true.
     */
    private int fromIndex =0;
    /**
     * Static handle to the live instance, set in onCreate. onDestroy clears it only if it still
     * points to this object, so destroying an older instance does not clear a newer one.
     */
    public static CourseListActivity courseListInstance;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (courseListInstance == this) {
            courseListInstance = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_list);
        courseListInstance=this;
        backImg=findViewById(R.id.back);
        listView=findViewById(R.id.listView);
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        courseList=new ArrayList<>();
        adapter=new CourseListAdapter(context,R.layout.layout_course_list,courseList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Blocks the tap only when the remaining video time for today is exactly 0.
                if (RemoteManager.getInstance().mStudentInfo.getTodayVideoCanLearnTime() == 0) {
                    ToastManager.showToast(context, "视频时长已用尽！请选择其他栏目进行学习");
                    return;
                }
                pushCondition(i);
            }
        });
        // The list starts empty and is filled asynchronously, so rows can be tapped only after a
        // successful load.
        getData();
    }

    /**
     * Loads courses for the subject stored under SP_KEY_REMOTE_SUBJECT with a 15-second GET that
     * carries the access token. A non-zero resultCode shows the server message and closes the
     * screen. A parse error or network failure only shows a toast and leaves the current list in
     * place.
     */
    private void getData(){
        String url = AddressManager.courseInfo( SPManager.getString(context, Constants.SP_KEY_REMOTE_SUBJECT,""));
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", LUser.getLUser(context).getAccessToken());
        new XY_VolleyRequest<>(this).stringRequest(Request.Method.GET, url, null, headers, 15000, new XY_VolleyCallBackListener<String>() {
            @Override
            public void onSuccessResponse(String response) {
                try {
                    JSONObject jsonObj= new JSONObject(response);
                    String resultCode = jsonObj.getString("resultCode");
                    if (resultCode.equals("0")) {
                        Gson gson=new Gson();
                        List<Course> course=gson.fromJson(jsonObj.getJSONArray("record").toString(), new TypeToken<List<Course>>() {}.getType());
                        // Collects only non-empty update dates, so a course without a date can
                        // never become the resume row.
                        List<Date> list=new ArrayList<>();
                        for(int i=0;i<course.size();i++){
                            if(!TextUtils.isEmpty(course.get(i).getUpdatedate())){
                                list.add(DateUtils.stringToDate(course.get(i).getUpdatedate()));
                            }
                        }
                        if(list.size()!=0){
                            // Example: rows 0 to 2 with dates A, empty and B, where B is later
                            // than A, give maxDate B, and the loop below sets lastIndex to 2. The
                            // match compares text, so the server string must equal what
                            // dateToString produces for the same date.
                            Date maxDate=DateUtils.maxDate(list);
                            // The loop has no break, so when several rows share the latest date
                            // the last of them wins.
                            for(int i=0;i<course.size();i++){
                                if(!TextUtils.isEmpty(course.get(i).getUpdatedate())) {
                                    if (course.get(i).getUpdatedate().equals(DateUtils.dateToString(maxDate))) {
                                        lastIndex = i;
                                    }
                                }
                            }
                        }else{
                            lastIndex=-1;
                        }
                        // The list is changed in place because the adapter holds this same List
                        // instance.
                        courseList.clear();
                        courseList.addAll(course);
                        adapter.notifyDataSetChanged();
                    }else{
                        ToastManager.showToast(context,jsonObj.getString("msg"));
                        finish();
                    }
                } catch (Exception e) {
                    ToastManager.showToast(context,getString(R.string.load_fail));
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                ToastManager.showToast(context,getString(R.string.load_fail));
            }
        });
    }

    /**
     * Runs after each face comparison and returns immediately on failure, so retries are left to
     * onActivityResult. fromIndex 0 (resume chosen) maps to isContinue true, and 1 or 2 map to
     * false.
     */
    private void finishFaceCompare(boolean isSuccess) {
        if (!isSuccess) return;
        boolean isContinue = true;
        if (fromIndex == 0) {
            isContinue = true;
        } else {
            isContinue = false;
        }
        // With no session registered yet, shows a waiting dialog only while this activity is
        // alive, then registers one; startLearning opens the player itself and reads fromIndex
        // again.
        if (!RemoteManager.isStart) {
            if (ActivityUtils.isActivityAlive(this)) {
                tXLDialog("提示","等待服务器下发学习任务...");
            }
            startLearning(context);
        } else {
            RemoteManager.isStart = true;
            pushVideoPlayActivity(isContinue,mPosition);
        }
    }

    /**
     * Registers a learning session with a 15-second POST. The learn id is the current time in
     * whole seconds, for example 12345678 ms gives "12345", and it is stored in
     * RemoteManager.classBh before sending. The body also carries the compare rate and the base64
     * face photo already held in RemoteManager, plus the saved subject.
     */
    private void startLearning(final Context context) {
        String url = AddressManager.syncPeriodRecord();
        RemoteManager.classBh = String.valueOf(System.currentTimeMillis() / 1000);
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("learnBh", RemoteManager.classBh);
        paramsMap.put("studentBh", LUser.getLUser(context).getStudentId());
        paramsMap.put("terminalName", "安卓");
        paramsMap.put("terminalType", Build.BRAND + "/" + Build.VERSION.RELEASE + "/" + Build.MODEL + "/" + AppUtils.getAppVersionName(context));
        paramsMap.put("sameRate", RemoteManager.faceCompareRate + "");
        paramsMap.put("photo", RemoteManager.takePhotoFaceBase64Str);
        paramsMap.put("learnType", "ks");
        paramsMap.put("km", SPManager.get(context,Constants.SP_KEY_REMOTE_SUBJECT,""));
        JSONObject paramsObj = new JSONObject(paramsMap);
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", LUser.getLUser(context).getAccessToken());
        new XY_VolleyRequest<>(context).jsonObjectRequest(Request.Method.POST, url, paramsObj, headers, 15000, new XY_VolleyCallBackListener<JSONObject>() {
            @Override
            public void onSuccessResponse(JSONObject response) {
                // Closes any waiting dialog before the result is handled, on both success and
                // error.
                if(dialogShowMessage!=null)dialogShowMessage.dismiss();
                try {
                    String resultCode = response.getString("resultCode");
                    // Only resultCode "0" marks the session started and opens the player for
                    // mPosition. Any other code, or a parse error, resets isStart and isFaceAuth
                    // and reports "-1" with the message through tResultComplete.
                    if (resultCode.equals("0")) {
                        RemoteManager.isStart = true;
                        if (fromIndex == 0) {
                            pushVideoPlayActivity(true,mPosition);
                        }else{
                            pushVideoPlayActivity(false,mPosition);
                        }

                    }else{
                        RemoteManager.isStart = false;
                        RemoteManager.isFaceAuth = RemoteManager.NONE;
                        RemoteManager.tResultComplete.onCompleteListener("-1",""+response.getString("msg"));
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                    RemoteManager.isStart = false;
                    RemoteManager.isFaceAuth = RemoteManager.NONE;
                    RemoteManager.tResultComplete.onCompleteListener("-1",""+e);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if(dialogShowMessage!=null)dialogShowMessage.dismiss();
                RemoteManager.isStart = false;
                // An HTTP 403 reports code "403" and leaves isFaceAuth unchanged; every other
                // failure also resets isFaceAuth to NONE and reports "-1".
                if (error.networkResponse != null && error.networkResponse.statusCode == 403) {
                    RemoteManager.tResultComplete.onCompleteListener("403",""+error);
                } else {
                    RemoteManager.isFaceAuth = RemoteManager.NONE;
                    RemoteManager.tResultComplete.onCompleteListener("-1",""+error);
                }
            }
        });
    }

    /**
     * Decides how a tapped row opens, and mPosition is saved first for the asynchronous face path.
     * In each branch, the resume dialog appears only for the lastIndex row with a non-empty date,
     * and only its positive button adds lastlearnsource.
     */
    private void pushCondition(final int i){
        mPosition=i;
        if(!RemoteManager.isVideoCount){
            final Intent intent=new Intent(context,VideoPlayActivity.class);
            // Extras shared by both dialog buttons are put before the dialog, and each button adds
            // its own extras to the same final Intent.
            intent.putExtra("courseid",courseList.get(i).getCourseid());
            intent.putExtra("title",courseList.get(i).getCurriculum());
            if(i==lastIndex&&!TextUtils.isEmpty(courseList.get(i).getUpdatedate())) {
                new MaterialDialog.Builder(this)
                        .title("提示")
                        .content("是否续播上一次的视频")
                        .positiveText("续播")
                        .negativeText("取消")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                intent.putExtra("lastlearnsource", courseList.get(i).getLastlearnsource());
                                intent.putExtra("kcbm", courseList.get(i).getSubjectcode());
                                startActivityForResult(intent, PLAYER_CODE);
                            }
                        })
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                intent.putExtra("kcbm", courseList.get(i).getSubjectcode());
                                startActivityForResult(intent, PLAYER_CODE);
                            }
                        })
                        .show();
            }else{
                intent.putExtra("kcbm", courseList.get(i).getSubjectcode());
                startActivityForResult(intent, PLAYER_CODE);
            }
            // Returning here keeps the face-auth branches below from running when video counting
            // is off.
            return;
        }
        if(RemoteManager.isFaceAuth==RemoteManager.CONFORM) {
            final Intent intent=new Intent(context,VideoPlayActivity.class);
            intent.putExtra("courseid",courseList.get(i).getCourseid());
            intent.putExtra("title",courseList.get(i).getCurriculum());
            if(i==lastIndex&&!TextUtils.isEmpty(courseList.get(i).getUpdatedate())){
                new MaterialDialog.Builder(this)
                        .title("提示")
                        .content("是否续播上一次的视频")
                        .positiveText("续播")
                        .negativeText("取消")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                intent.putExtra("lastlearnsource",courseList.get(i).getLastlearnsource());
                                intent.putExtra("kcbm",courseList.get(i).getSubjectcode());
                                startActivityForResult(intent, PLAYER_CODE);
                            }
                        })
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                intent.putExtra("kcbm",courseList.get(i).getSubjectcode());
                                startActivityForResult(intent, PLAYER_CODE);
                            }
                        })
                        .show();
            }else{
                intent.putExtra("kcbm",courseList.get(i).getSubjectcode());
                startActivityForResult(intent, PLAYER_CODE);
            }
        } else {
            // The resume answer cannot be applied until the face comparison succeeds, so it is
            // stored in fromIndex for later.
            if(i==lastIndex&&!TextUtils.isEmpty(courseList.get(i).getUpdatedate())){
                new MaterialDialog.Builder(this)
                        .title("提示")
                        .content("是否续播上一次的视频")
                        .positiveText("续播")
                        .negativeText("取消")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                fromIndex = 0;
                                enterFaceDetectorActivity();
                            }
                        })
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                fromIndex = 1;
                                enterFaceDetectorActivity();
                            }
                        })
                        .show();
            }else{
                fromIndex = 2;
                enterFaceDetectorActivity();
            }

        }
    }

    /**
     * Takes a face photo after calling RemoteManager.startNewCamera, and does both on every call,
     * including retries from the compare-failure dialog. The listener stores the path and Uri, and
     * request code 8 ties this capture to the matching branch in onActivityResult.
     */
    private void enterFaceDetectorActivity() {
        RemoteManager.getInstance().startNewCamera();
        CameraManager.CameraListener mCameraListener = new CameraManager.CameraListener() {
            @Override
            public void onPictureTaken(String photoPath, Uri uri) {
                mPhotoPath =  photoPath;
                mUri = uri;
            }
        };
        CameraManager cameraManager = new CameraManager();
        cameraManager.takePic(this,mCameraListener, mPhotoPath, mUri, 8);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==PLAYER_CODE){
            getData();
        }else if(requestCode==8&& resultCode == RESULT_OK){
            String tPhotoPath;
            // Below API 23, mUri must have been set by the camera listener or getEncodedPath
            // cannot be read.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                tPhotoPath = mPhotoPath;
            } else {
                tPhotoPath = mUri.getEncodedPath();
            }
            // The dialog stays up while the comparison runs and is dismissed in the callback,
            // whatever the outcome.
            dialog.show();
            final String photoPath = tPhotoPath;
            FaceDetectManager.handlePicPath(new FaceDetectManager.CompleteFaceCompareListener() {
                @Override
                public void completeFaceCompare(boolean isSuccess, String message, String faceInfo) {
                    // Consecutive failures are counted in RemoteManager and survive across taps,
                    // and a success resets the count to 0. Example: three failures in a row give
                    // 1, 2 and 3, and the third one shows the failure dialog; a success in between
                    // starts the count over.
                    if (isSuccess) {
                        RemoteManager.mCompareTimes = 0;
                    } else {
                        RemoteManager.mCompareTimes += 1;
                    }
                    if (RemoteManager.mCompareTimes >= 3) {
                        RemoteManager.getInstance().tOnReStartState = RemoteManager.ALERTOUTCOUNT;
                        overCompareTimes();
                    }
                    dialog.dismiss();
                    if(!TextUtils.isEmpty(message)) {
                        ToastManager.showToast(context,message);
                    }
                    // The photo file is deleted after every comparison, whether it passed or not,
                    // before finishFaceCompare runs.
                    FileUtils.deleteFile(photoPath);
                    finishFaceCompare(isSuccess);
                }
            }, tPhotoPath, context);
        }
    }

    /**
     * Shows the three-button dialog only when the state was just set to ALERTOUTCOUNT. The state
     * is cleared first, so one failure streak raises the dialog once.
     */
    private void overCompareTimes() {
        if (RemoteManager.getInstance().tOnReStartState == RemoteManager.ALERTOUTCOUNT) {
            RemoteManager.getInstance().tOnReStartState = RemoteManager.NONE;
            DialogManager.dialogTriple(this, "提示",
                    "人脸比对结果不通过", "继续比对", "取消", "申请审核", new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            //取消 不做任何操作
                        }
                    }, new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            //继续拍照
                            enterFaceDetectorActivity();
                        }
                    }, new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            //审核照片  重置为100
                            RemoteManager.mCompareTimes = 0;
                            // Clearing the count and the state lets a new streak of three failures
                            // raise the dialog again.
                            RemoteManager.getInstance().tOnReStartState = RemoteManager.NONE;
                            startActivity(new Intent(context,ApplyPhotoActivity.class));
                        }
                    });
        }

    }

    /**
     * Builds each row by inflating the layout into a new RelativeLayout and ignores convertView,
     * so every call creates new views. state_course is made visible on every row, but only the
     * lastIndex row gets the continue text in orange.
     */
    public class CourseListAdapter extends ArrayAdapter<Course>{
        private int resourceID;
        private Context context;
        public CourseListAdapter(Context context, int textViewResourceID, List<Course> objects) {
            super(context, textViewResourceID, objects);
            resourceID=textViewResourceID; this.context=context;
        }
        @Override
        public View getView(int position, final View convertView, ViewGroup parent){
            Course course=getItem(position);
            RelativeLayout layout=new RelativeLayout(getContext());
            LayoutInflater inflater =(LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(resourceID,layout,true);
            TextView titleText=layout.findViewById(R.id.title_course);
            TextView stateText=layout.findViewById(R.id.state_course);
            titleText.setText(course.getCurriculum());
            stateText.setVisibility(View.VISIBLE);
            if(position==lastIndex){
                stateText.setText("继续播放");
                stateText.setTextColor(ContextCompat.getColor(context, R.color.standard_orange));
            }
            return layout;
        }
    }

    /**
     * Opens the player for positionVideo and sets RemoteManager.hasStart first. lastlearnsource is
     * added only when that row is the resume row with a date and isStart is true; for example,
     * fromIndex 0 with mPosition equal to lastIndex resumes. Every other case starts the course
     * from the beginning.
     */
    public void pushVideoPlayActivity(boolean isStart,int positionVideo){
        RemoteManager.hasStart=true;
        final Intent intent=new Intent(context,VideoPlayActivity.class);
        intent.putExtra("courseid",courseList.get(positionVideo).getCourseid());
        intent.putExtra("title",courseList.get(positionVideo).getCurriculum());
        intent.putExtra("kcbm",courseList.get(positionVideo).getSubjectcode());
        if(positionVideo==lastIndex&&!TextUtils.isEmpty(courseList.get(positionVideo).getUpdatedate())) {
            if(isStart) {
                courseList.get(positionVideo).getLastlearnsource();
                intent.putExtra("lastlearnsource", courseList.get(positionVideo).getLastlearnsource());
                startActivityForResult(intent, PLAYER_CODE);
            }else{
                startActivityForResult(intent, PLAYER_CODE);
            }
        }else{
            startActivityForResult(intent, PLAYER_CODE);
        }
    }
}
