/*
 * Plays a short alert sound through one shared SoundPool: load() builds the pool once and loads
 * the alert resource, and play() then fires that sound.
 */
package com.dalvoza.itbgp.clockIn.sound;

import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import com.dalvoza.itbgp.ItbgpApplication;
import com.dalvoza.itbgp.R;

/**
 * 功能描述：SoundPool实现音效播放
 */
public final class SoundPlayer {

  private SoundPool pool;
  private int soundId;

  /**
   * Holder-class singleton: INSTANCE is created once, when InstanceHolder is first touched, under
   * the JVM's class-initialisation locking, so no explicit synchronisation is needed.
   */
  public static SoundPlayer getInstance() {
    return InstanceHolder.INSTANCE;
  }

  private static final class InstanceHolder {
    public static final SoundPlayer INSTANCE = new SoundPlayer();
  }

  public void load() {
    if (pool != null) {
      return;
    }
    // SoundPool.Builder exists from API 21; older devices use the constructor with the same five
    // streams on the music stream.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      SoundPool.Builder builder = new SoundPool.Builder();
      builder.setMaxStreams(5);
      AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
      attrBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC);
      builder.setAudioAttributes(attrBuilder.build());
      pool = builder.build();
    } else {
      pool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
    }
    // Must run before play(), which uses pool and this soundId: ClockInService loads it when it
    // starts; later calls keep the loaded sound.
    soundId = pool.load(ItbgpApplication.getAppContext(), R.raw.alert, 1);
  }

  public void play() {
    // Full volume on both channels, priority 0, no looping and normal rate 1.
    pool.play(soundId, 1, 1, 0, 0, 1);
  }
}
