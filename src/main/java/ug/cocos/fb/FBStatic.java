/*
 * Keeps one shared Facebook app-events logger and records click events tagged with an area name
 * through it.
 */
package ug.cocos.fb;

import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;

public class FBStatic {

    static AppEventsLogger logger;

    public static void init(Context ctx) {
        logger = AppEventsLogger.newLogger(ctx);
    }

    public static void logClickEvent(String area) {
        Bundle params = new Bundle();

        params.putString("area", area);

        // Needs init called first; otherwise logger is still null and this throws
        // NullPointerException.
        logger.logEvent("click", params);
    }
}
