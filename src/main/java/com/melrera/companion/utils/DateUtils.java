package com.melrera.companion.utils;

import android.widget.DatePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Conversions entre dates et textes : format du webservice, format de la base SQLite et formats
 * affichés (jour avant mois).
 */
public class DateUtils {

    private static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /** Format des dates envoyées au webservice (le même que celui qu'il renvoie) */
    public static String dateToIso8601String(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(date);
    }

    public static String dateToStringDDMMYYYY(Date date) {
        return format("dd/MM/yyyy", date);
    }

    public static String dateToStringDDMMYYYY_FR(Date date) {
        return format("dd/MM/yyyy", date);
    }

    public static String dateToFullStringDDMMMMYYYY_FR(Date date) {
        return format("dd MMMM yyyy", date);
    }

    public static String dateToFullStringDDMMMM_FR(Date date) {
        return format("dd MMMM", date);
    }

    public static String dateToStringDDMM_FR(Date date) {
        return format("dd/MM", date);
    }

    public static String dateToStringHHmm(Date date) {
        return format("HH:mm", date);
    }

    /** Format des dates de la base SQLite et des préférences */
    public static String dateToStringSqlite(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date);
    }

    /** Date lue au format SQLite, ou null si le texte est vide ou illisible */
    public static Date stringSqliteToDate(String text) {
        if (text == null || text.isEmpty()) return null;
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /** Date choisie dans un DatePicker, à minuit */
    public static Date getDateFromDatePicker(DatePicker datePicker) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        return calendar.getTime();
    }
}
