package com.rennero.raymedi.common.mfw.server;

import java.sql.Connection;
import java.util.Map;

/**
 * Writes the audit of a master save (save type AUD); the class is named by
 * the save query's AUD_CLASS.
 *
 * @return false when the audit could not be written
 */
public interface MFWAuditInterface {

	public boolean saveAudDetail(Connection connection, Map clientData, Map savedata,
			Map result, String query, String replList, String commaFields,
			String quotesFields, String quotesFieldsDesc, String sqlFields, String oper)
			throws Exception;
}
