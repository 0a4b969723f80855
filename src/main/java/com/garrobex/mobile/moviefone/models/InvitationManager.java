/*
 * Holds one lazily created Invitation shared by callers of this manager; reset drops it so the
 * next getInvitation starts fresh.
 */
package com.garrobex.mobile.moviefone.models;

public class InvitationManager {
	
	private Invitation mInvitation;

	public Invitation getInvitation() {
		
		if(mInvitation == null){
			mInvitation = new Invitation();
		}
		
		return mInvitation;
	}

	public void reset() {
		
		mInvitation = null;
		
	}

}
