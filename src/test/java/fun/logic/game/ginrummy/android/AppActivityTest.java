/*
 * Robolectric tests that start AppActivity through AppDriver.start and tap the login screen's
 * views. They cover the layout at start, the consent dialog on an EU locale, the hidden gesture
 * that switches servers, the static hide, show and toast calls, and logins that fail without a
 * server or a Facebook account. They read results from views, shadow dialogs and toasts, started
 * intents, the saved consentStatus key and the logs.
 */
package fun.logic.game.ginrummy.android;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ug.UGSDK;

import static fun.logic.game.ginrummy.android.AppDriver.logs;
import static fun.logic.game.ginrummy.android.AppDriver.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start and the login screen's jobs that need no game server. */
@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    @Test
    public void startShowsTheLoginScreenWithLoadingHidden() {
        // null leaves the LIVE_URL setting unwritten, so no server is configured.
        AppActivity activity = start(null);
        assertTrue(activity.findViewById(R.id.logo).isShown());
        assertTrue(activity.findViewById(R.id.guestLoginButton).isShown());
        assertTrue(activity.findViewById(R.id.fbLoginButton).isShown());
        // Robolectric's default locale country is not in UGSDK's EU list, so the consent button
        // stays GONE.
        assertEquals(View.GONE, activity.findViewById(R.id.consentPolicyButton).getVisibility());
        assertFalse(AppActivity.isLoading());
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void consentDialogOnAnEuDevice() {
        AppActivity activity = start(null);
        View consent = activity.findViewById(R.id.consentPolicyButton);
        assertTrue(consent.isShown());

        consent.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.personalizedAdsButton).performClick();
        assertFalse(dialog.isShowing());
        // The personalized-ads choice stores "0" under consentStatus, and the non-personalized
        // choice below stores "1".
        assertEquals("0", UGSDK.getKeyString("consentStatus"));

        consent.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.nonPersonalizedAdsButton).performClick();
        assertEquals("1", UGSDK.getKeyString("consentStatus"));

        consent.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.privacyPolicyButton).performClick();
        // The privacy policy choice opens a VIEW intent on the URL held in the string resources.
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(activity.getString(R.string.privacy_policy_url), browser.getDataString());
    }

    @Test
    public void hiddenGestureSwitchesServersThenHides() {
        // One server is configured here. After the gesture, the guest tap below finds the list
        // empty.
        AppActivity activity = start("[\"http://localhost\"]");
        View logo = activity.findViewById(R.id.logo);
        View background = activity.findViewById(R.id.bgButton);
        background.performClick();
        // A background tap before the logo taps shows no toast, so the gesture needs the logo taps
        // first.
        assertEquals(0, ShadowToast.shownToastCount());
        for (int i = 0; i < 6; i++) {
            logo.performClick();
        }
        // After six logo taps, four background taps each show the toast and leave the screen up.
        // The fifth hides the login screen.
        for (int i = 2; i <= 5; i++) {
            background.performClick();
            assertEquals("Switch to staging server", ShadowToast.getTextOfLatestToast());
            assertTrue(activity.findViewById(R.id.logo).isShown());
        }
        background.performClick();
        assertFalse(activity.findViewById(R.id.logo).isShown());

        // The server list is empty now: a login fails at once.
        activity.findViewById(R.id.guestLoginButton).performClick();
        // Loading is already off right after the tap, so an empty server list fails at once on the
        // calling thread.
        assertFalse(AppActivity.isLoading());
    }

    @Test
    public void gameHidesShowsAndToasts() {
        AppActivity activity = start(null);
        // These static calls act on the screen created in onCreate without going through the
        // activity.
        LoginScreenFragment.hide();
        assertFalse(activity.findViewById(R.id.logo).isShown());
        LoginScreenFragment.show();
        assertTrue(activity.findViewById(R.id.logo).isShown());
        LoginScreenFragment.showMessage("Hello");
        assertEquals("Hello", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginWithoutServerOrFacebookAccountHidesLoading() {
        AppActivity activity = start(null);
        Button guest = activity.findViewById(R.id.guestLoginButton);
        guest.performClick();
        assertFalse(AppActivity.isLoading());
        // With no server the stored response is the empty string.
        assertEquals("", LoginScreenFragment.getResponse());

        activity.findViewById(R.id.fbLoginButton).performClick();
        // No Facebook account is signed in, so the login is answered with a cancel and loading
        // ends.
        assertFalse(AppActivity.isLoading());
        // Each of the two taps logged one "click" event with area=login. The second entry is the
        // Facebook tap's.
        assertEquals(2, logs("AppEventsLogger").size());
        assertEquals("click Bundle[{area=login}]", logs("AppEventsLogger").get(1));
    }
}
