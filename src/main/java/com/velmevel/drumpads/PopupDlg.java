/*
 * Dialog that shows a fixed remote web page: on creation it sets the popup layout, enables
 * JavaScript in its WebView and loads the page, printing any failure.
 */
package com.velmevel.drumpads;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class PopupDlg extends Dialog
{

    public PopupDlg(Context context)
    {
        super(context);
    }

    public WebView webView()
    {
        return (WebView)findViewById(R.id.popupweb);
    }

    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        try
        {
            setContentView(R.layout.popup);

            // webView() finds the view by id, so it only works after setContentView; before that
            // it returns null.
            WebView web = webView();

            WebSettings webSettings = web.getSettings();
            webSettings.setJavaScriptEnabled(true);

            web.loadUrl("http://popup-host.example/newapps/popup.html");
        }
        catch(Throwable t)
        {
            t.printStackTrace();
        }

    }

}
