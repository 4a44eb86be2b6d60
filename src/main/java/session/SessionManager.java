/*
 * Wraps one SharedPreferences file, PREF_NAME, behind typed setters and getters. Each writer puts
 * its keys through a single editor and apply, so the keys of one call change together. Each reader
 * passes a default (false, 0, "" or the all-enabled lists), so an unset key never comes back as
 * null. Several keys are only read here (company id, journey dates and days, ticket URL, the two
 * lists); unless something else stores them under these public names, they return their defaults.
 */
package session;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's session, kept in SharedPreferences: login state and profile, member and company id,
 * journey dates, trip mode, the settings lists, the version-check reply and the booking status.
 * The preferences are opened at each call, never in the constructor, so a screen may create its
 * SessionManager in a field initializer, before it has a base context.
 */
public class SessionManager {

    /**
     * Stored data belongs to this file name; changing it would make every getter fall back to its
     * default.
     */
    public static final String PREF_NAME = "JakharTravelsSession";
    public static final String KEY_IS_LOGGED_IN = "IsLoggedIn";
    public static final String KEY_IS_GUEST = "IsGuest";
    public static final String KEY_USER_NAME = "UserName";
    public static final String KEY_MOBILE = "Mobile";
    public static final String KEY_EMAIL = "Email";
    public static final String KEY_MEMBER_ID = "MemberId";
    public static final String KEY_COMPANY_ID = "CompanyId";
    public static final String KEY_MENU_PERMISSIONS = "MenuPermissions";
    public static final String KEY_APP_SETTINGS = "AppSettings";
    public static final String KEY_WHATSAPP_NUMBER = "WhatsappNumber";
    public static final String KEY_SURCHARGE_FLAG = "SurchargeFlag";
    /**
     * The surcharge uses two separate keys: IsSurcharge holds an int from saveVersionSettings, and
     * SurchargeFlag holds text from saveApplicationInfo. Only the text key has a getter.
     */
    public static final String KEY_IS_SURCHARGE = "IsSurcharge";
    public static final String KEY_DOWNLOAD_TYPE = "AppDownloadType";
    public static final String KEY_IS_DISPLAY = "IsDisplay";
    public static final String KEY_WHATS_NEW = "WhatsNew";
    public static final String KEY_IS_UPLOADING = "IsApplicationUploading";
    public static final String KEY_UPLOADING_MESSAGE = "UploadingMessage";
    public static final String KEY_TRIP_MODE = "TripMode";
    public static final String KEY_JOURNEY_DATE = "JourneyDate";
    public static final String KEY_JOURNEY_DAY = "JourneyDay";
    public static final String KEY_RETURN_JOURNEY_DATE = "ReturnJourneyDate";
    public static final String KEY_RETURN_JOURNEY_DAY = "ReturnJourneyDay";
    public static final String KEY_TICKET_URL = "TicketUrl";
    public static final String KEY_IS_BOOKED = "IsBooked";
    public static final String KEY_PNR_STATUS = "PnrStatus";
    public static final String KEY_TXN_ID = "TxnId";
    public static final String KEY_OPERATOR_ID = "OperatorId";

    // Screens outside this program store these comma lists; the code reads up to index 16 of
    // the menu permissions and index 13 of the app settings. Unset, every entry is "1".
    static final String ALL_MENUS_ENABLED = "1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1";
    static final String DEFAULT_APP_SETTINGS = "1,1,1,1,1,1,1,1,1,1,1,1,1,1";

    /**
     * Only the context is kept, so creating a SessionManager does no I/O.
     */
    private final Context context;

    public SessionManager(Context context) {
        this.context = context;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Writes the login flag and the three profile strings in one edit. The guest flag, member id
     * and company id are left as they were.
     */
    public void createLoginSession(boolean isLoggedIn, String userName, String mobile, String email) {
        prefs().edit().putBoolean(KEY_IS_LOGGED_IN, isLoggedIn).putString(KEY_USER_NAME, userName)
                .putString(KEY_MOBILE, mobile).putString(KEY_EMAIL, email).apply();
    }

    /**
     * Identical to createLoginSession, so both write the same four keys.
     */
    public void updateLoginSession(boolean isLoggedIn, String userName, String mobile, String email) {
        createLoginSession(isLoggedIn, userName, mobile, email);
    }

    /**
     * Changes only the flag, so after setLoginFlag(false) the name, mobile and email stay stored
     * and readable.
     */
    public void setLoginFlag(boolean isLoggedIn) {
        prefs().edit().putBoolean(KEY_IS_LOGGED_IN, isLoggedIn).apply();
    }

    public void setGuestFlag(boolean isGuest) {
        prefs().edit().putBoolean(KEY_IS_GUEST, isGuest).apply();
    }

    /**
     * Returns false when no login has ever been stored.
     */
    public boolean isLoggedIn() {
        return prefs().getBoolean(KEY_IS_LOGGED_IN, false);
    }

    public String getUserName() {
        return prefs().getString(KEY_USER_NAME, "");
    }

    public String getMobile() {
        return prefs().getString(KEY_MOBILE, "");
    }

    public String getEmail() {
        return prefs().getString(KEY_EMAIL, "");
    }

    public void setMemberId(int memberId) {
        prefs().edit().putInt(KEY_MEMBER_ID, memberId).apply();
    }

    /**
     * Returns 0 when no member id is stored, so 0 means "no member".
     */
    public int getMemberId() {
        return prefs().getInt(KEY_MEMBER_ID, 0);
    }

    public int getCompanyId() {
        return prefs().getInt(KEY_COMPANY_ID, 0);
    }

    /**
     * The default has 17 entries of "1", so reading any index from 0 to 16 of an unset list gives
     * an enabled entry.
     */
    public String getMenuPermissions() {
        return prefs().getString(KEY_MENU_PERMISSIONS, ALL_MENUS_ENABLED);
    }

    /**
     * The default has 14 entries of "1", covering indexes 0 to 13.
     */
    public String getAppSettings() {
        return prefs().getString(KEY_APP_SETTINGS, DEFAULT_APP_SETTINGS);
    }

    /**
     * Both values are stored as ints; the download type has no getter here.
     */
    public void saveVersionSettings(int downloadType, int surchargeFlag) {
        prefs().edit().putInt(KEY_DOWNLOAD_TYPE, downloadType).putInt(KEY_IS_SURCHARGE, surchargeFlag).apply();
    }

    /**
     * The six values are stored in one edit: the two flags given as ints go in with putInt, and
     * the text values, including the surcharge flag, go in with putString.
     */
    public void saveApplicationInfo(int isDisplay, String whatsNew, int isUploading, String uploadingMessage,
                                    String surchargeFlag, String whatsappNumber) {
        prefs().edit().putInt(KEY_IS_DISPLAY, isDisplay).putString(KEY_WHATS_NEW, whatsNew)
                .putInt(KEY_IS_UPLOADING, isUploading).putString(KEY_UPLOADING_MESSAGE, uploadingMessage)
                .putString(KEY_SURCHARGE_FLAG, surchargeFlag).putString(KEY_WHATSAPP_NUMBER, whatsappNumber).apply();
    }

    public String getWhatsappNumber() {
        return prefs().getString(KEY_WHATSAPP_NUMBER, "");
    }

    public String getSurchargeFlag() {
        return prefs().getString(KEY_SURCHARGE_FLAG, "");
    }

    /**
     * Returns 0 when no trip mode has been set.
     */
    public int getTripMode() {
        return prefs().getInt(KEY_TRIP_MODE, 0);
    }

    public void setTripMode(int tripMode) {
        prefs().edit().putInt(KEY_TRIP_MODE, tripMode).apply();
    }

    public String getJourneyDate() {
        return prefs().getString(KEY_JOURNEY_DATE, "");
    }

    public String getJourneyDay() {
        return prefs().getString(KEY_JOURNEY_DAY, "");
    }

    public String getReturnJourneyDate() {
        return prefs().getString(KEY_RETURN_JOURNEY_DATE, "");
    }

    public String getReturnJourneyDay() {
        return prefs().getString(KEY_RETURN_JOURNEY_DAY, "");
    }

    public String getTicketUrl() {
        return prefs().getString(KEY_TICKET_URL, "");
    }

    /**
     * Writes the four booking fields in one edit. IsBooked is written as a boolean but has no
     * getter here.
     */
    public void updateBookingStatus(boolean isBooked, String pnrStatus, String txnId, String operatorId) {
        prefs().edit().putBoolean(KEY_IS_BOOKED, isBooked).putString(KEY_PNR_STATUS, pnrStatus)
                .putString(KEY_TXN_ID, txnId).putString(KEY_OPERATOR_ID, operatorId).apply();
    }

    public String getPnrStatus() {
        return prefs().getString(KEY_PNR_STATUS, "");
    }

    public String getTxnId() {
        return prefs().getString(KEY_TXN_ID, "");
    }

    public String getOperatorId() {
        return prefs().getString(KEY_OPERATOR_ID, "");
    }
}
