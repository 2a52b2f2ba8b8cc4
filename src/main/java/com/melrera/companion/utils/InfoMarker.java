package com.melrera.companion.utils;

/**
 * Tag of an observation map marker: "ADD" for the marker of a report being placed, "SHOW" for an
 * existing observation, with its id.
 */
public class InfoMarker {

    private final String type;
    private final Long observationId;

    public InfoMarker(String type, Long observationId) {
        this.type = type;
        this.observationId = observationId;
    }

    public String getType() {
        return type;
    }

    public Long getObservationId() {
        return observationId;
    }
}
