/*
 * Provides single-instance access to the Module table of the shared application database through
 * ORMLite, with a lookup by code and a clear-all. The create and upgrade callbacks are empty, so
 * the table is never built here.
 */
package com.melrera.companion.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.melrera.companion.entity.Module;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class ModuleDAO extends OrmLiteSqliteOpenHelper {

	private DatabaseManager databaseManager;
	
	private Dao<Module, String> dao;
	
	private static ModuleDAO INSTANCE = null;
	
	public static ModuleDAO getInstance(Context context){
		if(INSTANCE==null){
			INSTANCE=new ModuleDAO(context);
		}
		return INSTANCE;
	}
	
    private ModuleDAO(Context context) {
        super(context, DatabaseManager.BDD_NAME, null, 1);
        databaseManager = DatabaseManager.getInstance(context);
        try {
			this.dao = this.getDao(Module.class);
		} catch (SQLException e) {
			Log.e(getClass().toString(), e.toString());
		}
    }

	/**
	 * Primary-key lookup that returns null both when no Module has this code and when the query
	 * throws, so callers cannot tell the two cases apart.
	 */
	public Module findByCode(String code) {
		Module module = null;
		try {
			module = this.dao.queryForId(code);
		} catch (SQLException e) {
			Log.e(getClass().toString(), e.toString());
		}
		return module;
	}
	
	/**
	 * Removes every Module row with one DELETE that has no condition; errors are only logged.
	 */
	public void emptyTable(){
		DeleteBuilder<Module, String> deleteBuilder = this.dao.deleteBuilder();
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
