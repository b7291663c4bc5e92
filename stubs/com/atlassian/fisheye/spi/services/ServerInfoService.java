// Stand-in for the FishEye host: handed in by the host; isFishEye() tells whether FishEye is licensed.
package com.atlassian.fisheye.spi.services;

public interface ServerInfoService {
    boolean isFishEye();
}
