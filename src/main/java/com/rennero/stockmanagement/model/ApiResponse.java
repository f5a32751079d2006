/*
 * Turns a result or an exception into a status plus body, then into a JAX-RS Response whose HTTP
 * code is fixed by the final status field chosen at construction.
 */
package com.rennero.stockmanagement.model;

import com.rennero.stockmanagement.exception.BadParameterException;
import com.rennero.stockmanagement.exception.LicenseError;
import com.rennero.stockmanagement.exception.ObjectNotFoundException;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.core.Response;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class ApiResponse {

  public static final Logger logger = Logger.getLogger(ApiResponse.class.getName());

  public enum Status {
    SUCCESS, ERROR, NOTFOUND, BADPARAM, LICENSE_ERROR
  };

  public final Status status;
  public final Object body;

  public ApiResponse(Status status, Object body) {
    this.status = status;
    this.body = body;
  }

  /**
   * A success sends only the body with 200, while every other status sends this whole wrapper,
   * status and body together; NOTFOUND gives 404, BADPARAM 400, LICENSE_ERROR 402, and ERROR falls
   * through to 500.
   */
  public Response toJerseyResponse() {
    if (status == Status.SUCCESS) {
      return Response.ok(body).build();
    } else {
      switch (status) {
      case NOTFOUND:
        return Response.status(Response.Status.NOT_FOUND).entity(this).build();
      case BADPARAM:
        return Response.status(Response.Status.BAD_REQUEST).entity(this).build();
      case LICENSE_ERROR:
        return Response.status(Response.Status.PAYMENT_REQUIRED).entity(this).build();
      default:
        return Response.serverError().entity(this).build();
      }
    }
  }

  public static ApiResponse success(Object body) {
    return new ApiResponse(Status.SUCCESS, body);
  }

  public static ApiResponse failure(Object body) {
    return new ApiResponse(Status.ERROR, body);
  }

  /**
   * Checks run in order and the first match wins; a throwable matching none of the three maps to
   * ERROR, and so to 500.
   */
  private static Status status(Throwable t) {
    if (t instanceof ObjectNotFoundException) {
      return Status.NOTFOUND;
    }
    if (t instanceof BadParameterException) {
      return Status.BADPARAM;
    }
    if (t instanceof LicenseError) {
      return Status.LICENSE_ERROR;
    }
    return Status.ERROR;
  }

  /**
   * Java picks the overload by static type, so a Throwable held in an Object variable goes to
   * failure(Object) instead, unlogged, with the exception itself as body.
   */
  public static ApiResponse failure(Throwable t) {
    logger.log(Level.SEVERE, "Error occurred", t);
    return new ApiResponse(status(t), t.getMessage());
  }
}
