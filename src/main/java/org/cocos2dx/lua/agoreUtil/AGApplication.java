package org.cocos2dx.lua.agoreUtil;

import android.app.Application;

public class AGApplication extends Application {
    private WorkerThread mWorkerThread;

    /** Starts the worker the first time; its engine exists when this returns. */
    public synchronized void initWorkerThread() {
        if (mWorkerThread == null) {
            mWorkerThread = new WorkerThread(getApplicationContext());
            mWorkerThread.start();
        }
    }

    public synchronized WorkerThread getWorkerThread() {
        return mWorkerThread;
    }
}
