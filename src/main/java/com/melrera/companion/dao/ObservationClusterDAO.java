/*
 * Reads and removes ObservationCluster rows in the shared application database through ORMLite,
 * and reports the smallest stored cluster id. One lazily created instance holds the DAO. The
 * schema callbacks are empty, so the table must already exist.
 */
package com.melrera.companion.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.melrera.companion.entity.ObservationCluster;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class ObservationClusterDAO extends OrmLiteSqliteOpenHelper{

	private DatabaseManager databaseManager;
	
	private Dao<ObservationCluster, Long> dao;
	
	private static ObservationClusterDAO INSTANCE = null;
	
	public static ObservationClusterDAO getInstance(Context context) {
		if (INSTANCE == null) {
			INSTANCE = new ObservationClusterDAO(context);
		}
		return INSTANCE;
	}

	private ObservationClusterDAO(Context context) {
		super(context, DatabaseManager.BDD_NAME, null, 1);
		databaseManager = DatabaseManager.getInstance(context);
		try {
			this.dao = this.getDao(ObservationCluster.class);
		} catch (SQLException e) {
			Log.e(getClass().toString(), e.toString());
		}
	}

	/**
	 * Returns all clusters in database order, or null if the query fails.
	 */
	public List<ObservationCluster> findAll() {
		List<ObservationCluster> clusters = null;

		try {
			clusters = this.dao.queryBuilder().query();
		} catch (SQLException e) {
			Log.e(getClass().toString(), e.toString());
		}
		return clusters;
	}
	
	/**
	 * Builds SELECT MIN(id) with the query builder and runs it as a raw query, which returns the
	 * single column as text. On an empty table MIN yields NULL, so result[0] is null and the
	 * method returns null. With ids 4, 7 and 9 it parses "4" to 4L. A query failure also returns
	 * null.
	 */
	public Long findMinId() {
		Long minId = null;
		try {
			QueryBuilder<ObservationCluster, Long> qBuilder = dao.queryBuilder();
			qBuilder.selectRaw("MIN(id)");
			String[] result = dao.queryRaw(qBuilder.prepareStatementString()).getFirstResult();
			if (result[0] != null) {
				minId = Long.parseLong(result[0]);
			}
			return minId;
		} catch (SQLException e) {
			Log.e(getClass().toString(), e.toString());
		}
		return null;
	}

	/**
	 * Deletes by the cluster's id alone, ignoring the object's other fields. Nothing is removed if
	 * that id is not stored.
	 */
	public void delete(ObservationCluster cluster) {
		DeleteBuilder<ObservationCluster, Long> deleteBuilder = this.dao.deleteBuilder();
		try {
			deleteBuilder.where().eq("id", cluster.getId());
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
