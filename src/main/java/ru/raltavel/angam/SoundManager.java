/*
 * Loads every file in an asset directory into a SoundPool when constructed, keyed by file name
 * without its extension. play looks the key up, plays it at the current music-stream volume and
 * remembers the returned stream id so stop can end it. Unknown keys are ignored by play and stop.
 */
package ru.raltavel.angam;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class SoundManager {

    private SoundPool soundPool;
    private AudioManager audioManager;
    private Map<String, Integer> sounds = new HashMap<String, Integer>();
    /**
     * Per key, the stream id the last play returned; SoundPool.stop takes that, not the sound id.
     */
    private Map<String, Integer> streams = new HashMap<String, Integer>();

    public SoundManager(Activity activity, String soundsDir, int maxSimultaneousStreams) {
        audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Makes the device volume keys adjust the music stream these sounds play on.
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        soundPool = new SoundPool(maxSimultaneousStreams, AudioManager.STREAM_MUSIC, 0);
        try {
            String[] soundFileNames = activity.getAssets().list(soundsDir);
            for (String fileName : soundFileNames) {
                AssetFileDescriptor descriptor = activity.getAssets().openFd(soundsDir + "/" + fileName);
                int id = soundPool.load(descriptor, 1);
                descriptor.close();
                // Example: "shot.ogg" becomes "shot", "a.b.ogg" becomes "a.b", and a name without
                // a dot is used as is; a duplicate key keeps the later file.
                int lastindex = fileName.lastIndexOf('.');
                sounds.put(lastindex != -1 ? fileName.substring(0, lastindex) : fileName, id);
            }
        } catch (IOException e) {
            // A failure to list the directory or open any file is rethrown as unchecked, so
            // construction either loads everything or fails.
            throw new RuntimeException("No sounds directory \"" + soundsDir +"\"", e);
        }
    }

    public SoundManager(Activity activity, String soundsDir) {
        // Defaults to 8 simultaneous streams.
        this(activity, soundsDir, 8);
    }

    @Override
    protected void finalize() {
        release();
    }

    /**
     * Synchronized and idempotent: the pool is released once and the field set to null.
     */
    public synchronized void release() {
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
    }

    public void play(String key) {
        play(key, 0, 1.0f);
    }

    public void play(String key, float rate) {
        play(key, 0, rate);
    }

    public void playForever(String key) {
        // A loop count of -1 makes SoundPool repeat the sound until stopped.
        play(key, -1, 1.0f);
    }

    public void playForever(String key, float rate) {
        play(key, -1, rate);
    }

    public void play(String key, int loop, float rate) {
        Integer id = sounds.get(key);
        if (id != null) {
            // Example: music volume 5 of a maximum 15 gives 0.333 for both the left and right
            // channels.
            float volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) /
                    (float) audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            streams.put(key, soundPool.play(id, volume, volume, 1, loop, rate));
        }
    }

    public void stop(String key) {
        Integer streamId = streams.get(key);
        if (streamId != null) {
            // Only the most recent stream for the key is stopped; earlier overlapping plays of the
            // same sound continue.
            soundPool.stop(streamId);
        }
    }

}
