/*
 * Window contract for bringing windows to the front as a group. It covers visibility, ordering,
 * focus and always-on-top state, group snapping and naming tags. It also has internal variants of
 * showing and raising, and access to an optional JInternalFrame.
 */
package obtator.jclient;

public interface IToFrontAsGroupWindow extends FrontWindow {

    public void toFrontJts();
    
    public void setVisibleJts(boolean b);
    
    public void setVisible(boolean b);
    
    public void toFront();
    
    public int frameState();

    public boolean isVisible();
    
    public boolean isActive();

    public String getTitle();
    
    public boolean isMinimized();
    
    public boolean onTop();
    
    public boolean destroyed();
    
    public void setAlwaysOnTop(boolean aot);
    
    public boolean isAlwaysOnTop();
    
    public boolean getFocusableWindowState();
    
    public void setFocusableWindowState(boolean state);
    
    public void internalSetVisible(boolean visibility);
    
    public void internalToFront();
    
    public void setAutoRequestFocus(boolean focus);
    
    public boolean isAutoRequestFocus();
    
    public boolean groupSnapped();
    
    /**
     * Defaults to true, so an implementer counts as a possible parent unless it overrides this.
     */
    public default boolean canBeParent() {
        return true;
    }
    
    String containerMarker();
    
    String desktopTabName();
    
    String windowTag();
    
    String windowTagSecondary();
    
    public javax.swing.JInternalFrame internalFrame();
}
