package media.sdk.core.sonar;

/**
 * Encodings for sonar uploads.
 */
public enum DataFormat {
    JSON,
    PROTOBUF;

    /**
     * Case-insensitive; unknown or null names give null.
     */
    public static DataFormat fromString(String name) {
        for (DataFormat format : values()) {
            if (format.name().equalsIgnoreCase(name)) {
                return format;
            }
        }
        return null;
    }
}
