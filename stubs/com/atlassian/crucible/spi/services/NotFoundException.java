// Stand-in for the FishEye host: thrown for what is not there.
package com.atlassian.crucible.spi.services;

public class NotFoundException extends RuntimeException {
    public NotFoundException(String message) {
        super(message);
    }
}
