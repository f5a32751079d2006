/*
 * Runs as a Quartz job that, each time it fires, copies new fuel transactions from the FCC into
 * the fuel_details table. batchProcess opens a database connection with auto-commit off and loads
 * the FCC host, port and credentials plus the station list. It then connects and logs in through
 * the shared ClientUtil client and asks for the last transaction of each station. Transactions
 * whose id is not yet stored are gathered as parameter maps and inserted together, and any
 * exception rolls the work back. startJob and stopJob register and remove the every-minute cron
 * trigger.
 */
package com.rennero.fcc;

import com.rennero.raymedi.common.api.SMSJobsInterface;
import com.rennero.raymedi.common.util.CommonSchedulerUtil;
import com.rennero.raymedi.common.util.SetupConfig;
import com.rennero.smart.api.db.ConnectionFactory;
import com.rennero.smart.api.db.DBUtils;
import com.rennero.smart.api.db.DataAccessException;

import java.sql.Connection;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.quartz.CronTrigger;
import org.quartz.Job;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.Scheduler;

public class FccScheduler implements Job, SMSJobsInterface {

    /**
     * Filled by doInit from fcc_configurations on every batch run, so configuration changes take
     * effect at the next firing.
     */
    private String host = null;
    private int port = 0;
    private String username = null;
    private String password = null;
    private static final String jobName = "FccScheduler_Job";
    private static final String triggerName = "FccScheduler_Trigger";

    /**
     * These keys must match the column aliases of GET_FCC_CONFIG_DETAILS and the named parameters
     * of the other queries, since values are looked up and bound by these strings.
     */
    private final static String HOST = "host";
    private final static String PORT = "port";
    private final static String USER_NAME = "userName";
    private final static String PASSWORD = "password";
    private final static String TRANSACTION_ID = "transactionId";
    private final static String TRANSACTION_DATE = "transactionDate";
    private final static String PRICE = "price";
    private final static String AMOUNT = "amount";
    private final static String VOLUME = "volume";
    private final static String VEHICLE_NO = "vehicleNo";
    private final static String PUMP_NO = "pumpNo";
    private final static String DISCOUNT = "discount";
    private final static String GRADE = "grade";
    private final static String NOZZLE = "nozzle";

    //Queries
    private static final String GET_FCC_CONFIG_DETAILS = "select USER_NAME as userName,PASSWORD as password,HOST as host,PORT as port from fcc_configurations";

    /**
     * Each station id returned here is sent as the pump number of an LTRX query.
     */
    private static final String GET_PUMP_DETAILS = "select STATION_ID as stationId from fcc_stations";

    /**
     * Lets the job skip transactions that an earlier run already inserted, so a transaction seen
     * again on a later run is not stored twice.
     */
    private static final String TRANSACTION_EXIST_QUERY = "select id from fuel_details where transaction_id = :transactionId";

    /**
     * The pumpNo value goes into the STATION_ID column.
     */
    private static final String CREATE_TRANSACTION_QRY = "insert into fuel_details(VEHICLE_NO,VOLUME,AMOUNT,"
            + "PRICE,DISCOUNT,STATION_ID,TRANSACTION_ID,TRAN_DATE,GRADE,NOZZLE) values(:vehicleNo,:volume,:amount,"
            + ":price,:discount,:pumpNo,:transactionId,:transactionDate,:grade,:nozzle)";

    private List<String> pumpDetails;

    private static final Logger LOGGER = Logger.getLogger("FccScheduler.class");

    /**
     * Rereads the configuration and station list on the given connection. A missing key makes
     * toString throw, and that exception is logged and rethrown so batchProcess rolls back.
     */
    public void doInit(Connection connection) throws Exception {
        try {
            Map<String, Object> loginDetails = getLoginDetails(connection);
            this.host = loginDetails.get(HOST).toString();
            this.port = Integer.parseInt(loginDetails.get(PORT).toString());
            this.username = loginDetails.get(USER_NAME).toString();
            this.password = loginDetails.get(PASSWORD).toString();

            pumpDetails = getPumpDetails(connection);

        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while login : " + e);
            throw e;
        }
    }

    private void batchProcess() {

        Connection connection = null;
        try {
            connection = ConnectionFactory.getDataSource().getConnection(null);
            // Auto-commit is off so the inserts of one run form a single transaction that either
            // lands as a whole or is rolled back.
            connection.setAutoCommit(false);

            List<Map<String, Object>> transactionDataList = new ArrayList<>();
            doInit(connection);

            FccResponse response = null;

            //connect
            response = ClientUtil.doConnect(this.host, port);

            // A failed connect or login is only logged; the run goes on to the per-station
            // queries, and any station whose query returns an error response is skipped.
            if (!response.isSuccess()) {
                LOGGER.log(Level.INFO, "Exception occured while connecting the port");
            }

            //login
            response = ClientUtil.doLogin(this.username, this.password);

            if (!response.isSuccess()) {
                LOGGER.log(Level.INFO, "Exception occured while login to the port");
            }

            //tx
            LOGGER.log(Level.INFO, "pumpdetails" + pumpDetails);
            // Only successful responses are considered; a station whose reply is a NACK or fails
            // to parse is passed over for this run.
            for (int i = 0; i < pumpDetails.size(); i++) {
                String pumpNo = pumpDetails.get(i);
                response = ClientUtil.getLastTx(pumpNo);
                if (response.isSuccess()) {
                    LastTxModel lastTxModel = response.getLastTxModel();
                    System.out.println("lastTxModel=" + lastTxModel);
                    LOGGER.log(Level.INFO, "lastTxModel" + lastTxModel);

                    //verify the transaction is available or not in DB
                    int recordId = checkTransactionExists(connection, lastTxModel.getTxId());
                    LOGGER.log(Level.INFO, "record id :: " + recordId);
                    LOGGER.log(Level.INFO, "transaction id :: " + lastTxModel.getTxId());

                    // A result of 0 is treated as not yet stored; any other value skips the
                    // transaction.
                    if (recordId == 0) {

                        Map<String, Object> transactionData = new HashMap<>();
                        constructTransactionData(lastTxModel, transactionData);

                        transactionDataList.add(transactionData);
                    }
                }
            }


            LOGGER.log(Level.INFO, "pumpdetails" + transactionDataList);

            // When nothing new was found, no insert is issued.
            if (transactionDataList != null && !transactionDataList.isEmpty()) {
                FccUtil.executeUpdateList(connection, CREATE_TRANSACTION_QRY, transactionDataList);
            }
            // Under JDBC, switching auto-commit back on during a transaction commits it, so this
            // line is what commits the gathered inserts.
            connection.setAutoCommit(true);

        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception -----------------------" + e);
            try {
                if (connection != null) {
                    connection.rollback();
                }
            } catch (SQLException sq) {
                LOGGER.log(Level.SEVERE, "SQLException while rollback the Connection", sq);
            }
        } finally {
            // The connection is closed on both paths; the FCC socket held by ClientUtil stays open
            // until the next run's doConnect replaces it.
            DBUtils.closeDBObjects(connection, null, null);

        }
    }

    @Override
    public void execute(JobExecutionContext context) throws JobExecutionException {
        batchProcess();
    }

    @Override
    public void startJob() {
        try {
            JobDetail jd = CommonSchedulerUtil.createJobDetail(jobName, Scheduler.DEFAULT_GROUP, FccScheduler.class);
            // Quartz cron fields are seconds, minutes, hours, day-of-month, month, day-of-week and
            // year, so this fires at second 0 of every minute.
            String cronExpr = "0 */1 * * * ? *";
            CronTrigger tr = CommonSchedulerUtil.createCronTrigger(triggerName, Scheduler.DEFAULT_GROUP, cronExpr);
            CommonSchedulerUtil.scheduleJob(jd, tr);
            LOGGER.log(Level.INFO, "****** The Fuel Transaction job scheduled successfully ******");
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while starting the Fuel Transaction Job: " + e);
        }
    }

    @Override
    public void stopJob() {
        // Removes only the trigger registered by startJob, found by its name and the default
        // group.
        CommonSchedulerUtil.unScheduleTrigger(triggerName, Scheduler.DEFAULT_GROUP);
    }

    private Map<String, Object> getLoginDetails(Connection connection) throws DataAccessException {
        try {
            Map<String, Object> dataMap = FccUtil.getResultSetDataMap(connection, GET_FCC_CONFIG_DETAILS, new HashMap<>());
            return dataMap;
        } catch (DataAccessException dae) {
            throw new DataAccessException("Exception while getResultSetData :", dae);
        }
    }

    private List<String> getPumpDetails(Connection connection) throws Exception {
        List<String> stationList = new ArrayList<>();
        try {
            stationList = FccUtil.getDataList(connection, GET_PUMP_DETAILS);

        } catch (Exception dae) {
            throw new Exception("Exception while getResultSetData :", dae);
        }
        return stationList;
    }

    private int checkTransactionExists(Connection connection, String transactionId) throws DataAccessException {
        try {
            Map<String, Object> params = new HashMap<>();
            params.put(TRANSACTION_ID, transactionId);
            return FccUtil.recordExists(connection, TRANSACTION_EXIST_QUERY, params);

        } catch (DataAccessException dae) {
            throw new DataAccessException("Exception while getResultSetData :", dae);
        }
    }

    private void constructTransactionData(LastTxModel lastTxModel, Map<String, Object> transactionData) {

        // The date is stored as text in this layout rather than as the Date object parsed from the
        // device reply.
        SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        transactionData.put(TRANSACTION_ID, lastTxModel.getTxId());
        transactionData.put(TRANSACTION_DATE, dateTimeFormat.format(lastTxModel.getTxDate()));
        transactionData.put(PRICE, lastTxModel.getPrice());
        transactionData.put(AMOUNT, lastTxModel.getAmount());
        transactionData.put(VOLUME, lastTxModel.getVolume());
        transactionData.put(DISCOUNT, lastTxModel.getDiscount());
        transactionData.put(VEHICLE_NO, lastTxModel.getVehicleNo());
        transactionData.put(PUMP_NO, lastTxModel.getPumpNo());
        transactionData.put(GRADE, lastTxModel.getGrade());
        transactionData.put(NOZZLE, lastTxModel.getNozzle());
    }

    public static void main(String[] args) throws Exception {

        // Runs a single batch outside the scheduler, with the standalone flag set first.
        SetupConfig.connection_standalone = true;

        FccScheduler fccScheduler = new FccScheduler();
        fccScheduler.batchProcess();

    }
}
