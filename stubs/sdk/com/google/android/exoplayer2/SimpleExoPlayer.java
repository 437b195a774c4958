/*
 * Stand-in for the forked ExoPlayer media engine (not served; a media engine, not rebuilt): a plain
 * engine for WAV media. prepare() reads the media for its duration, goes BUFFERING, then READY on
 * the main looper; the position runs with the clock while READY and playWhenReady, and the end gives
 * ENDED. Each PCM buffer it outputs first asks the AudioTrackHook needIntercept(): an intercepted
 * buffer goes to the hook's write(), any other to an AudioTrack, after the channel map and volume.
 */
package com.google.android.exoplayer2;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceView;
import android.view.TextureView;

import com.google.android.exoplayer2.audio.AudioTrackHook;
import com.google.android.exoplayer2.audio.AudioTrackHookSupport;
import com.google.android.exoplayer2.source.MediaSource;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Unlike ExoPlayer, which decodes many formats and loads on its own threads, this stub reads the
 * whole media into memory and plays it only if it is RIFF/WAVE with a fmt and a data chunk;
 * loading, state changes, listener calls and output all run on the main looper.
 */
public class SimpleExoPlayer implements ExoPlayer, AudioTrackHookSupport {

    private static final long RENDER_INTERVAL_MS = 100;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private final LoadControl loadControl;
    private final Runnable render = this::render;

    private AudioTrackHook hook;
    private AudioTrack audioTrack;
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private int channelMap = C.CHANNEL_MAP_DEFAULT;
    private float leftVolume = 1f;
    private float rightVolume = 1f;

    private byte[] pcm;
    private int sampleRate;
    private int channels;
    private int bitsPerSample;
    private long durationMs;
    /** Position when the clock last stopped or was set. */
    private long basePositionMs;
    /** elapsedRealtime when the position started running. */
    private long runningSinceMs;
    /** Position up to which PCM has been output. */
    private long outputPositionMs;

    SimpleExoPlayer(LoadControl loadControl) {
        this.loadControl = loadControl;
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void setAudioTrackHook(AudioTrackHook hook) {
        this.hook = hook;
    }

    /** Audio only: video is not drawn. */
    public void setVideoSurfaceView(SurfaceView surfaceView) {
    }

    public void setVideoTextureView(TextureView textureView) {
    }

    public void prepare(final MediaSource mediaSource) {
        changeState(STATE_BUFFERING, playWhenReady);
        basePositionMs = 0;
        outputPositionMs = 0;
        handler.post(() -> {
            try {
                readWav(mediaSource.load());
            } catch (IOException e) {
                changeState(STATE_IDLE, playWhenReady);
                for (EventListener listener : listeners) {
                    listener.onPlayerError(new ExoPlaybackException(e));
                }
                return;
            }
            for (EventListener listener : listeners) {
                listener.onTimelineChanged(new Timeline(durationMs), null);
            }
            // LoadControl is asked only once here, with the whole duration given as buffered; if
            // it answers false the player stays BUFFERING, whereas ExoPlayer keeps asking as more
            // data loads.
            if (loadControl.shouldStartPlayback(durationMs * 1000, false)) {
                changeState(STATE_READY, playWhenReady);
            }
        });
    }

    private void readWav(byte[] wav) throws IOException {
        ByteBuffer buffer = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        if (wav.length < 12 || !"RIFF".equals(new String(wav, 0, 4, "US-ASCII"))
                || !"WAVE".equals(new String(wav, 8, 4, "US-ASCII"))) {
            throw new IOException("not a WAV file");
        }
        pcm = null;
        sampleRate = 0;
        for (int pos = 12; pos + 8 <= wav.length; ) {
            String id = new String(wav, pos, 4, "US-ASCII");
            int size = buffer.getInt(pos + 4);
            if ("fmt ".equals(id)) {
                channels = buffer.getShort(pos + 10);
                sampleRate = buffer.getInt(pos + 12);
                bitsPerSample = buffer.getShort(pos + 22);
            } else if ("data".equals(id)) {
                pcm = Arrays.copyOfRange(wav, pos + 8, Math.min(wav.length, pos + 8 + size));
            }
            pos += 8 + size + (size & 1);
        }
        if (pcm == null || sampleRate <= 0 || channels <= 0 || bitsPerSample <= 0) {
            throw new IOException("WAV file without PCM data");
        }
        durationMs = pcm.length / frameSize() * 1000L / sampleRate;
    }

    private int frameSize() {
        return channels * bitsPerSample / 8;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        changeState(state, playWhenReady);
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public int getPlaybackState() {
        return state;
    }

    public void seekTo(long positionMs) {
        basePositionMs = Math.max(0, Math.min(positionMs, durationMs));
        outputPositionMs = basePositionMs;
        runningSinceMs = SystemClock.elapsedRealtime();
        for (EventListener listener : listeners) {
            listener.onPositionDiscontinuity();
        }
    }

    public long getDuration() {
        return state == STATE_IDLE ? C.TIME_UNSET : durationMs;
    }

    public long getCurrentPosition() {
        if (!isRunning()) {
            return basePositionMs;
        }
        return Math.min(durationMs, basePositionMs + SystemClock.elapsedRealtime() - runningSinceMs);
    }

    public void stop() {
        changeState(STATE_IDLE, playWhenReady);
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
        listeners.clear();
        state = STATE_IDLE;
        if (audioTrack != null) {
            audioTrack.release();
            audioTrack = null;
        }
    }

    public void setVolume(float volume) {
        setVolume(volume, volume);
    }

    public void setVolume(float leftVolume, float rightVolume) {
        this.leftVolume = leftVolume;
        this.rightVolume = rightVolume;
    }

    public void setChannelMap(@C.ChannelMap int channelMap) {
        this.channelMap = channelMap;
    }

    private boolean isRunning() {
        return state == STATE_READY && playWhenReady;
    }

    private void changeState(int newState, boolean newPlayWhenReady) {
        basePositionMs = getCurrentPosition();
        handler.removeCallbacks(render);
        state = newState;
        playWhenReady = newPlayWhenReady;
        if (isRunning()) {
            runningSinceMs = SystemClock.elapsedRealtime();
            handler.postDelayed(render, RENDER_INTERVAL_MS);
        }
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }

    private void render() {
        long position = getCurrentPosition();
        output(outputPositionMs, position);
        outputPositionMs = position;
        if (position >= durationMs) {
            changeState(STATE_ENDED, playWhenReady);
        } else {
            handler.postDelayed(render, RENDER_INTERVAL_MS);
        }
    }

    private void output(long fromMs, long toMs) {
        int frame = frameSize();
        int from = (int) Math.min(pcm.length, fromMs * sampleRate / 1000 * frame);
        int to = (int) Math.min(pcm.length, toMs * sampleRate / 1000 * frame);
        if (to <= from) {
            return;
        }
        byte[] buffer = Arrays.copyOfRange(pcm, from, to);
        if (hook != null && hook.needIntercept()) {
            hook.write(buffer, 0, buffer.length);
            return;
        }
        // Volume and channel map are applied here only to 16-bit PCM, so 8-bit output is written
        // unscaled, whereas ExoPlayer's setVolume applies to all audio output.
        if (bitsPerSample == 16) {
            mix(buffer);
        }
        audioTrack().write(buffer, 0, buffer.length);
    }

    /** Applies the channel map and the volume to 16-bit PCM. */
    private void mix(byte[] buffer) {
        ByteBuffer samples = ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN);
        for (int pos = 0; pos + 2 * channels <= buffer.length; pos += 2 * channels) {
            if (channels == 1) {
                samples.putShort(pos, (short) (samples.getShort(pos) * leftVolume));
                continue;
            }
            short left = samples.getShort(pos);
            short right = samples.getShort(pos + 2);
            if (channelMap == C.CHANNEL_MAP_LEFT) {
                right = left;
            } else if (channelMap == C.CHANNEL_MAP_RIGHT) {
                left = right;
            }
            samples.putShort(pos, (short) (left * leftVolume));
            samples.putShort(pos + 2, (short) (right * rightVolume));
        }
    }

    private AudioTrack audioTrack() {
        if (audioTrack == null) {
            int channelMask = channels == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
            int encoding = bitsPerSample == 8 ? AudioFormat.ENCODING_PCM_8BIT : AudioFormat.ENCODING_PCM_16BIT;
            int bufferSize = Math.max(AudioTrack.getMinBufferSize(sampleRate, channelMask, encoding),
                    sampleRate * frameSize() / 10);
            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelMask, encoding,
                    bufferSize, AudioTrack.MODE_STREAM);
            audioTrack.play();
        }
        return audioTrack;
    }
}
