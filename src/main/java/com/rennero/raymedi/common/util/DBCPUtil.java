/*
 * Writes diagnostics about the container's database connection pool, either to a given PrintWriter
 * or, when that writer is null, to the INFO log. Every public printConnectionDetails overload
 * funnels into the two-argument form. That form stamps the current time and, only under a Tomcat
 * server, calls printExtraConnectionDetails. That method first scans the platform MBean server for
 * pool MBeans and prints their last borrow traces through printTrace. It then walks an
 * instrumented pool's trace list by reflection to print where each open connection was created.
 * getConnectionCount separately reads the pool's active count by reflection and caches whether
 * that lookup works.
 */
package com.rennero.raymedi.common.util;

import java.io.PrintWriter;
import java.lang.management.ManagementFactory;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.MBeanInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.openmbean.CompositeData;
import javax.sql.DataSource;

public final class DBCPUtil
{
    
    private static Logger logger = Logger.getLogger("DBCPUtil.class");
    
    private DBCPUtil()
    {
        
    }
    
    public static void printConnectionDetails()
    {
        printConnectionDetails(null, 0);
    }
    
    public static void printConnectionDetails(int minConnectionThreshold)
    {
        printConnectionDetails(null, minConnectionThreshold);
    }
    
    public static void printConnectionDetails(PrintWriter out)
    {
        printConnectionDetails(out, 0);
    }
    
    /**
     * Standalone connections return before anything is written. Outside Tomcat only the time line
     * and DatabaseUtil.printOpenResultSetQuery run, so the pool-specific output is skipped.
     */
    public static void printConnectionDetails(PrintWriter out, int minConnectionThreshold)
    {
        if (SetupConfig.connection_standalone)
        {
            return;
        }
        
        writeOutput(out, "Current Time=" + new Date() + "\n");
        
        if (SetupConfig.isTomcatWebServer())
        {
            writeOutput(out, "Tomcat WebServer\n");
            printExtraConnectionDetails(out, minConnectionThreshold);
        }
        
        DatabaseUtil.printOpenResultSetQuery();
    }
    
    /**
     * 
     * @param out
     *            If out=null then output will be logged and stack traces sent to System.err
     * @param minConnectionThreshold stack trace of the connections older than minConnectionThreshold will be printed 
     * minConnectionThreshold is expected in msecs, 0 = will print all the connections
     */
    @SuppressWarnings({ "unused", "rawtypes" })
    private static void printExtraConnectionDetails(PrintWriter out, int minConnectionThreshold)
    {
        MBeanServer mbs = null;
        try
        {
            // Every registered MBean is inspected, and only those whose implementation class is
            // the Tomcat pool2 GenericObjectPool are passed to printTrace. A failure anywhere in
            // the scan ends the scan but not the method.
            mbs = ManagementFactory.getPlatformMBeanServer();
            Set<ObjectName> set = mbs.queryNames(null, null);
            for (ObjectName s : set)
            {
                MBeanInfo mbeanInfo = mbs.getMBeanInfo(s);
                
                if (mbeanInfo.getClassName().equals("org.apache.tomcat.dbcp.pool2.impl.GenericObjectPool"))
                {
                    printTrace(out, mbs, s, mbeanInfo);
                }
                
            }
        }
        catch (Exception e)
        {
            logger.log(Level.INFO, "Error during printExtraConnectionDetails", e);
        }
        
        // The JMX traces above are printed even when dbcp status is disabled; only the reflective
        // trace walk below depends on this flag.
        if(SetupConfig.is_enable_dbcpstatus == false)
        {
        	if(out!=null)
        	{
        		out.write("Disabled dbcp status");
        	}
        	return;
        }
        
        // Captured once, so every connection's age in the loop below is measured against the same
        // instant.
        long currentTime = System.currentTimeMillis();
        
        // When this stays false, creation traces go only to out, or only to System.err when out is
        // null.
        boolean isPrintToStd = false;
        if(out!=null)
        {
        	String className = out.getClass().getName();
        	// writers of Apache containers also get the stack traces on System.err
        	if(className.indexOf("org.apache") >=0 )
        	{
        		isPrintToStd = true;
        	}
        }
        
        
        DataSource dataSource = null;
        try
        {
            // A failure to obtain the DataSource is reported here and then handled by the null
            // check below.
            dataSource = ConnectionUtil.getDataSource();
        }
        catch (Exception e)
        {
        	if(out!=null)
        	{
        		out.write("Exception in getting DataSource");
        	}
            logger.log(Level.INFO, "Exception", e);
        }
        
        if (dataSource == null)
        {
        	if(out!=null)
        	{
        		out.write("return without processing....");
        	}
        	return;
        }
        
        try
        {
            // getMyConnectionPool and getMyTraceList are found only on an instrumented pool build.
            // When either is missing, the NoSuchMethodException handler reports that DBCP is not
            // instrumented.
            Method m = dataSource.getClass().getMethod("getMyConnectionPool");
            Object obj = m.invoke(dataSource);
            Class abandonedObjectPoolClass = Class.forName("org.apache.tomcat.dbcp.dbcp.AbandonedObjectPool");
            
            if (obj.getClass().isAssignableFrom(abandonedObjectPoolClass))
            {
                Object obj1 = obj;
                Method m_getMyTraceList = obj1.getClass().getMethod("getMyTraceList");
                obj1 = m_getMyTraceList.invoke(obj1);
                List traceList = null;
                if (obj1 instanceof List)
                {
                    traceList = (List) obj1;
                }
                
                if (m_getMyTraceList == null)
                {
                    logger.log(Level.INFO, "getMyTraceList output is not an instance of List");
                }
                else
                {
                    Iterator itr = null;
                    Object traceObj = null;
                    Method mgetMyCreatedByException = null;
                    Method mgetMyCreatedByDate = null;
                    
                    int connectionCount = 0;
                    // Iteration holds the list's monitor, which excludes any other code that
                    // synchronizes on the same list during the walk.
                    synchronized (traceList)
                    {
                        itr = traceList.iterator();
                        while (itr.hasNext())
                        {
                            traceObj = itr.next();
                            // A null entry ends the walk; entries after it are neither counted nor
                            // printed.
                            if (traceObj == null)
                            {
                                break;
                            }
                            
                            // The count is taken before the age filter, so connections skipped for
                            // being younger than the threshold still add to the logged
                            // AbandonedTrace count.
                            connectionCount++;
                            try
                            {
                                Method m_printStackTrace = traceObj.getClass().getMethod("printStackTrace");
                                m_printStackTrace.invoke(traceObj);
                            }
                            catch (Exception e)
                            {
                                logger.log(Level.INFO, "Exception", e);
                            }
                            
                            // The two accessor methods are resolved from the first trace object
                            // and reused for the rest. If that lookup fails, it is retried on each
                            // later entry.
                            if (mgetMyCreatedByException == null)
                            {
                                try
                                {
                                    mgetMyCreatedByException = traceObj.getClass().getMethod("getMyCreatedByException");
                                    mgetMyCreatedByDate = traceObj.getClass().getMethod("getMyCreatedByDate");
                                }
                                catch (Exception e)
                                {
                                    logger.log(Level.INFO, "Exception", e);
                                }
                            }
                            
                            if (mgetMyCreatedByException != null)
                            {
                                Exception exception = (Exception) mgetMyCreatedByException.invoke(traceObj);
                                Date dt = (Date) mgetMyCreatedByDate.invoke(traceObj);
                                // Age is currentTime minus the creation date in milliseconds. With
                                // a threshold of 60000, a connection created 30 s ago is skipped
                                // and one created 90 s ago is printed.
                                if (minConnectionThreshold != 0)
                                {
                                	//process only long running connections
                                	if ((currentTime - dt.getTime()) < minConnectionThreshold)
                                    {
                                		continue;
                                    }
                                }
                                
                                
                                writeOutput(out, "Created at time=" + dt + "\n");
                                // With a writer, the creation trace goes to it, and also to
                                // System.err for Apache container writers. Without one, it goes
                                // only to System.err while the time line is logged.
                                if(out!=null)
                                {
                                	exception.printStackTrace(out);
                                	if(isPrintToStd)
                                	{
                                		exception.printStackTrace(System.err);
                                	}
                                	
                                }
                                else
                                {
                                	exception.printStackTrace(System.err);
                                }
                            }
                            else
                            {
                                writeOutput(out, "Skipping .... getMyCreatedBy method not found \n");
                            }
                            
                        }
                    }
                    
                    logger.log(Level.INFO, "AbandonedTrace count=" + connectionCount);
                    
                }
                
            }
            else
            {
                logger.log(Level.INFO, "Connection Pool is not of class AbandonedObjectPool ");
            }
            
        }
        catch (NoSuchMethodException e)
        {
        	if(out!=null)
        	{
        		out.write("DBCP is not instrumented. So could not able to get the data");
        	}
            
        }
        catch (Exception e)
        {
        	if(out!=null)
        	{
        		out.write("Exception while processing: " + e.getMessage());
        	}
            
            logger.log(Level.INFO, "Exception", e);
        }
        
    }
    
    /**
     * Writes str unchanged with no newline added, so callers include their own. A null writer
     * routes the text to the INFO log instead.
     */
    public static void writeOutput(PrintWriter out, String str)
    {
        if (out == null)
        {
            logger.log(Level.INFO, str);
        }
        else
        {
            out.write(str);
        }
    }
    
    /**
     * Cleared after the first failed getNumActive lookup, so later calls skip reflection and
     * return -1 without logging again.
     */
    private static boolean numActiveSupported = true;
    
    /**
     * Returns the DataSource's getNumActive value, or -1 when that method is missing or returns
     * something other than an Integer. Exceptions from getting the DataSource or invoking the
     * method propagate to the caller.
     */
    public static int getConnectionCount() throws Exception
    {
        DataSource dataSource = ConnectionUtil.getDataSource();
        
        Method m = null;
        try
        {
            if (numActiveSupported)
            {
                m = dataSource.getClass().getMethod("getNumActive");
            }
        }
        catch (Exception e)
        {
            numActiveSupported = false;
            logger.log(Level.INFO, "Exception", e);
        }
        
        if (m != null)
        {
            Object obj = m.invoke(dataSource);
            if (obj instanceof Integer)
            {
                return ((Integer) obj).intValue();
            }
            else
            {
                logger.log(Level.INFO, "obj is not instance of Integer. obj class= " + obj.getClass());
                return -1;
            }
        }
        return -1;
    }
    
    /**
     * Finds the listAllObjects operation among the MBean's operations and invokes it with no
     * arguments. Each pooled object's non-empty lastBorrowTrace is written after an HTML line
     * break. An error during one invocation is logged and the scan of operations continues.
     */
    private static void printTrace(PrintWriter out, MBeanServer mbs, ObjectName s, MBeanInfo mbeanInfo)
    {
        String foo;
        
        MBeanOperationInfo mbo[] = mbeanInfo.getOperations();
        for (MBeanOperationInfo mboinfo : mbo)
        {
            if (mboinfo.getName().equals("listAllObjects"))
            {
                try
                {
                    CompositeData listAllData[] = (CompositeData[]) mbs.invoke(s, "listAllObjects", new Object[] {}, new String[] {});
                    
                    for (int i = 0; i < listAllData.length; i++)
                    {
                        CompositeData listAllCompData = listAllData[i];
                        listAllCompData.getCompositeType();
                        foo = (String) listAllCompData.get("lastBorrowTrace");
                        
                        if (foo != null && foo.length() > 0)
                        {
                            writeOutput(out, "<br>");
                            writeOutput(out, foo);
                        }
                    }
                }
                catch (Exception e)
                {
                    logger.log(Level.INFO, "error during printTrace", e);
                }
                
            }
        }
    }
}
