package util.stacktrace;

/**
 * Shortens a stack trace. Implementors return the same array when they leave it as it is.
 */
public interface StackTrimmer {
    StackTraceElement[] trim(StackTraceElement[] stackTrace);
}
