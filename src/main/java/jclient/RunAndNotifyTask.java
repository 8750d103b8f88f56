package jclient;

import obtator.jutils.StringUtils;

final class RunAndNotifyTask implements Runnable {
    final Runnable task;
    final Object lock;

    RunAndNotifyTask(final Runnable task, final Object lock) {
        this.task = task;
        this.lock = lock;
    }

    @Override
    public void run() {
        StringUtils.runTask(this.task);
        // notify comes after the task returns, so the waiting thread resumes only once it has run.
        synchronized (this.lock) {
            this.lock.notify();
        }
    }
}
