/*
 * Serves notation data from NotationDAO and turns a crop-pest notation list into slider items
 * whose icon reflects the risk level. Queries filtered by crop, pest, method and country are
 * handed to the DAO unchanged. The shared instance and its Context are fixed on the first
 * getInstance call.
 */
package com.melrera.companion.service;

import android.content.Context;

import com.melrera.companion.R;
import com.melrera.companion.dao.NotationDAO;
import com.melrera.companion.entity.Notation;
import com.melrera.companion.entity.PestCropNota;
import com.melrera.companion.vo.ItemSliderChoice;

import java.util.ArrayList;
import java.util.List;

public class NotationService {

    private static NotationService instance;

    private Context mContext;

    private NotationDAO notationDAO;


    public static NotationService getInstance(Context context) {
        if (instance == null) {
            instance = new NotationService(context);
        }
        return instance;
    }

    private NotationService(Context context) {
        mContext = context;
        notationDAO = NotationDAO.getInstance(context);

    }

    public List<PestCropNota> findByCropAndPestAndCountry(String cropCode, String pestCode, String countryCode) {
        return notationDAO.findByCropAndPestAndCountry(cropCode, pestCode, countryCode);
    }

    public Notation findByCode(String notationCode) {
        return notationDAO.findByCode(notationCode);
    }

    /**
     * Returns null when given null. For each entry the risk level picks one of four pressure
     * drawables, 0 giving pression_nv0 up to 3 giving pression_nv3. That resource id is passed on
     * as a decimal string, and the item's code and name come from the entry's nested Notation.
     */
    public List<ItemSliderChoice> convertNotationsToItemsSliderChoice(List<PestCropNota> pestCropNotas){
        List<ItemSliderChoice> itemsSliderChoice = null;

        if(pestCropNotas != null) {
            itemsSliderChoice = new ArrayList<>();
            for (PestCropNota pestCropNota : pestCropNotas) {

                String resource = null;
                Integer resourceId = null;
                // Compared with equals against Long values, so a stored risk level of 2 matches
                // only the Long 2 branch whatever Long instance holds it.
                if(pestCropNota.getRiskLevel().equals(new Long(0))){
                    resourceId = R.drawable.pression_nv0;
                }else if(pestCropNota.getRiskLevel().equals(new Long(1))){
                    resourceId = R.drawable.pression_nv1;
                }else if(pestCropNota.getRiskLevel().equals(new Long(2))){
                    resourceId = R.drawable.pression_nv2;
                }else if(pestCropNota.getRiskLevel().equals(new Long(3))){
                    resourceId = R.drawable.pression_nv3;
                }
                resource = Integer.toString(resourceId);
                itemsSliderChoice.add(new ItemSliderChoice(mContext, ItemSliderChoice.Type.NOTATION, pestCropNota.getNota().getCode(), pestCropNota.getNota().getName(), resource));

            }
        }
        return itemsSliderChoice;
    }

    /**
     * The official lookups add the method code as a filter; the next method also pins one notation
     * code and so returns a single entry rather than a list.
     */
    public List<PestCropNota> findOfficialByCropAndPestAndMetoAndCountry(String cropCode, String pestCode, String metoCode, String countryCode){
        return notationDAO.findOfficialByCropAndPestAndMetoAndCountry(cropCode,pestCode,metoCode,countryCode);
    }

    public PestCropNota findOfficialByCropAndPestAndMetoAndNotaAndCountry(String cropCode, String pestCode, String metoCode, String notaCode, String countryCode){
        return notationDAO.findOfficialByCropAndPestAndMetoAndNotaAndCountry(cropCode,pestCode,metoCode,notaCode,countryCode);
    }

    public void emptyTable(){
        this.notationDAO.emptyTable();
    }

}
