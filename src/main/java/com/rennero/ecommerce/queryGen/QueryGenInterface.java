package com.rennero.ecommerce.queryGen;

/** The e-commerce item queries of one database product. */
public interface QueryGenInterface {

	String getQuery(String isLocationSpec);

	String getCountQuery(String isLocationSpec);

	String getGroupBy();

	String getTimeStampValue(String timeStamp);

	String getLogQuery();

	String getCustomerIdQuery();
}
