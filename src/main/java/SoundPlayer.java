/*
 * Holds a static sound table read from a data stream and plays it through the mobile media API,
 * with at most one Player active at a time. load fills six slots. Each slot holds either encoded
 * audio (a byte array whose last byte indexes types) or three values for a tone. play checks that
 * sound is enabled in GMIDlet.phase, keeps or replaces the active player, then starts a new Player
 * or calls Manager.playTone. Slots 3 to 5 loop without end and are not restarted while already
 * playing.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer
  implements PlayerListener
{
  /**
   * The shared instance exists only as the PlayerListener, and its callback does nothing.
   */
  private static final SoundPlayer listener = new SoundPlayer();
  public static Object[] sounds;
  private static final String[] types = { "midi", "x-wav", "mpeg", "basic", "x-tone-seq", "x-mid", "x-smaf", "amr", "amr-wb" };
  private static Player activePlayer;
  public static int currentIndex = -1;
  
  /**
   * Each release step has its own try, so a failing stop still lets deallocate and close run.
   * currentIndex goes back to -1 even when there is no player.
   */
  public static final void stop()
  {
    if (currentIndex >= 0) {
      if (activePlayer != null)
      {
        try
        {
          activePlayer.stop();
        }
        catch (Exception stopError) {}
        try
        {
          activePlayer.deallocate();
        }
        catch (Exception deallocateError) {}
        try
        {
          activePlayer.close();
        }
        catch (Exception closeError) {}
        activePlayer = null;
      }
    }
    currentIndex = -1;
  }
  
  public static final void play(int index)
  {
    // If both low bits of phase are zero, nothing happens, including the stopping of loops further
    // down.
    if ((GMIDlet.phase & 0x3) == 0) {
      return;
    }
    try
    {
      if ((sounds != null) && (index >= 0) && (index < sounds.length) && (sounds[index] != null))
      {
        if (currentIndex >= 0) {
          if (activePlayer != null) {
            if (Player.STARTED == activePlayer.getState())
            {
              // a looping sound that is already playing keeps running
              if ((currentIndex != index) || ((index != 3) && (index != 4) && (index != 5))) {
                stop();
              } else {
                return;
              }
            }
            else
            {
              // a finished player is released before the next one takes its place
              stop();
            }
          }
        }
        if ((sounds[index] instanceof byte[]))
        {
          byte[] data = (byte[])sounds[index];
          // the last byte selects the MIME subtype and is not part of the audio data
          ByteArrayInputStream stream = new ByteArrayInputStream(data, 0, data.length - 1);
          Player player = null;
          try
          {
            // The subtype byte indexes types directly, so it must be 0 to 8.
            player = Manager.createPlayer(stream, new StringBuffer().append("audio/").append(types[data[(data.length - 1)]]).toString());
            if (player != null)
            {
              try
              {
                player.realize();
              }
              catch (Exception realizeError) {}
              try
              {
                player.prefetch();
              }
              catch (Exception prefetchError) {}
              player.addPlayerListener(listener);
              try
              {
                Thread.sleep(20L);
              }
              catch (Exception sleepError) {}
              int loopCount = 1;
              if ((index == 3) || (index == 4) || (index == 5)) {
                // In the media API, a loop count of -1 repeats without end, so slots 3 to 5 keep
                // playing until stop.
                loopCount = -1;
              }
              player.setLoopCount(loopCount);
              VolumeControl volumeControl;
              if ((volumeControl = (VolumeControl)player.getControl("VolumeControl")) != null) {
                // 100 is the top of VolumeControl's 0 to 100 scale.
                volumeControl.setLevel(100);
              }
              player.start();
              currentIndex = index;
              activePlayer = player;
            }
          }
          catch (Exception playError)
          {
            try
            {
              player.close();
            }
            catch (Exception closeError) {}
          }
          finally
          {
            try
            {
              stream.close();
            }
            catch (IOException streamError) {}
          }
          return;
        }
        // Slots that are not byte arrays hold tones as note, duration in milliseconds and volume,
        // in the order Manager.playTone takes them.
        short[] tone = (short[])sounds[index];
        try
        {
          Manager.playTone(tone[0], tone[1], tone[2]);
        }
        catch (Exception toneError) {}
      }
      else if ((index == 3) || (index == 4) || (index == 5))
      {
        // An empty looping slot stops whatever is playing, but only when a sound is current.
        if (currentIndex < 0) {
          return;
        }
        stop();
      }
    }
    catch (Exception error) {}
  }
  
  /**
   * Stream layout: a short entry count. Each entry then has a kind byte, its payload, a short slot
   * count, one byte per slot, and a trailing short that is read and discarded. One sound object
   * can fill several slots. An unknown kind ends loading, and an exception inside an entry is
   * swallowed before the next entry is tried.
   */
  public static final void load(DataInputStream in)
    throws IOException
  {
    sounds = new Object[6];
    Object sound = null;
    int entries = in.readShort();
    while (entries-- > 0)
    {
      try
      {
        byte kind = in.readByte();
        switch (kind)
        {
        case 4: 
          // Example: a length of 500 allocates 501 bytes and reads all of them.
          int length = in.readShort();
          // one extra byte holds the MIME subtype index
          sound = new byte[length + 1];
          in.readFully((byte[])sound);
          break;
        case 5: 
          short[] tone;
          (tone = new short[3])[0] = in.readByte();
          tone[1] = in.readShort();
          tone[2] = in.readByte();
          sound = tone;
          break;
        default: 
          return;
        }
        int slots = in.readShort();
        while (slots-- > 0) {
          sounds[in.readByte()] = sound;
        }
        in.readShort();
      }
      catch (Exception error) {}
    }
  }
  
  public final void playerUpdate(Player player, String event, Object eventData) {}
}
