/*
 * Sends a fixed text at a fixed interval over a socket manager, using an Android Handler, to keep
 * the link alive. The interval is converted to milliseconds once, in the constructor.
 * addHearBeatRunnable stores the manager and retry handler and schedules the first send one
 * interval later. Each successful send queues the next one, while a failed send ends the chain and
 * reports a SocketHearBeatException to the retry handler. removeHearBeatRunnable drops the pending
 * send.
 */
package com.valledor.networkface.core.socket;

import android.os.Handler;

import com.valledor.networkface.exception.SocketHearBeatException;
import com.valledor.networkface.exception.handler.RetrySocketReconnect;

import java.util.concurrent.TimeUnit;

public class SocketHearBeat {
    private WebSocketManger socketManger;
    /**
     * Handler() binds to the Looper of the thread that constructs this object, so sends run on
     * that thread and that thread must have a Looper.
     */
    private Handler handler = new Handler();

    private RetrySocketReconnect retrySocketReconnect;

    private final String hearBeatText;
    private final TimeUnit delayTimeUnit;
    private final int hearBeatDelay;
    private HearBeatRunnable hearBeatRunnable;
    private long delayMills;

    public SocketHearBeat(String hearBeatText, int hearBeatDelay) {
        this(hearBeatText, hearBeatDelay, TimeUnit.SECONDS);
    }

    public SocketHearBeat(String hearBeatText, int hearBeatDelay, TimeUnit delayTimeUnit) {
        this.hearBeatText = hearBeatText;
        this.hearBeatDelay = hearBeatDelay;
        this.delayTimeUnit = delayTimeUnit;
        delayMills = timeTranslateMills();
        hearBeatRunnable = new HearBeatRunnable();
        if (handler == null) {
            handler = new Handler();
        }
    }

    void addHearBeatRunnable(WebSocketManger socketManger, RetrySocketReconnect retrySocketReconnect) {
        if (hearBeatRunnable != null) {
            this.socketManger = socketManger;
            this.retrySocketReconnect = retrySocketReconnect;
            handler.postDelayed(hearBeatRunnable, delayMills);
        }
    }

    void removeHearBeatRunnable() {
        if (hearBeatRunnable != null) {
            handler.removeCallbacks(hearBeatRunnable);
        }
    }

    /**
     * Example: 30 with SECONDS gives 30 * 1000 = 30000. Units not listed, such as MICROSECONDS,
     * leave 0, so each send is posted with no delay.
     */
    private long timeTranslateMills() {
        long absMills = 0;
        switch (delayTimeUnit) {
            case MILLISECONDS:
                absMills = hearBeatDelay;
                break;
            case SECONDS:
                absMills = hearBeatDelay * 1000;
                break;
            case MINUTES:
                absMills = hearBeatDelay * 60 * 1000;
                break;
            case HOURS:
                absMills = hearBeatDelay * 60 * 60 * 1000;
                break;
            case DAYS:
                absMills = hearBeatDelay * 24 * 60 * 60 * 1000;
                break;
            default:
                break;
        }
        return absMills;
    }

    private class HearBeatRunnable implements Runnable {
        @Override
        public void run() {
            if (socketManger.send(hearBeatText)) {
                handler.postDelayed(this, delayMills);
            } else {
                retrySocketReconnect.onFailurePrintThrowable(socketManger, new SocketHearBeatException("NetworkFace::SocketHearBeat::Send hear beat text failure!"));
            }
        }
    }
}
