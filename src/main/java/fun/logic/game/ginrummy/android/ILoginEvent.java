/*
 * Callbacks the login screen fires when a login button is pressed and when a login response parses
 * or fails to parse.
 */
package fun.logic.game.ginrummy.android;

public interface ILoginEvent {
    void onLoginClick();
    void onLoginSuccess(String loginType);
    void onLoginFailed();
}
