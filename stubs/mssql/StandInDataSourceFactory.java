/*
 * Stands in for what a SQL Server JDBC DataSource tells its callers, on top of the H2 stand-in (a Tomcat JNDI
 * factory: {@code factory="mssql.StandInDataSourceFactory"} on the Resource; the pool itself is Tomcat's DBCP):
 * <ul>
 * <li>the product name "Microsoft SQL Server", so the program (ConnectionUtil) and Spring take their SQL Server ways,
 * and names kept in mixed case, as SQL Server keeps them;</li>
 * <li>the parameters of a stored procedure (getProcedureColumns) from the {@link Params} of its stand-in method;</li>
 * <li>column aliases in single quotes ({@code AS 'name'}), which SQL Server takes, quoted in double quotes for H2;</li>
 * <li>the other T-SQL forms of the callers' statements (prepared or plain) that H2 lacks, rewritten by {@link TSql};</li>
 * <li>a procedure run by executeUpdate ({@code Exec ...} in a plain statement) gives its update count, as SQL Server
 * does, where H2 refuses an update of a call that answers with a result set;</li>
 * <li>a call with OUT parameters reports no result sets, as SQL Server does: H2 hands OUT values over in a
 * result set, which callers like Spring's SimpleJdbcCall would otherwise read and close first.</li>
 * </ul>
 */
package mssql;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;
import java.util.Hashtable;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.spi.ObjectFactory;
import javax.sql.DataSource;

import org.apache.tomcat.dbcp.dbcp2.BasicDataSourceFactory;
import org.h2.tools.Server;
import org.h2.tools.SimpleResultSet;

public class StandInDataSourceFactory implements ObjectFactory {

    public static final String PRODUCT_NAME = "Microsoft SQL Server";

    /** H2's TCP server on the port of the system property rpos.h2.port (default 9092), for this machine only. */
    private static boolean tcpServerStarted;

    @Override
    public Object getObjectInstance(Object obj, Name name, Context nameCtx, Hashtable<?, ?> environment) throws Exception {
        startTcpServer();
        final DataSource pool = (DataSource) new BasicDataSourceFactory().getObjectInstance(obj, name, nameCtx, environment);
        return proxy(DataSource.class, pool, new Handler(pool) {
            @Override
            Object call(Method m, Object[] args) throws Throwable {
                Object result = invoke(m, args);
                return result instanceof Connection ? connection((Connection) result) : result;
            }
        });
    }

    /**
     * Lets other programs (H2's Shell) reach the database of this JVM while the app runs:
     * jdbc:h2:tcp://localhost:&lt;port&gt;/&lt;rpos.h2.db&gt;. A port in use leaves the app without it.
     */
    static synchronized void startTcpServer() {
        if (tcpServerStarted) {
            return;
        }
        tcpServerStarted = true;
        Logger logger = Logger.getLogger(StandInDataSourceFactory.class.getName());
        try {
            logger.info(Server.createTcpServer("-tcpPort", Integer.getInteger("rpos.h2.port", 9092).toString(), "-ifExists", "-tcpDaemon").start().getStatus());
        } catch (Exception e) {
            logger.log(Level.WARNING, "No H2 TCP server: " + e.getMessage());
        }
    }

    static Connection connection(final Connection con) {
        return proxy(Connection.class, con, new Handler(con) {
            @Override
            Object call(Method m, Object[] args) throws Throwable {
                if (m.getName().startsWith("prepare") && args != null && args[0] instanceof String) {
                    args[0] = TSql.toH2(quotedAliases((String) args[0]));
                }
                Object result = invoke(m, args);
                if (result instanceof DatabaseMetaData) {
                    return metaData((DatabaseMetaData) result, con);
                }
                if (result instanceof CallableStatement) {
                    return callable((CallableStatement) result);
                }
                if ("createStatement".equals(m.getName())) {
                    return statement((Statement) result);
                }
                return result;
            }
        });
    }

    static Statement statement(final Statement st) {
        return proxy(Statement.class, st, new Handler(st) {
            @Override
            Object call(Method m, Object[] args) throws Throwable {
                if ((m.getName().startsWith("execute") || "addBatch".equals(m.getName())) && args != null && args[0] instanceof String) {
                    args[0] = TSql.toH2(quotedAliases((String) args[0]));
                    if (m.getName().endsWith("Update") && ((String) args[0]).startsWith("CALL ")) {
                        st.execute((String) args[0]);
                        int count = Math.max(st.getUpdateCount(), 0);
                        return m.getReturnType() == long.class ? (Object) (long) count : (Object) count;
                    }
                }
                return invoke(m, args);
            }
        });
    }

    /** SQL Server takes a column alias in single quotes ({@code AS 'name'}); H2 wants it in double quotes. */
    static String quotedAliases(String sql) {
        return sql.replaceAll("(?i)\\bAS\\s+'([A-Za-z_][A-Za-z0-9_]*)'", "AS \"$1\"");
    }

    static DatabaseMetaData metaData(final DatabaseMetaData meta, final Connection con) {
        return proxy(DatabaseMetaData.class, meta, new Handler(meta) {
            @Override
            Object call(Method m, Object[] args) throws Throwable {
                if ("getDatabaseProductName".equals(m.getName())) {
                    return PRODUCT_NAME;
                }
                if ("storesUpperCaseIdentifiers".equals(m.getName()) || "storesLowerCaseIdentifiers".equals(m.getName())) {
                    return false;
                }
                if ("storesMixedCaseIdentifiers".equals(m.getName())) {
                    return true;
                }
                if ("getConnection".equals(m.getName())) {
                    return connection(con);
                }
                if ("getProcedureColumns".equals(m.getName())) {
                    return procedureColumns(con, (String) args[2]);
                }
                return invoke(m, args);
            }
        });
    }

    static CallableStatement callable(final CallableStatement cs) {
        return proxy(CallableStatement.class, cs, new Handler(cs) {
            private boolean outParameters;

            @Override
            Object call(Method m, Object[] args) throws Throwable {
                if ("registerOutParameter".equals(m.getName())) {
                    outParameters = true;
                }
                Object result = invoke(m, args);
                if ("execute".equals(m.getName()) && (args == null || args.length == 0) && outParameters) {
                    return false;
                }
                return result;
            }
        });
    }

    /** The parameters of the stand-in procedure, as SQL Server's getProcedureColumns lists them. */
    static ResultSet procedureColumns(Connection con, String procedure) throws Exception {
        SimpleResultSet rs = new SimpleResultSet();
        for (String column : new String[] {"PROCEDURE_CAT", "PROCEDURE_SCHEM", "PROCEDURE_NAME", "COLUMN_NAME"}) {
            rs.addColumn(column, Types.VARCHAR, 0, 0);
        }
        rs.addColumn("COLUMN_TYPE", Types.SMALLINT, 0, 0);
        rs.addColumn("DATA_TYPE", Types.INTEGER, 0, 0);
        rs.addColumn("TYPE_NAME", Types.VARCHAR, 0, 0);
        rs.addColumn("NULLABLE", Types.SMALLINT, 0, 0);
        List<Object[]> routines = Procedures.rows(con, "select ROUTINE_CATALOG, ROUTINE_SCHEMA, ROUTINE_NAME, EXTERNAL_NAME"
                + " from INFORMATION_SCHEMA.ROUTINES where upper(ROUTINE_NAME) = upper(?) and EXTERNAL_NAME is not null", procedure);
        if (routines.isEmpty()) {
            return rs;
        }
        Object[] routine = routines.get(0);
        String javaName = (String) routine[3];
        String javaClass = javaName.substring(0, javaName.lastIndexOf('.'));
        String javaMethod = javaName.substring(javaName.lastIndexOf('.') + 1);
        for (Method method : Class.forName(javaClass).getMethods()) {
            Params params = method.getAnnotation(Params.class);
            if (!method.getName().equals(javaMethod) || params == null
                    || method.getParameterTypes().length != params.value().length + 1) {
                continue;
            }
            for (int i = 0; i < params.value().length; i++) {
                String param = params.value()[i].trim();
                boolean out = param.startsWith("OUT ");
                Class<?> type = method.getParameterTypes()[i + 1];
                int sqlType = type == String.class ? Types.VARCHAR : type == Integer.class || type == int.class ? Types.INTEGER
                        : type == Long.class || type == long.class ? Types.BIGINT : type == BigDecimal.class ? Types.DECIMAL
                        : type == Double.class || type == double.class ? Types.DOUBLE : type == java.sql.Date.class ? Types.DATE
                        : type == java.sql.Timestamp.class ? Types.TIMESTAMP : Types.OTHER;
                rs.addRow(routine[0], routine[1], routine[2], "@" + (out ? param.substring(4).trim() : param),
                        out ? DatabaseMetaData.procedureColumnOut : DatabaseMetaData.procedureColumnIn, sqlType,
                        type.getSimpleName(), DatabaseMetaData.procedureNullable);
            }
            break;
        }
        return rs;
    }

    @SuppressWarnings("unchecked")
    static <T> T proxy(Class<T> type, Object target, Handler handler) {
        return (T) Proxy.newProxyInstance(StandInDataSourceFactory.class.getClassLoader(), new Class<?>[] {type}, handler);
    }

    abstract static class Handler implements InvocationHandler {
        private final Object target;

        Handler(Object target) {
            this.target = target;
        }

        abstract Object call(Method m, Object[] args) throws Throwable;

        Object invoke(Method m, Object[] args) throws Throwable {
            try {
                return m.invoke(target, args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        }

        @Override
        public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
            if ("unwrap".equals(m.getName()) || "isWrapperFor".equals(m.getName())) {
                return invoke(m, args);
            }
            return call(m, args);
        }
    }
}
