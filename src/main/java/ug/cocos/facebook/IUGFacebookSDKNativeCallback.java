/*
 * Receives a Facebook login's outcome: a user id and token, an error message, or a cancel.
 */
package ug.cocos.facebook;

/**
 * The outcome of UGFacebookSDK.login.
 */
public interface IUGFacebookSDKNativeCallback {
    void onSuccess(String userID, String accessToken);
    void onError(String errorMessage);
    void onCancel();
}
