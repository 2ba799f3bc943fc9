/*
 * Collapses back-to-back repeats of a frame segment, as in deep recursion, keeping at most limit
 * consecutive copies. collapseRepeats scans once and remembers the last index of each frame. When
 * a frame has been seen before, isRepeatSegment checks whether the frames since that index repeat
 * immediately. trim keeps the collapsed array only when it is actually shorter.
 */
package util.stacktrace;

import java.util.HashMap;
import java.util.Map;

public class RepeatStackTrimmer implements StackTrimmer {

    public final int limit;

    public RepeatStackTrimmer(int limit) {
        this.limit = limit;
    }

    /**
     * 确定一个子阵列是否是一个重复
     */
    public static boolean isRepeatSegment(StackTraceElement[] s, int start, int secondOffset) {
        // Compares s[start..secondOffset) with the equally long block that begins at secondOffset.
        // Returns false when that block would run past the end.
        int length = secondOffset - start;
        if(secondOffset + length > s.length) {
            return false;
        }

        for(int i=0;i<length;i++) {
            if(!s[start+i].equals(s[secondOffset+i])) {
                return false;
            }
        }
        return true;
    }

    public static StackTraceElement[] collapseRepeats(StackTraceElement[] stackTrace, int limit) {
        // 地图<StackTraceElement，Integer>
        Map<StackTraceElement, Integer> lastIndex = new HashMap<>();
        // 临时输出缓冲区
        StackTraceElement[] buffer = new StackTraceElement[stackTrace.length];
        int outputIndex = 0;
        // 重复次数
        int repeatCount = 1;
        // 依次查找是否存在重复。
        for(int i=0;i<stackTrace.length;i++) {

            StackTraceElement element = stackTrace[i];
            // 跳过之前的位置
            int index = i;
            // 从缓存中查找是否存在相同的堆栈元素
            Integer priorIndex = lastIndex.get(element);

            // Example with limit 2 and frames A B A B A B C: at i=2 the segment A B repeats, so it
            // is copied (count 2) and i jumps to 3. At i=4 it repeats again but the count has
            // reached the limit, so it is skipped. C resets the count, giving A B A B C.
            if(priorIndex != null && isRepeatSegment(stackTrace, priorIndex, i)) {
                int length = i - priorIndex;
                if(repeatCount < limit) {
                    System.arraycopy(stackTrace, i, buffer, outputIndex, length);
                    outputIndex += length;
                    repeatCount++;
                }
                // 跳过重复。
                i += (length-1);
            } else {
                buffer[outputIndex] = stackTrace[i];
                outputIndex++;
                // 重置计数器。
                repeatCount = 1;
            }
            // update 'lastIndex'
            lastIndex.put(element, index);
        }
        // 从缓冲区拷贝到最终结果
        StackTraceElement[] result = new StackTraceElement[outputIndex];
        System.arraycopy(buffer, 0, result, 0, outputIndex);
        return result;
    }

    @Override
    public StackTraceElement[] trim(StackTraceElement[] stackTrace) {
        StackTraceElement[] string = collapseRepeats(stackTrace, limit);
        // When nothing collapsed, the input array itself is returned.
        if(string.length < stackTrace.length) {
            return string;
        }
        return stackTrace;
    }
}
