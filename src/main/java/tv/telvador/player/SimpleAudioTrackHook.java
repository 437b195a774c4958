/*
 * AudioTrackHook with no behaviour of its own: the channel methods do nothing, write returns 0 and
 * needIntercept returns false. AudioExoPlayer subclasses it and overrides only needIntercept.
 */
package tv.telvador.player;

import android.support.annotation.NonNull;

import com.google.android.exoplayer2.audio.AudioTrackHook;

public class SimpleAudioTrackHook implements AudioTrackHook {

    @Override
    public int write(@NonNull byte[] audioData, int offsetInBytes,int sizeInBytes) {
        return 0;
    }

    @Override
    public void defaultChannel(@NonNull byte[] audioData, int offsetInBytes,int sizeInBytes) {

    }

    @Override
    public void leftChannel(@NonNull byte[] audioData, int offsetInBytes,int sizeInBytes) {

    }

    @Override
    public void rightChannel(@NonNull byte[] audioData, int offsetInBytes,int sizeInBytes) {

    }

    /**
     * Both hooks in AudioExoPlayer override this to read their shared flag.
     */
    @Override
    public boolean needIntercept() {
        return false;
    }
}
