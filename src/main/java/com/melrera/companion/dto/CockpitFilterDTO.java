/*
 * Pairs a Long idOrValue with a name, and carries no Gson key annotations.
 */
package com.melrera.companion.dto;

import java.io.Serializable;

public class CockpitFilterDTO implements Serializable {

    private Long idOrValue;
    private String name;


    /**
     * This is the only constructor, so every instance starts with both fields set by the caller.
     */
    public CockpitFilterDTO(Long value, String name) {
        this.idOrValue = value;
        this.name = name;
    }

    public Long getIdOrValue() {
        return idOrValue;
    }

    public void setIdOrValue(Long idOrValue) {
        this.idOrValue = idOrValue;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
