/*
 * Maps Jersey's ParamException, raised when a request parameter cannot be converted, to 400 Bad
 * Request like other invalid input.
 */
package com.atlassian.plugin.fecru.reports.dloc.rest.provider;

import com.sun.jersey.api.ParamException;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.Provider;

@Provider
public class ParamExceptionMapper extends BaseExceptionMapper<ParamException> {
    @Override
    protected Response.Status getResponseStatus() {
        return Response.Status.BAD_REQUEST;
    }
}
