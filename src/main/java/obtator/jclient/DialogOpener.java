/*
 * Callback contract for opening a given Dialog tagged with a window type.
 */
package obtator.jclient;

import java.awt.Dialog;

import obtator.trader.common.BaseUICommon;

public interface DialogOpener {
    
    void openDialog(Dialog dialog, BaseUICommon.WindowType windowType);
    
}
