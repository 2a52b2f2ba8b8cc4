/*
 * Wraps a parcel DAO in a single instance, created lazily, that stores, looks up, deletes and
 * serializes a user's parcels. Most methods pass straight through to the DAO. saveOrUpdate chooses
 * between insert and update by looking for a parcel at the same coordinates that belongs to the
 * same user. prepareToSend flattens one parcel into a JSONObject. In saveOrUpdate and
 * deleteParcel, SQL failures are only logged, so their callers get no sign that a write failed.
 */
package com.melrera.companion.service;

import android.content.Context;
import android.util.Log;

import com.melrera.companion.dao.UserParcelDAO;
import com.melrera.companion.entity.User;
import com.melrera.companion.entity.UserParcel;
import com.melrera.companion.utils.DateUtils;
import com.google.android.gms.maps.model.LatLng;

import java.sql.SQLException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserParcelService {

    private static UserParcelService instance;

    /**
     * Only the context from the first call is used to build the instance; contexts passed to later
     * calls are ignored.
     */
    public static UserParcelService getInstance(Context context) {
        if (instance == null)
            instance = new UserParcelService(context);
        return instance;
    }

    private UserParcelDAO userParcelDAO;

    /**
     * Constructor
     *
     * @param context
     */
    private UserParcelService(Context context) {
        userParcelDAO = UserParcelDAO.getInstance(context);
    }

    /**
     * Update if a parcel of the same user exists at this location, add otherwise
     */
    public void saveOrUpdate(UserParcel userParcel) {
        try {
            // The lookup key is the exact latitude and longitude pair of the incoming parcel.
            LatLng latLng = new LatLng(userParcel.getParcelLatitude(), userParcel.getParcelLongitude());

            UserParcel existingParcel = userParcelDAO.findByLatLng(latLng);

            // A parcel at the same coordinates that belongs to another user does not count,
            // because the user ids are compared with equals. Two different users therefore each
            // get their own row at one spot.
            if (existingParcel != null && existingParcel.getUser().getId().equals(userParcel.getUser().getId())) {
                // Update the existing row
                userParcel.setId(existingParcel.getId());
                // Copying the existing id onto the incoming object makes update overwrite that row
                // instead of adding a duplicate.
                userParcelDAO.getDao(UserParcel.class).update(userParcel);
            } else {
                // Save
                userParcelDAO.getDao(UserParcel.class).create(userParcel);
            }
        } catch (SQLException e) {
            // The exception is only logged, and neither the update nor the create is retried.
            Log.e(getClass().toString(), e.toString());
        }
    }

    public void saveParcel(UserParcel userParcel) {
        userParcelDAO.saveParcel(userParcel);
    }

    public void deleteParcel(UserParcel userParcel) {
        try {
            // A failed delete is logged and swallowed in the same way as in saveOrUpdate.
            userParcelDAO.getDao(UserParcel.class).delete(userParcel);
        } catch (SQLException e) {
            Log.e(getClass().toString(), e.toString());
        }
    }

    /**
     * Find all parcels of a user
     *
     * @param user
     * @return
     */
    public List<UserParcel> findAllByUser(User user) {
        return userParcelDAO.findAllByUser(user);
    }

    public UserParcel findByLatLng(LatLng latLng) {
        return userParcelDAO.findByLatLng(latLng);
    }

    /**
     * Remove all parcels for specific user
     *
     * @param user
     */
    public void removeAllForUser(User user) {
        userParcelDAO.removeAllForUser(user);
    }

    public UserParcel findById(int id) {
        return userParcelDAO.findById(id);
    }

    /**
     * prepare the json object to send to vigiculture
     *
     * @param userParcel
     */
    public JSONObject prepareToSend(UserParcel userParcel) {
        JSONObject params = new JSONObject();
        try {
            // If a put throws partway through, the keys already written stay, and the partly
            // filled object is still returned.
            params.put("user_id", userParcel.getUser().getId());
            params.put("parcel_latitude", userParcel.getParcelLatitude());
            params.put("parcel_longitude", userParcel.getParcelLongitude());
            params.put("name", userParcel.getName());
            params.put("id", userParcel.getId());
            params.put("crop_code", userParcel.getCropCode());
            params.put("seed_id", userParcel.getSeedId());
            // A null sowing date passes null to put, which in org.json removes the key, so the
            // object has no sowing_date entry at all. Otherwise the date is formatted by DateUtils
            // as an ISO 8601 string.
            params.put("sowing_date", userParcel.getSowingDate() != null ? DateUtils.dateToIso8601String(userParcel.getSowingDate()) : null);
            params.put("is_sent_to_vigiculture", userParcel.isSentToVigiculture());
            params.put("locality", userParcel.getLocality());
            params.put("growing_type", userParcel.getGrowingType());
            params.put("tracking_type", userParcel.getTrackingType());
            params.put("type_of_observation_area", userParcel.getTypeOfObservationArea());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }
}
