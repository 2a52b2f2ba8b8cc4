package com.melrera.companion.service;

import android.content.Context;

import com.melrera.companion.ApplicationContext;
import com.melrera.companion.dao.PestDAO;
import com.melrera.companion.entity.Pest;
import com.melrera.companion.entity.PestCrop;
import com.melrera.companion.vo.ItemSliderChoice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Singleton service for pests and pest/crop links; reads go through the shared PestDAO.
 */
public class PestService {

    private static PestService instance;
    private Context mContext;

    /**
     * The instance is created lazily on the first call, so the context given then is kept and
     * later contexts are ignored.
     */
    public static PestService getInstance(Context context) {
        if (instance == null)
            instance = new PestService(context);
        return instance;
    }

    private PestDAO pestDAO;

    /**
     * Constructor
     *
     * @param context
     */
    private PestService(Context context) {
        this.mContext = context;
        this.pestDAO = PestDAO.getInstance(mContext);
    }

    /**
     * find all pests
     *
     * @return a list of pest
     */
    public List<Pest> findAll() {
        return pestDAO.findAll();
    }

    /**
     * find a pest by code
     *
     * @param code
     * @return pest corresponding
     */
    public Pest findByCode(String code) {
        return pestDAO.findByCode(code);
    }

    /**
     * find all pest by a given crop code and country
     *
     * @param cropCode
     * @param countryCode
     * @return a list of pest for parameters
     */
    public List<Pest> findAllByCropAndCountry(String cropCode, String countryCode) {
        return pestDAO.findAllByCropAndCountry(cropCode, countryCode);
    }

    /**
     * Non-official variant: the same DAO query as findOfficialByCropAndCountryAndType, with the
     * official flag set to false.
     */
    public List<Pest> findAllByCropAndCountryAndType(String cropCode, String countryCode, String[] types) {
        return pestDAO.findAllByCropAndCountryAndTypesAndIsOfficial(cropCode, countryCode, types, false);
    }

    /**
     * find all pest by a given crop code and country
     *
     * @param cropCode
     * @param countryCode
     * @param month
     * @return a list of pest for parameters
     */
    public List<Pest> findAllByCropAndCountryByMonth(String cropCode, String countryCode, int month) {
        return pestDAO.findAllByCropAndCountryByMonth(cropCode, countryCode, month);
    }

    /**
     * find all pest by a given crop code and countryCode and searchtext
     *
     * @param cropCode
     * @param countryCode
     * @param text
     * @return a list of pest for parameters
     */
    public List<Pest> findAllByCropAndCountryAndSearchText(String cropCode, String countryCode, String text) {
        return pestDAO.findByCropAndCountryAndSearchTextAndOfficial(cropCode, countryCode, text, false);
    }

    /**
     * Find PestCrop by crop and pest code
     *
     * @param cropCode
     * @param pestCode
     * @return pestCrop
     */
    public PestCrop findPestCrop(String cropCode, String pestCode, String countryCode) {
        return pestDAO.findPestCrop(cropCode, pestCode, countryCode, false);
    }

    /**
     * convert a list of pests to a list of choice items for slider
     *
     * @param pests
     * @return
     */
    public List<ItemSliderChoice> convertPestsToItemsSliderChoice(List<Pest> pests, String cropCode) {
        // A null list gives null rather than an empty list; an empty list gives an empty result.
        if (pests == null)
            return null;
        List<ItemSliderChoice> result = new ArrayList<>();
        PestCrop pestCrop = null;
        for (Pest pest : pests) {
            // One pest/crop lookup per pest, always in the app-wide country, not a caller-supplied
            // one.
            pestCrop = this.findPestCrop(cropCode, pest.getCode(), ApplicationContext.COUNTRY_CODE);
            result.add(new ItemSliderChoice(mContext, ItemSliderChoice.Type.PEST, pest.getCode(), pest.getName(), pestCrop.getIcon()));
        }
        return result;
    }

    /**
     * find all pest by a given crop code and country
     *
     * @param cropCode
     * @param countryCode
     * @return a list of pest for parameters
     */
    public List<Pest> findOfficialByCropAndCountryAndType(String cropCode, String countryCode, String[] types) {
        return pestDAO.findAllByCropAndCountryAndTypesAndIsOfficial(cropCode, countryCode, types, true);
    }

    /**
     * find all pest by a given crop code and countryCode and searchtext
     *
     * @param cropCode
     * @param countryCode
     * @param text
     * @return a list of pest for parameters
     */
    public List<Pest> findOfficialByCropAndCountryAndSearchText(String cropCode, String countryCode, String text) {
        return pestDAO.findByCropAndCountryAndSearchTextAndOfficial(cropCode, countryCode, text, true);
    }

    /**
     * find Official Pests for this crop and stage
     *
     * @param cropCode
     * @param stageCode
     * @return
     */
    public List<Pest> findOfficialPestsByCropAndStageCodeAndCountry(String cropCode, String stageCode, String countryCode) {
        return pestDAO.findOfficialPestsByCropAndStageCodeAndCountry(cropCode, stageCode, countryCode);
    }

    /**
     * Find one PestCrop for this crop, stage, pest.
     * If none matches the stage, the first official PestCrop of the crop and pest is returned
     * with the sorted union of all their official meto lists ("-1" when empty).
     *
     * @param cropCode
     * @param stageCode
     * @return
     */
    public PestCrop findOfficialPestCropByCropPestStageAndCountryCode(String cropCode, String pestCode, String stageCode, String countryCode) {
        // An exact stage match is tried first; the merge below runs only when it returns null.
        PestCrop pc = pestDAO.findOfficialPestCropByCropPestStageAndCountryCode(cropCode, pestCode, stageCode, countryCode);
        if (pc == null) {
            List<PestCrop> pestCropList = findOfficialPestCropList(cropCode, pestCode, countryCode);
            if (pestCropList != null && !pestCropList.isEmpty()) {
                // The first official entry is reused, and its meto list is overwritten with the
                // merged list of all entries.
                pc = pestCropList.get(0);

                ArrayList<String> metoList = new ArrayList<String>();
                for (PestCrop pestCrop : pestCropList) {
                    // Each entry holds a comma-separated list, and codes repeated across entries
                    // are kept once. For example, "3,1" and "1,2" merge to "1,2,3".
                    String[] splittedArray = pestCrop.getOfficialMetoList().split(",");
                    for (String s : splittedArray) {
                        if (!s.isEmpty() && !metoList.contains(s)) {
                            metoList.add(s);
                        }
                    }
                }
                String officialMetoList = "";
                if (!metoList.isEmpty()) {
                    // This is plain string order, so "10" sorts before "9".
                    Collections.sort(metoList, new Comparator<String>() {
                        @Override
                        public int compare(String lhs, String rhs) {
                            return lhs.compareTo(rhs);
                        }
                    });
                    for (String s : metoList) {
                        // A comma goes only between codes, never leading or trailing.
                        if (!officialMetoList.isEmpty()) {
                            officialMetoList += ",";
                        }
                        officialMetoList += s;
                    }
                } else {
                    // "-1" marks that no code was collected from any entry.
                    officialMetoList = "-1";
                }
                // Only the returned object carries the merged list; nothing here writes it back.
                pc.setOfficialMetoList(officialMetoList);
            }
        }
        return pc;
    }

    /**
     * Find the official PestCrop for this crop and pest
     *
     * @param cropCode
     * @param pestCode
     * @return
     */
    public PestCrop findOfficialPestCrop(String cropCode, String pestCode, String countryCode) {
        // Official counterpart of findPestCrop: the same DAO lookup with the official flag set to
        // true.
        return pestDAO.findPestCrop(cropCode, pestCode, countryCode, true);
    }

    /**
     * Find the list of official PestCrop for this crop and pest
     *
     * @param cropCode
     * @param pestCode
     * @return
     */
    public List<PestCrop> findOfficialPestCropList(String cropCode, String pestCode, String countryCode) {
        return pestDAO.findOfficialPestCropList(cropCode, pestCode, countryCode);
    }

    /**
     * Return true if no official pest/crop is found for this crop, pest and stage
     *
     * @param pestCrop
     * @param stageCode
     * @return true if no official pest/crop matches the stage
     */
    public Boolean isOfficialPestCropUsedIgnoringStage(PestCrop pestCrop, String stageCode) {
        // Uses the app-wide country code. The result is true when no official entry matches this
        // stage, which is the case where findOfficialPestCropByCropPestStageAndCountryCode falls
        // back to the merge.
        PestCrop temp = pestDAO.findOfficialPestCropByCropPestStageAndCountryCode(pestCrop.getCrop().getCode(), pestCrop.getPest().getCode(), stageCode, ApplicationContext.COUNTRY_CODE);
        return temp == null;
    }

    /**
     * empty table
     */
    public void emptyTable() {
        pestDAO.emptyTable();
    }

    /**
     * empty table
     */
    public void emptyPestCropTable() {
        pestDAO.emptyPestCropTable();
    }

    /**
     * empty pest crop nota table
     */
    public void emptyPestCropNotaTable() {
        pestDAO.emptyPestCropNotaTable();
    }
}
