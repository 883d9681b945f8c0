/*
 * Builds the login view and runs guest or Facebook login by posting a base64 JSON envelope to the
 * /pull endpoint of a randomly chosen server with OkHttp. init must run first, because hide, show,
 * showMessage and addButtonListener use the static view and context it sets, and a later init
 * replaces them for every caller. When a response carries data.body, that body is kept for
 * getResponse. The chosen server url goes to Cocos through cc.uglogin.login once both the login
 * and setLoadedDone have happened, in whichever order they finish. A shared loading flag in
 * AppActivity blocks a second login while one is in progress.
 */
package fun.logic.game.ginrummy.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ug.UGSDK;
import ug.cocos.facebook.IUGFacebookSDKNativeCallback;
import ug.cocos.facebook.UGFacebookSDK;

@SuppressLint("StaticFieldLeak")
public class LoginScreenFragment  {
    private static final String TAG = "LoginScreenFragment";
    private static View myView;
    private ILoginEvent iloginEvent;
    /**
     * data.body of the last parsed login response; getResponse returns "" while this is null.
     */
    private static JSONObject responseObj;
    private static Activity context;
    /**
     * Base url of the server picked by the latest login, set in postRequest before the request is
     * sent, so it is set even if that request then fails.
     */
    private static String selectedurl;
    private static String privacyPolicyURL;
    /**
     * Candidate base urls read from LIVE_URL. The list starts empty and the hidden logo gesture
     * can empty it. With an empty list, nextInt(0) in login throws IllegalArgumentException, and
     * the catch there hides the loading indicator.
     */
    private static ArrayList<String> servers = new ArrayList<String>();

    //Temporary variables to check if loginDone and LoadDone
    private static Boolean loadedDone = false;
    /**
     * Read and written together with loadedDone under the class lock, both in onResponse and in
     * setLoadedDone.
     */
    private static Boolean loginDone = false;

    public View init(Activity context) {
        LoginScreenFragment.context = context;
        LoginScreenFragment.privacyPolicyURL  = context.getResources().getString(R.string.privacy_policy_url);

        // LIVE_URL is parsed as a JSON array of strings. If the array is empty the old list is
        // kept. If parsing fails the old list is kept too, unless the error comes mid-loop, in
        // which case the list holds the entries added before it.
        String liveurljson = UGSDK.getKeyString("LIVE_URL");
        if(liveurljson!=null) {
            try {
                JSONArray ary = new JSONArray(liveurljson);
                if (ary.length() > 0) {
                    // The list is cleared only after a non-empty array has parsed, so a bad value
                    // never wipes a working list.
                    servers.clear();

                    for (int i = 0; i < ary.length(); i++) {
                        servers.add(ary.getString(i));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        myView = LayoutInflater.from(context).inflate(R.layout.login_screen, null);

        myView.findViewById(R.id.logo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tap counters are static and never reset, so taps add up across init calls.
                logoClickCount++;
            }
        });
        myView.findViewById(R.id.bgButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backgroundClickCount++;

                // Both counters must pass 5, which means at least 6 taps each. For example, after
                // 6 logo taps the sixth background tap hides the view.
                if(logoClickCount > 5 && backgroundClickCount > 5){
                    hide();
                }

                // Once the logo has been tapped 6 times, every background tap empties servers
                // again and shows the toast. Only a later init that reads LIVE_URL refills the
                // list.
                if(logoClickCount > 5){
                    servers.clear();

                    Toast.makeText(context, "Switch to staging server", Toast.LENGTH_SHORT).show();
                }
            }
        });
        return myView;
    }
    private static int logoClickCount=0;
    private static int backgroundClickCount=0;
    /**
     * Both are posted to the UI thread, so any thread may call them, but context must already be
     * set by init.
     */
    public static void hide() {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (myView != null) {
                    myView.setVisibility(View.GONE);
                }
            }
        });
    }

    public static void show() {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (myView != null) {
                    myView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * A null listener is ignored and the old one is kept. The button handlers call iloginEvent
     * without a null check, so a listener must be set before either login button is tapped.
     */
    public void setEventListener(ILoginEvent eventListener) {
        if (eventListener != null) {
            this.iloginEvent = eventListener;
        }
    }

    /**
     * Needs myView from init.
     */
    public void addButtonListener() {
        Button fbLoginButton = myView.findViewById(R.id.fbLoginButton);
        fbLoginButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // showLoading runs before the login starts, so further taps are ignored until some
                // path calls hideLoading.
                if (!AppActivity.isLoading()) {
                    AppActivity.showLoading();
                    iloginEvent.onLoginClick();
                    logInFacebook();
                }
            }
        });
        Button guestLoginButton = myView.findViewById(R.id.guestLoginButton);
        guestLoginButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!AppActivity.isLoading()) {
                    AppActivity.showLoading();
                    iloginEvent.onLoginClick();
                    // The guest id is sent as both the username and the password.
                    String guestID = getGuestID();
                    login(guestID, guestID, "Guest");
                }
            }
        });

        final Button consentPolicyButton = myView.findViewById(R.id.consentPolicyButton);
        // The visibility change is posted to the UI thread: the button is shown only when getIsEU
        // returns "1" and hidden otherwise.
        if(UGSDK.getIsEU().equals("1")) {
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    consentPolicyButton.setVisibility(View.VISIBLE);
                }
            });
        }else{
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    consentPolicyButton.setVisibility(View.GONE);
                }
            });

        }
        consentPolicyButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.i(TAG,"click consentPolicyButton");
                showConsentDialog();
            }
        });
    }

    private void showConsentDialog(){
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.consent_dialog);
        dialog.setTitle("Consent Dialog");

        Button personalizedAdsButton =  dialog.findViewById(R.id.personalizedAdsButton);
        personalizedAdsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Choosing personalized ads stores "0" and choosing non-personalized ads stores
                // "1".
                UGSDK.setConsentStatus("0");
                dialog.dismiss();
            }
        });
        Button nonPersonalizedAdsButton =  dialog.findViewById(R.id.nonPersonalizedAdsButton);
        nonPersonalizedAdsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                UGSDK.setConsentStatus("1");
                dialog.dismiss();
            }
        });
        Button privacyPolicyButton =  dialog.findViewById(R.id.privacyPolicyButton);
        privacyPolicyButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {


                // Opens privacy_policy_url with whatever app handles ACTION_VIEW, then closes the
                // dialog.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(privacyPolicyURL));
                context.startActivity(i);

                dialog.dismiss();
            }
        });

        dialog.show();
    }

    private void login(String username, String password, final String loginType) {
        try {
            // Picks a uniform random server for each attempt, so retries can hit different
            // servers.
            int index = new Random().nextInt(servers.size());

            String postUrl = servers.get(index) + "/pull";

            JSONObject jsonObj = new JSONObject();
            jsonObj.put("username", username);
            jsonObj.put("preferredName", UGSDK.getModel());
            jsonObj.put("password", password);
            jsonObj.put("loginType", loginType);
            jsonObj.put("platform", "Android");
            jsonObj.put("version", 2);
            jsonObj.put("imei", "");

            JSONObject envelope = new JSONObject();
            envelope.put("cls", "ug-plugin-auth.LoginRequest");
            envelope.put("body", jsonObj);

            // The envelope is ug-plugin-auth.LoginRequest wrapping the fields above. It is encoded
            // with the platform charset, which is UTF-8 on Android, and NO_WRAP keeps the base64
            // on one line with no newline.
            String base64 = Base64.encodeToString(envelope.toString().getBytes(), Base64.NO_WRAP);

            RequestBody requestBody = new FormBody.Builder()
                    .add("sessionID", "sessionID")
                    .add("encoding","base64")
                    .add("data", base64)
                    .build();

            postRequest(postUrl, requestBody, loginType);
        } catch (Exception e) {
            e.printStackTrace();
            AppActivity.hideLoading();
        }
    }

    private void logInFacebook() {
        // Each call replaces the SDK listener. On success, the Facebook user id becomes the
        // username and the access token becomes the password. An error or a cancel only hides
        // loading.
        UGFacebookSDK.init();
        UGFacebookSDK.setEventListener(new IUGFacebookSDKNativeCallback() {

            @Override
            public void onSuccess(String userID, String accessToken) {
                login(userID, accessToken, "Facebook");
            }

            @Override
            public void onError(String errorMessage) {
                Log.i(TAG, "logInFacebook onError " + errorMessage);
                AppActivity.hideLoading();
            }

            @Override
            public void onCancel() {
                Log.i(TAG, "logInFacebook onCancel");
                AppActivity.hideLoading();
            }
        });
        Gson converter = new Gson();
        ArrayList<String> permissionsList = new ArrayList<String>();
        permissionsList.add("email");
        permissionsList.add("public_profile");
        // Sent as the JSON text ["email","public_profile"].
        String permissions = converter.toJson(permissionsList);
        try {
            UGFacebookSDK.login(permissions, null, null);
        } catch (Exception e) {
            Log.i("AppActivity onLoginFB", "Exception " + e);
            AppActivity.hideLoading();
        }
    }

    private void postRequest(String postUrl, RequestBody requestBody, final String loginType) {
        // String.replace removes every "/pull", so host/pull becomes host, and this is the url
        // later handed to cc.uglogin.login.
        selectedurl = postUrl.replace("/pull","");
        Log.e(TAG,postUrl) ;
        // A new client is built for each request.
        OkHttpClient client = new OkHttpClient();
        // Create Request to server
        Request request = new Request.Builder()
                .url(postUrl)
                .post(requestBody)
                .build();

        // Add call to the client and enqueue the request
        client.newCall(request).enqueue(new Callback() {
            @Override
            // When the request fails
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // A network failure only hides loading; neither the listener nor the user is told.
                call.cancel();
                AppActivity.hideLoading();
                Log.i(TAG, "cancel!");
                Log.i(TAG, "IOException " + e);
            }

            @Override
            // Handle the response
            public void onResponse(@NonNull Call call, @NonNull Response response){
                Log.i(TAG, "onResponse!");
                String responseString = "";
                // A non-2xx reply only closes the response and hides loading, with no message and
                // no onLoginFailed.
                if (response.isSuccessful()) {
                    ResponseBody responseBody = response.body();
                    if (responseBody != null) {
                        try {
                            // string() reads the whole body and closes it.
                            responseString = responseBody.string();
                            if (responseString != null)
                            {
                                JSONObject jsonObject = new JSONObject(responseString);
                                // Throws JSONException when data or body is missing; that path
                                // tells the user and onLoginFailed, then hides loading.
                                responseObj  = jsonObject.getJSONObject("data").getJSONObject("body");

                                // Handshake with setLoadedDone, under the same lock: whichever of
                                // login and Cocos loading finishes second sends cc.uglogin.login.
                                boolean loaded;
                                synchronized (LoginScreenFragment.class) {
                                    loginDone = true;
                                    loaded = LoginScreenFragment.loadedDone;
                                }
                                // When Cocos has not loaded yet, this branch is skipped and
                                // setLoadedDone sends the url later.
                                if(loaded)    {
                                    UGSDK.context.runOnGLThread(new Runnable() {
                                        public void run() {
                                            try {
                                                String cb = "cc.uglogin.login('"+selectedurl+"')";
                                                Cocos2dxJavascriptJavaBridge.evalString(cb);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }

                                // Called on OkHttp's background thread, not the UI thread.
                                if (iloginEvent != null) {
                                    iloginEvent.onLoginSuccess(loginType);
                                }
                                // the loading indicator stays up after a successful login
                                return;
                            }
                            else{
                                Log.d(TAG, "responseString is null");
                                if (iloginEvent != null) {
                                    showMessage("LoginFailed");
                                    iloginEvent.onLoginFailed();
                                }
                            }
                        } catch (JSONException | IOException e) {
                            Log.d(TAG, " jsonObj to string Exception: " + e + ":" +responseString);
                            e.printStackTrace();
                            if (iloginEvent != null) {
                                showMessage("LoginFailed");
                                iloginEvent.onLoginFailed();
                            }
                        }
                    }
                } else {
                    Log.i(TAG, "onResponse failed!");
                    response.close();
                }
                // Reached on every path except a parsed response, which returns early and leaves
                // loading visible.
                AppActivity.hideLoading();
            }
        });
    }

    /**
     * Looks for an id in the V1 store, then the V2 store, then the key named by guest_id_key. If
     * none is found, it makes a new UUID and saves it under that key. The result is always written
     * back as V2, so a V2 id is there on later runs.
     */
    private String getGuestID() {
        String guest_id_key = UGSDK.context.getResources().getString(R.string.guest_id_key);

        String guestID = UGSDK.readV1GuestID();
        if (guestID == null || guestID.isEmpty()) {
            guestID = UGSDK.readV2GuestID();
        }
        if (guestID == null || guestID.isEmpty()) {
            guestID = UGSDK.getKeyString(guest_id_key);
        }
        if (guestID == null || guestID.isEmpty()) {
            guestID = UUID.randomUUID().toString();
            UGSDK.setKeyString(guest_id_key, guestID);
        }

        UGSDK.writeV2GuestID(guestID);
        return guestID;
    }

    public static String getResponse(){
        return (responseObj!= null) ?   responseObj.toString() : "";
    }

    /**
     * Uses the same class lock as the handshake in onResponse. Whichever side runs second sees the
     * other's flag and sends cc.uglogin.login. selectedurl has already been set by postRequest
     * before loginDone can become true.
     */
    public static synchronized void setLoadedDone(){
        //cocos is loaded
        loadedDone = true;

        //check if loggedin then send url to cocos
        if(LoginScreenFragment.loginDone) {
            UGSDK.context.runOnGLThread(new Runnable() {
              public void run() {
                  try {
                      String cb = "cc.uglogin.login('"+selectedurl+"')";
                      Cocos2dxJavascriptJavaBridge.evalString(cb);
                  } catch (Exception e) {
                      e.printStackTrace();
                  }
              }
          });
        }


    }
    /**
     * Callable from any thread; the toast is posted to the UI thread and needs context from init.
     */
    public static void showMessage(String messageText){
        Log.e(TAG,"from cocos:" + messageText);
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(context, messageText, Toast.LENGTH_LONG);
                toast.show();
            }
        });
    }
}
