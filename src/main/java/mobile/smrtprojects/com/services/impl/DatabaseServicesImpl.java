/*
 * Reads and replaces the project, status, location and sublocation tables through ORMLite DAOs
 * obtained from DatabaseHelper. One shared instance is handed out by getInstance, which also
 * stores the Context that every method later passes to DatabaseHelper, so getInstance must run
 * before any query. Read methods catch SQLException, log it and return null or false instead of
 * throwing. processData clears and refills the tables named in its map inside one transaction
 * through the private createOrUpdate helpers, and reports any failure as false.
 */
package mobile.smrtprojects.com.services.impl;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import mobile.smrtprojects.com.domain.model.Location;
import mobile.smrtprojects.com.domain.model.Project;
import mobile.smrtprojects.com.domain.model.Status;
import mobile.smrtprojects.com.domain.model.Sublocation;
import mobile.smrtprojects.com.services.DatabaseServices;
import mobile.smrtprojects.com.util.Constants;
import mobile.smrtprojects.com.util.helpers.DatabaseHelper;

import org.springframework.util.CollectionUtils;

public class DatabaseServicesImpl implements DatabaseServices {

    /**
     * Created on the first getInstance call and returned by every later one.
     */
    private static DatabaseServices instance;
    /**
     * Shared by all methods and overwritten by each getInstance call, so the most recent caller's
     * Context is the one every query uses.
     */
    private static Context context;

    public static DatabaseServices getInstance(Context ctx) {
        // Assigned before the null check so that calls which reuse the existing instance still
        // refresh the context.
        context = ctx;
        if (instance == null) {
            instance = new DatabaseServicesImpl();
        }
        return instance;
    }

    /**
     * Private so that instances come only from getInstance.
     */
    private DatabaseServicesImpl() {
    }

    @Override
    public Map<Long, String> getSimpleProjectList() {
        DatabaseHelper db = DatabaseHelper.getInstance(context);
        // Stays null, not an empty map, when the table has no rows or the query fails; the
        // LinkedHashMap keeps the order queryForAll returned, so rows (2, "Alpha") then (1,
        // "Beta") iterate as 2 then 1.
        Map<Long, String> retMap = null;
        try {
            Dao<Project, ?> dao = db.findDao(Project.class);
            List<Project> list = dao.queryForAll();
            if (!CollectionUtils.isEmpty(list)) {
                retMap = new LinkedHashMap<>(list.size());
                for (Project project : list) {
                    retMap.put(project.getId(), project.getDescription());
                }
            }
        } catch (SQLException e) {
            Log.e(DatabaseServicesImpl.class.getName(), e.getMessage(), e);
        }
        return retMap;
    }

    @Override
    public Map<Long, String> getSimpleStatusMap() {
        DatabaseHelper db = DatabaseHelper.getInstance(context);
        // Same shape as getSimpleProjectList: id to description in row order, null when there are
        // no rows or on SQLException.
        Map<Long, String> retMap = null;
        try {
            Dao<Status, ?> dao = db.findDao(Status.class);
            List<Status> list = dao.queryForAll();
            if (!CollectionUtils.isEmpty(list)) {
                retMap = new LinkedHashMap<>(list.size());
                for (Status status : list) {
                    retMap.put(status.getId(), status.getDescription());
                }
            }
        } catch (SQLException e) {
            Log.e(DatabaseServicesImpl.class.getName(), e.getMessage(), e);
        }
        return retMap;
    }

    @Override
    public <T> List<T> findAll(Class<T> clazz) {
        DatabaseHelper db = DatabaseHelper.getInstance(context);
        // Null if the DAO lookup or the query throws; an empty table gives an empty list from
        // queryForAll instead.
        List<T> list = null;
        try {
            Dao<T, ?> dao = db.findDao(clazz);
            list = dao.queryForAll();
        } catch (SQLException e) {
            Log.e(DatabaseServicesImpl.class.getName(), e.getMessage(), e);
        }
        return list;
    }

    @Override
    public Map<Long, String> getSimpleLocationList() {
        DatabaseHelper db = DatabaseHelper.getInstance(context);
        Map<Long, String> retMap = null;
        try {
            Dao<Location, ?> dao = db.findDao(Location.class);
            // Sorted ascending by the ID column, so the map iterates in id order: rows stored as
            // 5, 2, 9 come out as 2, 5, 9.
            List<Location> list = dao.queryBuilder().orderBy("ID", true).query();
            if (!CollectionUtils.isEmpty(list)) {
                retMap = new LinkedHashMap<>(list.size());
                for (Location location : list) {
                    retMap.put(location.getId(), location.getDescription());
                }
            }
        } catch (SQLException e) {
            Log.e(DatabaseServicesImpl.class.getName(), e.getMessage(), e);
        }
        return retMap;
    }

    @Override
    public Map<Long, String> getSimpleSublocationList() {
        DatabaseHelper db = DatabaseHelper.getInstance(context);
        Map<Long, String> retMap = null;
        try {
            Dao<Sublocation, ?> dao = db.findDao(Sublocation.class);
            // Lists every sublocation whatever its location, ordered by ID like
            // getSimpleLocationList.
            List<Sublocation> list = dao.queryBuilder().orderBy("ID", true).query();
            if (!CollectionUtils.isEmpty(list)) {
                retMap = new LinkedHashMap<>(list.size());
                for (Sublocation sublocation : list) {
                    retMap.put(sublocation.getId(), sublocation.getDescription());
                }
            }
        } catch (SQLException e) {
            Log.e(DatabaseServicesImpl.class.getName(), e.getMessage(), e);
        }
        return retMap;
    }

    @Override
    public List<Sublocation> findSublocationsByLocation(Long locationId) {
        DatabaseHelper db = DatabaseHelper.getInstance(context);
        List<Sublocation> list = null;
        try {
            Dao<Sublocation, ?> dao = db.findDao(Sublocation.class);
            // Matches the LOCATION column against the given id; a location without sublocations
            // yields an empty list, while null means the query failed.
            list = dao.queryBuilder().where().eq("LOCATION", locationId).query();
        } catch (SQLException e) {
            Log.e(DatabaseServicesImpl.class.getName(), e.getMessage(), e);
        }
        return list;
    }

    @Override
    public boolean hasSublocations(Long locationId) {
        boolean res = false;
        DatabaseHelper db = DatabaseHelper.getInstance(context);
        try {
            Dao<Sublocation, ?> dao = db.findDao(Sublocation.class);
            QueryBuilder<Sublocation, ?> qb = dao.queryBuilder();
            // countOf runs a COUNT query instead of loading rows: location 3 with two sublocations
            // counts 2 and gives true, and a query error leaves false.
            res = qb
                    .where()
                    .eq("LOCATION", locationId).countOf() != 0;
        } catch (SQLException e) {
            Log.e(DatabaseServicesImpl.class.getName(), e.getMessage(), e);
        }
        return res;
    }

    @Override
    public List<Project> getAllProjects() {
        DatabaseHelper db = DatabaseHelper.getInstance(context);
        List<Project> list = null;
        try {
            Dao<Project, ?> projectDao = db.findDao(Project.class);
            list = projectDao.queryForAll();
        } catch (SQLException e) {
            Log.e(DatabaseServicesImpl.class.getName(), e.getMessage(), e);
        }
        return list;
    }

    @Override
    public boolean processData(Map dataMap) {
        boolean retValue = true;
        DatabaseHelper db = DatabaseHelper.getInstance(context);
        // Final so that the anonymous Callable below can clear tables on this connection.
        final ConnectionSource conn = db.getConnection();
        try {
            // callInTransaction commits only if call() returns normally; any exception inside,
            // such as a ClassCastException from a wrongly typed map value or a
            // NumberFormatException from a non-numeric id, rolls the transaction back and reaches
            // the catch below.
            TransactionManager.callInTransaction(conn, new Callable<Void>() {

                @Override
                public Void call() throws Exception {

                    // Each table is replaced only when its key is present; the others are kept.
                    if (dataMap.containsKey(Constants.PROJECTS)) {
                        // Cleared first because the helpers only insert with create; a present key
                        // whose value is null or an empty map therefore leaves the table empty.
                        TableUtils.clearTable(conn, Project.class);
                        createOrUpdateProjects((Map<String, String>) dataMap.get(Constants.PROJECTS));
                    }

                    if (dataMap.containsKey(Constants.STATUSES)) {
                        TableUtils.clearTable(conn, Status.class);
                        createOrUpdateStatuses((Map<String, String>) dataMap.get(Constants.STATUSES));
                    }

                    if (dataMap.containsKey(Constants.LOCATIONS)) {
                        TableUtils.clearTable(conn, Location.class);
                        createOrUpdateLocations((Map<String, String>) dataMap.get(Constants.LOCATIONS));
                    }

                    // Sublocations arrive grouped by location id, so this cast expects a map of
                    // maps rather than a flat id-to-description map.
                    if (dataMap.containsKey(Constants.SUBLOCATIONS)) {
                        TableUtils.clearTable(conn, Sublocation.class);
                        createOrUpdateSublocations((Map<String, Map<String, String>>) dataMap.get(Constants.SUBLOCATIONS));
                    }
                    return null;
                }
            });
        } catch (Exception e) {
            // Any failure, including one rethrown from the transaction, is logged and reported to
            // the caller as false.
            Log.e(DatabaseServicesImpl.class.getName(), e.getMessage(), e);
            retValue = false;
        }
        return retValue;
    }

    @Override
    public <T> T findById(Class<T> clazz, Long id) {
        DatabaseHelper db = DatabaseHelper.getInstance(context);
        T elem = null;
        try {
            // The id type is taken as Long without a check, so clazz must be an entity whose DAO
            // is keyed by Long; queryForId returns null when no row has this id.
            Dao<T, Long> dao = db.findDao(clazz);
            elem = dao.queryForId(id);
        } catch (SQLException e) {
            Log.e(DatabaseServicesImpl.class.getName(), e.getMessage(), e);
        }
        return elem;
    }

    @Override
    public <T> T findFirstByFieldNameAndStringValue(Class<T> clazz, String fieldName, String fieldValue) {
        DatabaseHelper db = DatabaseHelper.getInstance(context);
        T elem = null;
        try {
            Dao<T, ?> dao = db.findDao(clazz);
            // fieldName goes to the query as a column name, and only the first matching row is
            // returned, or null when none matches.
            Where<T, ?> where = dao.queryBuilder().where().eq(fieldName, fieldValue);
            elem = where.queryForFirst();
        } catch (SQLException e) {
            Log.e(DatabaseServicesImpl.class.getName(), e.getMessage(), e);
        }
        return elem;
    }

    @Override
    public boolean existsProject(String project) {
        boolean res = false;
        DatabaseHelper db = DatabaseHelper.getInstance(context);
        try {
            Dao<Project, ?> dao = db.findDao(Project.class);
            QueryBuilder<Project, ?> projectQuery = dao.queryBuilder();
            // Matches the string against DESCRIPTION, not against the id, and gives true when at
            // least one row has it.
            res = projectQuery
                    .where()
                    .eq("DESCRIPTION", project).countOf() != 0;
        } catch (SQLException e) {
            Log.e(DatabaseServicesImpl.class.getName(), e.getMessage(), e);
        }
        return res;
    }

    /**
     * Inserts one Project per entry with the key parsed as its id, so {"12": "Alpha"} creates
     * Project(12, "Alpha"); it only inserts, relying on processData to clear the table first, and
     * a non-numeric key aborts the enclosing transaction.
     */
    private void createOrUpdateProjects(Map<String, String> entities) throws SQLException {
        if (!CollectionUtils.isEmpty(entities)) {
            DatabaseHelper db = DatabaseHelper.getInstance(context);
            int rowsAffected = 0;
            Dao<Project, ?> dao = db.findDao(Project.class);
            for (String key : entities.keySet()) {
                Long id = Long.parseLong(key);
                Project entity = new Project(id, entities.get(key));
                // create returns the number of rows inserted; the sum is used only for the debug
                // log.
                rowsAffected += dao.create(entity);
            }
            Log.d("createOrUpdate", "rows affected=" + rowsAffected);
        }
    }

    /**
     * Outer keys are location ids and inner keys sublocation ids, so {"3": {"10": "Room A"}}
     * creates Sublocation(10, "Room A", 3); a null inner map throws on keySet and aborts the
     * transaction.
     */
    private void createOrUpdateSublocations(Map<String, Map<String, String>> entities) throws SQLException {
        if (!CollectionUtils.isEmpty(entities)) {
            DatabaseHelper db = DatabaseHelper.getInstance(context);
            int rowsAffected = 0;
            Dao<Sublocation, ?> dao = db.findDao(Sublocation.class);
            for (String locationId : entities.keySet()) {
                Long lid = Long.parseLong(locationId);
                Map<String, String> sublocationsMap = entities.get(locationId);
                for (String sublocationId : sublocationsMap.keySet()) {
                    Long sid = Long.parseLong(sublocationId);
                    Sublocation entity = new Sublocation(sid, sublocationsMap.get(sublocationId), lid);
                    rowsAffected += dao.create(entity);
                }
            }
            Log.d("createOrUpdate", "rows affected=" + rowsAffected);
        }
    }

    /**
     * Same pattern as createOrUpdateProjects for Location rows, with the key parsed as id and the
     * value used as description.
     */
    private void createOrUpdateLocations(Map<String, String> entities) throws SQLException {
        if (!CollectionUtils.isEmpty(entities)) {
            DatabaseHelper db = DatabaseHelper.getInstance(context);
            int rowsAffected = 0;
            Dao<Location, ?> dao = db.findDao(Location.class);
            for (String key : entities.keySet()) {
                Long id = Long.parseLong(key);
                Location entity = new Location(id, entities.get(key));
                rowsAffected += dao.create(entity);
            }
            Log.d("createOrUpdate", "rows affected=" + rowsAffected);
        }
    }

    /**
     * Same pattern for Status rows; a null or empty map inserts nothing.
     */
    private void createOrUpdateStatuses(Map<String, String> entities) throws SQLException {
        if (!CollectionUtils.isEmpty(entities)) {
            DatabaseHelper db = DatabaseHelper.getInstance(context);
            int rowsAffected = 0;
            Dao<Status, ?> dao = db.findDao(Status.class);
            for (String key : entities.keySet()) {
                Long id = Long.parseLong(key);
                Status entity = new Status(id, entities.get(key));
                rowsAffected += dao.create(entity);
            }
            Log.d("createOrUpdate", "rows affected=" + rowsAffected);
        }
    }
}
