/*
 * Describes one named person or organization credited on a publication, together with the role
 * they played. Gson reads it from JSON and ORMLite stores it in the contributor table. The role is
 * a free string that the Type annotation limits at compile time to the listed constants.
 * Publication filters its contributors by comparing that string with is.
 */
package be.jalrato.athena.app.core.model;

import androidx.annotation.StringDef;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@DatabaseTable(tableName = "contributor")
public class Contributor extends Publication.Child {
    public static final  String   AUTHOR      = "author";
    public static final  String   TRANSLATOR  = "translator";
    public static final  String   EDITOR      = "editor";
    public static final  String   ARTIST      = "artist";
    public static final  String   ILLUSTRATOR = "illustrator";
    public static final  String   LETTERER    = "letterer";
    public static final  String   PENCILER    = "penciler";
    public static final  String   COLORIST    = "colorist";
    public static final  String   INKER       = "inker";
    public static final  String   NARRATOR    = "narrator";
    public static final  String   CONTRIBUTOR = "contributor";
    public static final  String   PUBLISHER   = "publisher";
    public static final  String   IMPRINT     = "imprint";
    public static final  String   TYPE        = "type";
    /**
     * Holds the same thirteen roles as the Type annotation, in the same order, for code that needs
     * them at run time.
     */
    public static final  String[] TYPES       = new String[]{AUTHOR, TRANSLATOR, EDITOR, ARTIST, ILLUSTRATOR, LETTERER,
                                                             PENCILER, COLORIST, INKER, NARRATOR, CONTRIBUTOR, PUBLISHER,
                                                             IMPRINT};
    @DatabaseField(generatedId = true)
    private Integer id;
    @DatabaseField
    private String  name;
    /**
     * Using the TYPE constant for both keeps the JSON key and the column name identical.
     */
    @SerializedName(TYPE)
    @DatabaseField(columnName = TYPE)
    private String  type;

    Contributor() {}

    public Integer getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public String getType() {
        return this.type;
    }

    /**
     * The match is exact and case-sensitive, so "Author" does not match AUTHOR.
     */
    public boolean is(String type) {
        return this.type.equals(type);
    }

    @Retention(RetentionPolicy.SOURCE)
    @StringDef({AUTHOR, TRANSLATOR, EDITOR, ARTIST, ILLUSTRATOR, LETTERER, PENCILER, COLORIST, INKER, NARRATOR, CONTRIBUTOR, PUBLISHER,
                IMPRINT})
    public @interface Type {
    }
}
