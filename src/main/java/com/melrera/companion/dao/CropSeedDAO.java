/*
 * Provides ORMLite lookups of crop seeds and a record of the seeds last used for each crop code.
 * One shared instance from getInstance holds two DAOs made in the constructor, one over CropSeed
 * rows and one over CropSeedHistory rows. The seed searches filter by crop code, and optionally by
 * a name substring, sorted by name. The "last used" queries read up to five history rows, newest
 * first, and map each to its seed; saveOrUpdateSeedHistory keeps those rows current. Each query
 * and write method catches SQLException, logs it and returns null or nothing, so callers must
 * handle null results.
 */
package com.melrera.companion.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.melrera.companion.entity.CropSeed;
import com.melrera.companion.entity.CropSeedHistory;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CropSeedDAO extends OrmLiteSqliteOpenHelper {

    private DatabaseManager databaseManager;
    private static CropSeedDAO instance;
    private Dao<CropSeed, Long> dao;
    private Dao<CropSeedHistory, Long> historyDao;

    /**
     * Creates the instance on the first call; the context passed on later calls is ignored.
     */
    public static CropSeedDAO getInstance(Context context)
    {
        if (instance == null)
            instance = new CropSeedDAO(context);

        return instance;
    }

    public CropSeedDAO(Context context) {
        // Passes version 1 while onCreate and onUpgrade are empty, so the schema of this file
        // comes from DatabaseManager's copied asset and its migrations.
        super(context, DatabaseManager.BDD_NAME, null, 1);

        // Getting the DatabaseManager before the DAOs are made means that on first use the
        // database file is copied and migrated before getDao touches it.
        databaseManager = DatabaseManager.getInstance(context);

        try {
            dao = getDao(CropSeed.class);
            historyDao = getDao(CropSeedHistory.class);
        } catch (SQLException e) {
            // A failure here is only logged, and dao or historyDao then stays null.
            Log.e(this.getClass().toString(), e.toString());
        }
    }

    public CropSeed findById(Long idSeed) {
        CropSeed cropSeed = null;
        try {
            // Returns null both when no row has this id and when the query fails.
            cropSeed = dao.queryForId(idSeed);
        } catch (SQLException e) {
            Log.e(this.getClass().toString(), e.toString());
        }
        return cropSeed;
    }

    public List<CropSeed> findAll() {
        List<CropSeed> seedList = null;
        try {
            seedList = dao.queryForAll();
        } catch (SQLException e) {
            Log.e(this.getClass().toString(), e.toString());
        }
        return seedList;
    }

    public List<CropSeed> findAllByCropCode(String cropCode) {
        List<CropSeed> seedList = null;
        try {
            // Gives an empty list when no seed has this crop code, and null only on SQLException.
            seedList = dao.queryBuilder().orderBy("name", true).where().eq("crop_code", cropCode).query();
        } catch (SQLException e) {
            Log.e(this.getClass().toString(), e.toString());
        }
        return seedList;
    }

    public List<CropSeed> findByCropCodeAndName(String cropCode, String text) {
        List<CropSeed> seedList = null;
        try {
            // The pattern wraps text in % on both sides, so it matches anywhere in the name; for
            // example "ort" matches "Fortune".
            seedList = dao.queryBuilder().orderBy("name", true).where().eq("crop_code", cropCode)
                    .and().like("name", "%"+text+"%").query();
        } catch (SQLException e) {
            Log.e(this.getClass().toString(), e.toString());
        }
        return seedList;
    }

    public List<CropSeed> findLastSeedsUsedByCropCode(String cropCode) {
        List<CropSeed> seedList = null;
        try {
            new ArrayList<CropSeed>();

            QueryBuilder<CropSeedHistory, Long> qb = historyDao.queryBuilder();
            qb.limit(5L);
            // DISTINCT covers only seed_id and crop_code, and the five-row limit applies after
            // sorting by last_usage descending.
            List<CropSeedHistory> seedHistoryList = qb.distinct().selectColumns("seed_id", "crop_code")
                    .orderBy("last_usage", false).where().eq("crop_code", cropCode).query();
            // No history gives null rather than an empty list, which differs from
            // findAllByCropCode.
            if (seedHistoryList != null && !seedHistoryList.isEmpty()) {
                seedList = new ArrayList<CropSeed>();
                for (CropSeedHistory seedHistory : seedHistoryList) {
                    seedList.add(seedHistory.getSeed());
                }
            } else {
                seedList = null;
            }
        } catch (SQLException e) {
            Log.e(this.getClass().toString(), e.toString());
        }
        return seedList;
    }

    public List<CropSeed> findLastSeedsUsedByCropCodeAndName(String cropCode, String text) {
        List<CropSeed> seedList = null;
        try {
            new ArrayList<CropSeed>();

            QueryBuilder<CropSeedHistory, Long> qb = historyDao.queryBuilder();
            qb.limit(5L);
            // The name filter runs in Java after the five-row limit, so at most five rows are
            // checked. The result can be shorter than five, and it is an empty list when history
            // exists but no name matches.
            List<CropSeedHistory> seedHistoryList = qb.distinct().orderBy("last_usage", false)
                    .where().eq("crop_code", cropCode).query();
            if (seedHistoryList != null && !seedHistoryList.isEmpty()) {
                seedList = new ArrayList<CropSeed>();
                for (CropSeedHistory seedHistory : seedHistoryList) {
                    // Both sides are lower-cased, so the match ignores case; "FOR" matches
                    // "Fortune".
                    if (seedHistory.getSeed().getName().toLowerCase().contains(text.toLowerCase()))
                        seedList.add(seedHistory.getSeed());
                }
            }
        } catch (SQLException e) {
            Log.e(this.getClass().toString(), e.toString());
        }
        return seedList;
    }

    public void saveOrUpdateSeedHistory(CropSeed cropSeed) {
        try {

            // Looks up the (crop_code, seed_id) pair first, so using a seed again updates its row
            // instead of adding another.
            CropSeedHistory seedHistory = historyDao.queryBuilder().where().eq("crop_code", cropSeed.getCropCode())
                    .and().eq("seed_id", cropSeed.getId()).queryForFirst();
            if (seedHistory != null) {
                // A fresh timestamp moves this seed to the front of the last_usage descending
                // order used by the "last used" queries.
                seedHistory.setLastUsage(new Date());
                historyDao.update(seedHistory);
            } else {
                seedHistory = new CropSeedHistory();
                seedHistory.setSeed(cropSeed);
                seedHistory.setCropCode(cropSeed.getCropCode());
                seedHistory.setLastUsage(new Date());
                historyDao.create(seedHistory);
            }
        }  catch (SQLException e) {
            Log.e(this.getClass().toString(), e.toString());
        }
    }

    public void emptyTable() {
        // Removes every CropSeed row with no WHERE clause; crops_seeds_history rows are left as
        // they are.
        DeleteBuilder<CropSeed, Long> db = dao.deleteBuilder();
        try {
            db.delete();
        }  catch (SQLException e) {
            Log.e(this.getClass().toString(), e.toString());
        }
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int i, int i1) {

    }
}
