/*
 * Loops on a named thread until the download reports finished, then calls the owner's completion
 * hook once and exits; apart from a thrown exception there is no other way out, so an unfinished
 * download keeps the thread polling.
 */
package obtator.jconnection;

import obtator.download.util.ListenerHolder;
import obtator.jutils.StringUtils;

/**
 * Polls a download until it finishes, reporting errors and completion to the owner.
 */
class DownloadWatchTask extends obtator.jutils.NamedThread {

  final DownloadCallback owner;
  
  final ListenerHolder download;
  
  DownloadWatchTask(DownloadCallback owner, String name, final ListenerHolder download) {
    super(name);
    this.owner = owner;
    this.download = download;
  }

  @Override
  public void run() {
    while (true) {
      if (download.isFinished()) {
        owner.onDownloadComplete();
        break;
      }
      else {
        DownloadCallback.pump(owner, download);
        if (download.hasError()) {
          // An error does not end the loop, so it is reported again on every pass while the flag
          // stays set and the download is unfinished.
          owner.onDownloadError();
        }
        StringUtils.pause(200L);
      }
    }
  }

}
