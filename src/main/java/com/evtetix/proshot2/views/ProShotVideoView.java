/*
 * Each start() or pause() call goes to VideoView first, and the listener hears of it only after
 * that call returns; with no listener set, the calls act as plain VideoView ones.
 */
package com.evtetix.proshot2.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * A VideoView that tells its PlayPauseListener each time playback is started or paused.
 */
public class ProShotVideoView extends VideoView {

    /**
     * Null until set, and each notification is skipped while it is null.
     */
    private PlayPauseListener mPlayPauseListener;

    public ProShotVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPlayPauseListener(PlayPauseListener listener) {
        mPlayPauseListener = listener;
    }

    @Override
    public void start() {
        super.start();
        if (mPlayPauseListener != null) {
            mPlayPauseListener.onPlay();
        }
    }

    @Override
    public void pause() {
        super.pause();
        if (mPlayPauseListener != null) {
            mPlayPauseListener.onPause();
        }
    }

    /**
     * Each method runs once per start() or pause() call, even when the playback state did not
     * change.
     */
    public interface PlayPauseListener {
        void onPlay();
        void onPause();
    }
}
