/*
 * Records which crops a user has marked as favorite, as UserCrop link rows in the shared database
 * named by DatabaseManager.BDD_NAME. One lazily created instance holds the UserCrop DAO. Failures
 * are only logged, so callers get no sign that a delete or insert did not happen.
 */
package com.melrera.companion.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.melrera.companion.entity.Crop;
import com.melrera.companion.entity.User;
import com.melrera.companion.entity.UserCrop;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class UserCropDAO extends OrmLiteSqliteOpenHelper
{
	private DatabaseManager	databaseManager;
	
	private Dao<UserCrop, Long> dao;
	
	private static UserCropDAO instance = null;
	
	public static UserCropDAO getInstance(Context context)
	{
		if(instance == null)
			instance = new UserCropDAO(context);
		return instance;
	}

	private UserCropDAO(Context context)
	{
		super(context, DatabaseManager.BDD_NAME, null, 1);
		databaseManager = DatabaseManager.getInstance(context);
		try
		{
			dao = getDao(UserCrop.class);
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
	 * Removes every UserCrop row whose user_id equals the user's id; user must not be null.
	 */
	public void deleteAllFavorites(User user)
	{
		try {
			final DeleteBuilder<UserCrop, Long> deleteBuilder = dao.deleteBuilder();
			deleteBuilder.where().eq("user_id", user.getId());
			
			deleteBuilder.delete();
		} catch (SQLException e) {
			Log.e(getClass().toString(), e.toString());
		}
	}
	
	/**
	 * Inserts a new row on each call without looking for an existing one, so marking the same crop
	 * twice stores two rows for it.
	 */
	public void makeFavorite(User user, Crop crop)
	{
		final UserCrop userCrop = new UserCrop();
		userCrop.setUser(user);
		userCrop.setCrop(crop);
		try
		{
			dao.create(userCrop);
		}
		catch(SQLException e)
		{
			Log.e(getClass().toString(), e.toString());
		}
	}
}
