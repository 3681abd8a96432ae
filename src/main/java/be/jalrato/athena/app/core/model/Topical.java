/*
 * Holds the news and malfunction notices that Gson decodes from the keys "nieuws" and "storing",
 * and returns one by Type. Each Topic keeps the received status, edit time, display time and url
 * in memory only. Only its type and a saved edit time are persisted. saveLastEdit copies lastEdit
 * into savedLastEdit and writes the row, so the two times stay separate until then.
 */
package be.jalrato.athena.app.core.model;

import androidx.annotation.NonNull;

import be.jalrato.athena.framework.core.database.DatabaseManager;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

public class Topical {
    private static final int DEFAULT_DISPLAY_SECONDS = 30;
    @SerializedName("nieuws")
    private Topic news;
    @SerializedName("storing")
    private Topic malfunction;

    /**
     * Returns null when the matching key was absent from the response.
     */
    public Topic getTopic(@NonNull Topical.Type type) {
        switch (type) {
            case NEWS:
                return news;
            case MALFUNCTION:
                return malfunction;
        }
        return null;
    }

    public enum Type {
        NEWS("nieuws"),
        MALFUNCTION("storing");
        private String value;

        public String getValue() {
            return value;
        }

        Type(String value) {
            this.value = value;
        }

        /**
         * Any string other than "storing" maps to NEWS, including unknown values.
         */
        public static Type fromString(String type) {
            switch (type) {
                case "storing":
                    return MALFUNCTION;
                case "nieuws":
                default:
                    return NEWS;
            }
        }
    }

    @DatabaseTable(tableName = "topic")
    public static class Topic {

        /**
         * The type is the primary key, so the topic table holds at most one row per Type.
         */
        @DatabaseField(id = true, columnName = "id")
        private Type  type;

        /**
         * This and the next three fields are not columns, so they hold only what was last received
         * or set.
         */
        private boolean status;

        @DatabaseField(columnName = "last_edit", dataType = DataType.DATE)
        private Date savedLastEdit = new Date(0);

        private Date lastEdit;

        private long displayTime;

        private String url;

        public Topic(@NonNull Type type) {
            this.type = type;
        }

        public Topic() {
        }

        public boolean isActive() {
            return this.status;
        }

        public Date getLastEdit() {
            return this.lastEdit;
        }

        public Date getSavedLastEdit() {
            return this.savedLastEdit;
        }

        /**
         * lastEdit must be set first, or null is stored.
         */
        public void saveLastEdit() {
            this.savedLastEdit = this.getLastEdit();
            DatabaseManager.getInstance()
                           .update(this);
        }

        public void setLastEdit(Date lastEdit) {
            this.lastEdit = lastEdit;
        }

        public void setDisplayTime(long displayTime) {
            this.displayTime = displayTime;
        }

        public void setStatus(boolean status) {
            this.status = status;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public long getDisplayTime() {
            return displayTime;
        }

        public String getUrl() {
            return url;
        }
    }

    public static class NoTopicsException extends Exception {
    }


}
