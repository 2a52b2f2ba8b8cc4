/*
 * Looks up countries by code and clears the country table through an OrmLite DAO, with the helper
 * kept as a single static instance on the shared database. SQL errors are logged and not rethrown.
 */
package com.melrera.companion.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.melrera.companion.entity.Country;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class CountryDAO extends OrmLiteSqliteOpenHelper {

    private Dao<Country, String> dao;

    private static CountryDAO instance;

    private DatabaseManager databaseManager;

    /**
     * Created on the first call; that call's context builds it, and later contexts are not used.
     */
    public static CountryDAO getInstance(Context context) {
        if (CountryDAO.instance == null)
        {
            CountryDAO.instance = new CountryDAO(context);
        }
        return CountryDAO.instance;
    }

    private CountryDAO(Context context)
    {
        // Uses DatabaseManager.BDD_NAME at version 1 like the other DAOs; the empty onCreate and
        // onUpgrade mean this helper creates and upgrades no tables.
        super(context, DatabaseManager.BDD_NAME, null, 1);
        this.databaseManager = DatabaseManager.getInstance(context);
        try {
            dao = getDao(Country.class);
        } catch (SQLException e) {
            Log.e(getClass().toString(), e.toString());
        }
    }

    /**
     * Returns null when the code matches no row or the query fails.
     */
    public Country findByCode(String code) {
        Country country = null;
        try {
            country =  dao.queryForId(code);
        } catch (SQLException e) {
            Log.e(getClass().toString(), e.toString());
        }
        return country;
    }

    public void emptyTable()  {
        // No where clause is added, so every country row is deleted.
        DeleteBuilder<Country, String> badgeDeleteBuilder = dao.deleteBuilder();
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
