/*
 * Tests guest and Facebook login against a local HTTP server that echoes /pull data. Each test
 * configures LIVE_URL as a one-element JSON array with that server's URL. They check what was
 * posted through the stored response, whether the game's JavaScript was told through evalString,
 * and that the loading flag ends off. A login reaches the game only once the game has loaded, and
 * taps while loading are ignored.
 */
package fun.logic.game.ginrummy.android;

import android.view.View;

import com.facebook.AccessToken;
import com.sun.net.httpserver.HttpServer;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ug.UGSDK;

import static fun.logic.game.ginrummy.android.AppDriver.evaluated;
import static fun.logic.game.ginrummy.android.AppDriver.logs;
import static fun.logic.game.ginrummy.android.AppDriver.start;
import static fun.logic.game.ginrummy.android.AppDriver.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Guest and Facebook login against the stand-in game server. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private HttpServer server;
    private String url;

    @Before
    public void startServer() throws Exception {
        // Each test gets its own server on a free loopback port, stopped without delay after the
        // test.
        server = GameServer.startHttp();
        url = GameServer.url(server);
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static String servers(String url) {
        return new JSONArray().put(url).toString();
    }

    @Test
    public void guestLogin() throws Exception {
        View guest = start(servers(url)).findViewById(R.id.guestLoginButton);
        guest.performClick();
        until(() -> logs("AppActivity").contains("onLoginSuccess Guest"));
        JSONObject body = new JSONObject(LoginScreenFragment.getResponse());
        String guestID = body.getString("username");
        // The guest id is saved under the V2 key and sent as both username and password.
        assertEquals(UGSDK.readV2GuestID(), guestID);
        assertEquals(guestID, body.getString("password"));
        assertEquals("Guest", body.getString("loginType"));
        String toGame = "cc.uglogin.login('" + url + "')";
        // The game is not told of the login while it has not finished loading.
        assertFalse(evaluated().contains(toGame));

        // A second tap while loading sends nothing.
        guest.performClick();
        LoginScreenFragment.setLoadedDone();
        // Only one /pull was sent, so the second tap made during loading had no effect.
        // setLoadedDone then tells the game exactly once.
        assertEquals(1, logs("LoginScreenFragment").stream().filter((url + "/pull")::equals).count());
        assertEquals(1, evaluated().stream().filter(toGame::equals).count());

        // Loaded first, login second: the game hears of it as well, with the same guest id.
        AppActivity.hideLoading();
        guest.performClick();
        until(() -> evaluated().stream().filter(toGame::equals).count() == 2);
        assertEquals(guestID, new JSONObject(LoginScreenFragment.getResponse()).getString("username"));
    }

    @Test
    public void facebookLogin() throws Exception {
        // With this account set, the login answers success with fb-user as the user id and
        // fb-token as the token.
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token", "fb-user"));
        start(servers(url)).findViewById(R.id.fbLoginButton).performClick();
        until(() -> logs("AppActivity").contains("onLoginSuccess Facebook"));
        JSONObject body = new JSONObject(LoginScreenFragment.getResponse());
        assertEquals("fb-user", body.getString("username"));
        assertEquals("fb-token", body.getString("password"));
        assertEquals("Facebook", body.getString("loginType"));
    }

    @Test
    public void failedLoginsHideLoading() throws Exception {
        // This path answers 200 with an empty data object, which still counts as a failed login.
        server.createContext("/nobody/pull", exchange -> {
            byte[] answer = "{\"data\":{}}".getBytes();
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        HttpServer down = GameServer.startHttp();
        // Stopping the server right away leaves a URL with nothing listening: the
        // connection-failure case.
        down.stop(0);
        // The response saved before the loop must stay unchanged by all three failures.
        String response = LoginScreenFragment.getResponse();
        for (String failing : new String[] {GameServer.url(down), url + "/missing", url + "/nobody"}) {
            start(servers(failing)).findViewById(R.id.guestLoginButton).performClick();
            // The tap sets loading synchronously. The failure clears it later, from the network
            // path.
            assertTrue(AppActivity.isLoading());
            until(() -> !AppActivity.isLoading());
            assertTrue(logs("LoginScreenFragment").contains(failing + "/pull"));
            assertEquals(response, LoginScreenFragment.getResponse());
        }
    }
}
