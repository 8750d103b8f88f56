/*
 * Runs one animation frame per call: paints the owner's component with the color at its current
 * step, then advances the step and cancels the owner's timer once all steps have been shown.
 */
package obtator.jutils;

class ColorCycleTask implements Runnable {

    final ComponentColorFader owner;

    ColorCycleTask(ComponentColorFader owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        ComponentColorFader.getComponent(owner).setOpaque(true);
        ComponentColorFader.getComponent(owner).setBackground(
                ComponentColorFader.getColors(owner)[ComponentColorFader.getStep(owner)]);
        ComponentColorFader.getComponent(owner).repaint();
        if (ComponentColorFader.advanceStep(owner) >= ComponentColorFader.getSteps(owner)) {
            ComponentColorFader.getTimer(owner).cancel();
        }
    }
}
