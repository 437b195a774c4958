/*
 * Drives the mediaPlayer bridge through ShadowMediaPlayer. Each test registers a duration and a
 * preparation delay for one URL, then calls initPlayer. It then checks the player state, the page
 * events loaded into the WebView and the toasts shown. The shadow works in milliseconds, and the
 * bridge reads durations and positions back in whole seconds.
 */
package tv.telvador;

import android.media.MediaPlayer;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import tv.telvador.manager.H5MediaPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class H5MediaPlayerTest extends AppTestBase {

    private static final String URL = "http://video.example/song.mp4";
    private H5MediaPlayer media;
    private MediaPlayer player;

    @Override
    protected void beforeStart() {
        // Set before the activity is built, so player ends up holding the last MediaPlayer
        // created, which is the one the bridge plays with.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = mediaPlayer);
    }

    private ShadowMediaPlayer shadow() {
        return Shadow.extract(player);
    }

    private void play(int durationMs, int preparationDelayMs) {
        // The MediaInfo must be registered for the URL before initPlayer, or the shadow has no
        // duration or delay for it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new MediaInfo(durationMs, preparationDelayMs));
        media = bridge("mediaPlayer");
        media.initPlayer(URL, 0, 0, 1280, 720, false);
        idle();
    }

    private void assertEvent(String event) {
        // Page events arrive as a javascript: URL that dispatches a keydown carrying the event
        // name.
        assertEquals("javascript:dispatchEvent(\"keydown\"," + event + ",\"null\",\"null\")", web.getLastLoadedUrl());
    }

    @Test
    public void mediaPlayerBridgePlaysPausesSeeksAndDestroys() {
        play(90_999, 0);
        assertEvent("STATE_PLAY_START");
        // 90,999 ms is truncated to 90 s.
        assertEquals(90, media.getMediaDuration());
        media.pause();
        idle();
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadow().getState());
        // seekTo takes seconds: a seek to 30 while paused reads back as 30 after resume.
        media.seekTo(30);
        media.resume();
        idle();
        assertEquals(ShadowMediaPlayer.State.STARTED, shadow().getState());
        assertEquals(30, media.getCurrentPlayTime());
        // Flag 0 sets the left volume to 0.
        media.toggleMuteFlag(0);
        idle();
        assertEquals(0f, shadow().getLeftVolume(), 0f);
        media.destroyPlayer();
        idle();
        assertEquals(ShadowMediaPlayer.State.IDLE, shadow().getState());
        assertEquals(0, media.getMediaDuration());
    }

    @Test
    public void secondInitWhileBusyIsRefused() {
        // A 1,000 ms preparation delay keeps the first init busy when the second one arrives.
        play(5000, 1000);
        media.initPlayer(URL, 0, 0, 1280, 720, false);
        idle();
        assertEquals("资源正在努力加载中，请稍后再试...", ShadowToast.getTextOfLatestToast());
        // The refused call loads nothing, so the last URL is still the home page.
        assertEquals(activity.getString(R.string.home_url), web.getLastLoadedUrl());
        idleFor(1000);
        assertEvent("STATE_PLAY_START");
    }

    @Test
    public void initOutsideIdleReports10002AndResets() {
        play(5000, 0);
        // The player is already playing, so this init comes outside the idle state:
        // ERROR_MEDIA_STATE is sent and the player is reset to IDLE, after which the next init
        // succeeds.
        media.initPlayer(URL, 0, 0, 1280, 720, false);
        idle();
        assertEvent("ERROR_MEDIA_STATE");
        assertEquals(ShadowMediaPlayer.State.IDLE, shadow().getState());
        media.initPlayer(URL, 0, 0, 1280, 720, false);
        idle();
        assertEvent("STATE_PLAY_START");
    }

    @Test
    public void completionReports802AndErrorReports10004BothResetting() {
        play(2000, 0);
        // 2,500 ms goes past the 2,000 ms end.
        idleFor(2500);
        assertEvent("EVENT_MEDIA_END");
        assertEquals(ShadowMediaPlayer.State.IDLE, shadow().getState());

        media.initPlayer(URL, 0, 0, 1280, 720, false);
        idle();
        // An injected error sends ERROR_CALLBACK and also resets the player.
        shadow().invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertEvent("ERROR_CALLBACK");
        assertEquals(ShadowMediaPlayer.State.IDLE, shadow().getState());
    }

    @Test
    public void volumeAndChannelFollowStereoLeftRight() {
        play(5000, 0);
        media.setVolume(80);
        idle();
        assertEquals(80, media.getVolume());
        String[] channels = {"Left", "Right", "Stereo"};
        // Volume 80 is 0.8 per side; the cycle runs Left, Right, Stereo, muting the side not in
        // use.
        float[][] volumes = {{0.8f, 0f}, {0f, 0.8f}, {0.8f, 0.8f}};
        for (int i = 0; i < 3; i++) {
            media.switchAudioChannel();
            idle();
            assertEquals(channels[i], media.getCurrentAudioChannel());
            assertEquals(volumes[i][0], shadow().getLeftVolume(), 0.001f);
            assertEquals(volumes[i][1], shadow().getRightVolume(), 0.001f);
        }
        // The fourth switch goes back to Left, and a later setVolume(40) keeps the right side
        // muted.
        media.switchAudioChannel();
        media.setVolume(40);
        idle();
        assertEquals(0f, shadow().getRightVolume(), 0f);
    }

    @Test
    public void durationAndPositionBeyondOneDayGiveZero() {
        // 90,000,000 ms is 25 hours and 87,000,000 ms is just over 24; both exceed one day
        // (86,400,000 ms), so each reads 0.
        play(90_000_000, 0);
        shadow().setCurrentPosition(87_000_000);
        assertEquals(0, media.getMediaDuration());
        assertEquals(0, media.getCurrentPlayTime());
    }

    @Test
    public void callbackMustBeDottedIdentifierAndResultIsEscaped() {
        media = bridge("mediaPlayer");
        // The quote, the percent sign and the newline are escaped as \', \x25 and \n.
        media.notifyWebPlayState(102, "it's 100%\n", "app.onResult");
        idle();
        assertEquals("javascript:app.onResult('it\\'s 100\\x25\\n')", web.getLastLoadedUrl());
        // alert(1)// is not a dotted identifier, so nothing is loaded and the last URL is still
        // the earlier call.
        media.notifyWebPlayState(102, "x", "alert(1)//");
        idle();
        assertTrue(web.getLastLoadedUrl().startsWith("javascript:app.onResult("));
    }
}
