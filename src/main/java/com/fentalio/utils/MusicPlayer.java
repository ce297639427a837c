/*
 * Plays short sounds through one shared SoundPool. The constructor loads seven raw resources and
 * maps each Type key to the sound id SoundPool returns. play looks up that id and plays it once.
 * getInstance creates the single instance on first use.
 */
package com.fentalio.utils;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import com.fentalio.hybrid.R;

import java.util.Map;
import java.util.TreeMap;

/**
 * 声音播放-放置提示音到系统声音播放组件播放
 *
 */

public class MusicPlayer {

    /**
     * Keys into the sound map. play(int) accepts only these values.
     */
    static class Type {
        /**
         * Music
         */
        public static final int MUSIC_CLICK = 1;
        public static final int MUSIC_FOCUSED = 2;
        public static final int MUSIC_3 = 3;
        public static final int MUSIC_4 = 4;
        public static final int MUSIC_5 = 5;
        public static final int MUSIC_6 = 6;
        public static final int MUSIC_7 = 7;
    }

    private Context mContext;

    /**
     * The lazy singleton keeps the Context from the first getInstance call, and later calls ignore
     * their context.
     */
    private static MusicPlayer sInstance;

    private SoundPool mSp;

    /**
     * Maps each Type key to the sound id returned by SoundPool.load.
     */
    private Map<Integer, Integer> sSpMap;


    private MusicPlayer(Context context) {
        mContext = context;
        sSpMap = new TreeMap<Integer, Integer>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            SoundPool.Builder spb = new SoundPool.Builder();
            // On API 21 and up at most one sound plays at a time. The older constructor below
            // allows ten streams.
            spb.setMaxStreams(1);
            AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
            attrBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC);
            spb.setAudioAttributes(attrBuilder.build());
            mSp = spb.build();
        } else {
            mSp = new SoundPool(10, AudioManager.STREAM_MUSIC, 100);
        }
        // SoundPool.load works asynchronously, so playing a sound before it has finished loading
        // may produce no sound.
        sSpMap.put(Type.MUSIC_CLICK, mSp.load(mContext, R.raw.aaa, 1));
        sSpMap.put(Type.MUSIC_FOCUSED, mSp.load(mContext, R.raw.bbb, 1));
        sSpMap.put(Type.MUSIC_3, mSp.load(mContext, R.raw.ccc, 1));
        sSpMap.put(Type.MUSIC_4, mSp.load(mContext, R.raw.dingdong, 1));
        sSpMap.put(Type.MUSIC_5, mSp.load(mContext, R.raw.fengming, 1));
        sSpMap.put(Type.MUSIC_6, mSp.load(mContext, R.raw.card1, 1));
        sSpMap.put(Type.MUSIC_7, mSp.load(mContext, R.raw.card2, 1));
    }

    /**
     * 获取对象
     */
    public static MusicPlayer getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MusicPlayer(context);
        }
        return sInstance;
    }

    /**
     * play
     */
    public void play() {
        // Plays MUSIC_7 when no type is given.
        play(Type.MUSIC_7);
    }

    /**
     * play with type
     *
     * @param type 声音类型
     */
    public void play(int type) {
        // A type with no mapped sound is ignored.
        if (sSpMap.get(type) == null) {
            return;
        }
        // Plays at full left and right volume with priority 0, no loop and normal rate.
        mSp.play(sSpMap.get(type), 1, 1, 0, 0, 1.0f);
    }

}
