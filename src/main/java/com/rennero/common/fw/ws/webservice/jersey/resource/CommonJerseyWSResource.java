/*
 * Serves a REST resource that maps a requested method name either to a configured SQL query or to
 * a class invoked by reflection, and returns the result as JSON or XML. Each request looks the
 * name up in the static CommWSMethodLoadServlet.wsmethodInfo map, which must already be filled
 * when a request arrives. Its entry supplies a calling type, SQL text, connection name, class name
 * and method name. Calling type "1" escapes the text values of the JSON request parameters,
 * substitutes them into the SQL through a macro helper, runs it and serialises the rows. Calling
 * type "2" creates the class, sets its public wsparam field and calls a no-argument method, while
 * the name "sample" skips both and returns a fixed map.
 */
package com.rennero.common.fw.ws.webservice.jersey.resource;

import com.rennero.common.fw.io.util.CommOutboundUtil;
import com.rennero.common.fw.ws.servlet.CommWSMethodLoadServlet;
import com.rennero.common.fw.ws.template.CommonWSInterface;
import com.rennero.raymedi.common.util.CommonAjaxUtil;
import com.rennero.raymedi.common.util.ConnectionUtil;
import com.rennero.raymedi.common.util.DatabaseUtil;
import com.rennero.raymedi.common.util.JSONUtil;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The two JSON endpoints share executeMethod, while the XML endpoint repeats the same dispatch
 * inline with its own error handling.
 */
@Path("/hqwebservice")
public class CommonJerseyWSResource {

    /**
     * Static so that the static helpers parseParams, escapeParams and queryJson can log; the
     * logger is named by the literal string shown, not by the class object.
     */
    private static final Logger logger = Logger.getLogger("CommonJerseyWSResource.class");

    /**
     * This method used to get JSON response
     *
     * @param methodName : Method name
     * @param params     : It contain query param in JSON format
     * @return JSON string
     */
    @GET
    @Path("executejson")
    @Produces("application/json")
    public String execute(@QueryParam("method") @DefaultValue("sample") String methodName,
            @QueryParam("param") String params) {
        // GET variant: both the name and the parameters come from the query string, e.g.
        // method=getList&param={"id":"5"}; with no method given, the default "sample" returns the
        // fixed map.
        return executeMethod(methodName, params);
    }

    /**
     * This method used to get JSON response, the method name taken from the path and
     * the params from the request body
     *
     * @param methodName : Method name
     * @param params     : It contain query param in JSON format
     * @return JSON string
     */
    @POST
    @Path("executejson/{method}")
    @Produces("application/json")
    public String executeJson(@PathParam("method") String methodName, String params) {
        // POST variant: the name comes from the path and the whole raw request body is used as the
        // JSON parameter string, so an empty body yields an empty parameter map.
        return executeMethod(methodName, params);
    }

    /**
     * Returns "" in several cases: when any exception escapes (bad JSON, query failure, reflection
     * failure), when the calling type is neither "1" nor "2", or when type "1" has no SQL. Only an
     * unknown method name or a class that does not implement CommonWSInterface produces an
     * explanatory JSON body.
     */
    private String executeMethod(String methodName, String params) {
        String response = "";
        HashMap wsmethodMap = null;
        HashMap param = null;
        long startTime = new Date().getTime();
        logger.log(Level.INFO, "Start Time :---> : " + startTime);
        logger.log(Level.INFO, "Common Webservice Framework Method Name : " + methodName + "param values : " + params);

        try {
            if ("sample".equals(methodName)) {
                logger.log(Level.INFO, "Sample signature is invoked");
                HashMap sampleMap = new HashMap();
                sampleMap.put("AppName", "RayMediHQ - Jersey");
                sampleMap.put("ModuleName", "RayMediHQ - Framework");
                sampleMap.put("SubmoduleName", "RayMediHQ - Framework - Webservices");
                JSONObject sampleRequest = CommonAjaxUtil.getJSONObject(sampleMap);
                response = sampleRequest.toString();
                logger.log(Level.INFO, "Sample signature response : " + response);
            } else {
                // Each configured entry is read as a HashMap with the upper-case keys below; a
                // missing key reads as null.
                wsmethodMap = (HashMap) CommWSMethodLoadServlet.wsmethodInfo.get(methodName);
                logger.log(Level.INFO, "WSMethod Information : " + wsmethodMap);
                if (wsmethodMap != null) {
                    String callingType = (String) wsmethodMap.get("CALLING_TYPE");
                    String querySQL = (String) wsmethodMap.get("SQL_QUERY");
                    String conName = (String) wsmethodMap.get("CONN_NAME");
                    String qualifiedName = (String) wsmethodMap.get("CLASS_NAME");
                    String methodeName = (String) wsmethodMap.get("METHOD_NAME");

                    // Parsed before branching so both calling types see the same map; a malformed
                    // JSON string throws JSONException here and the request ends with an empty
                    // response.
                    param = parseParams(params);

                    // Compared case-insensitively here but with equals in fetch; for the digit
                    // codes the result is the same.
                    if ("1".equalsIgnoreCase(callingType)) {
                        if (querySQL != null && !"".equals(querySQL)) {
                            response = queryJson(conName, querySQL, param);
                        }
                    } else if ("2".equalsIgnoreCase(callingType)) {
                        logger.log(Level.INFO, "Class name : " + qualifiedName);
                        // Class.forName followed by newInstance needs a public no-argument
                        // constructor; a fresh instance per request keeps the wsparam value set
                        // below from being shared between calls.
                        Class theClass = Class.forName(qualifiedName);
                        Object theClassInstance = theClass.newInstance();
                        // A null parameter-types array selects the no-argument method; if it is
                        // missing, NoSuchMethodException is thrown before the interface check
                        // runs, so that case ends in "" rather than the error message.
                        Method m = theClass.getMethod(methodeName, null);
                        logger.log(Level.INFO, "Invoked methode name : " + methodeName);
                        if (theClassInstance instanceof CommonWSInterface) {
                            // getField finds only public fields, inherited ones included; the
                            // field must be set before invoke because the target method reads its
                            // input from it.
                            Field wsParamMap = theClass.getField("wsparam");
                            wsParamMap.set(theClassInstance, param);
                            // This path needs the invoked method to return a HashMap; any other
                            // return type fails the cast and is caught below.
                            HashMap resultSetHashMap = (HashMap) m.invoke(theClassInstance, null);
                            JSONObject res = CommonAjaxUtil.getJSONObject(resultSetHashMap);
                            response = res.toString();
                        } else {
                            logger.log(Level.INFO, "==========This is not the valid class type for WebserviceFWInterface Impl=============");
                            return "{\"Exception\":\"==========This is not the valid class type for WebserviceFWInterface Impl=============\"}";
                        }
                    }

                    logger.log(Level.INFO, methodName + " signature response is :\n" + response);
                } else {
                    response = "{\"" + methodName + "\": \"invalid signature to invoke.\"}";
                    logger.log(Level.SEVERE, response);
                }
            }
            // Timing is logged only when no exception occurred; the catch path skips it.
            long endTime = new Date().getTime();
            logger.log(Level.INFO, "End Time \t:  " + endTime);
            logger.log(Level.INFO, "Response in  :  " + (endTime - startTime) + " ms");
        } catch (Exception ex) {
            logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
        return response;
    }

    /**
     * This method used to get xml response
     *
     * @param methodName : Method name
     * @param params     : It contain query param in JSON format
     * @return XML string
     */
    @GET
    @Path("fetchXML")
    @Produces("application/xml")
    public String fetch(@QueryParam("method") @DefaultValue("sample") String methodName,
            @QueryParam("param") String params) {

        // XML counterpart of executeMethod: parameters are parsed here only for calling type "2",
        // because queryXml parses the raw string itself, and reflection failures become an error
        // element instead of an empty string.
        HashMap param = null;
        String response = "";
        long startTime = new Date().getTime();
        logger.log(Level.INFO, "Start Time :---> : " + startTime);
        logger.log(Level.INFO, "Common Webservice Framework Method Name : " + methodName + "param values : " + params);
        // The sample branch builds the same JSON text as executeMethod.
        if ("sample".equals(methodName)) {
            logger.log(Level.INFO, "Sample signature is invoked");
            HashMap sampleMap = new HashMap();
            sampleMap.put("AppName", "RayMediHQ - Jersey");
            sampleMap.put("ModuleName", "RayMediHQ - Framework");
            sampleMap.put("SubmoduleName", "RayMediHQ - Framework - Webservices");
            JSONObject sampleRequest = CommonAjaxUtil.getJSONObject(sampleMap);
            response = sampleRequest.toString();
            logger.log(Level.INFO, "Sample signature response : " + response);
        } else {
            HashMap wsmethodMap = (HashMap) CommWSMethodLoadServlet.wsmethodInfo.get(methodName);
            logger.log(Level.INFO, "WSMethod Information : " + wsmethodMap);
            if (wsmethodMap != null) {
                String callingType = (String) wsmethodMap.get("CALLING_TYPE");
                String querySQL = (String) wsmethodMap.get("SQL_QUERY");
                String conName = (String) wsmethodMap.get("CONN_NAME");
                String qualifiedName = (String) wsmethodMap.get("CLASS_NAME");
                String methodeName = (String) wsmethodMap.get("METHOD_NAME");

                if ("1".equals(callingType)) {
                    if (querySQL != null && !"".equals(querySQL)) {
                        // The raw parameter string is passed on; queryXml parses and escapes it
                        // itself.
                        response = queryXml(conName, querySQL, params);
                    }
                } else if ("2".equals(callingType)) {
                    try {
                        logger.log(Level.INFO, "Class name : " + qualifiedName);
                        Class theClass = Class.forName(qualifiedName);
                        Object theClassInstance = theClass.newInstance();
                        Method m = theClass.getMethod(methodeName, null);
                        logger.log(Level.INFO, "Invoked methode name : " + methodeName);
                        if (theClassInstance instanceof CommonWSInterface) {
                            param = parseParams(params);
                            Field methodParam = theClass.getField("wsparam");
                            methodParam.set(theClassInstance, param);
                            // Here the invoked method must return the finished XML as a String
                            // rather than a map.
                            response = (String) m.invoke(theClassInstance, null);
                        } else {
                            logger.log(Level.INFO, "==========This is not the valid class type for WebserviceFWInterface Impl=============");
                            return "<error>==========This is not the valid class type for WebserviceFWInterface Impl=============</error>";
                        }
                    } catch (Exception e) {
                        logger.log(Level.SEVERE, e.getMessage(), e);
                        // Any reflection or invocation failure becomes an error element carrying
                        // the exception message, so the caller gets a body rather than an empty
                        // string.
                        response = "<error> Exception " + e.getMessage() + " \n while generating xml </error>";
                    }
                }

                String res = (response != null && response.length() > 100) ? (response.substring(0, 100) + " ... size:(" + response.length() + ")") : "";
                logger.log(Level.INFO, methodName + " signature response is :\n" + response);
            } else {
                // Unknown method names get an XML error element instead of the JSON message used
                // by executeMethod.
                response = "<error>Invalid parameter/parameter not provided</error>";
                logger.log(Level.SEVERE, response);
            }
        }
        long endTime = new Date().getTime();
        logger.log(Level.INFO, "End Time \t:  " + endTime);
        logger.log(Level.INFO, "Response in  :  " + (endTime - startTime) + " ms");
        return response;
    }

    /**
     * @param params
     * @return parameter map
     * @throws JSONException
     */
    private static HashMap parseParams(String params) throws JSONException {
        // Null or empty input gives an empty map rather than null, so escapeParams and the
        // reflective targets can iterate it without null checks; otherwise the text must be a JSON
        // object such as {"id":"5"}, converted through JSONUtil.
        HashMap paramMap = null;
        if (params != null && params.length() > 0) {
            paramMap = JSONUtil.getHashMap(new JSONObject(params));
        } else {
            paramMap = new HashMap();
        }
        logger.log(Level.INFO, "Params : " + paramMap);
        logger.log(Level.INFO, "Params size : " + paramMap.size());
        return paramMap;
    }

    /**
     * @param params
     * @return copy of the parameter map with text values escaped for the database
     */
    private static HashMap escapeParams(HashMap params) {
        // Builds a new map so the caller's parameters stay unescaped; only String values go
        // through ConnectionUtil.getEscapeString. For example, with {"id":5,"name":"x"} the id
        // stays the number 5 and only the name is escaped.
        HashMap escaped = new HashMap();
        for (Object key : params.keySet()) {
            Object value = params.get(key);
            escaped.put(key, value instanceof String ? ConnectionUtil.getEscapeString((String) value) : value);
        }
        return escaped;
    }

    /**
     * @param connName
     * @param sqlQuery
     * @param params
     * @return query result as XML string, or an error element on failure
     */
    private String queryXml(String connName, String sqlQuery, String params) {

        // Any Exception, from parser setup through the query to serialisation, is caught at the
        // end and replaced by a fixed error element, so callers receive a string instead of an
        // exception.
        String xmlData = "";
        try {

            DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
            TransformerFactory tf = TransformerFactory.newInstance();
            Transformer transformer = tf.newTransformer();
            Connection conn = null;
            HashMap paramMap = null;

            try {
                // A null or empty name falls back to the default connection; "".equals(null) is
                // false, so a null name still reaches the second check and takes the default
                // branch.
                if (!"".equals(connName) && connName != null) {
                    conn = ConnectionUtil.getConnection(connName);
                    logger.log(Level.INFO, "Data Base Connection Name : " + connName);
                } else {
                    conn = ConnectionUtil.getConnection();
                }

                logger.log(Level.INFO, "Query set values : " + sqlQuery);
                paramMap = parseParams(params);
                // Parameters are escaped first and then substituted into the SQL text by the macro
                // helper; the resulting string is what gets executed, so values are filled in
                // textually rather than bound.
                sqlQuery = CommOutboundUtil.getStringUsingMacro(sqlQuery, escapeParams(paramMap));
                logger.log(Level.INFO, "Query after set param values : " + sqlQuery);

                // root elements
                Document doc = docBuilder.newDocument();
                ResultSet rs = null;
                try {
                    rs = DatabaseUtil.getResultSet(conn, sqlQuery);

                    ResultSetMetaData metaData = rs.getMetaData();
                    int columnCount = metaData.getColumnCount();

                    // Output shape: a Results root with one Row per record and one child per
                    // column, named after the column. For example, ID=5 and NAME=null give
                    // <Row><ID>5</ID><NAME/></Row>, and an empty result gives just the root. A
                    // column name that is not a valid XML name makes createElement throw, which
                    // ends in the error element.
                    Element rootElement = doc.createElement("Results");
                    doc.appendChild(rootElement);
                    while (rs.next()) {
                        Element rowElement = doc.createElement("Row");
                        rootElement.appendChild(rowElement);
                        // JDBC column indexes start at 1, hence the inclusive upper bound.
                        for (int columnIndex = 1; columnIndex <= columnCount; columnIndex++) {
                            String columnName = metaData.getColumnName(columnIndex);
                            Object value = rs.getObject(columnIndex);

                            Element node = doc.createElement(columnName);
                            if (value != null) {
                                node.appendChild(doc.createTextNode(value.toString()));
                            }
                            rowElement.appendChild(node);
                        }
                    }

                    ByteArrayOutputStream bo = new ByteArrayOutputStream();
                    try {
                        StreamResult xmlOutput = new StreamResult(bo);
                        transformer.transform(new DOMSource(doc), xmlOutput);
                        // The bytes are decoded with the platform default charset.
                        xmlData = new String(bo.toByteArray());
                    } finally {
                        // Closing runs innermost first: stream, then result set, then connection,
                        // each only when non-null, so a failure at any stage still releases what
                        // was opened. The singletonList(...).get(0) wrapper yields the same
                        // reference for the null test.
                        if (Collections.singletonList(bo).get(0) != null) {
                            bo.close();
                        }
                    }


                } finally {
                    if (Collections.singletonList(rs).get(0) != null) {
                        rs.close();
                    }
                }
            } finally {
                if (Collections.singletonList(conn).get(0) != null) {
                    conn.close();
                }
            }

        } catch (Exception ex) {
            logger.log(Level.SEVERE, ex.getMessage(), ex);
            xmlData = "<error>Unexpected Exception in getQueryData method</error>";
        }
        return xmlData;
    }

    /**
     * @param connName
     * @param sqlQuery
     * @param param
     * @return query result as JSON string
     * @throws Exception
     */
    private static String queryJson(String connName, String sqlQuery, HashMap param) throws Exception {
        // Uses the same connection selection and parameter escaping as queryXml, but DatabaseUtil
        // returns the rows as a map and exceptions go back to executeMethod instead of becoming an
        // error string.
        Connection conn = null;
        HashMap rsmap = null;
        try {
            if (!"".equals(connName) && connName != null) {
                conn = ConnectionUtil.getConnection(connName);
                logger.log(Level.INFO, "Data Base Connection Name : " + connName);
            } else {
                conn = ConnectionUtil.getConnection();
            }

            logger.log(Level.INFO, "Query set values : " + sqlQuery);
            sqlQuery = CommOutboundUtil.getStringUsingMacro(sqlQuery, escapeParams(param));
            logger.log(Level.INFO, "Query after set param values : " + sqlQuery);
            rsmap = DatabaseUtil.getResultSetHashMap(conn, sqlQuery);
            logger.log(Level.INFO, "result set values : " + rsmap);
            // These two entries are removed before conversion so they do not appear in the JSON
            // response.
            rsmap.remove("columnType");
            rsmap.remove("columnTypeIds");
            logger.log(Level.INFO, "values after removed: " + rsmap);
            JSONObject result = JSONUtil.getJSONObject(rsmap);
            return result.toString();

        } catch (Exception ex) {
            // The original exception is passed on unchanged, and the finally block still closes
            // the connection while it propagates.
            throw ex;
        } finally {
            if (Collections.singletonList(conn).get(0) != null) {
                conn.close();
            }

        }
    }
}
