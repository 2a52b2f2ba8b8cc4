/*
 * Gives access to Observation rows in the shared application database through ORMLite. It lists
 * all rows, rows for a user or for a cluster, looks up a row by id, deletes by id and finds the
 * smallest stored id. One lazily created instance holds the DAO. Each data method logs an
 * SQLException and returns null or does nothing, rather than throwing.
 */
package com.melrera.companion.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.melrera.companion.entity.Observation;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class ObservationDAO extends OrmLiteSqliteOpenHelper {
	
	private DatabaseManager databaseManager;

	private Dao<Observation, Long> dao;
	
	private static ObservationDAO INSTANCE=null;
	
	public static ObservationDAO getInstance(Context context)
	{
		if(INSTANCE==null){
			INSTANCE=new ObservationDAO(context);
		}
		return INSTANCE;
	}
	

	private ObservationDAO(Context context) {
		super(context, DatabaseManager.BDD_NAME, null, 1);
		databaseManager = DatabaseManager.getInstance(context);
		try {
			this.dao = this.getDao(Observation.class);
		} catch (SQLException e) {
			Log.e(getClass().toString(), e.toString());
		}
	}
	
	/**
	 * Runs SELECT MIN(id) as a raw query. An empty table yields a NULL column and a null result,
	 * while ids 2, 5 and 8 yield 2L.
	 */
	public Long findMinId() {
		Long minId = null;
		try {
			QueryBuilder<Observation, Long> qBuilder = dao.queryBuilder();
			qBuilder.selectRaw("MIN(id)");
			String[] result = dao.queryRaw(qBuilder.prepareStatementString()).getFirstResult();
			if(result[0] != null){
				minId = Long.parseLong(result[0]);
			} 
			return minId;
		} catch (SQLException e) {
			Log.e(getClass().toString(), e.toString());
		}
		return null;
	}
	
	/**
	 * Newest first, because observation_date is sorted in descending order.
	 */
	public List<Observation> findAll() {
		List<Observation> observations = null;

		try {
			observations = this.dao.queryBuilder().orderBy("observation_date", false).query();
		} catch (SQLException e) {
			Log.e(getClass().toString(), e.toString());
		}
		return observations;
	}

	/**
	 * Returns only the given user's observations, newest first. An unknown user id gives an empty
	 * list.
	 */
	public List<Observation> findByUserId(Long userId) {
		List<Observation> observations = null;

		try {
			observations = this.dao.queryBuilder().orderBy("observation_date", false).where().eq("user_id", userId).query();
		} catch (SQLException e) {
			Log.e(getClass().toString(), e.toString());
		}
		return observations;
	}

	/**
	 * Queries the id column and returns a row only when exactly one matches. Zero matches or a
	 * failed query give null.
	 */
	public Observation findById(Long id) {
		List<Observation> result = null;

		try {
			result = this.dao.queryForEq("id", id);
		} catch (SQLException e) {
			Log.e(getClass().toString(), e.toString());
		}
		if (result != null && result.size() == 1) {
			return (result.get(0));
		} else {
			return (null);
		}
	}

	/**
	 * No ordering is set, so the cluster's observations come back in database order.
	 */
	public List<Observation> findByClusterId(Long clusterId) {
		List<Observation> observations = null;

		try {
			observations = this.dao.queryBuilder().where().eq("cluster_id", clusterId).query();
		} catch (SQLException e) {
			Log.e(getClass().toString(), e.toString());
		}
		return observations;
	}

	/**
	 * Matches on the observation's id only. Nothing is deleted if that id is not stored.
	 */
	public void delete(Observation observation) {
		DeleteBuilder<Observation, Long> deleteBuilder = this.dao.deleteBuilder();
		try {
			deleteBuilder.where().eq("id", observation.getId());
			deleteBuilder.delete();
		} catch (SQLException e) {
			Log.e(getClass().toString(), e.toString());
		}
	}

	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int i, int i1) {
	}
}
