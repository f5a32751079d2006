/*
 * Reads and writes instock_request_queue rows through a Spring named-parameter template. It
 * fetches pending tasks, finds one by in-stock request id, inserts new rows, and updates status or
 * metadata by row id. Metadata maps are stored as one string of key=value pairs joined by
 * semicolons, in the map's iteration order; for example, {user_id=u1, batch_uuid=b1} becomes
 * "user_id=u1;batch_uuid=b1". The fetch and count queries come from DBQueries by id rather than
 * being written here.
 */
package com.rennero.stockmanagement.task;

import com.rennero.stockmanagement.db.DBHelper;
import com.rennero.stockmanagement.db.DBQueries;
import com.rennero.stockmanagement.db.RowMappers;
import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableMap;

import java.util.List;
import java.util.Map;

import javaslang.control.Option;
import javaslang.control.Try;

import javax.sql.DataSource;

import org.joda.time.DateTime;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.core.simple.SimpleJdbcInsert;

public class TaskDAO {

  private final DataSource dataSource;
  private final NamedParameterJdbcTemplate jdbcTemplate;

  private static final String UPDATE_QUERY = "UPDATE instock_request_queue " +
    "SET irq_status = :status, irq_modified_at = CURRENT_TIMESTAMP " +
    "WHERE tsid = :id";

  private static final String FIND_PENDING_BY_REQUEST_ID_QUERY = "SELECT * " +
    "FROM instock_request_queue " +
    "WHERE irq_instock_req_id = :requestId AND irq_status NOT IN ('SUCCESS_PROCESSED', 'FAILURE_PROCESSED')";

  private static final String UPDATE_TASK_META_DATA_QUERY = "update instock_request_queue set irq_metadata = :metaData"
      + " where tsid = :id";

  public TaskDAO() {
    // get() rethrows any failure from DBHelper::ds, so the constructor throws and no DAO is
    // created.
    dataSource = Try.of(DBHelper::ds).get();
    jdbcTemplate = new NamedParameterJdbcTemplate(dataSource);
  }

  public List<InStockTaskData> getPendingTasks() {
    String sql = DBQueries.forId("instock_tasks_fetch_query");
    return jdbcTemplate.query(sql, ImmutableMap.of(), RowMappers::toTaskData);
  }

  public Option<InStockTaskData> findPendingTaskByRequestId(Long inStockRequestId) {
    List<InStockTaskData> result = jdbcTemplate.query(FIND_PENDING_BY_REQUEST_ID_QUERY, ImmutableMap.of("requestId", inStockRequestId), RowMappers::toTaskData);
    // When several rows match, only the first is returned; the query has no ORDER BY, so which row
    // that is is not fixed.
    return result.isEmpty() ? Option.none() : Option.of(result.get(0));
  }

  public void updateTaskData(InStockTaskData taskData) {
    MapSqlParameterSource params = new MapSqlParameterSource();
    // Only the status and the modification time change; the row is found by its tsid, taken from
    // taskData.id.
    params.addValue("status", taskData.status.value());
    params.addValue("id", taskData.id);

    jdbcTemplate.update(UPDATE_QUERY, params);
  }
  
  public void updateTaskMetaData(Long id, Map<String, String> metaData) {

    MapSqlParameterSource params = new MapSqlParameterSource();
    // Guava's map joiner throws on a null key or value, so every metadata entry must be non-null.
    params.addValue("metaData", Joiner.on(";").withKeyValueSeparator("=").join(metaData));
    params.addValue("id", id);

    jdbcTemplate.update(UPDATE_TASK_META_DATA_QUERY, params);
  }

  public void insertTaskData(InStockTaskData taskData) {

    SimpleJdbcInsert insert = new SimpleJdbcInsert(dataSource);
    insert
      .withTableName("instock_request_queue")
      .usingColumns("irq_instock_req_id", "irq_req_type", "irq_status", "irq_metadata",
        "irq_created_at", "irq_modified_at");

    MapSqlParameterSource params = new MapSqlParameterSource();
    params.addValue("irq_instock_req_id", taskData.instockRequestId);
    // Each inserted row gets type STKUPDT and status NEW, whatever the type and status held in
    // taskData.
    params.addValue("irq_req_type", "STKUPDT");
    params.addValue("irq_status", IInStockTask.TaskStatus.NEW.value());
    params.addValue("irq_metadata", Joiner.on(";").withKeyValueSeparator("=").join(taskData.metadata));
    // Both timestamps come from the application clock, while status updates use the database's
    // CURRENT_TIMESTAMP.
    params.addValue("irq_created_at", DateTime.now().toDate());
    params.addValue("irq_modified_at", DateTime.now().toDate());

    insert.execute(params);

  }

  public Integer getPendingTasksCount(Long currentRequestId) {
    // Counts pending tasks that do not belong to the current update request.
    String sql = DBQueries.forId("pending_tasks_count_fetch_query");
    return jdbcTemplate.queryForObject(sql, ImmutableMap.of("currentUpdateRequestId", currentRequestId), Integer.class);
  }
}
