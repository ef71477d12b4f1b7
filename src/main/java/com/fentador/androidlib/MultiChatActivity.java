/*
 * Lobby chat screen. It connects the ChatManagerView to the coordinator's chat manager and lobby
 * channel and shows the active user count in the title. The chat view is started while the screen
 * is visible and stopped on pause. If the application reports itself invalid on resume, the screen
 * closes instead.
 */
package com.fentador.androidlib;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.fentador.android.control.Settings;
import com.fentador.android.view.ChatManagerView;
import com.elvovex.lib.comm.chat.control.ChatManager;
import com.elvovex.lib.comm.chat.model.ChatChannel;

public class MultiChatActivity extends Activity {
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (Settings.isFullScreen(this)) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		
		setContentView(R.layout.activity_multi_chat);
		
		final TextView titleText = (TextView)findViewById(R.id.title_text);
		
		MainApp mainApp = (MainApp) getApplicationContext();
		ChatManager chatManager = mainApp.getCoordinator().getChatManager();
		ChatChannel chatChannel = mainApp.getCoordinator().getChatChannelForLobby();
		((ChatManagerView)findViewById(R.id.chat_panel)).setup(chatManager, chatChannel);
		((ChatManagerView)findViewById(R.id.chat_panel)).setOnChatListener(new ChatManagerView.OnChatListener() {
			@Override
			public void onChat(int activeUsers) {
				// The title becomes the chat title plus the count in parentheses; for example, 3
				// users gives "<chat title> (3)".
				titleText.setText(getResources().getString(R.string.title_chat) + " (" + activeUsers + ")");
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		// Checked on every resume, so coming back to this screen after the app has become invalid
		// closes it without starting chat.
		if (!((MainApp) getApplicationContext()).isValid()) {
			finish();
		} else {
			((ChatManagerView)findViewById(R.id.chat_panel)).start();
		}
	}
	
    @Override
    protected void onPause() {
        // The chat view is stopped on each pause, paired with the start in onResume.
        super.onPause();
        
    	((ChatManagerView)findViewById(R.id.chat_panel)).stop();
    }

    public void onClickBack(View target) {
       	finish();
    }
}
