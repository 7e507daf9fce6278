/*
 * Declares the contract for a user account: identity accessors, password check, reset and sending,
 * account and rights updates, token handling, team and application listing, and conversion to a
 * Document. It holds no state or logic of its own, so what each call does rests wholly on the
 * implementing class.
 */
package com.galbeno.identiza.metadata;

import com.galbeno.monster.db.Document;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public interface IUser {

	public Document toDocument ();
	
	public boolean checkUser (String password);
	
	public ArrayList<IUser> getTeamUsers ();
	
	public void removeUser (String fullUserName);

	public String getUserName ();
	
	public String getFullName ();
	
	public String getEmail ();

	public String getGroup ();

	public void resetPassword (String newPassword);
	
	public void sendPassword ();

	public boolean isDeactivated ();
	
	public void updateAccount (String email, 
			String contactNumber, String challenge1, String answer1, boolean deactivated);

	public Date getExpiry ();
	
	public String getCurrentToken ();
	
	public boolean getTokenExpiryCheck ();
	
	public String getRemoteToken ();
	
	public void setRemoteToken (String token);

	/**
	 * Two updateUser overloads exist: this one takes each field, permission flag and group list
	 * separately, while the one below takes a whole Document.
	 */
	public void updateUser (String name, String email, String password, boolean isAdmin,
							boolean canEdit, boolean canDelete, boolean canCreate, boolean canView, List<String> groups);

	public List<String> getGroups ();

	public Document getRights ();

	public void setRights (Document rights);

	public void updateUser (Document user);

	public Document externalAuthenticate (String token);
	
	public List<String> getApplications  ();
}
