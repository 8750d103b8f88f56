package feature.search.recorder;

/**
 * Marks a window whose key strokes may be recorded.
 */
public interface KeyRecorder {
}
