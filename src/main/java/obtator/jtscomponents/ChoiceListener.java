package obtator.jtscomponents;

/**
 * Told which answer of a choice was taken.
 */
public interface ChoiceListener {

    void onChoice(ChoiceItem answer);
}
