/*
 * Authenticates users against the base database alone, with three modes chosen by markers in the
 * login name: OpenID, HMAC, or an MD5 password check on the configured user table. OpenID logins
 * are further filtered by two optional regular expressions set through the pattern setters. An
 * email matching the dislike pattern is refused; otherwise it must match a non-empty like pattern.
 * Every success returns a GenericPrincipal with the single role normal, and failures and
 * exceptions return null.
 */
package com.rennero.raymedi.tomcat.auth;

import java.security.Principal;
import java.sql.Connection;
import java.util.ArrayList;

import org.apache.catalina.realm.GenericPrincipal;

public class OrgUserAuth extends AbstractDBRealmBase {

	private String likeEmailIdPattern = null;
	private String disLikeEmailIdPattern = null;

	public void setLikeEmailIdPattern(String like) {
		this.likeEmailIdPattern = like;
	}

	public String getLikeEmailIdPattern() {
		return this.likeEmailIdPattern;
	}

	public void setDisLikeEmailIdPattern(String disLike) {
		this.disLikeEmailIdPattern = disLike;
	}

	public String getDisLikeEmailIdPattern() {
		return this.disLikeEmailIdPattern;
	}

	@Override
	public Principal authenticate(String username, String credentials) {

		if (username == null) {
			logMessage("OrgUserAuth:: Username value is null.");
			return null;
		}

		String uid = username;
		String pwd = AuthUtil.getMD5(credentials);
		Connection con = null;
		logMessage("OrgUserAuth:: username=" + username);

		try {
			con = getBaseDBConnection();

			if (username.indexOf("openid_identifier") >= 0) {

				String emailid = AuthUtil.validateOpenId(con, username);
				logMessage("emailid=" + emailid);
				if (emailid == null) {
					return null;
				} else {

					logMessage("OrgUserAuth:: disLikeEmailIdPattern=" + disLikeEmailIdPattern + " likeEmailIdPattern=" + likeEmailIdPattern);

					// String.matches needs the whole email to match, and the dislike check runs
					// first, so it wins over the like pattern.
					if (disLikeEmailIdPattern != null && emailid.matches(disLikeEmailIdPattern)) {
						logMessage("email id not matches with pattern: " + disLikeEmailIdPattern + "");
						return null;
					} else if (likeEmailIdPattern != null && !"".equalsIgnoreCase(likeEmailIdPattern)) {
						if (emailid.matches(likeEmailIdPattern)) {
							ArrayList roles = new ArrayList();
							roles.add("normal");
							logMessage("User login - " + emailid);
							return new GenericPrincipal(emailid, credentials, roles);
						} else {
							logMessage("likeEmailIdPattern not matches with pattern : " + likeEmailIdPattern + "");
							return null;
						}
					} else {
						// With no like pattern configured, every OpenID email is refused.
						logMessage("likeEmailIdPattern not found ");
						return null;
					}
				}
			} else if (username.indexOf("hmac_identifier") >= 0) {
				String loginId = null;
				logMessage("HMAC Authentication");
				// With no colon, indexOf gives -1 and substring(0) keeps the whole name.
				int i = username.indexOf(":");
				loginId = username.substring(i + 1);
				// AuthUtil returns the confirmed login id or null, and that id then serves as both
				// name and credential.
				loginId = AuthUtil.validateHmacId(con, loginId);
				if (loginId == null) {
					return null;
				} else {
					ArrayList roles = new ArrayList();
					roles.add("normal");
					logMessage("User login - " + loginId);
					logMessage("Roles - " + roles);
					return new GenericPrincipal(loginId, loginId, roles);
				}
			} else {
				// The username is passed through whole, with no tenant split.
				boolean b = AuthUtil.doTableAuth(con, userTable, userNameCol, uid, userCredCol, pwd);
				if (b) {
					ArrayList roles = new ArrayList();
					roles.add("normal");
					logMessage("User login - " + username);
					Principal ret = new GenericPrincipal(username, credentials, roles);
					return ret;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			// Only the one base connection is opened, so it is the only resource closed here.
			if (con != null) {
				try {
					con.close();
				} catch (Exception ex3) {
					ex3.printStackTrace();
				}
			}
		}
		return null; // Failed authentication, return null
	}

	private void logMessage(String msg) {
		System.out.println("OrgUserAuth:: " + msg);
	}

	protected Principal getPrincipal(String username) {
		ArrayList roles = new ArrayList();
		roles.add("normal");
		return new GenericPrincipal(username, username, roles);
	}

	protected String getPassword(String username) {
		return null;
	}

	protected String getName() {
		return "gft-ldap-auth";
	}
}
