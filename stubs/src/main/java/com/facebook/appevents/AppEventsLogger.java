// Stand-in for Facebook's analytics SDK (not rebuilt here): logEvent logs the event name and its
// parameters under the tag "AppEventsLogger" instead of sending them.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class AppEventsLogger {
    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, Bundle parameters) {
        Log.i("AppEventsLogger", eventName + " " + parameters);
    }
}
