/*
 * Authenticates users against per-tenant user tables, taking the tenant key from the login name
 * before its first colon. authenticate opens that tenant's connection via getConnection, then
 * takes one of three paths: an OpenID lookup by email, a session-login check in the base database,
 * or an MD5 password check. Success yields a GenericPrincipal with the single role normal; any
 * failure or exception yields null.
 */
package com.rennero.raymedi.tomcat.auth;

import java.security.Principal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.catalina.realm.GenericPrincipal;

public class MultiTenantAuth extends AbstractDBRealmBase implements ExtendedStatusSetter {

	public Principal authenticate(String u, String credentials) {

		if (debug) {
		}
		String host_str = null;
		String uid = null;
		if (u == null) {
			System.out.println("Username value is null.");
			return null;
		} else if (u.indexOf(":") >= 0) {
			int i = u.indexOf(":");
			host_str = u.substring(0, i);
			uid = u.substring(i + 1);

			String pwd = AuthUtil.getMD5(credentials);
			if (debug) {
				debugOut("u = " + u);
				debugOut("host_str= " + host_str);
				debugOut("uid = " + uid);
			}
			Connection con = null;
			PreparedStatement stmt = null;
			ResultSet rs = null;
			Connection baseCon = null;
			try {
				// Every branch queries the tenant database; only the OpenID and session branches
				// also open the base connection.
				con = getConnection(host_str);

				//OpenId mode
				if (u.indexOf("openid_identifier") >= 0) {
					// OpenID mode triggers when the whole login, tenant prefix included, contains
					// openid_identifier.
					baseCon = getBaseDBConnection();
					String emailid = AuthUtil.validateOpenId(baseCon, u);
					if (emailid == null) {
						return null;
					} else {
						if (userEmailCol == null) {
							System.out.println("userEmailCol is not defined in the serever.xml (or) context security configuration....");
							return null;
						}
						String q = "select * from " + userTable + " where " + userEmailCol + "=? ";
						System.out.println("q=" + q);
						stmt = con.prepareStatement(q);
						stmt.setString(1, emailid);

						rs = stmt.executeQuery();
						if (rs.next()) {
							// The principal takes the value of the user name column, not the
							// email.
							String real_username = rs.getString(userNameCol);
							ArrayList roles = new ArrayList();
							roles.add("normal");
							return new GenericPrincipal(real_username, credentials, roles);
						} else {
							System.out.println("Error: User email '" + emailid + " not found in the database ....");
							setErrorMessageForUser(u, "OpenID authentication failure - Your email '" + emailid + "' not configured in database ....");
							return null;
						}
					}
				} else if (uid.indexOf("sessionlogin~") == 0) {
					// sessionlogin~ is 13 characters, so "t1:sessionlogin~jdoe" gives ukey "jdoe",
					// and the submitted credentials serve as the session id.
					String ukey = uid.substring(13);
					debugOut("ukey=" + ukey);
					baseCon = getBaseDBConnection();
					// Rows are keyed by user, session id and tenant, so a session from one tenant
					// does not match another.
					String query1 = "SELECT * from session_login_data  where USER_NAME=? and SESSION_ID=? and REALM_NAME=?";
					debugOut("query1=" + query1);
					PreparedStatement stmt1 = baseCon.prepareStatement(query1);
					stmt1.setString(1, ukey);
					stmt1.setString(2, credentials);
					stmt1.setString(3, host_str);
					ResultSet rs1 = stmt1.executeQuery();
					if (rs1.next()) {
						Timestamp time_limit_sql = rs1.getTimestamp("TIME_LIMIT");
						System.out.println("session login = " + time_limit_sql);
						long this_time_millis = System.currentTimeMillis();
						long session_logintime_millis = time_limit_sql.getTime();
						// TIME_LIMIT minus now: a limit of 10:05 checked at 10:00 gives 300000 and
						// passes, while a limit already past gives a negative value and fails.
						long time_diff = session_logintime_millis - this_time_millis;
						System.out.println(" this_time_millis=" + this_time_millis + " session login in millis =" + session_logintime_millis + " time_diff=" + time_diff);
						if (time_diff < 0) {
							System.out.println("Unexpected error: Time diff < 0");
							setErrorMessageForUser(u, "Session authentication failure - unexpected time difference < 0");
							return null;
						} else {
							// ukey may be either a user name or an email; the first matching row
							// wins.
							String q = "select * from " + userTable + " where " + userNameCol + "=? or " + userEmailCol + "=?";
							System.out.println("q=" + q);
							stmt = con.prepareStatement(q);
							stmt.setString(1, ukey);
							stmt.setString(2, ukey);
							rs = stmt.executeQuery();
							if (rs.next()) {
								String real_username = rs.getString(userNameCol);
								ArrayList roles = new ArrayList();
								roles.add("normal");
								return new GenericPrincipal(real_username, credentials, roles);
							} else {
								System.out.println("Error: User '" + ukey + " not found in the database ....");
								setErrorMessageForUser(u, "Session authentication failure - Your username '" + ukey + "' not configured in database ....");

								return null;
							}
						}
					} else {
						System.out.println("Unexpected error: could not able to get the ukey value - '" + ukey + "' for sessionlogin ");
						return null;
					}
				} else {
					// Checks uid and the MD5 digest against the name and credential columns of the
					// tenant table.
					boolean b = AuthUtil.doTableAuth(con, userTable, userNameCol, uid, userCredCol, pwd);
					if (b) {
						ArrayList roles = new ArrayList();
						roles.add("normal");
						System.out.println("User login - " + u);
						// In this branch the principal name keeps the tenant prefix, e.g. t1:jdoe.
						Principal ret = new GenericPrincipal(u, credentials, roles);
						return ret;
					}
				}
			} catch (Exception ex) {
				// Errors are only printed, and control falls through to the final return null.
				ex.printStackTrace();
			} finally {
				// Each close has its own try, so one failure does not skip the rest.
				if (rs != null) {
					try {
						rs.close();
					} catch (Exception ex2) {
						ex2.printStackTrace();
					}
				}

				if (stmt != null) {
					try {
						stmt.close();
					} catch (Exception ex2) {
						ex2.printStackTrace();
					}
				}
				if (con != null) {
					try {
						con.close();
					} catch (Exception ex3) {
						ex3.printStackTrace();
					}
				}
				if (baseCon != null) {
					try {
						baseCon.close();
					} catch (Exception ex4) {
						ex4.printStackTrace();
					}
				}
			}
		} else {
			// Without a colon there is no tenant key, so the login is rejected.
			System.out.println("Warning: username contains without : ----");
		}
		return null; // Failed authentication, return null
	}
// End of authenticate method

	protected Principal getPrincipal(String username) {
		// The credential equals the user name, and the role is normal as in authenticate.
		ArrayList roles = new ArrayList();
		roles.add("normal");
		return new GenericPrincipal(username, username, roles);
	}

	protected String getPassword(String username) {
		return null;
	}

	protected String getName() {
		return "MultiTenantAuth";
	}

	private static void debugOut(String str) {
		if (debug) {
			System.out.println("MultiTenantAuth: " + str);
		}
	}

	public void setErrorMessageForUser(String username, String message) {
		AuthUtil.setErrorMessageForUser(username, message);
	}

	@Override
	public void setExtendedStatus(String username, HttpServletRequest request, HttpServletResponse response) {
		// This method and setErrorMessageForUser just forward to AuthUtil, keyed by the login
		// name.
		AuthUtil.setExtendedStatus(username, request, response);
	}
}
