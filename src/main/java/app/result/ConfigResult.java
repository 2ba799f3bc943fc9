/*
 * Reports the outcome of a configuration step as a status, a message and a long value; instances
 * come from newBuilder, whose setters chain until build returns the result.
 */
package app.result;

public abstract class ConfigResult {

    public abstract Status getStatus();

    public abstract String getMessage();

    public abstract long getValue();

    public static Builder newBuilder() {
        // Value defaults to 0.
        return new ConfigResultImpl.Builder()
                .setValue(0);
    }

    public abstract static class Builder {
        public abstract Builder setStatus(Status status);
        public abstract Builder setMessage(String message);
        public abstract Builder setValue(long value);
        public abstract ConfigResult build();
    }

    public enum Status {
        OK,                 // 성공
        BAD_CONFIG,         // 설정이 잘못된 경우
        AUTH_ERROR          // 인증 에러
    }
}
