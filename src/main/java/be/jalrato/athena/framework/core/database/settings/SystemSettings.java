package be.jalrato.athena.framework.core.database.settings;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import be.jalrato.athena.framework.core.database.Database;

/**
 * Key-value settings kept as text in the "settings" table of the app database, so they survive a
 * restart. initialize must run before any other call.
 */
public class SystemSettings {

    private static Database database;

    public static void initialize(@NonNull Database database) {
        SystemSettings.database = database;
    }

    @Nullable
    public static String get(@NonNull Key key) {
        try (Cursor cursor = database.getReadableDatabase()
                                     .rawQuery("SELECT value FROM settings WHERE key = ?", new String[]{key.name()})) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /**
     * Converts the stored text to a Boolean or an enum constant, else leaves it a String; null when
     * the setting is absent.
     */
    @Nullable
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <T> T get(@NonNull Key key, @NonNull Class<T> type) {
        String value = get(key);
        if (value != null && type == Boolean.class) {
            return (T) Boolean.valueOf(value);
        } else if (value != null && type.isEnum()) {
            return (T) Enum.valueOf((Class<? extends Enum>) type, value);
        }
        return (T) value;
    }

    public static <T> T get(@NonNull Key key, @NonNull Class<T> type, T fallback) {
        T value = get(key, type);
        return value == null ? fallback : value;
    }

    /**
     * Stores the value's text; an enum is stored by its name.
     */
    public static void set(@NonNull Key key, @NonNull Object value) {
        database.getWritableDatabase()
                .execSQL("INSERT OR REPLACE INTO settings (key, value) VALUES (?, ?)", new Object[]{key.name(), String.valueOf(value)});
    }

    public static void remove(@NonNull Key key) {
        database.getWritableDatabase().execSQL("DELETE FROM settings WHERE key = ?", new Object[]{key.name()});
    }
}
