/*
 * Wraps an ISO yyyy-MM-dd text as a LocalDate at construction, so a bad value fails as soon as the
 * parameter is built.
 */
package com.atlassian.plugin.fecru.reports.dloc.rest;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;

public class LocalDateParameter {
    public final LocalDate localDate;

    public LocalDateParameter(String localDateText) throws IllegalArgumentException {
        try {
            localDate = LocalDate.parse(localDateText);
        } catch (DateTimeParseException e) {
            String message = String.format(
                "Could not parse date: %s. Date should be provided in ISO-8601 yyyy-MM-dd format, like: \"%s\". Error: %s",
                localDateText, "2010-10-04", e.getMessage());

            throw new IllegalArgumentException(message, e);
        }
    }
}
