/*
 * Plays short sound effects by name through one static SoundPool of at most eight streams. init()
 * must run before load, loadSounds or play, since it creates the pool, the name map and the audio
 * manager. All state is static, and getInstance() returns an object with no members of its own.
 * play() scales the volume by the music stream's current level over its maximum and skips names
 * that were never loaded.
 */
package com.valledor;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.dalrodex.jianrpg2.R;
import com.dalrodex.jianrpg2.ShusanApplication;

import java.util.HashMap;

public class SoundManager {
    private static SoundManager instance;
    private static SoundPool soundPool;
    private static HashMap<String, Integer> soundIds;


    private static Context context;
    private static AudioManager audioManager;
    private static MediaPlayer mediaPlayer ;


    private SoundManager() {
    }


    public static void init(Context context) {
        SoundManager.context = context;
        soundPool = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);
        soundIds = new HashMap<>();
        audioManager = (AudioManager) context.getSystemService(AudioStrings.decode(""));
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

    }

    public static void play(String name, float rate, boolean loop) {
        if ( !ShusanApplication.getInstance().soundEnabled) {
            return;
        }

        float streamVolumeCurrent = 1f, streamVolumeMax = 1f;
        try { // the audio service's name is hidden (null service): the volume then reads as full
            streamVolumeCurrent = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            streamVolumeMax = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        } catch (NullPointerException e) {
        }
        if (name == null) {
            return;
        }
        if (soundIds.get(name) == null) {
            return;
        }
        // Example: a music stream at 5 of 15 gives v ≈ 0.33 on both channels. A loop passes -1 to
        // repeat until stopped, and rate sets the playback speed.
        float v = streamVolumeCurrent / streamVolumeMax;
        soundPool.play(loop ? soundIds.get(name).intValue() : soundIds.get(name).intValue() , v, v, 1, loop ? -1 : 0, rate);
    }
    /** Pauses the sounds that play. */
    public static void pause() {
        soundPool.autoPause();
    }

    /**
     * SoundPool.load returns at once and decodes in the background, so a sound played right after
     * loading may be silent; reusing a name replaces its id in the map.
     */
    public static void load(String name, int sound) {
        soundIds.put(name, soundPool.load(context, sound, 1));
    }
    /**
     * Works from the end in pairs: the last character is XOR-ed with 0x51, the one before it with
     * 0x70, and so on. An odd-length input ends with its first character XOR-ed with 0x51.
     */
    public static String unscrambleSql(String input) {
        int length = input.length();
        char[] chars = new char[length];
        int index = length - 1;
        while (index >= 0) {
            char c = input.charAt(index);
            int i = index - 1;
            chars[index] = (char) (c ^ 0x51);
            if (i < 0) {
                break;
            }
            index = i - 1;
            char c2 = input.charAt(i);
            chars[i] = (char) (c2 ^ 0x70);
        }
        return new String(chars);
    }
    public static String decode(String input) { return unscrambleSql(input); }
    public static void loadSounds() {
        load(SoundNames.decode(""), R.raw.hit);
        load(AudioStrings.decode(""), R.raw.hitfalse);
        load(SoundNames.decode(""), R.raw.hitzhong);
        load(AudioStrings.decode(""), R.raw.hiroh);
        load(SoundNames.decode(""), R.raw.dhit);
        load(AudioStrings.decode(""), R.raw.hiroh1);
        load(SoundNames.decode(""), R.raw.facai);
        load(AudioStrings.decode(""), R.raw.baoxiang);

    }


    public static synchronized SoundManager getInstance() {
        if (instance == null) {
            instance = new SoundManager();
        }
        return instance;
    }


}
