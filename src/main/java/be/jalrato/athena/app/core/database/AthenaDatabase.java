/*
 * Applies schema upgrades to the app's SQLite database by running statements inside transactions.
 * onUpgrade checks the old version and creates the topic table for any database older than version
 * 2. Each exec helper wraps its work in a single transaction.
 */
package be.jalrato.athena.app.core.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;

import be.jalrato.athena.framework.core.database.Database;

import java.util.List;

public class AthenaDatabase extends Database {

    public AthenaDatabase(Context context, String name, int version) {
        super(context, name, version);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version checks use "older than", so a database that is several versions behind runs
        // every step from its old version upward.
        if (oldVersion < 2) {
            exec(db, "CREATE TABLE topic(id TEXT NOT NULL PRIMARY KEY UNIQUE, last_edit INTEGER NOT NULL)");
        }
    }

    /**
     * If execSQL throws an SQLException, the transaction ends without being marked successful, so
     * the statement is rolled back. The exception is printed and not rethrown, so onUpgrade
     * carries on.
     */
    private void exec(@NonNull SQLiteDatabase db, String query) {
        db.beginTransaction();
        try {
            db.execSQL(query);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    private void exec(@NonNull SQLiteDatabase db, List<String> queries) {
        db.beginTransaction();
        try {
            for (String query : queries) {
                db.execSQL(query);
            }
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }
}
