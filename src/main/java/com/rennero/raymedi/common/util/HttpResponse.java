/*
 * Holds an HTTP status code and response text; Lombok generates accessors and toString.
 */
package com.rennero.raymedi.common.util;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class HttpResponse {

    private int responseCode;
    private String response;
}
