package com.evtetix.proshot2.utils;

import android.os.Handler;

import java.util.concurrent.Executor;

/**
 * Runs each command on the Handler's thread, for the camera APIs that take an Executor.
 */
public class HandlerExecutor implements Executor {
    private final Handler mHandler;

    public HandlerExecutor(Handler handler) {
        mHandler = handler;
    }

    @Override
    public void execute(Runnable command) {
        mHandler.post(command);
    }
}
