/*
 * Shows a message with Ok and Cancel buttons. The action code given to the constructor reaches the
 * listener only on Ok, after the dialog is dismissed; Cancel just closes the dialog.
 */
package com.velmevel.drumpads;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * Asks to confirm an action; Ok hands the action code to the listener.
 */
public class ConfirmDlg extends Dialog
{
	public interface ConfirmDlgResultListener
	{
		void actionConfirmed(int action);
	}

	protected ConfirmDlgResultListener _listener;
	protected int _action;
	protected String _message;

	public ConfirmDlg(Context context, ConfirmDlgResultListener listener, int action, String message)
	{
		super(context);
		_listener = listener;
		_action = action;
		_message = message;
	}

	public void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);
		setContentView(R.layout.confirmdlg);

		((TextView)findViewById(R.id.textView1)).setText(_message);

		findViewById(R.id.okBtn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
				_listener.actionConfirmed(_action);
			}
		});
		findViewById(R.id.cancelBtn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Unlike dismiss, cancel also fires any cancel listener set on the dialog.
				cancel();
			}
		});
	}
}
