// Stand-in for the FishEye host: an exception's message as a REST entity.
package com.atlassian.fecrurestplugin.util;

public class ErrorBody {
    public String message;

    public ErrorBody(Exception exception) {
        this.message = exception.getMessage();
    }
}
