// Stand-in for the Cocos engine's JavaScript bridge: there is no game JavaScript here, so
// evalString logs the script under the tag "evalString", for a run or a test to read.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
    public static void evalString(String script) {
        Log.i("evalString", script);
    }
}
