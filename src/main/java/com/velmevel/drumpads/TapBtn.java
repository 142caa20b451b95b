/*
 * A PushBtn that reacts to taps. Pressing inside the bounds fires onClick and playClick and shows
 * pressed state 1. Releasing or cancelling restores the state, and true is returned only while
 * this button owned the press. setBounds scales the text size with the height.
 */
package com.velmevel.drumpads;

import android.graphics.Rect;
import android.view.MotionEvent;

public class TapBtn extends PushBtn
{
	protected TapBtn(int id) {
		super(id);
	}
		
	public boolean handleTouchEvent(MotionEvent event)
	{	
		try{
		int action = event.getActionMasked();
		int x = (int)event.getX();
		int y = (int)event.getY();

	    switch (action) {
	    
	        // onClick fires on the press, before the state changes; _oldState is saved so a cancel
	        // or a release outside can restore it.
	        case MotionEvent.ACTION_DOWN:{
	            if(_rect.contains(x, y)){
	            	if(_listener != null)
	            		_listener.onClick(_id);
	                _oldState = _state;
	            	_state = 1;
	            	if(_listener != null){
	    				_listener.playClick(_id);
	            		_listener.redraw();
	            	}
	            }
	        }break;
	         
	        case MotionEvent.ACTION_UP:{
	            // Releasing inside resets the state to 0, while releasing outside restores the
	            // earlier state; either way true means this button had the press.
	            if(_state == 1){
		            if(_rect.contains(x, y)){
		            	_state = 0;
		            }else{
		            	_state = _oldState;
		            }
		
	            	if(_listener != null)
	            		_listener.redraw();
	            	return true;
	            }else{
	            	return false;
	            }
	        }
	        
	           case MotionEvent.ACTION_CANCEL:  {
	            if(_state == 1){
	            	_state = _oldState;
	            	if(_listener != null)
	            		_listener.redraw();
	            	return true;
	            }else{
	            	return false;
	            }
	        }

	    }

    	// The press case and any other action, such as a move, end here, so a press inside the
    	// bounds reports true.
    	return (_state == 1);
    	
    	}catch(Throwable t){return (_state == 1);}
	}


	protected void setBounds(Rect bounds)
	{
		_rect.set(bounds);
		// A height of 90 px gives a text size of 10.
		float fontsize = _rect.height()/9.0f;
		_tpaint.setTextSize(fontsize);
	}

}
