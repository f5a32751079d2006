package com.rennero.raymedi.commonweb.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.rennero.raymedi.AppServer;
import com.rennero.raymedi.WebLogin;

import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.Test;

import sam.SamStandIn;

public class RunSQLTest {

    private static String form(String sql) throws Exception {
        return "dbname=jdbc%2Fmydb&queryField=" + URLEncoder.encode(sql, "UTF-8");
    }

    @Test
    public void listsASelectPageByPageAndRefusesAnUpdate() throws Exception {
        String select = form("select seq from seq_1_to_60");
        AppServer.Reply first = WebLogin.post("/runSQL.do", select);
        assertEquals(first.body, 200, first.status);
        assertTrue(first.body, first.body.contains("<th>SEQ</th>") && first.body.contains("<td>25</td>"));
        assertFalse(first.body.contains("<td>26</td>"));
        assertTrue(first.body.contains("name =\"totalRecord\" value=\"60\""));

        AppServer.Reply second = WebLogin.post("/runSQL.do", select + "&actionButton=next&currentPage=0&totalRecord=60");
        assertTrue(second.body, second.body.contains("<td>26</td>") && second.body.contains("<td>50</td>"));
        assertFalse(second.body.contains("<td>25</td>"));

        // statements other than SELECT need the service login of the licence server, whose stand-in refuses
        SamStandIn sam = new SamStandIn(0, "stubs/sam/roles.txt");
        sam.start();
        try (Connection c = DriverManager.getConnection("jdbc:mysql://localhost:3306/raymedi?useSSL=false", "raymedi", "raymedi");
             Statement st = c.createStatement()) {
            st.executeUpdate("REPLACE INTO project_properties (PROP_NAME, PROP_VALUE) VALUES ('SAM_URL', 'http://localhost:" + sam.getPort() + "')");
            AppServer.Reply update = WebLogin.post("/runSQL.do",
                    form("update hq_process_pwd set PROCESS_PASSWORD='x'") + "&userName=support&password=secret&remarks=check");
            assertEquals(200, update.status);
            assertTrue(update.body, update.body.contains("No Response from SAM"));
            assertFalse(update.body.contains("Total rows updated"));
            assertTrue(sam.requests().toString().contains("/website/auth_service_login.php"));
        } finally {
            sam.stop();
        }
    }
}
