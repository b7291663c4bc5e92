/*
 * Maps NotPermittedException from the service layer to 403 Forbidden, so clients see permission
 * refusals as Forbidden rather than the 500 fallback.
 */
package com.atlassian.plugin.fecru.reports.dloc.rest.provider;

import com.atlassian.crucible.spi.services.NotPermittedException;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.Provider;

@Provider
public class NotPermittedExceptionMapper extends BaseExceptionMapper<NotPermittedException> {

    @Override
    protected Response.Status getResponseStatus() {
        return Response.Status.FORBIDDEN;
    }

}
