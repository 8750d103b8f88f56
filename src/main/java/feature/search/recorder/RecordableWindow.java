package feature.search.recorder;

/**
 * Marks a window that may be recorded.
 */
public interface RecordableWindow {
}
