package audioads.sdk.log;

/**
 * Log levels, most severe first. A message is written when its level is at or above the level set
 * with Log2.setLevel.
 */
public enum LogCategory {
    DEVELOPER_ERRORS,
    ERRORS,
    INFORMATIONAL
}
