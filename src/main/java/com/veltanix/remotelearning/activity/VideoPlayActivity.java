/*
 * Plays the video resources of one course in order, with a three-page tab pager under the player.
 * onCreate reads the course id, title and last-learned resource id from the intent. getData then
 * fetches the course's resource groups, flattens them into videoList, picks the starting video and
 * position, starts the player through initPlayer and builds the pages through initFragment. When a
 * video ends, notifyEnd posts its status, advances currentIndex and calls refreshInfo to restart
 * the player and refresh the discussion and question pages. Face checks and the study chronometer
 * run through RemoteManager's static state, which the lifecycle methods, the camera result handler
 * and the chronometer tick all read and write.
 */
package com.veltanix.remotelearning.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.legacy.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.flyco.tablayout.SlidingTabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.veltanix.remotelearning.R;
import com.veltanix.remotelearning.bean.Constants;
import com.veltanix.remotelearning.bean.LUser;
import com.veltanix.remotelearning.bean.SourceInfo;
import com.veltanix.remotelearning.fragment.CourseListFragment;
import com.veltanix.remotelearning.fragment.DiscussFragment;
import com.veltanix.remotelearning.fragment.QuestionFragment;
import com.veltanix.remotelearning.listener.ReceiveCompleteListener;
import com.veltanix.remotelearning.manager.AddressManager;
import com.veltanix.remotelearning.manager.CameraManager;
import com.veltanix.remotelearning.manager.DialogManager;
import com.veltanix.remotelearning.manager.FaceDetectManager;
import com.veltanix.remotelearning.manager.RemoteManager;
import com.veltanix.remotelearning.manager.ToastManager;
import com.veltanix.remotelearning.manager.VolleyErrorManager;
import com.veltanix.remotelearning.vendor.neutvplayer.NetworkUtil;
import com.veltanix.remotelearning.vendor.neutvplayer.NeutvPlayerControlView;
import com.veltanix.remotelearning.vendor.neutvplayer.NeutvPlayerVideoView;
import com.neutv.neutvplayer.ui.NeutvMediaSource;
import com.neutv.neutvplayer.ui.NeutvPlayer;
import com.neutv.neutvplayer.util.ScreenUtil;
import com.xuyang.utilcode.util.FileUtils;
import com.xuyang.utilcode.util.TimeUtils;
import com.xuyang.utilcode.vendor.volley.XY_VolleyCallBackListener;
import com.xuyang.utilcode.vendor.volley.XY_VolleyRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity stores itself in the static videoPlayInstance in onCreate. currentIndex,
 * learnStatus and lastStation are static too, so their values outlive one instance and carry into
 * the next launch unless they are reset.
 */
public class VideoPlayActivity extends BaseActivity {
    private Context context;
    private final String[] mTitles = {"内容", "讨论", "提问"};
    private String videoUrl = null;
    private NeutvPlayerVideoView videoView;
    private TextView timeTV;
    /**
     * Filled from intent extras in onCreate; getStringExtra gives null when an extra is absent, so
     * these may be null rather than empty.
     */
    private String extra_courseid = "", extra_title = "";
    private String extra_lastlearnsource = "";
    /**
     * Counts every resource entry added to videoList in getData, so the entry just added sits at
     * position totalSize - 1.
     */
    private int totalSize = 0;
    private NeutvMediaSource mediaSource;

    public static final String EXTRA_COURSE_ID = "courseid";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_KCBM = "kcbm";
    /**
     * Stays false until the first orientation callback, so the first portrait state reported by
     * the player does not call changeToPortrait.
     */
    private boolean hasCreated = false;
    public static final String EXTRA_LASTLEARNSOURCE = "lastlearnsource";
    /**
     * Holds the course list at index 0, DiscussFragment at 1 and QuestionFragment at 2;
     * refreshInfo casts by these positions, and the pager pairs them with mTitles by the same
     * index.
     */
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    private ViewPager viewPager;
    private SlidingTabLayout tabLayout;
    private CourseListFragment courseListFragment;
    /**
     * One map per resource in server order, with keys title, detail, path, currentSourceId,
     * currentCourseWarecode and learnStatus; the same list is handed to CourseListFragment.
     */
    private List<Map<String, String>> videoList = new ArrayList<>();
    /**
     * Position in videoList of the video now playing; notifyEnd advances it by one.
     */
    public static int currentIndex = 0;
    /**
     * 当前播放视频的数据ID，用于视频分段保存进度所需提交的数据之一
     */
    private String currentSourceId = "";
    /**
     * 播放视频的状态。开始播放时状态为1，播放结束时状态为2
     */
    private String resourceStatus = "";


    /**
     * Cleared when notifyEnd moves to the next video; nothing else in this class sets it.
     */
    public static String learnStatus = "";

    /**
     * 上一次播放到的进度（秒），起播时从该位置开始
     */
    public static int lastStation = 0;
    /**
     * Courseware id of the playing video, posted with status updates and passed to the discussion
     * and question pages.
     */
    private String currentCourseWarecode = "";
    private RelativeLayout rl;
    /**
     * Set by the camera listener in goToFaceDetector; onActivityResult reads the file path on API
     * 23 and above and the URI's encoded path below that.
     */
    private String mPhotoPath;
    private Uri mUri;
    /**
     * Set to 2 or 3 by the result listener and read after a passed face check to choose
     * startLearning or XxzLearning.
     */
    private int indexForAvatar = 0;

    public static VideoPlayActivity videoPlayInstance = null;

    /**
     * Playback resumes here only while face auth is CONFORM and video counting is on; otherwise
     * the video stays paused from onPause until a passed face check resumes it in
     * onActivityResult.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (RemoteManager.isFaceAuth == RemoteManager.CONFORM && RemoteManager.isVideoCount) {
            videoView.resume(mediaSource);
        }
    }

    /**
     * Restarts the shared study timer under the same condition that onResume uses for playback.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (RemoteManager.isFaceAuth == RemoteManager.CONFORM && RemoteManager.isVideoCount) {
            RemoteManager.getInstance().startTimer();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        videoView.pause();
    }

    /**
     * Stops the shared chronometer as well as the video, so study time is not counted while the
     * activity is hidden.
     */
    @Override
    public void onStop() {
        super.onStop();
        videoView.pause();
        if (RemoteManager.timer != null) {
            RemoteManager.timer.stop();
        }
    }

    /**
     * videoView is assigned in onCreate, so it is non-null here; the shared timer is stopped again
     * in case onStop did not run first.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        videoView.releaseSelfPlayer();
        if (RemoteManager.timer != null) {
            RemoteManager.timer.stop();
        }
    }

    /**
     * The intent extras must be read before getData, because its response handler matches
     * resources against extra_lastlearnsource and builds pages with extra_courseid.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play);
        context = this;
        // Keeps the screen awake for as long as this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        videoPlayInstance = this;
        TextView tvTitle = findViewById(R.id.backTitle);
        timeTV = findViewById(R.id.play_time);
        viewPager = findViewById(R.id.vp);
        tabLayout = findViewById(R.id.tl);
        Intent intentData = this.getIntent();
        extra_courseid = intentData.getStringExtra(EXTRA_COURSE_ID);
        extra_title = intentData.getStringExtra(EXTRA_TITLE);
        // 上次学习的资源ID
        extra_lastlearnsource = intentData.getStringExtra(EXTRA_LASTLEARNSOURCE);
        tvTitle.setText(extra_title);
        // lastStation is static, so without a last-learned resource it is zeroed here so that
        // playback does not start at a previous course's position; otherwise getData overwrites it
        // only if a matching resource is found.
        if (TextUtils.isEmpty(extra_lastlearnsource)) {
            lastStation = 0;
        }
        // The player API key is set before getData can lead to initPlayer creating the media
        // source.
        NeutvPlayer.setApiKey(Constants.NEU_PLAYER_API_KEY, this);

        rl = findViewById(R.id.rl);
        videoView = findViewById(R.id.videoView);

        getData();
        // With counting on, the layout's chronometer becomes RemoteManager.timer, and every tick
        // adds one to the shared currentAccumulate.
        if (RemoteManager.isVideoCount) {
            RemoteManager.timer = findViewById(R.id.chronometerplay);
            RemoteManager.timer.setOnChronometerTickListener(chronometer -> {
                // The label shows the value from before this tick's increment, and only once it is
                // above zero, so the first tick leaves it unchanged.
                if (RemoteManager.currentAccumulate > 0)
                    timeTV.setText("已学习 " + TimeUtils.millis2StringClock(RemoteManager.currentAccumulate));
                // Example: on the tick that raises currentAccumulate from 59 to 60, the check
                // below passes and addCalculateTime is called with status "2"; the next call comes
                // at 120.
                RemoteManager.currentAccumulate += 1;
                // 每累计60次计时上传一次统计数据
                if (RemoteManager.currentAccumulate % 60 == 0 && RemoteManager.currentAccumulate != 0) {
                    RemoteManager.addCalculateTime(context, extra_title, getIntent().getStringExtra(EXTRA_KCBM), "2");
                }
            });
        } else {
            // INVISIBLE keeps the label's space in the layout while hiding it.
            timeTV.setVisibility(View.INVISIBLE);
        }
        // Registers the listener that opens the camera when RemoteManager reports certain result
        // codes.
        initResultListener();
    }

    /**
     * Tells RemoteManager that a new camera session starts, then opens the camera with request
     * code 8, which onActivityResult matches; the listener stores the photo's path and URI for
     * that handler.
     */
    private void goToFaceDetector() {
        RemoteManager.getInstance().startNewCamera();
        CameraManager.CameraListener cameraListener = new CameraManager.CameraListener() {
            @Override
            public void onPictureTaken(String filePath, Uri uri) {
                mPhotoPath = filePath;
                mUri = uri;
            }
        };
        // The current mPhotoPath and mUri are passed in, so on the first call both are still null.
        new CameraManager().takePic(this, cameraListener, mPhotoPath, mUri, 8);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 8 is the only one handled; any other result is ignored.
        switch (requestCode) {
            case 8:
                if (resultCode == RESULT_OK) {
                    String photoPath;
                    // API 23 and above use the stored file path; older versions use the encoded
                    // path of the stored URI.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        photoPath = mPhotoPath;
                    } else {
                        photoPath = mUri.getEncodedPath();
                    }
                    // dialog comes from BaseActivity; it stays up until the comparison callback
                    // dismisses it.
                    dialog.show();
                    FaceDetectManager.handlePicPath(new FaceDetectManager.CompleteFaceCompareListener() {
                        @Override
                        public void completeFaceCompare(boolean isPass, String message, String filePath) {
                            dialog.dismiss();
                            if (isPass) {
                                // mCompareTimes counts failures in a row and is reset by a pass.
                                // Example: the third failure raises it to 3, which sets
                                // ALERTOUTCOUNT and shows the dialog instead of reopening the
                                // camera.
                                RemoteManager.mCompareTimes = 0;
                            } else {
                                RemoteManager.mCompareTimes++;
                                if (RemoteManager.mCompareTimes >= 3) {
                                    //比对次数超过三次，弹出弹窗
                                    RemoteManager.getInstance().tOnReStartState = RemoteManager.ALERTOUTCOUNT;
                                    overCompareTimes();
                                } else {
                                    //比对不通过再次调用摄像头
                                    goToFaceDetector();
                                }
                            }
                            if (!TextUtils.isEmpty(message)) {
                                ToastManager.showToast(context, message);
                            }
                            ///////////////////////比对通过后开始计时/////////////////
                            if (isPass) {
                                RemoteManager.timer.start();
                                videoView.resume(mediaSource);
                            } else {
                                RemoteManager.timer.stop();
                            }

                            // The photo file is deleted after every comparison, pass or fail.
                            FileUtils.deleteFile(photoPath);
                            // The learning calls run only when auth is CONFORM, the over-count
                            // case was not just triggered, and the callback returned a file path;
                            // when RemoteManager.isStart is false, auth drops back to NONE
                            // afterwards.
                            if (RemoteManager.isFaceAuth == RemoteManager.CONFORM) {
                                if (RemoteManager.getInstance().tOnReStartState != RemoteManager.ALERTOUTCOUNT) {
                                    if (!TextUtils.isEmpty(filePath)) {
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
                            }
                        }

                    }, photoPath, context);
                } else {
                    //直接返回则认为验证失败
                    RemoteManager.getInstance().isCameraShow = false;
                    // A cancelled camera marks the check as ALERTCANCEL and INCONFORM, drops it to
                    // NONE when learning has not started, and then closes this activity.
                    RemoteManager.getInstance().tOnReStartState = RemoteManager.ALERTCANCEL;
                    RemoteManager.isFaceAuth = RemoteManager.INCONFORM;
                    if (!RemoteManager.isStart) {
                        RemoteManager.isFaceAuth = RemoteManager.NONE;
                    }
                    finish();
                }
                break;
        }
    }

    /**
     * 人脸比对次数超过三次
     */
    private void overCompareTimes() {
        // The guard resets the state to NONE before the dialog opens, so each ALERTOUTCOUNT shows
        // the dialog once. In order, the three callbacks close the activity, reopen the camera, or
        // reset the failure count and open ApplyPhotoActivity. Reopening the camera does not reset
        // mCompareTimes, so one more failure brings the dialog straight back.
        if (RemoteManager.getInstance().tOnReStartState == RemoteManager.ALERTOUTCOUNT) {
            RemoteManager.getInstance().tOnReStartState = RemoteManager.NONE;
            DialogManager.dialogTriple(this, "提示", "人脸比对结果不通过", "继续比对", "取消", "申请审核", new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    VideoPlayActivity.this.finish();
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
                    RemoteManager.getInstance().tOnReStartState = RemoteManager.NONE;
                    VideoPlayActivity.this.finish();
                    startActivity(new Intent(context, ApplyPhotoActivity.class));
                }
            });
        }
    }

    /**
     * The thread only assigns the static RemoteManager.tResultComplete1. Code "20" selects
     * startLearning and "50" selects XxzLearning for after a passed check, and both open the
     * camera; any other code is ignored.
     */
    private void initResultListener() {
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
                }
            }
        }).start();
    }

    /**
     * Needs a network connection; otherwise it shows a toast and closes the activity.
     * resourceStatus "1" marks the video as started, the seek bar is disabled so the position
     * cannot be dragged, and listeners are attached before play.
     */
    private void initPlayer() {
        if (NetworkUtil.isNetworkConnected(VideoPlayActivity.this)) {
            try {
                resourceStatus = "1";
                mediaSource = new NeutvMediaSource(videoUrl);
                mediaSource.setDisplayName("返回");
                videoView.setSeekBarEnable(false);
                initVideoListener();
                videoView.play(mediaSource);
                videoView.resume(mediaSource);
                // lastStation is in seconds and play takes milliseconds; for example, 125 resumes
                // at 125000. A zero value leaves the video at its start.
                if (lastStation != 0) {
                    videoView.play(mediaSource, lastStation * 1000);
                }
            } catch (Exception e) {
                e.printStackTrace();
                ToastManager.showLongToast(this, "无网络连接，请检查手机网络并重新启动程序");
                finish();
            }
        } else {
            ToastManager.showLongToast(this, "无网络连接，请检查手机网络并重新启动程序");
            finish();
        }
    }

    /**
     * A GET carrying the user's access token and a 15000 ms timeout. On a network error the pages
     * are still built, with an empty list and no video.
     */
    private void getData() {
        String url = AddressManager.sourceInfo(extra_courseid);
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", LUser.getLUser(context).getAccessToken());
        new XY_VolleyRequest<String>(this).stringRequest(Request.Method.GET, url, null, headers, 15000, new XY_VolleyCallBackListener<String>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastManager.showToast(context, getString(R.string.load_fail));
                initFragment();
            }

            @Override
            public void onSuccessResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String resultCode = jsonObject.getString("resultCode");
                    // Only resultCode "0" carries a usable record array; other codes show the
                    // server's msg and start no player.
                    if (resultCode.equals("0")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("record");
                        Gson gson = new Gson();
                        List<SourceInfo> sourceInfos = gson.fromJson(jsonArray.toString(), new TypeToken<List<SourceInfo>>() {
                        }.getType());
                        // Each SourceInfo is a courseware group whose sourceinfolist holds its
                        // videos; the loops flatten all groups into videoList in order.
                        if (sourceInfos != null && sourceInfos.size() != 0) {
                            for (int i = 0; i < sourceInfos.size(); i++) {
                                if (sourceInfos.get(i).getSourceinfolist() != null && sourceInfos.get(i).getSourceinfolist().size() != 0) {
                                    for (int j = 0; j < sourceInfos.get(i).getSourceinfolist().size(); j++) {
                                        // The resource matching the last-learned id becomes
                                        // current, and its laststation sets the start position. A
                                        // laststation that is not a whole number throws, and the
                                        // catch below then builds the pages without starting the
                                        // player.
                                        if (sourceInfos.get(i).getSourceinfolist().get(j).getSourceid().equals(extra_lastlearnsource)) {
                                            videoUrl = sourceInfos.get(i).getSourceinfolist().get(j).getSourceurl();
                                            currentSourceId = sourceInfos.get(i).getSourceinfolist().get(j).getSourceid();
                                            currentCourseWarecode = sourceInfos.get(i).getCoursewareid();
                                            lastStation = Integer.parseInt(sourceInfos.get(i).getSourceinfolist().get(j).getLaststation());
                                        }

                                        Map<String, String> map = new HashMap<>();
                                        map.put("title", sourceInfos.get(i).getCoursewarename());
                                        map.put("detail", sourceInfos.get(i).getSourceinfolist().get(j).getName());
                                        map.put("path", sourceInfos.get(i).getSourceinfolist().get(j).getSourceurl());
                                        map.put("currentSourceId", sourceInfos.get(i).getSourceinfolist().get(j).getSourceid());
                                        map.put("currentCourseWarecode", sourceInfos.get(i).getCoursewareid());
                                        map.put("learnStatus", sourceInfos.get(i).getSourceinfolist().get(j).getLearnStatus());
                                        videoList.add(map);

                                        totalSize++;
                                        // Example: group A has 2 resources and group B has 3; if
                                        // the current video is B's second, totalSize is 4 when
                                        // that entry is added, so currentIndex becomes 3.
                                        if (!TextUtils.isEmpty(videoUrl) && videoUrl.equals(sourceInfos.get(i).getSourceinfolist().get(j).getSourceurl())) {
                                            currentIndex = totalSize - 1;
                                        }
                                    }

                                    // When no url has been chosen after a group, that group's
                                    // first resource becomes current at index 0. Empty groups add
                                    // no entries, so the first non-empty group's first resource is
                                    // videoList's entry 0.
                                    if (TextUtils.isEmpty(videoUrl)) {
                                        videoUrl = sourceInfos.get(i).getSourceinfolist().get(0).getSourceurl();
                                        currentSourceId = sourceInfos.get(i).getSourceinfolist().get(0).getSourceid();
                                        currentCourseWarecode = sourceInfos.get(i).getCoursewareid();
                                        currentIndex = 0;
                                    }
                                } else if (TextUtils.isEmpty(videoUrl)) {
                                    videoUrl = "";
                                    currentSourceId = "";
                                    currentCourseWarecode = "";
                                }
                            }
                        } else {
                            videoUrl = "";
                            currentSourceId = "";
                            currentCourseWarecode = "";
                        }
                        // Any earlier player is released before initPlayer, which runs even if no
                        // video was found and videoUrl is empty.
                        if (videoView != null) {
                            videoView.releaseSelfPlayer();
                        }
                        initPlayer();
                    } else {
                        String message = jsonObject.getString("msg");
                        ToastManager.showToast(context, message);
                    }
                    // The pages are built for both result codes and again in the catch, so the
                    // tabs appear even when loading fails.
                    initFragment();
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastManager.showToast(context, getString(R.string.load_fail));
                    initFragment();
                }
            }
        });
    }

    private void initVideoListener() {
        // In portrait the player's back control posts progress and closes the activity; in
        // landscape nothing is done here.
        videoView.setBackListener((view, isPortrait) -> {
            if (isPortrait) {
                updateSourceStatus();
                finish();
            }
            return false;
        });
        // State 0 leads to portrait and 1 to landscape. The first callback only sets hasCreated,
        // so the portrait layout is not rebuilt at startup.
        videoView.setOrientationListener(state -> {
            switch (state) {
                case 0:
                    if (hasCreated) {
                        changeToPortrait();
                    }
                    break;
                case 1:
                    changeToLandscape();
                    break;
            }
            hasCreated = true;
        });
        videoView.setMyListener(new NeutvPlayerVideoView.MyListener() {
            @Override
            public void notifyStart() {
                if (RemoteManager.timer != null)
                    RemoteManager.timer.start();
            }

            @Override
            public void notifyEnd() {
                resourceStatus = "2";
                updateSourceStatus();
                if (currentIndex + 1 < videoList.size()) {
                    currentIndex++;
                    videoUrl = videoList.get(currentIndex).get("path");
                    lastStation = 0;
                    learnStatus = "";
                    // lastStation is zeroed first because refreshInfo, through initPlayer, would
                    // otherwise resume the next video at the old position.
                    refreshInfo(videoUrl, currentIndex);
                    // The course list is refreshed only while the fragment is attached.
                    if (courseListFragment.isAdded()) {
                        courseListFragment.refresh(videoUrl, currentIndex);
                    }
                    currentSourceId = videoList.get(currentIndex).get("currentSourceId");
                    currentCourseWarecode = videoList.get(currentIndex).get("currentCourseWarecode");
                } else {
                    // On the last video, a one-shot Timer waits 1000 ms, then stops the study
                    // chronometer on the UI thread and cancels itself.
                    Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (RemoteManager.timer != null)
                                        RemoteManager.timer.stop();
                                    timer.cancel();
                                }
                            });
                        }
                    }, 1000);
                }
            }

            @Override
            public void isPlaying(Boolean isPlay) {
                // Each report that the player is playing calls resume on the video view.
                if (isPlay)
                    videoView.resume();
            }

            @Override
            public void isHaveKey(Boolean isHaveKey) {

            }
        });
        // The full-screen click is not consumed and does nothing more here.
        videoView.setFullScreenListener(new NeutvPlayerControlView.ExoClickListener() {
            @Override
            public boolean onClick(View v, boolean state) {
                return false;
            }
        });
    }

    /**
     * Restarts the player with the given url and reloads the ids from videoList at that position.
     * The parameter shadows the static currentIndex, and the field is not changed here. It needs
     * initFragment to have filled mFragments, because pages 1 and 2 are read and cast by index.
     */
    public void refreshInfo(String videoUrl, int currentIndex) {
        this.videoUrl = videoUrl;
        if (videoView != null) {
            videoView.releaseSelfPlayer();
        }
        initPlayer();
        currentSourceId = videoList.get(currentIndex).get("currentSourceId");
        currentCourseWarecode = videoList.get(currentIndex).get("currentCourseWarecode");
        ((DiscussFragment) mFragments.get(1)).refreshView(extra_courseid, currentCourseWarecode, currentSourceId);
        ((QuestionFragment) mFragments.get(2)).refreshView(extra_courseid, currentCourseWarecode, currentSourceId, true);
    }

    // 更新服务器当前播放视频的状态
    public void updateSourceStatus() {
        // Posts the current resource id, status "1" or "2", the course and courseware ids, and the
        // position in seconds. The response body is ignored and errors go to VolleyErrorManager.
        String url = AddressManager.updateSourceStatus();
        Map<String, Object> params = new HashMap<>();
        params.put("resourcebh", currentSourceId);
        params.put("resourcestatus", resourceStatus);
        // laststation is left out when there is no player. Example: a content position of 125430
        // ms is sent as 125.
        if (videoView != null && videoView.getPlayer() != null) {
            params.put("laststation", (int) videoView.getPlayer().getContentPosition() / 1000);
        }
        params.put("courseid", extra_courseid);
        params.put("coursewareid", currentCourseWarecode);
        Map<String, String> headers = new HashMap<>();
        JSONObject jsonObject = new JSONObject(params);
        headers.put("Authorization", LUser.getLUser(context).getAccessToken());
        new XY_VolleyRequest<JSONObject>(context).jsonObjectRequest(Request.Method.POST, url, jsonObject, headers, 15000, new XY_VolleyCallBackListener<JSONObject>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyErrorManager.checkError(context, error);
            }

            @Override
            public void onSuccessResponse(JSONObject t) {
            }
        });
    }

    /**
     * A visible rl means the portrait layout is already in place, so the early return avoids
     * redoing it.
     */
    private void changeToPortrait() {
        if (rl != null && rl.getVisibility() == View.VISIBLE) {
            return;
        }
        WindowManager.LayoutParams attr = getWindow().getAttributes();
        attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Window window = getWindow();
        window.setAttributes(attr);
        window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        // Video height is nine sixteenths of the screen height; for example, a 1920 px screen
        // gives 1080 px, and the video is placed below rl.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, ScreenUtil.getScreenHeight(VideoPlayActivity.this) * 9 / 16);
        layoutParams.addRule(RelativeLayout.BELOW, R.id.rl);
        videoView.setLayoutParams(layoutParams);
        if (rl != null) {
            rl.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A GONE rl means landscape is already applied; otherwise rl is hidden first, then the window
     * goes full screen and the video fills its parent.
     */
    private void changeToLandscape() {
        if (rl != null) {
            if (rl.getVisibility() == View.GONE) {
                return;
            }
            rl.setVisibility(View.GONE);
        }
        WindowManager.LayoutParams attr = getWindow().getAttributes();
        attr.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        Window window = getWindow();
        window.setAttributes(attr);
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        videoView.setLayoutParams(layoutParams);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back in portrait posts progress and closes the activity; in landscape it only switches
        // the player's orientation and consumes the key, so the first back press leaves full
        // screen.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (videoView.isPortrait()) {
                updateSourceStatus();
                finish();
                return false;
            } else {
                videoView.toggleControllerOrientation();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Only the click on the back view is handled: it posts progress, then closes the activity.
     */
    public void onClick(View view) {
        if (view.getId() == R.id.back) {
            updateSourceStatus();
            finish();
        }
    }

    /**
     * Builds the three pages with the ids current at the time of the call, in the order that
     * mTitles and the casts in refreshInfo rely on. Each call appends to mFragments.
     */
    private void initFragment() {
        courseListFragment = new CourseListFragment(videoList, videoUrl);
        mFragments.add(courseListFragment);
        mFragments.add(new DiscussFragment(extra_courseid, currentCourseWarecode, currentSourceId));
        mFragments.add(new QuestionFragment(extra_courseid, currentCourseWarecode, currentSourceId, true));

        MyPagerAdapter mAdapter = new MyPagerAdapter(getFragmentManager());
        viewPager.setAdapter(mAdapter);

        tabLayout.setViewPager(viewPager);

        viewPager.setCurrentItem(0);
    }

    /**
     * Page count, items and titles all come from mFragments and mTitles by the same position, so
     * mFragments must not hold more entries than mTitles.
     */
    private class MyPagerAdapter extends FragmentStatePagerAdapter {
        MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles[position];
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        /**
         * POSITION_NONE makes the pager treat every page as changed and recreate it whenever the
         * adapter is notified of a change.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
}
