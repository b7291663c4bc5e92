// Stand-in for the FishEye host: a plain marker annotation.
package com.atlassian.plugin.spring.scanner.annotation.imports;

public @interface ComponentImport {
}
