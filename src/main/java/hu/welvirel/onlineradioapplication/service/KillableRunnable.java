package hu.welvirel.onlineradioapplication.service;

/**
 * A runnable that does nothing once killed, even if it is still queued.
 */
public abstract class KillableRunnable implements Runnable {
    private volatile boolean killed = false;

    public void kill() {
        killed = true;
    }

    @Override
    public final void run() {
        if (!killed) {
            doWork();
        }
    }

    public abstract void doWork();
}
