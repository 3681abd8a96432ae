/*
 * A signed-in account row holding the latest access and refresh tokens, with an id that the
 * database generates. Building a User from Tokens, or calling setTokens, copies both tokens, but
 * setTokens alone does not write the row.
 */
package be.jalrato.athena.app.core.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "user")
public class User {
    @DatabaseField(generatedId = true)
    private int    id;
    @DatabaseField(columnName = "access_token")
    private String accessToken;
    @DatabaseField(columnName = "refresh_token")
    private String refreshToken;

    User() {}

    public User(Tokens tokens) {
        this.setTokens(tokens);
    }

    public int getId() {
        return this.id;
    }

    public String getAccessToken() {
        return this.accessToken;
    }

    public String getRefreshToken() {
        return this.refreshToken;
    }

    public void setTokens(Tokens tokens) {
        this.accessToken = tokens.getAccessToken();
        this.refreshToken = tokens.getRefreshToken();
    }
}
