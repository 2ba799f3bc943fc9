/*
 * Shortens a trace longer than limit to exactly limit frames by keeping its first and last frames
 * and dropping the middle.
 */
package util.stacktrace;

public class HeadTailStackTrimmer implements StackTrimmer {

    public final int limit;

    public HeadTailStackTrimmer(int limit) {
        this.limit = limit;
    }

    @Override
    public StackTraceElement[] trim(StackTraceElement[] stackTrace) {
        // 它只是一般的基于线的截断类
        if (stackTrace.length <= limit) {
            return stackTrace;
        }
        // 取尾部的1/2
        int lastCount = ((limit / 2));
        // 剩下的就是前面
        int firstCount = limit - lastCount;
        // 创建输出数组
        StackTraceElement[] result = new StackTraceElement[limit];
        // With limit 7, lastCount is 3 and firstCount is 4, so a 20-frame trace keeps frames 0 to
        // 3 and 17 to 19. An odd limit gives the extra frame to the head.
        System.arraycopy(stackTrace, 0, result, 0, firstCount);
        System.arraycopy(stackTrace, stackTrace.length-lastCount, result, firstCount, lastCount);
        return result;
    }
}
