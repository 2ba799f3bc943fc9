/*
 * Each frame's method name is m plus one letter, so a trace reads as a string of letters; frames
 * builds such a trace and names turns a trimmer's output back into one for comparison.
 */
package util.stacktrace;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/** The trimmers that shorten a crash's stack trace before it is kept. */
public class StackTrimmerTest {

    static StackTraceElement[] frames(String names) {
        StackTraceElement[] result = new StackTraceElement[names.length()];
        for (int i = 0; i < names.length(); i++) {
            result[i] = new StackTraceElement("C", "m" + names.charAt(i), "C.java", 1);
        }
        return result;
    }

    static String names(StackTraceElement[] frames) {
        StringBuilder sb = new StringBuilder();
        for (StackTraceElement e : frames) {
            // substring(1) drops the m that frames put in front of each letter.
            sb.append(e.getMethodName().substring(1));
        }
        return sb.toString();
    }

    @Test
    public void headTailKeepsTheLargerHalfAtTheHead() {
        // A limit of 5 over twelve frames keeps three at the head and two at the tail, giving abc
        // and KL.
        assertEquals("abcKL", names(new HeadTailStackTrimmer(5).trim(frames("abcdefghijKL"))));
        StackTraceElement[] shortTrace = frames("abc");
        // A trace already within the limit comes back as the very same array.
        assertSame(shortTrace, new HeadTailStackTrimmer(5).trim(shortTrace));
    }

    @Test
    public void repeatsCollapseToTheLimit() {
        // In xabababy, ab repeats three times; limit 2 keeps two of them, limit 1 keeps one.
        assertEquals("xababy", names(new RepeatStackTrimmer(2).trim(frames("xabababy"))));
        assertEquals("xaby", names(new RepeatStackTrimmer(1).trim(frames("xabababy"))));
        assertEquals("aaa", names(RepeatStackTrimmer.collapseRepeats(frames("aaaaa"), 3)));
        StackTraceElement[] noRepeats = frames("abcd");
        assertSame(noRepeats, new RepeatStackTrimmer(1).trim(noRepeats));
    }

    @Test
    public void chainFallsBackToHeadTailWhenRepeatsAreNotEnough() {
        // Limit 4: xabababy collapses by repeats to xaby, four frames, while abcdefg has no
        // repeats and is cut head-tail to ab and fg.
        ChainedStackTrimmer chain = new ChainedStackTrimmer(4, new RepeatStackTrimmer(1));
        assertEquals("xaby", names(chain.trim(frames("xabababy"))));
        assertEquals("abfg", names(chain.trim(frames("abcdefg"))));
    }

    @Test
    public void causesAreKeptInnermostLast() {
        Exception inner = new IllegalStateException("inner");
        inner.setStackTrace(frames("abcdefgh"));
        Exception outer = new RuntimeException("outer", inner);
        outer.setStackTrace(frames("xy"));
        // Each throwable in the cause chain is trimmed separately: the outer's two frames stay,
        // the inner's eight become abgh.
        ThrowableInfo info = ThrowableInfo.fromThrowable(outer, new HeadTailStackTrimmer(4));
        assertEquals("outer", info.message);
        assertEquals("xy", names(info.stackTrace));
        assertEquals(IllegalStateException.class.getName(), info.cause.className);
        assertEquals("abgh", names(info.cause.stackTrace));
        assertNull(info.cause.cause);
        // A null throwable gives null rather than an empty record.
        assertNull(ThrowableInfo.fromThrowable(null, new HeadTailStackTrimmer(4)));
    }
}
