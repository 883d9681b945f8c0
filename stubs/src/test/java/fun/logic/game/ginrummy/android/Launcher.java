// Stand-in for the device: under Robolectric it starts the stand-in game server, points the
// LIVE_URL setting at it, starts AppActivity, saves a picture of the screen to
// target/login-screen.png, then taps Guest and prints the log (evalString shows what the game's
// JavaScript would receive). Run by the README's start command; the plain test run leaves it out.
package fun.logic.game.ginrummy.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import java.io.FileOutputStream;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        HttpServer server = GameServer.startHttp();
        AppActivity activity = AppDriver.start(new JSONArray().put(GameServer.url(server)).toString());

        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/login-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        LoginScreenFragment.setLoadedDone();
        activity.findViewById(R.id.guestLoginButton).performClick();
        AppDriver.until(() -> AppDriver.evaluated().contains("cc.uglogin.login('" + GameServer.url(server) + "')"));
        server.stop(0);
    }
}
