/*
 * Defines the schema of a local SQLite database with three tables: saved theaters, zip codes with
 * coordinates and an address name, and zip-code searches holding coordinates and a zip. The public
 * table and column constants let other code build queries and content values against that schema.
 * onCreate runs the three create statements only when SQLiteOpenHelper opens a database file that
 * has not been created yet; constructing the helper does not open anything.
 */
package com.garrobex.mobile.moviefone.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLiteHelper extends SQLiteOpenHelper
{

	/**
	 * Table built by CREATE_DATABASE; each row is one theater with its address, coordinates,
	 * postal code and a distance kept as text.
	 */
	public static final String TABLE_NAME					= "my_theaters";
	/**
	 * The zip-code table and its zip column are both named "zipcode", which SQLite accepts because
	 * table and column names live in separate scopes.
	 */
	public static final String TABLE_ZIP_CODE				= "zipcode";
	public static final String TABLE_SEARCH_ZIP_CODE_THEATERS = "zip_code_theaters";
	
	/**
	 * Shared by all three tables as an autoincrement integer key, so SQLite assigns it on insert
	 * and it is never reused within a table.
	 */
	public static final String COLUMN_ID									 = "id";
	public static final String COLUMN_ZIP_CODE								 = "zipcode";
	public static final String COLUMN_LATITUDE								 = "column_latitude";
	public static final String COLUMN_LONGITUDE								 = "column_longitude";
	public static final String COLUMN_ADDRESS_NAME							 = "address_name";

	public static final String COLUMN_THEATER_ID							 = "theater_id";
	public static final String COLUMN_THEATER_NAME							 = "theater_name";
	public static final String COLUMN_THEATER_STREET						 = "theater_street";
	public static final String COLUMN_THEATER_CITY							 = "theater_city";
	public static final String COLUMN_THEATER_STATE							 = "theater_state";
	public static final String COLUMN_THEATER_LATITUDE						 = "theater_latitude";
	public static final String COLUMN_THEATER_LONGITUDE						 = "theater_longitude";
	public static final String COLUMN_THEATER_POSTAL_CODE					 = "theater_postal_code";
	public static final String COLUMN_THEATER_DISTANCE                       = "theater_distance";

	/**
	 * File name under the app's private database directory; changing it starts a fresh, empty
	 * database.
	 */
	private static final String DATABASE_NAME								 = "moviefone.db";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade for any database created at a lower
	 * version.
	 */
	private static final int DATABASE_VERSION								 = 1;
	// Database creation sql statement
	private static final String CREATE_DATABASE = 
		"create table " + TABLE_NAME + "("
			+ COLUMN_ID + " integer primary key autoincrement, " 
			+ COLUMN_THEATER_ID + " int not null, "
			+ COLUMN_THEATER_NAME + " text not null, " 
			+ COLUMN_THEATER_STREET + " text not null, " 
			+ COLUMN_THEATER_CITY + " text not null, "
			+ COLUMN_THEATER_STATE + " text not null, "
			+ COLUMN_THEATER_LATITUDE + " double not null, "
			+ COLUMN_THEATER_LONGITUDE + " double not null, "
			+ COLUMN_THEATER_DISTANCE + " text not null, "
			+ COLUMN_THEATER_POSTAL_CODE + " text not null"
		+ ")";
	
	/**
	 * Stores one zip code per row with its latitude, longitude and address name, all required by
	 * not null.
	 */
	private static final String CREATE_TABLE_ZIP_CODES = 
		"create table " + TABLE_ZIP_CODE + "("
			+ COLUMN_ID + " integer primary key autoincrement, " 
			+ COLUMN_ZIP_CODE + " text not null, "
			+ COLUMN_LATITUDE + " double not null, " 
			+ COLUMN_LONGITUDE + " double not null, " 
			+ COLUMN_ADDRESS_NAME + " text not null"
		+ ")";
	
	/**
	 * Reuses the zip-code column names but not their address column, holding only coordinates plus
	 * the zip that was searched.
	 */
	private static final String CREATE_TABLE_THEATERS_ZIP_CODES =
		"create table " + TABLE_SEARCH_ZIP_CODE_THEATERS + "("
			+ COLUMN_ID + " integer primary key autoincrement, " 
			+ COLUMN_LATITUDE + " double not null, " 
			+ COLUMN_LONGITUDE + " double not null, " 
			+ COLUMN_ZIP_CODE + " text not null"
			+ ")";
		

	public SQLiteHelper(Context context)
	{
		// A null cursor factory makes queries return the framework's default cursors.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database)
	{
		// The tables do not reference each other, so this order carries no dependency; a failing
		// statement throws and aborts creation.
		database.execSQL(CREATE_DATABASE);
		database.execSQL(CREATE_TABLE_ZIP_CODES);
		database.execSQL(CREATE_TABLE_THEATERS_ZIP_CODES);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
	}

}
