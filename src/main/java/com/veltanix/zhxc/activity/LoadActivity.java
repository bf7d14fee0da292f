/*
 * Splash screen shown at launch. On a first run everything waits behind a privacy dialog. Once
 * consent is stored as "1" in SPManager, init() sets up Umeng and AMap and sends a Volley request,
 * and every outcome of that request leads to showXLAD. showXLAD shows the launch image cached in
 * SPUtil under Constants.LAUNCH_IMG and starts a countdown to MainActivity. It also fetches the
 * next launch image with Retrofit, which getImage saves back under the same key for the next
 * start. The countdown and the skip button both lead on to MainActivity, and the back key is
 * swallowed.
 */
package com.veltanix.zhxc.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.amap.api.location.AMapLocationClient;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.lannonor.common.base.Constants;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.veltanix.remotelearning.bean.Key;
import com.veltanix.remotelearning.manager.SPManager;
import com.veltanix.zhxc.MyApplication;
import com.veltanix.zhxc.R;
import com.veltanix.zhxc.api.AccessApi;
import com.veltanix.zhxc.bean.LaunchImg;
import com.veltanix.zhxc.bean.ZHXCConstants;
import com.veltanix.zhxc.manager.AddressManager;
import com.veltanix.zhxc.manager.RetrofitManager;
import com.veltanix.zhxc.vendor.privacyview.PrivacyDialog;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.umeng.commonsdk.UMConfigure;
import com.xuyang.devtools.util.ImageUtil;
import com.xuyang.devtools.util.SPUtil;
import com.xuyang.utilcode.vendor.volley.XY_VolleyCallBackListener;
import com.xuyang.utilcode.vendor.volley.XY_VolleyRequest;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONObject;

public class LoadActivity extends BaseActivity {

    private ImageView img, img1, loadImg;
    private FrameLayout adsParent;
    private Button skipBtn;
    /**
     * Created by setTimer each time showXLAD runs. onClick cancels it so it cannot start
     * MainActivity again after the skip button already has.
     */
    private CountDownTimer timer;
    private Observable<LaunchImg> observable1;
    private Observable<LaunchImg> observable2;
    /**
     * 是否可以立即跳转
     */
    public boolean canJumpImmediately = false;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the value is already in place when the base class's
        // onCreate runs.
        isSetActionBar = false;
        super.onCreate(savedInstanceState);
        // Unless this activity is the root of its task, it finishes straight away. The splash flow
        // therefore runs only when it starts a task, not when it is launched on top of an existing
        // one.
        if (!isTaskRoot()) {
            finish();
            return;
        }

        setContentView(R.layout.activity_load);
        img = (ImageView) findViewById(R.id.img);
        img1 = (ImageView) findViewById(R.id.img1);
        adsParent = (FrameLayout) findViewById(R.id.adsFl);
        loadImg = (ImageView) findViewById(R.id.load_img);
        skipBtn = (Button) findViewById(R.id.skip_btn);
        // firstLaunch needs all the views above, since both its branches touch loadImg and init
        // leads on to showXLAD.
        firstLaunch();
    }

    /**
     * Reached only after consent exists, either from the stored flag or from the enter button, so
     * the analytics and location SDK setup never runs before the user agrees.
     */
    private void init() {
        UMConfigure.init(LoadActivity.this, "YOUR_UMENG_APP_KEY", "", UMConfigure.DEVICE_TYPE_PHONE, "");
        // Tells the AMap location SDK that the privacy notice was shown and accepted.
        initGaodePrivate();
        decideShowAD();
    }

    /**
     * 初次进入APP时，如果未同意隐私政策，显示隐私政策及相关提示
     */
    private void firstLaunch() {
        // Consent is a string flag, and any stored value other than exactly "1" shows the dialog,
        // including the default returned when nothing is stored.
        String hasAgreePrivacy = SPManager.getString(LoadActivity.this, "hasAgreePrivacy", "");
        if (hasAgreePrivacy.equals("1")) {
            init();
        } else {
            // The load drawable stays visible behind the dialog until the user answers, and the
            // enter button hides it again.
            loadImg.setVisibility(View.VISIBLE);
            loadImg.setImageResource(R.drawable.load);
            PrivacyDialog dialog = new PrivacyDialog(LoadActivity.this);
            final TextView tv_privacy_tips = (TextView) dialog.findViewById(R.id.tv_privacy_tips);
            TextView btn_exit = (TextView) dialog.findViewById(R.id.btn_exit);
            TextView btn_enter = (TextView) dialog.findViewById(R.id.btn_enter);
            dialog.show();

            String privacyTips = getResources().getString(R.string.privacy_tips);
            String key1 = getResources().getString(R.string.privacy_tips_key1);
            String key2 = getResources().getString(R.string.privacy_tips_key2);

            // Both keywords must occur in privacy_tips, because indexOf returns -1 when a keyword
            // is absent and setSpan rejects a negative start.
            int key1StartIndex = privacyTips.indexOf(key1);
            int key2StartIndex = privacyTips.indexOf(key2);

            SpannableString spannableString = new SpannableString(privacyTips);

            // Each keyword gets four spans over the same range: blue colour, a 14dp size (the true
            // flag means dip units) and a ClickableSpan. For example, key1 found at index 10 with
            // length 6 covers characters 10 to 15.
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorBlue)),
                    key1StartIndex, key1StartIndex + key1.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorBlue)),
                    key2StartIndex, key2StartIndex + key2.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

            //设置字体大小（绝对值,单位：dp）
            spannableString.setSpan(new AbsoluteSizeSpan(14, true), key1StartIndex, key1StartIndex + key1.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            spannableString.setSpan(new AbsoluteSizeSpan(14, true), key2StartIndex, key2StartIndex + key2.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            // The two clickable spans differ only in the "path" extra passed to
            // PrivacyDetailActivity: "1" for key1 and "2" for key2.
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    final Intent intent = new Intent(LoadActivity.this, PrivacyDetailActivity.class);
                    intent.putExtra("path", "1");
                    startActivity(intent);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // Not calling super skips ClickableSpan's default link colour and underline,
                    // so the blue ForegroundColorSpan decides the colour.
                    ds.setUnderlineText(false);//设置无下划线
                }
            }, key1StartIndex, key1StartIndex + key1.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    final Intent intent = new Intent(LoadActivity.this, PrivacyDetailActivity.class);
                    intent.putExtra("path", "2");
                    startActivity(intent);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(false);//设置无下划线
                }
            }, key2StartIndex, key2StartIndex + key2.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

            // A transparent highlight hides the background LinkMovementMethod draws on a tapped
            // span. Without the movement method the ClickableSpans would not receive taps at all.
            tv_privacy_tips.setHighlightColor(Color.TRANSPARENT);
            tv_privacy_tips.setMovementMethod(LinkMovementMethod.getInstance());
            tv_privacy_tips.setText(spannableString);

            WindowManager wm = this.getWindowManager();
            Display display = wm.getDefaultDisplay();
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            // The dialog width is 80% of the display width, truncated to int, so a 1080 px display
            // gives 864.
            lp.width = (int) (display.getWidth() * 0.8);    //设置宽度
            dialog.getWindow().setAttributes(lp);

            // Exit closes the dialog and the activity without storing consent, so the dialog
            // appears again on the next launch.
            btn_exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    finish();
                }
            });

            btn_enter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Consent is saved before init runs, so a later launch takes the init branch
                    // in firstLaunch directly.
                    SPManager.put(LoadActivity.this, "hasAgreePrivacy", "1");
                    loadImg.setVisibility(View.INVISIBLE);
                    init();
                }
            });
        }

    }

    private void checkPermissions() {
        new RxPermissions(this).request().subscribe(granted -> {
            if (granted) {
                decideShowAD();
            } else {
                decideShowAD();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                throwable.printStackTrace();
                decideShowAD();
            }
        });
    }

    /**
     * 调用后台接口判断是否显示广告
     */
    private void decideShowAD() {
        // The GET goes to addressManager.decideIfShowAD with ZHXCConstants.TIMEOUT_15. The parsed
        // record only chooses between two branches that both call showXLAD, as do parse failures
        // and network errors, so the splash continues whatever the server answers.
        new XY_VolleyRequest<String>(this).stringRequest(Request.Method.GET,
                addressManager.decideIfShowAD(this),
                null,
                null, ZHXCConstants.TIMEOUT_15, new XY_VolleyCallBackListener<String>() {
                    @Override
                    public void onSuccessResponse(String result) {
                        try {
                            JSONObject jo = new JSONObject(result);
                            if (jo.getString(Key.RESULT_CODE).equals("0")
                                    && jo.getJSONObject("record").getString("a").equals("1")) {
                                showXLAD();
                            } else {
                                showXLAD();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            showXLAD();
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showXLAD();
                    }
                });
    }

    private boolean isDecideToShow() {
        return true;
    }

    private void initGaodePrivate() {
        AMapLocationClient.updatePrivacyShow(this, true, true);
        AMapLocationClient.updatePrivacyAgree(this, true);
    }

    private void showAD() {
        img.setVisibility(View.VISIBLE);
        img1.setVisibility(View.VISIBLE);
        adsParent.setVisibility(View.VISIBLE);
        skipBtn.setVisibility(View.INVISIBLE);
        loadImg.setVisibility(View.INVISIBLE);
        //开屏后前进入app，要跳转到主界面
        if (!((MyApplication) getApplication()).getAddState()) {
            jumpWhenCanClick();
        }
    }

    /**
     * The first call only sets the flag; a call made while the flag is already set opens
     * MainActivity through jump.
     */
    private void jumpWhenCanClick() {
        Log.d("lance", "canJumpImmediately:" + canJumpImmediately);
        if (canJumpImmediately) {
            jump();
        } else {
            canJumpImmediately = true;
        }
    }

    /**
     * 启动页广告
     */
    private void showXLAD() {
        // Only loadImg and the skip button are shown in this state. The countdown starts before
        // the image is chosen, so the five seconds count from when this state appears.
        img.setVisibility(View.INVISIBLE);
        img1.setVisibility(View.INVISIBLE);
        adsParent.setVisibility(View.INVISIBLE);
        skipBtn.setVisibility(View.VISIBLE);
        loadImg.setVisibility(View.VISIBLE);
        setTimer();

        // Shows the base64 image that getImage stored on an earlier launch, or the load drawable
        // when nothing is cached.
        if (TextUtils.isEmpty(SPUtil.getString(getApplicationContext(), Constants.LAUNCH_IMG, ""))) {
            loadImg.setImageBitmap(ImageUtil.streamBitmap(getApplicationContext(), R.drawable.load));
        } else {
            loadImg.setImageBitmap(ImageUtil.decodeBase64ToBitmap(SPUtil.getString(getApplicationContext(), Constants.LAUNCH_IMG, "")));
        }

        // The fetch refreshes the cache for the next launch. The image already on screen stays
        // unless the server returns a code other than "0".
        getAdvt();
    }

    /**
     * onPause clears canJumpImmediately each time the activity leaves the foreground, and onResume
     * sets it again after its check. The check therefore sees the value left since the last pause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.d("lance", "onPause:" + canJumpImmediately);
        if (canJumpImmediately) {
            jumpWhenCanClick();
        }
        canJumpImmediately = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("lance", "onPause:" + canJumpImmediately);
        canJumpImmediately = false;
    }

    /**
     * finish removes the splash from the back stack, so pressing back in MainActivity does not
     * return here.
     */
    private void jump() {
        Intent intent = new Intent(LoadActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Returning true consumes the back key (and the home key code if it is delivered), so the
     * splash cannot be backed out of.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_HOME)) {
            //按返回键和Home键无效
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Counts down 5000 ms in 1000 ms ticks. Any tick with between 1000 and 1999 ms left gives 1
     * under integer division, for example 1990 / 1000 = 1, and opens MainActivity about a second
     * before onFinish would. onFinish's jump covers the case where no tick lands in that window.
     */
    private void setTimer() {
        timer = new CountDownTimer(5000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (millisUntilFinished / 1000 == 1) {
                    // cancel comes first so that onFinish cannot also call jump.
                    cancel();
                    Intent intent = new Intent(LoadActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            }

            @Override
            public void onFinish() {
                jump();
            }
        }.start();
    }

    /**
     * Handles the skip button. The timer is cancelled so its tick or onFinish cannot open
     * MainActivity a second time; it is assigned in showXLAD, the same method that makes skipBtn
     * visible.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.skip_btn) {
            Intent intent = new Intent(LoadActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
            timer.cancel();
        }
    }

    private void getAdvt() {
        // The city code comes from "adCode", which LocationActivity stores after a location
        // attempt. Until something is stored, the fixed default code is sent.
        String defaultCode = String.valueOf(150200);
        String city = !TextUtils.isEmpty(SPUtil.getString(this, "adCode", "")) ? SPUtil.getString(this, "adCode", "") : defaultCode;

        // The Retrofit service is built on AddressManager's base address and asks for the
        // "STARTUP" launch advert for that city.
        observable1 = RetrofitManager
                .request(AddressManager.getInstance(getApplicationContext()).baseAddress())
                .create(AccessApi.class)
                .getLaunchAdvt("STARTUP", city, "1");

        // Network work runs on the io scheduler and the callbacks run on the main thread, since
        // onNext touches loadImg and starts Glide. Errors and completion are ignored, which leaves
        // the current image in place.
        observable1.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<LaunchImg>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(LaunchImg launchImg) {
                        // A "0" result must carry at least one record, because both the log line
                        // and getImage read get(0).
                        if (launchImg.getResultCode().equals("0")) {
                            Log.d(Constants.Retrofit_TAG, "启动页图片地址：" + launchImg.getRecord().get(0).getImgPath());
                            // Glide is not started once the activity is finishing or destroyed, as
                            // it is after the timer or the skip button has already moved on.
                            if (!isDestroy(LoadActivity.this)) {
                                getImage(launchImg);
                            }
                        } else {
                            loadImg.setImageBitmap(ImageUtil.streamBitmap(getApplicationContext(), R.drawable.load));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Null counts as destroyed. isDestroyed is consulted only from API 17, the level that added
     * it, so older devices rely on isFinishing alone.
     */
    public static boolean isDestroy(AppCompatActivity mActivity) {
        return mActivity == null || mActivity.isFinishing() || (Build.VERSION.SDK_INT >= 17 && mActivity.isDestroyed());
    }

    private void getImage(LaunchImg launchImg) {
        // Glide loads the first record's imgPath as a Bitmap without writing it to its disk cache;
        // the copy that persists is the one stored in SPUtil. It uses the application context, so
        // the load is not tied to this activity's lifecycle.
        Glide.with(getApplicationContext())
                .load(launchImg.getRecord().get(0).getImgPath())
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        try {
                            // The bitmap is stored as a base64 JPEG at quality 100 under
                            // LAUNCH_IMG, alongside the record's URL, name and head flag. showXLAD
                            // reads LAUNCH_IMG on the next launch.
                            SPUtil.put(getApplicationContext(), Constants.LAUNCH_IMG, ImageUtil.encodeBitmapToBase64(resource, Bitmap.CompressFormat.JPEG, 100));
                            SPUtil.put(getApplicationContext(), Constants.LAUNCH_IMG_URL, launchImg.getRecord().get(0).getImgUrl());
                            SPUtil.put(getApplicationContext(), Constants.LAUNCH_IMG_NAME, launchImg.getRecord().get(0).getImgName());
                            SPUtil.put(getApplicationContext(), Constants.LAUNCH_IMG_HEAD, launchImg.getRecord().get(0).getHasHead());
                        } catch (Exception e) {
                            // Exceptions from encoding or storing are printed and otherwise
                            // dropped.
                            e.printStackTrace();
                        }
                    }
                });
    }
}
