package org.cocos2dx.lua.agoreUtil;

import android.view.SurfaceView;

/** One user's view, the rect it was created with and the mute flags set from Lua. */
public class UserStatusData {
    public SurfaceView mView;
    private VideoInfoData mVideoInfoData;
    private String mVideoMuted;
    private String mAudioMuted;

    /** Nothing reads the uid, volume or status, so they are not kept. */
    public UserStatusData(int uid, SurfaceView view, Integer volume, int status, String videoMuted,
                          String audioMuted, VideoInfoData videoInfoData) {
        mView = view;
        mVideoMuted = videoMuted;
        mAudioMuted = audioMuted;
        mVideoInfoData = videoInfoData;
    }

    public void setSurfaceView(SurfaceView view) {
        mView = view;
    }

    public VideoInfoData getVideoInfoData() {
        return mVideoInfoData;
    }

    public void setVideoInfo(VideoInfoData videoInfoData) {
        mVideoInfoData = videoInfoData;
    }

    public String getmVideoMuted() {
        return mVideoMuted;
    }

    public void setmVideoMuted(String videoMuted) {
        mVideoMuted = videoMuted;
    }

    public String getmAudioMuted() {
        return mAudioMuted;
    }

    public void setmAudioMuted(String audioMuted) {
        mAudioMuted = audioMuted;
    }
}
