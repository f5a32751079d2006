/*
 * Wraps a Java applet in an HTML widget and picks one of three markup forms by browser and
 * platform. For browsers that are neither Internet Explorer nor on Mac, it builds the markup as
 * live DOM elements: an object element with param children and an embed element nested inside a
 * COMMENT element. Caller parameters there go through setAttribute, which records them so that
 * getAttribute and removeAttribute can read or undo them later. On Mac it builds an APPLET tag as
 * text, and otherwise an object/embed pair as text; both are passed to setHTML.
 */
package com.rennero.raymedi.common.gwt.client;

import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.Element;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HasName;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Applet extends HTML implements HasName {
    /**
     * Maps each parameter name passed through setAttribute to its value; getAttribute reads it and
     * removeAttribute clears it.
     */
    HashMap param_map = new HashMap();
    /**
     * Maps each parameter name to the param element created for it, so removeAttribute can detach
     * that exact child from obj_element.
     */
    HashMap param_ele = new HashMap();
    private String name;
    /**
     * These elements are created for every instance, but they are attached to the widget only in
     * the first branch of the constructor.
     */
    Element obj_element = DOM.createElement("object");
    Element embed_element = DOM.createElement("embed");
    Element applet_element = DOM.createElement("applet");
    Element code_element = DOM.createElement("param");
    Element archive_element = DOM.createElement("param");
    Element archivecache_element = DOM.createElement("param");
    Element archiveversion_element = DOM.createElement("param");
    Element codebaselookup = DOM.createElement("param");
    Element cacheOption = DOM.createElement("param");
    static int count = 0;

    public Applet(String n, String code, String archive, int width, int height, Map params) {
        // Delegates with an empty version; the seven-argument constructor replaces the version in
        // any case.
        this(n, code, archive, "", width, height, params);
    }

    public Applet(String n, String code, String archive, String ver, int width, int height, Map params) {
        this.name = n;

        // the passed-in version is always replaced by this fixed cache version
        ver = "201902071904";
        if (!GWTUtil.isInternetExplorer() && !GWTUtil.isMACPlatform()) {
            // Chrome gets a 1 by 1 size only when both dimensions are zero, e.g. 0 and 0 become 1
            // and 1, while 0 by 300 is left as it is.
            if (GWTUtil.isGoogleChrome() && width == 0 && height == 0) {
                height = 1;
                width = 1;
            }
            // The object element is attached first; the embed element gets the same name, code,
            // size and archive and is nested later inside a COMMENT element within the object.
            DOM.appendChild(getElement(), obj_element);
            DOM.setElementAttribute(obj_element, "name", n);
            DOM.setElementAttribute(code_element, "name", "CODE");
            DOM.setElementAttribute(code_element, "value", code + ".class");
            DOM.setElementAttribute(obj_element, "width", width + "");
            DOM.setElementAttribute(obj_element, "height", height + "");
            DOM.setElementAttribute(obj_element, "classid", "clsid:CAFEEFAC-0016-0000-0000-ABCDEFFEDCBA");
            DOM.setElementAttribute(obj_element, "style", "position:absolute;top:0px;");
            Element el = DOM.createElement("param");
            DOM.setElementAttribute(el, "name", "type");
            DOM.setElementAttribute(el, "value", "application/x-java-applet;version=1.6");

            DOM.appendChild(obj_element, el);

            DOM.appendChild(obj_element, code_element);
            DOM.setElementAttribute(embed_element, "name", n);
            DOM.setElementAttribute(embed_element, "CODE", code + ".class");
            DOM.setElementAttribute(embed_element, "width", width + "");
            DOM.setElementAttribute(embed_element, "height", height + "");
            DOM.setElementAttribute(embed_element, "type", "application/x-java-applet;version=1.6");

            DOM.setElementAttribute(archive_element, "name", "archive");
            DOM.setElementAttribute(archive_element, "value", archive);
            DOM.appendChild(obj_element, archive_element);
            DOM.setElementAttribute(embed_element, "archive", archive);

            // The cache_archive, cache_version and codebase_lookup settings are added for any
            // platform but Linux here.
            if (!GWTUtil.isLinuxPlatform() && !GWTUtil.isMACPlatform()) {
                DOM.setElementAttribute(archivecache_element, "name", "cache_archive");
                DOM.setElementAttribute(archivecache_element, "value", archive);
                DOM.setElementAttribute(archiveversion_element, "name", "cache_version");
                DOM.setElementAttribute(archiveversion_element, "value", ver);

                DOM.appendChild(obj_element, archivecache_element);
                DOM.appendChild(obj_element, archiveversion_element);
                DOM.setElementAttribute(embed_element, "cache_archive", archive);
                DOM.setElementAttribute(embed_element, "cache_version", ver);
                DOM.setElementAttribute(embed_element, "codebase_lookup", "false");
            }

            Element c_el = DOM.createElement("COMMENT");
            DOM.appendChild(c_el, embed_element);
            DOM.appendChild(obj_element, c_el);

            // Each caller parameter becomes a param child of the object and an embed attribute,
            // and is recorded in both maps; keys and values are cast to String, so any other type
            // fails with ClassCastException.
            Iterator i = params.keySet().iterator();
            while (i.hasNext()) {
                String key = (String) i.next();
                String val = (String) params.get(key);
                setAttribute(key, val);
            }
        } else if (GWTUtil.isMACPlatform()) {
            // The Mac markup is one APPLET tag with width and height fixed at 0, so the width and
            // height arguments are not used; each caller parameter becomes a param tag inside it.
            String objectParam = "";
            Iterator i = params.keySet().iterator();
            while (i.hasNext()) {
                String key = (String) i.next();
                String val = (String) params.get(key);

                objectParam = objectParam + "<param name=\"" + key + "\" value=\"" + val + "\" >";
            }
            String applets = "  <APPLET  archive=\"" + archive + "\"  " + " CODE = " + "\"" + code + ".class" + "\"" + " NAME = \"" + n + "\"" + " cache_version=\"" + ver + "\" cache_archive=\"" + archive + "\"  " + " WIDTH = 0 " + "  HEIGHT= 0  style='position:absolute;top:0px;'> ";
            applets = applets + objectParam;
            applets = applets + "  </APPLET> ";

            try {
                // Any exception from setHTML is shown through GWTUtil.alert instead of being
                // thrown, so construction still completes.
                setHTML(applets);
            } catch (Exception e) {
                GWTUtil.alert("Applet Error for MAC ::: ", e);
            }

        } else {
            // The markup is built as text with a 0px size and MAYSCRIPT on both object and embed;
            // each caller parameter becomes a param tag in the object and a name="value" attribute
            // on the embed.
            String objectParam = "";
            String embedParam = "";
            // The cache parameters are left out only on Linux.
            if (!GWTUtil.isLinuxPlatform() && !GWTUtil.isMACPlatform()) {
                objectParam = objectParam + " <param name=\"cache_archive\" value=\"" + archive + "\" > ";
                objectParam = objectParam + " <param name=\"cache_version\" value=\"" + ver + "\" > ";
                embedParam = embedParam + " cache_version=\"" + ver + "\" cache_archive=\"" + archive + "\"  ";
            }
            Iterator i = params.keySet().iterator();
            while (i.hasNext()) {
                String key = (String) i.next();
                String val = (String) params.get(key);
                objectParam = objectParam + "<param name=\"" + key + "\" value=\"" + val + "\" >";
                embedParam = embedParam + key + "=\"" + val + "\" ";
            }
            String applets = "<object classid=\"clsid:CAFEEFAC-0016-0000-0000-ABCDEFFEDCBA\"  name=\"" + n + "\" "
                    + " width=\"0px\" height=\"0px\"  style='position:absolute;top:0px;' > "
                    + " <param name=\"type\" value=\"application/x-java-applet;version=1.6\" > "
                    + " <param name=\"archive\" value=\"" + archive + "\" > ";
            applets = applets + objectParam;
            applets = applets + " <param name=\"code\" value=\"" + code + ".class\" > "
                    + " <param name=\"MAYSCRIPT\" value=\"true\"> "
                    + " <comment> "
                    + " <embed  type=\"application/x-java-applet;version=1.6\"  " + " archive=\"" + archive + "\"  "
                    + embedParam + "  "
                    + " code=\"" + code + ".class\" name=\"" + n + "\" height=\"0px\" width=\"0px\"  MAYSCRIPT=\"true\" /> "
                    + " </comment> </object>";
            try {
                setHTML(applets);
            } catch (Exception e) {
                GWTUtil.alert("Applet Error-3::: ", e);
            }

        }
    }

    /**
     * Reusing a key overwrites both map entries, but the earlier param element stays attached to
     * obj_element, and only the newest one can be removed later.
     */
    private void setAttribute(String key, String value) {
        Element el = DOM.createElement("param");
        DOM.setElementAttribute(el, "name", key);
        DOM.setElementAttribute(el, "value", value);
        param_ele.put(key, el);
        param_map.put(key, value);
        DOM.appendChild(obj_element, el);

        DOM.setElementAttribute(embed_element, key, value);
    }

    /**
     * Returns null for any key not passed through setAttribute, which includes every constructor
     * parameter in the two text-built branches.
     */
    public String getAttribute(String key) {
        return (String) param_map.get(key);
    }

    /**
     * Undoes setAttribute for one key: drops both map entries, detaches the recorded param element
     * and removes the matching embed attribute.
     */
    public void removeAttribute(String key) {
        param_map.remove(key);
        Element el = (Element) param_ele.remove(key);
        DOM.removeChild(obj_element, el);

        DOM.removeElementAttribute(embed_element, key);
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public void setName(String name) {
        // Only the stored field changes; the name already written into the markup stays as it was.
        this.name = name;
    }
}
