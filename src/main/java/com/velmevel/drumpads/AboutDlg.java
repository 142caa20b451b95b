/*
 * Shows the about screen as a plain dialog whose whole content is the about layout.
 */
package com.velmevel.drumpads;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

public class AboutDlg extends Dialog
{
	public AboutDlg(Context context)
	{
		super(context);
	}

	public void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);
		setContentView(R.layout.about);
	}
}
