/*
 * Exercises the exoPlayer bridge and the two ExoPlayer wrappers on Robolectric, using WAV files
 * written to a temporary folder. A listener on ShadowAudioTrack records every stereo sample pair
 * written to audio output. Tests can therefore check what is actually heard after changes to
 * volume, channel map or track. Timing checks rely on idleFor advancing the main looper clock, and
 * the bridge reports time and duration in whole seconds.
 */
package tv.telvador;

import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.gcssloop.mcplayer.McExoPlayer;
import com.gcssloop.mcplayer.port.SimpleStateChangedListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import tv.telvador.player.AudioExoPlayer;
import tv.telvador.player.BasePlaybackManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ExoPlaybackTest extends AppTestBase {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /** Every (left, right) sample pair written to an AudioTrack. */
    private final Set<String> heard = new TreeSet<>();
    private final ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> {
        // Each 4-byte frame is read as two little-endian 16-bit samples, left then right; the i +
        // 4 bound skips a trailing partial frame. A set of strings keeps only distinct pairs, so a
        // constant tone gives one entry such as "1000/2000".
        ByteBuffer b = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i + 4 <= data.length; i += 4) {
            heard.add(b.getShort(i) + "/" + b.getShort(i + 2));
        }
    };
    private BasePlaybackManager exo;
    private File song;

    @Before
    public void setUp() throws Exception {
        ShadowAudioTrack.addAudioDataListener(listener);
        exo = bridge("exoPlayer");
        // Judging by the assertions, a 3,000 ms file whose left samples are 1000 and right samples
        // 2000.
        song = Wav.write(dir.getRoot(), "song.wav", 3000, 1000, 2000);
    }

    @After
    public void tearDown() {
        ShadowAudioTrack.removeAudioDataListener(listener);
    }

    /**
     * Clears earlier samples, so the copy holds only what was written while the looper advanced by
     * ms.
     */
    private Set<String> heardDuring(long ms) {
        heard.clear();
        idleFor(ms);
        return new TreeSet<>(heard);
    }

    @Test
    public void exoPlayerBridgePlaysSeeksClampedAndReportsOnlyWhilePlayingOrPaused() {
        // Before initPlayer there is nothing to report, so the duration reads 0.
        assertEquals(0, exo.getMediaDuration());
        exo.initPlayer(song.getPath(), 0, 0, 0, 0, false);
        idle();
        assertEquals(3, exo.getMediaDuration());
        idleFor(1000);
        assertEquals(1, exo.getCurrentPlayTime());
        // Fast-forwarding 5 s from 1 s would go past the 3 s end, so the position is clamped to 3;
        // seekTo(-4) is clamped to 0 in the same way.
        exo.fastforward(5);
        assertEquals(3, exo.getCurrentPlayTime());
        exo.seekTo(-4);
        assertEquals(0, exo.getCurrentPlayTime());

        exo.pause();
        idleFor(1000);
        // While paused, a second passes but the position stays at 0.
        assertEquals(0, exo.getCurrentPlayTime());
        assertEquals(3, exo.getMediaDuration());
        exo.togglePlayPause();
        idleFor(2000);
        assertEquals(2, exo.getCurrentPlayTime());

        // Playback resumed at 0 and reached 2 s; two more seconds go past the 3 s end, and once it
        // has ended both getters report 0.
        idleFor(2000);
        assertEquals("ended: neither playing nor paused", 0, exo.getMediaDuration());
        assertEquals(0, exo.getCurrentPlayTime());
        exo.playFromStart();
        idle();
        assertEquals(3, exo.getMediaDuration());

        exo.release();
        idle();
        assertEquals(0, exo.getCurrentPlayTime());
    }

    @Test
    public void exoPlayerNotifiesThePage() {
        // Codes map to page events: 2 to EVENT_MEDIA_END and 101 to EVENT_SERVER_START. Code -1
        // shows a toast instead. Code 102 calls the named page function with the result, with its
        // quote escaped.
        exo.notifyWebPlayState(2);
        assertEquals("javascript:dispatchEvent(\"keydown\",EVENT_MEDIA_END,\"null\",\"null\")", web.getLastLoadedUrl());
        exo.notifyWebPlayState(101);
        assertEquals("javascript:dispatchEvent(\"keydown\",EVENT_SERVER_START,\"null\",\"null\")", web.getLastLoadedUrl());
        exo.notifyWebPlayState(-1);
        assertEquals("播放出现未知错误，请重新播放！", ShadowToast.getTextOfLatestToast());
        exo.notifyWebPlayState(102, "a'b", "page.cb");
        idle();
        assertEquals("javascript:page.cb('a\\'b')", web.getLastLoadedUrl());
    }

    @Test
    public void volumeAndChannelMapShapeWhatIsHeard() {
        exo.initPlayer(song.getPath(), 0, 0, 0, 0, false);
        idle();
        assertEquals(Set.of("1000/2000"), heardDuring(300));
        // A volume of 0.5 halves both samples: 1000/2000 becomes 500/1000.
        exo.setVolume(0.5f);
        assertEquals(Set.of("500/1000"), heardDuring(300));
        // The first switch gives Left, which puts the halved left sample on both sides (500/500);
        // the next gives Right, where 2000 halved is 1000 on both sides.
        exo.switchAudioChannel();
        assertEquals("Left", exo.getCurrentAudioChannel());
        assertEquals(Set.of("500/500"), heardDuring(300));
        exo.switchAudioChannel();
        assertEquals("Right", exo.getCurrentAudioChannel());
        assertEquals(Set.of("1000/1000"), heardDuring(300));
    }

    @Test
    public void surfaceGoesBelowThePageAndChangeWindowsOnlyMovesIt() {
        // The WebView's parent is the activity's FrameLayout, where the player adds its
        // SurfaceView.
        FrameLayout layout = (FrameLayout) webView.getParent();
        exo.initPlayer(song.getPath(), 0, 0, 0, 0, false);
        idle();
        // Index 0 puts the surface beneath the WebView, so the page is drawn over the video.
        assertTrue("full screen first", layout.getChildAt(0) instanceof SurfaceView);
        assertEquals(FrameLayout.LayoutParams.MATCH_PARENT, layout.getChildAt(0).getLayoutParams().width);
        exo.switchAudioChannel();
        idleFor(1000);
        // Moves the surface to 640x360 at (100, 50) without adding a second view, restarting
        // playback or resetting the channel: after 1 s the position is still 1 and the channel is
        // still Left.
        exo.changeWindows(100, 50, 640, 360);
        idle();
        assertEquals(2, layout.getChildCount());
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) layout.getChildAt(0).getLayoutParams();
        assertEquals(100, lp.leftMargin);
        assertEquals(50, lp.topMargin);
        assertEquals(640, lp.width);
        assertEquals(360, lp.height);
        assertEquals("not played again", 1, exo.getCurrentPlayTime());
        assertEquals("Left", exo.getCurrentAudioChannel());
        // All zeros bring back the full-screen size.
        exo.changeWindows(0, 0, 0, 0);
        idle();
        assertEquals(FrameLayout.LayoutParams.MATCH_PARENT, layout.getChildAt(0).getLayoutParams().height);
    }

    @Test
    public void dualModeHooksLetThroughOnePlayerAtATime() throws Exception {
        // Two files that differ only in sample value, so the heard set shows which one is audible.
        File acc = Wav.write(dir.getRoot(), "acc.wav", 3000, 1000, 1000);
        File ori = Wav.write(dir.getRoot(), "ori.wav", 3000, 3000, 3000);
        AudioExoPlayer player = new AudioExoPlayer(activity);
        // Two paths put the player in dual mode, and only the first is audible at the start.
        player.play(acc.getPath(), ori.getPath());
        idle();
        assertTrue(player.isAudioPlayMode());
        assertEquals(Set.of("1000/1000"), heardDuring(300));
        // In dual mode, map 2 returns false and makes the second file audible (3000/3000); map 1
        // makes the first file audible again.
        assertFalse(player.setChannelMap(2));
        assertEquals(Set.of("3000/3000"), heardDuring(300));
        player.setChannelMap(1);
        assertEquals(Set.of("1000/1000"), heardDuring(300));
        player.setChannelMap(2);

        // A single-path play stops the second file, and only song.wav's 1000/2000 is heard.
        player.play(song.getPath());
        idle();
        assertEquals("the original track stops", Set.of("1000/2000"), heardDuring(300));
        // Here the map applies to the channels and returns true: map 2 puts the right sample on
        // both sides, giving 2000/2000.
        assertTrue("single mode passes the map on", player.setChannelMap(2));
        assertEquals(Set.of("2000/2000"), heardDuring(300));
    }

    @Test
    public void mcExoPlayerReportsPreparedOnlyOnFirstReadyAfterPlayIdleOrEnd() {
        List<String> events = new ArrayList<>();
        // The listener records three kinds of callback in order, so the test can check which ones
        // fire and how often.
        McExoPlayer player = new McExoPlayer(activity);
        player.setStateChangedListener(new SimpleStateChangedListener() {
            @Override
            public void onPlayerPrepared() {
                events.add("prepared");
            }

            @Override
            public void onPlayerTimeLineChanged(long timeline) {
                events.add("timeline " + timeline);
            }

            @Override
            public void onPlayerComplete() {
                events.add("complete");
            }
        });
        player.play(song.getPath());
        idle();
        assertTrue(player.isPlaying());
        player.pause();
        assertTrue(player.isPaused());
        assertFalse(player.isPlaying());
        player.resume();
        // After seeking to 2,500 ms, the 3,000 ms file ends within the next 1,000 ms. Pause and
        // resume add no second prepared event, and the timeline event comes before prepared.
        player.seekTo(2500);
        idleFor(1000);
        assertEquals(List.of("timeline 3000", "prepared", "complete"), events);
        // After completion the player is neither playing nor paused.
        assertFalse(player.isPlaying() || player.isPaused());

        // Playing again after the end reports the timeline and prepared once more.
        player.play(song.getPath());
        idle();
        assertEquals(List.of("timeline 3000", "prepared", "complete", "timeline 3000", "prepared"), events);
    }
}
