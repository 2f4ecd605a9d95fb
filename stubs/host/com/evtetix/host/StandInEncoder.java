package com.evtetix.host;

import android.media.MediaCodec;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the phone's video encoder input: under Robolectric there is no codec service, so
 * MediaCodec.createPersistentInputSurface() gives null and a MediaRecorder can't take it as its
 * input. This gives an empty persistent surface: the recorder and the camera session take it as
 * they do on a phone, and nothing is encoded. Registered in robolectric.properties.
 */
@Implements(MediaCodec.class)
public class StandInEncoder extends ShadowMediaCodec {

    @Implementation
    protected static Surface createPersistentInputSurface() throws ClassNotFoundException {
        return (Surface) ReflectionHelpers.callConstructor(
                Class.forName("android.media.MediaCodec$PersistentSurface", true, MediaCodec.class.getClassLoader()));
    }
}
