/*
 * Reads pest data for a crop and country from the shared application database through ORMLite, and
 * clears the three pest tables. Each method that returns pests for a crop works in the same way.
 * It selects PestCrop link rows by crop code, country code and other columns, then loads each
 * linked Pest by its code with a separate lookup. It keeps one Pest per code and sorts the
 * survivors by name. One lazily created instance holds all three DAOs, and each SQLException is
 * logged and turned into a null result or a no-op, so callers must handle null lists.
 */
package com.melrera.companion.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.melrera.companion.entity.Pest;
import com.melrera.companion.entity.PestCrop;
import com.melrera.companion.entity.PestCropNota;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Extends the ORMLite open helper only to get DAOs on the database named by
 * DatabaseManager.BDD_NAME; since onCreate and onUpgrade are empty, the tables it reads must
 * already exist in that file.
 */
public class PestDAO extends OrmLiteSqliteOpenHelper
{
	private DatabaseManager	databaseManager;

	private Dao<Pest, String>		dao;
	private Dao<PestCrop, Long>		pestCropDAO;
	private Dao<PestCropNota, Long>	pestCropNotaDAO;

	private static PestDAO instance = null;

	/**
	 * The first call builds the instance with its Context; later calls return that same instance
	 * and ignore their argument.
	 */
	public static PestDAO getInstance(Context context)
	{
		if(instance == null)
			instance = new PestDAO(context);
		return instance;
	}

	private PestDAO(Context context)
	{
		super(context, DatabaseManager.BDD_NAME, null, 1);
		databaseManager = DatabaseManager.getInstance(context);
		try
		{
			// If a getDao call throws, the error is only logged, and that DAO and any assigned
			// after it stay null.
			dao = getDao(Pest.class);
			pestCropDAO = getDao(PestCrop.class);
			pestCropNotaDAO = getDao(PestCropNota.class);
		}
		catch (SQLException e)
		{
			Log.e(getClass().toString(), e.toString());
		}
	}

	@Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {}

	@Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {}

	/**
	 * Looks up a pest by its primary key code; returns null when no row has that code or when the
	 * query fails.
	 */
	public Pest findByCode(String code)
	{
		Pest pest = null;
		try
		{
			pest = dao.queryForId(code);
		}
		catch (SQLException e)
		{
			Log.e(getClass().toString(), e.toString());
		}
		return pest;
	}

    /**
     * Returns every pest row in no set order, or null if the query throws.
     */
    public List<Pest> findAll()
    {
    	List<Pest> pests = null;
        try
        {
        	pests = dao.queryForAll();
        }
        catch (SQLException e)
        {
        	Log.e(getClass().toString(), e.toString());
        }
        return pests;
    }

    /**
     * Loads the link rows in ascending line_order, but the de-duplication below rebuilds the list
     * from a HashMap and sorts it by name, so line_order does not survive into the result.
     */
    public List<Pest> findAllByCropAndCountry(String cropCode, String countryCode)
    {
    	List<Pest>                  result          = null;
		QueryBuilder<PestCrop, Long> qbPestCrop     = pestCropDAO.queryBuilder();
		List<PestCrop>              listPestCrop    = null;
		
		try
		{
            listPestCrop = qbPestCrop.orderBy("line_order", true).where().eq("crop_code", cropCode).and().eq("country_code", countryCode).query();

            // Left null when nothing matches, so callers see null rather than an empty list.
            if(listPestCrop != null && listPestCrop.size() > 0)
            {
                result = new ArrayList<Pest>();
                // One extra query per link row; a pest linked through several rows, for example
                // under two stage codes, is loaded once per row before duplicates are dropped.
                for(PestCrop pestCrop : listPestCrop)
                    result.add(dao.queryForId(pestCrop.getPest().getCode()));
            }
            
            // Suppression des items en doublon
    		if(result != null && !result.isEmpty())
    		{
                // Keyed by pest code, and containsKey keeps the first Pest seen for a code, so
                // three link rows pointing to the same code yield one entry.
                Map<String, Pest> map = new HashMap<String, Pest>();
                for (Pest pest : result)
                {
                    String key = pest.getCode();
                    if (!map.containsKey(key))
                    {
                        map.put(key, pest);
                    }
                }
    			
                // HashMap iteration order is arbitrary, which is why the list is sorted again
                // straight after.
                result = new ArrayList<Pest>(map.values());
                Collections.sort(result, new Comparator<Pest>() {
					@Override
					public int compare(Pest lhs, Pest rhs)
					{
						// String.compareTo is case-sensitive and compares character codes, so a
						// name starting with Z (90) sorts before one starting with a (97).
						return lhs.getName().compareTo(rhs.getName());
					}
				});
    		}
        }
        catch(SQLException e)
        {
        	Log.e(getClass().toString(), e.toString());
        }
        
        return result;
    }


    /**
     * Same pipeline as findAllByCropAndCountry, with an extra match on the months text column of
     * the link rows.
     */
    public List<Pest> findAllByCropAndCountryByMonth(String cropCode, String countryCode, int selectedMonth)
    {
        List<Pest>                  result          = null;
        QueryBuilder<PestCrop, Long> qbPestCrop     = pestCropDAO.queryBuilder();
        List<PestCrop>              listPestCrop    = null;


        try {

            // The month is wrapped in brackets inside the LIKE pattern, so selectedMonth 3 gives
            // %[3]%, which matches a months value containing [3] but not one holding only [13],
            // since that lacks the substring.
            listPestCrop = qbPestCrop.orderBy("line_order", true).where().eq("crop_code", cropCode).and().eq("country_code", countryCode).and().like("months", "%[" + selectedMonth + "]%").query();

            if (listPestCrop != null && listPestCrop.size() > 0) {
                result = new ArrayList<Pest>();
                for (PestCrop pestCrop : listPestCrop)
                    result.add(dao.queryForId(pestCrop.getPest().getCode()));
            }

            // Suppression des items en doublon
            if (result != null && !result.isEmpty()) {
                Map<String, Pest> map = new HashMap<String, Pest>();
                for (Pest pest : result) {
                    String key = pest.getCode();
                    if (!map.containsKey(key)) {
                        map.put(key, pest);
                    }
                }

                result = new ArrayList<Pest>(map.values());
                Collections.sort(result, new Comparator<Pest>() {
                    @Override
                    public int compare(Pest lhs, Pest rhs) {
                        return lhs.getName().compareTo(rhs.getName());
                    }
                });
            }
        } catch (SQLException e) {
            Log.e(getClass().toString(), e.toString());
        }

        return result;
    }


    /**
     * Sets no line_order ordering and filters by type in Java after each pest is loaded; a null
     * types array turns that filter off, while an empty array rejects every pest.
     */
    public List<Pest> findAllByCropAndCountryAndTypesAndIsOfficial(String cropCode, String countryCode, String[] types, boolean isOfficial) {
        List<Pest> result = null;
        QueryBuilder<PestCrop, Long> qbPestCrop = pestCropDAO.queryBuilder();
        List<PestCrop> listPestCrop = null;

        try {
            listPestCrop = qbPestCrop.where().eq("crop_code", cropCode).and().eq("country_code", countryCode).and().eq("is_official", isOfficial).query();

            // Once link rows exist, the result is a list that may end up empty if no pest has a
            // listed type; it is null only when no link row matches or the query fails.
            if (listPestCrop != null && listPestCrop.size() > 0) {
                result = new ArrayList<Pest>();
                for (PestCrop pestCrop : listPestCrop) {
                    Pest pest = dao.queryForId(pestCrop.getPest().getCode());
                    if (types == null) {
                        result.add(pest);
                    } else {
                        // List.contains uses String.equals, so a type must equal pest.getType()
                        // exactly, case included.
                        List<String> listTypes = new ArrayList<String>(Arrays.asList(types));
                        if (listTypes.contains(pest.getType()))
                            result.add(pest);
                    }
                }
            }
        } catch (SQLException e) {
            Log.e(getClass().toString(), e.toString());
        }

        // Suppression des items en doublon
        if (result != null && !result.isEmpty()) {
            Map<String, Pest> map = new HashMap<String, Pest>();
            for (Pest pest : result) {
                String key = pest.getCode();
                if (!map.containsKey(key)) {
                    map.put(key, pest);
                }
            }

            result = new ArrayList<Pest>(map.values());
            Collections.sort(result, new Comparator<Pest>() {
                @Override
                public int compare(Pest lhs, Pest rhs) {
                    return lhs.getName().compareTo(rhs.getName());
                }
            });
        }

        return result;
    }
    
    /**
     * Keeps the link rows whose pest name contains searchText, ignoring case and accents;
     * searchText must not be null, because it is uppercased before anything else.
     */
    public List<Pest> findByCropAndCountryAndSearchTextAndOfficial(String cropCode, String countryCode, String searchText, boolean isOfficial)
    {
    	searchText = searchText.toUpperCase();
    	// NFD splits accented letters into a base letter plus combining marks, which the next line
    	// strips, so the search text épi becomes ÉPI, then EPI.
    	searchText = Normalizer.normalize(searchText, Normalizer.Form.NFD);
    	searchText = searchText.replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
        searchText = searchText.toUpperCase();

        List<Pest>					result        = null;
		QueryBuilder<PestCrop, Long> qbPestCrop   = pestCropDAO.queryBuilder();
		List<PestCrop>              listPestCrop  = null;
		
		try
		{
			listPestCrop = qbPestCrop.orderBy("line_order", true).where().eq("crop_code", cropCode).and().eq("country_code", countryCode).and().eq("is_official", isOfficial).query();

            if(listPestCrop != null && listPestCrop.size() > 0)
            {
                result = new ArrayList<Pest>();
                for(PestCrop pestCrop : listPestCrop)
                {
                    Pest pest = dao.queryForId(pestCrop.getPest().getCode());

                    // The name goes through the same uppercase, decompose and strip steps, so a
                    // name such as Élan becomes ELAN and matches the search text la.
                    String pestName = pest.getName().toUpperCase();
                    pestName = Normalizer.normalize(pestName, Normalizer.Form.NFD);
                    pestName = pestName.replaceAll("\\p{InCombiningDiacriticalMarks}+", "");

                    // An empty search text is contained in every name, so it keeps all the pests
                    // from the selected link rows.
                    if(pestName.contains(searchText))
                        result.add(pest);
                }
            }
            
            // Suppression des items en doublon
    		if(result != null && !result.isEmpty())
    		{
                Map<String, Pest> map = new HashMap<String, Pest>();
                for (Pest pest : result)
                {
                    String key = pest.getCode();
                    if (!map.containsKey(key))
                    {
                        map.put(key, pest);
                    }
                }
    			
                result = new ArrayList<Pest>(map.values());
                Collections.sort(result, new Comparator<Pest>() {
					@Override
					public int compare(Pest lhs, Pest rhs)
					{
						return lhs.getName().compareTo(rhs.getName());
					}
				});
    		}
		}
        catch(SQLException e)
        {
        	Log.e(getClass().toString(), e.toString());
        }
        
        return result;
    }

	/**
	 * Returns one link row matching all four columns, or null if none does; with several matches,
	 * queryForFirst takes whichever row the database returns first, since no order is set.
	 */
	public PestCrop findPestCrop(String cropCode, String pestCode, String countryCode, boolean isOfficial)
	{
		PestCrop result = null;
		QueryBuilder<PestCrop, Long> qbPestCrop = pestCropDAO.queryBuilder();
		try
		{
            result = qbPestCrop.where().eq("crop_code", cropCode).and().eq("pest_code", pestCode).and().eq("country_code", countryCode).and().eq("is_official", isOfficial).queryForFirst();
		}
        catch(SQLException e)
        {
        	Log.e(getClass().toString(), e.toString());
        }

		return result;
	}

	/**
	 * A null stageCode drops the stage condition entirely rather than matching rows with no stage,
	 * which widens the result to every official link row of the crop and country.
	 */
	public List<Pest> findOfficialPestsByCropAndStageCodeAndCountry(String cropCode, String stageCode, String countryCode)
	{
		List<Pest>                   result         = null;
		QueryBuilder<PestCrop, Long> qbPestCrop     = pestCropDAO.queryBuilder();
		List<PestCrop>               listPestCrop   = new ArrayList<PestCrop>();

		// Récupération des PestCrops filtrés
		try
		{
			if(stageCode != null)
				listPestCrop = qbPestCrop.orderBy("line_order", true).where().eq("crop_code", cropCode).and().eq("stage_code", stageCode).and().eq("country_code", countryCode).and().eq("is_official", true).query();
			else
				listPestCrop = qbPestCrop.orderBy("line_order", true).where().eq("crop_code", cropCode).and().eq("country_code", countryCode).and().eq("is_official", true).query();

            if(listPestCrop != null && listPestCrop.size() > 0)
            {
                result = new ArrayList<Pest>();
                for(PestCrop pestCrop : listPestCrop)
                    result.add(dao.queryForId(pestCrop.getPest().getCode()));
            }
            
            // Suppression des items en doublon
    		if(result != null && !result.isEmpty())
    		{
                Map<String, Pest> map = new HashMap<String, Pest>();
                for (Pest pest : result)
                {
                    String key = pest.getCode();
                    if (!map.containsKey(key))
                    {
                        map.put(key, pest);
                    }
                }
    			
                result = new ArrayList<Pest>(map.values());
                Collections.sort(result, new Comparator<Pest>() {
					@Override
					public int compare(Pest lhs, Pest rhs)
					{
						return lhs.getName().compareTo(rhs.getName());
					}
				});
    		}
		}
		catch (SQLException e)
		{
			Log.e(getClass().toString(), e.toString());
		}

		return result;
	}
	
	/**
	 * Returns the official link row with the lowest line_order among those matching crop, pest,
	 * stage and country, or null when none matches or the query fails.
	 */
	public PestCrop findOfficialPestCropByCropPestStageAndCountryCode(String cropCode, String pestCode, String stageCode, String countryCode)
	{
		PestCrop                     result       = null;
		QueryBuilder<PestCrop, Long> qbPestCrop   = pestCropDAO.queryBuilder();
		
		try
		{
            result = qbPestCrop.orderBy("line_order", true).where().eq("crop_code", cropCode).and().eq("pest_code", pestCode).and().eq("stage_code", stageCode).and().eq("country_code", countryCode).and().eq("is_official", true).queryForFirst();
		}
        catch(SQLException e)
        {
        	Log.e(getClass().toString(), e.toString());
        }
		return result;
	}

    /**
     * Returns the matching link rows themselves in ascending line_order without loading Pest
     * objects; the list is empty when no row matches and null only when the query throws.
     */
    public List<PestCrop> findOfficialPestCropList(String cropCode, String pestCode, String countryCode)
    {
        List<PestCrop> result = null;
        QueryBuilder<PestCrop, Long> qbPestCrop = pestCropDAO.queryBuilder();

        try
        {
            result = qbPestCrop.orderBy("line_order", true).where().eq("crop_code", cropCode).and().eq("pest_code", pestCode).and().eq("country_code", countryCode).and().eq("is_official", true).query();
        }
        catch(SQLException e)
        {
            Log.e(getClass().toString(), e.toString());
        }
        return result;
    }

    /**
     * With no where clause, the DeleteBuilder removes every row of the pest table; the link and
     * note tables are cleared only by the two methods below.
     */
    public void emptyTable()
    {
    	DeleteBuilder<Pest, String> deleteBuilder = dao.deleteBuilder();
        try
        {
        	deleteBuilder.delete();
        }
        catch(SQLException e)
        {
        	Log.e(getClass().toString(), e.toString());
        }
    }

	public void emptyPestCropTable()
	{
		DeleteBuilder<PestCrop, Long> deleteBuilder = pestCropDAO.deleteBuilder();
		try
		{
			deleteBuilder.delete();
		}
		catch(SQLException e)
		{
			Log.e(getClass().toString(), e.toString());
		}
	}

    /**
     * Deletes every PestCropNota row in its own statement; the three empty methods share no
     * transaction, so each takes effect on its own.
     */
    public void emptyPestCropNotaTable() {
        DeleteBuilder<PestCropNota, Long> deleteBuilder = pestCropNotaDAO.deleteBuilder();
        try {
            deleteBuilder.delete();
        } catch (SQLException e) {
            Log.e(getClass().toString(), e.toString());
        }
    }
}
