// Replacement for the channel SDK's service addresses. The crash-report URL is the setting
// crash.report.url (a system property); its default is a placeholder for the channel's log service.
package com.calvevia.sdk.api;

public class ApiConstants {
    public static final String CRASH_REPORT_URL = System.getProperty("crash.report.url", "https://log-api.example/crash/report");
}
