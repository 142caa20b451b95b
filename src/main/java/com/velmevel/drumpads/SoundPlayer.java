/*
 * Plays short sounds through a SoundPool that allows up to 32 streams with media usage. The pool's
 * sample ids are kept under the caller's own sound ids. load fills that mapping, and play looks an
 * id up and can scale the volume by the current music stream level. stop and unload pass their
 * calls through to the pool.
 */
package com.velmevel.drumpads;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

public class SoundPlayer
{
    private SoundPool _soundPool;
    /**
     * Maps the caller's soundID to the sample id returned by SoundPool.load.
     */
    private HashMap<Integer, Integer> _soundPoolMap;
    private AudioManager _audioManager;
    private Context _context;

    public SoundPlayer(Context context)
    {
       _context = context;

       AudioAttributes.Builder builder = new AudioAttributes.Builder();
       builder.setUsage(AudioAttributes.USAGE_MEDIA);
       builder.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC);
       AudioAttributes attr = builder.build();
       SoundPool.Builder soundPoolBuilder = new SoundPool.Builder();
       soundPoolBuilder.setMaxStreams(32);
       soundPoolBuilder.setAudioAttributes(attr);
       _soundPool = soundPoolBuilder.build();
       _soundPoolMap = new HashMap<Integer, Integer>();
       _audioManager = (AudioManager)_context.getSystemService(Context.AUDIO_SERVICE);
    }


    /**
     * Returns the stream id from SoundPool.play, or 0 for an id that was never loaded. With volume
     * true, a music level of 7 out of 15 plays both channels at about 0.47; with false they play
     * at 1. Playback uses priority 1, no loop and normal rate.
     */
    public int play(int soundID, boolean volume)
    {
        Integer soundPoolId = _soundPoolMap.get(soundID);
        if(soundPoolId == null)
            return 0;

    	float deltaVolume = 1;

    	if(volume){
	       float streamVolumeCurrent = _audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	       float streamVolumeMax = _audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	       deltaVolume = streamVolumeCurrent / streamVolumeMax;
    	}

       return _soundPool.play(soundPoolId, deltaVolume, deltaVolume, 1, 0, 1f);
    }

    public void stop(int streamId)
    {
       try{
       		_soundPool.stop(streamId);
       }catch(Throwable t){}
    }

    /**
     * SoundPool.load returns before decoding finishes, so a play issued right afterwards may not
     * be heard yet.
     */
    public void load(int soundID, int resId)
    {
    	int soundPoolId = _soundPool.load(_context, resId, 1);

       _soundPoolMap.put(soundID, soundPoolId);
    }

    /**
     * An id that was never loaded is ignored; the map entry is kept after unloading.
     */
    public void unload(int soundID)
    {
    	try{
	       Integer soundPoolId = _soundPoolMap.get(soundID);
	       if(soundPoolId != null)
	            _soundPool.unload(soundPoolId);
       }catch(Throwable t){}
    }

}
