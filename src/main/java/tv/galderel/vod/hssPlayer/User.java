/*
 * Serializable holder of five user strings (login, first and last name, email, company), set once
 * in the constructor and read through getters. The fixed serialVersionUID keeps stored instances
 * readable as long as the fields stay compatible.
 */
package tv.galderel.vod.hssPlayer;

import java.io.Serializable;

public class User implements Serializable {
	private static final long serialVersionUID = -3205241382486971583L;
	
	private String mLogin = null;
	private String mFirst = null;
	private String mLast = null;
	private String mEmail = null;
	private String mCompany = null;

	
	/**
	 * Each argument is stored as given, and any of them may be null.
	 */
	public User(final String pLogin, final String pFirst, final String pLast, final String pEmail, final String pCompany) {
		mLogin = pLogin;
		mFirst = pFirst;
		mLast = pLast;
		mEmail = pEmail;
		mCompany = pCompany;
	}
	
	public String getCompany() {
		return mCompany;
	}
	
	public String getEmail() {
		return mEmail;
	}
	
	public String getFirstName() {
		return mFirst;
	}
	
	public String getLastName() {
		return mLast;
	}
	
	public String getLogin() {
		return mLogin;
	}
}
