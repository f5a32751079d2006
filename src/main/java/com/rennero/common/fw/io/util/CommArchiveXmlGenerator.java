package com.rennero.common.fw.io.util;

import com.rennero.raymedi.common.util.DatabaseUtil;
import com.rennero.raymedi.common.util.FileLogUtil;

import java.io.File;
import java.io.FileFilter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Archive XML generation for the outbound/inbound files: the files of an advice (AHD)
 * template, whose outbound masters erp_ahd_template lists (AHD_TEMPLATE_ID -> OUT_MASTER_ID,
 * in ORDER_NO), are generated with the parameters of the request.
 */
public class CommArchiveXmlGenerator {

    /**
     * @param data the parameters; TEMPLATEID names the template
     * @param requestParams how to write the files (FILE_OUT_DIRECTORY, DEST_OUTLET_ID, SEND_XML, ...)
     * @param log the log of the run, null for the default outbound log
     * @return the files written
     */
    public ArrayList<String> aXMLGeneration(Connection connection, HashMap data, HashMap requestParams, FileLogUtil log) throws Exception {
        String templateId = String.valueOf(data.get("TEMPLATEID"));
        ArrayList<String> masters = new ArrayList<String>();
        ResultSet rs = DatabaseUtil.getResultSet(connection, "select OUT_MASTER_ID from erp_ahd_template where AHD_TEMPLATE_ID="
                + Integer.parseInt(templateId.trim()) + " order by ORDER_NO");
        try {
            while (rs.next()) {
                masters.add(rs.getString(1));
            }
        } finally {
            DatabaseUtil.closeStatement(rs);
        }
        if (masters.isEmpty()) {
            throw new Exception("No outbound master defined for the template " + templateId);
        }
        requestParams.put("AHD_TRAN_ID", templateId.trim());
        ArrayList<String> files = new ArrayList<String>();
        for (String masterId : masters) {
            CommOutboundUtil outbound = new CommOutboundUtil();
            String file = outbound.sendOutbound(connection, connection, masterId, (HashMap) data.clone(), new HashMap<String, Object>(),
                    (HashMap) requestParams.clone(), log);
            files.add(file);
        }
        return files;
    }

    /** Accepts the files with the given extension, and directories. */
    public static class FileListFilter implements FileFilter {

        private final String extension;

        public FileListFilter(String extension) {
            this.extension = extension == null ? "" : extension.toLowerCase();
        }

        public boolean accept(File f) {
            return f.isDirectory() || f.getName().toLowerCase().endsWith("." + extension);
        }
    }
}
