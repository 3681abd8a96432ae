/*
 * Wraps ORMLite DAO calls behind one process-wide instance so callers can query and change entity
 * tables without handling SQLException. Each method gets a DAO for the entity class from the
 * Database, runs one ORMLite operation and, on SQLException, prints the stack trace and returns a
 * fallback, -1, false or nothing. initialize must be called first, since db stays null until then.
 */
package be.jalrato.athena.framework.core.database;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import be.jalrato.athena.framework.core.database.settings.SystemSettings;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class DatabaseManager {

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static DatabaseManager ourInstance = new DatabaseManager();

    public static DatabaseManager getInstance() {
        return ourInstance;
    }

    private Database db;

    private DatabaseManager() {}

    /**
     * Replaces any earlier database; SystemSettings.initialize runs on it only when forceRefresh
     * is true.
     */
    public void initialize(@NonNull Database database, boolean forceRefresh) {
        this.db = database;

        if (forceRefresh) {
            SystemSettings.initialize(db);
        }
    }

    /**
     * Builds the Database from a file name and schema version, then behaves like the other
     * initialize.
     */
    public void initialize(Context context, String db, int version, boolean forceRefresh) {
        this.db = new Database(context, db, version);

        if (forceRefresh) {
            SystemSettings.initialize(this.db);
        }
    }

    public <T> List<T> queryAll(Class<T> clazz, List<T> fallBack) {
        try {
            Dao<T, ?> dao = dao(clazz);

            return dao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Reached only when the query throws; an empty table yields an empty list from
        // queryForAll, not fallBack.
        return fallBack;
    }

    public <T> List<T> queryAll(Class<T> clazz) {
        return queryAll(clazz, Collections.emptyList());
    }

    public <T> T queryFirst(Class<T> clazz) {
        return queryFirst(clazz, null);
    }

    public <T> T queryFirst(Class<T> clazz, T fallback) {
        try {
            Dao<T, ?> dao = dao(clazz);

            QueryBuilder<T, ?> builder = dao.queryBuilder();
            // Limiting to one row means the first record is whatever the database returns first,
            // since no ordering is set.
            builder.limit(1L);

            List<T> result = builder.query();
            if (!result.isEmpty()) {
                return result.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // Returned both when the table is empty and when the query fails, so callers cannot tell
        // these cases apart.
        return fallback;
    }

    public <T, ID> T queryById(Class<T> clazz, ID id, T fallback) {
        try {
            Dao<T, ID> dao = dao(clazz);

            // A missing id makes queryForId return null rather than fallback; fallback is used
            // only on SQLException.
            return dao.queryForId(id);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return fallback;
    }

    @Nullable
    public <T, ID> T queryById(Class<T> clazz, ID id) {
        return queryById(clazz, id, null);
    }

    public <T> List<T> queryEquals(Class<T> clazz, String columnName, Object value, List<T> fallBack) {
        try {
            Dao<T, ?> dao = dao(clazz);

            return dao.queryForEq(columnName, value);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return fallBack;
    }


    public <T> List<T> queryEquals(Class<T> clazz, String columnName, Object value) {
        return queryEquals(clazz, columnName, value, Collections.emptyList());
    }

    public <T> List<T> queryNotNull(Class<T> clazz, String columnName, List<T> fallBack) {
        // Starts as fallBack so a failure in any step before the query completes leaves it as the
        // result.
        List<T> items = fallBack;

        try {
            Dao<T, ?> dao = dao(clazz);

            QueryBuilder<T, ?> builder = dao.queryBuilder();
            Where<T, ?> where = builder.where();

            where.isNotNull(columnName);

            PreparedQuery<T> query = builder.prepare();

            items = dao.query(query);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return items;
    }

    public <T> List<T> queryNotNull(Class<T> clazz, String columnName) {
        return queryNotNull(clazz, columnName, Collections.emptyList());
    }

    public <T> void create(T item) {
        try {
            Dao<T, ?> dao = dao(item);

            dao.create(item);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public <T> void create(Class<T> clazz, Collection<T> items) {
        try {
            Dao<T, ?> dao = dao(clazz);

            dao.create(items);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the stored row when one with the same id exists, otherwise the new item; on failure
     * the passed item comes back unchanged.
     */
    public <T> T createIfNotExists(T item) {
        try {
            Dao<T, ?> dao = dao(item);

            return dao.createIfNotExists(item);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return item;
    }

    public <T> void update(T item) {
        try {
            Dao<T, ?> dao = dao(item);

            dao.update(item);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public <T> void createOrUpdate(T item) {
        try {
            Dao<T, ?> dao = dao(item);

            dao.createOrUpdate(item);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public <T> void delete(T item) {
        try {
            Dao<T, ?> dao = dao(item);

            dao.delete(item);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public <T> void delete(Class<T> clazz, Collection<T> items) {
        try {
            Dao<T, ?> dao = dao(clazz);

            dao.delete(items);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a DELETE with one equality condition, so every row whose columnName equals value is
     * removed.
     */
    public <T> void deleteEquals(Class<T> clazz, String columnName, Object value) {
        try {
            Dao<T, ?> dao = dao(clazz);

            DeleteBuilder<T, ?> builder = dao.deleteBuilder();
            builder.where().eq(columnName, value);

            PreparedDelete<T> delete = builder.prepare();
            dao.delete(delete);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Also false on failure, so a failed count reads as a non-empty table.
     */
    public <T> boolean isTableEmpty(Class<T> clazz) {
        try {
            Dao<T, ?> dao = dao(clazz);

            return dao.countOf() == 0L;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Uses the connection source directly rather than a DAO, returning the count from clearTable
     * or -1 on failure.
     */
    public <T> int clearTable(Class<T> clazz) {
        try {
            return TableUtils.clearTable(db.getConnectionSource(), clazz);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Runs the callback inside callBatchTasks on this class's DAO, so writes made in commit go
     * through as one batch; any exception thrown from commit is caught here and reported as false.
     */
    public <T> boolean exec(Class<T> clazz, Transaction transaction) {
        boolean success;

        try {
            Dao<T, ?> dao = dao(clazz);

            dao.callBatchTasks(() -> {
                transaction.commit();
                return null;
            });

            success = true;
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }

        return success;
    }

    private <D extends Dao<T, ?>, T> D dao(Class<T> clazz) throws SQLException {
        return db.createDao(clazz);
    }

    @SuppressWarnings("unchecked")
    private <D extends Dao<T, ?>, T> D dao(T object) throws SQLException {
        // The runtime class of the object picks the DAO, so a subclass instance looks up the
        // subclass's table, not the declared T.
        return dao((Class<T>) object.getClass());
    }

    public interface Transaction {
        void commit();
    }
}
