/*
 * Stand-in for the Cocos2d-x engine's Lua bridge (the engine is not served): instead of calling
 * into Lua it prints what the Lua function would receive and keeps it in RECEIVED, so that a run
 * or a test can read it.
 */
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Cocos2dxLuaJavaBridge {

    /** "luaFunction=value" for each call, in order. */
    public static final List<String> RECEIVED = Collections.synchronizedList(new ArrayList<String>());

    public static int callLuaFunctionWithString(int luaFunctionId, String value) {
        String entry = luaFunctionId + "=" + value;
        System.out.println("lua <- " + entry);
        RECEIVED.add(entry);
        return 0;
    }

    /**
     * Does nothing here; Cocos2d-x frees the Lua function's reference.
     */
    public static int releaseLuaFunction(int luaFunctionId) {
        return 0;
    }
}
