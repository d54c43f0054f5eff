/*
 * Schedules web-socket reconnect attempts on an Android Handler after each failure, with a delay
 * chosen by how many failures have occurred since the last restore. onFailure records the manager
 * and advances the counter, delayReconnect picks the delay, and ReconnectRunnable later calls
 * reconnect on that manager. restore resets the counter so the schedule starts over, and cancel
 * drops any pending attempt. All delays are in retryTimeUnit and converted to milliseconds before
 * posting.
 */
package com.valledor.networkface.exception.handler;

import android.os.Handler;

import com.valledor.networkface.core.socket.WebSocketManger;
import com.valledor.networkface.launcher.NetworkFace;

import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

public class RetrySocketReconnect {

    /**
     * new Handler() binds to the constructing thread's Looper, so this object must be created on a
     * thread that has one, and reconnects run on that thread.
     */
    private Handler handler = new Handler();

    private WebSocketManger socketManger;

    private final int maxRetries;

    private final int retryDelay;

    private final int maxRetryAfterDelay;

    private final TimeUnit retryTimeUnit;

    private int retryCount;

    private ReconnectRunnable reconnectRunnable = new ReconnectRunnable();


    public RetrySocketReconnect(int maxRetries, int retryDelay, int maxRetryAfterDelay, TimeUnit retryTimeUnit) {
        this.maxRetries = maxRetries;
        this.retryDelay = retryDelay;
        this.maxRetryAfterDelay = maxRetryAfterDelay;
        this.retryTimeUnit = retryTimeUnit;
        if (handler == null) {
            handler = new Handler();
        }
    }

    public RetrySocketReconnect(int maxRetries, int retryDelaySecond) {
        this(maxRetries, retryDelaySecond, TimeUnit.SECONDS);
    }

    public RetrySocketReconnect(int maxRetries, int retryDelay, TimeUnit retryTimeUnit) {
        // Passing 0 for maxRetryAfterDelay means no attempts are scheduled after the first
        // maxRetries.
        this(maxRetries, retryDelay, 0, retryTimeUnit);
    }


    public void onFailure(@NotNull WebSocketManger socketManger) {
        this.socketManger = socketManger;
        delayReconnect();
    }

    public void onFailurePrintThrowable(@NotNull WebSocketManger socketManger, @NotNull Throwable throwable) {
        this.onFailure(socketManger);
        NetworkFace.logger.e(throwable);
    }

    public void restore() {
        this.retryCount = 0;
    }

    public void cancel() {
        handler.removeCallbacks(reconnectRunnable);
    }

    private void delayReconnect() {
        // The counter is reset only by restore. Example with maxRetries 3, retryDelay 2,
        // maxRetryAfterDelay 10: failures 1–3 wait 2 units, failures 4–13 wait 10 units, and from
        // the 14th failure on nothing is posted.
        retryCount++;
        if (retryCount <= maxRetries) {
            //The first maxRetries attempts wait retryDelay; further attempts wait maxRetryAfterDelay.
            reconnect(retryDelay);
        } else if (retryCount <= maxRetries + maxRetryAfterDelay) {
            reconnect(maxRetryAfterDelay);
        }
    }

    private void reconnect(int delay) {
        reconnectRunnable.delay = delay;
        // A single runnable is reused, so cancel's removeCallbacks removes every pending post of
        // it.
        handler.postDelayed(reconnectRunnable, timeTranslateMills(delay));
    }


    /**
     * @return milliseconds
     */
    private long timeTranslateMills(int time) {
        // Units without a case, such as NANOSECONDS or MICROSECONDS, leave 0, so the attempt is
        // posted with no delay.
        long mills = 0;
        switch (retryTimeUnit) {
            case MILLISECONDS:
                mills = time;
                break;
            case SECONDS:
                mills = time * 1000;
                break;
            case MINUTES:
                mills = time * 60 * 1000;
                break;
            case HOURS:
                mills = time * 60 * 60 * 1000;
                break;
            case DAYS:
                mills = time * 24 * 60 * 60 * 1000;
                break;
            default:
                break;
        }

        return mills;
    }


    /**
     * delay is written by reconnect just before posting and is read only for the log line.
     */
    private class ReconnectRunnable implements Runnable {
        private int delay;

        @Override
        public void run() {
            NetworkFace.logger.d("NetworkFace::", "RetrySocketReconnect::delayReconnect::Web socket connect status error, it will try after " + delay + " " + retryTimeUnit + ", retry count " + retryCount);
            // Uses the manager from the most recent onFailure call.
            socketManger.reconnect();
        }
    }

}
