package obtator.jutils;

/**
 * Makes an R (a writer) from a T (a file name).
 */
@FunctionalInterface
public interface WriterFactory<T, R, E extends Exception> {

    R create(T from) throws E;
}
