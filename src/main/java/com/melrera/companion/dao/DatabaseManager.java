/*
 * Owns the app's SQLite file. On first construction it copies a prebuilt database from the assets
 * if no file exists, opens it through SQLiteHelper, then runs majBDD to apply schema changes. The
 * schema version is stored as text in the param table under "version". getNumVersionBDD turns that
 * text into a number with versionDouble, and each migration block runs when the stored value is
 * below the block's version. The migrations run inside a transaction begun on the writable
 * database and finish by writing "2.4.0". The shared instance also offers raw SQL execution, param
 * reads and writes, and loading statements from a raw resource.
 */
package com.melrera.companion.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.melrera.companion.ApplicationContext;
import com.melrera.companion.utils.SQLiteHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class DatabaseManager {


    // Nom de la base de données
    public static String BDD_NAME = "farmers.sqlite";
    // Version de la base de données
    private final String VERSION_APP_BDD = "2.4.0";
    // Connexion sur la db
    private SQLiteHelper sqlConnexion;
    // DatabaseManager unique
    private static DatabaseManager instance;
    public Object stmt;

    /**
     * Read by copyDataBase and executeFileInsert; it keeps the context of the first caller of
     * getInstance.
     */
    Context context;

    /**
     * Récupération, création de l'instance du DatabaseManager
     */
    public static DatabaseManager getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseManager(context);
        }
        return instance;
    }

    public void execSQL(String request) {
        sqlConnexion.execSQL(request);
    }

    public SQLiteDatabase getWritableDatabase() {
        return sqlConnexion.getWritableDatabase();
    }

    public SQLiteHelper getSqlConnexion() {
        return sqlConnexion;
    }

    /**
     * Transformer une chaine de caractères en une valeur double
     */
    private double versionDouble(String version) {
        // Drops every '.' and parses the remaining digits, so "2.3.6" becomes "236" and then
        // 236.0, and "1.4.1" gives 141.
        String res = "";
        for (int i = 0; i < version.length(); i++) {
            if (version.charAt(i) != '.')
                res = res + version.charAt(i);
        }
        double number = Double.parseDouble(res);
        // A result under 100, such as 11 from "1.1", is multiplied by 100, giving 1100.
        if (number < 100) number = number * 100;

        return number;
    }

    /**
     * Protéger les caractères spéciaux
     */
    private String skipSql(String data) {
        // A null value becomes an empty literal. Doubling quotes turns O'Brien into O''Brien, so
        // the value stays inside its single-quoted SQL literal.
        if (data == null) return "";
        return data.replaceAll("'", "''");
    }

    /**
     * Mise à jour de la base de données
     */
    private void majBDD() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
        // The version param is written only after all blocks, so every check reads the same
        // starting value. From a stored "2.3.4" (234), the 2.3.5, 2.3.6 and 2.4.0 blocks run, in
        // that order.
        if (this.getNumVersionBDD() < this.versionDouble("1.1.0")) {
            // Existing rows receive PROFESSION_OTHER through the column default.
            this.execSQL("ALTER TABLE users ADD COLUMN profession VARCHAR NOT NULL DEFAULT '" + ApplicationContext.PROFESSION_OTHER + "'");
            Log.i("MAJ", "majBDD: 1.1.0");
        }

        if (this.getNumVersionBDD() < this.versionDouble("1.2.0")) {
            this.execSQL("ALTER TABLE pests_crops ADD COLUMN picture_icon VARCHAR");
            Log.i("MAJ", "majBDD: 1.2.0");
        }

        if (this.getNumVersionBDD() < this.versionDouble("1.3.0")) {
            this.execSQL("ALTER TABLE countries ADD COLUMN activity_view_enabled BOOLEAN");
            Log.i("MAJ", "majBDD: 1.3.0");
        }

        if (this.getNumVersionBDD() < this.versionDouble("1.3.1")) {
            this.execSQL("CREATE TABLE \"networks\" (\"id\" INTEGER NOT NULL , \"name\" TEXT NOT NULL)");
            this.execSQL("ALTER TABLE observations ADD COLUMN networks VARCHAR");
            Log.i("MAJ", "majBDD: 1.3.1");
        }

        if (this.getNumVersionBDD() < this.versionDouble("1.3.2")) {
            this.execSQL("ALTER TABLE users ADD COLUMN phone_number VARCHAR");
            this.execSQL("ALTER TABLE users ADD COLUMN is_phone_visible BOOLEAN DEFAULT 0");
            Log.i("MAJ", "majBDD: 1.3.2");
        }

        if (this.getNumVersionBDD() < this.versionDouble("1.4.1")) {
            this.execSQL("CREATE TABLE IF NOT EXISTS crops_seeds (id INTEGER PRIMARY KEY, name VARCHAR NOT NULL, crop_code VARCHAR NOT NULL, country_code VARCHAR NOT NULL)");
            this.execSQL("ALTER TABLE crops ADD COLUMN seeds_enabled BOOLEAN DEFAULT 0");
            this.execSQL("ALTER TABLE pests_crops ADD COLUMN seed_mandatory BOOLEAN DEFAULT 0");
            this.execSQL("ALTER TABLE observations ADD COLUMN seed_id INTEGER");
            // This table feeds CropSeedDAO's history lookups; last_usage falls back to the insert
            // time.
            this.execSQL("CREATE TABLE IF NOT EXISTS crops_seeds_history (id INTEGER PRIMARY KEY AUTOINCREMENT, seed_id INTEGER NOT NULL, crop_code VARCHAR NOT NULL, last_usage DATETIME DEFAULT CURRENT_TIMESTAMP)");
            Log.i("MAJ", "majBDD: 1.4.1");
        }

        if (this.getNumVersionBDD() < this.versionDouble("1.4.2")) {
            this.execSQL("CREATE TABLE IF NOT EXISTS weekly_course (id INTEGER PRIMARY KEY, json_data TEXT NOT NULL)");
            this.execSQL("CREATE TABLE IF NOT EXISTS badge (code VARCHAR PRIMARY KEY, json_data TEXT NOT NULL)");
            Log.i("MAJ", "majBDD: 1.4.2");
        }

        if (this.getNumVersionBDD() < this.versionDouble("1.4.3")) {
            this.execSQL("ALTER TABLE users ADD COLUMN is_notified_weekly_program BOOLEAN DEFAULT 0");
            Log.i("MAJ", "majBDD: 1.4.3");
        }

        if (this.getNumVersionBDD() < this.versionDouble("2.2.0")) {
            this.execSQL("ALTER TABLE users ADD COLUMN invitation_code VARCHAR");
            this.execSQL("ALTER TABLE users ADD COLUMN is_custom_password BOOLEAN DEFAULT 1");
            Log.i("MAJ", "majBDD: 2.2.0");
        }

        if (this.getNumVersionBDD() < this.versionDouble("2.3.0")) {
            this.execSQL("ALTER TABLE users_parcels ADD COLUMN crop_code VARCHAR");
            this.execSQL("ALTER TABLE users_parcels ADD COLUMN seed_id INTEGER");
            this.execSQL("ALTER TABLE users_parcels ADD COLUMN sowing_date DATETIME");
            this.execSQL("ALTER TABLE users_parcels ADD COLUMN is_sent_to_vigiculture BOOLEAN DEFAULT 0");

            // Vigiculture new fields
            this.execSQL("ALTER TABLE crops_growthstages ADD COLUMN is_official BOOLEAN DEFAULT 0");
            this.execSQL("ALTER TABLE pests_crops ADD COLUMN stage_code INTEGER");
            this.execSQL("ALTER TABLE pests_crops ADD COLUMN official_meto_list VARCHAR");
            this.execSQL("ALTER TABLE pests_crops ADD COLUMN characteristic_list VARCHAR");
            this.execSQL("ALTER TABLE pests_crops ADD COLUMN is_official BOOLEAN DEFAULT 0");
            this.execSQL("ALTER TABLE metos ADD COLUMN is_official BOOLEAN DEFAULT 0");
            this.execSQL("ALTER TABLE metos ADD COLUMN min_value INTEGER");
            this.execSQL("ALTER TABLE metos ADD COLUMN max_value INTEGER");
            this.execSQL("ALTER TABLE notas ADD COLUMN is_official BOOLEAN DEFAULT 0");
            this.execSQL("ALTER TABLE pests_crops_notas ADD COLUMN is_official BOOLEAN DEFAULT 0");
            this.execSQL("ALTER TABLE pests_crops_notas ADD COLUMN meto_code INTEGER");
            this.execSQL("ALTER TABLE pests_crops_notas ADD COLUMN min_value INTEGER");
            this.execSQL("ALTER TABLE pests_crops_notas ADD COLUMN max_value INTEGER");

            this.execSQL("ALTER TABLE networks ADD COLUMN is_premium BOOLEAN DEFAULT 0");

            Log.i("MAJ", "majBDD: 2.3.0");
        }

        if (this.getNumVersionBDD() < this.versionDouble("2.3.1")) {
            this.execSQL("ALTER TABLE observations ADD COLUMN cluster_id INTEGER");
            this.execSQL("ALTER TABLE observations ADD COLUMN official_nota VARCHAR");
            this.execSQL("CREATE TABLE IF NOT EXISTS observations_clusters (id INTEGER PRIMARY KEY AUTOINCREMENT, user_id INTEGER NOT NULL, creation_date DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP, parcel_id INTEGER, crop_code VARCHAR, seed_id INTEGER, sowing_date DATETIME, is_sent_to_vigiculture BOOLEAN DEFAULT 0, parcel_name VARCHAR)");
            Log.i("MAJ", "majBDD: 2.3.1");
        }

        if (this.getNumVersionBDD() < this.versionDouble("2.3.2")) {
            this.execSQL("ALTER TABLE users_parcels ADD COLUMN locality VARCHAR");
            Log.i("MAJ", "majBDD: 2.3.2");
        }

        if (this.getNumVersionBDD() < this.versionDouble("2.3.3")) {
            // SQLite's ALTER TABLE cannot change the columns of an existing table, so growthstages
            // is rebuilt: copy into a new table, drop the old one, then rename.
            this.execSQL("CREATE TABLE IF NOT EXISTS new_growthstages (code VARCHAR NOT NULL, language VARCHAR NOT NULL, name VARCHAR)");
            // SELECT * fills the new table by position, so the old growthstages must have exactly
            // these three columns in this order.
            this.execSQL("INSERT INTO new_growthstages SELECT * FROM growthstages");
            this.execSQL("DROP TABLE growthstages");
            this.execSQL("ALTER TABLE new_growthstages RENAME TO growthstages");
            // SQLite only accepts a NOT NULL column added by ALTER TABLE when it has a non-null
            // default, hence '-1'.
            this.execSQL("ALTER TABLE growthstages ADD COLUMN bbch_code VARCHAR NOT NULL DEFAULT '-1'");
            this.execSQL("ALTER TABLE crops_growthstages ADD COLUMN bbch_code VARCHAR NOT NULL DEFAULT '-1'");
            Log.i("MAJ", "majBDD: 2.3.3");
        }

        if (this.getNumVersionBDD() < this.versionDouble("2.3.4")) {
            this.execSQL("ALTER TABLE pests_crops ADD COLUMN official_description VARCHAR");
            Log.i("MAJ", "majBDD: 2.3.4");
        }

        if (this.getNumVersionBDD() < this.versionDouble("2.3.5")) {
            this.execSQL("ALTER TABLE users ADD COLUMN is_premium_mode VARCHAR");
            Log.i("MAJ", "majBDD: 2.3.5");
        }

        if (this.getNumVersionBDD() < this.versionDouble("2.3.6")) {
            this.execSQL("ALTER TABLE metos ADD COLUMN unit_short VARCHAR");
            Log.i("MAJ", "majBDD: 2.3.6");
        }

        if (this.getNumVersionBDD() < this.versionDouble("2.4.0")) {
            this.execSQL("ALTER TABLE users_parcels ADD COLUMN growing_type INTEGER");
            this.execSQL("ALTER TABLE users_parcels ADD COLUMN tracking_type INTEGER");
            this.execSQL("ALTER TABLE users_parcels ADD COLUMN type_of_observation_area INTEGER");
            Log.i("MAJ", "majBDD: 2.4.0");
        }

        // Written on every construction, even when no block ran. If an earlier statement throws,
        // setTransactionSuccessful is skipped and endTransaction rolls the transaction back.
        this.updateParamByName("version", "2.4.0");
        db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Retourner la version de base de données
     */
    public Double getNumVersionBDD() {
        // If no "version" row exists, getParamByName returns "" and that empty text is what gets
        // parsed.
        String version = this.getParamByName("version");
        Log.i("FarmersApp", "Version of FarmersApp " + version);
        return this.versionDouble(version);
    }

    /**
     * Retourner un paramètre par son nom
     */
    public String getParamByName(String name) {
        // Uses string concatenation, with the key escaped by skipSql.
        String sql = "SELECT value FROM param WHERE param_key = '" + this.skipSql(name) + "'";
        Cursor c = this.sqlConnexion.rawQuery(sql);
        try {
            // Returns the value of the first matching row; the finally block still closes the
            // cursor on that return.
            while (c.moveToNext()) {
                return c.getString(0);
            }
        } finally {
            c.close();
        }
        return "";
    }

    /**
     * Mise à jour d'un paramètre
     */
    public void updateParamByName(String name, String value) {
        // Only updates a row that already exists; an unknown key inserts nothing and changes no
        // rows.
        String sql = "UPDATE param SET value = '" + this.skipSql(value) + "' WHERE param_key = '" + this.skipSql(name) + "'";
        this.execSQL(sql);
    }

    /**
     * Exécuter les requêtes SQL d'un fichier brut, une par ligne
     */
    public void executeFileInsert(int file) throws Exception {
        // Start the transaction.
        sqlConnexion.getWritableDatabase().beginTransaction();

        InputStream ins = null;
        try {
            ins = this.context.getResources().openRawResource(file);

            if (ins != null) {
                InputStreamReader isr = new InputStreamReader(ins);
                BufferedReader buffreader = new BufferedReader(isr);

                String line = "";

                // Each non-empty line runs as one whole statement, so a statement split across
                // lines would fail. Any exception ends the transaction without marking it
                // successful and is rethrown.
                do {
                    line = buffreader.readLine();
                    if (line != null && !line.equals("")) {
                        this.execSQL(line);
                    }
                } while (line != null);
            }
            sqlConnexion.getWritableDatabase().setTransactionSuccessful();

        } catch (Exception e) {
            throw e;
        } finally {
            sqlConnexion.getWritableDatabase().endTransaction();
            ins.close();
        }
    }

    /**
     * Copier la base de donnees depuis les assets
     */
    private void copyDataBase() {

        Log.i("Database", "New database is being copied to device!");
        // Copies in 1024-byte chunks until read returns -1 at end of stream.
        byte[] buffer = new byte[1024];
        OutputStream myOutput = null;
        int length;
        // Open your local db as the input stream
        InputStream myInput = null;
        try {
            myInput = context.getAssets().open(BDD_NAME);

            // transfer bytes from the inputfile to the outputfile
            String packageName = context.getPackageName();
            File f = context.getDatabasePath(BDD_NAME).getParentFile();
            // FileOutputStream does not create missing folders, so the databases directory is made
            // first.
            if (!f.exists()) {
                f.mkdir();
            }
            myOutput = new FileOutputStream(context.getDatabasePath(BDD_NAME));

            while ((length = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }

            // Close the streams
            myOutput.close();
            myOutput.flush();
            myInput.close();

            Log.i("Database", "New database has been copied to device!");
        } catch (IOException e) {
            // An IOException is logged and the partial file is removed, then rethrown so that no
            // empty database is opened in its place and the next start copies the file again.
            Log.e(this.getClass().toString(), e.toString());
            context.getDatabasePath(BDD_NAME).delete();
            throw new RuntimeException(e);
        } finally {
            // Closes the streams again on every path, with close errors ignored, so a failed copy
            // does not leave them open.
            try { if (myInput != null) myInput.close(); } catch (IOException ignored) { }
            try { if (myOutput != null) myOutput.close(); } catch (IOException ignored) { }
        }
    }

    /**
     * Constructeur
     */
    private DatabaseManager(Context context) {

        // Chemin de la base de données
        String BDD_PATH = context.getDatabasePath(BDD_NAME).getParent() + "/";
        // Set before copyDataBase, which needs it to open the asset.
        this.context = context;

        // Creating a file by passing path of database
        File database = new File(BDD_PATH + BDD_NAME);

        // Check if database file exists or not
        if (!database.exists()) {
            // Database does not exist so copy it from assets here
            copyDataBase();
        }

        database.exists();

        // Instanciation de la connexion
        this.sqlConnexion = new SQLiteHelper(context, BDD_NAME, null, 1);

        // Mise à jour de la base de données
        this.majBDD();
    }
}
