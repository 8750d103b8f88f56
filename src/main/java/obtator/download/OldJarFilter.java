/*
 * Selects files in a jars directory that share the expected extension and base name but are not
 * the current file, so that DownloadManager can delete them as old versions.
 */
package obtator.download;

import java.io.File;
import java.io.FileFilter;

import obtator.jutils.FileUtils;

final class OldJarFilter implements FileFilter {

   final String extension;
   final String jarName;
   final File currentFile;

   OldJarFilter(String extension, String jarName, File currentFile) {
      this.extension = extension;
      this.jarName = jarName;
      this.currentFile = currentFile;
   }

   // accepts other versions of the same jar, but not the current file
   @Override
   public boolean accept(File file) {
      String fileExtension = FileUtils.getExtension(file.getName());
      // All three conditions must hold, and both name comparisons ignore case; for example, with
      // extension "jar" and jarName "trader", "Trader_1.0.JAR" is accepted unless it is the
      // current file.
      return this.extension.equalsIgnoreCase(fileExtension)
            && DownloadManager.jarNameOf(file).equalsIgnoreCase(this.jarName)
            && !file.equals(this.currentFile);
   }
}
