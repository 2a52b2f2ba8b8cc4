-- Schema of src/main/assets/farmers.sqlite, the database the app copies on its first start
-- (built from this file by tools/android-res.sh). It is the base at version 1.0.0: DatabaseManager
-- then applies its migration steps 1.1.0 ... 2.4.0, which add the later tables and columns.
CREATE TABLE param (param_key VARCHAR PRIMARY KEY, value VARCHAR);
INSERT INTO param (param_key, value) VALUES ('version', '1.0.0');

CREATE TABLE users (id INTEGER PRIMARY KEY, email VARCHAR, firstname VARCHAR, lastname VARCHAR, username VARCHAR,
  gender VARCHAR, photo VARCHAR, language VARCHAR, country_code VARCHAR, farm_latitude DOUBLE, farm_longitude DOUBLE,
  pref_distance INTEGER, optin_basf BOOLEAN, description VARCHAR, is_active BOOLEAN DEFAULT 0, is_notified BOOLEAN DEFAULT 0,
  last_auth_date DATETIME, token_auth VARCHAR, is_disabled BOOLEAN DEFAULT 0, twitter_account VARCHAR);
CREATE TABLE users_crops (id INTEGER PRIMARY KEY AUTOINCREMENT, user_id INTEGER NOT NULL, crop_code VARCHAR NOT NULL);
CREATE TABLE users_parcels (id INTEGER PRIMARY KEY, user_id INTEGER, name VARCHAR, parcel_latitude DOUBLE, parcel_longitude DOUBLE);

CREATE TABLE countries (code VARCHAR PRIMARY KEY, language VARCHAR, country_iso_code VARCHAR, country_phones VARCHAR,
  country_modules VARCHAR, latitude DOUBLE, longitude DOUBLE, contact_url VARCHAR, regional_picture VARCHAR,
  regional_url VARCHAR, regional_title VARCHAR, regional_desc VARCHAR, regional_subs VARCHAR, languages_available VARCHAR,
  products_url VARCHAR, country_wizards VARCHAR, country_last_update DATETIME, registration_enabled BOOLEAN);
CREATE TABLE modules (code VARCHAR PRIMARY KEY, name VARCHAR, language VARCHAR);

CREATE TABLE crops (code VARCHAR PRIMARY KEY, name VARCHAR NOT NULL, language VARCHAR, picture VARCHAR);
CREATE TABLE crops_countries (crop_code VARCHAR NOT NULL, country_code VARCHAR NOT NULL);
CREATE TABLE growthstages (code VARCHAR NOT NULL, language VARCHAR NOT NULL, name VARCHAR);
CREATE TABLE crops_growthstages (id INTEGER PRIMARY KEY AUTOINCREMENT, growthstage_code VARCHAR NOT NULL,
  crop_code VARCHAR NOT NULL, country_code VARCHAR NOT NULL, picture VARCHAR, line_order INTEGER, months VARCHAR);
CREATE TABLE pests (code VARCHAR PRIMARY KEY, name VARCHAR NOT NULL, language VARCHAR, type VARCHAR);
CREATE TABLE pests_crops (id INTEGER PRIMARY KEY AUTOINCREMENT, pest_code VARCHAR NOT NULL, crop_code VARCHAR NOT NULL,
  country_code VARCHAR NOT NULL, months VARCHAR, meto_code VARCHAR, picture1 VARCHAR, picture2 VARCHAR, picture3 VARCHAR,
  description VARCHAR, sympt VARCHAR, line_order INTEGER);
CREATE TABLE metos (code VARCHAR PRIMARY KEY, name VARCHAR, unit VARCHAR, language VARCHAR);
CREATE TABLE notas (code VARCHAR PRIMARY KEY, name VARCHAR, language VARCHAR);
CREATE TABLE pests_crops_notas (id INTEGER PRIMARY KEY AUTOINCREMENT, nota_code VARCHAR, pest_code VARCHAR NOT NULL,
  crop_code VARCHAR NOT NULL, country_code VARCHAR NOT NULL, risk_level INTEGER, line_order INTEGER);

CREATE TABLE observations (id INTEGER PRIMARY KEY, user_id INTEGER, latitude DOUBLE, longitude DOUBLE,
  creation_date DATETIME, observation_date DATETIME, modification_date DATETIME, crop_code VARCHAR,
  growthstage_code VARCHAR, pest_code VARCHAR, comment VARCHAR, local_photo_path VARCHAR, nota_code VARCHAR,
  risk_level INTEGER, country_code VARCHAR);
