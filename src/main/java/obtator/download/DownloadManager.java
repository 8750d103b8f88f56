/*
 * Builds a download plan from colon-separated jar lists and their base URLs, optionally checking
 * the remote main jar's SHA-256 digest file first. Then it deletes stale local versions and queues
 * the files that need updating. Every public entry point funnels into downloadAll with two flags,
 * and ignoreDownload stops the run right after the plan is stored. Results live in one static
 * DownloadState, which callers read through getDownloadPlan and getDownloadQueue. resolveUrl
 * rewrites each base URL according to the current connection peer.
 */
package obtator.download;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import jclient.ClientConfig;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.download.util.DownloadableFile;
import obtator.download.util.JarManager;
import obtator.download.util.ListenerHolder;
import obtator.jconnection.ConnectionManager;
import obtator.jsetting.AppSettings;
import obtator.jutils.FileUtils;
import obtator.jutils.UrlCreator;
import obtator.jutils.MessageDialogs;
import obtator.jutils.HttpRequest;
import obtator.jutils.StringUtils;
import obtator.ji18n.Localizer;
import obtator.trader.common.url.UrlBase;

public class DownloadManager {

   private static final Logger       log           = LogManager.getLogger(DownloadManager.class);
   private static final String       SHA256_SUFFIX = ".sha256";
   /**
    * Holds the latest plan and queue; each stays null until downloadAll reaches the step that sets
    * it.
    */
   private static final DownloadState          state;
   private static StringUtils[]      flags;

   static {
      setFlags(new StringUtils[2]);
      state = new DownloadState(null);
   }

   public static JarManager getDownloadPlan() {
      return DownloadState.getPlan(state);
   }

   public static ListenerHolder getDownloadQueue() {
      return DownloadState.getQueue(state);
   }

   private DownloadManager() {}

   /**
    * Respects remote modification dates (ignoreDate false) and runs the full sequence of planning,
    * cleanup and queuing.
    */
   public static void downloadIfNeeded() {
      download(false);
   }

   /**
    * Passes ignoreDate false and ignoreDownload true, so only the plan is built and stored; no old
    * jars are deleted and nothing is queued.
    */
   public static void downloadIgnoringDate() {
      downloadAll(false, true);
   }

   public static void download(boolean ignoreDate) {
      downloadAll(ignoreDate, false);
   }

   private static void downloadAll(boolean ignoreDate, boolean ignoreDownload) {
      Component parent = null;
      String internalJars = ClientConfig.getInternalJars();
      String internalJarsUrl = ClientConfig.getInternalJarsUrl();
      String thirdPartyJars = ClientConfig.getThirdPartyJars();
      String thirdPartyJarsUrl = ClientConfig.getThirdPartyJarsUrl();
      String mainJarName = ClientConfig.getMainJarName();
      String mainJarDigest = ClientConfig.getMainJarDigest();
      JarManager plan = new JarManager();

      log.info("Initializing launcher downloader [internalJars={},internalJarsUrl={},thirdPartyJars={},thirdPartyJarsUrl={},mainJarName={},mainJarDigest={},ignoreDate={},ignoreDownload={}]...", internalJars, internalJarsUrl, thirdPartyJars, thirdPartyJarsUrl, mainJarName, mainJarDigest, ignoreDate, ignoreDownload);

      // every configured jar list needs a base URL to download from
      if((StringUtils.isNotEmpty(internalJars) && StringUtils.isEmpty(internalJarsUrl))
            || (StringUtils.isNotEmpty(thirdPartyJars) && StringUtils.isEmpty(thirdPartyJarsUrl))) {
         log.error("Required launcher properties are not set.");
         MessageDialogs.showMessage(parent, Localizer.getString("Obtator_invalid_config"));
         return;
      }

      // The digest check runs only when both the main jar name and its expected digest are
      // configured; otherwise every internal jar is planned as compatible.
      boolean verifyMainJar = StringUtils.isNotEmpty(mainJarName) && StringUtils.isNotEmpty(mainJarDigest);

      try {
         if(StringUtils.isNotEmpty(internalJars)) {
            // Splitting on ':' turns "a.jar:b.jar" into two plan entries that share the same base
            // URL.
            String[] jars = internalJars.split(":");
            for(String jar : jars) {
               boolean incompatible = false;
               // Only the internal entry equal to the main jar name is checked; third-party jars
               // are always planned with incompatible false.
               if(verifyMainJar && mainJarName.equals(jar)) {
                  // The digest sits next to the jar: the base URL, then "/", then the jar name,
                  // then ".sha256".
                  URL digestUrl = resolveUrl(internalJarsUrl + '/' + mainJarName + SHA256_SUFFIX);
                  HttpRequest request = new HttpRequest(digestUrl.toExternalForm(), 60000, 30000, UrlCreator.CheckHbSitesToken.DO_NOT_CHECK_HB_SITES);
                  Path digestFile = null;
                  log.info("Verifying SHA-256 digest [digestUrl={},expectedDigest={}]...", request, mainJarDigest);

                  try {
                     digestFile = Files.createTempFile("digest", null);
                     FileUtils.download(request, digestFile);
                     // The whole file content must equal the expected digest text apart from
                     // letter case, so any extra characters in the remote file count as a
                     // mismatch.
                     String actualDigest = new String(Files.readAllBytes(digestFile), StandardCharsets.US_ASCII);

                     if(actualDigest.equalsIgnoreCase(mainJarDigest)) {
                        log.info("Remote '{}' is compatible with this launcher.", jar);
                     } else {
                        log.warn("'{}' will not be downloaded (not compatible with this launcher) [actualDigest={},expectedDigest={}].", mainJarName, actualDigest, mainJarDigest);
                        incompatible = true;
                     }
                  } catch (IOException e) {
                     log.error(String.format("'%s' will not be downloaded (unable to verify digest).", mainJarName), e);
                     incompatible = true;
                  } finally {
                     // The temporary digest file is removed whether verification succeeded, failed
                     // or threw.
                     FileUtils.deleteQuietly(digestFile);
                  }
               }

               // The jar is still added to the plan; the incompatible flag is handed to JarManager
               // instead of skipping the entry.
               plan.addFile(resolveUrl(internalJarsUrl), jar, ignoreDate, incompatible);
            }
         }

         if(StringUtils.isNotEmpty(thirdPartyJars)) {
            String[] jars = thirdPartyJars.split(":");
            for(String jar : jars) {
               plan.addFile(resolveUrl(thirdPartyJarsUrl), jar, ignoreDate, false);
            }
         }
      } catch (MalformedURLException e) {
         log.catching(e);
         MessageDialogs.showMessage(parent, Localizer.getString("Obtator_invalid_config"));
         return;
      }

      // An empty plan also returns before setPlan and leaves the earlier state untouched.
      if(plan.getFiles().isEmpty()) {
         return;
      }

      DownloadState.setPlan(state, plan);
      if(ignoreDownload) {
         return;
      }

      // Cleanup runs only for files whose download is enabled, and it happens before
      // getFilesToUpdate is called.
      Iterator files = plan.getFiles().iterator();
      while(files.hasNext()) {
         DownloadableFile file = (DownloadableFile)files.next();
         if(file.isDownloadEnabled()) {
            deleteOldJars(file);
         }
      }

      List filesToUpdate = plan.getFilesToUpdate();
      if(filesToUpdate != null && filesToUpdate.size() > 0) {
         log.info("Launcher will download the following missing/modified jars:");
         Iterator updates = filesToUpdate.iterator();
         while(updates.hasNext()) {
            DownloadableFile file = (DownloadableFile)updates.next();
            log.info("   " + file.getLocalFile() + " from: " + file.getRemoteUrl() + ", size: " + file.getRemoteSize() + ", modified: " + new Date(file.getRemoteLastModified()));
         }
      }

      if(filesToUpdate.size() <= 0) {
         return;
      }

      // A fresh queue replaces any earlier one, so it holds only this run's updates.
      DownloadState.setQueue(state, new ListenerHolder());
      Iterator queued = filesToUpdate.iterator();
      while(queued.hasNext()) {
         DownloadableFile file = (DownloadableFile)queued.next();
         DownloadState.getQueue(state).add(file);
      }
   }

   /**
    * Parses spec. When a peer is known and UrlBase reports it as Chinese, the URL is rebuilt with
    * the same protocol and path but the mirror host, which drops any port, query or fragment.
    */
   private static URL resolveUrl(String spec) throws MalformedURLException {
      URL url = new URL(spec);
      // Before the login (the jars are planned at the start) there is no server yet.
      ConnectionManager connection = AppSettings.getInstance().getConnectionSettings();
      String peer = connection == null ? null : connection.getPeer();

      if(peer == null || !UrlBase.isChinesePeer(peer)) {
         return url;
      }

      // Chinese peers download from a local mirror
      url = new URL(url.getProtocol(), "download.cn-mirror.example", url.getPath());
      log.info("Chinese peer detected ('{}') - URL '{}' switched to '{}'.", peer, spec, url);
      return url;
   }

   /**
    * Lists the file's jars directory through OldJarFilter and deletes every match. A null listing,
    * meaning the directory is missing or unreadable, leaves nothing to delete, and each delete
    * result is ignored.
    */
   private static void deleteOldJars(DownloadableFile downloadable) {
      String jarName = FileUtils.getJarBaseName(downloadable.getFileName());
      File currentFile = downloadable.getLocalFile();
      String extension = downloadable.getDataFolder();
      File[] oldJars = downloadable.getJarsDir().listFiles(new OldJarFilter(extension, jarName, currentFile));
      if(oldJars == null) {
         return;
      }

      for(File oldJar : oldJars) {
         log.info("Removing old jar: " + oldJar.getPath());
         oldJar.delete();
      }
   }

   // file name without extension, cut before the first '_'
   private static String getJarName(File file) {
      String name = FileUtils.getNameWithoutExtension(file);
      if(!StringUtils.isNotEmpty(name)) {
         return "";
      }

      int index = name.indexOf(95);
      return index >= 0 ? name.substring(0, index) : name;
   }

   /**
    * Package-private so that OldJarFilter applies the same base-name rule as this class.
    */
   static String jarNameOf(File file) {
      return getJarName(file);
   }

   public static void setFlags(StringUtils[] newFlags) {
      flags = newFlags;
   }

   public static StringUtils[] getFlags() {
      return flags;
   }

   /**
    * The download plan and queue built at the start.
    */
   static final class DownloadState {
      private JarManager plan;
      private ListenerHolder queue;

      DownloadState(Object owner) {
      }

      /**
       * The static accessors take the instance explicitly; the fields are plain, without
       * synchronization.
       */
      static JarManager getPlan(DownloadState state) {
         return state.plan;
      }

      static void setPlan(DownloadState state, JarManager plan) {
         state.plan = plan;
      }

      static ListenerHolder getQueue(DownloadState state) {
         return state.queue;
      }

      static void setQueue(DownloadState state, ListenerHolder queue) {
         state.queue = queue;
      }
   }
}
