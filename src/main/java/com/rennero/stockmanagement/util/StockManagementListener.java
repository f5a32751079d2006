/*
 * Servlet context listener that starts the module when the web app loads. It reads the base
 * product from the database config and, only if that product is supported, loads the module
 * properties, then the product's SQL query XML, then optionally the POS data push YAML config,
 * each from /WEB-INF/lib. It also prints all system properties and the proxies chosen for the
 * notification service URL. For an unsupported product it prints a banner and initializes nothing.
 */
package com.rennero.stockmanagement.util;

import com.rennero.posdata.core.DataPushConfigs;
import com.rennero.raymedi.common.util.ConnectionUtil;
import com.rennero.stockmanagement.BaseProductConfigs;
import com.rennero.stockmanagement.db.DBQueries;

import java.io.InputStream;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Properties;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

public class StockManagementListener implements ServletContextListener {

    @Override
    public void contextInitialized(ServletContextEvent servletContextEvent) {

        System.out.println("\n" +
                ".___         _________ __                 __    \n" +
                "|   | ____  /   _____//  |_  ____   ____ |  | __\n" +
                "|   |/    \\ \\_____  \\\\   __\\/  _ \\_/ ___\\|  |/ /\n" +
                "|   |   |  \\/        \\|  | (  <_> )  \\___|    < \n" +
                "|___|___|  /_______  /|__|  \\____/ \\___  >__|_ \\\n" +
                "         \\/        \\/                  \\/     \\/\n" +
                "                                                \n");
        // initialize Stockmangement module

        String baseProduct = ConnectionUtil.getDBConfigProperty("BaseProduct").toUpperCase();
        // The product name is uppercased before this check.
        if (BaseProductConfigs.isBaseProductSupported(baseProduct)) {
            // Must run first, because the later steps in this block read properties from
            // StockManagementConfig.
            StockManagementConfig.init(servletContextEvent.getServletContext());

            // The query file name comes from the product's config; for a file named queries.xml
            // the resource path is /WEB-INF/lib/queries.xml.
            String queryFileName = BaseProductConfigs.forProduct(baseProduct).getQueryXMLFileName();
            System.out.println(String.format("Loading query file name: %s", queryFileName));
            InputStream queriesXML = servletContextEvent.getServletContext().getResourceAsStream(String.format("/WEB-INF/lib/%s", queryFileName));
            DBQueries.init(queriesXML);

            // Only the value "false", in any case, disables data push; a missing or any other
            // value leaves it enabled.
            if (!"false".equalsIgnoreCase(StockManagementConfig.props().getProperty("posdatapush.enable"))) {
                String syncConfigFileName = BaseProductConfigs.forProduct(baseProduct).getSyncConfigFileName();
                System.out.println(String.format("Loading sync config file name: %s", syncConfigFileName));
                InputStream dataPushConfigYAML = servletContextEvent.getServletContext().getResourceAsStream(String.format("/WEB-INF/lib/%s", syncConfigFileName));
                DataPushConfigs.init(dataPushConfigYAML);
            }


            // Dumps every JVM system property to standard output.
            System.out.println("----------------Printing all system properties----------------");
            Properties props = System.getProperties();
            props.list(System.out);

            String notifServiceURL = StockManagementConfig.props().getProperty("notification.service.url");

            System.out.println("---------------Printing possible proxies for "+notifServiceURL+"-------------------");

            // Without a configured URL, the header still prints with "null" but no proxy lookup is
            // done.
            if (notifServiceURL != null) {
            try {
                // Asks the default ProxySelector which proxies it would use for this URI; a
                // malformed URL only prints a stack trace and startup continues.
                List<Proxy> proxies = ProxySelector.getDefault().select(new URI(notifServiceURL));
                for (Proxy p : proxies){
                    System.out.println(p.toString());
                }
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            }
            System.out.println("----------------------------------------------------------------");
        } else {
            System.out.println("+----------------------------------------------------------------------------+");
            System.out.println("|   [INSTOCK] Base product not supported, so InStock module will not start   |");
            System.out.println("+----------------------------------------------------------------------------+");
        }
    }

    @Override
    public void contextDestroyed(ServletContextEvent servletContextEvent) {
        if (Utils.isBaseProductSupported()) {
        }
    }

}
