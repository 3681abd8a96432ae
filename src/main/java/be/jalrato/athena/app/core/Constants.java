/*
 * Holds app-wide configuration: OAuth client values, download and polling limits, the database
 * version and service base URLs. The client secret and API key are not literals. While the class
 * is initialized, each is read from SystemSettings and passed through Cryptography.safeDecrypt,
 * then kept in a static final field, so later changes to the stored setting are not seen by these
 * constants.
 */
package be.jalrato.athena.app.core;

import android.text.TextUtils;

import be.jalrato.athena.app.core.enums.SystemSetting;
import be.jalrato.athena.app.core.misc.Cryptography;
import be.jalrato.athena.framework.core.database.settings.SystemSettings;

public class Constants {

    public static final String CLIENT_ID = "YOUR_CLIENT_ID";
    /**
     * Static fields initialize in textual order, so this runs before the clientSecret field below
     * is reached; that field has no initializer, so the value set here is not overwritten.
     */
    public static final String CLIENT_SECRET = getClientSecret();
    public static final String REDIRECT_URI = "nl.athena.kb://login";
    public static final String API_KEY = getApiKey();

    public static final int CONCURRENT_DOWNLOAD_LIMIT = 1;
    /**
     * TopicalTimer uses this as the period, in seconds, between topic polls.
     */
    public static final int TOPIC_REQUEST_INTERVAL_SECONDS = 30;

    public static final int DATABASE_VERSION = 2;

    public static final String SAMPLE_BASE_URL = "http://203.0.113.10:8080/AthenaService/";
    // Each base URL can be pointed elsewhere through the JVM system property of the same name.
    public static final String AUTHENTICATION_BASE_URL = System.getProperty("AUTHENTICATION_BASE_URL", "https://auth.books.example/ebooks/auth/oauth2/v1/");
    public static final String LOGIN_BASE_URL = System.getProperty("LOGIN_BASE_URL", "https://auth.books.example/login/");
    public static final String OPDS_BASE_URL = System.getProperty("OPDS_BASE_URL", "https://services.catalog.example/opds/");
    public static final String TOPICAL_BASE_URL = System.getProperty("TOPICAL_BASE_URL", "https://app.topics.example/ebooks/");

    private static String clientSecret;
    private static String apiKey;

    private static String getClientSecret() {
        if (TextUtils.isEmpty(clientSecret)) {
            final String dbClientSecret = SystemSettings.get(SystemSetting.CLIENT_SECRET);
            clientSecret = Cryptography.safeDecrypt(dbClientSecret);
        }
        return clientSecret;
    }

    private static String getApiKey() {
        if (TextUtils.isEmpty(apiKey)) {
            final String dbApiKey = SystemSettings.get(SystemSetting.API_KEY);
            apiKey = Cryptography.safeDecrypt(dbApiKey);
        }
        return apiKey;
    }
}
