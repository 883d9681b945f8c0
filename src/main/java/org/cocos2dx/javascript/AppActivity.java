/*
 * Sets up the game's activity: it makes itself UGSDK's context, calls FBStatic.init, lays the
 * login screen over the whole window and a centred progress bar over that, and receives the login
 * events. The static showLoading, hideLoading and isLoading let code on any thread drive the
 * indicator. The flag changes at once, and the bar's visibility follows it later on the UI thread.
 * onCreate must run before any of these, because they use the bar and UGSDK.context, which
 * onCreate assigns.
 */
package org.cocos2dx.javascript;

import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import fun.logic.game.ginrummy.android.ILoginEvent;
import fun.logic.game.ginrummy.android.LoginScreenFragment;

import org.cocos2dx.lib.Cocos2dxActivity;

import ug.UGSDK;
import ug.cocos.fb.FBStatic;

/**
 * The start: the Cocos activity with the login screen and the loading indicator over it.
 */
public class AppActivity extends Cocos2dxActivity implements ILoginEvent {
    private static final String TAG = "AppActivity";
    private static ProgressBar loading;
    // Read and written from any thread; the ProgressBar follows it on the UI thread.
    private static volatile boolean isLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setLoading posts its work through UGSDK.context, so this assignment must come before the
        // setLoading call below.
        UGSDK.context = this;
        FBStatic.init(this);

        LoginScreenFragment loginScreen = new LoginScreenFragment();
        addContentView(loginScreen.init(this), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The bar is added after the login screen, so it is drawn on top of it in the content
        // frame.
        loading = new ProgressBar(this);
        addContentView(loading, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // The app starts with loading off, as startShowsTheLoginScreenWithLoadingHidden checks.
        setLoading(false);

        loginScreen.setEventListener(this);
        loginScreen.addButtonListener();
    }

    public static void showLoading() {
        setLoading(true);
    }

    public static void hideLoading() {
        setLoading(false);
    }

    public static boolean isLoading() {
        return isLoading;
    }

    private static void setLoading(final boolean shown) {
        isLoading = shown;
        UGSDK.context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The runnable reads the field, not the shown parameter. When calls race, each
                // posted run applies the latest flag, and the bar ends matching isLoading.
                loading.setVisibility(isLoading ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void onLoginClick() {
        FBStatic.logClickEvent("login");
    }

    @Override
    public void onLoginSuccess(String loginType) {
        // LoginTest waits for this exact log text, for example "onLoginSuccess Guest", so changing
        // the format breaks those waits.
        Log.i(TAG, "onLoginSuccess " + loginType);
    }

    @Override
    public void onLoginFailed() {
        Log.i(TAG, "onLoginFailed");
    }
}
