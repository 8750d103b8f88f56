/*
 * Runnable wrapper whose run() starts the stored ChallengeTask's challenge flow through
 * ChallengeTask.runFlow.
 */
package obtator.jauthentication;

class FlowRunner
implements Runnable {
    final ChallengeTask task;

    FlowRunner(ChallengeTask challengeTask) {
        this.task = challengeTask;
    }

    @Override
    public void run() {
        ChallengeTask.runFlow(this.task);
    }
}
