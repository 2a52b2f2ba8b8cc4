/*
 * Stores and reads user networks through NetworkDAO, choosing insert or update by whether a row
 * with the same id already exists; one shared instance is built on the first getInstance call.
 */
package com.melrera.companion.service;

import android.content.Context;
import android.util.Log;

import com.melrera.companion.dao.NetworkDAO;
import com.melrera.companion.entity.Network;

import java.sql.SQLException;
import java.util.List;

public class NetworkService {
    private static NetworkService instance;

    private NetworkDAO networkDAO;


    public static NetworkService getInstance(Context context){
        if (instance == null){
            instance = new NetworkService(context);
        }
        return instance;
    }


    private NetworkService(Context context) {
        networkDAO = NetworkDAO.getInstance(context);
    }


    /**
     * Each save costs a read before the write. A SQLException from the lookup or the write is
     * logged under this class name and not rethrown, so the caller cannot tell the save failed.
     */
    public void saveOrUpdate(Network network){
        try {
            if (networkDAO.findById(network.getId()) != null) {
                networkDAO.getDao(Network.class).update(network);
            } else {
                networkDAO.getDao(Network.class).create(network);
            }
        } catch (SQLException e) {
            Log.e(this.getClass().toString(), e.toString());
        }
    }

    public Network findById(Long networkId){
        return networkDAO.findById(networkId);
    }

    public List<Network> findAll(){
        return  networkDAO.findAll();
    }

    public void emptyTable(){
        this.networkDAO.emptyTable();
    }

    public void deleteById(Long networkId){
        this.networkDAO.deleteById(networkId);
    }
}
