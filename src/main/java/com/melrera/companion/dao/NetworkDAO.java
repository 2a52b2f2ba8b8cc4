/*
 * Manages Network rows in the shared application database through ORMLite. It offers lookup by id,
 * a list sorted by name, and deletion of one row or of all rows. One lazily built instance holds
 * the DAO.
 */
package com.melrera.companion.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.melrera.companion.entity.Network;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class NetworkDAO extends OrmLiteSqliteOpenHelper {

	private DatabaseManager databaseManager;
	
	private Dao<Network, Long> dao;
	
	private static NetworkDAO INSTANCE=null;
	
	public static NetworkDAO getInstance(Context context)
	{
		if(INSTANCE==null){
			INSTANCE=new NetworkDAO(context);
		}
		return INSTANCE;
	}
	
	private NetworkDAO(Context context)
	{
		super(context, DatabaseManager.BDD_NAME, null, 1);
		databaseManager = DatabaseManager.getInstance(context);
		try {
			this.dao = this.getDao(Network.class);
		} catch (SQLException e) {
			Log.e(getClass().toString(), e.toString());
		}	
	}
	/**
	 * Returns null when no row has this id or when the query fails.
	 */
	public Network findById(Long id)
	{
		Network n = null;
		try {
			n = this.dao.queryForId(id);
		} catch (SQLException e) {
			Log.e(getClass().toString(), e.toString());
		}
		return n;
	}
	/**
	 * Sorted by name in ascending order. An empty table gives an empty list, and only a thrown
	 * query gives null.
	 */
	public List<Network> findAll(){
		
		try {
			return dao.queryBuilder().orderBy("name", true).query();
		} catch (SQLException e) {
			Log.e(getClass().toString(), e.toString());
		}
		return null;
	}
	
	public void emptyTable(){
		DeleteBuilder<Network, Long> deleteBuilder = this.dao.deleteBuilder();
		try {
			deleteBuilder.delete();
		} catch (SQLException e) {
			Log.e(getClass().toString(), e.toString());
		}
	}
	
	/**
	 * The where clause must be attached before delete runs. Without it the DELETE would have no
	 * condition and remove every row, as emptyTable does.
	 */
	public void deleteById(Long id){
		DeleteBuilder<Network, Long> deleteBuilder = this.dao.deleteBuilder();
		try {
			deleteBuilder.where().eq("id", id);
			deleteBuilder.delete();
		} catch (SQLException e) {
			Log.e(getClass().toString(), e.toString());
		}
	}

	@Override
	public void onCreate(SQLiteDatabase database,
			ConnectionSource connectionSource) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase database,
			ConnectionSource connectionSource, int oldVersion, int newVersion) {
	}

}
