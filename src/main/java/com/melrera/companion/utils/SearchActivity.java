/*
 * Carries the filters for one page of a user's activity feed as a mutable bean: activity types, a
 * date window, a user and a page size. The fields are boxed, so any left unset stay null rather
 * than 0.
 */
package com.melrera.companion.utils;

import java.util.Date;
import java.util.List;

/**
 * Critères d'une page du fil d'activités d'un utilisateur.
 */
public class SearchActivity {

    private Integer pageSize;
    private List<String> activityTypes;
    /**
     * minDate and maxDate bound the window; nothing here checks that minDate comes before maxDate.
     */
    private Date minDate;
    private Date maxDate;
    private Long userId;

    public Integer getPageSize() {
        return pageSize;
    }

    public void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
    }

    public List<String> getActivityTypes() {
        return activityTypes;
    }

    public void setActivityTypes(List<String> activityTypes) {
        this.activityTypes = activityTypes;
    }

    public Date getMinDate() {
        return minDate;
    }

    public void setMinDate(Date minDate) {
        this.minDate = minDate;
    }

    public Date getMaxDate() {
        return maxDate;
    }

    public void setMaxDate(Date maxDate) {
        this.maxDate = maxDate;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }
}
