package be.jalrato.athena.app.core.service.authentication;

import android.net.Uri;

import be.jalrato.athena.app.core.Constants;

import io.reactivex.annotations.NonNull;

import java.util.HashMap;
import java.util.Map;

/**
 * Static helpers that build the OAuth2.0 authorization Uri and the form fields for the token and
 * refresh requests.
 */
public class Auth {
  /**
   * Built once, when the class is first loaded.
   */
  public static final Uri AUTHORIZATION_URL = authorizationUrl();

  /**
   * Builds the Uri to the webpage to start the OAuth2.0 flow.
   *
   * @return the Uri to the webpage to start the OAuth2.0 flow.
   */
  private static Uri authorizationUrl() {
    // keys and values are read in parallel by index, so both arrays must keep the same length and
    // order.
    String[] keys = new String[]{"response_type", "client_id", "redirect_uri"};
    String[] values = new String[]{"code", Constants.CLIENT_ID, Constants.REDIRECT_URI};
    StringBuilder builder = new StringBuilder(Constants.AUTHENTICATION_BASE_URL)
        .append("authorize")
        .append("?");

    // Each pair is appended as "key=value&". Values go in as written, with no encoding.
    for (int i = 0; i < keys.length; i++) {
      builder.append(keys[i])
          .append("=")
          .append(values[i])
          .append("&");
    }

    // Removes the trailing "&" left by the last pair. Three pairs give three "&", and two remain
    // as separators.
    builder.deleteCharAt(builder.length() - 1);
    return Uri.parse(builder.toString());
  }

  /**
   * Returns HashMap with all the OAuth2.0 access token request params.
   *
   * @param authorizationCode the authorization code received after login.
   * @return HashMap with all the OAuth2.0 access token request params.
   */
  public static Map<String, String> tokensRequestParams(@NonNull String authorizationCode) {
    // HashMap keeps no order, so the order of the form fields is not fixed.
    Map<String, String> params = new HashMap<>();
    params.put("grant_type", "authorization_code");
    params.put("client_id", Constants.CLIENT_ID);
    params.put("client_secret", Constants.CLIENT_SECRET);
    params.put("code", authorizationCode);
    // Must equal the redirect_uri sent in AUTHORIZATION_URL.
    params.put("redirect_uri", Constants.REDIRECT_URI);
    return params;
  }

  /**
   * Returns HashMap with all the OAuth2.0 refresh token request params.
   *
   * @param refreshToken the refresh token to exchange.
   * @return HashMap with all the OAuth2.0 refresh token request params.
   */
  public static Map<String, String> tokensRefreshParams(@NonNull String refreshToken) {
    // Unlike the code exchange, this sends a scope and no redirect_uri.
    Map<String, String> params = new HashMap<>();
    params.put("grant_type", "refresh_token");
    params.put("client_id", Constants.CLIENT_ID);
    params.put("client_secret", Constants.CLIENT_SECRET);
    params.put("scope", "uid");
    params.put("refresh_token", refreshToken);
    return params;
  }
}
