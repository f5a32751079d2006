/*
 * Reads every row of SLA_OUTLETS once, when the container initialises the servlet, and fills the
 * shared static map slaOutlets with one EcomOutlet per outlet, keyed by OUTLET_ID. Other code then
 * reads that map; nothing in this class refills or clears it after start-up.
 */
package com.rennero.raymedi.webreporter.servlet;

import com.rennero.ecommerce.model.EcomOutlet;
import com.rennero.raymedi.common.util.ConnectionUtil;
import com.rennero.raymedi.common.util.DatabaseUtil;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Map;
import java.util.LinkedHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

/**
 * Loads at start-up the outlets of the stock look-up (table SLA_OUTLETS): outlet id -> outlet name,
 * the address of the outlet's own server and its customer id.
 */
public class InitWebReporterServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	/**
	 * The logger is named by the literal text "InitWebReporterServlet.class", not by the class's
	 * real name.
	 */
	private static final Logger LOG = Logger.getLogger("InitWebReporterServlet.class");

	/**
	 * A LinkedHashMap keeps insertion order, so iteration follows the query's ORDER BY OUTLET_ID.
	 */
	public static final Map<String, EcomOutlet> slaOutlets = new LinkedHashMap<String, EcomOutlet>();

	@Override
	public void init() throws ServletException {
		Connection con = null;
		ResultSet rs = null;
		try {
			con = ConnectionUtil.getConnection();
			// Sorting in SQL is what gives the map its order; the map itself does not sort.
			rs = DatabaseUtil.getResultSet(con,
					"select OUTLET_ID, OUTLET_NAME, DOMAIN_URL, CUSTOMER_ID from SLA_OUTLETS order by OUTLET_ID");
			while (rs.next()) {
				EcomOutlet outlet = new EcomOutlet();
				outlet.setOutletName(rs.getString("OUTLET_NAME"));
				outlet.setDomainUrl(rs.getString("DOMAIN_URL"));
				outlet.setCustomerId(rs.getString("CUSTOMER_ID"));
				// A repeated OUTLET_ID replaces the earlier outlet under the same key.
				slaOutlets.put(rs.getString("OUTLET_ID"), outlet);
			}
			LOG.log(Level.INFO, "Stock look-up outlets loaded: " + slaOutlets.keySet());
		} catch (Exception e) {
			LOG.log(Level.SEVERE, "Exception while loading the stock look-up outlets", e);
		} finally {
			DatabaseUtil.closeStatement(rs);
			DatabaseUtil.closeConnection(con);
		}
	}
}
