package concurrent;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;

import base.MoreObjects;
import base.Preconditions;

/**
 * Static utility methods pertaining to the {@link Future} interface.
 */
public abstract class Futures extends FuturesBase {

  /**
   * Registers separate success and failure callbacks to be run on {@code executor} when the
   * {@code future} completes.
   *
   * @param future The future attach the callback to.
   * @param callback The callback to invoke when {@code future} is completed.
   * @param executor The executor to run {@code callback} when the future completes.
   */
  public static <V> void addCallback(ListenableFuture<V> future, FutureCallback<? super V> callback, Executor executor) {
    // Only the callback is checked; a null future fails at addListener instead.
    Preconditions.checkNotNull(callback);
    future.addListener(new CallbackListener<>(future, callback), executor);
  }

  /**
   * Returns the result of the input {@code Future}, which must have already completed.
   *
   * @param future the future whose result to retrieve; it has to be done already.
   *
   * @return the result of {@code future}
   *
   * @throws ExecutionException if {@code future} completed with an {@code Exception} cause
   */
  public static <V> V getDone(Future<V> future) throws ExecutionException {
    // Fails fast instead of blocking when the future is not yet done.
    Preconditions.checkState(future.isDone(), "Future was expected to be done: %s", future);
    return FutureValues.get(future);
  }

  /**
   * Runs once the future completes and sends its outcome to exactly one of onSuccess or onFailure.
   */
  public static final class CallbackListener<V> implements Runnable {

    public final Future<V> future;
    public final FutureCallback<? super V> callback;
    public CallbackListener(Future<V> future, FutureCallback<? super V> callback) {
      this.future = future;
      this.callback = callback;
    }

    @Override
    public void run() {
      final V value;
      try {
        value = getDone(future);
      } catch (ExecutionException e) {
        // The callback gets the underlying cause, not the ExecutionException wrapper.
        callback.onFailure(e.getCause());
        return;
      } catch (RuntimeException | Error e) {
        callback.onFailure(e);
        return;
      }
      // Kept outside the try, so an exception thrown by onSuccess is not passed on to onFailure.
      callback.onSuccess(value);
    }

    @Override
    public String toString() {
      return MoreObjects.toStringHelper(this).add(callback).toString();
    }
  }
}
