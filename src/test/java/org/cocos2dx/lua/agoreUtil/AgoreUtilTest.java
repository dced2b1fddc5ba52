/*
 * Calls AgoreUtil's static entry points as the Lua bridge would and fires engine callbacks
 * straight into the worker's MyEngineEventHandler. It then checks the overlay FrameLayout and the
 * lines logged under the tags RtcEngine and Cocos2dxLuaJavaBridge. Each test starts a new
 * AppActivity and clears entries kept from earlier tests. Posted work runs with idle before
 * asserting. ShadowLog.clear marks where the lines a test looks at begin.
 */
package org.cocos2dx.lua.agoreUtil;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** AgoreUtil called as the Lua bridge and the engine call it, on a 1920x1200 window. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1200dp")
public class AgoreUtilTest {
    // Design 1280x720 on 1920x1200: left 720, top 465, 480x270.
    private static final String RECT = "640,360,320,180";
    // Left 240, top 735, 480x270.
    private static final String OTHER_RECT = "320,180,320,180";

    private AppActivity activity;
    private WorkerThread worker;
    private FrameLayout layout;

    @Before
    public void start() {
        // setup drives onCreate, so AgoreUtil.createInstance has run and the worker exists when
        // this returns.
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        worker = ((AGApplication) activity.getApplication()).getWorkerThread();
        // Video views are counted and measured as children of this first child of the content
        // view.
        layout = (FrameLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // The entries are static and outlive the previous test.
        AgoreUtil.removeAllVideo("", 0);
        // Runs what removeAllVideo posted, so each test begins with no views.
        idle();
    }

    /**
     * Main first for UI work that posts to the worker, then the worker, whose engine join posts
     * its success back to main, then main again to deliver that.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(worker.getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Local uid 7 at OTHER_RECT with join Lua function 3, remote 42 at RECT: two views after idle.
     */
    private void joinAndAddRemote() {
        AgoreUtil.joinChannel("room,7;" + OTHER_RECT, 3);
        AgoreUtil.addRemoteVideo("42;" + RECT, 0);
        idle();
    }

    /**
     * Message text of each line logged under the tag, in logging order.
     */
    private static List<String> log(String tag) {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            lines.add(item.msg);
        }
        return lines;
    }

    private static List<String> engine() {
        return log("RtcEngine");
    }

    private static List<String> lua() {
        return log("Cocos2dxLuaJavaBridge");
    }

    /** An entry for the uid exists when the engine is told to mute its audio. */
    private boolean hasEntry(String uid) {
        // Clearing first means only this call can match; no idle runs, so it is true only if the
        // mute reaches the engine within the call, and it leaves that uid's audio muted.
        ShadowLog.clear();
        AgoreUtil.optRemoteAudioStream(uid + ",1", 0);
        return engine().contains("muteRemoteAudioStream " + uid + " true");
    }

    private static void assertRect(View view, int left, int top, int width, int height) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        // Compared as one list, so a failure shows all four values together.
        assertEquals(Arrays.asList(left, top, width, height),
                Arrays.asList(params.leftMargin, params.topMargin, params.width, params.height));
    }

    @Test
    public void startLaysOverlayAndCreatesEngine() {
        assertTrue(worker.isAlive());
        assertTrue(engine().contains("create " + activity.getString(R.string.agora_app_id)));
        assertEquals(0, layout.getChildCount());
        // The expected numbers fit a scale of 1.5, the smaller of 1920/1280 and 1200/720, with 60
        // pixels above and below: 320x180 becomes 480x270, left 640*1.5-240=720, top
        // 60+(720-360)*1.5-135=465, y counted up from the bottom.
        assertArrayEquals(new int[]{720, 465, 480, 270}, AgoreUtil.getRealRect(RECT.split(",")));
    }

    @Test
    public void joinChannelShowsLocalVideoAndJoins() {
        // An empty channel name goes to the engine and into the config as "-1", and joining sends
        // both local mute flags, here false.
        AgoreUtil.joinChannel(",7;" + RECT, 3);
        idle();
        View first = layout.getChildAt(0);
        assertRect(first, 720, 465, 480, 270);
        assertTrue(engine().containsAll(Arrays.asList("setVideoProfile 0 false", "setupLocalVideo 7",
                "startPreview", "joinChannel null -1 null 7", "muteLocalVideoStream false", "muteLocalAudioStream false")));
        assertEquals("-1", worker.getEngineConfig().mChannel);

        // A second join replaces the local view rather than adding one, and takes the new rect and
        // channel.
        AgoreUtil.joinChannel("room,7;" + OTHER_RECT, 3);
        idle();
        assertEquals(1, layout.getChildCount());
        assertNotSame(first, layout.getChildAt(0));
        assertRect(layout.getChildAt(0), 240, 735, 480, 270);
        assertEquals("room", worker.getEngineConfig().mChannel);
    }

    @Test
    public void addRemoteVideoBindsSurfaceAtRect() {
        AgoreUtil.addRemoteVideo("42;" + RECT, 0);
        idle();
        assertRect(layout.getChildAt(0), 720, 465, 480, 270);
        // The log records only the canvas uid, 42.
        assertTrue(engine().contains("setupRemoteVideo 42"));
    }

    @Test
    public void hideViewByUidSetsVisibility() {
        AgoreUtil.addRemoteVideo("42;" + RECT, 0);
        idle();
        // The number after the uid becomes the view's visibility: 8 is View.GONE.
        AgoreUtil.hideViewByUid("42,8", 0);
        idle();
        assertEquals(View.GONE, layout.getChildAt(0).getVisibility());
    }

    @Test
    public void setViewPositionAndSizeMovesKnownViewOnly() {
        AgoreUtil.addRemoteVideo("42;" + RECT, 0);
        idle();
        AgoreUtil.setViewPositionAndSizeByUid("42;" + OTHER_RECT, 0);
        // 99 has no entry, so this must neither add a view nor move 42's.
        AgoreUtil.setViewPositionAndSizeByUid("99;" + RECT, 0);
        idle();
        assertEquals(1, layout.getChildCount());
        assertRect(layout.getChildAt(0), 240, 735, 480, 270);
    }

    @Test
    public void resetVideoRectRestoresCreatedRect() {
        AgoreUtil.addRemoteVideo("42;" + RECT, 0);
        idle();
        AgoreUtil.setViewPositionAndSizeByUid("42;" + OTHER_RECT, 0);
        // Reset returns to the rect given at creation, not the one set since.
        AgoreUtil.resetVideoRect("42", 0);
        idle();
        assertRect(layout.getChildAt(0), 720, 465, 480, 270);

        // Once the views are gone, resetting a known uid does not bring its view back.
        AgoreUtil.removeAllViews();
        AgoreUtil.resetVideoRect("42", 0);
        idle();
        assertEquals(0, layout.getChildCount());
    }

    @Test
    public void removeVideoByUidDropsViewAndEntry() {
        AgoreUtil.addRemoteVideo("42;" + RECT, 0);
        idle();
        AgoreUtil.removeVideoByUid("42", 0);
        idle();
        assertEquals(0, layout.getChildCount());
        // Checks the entry, not just the view, is gone.
        assertFalse(hasEntry("42"));
    }

    @Test
    public void removeAllVideoDropsViewsAndEntries() {
        joinAndAddRemote();
        AgoreUtil.removeAllVideo("", 0);
        idle();
        assertEquals(0, layout.getChildCount());
        assertFalse(hasEntry("42"));
    }

    @Test
    public void localMuteIsSentAndAppliedAgainOnJoin() {
        AgoreUtil.joinChannel("room,7;" + RECT, 3);
        idle();
        ShadowLog.clear();
        AgoreUtil.optLocalAudioStream("7,1", 0);
        AgoreUtil.optLocalVideoStream("7,1", 0);
        // Local mutes reach the engine within the call, with no idle, in call order.
        assertEquals(Arrays.asList("muteLocalAudioStream true", "muteLocalVideoStream true"), engine());

        ShadowLog.clear();
        // Joining again sends the stored flags, so local mutes hold across a rejoin.
        AgoreUtil.joinChannel("room,7;" + RECT, 3);
        idle();
        assertTrue(engine().containsAll(Arrays.asList("muteLocalAudioStream true", "muteLocalVideoStream true")));
    }

    @Test
    public void remoteMuteIsSentForKnownUidOnly() {
        AgoreUtil.addRemoteVideo("42;" + RECT, 0);
        idle();
        ShadowLog.clear();
        AgoreUtil.optRemoteAudioStream("42,1", 0);
        AgoreUtil.optRemoteVideoStream("42,1", 0);
        AgoreUtil.optRemoteAudioStream("99,1", 0);
        AgoreUtil.optRemoteVideoStream("99,1", 0);
        idle();
        // 99 has no entry, so only 42's two mutes reach the engine.
        assertEquals(Arrays.asList("muteRemoteAudioStream 42 true", "muteRemoteVideoStream 42 true"), engine());
    }

    @Test
    public void optAllRemoteVideoStreamMutesByDefault() {
        ShadowLog.clear();
        AgoreUtil.optAllRemoteVideoStream("0", 0);
        AgoreUtil.optAllRemoteVideoStream("", 0);
        idle();
        // "0" unmutes; an empty argument mutes.
        assertEquals(Arrays.asList("muteAllRemoteVideoStreams false", "muteAllRemoteVideoStreams true"), engine());
    }

    @Test
    public void videoAndAudioSwitchesReachEngine() {
        ShadowLog.clear();
        AgoreUtil.enableVideo("", 0);
        AgoreUtil.disableVideo("", 0);
        AgoreUtil.enableAudio("", 0);
        AgoreUtil.disableAudio("", 0);
        // These reach the engine within each call, in call order.
        assertEquals(Arrays.asList("enableVideo", "disableVideo", "enableAudio", "disableAudio"), engine());
    }

    @Test
    public void leaveChannelTearsDownButKeepsEntries() {
        joinAndAddRemote();
        ShadowLog.clear();
        AgoreUtil.leaveChannel("", 0);
        idle();
        assertEquals(0, layout.getChildCount());
        assertTrue(engine().containsAll(Arrays.asList("leaveChannel", "enableVideo", "stopPreview")));
        assertNull(worker.getEngineConfig().mChannel);
        // The leave also releases Lua function 3, the one given at join.
        assertEquals(Arrays.asList("releaseLuaFunction 3"), lua());

        // With function 3 released, a first frame after leaving calls no Lua function, yet 42's
        // entry outlives the leave.
        worker.eventHandler().onFirstRemoteVideoDecoded(42, 640, 360, 0);
        idle();
        assertEquals(1, lua().size());
        assertTrue(hasEntry("42"));
    }

    @Test
    public void firstRemoteFrameCallsJoinsLuaFunction() {
        AgoreUtil.joinChannel("room,7;" + RECT, 3);
        idle();
        worker.eventHandler().onFirstRemoteVideoDecoded(42, 640, 360, 0);
        idle();
        // The uid reaches the join's function 3 as a string.
        assertEquals(Arrays.asList("callLuaFunctionWithString 3 42"), lua());
    }

    @Test
    public void userOfflineRemovesViewAndEntry() {
        joinAndAddRemote();
        worker.eventHandler().onUserOffline(42, 0);
        idle();
        // Only 42's view goes; the local view stays, so one child remains.
        assertEquals(1, layout.getChildCount());
        assertFalse(hasEntry("42"));
    }

    @Test
    public void remoteVideoMuteHidesViewUnlessMutedFromLua() {
        joinAndAddRemote();
        View remote = layout.getChildAt(0);
        // A mute from the engine makes the view INVISIBLE, not GONE, and unmuting shows it again.
        worker.eventHandler().onUserMuteVideo(42, true);
        idle();
        assertEquals(View.INVISIBLE, remote.getVisibility());
        worker.eventHandler().onUserMuteVideo(42, false);
        idle();
        assertEquals(View.VISIBLE, remote.getVisibility());

        // Once Lua has muted 42's video, the engine's mute no longer hides the view.
        AgoreUtil.optRemoteVideoStream("42,1", 0);
        worker.eventHandler().onUserMuteVideo(42, true);
        idle();
        assertEquals(View.VISIBLE, remote.getVisibility());
    }

    @Test
    public void remoteAudioMuteMakesEntryAndMutes() {
        AgoreUtil.joinChannel("room,7;" + RECT, 3);
        idle();
        // For uid 55, which has no entry, this makes one and mutes that uid on the engine.
        worker.eventHandler().onUserMuteAudio(55, true);
        idle();
        assertTrue(engine().contains("muteRemoteAudioStream 55 true"));
        assertTrue(hasEntry("55"));

        AgoreUtil.addRemoteVideo("42;" + RECT, 0);
        idle();
        AgoreUtil.setViewPositionAndSizeByUid("42;" + OTHER_RECT, 0);
        // The audio mute must not replace the rect 42 was created with, so reset still gives 720,
        // 465.
        worker.eventHandler().onUserMuteAudio(42, true);
        AgoreUtil.resetVideoRect("42", 0);
        idle();
        assertRect(layout.getChildAt(0), 720, 465, 480, 270);
    }

    @Test
    public void connectionLostLeavesAndTellsLua() {
        joinAndAddRemote();
        // Function 9 is the one told of a forced quit.
        AgoreUtil.bindAgoraFoeceQuit(9);
        ShadowLog.clear();
        worker.eventHandler().onConnectionLost();
        idle();
        assertEquals(0, layout.getChildCount());
        assertTrue(engine().containsAll(Arrays.asList("leaveChannel", "stopPreview", "muteAllRemoteAudioStreams true")));
        // Only "1" on function 9: unlike leaveChannel, this path does not release the join's
        // function 3.
        assertEquals(Arrays.asList("callLuaFunctionWithString 9 1"), lua());
        assertEquals("性能或网络瓶颈，当前无法视频！", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
    }

    @Test
    public void joinSuccessPrintsUnsignedUid() {
        AgoreUtil.joinChannel("room,7;" + RECT, 3);
        idle();
        PrintStream original = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Swapped to capture the print; restored in finally so later tests still print even if the
        // callback throws.
        System.setOut(new PrintStream(out, true));
        try {
            // Uid -1 is 0xFFFFFFFF in 32 bits, which read unsigned is 4294967295.
            worker.eventHandler().onJoinChannelSuccess("room", -1, 12);
        } finally {
            System.setOut(original);
        }
        assertTrue(out.toString().contains("onJoinChannelSuccess room 4294967295 12"));
    }
}
