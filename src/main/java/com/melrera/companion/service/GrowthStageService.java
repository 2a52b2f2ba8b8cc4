/*
 * Serves growth-stage data by passing every query and table wipe to one GrowthstageDAO, and turns
 * stage lists into slider items for the UI. One shared instance is created on the first
 * getInstance call and keeps that call's Context; later calls ignore their argument. The slider
 * conversion pairs each stage with its crop-specific record for the country held in
 * ApplicationContext, which supplies the picture shown.
 */
package com.melrera.companion.service;

import android.content.Context;

import com.melrera.companion.ApplicationContext;
import com.melrera.companion.dao.GrowthstageDAO;
import com.melrera.companion.entity.CropGrowthstage;
import com.melrera.companion.entity.Growthstage;
import com.melrera.companion.vo.ItemSliderChoice;

import java.util.ArrayList;
import java.util.List;

public class GrowthStageService {

    private static GrowthStageService instance;

    private GrowthstageDAO growthstageDAO;
    private Context mContext;


    public static GrowthStageService getInstance(Context context){
        if (instance == null){
            instance = new GrowthStageService(context);
        }

        return instance;
    }

    private GrowthStageService(Context context) {
        growthstageDAO = GrowthstageDAO.getInstance(context);
        mContext = context;
    }

    public Growthstage findByCropCodeAndCode(String cropCode, String code) {
        return growthstageDAO.findByCropCodeAndCode(cropCode, code);
    }

    public List<Growthstage> findAll() {
        return growthstageDAO.findAll();
    }

    /**
     * Uses the DAO's standard query for this crop and country; the methods named Official call the
     * DAO's standard-and-official queries instead.
     */
    public List<Growthstage> findByCropAndCountry(String cropCode, String countryCode) {
        return growthstageDAO.findStandardByCropAndCountry(cropCode, countryCode);
    }

    /**
     * Returns a single stage for the month rather than a list; the month is passed to the DAO
     * unchanged.
     */
    public Growthstage findByCropAndCountryAndMonth(String cropCode, String countryCode, int month) {
        return growthstageDAO.findStandardByCropAndCountryAndMonth(cropCode,countryCode,month);
    }

    public List<Growthstage> findByOfficialCropAndCountry(String cropCode, String countryCode) {
        return growthstageDAO.findStandardAndOfficialByCropAndCountry(cropCode, countryCode);
    }

    public Growthstage findByOfficialCropAndCountryAndMonth(String cropCode, String countryCode, int month) {
        return growthstageDAO.findStandardAndOfficialByCropAndCountryAndMonth(cropCode,countryCode,month);
    }

    /**
     * Returns null, not an empty list, when given null. Each stage costs one extra DAO lookup for
     * its CropGrowthstage, keyed by the crop code argument, the stage code and the global country
     * code. That record's picture goes into the item with the stage's code and name, in input
     * order.
     */
    public List<ItemSliderChoice> convertGrowthStagesToItemsSliderChoice(List<Growthstage> growthstages, String cropCode){
        List<ItemSliderChoice> itemsSliderChoice = null;

        if(growthstages != null) {
            itemsSliderChoice = new ArrayList<>();
            for (Growthstage growthstage : growthstages) {

                CropGrowthstage cropGrowthstage = findCropGrowthstage(cropCode, growthstage.getCode(), ApplicationContext.COUNTRY_CODE);
                itemsSliderChoice.add(new ItemSliderChoice(mContext, ItemSliderChoice.Type.GROWTH_STAGE, growthstage.getCode(), growthstage.getName(), cropGrowthstage.getPicture()));

            }
        }
        return itemsSliderChoice;
    }

    public CropGrowthstage findCropGrowthstage(String cropCode, String growthstageCode, String countryCode){
        return growthstageDAO.findCropGrowthstage(cropCode, growthstageCode, countryCode);
    }

    public void emptyTable(){
        this.growthstageDAO.emptyTable();
    }

    public void emptyCropGrowthstageTable(){
        this.growthstageDAO.emptyCropGrowthstageTable();
    }

}
