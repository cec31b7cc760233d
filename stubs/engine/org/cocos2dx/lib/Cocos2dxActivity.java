/*
 * Stand-in for the Cocos2d-x engine's activity (the engine is not served): a FragmentActivity
 * that records itself as the running game activity. It renders nothing.
 */
package org.cocos2dx.lib;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public class Cocos2dxActivity extends FragmentActivity {

    public static Cocos2dxActivity app;

    /**
     * Only records the instance; Cocos2d-x's onCreate also builds the GL view and engine.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = this;
    }
}
