package com.rennero.raymedi;

import java.io.File;

import org.apache.catalina.Context;
import org.apache.catalina.WebResourceRoot;
import org.apache.catalina.startup.Tomcat;
import org.apache.catalina.webresources.DirResourceSet;
import org.apache.catalina.webresources.StandardRoot;
import org.apache.tomcat.util.scan.StandardJarScanner;

/**
 * Starts the web application in an embedded Tomcat 9 at /RayMedi_HQ.
 * Settings: raymedi.port (default 8080), raymedi.web.dir (default src/main/webapp),
 * raymedi.app.path (the app dir with dev_help/db_config.ini; a context.xml there replaces the webapp's own),
 * raymedi.gwt.dir (default target/gwt: the compiled GWT modules) and raymedi.weblib.dir (default target/weblib: the
 * script libraries the pages load), both served with the webapp when present, as is stubs/web (stand-ins of
 * outside web resources no registry serves).
 */
public class Launcher {

    public static Tomcat start(int port) throws Exception {
        Tomcat tomcat = new Tomcat();
        tomcat.setBaseDir(new File(System.getProperty("java.io.tmpdir"), "raymedi-tomcat-" + port).getAbsolutePath());
        tomcat.setPort(port);
        tomcat.getConnector();
        tomcat.enableNaming();
        String webDir = new File(System.getProperty("raymedi.web.dir", "src/main/webapp")).getAbsolutePath();
        Context ctx = tomcat.addWebapp("/RayMedi_HQ", webDir);
        ((StandardJarScanner) ctx.getJarScanner()).setScanManifest(false);
        WebResourceRoot resources = new StandardRoot(ctx);
        for (String dir : new String[] {System.getProperty("raymedi.gwt.dir", "target/gwt"), System.getProperty("raymedi.weblib.dir", "target/weblib"), "stubs/web"}) {
            if (new File(dir).isDirectory()) {
                resources.addPostResources(new DirResourceSet(resources, "/", new File(dir).getAbsolutePath(), "/"));
            }
        }
        ctx.setResources(resources);
        File config = new File(System.getProperty("raymedi.app.path", "app"), "context.xml");
        if (config.exists()) {
            ctx.setConfigFile(config.toURI().toURL());
        }
        // the app's log folder, <base dir>/logs (catalina.<date>.log), which tomcatInfo.do's Getlog sends as a zip
        java.util.logging.Logger.getLogger("").addHandler(new org.apache.juli.FileHandler(
                new File(tomcat.getServer().getCatalinaBase(), "logs").getPath(), "catalina.", ".log"));
        tomcat.start();
        return tomcat;
    }

    public static void main(String[] args) throws Exception {
        start(Integer.getInteger("raymedi.port", 8080)).getServer().await();
    }
}
