/*
 * Fans out each engine callback to every registered AGEventHandler. The four callbacks with their
 * own AGEventHandler method are passed on with the same arguments. Video mute, audio mute and
 * connection loss go out through onExtraCallback as a type number plus data. The engine holds this
 * single object, while handlers come and go through add and remove.
 */
package org.cocos2dx.lua.agoreUtil;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import io.agora.rtc.IRtcEngineEventHandler;

/** What the engine reports to: hands each callback on to every AGEventHandler added. */
public class MyEngineEventHandler extends IRtcEngineEventHandler {
    // A handler may remove itself while a callback is being handed on.
    private final Set<AGEventHandler> mHandlers = ConcurrentHashMap.newKeySet();

    /**
     * The set ignores a handler that is already present, so each handler gets each callback once
     * however often it is added.
     */
    public void addEventHandler(AGEventHandler handler) {
        mHandlers.add(handler);
    }

    /**
     * Removing a handler that was never added does nothing.
     */
    public void removeEventHandler(AGEventHandler handler) {
        mHandlers.remove(handler);
    }

    @Override
    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
        // The set's iterator is weakly consistent: it never throws
        // ConcurrentModificationException, may or may not see handlers changed mid-loop, and
        // follows no set order.
        for (AGEventHandler handler : mHandlers) {
            handler.onFirstRemoteVideoDecoded(uid, width, height, elapsed);
        }
    }

    @Override
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
        for (AGEventHandler handler : mHandlers) {
            handler.onJoinChannelSuccess(channel, uid, elapsed);
        }
    }

    @Override
    public void onUserOffline(int uid, int reason) {
        for (AGEventHandler handler : mHandlers) {
            handler.onUserOffline(uid, reason);
        }
    }

    @Override
    public void onUserMuteVideo(int uid, boolean muted) {
        for (AGEventHandler handler : mHandlers) {
            // Handlers get type 6 with the uid and flag boxed into data, in that order.
            handler.onExtraCallback(6, uid, muted);
        }
    }

    @Override
    public void onUserMuteAudio(int uid, boolean muted) {
        for (AGEventHandler handler : mHandlers) {
            // Same shape as the video mute, but with type 7.
            handler.onExtraCallback(7, uid, muted);
        }
    }

    /** AgoreUtil's "performance or network too low" case. */
    @Override
    public void onConnectionLost() {
        for (AGEventHandler handler : mHandlers) {
            // Type 20 carries no data.
            handler.onExtraCallback(20);
        }
    }
}
