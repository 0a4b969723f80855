package com.garrobex.mobile.moviefone.models;

import com.garrobex.mobile.core.util.JSONUtil;
import com.garrobex.mobile.facebook.FacebookError;
import com.garrobex.mobile.moviefone.transactions.facebook.GetFriends;

import java.security.InvalidParameterException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

/**
 * A user with an optional friend list. It is built field by field, or from JSON keys name,
 * first_name, last_name, id and picture.
 */
public class Person {

	private String mID;
	private List<Person>	mFriends;
	private String			mName;
	private String			mLastName;
	private String			mFirstName;
	private String			mImageURL;

	/**
	 * Gets the first name.
	 * 
	 * @return the first name
	 */
	public String getFirstName() {
		return mFirstName;
	}

	/**
	 * Sets the first name.
	 * 
	 * @param firstName
	 *            the new first name
	 */
	public void setFirstName(String firstName) {
		this.mFirstName = firstName;
	}

	/**
	 * Gets the last name.
	 * 
	 * @return the last name
	 */
	public String getLastName() {
		return mLastName;
	}

	/**
	 * Sets the last name.
	 * 
	 * @param lastName
	 *            the new last name
	 */
	public void setLastName(String lastName) {
		this.mLastName = lastName;
	}

	/**
	 * Gets the name.
	 * 
	 * @return the name
	 */
	public String getName() {
		return mName;
	}

	/**
	 * Sets the name.
	 * 
	 * @param name
	 *            the new name
	 */
	public void setName(String name) {
		this.mName = name;
	}

	/**
	 * Gets the small picture URL.
	 * 
	 * @return the small picture URL
	 */
	public String getSmallPictureURL() {
		return mImageURL;
	}

	/**
	 * Gets the large picture URL.
	 * 
	 * @return the large picture URL
	 */
	public String getLargePictureURL() {
		// Built from the id rather than stored. With a null id, String.format writes "null" into
		// the URL.
		return String.format("http://graph.facebook.com/%s/picture?type=large", mID);
	}

	/**
	 * Null until requestFriends completes. After that it holds the list from the transaction,
	 * sorted by name.
	 */
	public List<Person> getFriends() {
		return this.mFriends;
	}

	/**
	 * Gets the iD.
	 * 
	 * @return the iD
	 */
	public String getID() {
		return mID;
	}

	/**
	 * Sets the iD.
	 * 
	 * @param iD
	 *            the new iD
	 */
	public void setID(String iD) {
		mID = iD;
	}

	/**
	 * Instantiates a new person.
	 */
	public Person() {
	}

	/**
	 * Instantiates a new person.
	 * 
	 * @param data
	 *            the data
	 */
	public Person(JSONObject data) {

		if (data == null) {
			// A null object is rejected rather than yielding an empty person.
			throw new InvalidParameterException("data");
		}

		this.mName = JSONUtil.readStringValue(data, "name");
		this.mLastName = JSONUtil.readStringValue(data, "last_name");
		this.mFirstName = JSONUtil.readStringValue(data, "first_name");
		this.mID = JSONUtil.readStringValue(data, "id");
		this.mImageURL = JSONUtil.readStringValue(data, "picture");
	}

	/**
	 * Request friends.
	 * 
	 * @param listener
	 *            the listener
	 */
	public void requestFriends(final RequestListener listener) {

		if (listener == null) {
			throw new InvalidParameterException("listener");
		}

		// On success, friends are stored and sorted before the listener is told. A FacebookError
		// reaches the listener as a plain Exception carrying its message.
		GetFriends transaction = new GetFriends(new GetFriends.RequestListener() {
@Override
			public void onError(Exception e) {
				listener.onError(e);
			}
@Override
			public void onComplete(List<Person> friends) {
				mFriends = friends;

				sortFriendsList();

				listener.onComplete();
			}
@Override
			public void onFacebookError(FacebookError error) {
				listener.onError(new Exception(error.getMessage()));
			}
		});

		transaction.execute();
	}

	private void sortFriendsList() {
		if (mFriends.size() >= 2) {
			Collections.sort(mFriends, new FriendsNameComparator());
		}
	}

	// Orders by upper-cased name; a null first name sorts before, a null second name after.
	private class FriendsNameComparator implements Comparator<Person> {

		@Override
		public int compare(Person first, Person second) {
			int nRetVal = 0;
			if (first.mName == null)
				nRetVal = (second.mName == null) ? 0 : -1;
			else {
				String strFirstPlayer = first.mName.toUpperCase();
				if (second.mName == null)
					nRetVal = 1;
				else {
					String strSecondPlayer = second.mName.toUpperCase();
					// Case is ignored through upper-casing, so "anna" and "Anna" compare equal.
					nRetVal = strFirstPlayer.compareTo(strSecondPlayer);
				}
			}
			return nRetVal;
		}
	}

	/**
	 * Callback for requestFriends. The friends are read through getFriends() once onComplete
	 * fires.
	 */
	public interface RequestListener {

		public void onError(Exception exception);

		public void onComplete();
	}
}
