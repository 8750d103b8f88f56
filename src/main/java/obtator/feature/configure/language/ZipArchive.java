/*
 * Download task for one locale's files that reports its outcome to the debug log, tagged with the
 * locale name; a finish status of 0 is logged as already up to date.
 */
package obtator.feature.configure.language;

import obtator.iserver.ServerState;
import obtator.jutils.ArchiveTask;
import obtator.jutils.AppLog;

 final class ZipArchive extends ArchiveTask {
    final String locale;

    ZipArchive(String locale) {
        super();
        this.locale = locale;
    }

    @Override
    protected void onFinished(int status) {
        int[] guard = LocaleManager.getGuard();
        if (guard != null && status == 0) {
            AppLog.logDebug("LOCALE: " + this.locale + " already up-to-date");
            return;
        }
        AppLog.logDebug("LOCALE: finished downloading " + this.locale);
    }

    @Override
    protected void onError(String message) {
        if (LocaleManager.getGuard() == null) return;
        // When the server bridge asks to hide technical errors, the certificate exception's class
        // name is replaced with a short readable label before logging.
        message = ServerState.getBridge().hideTechnicalErrors() ? message.replace("java.security.cert.CertificateException", "Certificate Error") : message;
        AppLog.logDebug("LOCALE: error downloading " + this.locale + "; " + message);
    }
}
