/*
 * Runs a timed mock exam that loads a question list from the server, shows one question at a time
 * with up to four options, grades each answer against its key and submits the count of correct
 * answers when the user hands in. Type extra "1" fetches a random exam by POST; any other value
 * fetches the full test by GET. The 45-minute countdown, the back key and the quit view all lead
 * to the same hand-in dialog. When RemoteManager's question counting is on, a chronometer adds up
 * study time and reports it every 60 ticks. Server actions "20" and "50" trigger a camera capture
 * whose face comparison starts or stops that chronometer, and three failed comparisons open a
 * dialog that offers a retry, closing or an appeal.
 */
package com.veltanix.remotelearning.activity.synchpractice;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Much of its state lives in RemoteManager's static fields (timer, isFaceAuth, mCompareTimes,
 * tResultComplete1, currentAccumulate), so the face check and study-time reporting span screens.
 * The exam state (the question list, the current index and the counts) stays in this instance.
 */
public class MockExamActivity extends BaseActivity {
    public static final String EXTRA_TYPE = "type";
    /**
     * Set in onCreate. It is cleared in onDestroy only while it still points to this instance, so
     * a late-destroyed older instance cannot null out a newer one.
     */
    public static MockExamActivity mnksInstance;

    private ImageView titleImg, tQuestionImage, tAnwserImage;
    private TextView tQuestionTitle, tExamTitle, timeTV, resultTV, timeTV1;
    private RadioButton tRadio1, tRadio2, tRadio3, tRadio4;
    private TextView tAnswerTitle, tAnswerTitleRight, tAnswerDescrpytion;
    private Button tAnswersure;
    private Context context = this;
    private String queBh;
    private List<Question> tDataSource = new ArrayList<>();
    private boolean isSingleChoise = true;
    /**
     * Index 0 to 3 matches tRadio1 to tRadio4. It is cleared for every new question and compared
     * element by element with tAnswer when grading.
     */
    private boolean[] tAnswerSource;//已选答案选项
    /**
     * Filled by tSplitAnswer from the key tokens "1" to "4". An exact match of all four flags with
     * tAnswerSource is the only way a question counts as correct.
     */
    private boolean[] tAnswer;//正确答案选项
    private int tCurrentQuestionNum = 0;
    /**
     * True during the 500 ms delay between answering and showing the next question, so taps in
     * that window are ignored.
     */
    private boolean isWait = false;
    private int correctAnswer = 0, wrongAnswer = 0;
    /**
     * While false, the back key opens the hand-in dialog instead of leaving. It becomes true only
     * when submit fails, so the user can then leave without submitting again.
     */
    private boolean allowQuit = false;
    /**
     * A freshly built instance that is used only for the paging check in the grading runnable. The
     * displayed question is a local of the same name in initializationView.
     */
    private Question question;
    private LinearLayout tBase1layout, tBase2layout;
    private List<Integer> tRandomArray;//放乱序题目题库
    /**
     * Set to false in onCreate, so questions advance in list order and tRandomArray is not filled.
     */
    private boolean isRandom;
    private CountDownTimer countDownTimer;

    private String extraType = "";

    /**
     * mUri and mPhotoPath are written by the camera callback and read back in onActivityResult.
     * The path is used on API 23 and later, and the URI's encoded path before that.
     */
    private Uri mUri;
    private String mPhotoPath;

    @Override
    protected void onStart() {
        super.onStart();
        if (RemoteManager.isFaceAuth == RemoteManager.CONFORM && RemoteManager.isQuestionCount) {//人脸校验后在执行
            RemoteManager.getInstance().startTimer();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (null != RemoteManager.timer) {
            RemoteManager.timer.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != RemoteManager.timer) {
            RemoteManager.timer.stop();
        }
        // Cancelling stops further ticks from writing to timeTV and keeps onFinish from firing
        // after the screen is gone.
        countDownTimer.cancel();
        if (mnksInstance == this) {
            mnksInstance = null;
        }
    }

    @SuppressLint({"DefaultLocale", "SetTextI18n"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are bound before getData runs. Its asynchronous callback calls initializationView,
        // which needs them. The countdown starts at once, not when the questions arrive.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mock_exam);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mnksInstance = this;
        extraType = getIntent().getStringExtra(EXTRA_TYPE);//获取随机考试 or 全真测试分类
        titleImg = findViewById(R.id.titleImg);
        tQuestionTitle = findViewById(R.id.question_title);
        tQuestionImage = findViewById(R.id.question_image);
        timeTV = findViewById(R.id.timeTV);
        resultTV = findViewById(R.id.resultTV);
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
        tExamTitle = findViewById(R.id.exam_title);
        tAnswersure = findViewById(R.id.answersure);
        tBase1layout = findViewById(R.id.answerbase1);
        tBase2layout = findViewById(R.id.answerbase2);

        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//设置页面不息屏
        tAnswerSource = new boolean[4];
        tAnswer = new boolean[4];
        tRandomArray = new ArrayList<>();
        isRandom = false;
        tCurrentQuestionNum = 0;
        tAnswersure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tJudgementTheAnswerisCorrect();
            }
        });
        question = new Question();

        getData();

        //倒计时45分钟
        countDownTimer = new CountDownTimer(45 * 60 * 1000, 1000) {
            @SuppressLint("SetTextI18n")
            public void onTick(long millisUntilFinished) {
                timeTV.setText("考试剩余" + String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished), TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));
            }

            @SuppressLint("SetTextI18n")
            public void onFinish() {
                // Time running out only opens the hand-in dialog. Nothing is submitted until its
                // positive button is pressed.
                timeTV.setText("考试剩余00:00");
                showDialog();
            }
        }.start();
        resultTV.setText("正确:" + correctAnswer + " 错误:" + wrongAnswer);

        timeTV1 = findViewById(R.id.play_time);
        if (RemoteManager.isQuestionCount) {
            // The chronometer is stored in RemoteManager so onStart, onStop and the face-compare
            // callback can start and stop it. Each tick adds one to the shared currentAccumulate.
            // The label appears only once that counter is above zero.
            RemoteManager.timer = findViewById(R.id.chronometerplay);
            RemoteManager.timer.setOnChronometerTickListener(chronometer -> {
                if (RemoteManager.currentAccumulate > 0) {
                    timeTV1.setText("已学习 " + TimeUtils.millis2StringClock(RemoteManager.currentAccumulate));
                }
                RemoteManager.currentAccumulate += 1;
                // 每累计60次计时上报一次学时
                if ((RemoteManager.currentAccumulate % 60 == 0) && RemoteManager.currentAccumulate != 0) {
                    RemoteManager.addCalculateTime(context, "模拟考试", "1000000000", "1");
                }
            });
        } else {
            timeTV1.setVisibility(View.INVISIBLE);
        }

        // Registered last, so a face-check request from the server finds the views and timer
        // already set up.
        initResultListener();
    }

    /**
     * Set to 2 or 3 by the server action listener. After a successful capture with a non-empty
     * avatar, it decides whether startLearning or XxzLearning resumes uploads. Set to 1 before
     * opening the photo appeal screen.
     */
    private int indexForAvatar = 0;

    /**
     * Opens the camera with request code 8. The callback stores the photo path and URI, which
     * onActivityResult reads when the capture returns.
     */
    private void goToFaceDetector() {
        new CameraManager().takePic(MockExamActivity.this, new CameraManager.CameraListener() {
            @Override
            public void onPictureTaken(String photoPath, Uri uri) {
                mPhotoPath = photoPath;
                mUri = uri;
            }
        }, mPhotoPath, mUri, 8);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 8 matches the one passed to takePic in goToFaceDetector.
        if (requestCode == 8) {
            if (resultCode == RESULT_OK) {
                String picPath;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    picPath = mPhotoPath;
                } else {
                    picPath = mUri.getEncodedPath();
                }
                // Stays visible while the comparison runs and is dismissed first thing in its
                // callback.
                dialog.show();
                FaceDetectManager.handlePicPath(new FaceDetectManager.CompleteFaceCompareListener() {
                    @Override
                    public void completeFaceCompare(boolean isFaceCompareSuccess, String msg, String avatar) {
                        dialog.dismiss();
                        if (isFaceCompareSuccess) {
                            // A success resets the failure count. On failure, the first and second
                            // failures reopen the camera straight away, and the third
                            // (mCompareTimes reaches 3) sets ALERTOUTCOUNT and shows the
                            // over-limit dialog.
                            RemoteManager.mCompareTimes = 0;
                        } else {
                            RemoteManager.mCompareTimes++;
                            //判断认证次数
                            if (RemoteManager.mCompareTimes >= 3) {
                                RemoteManager.getInstance().tOnReStartState = RemoteManager.ALERTOUTCOUNT;
                                overCompareTimes();
                            } else {
                                goToFaceDetector();
                            }
                        }
                        if (!TextUtils.isEmpty(msg)) {
                            ToastManager.showToast(context, msg);
                        }
                        // The chronometer's state follows the latest comparison, so study time
                        // only accrues after a matching face.
                        if (isFaceCompareSuccess) {
                            RemoteManager.timer.start();
                        } else {
                            RemoteManager.timer.stop();
                        }

                        // The captured photo is deleted after every comparison, whatever the
                        // outcome.
                        FileUtils.deleteFile(picPath);

                        // The later steps run only when authentication is confirmed and no
                        // over-limit state is pending.
                        if (RemoteManager.isFaceAuth != RemoteManager.CONFORM) {//没有人脸认证成功状态
                            return;
                        }
                        if (RemoteManager.getInstance().tOnReStartState == RemoteManager.ALERTOUTCOUNT) {//人脸认证状态为失败是阻断继续操作
                            return;
                        }

                        //更换头像或第一次头像获取
                        if (!TextUtils.isEmpty(avatar)) {
                            //继续定时上传操作
                            if (indexForAvatar == 2) {
                                RemoteManager.getInstance().startLearning(context);
                            } else if (indexForAvatar == 3) {
                                RemoteManager.getInstance().XxzLearning(context);
                            }
                        }
                        // When learning has not started, the auth state is reset to NONE, so a
                        // confirmed state does not carry over.
                        if (!RemoteManager.isStart) {
                            RemoteManager.isFaceAuth = RemoteManager.NONE;
                        }
                    }
                }, picPath, context);
            } else {//拍照取消，直接关闭学习页面
                // Cancelling the capture marks authentication as failed and closes both this
                // screen and the exam list screen.
                RemoteManager.getInstance().isCameraShow = false;
                RemoteManager.getInstance().tOnReStartState = RemoteManager.ALERTCANCEL;
                RemoteManager.isFaceAuth = RemoteManager.INCONFORM;
                if (!RemoteManager.isStart) {
                    RemoteManager.isFaceAuth = RemoteManager.NONE;
                }
                if (MockExamListActivity.mnksListInstance != null) {
                    MockExamListActivity.mnksListInstance.finish();
                }
                this.finish();
            }
        }
    }

    //超过校验次数
    private void overCompareTimes() {
        // The guard and the immediate reset to NONE mean the dialog opens once for each time the
        // over-limit state is set.
        if (RemoteManager.getInstance().tOnReStartState == RemoteManager.ALERTOUTCOUNT) {
            RemoteManager.getInstance().tOnReStartState = RemoteManager.NONE;

            DialogManager.dialogTriple(MockExamActivity.this, "提示", "人脸比对结果不通过", "继续比对", "取消", "申请审核", new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    if (MockExamListActivity.mnksListInstance != null) {
                        MockExamListActivity.mnksListInstance.finish();
                    }
                    MockExamActivity.this.finish();
                }
            }, new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    goToFaceDetector();
                }
            }, new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    RemoteManager.mCompareTimes = 0;
                    indexForAvatar = 1;
                    RemoteManager.getInstance().tOnReStartState = RemoteManager.NONE;
                    if (MockExamListActivity.mnksListInstance != null) {
                        MockExamListActivity.mnksListInstance.finish();
                    }
                    MockExamActivity.this.finish();
                    startActivity(new Intent(MockExamActivity.this.context, ApplyPhotoActivity.class));
                }
            });
        }
    }

    private void initResultListener() {
        // Installs this screen's handler into RemoteManager's static slot, replacing any earlier
        // handler. Only the assignment runs on the new thread. Action "20" sets indexForAvatar to
        // 2 and "50" sets it to 3, and both then request a photo. Other actions are ignored.
        new Thread(() -> {
            RemoteManager.tResultComplete1 = new ReceiveCompleteListener() {
                @Override
                public void onCompleteListener(String act, String content) {
                    switch (act) {
                        case "20":
                            indexForAvatar = 2;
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

    /**
     * Returns 0 when parsing fails. The parsed Date falls on 1 January 1970 in the default time
     * zone, so the result equals minutes and seconds in milliseconds only at a zero offset. For
     * example, "01:30" gives 90000 under UTC.
     */
    public static long getLongtime(String time) {
        SimpleDateFormat df = new SimpleDateFormat("mm:ss");//时间格式化的格式
        Date date = null;

        try {
            date = df.parse(time);//时间转化为Date
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long longT = 0;
        if (null != date) {
            longT = date.getTime();//Date型转化为time
        }
        return longT;
    }

    /**
     * Both branches send the stored access token as the Authorization header and use a 15 s
     * timeout. On resultCode "0" they append the "record" array to tDataSource and render the
     * current index. Any other code shows the server's msg, and parse errors or network failures
     * show the load-failure text.
     */
    private void getData() {
        if (extraType.equals("1")) {
            String url = AddressManager.randomExam(SPManager.getString(context, Constants.SP_KEY_REMOTE_SUBJECT, ""));
            Map<String, Object> params = new HashMap<>();
            params.put("examType", "random");
            JSONObject jsonObject = new JSONObject(params);

            Map<String, String> headers = new HashMap<>();
            LUser user = LUser.getLUser(context);
            headers.put("Authorization", user.getAccessToken());

            new XY_VolleyRequest<JSONObject>(context).jsonObjectRequest(Request.Method.POST, url, jsonObject, headers, 15000, new XY_VolleyCallBackListener<JSONObject>() {
                @Override
                public void onSuccessResponse(JSONObject response) {
                    try {
                        if (response.getString("resultCode").equals("0")) {
                            Gson gson = new Gson();
                            List<Question> questions = gson.fromJson(response.getJSONArray("record").toString(), new TypeToken<List<Question>>() {
                            }.getType());
                            // The list is appended to rather than replaced, so each further load
                            // adds questions after those already held.
                            tDataSource.addAll(questions);
                            initializationView();
                        } else {
                            ToastManager.showToast(context, response.getString("msg"));
                        }
                    } catch (Exception e) {
                        ToastManager.showToast(context, getString(R.string.load_fail));
                        e.printStackTrace();
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    ToastManager.showToast(context, getString(R.string.load_fail));
                }
            });
        } else {
            String url = AddressManager.qzExam(SPManager.getString(context, Constants.SP_KEY_REMOTE_SUBJECT, ""));
            Map<String, String> headers = new HashMap<>();
            LUser user = LUser.getLUser(context);
            headers.put("Authorization", user.getAccessToken());
            new XY_VolleyRequest<String>(context).stringRequest(Request.Method.GET, url, null, headers, 15000, new XY_VolleyCallBackListener<String>() {
                @Override
                public void onSuccessResponse(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getString("resultCode").equals("0")) {
                            Gson gson = new Gson();
                            List<Question> questions = gson.fromJson(jsonObject.getJSONArray("record").toString(), new TypeToken<List<Question>>() {
                            }.getType());
                            tDataSource.addAll(questions);
                            initializationView();
                        } else {
                            ToastManager.showToast(context, jsonObject.getString("msg"));
                        }
                    } catch (Exception e) {
                        ToastManager.showToast(context, getString(R.string.load_fail));
                        e.printStackTrace();
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    ToastManager.showToast(context, getString(R.string.load_fail));
                }
            });

        }
    }

    /**
     * A single-choice question is graded as soon as an option is tapped. A multiple-choice
     * question waits for the confirm button.
     */
    private void setRadioSelectAction(final RadioButton radioButton) {
        radioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initializationSelectRadio(radioButton);
                if (isSingleChoise)
                    tJudgementTheAnswerisCorrect();
            }
        });
    }

    @SuppressLint("SetTextI18n")
    private void initializationView() {
        // An index equal to the list size means every question has been answered, so the hand-in
        // dialog opens. An empty list reaches this branch right after loading. An index beyond the
        // size does nothing.
        if (tDataSource.size() == tCurrentQuestionNum) {
            showDialog();
        } else if (tDataSource.size() > tCurrentQuestionNum) {

            LinearLayout.LayoutParams params;
            tBase1layout.setVisibility(View.GONE);
            tBase2layout.setVisibility(View.GONE);
            tQuestionImage.setVisibility(View.GONE);
            tAnswersure.setVisibility(View.GONE);
            Question question = tDataSource.get(tCurrentQuestionNum);
            queBh = question.getQuestionBh();
            String mainContent = question.getQuestionTitle();
            String imageURL = question.getQuestionPic();
            String answer = question.getAnswerInfo();
            String rightAnswer = question.getAnswerPick();
            String anwserContent = question.getAnswerDescribe();

            tAnswerDescrpytion.setText(anwserContent);
            // Runs before initializationSelectAnswer. It sets the single- or multi-choice title
            // image, which initializationSelectAnswer then replaces with the judgement image when
            // there are two options or fewer.
            tSplitAnswer(rightAnswer);
            params = (LinearLayout.LayoutParams) tQuestionImage.getLayoutParams();
            // An image is shown only for a URL longer than one character. It is loaded without
            // disk caching.
            if (!TextUtils.isEmpty(imageURL) && imageURL.length() > 1) {
                tQuestionImage.setVisibility(View.VISIBLE);
                Glide.with(context).load(imageURL).asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        tQuestionImage.setImageBitmap(resource);
                    }
                });
            }
            // The option texts come from a comma-separated string. For example, "Yes,No" gives two
            // options and the judgement layout.
            initializationSelectAnswer(answer.split(","));
            tQuestionImage.setLayoutParams(params);
            tQuestionTitle.setText(mainContent);
            // The progress label is 1-based, so index 2 out of 50 questions shows "3/50".
            tExamTitle.setText((tCurrentQuestionNum + 1) + "/" + tDataSource.size());
        }
    }

    private void initializationImageView(ImageView imageView, int resId) {
        imageView.setImageBitmap(BitmapFactory.decodeResource(this.getResources(), resId));
    }

    /**
     * Clears any earlier selection before labels are set. split always returns at least one
     * element, so selectAnswer[0] exists. With three options, the fourth radio and the second
     * divider are hidden.
     */
    private void initializationSelectAnswer(String[] selectAnswer) {
        tAnswerSource[0] = false;
        tAnswerSource[1] = false;
        tAnswerSource[2] = false;
        tAnswerSource[3] = false;

        initializationRadio();
        TextView textView1 = findViewById(R.id.detialline1);
        TextView textView2 = findViewById(R.id.detialline2);

        tRadio1.setText(selectAnswer[0]);
        tRadio2.setText(selectAnswer.length > 1 ? selectAnswer[1] : "");
        if (selectAnswer.length > 2) {
            tRadio3.setText(selectAnswer[2]);
            tRadio4.setText(selectAnswer.length > 3 ? selectAnswer[3] : "");
            tRadio3.setVisibility(View.VISIBLE);
            tRadio4.setVisibility(selectAnswer.length > 3 ? View.VISIBLE : View.GONE);
            textView1.setVisibility(View.VISIBLE);
            textView2.setVisibility(selectAnswer.length > 3 ? View.VISIBLE : View.GONE);
        } else {
            titleImg.setImageResource(R.drawable.judgechoice);
            tRadio3.setVisibility(View.GONE);
            tRadio4.setVisibility(View.GONE);
            textView1.setVisibility(View.GONE);
            textView2.setVisibility(View.GONE);
        }
    }

    /**
     * Maps the tapped button to index 0 to 3. For single choice, tapping the selected option
     * clears it and tapping another selects only that one. For example, [F,T,F,F] with a tap on
     * index 1 becomes all false, and with a tap on index 2 becomes [F,F,T,F]. For multiple choice,
     * only the tapped flag toggles.
     */
    private void initializationSelectRadio(RadioButton currentChoiseRadio) {
        int currentChoise = 0;
        if (tRadio1 == currentChoiseRadio) {
            currentChoise = 0;
        }
        if (tRadio2 == currentChoiseRadio) {
            currentChoise = 1;
        }
        if (tRadio3 == currentChoiseRadio) {
            currentChoise = 2;
        }
        if (tRadio4 == currentChoiseRadio) {
            currentChoise = 3;
        }
        if (isSingleChoise) {
            for (int i = 0; i < tAnswerSource.length; i++) {
                tAnswerSource[i] = !tAnswerSource[i] && i == currentChoise;
            }
            initializationRadio();
        } else {
            tAnswerSource[currentChoise] = !tAnswerSource[currentChoise];
            currentChoiseRadio.setChecked(tAnswerSource[currentChoise]);
        }
    }

    /**
     * Copies the four selection flags onto the radio buttons, so the UI mirrors tAnswerSource.
     */
    private void initializationRadio() {
        tRadio1.setChecked(tAnswerSource[0]);
        tRadio2.setChecked(tAnswerSource[1]);
        tRadio3.setChecked(tAnswerSource[2]);
        tRadio4.setChecked(tAnswerSource[3]);
    }

    private void tJudgementTheAnswerisCorrect() {
        // The delayed runnable is posted on the main thread's looper and isWait is set right after
        // posting. A second tap inside the 500 ms window is therefore rejected here before grading
        // runs.
        if (isWait || tCurrentQuestionNum >= tDataSource.size()) {//考试已答完
            return;
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // When the index has passed the last loaded question, another page is requested if
                // the paging data shows pages remain.
                if (tCurrentQuestionNum > tDataSource.size() - 1) {
                    if (question.getPage().getCurrentPage() != question.getPage().getTotalPage()) {
                        question.getPage().setCurrentPage(question.getPage().getCurrentPage() + 1);
                        getData();
                    }
                } else {
                    // For key "1,3" the expected flags are [T,F,T,F]. Picking only option 1 counts
                    // as wrong. Each result is sent with the question's number, "1" for correct
                    // and "0" for wrong.
                    if (tAnswer[0] == tAnswerSource[0] && tAnswer[1] == tAnswerSource[1] && tAnswer[2] == tAnswerSource[2] && tAnswer[3] == tAnswerSource[3]) {
                        correctAnswer++;
                        resultTV.setText("正确:" + correctAnswer + " 错误:" + wrongAnswer);
                        SubjectManager.submitAnswer(context, queBh, "1");
                    } else {
                        wrongAnswer++;
                        resultTV.setText("正确:" + correctAnswer + " 错误:" + wrongAnswer);
                        SubjectManager.submitAnswer(context, queBh, "0");
                    }
                    if (isRandom) {
                        Random random = new Random();
                        tCurrentQuestionNum = random.nextInt(tDataSource.size());
                        tRandomArray.add(tCurrentQuestionNum);
                    } else {
                        tCurrentQuestionNum += 1;
                    }

                    // Cleared before rendering, so the next question accepts input at once. After
                    // the last question the index equals the size and initializationView opens the
                    // hand-in dialog.
                    isWait = false;
                    initializationView();
                }
            }
        }, 500);
        isWait = true;
    }

    /**
     * A single token such as "2" makes the question single-choice and hides the confirm button.
     * Two or more tokens such as "1,3" make it multi-choice and show the button. Tokens other than
     * "1" to "4" set no flag.
     */
    private void tSplitAnswer(String currentRightAnwser) {
        String[] splitString = currentRightAnwser.split(",");
        if (splitString.length == 1) {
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
        for (String s : splitString) {
            if (Objects.equals(s, "1")) {
                tAnswer[0] = true;
            }
            if (Objects.equals(s, "2")) {
                tAnswer[1] = true;
            }
            if (Objects.equals(s, "3")) {
                tAnswer[2] = true;
            }
            if (Objects.equals(s, "4")) {
                tAnswer[3] = true;
            }
        }
    }

    /**
     * Only the view with id quit is handled. It opens the same hand-in dialog as the back key.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.quit) {
            showDialog();
        }
    }

    @Override
    public void onBackPressed() {
        // The back key leaves only after a failed submit has set allowQuit. Otherwise it offers to
        // hand in.
        if (!allowQuit) {
            showDialog();
        } else {
            super.onBackPressed();
        }
    }

    private void showDialog() {
        // The aliveness check keeps the countdown's onFinish from building a dialog on a finishing
        // activity. The negative button only closes the dialog and the exam continues.
        if (ActivityUtils.isActivityAlive(MockExamActivity.this)) {
            new MaterialDialog.Builder(MockExamActivity.this)
                    .title("提示")
                    .content("本次考试测试结果：\n正确:" + correctAnswer + " 错误:" + wrongAnswer)
                    .widgetColor(ContextCompat.getColor(context, R.color.standard_orange))
                    .negativeColor(ContextCompat.getColor(context, R.color.light_gray))
                    .positiveColor(ContextCompat.getColor(context, R.color.standard_orange))
                    .positiveText("交卷")
                    .negativeText("取消")
                    .onPositive((dialog, which) -> {
                        submit();
                    })
                    .show();
        }
    }

    /**
     * The score sent is the number of correct answers, as a string, with examtype "random" or "qz"
     * following the type extra. The server's msg is always shown. A resultCode of "0" closes the
     * screen. Any other code, a parse error or a network failure sets allowQuit so the back key
     * can then leave.
     */
    private void submit() {
        String url = AddressManager.submitExam();
        dialog.show();
        Map<String, Object> params = new HashMap<>();
        if (extraType.equals("1")) {
            params.put("examtype", "random");
        } else {
            params.put("examtype", "qz");
        }
        params.put("score", String.valueOf(correctAnswer));

        JSONObject jsonObject = new JSONObject(params);
        Map<String, String> headers = new HashMap<>();
        LUser user = LUser.getLUser(context);
        headers.put("Authorization", user.getAccessToken());
        new XY_VolleyRequest<JSONObject>(this).jsonObjectRequest(Request.Method.POST, url, jsonObject, headers, 15000, new XY_VolleyCallBackListener<JSONObject>() {
            @Override
            public void onSuccessResponse(JSONObject response) {
                dialog.dismiss();
                try {
                    String resultCode = response.getString("resultCode");
                    ToastManager.showToast(context, response.getString("msg"));
                    if (resultCode.equals("0")) {
                        allowQuit = false;
                        finish();
                    } else {
                        allowQuit = true;
                    }
                } catch (Exception e) {
                    ToastManager.showToast(context, getResources().getString(R.string.load_fail));
                    e.printStackTrace();
                    allowQuit = true;
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                ToastManager.showToast(context, getResources().getString(R.string.load_fail));
                allowQuit = true;
            }
        });
    }
}
