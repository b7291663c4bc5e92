// Stand-in for the FishEye host: thrown for what the user may not do.
package com.atlassian.crucible.spi.services;

public class NotPermittedException extends RuntimeException {
    public NotPermittedException(String message) {
        super(message);
    }
}
