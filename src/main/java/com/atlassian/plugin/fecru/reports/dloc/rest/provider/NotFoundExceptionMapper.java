/*
 * Maps the service layer's NotFoundException to 404 Not Found, taking precedence over the generic
 * 500 mapper for that exception type.
 */
package com.atlassian.plugin.fecru.reports.dloc.rest.provider;

import com.atlassian.crucible.spi.services.NotFoundException;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.Provider;

@Provider
public class NotFoundExceptionMapper extends BaseExceptionMapper<NotFoundException> {
    @Override
    protected Response.Status getResponseStatus() {
        return Response.Status.NOT_FOUND;
    }
}
