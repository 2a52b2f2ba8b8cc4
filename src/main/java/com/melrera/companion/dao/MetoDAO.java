/*
 * Looks up Meto records by primary key in the shared application database through ORMLite,
 * optionally restricted by the is_official flag, and can clear the whole table. A single lazily
 * created instance holds the DAO, and its empty schema callbacks mean the table must already
 * exist.
 */
package com.melrera.companion.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.melrera.companion.entity.Meto;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class MetoDAO extends OrmLiteSqliteOpenHelper {

	private DatabaseManager databaseManager;
	
	private Dao<Meto, String> dao;
	
	private static MetoDAO INSTANCE = null;
	
	public static MetoDAO getInstance(Context context){
		if(INSTANCE==null){
			INSTANCE=new MetoDAO(context);
		}
		return INSTANCE;
	}
	
    private MetoDAO(Context context) {
        super(context, DatabaseManager.BDD_NAME, null, 1);
        databaseManager = DatabaseManager.getInstance(context);
        try {
			this.dao = this.getDao(Meto.class);
		} catch (SQLException e) {
			Log.e(getClass().toString(), e.toString());
		}
    }

	/**
	 * Passes false, so only a non-official record with this code is returned.
	 */
	public Meto findByCode(String code) {
		return this.findByCodeAndOfficial(code, false);
	}

	public Meto findOfficialByCode(String code) {
		return this.findByCodeAndOfficial(code, true);
	}

	/**
	 * A non-null official adds an is_official condition to the id match, so a record with the
	 * right code but the other flag value gives null. A null official falls back to a plain
	 * primary-key lookup that ignores the flag. Failures are logged and give null.
	 */
	public Meto findByCodeAndOfficial(String code, Boolean official) {
		Meto meto = null;
		try {
			if(official != null) {
				meto = this.dao.queryBuilder().where().idEq(code).and().eq("is_official",official).queryForFirst();
			} else {
				meto = this.dao.queryForId(code);
			}
		} catch (SQLException e) {
			Log.e(getClass().toString(), e.toString());
		}
		return meto;
	}
	
	public void emptyTable(){
		DeleteBuilder<Meto, String> deleteBuilder = this.dao.deleteBuilder();
		try {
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
