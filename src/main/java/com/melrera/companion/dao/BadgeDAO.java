/*
 * Gives read and bulk-delete access to the badge table through an OrmLite DAO keyed by a String
 * code, with one helper kept in a static field. SQL errors are logged and swallowed, so callers
 * get null results or an unchanged table instead of exceptions.
 */
package com.melrera.companion.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.melrera.companion.entity.Badge;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class BadgeDAO extends OrmLiteSqliteOpenHelper {

    private Dao<Badge, String> dao;

    private static BadgeDAO instance;

    private DatabaseManager databaseManager;

    /**
     * Built on the first call with that call's context; contexts passed on later calls are
     * ignored.
     */
    public static BadgeDAO getInstance(Context context) {
        if (BadgeDAO.instance == null)
        {
            BadgeDAO.instance = new BadgeDAO(context);
        }
        return BadgeDAO.instance;
    }

    private BadgeDAO(Context context)
    {
        // Opens the database named by DatabaseManager.BDD_NAME at version 1 with no cursor
        // factory. onCreate and onUpgrade do nothing, so this helper creates and migrates no
        // tables.
        super(context, DatabaseManager.BDD_NAME, null, 1);
        this.databaseManager = DatabaseManager.getInstance(context);
        try {
            dao = getDao(Badge.class);
        } catch (SQLException e) {
            Log.e(getClass().toString(), e.toString());
        }
    }


    /**
     * Returns null, not an empty list, when the query throws.
     */
    public List<Badge> findAll() {
        List<Badge> badges = null;
        try {
            badges =  dao.queryForAll();
        } catch (SQLException e) {
            Log.e(getClass().toString(), e.toString());
        }
        return badges;
    }

    /**
     * The code is the primary key; null is returned both when no row matches and when the query
     * fails.
     */
    public Badge findByCode(String code) {
        Badge badge = null;
        try {
            badge =  dao.queryForId(code);
        } catch (SQLException e) {
            Log.e(getClass().toString(), e.toString());
        }
        return badge;
    }

    public void emptyTable()  {
        // A delete builder with no where clause removes every row.
        DeleteBuilder<Badge, String> badgeDeleteBuilder = dao.deleteBuilder();
        try {
            badgeDeleteBuilder.delete();
        } catch (SQLException e) {
            Log.e(getClass().toString(), e.toString());
        }
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        //Do nothing.
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int i, int i1) {
        //Do nothing.
    }
}
