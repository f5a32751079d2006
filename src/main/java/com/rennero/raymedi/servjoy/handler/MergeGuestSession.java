/*
 * Merges guest sessions into a target session: the request's id field is the target tsid, and each
 * mergeList entry names a merged session by mergeId. Five statements run in order on one
 * connection. They mark merged groups 'M', move their ticket headers to the target's order, table
 * and steward, and add their totals onto the target group. They then copy each header's steward
 * onto its detail rows and flag every header of the target order as coming from 'M'. The target id
 * is returned.
 */
package com.rennero.raymedi.servjoy.handler;

import com.rennero.raymedi.common.util.DatabaseUtil;
import com.rennero.smart.api.db.DataAccessException;
import com.rennero.smart.api.db.ResourceDataAccessor;
import com.rennero.smart.api.handler.DefaultAPISave;
import com.rennero.smart.api.metamodel.InvalidRequestDataException;
import com.rennero.smart.api.metamodel.RequestData;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MergeGuestSession extends DefaultAPISave {

    private static final Logger LOGGER = Logger.getLogger("MergeGuestSession");
    private static final String MERGE_LIST = "mergeList";
    private static final String ID = "id";
    private static final String MERGE_ID = "mergeId";

    @Override
    @SuppressWarnings("unchecked")
    protected String update(ResourceDataAccessor resourceDataAccessor, RequestData requestData)
            throws DataAccessException, InvalidRequestDataException {
       
        String query1 = "Update MED_KOT_GROUP set mkg_status='M' where TSID=?";

        // Headers joined to a merged group on order ref, date and steward take the target group's
        // order ref, table id and steward id; the three subqueries use the target id and the WHERE
        // uses the merged id.
        String query2 = "Update MED_KOT_HDR set "
                + " mkh_orderref_no=(Select a.mkg_orderref_no from MED_KOT_GROUP a where a.tsid=?) "
                + " ,mkh_table_no=(Select b.mkg_table_id from MED_KOT_GROUP b where b.tsid=?) "
                + " ,mkh_stew_id=(Select b.mkg_stew_id from MED_KOT_GROUP b where b.tsid=?) "
                + " from MED_KOT_GROUP mkg "
                + " inner join MED_KOT_HDR mkh on (mkg_orderRef_no=mkh_orderRef_no and mkg_date=mkh_date and mkg_stew_id=mkh_stew_id) "
                + " where mkg.tsid = ?";

        // The derived table yields the merged group's row and ON 1 = 1 pairs it with the target
        // row; a target with 500, 2 tickets and 4 guests plus a merged 300, 1 and 2 becomes 800, 3
        // and 6, and a mergeId listed twice is added twice.
        String query3 = "Update a set a.mkg_total_value=a.mkg_total_value+dtl.mkg_total_value, "
                + " a.mkg_kot_count=a.mkg_kot_count+dtl.mkg_kot_count, "
                + " a.mkg_guest = a.mkg_guest + dtl.mkg_guest "
                + " from med_kot_group a "
                + " inner join (select mkg_kot_count,mkg_total_value,mkg_guest from med_kot_group where tsid = ?) dtl on 1 =1 "
                + " where a.tsid = ?";
        
        // This must follow query2, since headers are reached through the target group only once
        // they carry its order ref and steward; their detail rows, matched on date and ticket
        // number, then take the header's steward.
        String query4 = "Update MED_KOT_DTL set mkd_stew_id=mkh_stew_id "
                + " from MED_KOT_HDR mkh "
                + " inner join med_kot_dtl mkd on "
                + " mkd_date=mkh_date and mkd_kot_no=mkh_kot_no "
                + " inner join med_kot_group mkg on mkg_orderRef_no=mkh_orderRef_no and mkg_date=mkh_date and mkg_stew_id=mkh_stew_id "
                + " where mkg.tsid= ?";
        
        String query5 ="Update MED_KOT_HDR set mkh_order_from='M' where mkh_orderref_no=(select mkg_orderref_no from med_kot_group where TSID=?)";
        
        PreparedStatement preparedStatement = null;
        try {            
            preparedStatement = getConnection().prepareStatement(query1);
            // With an empty mergeList the three batches hold no entries, but the detail and
            // order-source updates still run for the target.
            for (Map<String, Object> mergeMap : requestData.getList(MERGE_LIST)) {
                preparedStatement.setObject(1, mergeMap.get(MERGE_ID));
                preparedStatement.addBatch();                
            }
            preparedStatement.executeBatch();
            preparedStatement.close();
            
            preparedStatement = getConnection().prepareStatement(query2);
            for (Map<String, Object> mergeMap : requestData.getList(MERGE_LIST)) {
                // Positions 1 to 3 feed the subqueries with the target id, and position 4 selects
                // the merged session whose headers are moved.
                preparedStatement.setObject(1, requestData.get(ID));
                preparedStatement.setObject(2, requestData.get(ID));
                preparedStatement.setObject(3, requestData.get(ID));
                preparedStatement.setObject(4, mergeMap.get(MERGE_ID));
                preparedStatement.addBatch();
            }
            preparedStatement.executeBatch();
            preparedStatement.close();
            
            preparedStatement = getConnection().prepareStatement(query3);
            for (Map<String, Object> mergeMap : requestData.getList(MERGE_LIST)) {
                preparedStatement.setObject(1, mergeMap.get(MERGE_ID));                
                preparedStatement.setObject(2, requestData.get(ID));
                preparedStatement.addBatch();                
            }            
            
            preparedStatement.executeBatch();
            preparedStatement.close();
            
            // Unlike the batched steps, the last two statements run once, only for the target
            // session.
            preparedStatement = getConnection().prepareStatement(query4);
            preparedStatement.setObject(1,requestData.get(ID));
            
            DatabaseUtil.executeUpdate(getConnection(), preparedStatement);
            preparedStatement.close();
            
            preparedStatement = getConnection().prepareStatement(query5);
            preparedStatement.setObject(1,requestData.get(ID));
            
            DatabaseUtil.executeUpdate(getConnection(), preparedStatement);

        } catch (Exception e) {
            throw new DataAccessException("Exception occurred while merging guest session", e);
        } finally {
            try {
                if (preparedStatement != null) {
                    preparedStatement.close();
                }
            } catch (SQLException se) {
                LOGGER.log(Level.SEVERE, "Exception occurred while closing prepared statement", se);
            }
        }
        // The target id is returned as given in the request once all five steps have finished.
        return requestData.get(ID).toString();
    }
}
