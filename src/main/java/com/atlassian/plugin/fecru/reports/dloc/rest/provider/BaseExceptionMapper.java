/*
 * Builds REST error responses from exceptions; each subclass supplies only the HTTP status.
 */
package com.atlassian.plugin.fecru.reports.dloc.rest.provider;

import com.atlassian.fecrurestplugin.util.ErrorBody;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;

public abstract class BaseExceptionMapper<E extends Exception> implements ExceptionMapper<E> {

    @Override
    public final Response toResponse(E exception) {
        // Final, so every subclass returns the same ErrorBody entity built from the exception and
        // varies only the status.
        return Response.status(getResponseStatus()).entity(new ErrorBody(exception)).build();
    }

    protected abstract Response.Status getResponseStatus();
}
