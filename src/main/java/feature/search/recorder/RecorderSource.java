package feature.search.recorder;

/**
 * Marks a window that is a source of recorded input.
 */
public interface RecorderSource {
}
