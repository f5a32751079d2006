/*
 * Declares how tokens and user ids are stored, looked up, removed and reset, each call scoped by
 * an int role; implementations choose the storage and the lookup results.
 */
package com.rennero.raymedi.mauth.util;

public interface TokenPersistenceInterface {
	public void persistToken(String tokeId, String userId, int role);
	public void persistToken(String tokenId, int role);
    public void removeToken(String tokeId, int role);
    public void resetToken(String tokenId, int role);
    public String getTokenId(String tokenId, int role);
    public String getUserId(String userId, int role);
    public String getUserId(String userId);
    public String getRoleId(String userId, int role);
}
