/*
 * Drives GoSocketIO against a local socket.io server and checks, through the scripts passed to
 * evalString, what the game's JavaScript would receive. Calls made before connecting are checked
 * too: the early subscribe still gets its reply, and the early pull never calls back. Payloads
 * reach the game as ids inside scripts, and getmessage turns an id back into its text.
 */
package fun.logic.game.ginrummy.android;

import com.corundumstudio.socketio.SocketIOServer;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static fun.logic.game.ginrummy.android.AppDriver.evaluated;
import static fun.logic.game.ginrummy.android.AppDriver.start;
import static fun.logic.game.ginrummy.android.AppDriver.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The socket bridge against the stand-in socket.io game server. */
@RunWith(RobolectricTestRunner.class)
public class GoSocketIOTest {
    /** The id in the first script of the given form, once one has been evaluated. */
    private static String idIn(String regex) throws InterruptedException {
        // The wait needs a whole script to match. The later find then runs on the scripts joined
        // by newlines, where ".+" cannot cross into a neighbouring script. For example,
        // cc.ugio.message("m1") yields m1.
        Pattern script = Pattern.compile(regex);
        until(() -> evaluated().stream().anyMatch(s -> script.matcher(s).matches()));
        Matcher found = script.matcher(String.join("\n", evaluated()));
        found.find();
        return found.group(1);
    }

    @Test
    public void bridgesTheSocketToTheGame() throws Exception {
        start(null);
        assertFalse(GoSocketIO.isConnected());
        // This pull is made before any connection. Its callback id "1" is checked below never to
        // reach the game.
        GoSocketIO.pull("before connect", "1");
        // The subscription is made before connecting, yet the server's reply with session-7
        // arrives after connect.
        GoSocketIO.subscribe("session-7");

        SocketIOServer server = GameServer.startSocketIO();
        GoSocketIO.connect("http://127.0.0.1:" + server.getConfiguration().getPort());
        until(() -> evaluated().contains("cc.ugio.connect()"));
        assertTrue(GoSocketIO.isConnected());

        String message = idIn("cc\\.ugio\\.message\\(\"(.+)\"\\)");
        assertEquals("session-7", GoSocketIO.getmessage(message));
        // A message id gives its payload once. A second read returns "".
        assertEquals("", GoSocketIO.getmessage(message));

        GoSocketIO.pull("cards", "2");
        // The server acks a pull with the data sent, which reaches the game as callback "2" with
        // status 1 and an id that resolves to "cards".
        assertEquals("cards", GoSocketIO.getmessage(idIn("cc\\.ug\\.Plugin\\.callback\\(\"2\", 1, \"(.+)\"\\)")));
        assertTrue(evaluated().stream().noneMatch(s -> s.startsWith("cc.ug.Plugin.callback(\"1\"")));

        // Stopping the server makes the game see cc.ugio.disconnect().
        server.stop();
        until(() -> evaluated().contains("cc.ugio.disconnect()"));
    }
}
