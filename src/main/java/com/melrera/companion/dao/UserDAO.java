/*
 * Reads User rows from the shared database through one lazily created ORMLite helper, logging any
 * SQLException and answering null instead.
 */
package com.melrera.companion.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.melrera.companion.entity.User;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class UserDAO extends OrmLiteSqliteOpenHelper
{
	private DatabaseManager	databaseManager;
	
	private Dao<User, Long> dao;
	
	private static UserDAO instance = null;
	
	public static UserDAO getInstance(Context context)
	{
		if(instance == null)
			instance = new UserDAO(context);
		return instance;
	}

	private UserDAO(Context context)
	{
		super(context, DatabaseManager.BDD_NAME, null, 1);
		databaseManager = DatabaseManager.getInstance(context);
		try
		{
			dao = getDao(User.class);
		}
		catch(SQLException e)
		{
			Log.e(getClass().toString(), e.toString());
		}
	}
	
	/**
	 * onCreate and onUpgrade are empty, so the user table must already exist in that database
	 * file.
	 */
	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {}

	/**
	 * A null id returns null without touching the database; an unknown id also yields null, and so
	 * does a failed query.
	 */
	public User getById(Long id)
	{
		if(id != null)
			try
			{
				return dao.queryForId(id);
			}
			catch(SQLException e)
			{
				Log.e(getClass().toString(), e.toString());
			}
		return null;
	}

	/**
	 * Returns every user, an empty list when the table has none, or null when the query throws.
	 */
	public List<User> findAll()
	{
		List<User> result = null;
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
}
