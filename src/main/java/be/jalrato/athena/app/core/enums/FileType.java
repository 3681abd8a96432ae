/*
 * Lets Gson map MIME type strings in JSON to these file type constants.
 */
package be.jalrato.athena.app.core.enums;

import com.google.gson.annotations.SerializedName;

public enum FileType {
    @SerializedName("application/pdf")
    PDF,
    @SerializedName("application/epub+zip")
    EPUB
}
