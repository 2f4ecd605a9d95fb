package com.evtetix.host;

import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.MicrophoneInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the phone's microphone list: AudioManager.getMicrophones lists a microphone for each
 * input device that Robolectric's audio manager holds, as a phone lists a plugged headset's
 * microphone (Start's headset:in and headset:out set that device). Robolectric's own list is always
 * empty. Registered in robolectric.properties.
 */
@Implements(AudioManager.class)
public class StandInMicrophones extends ShadowAudioManager {

    @Implementation
    protected List<MicrophoneInfo> getMicrophones() {
        List<MicrophoneInfo> microphones = new ArrayList<>();
        for (AudioDeviceInfo device : getDevices(AudioManager.GET_DEVICES_INPUTS)) {
            microphones.add(AudioManager.microphoneInfoFromAudioDeviceInfo(device));
        }
        return microphones;
    }
}
