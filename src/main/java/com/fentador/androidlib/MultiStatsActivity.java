/*
 * Shows one page of rankings for the score manager whose id arrives in the ".Manager" extra. The
 * first window focus after each resume loads the page. The previous and next buttons move the
 * start offset by the view's row count and reload. Tapping a user opens a user dialog, and a
 * failed load offers a retry dialog.
 */
package com.fentador.androidlib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.fentador.android.control.Settings;
import com.fentador.android.view.RankingsView;
import com.fentador.android.view.UserDialog;
import com.elvovex.lib.data.score.control.ScoreManager;
import com.elvovex.lib.data.score.model.RankingList;
import com.elvovex.lib.data.score.model.RatingList;
import com.elvovex.lib.role.user.model.Account;
import com.elvovex.lib.text.translate.Translator;

import java.io.IOException;

public class MultiStatsActivity extends Activity implements RankingsView.OnUserListener {

    private long scoreId;
	
    private Button prevButton;
    private Button nextButton;
    private RankingsView rankingsView;
    
    /**
     * Zero-based offset of the first row shown; the previous button clamps it at 0, and the next
     * button sets no upper bound.
     */
    private long start = 0;
    
    /**
     * Makes focus changes trigger only one load per resume; onResume clears it.
     */
    private boolean rankingsLoaded = false;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		if (Settings.isFullScreen(this)) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,      
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	
		setContentView(R.layout.activity_multi_stats);
		
        // The key uses MultiMenuActivity's package, which is this same package, so it matches the
        // extra name used elsewhere.
        scoreId = getIntent().getLongExtra(MultiMenuActivity.class.getPackage().getName() + ".Manager", 0);
        
        rankingsView = (RankingsView)findViewById(R.id.ranking_list);
        rankingsView.setup();
        rankingsView.setOnUserListener(this);
        
        prevButton = (Button)findViewById(R.id.button_prev);
        nextButton = (Button)findViewById(R.id.button_next);
        
        prevButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
		        // With 10 rows and start at 5, this gives -5, which is clamped to 0.
		        start -= rankingsView.getNumberOfRows();
		        if (start < 0) {
		        	start = 0;
		        }
		        updateRankings();
			}
		});
        nextButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
		        start += rankingsView.getNumberOfRows();
		        updateRankings();
			}
		});

	}
	
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
      super.onWindowFocusChanged(hasFocus);
      // The first focus gain after a resume loads the page; later focus changes do nothing until
      // onResume resets the flag.
      if (hasFocus && !rankingsLoaded) {
          rankingsLoaded = true;
          updateRankings();
      }
    }
    
    private void updateRankings() {
        final int limit = rankingsView.getNumberOfRows();
        try {
			MainApp app = (MainApp)getApplicationContext();
			ScoreManager manager = app.getCoordinator().getScoreManager(scoreId);
   
			// Both lookups run directly in the calling UI callback; the ratings are fetched only
			// for the accounts on this page.
			RankingList rankings = manager.getRankingList(start, limit);
			RatingList ratings = manager.getRatingList(rankings.getAccounts());
			rankingsView.display(rankings, ratings);
			// The previous button is shown only past the first page; the next button is always
			// shown.
			prevButton.setVisibility(start > 0 ? View.VISIBLE : View.INVISIBLE);
        } catch (IOException e) {
        	new AlertDialog.Builder(MultiStatsActivity.this)
        	.setTitle(R.string.error_title)
        	.setMessage(Translator.getString(e.getMessage()))
        	.setPositiveButton(R.string.button_retry_text, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Retrying reuses the current start, so the same page is requested again.
					updateRankings();
				}
			})
			.setNegativeButton(R.string.button_cancel_text, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// do nothing
				}
			})
			.show();
        } 
    }
    
    public void onClickBack(View view) { this.finish(); }

    @Override
    public void onUser(Account account) {
        UserDialog.display(MultiStatsActivity.this, account);
    }

    @Override
	protected void onResume() {
		super.onResume();
		// Cleared so the next focus gain reloads the page after the activity returns.
		rankingsLoaded = false;
		
		// check if still valid (subscription, etc.)
		if (!((MainApp)getApplicationContext()).isValid()) {
			finish();
		}
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        // clean up
        rankingsView.setOnUserListener(null);
        rankingsView.cleanup();
        rankingsView = null;
    }
	
}
