package obtator.jtscomponents.effect;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JComponent;
import javax.swing.UIManager;

import obtator.jtscomponents.plaf.FloatingFocusEffectFactory;

/**
 * The floating focus effect of the launcher's UI delegates: a glow around the component that has
 * the focus. A component gets its effect from the factory in the UI defaults
 * ("FloatingFocus.effectFactory") when it is attached or first gains the focus; its shape comes
 * from the focus handler set for it, else from the component itself.
 */
public final class BlurEffects {

  private static final String EFFECT_KEY = "FloatingFocus.effect";
  private static final String PAINTER_KEY = "FloatingFocus.painter";
  private static final String FACTORY_KEY = "FloatingFocus.effectFactory";

  private static final FocusListener FOCUS_LISTENER = new FocusHandler();

  private BlurEffects() {
  }

  /**
   * The one listener that shows the effect on focus gained and hides it on focus lost; removing
   * it relies on this identity.
   */
  public static FocusListener focusListener() {
    return FOCUS_LISTENER;
  }

  /**
   * Gives the component its effect and shows it while the component has the focus.
   */
  public static void attach(JComponent c) {
    c.removeFocusListener(FOCUS_LISTENER);
    c.addFocusListener(FOCUS_LISTENER);
    effectOf(c);
  }

  public static void detach(JComponent c) {
    c.removeFocusListener(FOCUS_LISTENER);
    Object effect = c.getClientProperty(EFFECT_KEY);
    if (effect instanceof ComponentEffectBase) {
      ((ComponentEffectBase) effect).detach();
    }
    c.putClientProperty(EFFECT_KEY, null);
  }

  /**
   * Sets (or, with null, clears) the painter of the component's effect shape.
   */
  public static void setFocusHandler(JComponent c, PaintEffect handler) {
    c.putClientProperty(PAINTER_KEY, handler);
    Object effect = c.getClientProperty(EFFECT_KEY);
    if (effect instanceof ComponentEffectBase) {
      ((ComponentEffectBase) effect).setPainter(handler);
    }
  }

  /**
   * The component's effect takes its shape from the listener.
   */
  public static void register(JComponent c, PaintEffect listener) {
    setFocusHandler(c, listener);
    effectOf(c);
  }

  private static ComponentEffectBase effectOf(JComponent c) {
    Object effect = c.getClientProperty(EFFECT_KEY);
    if (effect instanceof ComponentEffectBase) {
      return (ComponentEffectBase) effect;
    }
    Object factory = UIManager.get(FACTORY_KEY);
    if (!(factory instanceof FloatingFocusEffectFactory)) {
      return null;
    }
    ComponentEffectBase created = ((FloatingFocusEffectFactory) factory).createEffect(c);
    Object painter = c.getClientProperty(PAINTER_KEY);
    if (painter instanceof PaintStrategy) {
      created.setPainter((PaintStrategy) painter);
    }
    created.attach(c);
    c.putClientProperty(EFFECT_KEY, created);
    return created;
  }

  private static final class FocusHandler implements FocusListener {
    @Override
    public void focusGained(FocusEvent e) {
      show(e.getComponent(), true);
    }

    @Override
    public void focusLost(FocusEvent e) {
      show(e.getComponent(), false);
    }

    private void show(Component component, boolean on) {
      if (!(component instanceof JComponent)) {
        return;
      }
      ComponentEffectBase effect = effectOf((JComponent) component);
      if (effect != null) {
        effect.setEnabled(on);
      }
    }
  }
}
