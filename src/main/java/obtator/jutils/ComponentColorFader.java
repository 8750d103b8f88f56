/*
 * Fades a component's background by running a ColorCycleTask on a Snoozer timer, one color per
 * tick, and keeps at most one registered timer per component in a static weak map. The task
 * reaches the fader's fields through the package-level static accessors, and each tick raises the
 * shared step counter until it reaches steps. The constructor starts the animation and then waits
 * on its timer.
 */
package obtator.jutils;

import java.awt.Color;
import java.util.WeakHashMap;

import javax.swing.JComponent;

import obtator.jutils.thread.Snoozer;

/**
 * Animates the background of any {@link javax.swing.JComponent}
 * through a sequence of colors.
 *
 */
public class ComponentColorFader {
    private static final int DEFAULT_DELAY = 20;
    private static final int DEFAULT_STEPS = 16;

    private static final Color[] DEFAULT_COLORS =
            interpolateColors(Color.GRAY, Color.WHITE, DEFAULT_STEPS);
    
    /**
     * Keys are held weakly, so an entry does not keep its component reachable; all access is
     * guarded by synchronizing on the map itself.
     */
    private static final WeakHashMap<JComponent, Snoozer>
                            activeAnimations = new WeakHashMap<>();

    private final JComponent component;
    private final Color[] colors;
    private final int delay;
    private final int steps;
    private final Snoozer timer;
    /**
     * Index into colors of the next color to paint; it starts at 0 and is raised only by
     * advanceStep, so colors must hold at least steps entries or the task indexes past its end.
     */
    private int step;

    public ComponentColorFader(final JComponent target) {
        this(target, DEFAULT_COLORS, DEFAULT_DELAY, DEFAULT_STEPS);
    }
    
    public ComponentColorFader(final JComponent target,
                               final Color[] interpolatedColors,
                               final int delayMS,
                               final int stepCount) {

        component = target;
        colors = interpolatedColors;
        delay = delayMS;
        steps = stepCount;

        // Lookup, cancel and put happen under one lock, so for each component the map ends up
        // holding the latest fader's timer and any earlier one is cancelled.
        synchronized (activeAnimations) {
            timer = Snoozer.startWithPriority(0, delay, new ColorCycleTask(this));
            final Snoozer existing = activeAnimations.get(component);
            if (existing != null) {
                existing.cancel();
            }
            activeAnimations.put(component, timer);
        }
        // The wait happens outside the lock, so other faders can register while this one blocks.
        timer.awaitCompletion();
    }

    public static Color[] interpolateColors(final Color start,
                                            final Color end,
                                            final int steps) {
        // Fewer than three steps leave no room for middle colors, so only the two ends are
        // returned; for steps of 0 or 1 the array still has length 2.
        if (steps < 3) {
            return new Color[]{start,end};
        }
        // floating-point division: each step keeps its fraction
        final int b1 = start.getBlue();
        final int b2 = end.getBlue();
        // The quotient is computed in float, so gray (128) to white (255) over 16 steps gives
        // 127/15 per step and the middle colors are spaced evenly up to end.
        final float dB = (b2 - b1) / (float) (steps - 1);

        final int g1 = start.getGreen();
        final int g2 = end.getGreen();
        final float dG = (g2 - g1) / (float) (steps - 1);

        final int r1 = start.getRed();
        final int r2 = end.getRed();
        final float dR = (r2 - r1) / (float) (steps - 1);

        final int a1 = start.getAlpha();
        final int a2 = end.getAlpha();
        final float dA = (a2 - a1) / (float) (steps - 1);

        final Color[] ret = new Color[steps];
        ret[0] = start;
        Color cur = start;
        // Each color is computed from the start color and its index; the ends are set
        // directly.
        for (int i = 1; i < (steps - 1); i++) {
            cur = new Color(
                    Math.round(r1 + dR * i),
                    Math.round(g1 + dG * i),
                    Math.round(b1 + dB * i),
                    Math.round(a1 + dA * i)
            );
            ret[i] = cur;
        }
        ret[steps-1] = end;
        return ret;
    }

    static JComponent getComponent(final ComponentColorFader fader) {
        return fader.component;
    }

    static Color[] getColors(final ComponentColorFader fader) {
        return fader.colors;
    }

    static int getStep(final ComponentColorFader fader) {
        return fader.step;
    }

    static int advanceStep(final ComponentColorFader fader) {
        return ++fader.step;
    }

    static int getSteps(final ComponentColorFader fader) {
        return fader.steps;
    }

    static Snoozer getTimer(final ComponentColorFader fader) {
        return fader.timer;
    }
}
