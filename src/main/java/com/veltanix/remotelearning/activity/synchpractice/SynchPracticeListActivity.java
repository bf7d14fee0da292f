/*
 * Shows a fixed four-row practice menu and opens the practice screen the user picks, first
 * checking remaining daily exercise time and, when RemoteManager.isQuestionCount is set, a face
 * check. A tap stores its row in fromIndex. If face authorization is not yet CONFORM, the camera
 * opens with request code 8, onActivityResult compares the captured photo, and finishFaceCompare
 * either opens the screen at once or first registers a study session with the server in
 * startLearning. Start flags, failure counts and results are shared through static fields of
 * RemoteManager, so the order tap, capture, compare, register must hold.
 */
package com.veltanix.remotelearning.activity.synchpractice;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.veltanix.remotelearning.R;
import com.veltanix.remotelearning.activity.ApplyPhotoActivity;
import com.veltanix.remotelearning.activity.BaseActivity;
import com.veltanix.remotelearning.bean.Constants;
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
import com.xuyang.utilcode.util.FileUtils;
import com.xuyang.utilcode.vendor.volley.XY_VolleyCallBackListener;
import com.xuyang.utilcode.vendor.volley.XY_VolleyRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 同步练习
 */
public class SynchPracticeListActivity extends BaseActivity {

    /**
     * Kept so anonymous listeners and lambdas can pass the activity where a Context is needed.
     */
    private Context context=this;

    /**
     * Static handle to the live instance; set in onCreate and cleared in onDestroy only while it
     * still points at this instance, so destroying an older instance does not wipe a newer one.
     */
    public static SynchPracticeListActivity tblxInstance;

    private ImageView backImg;
    private MySimpleAdapter adapter;
    private List<Map<String,Object>> dataList;
    private ListView listView;

    /**
     * Row tapped last, 0 to 3; it is read after the camera and network round trips in
     * finishFaceCompare and startLearning, so it must be set before face detection starts.
     */
    private int fromIndex=0;

    /**
     * Where the camera stored the photo; filled by the CameraListener and read in
     * onActivityResult, which uses the path on API 23 and up and the Uri below that.
     */
    private String mPhotoPath;
    private Uri mUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_synch_practice);
        tblxInstance=this;

        listView=findViewById(R.id.listView);

        backImg=findViewById(R.id.back);
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The data list must exist before initListView hands it to the adapter.
        setListData();
        initListView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(tblxInstance==this){
            tblxInstance=null;
        }
    }

    private void initListView(){
        // The from keys and to ids pair by position: img goes to R.id.img, title to titleTV,
        // progress to progressItemTV and detail to detailTV.
        adapter=new MySimpleAdapter(
                this,
                dataList,
                R.layout.layout_practice_list,
                new String[]{"img","title","progress","detail"},
                new int[]{R.id.img,R.id.titleTV,R.id.progressItemTV,R.id.detailTV}
        );
        listView.setAdapter(adapter);

        listView.setOnItemClickListener((parent, view, position, id) -> {
            // Zero remaining exercise time for today blocks every row with a toast before any
            // other check.
            if(RemoteManager.getInstance().mStudentInfo.getTodayQuestionCanLearnTime()==0){
                ToastManager.showToast(context,"习题时长已用尽！请选择其他栏目进行学习");
                return;
            }

            fromIndex=position;
            // With question counting on, a row opens only after face authorization; otherwise the
            // second switch opens it directly and the start flags are left untouched.
            if(RemoteManager.isQuestionCount) {
                if(RemoteManager.isFaceAuth==RemoteManager.CONFORM) {
                    RemoteManager.isStart=true;
                    RemoteManager.hasStart=true;
                    // Positions follow the row order built in setListData: 0 special practice, 1
                    // knowledge points, 2 mock exam, 3 wrong questions. The same mapping is
                    // repeated in finishFaceCompare and startLearning, so all three must change
                    // together.
                    switch (position){
                        case 0:
                            startActivity(new Intent(context,PracticeSpecialActivity.class));
                            break;
                        case 1:
                            startActivity(new Intent(context,KnowledgeListActivity.class));
                            break;
                        case 2:
                            startActivity(new Intent(context,MockExamListActivity.class));
                            break;
                        case 3:
                            startActivity(new Intent(context,WrongListActivity.class));
                            break;
                    }
                }else {
                    // fromIndex is already set, so the chosen row can be opened once the face
                    // check passes.
                    enterFaceDetectorActivity();
                }
            }else{
                switch (position){
                    case 0:
                        startActivity(new Intent(context,PracticeSpecialActivity.class));
                        break;
                    case 1:
                        startActivity(new Intent(context,KnowledgeListActivity.class));
                        break;
                    case 2:
                        startActivity(new Intent(context,MockExamListActivity.class));
                        break;
                    case 3:
                        startActivity(new Intent(context,WrongListActivity.class));
                        break;
                }
            }
        });
    }

    private void enterFaceDetectorActivity() {

        //初始化sdk摄像头页面的数据
        RemoteManager.getInstance().startNewCamera();

        CameraManager.CameraListener mCameraListener=new CameraManager.CameraListener() {
            @Override
            public void onPictureTaken(String path, Uri uri) {
                mPhotoPath=path;
                mUri=uri;
            }
        };

        //相机采集
        CameraManager cameraManager=new CameraManager();
        // Request code 8 is the code onActivityResult checks; the listener keeps the resulting
        // path and Uri in mPhotoPath and mUri for that method.
        cameraManager.takePic(SynchPracticeListActivity.this,mCameraListener,mPhotoPath,mUri,8);
    }

    // 人脸识别返回
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 8 && resultCode == RESULT_OK) {
            String photoPath;

            // On Android 6.0 and later the stored file path is used; on older versions the path is
            // taken from the stored Uri.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                photoPath = mPhotoPath;
            }else {
                photoPath = mUri.getEncodedPath();
            }

            // The progress dialog is dismissed inside the compare callback once the result
            // arrives.
            dialog.show();
            FaceDetectManager.handlePicPath(new FaceDetectManager.CompleteFaceCompareListener() {
                @Override
                public void completeFaceCompare(boolean isPass, String msg, String base64) {
                    // A pass resets the failure counter and a fail adds one, so only consecutive
                    // failures count: after fail, fail, fail the counter reaches 3 and the limit
                    // dialog is shown.
                    if(isPass){
                        RemoteManager.mCompareTimes=0;
                    }else{
                        //人脸比对次数+1
                        RemoteManager.mCompareTimes++;
                    }

                    if(RemoteManager.mCompareTimes>=3){
                        // The state is set to ALERTOUTCOUNT right before overCompareTimes, which
                        // shows its dialog only in that state.
                        RemoteManager.getInstance().tOnReStartState=RemoteManager.ALERTOUTCOUNT;
                        overCompareTimes();
                    }

                    dialog.dismiss();
                    if(!TextUtils.isEmpty(msg)) {
                        ToastManager.showToast(context,msg);
                    }
                    //删除人脸照片
                    FileUtils.deleteFile(photoPath);

                    // Runs after the counter and dialogs are handled; a failed check stops inside
                    // finishFaceCompare and leaves the user on this menu.
                    finishFaceCompare(isPass);
                }
            },photoPath,context);
        }
    }

    //完成比对后的下一步
    private void finishFaceCompare(boolean isPassed){
        // Failed checks go no further; the toast and any limit dialog were already shown by the
        // caller.
        if(!isPassed)return;
        // With no session started yet, the server must register one before the row opens, and
        // startLearning navigates only on success; otherwise the remembered row opens at once.
        if(!RemoteManager.isStart){
            if(ActivityUtils.isActivityAlive(this)){ // 终端等待提示
                // The waiting prompt appears only while the activity is alive; both callbacks in
                // startLearning close dialogShowMessage, if set.
                tXLDialog("提示","等待服务器下发学习任务...");
            }
            startLearning(context);
        }else{
            RemoteManager.isStart=true;
            RemoteManager.hasStart=true;

            // Same row-to-screen mapping as the list click, keyed by the stored fromIndex.
            switch (fromIndex){
                case 0:
                    startActivity(new Intent(context,PracticeSpecialActivity.class));
                    break;
                case 1:
                    startActivity(new Intent(context,KnowledgeListActivity.class));
                    break;
                case 2:
                    startActivity(new Intent(context,MockExamListActivity.class));
                    break;
                case 3:
                    startActivity(new Intent(context,WrongListActivity.class));
                    break;
            }
        }
    }

    // 同步时段学习记录
    private void startLearning(final Context context){
        // Posts a session record to the sync endpoint with the face compare rate and photo held in
        // RemoteManager, authorized by the user's access token, with a 15000 ms timeout.
        String url= AddressManager.syncPeriodRecord();

        //本次学习唯一标识
        RemoteManager.classBh=String.valueOf(System.currentTimeMillis()/1000L);

        // learnBh is classBh, the current time in whole seconds as text: 5500 ms since the epoch
        // gives "5".
        Map<String, Object> params = new HashMap<>();
        params.put("learnBh", RemoteManager.classBh);
        params.put("studentBh",LUser.getLUser(context).getStudentId());
        params.put("terminalName","安卓");
        // terminalType joins brand, OS release, model and app version name with slashes, as
        // brand/release/model/version.
        params.put("terminalType",Build.BRAND+"/"+Build.VERSION.RELEASE+"/"+Build.MODEL+"/"+AppUtils.getAppVersionName(context));
        params.put("sameRate",RemoteManager.faceCompareRate+"");
        params.put("photo",RemoteManager.takePhotoFaceBase64Str);
        params.put("learnType","ks");
        // The saved subject, read with an empty-string default.
        params.put("km", SPManager.get(context,Constants.SP_KEY_REMOTE_SUBJECT,""));

        JSONObject object=new JSONObject(params);
        Map<String,String> map=new HashMap<>();
        map.put("Authorization",LUser.getLUser(context).getAccessToken());

        new XY_VolleyRequest<JSONObject>(context).jsonObjectRequest(Request.Method.POST, url, object, map, 15000, new XY_VolleyCallBackListener<JSONObject>() {
            @Override
            public void onSuccessResponse(JSONObject response) {
                if(dialogShowMessage!=null){
                    dialogShowMessage.dismiss();
                }
                try {
                    // Only resultCode "0" starts the session and opens the remembered row; any
                    // other code clears isStart, resets face authorization to NONE so the next tap
                    // asks for a new face check, and reports "-1" with the server message through
                    // tResultComplete.
                    if(response.getString("resultCode").equals("0")){
                        RemoteManager.isStart=true;
                        RemoteManager.hasStart=true;
                        switch (fromIndex){
                            case 0:
                                startActivity(new Intent(context,PracticeSpecialActivity.class));
                                break;
                            case 1:
                                startActivity(new Intent(context,KnowledgeListActivity.class));
                                break;
                            case 2:
                                startActivity(new Intent(context,MockExamListActivity.class));
                                break;
                            case 3:
                                startActivity(new Intent(context,WrongListActivity.class));
                                break;
                        }
                    }else{
                        RemoteManager.isStart=false;
                        RemoteManager.isFaceAuth=RemoteManager.NONE;
                        RemoteManager.tResultComplete.onCompleteListener("-1",response.getString("msg"));
                    }
                } catch (Exception e) {
                    // A missing field or any other failure while reading the reply is handled like
                    // a rejected start.
                    e.printStackTrace();
                    RemoteManager.isStart=false;
                    RemoteManager.isFaceAuth=RemoteManager.NONE;
                    RemoteManager.tResultComplete.onCompleteListener("-1",""+e.toString());
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if(dialogShowMessage!=null){
                    dialogShowMessage.dismiss();
                }
                RemoteManager.isStart=false;
                // A 403 reply keeps the face authorization state and reports "403"; any other
                // error also resets face authorization to NONE and reports "-1".
                if(error.networkResponse!=null && error.networkResponse.statusCode==403){
                    RemoteManager.tResultComplete.onCompleteListener("403",""+error.toString());
                }else {
                    RemoteManager.isFaceAuth=RemoteManager.NONE;
                    RemoteManager.tResultComplete.onCompleteListener("-1",""+error.toString());
                }
            }
        });
    }

    //三次比对不过
    private void overCompareTimes() {
        //三次人脸比对不过
        if(RemoteManager.getInstance().tOnReStartState==RemoteManager.ALERTOUTCOUNT){
            // Clearing the state first means the dialog appears once each time the limit is
            // reached.
            RemoteManager.getInstance().tOnReStartState=RemoteManager.NONE;
            DialogManager.dialogTriple(this,
                    "提示",
                    "人脸比对结果不通过",
                    "继续比对",
                    "取消",
                    "申请审核",
                    new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                        }
                    },
                    new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            // Starts a new capture with the failure counter unchanged, so one more
                            // failure makes it 4, still at least 3, and shows this dialog again.
                            enterFaceDetectorActivity();
                        }
                    },
                    new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            // Clears the counter and state before opening ApplyPhotoActivity, so a
                            // later attempt counts from zero.
                            RemoteManager.mCompareTimes=0;
                            RemoteManager.getInstance().tOnReStartState=RemoteManager.NONE;
                            startActivity(new Intent(context,ApplyPhotoActivity.class));
                        }
                    }
            );
        }
    }

    private void setListData(){
        // Builds the four fixed menu rows; their order defines the positions used by every
        // navigation switch, and the keys must match the from array in initListView.
        dataList=new ArrayList<>();

        Map<String,Object> item1=new HashMap<>();
        item1.put("img",R.drawable.practice_menu1);
        item1.put("title","专项练习");
        item1.put("progress","专题专项训练");
        item1.put("detail","选择题、判断题、有图题、无图题");
        dataList.add(item1);

        Map<String,Object> item2=new HashMap<>();
        item2.put("img",R.drawable.practice_menu2);
        item2.put("title","知识点攻克");
        item2.put("progress","知识点攻克");
        item2.put("detail","考试知识点大全，每个知识点都配有相应的练习题");
        dataList.add(item2);

        Map<String,Object> item3=new HashMap<>();
        item3.put("img",R.drawable.practice_menu3);
        item3.put("title","模拟考试");
        item3.put("progress","模拟考试");
        item3.put("detail","模拟考试题，实战检测自己学习成果");
        dataList.add(item3);

        Map<String,Object> item4=new HashMap<>();
        item4.put("img",R.drawable.practice_menu4);
        item4.put("title","错题合集");
        item4.put("progress","错题集");
        item4.put("detail","针对做错题目专项练习，更好的提高成绩");
        dataList.add(item4);
    }

    // 适配器
    public class MySimpleAdapter extends SimpleAdapter {

        //构造函数
        public MySimpleAdapter(Context context
                , List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
        }

        /**
         * Returns the default SimpleAdapter row, bound from the keys given in initListView.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return super.getView(position, convertView, parent);
        }
    }
}
