package com.melrera.companion.service;

import android.content.Context;

import com.melrera.companion.dao.CropDAO;
import com.melrera.companion.dao.CropSeedDAO;
import com.melrera.companion.entity.Crop;
import com.melrera.companion.entity.CropSeed;
import com.melrera.companion.vo.ItemSliderChoice;

import java.util.ArrayList;
import java.util.List;

/**
 * Thin layer over CropDAO and CropSeedDAO; every query except convertCropsToItemsSliderChoice just
 * forwards to a DAO.
 */
public class CropService {

	private static CropService instance;
	private static Context mContext;

	private CropDAO cropDAO;
	private CropSeedDAO cropSeedDAO;

	/**
	 * Constructeur avec singleton
	 * 
	 * @param context
	 * @return
	 */
	public static CropService getInstance(Context context) {
		// mContext is static and set only here, on the first call; convertCropsToItemsSliderChoice
		// depends on it.
		if (instance == null) {
			mContext = context;
			instance = new CropService(context);
		}
		return instance;
	}

	/**
	 * Constructeur privé
	 * 
	 * @param context
	 */
	private CropService(Context context) {
		cropDAO = CropDAO.getInstance(context);
		cropSeedDAO = CropSeedDAO.getInstance(context);
	}

	/**
	 * Retourne la liste des cultures d'un pays
	 * 
	 * @param countryCode
	 * @return
	 */
	public List<Crop> findAllByCountry(String countryCode) {
		return cropDAO.findAllByCountry(countryCode);
	}

	/**
	 * Retourne la liste des cultures d'un pays en fonction de la recherche
	 * (nom de culture)
	 * 
	 * @param countryCode
	 * @param search
	 * @return
	 */
	public List<Crop> findAllByCountryAndSearch(String countryCode, String search) {
		return cropDAO.findAllByCountryAndSearch(countryCode, search);
	}

	/**
	 * Retourne la liste des cultures favorites d'un utilisateur
	 * 
	 * @param userId
	 * @return
	 */
	public List<Crop> findFavoritesByUser(Long userId) {
		return cropDAO.findFavoritesByUser(userId);
	}

	/**
	 * Retourne la liste des cultures favorites d'un utilisateur en fonction des codes des cultures fournies
	 * 
	 * @param cropsCodesList
	 * @return
	 */
	public List<Crop> findFavoritesByCropsCodesList(List<String> cropsCodesList) {
		// The codes alone select the crops; unlike findFavoritesByUser, no user id is passed.
		return cropDAO.findFavoritesByCropsCodesList(cropsCodesList);
	}

	/**
	 * Retourne une culture donnée en fonction de son code
	 * 
	 * @param code
	 * @return
	 */
	public Crop findByCode(String code) {
		return cropDAO.findByCode(code);
	}

	/**
	 * Retourne la liste des variétés d'une culture
	 * 
	 * @param cropCode
	 * @return
	 */
	public List<CropSeed> findAllSeedsByCropCode(String cropCode) {
		return cropSeedDAO.findAllByCropCode(cropCode);
	}

	/**
	 * Retourne une variété
	 * 
	 * @param id
	 * @return
	 */
	public CropSeed findSeedById(Long id) {
		return cropSeedDAO.findById(id);
	}

	/**
	 * Retourne la liste des variétés d'une culture en fonction d'une certaine recherche
	 * 
	 * @param cropCode
	 * @param search
	 * @return
	 */
	public List<CropSeed> findSeedsByCropCodeAndName(String cropCode, String search) {
		return cropSeedDAO.findByCropCodeAndName(cropCode, search);
	}

	/**
	 * Sauvegarde ou met à jour l'historique
	 * 
	 * @param seed
	 */
	public void saveOrUpdateSeedHistory(CropSeed seed) {
		cropSeedDAO.saveOrUpdateSeedHistory(seed);
	}

	/**
	 * Retourne la liste des variétés les plus récemment utilisées pour une
	 * culture données
	 * 
	 * @param cropCode
	 * @return
	 */
	public List<CropSeed> findLastSeedsUsedByCropCode(String cropCode) {
		return cropSeedDAO.findLastSeedsUsedByCropCode(cropCode);
	}

	/**
	 * Retourne la liste des variétés les plus récemment utilisées pour une
	 * culture données en fonction d'une certaine recherche
	 * 
	 * @param cropCode
	 * @param seedLabel
	 * @return
	 */
	public List<CropSeed> findLastSeedsUsedByCropCodeAndName(String cropCode, String seedLabel) {
		return cropSeedDAO.findLastSeedsUsedByCropCodeAndName(cropCode, seedLabel);
	}

	/**
	 * Converti la liste de culture en liste d'ItemSliderChoice
	 * 
	 * @param cropsList
	 * @return
	 */
	public List<ItemSliderChoice> convertCropsToItemsSliderChoice(List<Crop> cropsList) {
		// A null list yields null rather than an empty list; an empty list yields an empty list.
		if (cropsList != null) {
			List<ItemSliderChoice> itemsSliderChoiceList = new ArrayList<ItemSliderChoice>();
			for (Crop crop : cropsList) {
	
				// Each choice is typed CROP and keyed by the crop code, with its name and picture;
				// order follows the input list.
				itemsSliderChoiceList.add(new ItemSliderChoice(mContext,
						ItemSliderChoice.Type.CROP, crop.getCode(), crop.getName(),
						crop.getPicture()));
			}
			return itemsSliderChoiceList;
		} else {
			return null;
		}
	}

	/**
	 * Vide les tables des variétés, des cultures par pays et des cultures
	 */
	public void emptyTable() {
		// Seeds and crop-country links are cleared before the crops they refer to.
		cropSeedDAO.emptyTable();
		cropDAO.emptyCropCountryTable();
		cropDAO.emptyTable();

	}

}
