/*
 * Starts the Cocos2d-x activity, then has AgoreUtil create the engine with the resource app id and
 * 1280x720, the size the tests scale from.
 */
package org.cocos2dx.lua;

import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lua.agoreUtil.AgoreUtil;

public class AppActivity extends Cocos2dxActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AgoreUtil.getAgoreInstence();
        AgoreUtil.createInstance(this, getString(R.string.agora_app_id), 1280, 720);
    }
}
