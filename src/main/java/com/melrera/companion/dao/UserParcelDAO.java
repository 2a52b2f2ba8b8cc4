/*
 * Stores and looks up a user's map parcels in the shared database. Parcels are inserted one at a
 * time, listed per user, matched by exact coordinates or by id, and deleted per user. A single
 * lazily created instance owns the UserParcel DAO, and each SQLException is logged and turned into
 * a null result or a no-op.
 */
package com.melrera.companion.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.melrera.companion.entity.User;
import com.melrera.companion.entity.UserParcel;
import com.google.android.gms.maps.model.LatLng;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class UserParcelDAO extends OrmLiteSqliteOpenHelper {
    private DatabaseManager databaseManager;

    private Dao<UserParcel, Long> dao;

    private static UserParcelDAO instance = null;

    public static UserParcelDAO getInstance(Context context) {
        if (instance == null)
            instance = new UserParcelDAO(context);
        return instance;
    }

    private UserParcelDAO(Context context) {
        super(context, DatabaseManager.BDD_NAME, null, 1);
        databaseManager = DatabaseManager.getInstance(context);
        try {
            dao = getDao(UserParcel.class);
        } catch (SQLException e) {
            Log.e(getClass().toString(), e.toString());
        }
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    }

    /**
     * Inserts the parcel as a new row; a failed insert is only logged, so the caller cannot tell
     * that it did not persist.
     */
    public void saveParcel(UserParcel pUserParcel) {
        try {
            dao.create(pUserParcel);
        } catch (SQLException e) {
            Log.e(getClass().toString(), e.toString());
        }
    }

    public List<UserParcel> findAllByUser(User pUser) {
        List<UserParcel> result = null;
        QueryBuilder<UserParcel, Long> qb = dao.queryBuilder();
        try {
            // Sorted by locality first and then by name within each locality, both ascending;
            // pUser must not be null.
            result = qb.orderBy("locality", true).orderBy("name", true).where().eq("user_id", pUser.getId()).query();
        } catch (SQLException e) {
            Log.e(getClass().toString(), e.toString());
        }
        return result;
    }

    public UserParcel findByLatLng(LatLng pLatLng) {
        UserParcel result = null;
        QueryBuilder<UserParcel, Long> qb = dao.queryBuilder();
        try {
            // Compares the stored doubles for exact equality, so a parcel saved at latitude 45.5
            // is found only by a LatLng whose latitude is exactly 45.5; with several matches, the
            // first row returned wins.
            result = qb.where().eq("parcel_latitude", pLatLng.latitude).and().eq("parcel_longitude", pLatLng.longitude).queryForFirst();
        } catch (SQLException e) {
            Log.e(getClass().toString(), e.toString());
        }
        return result;
    }

    public void removeAllForUser(User pUser) {
        try {
            DeleteBuilder<UserParcel, Long> deleteBuilder = dao.deleteBuilder();
            deleteBuilder.where().eq("user_id", pUser.getId());
            deleteBuilder.delete();
        } catch (SQLException e) {
            Log.e(getClass().toString(), e.toString());
        }
    }

    /**
     * Filters on the id column with a query instead of queryForId, and returns null when no parcel
     * has that id or the query fails.
     */
    public UserParcel findById(int parcelId) {
        UserParcel result = null;
        QueryBuilder<UserParcel, Long> qb = dao.queryBuilder();
        try {
            result = qb.where().eq("id", parcelId).queryForFirst();
        } catch (SQLException e) {
            Log.e(getClass().toString(), e.toString());
        }
        return result;
    }
}
