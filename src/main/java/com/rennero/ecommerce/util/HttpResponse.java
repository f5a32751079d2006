package com.rennero.ecommerce.util;

/** Status code and body of a call to an outlet's server. */
public class HttpResponse extends com.rennero.raymedi.common.util.HttpResponse {
}
