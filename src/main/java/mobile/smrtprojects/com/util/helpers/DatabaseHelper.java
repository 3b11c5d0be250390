/*
 * Owns the single SQLite database behind ORMLite: it creates the tables for the project, status,
 * location and event entities and hands out cached DAOs. getInstance keeps one helper per process
 * and records the latest context, which the upgrade path uses to read the stored event count and
 * write the NEW_DB flag. On a version change the schema is rebuilt only when no events are
 * recorded. Otherwise the old tables stay and NEW_DB is set to "true", while the public upgrade
 * method drops, recreates and resets the flag to "false".
 */
package mobile.smrtprojects.com.util.helpers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.android.AndroidDatabaseConnection;
import com.j256.ormlite.android.DatabaseTableConfigUtil;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.support.DatabaseConnection;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import mobile.smrtprojects.com.domain.model.Location;
import mobile.smrtprojects.com.domain.model.Project;
import mobile.smrtprojects.com.domain.model.Status;
import mobile.smrtprojects.com.domain.model.Sublocation;
import mobile.smrtprojects.com.domain.model.events.CommentEvent;
import mobile.smrtprojects.com.domain.model.events.DamagedEvent;
import mobile.smrtprojects.com.domain.model.events.EditEvent;
import mobile.smrtprojects.com.domain.model.events.FileEvent;
import mobile.smrtprojects.com.domain.model.events.LinkEvent;
import mobile.smrtprojects.com.domain.model.events.LocationEvent;
import mobile.smrtprojects.com.domain.model.events.StatusEvent;
import mobile.smrtprojects.com.util.Constants;

/**
 * SQLiteOpenHelper class for access to database in application
 * using an ORMLite connection source, creating the tables for all
 * entity and event types and handling database upgrades
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Static and overwritten by every getInstance call; onUpgrade, upgrade and hasEvents read and
     * write preferences through it rather than through the constructor's context.
     */
    private static Context context;
    private static final String DATABASE_NAME = "smp_db.db";
    private static final int DATABASE_VERSION = 1;
    /**
     * Wraps this helper, so ORMLite gets its connections from this open helper's database.
     */
    protected AndroidConnectionSource connectionSource = new AndroidConnectionSource(this);
    /**
     * Per-helper cache of DAOs keyed by entity class, filled by findDao.
     */
    private Map<Class<?>, Object> daoMap = new HashMap<>();
    private static DatabaseHelper instance;

    /**
     * The first call creates the helper with the given context; later calls return that same
     * instance but still replace the static context.
     */
    public static DatabaseHelper getInstance(Context appContext)
    {
        context = appContext;
        if (instance == null)
        {
            instance = new DatabaseHelper(appContext);
        }
        return instance;
    }

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // When no special connection is registered, one is built on the db passed in and saved.
        // TableUtils then uses it instead of asking the helper to open the database again while it
        // is being created, and it is cleared in finally only if saved here.
        DatabaseConnection conn = connectionSource.getSpecialConnection();
        boolean clearSpecial = false;
        if (conn == null) {
            conn = new AndroidDatabaseConnection(db, true);
            try {
                connectionSource.saveSpecialConnection(conn);
                clearSpecial = true;
            } catch (SQLException e) {
                throw new IllegalStateException("Could not save special connection", e);
            }
        }
        try {
            createTables();
        } finally {
            if (clearSpecial) {
                connectionSource.clearSpecialConnection(conn);
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i(DatabaseHelper.class.getName(), "onUpgrade");
        // A positive stored event count skips the schema change entirely, leaving the old tables
        // in place.
        if (hasEvents())
        {
            Log.i(getClass().getName(), "Events found in phone, aborting database upgrade");
            // setting preferences
            PreferencesHelper.savePreference(context, Constants.NEW_DB, "true");
        }
        else {
            DatabaseConnection conn = connectionSource.getSpecialConnection();
            boolean clearSpecial = false;
            if (conn == null)
            {
                conn = new AndroidDatabaseConnection(db, true);
                try {
                    connectionSource.saveSpecialConnection(conn);
                    clearSpecial = true;
                }
                catch (SQLException e) {
                    throw new IllegalStateException("Could not save special connection", e);
                }
            }
            try {
                upgrade();
            } finally {
                if (clearSpecial) {
                    connectionSource.clearSpecialConnection(conn);
                }
            }
        }
    }

    /**
     * Unlike onUpgrade, this does not check for events; it drops every table, so stored rows are
     * lost, then recreates them.
     */
    public void upgrade() {

        Log.i(DatabaseHelper.class.getName(), "onUpgrade");
        dropAllTables();
        createTables();
        // setting preferences
        PreferencesHelper.savePreference(context, Constants.NEW_DB, "false");
    }

    /**
     * Returns the DAO from daoMap when present, otherwise builds it through getDao and caches it
     * unless it is null, so a null result is looked up again next time. An SQLException is logged
     * and rethrown as RuntimeException. The cast to D is unchecked and relies on the caller's
     * target type.
     */
    public <T, D extends Dao<T, ?>> D findDao(Class<T> cls) throws SQLException {
        D dao;
        if (daoMap.containsKey(cls)) {
            dao = (D) daoMap.get(cls);
        } else {
            try {
                dao = (D) getDao(cls);
                if (dao != null) {
                    daoMap.put(cls, dao);
                }
            } catch (SQLException e) {
                Log.e(DatabaseHelper.class.getName(), e.getMessage(), e);
                throw new RuntimeException(e);
            }
        }
        return dao;
    }

    public ConnectionSource getConnection() {
        return connectionSource;
    }

    @Override
    public void close() {

        super.close();
    }

    private <T, D extends Dao<T, ?>> D getDao(Class<T> cls) throws SQLException {
        // DaoManager keeps its own cache, so a DAO already made for this source and class is
        // reused. Otherwise a table config read from the class is preferred, with a plain
        // class-based DAO when none is found.
        Dao<T, ?> dao = DaoManager.lookupDao(connectionSource, cls);
        if (dao == null) {
            DatabaseTableConfig<T> tableConfig = DatabaseTableConfigUtil.fromClass(connectionSource, cls);
            if (tableConfig == null) {
                dao = DaoManager.createDao(connectionSource, cls);
            } else {
                dao = DaoManager.createDao(connectionSource, tableConfig);
            }
        }
        return (D) dao;
    }

    /**
     * method that create all tables for database
     */
    private void createTables()
    {
        // Tables are created in this order; the first SQLException stops the rest, is logged and
        // rethrown unchecked, so onCreate or upgrade fails.
        try {
            TableUtils.createTable(connectionSource, Project.class);
            TableUtils.createTable(connectionSource, Status.class);
            TableUtils.createTable(connectionSource, Location.class);
            TableUtils.createTable(connectionSource, Sublocation.class);
            TableUtils.createTable(connectionSource, StatusEvent.class);
            TableUtils.createTable(connectionSource, LocationEvent.class);
            TableUtils.createTable(connectionSource, DamagedEvent.class);
            TableUtils.createTable(connectionSource, CommentEvent.class);
            TableUtils.createTable(connectionSource, FileEvent.class);
            TableUtils.createTable(connectionSource, LinkEvent.class);
            TableUtils.createTable(connectionSource, EditEvent.class);
        } catch (SQLException e) {
            Log.e(getClass().getName(), e.getMessage(), e);
            throw new RuntimeException(e);
        }
    }

    /**
     * method that drops all tables
     */
    private void dropAllTables()
    {
        // Passing true ignores errors such as a missing table; any SQLException that still escapes
        // is only logged, so upgrade goes on to createTables.
        try {
            TableUtils.dropTable(connectionSource, Project.class, true);
            TableUtils.dropTable(connectionSource, Status.class, true);
            TableUtils.dropTable(connectionSource, Location.class, true);
            TableUtils.dropTable(connectionSource, Sublocation.class, true);
            TableUtils.dropTable(connectionSource, StatusEvent.class, true);
            TableUtils.dropTable(connectionSource, LocationEvent.class, true);
            TableUtils.dropTable(connectionSource, DamagedEvent.class, true);
            TableUtils.dropTable(connectionSource, CommentEvent.class, true);
            TableUtils.dropTable(connectionSource, FileEvent.class, true);
            TableUtils.dropTable(connectionSource, LinkEvent.class, true);
            TableUtils.dropTable(connectionSource, EditEvent.class, true);
        } catch (SQLException e) {
            Log.e(getClass().getName(), e.getMessage(), e);
        }
    }

    private boolean hasEvents()
    {
        try {
            String value = PreferencesHelper.readPreference(context, Constants.EVENTS, null);
            // A missing key gives null, and parseInt on null or non-numeric text throws
            // NumberFormatException, which is caught and logged so the result is false; for
            // example "3" returns true and "0" false.
            int ret = Integer.parseInt(value);
            if (ret > 0)
            {
                return true;
            }
        }
        catch (NumberFormatException ex)
        {
            Log.e(getClass().getName(), "Events in preference-file is not a numeric type");
        }
        return false;
    }
}
