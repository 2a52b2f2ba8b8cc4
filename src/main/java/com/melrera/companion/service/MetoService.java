/*
 * Looks up treatment methods through one MetoDAO and expands a PestCrop's comma-separated list of
 * official method codes into method entities; the shared instance is built on the first
 * getInstance call.
 */
package com.melrera.companion.service;

import android.content.Context;

import com.melrera.companion.dao.MetoDAO;
import com.melrera.companion.entity.Meto;
import com.melrera.companion.entity.PestCrop;

import java.util.ArrayList;

public class MetoService {

    private static MetoService instance;

    private MetoDAO metoDAO;

    public static MetoService getInstance(Context context) {
        if (instance == null) {
            instance = new MetoService(context);
        }
        return instance;
    }

    private MetoService(Context context) {
        metoDAO = MetoDAO.getInstance(context);
    }

    public Meto findByCode(String code) {
        return metoDAO.findByCode(code);
    }

    public Meto findOfficialByCode(String code) {
        return metoDAO.findOfficialByCode(code);
    }

    public void emptyTable(){
        this.metoDAO.emptyTable();
    }



    /**
     * Each comma-separated entry loses its first and last character before lookup, so an entry
     * written as |ab| is searched as ab. Codes with no official match are dropped, so the list can
     * be shorter than the entry count; order follows the source string.
     */
    public ArrayList<Meto> extractMetoList(PestCrop pestCrop) {
        //création d'un tableau contenant les codes des méthodes
        String metoCodeTabTmp[] = pestCrop.getOfficialMetoList().split(",");

        //création de la liste pour conteneur les méthodes pour ce PestCrop
        ArrayList<Meto> metoList = new ArrayList<Meto>();

        for(String metoCode : metoCodeTabTmp){
            Meto meto = findOfficialByCode(metoCode.substring(1, metoCode.length()-1));
            if(meto != null) {
                metoList.add(meto);
            }
        }

        return metoList;
    }

}
