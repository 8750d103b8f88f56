/*
 * Writes the Logon s3store flag only when saving is allowed and the flag differs from
 * ini.getS3Flag or that flag is absent. For example, stored false with s3Enabled false writes
 * nothing.
 */
package obtator.jsetting;

final class SaveS3Store implements Runnable {

    final boolean s3Enabled;

    SaveS3Store(final boolean s3Enabled) {
        this.s3Enabled = s3Enabled;
    }

    public void run() {

        final boolean saveAllowed = IniFile.isSaveAllowed();

        final String path = IniFile.getFilePath();

        final IniFile ini = new IniFile();

        ini.load(path);

        final Boolean current = ini.getS3Flag();

        final boolean setIfS3EnableChanged = saveAllowed && (current == null || s3Enabled != current);

        if (saveAllowed && setIfS3EnableChanged) {
            ini.setBoolean("Logon", "s3store", s3Enabled);
            IniFile.save(ini, path);
        }
    }
}
