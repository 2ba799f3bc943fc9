/*
 * Turns a Throwable and its cause chain into immutable ThrowableInfo nodes. Each node holds the
 * message, the class name and a trace shortened by the given StackTrimmer. fromThrowable pushes
 * the chain onto a stack and builds from the deepest cause outward, so each node receives its
 * already-built cause in the constructor. A null throwable yields null.
 */
package util.stacktrace;

import java.util.Stack;

public class ThrowableInfo {

    public final String message;
    public final String className;
    public final StackTraceElement[] stackTrace;
    public final ThrowableInfo cause;

    public ThrowableInfo(String message, String className, StackTraceElement[] stackTrace, ThrowableInfo cause) {
        this.message = message;
        this.className = className;
        this.stackTrace = stackTrace;
        this.cause = cause;
    }

    public static ThrowableInfo fromThrowable(Throwable t, StackTrimmer stackTrimmer) {

        Stack<Throwable> chain = new Stack<>();
        while(t != null) {
            chain.push(t);
            t = t.getCause();
        }

        ThrowableInfo info = null;
        // Example: A caused by B caused by C pops C first (cause null), then B with cause C, then
        // A with cause B, and A's node is returned.
        while(!chain.isEmpty()) {
            Throwable throwable = chain.pop();
            info = new ThrowableInfo(throwable.getLocalizedMessage(), throwable.getClass().getName(),
                    stackTrimmer.trim(throwable.getStackTrace()), info);
        }

        return info;
    }
}
