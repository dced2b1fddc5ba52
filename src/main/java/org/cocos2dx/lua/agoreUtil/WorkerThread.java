/*
 * Owns the engine and a HandlerThread whose queue runs its engine tasks one at a time, in posting
 * order. configEngine, preview, joinChannel and leaveChannel return at once, and their work runs
 * later on this thread. EngineConfig is written there too, after the engine call. Engine callbacks
 * go to the MyEngineEventHandler, which is made with the worker.
 */
package org.cocos2dx.lua.agoreUtil;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.SurfaceView;

import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

/** The thread whose message queue runs the engine calls that AgoreUtil makes through it. */
public class WorkerThread extends HandlerThread {
    /**
     * Built before the engine because the constructor hands it to create.
     */
    private final MyEngineEventHandler mEngineEventHandler = new MyEngineEventHandler();
    private final EngineConfig mEngineConfig = new EngineConfig();
    /**
     * Made in the constructor, so on the caller's thread, not on the worker.
     */
    private final RtcEngine mRtcEngine;

    public WorkerThread(Context context) {
        super("WorkerThread");
        // Reads AgoreUtil.agoraKey now, so the key must be set before the worker is constructed.
        mRtcEngine = RtcEngine.create(context, AgoreUtil.agoraKey, mEngineEventHandler);
    }

    private void post(Runnable task) {
        // getLooper waits for a started thread's looper, but gives null before start() or after
        // quitting, so start must come first; AGApplication.initWorkerThread does that.
        new Handler(getLooper()).post(task);
    }

    /** The encryption arguments are not used. */
    public final void configEngine(final int videoProfile, String encryptionKey, String encryptionMode) {
        post(new Runnable() {
            @Override
            public void run() {
                // false keeps the profile's width and height unswapped.
                mRtcEngine.setVideoProfile(videoProfile, false);
            }
        });
    }

    public final void preview(final boolean start, final SurfaceView view, final int uid) {
        post(new Runnable() {
            @Override
            public void run() {
                if (start) {
                    mRtcEngine.setupLocalVideo(new VideoCanvas(view, 1, uid));
                    mRtcEngine.startPreview();
                } else {
                    mRtcEngine.stopPreview();
                }
            }
        });
    }

    public final void joinChannel(final String channel, final int uid) {
        post(new Runnable() {
            @Override
            public void run() {
                // Token and optional info are null; the config is written after the call, so it
                // reflects the last join that has run, not the last one queued.
                mRtcEngine.joinChannel(null, channel, null, uid);
                mEngineConfig.mChannel = channel;
                mEngineConfig.mUid = uid;
            }
        });
    }

    /**
     * The channel argument is not read; reset clears only the channel, so mUid keeps the last
     * joined uid.
     */
    public final void leaveChannel(String channel) {
        post(new Runnable() {
            @Override
            public void run() {
                mRtcEngine.leaveChannel();
                mEngineConfig.reset();
            }
        });
    }

    /**
     * Calls made on the returned engine run on the caller's thread, not behind queued tasks.
     */
    public RtcEngine getRtcEngine() {
        return mRtcEngine;
    }

    public final EngineConfig getEngineConfig() {
        return mEngineConfig;
    }

    public MyEngineEventHandler eventHandler() {
        return mEngineEventHandler;
    }
}
