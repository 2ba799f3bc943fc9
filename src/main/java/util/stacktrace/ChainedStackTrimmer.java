/*
 * Cuts a stack trace down to at most limit frames. The given trimmers are applied in order,
 * stopping as soon as the trace fits. If they are not enough, a HeadTailStackTrimmer keeps only
 * the ends. A trace already within limit is returned unchanged.
 */
package util.stacktrace;

public class ChainedStackTrimmer implements StackTrimmer {

    public final int limit;
    public final StackTrimmer[] trimmers;
    public final HeadTailStackTrimmer headTailTrimmer;

    public ChainedStackTrimmer(int limit, StackTrimmer... trimmers) {
        this.limit = limit;
        this.trimmers = trimmers;
        this.headTailTrimmer = new HeadTailStackTrimmer(limit);
    }

    @Override
    public StackTraceElement[] trim(StackTraceElement[] stackTrace) {

        if(stackTrace.length <= limit) {
            return stackTrace;
        }

        StackTraceElement[] string = stackTrace;

        // Each trimmer receives the previous trimmer's output. Example: with limit 50, a 400-frame
        // trace that the first trimmer reduces to 40 skips the remaining trimmers and the
        // head/tail step.
        for (StackTrimmer trimmer : trimmers) {
            if(string.length <= limit) {
                break;
            }
            string = trimmer.trim(string);
        }

        if(string.length > limit) {
            string = headTailTrimmer.trim(string);
        }

        return string;
    }
}
