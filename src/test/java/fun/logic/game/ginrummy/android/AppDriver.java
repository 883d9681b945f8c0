package fun.logic.game.ginrummy.android;

import android.os.Looper;
import android.preference.PreferenceManager;

import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.cocos2dx.javascript.AppActivity;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts the app as the device does and waits for what other threads post to the UI thread. */
class AppDriver {
    /** liveUrl: the LIVE_URL setting, or null for none. */
    static AppActivity start(String liveUrl) {
        if (liveUrl != null) {
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putString("LIVE_URL", liveUrl).commit();
        }
        return Robolectric.setupActivity(AppActivity.class);
    }

    static void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The scripts given to the game's JavaScript so far. */
    static List<String> evaluated() {
        shadowOf(Looper.getMainLooper()).idle();
        return logs("evalString");
    }

    static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).collect(Collectors.toList());
    }
}
