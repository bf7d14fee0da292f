/*
 * Shows one saved wrong question from the serialized WrongQue extra, lets the user pick one or
 * several of up to four options, and grades the pick against the answer key, submitting the result
 * through SubjectManager. Picks are tracked in tAnswerSource and compared slot by slot with
 * tAnswer, which tSplitAnswer fills before the options are drawn. While question counting is on, a
 * chronometer stored in the static RemoteManager.timer counts study ticks and reports time every
 * 60 ticks. A result listener registered with RemoteManager can start a camera capture (request
 * code 8) whose photo goes through face comparison. After three failed comparisons in a row, a
 * dialog offers retry, exit or a review request.
 */
package com.veltanix.remotelearning.activity.synchpractice;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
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
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.veltanix.remotelearning.R;
import com.veltanix.remotelearning.activity.ApplyPhotoActivity;
import com.veltanix.remotelearning.activity.BaseActivity;
import com.veltanix.remotelearning.bean.WrongQue;
import com.veltanix.remotelearning.listener.ReceiveCompleteListener;
import com.veltanix.remotelearning.manager.CameraManager;
import com.veltanix.remotelearning.manager.DialogManager;
import com.veltanix.remotelearning.manager.FaceDetectManager;
import com.veltanix.remotelearning.manager.RemoteManager;
import com.veltanix.remotelearning.manager.SubjectManager;
import com.veltanix.remotelearning.manager.ToastManager;
import com.xuyang.utilcode.util.FileUtils;
import com.xuyang.utilcode.util.TimeUtils;

import java.util.Objects;

public class WrongQueActivity extends BaseActivity {

	private String mPhotoPath;
	private Uri mUri;

	/**
	 * Static handle to the live instance. onDestroy clears it only when it still points at this
	 * object, so a newer instance that replaced it is not nulled.
	 */
	public static WrongQueActivity ctInstance;

	private Context context = WrongQueActivity.this;
	private TextView timeTV;

	public static final String EXTRA_MODEL = "model";
	private WrongQue wrongQue;

	private ImageView tQuestionImage;// 题目图片
	private ImageView tAnwserImage;// 回答情况反馈图片
	private ImageView titleImg;//单选多选判断提示图片

	private Button tAnswersure;// 回答确认

	/**
	 * Set by tSplitAnswer: true when the answer key holds one item. It makes each option tap grade
	 * at once and hides the confirm button.
	 */
	private boolean isSingleChoise = true;// 是否单选
	// 题目部分
	private TextView tQuestionTitle;// 题目内容
	private RadioButton tRadio1;// 题目选项1,答案选项1
	private RadioButton tRadio2;// 题目选项2,答案选项2
	private RadioButton tRadio3;// 题目选项3,答案选项3
	private RadioButton tRadio4;// 题目选项4,答案选项4
	// 正确答案
	private boolean[] tAnswer;
	// 答案选择来源
	private boolean[] tAnswerSource;
	// 答题情况反馈部分
	private TextView tAnswerTitle;// 回答主题

	private LinearLayout tBase1layout;//布局

	private TextView tAnswerTitleRight;// 回答主题

	private TextView tAnswerDescrpytion;// 回答描述

	private LinearLayout tBase2layout;//布局

	@Override
	protected void onStart() {
		super.onStart();
		// The shared timer restarts only after a conforming face check and only when time counting
		// is enabled. onStop and onDestroy stop the same static timer.
		if (RemoteManager.isFaceAuth == RemoteManager.CONFORM && RemoteManager.isQuestionCount) {
			RemoteManager.getInstance().startTimer();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (RemoteManager.timer != null) {
			RemoteManager.timer.stop();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (RemoteManager.timer != null) {
			RemoteManager.timer.stop();
		}
		if (ctInstance == this) {
			ctInstance = null;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wrong_que);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		ctInstance = this;
		// Every later view setup reads wrongQue, so the extra must be present before
		// initializationView runs.
		wrongQue = (WrongQue) getIntent().getSerializableExtra(EXTRA_MODEL);
		titleImg= findViewById(R.id.titleImg);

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

		tAnswersure = findViewById(R.id.answersure);
		tBase1layout = findViewById(R.id.answerbase1);
		tBase2layout = findViewById(R.id.answerbase2);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Both arrays have four slots, one per option A to D. They must exist before
		// initializationView, since tSplitAnswer and initializationSelectAnswer write into them.
		tAnswerSource = new boolean[4];
		tAnswer = new boolean[4];
		tAnswersure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tJudgementTheAnswerisCorrect();
			}
		});
		initializationView();

		timeTV = findViewById(R.id.play_time);
		if (RemoteManager.isQuestionCount) {
			// The chronometer view becomes the shared RemoteManager.timer. onStart, onStop,
			// onDestroy and the face-compare callback all start or stop this timer.
			RemoteManager.timer = findViewById(R.id.chronometerplay);
			RemoteManager.timer.setOnChronometerTickListener(chronometer -> {
				if (RemoteManager.currentAccumulate > 0) {
					timeTV.setText("已学习 " + TimeUtils.millis2StringClock(RemoteManager.currentAccumulate));
				}
				// The counter is bumped on every tick after the label is updated, so the label
				// shows the value from before this tick.
				RemoteManager.currentAccumulate++;
				// A report goes out each time the counter reaches a multiple of 60. For example,
				// the tick that moves it from 59 to 60 calls addCalculateTime once, and the next
				// call comes at 120.
				if (RemoteManager.currentAccumulate % 60 == 0) {
					if (RemoteManager.currentAccumulate != 0) {
						RemoteManager.addCalculateTime(context, "错题合集", "1000000000", "1");
					}
				}
			});
		} else {
			timeTV.setVisibility(View.INVISIBLE);
		}
		this.initResultListener();
	}

	/**
	 * The listener receives the path and Uri of the capture. onActivityResult later reads them
	 * from mPhotoPath and mUri when request code 8 comes back.
	 */
	private void goToFaceDetector() {
		CameraManager.CameraListener cameraListener = new CameraManager.CameraListener() {
			@Override
			public void onPictureTaken(String path, Uri uri) {
				//照片路径
				mPhotoPath = path;
				mUri = uri;
			}
		};

		CameraManager cameraManager = new CameraManager();
		// Request code 8 here is the one onActivityResult matches to start face comparison.
		cameraManager.takePic(this, cameraListener, mPhotoPath, mUri, 8);
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 8) {
			if (resultCode == RESULT_OK) {
				String photoPath;
				// From API 23 (M) on, the file path from the listener is used; below it, the path
				// comes from the encoded path of the Uri.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					photoPath = mPhotoPath;
				} else {
					photoPath = mUri.getEncodedPath();
				}
				dialog.show();

				//获取照片base64串并进行人脸比对
				FaceDetectManager.handlePicPath(new FaceDetectManager.CompleteFaceCompareListener() {
					@Override
					public void completeFaceCompare(boolean isPass, String msg, String userImage) {
						dialog.dismiss();
						if (isPass) {
							RemoteManager.mCompareTimes = 0;
						} else {
							// Failures are counted across attempts in the static mCompareTimes,
							// and a pass resets the count to 0. The first and second failures
							// retake the photo at once; the third marks ALERTOUTCOUNT and shows
							// the dialog instead.
							RemoteManager.mCompareTimes++;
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

						if (isPass) {
							RemoteManager.timer.start();
						} else {
							RemoteManager.timer.stop();
						}

						// The photo file is deleted after every comparison, pass or fail.
						FileUtils.deleteFile(photoPath);

						// Learning is started only when face auth still conforms and no over-count
						// alert is pending. Which call runs depends on indexForAvatar, which the
						// result listener sets to 2 or 3.
						if (RemoteManager.isFaceAuth != RemoteManager.CONFORM) {
							return;
						}

						if(RemoteManager.getInstance().tOnReStartState ==RemoteManager.ALERTOUTCOUNT){
							return;
						}

						if (!TextUtils.isEmpty(userImage)) {
							if (indexForAvatar == 2) {
								RemoteManager.getInstance().startLearning(context);
							} else if (indexForAvatar == 3) {
								RemoteManager.getInstance().XxzLearning(context);
							}
						}
						if (!RemoteManager.isStart) {
							RemoteManager.isFaceAuth = RemoteManager.NONE;
						}
					}
				}, photoPath, context);
			} else {
				// Cancelling the camera marks the state as cancelled and drops face auth to
				// INCONFORM, or to NONE when learning has not started. It then closes both this
				// screen and the list screen.
				RemoteManager.getInstance().isCameraShow = false;
				RemoteManager.getInstance().tOnReStartState = RemoteManager.ALERTCANCEL;
				RemoteManager.isFaceAuth = RemoteManager.INCONFORM;
				if(RemoteManager.isStart==false){
					RemoteManager.isFaceAuth =RemoteManager.NONE;
				}

				if (WrongListActivity.ctListInstance != null)
					WrongListActivity.ctListInstance.finish();
				finish();
			}
		}
	}

	private void overCompareTimes() {

		// The state is reset to NONE before the dialog shows, so a second call cannot open another
		// dialog.
		if(RemoteManager.getInstance().tOnReStartState ==RemoteManager.ALERTOUTCOUNT){
			RemoteManager.getInstance().tOnReStartState =RemoteManager.NONE;
			// Of the three callbacks, the first closes the list screen and this one, and the
			// second retakes the photo. The third resets the failure count and indexForAvatar,
			// closes both screens and opens ApplyPhotoActivity.
			DialogManager.dialogTriple(WrongQueActivity.this, "提示",
					"人脸比对结果不通过",
					"继续比对", "取消",
					"申请审核",
					new MaterialDialog.SingleButtonCallback() {
						@Override
						public void onClick(MaterialDialog dialog, DialogAction which) {
							if(WrongListActivity.ctListInstance!=null){
								WrongListActivity.ctListInstance.finish();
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
							RemoteManager.mCompareTimes = 0;
							indexForAvatar = 1;
							RemoteManager.getInstance().tOnReStartState =RemoteManager.NONE;
							if(WrongListActivity.ctListInstance!=null){
								WrongListActivity.ctListInstance.finish();
							}
							finish();
							startActivity(new Intent(context,ApplyPhotoActivity.class));

						}
					});		}

	}

	/**
	 * Becomes true after a correct answer, after which tJudgementTheAnswerisCorrect returns at
	 * once. After a wrong answer it stays false, so the user can answer again.
	 */
	private boolean isWait = false;
	/**
	 * Stays 0 until the result listener sets 2 or 3 before taking a photo; the review path in
	 * overCompareTimes sets it to 1. It decides which learning call follows a passed comparison.
	 */
	private int indexForAvatar = 0;

	private void initResultListener() {
		// The thread only stores the listener in the static RemoteManager.tResultComplete1. Codes
		// "20" and "50" each start a capture with their own indexForAvatar, and other codes are
		// ignored.
		new Thread(() -> RemoteManager.tResultComplete1 = new ReceiveCompleteListener() {
			@Override
			public void onCompleteListener(String ydjg, String msg) {
				switch (ydjg) {
					case "20":
						indexForAvatar = 2;
						goToFaceDetector();
						break;
					case "50":
						indexForAvatar = 3;
						goToFaceDetector();
						break;
					default:
						break;
				}
			}
		}).start();
	}

	/**
	 * 设置RadioButton点击事件
	 *
	 * @param radio 单个RadioButton按钮
	 */
	private void setRadioSelectAction(final RadioButton radio) {
		radio.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The selection state is updated first so that the grading that follows sees the
				// new tap.
				initializationSelectRadio(radio);
				// 单选时选择完自动判断
				if (isSingleChoise) {
					tJudgementTheAnswerisCorrect();
				}
			}
		});
	}

	/**
	 * 初始化view
	 */
	private void initializationView() {
		tBase1layout.setVisibility(View.GONE);//布局
		tBase2layout.setVisibility(View.GONE);//布局
		tQuestionImage.setVisibility(View.GONE);
		tAnswersure.setVisibility(View.GONE);
		String questiontitle = wrongQue.getQuestionTitle();//问题标题
		String questionpic = wrongQue.getQuestionPic();//问题图片
		String anwserInfo = wrongQue.getAnswerInfo();//答案详细
		String answerPic = wrongQue.getAnswerPick();//答案选项

		String answerdescrpytion = wrongQue.getAnswerDescribe();// 回答描述
		tAnswerDescrpytion.setText(answerdescrpytion);

		// tSplitAnswer runs before initializationSelectAnswer, so with two or fewer options the
		// judgement icon set later replaces the single or multi choice icon chosen from the answer
		// key.
		tSplitAnswer(answerPic);

		LinearLayout.LayoutParams mParam = (LinearLayout.LayoutParams) tQuestionImage.getLayoutParams();
		// A picture is loaded only when its string is longer than one character. Glide skips the
		// disk cache, and the bitmap is set when it arrives.
		if (!TextUtils.isEmpty(questionpic) && questionpic.length() > 1) {
			tQuestionImage.setVisibility(View.VISIBLE);
			Glide.with(context).load(questionpic).asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE).into(new SimpleTarget<Bitmap>() {
				@Override
				public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
					tQuestionImage.setImageBitmap(bitmap);//设置题目图片
				}
			});
		}
		// The option texts are comma separated. For example, two items give a two-option question
		// with options 3 and 4 hidden.
		String[] anwserInfoArray = anwserInfo.split(",");
		initializationSelectAnswer(anwserInfoArray);

		// The layout params read earlier are put back unchanged.
		tQuestionImage.setLayoutParams(mParam);
		tQuestionTitle.setText(questiontitle);//设置题目标题
	}

	/**
	 * imageview初始化
	 *
	 * @param imageview imageview对象
	 * @param imageid 图片资源
	 */
	private void initializationImageView(final ImageView imageview, int imageid) {
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), imageid);
		imageview.setImageBitmap(bitmap);
	}

	/**
	 * 初始化选择回答结果
	 *
	 * @param answer 回答结果
	 */
	private void initializationSelectAnswer(String[] answer) {
		// Clearing the picks before redrawing the radios leaves every option unchecked on display.
		tAnswerSource[0] = false;
		tAnswerSource[1] = false;
		tAnswerSource[2] = false;
		tAnswerSource[3] = false;
		initializationRadio();

		tRadio1.setText(answer[0]);
		// Texts for options two to four are read only when the split result has that many items;
		// missing ones become empty.
		tRadio2.setText(answer.length > 1 ? answer[1] : "");

		TextView detialline1 = findViewById(R.id.detialline1);
		TextView detialline2 = findViewById(R.id.detialline2);

		// Two or fewer options are shown as a judgement question, with options 3 and 4 and their
		// divider lines hidden. With exactly three, only option 4 and its line are hidden.
		if (answer.length <= 2) {
			titleImg.setImageResource(R.drawable.judgechoice);
			tRadio3.setVisibility(View.GONE);
			tRadio4.setVisibility(View.GONE);
			detialline1.setVisibility(View.GONE);//布局
			detialline2.setVisibility(View.GONE);//布局
		} else {
			tRadio3.setText(answer[2]);
			tRadio4.setText(answer.length > 3 ? answer[3] : "");
			tRadio3.setVisibility(View.VISIBLE);
			tRadio4.setVisibility(answer.length > 3 ? View.VISIBLE : View.GONE);
			detialline1.setVisibility(View.VISIBLE);//布局
			detialline2.setVisibility(answer.length > 3 ? View.VISIBLE : View.GONE);//布局
		}
	}

	/**
	 * 按选择选中
	 *
	 * @param click 按钮
	 */
	private void initializationSelectRadio(RadioButton click) {
		// nNum is the zero-based slot of the tapped button, A to D.
		int nNum = 0;
		if (tRadio1 == click)//A
			nNum = 0;
		if (tRadio2 == click)//B
			nNum = 1;
		if (tRadio3 == click)//C
			nNum = 2;
		if (tRadio4 == click)//D
			nNum = 3;
		if (isSingleChoise) {// 单选
			for (int i = 0; i < tAnswerSource.length; i++) {
				// In single choice each slot becomes !old && i == nNum, so tapping a new option
				// selects only it and tapping the selected one clears all. For example, with
				// [F,T,F,F], tapping B gives all false and tapping C gives [F,F,T,F].
				tAnswerSource[i] = (!tAnswerSource[i]) && (i == nNum);
			}
			initializationRadio();
		} else {// 多选
			// In multi choice each tap flips only that slot and mirrors the new value on the
			// button.
			tAnswerSource[nNum] = !tAnswerSource[nNum];
			click.setChecked(tAnswerSource[nNum]);
		}
	}

	/**
	 * 初始化RadioButton
	 */
	private void initializationRadio() {
		tRadio1.setChecked(tAnswerSource[0]);
		tRadio2.setChecked(tAnswerSource[1]);
		tRadio3.setChecked(tAnswerSource[2]);
		tRadio4.setChecked(tAnswerSource[3]);
	}

	/**
	 * 判断回答是不是正确
	 */
	private void tJudgementTheAnswerisCorrect() {
		if (isWait) {
			return;
		}
		tBase1layout.setVisibility(View.VISIBLE);//布局
		tBase2layout.setVisibility(View.VISIBLE);//布局
		String strResult = "";
		// Each true slot adds the letter 'A' plus its index; for example, tAnswer [T,F,T,F] shows
		// "AC".
		for (int i = 0; i < tAnswer.length; i++) {
			if (tAnswer[i]) {
				strResult += Character.toString((char) (65 + i));
			}
		}
		tAnswerTitleRight.setText("正确答案：" + strResult);
		// The answer counts as correct only when all four slots match exactly, so in multi choice
		// a missing or extra pick is wrong.
		if (tAnswer[0] == tAnswerSource[0] && tAnswer[1] == tAnswerSource[1] && tAnswer[2] == tAnswerSource[2]
				&& tAnswer[3] == tAnswerSource[3]) {// 答题正确
			initializationImageView(tAnwserImage, R.drawable.ok);
			tAnswerTitle.setText("回答正确");
			tAnswerTitle.setTextColor(getResources().getColor(R.color.answer_true));
			tAnswerTitleRight.setTextColor(getResources().getColor(R.color.answer_true));
			ToastManager.showToast(this, "回答正确");
			isWait = true;
			// The result is submitted as "1" for correct and "0" for wrong, keyed by
			// getQuestionBh.
			SubjectManager.submitAnswer(context, wrongQue.getQuestionBh(), "1");
		} else {// 答题错误
			initializationImageView(tAnwserImage, R.drawable.error);
			tAnswerTitle.setText("回答错误");
			tAnswerTitle.setTextColor(getResources().getColor(R.color.answer_false));
			tAnswerTitleRight.setTextColor(getResources().getColor(R.color.answer_false));
			SubjectManager.submitAnswer(context, wrongQue.getQuestionBh(), "0");
		}
	}

	/**
	 * 分割提交的答案
	 *
	 * @param answer 答案
	 */
	private void tSplitAnswer(String answer) {
		// One item in the comma separated key means single choice; more items mean multi choice
		// with the confirm button shown.
		String[] strArray = answer.split(",");// 分割答案种类
		if (strArray.length == 1) {// 单选
			isSingleChoise = true;
			tAnswersure.setVisibility(View.GONE);
			titleImg.setImageResource(R.drawable.singlechoose);
		} else {// 多选
			isSingleChoise = false;
			tAnswersure.setVisibility(View.VISIBLE);
			titleImg.setImageResource(R.drawable.multichoose);
		}
		tAnswer[0] = false;
		tAnswer[1] = false;
		tAnswer[2] = false;
		tAnswer[3] = false;
		// Only the strings "1" to "4" set slots, and any other item is ignored. For example, "2,4"
		// marks B and D.
		for (String str : strArray) {// 将正确答案进行赋值
			if (Objects.equals(str, "1"))
				tAnswer[0] = true;
			if (Objects.equals(str, "2"))
				tAnswer[1] = true;
			if (Objects.equals(str, "3"))
				tAnswer[2] = true;
			if (Objects.equals(str, "4"))
				tAnswer[3] = true;
		}
	}


	/**
	 * Closes the screen when the view's id is quit; other ids do nothing.
	 */
	public void onClick(View view) {
		if (view.getId() == R.id.quit) {
			this.finish();
		}
	}
}
