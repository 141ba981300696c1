package media.sdk.core.features.interactive.motion.detector.types;

/**
 * Gestures that interactive ads can detect.
 */
public enum DetectionType {
    SHAKE,
    TILT,
    DOUBLE_TAP
}
