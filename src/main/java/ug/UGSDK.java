package ug;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Static services for the game: the running activity, a key store in the default
 * SharedPreferences, the guest ids and device facts.
 */
public class UGSDK {
    public static Cocos2dxActivity context;

    /** Where the first version kept the guest id; it is read, never written. */
    private static final String V1_PREFS = "UGSDK";
    private static final String V1_GUEST_ID = "guestID";
    private static final String V2_GUEST_ID = "guestIDV2";
    private static final String CONSENT_STATUS = "consentStatus";

    /** EU members and the other EEA countries. */
    private static final List<String> EU = Arrays.asList("AT", "BE", "BG", "HR", "CY", "CZ", "DK",
            "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT",
            "RO", "SK", "SI", "ES", "SE", "IS", "LI", "NO");

    private static SharedPreferences keyStore() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** null when the key was never set. */
    public static String getKeyString(String key) {
        return keyStore().getString(key, null);
    }

    public static void setKeyString(String key, String value) {
        keyStore().edit().putString(key, value).apply();
    }

    public static String readV1GuestID() {
        return context.getSharedPreferences(V1_PREFS, Context.MODE_PRIVATE).getString(V1_GUEST_ID, null);
    }

    public static String readV2GuestID() {
        return getKeyString(V2_GUEST_ID);
    }

    public static void writeV2GuestID(String guestID) {
        setKeyString(V2_GUEST_ID, guestID);
    }

    /** "1" when the device's country is in the EU or the EEA, else "0". */
    public static String getIsEU() {
        return EU.contains(Locale.getDefault().getCountry()) ? "1" : "0";
    }

    public static void setConsentStatus(String status) {
        setKeyString(CONSENT_STATUS, status);
    }

    public static String getModel() {
        return Build.MODEL;
    }
}
