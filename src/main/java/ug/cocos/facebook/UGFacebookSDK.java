/*
 * Starts a Facebook login with read permissions and forwards the outcome. init registers one
 * callback with LoginManager, setEventListener picks who hears it, and login parses the
 * permissions and starts the login on UGSDK.context. The order needed is init and
 * setEventListener, then login. The callback uses eventListener without a null check.
 */
package ug.cocos.facebook;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import ug.UGSDK;

/**
 * Facebook login over Facebook's login API. init registers the callback, which hands the outcome
 * to the listener set with setEventListener.
 */
public class UGFacebookSDK {
    private static IUGFacebookSDKNativeCallback eventListener;

    public static void init() {
        // A fresh CallbackManager is created on each call. Each init registers a new callback with
        // the LoginManager singleton.
        LoginManager.getInstance().registerCallback(CallbackManager.Factory.create(), new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                AccessToken token = result.getAccessToken();
                // The listener receives the token's user id first and its token string second.
                eventListener.onSuccess(token.getUserId(), token.getToken());
            }

            @Override
            public void onCancel() {
                eventListener.onCancel();
            }

            @Override
            public void onError(FacebookException error) {
                eventListener.onError(error.getMessage());
            }
        });
    }

    public static void setEventListener(IUGFacebookSDKNativeCallback callback) {
        eventListener = callback;
    }

    /**
     * permissions is a JSON array of permission names; the other two are not read.
     */
    public static void login(String permissions, String unused1, String unused2) throws JSONException {
        // A string that is not a JSON array throws JSONException here, before any login starts.
        JSONArray ary = new JSONArray(permissions);
        ArrayList<String> permissionsList = new ArrayList<String>();
        for (int i = 0; i < ary.length(); i++) {
            // For example, ["public_profile","email"] becomes a two-element list in the same
            // order. A non-string element is converted by getString.
            permissionsList.add(ary.getString(i));
        }
        // The running activity is passed, so onCreate must already have set UGSDK.context.
        LoginManager.getInstance().logInWithReadPermissions(UGSDK.context, permissionsList);
    }
}
