/*
 * Plays one audio resource at a time through the Java ME media API, picking its MIME type from the
 * file suffix. `play` and `resume` build a `Player` on the calling thread and then start a new
 * thread whose `run` realizes, prefetches, sets loop count and volume, and starts it. All public
 * methods share the object's monitor, so `run` cannot begin until `play` or `resume` has returned.
 * `pause` only works for endlessly looping sounds: it closes the player, and `resume` later builds
 * a fresh one from the saved path.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class AudioPlayer implements Runnable {
  private Player player;
  private String resourcePath = null;
  private int loopCount = 0;
  /**
   * Level passed to the player's `VolumeControl` in `run`, when the player has one.
   */
  private int volume = 70;
  private Thread playerThread;
  /**
   * Set only by `pause`; `resume` does nothing unless it is true.
   */
  private boolean paused = false;

  /**
   * Runs on the thread started by `play` or `resume`, and does nothing if building the player
   * failed and left it null.
   */
  public final synchronized void run() {
    if (this.player != null) {
      try {
        player.realize();
        player.prefetch();
        player.setLoopCount(loopCount);
        VolumeControl volumeControl =
            (VolumeControl) player.getControl("VolumeControl");
        if (volumeControl != null) {
          volumeControl.setLevel(volume);
        }
        player.start();
      } catch (MediaException ex) {
        Logger.logError("AudioPlayer.run():can't play audio", ex);
      }
    }
  }

  public final synchronized void play(String resourcePath, int loopCount) throws
      IOException, MediaException {
    // A request for the path that is already playing returns without restarting the sound.
    if(this.resourcePath != null && this.resourcePath.equals(resourcePath)&& this.player != null && this.player.getState() == Player.STARTED) {
      Logger.logDebug("重复播放了");
      return;
    }
    String mimeType = mimeTypeOf(resourcePath);
    this.resourcePath = resourcePath;
    if (this.resourcePath == null || mimeType == null) {
      throw new NullPointerException("未设置播放文件");
    }
    this.loopCount = loopCount;
    paused = false;
    if (player != null) {
      player.close();
      player = null;
    }
    InputStream is = getClass().getResourceAsStream(this.resourcePath);
    try {
      // On success the stream is left open for the player to read, so only a failed `createPlayer`
      // closes it in the finally block.
      player = Manager.createPlayer(is, mimeType);
      is = null;
    }
    finally {
      if (is != null) {
        is.close();
      }
    }
    if (this.playerThread != null) {
      this.playerThread = null;
    }
    this.playerThread = new Thread(this);
    this.playerThread.start();
  }

  public final synchronized void pause() {
    int playerState = (player != null ? player.getState() : 0);
    // `Player.CLOSED` is 0, so a state above 0 means an open player; a loop count of -1 means loop
    // forever.
    if (playerState > 0 && player != null && loopCount == -1) {
      playerState = player.getState();
      if (playerState > 0) {
        paused = true;
        stop();
      }
    }
  }

  public final synchronized void resume() {
    if (paused && this.resourcePath != null && loopCount == -1) {
      paused = false;
      if (resourcePath == null) {
        throw new NullPointerException("未设置播放文件");
      }
      InputStream is = getClass().getResourceAsStream(resourcePath);
      try {
        // `stop` closed the previous player, so playback restarts from the beginning of the
        // resource; if creation fails, `player` stays null.
        player = Manager.createPlayer(is, mimeTypeOf(resourcePath));
        is = null;
      }
      catch (IOException ex) {
        ex.printStackTrace();
      }
      catch (MediaException ex1) {
        ex1.printStackTrace();
      }
      finally {
        if (is != null) {
          try {
            is.close();
          }
          catch (IOException ex) {
          }
        }
      }
      if (this.playerThread != null) {
        this.playerThread = null;
      }
      this.playerThread = new Thread(this);
      this.playerThread.start();

    }
  }

  public final synchronized void stop() {
    if (player != null && player.getState() != Player.CLOSED) {
      player.close();
      player = null;
      System.gc();
    }
    // Only drops the reference; the thread object is not interrupted.
    playerThread = null;
  }

  /**
   * Takes the text after the last dot, lowercased, so "/bg.MID" gives "mid" and then "audio/midi";
   * it returns null when there is no dot or the suffix is unknown.
   */
  private static String mimeTypeOf(String resourcePath) {
      String mimeType = null;
      int pos = resourcePath.lastIndexOf('.');
      if (pos >= 0) {
          String suffix = resourcePath.substring(pos + 1).toLowerCase();
          if (suffix.equals("mpg") || suffix.equals("avi")) {
              mimeType = "video/mpeg";
          } else {
              if (suffix.equals("mid") || suffix.equals("kar") || suffix.equals(
                  "wof")) {
                  mimeType = "audio/midi";
              } else if (suffix.equals("wav")) {
                  mimeType = "audio/x-wav";
              } else if (suffix.equals("jts")) {
                  mimeType = "audio/x-tone-seq";
              } else if (suffix.equals("txt")) {
                  mimeType = "audio/x-txt";
              } else if (suffix.equals("amr")) {
                  mimeType = "audio/amr";
              } else if (suffix.equals("awb")) {
                  mimeType = "audio/amr-wb";
              } else if (suffix.equals("gif")) {
                  mimeType = "image/gif";
              } else {
                  Logger.logDebug("播放格式不支持");
              }
          }
      }

      return mimeType;
  }

}
