/*
 * Runs on the same 1920x1200 window and idle order as AgoreUtilTest but asserts nothing. Its
 * output is the log lines echoed to the console and, for each overlay child, the printed margins,
 * size and visibility.
 */
package org.cocos2dx.lua;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.cocos2dx.lua.agoreUtil.AGApplication;
import org.cocos2dx.lua.agoreUtil.AgoreUtil;
import org.cocos2dx.lua.agoreUtil.WorkerThread;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays the Lua side of one session: starts AppActivity as Android would, makes the bridge calls
 * a game's scripts make, and prints the overlay and what the stand-ins were told.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1200dp")
public class SessionExample {
    private WorkerThread worker;

    @Test
    public void session() {
        // Echoes every Log line, engine and Lua bridge ones included, to the console.
        ShadowLog.stream = System.out;
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        worker = ((AGApplication) activity.getApplication()).getWorkerThread();
        // The overlay is the content view's first child.
        FrameLayout layout = (FrameLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);

        // Channel room, local uid 7 at a design rect, with Lua function 1 for join events.
        AgoreUtil.joinChannel("room,7;320,180,320,180", 1);
        AgoreUtil.addRemoteVideo("42;960,540,320,180", 2);
        idle();
        // As AgoreUtilTest shows, this should reach Lua function 1 with "42".
        worker.eventHandler().onFirstRemoteVideoDecoded(42, 640, 360, 0);
        // At scale 1.5 with 60 pixels letterbox, 640x360 centred at 640,360 gives 960x540 at left
        // 960-480=480, top 60+540-270=330.
        AgoreUtil.setViewPositionAndSizeByUid("42;640,360,640,360", 3);
        // 4 is View.INVISIBLE's value, as 8 (View.GONE) hid a view in AgoreUtilTest.
        AgoreUtil.hideViewByUid("7,4", 4);
        AgoreUtil.optLocalAudioStream("7,1", 5);
        AgoreUtil.optRemoteVideoStream("42,1", 6);
        idle();
        for (int i = 0; i < layout.getChildCount(); i++) {
            View view = layout.getChildAt(i);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
            System.out.println("view " + i + ": left " + params.leftMargin + ", top " + params.topMargin + ", "
                    + params.width + "x" + params.height + ", visibility " + view.getVisibility());
        }
        // Views should print 0 after this, since leaving removed them all in AgoreUtilTest.
        AgoreUtil.leaveChannel("", 7);
        idle();
        System.out.println("views after leaving: " + layout.getChildCount());
    }

    /**
     * Main first to flush UI work that posts to the worker, then the worker, then main again for
     * what the worker posted back.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(worker.getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
