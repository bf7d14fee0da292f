/*
 * Runs a paged, timed online exam screen: it loads pages of questions from the server, shows one
 * question with up to four options, records the examinee's choice for each question and sends each
 * answer to the server as it is given. Answers the server has not yet confirmed stay in a static
 * map keyed by questionBh. Submitting first pushes those answers in one batch, then asks the
 * server whether the paper may be ended. A face photo is taken once on a delay and again at
 * submission; each photo goes through FaceDetectManager, is uploaded as a hex string and is
 * recorded through classhour, and only the submission photo then ends the test and shows the
 * score. Bus events carry the countdown text and can end the test directly.
 */
package com.veltanix.cyry.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.veltanix.cyry.R;
import com.veltanix.cyry.bean.Answer;
import com.veltanix.cyry.bean.Constants;
import com.veltanix.cyry.bean.Page;
import com.veltanix.cyry.bean.Question;
import com.veltanix.cyry.event.EventBusUtil;
import com.veltanix.cyry.event.EventNameEnum;
import com.veltanix.cyry.event.EventWrap;
import com.veltanix.cyry.extend.SubmitTipDialog;
import com.veltanix.cyry.extend.TestPopupView;
import com.veltanix.cyry.extend.TestResultDialog;
import com.veltanix.cyry.manager.CameraManager;
import com.veltanix.cyry.manager.CyryAddressManager;
import com.veltanix.cyry.manager.FaceDetectManager;
import com.veltanix.cyry.manager.ToastManager;
import com.veltanix.cyry.service.TimerService;
import com.veltanix.cyry.util.ImageUtil;
import com.veltanix.cyry.util.VolleyErrorHandler;
import com.lxj.xpopup.XPopup;
import com.xuyang.utilcode.util.ActivityUtils;
import com.xuyang.utilcode.util.DateUtils;
import com.xuyang.utilcode.util.FileUtils;
import com.xuyang.utilcode.util.ImageUtils;
import com.xuyang.utilcode.vendor.volley.XY_VolleyCallBackListener;
import com.xuyang.utilcode.vendor.volley.XY_VolleyRequest;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Cyry_TestActivity extends Cyry_BaseActivity {
    private RelativeLayout rl;
    private List<Question> tDataSource = new ArrayList<Question>();              //题库题目
    private ImageView titleImg;                                                             //标题
    private TextView timeTV;                                                                //时间
    private TextView tQuestionTitle;                                                        //题干
    private RadioButton tRadio1;                                                            //答案内容1
    private RadioButton tRadio2;                                                            //答案内容2
    private RadioButton tRadio3;                                                            //答案内容3
    private RadioButton tRadio4;                                                            //答案内容4
    private TextView line1,line2,line3;
    private ImageView tQuestionImage;                                                       //题目图片
    private ImageView tAnwserImage;                                                         //解释图片
    private TextView tAnswerTitle;                                                          //解释题干
    private TextView tAnswerTitleRight;                                                     //答案正确与否提示
    private TextView tAnswerDescrpytion;                                                    //解释
    private Button tFontButton;                                                             //上一题按钮
    private TextView tExamTitle;                                                            //第几题标题切换
    private Button tNextButton;                                                             //下一题按钮
    private Button tAnswersure;                                                             //选择题确定

    private LinearLayout tBase1layout;                                                       //答案选择区域
    private LinearLayout tBase2layout;                                                       //答案解释区域

    private Question question;
    /**
     * Selection flags for options A to D of the question on screen. They are reset to all false
     * whenever a question is rendered, so after navigation a restored choice lives on the radio
     * buttons, not in this array.
     */
    private boolean[] tAnswerSource;                                                         //选中答案
    private boolean[] tAnswer;
    /**
     * Set for each question by tSplitAnswer: types "1" and "3" are single choice, and every other
     * type is multiple choice.
     */
    private boolean isSingleChoise = true;                                                  //选择题类型（单选or多选）
    /**
     * True while a 500 ms auto-advance is scheduled. Answers given in that window are still saved
     * but do not schedule a second advance.
     */
    private boolean isWait = false;                                                         //是否等待解析答案
    /**
     * Index into tDataSource. That list grows as pages are appended, so the index counts across
     * all loaded pages, not within one page.
     */
    private int tCurrentQuestionNum;                                                        //当前试题指针

    private List<Integer> tRandomArray;
    private String mExamineeBh, mPaperBh, mTestBh, mRuleBh,mQuestionNum;
    private String mAnswerStr;
    private String mQuestionBh;
    private String mQuestionXh;
    private String mPhotoPath;
    private Uri mUri;

    /**
     * True for the submission photo, false for the timed photo. It picks the upload businessType
     * and the classhour triggerType, decides whether a cancelled or failed photo is retaken, and
     * decides whether a recorded photo ends the test.
     */
    private boolean isEndTestTakePic = true;// 不是提交拍照才可以有回调，才可以再走

    /**
     * Answers the server has not yet confirmed, keyed by questionBh. The map is static so the
     * static saveAnswerInfo can reach it. An entry is put before each single save and removed when
     * the server echoes its questionBh back.
     */
    private static Map<String, Object> mAnswerMap;
    /**
     * Holds one entry per loaded question, kept parallel to tDataSource. An entry is "" when
     * nothing is chosen, otherwise the four flags joined by commas, e.g. "false,true,false,false"
     * when only B is chosen.
     */
    private List<String> mAnswerChoiceList = new ArrayList<>();// 保存答案列表
    /**
     * Static so the static saveAnswerInfo can use it in its error handler; onCreate sets it to
     * this activity.
     */
    private static Context mContext;

    private String queBh;           //试题编号

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timed-photo runnable may still be pending; removing it keeps it from opening the
        // camera after the activity is destroyed.
        if (mHandler != null) {
            mHandler.removeCallbacks(runnable);
        }
        EventBusUtil.unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration happens here on every resume as well as in onCreate; the only unregister
        // call is in onDestroy.
        EventBusUtil.register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * 通用设置，公用控件初始化
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The view state and lists are created before getData is called, because the page response
        // renders into these views and appends to tDataSource and mAnswerChoiceList.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cyry_test);
        // Keeps the display awake for the whole exam.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mContext = this;
        EventBusUtil.register(this);
        rl = findViewById(R.id.rl);

        // These extras go unchanged into every request URL and body. questionNum is also the page
        // size used to work out the page count, so it must parse as a number.
        mExamineeBh = getIntent().getStringExtra("examineeBh");
        mPaperBh = getIntent().getStringExtra("paperBh");
        mTestBh = getIntent().getStringExtra("testBh");
        mRuleBh = getIntent().getStringExtra("ruleBh");
        mQuestionNum = getIntent().getStringExtra("questionNum");

        titleImg = findViewById(R.id.titleImg);                                                     //标题
        timeTV = findViewById(R.id.play_time);
        tQuestionTitle = findViewById(R.id.question_title);                                          //题目题干
        tQuestionImage = findViewById(R.id.question_image);                                         //题目图片
        tRadio1 = findViewById(R.id.radioButton);                                              //答案内容1
        tRadio2 = findViewById(R.id.radioButton2);                                             //答案内容2
        tRadio3 = findViewById(R.id.radioButton3);                                             //答案内容3
        tRadio4 = findViewById(R.id.radioButton4);                                             //答案内容4
        line1 = findViewById(R.id.tv1);
        line2 = findViewById(R.id.tv2);
        line3 = findViewById(R.id.tv3);
        setRadioSelectAction(tRadio1);
        setRadioSelectAction(tRadio2);
        setRadioSelectAction(tRadio3);
        setRadioSelectAction(tRadio4);

        tAnwserImage = findViewById(R.id.anwser_image);                                              //解释区域图片
        tAnswerTitle = findViewById(R.id.answer_title);                                               //答案解释题干
        tAnswerTitleRight = findViewById(R.id.answer_titleright);                                     //答案正确与否
        tAnswerDescrpytion = findViewById(R.id.answer_descrpytion);                                   //答案解释

        tFontButton = findViewById(R.id.font_button);
        tExamTitle = findViewById(R.id.exam_title);                                                   //第n题
        tNextButton = findViewById(R.id.next_button);
        tAnswersure = findViewById(R.id.answersure);                                                    //提交答案

        tBase1layout = findViewById(R.id.answerbase1);                                            //答案选择RadioGroup
        tBase2layout = findViewById(R.id.answerbase2);                                            //答案解释区域

        // Both arrays hold exactly four entries, one for each radio button A to D.
        tAnswerSource = new boolean[4];                                                                          //答案内容
        tAnswer = new boolean[4];                                                                                 //答案内容
        tRandomArray = new ArrayList<Integer>();                                                                 //随机数字记录
        // Replaces any map left over from an earlier instance, since the field is static.
        mAnswerMap = new HashMap<>();
        tCurrentQuestionNum = 0;

        // The answer areas, options and confirm button stay hidden until initializationView
        // renders the first loaded question.
        tBase1layout.setVisibility(LinearLayout.GONE);                                                           //答案选择区域
        tBase2layout.setVisibility(LinearLayout.GONE);                                                           //答案解释区域
        tRadio1.setVisibility(RadioButton.INVISIBLE);                                                            //答案内容1
        tRadio2.setVisibility(RadioButton.INVISIBLE);                                                            //答案内容2
        tRadio3.setVisibility(RadioButton.INVISIBLE);                                                            //答案内容3
        tRadio4.setVisibility(RadioButton.INVISIBLE);                                                            //答案内容4
        tAnwserImage.setVisibility(ImageView.INVISIBLE);                                                         //解释区域图片
        line1.setVisibility(TextView.INVISIBLE);                                                                 //标签
        line2.setVisibility(TextView.INVISIBLE);
        line3.setVisibility(TextView.INVISIBLE);

        tAnswersure.setVisibility(Button.INVISIBLE);                                                              //选择题确认按钮

        tFontButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current answer is saved before the index moves, because stepNextSubmit posts
                // it under mQuestionBh and mQuestionXh of the question still on screen.
                stepNextSubmit(tCurrentQuestionNum);
                // On the first question the index stays at 0 and only a toast is shown, but the
                // view is still re-rendered.
                if (tCurrentQuestionNum == 0) {
                    ToastManager.showToast(mContext, "已是第一题");
                } else {
                    tCurrentQuestionNum--;
                }
                // Passing true makes the newly current question restore its stored check states
                // from mAnswerChoiceList.
                initializationView(true);
            }
        });

        tNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stepNextSubmit(tCurrentQuestionNum);
                // On the last loaded question the next page is fetched instead of moving the
                // index; getData moves the index itself once the new page has been appended.
                if (tCurrentQuestionNum == tDataSource.size() - 1) {
                    // The page count comes from totalLine divided by the page size. For example,
                    // 25 questions with questionNum "10" give 2.5, which rounds up to 3. From page
                    // 2, page 3 is requested; on page 3 the last-question toast is shown.
                    double totlePage = question.getPage().getTotalLine() / Float.valueOf(mQuestionNum);
                    if (question.getPage().getCurrentPage() != Math.ceil(totlePage)) {
                        question.getPage().setCurrentPage(question.getPage().getCurrentPage() + 1);
                        getData();
                    } else {
                        ToastManager.showToast(mContext, "已是最后一题");
                    }
                } else {
                    tCurrentQuestionNum++;
                }
                // Re-renders at once. When getData was called, its response renders a second time
                // at the advanced index.
                initializationView(true);
            }
        });

        tAnswersure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Multiple-choice confirm builds a letter list with a trailing comma: A and C give
                // "A,C,", and with nothing ticked the answer is "".
                mAnswerStr = "";
                if (tAnswerSource[0]) mAnswerStr += "A,";
                if (tAnswerSource[1]) mAnswerStr += "B,";
                if (tAnswerSource[2]) mAnswerStr += "C,";
                if (tAnswerSource[3]) mAnswerStr += "D,";
                // This is the flag form stored for redisplay, e.g. "true,false,true,false". It
                // becomes "" when no flag is set, matching what initializationRadio writes.
                String answerStr = tAnswerSource[0] + "," + tAnswerSource[1] + "," + tAnswerSource[2] + "," + tAnswerSource[3];
                answerStr = (tAnswerSource[0] || tAnswerSource[1] || tAnswerSource[2] || tAnswerSource[3]) ? answerStr : "";
                // Sends the answer and schedules the auto-advance, the same as a single-choice
                // click.
                mAnswerChoiceList.set(tCurrentQuestionNum, answerStr);
                tJudgementTheAnswerisCorrect();                                                 //选择题判断选择结果
            }
        });

        // The timer service starts before the first page is loaded and gets the raw testTime
        // extra.
        initTimer();

        // This field only carries paging state; the question actually shown is taken from
        // tDataSource by index.
        question = new Question();
        Page page = new Page();
        question.setPage(page);
        question.getPage().setCurrentPage(1);
        // Requests page 1; its response renders the first question.
        getData();

        // 限时拍照
        int mTime = getIntent().getStringExtra("photoTime") != null ? Integer.parseInt(getIntent().getStringExtra("photoTime")) * 60 * 1000 : 900000;
        // The delay computed just above is photoTime in minutes converted to milliseconds, so "20"
        // gives 1,200,000 ms. Without the extra it is 900,000 ms, which is 15 minutes. A
        // non-numeric extra makes parseInt throw in onCreate.
        mHandler = new Handler();
        mHandler.postDelayed(runnable, mTime);
    }
    private Handler mHandler;
    /**
     * Timed photo: it marks the photo as not a submission photo, so a cancelled or failed capture
     * is retried, then opens the camera. The runnable is posted only in onCreate, so this happens
     * once per activity instance.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            Cyry_TestActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    isEndTestTakePic = false;
                    goToFaceDetector();
                }
            });
        }
    };

    /**
     * ThreadMode.ASYNC delivers events on a background thread, so the countdown text is posted to
     * the UI thread. END_TEST calls endTest directly from that background thread.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onGetMessage(final EventWrap eventWrap) {
        if (eventWrap.eventName == EventNameEnum.COUNT_TIME) {
            // COUNT_TIME data is cast to String, so its payload must be the display text itself.
            final String data = (String) eventWrap.getData();
            Cyry_TestActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    timeTV.setText(data);
                }
            });
        } else if (eventWrap.eventName == EventNameEnum.END_TEST) {
            // This path ends the test without a face photo and without the batch answer save that
            // the submit path performs.
            endTest();
        }
    }

    /**
     * The service is stopped in endTest once the result dialog has been shown.
     */
    private void initTimer() {
        Intent intent = new Intent(mContext, TimerService.class);
        intent.putExtra("testTime", getIntent().getStringExtra("testTime"));
        startService(intent);
    }

    /**
     * Loads whichever page question.getPage() currently names, so callers set the page number
     * before calling. Both navigation buttons stay disabled until the response or the error
     * returns, which keeps them from starting a second page request in the meantime.
     */
    private void getData() {
        tFontButton.setEnabled(false);
        tNextButton.setEnabled(false);
        String url = CyryAddressManager.getTestSelectedByTestbh(question.getPage().getCurrentPage(), mExamineeBh, mPaperBh, mTestBh,mQuestionNum);
        new XY_VolleyRequest<String>(mContext).stringRequest(Request.Method.GET, url, null, null, Constants.TIMEOUT_15, new XY_VolleyCallBackListener<String>() {
            @Override
            public void onSuccessResponse(String jo) {
                tFontButton.setEnabled(true);
                tNextButton.setEnabled(true);
                try {
                    JSONObject jsonObject = new JSONObject(jo);
                    if (jsonObject.getString("resultCode").equals("0")) {
                        JSONObject jsonObject2 = jsonObject.getJSONObject("record");
                        // The server's paging values overwrite the local ones, including
                        // currentPage.
                        question.getPage().setCurrentPage(jsonObject2.getInt("currentPage"));
                        question.getPage().setPageSize(jsonObject2.getInt("pageSize"));
                        question.getPage().setTotalPage(jsonObject2.getInt("totalPage"));
                        question.getPage().setTotalLine(jsonObject2.getInt("totalLine"));
                        // Rows are parsed into Question objects and appended rather than replacing
                        // earlier pages, so indexes of already loaded questions stay valid.
                        List<Question> questionList = new Gson().fromJson(jsonObject.getJSONObject("record").getJSONArray("rows").toString(), new TypeToken<List<Question>>() {
                        }.getType());
                        tDataSource.addAll(questionList);
                        // Adds one empty entry per new question, keeping mAnswerChoiceList aligned
                        // with tDataSource.
                        for (int i = 0; i < questionList.size(); i++) {
                            mAnswerChoiceList.add("");
                        }
                        // For any page after the first, the index moves from the last question of
                        // the previous page to the first new one. For example, with 10 questions
                        // loaded, index 9 becomes 10.
                        if (question.getPage().getCurrentPage() != 1) {
                            tCurrentQuestionNum++;
                        }
                        // isSave is false here, but initializationSelectAnswer restores stored
                        // check states either way.
                        initializationView(false);
                    } else {
                        // The page counter was incremented before the request. Stepping it back
                        // means the next try asks for the same page again.
                        if (question.getPage().getCurrentPage() > 1) {      // 未取到的页，重试时再取
                            question.getPage().setCurrentPage(question.getPage().getCurrentPage() - 1);
                        }
                        ToastManager.showToast(mContext, jsonObject.getString("msg"));
                    }
                } catch (Exception e) {
                    // Parse failures only show the exception message; the page counter is not
                    // stepped back on this path.
                    e.printStackTrace();
                    ToastManager.showToast(mContext, e.getLocalizedMessage());
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                tFontButton.setEnabled(true);
                tNextButton.setEnabled(true);
                // The same rollback applies to network errors, which are then reported through
                // VolleyErrorHandler.
                if (question.getPage().getCurrentPage() > 1) {              // 未取到的页，重试时再取
                    question.getPage().setCurrentPage(question.getPage().getCurrentPage() - 1);
                }
                VolleyErrorHandler.checkError(mContext, error);
            }
        });
    }

    /**
     * 设置点击radiobutton监听
     *
     * @param button
     */
    private void setRadioSelectAction(final RadioButton button) {
        // A single-choice click saves and auto-advances immediately; a multiple-choice click only
        // toggles the option and waits for tAnswersure.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initializationSelectRadio(button);
                if (isSingleChoise) {
                    tJudgementTheAnswerisCorrect();
                }
            }
        });
    }

    /**
     * 初始化页面
     *
     * @param isSave 是否保存答案
     */
    private void initializationView(boolean isSave) {
        // Renders the question at tCurrentQuestionNum and records its questionBh and questionXh,
        // which every later single save uses. With nothing loaded, it only clears the view.
        tBase1layout.setVisibility(LinearLayout.GONE);                      //初始化界面
        tBase2layout.setVisibility(LinearLayout.GONE);
        tQuestionImage.setImageBitmap(null);
        tQuestionImage.setVisibility(ImageView.GONE);
        tAnswersure.setVisibility(Button.GONE);

        // Returns early so an empty or not-yet-loaded list leaves the screen cleared instead of
        // being indexed.
        if (tDataSource.size() == 0) {
            return;
        }

        // This local variable hides the paging field of the same name; the position counter at the
        // end reaches the field through this.
        Question question = tDataSource.get(tCurrentQuestionNum);
        queBh = question.getQuestionBh();
        String questionSubject = question.getQuestionSubject();                     //试题标题
        mQuestionBh = question.getQuestionBh();
        mQuestionXh = question.getQuestionXh();

        String enclosurePath = "";
        // Only the first enclosure is used, and its fileBh is turned into an image URL by
        // CyryAddressManager.
        if (question.getQuestionEnclosureVOs() != null && question.getQuestionEnclosureVOs().size() != 0) {
            Question.QuestionEnclosureVOs questionEnclosureVOs = question.getQuestionEnclosureVOs().get(0);
            enclosurePath = questionEnclosureVOs.getFileBh();
        }        //试题标题图片

        // A question with null options leaves the buttons, isSingleChoise and the confirm button
        // exactly as the previous question set them.
        if (question.getOptions() != null) {
            List<Question.Options> options = question.getOptions();
            tSplitAnswer(options, question.getQuestionType());
            initializationSelectAnswer(options, isSave);
        }

        LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) tQuestionImage.getLayoutParams();
        // A path of one character or less is treated as no image.
        if (!TextUtils.isEmpty(enclosurePath) && enclosurePath.length() > 1) {
            tQuestionImage.setVisibility(ImageView.VISIBLE);
            // Glide is called only while the activity is alive, and the bitmap load skips the disk
            // cache.
            if (ActivityUtils.isActivityAlive(this)) {
                Glide.with(mContext).load(CyryAddressManager.getImage(enclosurePath)).asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        tQuestionImage.setImageBitmap(resource);
                    }
                });
            }
        }
        tQuestionImage.setLayoutParams(ll);
        tQuestionTitle.setText(questionSubject);                        //题干

        // Shows position against the server total, e.g. index 4 with totalLine 25 reads "5/25".
        tExamTitle.setText((tCurrentQuestionNum + 1) + "/" + this.question.getPage().getTotalLine());
    }

    /**
     * Decodes a drawable resource into a bitmap and puts it on the given image view.
     */
    private void initializationImageView(ImageView imageView, int drawble) {
        imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), drawble));
    }

    /**
     * 初始化答案选项
     *
     * @param options
     * @param isSave  是否保存答案
     */
    private void initializationSelectAnswer(List<Question.Options> options, boolean isSave) {
        // Clears the selection flags before drawing. initializationRadio is then called with true,
        // so any stored choice for this question is reapplied from mAnswerChoiceList.
        tAnswerSource[0] = false;                                   //初始化答案内容
        tAnswerSource[1] = false;
        tAnswerSource[2] = false;
        tAnswerSource[3] = false;

        initializationRadio(true);

        TextView tv2 = findViewById(R.id.tv2);
        TextView tv3 = findViewById(R.id.tv3);

        // Options 0 and 1 are read without a size check, so a question needs at least two options.
        tRadio1.setText(options.get(0).getAnswerContent());
        tRadio2.setText(options.get(1).getAnswerContent());
        tRadio1.setVisibility(RadioButton.VISIBLE);
        tRadio2.setVisibility(RadioButton.VISIBLE);
        line1.setVisibility(TextView.VISIBLE);

        // With two options, buttons 3 and 4 and the tv2 and tv3 lines are hidden. For any size
        // above two, the lines after the size checks make tv2 and tv3 visible.
        if (options.size() <= 2) {                                //初始化答案内容
            tRadio3.setVisibility(RadioButton.GONE);
            tRadio4.setVisibility(RadioButton.GONE);
            tv2.setVisibility(TextView.GONE);
            tv3.setVisibility(TextView.GONE);
        } else {
            if (options.size() == 3) {
                tRadio3.setText(options.get(2).getAnswerContent());
                tRadio3.setVisibility(RadioButton.VISIBLE);
                tRadio4.setVisibility(RadioButton.GONE);
                tv3.setVisibility(TextView.GONE);
            }
            if (options.size() == 4) {
                tRadio3.setText(options.get(2).getAnswerContent());
                tRadio3.setVisibility(RadioButton.VISIBLE);
                tRadio4.setText(options.get(3).getAnswerContent());
                tRadio4.setVisibility(RadioButton.VISIBLE);
            }

            tv2.setVisibility(TextView.VISIBLE);
            tv3.setVisibility(TextView.VISIBLE);
        }
    }

    /**
     * @param selectRadioButton
     */
    private void initializationSelectRadio(RadioButton selectRadioButton) {
        // Maps the clicked button to an index 0 to 3 by chaining comparisons. For example, tRadio3
        // sets n3 to 2, which carries through to n4; a button matching none of the four resolves
        // to 0.
        int n1 = tRadio1 == selectRadioButton ? 0 : 0;                                                              //radiobutton依次编号
        int n2 = tRadio2 == selectRadioButton ? 1 : n1;
        int n3 = tRadio3 == selectRadioButton ? 2 : n2;
        int n4 = tRadio4 == selectRadioButton ? 3 : n3;

        if (isSingleChoise) {
            for (int i = 0; i < tAnswerSource.length; i++) {
                // Single choice: the tapped option becomes the only selected one if it was
                // unselected. Tapping the option that is already selected clears every flag,
                // leaving mAnswerStr as "".
                tAnswerSource[i] = (tAnswerSource[i] == false && i == n4) ? true : false;   //判断当前radiobutton编号与设置用radiobutton编号,去除原有选中答案
            }

            mAnswerStr = "";
            // At most one flag can be true here, so mAnswerStr is a single letter or "".
            if (tAnswerSource[0]) mAnswerStr = "A";                               //判断答案提交给服务器做准备
            if (tAnswerSource[1]) mAnswerStr = "B";
            if (tAnswerSource[2]) mAnswerStr = "C";
            if (tAnswerSource[3]) mAnswerStr = "D";

            // Passing false writes the new flags into mAnswerChoiceList at the current index.
            initializationRadio(false);
        } else {
            // Multiple choice toggles only the tapped flag and mirrors it onto the button, since
            // clicking a RadioButton cannot uncheck it.
            tAnswerSource[n4] = !tAnswerSource[n4];
            selectRadioButton.setChecked(tAnswerSource[n4]);

            mAnswerStr = "";
            if (tAnswerSource[0]) mAnswerStr += "A,";
            if (tAnswerSource[1]) mAnswerStr += "B,";
            if (tAnswerSource[2]) mAnswerStr += "C,";
            if (tAnswerSource[3]) mAnswerStr += "D,";

            initializationRadio(false);
        }
    }

    /**
     * 设置答案Radio选中状态
     *
     * @param isSave 是否保存答案状态 true：从mAnswerChoiceList中取答案；false：保存答案到mAnswerChoiceList
     */
    private void initializationRadio(boolean isSave) {
        // The flags are first pushed onto the four buttons. With isSave true, the stored entry
        // then overrides those check states, while tAnswerSource keeps its values.
        tRadio1.setChecked(tAnswerSource[0]);   //设置答案radiobutton选中状态
        tRadio2.setChecked(tAnswerSource[1]);
        tRadio3.setChecked(tAnswerSource[2]);
        tRadio4.setChecked(tAnswerSource[3]);

        if (!isSave) {  //保存答案
            // Uses the same format as the confirm button, so choices saved through either path are
            // restored the same way.
            String newAnswerStr = tAnswerSource[0] + "," + tAnswerSource[1] + "," + tAnswerSource[2] + "," + tAnswerSource[3];
            newAnswerStr = (tAnswerSource[0] || tAnswerSource[1] || tAnswerSource[2] || tAnswerSource[3]) ? newAnswerStr : "";
            mAnswerChoiceList.set(tCurrentQuestionNum, newAnswerStr);
        }else{
            // Parses the stored flags back by position: "false,true,false,false" splits into four
            // parts and checks only tRadio2. An empty entry leaves the buttons as set just above.
            String answerStr = mAnswerChoiceList.get(tCurrentQuestionNum);
            if (!TextUtils.isEmpty(answerStr)) {
                String[] answers = answerStr.split(",");
                if (answers.length == 1 ) {
                    tRadio1.setChecked(Boolean.parseBoolean(answers[0]));
                }
                if (answers.length == 2 ) {
                    tRadio1.setChecked(Boolean.parseBoolean(answers[0]));
                    tRadio2.setChecked(Boolean.parseBoolean(answers[1]));
                }
                if (answers.length == 3 ) {
                    tRadio1.setChecked(Boolean.parseBoolean(answers[0]));
                    tRadio2.setChecked(Boolean.parseBoolean(answers[1]));
                    tRadio3.setChecked(Boolean.parseBoolean(answers[2]));
                }
                if (answers.length == 4 ) {
                    tRadio1.setChecked(Boolean.parseBoolean(answers[0]));
                    tRadio2.setChecked(Boolean.parseBoolean(answers[1]));
                    tRadio3.setChecked(Boolean.parseBoolean(answers[2]));
                    tRadio4.setChecked(Boolean.parseBoolean(answers[3]));
                }
            }
        }
    }

    /**
     * 保存答案
     *
     * @param index
     */
    private void stepNextSubmit(int index) {
        // Rebuilds the answer from the buttons' checked states rather than from tAnswerSource, so
        // choices restored by initializationRadio are sent as displayed. The navigation handlers
        // call this before changing the index, so mQuestionBh still names the question on screen.
        // A save is sent even when nothing is checked, with "" as the answer.
        mAnswerStr = "";
        //保存答案
        if (isSingleChoise) {
            // For single choice the last checked button wins; a restored B gives "B".
            if (tRadio1.isChecked()) mAnswerStr = "A";                               //判断答案提交给服务器做准备
            if (tRadio2.isChecked()) mAnswerStr = "B";
            if (tRadio3.isChecked()) mAnswerStr = "C";
            if (tRadio4.isChecked()) mAnswerStr = "D";
        } else {
            if (tRadio1.isChecked()) mAnswerStr += "A,";
            if (tRadio2.isChecked()) mAnswerStr += "B,";
            if (tRadio3.isChecked()) mAnswerStr += "C,";
            if (tRadio4.isChecked()) mAnswerStr += "D,";
        }
        saveAnswerInfo(mContext, mAnswerStr, mExamineeBh, mPaperBh, mQuestionBh, mQuestionXh, mTestBh);
    }

    /**
     * 判断答案是否正确并提交给服务器保存
     */
    private void tJudgementTheAnswerisCorrect() {
        // Saves mAnswerStr for the displayed question. isWait then allows at most one delayed
        // advance to be pending at a time.
        saveAnswerInfo(mContext, mAnswerStr, mExamineeBh, mPaperBh, mQuestionBh, mQuestionXh, mTestBh);
        if (!isWait) {

            // The 500 ms delay keeps the chosen option on screen briefly before moving on.
            Handler handler = new Handler();                                                            //给与解释时间
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {


                    // Follows the same paging rule as the next button: on the last loaded question
                    // the next page is requested if one exists, and on the final page the index
                    // stays where it is.
                    if (tCurrentQuestionNum == tDataSource.size() - 1) {
                        double totlePage = question.getPage().getTotalLine() / Float.valueOf(mQuestionNum);
                        if (question.getPage().getCurrentPage() != Math.ceil(totlePage)) {
                            question.getPage().setCurrentPage(question.getPage().getCurrentPage() + 1);
                            getData();
                        }
                    } else {
                        tCurrentQuestionNum++;
                    }

                    // Cleared before re-rendering so the next answer can schedule its own advance.
                    isWait = false;
                    initializationView(false);
                }
            }, 500);
            isWait = true;
        }

    }

    /**
     * Sets the mode from questionType. "1" and "3" are single choice with the confirm button
     * hidden; "1" shows the singlechoose title and "3" the judgechoice title. Every other type is
     * multiple choice with the confirm button shown. equals is called on questionType, so it must
     * not be null.
     */
    private void tSplitAnswer(List<Question.Options> list, String questionType) {
        List<String> answer = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            answer.add(list.get(i).getAnswerContent());
        }
        if (questionType.equals("1") || questionType.equals("3")) {
            isSingleChoise = true;
            tAnswersure.setVisibility(Button.GONE);
            if (questionType.equals("1")) {
                titleImg.setImageResource(R.drawable.singlechoose);
            }
            if (questionType.equals("3")) {
                titleImg.setImageResource(R.drawable.judgechoice);
            }
        } else {
            isSingleChoise = false;
            tAnswersure.setVisibility(Button.VISIBLE);
            titleImg.setImageResource(R.drawable.multichoose);
        }

        // tAnswer flags are set from options whose answerContent equals "1" to "4" exactly;
        // Objects.equals tolerates null content.
        tAnswer[0] = false;
        tAnswer[1] = false;
        tAnswer[2] = false;
        tAnswer[3] = false;
        for (String answerType : answer) {
            if (Objects.equals(answerType, "1")) {
                tAnswer[0] = true;
            }
            if (Objects.equals(answerType, "2")) {
                tAnswer[1] = true;
            }
            if (Objects.equals(answerType, "3")) {
                tAnswer[2] = true;
            }
            if (Objects.equals(answerType, "4")) {
                tAnswer[3] = true;
            }

        }
    }

    /**
     * 结束考试
     */
    public void endTestVerification() {
        // Asks the server whether the paper may be ended. "0" starts the submission photo, whose
        // successful upload and classhour record lead on to endTest. "-2" shows the server message
        // in a non-cancelable SubmitTipDialog. "-1" and any other code only show a toast.
        String url = CyryAddressManager.endTestVerification(mPaperBh, mRuleBh, mTestBh);
        new XY_VolleyRequest<String>(mContext).stringRequest(Request.Method.GET, url, null, null, Constants.TIMEOUT_15, new XY_VolleyCallBackListener<String>() {
            @Override
            public void onSuccessResponse(String str) {
                try {
                    JSONObject jo = new JSONObject(str);
                    String resultCode = jo.getString("resultCode");
                    if (resultCode.equals("0")) {
                        isEndTestTakePic = true;
                        goToFaceDetector();
                    } else if (resultCode.equals("-1")) {
                        ToastManager.showToast(mContext, jo.getString("msg"));
                    } else if (resultCode.equals("-2")) {
                        SubmitTipDialog dialog = new SubmitTipDialog(Cyry_TestActivity.this, jo.getString("msg"));
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));         //去圆角区域背景
                        dialog.setCancelable(false);
                        dialog.show();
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
     * Starts the submission photo the same way a "0" verification result does, without sending the
     * verification request.
     */
    public void goOnSubmit() {
        isEndTestTakePic = true;
        goToFaceDetector();
    }

    /**
     * Back does not call super. It starts the batch save and submission check instead and returns
     * false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            saveBatchAnswerInfo();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Handles three view ids. quit starts the same save and check as back; tv_submit and
     * exam_title both open TestPopupView with this activity and the live mAnswerChoiceList.
     */
    public void onClick(View view) {
        if (view.getId() == R.id.quit) {
            saveBatchAnswerInfo();
        } else if (view.getId() == R.id.tv_submit) {
            new XPopup.Builder(mContext).moveUpToKeyboard(false).enableDrag(true)
                    .isDestroyOnDismiss(true).asCustom(new TestPopupView(mContext, this, mAnswerChoiceList)).show();
        } else if (view.getId() == R.id.exam_title) {
            new XPopup.Builder(mContext).moveUpToKeyboard(false).enableDrag(true)
                    .isDestroyOnDismiss(true).asCustom(new TestPopupView(mContext, this, mAnswerChoiceList)).show();
        }
    }

    /**
     * 拍照
     */
    private void goToFaceDetector() {
        // The listener stores the photo location in mPhotoPath and mUri, and onActivityResult
        // later reads whichever field matches the SDK level. The previous path and URI are passed
        // into takePic as well.
        CameraManager.CameraListener listener = new CameraManager.CameraListener() {
            @Override
            public void onPictureTaken(String path, Uri uri) {
                mPhotoPath = path;
                mUri = uri;
            }
        };
        CameraManager cameraManager = new CameraManager();
        cameraManager.takePic(this, listener, mPhotoPath, mUri, Constants.CAMERA_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case Constants.CAMERA_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    String photoPath;
                    // From Android M onward the stored file path is used; below M, the encoded
                    // path of the stored URI is used.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        photoPath = mPhotoPath;
                    } else {
                        photoPath = mUri.getEncodedPath();
                    }

                    dialog.show();
                    // handlePicPath runs the face comparison. On success the photo is uploaded
                    // along with the base64 image the callback returns. On failure the file is
                    // deleted and the camera reopens for either kind of photo. Any message is
                    // shown in both cases.
                    FaceDetectManager.handlePicPath(new FaceDetectManager.CompleteFaceCompareListener() {
                        @Override
                        public void completeFaceCompare(boolean isHandleSuccess, String msg, String base64Pic) {
                            dialog.dismiss();
                            if (isHandleSuccess) { // 对比刷脸成功
                                uploadPic(photoPath, base64Pic);
                            } else {
                                FileUtils.deleteFile(photoPath);
                                goToFaceDetector();
                            }
                            if (!TextUtils.isEmpty(msg)) {
                                ToastManager.showToast(mContext, msg);
                            }
                        }
                    }, photoPath, mContext);
                } else {
                    // A cancelled timed photo reopens the camera, so it cannot be skipped; a
                    // cancelled submission photo just returns to the exam.
                    if (!isEndTestTakePic) {
                        Cyry_TestActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                goToFaceDetector();
                            }
                        });
                    }
                }

                break;
        }
    }

    // 上传图片
    private void uploadPic(final String path, String base64Pic) {
        // Here and in the callbacks below, calls on dialog are posted to the UI thread.
        Cyry_TestActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.show();
            }
        });

        String url = CyryAddressManager.fileUpload4Str();
        Map<String, String> map = new HashMap<>();
        // The base64 image is decoded to a bitmap, converted to bytes and sent as a hex string in
        // imgHexStr.
        Bitmap bitmap = ImageUtils.decodeBase64ToBitmap(base64Pic);
        // 上传图片
        byte[] arr = ImageUtil.bitmap2byte(bitmap);
        String hexStr = ImageUtil.byte2hex(arr);
        map.put("imgHexStr", hexStr);

        // Keeps only the text after the last slash, so "/x/y/a.jpg" sends "a.jpg"; a path with no
        // slash is sent whole.
        map.put("fileName", path.substring(path.lastIndexOf("/") + 1));

        // The businessType code depends only on isEndTestTakePic.
        if (isEndTestTakePic) {
            map.put("businessType", "0202");
        } else {
            map.put("businessType", "0203");
        }

        new XY_VolleyRequest<String>(Cyry_TestActivity.this).stringRequest(Request.Method.POST, url, map, null, Constants.TIMEOUT_30, new XY_VolleyCallBackListener<String>() {
            @Override
            public void onSuccessResponse(String str) {
                Cyry_TestActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                    }
                });
                try {
                    JSONObject jo2 = new JSONObject(str);
                    String resultCode = jo2.getString("resultCode");
                    // On "0" the returned fileBh is handed to classhour. Any other code, a parse
                    // failure or a network error shows a toast and reopens the camera only for the
                    // timed photo.
                    switch (resultCode) {
                        case "0":
                            JSONObject recordJson = jo2.getJSONObject("record");
                            String fileBh = recordJson.getString("fileBh");    // 图片Id
                            classhour(fileBh);
                            break;
                        default:
                            ToastManager.showToast(mContext, "上传失败，请尝试重新拍照");
                            if (!isEndTestTakePic) {
                                Cyry_TestActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        goToFaceDetector();
                                    }
                                });
                            }
                            break;
                    }
                } catch (Exception e) {
                    ToastManager.showToast(mContext, "上传失败，请尝试重新拍照");
                    e.printStackTrace();
                    if (!isEndTestTakePic) {
                        Cyry_TestActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                goToFaceDetector();
                            }
                        });
                    }
                }
                // The local photo file is deleted after every successful response, whatever its
                // result code.
                FileUtils.deleteFile(path);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                Cyry_TestActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                    }
                });
                ToastManager.showToast(mContext, "上传失败，请尝试重新拍照");
                FileUtils.deleteFile(path);
                if (!isEndTestTakePic) {
                    Cyry_TestActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            goToFaceDetector();
                        }
                    });
                }
            }
        });
    }

    // 刷脸
    private void classhour(String path) throws ParseException {
        // Posts a record linking the uploaded fileBh to the classHourBh extra, the examinee and
        // the paper, with the current time as picTime and a triggerType that follows
        // isEndTestTakePic. Only a recorded submission photo goes on to endTest; a recorded timed
        // photo ends the flow here.
        String url = CyryAddressManager.classhour();
        Map<String, String> map = new HashMap<>();
        map.put("classHourBh", getIntent().getStringExtra("classHourBh"));
        map.put("examineeBh", mExamineeBh);
        map.put("paperBh", mPaperBh);
        map.put("picAddress", path);
        if (isEndTestTakePic) {
            map.put("triggerType", "2");
        } else {
            map.put("triggerType", "3");
        }
        map.put("picTime", DateUtils.dateToString(new Date()));
        final JSONObject jo = new JSONObject(map);
        new XY_VolleyRequest<JSONObject>(mContext).jsonObjectRequest(Request.Method.POST, url, jo, null, Constants.TIMEOUT_15, new XY_VolleyCallBackListener<JSONObject>() {
            @Override
            public void onSuccessResponse(JSONObject jo2) {
                try {
                    if (jo2.getString("resultCode").equals("0")) {
                        if (isEndTestTakePic) {// 交卷时候，交卷
                            endTest();//提交考试（处理考试成绩）
                        }
                    } else {
                        ToastManager.showToast(mContext, jo2.getString("msg"));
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
     * 提交考试
     */
    private void endTest() {
        // Ends the exam on the server and shows the score in a non-cancelable TestResultDialog,
        // then stops TimerService. When the server returns an error code, the service keeps
        // running.
        String url = CyryAddressManager.endTest(mExamineeBh, mPaperBh, mTestBh);
        new XY_VolleyRequest<String>(mContext).stringRequest(Request.Method.GET, url, null, null, Constants.TIMEOUT_15, new XY_VolleyCallBackListener<String>() {
            @Override
            public void onSuccessResponse(String str) {
                try {
                    JSONObject jo = new JSONObject(str);
                    String resultCode = jo.getString("resultCode");
                    if (resultCode.equals("0")) {
                        JSONObject recordJson = jo.getJSONObject("record");
                        String whetherQualified = recordJson.getString("whetherQualified");
                        // Null or missing counts default to "0", and a missing score to "0.0". A
                        // whetherQualified of "1" shows the passing label, and any other value
                        // shows the failing one.
                        String sureSize = recordJson.isNull("sureSize") ? "0" : recordJson.getString("sureSize");
                        String errorSize = recordJson.isNull("errorSize") ? "0" : recordJson.getString("errorSize");
                        String paperScore = recordJson.isNull("paperScore") ? "0.0" : recordJson.getString("paperScore");
                        if (whetherQualified.equals("1")) {
                            whetherQualified = "合格";
                        } else {
                            whetherQualified = "不合格";
                        }
                        TestResultDialog dialog = new TestResultDialog(Cyry_TestActivity.this, sureSize, errorSize, paperScore, whetherQualified);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));         //去圆角区域背景
                        dialog.setCancelable(false);
                        dialog.show();
                        Intent intent = new Intent(mContext, TimerService.class);
                        stopService(intent);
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
     * Jumps straight to index id and restores its stored choice. Unlike the arrow buttons, it does
     * not save the displayed answer first, and id must be a valid index into tDataSource.
     */
    public void choose(int id) {
        tCurrentQuestionNum = id;
        initializationView(true);
    }

    // 保存多条答案信息
    public void saveBatchAnswerInfo() {
        // With nothing pending, it goes straight to endTestVerification. Otherwise every pending
        // answer is sent in one body as questionStudentAnswerDTOList, and verification follows
        // only when the server returns "0".
        if (mAnswerMap.isEmpty()) {
            endTestVerification();
        } else {
            String url = CyryAddressManager.saveBatchAnswerInfo();
            Map<String, Object> map = new HashMap<>();
            map.put("examineeBh", mExamineeBh);
            map.put("paperBh", mPaperBh);
            map.put("testBh", mTestBh);
            JSONArray array = new JSONArray();
            // An entry whose JSON put fails is left out while the rest are still sent; the map
            // itself is not cleared here.
            for (Map.Entry<String, Object> entry : mAnswerMap.entrySet()) {
                Answer answer = (Answer) mAnswerMap.get(entry.getKey());
                JSONObject object = new JSONObject();//一个jsonObjcet的内容为{..}
                try {
                    object.put("examineeAnswer", answer.getExamineeAnswer());
                    object.put("questionBh", answer.getQuestionBh());
                    object.put("questionXh", answer.getQuestionXh());
                    array.put(object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            map.put("questionStudentAnswerDTOList", array);
            final JSONObject jo = new JSONObject(map);
            new XY_VolleyRequest<JSONObject>(mContext).jsonObjectRequest(Request.Method.POST, url, jo, null, Constants.TIMEOUT_15, new XY_VolleyCallBackListener<JSONObject>() {
                @Override
                public void onSuccessResponse(JSONObject jo2) {
                    try {
                        if (jo2.getString("resultCode").equals("0")) {
                            endTestVerification();// 请求验证，如果要拍照，验证接口返回0
                        } else {
                            ToastManager.showToast(mContext, jo2.getString("msg"));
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
    }

    // 保存单条答案信息(题库，默认选择题)
    public static void saveAnswerInfo(final Context context, String examineeAnswer, String examineeBh, String paperBh, String questionBh, String questionXh, String testBh) {
        // The answer goes into mAnswerMap before the request, so a failed or unconfirmed save
        // stays pending for saveBatchAnswerInfo. A later save for the same questionBh replaces the
        // earlier entry. The map is created here if it is still null.
        Answer answer = new Answer();
        answer.setExamineeAnswer(examineeAnswer);
        answer.setQuestionBh(questionBh);
        answer.setQuestionXh(questionXh);

        if (mAnswerMap == null) {
            mAnswerMap = new HashMap<>();
        }
        mAnswerMap.put(questionBh, answer);

        String url = CyryAddressManager.saveAnswerInfo();
        Map<String, String> map = new HashMap<>();
        map.put("examineeAnswer", examineeAnswer);
        map.put("examineeBh", examineeBh);
        map.put("paperBh", paperBh);
        map.put("questionBh", questionBh);
        map.put("questionXh", questionXh);
        map.put("testBh", testBh);

        final JSONObject jo = new JSONObject(map);
        new XY_VolleyRequest<JSONObject>(context).jsonObjectRequest(Request.Method.POST, url, jo, null, Constants.TIMEOUT_15, new XY_VolleyCallBackListener<JSONObject>() {
            @Override
            public void onSuccessResponse(JSONObject jo2) {
                try {
                    if (jo2.getString("resultCode").equals("0")) {
                        JSONObject jsonObject = jo2.getJSONObject("record");
                        // Removal uses the questionBh echoed in record, so only the confirmed
                        // question's entry leaves the map.
                        mAnswerMap.remove(jsonObject.getString("questionBh"));
                    } else {
                        ToastManager.showToast(context, jo2.getString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastManager.showToast(context, e.getLocalizedMessage());
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors are reported with the static mContext rather than the context
                // argument.
                VolleyErrorHandler.checkError(mContext, error);
            }
        });
    }
}
