/*
 * Maps any exception that has no more specific registered mapper to 500, since JAX-RS picks the
 * mapper for the nearest exception type.
 */
package com.atlassian.plugin.fecru.reports.dloc.rest.provider;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.Provider;

@Provider
public class DefaultExceptionMapper extends BaseExceptionMapper<Exception> {
    @Override
    protected Response.Status getResponseStatus() {
        return Response.Status.INTERNAL_SERVER_ERROR;
    }

}
