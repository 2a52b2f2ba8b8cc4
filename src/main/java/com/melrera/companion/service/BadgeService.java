package com.melrera.companion.service;

import android.content.Context;

import com.melrera.companion.dao.BadgeDAO;
import com.melrera.companion.dto.BadgeDTO;
import com.melrera.companion.entity.Badge;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads badges stored as JSON text and turns them back into BadgeDTO objects with Gson.
 */
public class BadgeService {

	private Context mContext;
	private static BadgeService instance;
	
	private BadgeDAO badgeDAO;

	/**
	 * Constructeur avec singleton
	 * @param context
	 * @return
	 */
	public static BadgeService getInstance(Context context) {
		// The first context passed wins; later calls return the same instance and ignore their
		// argument.
		if (instance == null) {
			instance = new BadgeService(context);
		}
		return instance;
	}

	/**
	 * Constructeur privé
	 * 
	 * @param context
	 */
	private BadgeService(Context context) {
		mContext = context;
		badgeDAO = BadgeDAO.getInstance(context);
	
	}

	/**
	 * Retourne la liste de tous les badges
	 * 
	 * @return
	 */
	public List<BadgeDTO> findAll() {
		List<Badge> badgesList = badgeDAO.findAll();
		List<BadgeDTO> returnList = new ArrayList<BadgeDTO>();

		Gson gson = new Gson();
		
		for (Badge b : badgesList) {
			
			// Each row holds the whole DTO serialized by DTOtoDatabaseService.prepareToSaveBadge,
			// so the JSON maps straight back onto BadgeDTO.
			BadgeDTO courseDTO = gson.fromJson(b.getJsonData(), BadgeDTO.class);
			returnList.add(courseDTO);
			
		}
		return returnList;
	}
	
	

	/**
	 * Retourne le badge correspondant à un code
	 * 
	 * @param code
	 * @return
	 */
	public BadgeDTO findByCode(String code) {
		
		Badge badge = badgeDAO.findByCode(code);
		
		if (badge != null) {
			Gson gson = new Gson();
			BadgeDTO badgeDTO = gson.fromJson(badge.getJsonData(), BadgeDTO.class);
			return badgeDTO;
		} else {
			return null;
		}
	}
	
	
	/**
	 * Vide la table Badge
	 */
	public void emptyTable() {
		badgeDAO.emptyTable();
	}
	
}
