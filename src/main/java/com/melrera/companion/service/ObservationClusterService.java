/*
 * Stores observation clusters through ObservationClusterDAO and converts them to and from
 * ObservationClusterDTO. Clusters saved without an id get ids counting down from the smallest
 * stored id, starting at -1 on an empty table. The shared instance is built on the first
 * getInstance call.
 */
package com.melrera.companion.service;

import android.content.Context;

import com.melrera.companion.dao.ObservationClusterDAO;
import com.melrera.companion.dto.ObservationClusterDTO;
import com.melrera.companion.entity.ObservationCluster;
import com.melrera.companion.entity.User;

import java.sql.SQLException;
import java.util.List;

public class ObservationClusterService {

    private static ObservationClusterService instance;

    private ObservationClusterDAO observationClusterDAO;

    public static ObservationClusterService getInstance(Context context) {
        if (instance == null) {
            instance = new ObservationClusterService(context);
        }
        return instance;
    }

    private ObservationClusterService(Context context) {
        observationClusterDAO = ObservationClusterDAO.getInstance(context);
    }

    public List<ObservationCluster> findAll(){
        return observationClusterDAO.findAll();
    }

    /**
     * An id of null or 0 marks a new cluster. It gets one less than the smallest stored id, so a
     * table whose lowest id is -3 gives -4, and an empty table gives -1. The id is written into
     * the passed object before create. Any other id goes to update. A SQLException is caught with
     * nothing done, so the caller learns nothing of a failed write.
     */
    public void saveOrUpdate(ObservationCluster observation) {
        try {
            if (observation.getId() == null || observation.getId() == 0) {
                Long observationClusterMinId = observationClusterDAO.findMinId();
                if (observationClusterMinId != null) {
                    observation.setId(observationClusterMinId-1);
                } else {
                    observation.setId(-1L);
                }
                observationClusterDAO.getDao(ObservationCluster.class).create(observation);
            } else {
                observationClusterDAO.getDao(ObservationCluster.class).update(observation);
            }
        } catch (SQLException e) {

        }
    }

    public void delete(ObservationCluster cluster) {
        observationClusterDAO.delete(cluster);
    }

    /**
     * Copies the DTO field by field into a new entity. The DTO holds only a user id, so the User
     * entity comes from the caller. Null in gives null out. The id is copied as is, so a DTO with
     * a null or 0 id yields an entity that saveOrUpdate will insert.
     */
    public ObservationCluster observationClusterDTOToObservationClusterEntity(ObservationClusterDTO observation, User user){
        if(observation != null) {
            ObservationCluster result = new ObservationCluster();
            result.setId(observation.getId());
            result.setUser(user);
            result.setParcelId(observation.getParcelId());
            result.setCreationDate(observation.getCreationDate());
            result.setCropCode(observation.getCropCode());
            result.setSeedId(observation.getSeedId());
            result.setSowingDate(observation.getSowingDate());
            result.setSentToVigiculture(observation.isSentToVigiculture());
            result.setParcelName(observation.getParcelName());
            result.setObservationDate(observation.getObservationDate());
            result.setLatitude(observation.getLatitude());
            result.setLongitude(observation.getLongitude());

            return result;
        }else{
            return null;
        }
    }


    /**
     * Reverse of the method above. The user is reduced to its id, which needs the cluster's User
     * to be set. Null in gives null out.
     */
    public ObservationClusterDTO observationClusterEntityToObservationClusterDTO(ObservationCluster observation){
        if(observation != null) {
            ObservationClusterDTO result = new ObservationClusterDTO();
            result.setId(observation.getId());
            result.setUserId(observation.getUser().getId());
            result.setParcelId(observation.getParcelId());
            result.setCreationDate(observation.getCreationDate());
            result.setCropCode(observation.getCropCode());
            result.setSeedId(observation.getSeedId());
            result.setSowingDate(observation.getSowingDate());
            result.setSentToVigiculture(observation.isSentToVigiculture());
            result.setParcelName(observation.getParcelName());
            result.setObservationDate(observation.getObservationDate());
            result.setLatitude(observation.getLatitude());
            result.setLongitude(observation.getLongitude());

            return result;
        }else{
            return null;
        }
    }
}
