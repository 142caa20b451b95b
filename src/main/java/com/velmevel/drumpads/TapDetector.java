/*
 * Turns tap timing into a tempo in beats per minute from uptime intervals, keeping running totals
 * in fields that clear resets.
 */
package com.velmevel.drumpads;

import android.os.SystemClock;

public class TapDetector
{
	protected TapDetector()
	{
		_sumTime = 0.0;
		_tapsCount = 0;
		_prevTime = 0;
		_averageTime = 0.0;
	}

	protected void clear()
	{
		_sumTime = 0.0;
		_tapsCount = 0;
		_prevTime = 0;
		_averageTime = 0.0;
	}

	/**
	 * Returns 0 until three steady intervals follow the first tap; taps every 500 ms give an
	 * average of 500 on the fourth tap and a result of 120.
	 */
	protected float tap()
	{
		long currTime =  SystemClock.uptimeMillis();
		if(_prevTime <= 0){
			_prevTime = currTime;
			return 0;
		}
		long currInterval = currTime - _prevTime;
		if(currInterval >= 1000){	// no sense after 1 sec
			clear();
			_prevTime = currTime;
			return 0;
		}
		
		// An interval outside 0.6 to 1.45 times the average restarts counting; with an average of
		// 500, intervals from 301 to 724 ms are kept.
		if(_averageTime > 0.0)
			if(currInterval >= (_averageTime*1.45) || currInterval <= (_averageTime*0.6)){
				clear();
				_prevTime = currTime;
				return 0;
			}
		

		_sumTime += currInterval;
		_tapsCount++;
		_prevTime = currTime;
		
		if(_tapsCount >= 3){
			_averageTime = _sumTime/_tapsCount;
			return (int)(60*1000/_averageTime);
		}
		return 0;
	}
	
	
	protected double _sumTime;
	protected int _tapsCount;
	protected long _prevTime;
	protected double _averageTime;
}
