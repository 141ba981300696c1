package com.pelrivo.android.saw.library.widget.downloadButton;

/**
 * How much a DownloadButton logs: FULL everything, BASIC info and above, ERRORS_ONLY errors.
 */
public enum LogLevel {
    FULL,
    BASIC,
    ERRORS_ONLY
}
