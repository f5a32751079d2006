/*
 * Collects debugging helpers: request, session and connection details, query logging, thread
 * dumps, stack-trace text, and redirection of java.util.logging to a file. Most output goes to the
 * class logger at INFO, while the thread dumps and the HTML request view write to a
 * caller-supplied stream or writer. A static initializer registers a CommonDebugLogManager in the
 * shared debugInterfaceVec, whose entries must have distinct names ignoring case. Query logging
 * through println is gated by DBUtil.getQueryLogStatus. setLoggerToFile resets the whole
 * LogManager before attaching a FileHandler to the root logger.
 */
package com.rennero.raymedi.common.util;

import java.io.CharConversionException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.Writer;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.regex.Matcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public final class DebugUtil {

	private static Logger logger = Logger.getLogger("DebugUtil.class");
	
	private final static String lineSeparator = System.getProperty("line.separator");
	public static Vector debugInterfaceVec = new Vector(2);
	
	/**
	 * Used by setLoggerToFile to report a FileHandler failure, since the logger handlers have just
	 * been reset at that point.
	 */
	public static PrintStream console = System.out;
    
    /**
     * Makes setLoggerToFile register ShutdownHandler as a JVM shutdown hook at most once, however
     * often it is called.
     */
    private static boolean shutdownHookAdded = false;
	
	private DebugUtil()
	{
		
	}
	
	static{
		// A failure here, such as a duplicate name, is logged so that class initialization still
		// completes.
		try
		{
			addDebugInterface(new CommonDebugLogManager());
		}catch(Exception e)
		{
			logger.log(Level.INFO, "Exception",e);
		}
		
	}
	
	@SuppressWarnings("unchecked")
	public static void addDebugInterface(CommonDebugInterface cdi) throws Exception
	{
	    
		// Linear scan: registering an interface whose getDebugManagerName equals an existing one
		// ignoring case, e.g. "Log" after "LOG", throws and leaves the vector unchanged.
		for(int i=0;i<debugInterfaceVec.size(); i++)
		{
			CommonDebugInterface tmp = (CommonDebugInterface)debugInterfaceVec.elementAt(i);
			if(tmp.getDebugManagerName().equalsIgnoreCase(cdi.getDebugManagerName()))
			{
				throw new Exception("Duplicate name not allowed");
			}
		}
		
		debugInterfaceVec.addElement(cdi);
	}
	
	public static void printRequestDetails(HttpServletRequest request)
	{
		StringBuilder sb = null;
		try
		{
			sb = getRequestDetails(request);
			logger.log(Level.INFO, sb.toString());
			
		}catch(Exception e)
		{
			// sb is non-null here only when getRequestDetails returned and the logging call itself
			// failed, because a throw inside getRequestDetails leaves the assignment undone.
			if(sb == null )
			{
				logger.log(Level.INFO, "sb is null due to execpetion ...");
			}
			else
			{
				logger.log(Level.INFO, sb.toString());
			}
			
			String errorMessage = e.getMessage();
			if(errorMessage==null)
			{
				errorMessage = "";
			}
			// badly encoded request data is only logged as a warning
			if(e instanceof CharConversionException && errorMessage.indexOf("isHexDigit")>=0)
			{
				logger.log(Level.INFO, "WARNING: "+e);
			}
			else
			{
				logger.log(Level.INFO, "Exception",e);
			}
		}
	}
	
	public static StringBuilder getRequestDetails(HttpServletRequest request)
	{
	    
		StringBuilder sb = new StringBuilder(1024);
		
		// A null request yields a one-line warning instead of throwing.
		if(request == null)
		{
			sb.append("WARNING:  request parameter is null.");
			return sb;
		}
		
		sb.append("Context Path="+request.getContextPath());
		sb.append(lineSeparator);
		sb.append("Request URL="+request.getRequestURL());
		sb.append(lineSeparator);
		
		sb.append("Header Names"+lineSeparator);
	    Enumeration headerNames = request.getHeaderNames();
	    while(headerNames.hasMoreElements())
	    {
	        String key = (String) headerNames.nextElement();
	        // Headers and parameters pass through isSensitive, but the attributes below are
	        // printed unmasked via toString. A repeated parameter shows only the first value that
	        // getParameter returns.
	        String value = isSensitive(key) ? "****" : request.getHeader(key);
	        sb.append(key+"=");
	        sb.append(value+lineSeparator);
	    }
	    

	    
		sb.append("Parameters"+lineSeparator);
	    Enumeration paramNames = request.getParameterNames();
	    while(paramNames.hasMoreElements())
	    {
	    	String paramName = (String) paramNames.nextElement();
	        String paramValue = isSensitive(paramName) ? "****" : request.getParameter(paramName);
	        sb.append(paramName+"=");
	        sb.append(paramValue+lineSeparator);
	    }
	    
	    sb.append("Attributes"+lineSeparator);
	    Enumeration attributeNames = request.getAttributeNames();
	    while(attributeNames.hasMoreElements())
	    {
	    	String attributeName = (String) attributeNames.nextElement();
	    	String attributeValue = request.getAttribute(attributeName).toString();
	        sb.append(attributeName+"=");
	        sb.append(attributeValue+lineSeparator);
	    }
		
		return sb;
	}
	
	/**
	 * Unlike getRequestDetails, values here are not masked, but every name and value is
	 * HTML-escaped. The table is built fully in memory and written in one call; if that write
	 * fails, the built markup is logged instead.
	 */
	public static void printRequestDetailsInHtml(HttpServletRequest request, Writer writer)
	{
		StringBuilder sb = new StringBuilder(1024);
		
		sb.append("<table><br><tr><td colspan=2>");
		sb.append("Parameters");
		sb.append("</td></tr><br>");
		
	    Enumeration paramNames = request.getParameterNames();
	    while(paramNames.hasMoreElements())
	    {
	    	String paramName = (String) paramNames.nextElement();
	        String paramValue = request.getParameter(paramName);
	        sb.append("<tr><td>"+ escapeHtml(paramName)+"</td>");
	        sb.append("<td>"+escapeHtml(paramValue)+"</td></tr><br>");
	    }
	    
	    sb.append("</table>");
	    
	    
	    sb.append("<table><br><tr><td colspan=2>");
		sb.append("Attributes");
		sb.append("</td></tr><br>");
	    
	    Enumeration attributeNames = request.getAttributeNames();
	    
	    while(attributeNames.hasMoreElements())
	    {
	    	String attributeName = (String) attributeNames.nextElement();
	    	String attributeValue = request.getAttribute(attributeName).toString();
	    	sb.append("<tr><td>"+ escapeHtml(attributeName)+"</td>");
	        sb.append("<td>"+escapeHtml(attributeValue)+"</td></tr><br>");
	    }
	    
	    sb.append("</table>");
	    
	    try
		{
			writer.write(sb.toString());			
		}catch(Exception e)
		{
			logger.log(Level.INFO, sb.toString());
			logger.log(Level.INFO, "Exception",e);
		}

	}
	
	// header or parameter names whose values are masked in logged request details
	private static boolean isSensitive(String name)
	{
		// Matching is a case-insensitive substring test, so "Set-Cookie", "Authorization" and
		// "userPassword" are all masked. A null name is treated as empty and is not masked.
		String n = name == null ? "" : name.toLowerCase();
		return n.contains("cookie") || n.contains("authorization") || n.contains("pass");
	}
	
	// escapes request data before it is written into the HTML output
	private static String escapeHtml(String value)
	{
		if(value == null)
		{
			return null;
		}
		// The ampersand is replaced first so the entities added afterwards are not escaped again:
		// "<a&b>" becomes "&lt;a&amp;b&gt;". A null value stays null and is concatenated as the
		// text null.
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&#39;");
	}
	
	public static void printSessionDetails(HttpSession session)
	{
		StringBuilder sb = new StringBuilder(1024);
		// MaxInactiveInterval is the session timeout in seconds, as the servlet API defines it;
		// session attributes below are printed unmasked.
		sb.append("MaxInactiveInterval="+session.getMaxInactiveInterval());
		sb.append(lineSeparator);
		
		sb.append("Attributes"+lineSeparator);
	    Enumeration attributeNames = session.getAttributeNames();
	    while(attributeNames.hasMoreElements())
	    {
	    	String attributeName = (String) attributeNames.nextElement();
	    	String attributeValue = session.getAttribute(attributeName).toString();
	        sb.append(attributeName+"=");
	        sb.append(attributeValue+lineSeparator);
	    }
	    
	    try
		{
	    	logger.log(Level.INFO, sb.toString());
		}catch(Exception e)
		{
			logger.log(Level.INFO, sb.toString());
			logger.log(Level.INFO, "Exception",e);
		}
		
	}
	
	/**
	 * Returns a label for the connection: the metadata user name, or, for
	 * ConnectionUtil.MYSQL_TYPE, the first column of a one-row query. That query gives "Invalid
	 * ..." when it returns no row, any exception gives a fixed error text, and a null connection
	 * gives " connection is null".
	 */
	public static String getConnectionDetails(Connection con) 
	{
		if(con == null)
		{
			return " connection is null";
		}
		
		ResultSet rs = null;
		try
		{
			// database type 0 queries the current database, other types use the metadata user name
			if (ConnectionUtil.databaseType != ConnectionUtil.MYSQL_TYPE)
			{				
				DatabaseMetaData dmd = con.getMetaData();

				return (dmd.getUserName());

			}else
			{
				String sql = "SELECT DATABASE() FROM DUAL";
				rs = DatabaseUtil.getResultSet(con, sql);
				
				if (rs.next()) 
				{
					return rs.getString(1);
				} else 
				{
					return "Invalid ...";
				}
				
			}
			
		} catch (Exception e)
		{
			return "Error in getting the username for the connetion";
		}finally{
			// The finally block closes the result set after the return value is computed, so a
			// close failure is logged without changing the returned string.
			try
			{
				if (rs != null) 
				{
					rs.close();
				}
			}catch(Exception e)
			{
				logger.log(Level.INFO, "Exception",e);
			}
			
			
		}
		
	}
	
	/**
	 * Produces e.g. "q [ a , b] " for str "q" and data {"a","b"}, and "q null" for null data,
	 * logged at INFO with no query-log check.
	 */
	public static void printData(String str,String[] data)
	{
		StringBuilder sb = new StringBuilder(1024);
		if( data != null)
		{
			sb.append(str);
			sb.append(" [");
			for(int i=0;i<data.length; i++)
			{
			  if(i!=0){ sb.append(" ,"); }
			  sb.append(" "+data[i]);
			}
			sb.append("] ");
		}else
		{
			//String[] null
			sb.append(str+" "+data);
		}
		 logger.log(Level.INFO, sb.toString());
	}

	/**
	 * Both println overloads log only while DBUtil.getQueryLogStatus is true, whereas printData
	 * and printQuery log regardless.
	 */
	public static void println(String str, String[] data)
	{
		if(DBUtil.getQueryLogStatus())
		{
			printData(str, data);
		}
	}
	
	public static void println(String str)
	{
		if(DBUtil.getQueryLogStatus())
		{
			logger.log(Level.INFO, str); 
		}
	}
	
	
	/**
	 * Joins the keys with commas in the map's own iteration order. An empty map gives an empty
	 * string, and a null map throws.
	 */
	public static String getKeyListString(Map data)
	{
		Set keys = data.keySet();
		Object[] keyArr = keys.toArray();
		
		StringBuilder sb = new StringBuilder(1024);
		for(int i=0;i<keyArr.length; i++)
		{
			if(i!=0)
			{
				sb.append(",");
			}
			sb.append(keyArr[i]);
		}
		
		return sb.toString();
	}
	
	/**
	 * Orders the TreeMaps used by the thread dumps. The id tie-break keeps threads that share a
	 * name as separate entries, since a comparator result of 0 would merge them into one key.
	 */
	private static final Comparator<Thread> threadComparator = new Comparator()
	{
		// order to sort threads ... first check on the name otherwise sort on the id
		@Override
		public int compare(final Object o1, final Object o2 )
		{
			final Thread t1 = (Thread)o1;
			final Thread t2 = (Thread)o2;
			
			int i = t1.getName().compareTo( t2.getName() );
			
			if ( i == 0 )
				{
					i = Long.valueOf( t1.getId() ).compareTo( t2.getId() );
				}
			
			return i;
		}
	};
	
	
	public static void printThreadDumpInText( final PrintStream out )
	{
		// The stacks are captured once, so the summary and the trace section list the same threads
		// in the same name-then-id order even if threads start or end meanwhile.
		final Map<Thread, StackTraceElement[]> threadStackTraces = new TreeMap<Thread, StackTraceElement[]>( threadComparator );
		threadStackTraces.putAll( Thread.getAllStackTraces() );
		
		out.println("   Thread Summary:");		
		// println of the separator produces an extra blank line after each heading and entry.
		out.println(lineSeparator);
				
		int counter = 1;
		for ( Thread t : threadStackTraces.keySet() )
			{
				out.println(" " + counter + " ID: " + t.getId() +" Name: " + t.getName() + " State:" + t.getState() +
						" Priority:" + t.getPriority() +" Daemon:" + t.isDaemon() +"   "		);
				out.println(lineSeparator);
			
				counter++;
			}
		out.println(lineSeparator);
		
		out.println(" Stack Trace of JVM:");
		out.println(lineSeparator);
		
		
		for ( Thread t : threadStackTraces.keySet() )
		{
			out.println(" id:" + t.getId() + " name:" + t.getName() );	
			out.println(lineSeparator);
			
			StackTraceElement[] stackTraceElements= threadStackTraces.get( t );
			for ( int i=0; i<stackTraceElements.length; i++ )
			{
				final StackTraceElement stackTraceElement = stackTraceElements[i];
				
				out.println(" at " + stackTraceElement + " " + lineSeparator  );	
			}
			out.println(lineSeparator);
		}
		
		out.println(lineSeparator);
	}
	
	
	
	public static void printThreadDumpInHtml( final PrintWriter out )
	{
		final Map<Thread, StackTraceElement[]> threadStackTraces = new TreeMap<Thread, StackTraceElement[]>( threadComparator );
		threadStackTraces.putAll( Thread.getAllStackTraces() );
		
		out.write("     <HTML> \t     <BODY> \t     <h2>Thread Summary:</h2>"
				+"\t     <table border=\"1\" cellpadding=\"5\" cellspacing=\"5\">"
				+"\t       <tr>"
				+"\t         <th>Thread</th>"
				+"\t         <th>State</th>"
				+"\t         <th>Priority</th>"
				+"\t         <th>Daemon</th>"
				+"\t       </tr>");	
		out.write(lineSeparator);
				
		int counter = 1;
		for ( Thread t : threadStackTraces.keySet() )
		{
			// Rows alternate between two background colours by the parity of the running counter,
			// starting from 1.
			if(counter %  2 == 0)
			{
				out.write("\n<tr bgcolor=#FFFFFF >");
				
			}else
			{
				out.write("\n<tr bgcolor=#99CCFF>");
			}
			// Each thread name links to an anchor named by the thread id, which the trace section
			// below writes, so a summary row jumps to its stack.
			out.write("     <td   valign=top><a href=\"#" + t.getId() + "\">" + t.getName() + "</a></td>"
				+"\t           <td>"+ t.getState()+"</td>"
				+"\t           <td>"+ t.getPriority()+"</td>"
				+"\t           <td>"+ t.isDaemon()+"</td>"
				+"   </tr>"
				);
			out.write(lineSeparator);	
			
			counter++;
		}
		out.write("     </table>");

		out.write(lineSeparator);
		
		out.write(" <h2>Stack Trace of JVM:</h2>");
		
		out.write(lineSeparator);
		
		
		for ( Thread t : threadStackTraces.keySet() )
		{
			out.write("<h4><a name=\"" + t.getId() + "\">" + t.getName() +"</a></h4>");	
			
			out.write(lineSeparator);
			
			out.write("<pre>");
			
			StackTraceElement[] stackTraceElements= threadStackTraces.get( t );
			for ( int i=0; i<stackTraceElements.length; i++ )
			{
				final StackTraceElement stackTraceElement = stackTraceElements[i];
				
				out.write(" at " + stackTraceElement + "<br>" + lineSeparator  );	
			}
			
			out.write("</pre>");
		}
		
		out.write("</BODY>     </HTML>");
		
		out.write(lineSeparator);
	}
	
	
    /**
     * Builds the message, then the throwable's toString, then a truncated list of frames, one per
     * line.
     */
    public static String getStacktraceAsString(Throwable e)
    {
        StackTraceElement[] stacktrace = e.getStackTrace();
        
        StringBuffer stacktraceInfo = new StringBuffer(2048);
        
        {
            stacktraceInfo.append(e.getMessage());
            stacktraceInfo.append("\n");
            stacktraceInfo.append(e.toString());
            stacktraceInfo.append(": at\n");
            
            
            // The loop bound is max inclusive. With 10 frames, totalLinesToPrint is 5, frames 0 to
            // 5 are printed and "..." follows. With 4 frames it is 3, so all four frames print and
            // "..." is still appended because 4 > 3.
            int totalLinesToPrint =  stacktrace.length;
            if(totalLinesToPrint < 9)
            {
                totalLinesToPrint = stacktrace.length - 1;
            }
            else
            {
                totalLinesToPrint = stacktrace.length - 5;
            }
            
            int max = Math.min(totalLinesToPrint, stacktrace.length);
            
            for(int i=0; i <= max ; i++)
            {
                try
                {
                    String line = "...null...";
                    
                    if(stacktrace[i] != null)
                    {
                        line = stacktrace[i].toString();
                    }
                    stacktraceInfo.append(line);
                }
                catch(Exception ep)
                {
                    logger.log(Level.INFO, "Exception while taking the stacktrce...");
                }
                
                stacktraceInfo.append("\n");
            }
            
            if(stacktrace.length > totalLinesToPrint)
            {
                stacktraceInfo.append("...");
            }
            
            

        }
        return stacktraceInfo.toString();

    }
    
    /**
     * Follows getParent from this class's logger until it reaches a logger with no parent. If the
     * class logger itself has no parent, it is returned.
     */
    public static Logger getRootLogger()
    {
        Logger root = logger.getParent();
        Logger tmp = root;
        while(tmp != null )
        {
            tmp = root.getParent();
            if(tmp != null )
            {
                root = tmp;
            }
        }
        
        if(root == null)
        {
            root = logger;
        }
        return root;
    }

	
	/**
	 * Defaults: limit 0 sets no size limit on the file, count 1 uses a single file, and append
	 * false overwrites the file on each call.
	 */
	public static void setLoggerToFile(String pattern)
	{
	    int limit = 0;
	    int count = 1;
	    boolean append = false;
	    
	    setLoggerToFile(pattern, limit, count, append);
	}
	
	public static void setLoggerToFile(String pattern, int limit, int count, boolean append)
	{
	    //clear the handlers of the global logger
	    Logger globallogger  = Logger.getLogger("global");
        // Handlers on the global logger are removed without being closed, while the root logger's
        // handlers below are closed before removal.
        Handler[] trarray = globallogger.getHandlers();
        for(Handler t : trarray)
        {
            globallogger.removeHandler(t);
        }
        
	    Logger root = getRootLogger();
	    
	    // close existing handlers
	    Handler[] handlers = root.getHandlers();
	    for (Handler handler : handlers)
	    {
	        handler.close();
	    }
	    
	    Handler[] toberemoved = root.getHandlers();
	    for(Handler t : toberemoved)
	    {
	    	root.removeHandler(t);
	    }
	    
	    // reset also removes and closes the handlers of all named loggers and resets their levels,
	    // not just the root's.
	    LogManager.getLogManager().reset();
	    
        if (shutdownHookAdded == false)
        {
            Runtime.getRuntime().addShutdownHook(new ShutdownHandler());
            shutdownHookAdded = true;
        }
        
	    
	    try
	    {
	        // pattern follows FileHandler's naming rules. If the file cannot be opened, the error
	        // is also printed to console, because the root logger has no handler at that point.
	        FileHandler fileHandler = new FileHandler(pattern, limit, count, append);
	        SimpleFormatter formatter = new SimpleFormatter();
	        fileHandler.setFormatter(formatter);
	        root.addHandler(fileHandler);
	    }
	    catch (Exception e)
	    {
	    	console.println("SEVERE exception .... "+e.getMessage());
	        logger.log(Level.SEVERE, "Exception", e);
	    }
	    
	    
	    
	}

	/**
	 * Null elements stay null in the String array and are printed as 'null' by the other overload.
	 * A null data array throws before anything is logged.
	 */
	public static void printQuery(String sql, Object[] data)
	{
		String[] strArr = new String[data.length];
		
		for(int i=0; i<strArr.length; i++)
		{
			if(data[i] != null)
			{
				strArr[i] = data[i].toString();
			}
		}
		printQuery(sql, strArr);
	}

	public static void printQuery(String sql, String[] data)
	{
		String toPrint = sql;
		try
		{
			for (int i = 0; i < data.length; i++)
			{
				// Each pass replaces the leftmost remaining ?, so values fill placeholders in
				// order: "a=? and b=?" with {"1","x"} becomes "a='1' and b='x'". quoteReplacement
				// keeps $ and \ in values literal, and values beyond the last placeholder change
				// nothing.
				toPrint = toPrint.replaceFirst("\\?", Matcher.quoteReplacement("'" + data[i] + "'"));
			}
			logger.log(Level.INFO, toPrint);
		}
		catch (Exception e)
		{
			logger.log(Level.INFO, "Exception", e);

		}

	}


	
}
