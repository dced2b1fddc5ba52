// Stand-in for Agora's engine event handler: the callbacks the project overrides, which the
// engine (here a run or a test, as the engine would) calls, and the types AgoreUtil names.
package io.agora.rtc;

public abstract class IRtcEngineEventHandler {
    public static class AudioVolumeInfo {
        public int uid;
    }

    public static class RemoteVideoStats {
    }

    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {}
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {}
    public void onUserOffline(int uid, int reason) {}
    public void onUserMuteVideo(int uid, boolean muted) {}
    public void onUserMuteAudio(int uid, boolean muted) {}
    public void onConnectionLost() {}
}
