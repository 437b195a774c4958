/*
 * Wraps an ExoPlayer SimpleExoPlayer behind the MCPlayer interface and turns ExoPlayer's playback
 * callbacks into IStateChangedListener events. The constructor builds the shared pieces once:
 * renderers factory, track selector, data source factory and extractor factory. play() creates the
 * player lazily, registers this object as its listener, applies any stored audio hook and video
 * view, then prepares a new media source and starts it. stop() releases the player and drops it,
 * so the next play() builds a fresh player from the same factories. The isFirst flag links play(),
 * stop() and the state callback so onPlayerPrepared fires once per stretch of playback.
 */
package com.gcssloop.mcplayer;

import android.content.Context;
import android.net.Uri;
import android.view.SurfaceView;
import android.view.TextureView;

import com.gcssloop.mcplayer.port.IStateChangedListener;
import com.gcssloop.mcplayer.port.MCPlayer;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.audio.AudioTrackHook;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

/**
 * <p>Title: 通用播放器框架（ExoPlayer实现）
 */
public class McExoPlayer implements MCPlayer, ExoPlayer.EventListener {

    private static final String TAG = "McExoPlayer";
    private Context mContext;
    private SimpleExoPlayer mPlayer;
    private SurfaceView mSurfaceView;
    private TextureView mTextureView;
    private IStateChangedListener mStateChangedListener;
    /**
     * True from play(), IDLE or ENDED until the next READY that has a listener present; this keeps
     * onPlayerPrepared from firing again after a rebuffer.
     */
    private boolean isFirst;


    /**
     * Read only when play() creates a player, so replacing it while a player exists takes effect
     * only after stop() has dropped that player.
     */
    private DefaultRenderersFactory mRenderersFactory;

    private TrackSelector mTrackSelector;
    private DataSource.Factory mFactory;
    private ExtractorsFactory mExtFactory;

    /**
     * Stored so a hook set before the player exists can be applied when play() creates one; null
     * means no hook.
     */
    private AudioTrackHook mAudioTrackHook = null;

    public McExoPlayer(Context context) {
        this(context, null);
    }

    /**
     * A null renderersFactory falls back to a DefaultRenderersFactory built from the same context.
     */
    public McExoPlayer(Context context, DefaultRenderersFactory renderersFactory) {
        isFirst = true;
        mContext = context;
        setRenderersFactory(context,renderersFactory);
        init();
    }

    public void setRenderersFactory(Context context,DefaultRenderersFactory renderersFactory) {
        if(renderersFactory != null){
            mRenderersFactory = renderersFactory;
        }else {
            mRenderersFactory = new DefaultRenderersFactory(context);
        }
    }

    /**
     * One bandwidth meter feeds both adaptive track selection and the data source factory, so
     * bandwidth measured while loading informs which track is chosen; every later play() reuses
     * these objects.
     */
    private void init() {
        // 1.创建BandwidthMeter
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        // 2.创建TrackSelection
        TrackSelection.Factory videoTrackSelectionFactory =
                new AdaptiveTrackSelection.Factory(bandwidthMeter);
        // 3.创建TrackSelector
        mTrackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
        // 4.创建Factory、ExtractorsFactory
        mFactory = new DefaultDataSourceFactory(mContext,
                Util.getUserAgent(mContext, "ExoPlayer"), bandwidthMeter);
        mExtFactory = new DefaultExtractorsFactory();
    }

    @Override
    public void setSurfaceView(SurfaceView surfaceView) {
        // The two views exclude each other: setting one clears the other, so setVideoSurface
        // attaches only the most recent choice.
        this.mSurfaceView = surfaceView;
        this.mTextureView = null;
        if (mPlayer != null) {
            mPlayer.setVideoSurfaceView(mSurfaceView);
        }
    }

    public void setTextureView(TextureView textureView) {
        this.mTextureView = textureView;
        this.mSurfaceView = null;
        if (mPlayer != null) {
            mPlayer.setVideoTextureView(mTextureView);
        }
    }

    /**
     * Needed because a player built in play() knows nothing of views set earlier; TextureView
     * takes precedence, and with neither view set both outputs are cleared.
     */
    private void setVideoSurface() {
        if (mPlayer != null) {
            if (mTextureView != null) {
                mPlayer.setVideoTextureView(mTextureView);
            } else if (mSurfaceView != null) {
                mPlayer.setVideoSurfaceView(mSurfaceView);
            } else {
                mPlayer.setVideoSurfaceView(null);
                mPlayer.setVideoTextureView(null);
            }
        }
    }

    @Override
    public void play(String url) {
        // Reset so the new source reports onPlayerPrepared on its first READY, even if the
        // previous source was mid-playback.
        isFirst = true;
        // 5.创建播放器,LoadControl

        if (mPlayer == null) {
            // Built only on the first call or after stop(); a repeated play() reuses the player
            // and only prepares a new source on it.
            mPlayer = ExoPlayerFactory.newSimpleInstance(mRenderersFactory, mTrackSelector,
                    new TvLoadControl());
            mPlayer.addListener(this);
        }

        // Applied on each play so a hook stored before the player existed still reaches it.
        if (null != mAudioTrackHook) {
            mPlayer.setAudioTrackHook(mAudioTrackHook);
        }

        // 6.创建ExtractorMediaSource
        Uri video = Uri.parse(url);
        final MediaSource mediaSource =
                new ExtractorMediaSource(video, mFactory, mExtFactory, null, null);

        // Attaches the stored view before prepare, so the newly prepared source renders into it.
        setVideoSurface();

        // 7.将视频源装入播放器
        mPlayer.prepare(mediaSource);
        // Playback starts on its own once buffered: the listener sees onPlayerLoading, then
        // onPlayerPrepared and onPlayerPlaying.
        mPlayer.setPlayWhenReady(true);
    }

    @Override
    public void pause() {
        if (mPlayer != null) {
            mPlayer.setPlayWhenReady(false);
        }
    }

    @Override
    public void resume() {
        if (mPlayer != null) {
            mPlayer.setPlayWhenReady(true);
        }
    }

    @Override
    public void stop() {
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
            // Called directly because the player has just been released; the IDLE branch resets
            // isFirst without waiting for any callback.
            onPlayerStateChanged(false, ExoPlayer.STATE_IDLE);
            mPlayer = null;
        }
        // The listener hears onPlayerStop even when no player existed.
        if (mStateChangedListener != null) {
            mStateChangedListener.onPlayerStop();
        }
    }

    @Override
    public void setVolume(float volume) {
        if (mPlayer != null) {
            mPlayer.setVolume(volume);
        }
    }

    @Override
    public boolean setVolume(float leftVolume, float rightVolume) {
        // Returns false without storing the values when no player exists, and a later play() does
        // not restore them; setChannelMap below behaves the same way.
        if (mPlayer != null) {
            mPlayer.setVolume(leftVolume, rightVolume);
            return true;
        }
        return false;
    }

    @Override
    public boolean setChannelMap(@C.ChannelMap int channelMap) {
        if (mPlayer != null) {
            mPlayer.setChannelMap(channelMap);
            return true;
        }
        return false;
    }

    @Override
    public void seekTo(long timeMs) {
        if (mPlayer != null) {
            mPlayer.seekTo(timeMs);
        }
    }

    @Override
    public long getDuration() {
        // Gives 0 without a player; with one, ExoPlayer may return C.TIME_UNSET until the duration
        // is known.
        return mPlayer == null ? 0 : mPlayer.getDuration();
    }

    @Override
    public long getCurrentPosition() {
        return mPlayer == null ? 0 : mPlayer.getCurrentPosition();
    }

    @Override
    public boolean isPlaying() {
        // Counts STATE_BUFFERING as playing when playWhenReady is set, so once prepare() starts
        // loading this already reports true; STATE_IDLE, as after an error, counts as neither.
        // isPaused below mirrors the same state set with the flag inverted.
        return mPlayer != null && (mPlayer.getPlaybackState() == ExoPlayer.STATE_READY
                || mPlayer.getPlaybackState() == ExoPlayer.STATE_BUFFERING)
                && mPlayer.getPlayWhenReady();
    }

    @Override
    public boolean isPaused() {
        return mPlayer != null && (mPlayer.getPlaybackState() == ExoPlayer.STATE_READY
                || mPlayer.getPlaybackState() == ExoPlayer.STATE_BUFFERING)
                && !mPlayer.getPlayWhenReady();
    }

    @Override
    public boolean setAudioTrackHook(AudioTrackHook audioTrackHook) {
        // Stored before it is applied, so it survives stop() and reaches the next player; the
        // return value is always true.
        this.mAudioTrackHook = audioTrackHook;
        if (mPlayer != null) {
            mPlayer.setAudioTrackHook(audioTrackHook);
        }
        return true;
    }

    @Override
    public boolean isSupportMultiChannelVolume() {
        // Reports true even when no player exists, though setVolume(left, right) then returns
        // false.
        return true;
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {
        // Reads only the first period; a duration of 0 or less, including ExoPlayer's negative
        // unknown value, is not forwarded.
        if (timeline.getPeriodCount() > 0 && mStateChangedListener != null) {
            long durationMs = timeline
                    .getPeriod(0, new Timeline.Period())
                    .getDurationMs();
            if (durationMs > 0)
                mStateChangedListener.onPlayerTimeLineChanged(durationMs);
        }
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
    }

    /**
     * Also called by stop(). Example: play() leads to BUFFERING, giving onPlayerLoading, then
     * READY, giving onPlayerPrepared and onPlayerPlaying; a later rebuffer then READY gives only
     * onPlayerPlaying, because isFirst is now false.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int state) {
        switch (state) {
            case ExoPlayer.STATE_IDLE:
                isFirst = true;
                break;
            case ExoPlayer.STATE_BUFFERING:
                if (mStateChangedListener != null) {
                    mStateChangedListener.onPlayerLoading();
                }
                break;
            case ExoPlayer.STATE_READY:
                if (mStateChangedListener != null) {
                    // isFirst is cleared only when a listener is present, so a listener set late
                    // still gets onPlayerPrepared on the next READY.
                    if (isFirst) {
                        mStateChangedListener.onPlayerPrepared();
                        isFirst = false;
                    }

                    if (playWhenReady) {
                        mStateChangedListener.onPlayerPlaying();
                    } else {
                        mStateChangedListener.onPlayerPaused();
                    }
                }
                break;
            case ExoPlayer.STATE_ENDED:
                // Reset so that after the media ends, the next READY, for example after seeking
                // back, reports onPlayerPrepared again.
                isFirst = true;
                if (mStateChangedListener != null) {
                    mStateChangedListener.onPlayerComplete();
                }
                break;
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException e) {
        // Only forwards the error; the player is neither stopped nor released here, so the caller
        // decides whether to call stop() or play() again.
        if (mStateChangedListener != null) {
            mStateChangedListener.onPlayerError(e);
        }
    }

    @Override
    public void onPositionDiscontinuity() {

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void setStateChangedListener(IStateChangedListener listener) {
        // Replaces any earlier listener; null silences all events, since each dispatch checks for
        // it.
        this.mStateChangedListener = listener;
    }
}
