/*
 * Lets a caller wait on a Play services Task through a d_2 continuation; await is awaitCancellable
 * with no CancellationTokenSource. A task already complete is answered at once: its exception is
 * rethrown unchecked, a cancelled task throws CancellationException, and otherwise its result is
 * returned. A pending task instead gets an OnCompleteListener on ExecutorHolder.executor that
 * later passes the result, the exception wrapped by k_2.a, or a cancel call to an m_2 built around
 * the continuation. When a token source is given, a handler registered with p() cancels that
 * source.
 */
package tasks;

import A4.h_2;

import Q4.l_2;
import Q4.m_2;

import com.google.android.gms.tasks.CancellationTokenSource;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.CancellationException;

import v4.j_2;
import v4.k_2;
import v4.p_2;

import y4.d_2;

import z4.b_2;
import z4.c_2;

public abstract class TaskAwaitKt {
    public static final Object await(final Task task, d_2 continuation) {
        return awaitCancellable(task, null, continuation);
    }

    public static final Object awaitCancellable(final Task task, final CancellationTokenSource cancellationTokenSource, d_2 continuation) {
        Object suspended;
        if (!task.isComplete()) {
            final m_2 cancellableContinuationImpl = new m_2(b_2.b(continuation), 1);
            cancellableContinuationImpl.C();
            // The listener checks the exception first, so a failed task never reaches the
            // isCanceled branch.
            task.addOnCompleteListener(ExecutorHolder.executor, new OnCompleteListener() {
                @Override
                public final void onComplete(Task task) {
                    Exception exception = task.getException();
                    if (exception == null) {
                        if (task.isCanceled()) {
                            // cancel the waiting continuation
                            l_2.a_2.a(cancellableContinuationImpl, null, 1, null);
                            return;
                        } else {

                            d_2 cont = cancellableContinuationImpl;
                            j_2.a_2 companion = j_2.a;
                            cont.h(j_2.a(task.getResult()));
                            return;
                        }
                    }
                    d_2 cont = cancellableContinuationImpl;
                    j_2.a_2 companion = j_2.a;
                    cont.h(j_2.a(k_2.a(exception)));
                }
            });
            // CancelHandler ignores the Throwable it receives; k casts it, forwards it to
            // onCancel, which cancels the whole token source, and returns p_2.a.
            if (cancellationTokenSource != null) {
                final class CancelHandler extends H4.m_2 implements G4.l_2 {
                    public CancelHandler() {
                        super(1);
                    }

                    public final void onCancel(Throwable th) {
                        cancellationTokenSource.cancel();
                    }

                    @Override
                    public Object k(Object obj) {
                        onCancel((Throwable) obj);
                        return p_2.a;
                    }
                }
                cancellableContinuationImpl.p(new CancelHandler());
            }
            // z() is read only after the listener and any handler are attached; when it equals
            // c_2.c(), h_2.c gets the caller's continuation before that value is returned.
            Object result = cancellableContinuationImpl.z();
            suspended = c_2.c();
            if (result == suspended) {
                h_2.c(continuation);
            }
            return result;
        }
        Exception exception = task.getException();
        if (exception != null) {
            // The exception is checked before isCanceled and getResult, so getResult is reached
            // only for a task that neither failed nor was cancelled.
            throw sneakyThrow(exception);
        }
        if (task.isCanceled()) {
            throw new CancellationException("Task " + task + " was cancelled normally.");
        }
        return task.getResult();
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so a checked exception passes through unchanged;
        // the RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}
