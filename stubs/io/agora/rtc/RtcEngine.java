// Stand-in for Agora's RTC engine, which needs Agora's servers, a camera and native libraries.
// create keeps the event handler and CreateRendererView makes a plain SurfaceView; every call but
// CreateRendererView logs (tag RtcEngine) its name and arguments, and joinChannel then answers
// onJoinChannelSuccess on the main thread as the server would.
package io.agora.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.SurfaceView;

import io.agora.rtc.video.VideoCanvas;

public class RtcEngine {
    private final IRtcEngineEventHandler mHandler;

    private RtcEngine(IRtcEngineEventHandler handler) {
        mHandler = handler;
    }

    /**
     * Only logs and keeps the handler; Agora's create loads native code and throws an Exception
     * when it fails.
     */
    public static RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        log("create", appId);
        return new RtcEngine(handler);
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    private static void log(String name, Object... args) {
        StringBuilder line = new StringBuilder(name);
        for (Object arg : args) {
            line.append(' ').append(arg instanceof VideoCanvas ? ((VideoCanvas) arg).uid : arg);
        }
        Log.i("RtcEngine", line.toString());
    }

    /**
     * Always succeeds, answering on the main thread with elapsed 0; Agora's engine reports the
     * join later from its own callback thread and can report an error instead.
     */
    public void joinChannel(String token, final String channelName, String optionalInfo, final int uid) {
        log("joinChannel", token, channelName, optionalInfo, uid);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mHandler.onJoinChannelSuccess(channelName, uid, 0);
            }
        });
    }

    public void leaveChannel() { log("leaveChannel"); }
    public void setVideoProfile(int profile, boolean swapWidthAndHeight) { log("setVideoProfile", profile, swapWidthAndHeight); }
    public void setupLocalVideo(VideoCanvas local) { log("setupLocalVideo", local); }
    public void setupRemoteVideo(VideoCanvas remote) { log("setupRemoteVideo", remote); }
    public void startPreview() { log("startPreview"); }
    public void stopPreview() { log("stopPreview"); }
    public void enableVideo() { log("enableVideo"); }
    public void disableVideo() { log("disableVideo"); }
    public void enableAudio() { log("enableAudio"); }
    public void disableAudio() { log("disableAudio"); }
    public void muteLocalAudioStream(boolean muted) { log("muteLocalAudioStream", muted); }
    public void muteLocalVideoStream(boolean muted) { log("muteLocalVideoStream", muted); }
    public void muteRemoteAudioStream(int uid, boolean muted) { log("muteRemoteAudioStream", uid, muted); }
    public void muteRemoteVideoStream(int uid, boolean muted) { log("muteRemoteVideoStream", uid, muted); }
    public void muteAllRemoteAudioStreams(boolean muted) { log("muteAllRemoteAudioStreams", muted); }
    public void muteAllRemoteVideoStreams(boolean muted) { log("muteAllRemoteVideoStreams", muted); }
}
