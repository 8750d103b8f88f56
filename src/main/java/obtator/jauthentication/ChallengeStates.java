/*
 * Integer constants 0, 1 and 2 that name the idle, pending and done states of a challenge.
 */
package obtator.jauthentication;

class ChallengeStates {
    public static final int IDLE = 0;
    public static final int PENDING = 1;
    public static final int DONE = 2;
}
