package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * STAND-IN for the Cocos2d-x engine's JavaScript bridge. There is no game script here: each
 * script the SDK asks it to evaluate is printed and kept in EVALUATED, in order, for the example
 * and the tests to read.
 */
public class Cocos2dxJavascriptJavaBridge {

    public static final List<String> EVALUATED = Collections.synchronizedList(new ArrayList<>());

    public static void evalString(String script) {
        EVALUATED.add(script);
        System.out.println(script);
    }
}
