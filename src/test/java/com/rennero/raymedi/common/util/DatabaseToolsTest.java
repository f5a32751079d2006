/*
 * Runs each database command-line program through Commands.run with the temporary folder as
 * working directory. It checks the exit code and the files the program writes, then runs the
 * program without arguments and checks that it prints its usage. Programs that need the
 * application directory get app, prepared once in setUp; the others get null. Input files come
 * from the dbtools test resources. The PatchDB test applies the same patch twice and expects the
 * second run to apply nothing.
 */
package com.rennero.raymedi.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.rennero.raymedi.Commands;
import com.rennero.raymedi.Commands.Result;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The database tools, each run as a command (README "Command-line programs"). */
public class DatabaseToolsTest {

    /**
     * Created before and removed after the whole class; its root is the working folder of every
     * run.
     */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    private static File dir;
    private static File app;
    /**
     * A relative path, so the tests must run from the project root.
     */
    private static final File RES = new File("src/test/resources/dbtools");

    @BeforeClass
    public static void setUp() throws Exception {
        dir = tmp.getRoot();
        app = Commands.appDir(dir);
    }

    private static String read(File f) throws Exception {
        // ISO-8859-1 maps each byte to one char, so files holding any bytes are read without loss.
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1);
    }

    @Test
    public void schemaCrawlerAndPatchDb() throws Exception {
        // Removes what earlier runs created, including the dbpatch_check_info rows for the patch
        // files, so the patch runs in full again.
        Commands.execute("drop view if exists pdb_item_view", "drop table if exists pdb_item, pdb_item_tag",
                "delete from dbpatch_check_info where XML_FILENAME like '%patch_p%'", "delete from hq_seq_mast where TAB_NAME='pdb_item_tag'");

        Result r = Commands.run(dir, app, "com.rennero.raymedi.common.schema.DBSchemaCrawler", "-dbserver", "mysql",
                "-dbname", "raymedi", "-dbport", "3306", "-dbuser", "raymedi", "-dbpass", "raymedi", "-out", "schema.xml");
        assertEquals(r.output, 0, r.exit);
        assertTrue(read(new File(dir, "schema.xml")).contains("<table name=\"hq_user\""));
        // Without -dbserver and the other connection options it exits with 1 and prints its usage.
        r = Commands.run(dir, app, "com.rennero.raymedi.common.schema.DBSchemaCrawler", "-dbname", "raymedi");
        assertTrue(r.exit == 1 && r.output.contains("java DBSchemaCrawler -dbserver mysql"));

        String props = new File(RES, "patchdb/patch.properties").getAbsolutePath();
        String config = new File(RES, "patchdb/patch_config.xml").getAbsolutePath();
        r = Commands.run(dir, app, "com.rennero.raymedi.common.util.PatchDB", props, "-config", config);
        assertEquals(r.output, 0, r.exit);
        String sql = read(new File(dir, "log/patchdb.sql"));
        assertTrue(sql, sql.contains("ADD  COLUMN ITEM_PRICE") && sql.contains("ADD INDEX pdb_item_name_idx")
                && sql.contains("CREATE TABLE pdb_item_tag"));
        try (Connection con = Commands.connect()) {
            ResultSet rs = con.createStatement().executeQuery("select ITEM_NAME, ITEM_PRICE from pdb_item_view");
            assertTrue(rs.next());
            assertEquals("Sample item", rs.getString(1));
            assertTrue(con.createStatement().executeQuery("show index from pdb_item where Key_name='pdb_item_name_idx'").next());
        }

        // A second run of the same config finds nothing to do: log/patchdb.sql is rewritten empty
        // and zero executed queries are reported.
        r = Commands.run(dir, app, "com.rennero.raymedi.common.util.PatchDB", props, "-config", config);
        assertEquals(r.output, 0, r.exit);
        assertEquals("", read(new File(dir, "log/patchdb.sql")));
        assertTrue(r.output.contains("Total number of patch query executed: 0"));
        try (Connection con = Commands.connect()) { // TAG_ID: autoincrement through the trigger on hq_seq_mast
            con.createStatement().executeUpdate("insert into pdb_item_tag (ITEM_ID, TAG) values (1, 'new')");
            ResultSet rs = con.createStatement().executeQuery("select TAG_ID from pdb_item_tag where TAG='new'");
            // The first row inserted into the new table gets TAG_ID 1.
            assertTrue(rs.next() && rs.getInt(1) == 1);
        }

        r = Commands.run(dir, app, "com.rennero.raymedi.common.util.PatchDB");
        assertTrue(r.exit == 1 && r.output.contains("java PatchDB patch.properties"));
    }

    @Test
    public void schemaCrawlerKeepsForeignKeyRules() throws Exception {
        Commands.execute("drop table if exists dtc_child", "drop table if exists dtc_parent",
                "create table dtc_parent (ID int primary key) engine=InnoDB",
                "create table dtc_child (ID int primary key, PID int, constraint dtc_child_fk foreign key (PID) references dtc_parent (ID)"
                        + " on update cascade on delete set null) engine=InnoDB");
        // The tables are dropped in finally so a failed check leaves nothing behind; the child
        // goes first because of its foreign key.
        try {
            Result r = Commands.run(dir, app, "com.rennero.raymedi.common.schema.DBSchemaCrawler", "-dbserver", "mysql",
                    "-dbname", "raymedi", "-dbport", "3306", "-dbuser", "raymedi", "-dbpass", "raymedi", "-out", "fk_schema.xml");
            assertEquals(r.output, 0, r.exit);
            String xml = read(new File(dir, "fk_schema.xml"));
            // The expected tag carries the update rule of the foreign key in its constraint
            // attribute.
            assertTrue(xml, xml.contains("<foreign-key name=\"dtc_child_fk\" ref_table=\"dtc_parent\" constraint=\"ON UPDATE CASCADE\">"));
        } finally {
            Commands.execute("drop table if exists dtc_child", "drop table if exists dtc_parent");
        }
    }

    @Test
    public void patchUtilPreAndPost() throws Exception {
        // pre leaves an empty PatchFullTimeLog.txt, into which a Success status is written before
        // post reads it.
        Result r = Commands.run(dir, app, "com.rennero.raymedi.common.util.PatchUtil", "pre");
        assertEquals(r.output, 0, r.exit);
        File timeLog = new File(dir, "PatchFullTimeLog.txt");
        assertTrue(timeLog.exists() && timeLog.length() == 0);
        Files.write(timeLog.toPath(), "Status : Success\n------------\n".getBytes());
        r = Commands.run(dir, app, "com.rennero.raymedi.common.util.PatchUtil", "post");
        // post writes the overall status to full_error_log.txt; its exit code is not checked.
        assertTrue(read(new File(dir, "full_error_log.txt")).contains("Overall Status : Patch Applied Successfully"));
        r = Commands.run(dir, app, "com.rennero.raymedi.common.util.PatchUtil");
        assertTrue(r.output.contains("Invalid arguments.  Usage:java PatchUtil {pre|post}"));
    }

    @Test
    public void dbStatusUtil() throws Exception {
        Result r = Commands.run(dir, app, "com.rennero.raymedi.commonweb.util.DBStatusUtil", "status.html");
        assertEquals(r.output, 0, r.exit);
        String html = read(new File(dir, "status.html"));
        assertTrue(html.contains("<b>Process List</b>") && html.contains("<b>Variables</b>"));
        r = Commands.run(dir, app, "com.rennero.raymedi.commonweb.util.DBStatusUtil");
        assertTrue(r.output.contains("Error: Invalid args"));
    }

    @Test
    public void databaseConfigGen() throws Exception {
        // Run with null instead of app, from the ini file, the tomcat target and the template,
        // writing context.xml into the folder.
        Result r = Commands.run(dir, null, "com.rennero.raymedi.common.util.DatabaseConfigGen",
                new File(RES, "tomcat/db_config.ini").getAbsolutePath(), "tomcat",
                new File(RES, "tomcat/context.xml.template").getAbsolutePath(), "context.xml");
        assertEquals(r.output, 0, r.exit);
        String xml = read(new File(dir, "context.xml"));
        // The generated resource carries the JNDI name, JDBC URL, pool size and credentials taken
        // from the ini file.
        assertTrue(xml, xml.contains("name=\"jdbc/mydb\"") && xml.contains("url=\"jdbc:mysql://localhost:3306/raymedi?autoReconnect=true\"")
                && xml.contains("maxTotal=\"20\"") && xml.contains("value=\"raymedi\""));
        r = Commands.run(dir, null, "com.rennero.raymedi.common.util.DatabaseConfigGen");
        assertTrue(r.exit == 1 && r.output.contains("java DatabaseConfigGen <config_file> tomcat"));
    }

    @Test
    public void webXmlMerge() throws Exception {
        File prod = new File(dir, "prod");
        // The resource tree is copied, so WebXMLMerge edits a copy and not the test resources.
        Commands.copyTree(new File(RES, "webxml").toPath(), prod.toPath());
        Result r = Commands.run(dir, null, "com.rennero.raymedi.common.util.WebXMLMerge", "-prod_dir", "prod");
        assertEquals(r.output, 0, r.exit);
        String web = read(new File(prod, "web/WEB-INF/web.xml"));
        // The merged web.xml gains the module's servlet and lists the module's struts config after
        // the main one, double slash included.
        assertTrue(web, web.contains("<servlet-name>salesReport</servlet-name>")
                && web.contains("<param-value>/WEB-INF/struts-config.xml,/WEB-INF/core/sales//web/WEB-INF/module-struts-config.xml</param-value>"));
        assertTrue(read(new File(prod, "web/WEB-INF/struts-config.xml")).contains("value=\"/WEB-INF/tiles-defs.xml\""));
        r = Commands.run(dir, null, "com.rennero.raymedi.common.util.WebXMLMerge");
        assertTrue(r.exit == 1 && r.output.contains("Usage : WebXMLMerge -prod_dir"));
    }

    @Test
    public void blowFishAndWebUtil() throws Exception {
        // blowfish-hex encrypts and then decrypts the text, and reports whether the round trip
        // matched.
        Result r = Commands.run(dir, null, "com.rennero.raymedi.common.util.BlowFishUtil", "blowfish-hex", "hello world", "k3y");
        assertTrue(r.output, r.output.contains("Dec=hello world") && r.output.contains("Blowfish test status - SUCCESS"));
        Files.write(new File(dir, "plain.txt").toPath(), "secret line".getBytes());
        // the file commands read the cipher bytes as text of the platform charset: a one-byte charset keeps them
        r = Commands.run(dir, null, Arrays.asList("-Dfile.encoding=ISO-8859-1"), "com.rennero.raymedi.common.util.BlowFishUtil",
                "blowfish-encrypt-file", "plain.txt", "k3y", "enc.bin");
        assertEquals(r.output, 0, r.exit);
        // The encrypted file must not contain the plain text.
        assertFalse(read(new File(dir, "enc.bin")).contains("secret"));
        r = Commands.run(dir, null, Arrays.asList("-Dfile.encoding=ISO-8859-1"), "com.rennero.raymedi.common.util.BlowFishUtil",
                "blowfish-decrypt-file", "enc.bin", "k3y");
        assertTrue(r.output, r.output.contains("Dec=secret line"));
        r = Commands.run(dir, null, "com.rennero.raymedi.common.util.BlowFishUtil");
        assertTrue(r.exit == 1 && r.output.contains("blowfish-encrypt-file <in_filename> <key> <out_filename>"));

        // encodeurl percent-encodes space, &, = and /, with space becoming %20 rather than +.
        r = Commands.run(dir, app, "com.rennero.raymedi.common.util.WebUtil", "encodeurl", "a b&c=d/e");
        assertTrue(r.output, r.output.contains("output=a%20b%26c%3Dd%2Fe"));
        // decodeurl given no value is refused with exit code 1.
        r = Commands.run(dir, app, "com.rennero.raymedi.common.util.WebUtil", "decodeurl");
        assertTrue(r.exit == 1 && r.output.contains("Invalid command"));
    }
}
