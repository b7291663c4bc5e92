// Stand-in for the FishEye host: a plain marker annotation.
package com.atlassian.annotations;

public @interface ExperimentalApi {
}
