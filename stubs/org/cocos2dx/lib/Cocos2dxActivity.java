// Stand-in for the Cocos2d-x engine's activity; the engine and its GL renderer are not rebuilt.
// There is no GL thread here, so runOnGLThread queues the task on the main thread.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Handler;

public class Cocos2dxActivity extends Activity {
    public void runOnGLThread(Runnable task) {
        new Handler(getMainLooper()).post(task);
    }
}
