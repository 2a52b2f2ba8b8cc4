/*
 * Runs a fixed sequence of read queries against the local data services, logging begin and end
 * markers and discarding every result. The instance is created once and keeps service singletons
 * obtained with the first context it is given, and TestDatabase then calls those services in
 * order.
 */
package com.melrera.companion.utils;

import android.content.Context;
import android.util.Log;

import com.melrera.companion.ApplicationContext;
import com.melrera.companion.entity.Crop;
import com.melrera.companion.entity.Pest;
import com.melrera.companion.entity.User;
import com.melrera.companion.service.CropService;
import com.melrera.companion.service.GrowthStageService;
import com.melrera.companion.service.NotationService;
import com.melrera.companion.service.ObservationService;
import com.melrera.companion.service.PestService;
import com.melrera.companion.service.UserParcelService;
import com.melrera.companion.service.UserService;

import java.util.List;

public class TestService {

	private static TestService instance;
	private UserService userService;
	private CropService cropService;
	private GrowthStageService growthstageService;
	private NotationService notationService;
	private PestService pestService;
	private ObservationService observationService;
	private UserParcelService userParcelService;
	
	/**
	 * Lazily built on first call; later calls return the same object and ignore the context they
	 * pass.
	 */
	public static TestService getInstance(Context context) {
		if (instance == null) {
			instance = new TestService(context);
		}

		return instance;
	}

	private TestService(Context context) {
		userService = UserService.getInstance(context);
		cropService = CropService.getInstance(context);
		growthstageService = GrowthStageService.getInstance(context);
		notationService = NotationService.getInstance(context);
		pestService = PestService.getInstance(context);
		observationService = ObservationService.getInstance(context);
		userParcelService = UserParcelService.getInstance(context);
	}

	/**
	 * Results are dropped, so a run only shows whether each query completes; an exception from any
	 * service stops the sequence before the "end" log.
	 */
	public void TestDatabase() {
		Log.i("TestDatabase", "begin");
		
		List<User> userList = userService.findAll();
		
		List<Crop> cropList = cropService.findAllByCountry(ApplicationContext.COUNTRY_CODE);
		growthstageService.findAll();
		pestService.findAll();
		// Only the first crop is used, and the per-pest lookups are skipped when no crop exists
		// for the country.
		if (!cropList.isEmpty()) {
			List<Pest> pestListByCrop = pestService.findAllByCropAndCountry(cropList.get(0).getCode(), ApplicationContext.COUNTRY_CODE);
			for (Pest pest : pestListByCrop) {
				pestService.findPestCrop(cropList.get(0).getCode(), pest.getCode(), ApplicationContext.COUNTRY_CODE);
			}
		}
		
		notationService.findByCropAndPestAndCountry("BTH", "GEL", "905");
		
		observationService.findAll();
		
		pestService.findByCode("SEPTO");
		
		cropService.findByCode("COLZA");
		
		// Guards the first-user lookup so an empty user table does not throw.
		if (!userList.isEmpty()) {
			userParcelService.findAllByUser(userList.get(0));
		}
		
		Log.i("TestDatabase", "end");
	}
}
