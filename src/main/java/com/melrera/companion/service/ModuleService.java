/*
 * Resolves the modules enabled for a country by reading the country's comma-separated module code
 * string and fetching each code through ModuleDAO. The shared instance and the static context are
 * both set only on the first getInstance call.
 */
package com.melrera.companion.service;

import android.content.Context;

import com.melrera.companion.dao.ModuleDAO;
import com.melrera.companion.entity.Country;

import java.util.ArrayList;
import java.util.List;

public class ModuleService {

    private static Context mContext;
    private static ModuleService instance;

    private ModuleDAO moduleDAO;


    public static ModuleService getInstance(Context context){
        if (instance == null){
            instance = new ModuleService(context);

            mContext = context;
        }

        return instance;
    }

    private ModuleService(Context context) {
        moduleDAO = ModuleDAO.getInstance(context);
    }

    public com.melrera.companion.entity.Module findByCode(String code) {
        return moduleDAO.findByCode(code);
    }

    /**
     * Returns null when the country is null or its module string is null or empty, otherwise one
     * element per comma-separated entry, in order. The string is trimmed as a whole, then each
     * entry loses its first and last character, so |ab|,|cd| gives lookups for ab and cd; whatever
     * findByCode returns is added, even for an unknown code.
     */
    public List<com.melrera.companion.entity.Module> getByCountry(Country country) {
        if(country != null && country.getCountryModules() != null && ! country.getCountryModules().isEmpty() ) {

            List<com.melrera.companion.entity.Module> moduleList = new ArrayList<>();
            //création d'un tableau contenant les codes des modules
            String moduleCodeTabTmp[] = country.getCountryModules().trim().split(",");
            for(int i = 0; i < moduleCodeTabTmp.length; i++) {
                //ajout du module correspondant à moduleCodeTabTmp (suppression du premier et du dernier caractère)
                moduleList.add(findByCode(moduleCodeTabTmp[i].substring(1,moduleCodeTabTmp[i].length()-1)));
            }
            return moduleList;
        }else{
            return null;
        }
    }


    public void emptyTable(){
        this.moduleDAO.emptyTable();
    }

}
