/*
 * A downloadable resource or relation of a publication, decoded from JSON and stored in the link
 * table, with an availability state and an optional loan expiry. Publication takes the earliest
 * expiry of its links and uses getFilename to place each link's file in its own directory.
 */
package be.jalrato.athena.app.core.model;

import androidx.annotation.StringDef;

import be.jalrato.athena.app.core.enums.FileType;
import be.jalrato.athena.framework.core.util.Hash;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Date;
import java.util.UUID;

@DatabaseTable(tableName = "link")
public class Link extends Publication.Child {
    public static final String AVAILABLE   = "available";
    public static final String UNAVAILABLE = "unavailable";
    public static final String RESERVED    = "reserved";
    public static final String READY       = "ready";
    /**
     * The url is the primary key, so two publications that list the same href share one row.
     */
    @DatabaseField(columnName = "url", id = true)
    @SerializedName("href")
    private String   url;
    @DatabaseField
    @SerializedName("rel")
    private String   rel;
    @DatabaseField
    @SerializedName("type")
    private FileType type;
    @DatabaseField
    @SerializedName("state")
    private String   state;
    @DatabaseField
    @SerializedName(value = "until")
    private Date     expiration;

    Link() {}

    public String getUrl() {
        return this.url;
    }

    public String getRel() {
        return this.rel;
    }

    public FileType getType() {
        return this.type;
    }

    public String getState() {
        return this.state;
    }

    public Date getExpiration() {
        return this.expiration;
    }

    /**
     * Builds the name from the MD5 of the url plus the file type's constant name in lower case. If
     * hashing returns null, a random UUID is used instead, so that name differs on every call.
     */
    public String getFilename() {
        String name = Hash.md5(this.url);
        return (null == name ? UUID.randomUUID().toString() : name) + "." + this.type.name()
                                                                                     .toLowerCase();
    }

    @Retention(RetentionPolicy.SOURCE)
    @StringDef({AVAILABLE, UNAVAILABLE, RESERVED, READY})
    public @interface State {
    }
}
