/*
 * Runs a practice session for one chapter: question pages are fetched from the server, each
 * question is shown with up to four options, the user's picks are checked against the correct
 * options, and the result is reported with SubjectManager.submitAnswer. Every loaded page is
 * appended to tDataSource, and tCurrentQuestionNum indexes that combined list, so paging and the
 * back and next buttons all move the same index. Two four-slot flag arrays, tAnswer for the
 * correct options and tAnswerSource for the user's picks, drive the check. The screen also shares
 * RemoteManager's static study timer and face-comparison state. A result listener can open the
 * camera, and onActivityResult sends the photo for comparison, counts failures and either resumes
 * learning or ends the session.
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
 * Holds the UI references and the question state. The static zsdInstance lets other code reach the
 * live screen.
 */
public class KnowledgeActivity extends BaseActivity {
    /**
     * Kept as a field so the anonymous listeners and callbacks below can pass the activity as a
     * Context.
     */
    private Context context = this;


    private ImageView titleImg;


    private TextView tQuestionTitle;
    private ImageView tQuestionImage;
    private RadioButton tRadio1;
    private RadioButton tRadio2;
    private RadioButton tRadio3;
    private RadioButton tRadio4;

    private ImageView tAnwserImage;
    private TextView tAnswerTitle;
    private TextView tAnswerTitleRight;
    private TextView tAnswerDescrpytion;

    private Button tFontButton;
    private TextView tExamTitle;
    private Button tNextButton;
    private Button tAnswersure;

    private LinearLayout tBase1layout;
    private LinearLayout tBase2layout;
    /**
     * tAnswer marks the correct options A to D for the current question and is filled by
     * tSplitAnswer. tAnswerSource marks what the user has picked and is compared slot by slot in
     * tJudgementTheAnswerisCorrect.
     */
    private boolean[] tAnswer;
    private boolean[] tAnswerSource;
    /**
     * In random mode this acts as a stack of visited indices: next pushes each randomly chosen
     * index and back pops the last one.
     */
    private List<Integer> tRandomArray;
    /**
     * When true, next jumps to a random index instead of index + 1; onCreate starts it as false.
     */
    private boolean isRandom;
    /**
     * Index into the combined list of all loaded pages, not into the current page only.
     */
    private int tCurrentQuestionNum;
    /**
     * Id of the question on screen, sent with each submitted answer.
     */
    private String queBh;
    private List<Question> tDataSource = new ArrayList<>();
    /**
     * Used here only as a holder for paging state (current page, page size, total pages, total
     * questions), which getData reads and overwrites.
     */
    private Question question;
    private TextView timeTV;
    private boolean isSingleChoise = true;  // 是否是单选题目，用于判断何时可以提交答案并且可以播放下一道题目

    /**
     * 答对后等待跳转下一题期间不允许其他操作
     */
    private boolean isWait = false;
    public static final String EXTRA_BH = "bh";

    /**
     * 人脸认证通过后要执行的操作
     */
    private int indexForAvatar = 0;

    /**
     * Resumes the shared timer only when face auth is CONFORM and study time is counted.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (RemoteManager.isFaceAuth == RemoteManager.CONFORM) {
            if (RemoteManager.isQuestionCount) {
                RemoteManager.getInstance().startTimer();
            }
        }
    }

    /**
     * Stops the shared timer while the screen is hidden, so the tick listener stops adding study
     * time.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (RemoteManager.timer != null) {
            RemoteManager.timer.stop();
        }
    }

    /**
     * Clears the static reference only if it still points at this instance, so a newer instance
     * that registered itself first is not wiped.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (RemoteManager.timer != null) {
            RemoteManager.timer.stop();
        }
        if (zsdInstance == this) {
            zsdInstance = null;
        }
    }

    public static KnowledgeActivity zsdInstance;

    /**
     * Views must be bound before getData runs, because its callback enables buttons and renders
     * the first question. The paging holder starts at page 1 because getData builds its URL from
     * the current page.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_knowledge);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        zsdInstance = this;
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
        tAnswerSource = new boolean[4];
        tAnswer = new boolean[4];
        tRandomArray = new ArrayList<>();
        isRandom = false;
        tCurrentQuestionNum = 0;
        // Back button. At index 0 the index stays put and only the view is redrawn. In random mode
        // it returns to the last index popped from the visited stack, or to a fresh random index
        // once the stack is empty.
        tFontButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tCurrentQuestionNum != 0) {
                    if (isRandom) {
                        if (tRandomArray.size() > 0) {
                            tCurrentQuestionNum = tRandomArray.get(tRandomArray.size() - 1);
                            tRandomArray.remove(tRandomArray.size() - 1);
                        } else {
                            Random random = new Random();
                            tCurrentQuestionNum = random.nextInt(tDataSource.size());
                        }

                    } else {
                        tCurrentQuestionNum--;
                    }
                }
                initializationView();
            }
        });
        // Next button, blocked during the two-second pause after a correct answer. On the last
        // loaded question it asks for the next page when one remains. The index moves only after
        // that page arrives, in getData. On the last question of the last page nothing changes.
        tNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isWait) {
                    return;
                }
                if (tCurrentQuestionNum == (tDataSource.size() - 1)) {
                    if (question.getPage().getCurrentPage() != question.getPage().getTotalPage()) {
                        question.getPage().setCurrentPage(question.getPage().getCurrentPage() + 1);
                        getData();
                    }
                } else {
                    if (isRandom) {
                        Random random = new Random();
                        tCurrentQuestionNum = random.nextInt(tDataSource.size());
                        tRandomArray.add(tCurrentQuestionNum);
                    } else {
                        tCurrentQuestionNum++;
                    }
                }
                initializationView();
            }
        });

        // Confirm button, shown only for multiple-choice questions, where picking an option does
        // not judge by itself.
        tAnswersure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tJudgementTheAnswerisCorrect();
            }
        });
        question = new Question();
        Page page = new Page();
        question.setPage(page);
        question.getPage().setCurrentPage(1);
        getData();


        timeTV = findViewById(R.id.play_time);
        // Each chronometer tick (once per second for an Android Chronometer) shows the accumulated
        // value and then increments it. When the counter reaches 60, 120 and so on, one unit of
        // time is reported through addCalculateTime.
        if (RemoteManager.isQuestionCount) {
            RemoteManager.timer = findViewById(R.id.chronometerplay);
            RemoteManager.timer.setOnChronometerTickListener(chronometer -> {
                if (RemoteManager.currentAccumulate > 0) {
                    timeTV.setText("已学习 " + TimeUtils.millis2StringClock(RemoteManager.currentAccumulate));
                }
                RemoteManager.currentAccumulate++;
                if (RemoteManager.currentAccumulate % 60 == 0 && RemoteManager.currentAccumulate != 0)
                    RemoteManager.addCalculateTime(context, "知识点攻克", "1000000000", "1");
            });
        } else {
            timeTV.setVisibility(View.INVISIBLE);
        }


        // Registers the listener through which a remote-learning result can ask for face
        // verification.
        initResultListener();
    }


//*******************************************人脸比对跳转到相机*****************************************************///
    private void goToFaceDetector() {
        CameraManager.CameraListener cameraListener = new CameraManager.CameraListener() {
            @Override
            public void onPictureTaken(String mPhotoPath, Uri mUri) {
                KnowledgeActivity.this.mPhotoPath = mPhotoPath;
                KnowledgeActivity.this.mUri = mUri;
            }
        };
        new CameraManager().takePic(this, cameraListener, mPhotoPath, mUri, 8);
    }
//*******************************************人脸比对拍照*****************************************************///
private String mPhotoPath;
    private Uri mUri;
    /**
     * Handles only request code 8. A success sends the photo to face comparison; a cancelled
     * capture ends the session.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 8) {
            if (resultCode == RESULT_OK) {

                String pathPhoto;
                // From Android M the stored file path is used; older versions use the encoded path
                // of the stored Uri.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    pathPhoto = mPhotoPath;
                } else {
                    pathPhoto = mUri.getEncodedPath();
                }
//                        显示进度条
                dialog.show();
//                调用人脸识别
                FaceDetectManager.handlePicPath(new FaceDetectManager.CompleteFaceCompareListener() {

                    @Override
                    public void completeFaceCompare(boolean isComparePass, String msg, String base64) {
                        dialog.dismiss();
                        // A pass resets the failure counter. A failure increments it: below 3 the
                        // camera reopens at once, and at 3 the out-of-count state is set and the
                        // dialog shown. For example, with the counter at 2, one more failure makes
                        // it 3 and shows the dialog.
                        if (isComparePass) {
                            RemoteManager.mCompareTimes = 0;
                        } else {
                            RemoteManager.mCompareTimes++;
                            if (RemoteManager.mCompareTimes>=3) {
                                RemoteManager.getInstance().tOnReStartState = RemoteManager.ALERTOUTCOUNT;
                                overCompareTimes();
                            } else {
                                goToFaceDetector();
                            }
                        }
                        if (!TextUtils.isEmpty(msg)) {
                            ToastManager.showToast(context,msg);
                        }


                        // The study timer runs only after a pass. The photo file is deleted after
                        // comparison either way.
                        if (isComparePass) {
                            RemoteManager.timer.start();
                        } else {
                            RemoteManager.timer.stop();
                        }
                        FileUtils.deleteFile(pathPhoto);
                        // Learning is not resumed when face auth is not CONFORM or the restart
                        // state is ALERTOUTCOUNT.
                        if (RemoteManager.isFaceAuth != RemoteManager.CONFORM) {
                            return;
                        }
                        if (RemoteManager.getInstance().tOnReStartState == RemoteManager.ALERTOUTCOUNT) {
                            return;
                        }
                        // A non-empty base64 result together with indexForAvatar chooses which
                        // learning call to make. Any other value of indexForAvatar makes no call.
                        if (!TextUtils.isEmpty(base64)) {
                            if (indexForAvatar == 2) {
                                RemoteManager.getInstance().startLearning(context);
                            } else if (indexForAvatar == 3) {
                                RemoteManager.getInstance().XxzLearning(context);
                            }
                        }

                        // When learning has not started, the face-auth flag is reset to NONE.
                        if (!RemoteManager.isStart) {
                            RemoteManager.isFaceAuth = RemoteManager.NONE;
                        }
                    }
                }, pathPhoto, context);
            } else {
                // A cancelled capture marks the restart state as cancelled and face auth as not
                // conforming, then closes both the chapter list screen and this one.
                RemoteManager.getInstance().isCameraShow = false;
                RemoteManager.getInstance().tOnReStartState = RemoteManager.ALERTCANCEL;
                RemoteManager.isFaceAuth = RemoteManager.INCONFORM;
                if (!RemoteManager.isStart) {
                    RemoteManager.isFaceAuth = RemoteManager.NONE;
                }
                if(KnowledgeListActivity.zsdListInstance != null){
                    KnowledgeListActivity.zsdListInstance.finish();
                }
                finish();
            }
        }

    }
    /**
     * Acts only in the out-of-count state and resets it to NONE first, so a repeated call does not
     * stack a second dialog. In the order they are passed, the three callbacks close both screens,
     * reopen the camera, or reset the counter and open ApplyPhotoActivity.
     */
    private void overCompareTimes() {
        if (RemoteManager.getInstance().tOnReStartState == RemoteManager.ALERTOUTCOUNT) {
            RemoteManager.getInstance().tOnReStartState = RemoteManager.NONE;

            DialogManager.dialogTriple(this, "提示", "人脸比对结果不通过", "继续比对", "取消",
                    "申请审核", new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    if(KnowledgeListActivity.zsdListInstance != null){
                        KnowledgeListActivity.zsdListInstance.finish();
                    }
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
                    // The counter restarts at zero so the next comparison begins a fresh count of
                    // three.
                    RemoteManager.mCompareTimes = 0;
                    indexForAvatar = 1;
                    RemoteManager.getInstance().tOnReStartState = RemoteManager.NONE;
                    if(KnowledgeListActivity.zsdListInstance != null){
                        KnowledgeListActivity.zsdListInstance.finish();
                    }
                    finish();
                    startActivity(new Intent(context, ApplyPhotoActivity.class));
                }
            });
        }
    }


    //***************远程学习结果监听，需要人脸认证时打开相机*******************
    private void initResultListener() {
        // Installs the listener into the static RemoteManager field from a new thread. Result code
        // "20" marks startLearning and "50" marks XxzLearning as the follow-up, and both then open
        // the camera; other codes are ignored.
        new Thread(() -> RemoteManager.tResultComplete1 = new ReceiveCompleteListener() {
            @Override
            public void onCompleteListener(String ydjg, String msg) {
                switch (ydjg) {
                    case "20": {
                        indexForAvatar = 2;
                        goToFaceDetector();
                        break;
                    }
                    case "50": {
                        indexForAvatar = 3;
                        goToFaceDetector();
                        break;
                    }
                }
            }
        }).start();


    }


//********************************数据查询******************************//

    private void getData() {
        // Both navigation buttons stay disabled while the request is in flight, so repeated taps
        // cannot fire overlapping page loads. Both the success and the error path enable them
        // again.
        tFontButton.setEnabled(false);
        tNextButton.setEnabled(false);
        String tUrl = AddressManager.getChapterQuestionList(
                question.getPage().getCurrentPage(),
                SPManager.getString(context, Constants.SP_KEY_REMOTE_SUBJECT, ""));

        Map<String, String> tMap = new HashMap<>();
        // The chapter id comes from the launching intent under EXTRA_BH and is sent in the body as
        // chapterbh.
        tMap.put("chapterbh", getIntent().getStringExtra(EXTRA_BH));
        JSONObject tParams = new JSONObject(tMap);
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", LUser.getLUser(context).getAccessToken());
        new XY_VolleyRequest<JSONObject>(context).jsonObjectRequest(Request.Method.POST, tUrl, tParams,
                headers,
                15000, new XY_VolleyCallBackListener<JSONObject>() {
                    @Override
                    public void onSuccessResponse(JSONObject response) {
                        tFontButton.setEnabled(true);
                        tNextButton.setEnabled(true);
                        try {
                            // Only resultCode "0" counts as success. The server's page fields then
                            // overwrite the local paging state, and anything else shows the
                            // server's msg.
                            if (response.getString("resultCode").equals("0")) {

                                JSONObject tPage = response.getJSONObject("page");
                                question.getPage().setCurrentPage(tPage.getInt("currentPage"));
                                question.getPage().setPageSize(tPage.getInt("pageSize"));
                                question.getPage().setTotalPage(tPage.getInt("totalPage"));
                                question.getPage().setTotalLine(tPage.getInt("totalLine"));

                                Gson gson = new Gson();
                                List<Question> list = gson.fromJson(response.getJSONArray("record").toString(),
                                        new TypeToken<List<Question>>() {
                                        }.getType());
                                // Records are appended, so index arithmetic carries across pages.
                                for (int i = 0; i < list.size(); i++) {
                                    tDataSource.add(list.get(i));
                                }
                                // After a later page arrives, the index steps onto its first
                                // question. For example, with 10 questions on page 1 and the index
                                // at 9, page 2 makes the list size 20 and the index 10. Page 1
                                // keeps index 0.
                                if (question.getPage().getCurrentPage() != 1) {
                                    tCurrentQuestionNum++;
                                }
                                initializationView();

                            } else {
                                ToastManager.showToast(context, response.getString("msg"));
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastManager.showToast(context, getString(R.string.load_fail));
                        tFontButton.setEnabled(true);
                        tNextButton.setEnabled(true);
                    }
                }
        );
    }

    /**
     * For single-choice questions a tap both updates the selection and judges it immediately.
     * Multiple-choice waits for the confirm button.
     */
    private void setRadioSelectAction(final RadioButton button) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //改变单选状态UI
                initializationSelectRadio(button);

                //如果是单选完成就判断是否正确回到题目
                if (isSingleChoise){
                    tJudgementTheAnswerisCorrect();
                }

            }
        });
    }

    /**
     * Resets the result panels, image and confirm button before drawing. tSplitAnswer may show the
     * confirm button again for a multiple-choice question. Nothing is drawn while no question has
     * loaded.
     */
    private void initializationView() {
        tBase1layout.setVisibility(View.GONE);
        tBase2layout.setVisibility(View.GONE);
        tQuestionImage.setVisibility(View.GONE);
        tAnswersure.setVisibility(View.GONE);
        if (tDataSource.size() == 0) {
            return;
        }
        // This local question shadows the paging field, which is still read as this.question for
        // the counter below.
        Question question = tDataSource.get(tCurrentQuestionNum);
        queBh = question.getQuestionBh();
        String questionTitle = question.getQuestionTitle();
        String questionImage = question.getQuestionPic();
        String questionAnwser = question.getAnswerInfo();
        String answerc = question.getAnswerPick();
        String questionDescribe = question.getAnswerDescribe();
        tAnswerDescrpytion.setText(questionDescribe);
        tSplitAnswer(answerc);
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) tQuestionImage.getLayoutParams();
        // An image is loaded only when the URL is longer than one character and the activity is
        // still alive. URLs containing "gif" are loaded as animations, all others as bitmaps, with
        // disk caching off.
        if (!TextUtils.isEmpty(questionImage) && questionImage.length() > 1) {
            tQuestionImage.setVisibility(View.VISIBLE);
            if (ActivityUtils.isActivityAlive(this)) {

                if(questionImage.contains("gif")){
                    Glide.with(context).load(questionImage).asGif().diskCacheStrategy(DiskCacheStrategy.NONE).into(tQuestionImage);
                }else{
                    Glide.with(context).load(questionImage).asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE).into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            tQuestionImage.setImageBitmap(resource);
                        }
                    });
                }
            }
        }

        // The option texts arrive as one comma-separated string, one entry per option.
        initializationSelectAnswer(questionAnwser.split(","));
        tQuestionImage.setLayoutParams(linearParams);
        tQuestionTitle.setText(questionTitle);
        // The counter uses the server's total line count, so it shows the position among all
        // questions, for example "3/25", not just among loaded ones.
        tExamTitle.setText((tCurrentQuestionNum + 1) + "/" + this.question.getPage().getTotalLine());
    }

    private void initializationImageView(ImageView imageview, int resourceNum) {
        imageview.setImageBitmap(BitmapFactory.decodeResource(getResources(), resourceNum));
    }

    /**
     * Clears the previous picks and fills the option texts. With two or fewer entries the question
     * is shown as a judgement question: options 3 and 4 and their separators are hidden, and the
     * title image set by tSplitAnswer is replaced. Option 4 and its separator appear only when a
     * fourth entry exists.
     */
    private void initializationSelectAnswer(String answerc[]) {
        tAnswerSource[0] = false;
        tAnswerSource[1] = false;
        tAnswerSource[2] = false;
        tAnswerSource[3] = false;
        initializationRadio();
        TextView detialline1 = findViewById(R.id.detialline1);
        TextView detialline2 = findViewById(R.id.detialline2);
        tRadio1.setText(answerc[0]);
        tRadio2.setText(answerc.length > 1 ? answerc[1] : "");
        if (answerc.length <= 2) {
            titleImg.setImageResource(R.drawable.judgechoice);
            tRadio3.setVisibility(View.GONE);
            tRadio4.setVisibility(View.GONE);
            detialline1.setVisibility(View.GONE);
            detialline2.setVisibility(View.GONE);
        } else {
            tRadio3.setText(answerc[2]);
            tRadio4.setText(answerc.length > 3 ? answerc[3] : "");
            tRadio3.setVisibility(View.VISIBLE);
            tRadio4.setVisibility(answerc.length > 3 ? View.VISIBLE : View.GONE);
            detialline1.setVisibility(View.VISIBLE);
            detialline2.setVisibility(answerc.length > 3 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Maps the tapped button to slot 0–3. In single-choice mode, tapping an unselected option
     * selects only it, and tapping the selected option clears every slot. For example, [T,F,F,F]
     * with option 2 tapped becomes [F,T,F,F], while tapping option 1 again gives [F,F,F,F]. In
     * multiple-choice mode the slot simply toggles.
     */
    private void initializationSelectRadio(RadioButton button) {
        int select = 0;
        if (tRadio2 == button)
            select = 1;
        if (tRadio3 == button)
            select = 2;
        if (tRadio4 == button)
            select = 3;
        if (isSingleChoise) {
            for (int i = 0; i < tAnswerSource.length; i++) {
                if (tAnswerSource[i] == false) {
                    if (i == select) {
                        tAnswerSource[i] = true;
                    } else {
                        tAnswerSource[i] = false;
                    }
                } else {
                    tAnswerSource[i] = false;
                }
            }
            initializationRadio();
        } else {
            tAnswerSource[select] = !tAnswerSource[select];
            button.setChecked(tAnswerSource[select]);
        }
    }

    /**
     * Copies the four selection flags onto the radio buttons, so the on-screen state always
     * follows tAnswerSource.
     */
    private void initializationRadio() {
        tRadio1.setChecked(tAnswerSource[0]);
        tRadio2.setChecked(tAnswerSource[1]);
        tRadio3.setChecked(tAnswerSource[2]);
        tRadio4.setChecked(tAnswerSource[3]);
    }

    /**
     * Reveals the result panels and builds the letter list of correct options by adding 0x41 to
     * each set slot. For example, [T,F,T,F] gives "AC". The answer is correct only when all four
     * slots match the user's picks exactly.
     */
    private void tJudgementTheAnswerisCorrect() {

        if (isWait) {
            return;
        }


        tBase1layout.setVisibility(View.VISIBLE);
        tBase2layout.setVisibility(View.VISIBLE);
        String alpha = "";
        for (int i = 0; i < tAnswer.length; i++) {
            if (tAnswer[i]) {
                alpha += Character.toString((char) (i + 0x41));
            }
        }
        tAnswerTitleRight.setText("正确答案：" + alpha);
        if (tAnswer[0] == tAnswerSource[0] && tAnswer[1] == tAnswerSource[1] && tAnswer[2] == tAnswerSource[2] && tAnswer[3] == tAnswerSource[3]) {
            initializationImageView(tAnwserImage, R.drawable.ok);
            tAnswerTitle.setText("回答正确");
            tAnswerTitle.setTextColor(getResources().getColor(R.color.answer_true));
            tAnswerTitleRight.setTextColor(getResources().getColor(R.color.answer_true));
            ToastManager.showToast(this,"回答正确");
            // After a correct answer the screen waits two seconds and then advances with the same
            // rules as the next button. isWait blocks next and further judging until then. Both
            // the flag and the delayed run happen on the UI thread, so setting isWait after
            // posting still takes effect before the run.
            new Handler().postDelayed(new Runnable() {
                public void run() {

                    if (tCurrentQuestionNum == (tDataSource.size() - 1)) {
                        if (question.getPage().getCurrentPage() != question.getPage().getTotalPage()) {
                            question.getPage().setCurrentPage(question.getPage().getCurrentPage() + 1);
                            getData();
                        }
                    } else {
                        if (isRandom) {
                            Random random = new Random();
                            tCurrentQuestionNum = random.nextInt(tDataSource.size());
                            tRandomArray.add(tCurrentQuestionNum);
                        } else {
                            tCurrentQuestionNum++;
                        }
                    }
                    isWait = false;
                    initializationView();
                }
            }, 2000);
            isWait = true;
            SubjectManager.submitAnswer(context, queBh, "1");
        } else {
            initializationImageView(tAnwserImage, R.drawable.error);
            tAnswerTitle.setText("回答错误");
            tAnswerTitle.setTextColor(getResources().getColor(R.color.answer_false));
            tAnswerTitleRight.setTextColor(getResources().getColor(R.color.answer_false));
            // A wrong answer is reported with "0" and the question stays on screen, so the user
            // can pick again.
            SubjectManager.submitAnswer(context, queBh, "0");
        }
    }

    /**
     * The correct pick is a comma-separated list of 1-based option numbers. One entry means single
     * choice with no confirm button; more entries mean multiple choice. For example, "1,3" sets
     * slots 0 and 2. Entries other than "1" to "4" set no slot.
     */
    private void tSplitAnswer(String answer) {
        String alpha[] = answer.split(",");
        if (alpha.length == 1) {
            isSingleChoise = true;
            tAnswersure.setVisibility(View.GONE);
            titleImg.setImageResource(R.drawable.singlechoose);
        } else {
            isSingleChoise = false;
            tAnswersure.setVisibility(View.VISIBLE);
            titleImg.setImageResource(R.drawable.multichoose);
        }
        tAnswer[0] = false;
        tAnswer[1] = false;
        tAnswer[2] = false;
        tAnswer[3] = false;
        for (String s : alpha) {
            if (Objects.equals(s, "1"))
                tAnswer[0] = true;
            if (Objects.equals(s, "2"))
                tAnswer[1] = true;
            if (Objects.equals(s, "3"))
                tAnswer[2] = true;
            if (Objects.equals(s, "4"))
                tAnswer[3] = true;
        }
    }
    /**
     * Finishes the screen when the clicked view has the quit id; views with any other id are
     * ignored.
     */
    public void onClick(View v){
        if(v.getId()==R.id.quit){
            finish();
        }

    }
}
