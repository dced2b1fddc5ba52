package org.cocos2dx.lua.agoreUtil;

public class EngineConfig {
    public int mUid;
    public String mChannel;

    /** Ends the channel's state. */
    public void reset() {
        mChannel = null;
    }
}
