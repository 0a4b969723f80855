/*
 * Keeps the user's saved theaters in the SQLite table my_theaters and recent zip code searches in
 * the tables zipcode and zip_code_theaters, through a database obtained from SQLiteHelper. open()
 * must run before any read or write, because every query uses mSQLDatabase and only open() assigns
 * it; until then each call fails with a NullPointerException. Theaters go in through
 * addToMyTheater or the add/remove toggle saveMyTheater and come back through getMyTheaters, which
 * maps rows with insertToTheaterModel. The two zip code readers share insetToZipCodeModel, whose
 * int argument picks the column set, and every list reader returns null rather than an empty list
 * when no rows exist.
 */
package com.garrobex.mobile.moviefone.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.garrobex.mobile.moviefone.models.Address;
import com.garrobex.mobile.moviefone.models.Theater;
import com.garrobex.mobile.moviefone.models.ZipCode;

import java.util.ArrayList;
import java.util.List;

public class MyTheatersDataSource {

	private SQLiteDatabase mSQLDatabase;
	private SQLiteHelper mDatabaseHelper;

	/**
	 * Projection for my_theaters reads; the order does not matter because insertToTheaterModel
	 * finds each column by name, and the id column used for sorting is left out.
	 */
	private String[] allColumns = { "theater_id", "theater_name", "theater_street", "theater_city",
			"theater_state", "theater_latitude", "theater_longitude", "theater_distance", "theater_postal_code" };

	/**
	 * Both are 0, the limit value getMyTheaters turns into "no LIMIT clause".
	 */
	public static final int ALL_FAVORITE_THEATERS = 0;
	public static final int ALL_MY_THEATERS = 0;

	public MyTheatersDataSource(Context context) {
		mDatabaseHelper = new SQLiteHelper(context);
	}

	/**
	 * getWritableDatabase can throw SQLException; the handle stays cached in mSQLDatabase until
	 * close().
	 */
	public void open() throws SQLException {
		mSQLDatabase = mDatabaseHelper.getWritableDatabase();
	}

	public void close() {
		mDatabaseHelper.close();
	}

	/**
	 * Inserts unconditionally, so calling it for a theater already saved creates a second row with
	 * the same theater_id; saveMyTheater is the path that checks first. The theater's address,
	 * latitude and longitude must be non-null because methods are called on them.
	 */
	public void addToMyTheater(Theater theater) {

		int theaterId = theater.getId();
		String name = theater.getName();
		String street = theater.getAddress().getStreet();
		String city = theater.getAddress().getCity();
		String state = theater.getAddress().getState();
		String postalCode = theater.getAddress().getPostalCode();
		// Coordinates pass through float, so 40.7128 is stored as about 40.7127991 rather than the
		// exact double.
		double latitude = theater.getLatitude().floatValue();
		double longitude = theater.getLongitude().floatValue();
		String distance = theater.getMiles();

		ContentValues values = new ContentValues();
		values.put("theater_id", theaterId);
		values.put("theater_name", name);
		values.put("theater_street", street);
		values.put("theater_city", city);
		values.put("theater_state", state);
		values.put("theater_latitude", latitude);
		values.put("theater_longitude", longitude);
		values.put("theater_distance", distance);
		values.put("theater_postal_code", postalCode);

		mSQLDatabase.insert("my_theaters", null, values);
	}

	/**
	 * Returns saved theaters newest first, by descending id; limit 0 sends a null limit so every
	 * row comes back, while limit 3 becomes the string "3" and caps the result at three rows.
	 */
	public List<Theater> getMyTheaters(int limit) {

		Theater theater;
		List<Theater> fitlerTheaters = new ArrayList<Theater>();

		String limitString = null;
		String orderBy = 
				"id DESC ";

		if (limit != ALL_FAVORITE_THEATERS) {
			limitString = Integer.toString(limit);
		}

		Cursor cursor = mSQLDatabase.query("my_theaters", allColumns, null, null, null, null,
				orderBy, limitString);

		cursor.moveToFirst();

		// An empty table yields null, not an empty list, so callers must check for null before
		// iterating.
		if (cursor.getCount() != 0) {
			while (cursor.isAfterLast() == false) {
				theater = insertToTheaterModel(cursor);
				fitlerTheaters.add(theater);
				cursor.moveToNext();
			}
		} else {
			cursor.close();
			return null;
		}
		cursor.close();
		return fitlerTheaters;
	}

	/**
	 * Answers only whether a row with this theater_id exists; no Theater is built, and the cursor
	 * is closed on both branches.
	 */
	public boolean getTheaterById(int theaterId) {
		Cursor cursor = mSQLDatabase.query("my_theaters", allColumns, "theater_id = ?",
				new String[] { String.valueOf(theaterId) }, null, null, null, null);
		if (cursor.getCount() > 0) {
			cursor.close();
			return true;
		} else {
			cursor.close();
		}
		return false;
	}

	/**
	 * Counts rows for this theater_id, closing the cursor before writing, then returns ADDED (1)
	 * after inserting or DELETED (0) after removing every row with that id.
	 */
	public int saveMyTheater(Theater theater) {
		int theaterId = theater.getId();

		String theater_id = Integer.toString(theaterId);

		String[] whereArgs = new String[1];
		whereArgs[0] = theater_id;

		Cursor cursor = mSQLDatabase.query("my_theaters", null, "theater_id=?", whereArgs, null,
				null, null, null);

		cursor.moveToFirst();

		int cursorSize = cursor.getCount();
		cursor.close();

		// Toggles the theater: adds it when missing, removes it when already saved
		if (cursorSize == 0) {
			addToMyTheater(theater);

			return ADDED;

		} else {
			deleteMyTheater(theater);

			return DELETED;
		}
	}

	/**
	 * Appends a row on every call, even for a zip already present; getLastestZipcodesSearch later
	 * reads only the five newest rows.
	 */
	public void saveZipCodeSearch(String zipcode, String address, double latitude, double longitude) {
		ContentValues values = new ContentValues();
		values.put("zipcode", zipcode);
		values.put("address_name", address);
		values.put("column_latitude", latitude);
		values.put("column_longitude", longitude);

		mSQLDatabase.insert("zipcode", null, values);
	}

	/**
	 * Stores only the zip string; getTheatersLastestZipcodesSearch reads these rows back with an
	 * empty address.
	 */
	public void saveTheatersZipCodeSearch(String zipcode) {
		ContentValues values = new ContentValues();
		values.put("zipcode", zipcode);

		mSQLDatabase.insert("zip_code_theaters", null, values);
	}

	private void deleteMyTheater(Theater theater) {

		int theaterId = theater.getId();

		// The int id is concatenated into the where clause, so every row with that theater_id is
		// removed, duplicates included.
		mSQLDatabase.delete("my_theaters", "theater_id = " + (theaterId), null);
	}

	public void deleteMyTheaterById(int theaterId) {
		mSQLDatabase.delete("my_theaters", "theater_id = " + (theaterId), null);
	}

	/**
	 * Maps the cursor's current row; the caller positions and advances the cursor. Coordinates go
	 * from double to String to float, so a stored 40.712799072265625 parses back to the float
	 * nearest 40.7128.
	 */
	private Theater insertToTheaterModel(Cursor cursor) {
		Theater theater = new Theater();

		int columnTheaterId = cursor.getColumnIndex("theater_id");
		int columnTheaterName = cursor.getColumnIndex("theater_name");
		int columnTheaterStreet = cursor.getColumnIndex("theater_street");
		int columnTheaterCity = cursor.getColumnIndex("theater_city");
		int columnTheaterState = cursor.getColumnIndex("theater_state");
		int columnTheaterPostalCode = cursor.getColumnIndex("theater_postal_code");
		int columnTheaterLatitude = cursor.getColumnIndex("theater_latitude");
		int columnTheaterLongitude = cursor.getColumnIndex("theater_longitude");
		int columnTheaterDistance = cursor.getColumnIndex("theater_distance");

		theater.setId(cursor.getInt(columnTheaterId));
		theater.setName(cursor.getString(columnTheaterName));

		Address address = new Address();
		address.setStreet(cursor.getString(columnTheaterStreet));
		address.setCity(cursor.getString(columnTheaterCity));
		address.setState(cursor.getString(columnTheaterState));
		address.setPostalCode(cursor.getString(columnTheaterPostalCode));

		theater.setAddress(address);

		String la = Double.toString(cursor.getDouble(columnTheaterLatitude));
		theater.setLatitude(Float.parseFloat(la));

		String lo = Double.toString(cursor.getDouble(columnTheaterLongitude));
		theater.setLongitude(Float.parseFloat(lo));

		String distance = cursor.getString(columnTheaterDistance);
		theater.setMiles(distance);

		return theater;
	}

	/**
	 * Reads at most five rows from zipcode, newest first by id, and maps them with table selector
	 * 0; returns null when the table is empty.
	 */
	public List<ZipCode> getLastestZipcodesSearch() {

		ZipCode zipCode;
		List<ZipCode> fitlerZipCodes = new ArrayList<ZipCode>();

		String limit = "5";
		
		String orderBy = 
				"id DESC ";

		Cursor cursor = mSQLDatabase.query("zipcode", null, null, null, null, null, orderBy, limit);

		cursor.moveToFirst();

		if (cursor.getCount() != 0) {
			while (cursor.isAfterLast() == false) {
				zipCode = insetToZipCodeModel(cursor, 0);
				fitlerZipCodes.add(zipCode);
				cursor.moveToNext();
			}
		} else {
			cursor.close();
			return null;
		}
		cursor.close();
		return fitlerZipCodes;

	}

	/**
	 * Same as the reader above, but over zip_code_theaters with table selector 1, so only the zip
	 * code is filled.
	 */
	public List<ZipCode> getTheatersLastestZipcodesSearch() {

		ZipCode zipCode;
		List<ZipCode> fitlerZipCodes = new ArrayList<ZipCode>();

		String limit = "5";
		
		String orderBy = 
				"id DESC ";

		Cursor cursor = mSQLDatabase.query("zip_code_theaters", null, null, null, null, null,
				orderBy, limit);

		cursor.moveToFirst();

		if (cursor.getCount() != 0) {
			while (cursor.isAfterLast() == false) {
				zipCode = insetToZipCodeModel(cursor, 1);
				fitlerZipCodes.add(zipCode);
				cursor.moveToNext();
			}
		} else {
			cursor.close();
			return null;
		}
		cursor.close();
		return fitlerZipCodes;

	}

	/**
	 * Selector 0 reads zipcode, address_name and both coordinate columns; any other value reads
	 * only zipcode, sets the address to "" and leaves the coordinates unset.
	 */
	private ZipCode insetToZipCodeModel(Cursor cursor, int table) {
		ZipCode zipCode = new ZipCode();

		if (table == 0) {
			int columnZipCode = cursor.getColumnIndex("zipcode");
			int columnAddress_name = cursor.getColumnIndex("address_name");
			int columnLatitude = cursor.getColumnIndex("column_latitude");
			int columnLongitude = cursor.getColumnIndex("column_longitude");

			zipCode.setZipCode(cursor.getString(columnZipCode));
			zipCode.setAddress(cursor.getString(columnAddress_name));
			zipCode.setLatitude(cursor.getDouble(columnLatitude));
			zipCode.setLongitude(cursor.getDouble(columnLongitude));
		} else {
			int columnZipCode = cursor.getColumnIndex("zipcode");
			zipCode.setZipCode(cursor.getString(columnZipCode));
			zipCode.setAddress("");
		}

		return zipCode;
	}

	/**
	 * Stores the distance as text from Double.toString, for example 2.5 becomes "2.5", in the same
	 * column that addToMyTheater fills from getMiles; every row with the given theater_id is
	 * updated.
	 */
	public void updateDistance(double distance, int theaterId) {
		String distanceString = Double.toString(distance);

		ContentValues values = new ContentValues();
		values.put("theater_distance", distanceString);

		mSQLDatabase.update("my_theaters", values, "theater_id=?",
				new String[] { String.valueOf(theaterId) });

	}

	/**
	 * saveMyTheater returns ADDED or DELETED.
	 */
	public static final int ADDED = 1;
	public static final int DELETED = 0;
	public static final int FROM_MY_LOCATION = 0;
	public static final int FROM_THEATERS = 1;
}
