/*
 * Per-name thread tally used by ThreadReporter; the AccessToken constructor starts it at zero and
 * touch adds one.
 */
package obtator.jutils.thread;

class ThreadCounter {

    private ThreadCounter(){}

    private int count;

    public int getCount() {
        return count;
    }

    private void increment(){
        count++;
    }

    ThreadCounter(AccessToken token) {
        this();
    }

    static void touch(ThreadCounter counter){
        counter.increment();
    }
}
