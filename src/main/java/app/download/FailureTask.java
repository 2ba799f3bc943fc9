/*
 * Runs on the main thread after a network failure: it prints the exception and reports a fixed
 * message with code 0 to the owner's listener.
 */
package app.download;

import java.io.IOException;

public class FailureTask implements Runnable {
    public final ApiCallback callback;
    public final IOException exception;

    public FailureTask(ApiCallback callback, IOException exception) {
        this.callback = callback;
        this.exception = exception;
    }

    @Override
    public void run() {
        exception.printStackTrace();
        SubwayApi.getListener(callback.owner).onError(0, "데이터 조회에 실패하였습니다. 잠시 후 다시 시도해주세요.");
    }
}
