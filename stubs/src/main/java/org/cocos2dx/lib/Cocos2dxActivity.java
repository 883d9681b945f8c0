// Stand-in for the Cocos engine's activity (the engine is not part of this project): an Activity
// whose GL thread is the UI thread, so runOnGLThread runs the task there.
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {
    public void runOnGLThread(Runnable runnable) {
        runOnUiThread(runnable);
    }
}
