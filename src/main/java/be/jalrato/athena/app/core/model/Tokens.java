/*
 * An OAuth-style token response decoded by Gson. Each field defaults to an empty string, which
 * stays when the key is absent. Only the access and refresh tokens have getters, and User copies
 * them.
 */
package be.jalrato.athena.app.core.model;

import com.google.gson.annotations.SerializedName;

public class Tokens {
    @SerializedName("access_token")
    private String accessToken  = "";
    @SerializedName("refresh_token")
    private String refreshToken = "";
    @SerializedName("scope")
    private String scope        = "";
    @SerializedName("token_type")
    private String tokenType    = "";
    @SerializedName("expires_in")
    private String expiresIn    = "";

    public String getAccessToken() {
        return this.accessToken;
    }

    public String getRefreshToken() {
        return this.refreshToken;
    }
}
