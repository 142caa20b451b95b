/*
 * Shows an AlertDialog for naming a beat, prefilled with the given name. On Ok, the entered text
 * is checked and only a valid name is passed to an OnSaveListener. DlgBtnListener keeps the
 * inflated view so it can read the EditText when the button is clicked. InputFilterName applies
 * the same length and character rules to each edit while typing.
 */
package com.velmevel.drumpads;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

public class SaveDlg
{
	/**
	 * A null name gives an empty field; Cancel only cancels the dialog and never calls the
	 * listener.
	 */
	static public void show(Context context, final OnSaveListener listener, String name)
	{	
        try{
	   	    LayoutInflater factory = LayoutInflater.from (context);
	   	    View dlgView = factory.inflate (R.layout.savedlg, null);
	   	    
	        AlertDialog.Builder builder = new AlertDialog.Builder (context);
	        builder.setView (dlgView);
	        builder.setTitle ("Save beat");
	        
	        EditText editText = (EditText)dlgView.findViewById(R.id.name);
        
	        if(name != null)
	        	editText.setText(name);
	        else
	        	editText.setText("");
	        
	        // The click handler gets the whole dialog view and looks up R.id.name again on click,
	        // because the EditText variable here is local to show.
	        builder.setPositiveButton ("Ok", new DlgBtnListener(listener, dlgView, context));
	        
	        builder.setNegativeButton ("Cancel", new DialogInterface.OnClickListener() 
	        {
	        	public void onClick(DialogInterface dlg, int which) 
	        	{
	        		dlg.cancel();
	        	}
	        });
	   
	        builder.show();
        }catch(Throwable t){}
	}
	
	
	static protected class DlgBtnListener implements DialogInterface.OnClickListener
	{
		OnSaveListener 	_listener;
		Context			_context;
		View 			_dlgView;

		public DlgBtnListener(OnSaveListener listener, View dlgView, Context context) 
		{
			_listener = listener;
			_context = context;
			_dlgView = dlgView;
		}
		
		 /**
		  * An invalid name shows a Toast and returns before onSaveBeat, so only names that pass
		  * isValid reach the listener.
		  */
		 public void onClick(DialogInterface dlg, int which) 
		 {
			try{
	    		if(_dlgView != null){
	    			EditText editText = (EditText)_dlgView.findViewById(R.id.name);
	    			String name = editText.getText().toString();
	    			if(!isValid(name)){
        	    		Toast.makeText(_context, "Invalid name or empty name. Avaid symbols * ? ( ) . ",
            	    			Toast.LENGTH_LONG).show();
        	    		return;
	    			}
	                _listener.onSaveBeat(name);
	    		}
			}catch(Throwable t){}
		 }
		 
		/**
		 * Accepts 1 to 21 characters with none of * ? . ( ) newline or tab; "kick(2)" and any
		 * 22-character name return false.
		 */
		private boolean isValid(String str)
		{
			if(str == null)
				return false;
			
			try{
				int len = str.length();
				if(len <= 0)
					return false;
				if(len >= 22)
					return false;
				
				if(str.indexOf('*') >= 0)
					return false;
				if(str.indexOf('?') >= 0)
					return false;
				if(str.indexOf('.') >= 0)
					return false;
				if(str.indexOf(0x0a) >= 0)
					return false;
				if(str.indexOf(0x09) >= 0)
					return false;
				if(str.indexOf('(') >= 0)
					return false;
				if(str.indexOf(')') >= 0)
					return false;
				
			}catch(NumberFormatException e){}
			
			return true;
		}


		
	}
	
	
	protected static class InputFilterName implements InputFilter 
	{ 
		public InputFilterName()
		{
		}
		
		/**
		 * The method rebuilds the text as it would look after the edit: dest before dstart, then
		 * source, then dest from dend. It returns "" to reject the change or source to accept it
		 * as is. For an empty source, which is a deletion, returning "" leaves it a deletion.
		 */
		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) 
		{
			try{
				if(source.length() <= 0)
					return "";
				
				String concat = dest.toString().substring(0,dstart) + source.toString() + 
						dest.toString().substring(dend);
				
				
				// Any result of 22 or more characters is refused, which matches the 21-character
				// limit in isValid.
				if(concat.length() >= 22)
					return "";
				
				if(concat.indexOf('*') >= 0)
					return "";
				if(concat.indexOf('?') >= 0)
					return "";
				if(concat.indexOf('.') >= 0)
					return "";
				if(concat.indexOf(0x0a) >= 0)
					return "";
				if(concat.indexOf(0x09) >= 0)
					return "";
				if(concat.indexOf('(') >= 0)
					return "";
				if(concat.indexOf(')') >= 0)
					return "";
				
			}catch(NumberFormatException e){ return "";}
			
			return source; 
		}
	} 
	
	public interface OnSaveListener
	{
	    void onSaveBeat(String name);
	}

	
}
