/*
 * Runs a paged practice session for one question category chosen from four tabs: getData posts the
 * category code and page number, appends the returned questions to tDataSource, and
 * initializationView draws the question at tCurrentQuestionNum. Answers are checked against the
 * comma-separated option numbers in each question's answer pick and reported through
 * SubjectManager, and a correct answer advances automatically after two seconds. Moving past the
 * last loaded question requests the next page, while switching category through refresh drops all
 * loaded state and starts again at page 1. When question counting is on, a shared chronometer in
 * RemoteManager accumulates study time. Server codes delivered to a static listener trigger a
 * camera capture and face comparison, which can start or stop that timer.
 */
package com.veltanix.remotelearning.activity.synchpractice;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.veltanix.remotelearning.R;
import com.veltanix.remotelearning.activity.ApplyPhotoActivity;
import com.veltanix.remotelearning.activity.BaseActivity;
import com.veltanix.remotelearning.bean.Constants;
import com.veltanix.remotelearning.bean.LUser;
import com.veltanix.remotelearning.bean.Page;
import com.veltanix.remotelearning.bean.Question;
import com.veltanix.remotelearning.listener.ReceiveCompleteListener;
import com.veltanix.remotelearning.manager.AddressManager;
import com.veltanix.remotelearning.manager.CameraManager;
import com.veltanix.remotelearning.manager.DialogManager;
import com.veltanix.remotelearning.manager.FaceDetectManager;
import com.veltanix.remotelearning.manager.RemoteManager;
import com.veltanix.remotelearning.manager.SPManager;
import com.veltanix.remotelearning.manager.SubjectManager;
import com.veltanix.remotelearning.manager.ToastManager;
import com.xuyang.utilcode.util.ActivityUtils;
import com.xuyang.utilcode.util.FileUtils;
import com.xuyang.utilcode.util.TimeUtils;
import com.xuyang.utilcode.vendor.volley.XY_VolleyCallBackListener;
import com.xuyang.utilcode.vendor.volley.XY_VolleyRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

import org.json.JSONObject;

/**
 * Keeps the question list, the position in it and the selected and correct options as per-instance
 * state; RemoteManager statics carry the timer, face state and compare count shared with other
 * screens.
 */
public class PracticeSpecialActivity extends BaseActivity{
    private Context                context = this;
    /**
     * Static handle to the live screen, set in onCreate and cleared in onDestroy only while it
     * still points to this instance.
     */
    public static PracticeSpecialActivity zxlxInstance;
    /**
     * Category code sent as questionType; onClick switches it among xzt, pdt, ytt and wtt, and pdt
     * limits the options shown to two.
     */
    private String                 questionType = "xzt";
    /**
     * Which of the four category buttons is selected, 1 to 4; tSplitAnswer shows the judge icon
     * when it is 2.
     */
    private int                    currentIndex = 1;

    private Button                 type1Btn;
    private Button                 type2Btn;
    private Button                 type3Btn;
    private Button                 type4Btn;

    private ImageView          titleImg;
    private TextView           tQuestionTitle;      //习题标题
    private ImageView          tQuestionImage;      //习题图片
    /**
     * All questions loaded so far for the current category; pages are appended, so indexes stay
     * valid across fetches until refresh replaces the list.
     */
    private List<Question>     tDataSource = new ArrayList<>();

    private RadioButton        tRadio1;
    private RadioButton        tRadio2;
    private RadioButton        tRadio3;
    private RadioButton        tRadio4;

    private Button             tAnswersure;
    /**
     * True when the correct answer has one option; then a tap on an option is judged at once
     * instead of waiting for the confirm button.
     */
    private boolean            isSingleChoise = true;
    /**
     * Set while the two-second delay after a correct answer runs, blocking judging and the next
     * button so the index is not advanced twice.
     */
    private boolean            isWait = false;

    private ImageView          tAnwserImage;       //正确信息
    private TextView           tAnswerTitle;       //正确或错误
    private TextView           tAnswerTitleRight;   //正确答案
    private TextView           tAnswerDescrpytion;  //详细说明

    private TextView           timeTV;
    private Button             tFontButton;        //上一题
    private Button             tNextButton;        //下一题
    private TextView           tExamTitle;         //当前题号

    /**
     * Options the user has selected, slots 0 to 3 for A to D.
     */
    private boolean[]          tAnswerSource;
    /**
     * Correct options parsed from the answer pick, with the same slots as tAnswerSource; the
     * answer is right only when all four entries match.
     */
    private boolean[]          tAnswer;
    /**
     * Index into tDataSource of the shown question, counted across all loaded pages rather than
     * within one page.
     */
    private int                tCurrentQuestionNum;
    /**
     * Indexes visited in random order, used as a stack by the previous button.
     */
    private List<Integer>      tRandomArray;
    private boolean            isRandom;
    /**
     * Id of the shown question, sent with each submitted result.
     */
    private String             queBh;

    private Question           question;

    private String             mPhotoPath;
    private Uri                mUri;
    /**
     * Set to 2 or 3 by the server codes in initResultListener and read after a successful face
     * comparison to pick the RemoteManager call; 1 is set when the user applies for a new photo.
     */
    private int                indexForAvatar = 0;

    private LinearLayout tBase1layout;
    private LinearLayout tBase2layout;

    @Override
    protected void onStart() {

        super.onStart();
        // The timer only resumes when face authentication has passed and this session counts study
        // time.
        if(RemoteManager.isFaceAuth==RemoteManager.CONFORM && RemoteManager.isQuestionCount){
            RemoteManager.getInstance().startTimer();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The shared timer is only assigned in onCreate when question counting is on, so it can be
        // null here.
        if(RemoteManager.timer!=null){
            RemoteManager.timer.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(RemoteManager.timer!=null){
            RemoteManager.timer.stop();
        }
        // A newer instance may already have replaced the static handle; clearing it only when it
        // is still this keeps that newer instance reachable.
        if(zxlxInstance==this){
            zxlxInstance=null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_practice_special);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        zxlxInstance = this;
        type1Btn = findViewById(R.id.type1Btn);
        type2Btn = findViewById(R.id.type2Btn);
        type3Btn = findViewById(R.id.type3Btn);
        type4Btn = findViewById(R.id.type4Btn);
        titleImg = findViewById(R.id.titleImg);
        tQuestionTitle = findViewById(R.id.question_title);
        tQuestionImage = findViewById(R.id.question_image);
        tRadio1 = findViewById(R.id.radioButton);
        tRadio2 = findViewById(R.id.radioButton2);
        tRadio3 = findViewById(R.id.radioButton3);
        tRadio4 = findViewById(R.id.radioButton4);
        setRadioSelectAction(tRadio1);
        setRadioSelectAction(tRadio2);
        setRadioSelectAction(tRadio3);
        setRadioSelectAction(tRadio4);
        tAnwserImage = findViewById(R.id.anwser_image);
        tAnswerTitle = findViewById(R.id.answer_title);
        tAnswerTitleRight = findViewById(R.id.answer_titleright);
        tAnswerDescrpytion = findViewById(R.id.answer_descrpytion);
        tFontButton = findViewById(R.id.font_button);
        tExamTitle = findViewById(R.id.exam_title);
        tNextButton = findViewById(R.id.next_button);
        tAnswersure = findViewById(R.id.answersure);
        tBase1layout = findViewById(R.id.answerbase1);
        tBase2layout = findViewById(R.id.answerbase2);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Four slots because each question shows at most four options, A to D.
        tAnswerSource = new boolean[4];
        tAnswer = new boolean[4];
        tRandomArray = new ArrayList<>();
        isRandom = false;
        tCurrentQuestionNum = 0;

        tFontButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At index 0 the index stays put and the first question is simply redrawn. In
                // sequential mode index 5 becomes 4; in random mode the last visited index is
                // popped, or a fresh random one is drawn when the history is empty.
                if (tCurrentQuestionNum != 0){
                    if (isRandom){
                        if (tRandomArray.size() > 0){
                            tCurrentQuestionNum =  tRandomArray.get((tRandomArray.size())-1);
                            tRandomArray.remove((tRandomArray.size())-1);
                        }
                        else {
                            Random random = new Random();
                            tCurrentQuestionNum = random.nextInt(tDataSource.size());  //随机获取一个题号
                        }
                    }
                    else{
                        tCurrentQuestionNum -= 1;
                    }
                }

                initializationView();
            }
        });
        tNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while a correct answer is waiting to auto-advance.
                if (isWait) return;
                // At the last loaded question the next page is requested instead of moving; the
                // index stays, and getData's success handler adds one once the new page is
                // appended. On the last page nothing is fetched and the same question is redrawn.
                if (tCurrentQuestionNum == tDataSource.size()-1){
                    if (question.getPage().getCurrentPage()!=question.getPage().getTotalPage()){
                        question.getPage().setCurrentPage(question.getPage().getCurrentPage()+1);
                        getData();
                    }
                }else{
                    if (isRandom){
                        Random random = new Random();
                        tCurrentQuestionNum = random.nextInt(tDataSource.size());  //随机获取一个题号
                        tRandomArray.add(tCurrentQuestionNum);
                    }
                    else{
                        tCurrentQuestionNum += 1;
                    }
                }
                initializationView();
            }
        });
        tAnswersure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tJudgementTheAnswerisCorrect();
            }
        });

        //1. 准备数据
        question = new Question();
        // Page state lives on the question object; a fresh object starting at page 1 is also what
        // refresh uses to mark older responses as stale.
        Page mPage = new Page();
        question.setPage(mPage);
        question.getPage().setCurrentPage(1);
        // The nav buttons must already be found here, since getData disables them before sending
        // the request.
        getData();

        timeTV = findViewById(R.id.play_time);
        if(RemoteManager.isQuestionCount){
            // The chronometer is published through RemoteManager.timer so onStart, onStop,
            // onDestroy and the face check can start and stop it.
            RemoteManager.timer = findViewById(R.id.chronometerplay);
            // Each tick adds one to the shared accumulator; the label shows the value before the
            // increment, and whenever the new value is a nonzero multiple of 60, such as 59
            // becoming 60, one unit is reported through addCalculateTime.
            RemoteManager.timer.setOnChronometerTickListener(chronometer -> {
                if (RemoteManager.currentAccumulate>0) {
                    timeTV.setText("已学习 " + TimeUtils.millis2StringClock(RemoteManager.currentAccumulate));
                }
                RemoteManager.currentAccumulate++;
                if (RemoteManager.currentAccumulate%60==0&&RemoteManager.currentAccumulate!=0) {
                    RemoteManager.addCalculateTime(context,  "专项练习","1000000000", "1");
                }
            });
        }else{
            // Without counting, the time label is hidden and RemoteManager.timer is not set by
            // this screen.
            timeTV.setVisibility(View.INVISIBLE);
        }
        // Registers the listener that reacts to server codes with a face check.
        initResultListener();
    }

    // 进入是否人头一致核对页面
    private void goToFaceDetector(){
        // The listener stores the capture location; onActivityResult reads mPhotoPath or mUri when
        // request code 8 returns.
        CameraManager.CameraListener cameraListener = new CameraManager.CameraListener() {
            @Override
            public void onPictureTaken(String path, Uri uri) {
                mPhotoPath = path;
                mUri = uri;
            }
        };
        CameraManager cameraManager  = new CameraManager();
        // Request code 8 must match the case handled in onActivityResult.
        cameraManager.takePic(this, cameraListener, mPhotoPath, mUri, 8);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 8:
                if (resultCode == RESULT_OK) {
                    String photoPath;
                    // From API 23 the stored file path is used; below it, the path is taken from
                    // the URI.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        photoPath = mPhotoPath;
                    } else {
                        photoPath = mUri.getEncodedPath();
                    }
                    // The progress dialog stays up until the comparison callback dismisses it.
                    dialog.show();

                    FaceDetectManager.CompleteFaceCompareListener completeFaceCompareListener = new FaceDetectManager.CompleteFaceCompareListener() {
                        @Override
                        public void completeFaceCompare(boolean isSuccess, String msg, String userImgBase64) {
                            dialog.dismiss();
                            if (isSuccess){
                                // A success resets the shared failure counter; each failure adds
                                // one, and the third consecutive failure switches to the
                                // out-of-count dialog instead of another capture.
                                RemoteManager.mCompareTimes = 0;
                            }else{
                                RemoteManager.mCompareTimes++;
                                if (RemoteManager.mCompareTimes >= 3){
                                    RemoteManager.getInstance().tOnReStartState = RemoteManager.ALERTOUTCOUNT;
                                    overCompareTimes();
                                }else {
                                    goToFaceDetector();
                                }
                            }
                            if (!TextUtils.isEmpty(msg)) {
                                ToastManager.showToast(context, msg);
                            }
                            // The study timer runs only while the latest comparison succeeded.
                            if (isSuccess){
                                RemoteManager.timer.start();
                            }else{
                                RemoteManager.timer.stop();
                            }
                            // The captured photo is deleted once compared, on success and failure
                            // alike.
                            FileUtils.deleteFile(photoPath);
                            // Only a confirmed face state with no pending out-of-count alert lets
                            // the learning call below run.
                            if (RemoteManager.isFaceAuth!=RemoteManager.CONFORM){
                                return;
                            }
                            if (RemoteManager.getInstance().tOnReStartState==RemoteManager.ALERTOUTCOUNT){
                                return;
                            }
                            // An empty image string skips the call; indexForAvatar 2 maps to
                            // startLearning and 3 to XxzLearning, and any other value makes no
                            // call.
                            if (!TextUtils.isEmpty(userImgBase64)) {
                                //启动
                                if(indexForAvatar ==2){
                                    RemoteManager.getInstance().startLearning(context);
                                }else if(indexForAvatar ==3){
                                    RemoteManager.getInstance().XxzLearning(context);
                                }
                            }
                            // When no learning session is marked as started, the face state goes
                            // back to not compared.
                            if(!RemoteManager.isStart) {
                                RemoteManager.isFaceAuth = RemoteManager.NONE;
                            }//人脸状态，未比对
                        }
                    };
                    FaceDetectManager.handlePicPath(completeFaceCompareListener,photoPath, context);
                }else{
                    // Cancelling the camera marks the check as cancelled and failed, then closes
                    // the screen.
                    RemoteManager.getInstance().isCameraShow = false;
                    RemoteManager.getInstance().tOnReStartState = RemoteManager.ALERTCANCEL;
                    RemoteManager.isFaceAuth=RemoteManager.INCONFORM;
                    if(!RemoteManager.isStart) {
                        RemoteManager.isFaceAuth = RemoteManager.NONE;
                    }//人脸状态，未比对
                    finish();
                }
                break;
        }
    }
    // 超过比对次数 提示
    private void overCompareTimes(){
        // Resetting the state to NONE before building the dialog means it is shown once each time
        // the limit is reached.
        if (RemoteManager.getInstance().tOnReStartState==RemoteManager.ALERTOUTCOUNT){
            RemoteManager.getInstance().tOnReStartState = RemoteManager.NONE;
            // Three callbacks follow, in order: close the screen, capture again, and reset the
            // counter before replacing this screen with the photo application screen.
            DialogManager.dialogTriple(this, "提示", "人脸比对结果不通过", "继续比对", "取消", "申请审核", new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    finish();
                }
            }, new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    goToFaceDetector();
                }
            }, new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    // Clearing the counter gives a fresh three attempts after a new photo.
                    RemoteManager.mCompareTimes = 0;
                    indexForAvatar =1;
                    //更换头像
                    RemoteManager.getInstance().tOnReStartState = RemoteManager.NONE;
                    finish();
                    startActivity(new Intent(context, ApplyPhotoActivity.class));
                }
            });
        }
    }
    //连接监听
    private void initResultListener(){
        // The listener is stored in a static field, so it replaces any listener set before and
        // only the latest registered screen reacts.
        new Thread(()->{
            RemoteManager.tResultComplete1 = new ReceiveCompleteListener() {
                @Override
                public void onCompleteListener(String code, String msg) {
                    // Codes 20 and 50 both start a face capture and differ only in indexForAvatar,
                    // which decides the RemoteManager call made after a successful comparison;
                    // other codes are ignored.
                    switch (code) {
                        case "20":
                            indexForAvatar =2;
                            goToFaceDetector();
                            break;
                        case "50":
                            indexForAvatar = 3;
                            goToFaceDetector();
                            break;
                    }

                }
            };
        }).start();
    }

    //获取数据
    private void getData(){
        // Both nav buttons stay disabled until a response arrives, so next cannot request the same
        // page twice.
        tFontButton.setEnabled(false);
        tNextButton.setEnabled(false);
        // The page number goes in the URL together with the stored subject, which defaults to an
        // empty string when none is stored.
        String url = AddressManager.getSpecialQuestionList(question.getPage().getCurrentPage(), SPManager.getString(context, Constants.SP_KEY_REMOTE_SUBJECT, ""));
        final Map<String, String> params=new HashMap();
        params.put("questionType", questionType);
        // The body carries only the category code.
        final JSONObject jsonRequest = new JSONObject(params);
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", LUser.getLUser(context).getAccessToken());
        // refresh replaces question, so comparing with this captured reference tells whether the
        // category changed while the request was in flight.
        final Question asked = question;
        XY_VolleyRequest xy_volleyRequest=new XY_VolleyRequest(context);
        xy_volleyRequest.jsonObjectRequest(Request.Method.POST, url, jsonRequest,headers,15000, new XY_VolleyCallBackListener<JSONObject>() {
            @Override
            public void onSuccessResponse(JSONObject response) {
                if (asked != question) return;//已切换题型，丢弃旧题型的结果
                // Stale responses return before this point and leave the buttons to the newer
                // request, which re-enables them itself.
                tFontButton.setEnabled(true);
                tNextButton.setEnabled(true);
                try {
                    String code=response.getString("resultCode");
                    if (code.equals("0")) {
                        JSONObject object=response.getJSONObject("page");
                        // The server's page numbers overwrite the local ones, so totalPage decides
                        // when next stops fetching and totalLine is what the counter shows.
                        question.getPage().setCurrentPage(object.getInt("currentPage"));
                        question.getPage().setPageSize(object.getInt("pageSize"));
                        question.getPage().setTotalPage(object.getInt("totalPage"));
                        question.getPage().setTotalLine(object.getInt("totalLine"));
                        List<Question> questions = new Gson().fromJson(response.getJSONArray("record").toString(),
                                new TypeToken<List<Question>>() {}.getType()
                        );
                        // Records are appended and never replace earlier pages, so index 9 of a
                        // ten-question first page is still the same question after page 2 arrives.
                        tDataSource.addAll(questions);
                        // With ten questions per page, next at index 9 fetched page 2; the list
                        // grows to 20 and the index moves to 10, the first new question. For page
                        // 1 the index stays 0.
                        if(question.getPage().getCurrentPage()!=1) {
                            tCurrentQuestionNum+=1;//第二次以上请求
                        }
                        initializationView();
                    }else{
                        ToastManager.showToast(context, response.getString("msg"));
                    }
                } catch (Exception e) {
                    // A malformed response is only logged; the buttons are already enabled and the
                    // view keeps the previous question.
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request shows a toast and re-enables navigation, leaving the loaded
                // list unchanged.
                ToastManager.showToast(context, getString(R.string.load_fail));
                tFontButton.setEnabled(true);
                tNextButton.setEnabled(true);
            }
        });

    }

    //选中复选
    private void setRadioSelectAction(final RadioButton button){
        // Each tap updates the selection, and with a single correct option it is judged
        // immediately; multi-option questions wait for the confirm button.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initializationSelectRadio(button);
                if (isSingleChoise){
                    tJudgementTheAnswerisCorrect();
                }
            }
        });
    }

    //初始化界面
    private void initializationView(){
        // Responses and the delayed advance can arrive after the screen is gone, so drawing stops
        // then.
        if (!ActivityUtils.isActivityAlive(this)) return;
        // Result panels, image and confirm button are hidden for each new question; tSplitAnswer
        // shows the confirm button again for multi-option answers.
        tBase1layout.setVisibility(View.GONE);
        tBase2layout.setVisibility(View.GONE);
        tQuestionImage.setVisibility(View.GONE);
        tAnswersure.setVisibility(View.GONE);

        // Nothing is drawn until a page has loaded.
        if (tDataSource.size() == 0) return;
        Question currentQuestion = tDataSource.get(tCurrentQuestionNum);
        queBh=currentQuestion.getQuestionBh();
        String tItemTitlestring = currentQuestion.getQuestionTitle();
        String tImagestring = currentQuestion.getQuestionPic();
        String tchoices = currentQuestion.getAnswerInfo();
        String tRightSelect = currentQuestion.getAnswerPick();
        String tDescription = currentQuestion.getAnswerDescribe();

        tAnswerDescrpytion.setText(tDescription);
        // Runs before the type switch below, so for types 1 to 3 the icon chosen here is
        // overwritten.
        tSplitAnswer(tRightSelect);

        LinearLayout.LayoutParams tImagesize = (LinearLayout.LayoutParams) tQuestionImage.getLayoutParams();

        // Image strings of one character or fewer are treated as no image.
        if (!TextUtils.isEmpty(tImagestring) && tImagestring.length()>1) {
            tQuestionImage.setVisibility(View.VISIBLE);
            // Loaded as a bitmap without disk caching and set directly on the view.
            Glide.with(context)
                    .load(tImagestring)
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            tQuestionImage.setImageBitmap(resource);
                        }
                    });
        }

        // Option texts arrive comma-separated, for example A,B,C giving three options.
        String [] tchoiceStringArray = tchoices.split(",");
        String type = currentQuestion.getType();
        // Type 1 is single, 2 judge and 3 multiple choice; other values keep the icon set by
        // tSplitAnswer.
        switch (type) {
            case "1": {
                titleImg.setImageResource(R.drawable.singlechoose);
            }
            break;
            case "2": {
                titleImg.setImageResource(R.drawable.judgechoice);
            }
            break;
            case "3": {
                titleImg.setImageResource(R.drawable.multichoose);
            }
            break;
        }
        initializationSelectAnswer(tchoiceStringArray, questionType, currentQuestion.getType());
        tQuestionImage.setLayoutParams(tImagesize);
        tQuestionTitle.setText(tItemTitlestring);
        // Shows the overall position against the server's total count, for example index 9 with 35
        // questions gives 10/35.
        tExamTitle.setText((tCurrentQuestionNum + 1) + "/" + question.getPage().getTotalLine());
    }

    //初始化图片显示
    private void initializationImageView(ImageView imageview,int imageid) {
        // Decodes the drawable into a new bitmap on each call.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(),imageid);
        imageview.setImageBitmap(bitmap);
    }

    //初始化选项 根据类型判定
    private void initializationSelectAnswer(String [] strings,String questionType,String newSType){
        // Clearing the selection first means no option carries over from the previous question.
        tAnswerSource[0] = false;
        tAnswerSource[1] = false;
        tAnswerSource[2] = false;
        tAnswerSource[3] = false;

        initializationRadio();

        TextView detialline1 = findViewById(R.id.detialline1);
        TextView detialline2 = findViewById(R.id.detialline2);

        // The first option text is always set; a missing second one shows blank.
        tRadio1.setText(strings[0]);
        tRadio2.setText(strings.length > 1 ? strings[1] : "");

        // Judge questions, by category pdt or type 2, show only the first two options and hide
        // both separator lines.
        if (questionType.equals("pdt") || newSType.equals("2")){
            tRadio3.setVisibility(View.GONE);
            tRadio4.setVisibility(View.GONE);

            detialline1.setVisibility(View.GONE);
            detialline2.setVisibility(View.GONE);
        }
        else{
            // With exactly three options the fourth button and its separator are hidden; with four
            // or more both show, and only the first four texts are used.
            if (strings.length > 2){
                tRadio3.setText(strings[2]);
                tRadio4.setText(strings.length > 3 ? strings[3] : "");
            }
            tRadio3.setVisibility(View.VISIBLE);
            tRadio4.setVisibility(strings.length == 3 ? View.GONE : View.VISIBLE);
            detialline1.setVisibility(View.VISIBLE);
            detialline2.setVisibility(strings.length == 3 ? View.GONE : View.VISIBLE);
        }
    }

    //点击事件 更新选项选中状态
    private void initializationSelectRadio(RadioButton button){

        // Maps the tapped button to its slot; tRadio1 keeps 0.
        int row = 0;
        if (button == tRadio2) row = 1;
        if (button == tRadio3) row = 2;
        if (button == tRadio4) row = 3;

        // Single choice: a slot that was selected is cleared, and the tapped slot becomes selected
        // only if it was not already. With A selected, tapping C leaves only C; tapping A again
        // clears everything. The buttons are then resynced from the array.
        if (isSingleChoise){
            for (int i=0;i<tAnswerSource.length;i++){
                tAnswerSource[i] = (tAnswerSource[i] == true? false:(i == row));
            }
            initializationRadio();
        }
        else{
            // Multiple choice toggles only the tapped slot and sets the button from the array,
            // since a RadioButton on its own is not unchecked by tapping it.
            tAnswerSource[row] = !tAnswerSource[row];
            button.setChecked(tAnswerSource[row]);
        }
    }

    //初始化界面选中
    private void initializationRadio(){
        // Pushes the selection array to the four buttons, keeping the array as the source of
        // truth.
        tRadio1.setChecked(tAnswerSource[0]);
        tRadio2.setChecked(tAnswerSource[1]);
        tRadio3.setChecked(tAnswerSource[2]);
        tRadio4.setChecked(tAnswerSource[3]);
    }

    //判定答案正确与错误
    private void tJudgementTheAnswerisCorrect(){

        // Ignored while a correct answer waits to advance.
        if (isWait == true) return;

        tBase1layout.setVisibility(View.VISIBLE);
        tBase2layout.setVisibility(View.VISIBLE);

        String tRightAnwserString1 = "";
        // Builds the letters of the correct options: slot i maps to character i+65, so correct
        // slots 0 and 2 give AC.
        for (int i=0;i<tAnswer.length;i++){
            if (tAnswer[i]){
                tRightAnwserString1 += Character.toString((char)(i+65));
            }
        }

        tAnswerTitleRight.setText("正确答案：" + tRightAnwserString1);

        // Correct only when every slot matches, so a missing or extra selected option counts as
        // wrong.
        if (tAnswer[0] == tAnswerSource[0] && tAnswer[1] == tAnswerSource[1]
                && tAnswer[2] == tAnswerSource[2] && tAnswer[3] == tAnswerSource[3]){
            initializationImageView(tAnwserImage,R.drawable.ok);
            tAnswerTitle.setText("回答正确");
            tAnswerTitle.setTextColor(getResources().getColor(R.color.answer_true));
            tAnswerTitleRight.setTextColor(getResources().getColor(R.color.answer_true));
            ToastManager.showToast(this, "回答正确");
            // After two seconds the same advance as the next button runs: load the next page at
            // the end of the list, otherwise move on; then waiting ends and the view redraws.
            new Handler().postDelayed(
                    new Runnable() {
                        public void run() {
                            if (tCurrentQuestionNum == tDataSource.size()-1){
                                if (question.getPage().getCurrentPage()!=question.getPage().getTotalPage()){
                                    question.getPage().setCurrentPage(question.getPage().getCurrentPage()+1);
                                    getData();
                                }
                            }else{
                                if (isRandom){
                                    Random random = new Random();
                                    tCurrentQuestionNum = random.nextInt(tDataSource.size());  //随机获取一个题号
                                    tRandomArray.add(tCurrentQuestionNum);
                                }
                                else{
                                    tCurrentQuestionNum += 1;
                                }
                            }
                            isWait = false;
                            initializationView();
                        }
                    }, 2000);


            // Set after posting but on the same thread, so it is in place before the delayed task
            // can run.
            isWait = true;
            //提交答案
            SubjectManager.submitAnswer(context,queBh, "1");
        }else{
            // A wrong answer does not advance and leaves waiting off, so options can be changed
            // and judged again; the result is still submitted, with 0.
            initializationImageView(tAnwserImage,R.drawable.error);
            tAnswerTitle.setText("回答错误");
            tAnswerTitle.setTextColor(getResources().getColor(R.color.answer_false));
            tAnswerTitleRight.setTextColor(getResources().getColor(R.color.answer_false));
            //提交答案
            SubjectManager.submitAnswer(context,queBh, "0");
        }
    }

    /**
     * Parses the answer pick, option numbers 1 to 4 separated by commas: 1,3 sets slots 0 and 2,
     * marks multiple choice and shows the confirm button, while 2 alone sets slot 1 and single
     * choice. Numbers outside 1 to 4 set no slot. It also picks the title icon: judge for category
     * 2, otherwise single or multiple by how many numbers there are.
     */
    private void tSplitAnswer(String answerstring){

        String [] strings = answerstring.split(",");
        if (strings.length == 1){
            isSingleChoise = true;
            tAnswersure.setVisibility(View.GONE);
        }else{
            isSingleChoise = false;
            tAnswersure.setVisibility(View.VISIBLE);
        }
        if (currentIndex == 2){
            titleImg.setImageResource(R.drawable.judgechoice);
        }
        else{
            if (strings.length == 1){
                titleImg.setImageResource(R.drawable.singlechoose);
            }
            else{
                titleImg.setImageResource(R.drawable.multichoose);
            }
        }
        tAnswer[0] = false;
        tAnswer[1] = false;
        tAnswer[2] = false;
        tAnswer[3] = false;

        for (String string : strings) {
            if (Objects.equals(string, "1")) {
                tAnswer[0] = true;
            }
            if (Objects.equals(string, "2")) {
                tAnswer[1] = true;
            }
            if (Objects.equals(string, "3")) {
                tAnswer[2] = true;
            }
            if (Objects.equals(string, "4")) {
                tAnswer[3] = true;
            }
        }
    }

    /**
     * Handles the quit button and the four category buttons by view id; each category button sets
     * its code, reloads only if the category changed, then highlights itself and resets the other
     * three.
     */
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.quit) {
            finish();
        } else if (id == R.id.type1Btn) {
            questionType = "xzt";
            // refresh sends questionType, so the code must be set before it; currentIndex is
            // updated afterwards because the comparison needs the old value.
            if (currentIndex != 1)
                refresh();
            currentIndex = 1;
            type1Btn.setBackgroundResource(R.drawable.round_btn_orange);
            type1Btn.setTextColor(getResources().getColor(R.color.white));
            type2Btn.setBackgroundResource(R.drawable.round_btn_orange_border);
            type2Btn.setTextColor(getResources().getColor(R.color.black));
            type3Btn.setBackgroundResource(R.drawable.round_btn_orange_border);
            type3Btn.setTextColor(getResources().getColor(R.color.black));
            type4Btn.setBackgroundResource(R.drawable.round_btn_orange_border);
            type4Btn.setTextColor(getResources().getColor(R.color.black));
            titleImg.setImageResource(R.drawable.singlechoose);
        } else if (id == R.id.type2Btn) {
            questionType = "pdt";
            if (currentIndex != 2)
                refresh();
            currentIndex = 2;
            type2Btn.setBackgroundResource(R.drawable.round_btn_orange);
            type2Btn.setTextColor(getResources().getColor(R.color.white));
            type1Btn.setBackgroundResource(R.drawable.round_btn_orange_border);
            type1Btn.setTextColor(getResources().getColor(R.color.black));
            type3Btn.setBackgroundResource(R.drawable.round_btn_orange_border);
            type3Btn.setTextColor(getResources().getColor(R.color.black));
            type4Btn.setBackgroundResource(R.drawable.round_btn_orange_border);
            type4Btn.setTextColor(getResources().getColor(R.color.black));
            titleImg.setImageResource(R.drawable.judgechoice);
        } else if (id == R.id.type3Btn) {
            questionType = "ytt";
            if (currentIndex != 3)
                refresh();
            currentIndex = 3;
            type3Btn.setBackgroundResource(R.drawable.round_btn_orange);
            type3Btn.setTextColor(getResources().getColor(R.color.white));
            type1Btn.setBackgroundResource(R.drawable.round_btn_orange_border);
            type1Btn.setTextColor(getResources().getColor(R.color.black));
            type2Btn.setBackgroundResource(R.drawable.round_btn_orange_border);
            type2Btn.setTextColor(getResources().getColor(R.color.black));
            type4Btn.setBackgroundResource(R.drawable.round_btn_orange_border);
            type4Btn.setTextColor(getResources().getColor(R.color.black));
            titleImg.setImageResource(R.drawable.singlechoose);
        } else if (id == R.id.type4Btn) {
            questionType = "wtt";
            if (currentIndex != 4)
                refresh();
            currentIndex = 4;
            type4Btn.setBackgroundResource(R.drawable.round_btn_orange);
            type4Btn.setTextColor(getResources().getColor(R.color.white));
            type1Btn.setBackgroundResource(R.drawable.round_btn_orange_border);
            type1Btn.setTextColor(getResources().getColor(R.color.black));
            type2Btn.setBackgroundResource(R.drawable.round_btn_orange_border);
            type2Btn.setTextColor(getResources().getColor(R.color.black));
            type3Btn.setBackgroundResource(R.drawable.round_btn_orange_border);
            type3Btn.setTextColor(getResources().getColor(R.color.black));
            titleImg.setImageResource(R.drawable.singlechoose);
        }
    }

    /**
     * Starts the category over: new list, cleared selection and correct arrays, index 0 and a
     * fresh question object at page 1. The new object makes getData drop any response to a request
     * sent for the previous category.
     */
    private void refresh(){
        tDataSource=new ArrayList<>();
        // Clears waiting so the new category can be navigated at once.
        isWait = false;
        tAnswerSource = new boolean[4];
        tAnswer = new boolean[4];
        tRandomArray = new ArrayList<>();
        isRandom = false;
        tCurrentQuestionNum = 0;
        //1. 准备数据
        question = new Question();
        Page mPage = new Page();
        question.setPage(mPage);
        question.getPage().setCurrentPage(1);
        getData();
    }
}
