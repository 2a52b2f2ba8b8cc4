package com.melrera.companion.exception;

/**
 * Echec d'un appel au webservice. Le code dit la cause ; seule IO_EXCEPTION existe : réseau, statut
 * HTTP, délai ou réponse illisible.
 */
public class NetworkException extends Exception {

    public static final int IO_EXCEPTION = 1;

    private final int code;

    public NetworkException(int code) {
        super("NetworkException " + code);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
