/*
 * Stands in for the parameter list SQL Server keeps for a stored procedure: the names (and OUT marks) of the
 * parameters of a stand-in procedure method, after its Connection argument, e.g.
 * {@code @Params({"empid", "client_uid", "OUT updateStatus", "OUT RefNo"})}. Callers that look procedures up by
 * name (Spring's SimpleJdbcCall) read them through {@link StandInDataSourceFactory}.
 */
package mssql;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Params {

    String[] value();
}
