/*
 * Video view that plays a media source with Android's MediaPlayer on a SurfaceView, with a control
 * bar laid over the top. play releases any previous player, builds a new one and prepares it
 * asynchronously; only once it is prepared does playback seek, start and notify the listener, and
 * the prepared flag gates resume, pause and position queries. The surface callbacks attach or
 * detach the display as the surface comes and goes, so play may run before the surface exists.
 * Back and full-screen taps go to optional listeners first and otherwise switch between portrait
 * and landscape.
 */
package com.veltanix.remotelearning.vendor.neutvplayer;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.neutv.neutvplayer.ui.NeutvMediaSource;

/**
 * 视频播放控件：交由Android的MediaPlayer播放
 */
public class NeutvPlayerVideoView extends FrameLayout implements SurfaceHolder.Callback {
    public interface MyListener {
        void notifyStart();

        void notifyEnd();

        void isPlaying(Boolean isPlaying);

        void isHaveKey(Boolean isHaveKey);
    }

    public interface OrientationListener {
        void onOrientationChanged(int state); // 0竖屏 1横屏
    }

    /** 播放进度 */
    public class Player {
        public long getContentPosition() {
            // Reports 0 before preparation or after release, so code that polls progress never
            // queries an unprepared MediaPlayer.
            return mediaPlayer == null || !prepared ? 0 : mediaPlayer.getCurrentPosition();
        }
    }

    private final SurfaceView surfaceView;
    private final NeutvPlayerControlView controlView;
    private final Player player = new Player();
    private MediaPlayer mediaPlayer;
    private NeutvMediaSource source;
    /**
     * prepared is cleared on every release and set by the prepared callback; portrait starts true,
     * so the first toggle requests landscape.
     */
    private boolean prepared, portrait = true, seekBarEnable = true;
    private MyListener myListener;
    private OrientationListener orientationListener;
    private NeutvPlayerControlView.ExoClickListener backListener, fullScreenListener;

    public NeutvPlayerVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        controlView = new NeutvPlayerControlView(context);
        addView(controlView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        controlView.backTV.setOnClickListener(v -> {
            // Back only toggles when a listener exists, does not consume the tap, and the view is
            // in landscape; with no listener the tap does nothing.
            if (backListener != null && !backListener.onClick(v, portrait) && !portrait) {
                toggleControllerOrientation();
            }
        });
        controlView.fullScreenTV.setOnClickListener(v -> {
            // Full screen toggles orientation unless a listener exists and returns true to consume
            // the tap.
            if (fullScreenListener == null || !fullScreenListener.onClick(v, portrait)) {
                toggleControllerOrientation();
            }
        });
    }

    public void play(NeutvMediaSource mediaSource) {
        play(mediaSource, 0);
    }

    public void play(NeutvMediaSource mediaSource, final int positionMs) {
        // Releasing first keeps a single MediaPlayer alive and clears prepared before the new
        // source loads.
        releaseSelfPlayer();
        source = mediaSource;
        if (mediaSource.getDisplayName() != null) {
            controlView.backTV.setText(mediaSource.getDisplayName());
        }
        mediaPlayer = new MediaPlayer();
        // The start position is applied here because seeking needs a prepared player; positionMs
        // of 0 starts from the beginning.
        mediaPlayer.setOnPreparedListener(mp -> {
            prepared = true;
            if (positionMs > 0) {
                mp.seekTo(positionMs);
            }
            mp.start();
            if (myListener != null) {
                myListener.notifyStart();
                myListener.isPlaying(true);
            }
        });
        mediaPlayer.setOnCompletionListener(mp -> {
            if (myListener != null) {
                myListener.isPlaying(false);
                myListener.notifyEnd();
            }
        });
        mediaPlayer.setOnErrorListener((mp, what, extra) -> true); // 播放出错不算播完，不回调完成
        try {
            mediaPlayer.setDataSource(mediaSource.getUrl());
            // If the surface is not ready yet, surfaceCreated attaches it later.
            if (surfaceView.getHolder().getSurface() != null && surfaceView.getHolder().getSurface().isValid()) {
                mediaPlayer.setDisplay(surfaceView.getHolder());
            }
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // Setup failures are rethrown unchecked with the URL, so callers of play see them
            // instead of a silent no-op.
            throw new IllegalStateException("无法播放 " + mediaSource.getUrl(), e);
        }
    }

    /** 继续播放该视频，未在播放则从头开始 */
    public void resume(NeutvMediaSource mediaSource) {
        if (mediaSource == null) {
            return;
        }
        // Sources are compared by reference: an equal but different source object restarts
        // playback from the beginning.
        if (mediaPlayer == null || mediaSource != source) {
            play(mediaSource);
        } else {
            resume();
        }
    }

    public void resume() {
        // resume and pause both do nothing before preparation or after release, and act only when
        // the playing state would change.
        if (mediaPlayer != null && prepared && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        }
    }

    public void pause() {
        if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public void releaseSelfPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
    }

    public Player getPlayer() {
        // Returns null when no player exists; otherwise the single Player instance, whose position
        // still reads 0 until prepared.
        return mediaPlayer == null ? null : player;
    }

    public void setSeekBarEnable(boolean enable) {
        seekBarEnable = enable;
    }

    public void setBackListener(NeutvPlayerControlView.ExoClickListener listener) {
        backListener = listener;
    }

    public void setFullScreenListener(NeutvPlayerControlView.ExoClickListener listener) {
        fullScreenListener = listener;
    }

    public void setOrientationListener(OrientationListener listener) {
        orientationListener = listener;
    }

    public void setMyListener(MyListener listener) {
        myListener = listener;
    }

    public boolean isPortrait() {
        return portrait;
    }

    /** 横竖屏切换 */
    public void toggleControllerOrientation() {
        portrait = !portrait;
        // The Activity check keeps this from failing when the context is not an Activity, such as
        // a wrapping context; the listener is still told.
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).setRequestedOrientation(portrait ?
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        if (orientationListener != null) {
            orientationListener.onOrientationChanged(portrait ? 0 : 1);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (mediaPlayer != null) {
            // Attaches a surface that appears after play started, or one recreated after being
            // destroyed.
            mediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mediaPlayer != null) {
            // Detaching keeps the player from drawing to a destroyed surface; playback itself is
            // left running.
            mediaPlayer.setDisplay(null);
        }
    }
}
