package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the Cocos2d-x engine's JS bridge (the engine is not part of this project): on the GL thread it prints each script and keeps it, in order; elsewhere it throws. */
public class Cocos2dxJavascriptJavaBridge {
    public static final List<String> evaluated = new ArrayList<>();

    /**
     * Only prints and records the script; the engine's native method runs it.
     */
    public static int evalString(String value) {
        if (!Thread.currentThread().getName().equals("GLThread")) {
            throw new IllegalStateException("evalString off the GL thread");
        }
        System.out.println("evalString: " + value);
        evaluated.add(value);
        return 0;
    }
}
