/*
 * Shows the credits screen: the credits text followed by the app information string, rendered as
 * HTML with clickable links, plus a back handler that closes the screen.
 */
package com.fentador.androidlib;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.fentador.android.control.Settings;
import com.fentador.core.control.Credits;

public class CreditActivity extends Activity {

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		// Must come before setContentView, because Android rejects window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (Settings.isFullScreen(this)) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		
		setContentView(R.layout.activity_credit);
		
		final TextView textView = (TextView)findViewById(R.id.information_text);
		final String creditText = Credits.getCredits(true, false) + "<br>" + getString(R.string.app_information);
		
		textView.setText(Html.fromHtml(creditText));
		//autolink so click brings up browser...
		textView.setMovementMethod(LinkMovementMethod.getInstance());
	}

    /**
     * Public void with a View argument, the signature a layout's onClick attribute can bind to.
     */
    public void onClickBack(View target) {
    	finish();
    }
}
