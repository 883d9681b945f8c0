/*
 * Keeps one static socket.io connection and relays its connect and disconnect events, server
 * "message" pushes and "pull" acknowledgements to Cocos JavaScript by evaluating script on the GL
 * thread. connect builds the socket only once, and subscribe records a session id that the connect
 * listener re-sends each time EVENT_CONNECT fires. Payloads from both message paths go into one
 * shared concurrent map under fresh UUID keys, and getmessage removes them as JS reads them. Every
 * method other than connect checks socket for null, so each of them does nothing, or returns
 * false, until connect has built a socket.
 */
package fun.logic.game.ginrummy.android;

import android.util.Log;

import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

import ug.UGSDK;

/**
 * Static bridge between a single socket.io connection and the Cocos JavaScript side. Payloads are
 * not passed in the evalString script; they are parked in messages under a random UUID, and JS
 * fetches them by that id through getmessage.
 */
public class GoSocketIO {

    /**
     * Most recent id given to subscribe. It is kept even while socket is null, so the
     * EVENT_CONNECT listener can emit it once a link exists.
     */
    private static String lastSessionID = null;
    private static Socket socket = null;
    /**
     * Concurrent map because it is written on the GL thread by the message listener and on the
     * socket's callback thread by pull's ack, and JS reads it through getmessage.
     */
    private static Map<String, String> messages = new ConcurrentHashMap<String, String>();

    public static void connect(final String url){
        try {
            // Makes connect one-shot: once socket is assigned, later calls are ignored, even with
            // a different url. If IO.socket throws, socket stays null and a later call can try
            // again.
            if (socket == null) {
                Log.e("js","connect to " + url);

                // Reconnection waits start at 1 s and are capped at 5 s, with up to 99999
                // attempts, so the client keeps retrying for a long time; each connection attempt
                // times out after 2 s.
                IO.Options opt = new IO.Options();
                opt.reconnection = true;
                opt.reconnectionDelay = 1000;//1 sec
                opt.reconnectionDelayMax = 5000;//5 sec
                opt.reconnectionAttempts = 99999;
                opt.timeout = 2000;//2 sec

                socket = IO.socket(url, opt);
                socket
                        .on(Socket.EVENT_CONNECT, new Emitter.Listener() {
                            @Override
                            public void call(Object... args) {
                                Log.e("js","EVENT_CONNECT");
                                // Socket listeners run off the GL thread, and the Cocos JS bridge
                                // must be called on it, so the script is posted there.
                                UGSDK.context.runOnGLThread(new Runnable() {
                                    public void run() {
                                        try {
                                            String cb = "cc.ugio.connect()";
                                            Cocos2dxJavascriptJavaBridge.evalString(cb);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });

                                // Runs on the socket thread right after the GL post. A session set
                                // before the link came up, or one in use when the link dropped, is
                                // sent again whenever this fires.
                                if (lastSessionID != null) {
                                    subscribe(lastSessionID);
                                }
                            }
                        })
                        .on("message", new Emitter.Listener() {
                            @Override
                            public void call(Object... args) {
                                UGSDK.context.runOnGLThread(new Runnable() {
                                    public void run() {
                                        try {
                                            // A fresh UUID per message keeps concurrent messages
                                            // from overwriting each other in messages before JS
                                            // collects them.
                                            String uid = UUID.randomUUID().toString();
                                            // The entry is stored on the GL thread just before the
                                            // script runs, so it is already in messages when JS
                                            // calls getmessage with the id.
                                            messages.put(uid, args[0].toString());

                                            // Only the key travels in the script, for example
                                            // cc.ugio.message("<uuid>"); JS passes it to
                                            // getmessage to get the text.
                                            String cb = "cc.ugio.message(\"" + uid + "\")";
                                            Cocos2dxJavascriptJavaBridge.evalString(cb);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        })
                        .on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {
                            @Override
                            public void call(Object... args) {
                                Log.e("js","EVENT_DISCONNECT");
                                UGSDK.context.runOnGLThread(new Runnable() {
                                    public void run() {
                                        try {
                                            String cb = "cc.ugio.disconnect()";
                                            Cocos2dxJavascriptJavaBridge.evalString(cb);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        })
                        .on(Socket.EVENT_RECONNECT, new Emitter.Listener() {
                            // Reconnect and reconnect-error are only logged; nothing is sent to JS
                            // from these two listeners.
                            @Override
                            public void call(Object... args) {
                                Log.e("js","EVENT_RECONNECT");
                            }
                        })
                        .on(Socket.EVENT_RECONNECT_ERROR, new Emitter.Listener() {
                            @Override
                            public void call(Object... args) {
                                Log.e("js","EVENT_RECONNECT_ERROR");
                            }
                        });
                // All listeners are attached before connect() is called, so no early event can be
                // missed.
                socket.connect();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    public static void subscribe(String sessionID){
        try {
            // Stored before the null check, so a subscribe made before connect is still sent later
            // by the EVENT_CONNECT listener.
            lastSessionID = sessionID;
            if (socket != null) {
                socket.emit("subscribe", sessionID);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * cid is the JS callback id. The ack payload is parked in messages and cc.ug.Plugin.callback
     * receives cid, status 1 and its key. With no socket, nothing is sent and the callback
     * never fires.
     */
    public static void pull(String data, final String cid){
        try{
            if (socket != null) {
                // The ack runs on the socket thread when the server answers this emit.
                socket.emit("pull", data, new Ack() {
                    @Override
                    public void call(Object... args) {
                        String uid = UUID.randomUUID().toString();
                        // Unlike the message listener, the payload is stored before the GL post,
                        // so the key is readable by the time JS gets the callback.
                        messages.put(uid, args[0].toString());

                        UGSDK.context.runOnGLThread(new Runnable() {
                            public void run() {
                                try {
                                    String cb = "cc.ug.Plugin.callback(\"" + cid + "\", 1, \"" + uid + "\")";
                                    Cocos2dxJavascriptJavaBridge.evalString(cb);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                });
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Returns false when no socket was ever built, and also when connected() throws.
     */
    public static boolean isConnected(){
        try {
            if (socket != null) {
                return socket.connected();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }
    /**
     * Each id can be read once: the entry is removed on read, and an unknown or already fetched id
     * yields "". Entries that JS never fetches stay in messages.
     */
    public static String getmessage(String id){
        // If another thread removes the same id between containsKey and remove, remove returns
        // null, which is turned into "".
        if(messages!=null && messages.containsKey(id)){
            String message = messages.remove(id);
            return message !=null ? message : "";
        }
        return "";
    }
}
