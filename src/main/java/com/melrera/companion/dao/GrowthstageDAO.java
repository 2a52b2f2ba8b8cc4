/*
 * Reads growth stages for crops from the shared application database through ORMLite, using a
 * crop-to-stage link table to find them. Queries on the link table filter by crop and country, and
 * some also filter by an is_official flag or a month. The growthstage_code and bbch_code of each
 * matched link row then go to findByCodeAndBbch, which loads the Growthstage itself. One lazily
 * built instance holds both DAOs and can also clear either table.
 */
package com.melrera.companion.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.melrera.companion.ApplicationContext;
import com.melrera.companion.entity.CropGrowthstage;
import com.melrera.companion.entity.Growthstage;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class GrowthstageDAO extends OrmLiteSqliteOpenHelper {

	private DatabaseManager databaseManager;

	private Dao<Growthstage, String> dao;
	private Dao<CropGrowthstage, Long> cropsGrowthstageDAO;

	/**
	 * Created on the first getInstance call and reused after that, so the Context passed on later
	 * calls is ignored.
	 */
	private static GrowthstageDAO INSTANCE = null;

	public static GrowthstageDAO getInstance(Context context) {
		if (INSTANCE == null) {
			INSTANCE = new GrowthstageDAO(context);
		}
		return INSTANCE;
	}

	private GrowthstageDAO(Context context) {
		super(context, DatabaseManager.BDD_NAME, null, 1);
		databaseManager = DatabaseManager.getInstance(context);
		// If a getDao call fails, the error is only logged and any field not yet assigned stays
		// null. Later calls through that field then throw a NullPointerException, which the
		// SQLException handlers do not catch.
		try {
			this.dao = this.getDao(Growthstage.class);
			this.cropsGrowthstageDAO = this.getDao(CropGrowthstage.class);
		} catch (SQLException e) {
			Log.e(getClass().toString(), e.toString());
		}
	}

	/**
	 * Returns the first Growthstage whose code and bbch_code both match. Returns null when nothing
	 * matches or the query fails. Every other stage lookup in this class ends here.
	 */
	public Growthstage findByCodeAndBbch(String code, String bbchCode) {
		Growthstage growthstage = null;
		try {
			growthstage = dao.queryBuilder().where().eq("code", code).and().eq("bbch_code", bbchCode).queryForFirst();
		} catch (SQLException e) {
			Log.e(getClass().toString(), e.toString());
		}
		return growthstage;
	}

	/**
	 * Takes the country from ApplicationContext.COUNTRY_CODE, not from a parameter. When several
	 * link rows match, the one with the lowest line_order wins. Returns null if no link row exists
	 * or its stage is missing.
	 */
	public Growthstage findByCropCodeAndCode(String cropCode, String code) {
		Growthstage growthstage = null;
		try {
			CropGrowthstage cropGrowthstage = cropsGrowthstageDAO.queryBuilder().orderBy("line_order", true).where()
					.eq("crop_code", cropCode).and().eq("growthstage_code", code).and()
					.eq("country_code", ApplicationContext.COUNTRY_CODE).queryForFirst();
			if (cropGrowthstage != null) {
				growthstage = findByCodeAndBbch(cropGrowthstage.getGrowthstageCode(), cropGrowthstage.getBbchCode());
			}
		} catch (SQLException e) {
			Log.e(getClass().toString(), e.toString());
		}
		return growthstage;
	}

	/**
	 * Returns all Growthstage rows with no ordering, or null if the query fails.
	 */
	public List<Growthstage> findAll() {
		List<Growthstage> clusters = null;

		try {
			clusters = this.dao.queryForAll();
		} catch (SQLException e) {
			Log.e(getClass().toString(), e.toString());
		}
		return clusters;
	}
	
	/**
	 * Lists the non-official stages in ascending line_order. A link row whose stage cannot be
	 * found is skipped, so the list can be shorter than the number of link rows. No matching rows
	 * give an empty list, and a query failure gives null.
	 */
	public List<Growthstage> findStandardByCropAndCountry(String cropCode, String countryCode) {
		List<Growthstage> growthstages = null;
		try {
			QueryBuilder<CropGrowthstage, Long> cropGrowthstageQBuilder = cropsGrowthstageDAO.queryBuilder();
			QueryBuilder<Growthstage, String> growthstageQBuilder = dao.queryBuilder();
			List<CropGrowthstage> cropGrowthstages = cropGrowthstageQBuilder.orderBy("line_order", true).where()
					.eq("crop_code", cropCode).and()
					.eq("country_code", countryCode).and()
					.eq("is_official", false)
					.query();
			if (cropGrowthstages != null) {
				growthstages = new ArrayList<Growthstage>();
				for (CropGrowthstage cropGrowthstage : cropGrowthstages) {
					Growthstage g = findByCodeAndBbch(cropGrowthstage.getGrowthstageCode(),cropGrowthstage.getBbchCode());
					if (g != null) {
						growthstages.add(g);
					}
				}
			}
		} catch (SQLException e) {
			Log.e(getClass().toString(), e.toString());
		}
		return growthstages;
	}
	
	/**
	 * Same as findStandardByCropAndCountry but without the is_official filter, so official and
	 * non-official links appear together, ordered by line_order.
	 */
	public List<Growthstage> findStandardAndOfficialByCropAndCountry(String cropCode, String countryCode) {
		List<Growthstage> growthstages = null;
		try {
			QueryBuilder<CropGrowthstage, Long> cropGrowthstageQBuilder = cropsGrowthstageDAO.queryBuilder();
			QueryBuilder<Growthstage, String> growthstageQBuilder = dao.queryBuilder();
			List<CropGrowthstage> cropGrowthstages = cropGrowthstageQBuilder.orderBy("line_order", true).where()
					.eq("crop_code", cropCode).and()
					.eq("country_code", countryCode)
					.query();
			if (cropGrowthstages != null) {
				growthstages = new ArrayList<Growthstage>();
				for (CropGrowthstage cropGrowthstage : cropGrowthstages) {
					Growthstage g = findByCodeAndBbch(cropGrowthstage.getGrowthstageCode(),cropGrowthstage.getBbchCode());
					if (g != null) {
						growthstages.add(g);
					}
				}
			}
		} catch (SQLException e) {
			Log.e(getClass().toString(), e.toString());
		}
		return growthstages;
	}
	
	/**
	 * Picks one non-official stage for the month. For month 3 the pattern is %[3]%, which matches
	 * a months value like [1][3] but not [13], because brackets are literal in SQLite LIKE. No
	 * order is set, so when several rows match, SQLite decides which comes first.
	 */
	public Growthstage findStandardByCropAndCountryAndMonth(String cropCode, String countryCode, int month) {
		Growthstage growthstages = null;
		try {
			QueryBuilder<CropGrowthstage, Long> cropGrowthstageQBuilder = cropsGrowthstageDAO.queryBuilder();
			QueryBuilder<Growthstage, String> growthstageQBuilder = dao.queryBuilder();
			// months column holds each month number wrapped in square brackets
			CropGrowthstage cropGrowthstage = cropGrowthstageQBuilder.where()
					.eq("crop_code", cropCode).and()
					.eq("country_code", countryCode).and()
					.like("months", "%["+month+"]%").and()
					.eq("is_official", false) 
					.queryForFirst();
			if (cropGrowthstage != null) {
				growthstages = findByCodeAndBbch(cropGrowthstage.getGrowthstageCode(),cropGrowthstage.getBbchCode());
			}
		} catch (SQLException e) {
			Log.e(getClass().toString(), e.toString());
		}
		return growthstages;
	}
	
	/**
	 * Month lookup without the is_official filter. It uses the same bracketed LIKE pattern and has
	 * the same unordered first-match rule.
	 */
	public Growthstage findStandardAndOfficialByCropAndCountryAndMonth(String cropCode, String countryCode, int month) {
		Growthstage growthstages = null;
		try {
			QueryBuilder<CropGrowthstage, Long> cropGrowthstageQBuilder = cropsGrowthstageDAO.queryBuilder();
			QueryBuilder<Growthstage, String> growthstageQBuilder = dao.queryBuilder();
			CropGrowthstage cropGrowthstage = cropGrowthstageQBuilder.where()
					.eq("crop_code", cropCode).and()
					.eq("country_code", countryCode).and()
					.like("months", "%["+month+"]%") 
					.queryForFirst();
			if (cropGrowthstage != null) {
				growthstages = findByCodeAndBbch(cropGrowthstage.getGrowthstageCode(),cropGrowthstage.getBbchCode());
			}
		} catch (SQLException e) {
			Log.e(getClass().toString(), e.toString());
		}
		return growthstages;
	}
	
	/**
	 * Returns the link row itself rather than the stage. With several matches, the first row
	 * SQLite returns is used, since no order is set.
	 */
	public CropGrowthstage findCropGrowthstage(String cropCode, String growthstageCode, String countryCode){
		QueryBuilder<CropGrowthstage, Long> qBuilder = cropsGrowthstageDAO.queryBuilder();
		try {
			return qBuilder.where().eq("crop_code", cropCode).and().eq("growthstage_code", growthstageCode).and().eq("country_code", countryCode).queryForFirst();
		} catch (SQLException e) {
			Log.e(getClass().toString(), e.toString());
		}
		return null;
	}

	/**
	 * Deletes every Growthstage row but leaves the link table as it is, so
	 * emptyCropGrowthstageTable must be called to clear that one.
	 */
	public void emptyTable() {
		DeleteBuilder<Growthstage, String> deleteBuilder = this.dao.deleteBuilder();
		try {
			deleteBuilder.delete();
		} catch (SQLException e) {
			Log.e(getClass().toString(), e.toString());
		}
	}

	public void emptyCropGrowthstageTable() {
		DeleteBuilder<CropGrowthstage, Long> deleteBuilder = this.cropsGrowthstageDAO.deleteBuilder();
		try {
			deleteBuilder.delete();
		} catch (SQLException e) {
			Log.e(getClass().toString(), e.toString());
		}
	}

	/**
	 * Both schema callbacks do nothing, so this helper never creates or migrates tables, and they
	 * must already exist.
	 */
	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int i, int i1) {
	}
}
