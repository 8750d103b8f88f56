/*
 * Holds one BaseConnection per thread; a thread's first get() creates it with a null argument.
 */
package obtator.jclient;

class ContextThreadLocal extends ThreadLocal<BaseConnection> {

    final ContextOwner owner;

    ContextThreadLocal(ContextOwner contextOwner) {
       super();
       this.owner = contextOwner;
    }

    @Override
    protected BaseConnection initialValue() {
        return new BaseConnection(null);
    }

}
