/*
 * Manages the local user record and the connected user's location and premium status, through a
 * single lazily created instance that also holds a shared WeeklyCourseService. Reads prefer the
 * database row of the user whose id is in ApplicationContext.USER_CONNECTED_ID and fall back to
 * values kept in farmerPreferences. Premium status needs both the in-memory
 * ApplicationContext.USER_NETWORKS list and the user's own premium flag. disconnect clears the
 * stored preferences, the weekly course table and the in-memory network and activity state.
 */
package com.melrera.companion.service;

import android.content.Context;
import android.util.Log;

import com.melrera.companion.ApplicationContext;
import com.melrera.companion.dao.UserDAO;
import com.melrera.companion.dto.NetworkDTO;
import com.melrera.companion.entity.User;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class UserService {

	private static UserService instance;
	private static WeeklyCourseService weeklyCourseService;

	public static UserService getInstance(Context context) {
    if (instance == null) {
      instance = new UserService(context);
      // The weekly course service is set only together with the first instance, so it is non-null
      // whenever getInstance has returned, and disconnect relies on that.
      weeklyCourseService = WeeklyCourseService.getInstance(context);

    }
		return instance;
	}

	private UserDAO userDAO;

	/**
	 * Constructor
	 * 
	 * @param context
	 */
	private UserService(Context context) {
		userDAO = UserDAO.getInstance(context);
	}

  /**
	 * Find one user by id
	 *
	 * @param id
	 * @return User
	 */
	public User getById(Long id) {
		return userDAO.getById(id);
	}



	/**
	 * Find all users
	 *
	 * @return
	 */
	public List<User> findAll() {
		return userDAO.findAll();
	}

  /**
	 * Save or update a user
	 *
	 * @return
	 */
	public void saveOrUpdate(User user) {

		try {
			if (userDAO != null) {
				// Insert or update is chosen by whether a row with this id already exists. When
				// userDAO is null, nothing is written and no error is raised.
				if (userDAO.getById(user.getId()) != null) {
					userDAO.getDao(User.class).update(user);
				} else {
					userDAO.getDao(User.class).create(user);
				}
			}
		} catch (SQLException e) {
			Log.e(this.getClass().toString(), e.toString());
		}
	}

  public Double getUserLatitude() {
    Double latitude = null;
    User user = null;

    if (ApplicationContext.USER_CONNECTED_ID != null)
      user = getById(ApplicationContext.USER_CONNECTED_ID);

    if (user != null) {
      latitude = user.getFarmLatitude();
    }
    // Example: a connected user whose farm latitude is null, with "45.5" stored in the
    // preferences, yields 45.5. With no connected user, the preference alone decides, and null
    // means neither source has a value.
    if (latitude == null) {
      if (ApplicationContext.farmerPreferences.farmLatitude().exists())
        latitude = Double.parseDouble(ApplicationContext.farmerPreferences.farmLatitude().get());
    }
    return latitude;
  }

    public boolean isMemberOfPremiumNetwork(){
        if (ApplicationContext.USER_NETWORKS == null || ApplicationContext.USER_NETWORKS.size() == 0)
            return false;
        // One premium network among several is enough to return true.
        for (NetworkDTO network : ApplicationContext.USER_NETWORKS) {
            if (network.getPremium())
                return true;
        }
        return false;
    }

    public boolean isUserPremium(){
        User currentUser = getById(ApplicationContext.USER_CONNECTED_ID);
        // Both conditions must hold, and a null premium-mode flag counts as not premium.
        return isMemberOfPremiumNetwork() && currentUser.isPremiumMode() != null && currentUser.isPremiumMode();

    }

	public Double getUserLongitude() {
		Double longitude = null;
		User user = null;

		if (ApplicationContext.USER_CONNECTED_ID != null)
			user = getById(ApplicationContext.USER_CONNECTED_ID);

		if (user != null) {
			longitude = user.getFarmLongitude();
		}
		if (longitude == null) {
			if (ApplicationContext.farmerPreferences.farmLongitude().exists())
				longitude = Double.parseDouble(ApplicationContext.farmerPreferences.farmLongitude().get());
		}
		return longitude;
	}

	/**
	 * Save user location
	 * 
	 * @param latitude
	 * @param longitude
	 */
	public void saveUserLocation(Double latitude, Double longitude) {
		// Both coordinates are written through one editor and applied together.
		ApplicationContext.farmerPreferences.edit().farmLatitude().put(Double.toString(latitude)).farmLongitude().put(Double.toString(longitude)).apply();
	}

  /**
   * Disconnect user and clear the local user data
   */
	public void disconnect() {

        // All the listed preferences are removed in a single apply. appLaunchCount is set back to
        // 1 rather than removed.
        ApplicationContext.farmerPreferences.edit()
                .userId().remove()
                .farmLatitude().remove()
                .farmLongitude().remove()
                .isActive().remove()
                .userCrops().remove()
                .photoIsToSynchronize().remove()
                .isToSynchronize().remove()
                .userCourses().remove()
                .badgeCode().remove()
                .userScore().remove()
                .bonusScore().remove()
                .observationsCount().remove()
                .appLaunchCount().put(1)
                .lastDisplayInviteFriends().remove()
                .lastDisplayRating().remove()
                .apply();

            weeklyCourseService.emptyTable();
			// Replacing the network list with an empty one makes isMemberOfPremiumNetwork, and
			// with it isUserPremium, return false until networks are loaded again.
			ApplicationContext.USER_NETWORKS = new ArrayList<>();
			ApplicationContext.COUNT_ACTIVITIES_NOT_READ = 0L;
	}
}
