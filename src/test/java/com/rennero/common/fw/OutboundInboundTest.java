/*
 * Runs the outbound exporter and the inbound receiver as separate command-line processes and
 * checks the files they leave on disk and the rows they write. Each test first seeds its own
 * tables through Commands.execute. It then starts a class by its full name through Commands.run,
 * with name=value arguments, and asserts the exit code, using the captured output as the failure
 * message. Finally it reads the resulting tables over a new JDBC connection. The JUnit temporary
 * root and the app directory Commands.appDir derives from it go to every run, and the subfolders
 * made under that root are the export destination and the inbound drop area.
 */
package com.rennero.common.fw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.rennero.raymedi.Commands;
import com.rennero.raymedi.Commands.Result;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The outbound export (CommOutboundUtil) and the inbound import (ReceiveFileProcessor), run as commands. */
public class OutboundInboundTest {

    /**
     * JUnit creates a fresh folder before each test and removes it afterwards, so the two tests
     * that both call newFolder("inbound") do not collide.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Defines two export masters over the same segment query: 901 writes XML and 902 writes CSV,
     * both with a store parameter. Each is exported to contact 77, and the test checks the log
     * row, the queued send row and the file contents. Two failing runs follow: a check expression
     * that yields no boolean and an unknown master id, each ending with exit code 1.
     */
    @Test
    public void outboundExportWritesXmlAndCsv() throws Exception {
        File dir = tmp.getRoot();
        File app = Commands.appDir(dir);
        File outDir = tmp.newFolder("outbound");
        // The segment query is itself a quoted literal inside the insert, so every inner quote is
        // doubled. It returns two rows, the second name holding a comma, and its $store
        // placeholder ends up as S1 in the output.
        String items = "'select 1 ITEM_ID, ''Pen'' ITEM_NAME, ''$store'' STORE union all select 2, ''Ink, blue'', ''$store'''";
        // Deleting before inserting lets a rerun on the same database start from the same rows.
        // Contact 77's default row points at the temporary outbound folder, which is where the
        // test later expects the files. PARAM rows with COLUMN_NO 0 declare the store parameter
        // beside the FIELD rows.
        Commands.execute("delete from erp_outbound_master where OUT_MASTER_ID in (901,902,999)",
                "delete from erp_outbound_segment where OUT_MASTER_ID in (901,902)",
                "delete from erp_outbound_seg_field where OUT_MASTER_ID in (901,902)",
                "delete from erp_outbound_logs where OB_MASTER_ID in (901,902)",
                "delete from comm_send_trans where CST_CONTACT_ID='77'",
                "delete from comm_contact_defaults where CCD_CONTACT_ID='77'",
                "insert into comm_contact_defaults values ('77','0','" + outDir.getAbsolutePath() + "',null)",
                "insert into erp_outbound_master (OUT_MASTER_ID,OUT_FILENAME_PATTERN,OUT_TYPE,OUT_DESC,BASE_TAG,CSV_GEN_TYPE,SEND_XML) values"
                        + " (901,'items_$store','xml','Item export','ITEMS',null,'1'), (902,'items_$store','csv','Item export','',2,'1')",
                "insert into erp_outbound_segment (OUT_MASTER_ID,OUT_SEGMENT_ID,SEGMENT_NAME,PARENT_SEGMENT_ID,SQL_QUERY) values"
                        + " (901,1,'ITEM',0," + items + "), (902,1,'ITEM',0," + items + ")",
                "insert into erp_outbound_seg_field (OUT_MASTER_ID,OUT_SEGMENT_ID,COLUMN_NO,OUT_GEN_TYPE,OUT_COLUMN_NAME,DISP_COLUMN_NAME,XML_GEN_TYPE) values"
                        + " (901,1,1,'FIELD','ITEM_ID','id','1'), (901,1,2,'FIELD','ITEM_NAME','name','2'), (901,1,3,'FIELD','STORE','store','1'),"
                        + " (901,1,0,'PARAM','store',null,null),"
                        + " (902,1,1,'FIELD','ITEM_ID','Item Id',null), (902,1,2,'FIELD','ITEM_NAME','Item Name',null),"
                        + " (902,1,0,'PARAM','store',null,null)");

        // The master id comes first and the remaining arguments are name=value pairs. store fills
        // $store, and the geninfo entries set the destination contact to 77 and SEND_FTP to 0.
        Result r = Commands.run(dir, app, "com.rennero.common.fw.io.util.CommOutboundUtil", "901", "store=S1",
                "geninfo.DEST_OUTLET_ID=77", "geninfo.SEND_FTP=0");
        // Passing the output as the message puts the command's log into the failure report
        // whenever the exit code is not 0.
        assertEquals(r.output, 0, r.exit);
        r = Commands.run(dir, app, "com.rennero.common.fw.io.util.CommOutboundUtil", "902", "store=S1",
                "geninfo.DEST_OUTLET_ID=77", "geninfo.SEND_FTP=0");
        assertEquals(r.output, 0, r.exit);

        try (Connection con = Commands.connect()) {
            for (String type : new String[] {"xml", "csv"}) {
                // The join on file name ties each export log row to the send transaction queued
                // for contact 77, so one query checks both tables for each output type.
                ResultSet rs = con.createStatement().executeQuery("select l.FILE_NAME, l.STATUS, l.RECORD_COUNT, s.CST_STATUS from erp_outbound_logs l"
                        + " join comm_send_trans s on s.CST_FILENAME=l.FILE_NAME where l.FILE_OUT_TYPE='" + type + "' and s.CST_CONTACT_ID='77'");
                assertTrue(type, rs.next());
                File file = new File(rs.getString(1));
                assertEquals(outDir, file.getParentFile());
                // File names start from the pattern items_$store with S1 filled in and end in the
                // output type; the part between prefix and extension is not checked.
                assertTrue(file.getName().startsWith("items_S1_") && file.getName().endsWith("." + type));
                assertEquals("Complete", rs.getString(2));
                // RECORD_COUNT is read as text; 2 is the number of rows the segment query returns.
                assertEquals("2", rs.getString(3));
                assertEquals("P", rs.getString(4));
                String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                if ("xml".equals(type)) {
                    // ITEMS is the master's BASE_TAG and carries the master id. Fields with
                    // XML_GEN_TYPE 1 (id, store) become attributes of ITEM, written with a space
                    // before each equals sign. The type 2 field becomes a child element, as in
                    // <name>Ink, blue</name>.
                    assertTrue(text, text.contains("<ITEMS MASTER_ID=\"901\">") && text.contains("<ITEM id =\"1\" store =\"S1\">")
                            && text.contains(" <name>Ink, blue</name>") && text.trim().endsWith("</ITEMS>"));
                } else {
                    // Headers come from DISP_COLUMN_NAME, only the two FIELD rows become columns,
                    // and lines end in a bare newline. The value holding a comma is wrapped in
                    // double quotes.
                    assertEquals("Item Id,Item Name\n1,Pen\n2,\"Ink, blue\"\n", text);
                }
            }
        }

        // a check statement that gives no true or false stops the export
        Commands.execute("update erp_outbound_master set CHK_QRY='\"$store\".length()', CHK_TYPE=2 where OUT_MASTER_ID=902");
        // With CHK_TYPE 2 the CHK_QRY text is evaluated after $store is filled in, so
        // "S1".length() yields 2, a number rather than a boolean, and the process exits with 1.
        r = Commands.run(dir, app, "com.rennero.common.fw.io.util.CommOutboundUtil", "902", "store=S1",
                "geninfo.DEST_OUTLET_ID=77", "geninfo.SEND_FTP=0");
        assertEquals(r.output, 1, r.exit);

        // Master 999 was deleted during setup, so the lookup fails, the process exits with 1, and
        // the missing id appears in the message.
        r = Commands.run(dir, app, "com.rennero.common.fw.io.util.CommOutboundUtil", "999", "geninfo.DEST_OUTLET_ID=77");
        assertTrue(r.exit == 1 && r.output.contains("Master_id not found in erp_outbound_master:999:"));
    }

    /**
     * Queues five entries in comm_recv_zipfiles: a .gft zip, a bare .CSD file, an empty name, an
     * unsupported .txt and a path that does not exist. It runs the receiver once, then checks
     * which entries became receive transactions and which stayed listed with an error.
     */
    @Test
    public void receiveFileProcessorImportsZipAndSingleFile() throws Exception {
        File dir = tmp.getRoot();
        File app = Commands.appDir(dir);
        File in = tmp.newFolder("inbound");
        // The CSD file has no info entry yet still ends up under contact 77, so the part of the
        // name before ~ supplies the contact for such files.
        File gft = new File(in, "77~batch.gft");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(gft))) {
            // The info entry lists the archive's data files with their name, contact, company code
            // and job id; JOBID 5 is later read back as CRT_OUTBOUND_JOB_ID.
            zip.putNextEntry(new ZipEntry("cmnl_file_info.xml"));
            zip.write("<rows><row FILENAME=\"77~SALES_1.xml\" CONTACT_ID=\"77\" COMPANY_CODE=\"1\" JOBID=\"5\"/></rows>".getBytes());
            zip.putNextEntry(new ZipEntry("77~SALES_1.xml"));
            zip.write("<SALES><BILL NO=\"1\"/></SALES>".getBytes());
        }
        File csd = new File(in, "77~STOCK.CSD");
        // A plain CSD file carries no info entry, so its receive row is expected with job id 0.
        Files.write(csd.toPath(), "STOCK,1\n".getBytes());
        File unsupported = new File(in, "notes.txt");
        Files.write(unsupported.toPath(), "x".getBytes());
        // comm_recv_zipfiles is emptied completely so that CRZ_ID order matches the insert order
        // below. comm_trans_master maps names by regex: 801 takes names containing SALES, and 802
        // takes names ending in .CSD, where the bracket makes the dot literal.
        Commands.execute("delete from comm_recv_zipfiles", "delete from comm_recv_trans",
                "delete from comm_trans_master where CTM_TRANS_ID in (801,802)", "delete from comm_branch_master where CBM_CONTACT_ID='77'",
                "delete from ftp_settings where CODE='77'", "insert into ftp_settings (CODE, NAME, REG_STATUS) values ('77','Outlet 77','P')",
                "insert into comm_trans_master values (801,'Sales','.*SALES.*',0), (802,'Stock','.*[.]CSD',0)",
                "insert into comm_branch_master values ('77',null,'Outlet 77')",
                "insert into comm_recv_zipfiles (CRZ_FILENAME) values ('" + gft.getAbsolutePath() + "'), ('" + csd.getAbsolutePath() + "'),"
                        + " (''), ('" + unsupported.getAbsolutePath() + "'), ('" + new File(in, "missing.CSD").getAbsolutePath() + "')");

        Result r = Commands.run(dir, app, "com.rennero.common.fw.comm.util.ReceiveFileProcessor");
        assertEquals(r.output, 0, r.exit);

        try (Connection con = Commands.connect()) {
            ResultSet rs = con.createStatement().executeQuery("select CRT_CONTACT_ID, CTM_TRANS_ID, CRT_F_NAME, CRT_STATUS, CRT_OUTBOUND_JOB_ID"
                    + " from comm_recv_trans order by CRT_ID");
            assertTrue(rs.next());
            // The extracted entry matches pattern 801 and takes job 5 from the info file.
            assertEquals("77|801|77~SALES_1.xml|P|5", rs.getString(1) + "|" + rs.getString(2) + "|" + rs.getString(3) + "|" + rs.getString(4) + "|" + rs.getString(5));
            assertTrue(rs.next());
            // The CSD file matches pattern 802 and, lacking an info entry, gets job 0.
            assertEquals("77|802|77~STOCK.CSD|P|0", rs.getString(1) + "|" + rs.getString(2) + "|" + rs.getString(3) + "|" + rs.getString(4) + "|" + rs.getString(5));
            // The archive entry is extracted beside the archive in the inbound folder.
            assertTrue(new File(in, "77~SALES_1.xml").exists());

            // Entries handled successfully are removed from the list, so only the two rejects
            // remain, in insert order.
            rs = con.createStatement().executeQuery("select CRZ_FILENAME, CRZ_STATUS, CRZ_REMARKS from comm_recv_zipfiles order by CRZ_ID");
            assertTrue(rs.next());
            // The first remaining row is the empty file name. Both rejects carry status 2 and a
            // remark giving the reason.
            assertEquals("", rs.getString(1));
            assertEquals("2|File name is empty", rs.getString(2) + "|" + rs.getString(3));
            assertTrue(rs.next());
            assertEquals("2|Unsupported file : " + unsupported.getAbsolutePath(), rs.getString(2) + "|" + rs.getString(3));
            assertTrue(!rs.next()); // the missing file is logged and taken off the list
        }
    }

    /**
     * The info file inside this archive is cut off, so the archive cannot be read. Its list row
     * stays with status 2 and the .gft file is left in place, while the receiver still exits with
     * 0.
     */
    @Test
    public void receiveFileProcessorKeepsAnArchiveItCouldNotRead() throws Exception {
        File dir = tmp.getRoot();
        File app = Commands.appDir(dir);
        File in = tmp.newFolder("inbound");
        File gft = new File(in, "77~broken.gft");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(gft))) {
            zip.putNextEntry(new ZipEntry("cmnl_file_info.xml"));
            // Truncated XML: neither the row element nor the rows root is ever closed.
            zip.write("<rows><row FILENAME=\"77~SALES_2.xml\" CONTACT_ID=\"77\"".getBytes());
            zip.putNextEntry(new ZipEntry("77~SALES_2.xml"));
            zip.write("<SALES><BILL NO=\"2\"/></SALES>".getBytes());
        }
        Commands.execute("delete from comm_recv_zipfiles", "delete from comm_recv_trans",
                "insert into comm_recv_zipfiles (CRZ_FILENAME) values ('" + gft.getAbsolutePath() + "')");

        Result r = Commands.run(dir, app, "com.rennero.common.fw.comm.util.ReceiveFileProcessor");
        assertEquals(r.output, 0, r.exit);

        try (Connection con = Commands.connect()) {
            ResultSet rs = con.createStatement().executeQuery("select CRZ_STATUS from comm_recv_zipfiles");
            assertTrue(rs.next());
            assertEquals("2", rs.getString(1));
            assertTrue(gft.exists());
        }
    }
}
