/*
 * Subclass of User mapped to the same users table and created only through getInstance_; rebind
 * swaps the held Context and reruns init_, whose body is empty.
 */
package com.melrera.companion.entity;

import android.content.Context;

import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "users")
public final class User_ extends User
{
    private Context context_;

    private User_(Context context) {
        super();
        context_ = context;
        init_();
    }

    public static User_ getInstance_(Context context) {
        return new User_(context);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    private void init_() {
    }

}
