/*
 * Tomcat realm that authenticates only the single username and password pair set on it, granting
 * the role "normal". A login checks the name first, then the password, then builds a
 * GenericPrincipal; any failure prints a message and returns null.
 */
package com.rennero.raymedi.tomcat.auth;

import java.security.Principal;
import java.util.ArrayList;

import org.apache.catalina.realm.GenericPrincipal;
import org.apache.catalina.realm.RealmBase;

public class SimpleAuth extends RealmBase {

	// the one account, set by the Realm element's username and password attributes
	private String username = "root";
	private String password = "admin";

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public Principal authenticate(String username, String credentials) {

		if (username == null) {
			System.out.println("Username value is null.");
			return null;
		}
		try {
			// If a null username or password was configured, equals throws here or below, the
			// catch prints the trace and the method returns null.
			if (!this.username.equals(username)) {
				System.out.println("Only username with " + this.username + " is allowed");
				return null;
			}
			// Null credentials make equals false, so they fail like a wrong password.
			if (!password.equals(credentials)) {
				System.out.println("Password is wrong.");
				return null;
			}
			ArrayList roles = new ArrayList();
			roles.add("normal");
			System.out.println("User login - " + username);
			Principal ret = new GenericPrincipal(username, credentials, roles);
			return ret;
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return null; // Failed authentication, return null
	}

// End of authenticate method

	protected Principal getPrincipal(String username) {
		// Builds a principal for any name, without checking the configured account, using the name
		// itself as its password.
		ArrayList roles = new ArrayList();
		roles.add("normal");
		return new GenericPrincipal(username, username, roles);
	}

	protected String getPassword(String username) {
		// Gives no stored password for any user.
		return null;
	}

	protected String getName() {
		return "gft-ldap-auth";
	}
}
