/*
 * Reads and clears WeeklyCourse rows in the shared database through one lazily created ORMLite
 * helper whose onCreate and onUpgrade do nothing. Both operations log an SQLException and carry
 * on, so findAll may return null.
 */
package com.melrera.companion.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.melrera.companion.entity.WeeklyCourse;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class WeeklyCourseDAO extends OrmLiteSqliteOpenHelper
{
	@SuppressWarnings("unused")
	private DatabaseManager	databaseManager;

	private Dao<WeeklyCourse, Long> dao;

	private static WeeklyCourseDAO instance = null;

	/**
	 * The first call fixes the Context used to open the database; later calls ignore their
	 * argument.
	 */
	public static WeeklyCourseDAO getInstance(Context context)
	{
		if(instance == null)
			instance = new WeeklyCourseDAO(context);
		return instance;
	}

	private WeeklyCourseDAO(Context context)
	{
		super(context, DatabaseManager.BDD_NAME, null, 1);
		databaseManager = DatabaseManager.getInstance(context);
		try
		{
			dao = getDao(WeeklyCourse.class);
		}
		catch(SQLException e)
		{
			Log.e(getClass().toString(), e.toString());
		}
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {}

	/**
	 * Returns all rows in no set order, or an empty list when the table has no rows.
	 */
	public List<WeeklyCourse> findAll()
	{
		List<WeeklyCourse> result = null;
        try
        {
			result = dao.queryForAll();
        }
        catch (SQLException e)
        {
        	Log.e(getClass().toString(), e.toString());
        }
        return result;
	}

    /**
     * A DeleteBuilder with no where clause removes every WeeklyCourse row in one statement; a
     * failure is only logged.
     */
    public void emptyTable()
    {
    	DeleteBuilder<WeeklyCourse, Long> deleteBuilder = dao.deleteBuilder();
        try
        {
        	deleteBuilder.delete();
        }
        catch(SQLException e)
        {
        	Log.e(getClass().toString(), e.toString());
        }
    }
}
