package com.fentador.androidlib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.fentador.android.control.Settings;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Lets the user pick a map for a new multiplayer game.
 */
public class MultiMapsActivity extends Activity {

	private static Logger logger = Logger.getLogger("com.fentador.android");

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// set layout
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (Settings.isFullScreen(this)) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		setContentView(R.layout.activity_multi_maps);

		try {
			// setup buttons for maps
			
			setup((Button)findViewById(R.id.button_select1), 43, "World");
			setup((Button)findViewById(R.id.button_select2), 7, "Europe");
			setup((Button)findViewById(R.id.button_select3), 13, "Asia");
			setup((Button)findViewById(R.id.button_select4), 10, "N. America");
			setup((Button)findViewById(R.id.button_select5), 11, "S. America");
			setup((Button)findViewById(R.id.button_select6), 9, "Africa");
			setup((Button)findViewById(R.id.button_select7), 12, "Australia");
			setup((Button)findViewById(R.id.button_select8), 1, "Legacy");
			
		} catch (IOException e) {
			logger.log(Level.SEVERE, "Error initializing activity.", e);
		}
	}
	
	private void setup(Button button, final long mapId, String caption) throws IOException {
		// set caption and on click listener
		button.setText(caption);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View caller) {
				// go directly to create a new multi player game with the selected map
				MultiMapsActivity.this.finish();
				Intent intent = new Intent(MultiMapsActivity.this, MultiCreateActivity.class);
				// The extra key is the MultiCreateActivity package name plus ".MapId", and the
				// value is a long.
				intent.putExtra(MultiCreateActivity.class.getPackage().getName() + ".MapId", mapId);
		        MultiMapsActivity.this.startActivity(intent);
			}
		});
		
    	// create a small image showing the map
		final int size = 70;
    	final Bitmap bmp = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
    	final Canvas canvas = new Canvas(bmp);
    	// A missing asset throws IOException, which onCreate catches, so any buttons left after
    	// that one are not set up.
    	final Bitmap map = BitmapFactory.decodeStream(getAssets().open("map_"+mapId+"/map_thumb.png"));
    	Paint paint = new Paint();
    	paint.setColor(Color.RED);
    	paint.setStyle(Style.FILL_AND_STROKE);
    	// Centres the thumbnail. A 60x50 image is drawn at (5,10); an image larger than 70 gets
    	// negative offsets and is clipped.
    	canvas.drawBitmap(map, (size-map.getWidth())/2, (size-map.getHeight())/2, null);
    	
    	// apply it to the button
    	final Drawable drawable = new BitmapDrawable(bmp);
		// setCompoundDrawables needs explicit bounds, unlike the WithIntrinsicBounds variant.
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		button.setCompoundDrawables(null, drawable, null, null);
		button.setCompoundDrawablePadding(1);
	}
	
	/**
	 * Called when the activity will start interacting with the user.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		// make sure we're valid
		if (!(((MainApp)getApplicationContext()).isValid())) {
			finish();
		}
	}
	
	public void onClickBack(View caller) {
		finish();
    }
}
