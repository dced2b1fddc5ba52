/*
 * Bridges Lua game scripts to the Agora RTC engine. Static entry points take comma- and
 * semicolon-separated strings and manage the local preview and remote video surfaces laid over the
 * activity. All fields are static: one shared instance, one full-screen FrameLayout, and a map
 * from uid string to UserStatusData that holds each user's surface, layout and mute flags.
 * getAgoreInstence and then createInstance must run first; after that, joinChannel starts the
 * preview, joins the channel and registers the instance for engine events. Work on views is posted
 * to the UI thread, and results go back to Lua on the GL thread.
 */
package org.cocos2dx.lua.agoreUtil;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;

public class AgoreUtil implements AGEventHandler {
    private static Context mContext;
    private static AgoreUtil mAgoreUtil;
    private static RtcEngine mRtcEngine;
    private static EngineConfig mEngineConfig;
    private static FrameLayout mLayout;
    /**
     * Screen size in pixels; createInstance overwrites these defaults with the real display
     * metrics.
     */
    private static int mWinWidth = 1024,  mWinHeight = 768;
    /**
     * Size of the design space that Lua coordinates are expressed in; getRealRect maps it onto the
     * screen.
     */
    private static float designWinWidth = 1280.0F,designWinHeight = 720.0F;
    public static String agoraKey = "";

    /**
     * Lua function handle set by joinChannel; -1 means none is bound, and luaFuncCallBack skips
     * the call in that case.
     */
    private static int _luaCallbackFunction = -1;
    private static int _bindAgoraForceQuitHandler = -1;

    /**
     * Keyed by the uid as a decimal string. Lua bridge calls and UI-thread runnables both read and
     * write this map.
     */
    private static Map<String,UserStatusData> mUserStatusDatas = new ConcurrentHashMap<>();
    private static Handler handler;

    /**
     * Lazily creates the shared instance. createInstance dereferences mAgoreUtil, so this must be
     * called before it.
     */
    public static AgoreUtil getAgoreInstence()
    {
        if(mAgoreUtil == null)
            mAgoreUtil = new AgoreUtil();
        return mAgoreUtil;
    }

    public static void bindAgoraFoeceQuit(int luaFunction)
    {
        Log.v("AppActivity","bindAgoraFoeceQuit" + luaFunction);
        // Only stored here; case 20 of doHandleExtraCallback calls it when the engine reports the
        // call cannot continue.
        _bindAgoraForceQuitHandler = luaFunction;
    }

    public static void createInstance(Context _context, String appId, float designWidth,float designHeight)
    {
        designWinWidth = designWidth;
        designWinHeight = designHeight;
        agoraKey = appId;
        mContext = _context;
        createFrameLayout();
        mEngineConfig = new EngineConfig();
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(_context);
        mEngineConfig.mUid = pref.getInt("pOCXx_uid", 0);

        DisplayMetrics outMetrics = new DisplayMetrics();
        ((AppActivity)mContext).getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        mWinWidth = outMetrics.widthPixels ;
        mWinHeight = outMetrics.heightPixels;
        //create engine
        ((AGApplication) ((AppActivity)mContext).getApplication()).initWorkerThread();
        mRtcEngine = mAgoreUtil.rtcEngine();
        //在主线程中时间都是异步的，加入线程队列逐渐执行
        handler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                switch(msg.what)
                {
                    case 1:
                        mAgoreUtil.doRenderRemoteUi(msg.arg1,null);
                        break;
                    case 2:
                        mAgoreUtil.setVideoVisibility(""+msg.arg1,msg.arg2);
                        break;
                }
            }
        };
    }

    /**
     * Adds one layer the size of the activity on top of its content; every video surface in this
     * class is a child of it.
     */
    public static void createFrameLayout()
    {
        mLayout = new FrameLayout(mContext);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        ((AppActivity) mContext).addContentView(mLayout, params);
    }

    /**
     * params has the form "channel,uid;x,y,w,h", with the rect in design units as getRealRect
     * expects. An empty channel becomes "-1" and an empty uid becomes "0". The uid is later parsed
     * with Integer.parseInt, so it must be numeric. The work runs on the UI thread, so the empty
     * string returns before the join has happened.
     */
    public static String joinChannel(final String params,int luaFunction){
        _luaCallbackFunction = luaFunction;
        String[] rects  = params.split(";");
        String _rects[][] = new String[rects.length][];
        System.out.println(rects.length);
        for (int i=0; i<rects.length; i++){
            _rects[i] = rects[i].split(",");
        }

        final String channelId =    !_rects[0][0].isEmpty() ? _rects[0][0] : "-1";
        final String uid =          !_rects[0][1].isEmpty() ? _rects[0][1] : "0";
        final String[] rect =       _rects[1];

        ((AppActivity) mContext).runOnUiThread(new Runnable() {
            public void run() {

                mEngineConfig.mChannel = channelId;
                // Any earlier surface for this uid is removed first, so the layout never holds two
                // views for one user.
                if(mAgoreUtil.fetchSessionOfUid(uid) != null && mAgoreUtil.fetchSessionOfUid(uid).mView != null)
                {
                    mLayout.removeView(mAgoreUtil.fetchSessionOfUid(uid).mView);
                    mAgoreUtil.fetchSessionOfUid(uid).mView = null;
                }
                SurfaceView surface = mAgoreUtil.createVideoSurface();
                int data[] = getRealRect(rect);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(data[2], data[3],
                        Gravity.TOP);
                params.setMargins(data[0], data[1], 0, 0);
                // Index 0 puts the surface beneath the layout's other children.
                mLayout.addView(surface, 0, params);
                VideoInfoData videoInfoData = new VideoInfoData(data[0],data[1],data[2], data[3], 0 ,1,1);
                //将窗口添加到全局变量数组中
                if (mAgoreUtil.fetchSessionOfUid(uid) == null) {
                    UserStatusData userStatusData = new UserStatusData(Integer.parseInt(uid), surface, 50,0, "0", "0", videoInfoData);
                    mUserStatusDatas.put(uid,userStatusData);
                } else {
                    mUserStatusDatas.get(uid).setVideoInfo(videoInfoData);
                    mUserStatusDatas.get(uid).setSurfaceView(surface);
                }
                //启动engine
                mAgoreUtil.worker().configEngine(ConstantApp.VIDEO_PROFILES[0], null, null);
                mAgoreUtil.worker().preview(true, surface, Integer.parseInt(uid));
                //joinchannel,MyEngineEventHandler
                mAgoreUtil.worker().joinChannel(channelId, Integer.parseInt(uid));
                mAgoreUtil.event().addEventHandler(mAgoreUtil);
                mAgoreUtil.setVideoVisibility(uid,View.VISIBLE);
                // Replays the stored mute flags, so a uid that joins again keeps its earlier muted
                // state.
                mAgoreUtil._optLocalVideoStream(uid,mUserStatusDatas.get(uid).getmVideoMuted());
                mAgoreUtil._optLocalAudioStream(uid,mUserStatusDatas.get(uid).getmAudioMuted());
            }
        });

        return "";
    }

    public static int[] getRealRect(String[] rect)
    {
        int[] result = new int[4];
        //得到缩放比率
        float widthRatio = designWinWidth/mWinWidth;
        float heightRatio = widthRatio;
        //得到实际宽度和理论宽度
        float designHeightOnScreen = mWinWidth * designWinHeight / designWinWidth;
        float screenHeight = mWinHeight;
        //得到实际宽度和理论宽度的差值，主要用于在y轴上平移
        float offsetOfHeight = Math.abs(screenHeight - designHeightOnScreen);
        // Rects arrive in design units as centre x, centre y measured up from the bottom, width
        // and height, and become pixel margins and size from the top left. Example: design
        // 1280x720 on a 1920x1200 screen gives widthRatio 0.667, designHeightOnScreen 1080 and
        // offsetOfHeight 120; rect "640,360,320,180" becomes left 720, top 465, width 480 and
        // height 270.
        result[0] =  (int)(Float.parseFloat(rect[0])/widthRatio - Float.parseFloat(rect[2])/widthRatio/2);
        result[1] =  (int)((designWinHeight - Float.parseFloat(rect[1]) - Float.parseFloat(rect[3])/2)/heightRatio + offsetOfHeight/2);
        result[2] =  (int)(Float.parseFloat(rect[2])/widthRatio);
        result[3] =  (int)(Float.parseFloat(rect[3])/heightRatio);
        return result;
    }

    /**
     * Returns the entry whose key equals uid, or null. Because keys are compared as strings, "7"
     * and "007" are different users.
     */
    private UserStatusData fetchSessionOfUid(String uid) {
        //按uid查找已记录的用户
        for (Map.Entry<String, UserStatusData> entry : mUserStatusDatas.entrySet()) {
            if(uid.equals(entry.getKey())) {
                //这个用户表中已经有了这个用户
                return entry.getValue();
            }
        }
        return null;
    }

    /**
     * params is "uid,visibility"; an empty uid becomes "-1". The uid goes through Message.arg1 as
     * an int and is turned back into a string, so "007" is looked up as "7".
     */
    public static String hideViewByUid(String params, int luaFunction)
    {
        String[] fields  = params.split(",");
        final String uid = !fields[0].isEmpty() ? fields[0] : "-1";
        // The value is passed unchanged to View.setVisibility, so it must be a visibility constant.
        // The default "4" is View.INVISIBLE.
        final String visibility = !fields[1].isEmpty() ? fields[1] : "4";
        System.out.println(mUserStatusDatas);
        Message message = new Message();
        message.what = 2;
        message.arg1 = Integer.parseInt(uid);
        message.arg2 = Integer.parseInt(visibility);
        handler.sendMessage(message);
        return "";
    }

    /**
     * Posts to the UI thread because callers include the Handler thread and engine callbacks. An
     * unknown uid, or an entry with no view, is ignored.
     */
    private void setVideoVisibility(String uid, final Integer visibility)
    {
        ((AppActivity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UserStatusData userStatusData = fetchSessionOfUid(uid);
                if(userStatusData != null && userStatusData.mView != null)
                {
                    userStatusData.mView.setVisibility(visibility);
                }
            }
        });

    }

    /**
     * Rebuilds a remote user's view from the VideoInfoData stored by createRemoteUserStatusData.
     * The old surface is removed, and a new one is bound to the uid through setupRemoteVideo and
     * placed at the stored margins. An entry with no VideoInfoData gets no view.
     */
    private void doRenderRemoteUi(final int uid,final int[] rect)
    {
        ((AppActivity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UserStatusData userStatusData = mAgoreUtil.fetchSessionOfUid(""+uid);
                if(userStatusData != null)
                {
                    if(userStatusData.mView != null)
                    {
                        mLayout.removeView(userStatusData.mView);
                        userStatusData.mView = null;
                    }
                    if(userStatusData.getVideoInfoData() != null)
                    {
                        SurfaceView surface = mAgoreUtil.createVideoSurface();
                        mAgoreUtil.rtcEngine().setupRemoteVideo(new VideoCanvas(surface, 1, uid));

                        int width = userStatusData.getVideoInfoData().mWidth;
                        int height = userStatusData.getVideoInfoData().mHeight;
                        int posX = userStatusData.getVideoInfoData().mPosX;
                        int posY = userStatusData.getVideoInfoData().mPosY;
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width,height,Gravity.TOP);
                        params.setMargins(posX, posY, 0, 0);
                        userStatusData.setSurfaceView(surface);
                        userStatusData.mView.setVisibility(View.VISIBLE);
                        mLayout.addView(surface, 0, params);
                    }
                }
            }
        });
    }

    /**
     * Same "uid;x,y,w,h" format as joinChannel. Only the view's layout params change; the stored
     * VideoInfoData stays as it was, so resetVideoRect later restores the original placement.
     */
    public static String setViewPositionAndSizeByUid(String params, int luaFunction)
    {
        String[] rects  = params.split(";");
        String _rects[][] = new String[rects.length][];
        for (int i=0; i<rects.length; i++){
            _rects[i] = rects[i].split(",");
        }
        final int uid =          Integer.parseInt(_rects[0][0]);
        final int[] rect  =       getRealRect(_rects[1]);
        // Checked here and again on the UI thread, because the entry may be removed in between.
        if(mAgoreUtil.fetchSessionOfUid(""+uid) == null)
        {
            return  "";
        }

        ((AppActivity) mContext).runOnUiThread(new Runnable() {
            public void run() {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(rect[2], rect[3],
                        Gravity.TOP);
                params.setMargins(rect[0], rect[1], 0, 0);
                UserStatusData userStatusData = mAgoreUtil.fetchSessionOfUid(""+uid);
                if(userStatusData == null || userStatusData.mView == null)
                {
                    return;
                }
                userStatusData.mView.setLayoutParams(params);
            }
        });
        return "";
    }

    /**
     * Puts a view back at the position and size recorded when it was created, undoing
     * setViewPositionAndSizeByUid.
     */
    public  static String resetVideoRect(String uid, int luaFunction)
    {
        final int _uid = Integer.parseInt(uid);
        if(mAgoreUtil.fetchSessionOfUid(""+_uid) == null)
        {
            return "";
        }

        ((AppActivity) mContext).runOnUiThread(new Runnable() {
            public void run() {
                // The entry, its view or its video info may be gone by the time this runs.
                UserStatusData userStatusData = mAgoreUtil.fetchSessionOfUid(""+_uid);
                if(userStatusData == null || userStatusData.mView == null || userStatusData.getVideoInfoData() == null)
                {
                    return;
                }
                VideoInfoData info = userStatusData.getVideoInfoData();
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(info.mWidth, info.mHeight,
                        Gravity.TOP);
                params.setMargins(info.mPosX,info.mPosY, 0, 0);
                userStatusData.mView.setLayoutParams(params);
            }
        });
        return "";
    }

    /**
     * The entry is recorded synchronously before the message is sent, so doRenderRemoteUi finds it
     * and its layout when the Handler runs. The rect is converted to pixels here, once.
     */
    public static String addRemoteVideo(String params,int luaFunction)
    {
        String[] rects  = params.split(";");
        String _rects[][] = new String[rects.length][];
        for (int i=0; i<rects.length; i++){
            _rects[i] = rects[i].split(",");
        }
        final int uid = Integer.parseInt(_rects[0][0]);
        final int[] rect  = getRealRect(_rects[1]);
        System.out.println(rect);
        mAgoreUtil.createRemoteUserStatusData(uid, rect);
        Message message = new Message();
        message.what = 1;
        message.arg1 = uid;
        handler.sendMessage(message);
        return "";
    }

    /**
     * rect must already be in pixels (the output of getRealRect) or be null. A new entry starts
     * with no surface; doRenderRemoteUi creates one.
     */
    private void createRemoteUserStatusData(int uid, int rect[])
    {
        VideoInfoData videoInfoData = null;
        if (null !=  rect)
            videoInfoData = new VideoInfoData(rect[0], rect[1], rect[2], rect[3], 0, 1, 1);
        UserStatusData userStatusData = mAgoreUtil.fetchSessionOfUid(""+uid);
        if (userStatusData == null) {
            userStatusData= new UserStatusData(uid, null, 50, 0, "0", "0", videoInfoData);
            mUserStatusDatas.put(""+uid,userStatusData);
        }
        else if (videoInfoData != null) {
            // A null rect keeps the stored VideoInfoData of an existing entry.
            userStatusData.setVideoInfo(videoInfoData);
        }
    }

    /**
     * Removes every surface but keeps the map entries with their layouts and mute flags, so views
     * can be rebuilt later. removeAllVideo also clears the map.
     */
    public static void removeAllViews()
    {
        ((AppActivity) mContext).runOnUiThread(new Runnable() {
            public void run() {
                for (Map.Entry<String, UserStatusData> entry : mUserStatusDatas.entrySet()) {
                    UserStatusData userStatusData = entry.getValue();
                    if(userStatusData != null && userStatusData.mView != null)
                    {
                        mLayout.removeView(userStatusData.mView);
                        userStatusData.mView = null;
                    }
                }
            }
        });

    }

    /**
     * Teardown order: the engine leaves and video is re-enabled, the event handler is removed so
     * no more callbacks arrive, the worker leaves the channel read from its own config, preview
     * stops, the config is reset, views are removed, and the Lua callback is released. The
     * arguments are only printed.
     */
    public static String leaveChannel(String text, int index){
        if (mRtcEngine != null){
            mRtcEngine.leaveChannel();
            mRtcEngine.enableVideo();
        }

        mAgoreUtil.event().removeEventHandler(mAgoreUtil);
        mAgoreUtil.worker().leaveChannel(mAgoreUtil.config().mChannel);
        mAgoreUtil.worker().preview(false, null, 0);

        mEngineConfig.reset();
        removeAllViews();
        Cocos2dxLuaJavaBridge.releaseLuaFunction(_luaCallbackFunction);
        System.out.print("leaveChannel " + text);
        return "leaveChannel";
    }

    /**
     * setZOrderMediaOverlay(true) layers the video surface above the window's ordinary surfaces,
     * such as the game's GL view, while still beneath the window's own views. The translucent
     * format lets it be composited there.
     */
    private SurfaceView createVideoSurface()
    {
        SurfaceView surface = RtcEngine.CreateRendererView(mContext);
        surface.setZOrderOnTop(false);
        surface.setZOrderMediaOverlay(true);
        surface.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        return surface;
    }

    /**
     * Reports the uid to the Lua callback registered by joinChannel once that user's first frame
     * is decoded.
     */
    @Override
    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed)
    {
        mAgoreUtil.luaFuncCallBack(""+ uid);
    }

    @Override 																
    public void onJoinChannelSuccess(String channel, int uid, int elapsed){
        // The mask prints the uid as unsigned; for example, uid -1 prints as 4294967295.
        System.out.println("onJoinChannelSuccess " + channel + " " + (uid & 0xFFFFFFFFL ) + " " + elapsed);
        ((AppActivity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                System.out.println("uid = " + uid);
            }
        });
    }

    /**
     * Takes the departed user's surface and map entry away on the UI thread.
     */
    @Override
    public void onUserOffline(int uid, int reason) {
        doRemoveRemoteUi(uid);
    }

    private void doRemoveRemoteUi(final int uid) {
        ((AppActivity) mContext).runOnUiThread(new Runnable() {
            public void run() {
                removeVideobyUid(""+uid);
                System.out.println("doRemoveRemoteUi " + (uid & 0xFFFFFFFFL) + " ");
                System.out.println("uid = " + uid);
            }
        });
    }

    /**
     * Lua entry point; the index argument is not read.
     */
    static public String removeVideoByUid(String uid, int index){
        ((AppActivity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAgoreUtil.removeVideobyUid(uid);
            }
        });
        return "";
    }

    /**
     * Removes every view and then empties the map, so later mute or layout calls for any uid
     * return early until entries are added again.
     */
    static public String removeAllVideo(String uid, int index){
        ((AppActivity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (Map.Entry<String, UserStatusData> entry : mUserStatusDatas.entrySet()) {
                    UserStatusData userStatusData = entry.getValue();
                    if(userStatusData != null) {
                        mLayout.removeView(userStatusData.mView);
                        userStatusData.mView = null;
                    }
                }
                mUserStatusDatas.clear();
            }
        });
        return "";
    }

    /**
     * Must run on the UI thread because it changes mLayout. Dropping the entry as well as the view
     * means a later addRemoteVideo starts from default mute flags.
     */
    private void removeVideobyUid(String uid){
        UserStatusData userStatusData = mAgoreUtil.fetchSessionOfUid(uid);
        if(userStatusData != null)
        {
            mLayout.removeView(userStatusData.mView);
            userStatusData.mView = null;
            mUserStatusDatas.remove(uid);
        }
    }

    /**
     * params is "uid,muted". Only "1" mutes; any other value unmutes. An empty uid becomes "-1"
     * and an empty flag becomes "1".
     */
    public static String optRemoteAudioStream(String params, int luaFunction)
    {
        String[] fields  = params.split(",");
        final String uid = !fields[0].isEmpty() ? fields[0] : "-1";
        final String muted = !fields[1].isEmpty() ? fields[1] : "1";
        mAgoreUtil._optRemoteAudioStream(uid, muted);
        return "";
    }

    private void _optRemoteAudioStream(final String uid,final String muted){

        // An unknown uid is skipped, so both the stored flag and the engine call apply only to
        // users that already have an entry.
        if(mAgoreUtil.fetchSessionOfUid(uid) == null)
        {
            return;
        }

        mAgoreUtil.fetchSessionOfUid(uid).setmAudioMuted(muted);
        Boolean _muted;
        _muted = muted.equals("1") ? true : false;
        mAgoreUtil.rtcEngine().muteRemoteAudioStream(Integer.parseInt(uid),_muted);

    }

    /**
     * An empty string mutes. This acts on every remote stream at the engine level and leaves the
     * per-user flags unchanged.
     */
    public static String optAllRemoteVideoStream(String params, int luaFunction)
    {
        final String muted = params.isEmpty() ? "1":params;
        final Boolean _muted = muted.equals("1") ? true : false;
        ((AppActivity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAgoreUtil.rtcEngine().muteAllRemoteVideoStreams(_muted);
            }
        });
        return "";
    }

    public static String optRemoteVideoStream(String params, int luaFunction)
    {
        String[] fields  = params.split(",");
        final String uid = !fields[0].isEmpty() ? fields[0] : "-1";
        final String muted = !fields[1].isEmpty() ? fields[1] : "1";
        mAgoreUtil._optRemoteVideoStream(uid, muted);
        return "";
    }

    /**
     * The stored flag is what case 6 of doHandleExtraCallback checks before it changes a view's
     * visibility.
     */
    private void _optRemoteVideoStream(final String uid,final String muted)
    {
        if(mAgoreUtil.fetchSessionOfUid(uid) == null)
        {
            return;
        }

        final Boolean _muted = muted.equals("1") ? true : false;

        ((AppActivity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UserStatusData userStatusData = mAgoreUtil.fetchSessionOfUid(uid);
                if(userStatusData != null)
                {
                    userStatusData.setmVideoMuted(muted);
                    mAgoreUtil.rtcEngine().muteRemoteVideoStream(Integer.parseInt(uid),_muted);
                }
            }
        });
    }

    public static String optLocalAudioStream(String params, int luaFunction)
    {
        String[] fields  = params.split(",");
        final String uid = !fields[0].isEmpty() ? fields[0] : "-1";
        final String muted = !fields[1].isEmpty() ? fields[1] : "1";
        mAgoreUtil._optLocalAudioStream(uid, muted);
        return "";
    }

    /**
     * The uid only selects which entry records the flag; muteLocalAudioStream acts on the local
     * stream as a whole.
     */
    private void _optLocalAudioStream(final String uid, final String muted)
    {
        if(mAgoreUtil.fetchSessionOfUid(uid) == null)
        {
            return;
        }

        final Boolean _muted = muted.equals("1") ? true : false;

        ((AppActivity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAgoreUtil.fetchSessionOfUid(uid).setmAudioMuted(muted);
                mAgoreUtil.rtcEngine().muteLocalAudioStream(_muted);
            }
        });
    }

    public static String optLocalVideoStream(String params, int luaFunction)
    {
        String[] fields  = params.split(",");
        final String uid = !fields[0].isEmpty() ? fields[0] : "-1";
        final String muted = !fields[1].isEmpty() ? fields[1] : "1";
        mAgoreUtil._optLocalVideoStream(uid, muted);
        return "";
    }

    /**
     * Unlike the audio variant, this runs on the caller's thread; joinChannel calls it from its
     * UI-thread runnable.
     */
    private void _optLocalVideoStream(final String uid, final String muted)
    {
        if (mAgoreUtil.fetchSessionOfUid(uid) == null) {
            return;
        }

        mAgoreUtil.fetchSessionOfUid(uid).setmVideoMuted(muted);
        Boolean _muted;
        _muted = muted.equals("1") ? true : false;
        mAgoreUtil.rtcEngine().muteLocalVideoStream(_muted);
    }

    public static String enableVideo(String text, int index){
        mAgoreUtil.rtcEngine().enableVideo();
        return "";
    }

    public static String disableVideo(String text, int index){
        mAgoreUtil.rtcEngine().disableVideo();
        return "";
    }

    public static String enableAudio(String text, int index){
        mAgoreUtil.rtcEngine().enableAudio();
        return "";
    }

    public static String disableAudio(String text, int index){
        mAgoreUtil.rtcEngine().disableAudio();
        return "";
    }

    /**
     * Runs on the GL thread, where the Lua state is used, and sends data to the function set by
     * joinChannel.
     */
    private void luaFuncCallBack(final String data){
        ((AppActivity)mContext).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if(_luaCallbackFunction != -1){
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(_luaCallbackFunction, data);
                }
            }
        });
    }

    //与luaFuncCallBack不同，这里调用传入的luaFunction，而不是_luaCallbackFunction
    //此方法作为lua回调函数
    private void executeluaFuncCallBack(final int luaFunction, final String data){
        ((AppActivity)mContext).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // -1 means no function is bound, as _bindAgoraForceQuitHandler is before
                // bindAgoraFoeceQuit has been called.
                if(luaFunction != -1){
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunction, data);
                }
            }
        });
    }

    /**
     * Engine events arrive off the UI thread, so they are handed to the UI thread before any view
     * is touched.
     */
    @Override 																
    public void onExtraCallback(final int type, final Object... data)
    {
        ((AppActivity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                doHandleExtraCallback(type, data);
            }
        });
    }

    /**
     * type selects the event kind, and data holds that kind's values in a fixed order.
     */
    private void doHandleExtraCallback(int type, Object... data) {																
        int peerUid;																
        boolean muted;																
        														
        switch (type) {																
            case 3: {
                // data channel message
                peerUid = (Integer) data[0];												
                byte[] content = (byte[]) data[1];												
            } break;														
            case 6: {
                // remote user video muted
                peerUid = (Integer) data[0];
                muted = (Boolean) data[1];
                int visibility = muted ? View.INVISIBLE : View.VISIBLE;
                if (mAgoreUtil.fetchSessionOfUid(""+peerUid) == null) {
                    return;
                }
                String videoMuted = mAgoreUtil.fetchSessionOfUid(""+peerUid).getmVideoMuted();
                // Visibility follows the remote mute only while Lua has not muted this user's
                // video. With stored "1", a remote unmute leaves the view as it is.
                if (videoMuted != null && videoMuted.equals("0")) {
                    mAgoreUtil.setVideoVisibility(""+peerUid, visibility);
                }
            } break;
            case 7: {
                // remote user audio muted
                peerUid = (Integer) data[0];												
                muted = (boolean) data[1];
                // _optRemoteAudioStream returns early for an unknown uid, so an entry is created
                // first. Passing null keeps the layout of an entry that already exists.
                mAgoreUtil.createRemoteUserStatusData(peerUid, null);
                String _muted = muted ? "1" : "0";
                mAgoreUtil._optRemoteAudioStream(""+peerUid,_muted);
            } break;														
            case 8: {
                // speaker stats
                IRtcEngineEventHandler.AudioVolumeInfo infos[] = (IRtcEngineEventHandler.AudioVolumeInfo[])data[0];												
                if (infos.length == 1) {												
                    peerUid = infos[0].uid;
                }
            } break;														
            case 9: {
                // app error
                int subType = (Integer)data[0];												
                String description = (String) data[1];
            } break;														
            case 10: {
                // remote video stats
                IRtcEngineEventHandler.RemoteVideoStats stats = (IRtcEngineEventHandler.RemoteVideoStats) data[0];												
            } break;														
            case 13: {
                peerUid = (Integer)data[0];
            } break;
            // Same teardown as leaveChannel, but remote audio is also muted and the Lua callback
            // from joinChannel stays bound. The force-quit handler receives "1" and a toast is
            // shown.
            case 20: {
                // performance or network too low: leave the channel and notify lua
                if (mRtcEngine != null){
                    mRtcEngine.leaveChannel();
                    mRtcEngine.enableVideo();
                }

                mAgoreUtil.rtcEngine().muteAllRemoteAudioStreams(true);

                mAgoreUtil.event().removeEventHandler(mAgoreUtil);
                mAgoreUtil.worker().leaveChannel(mAgoreUtil.config().mChannel);
                mAgoreUtil.worker().preview(false, null, 0);

                mEngineConfig.reset();
                removeAllViews();

                mAgoreUtil.executeluaFuncCallBack(_bindAgoraForceQuitHandler, "1");
                showLongToast("性能或网络瓶颈，当前无法视频！");
            } break;														
        } 																
    }

    /**
     * These four accessors reach the engine, worker, config and event handler through the
     * application's worker thread. They work only after createInstance has started it.
     */
    protected RtcEngine rtcEngine() {																
	    return ((AGApplication) ((AppActivity)mContext).getApplication()).getWorkerThread().getRtcEngine();															
    }	
    																
    protected final WorkerThread worker() {																
	    return ((AGApplication) ((AppActivity)mContext).getApplication()).getWorkerThread();															
    }																
    																
    protected final EngineConfig config() {
        return ((AGApplication) ((AppActivity)mContext).getApplication()).getWorkerThread().getEngineConfig();																
    }
    																
    protected final MyEngineEventHandler event() {																
	    return ((AGApplication) ((AppActivity)mContext).getApplication()).getWorkerThread().eventHandler();													
    }
    																
    /**
     * Posted to the UI thread so engine callbacks can call it; the application context is used for
     * the toast.
     */
    public final void showLongToast(final String msg) {																
        ((AppActivity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mContext.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
            }
        });
    }																																						

    private Context getApplicationContext() {
        return null;
    }
}
