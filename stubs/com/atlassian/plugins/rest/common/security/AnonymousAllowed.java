// Stand-in for the host's REST annotation; the stand-in host asks for no login, so it only marks.
package com.atlassian.plugins.rest.common.security;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface AnonymousAllowed {
}
