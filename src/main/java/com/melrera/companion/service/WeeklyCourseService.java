/*
 * Reads weekly courses stored as JSON text in a local table and turns them into CourseWeeklyDTO
 * objects with Gson. It can also empty that table, and a single instance is created lazily from
 * the first context it is given.
 */
package com.melrera.companion.service;

import android.content.Context;

import com.melrera.companion.dao.WeeklyCourseDAO;
import com.melrera.companion.dto.CourseWeeklyDTO;
import com.melrera.companion.entity.WeeklyCourse;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class WeeklyCourseService {

	private static WeeklyCourseService instance;

	public static WeeklyCourseService getInstance(Context context) {
		if (instance == null)
			instance = new WeeklyCourseService(context);
		return instance;
	}

	private WeeklyCourseDAO weeklyCourseDAO;
	private Context mContext;

	/**
	 * Constructor
	 * 
	 * @param context
	 */
	private WeeklyCourseService(Context context) {
		mContext = context;
		weeklyCourseDAO = WeeklyCourseDAO.getInstance(mContext);
	}

	/**
	 * Find all weekly courses from the local storage
	 *
	 * @return
	 */
	public List<CourseWeeklyDTO> findAll() {
        List<WeeklyCourse> weeklyCourse = weeklyCourseDAO.findAll();
        List<CourseWeeklyDTO> courses = new ArrayList<>();

        Gson gson = new Gson();
        CourseWeeklyDTO course;

        // Each row is parsed on its own, so a row whose parsing throws NumberFormatException is
        // skipped. The remaining rows are still returned, in the order the DAO gave them.
        for (WeeklyCourse wc : weeklyCourse) {
            try {
                course = gson.fromJson(wc.getJsonData(), CourseWeeklyDTO.class);
                courses.add(course);
            } catch(NumberFormatException e) {
                e.printStackTrace();
            }
        }

		return courses;
	}

	/**
	 * empty table
	 */
	public void emptyTable() {
		// UserService.disconnect calls this, so a disconnect leaves findAll returning an empty
		// list.
		weeklyCourseDAO.emptyTable();
	}
}
