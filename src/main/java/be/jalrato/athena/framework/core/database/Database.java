/*
 * Opens an asset-shipped SQLite database and exposes it to ORMLite through one connection source,
 * creating DAOs for entity classes on demand.
 */
package be.jalrato.athena.framework.core.database;

import android.content.Context;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.android.DatabaseTableConfigUtil;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import java.sql.SQLException;

public class Database extends SQLiteAssetHelper {

    private AndroidConnectionSource connectionSource;

    public Database(Context context, String name, int version) {
        super(context, name, null, version);

        connectionSource = new AndroidConnectionSource(this);
    }

    public AndroidConnectionSource getConnectionSource() {
        return connectionSource;
    }

    @SuppressWarnings("unchecked")
    public <D extends Dao<T, ?>, T> D createDao(Class<T> clazz) throws SQLException {
        // Reuses a DAO already registered for this class on the connection source before building
        // a new one.
        Dao<T, ?> dao = DaoManager.lookupDao(connectionSource, clazz);
        if (dao == null) {
            DatabaseTableConfig<T> config = DatabaseTableConfigUtil.fromClass(connectionSource, clazz);
            // Without a table config from fromClass, DaoManager builds the DAO from the class
            // itself.
            if (config == null) {
                dao = DaoManager.createDao(connectionSource, clazz);
            } else {
                dao = DaoManager.createDao(connectionSource, config);
            }
        }

        // Unchecked: the caller picks D, so a mismatched DAO type fails only where the result is
        // used.
        return (D) dao;
    }
}
