/*
 * A wall panel whose views come from the layout. setup keeps the WallManager, puts the optional
 * icon on the post button and makes the button post the trimmed text. Network calls run in
 * AndroidWorker, where work makes the manager call and show updates the views with its result.
 * After a post succeeds, the field is cleared and refresh reloads the latest posts into the list,
 * showing the empty label when there are none.
 */
package com.fentador.android.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.fentador.androidlib.R;
import com.elvovex.lib.comm.wall.control.WallManager;
import com.elvovex.lib.comm.wall.model.WallMessage;
import com.elvovex.lib.comm.wall.model.WallMessageList;

import java.util.ArrayList;
import java.util.List;

/**
 * A wall: the latest posts, and a field to post a new one.
 */
public class WallManagerView extends LinearLayout {

	/**
	 * How many of the latest posts are shown.
	 */
	private static final int POSTS = 50;

	/**
	 * Set in setup; the post button and refresh both use it, so setup must come first.
	 */
	private WallManager manager;

	public WallManagerView(Context context, AttributeSet attr) {
		super(context, attr);
	}

	public WallManagerView(Context context) {
		super(context);
	}

	/**
	 * @param icon The picture beside the post button, none if null.
	 */
	public void setup(WallManager manager, Bitmap icon) {
		this.manager = manager;
		Button postButton = (Button) findViewById(R.id.wall_post_button);
		if (icon != null) {
			BitmapDrawable drawable = new BitmapDrawable(getResources(), icon);
			// Drawables passed to setCompoundDrawables need explicit bounds; here the bitmap's own
			// size is used.
			drawable.setBounds(0, 0, icon.getWidth(), icon.getHeight());
			postButton.setCompoundDrawables(drawable, null, null, null);
		}
		postButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				final EditText text = (EditText) findViewById(R.id.wall_post_text);
				final String post = text.getText().toString().trim();
				// Blank or whitespace-only text posts nothing.
				if (post.length() > 0) {
					// The view's context must be an Activity for this cast to hold.
					new AndroidWorker((Activity) getContext(), false) {
						public Object work() throws Exception {
							WallManagerView.this.manager.appendMessage(post);
							return null;
						}
						public void show(Object result) {
							// Runs only after the post went through, so the list then includes it.
							text.setText("");
							refresh();
						}
					}.start();
				}
			}
		});
	}

	/**
	 * Loads the latest posts.
	 */
	public void refresh() {
		new AndroidWorker((Activity) getContext(), false) {
			public Object work() throws Exception {
				return manager.getMessageList(0, POSTS);
			}
			public void show(Object result) {
				List<String> lines = new ArrayList<String>();
				for (WallMessage message: (WallMessageList) result) {
					// One line per post, in the form "username: text".
					lines.add(message.getAccount().getUsername() + ": " + message.getText());
				}
				((ListView) findViewById(R.id.wall_post_list)).setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, lines));
				// The empty label shows only when no lines were built.
				findViewById(R.id.wall_post_none).setVisibility(lines.isEmpty() ? View.VISIBLE : View.GONE);
			}
		}.start();
	}
}
