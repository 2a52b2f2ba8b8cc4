/*
 * Reads Notation records by code, and PestCropNota link rows for a crop, pest and country, from
 * the shared application database through ORMLite. The non-official query sorts link rows by
 * risk_level. The official queries also filter by meto_code and sort by line_order instead. One
 * lazily created instance holds both DAOs.
 */
package com.melrera.companion.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.melrera.companion.entity.Notation;
import com.melrera.companion.entity.PestCropNota;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class NotationDAO extends OrmLiteSqliteOpenHelper{

	private DatabaseManager databaseManager;
	
	private Dao<Notation, String> dao;
	private Dao<PestCropNota, Long> pestCropNotaDao;
	
	private static NotationDAO INSTANCE = null;
	
	public static NotationDAO getInstance(Context context) {
		if (INSTANCE == null) {
			INSTANCE = new NotationDAO(context);
		}
		return INSTANCE;
	}

	private NotationDAO(Context context) {
		super(context, DatabaseManager.BDD_NAME, null, 1);
		databaseManager = DatabaseManager.getInstance(context);
		try {
			this.dao = this.getDao(Notation.class);
			this.pestCropNotaDao = this.getDao(PestCropNota.class);
		} catch (SQLException e) {
			Log.e(getClass().toString(), e.toString());
		}
	}

	/**
	 * Primary-key lookup that gives null when the code is unknown or the query fails.
	 */
	public Notation findByCode(String code) {
		
		Notation notation = null;
		try {
			notation = this.dao.queryForId(code);
		} catch (SQLException e) {
			Log.e(getClass().toString(), e.toString());
		}
		return notation;
	}
	
	/**
	 * Returns non-official link rows sorted by ascending risk_level. An empty list means no row
	 * matches.
	 */
	public List<PestCropNota> findByCropAndPestAndCountry(String cropCode, String pestCode, String countryCode) {
		List<PestCropNota> pestCropNota = null;
		try {
			QueryBuilder<PestCropNota, Long> queryBuilder = pestCropNotaDao.queryBuilder();
			queryBuilder.orderBy("risk_level", true)
					.where().eq("crop_code", cropCode).and()
					.eq("country_code", countryCode).and()
					.eq("pest_code", pestCode).and()
					.eq("is_official", false).query();
			// The builder keeps the ordering and the where clause attached by the chain above, so
			// this call returns the filtered, sorted rows. A failure leaves the result null.
			pestCropNota = queryBuilder.query();
			
		} catch (SQLException e) {
			Log.e(getClass().toString(), e.toString());
		}
		return pestCropNota;
	}

	/**
	 * Returns official link rows for one meto code, sorted by line_order rather than risk level.
	 */
	public List<PestCropNota> findOfficialByCropAndPestAndMetoAndCountry(String cropCode, String pestCode,
			String metoCode, String countryCode) {
		List<PestCropNota> pestCropNota = null;
		try {
			QueryBuilder<PestCropNota, Long> queryBuilder = pestCropNotaDao.queryBuilder();
			queryBuilder.orderBy("line_order", true)
					.where().eq("crop_code", cropCode).and()
					.eq("country_code", countryCode).and()
					.eq("pest_code", pestCode).and()
					.eq("meto_code", metoCode).and()
					.eq("is_official", true).query();
			pestCropNota = queryBuilder.query();

		} catch (SQLException e) {
			Log.e(getClass().toString(), e.toString());
		}
		return pestCropNota;
	}

	/**
	 * Narrows the official lookup to one nota code and returns the row with the lowest line_order.
	 * Returns null when nothing matches or the query fails.
	 */
	public PestCropNota findOfficialByCropAndPestAndMetoAndNotaAndCountry(String cropCode, String pestCode,
			String metoCode, String notaCode, String countryCode) {
		PestCropNota pestCropNota = null;
		try {
			QueryBuilder<PestCropNota, Long> queryBuilder = pestCropNotaDao.queryBuilder();
			queryBuilder.orderBy("line_order", true)
					.where().eq("crop_code", cropCode).and()
					.eq("country_code", countryCode).and()
					.eq("pest_code", pestCode).and()
					.eq("meto_code", metoCode).and()
					.eq("nota_code", notaCode).and()
					.eq("is_official", true).query();
			pestCropNota = queryBuilder.queryForFirst();
		} catch (SQLException e) {
			Log.e(getClass().toString(), e.toString());
		}
		return pestCropNota;
	}

	/**
	 * Clears only the Notation table, so PestCropNota rows stay in place.
	 */
	public void emptyTable() {
		DeleteBuilder<Notation, String> deleteBuilder = this.dao.deleteBuilder();
		try {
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
