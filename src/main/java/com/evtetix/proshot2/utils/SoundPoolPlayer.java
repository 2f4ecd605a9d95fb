/*
 * Preloads three short raw sounds into a SoundPool and plays them by resource id. The constructor
 * maps each raw id to the id the pool returns. playShortResource looks that id up. release frees
 * the pool and nulls it, so later play calls throw.
 */
package com.evtetix.proshot2.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.evtetix.proshot2.R;

import java.util.HashMap;

public class SoundPoolPlayer {
    private SoundPool mShortPlayer = null;
    private HashMap mSounds = new HashMap();

    public SoundPoolPlayer(Context pContext)
    {
        // setup Soundpool
        this.mShortPlayer = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);

        mSounds.put(R.raw.countdownbeeplow, this.mShortPlayer.load(pContext, R.raw.countdownbeeplow , 1));
        mSounds.put(R.raw.countdownbeephigh, this.mShortPlayer.load(pContext, R.raw.countdownbeephigh, 1));

        mSounds.put(R.raw.camera_shutter_up1, this.mShortPlayer.load(pContext, R.raw.camera_shutter_up1, 1));
    }

    public void playShortResource(int piResource) {
        // Only the three preloaded ids work; any other id yields null, which throws when unboxed.
        int iSoundId = (Integer) mSounds.get(piResource);
        // Near-full volume on both channels, priority 0, no looping, normal playback rate.
        this.mShortPlayer.play(iSoundId, .99f, .99f, 0, 0, 1);
    }

    // Cleanup
    public void release() {
        this.mShortPlayer.release();
        this.mShortPlayer = null;
    }
}
