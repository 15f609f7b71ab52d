package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the Cocos2d-x engine's JS bridge (the engine is not part of this project): prints each script and keeps it, in order. */
public class Cocos2dxJavascriptJavaBridge {
    public static final List<String> evaluated = new ArrayList<>();

    public static int evalString(String value) {
        System.out.println("evalString: " + value);
        evaluated.add(value);
        return 0;
    }
}
