package obtator.feature.telemetry;

/**
 * The kind of login a record describes.
 */
public enum LoginTelemetryRecord$Type {
    LOGIN,
    SSO;
}
