/*
 * Stand-in for the Cocos2d-x engine's GL view (the engine is not served): it owns one thread
 * that plays the engine's GL thread, on which queued events run in order. It draws nothing.
 */
package org.cocos2dx.lib;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class Cocos2dxGLSurfaceView {

    private static Cocos2dxGLSurfaceView instance;
    private final ExecutorService glThread = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "GLThread");
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * Lazily creates a view, so never null here; Cocos2d-x returns the view its activity built.
     */
    public static synchronized Cocos2dxGLSurfaceView getInstance() {
        if (instance == null) {
            instance = new Cocos2dxGLSurfaceView();
        }
        return instance;
    }

    public void queueEvent(Runnable event) {
        glThread.execute(event);
    }
}
