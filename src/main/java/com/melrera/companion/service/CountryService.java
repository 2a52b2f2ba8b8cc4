package com.melrera.companion.service;

import android.content.Context;

import com.melrera.companion.dao.CountryDAO;
import com.melrera.companion.entity.Country;

public class CountryService {

	private static CountryService instance = null;
	private static Context mContext;
	private CountryDAO countryDAO;

	/**
	 * Constructeur avec singleton
	 * 
	 * @param context
	 * @return
	 */
	public static CountryService getInstance(Context context) {
		// Only the first call stores the context and builds the DAO; later contexts are ignored.
		if (instance == null) {
			mContext = context;
			instance = new CountryService(context);
		}
		return instance;
	}

	/**
	 * Constructeur privé
	 * 
	 * @param context
	 */
	private CountryService(Context context) {
		// The context is used here only to obtain the DAO; mContext is filled by getInstance.
		countryDAO = CountryDAO.getInstance(context);
	}

	/**
	 * Retourne un pays
	 * 
	 * @param code code d'un pays
	 * @return
	 */
	public Country findByCode(String code) {
		return countryDAO.findByCode(code);
	}

	/**
	 * Vide la table des pays
	 */
	public void emptyTable() {
		countryDAO.emptyTable();
	}

}
