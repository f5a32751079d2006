/*
 * Wraps an incoming servlet request and, once init() has run, exposes the parsed pieces that API
 * handlers read: the resource, paging, search terms, field list, raw record data and the handler
 * class picked by HTTP method. The version, HTTP method, resource name and tenant come from
 * request attributes set before this wrapper is used, while paging, search and data context come
 * from query parameters. Every parsed field is filled inside init(), so until it runs the getters
 * return defaults or null. The array and search-map getters return new containers rather than the
 * fields themselves.
 */
package com.rennero.smart.api.core;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectReader;
import com.rennero.smart.api.metamodel.InvalidRequestDataException;
import com.rennero.smart.api.metamodel.Resource;
import com.rennero.smart.api.multitenant.Tenant;
import com.rennero.smart.api.util.APIErrorCodes;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.apache.commons.lang.StringUtils;
import org.javalite.common.Inflector;
import org.joda.time.DateTimeZone;

public class APIRequest extends HttpServletRequestWrapper {

    private static final Logger LOGGER = Logger.getLogger("APIRequest.class");

    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    /**
     * Default only; init() replaces it with the API_VERSION attribute.
     */
    private String apiVersion = "v1";
    private String[] pathSegments;
    private String resourceName;
    private String[] resourceParams;
    private Map<String, List<String>> searchParams = new HashMap<>();
    /**
     * The page and limit defaults stay in effect for non-GET requests, because only the GET branch
     * of init() parses them.
     */
    private int page = 1;
    private int limit = 50;
    private String orderBy;
    private String[] fields;
    private String alias;
    private Resource resource;
    private String requestHandlerClass, requestHandlerMethod;
    private String method;
    private String dataContext;
    private String companyDataContext;
    private Object rawData;
    private boolean debug = false;
    /**
     * Set only when the body carried the plural resource key, meaning a list of records.
     */
    private boolean bulkOperation;

	private Tenant tenant = null;


	public APIRequest(HttpServletRequest request)  {
        super(request);
    }

    /**
     * Throws InvalidRequestDataException when the resource cannot be found, when the body has
     * neither resource key, or when the JSON is malformed or not an object.
     */
    public void init() throws IOException, InvalidRequestDataException {

		setDebugParams();
		HttpServletRequest httpServletRequest = getHttpServletRequest();
		final String pathInfo = (String)httpServletRequest.getAttribute("PATH_INFO");
		pathSegments = pathInfo.substring(1).split("/");
		// Keeps the path after the version segment, for example "/v2/orders/15" splits on "v2/"
		// into ["/", "orders/15"], and element 1 gives ["orders", "15"]; the path must contain
		// such a segment.
		pathSegments = pathInfo.split("v(\\d+)/")[1].split("/");

		apiVersion = (String)httpServletRequest.getAttribute("API_VERSION");
		method = (String)httpServletRequest.getAttribute("HTTP_METHOD");
		resourceName = (String)httpServletRequest.getAttribute("API_RESOURCE");
		resource = APIResource.getResource(apiVersion, resourceName,this);

		if(resource==null){
		    LOGGER.log(Level.SEVERE,
					"Exception while setting resource for request - " + getPathInfo());
		    throw new InvalidRequestDataException(APIErrorCodes.Errors.INVALID_REQUEST_DATA);
		}
		// With ["orders", "15"] this gives ["15"]; a bare "orders" leaves resourceParams null,
		// which getResourceId() and isSearchById() treat as no id.
		if (pathSegments.length > 1) {
			resourceParams =
					Arrays.copyOfRange(pathSegments, 1, pathSegments.length);
		}

		dataContext = getParameter("dataContext");

		if (getAttribute("TENANT") != null) {
			tenant = (Tenant)getAttribute("TENANT");
		}
		alias = getParameter("alias");
		// An empty alias parameter falls back to the alias defined on the resource.
		if(StringUtils.isEmpty(alias)){
			alias = getResource().getAlias();
		}
		companyDataContext = getParameter("companyDataContext");

		if ("GET".equalsIgnoreCase(method)) {
			parsePage();
			parseLimit();
			orderBy = getParameter("order");
			parseSearchParams();
			String fs = getParameter("fields");
			if (!StringUtils.isEmpty(fs)) {
				// Split without trimming, so "id, name" yields "id" and " name".
				fields = fs.split(",");
			}
		} else if ("POST".equalsIgnoreCase(method) || "PUT".equalsIgnoreCase(method)) {
			// The body key is based on the resource alias when it has one, otherwise on its id.
			String resId = StringUtils.isEmpty(this.resource.getAlias()) ? this.resource.getId() : this.resource.getAlias();
			try {
				ObjectReader myObjectReader = OBJECT_MAPPER.reader(Map.class);
				Map<String, Object> data = (Map<String, Object>)myObjectReader.readValue(getInputStream());
				// a singular key carries one record, the plural key a list of records
				this.rawData = data.get(Inflector.singularize(resId));
				if (this.rawData == null) {
					this.rawData = data.get(resId);
					if (this.rawData == null) {
						throw new InvalidRequestDataException(APIErrorCodes.Errors.INVALID_REQUEST_DATA);
					}else{
						this.bulkOperation = true;
					}
				}
            } catch(ClassCastException ex){
                // A ClassCastException is reported to the client as JSON_OBJECT_EXPECTED rather
                // than as invalid JSON.
                APIErrorCodes.Errors errorMsg = APIErrorCodes.Errors.JSON_OBJECT_EXPECTED;
                LOGGER.log(Level.INFO,
                        "ClassCastException while setting data - " + getPathInfo(),ex);
                throw new InvalidRequestDataException(errorMsg,ex);
            } catch(JsonParseException ex){
                LOGGER.log(Level.INFO,
                        "JsonParseException while setting data - " + getPathInfo(),ex);
                throw new InvalidRequestDataException(APIErrorCodes.Errors.INVALID_JSON, ex);
			} catch (JsonMappingException ex) {
                APIErrorCodes.Errors apiErrorMsg = APIErrorCodes.Errors.INVALID_REQUEST_DATA;
			    LOGGER.log(Level.INFO,
						"JsonMappingException while setting data - " + getPathInfo(), ex);
				throw new InvalidRequestDataException(apiErrorMsg, ex);
			}
		}

		// Only the handler class depends on the method, and a method other than GET, POST, PUT or
		// DELETE leaves it null.
		requestHandlerMethod = "processRequest";
        if ("GET".equalsIgnoreCase(method)) {
            this.requestHandlerClass = this.resource.getReadHandler();
        } else if ("POST".equalsIgnoreCase(method)) {
            this.requestHandlerClass = this.resource.getCreateHandler();
        } else if ("PUT".equalsIgnoreCase(method)) {
            this.requestHandlerClass = this.resource.getUpdateHandler();
        } else if ("DELETE".equalsIgnoreCase(method)) {
            this.requestHandlerClass = this.resource.getDeleteHandler();
        }
	}

    public HttpServletRequest getHttpServletRequest() {
		return (HttpServletRequest) super.getRequest();
	}

	public String getAlias() {
		return this.alias;
	}


	// comma separated terms are ANDed; terms joined by '|' are ORed
	private void parseSearchParams() {
		// For q="a,b|c,d" this stores AND [a, d] and OR [b, c]; all OR terms go into one list
		// whichever comma group they came from, and a key is added only when its list is
		// non-empty.
		String q = getParameter("q");
		List<String> andSearchParams = new ArrayList<>();
		List<String> orSearchParams = new ArrayList<>();
		if (!StringUtils.isEmpty(q)) {
			String[] values = q.split(",");
			for (int i = 0; i < values.length; i++) {
				if (values[i].contains("|")) {
					String[] orValues = values[i].split("\\|");
					for (int j = 0; j < orValues.length; j++) {
						orSearchParams.add(orValues[j]);
					}
				} else {
					andSearchParams.add(values[i]);
				}
			}
		}

		if (!andSearchParams.isEmpty()) {
			LOGGER.log(Level.INFO, "andSearchParams   in  APIRequest              : " + andSearchParams);
			searchParams.put("AND", andSearchParams);
		}
		if (!orSearchParams.isEmpty()) {
			LOGGER.log(Level.INFO, "orSearchParams  in APIRequest                  : " + orSearchParams);
			searchParams.put("OR", orSearchParams);
		}

	}

	private void parseLimit() {
		try {
			// Values are clamped to 1..1000: "5000" becomes 1000, "0" or "-3" becomes 1, and a
			// non-number such as "abc" falls back to 50.
			this.limit =
					getParameter("limit") == null ? 50
							: Integer.parseInt(getParameter("limit"));
			if (this.limit > 1000) {
				this.limit = 1000;
			} else if (this.limit <= 0) {
				this.limit = 1;
			}
		} catch (NumberFormatException ne) {
			this.limit = 50;
		}
	}

    private void parsePage() {
        try {
            // The page is not range-checked, so "0" or "-2" is kept as given; only non-numbers
            // reset it to 1.
            this.page = getParameter("page") == null ? 1 : Integer.parseInt(getParameter("page"));
        } catch (NumberFormatException ne) {
            this.page = 1;
        }
    }

    /**
     * Returns the HTTP_METHOD attribute read in init(), not the container's own method, and is
     * null before init().
     */
    @Override
    public String getMethod() {
        return method;
    }

    public String getAPIVersion() {
		return apiVersion;
	}

	public String getResourceName() {
		return resourceName;
	}

	public String[] getResourceParams() {
		return copyArray(resourceParams);
	}

	public Map<String, List<String>> getSearchParams() {
		// Only the map is new; the AND and OR lists inside it are the same objects held by this
		// request.
		Map<String, List<String>> copy = new HashMap<>();
		Map<String, List<String>> searchParams = this.searchParams;
		if (searchParams != null && !searchParams.isEmpty()) {
			copy.putAll(searchParams);
		}
		return copy;
	}

	public String[] getFields() {
		return copyArray(fields);
	}

	public int getPage() {
		return page;
	}

	public int getLimit() {
		return limit;
	}

	public String getOrderBy() {
		return orderBy;
	}

	public Resource getResource() {
		return resource;
	}

	public String getRequestHandlerClass() { return requestHandlerClass; }

	public String getRequestHandlerMethod() { return requestHandlerMethod; }

    public Object getRawData() {
        return rawData;
    }

	public boolean isBulkOperation() { return bulkOperation; }

	/**
	 * True for a GET whose path has at least one segment after the resource name.
	 */
	public boolean isSearchById() {
		if ("GET".equalsIgnoreCase(method) && resourceParams != null && resourceParams.length > 0) {
			return true;
		}
		return false;
	}

    public String getResourceId() {
		String resourceId = null;
		if(resourceParams!=null && resourceParams.length>0) {
			resourceId = resourceParams[0];
		}
        return resourceId;
    }

    public String getDataContext() {
        return dataContext;
    }

    public String getCompanyDataContext() {
        return companyDataContext;
    }

    /**
     * Returns null for both a null and an empty array, so callers see no difference between the
     * two.
     */
    private static String[] copyArray(String[] array) {
		String[] copy = null;
		if (array != null && array.length > 0) {
			copy = new String[array.length];
			System.arraycopy(array, 0, copy, 0, array.length);
		}
		return copy;
	}

	public Tenant getTenant() {
		return this.tenant;
	}

	/**
	 * Uses the tenant's zone when a tenant attribute was present, otherwise the JVM default zone
	 * from Joda-Time.
	 */
	public String getTenantTimeZoneId() {
		String tenantTimeZone;

		if(getTenant()!=null){
			tenantTimeZone =  this.getTenant().getTimeZoneId();
		}else{
			tenantTimeZone =  DateTimeZone.getDefault().getID();
		}

		return tenantTimeZone;
	}

	public void setDebugParams() {
		// Only the exact value "true" turns debug on; "TRUE" or "1" leave it off.
		this.debug = getParameter("debug") == null?false:("true".equals(getParameter("debug"))?true:false);
 	}

	public boolean isDebug() {
		return debug;
	}
}
