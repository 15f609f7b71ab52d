package org.cocos2dx.lib;

/** Stand-in for the engine's helper: runs each task on a GL thread and waits for it. */
public class Cocos2dxHelper {
    /**
     * Runs the task on a new thread and blocks until it ends; Cocos2d-x queues it on the GL view
     * and returns.
     */
    public static void runOnGLThread(Runnable r) {
        Thread glThread = new Thread(r, "GLThread");
        glThread.start();
        try {
            glThread.join();
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
