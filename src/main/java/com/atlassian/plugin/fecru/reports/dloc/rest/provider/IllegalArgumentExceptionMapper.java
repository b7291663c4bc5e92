/*
 * Reports an IllegalArgumentException from a resource as 400 Bad Request, treating bad arguments
 * as client input errors.
 */
package com.atlassian.plugin.fecru.reports.dloc.rest.provider;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.Provider;

@Provider
public class IllegalArgumentExceptionMapper extends BaseExceptionMapper<IllegalArgumentException> {
    @Override
    protected Response.Status getResponseStatus() {
        return Response.Status.BAD_REQUEST;
    }
}
