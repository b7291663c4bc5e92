// Stand-in for the FishEye host: a plain marker annotation.
package com.atlassian.plugins.rest.common.security;

public @interface AnonymousAllowed {
}
