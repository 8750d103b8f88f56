/*
 * Refreshes an authentication window: a window that is not yet loaded is packed and centered.
 * Then, if ads are enabled and the ad manager is still loading, the window is passed to
 * AuthDialogBase.positionWindow with 100, before being brought to the front.
 */
package obtator.jauthentication;

import obtator.feature.welcome.ads.AdImageContainer;
import obtator.jsetting.IniFile;
import obtator.jutils.StringUtils;

class WindowRefreshTask implements Runnable {
    final AuthDialogBase window;

    WindowRefreshTask(AuthDialogBase authDialogBase) {
        this.window = authDialogBase;
    }

    @Override
    public void run() {
        final boolean isNotServerMode = Flags.isNotServerMode();
        final boolean loaded = this.window.isLoaded();
        boolean adsEnabled = loaded;

        if (isNotServerMode) {
            // When Flags.isNotServerMode() is true, an already loaded window gets no packing, no
            // repositioning and no toFront.
            if (loaded) {
                return;
            }

            this.window.pack();

            StringUtils.centerWindow(this.window);

            adsEnabled = IniFile.isEnabled();
        }

        if (adsEnabled) {
            boolean isLoading = AdImageContainer.getAdManager() != null
                    && AdImageContainer.getAdManager().isLoading();

            if (isLoading) {
                AuthDialogBase.positionWindow(this.window, this.window, 100);
            }
        }

        this.window.toFront();
    }
}
