/*
 * Queries crops from the shared database through an OrmLite DAO: by code, by country through the
 * CropCountry link table, by a user's favourites through UserCrop, or by a list of codes. It can
 * also clear the crop and crop-country tables. The list queries sort by name with a locale-aware
 * Collator, and the text search filters the country list in memory, not in SQL. SQL errors are
 * logged and swallowed, so the list queries return null on failure, while the search returns an
 * empty list.
 */
package com.melrera.companion.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.melrera.companion.entity.Crop;
import com.melrera.companion.entity.CropCountry;
import com.melrera.companion.entity.UserCrop;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.text.Collator;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CropDAO extends OrmLiteSqliteOpenHelper {

    private Dao<Crop, String> dao;

    private static CropDAO instance;

    private DatabaseManager databaseManager;

    /**
     * Built once, on the first call, with that call's context.
     */
    public static CropDAO getInstance(Context context) {
        if (CropDAO.instance == null) {
            CropDAO.instance = new CropDAO(context);
        }
        return CropDAO.instance;
    }

    private CropDAO(Context context) {
        // onCreate and onUpgrade are empty, so opening this helper creates and migrates no tables.
        super(context, DatabaseManager.BDD_NAME, null, 1);
        this.databaseManager = DatabaseManager.getInstance(context);
        try {
            dao = getDao(Crop.class);
        } catch (SQLException e) {
            Log.e(getClass().toString(), e.toString());
        }
    }

    /**
     * Returns null for an unknown code or when the query fails.
     */
    public Crop findByCode(String code) {
        Crop crop = null;
        try {
            crop =  dao.queryForId(code);
        } catch (SQLException e) {
            Log.e(getClass().toString(), e.toString());
        }
        return crop;
    }

    public List<Crop> findAllByCountry(String countryCode) {
        List<Crop> crops = null;
        try {
            // The join ties Crop rows to CropCountry rows through OrmLite's foreign field between
            // them, and the where clause on the joined builder keeps only the links for the given
            // country.
            QueryBuilder<CropCountry, ?> cropCountryQb = getDao(CropCountry.class).queryBuilder();
            cropCountryQb.where().eq("country_code", countryCode);

            QueryBuilder<Crop, String> crop_qb = dao.queryBuilder();
            crops =  crop_qb.join(cropCountryQb).query();
            if (crops != null) {
                // One Collator for the default locale is made before sorting and reused for every
                // comparison.
                final Collator collator = Collator.getInstance();
                Collections.sort(crops, new Comparator<Crop>() {
                    @Override
                    public int compare(Crop c1, Crop c2) {

                        // Collator gives a locale-aware order and needs non-null names. For
                        // example, "apple" sorts before "Zucchini".
                        return collator.compare(c1.getName(), c2.getName());
                    }
                });
            }
        } catch (SQLException e) {
            Log.e(getClass().toString(), e.toString());
        }
        return crops;
    }

    public List<Crop> findAllByCountryAndSearch(String country_code, String search) {

        List<Crop> crops = new ArrayList<Crop>();

        // Uppercasing, NFD decomposition and stripping combining marks make the match ignore case
        // and accents: "é" decomposes into "e" plus an acute mark, and the mark is removed. So the
        // search "epi" becomes "EPI" and matches a crop named "Épinard", whose name normalizes to
        // "EPINARD". search must be non-null.
        String noAccentSearch = Normalizer.normalize(search.toUpperCase(), Normalizer.Form.NFD)
                .replaceAll("\\p{InCombiningDiacriticalMarks}+", "");

        // Filtering runs in memory over the sorted country list, so results keep the name order.
        // An empty search matches every crop, and a query failure gives an empty list instead of
        // null.
        List<Crop> allCrop = findAllByCountry(country_code);
        if (allCrop != null) {
            for (Crop crop : allCrop) {
                // Every crop name must be non-null, because it is normalized the same way before
                // the substring test.
                String cropName = Normalizer.normalize(crop.getName().toUpperCase(), Normalizer.Form.NFD)
                        .replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
                if (cropName.contains(noAccentSearch))
                    crops.add(crop);
            }
        }

        return crops;
    }

    public List<Crop> findFavoritesByUser(Long userId) {
        List<Crop> favs = null;
        try {
            QueryBuilder<UserCrop, ?> userCropQb = getDao(UserCrop.class).queryBuilder();
            // Keeps only the UserCrop links for this user; the join then returns the crops those
            // links point to.
            userCropQb.where().eq("user_id", userId);

            QueryBuilder<Crop, String> crop_qb = dao.queryBuilder();
            favs = crop_qb.join(userCropQb).query();

            if (favs != null) {

                Collections.sort(favs, new Comparator<Crop>() {
                    @Override
                    public int compare(Crop c1, Crop c2) {

                        // A new default-locale Collator is fetched for each comparison; the result
                        // is the same name order as in the country list.
                        return Collator.getInstance().compare(c1.getName(), c2.getName());
                    }
                });
            }
        } catch (SQLException e) {
            Log.e(getClass().toString(), e.toString());
        }
        return favs;
    }

    public List<Crop> findFavoritesByCropsCodesList(List<String> cropsCodes) {
        List<Crop> favs = null;
        try {
            QueryBuilder<Crop, String> qb = dao.queryBuilder();
            // IN filter on the primary key: codes with no row are simply missing from the result,
            // and a code repeated in the list still yields its crop once.
            qb.where().in("code", cropsCodes);

            // The database order is replaced by the name sort below.
            favs = qb.query();
            if (favs != null) {
                Collections.sort(favs, new Comparator<Crop>() {
                    @Override
                    public int compare(Crop c1, Crop c2) {

                        return Collator.getInstance().compare(c1.getName(), c2.getName());
                    }
                });
            }
        } catch (SQLException e) {
            Log.e(getClass().toString(), e.toString());
        }
        return favs;
    }

    public void emptyTable() {
        // Deletes every crop row; the CropCountry links are cleared separately by
        // emptyCropCountryTable.
        DeleteBuilder<Crop, String> cropDeleteBuilder = dao.deleteBuilder();
        try {
            cropDeleteBuilder.delete();
        } catch (SQLException e) {
            Log.e(getClass().toString(), e.toString());
        }
    }

    public void emptyCropCountryTable() {
        DeleteBuilder<CropCountry, ?> deleteBuilder = null;
        try {
            // The link DAO is looked up here instead of being cached, and a failure of either the
            // lookup or the delete is logged the same way.
            deleteBuilder = getDao(CropCountry.class).deleteBuilder();
            deleteBuilder.delete();
        } catch (SQLException e) {
            Log.e(getClass().toString(), e.toString());
        }

    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        //Do nothing.
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int i, int i1) {
        //Do nothing.
    }
}
