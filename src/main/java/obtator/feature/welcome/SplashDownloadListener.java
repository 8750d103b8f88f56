/*
 * Archive-task callback that logs how a private splash download ended, through SplashImageLoader's
 * logger; a nonzero count means data was fetched, and zero means the file was already current.
 */
package obtator.feature.welcome;

import obtator.jutils.ArchiveTask;

final class SplashDownloadListener extends ArchiveTask {

    final String url;

    /**
     * SplashImageLoader passes the local file path here, so these messages name that path.
     */
    SplashDownloadListener(String _url) {
        url = _url;
    }

    @Override
    protected void onFinished(int _count) {
        if (_count != 0) {
            SplashImageLoader.getLogger().debug("Finished downloading " + url);
        } else {
            SplashImageLoader.getLogger().debug(url + " already up-to-date");
        }
    }

    @Override
    protected void onError(String _msg) {
        SplashImageLoader.getLogger().debug("Error downloading Private Splash" + url + "; " + _msg);
    }
}
