/*
 * Reads the recent searches from the local database once, in onCreate, and lists them through
 * RecentSearchAdapter. If there are none, it shows the EmptySearch message and closes immediately.
 * The back button and the hardware back key both finish with the same slide animation.
 */
package com.galnofen.jakhartravels;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.galnofen.jakhartravels.activitybase.BaseActivity;

import model.RecentSearchItem;

import storage.DatabaseHelper;

import utils.CrashHandler;

import java.util.List;

public class Activity_RecentSearchList extends BaseActivity {

	List<RecentSearchItem> recentSearches;
	ListView listView;
	RecentSearchAdapter adapter;
	String activityName="Activity_RecentSearchList";

	@Override
	public void onBackPressed() {
		finish();
		try {
			overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_recentsearch);
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this, activityName));
		ImageButton ib = (ImageButton) findViewById(R.id.ib_menuButton);
		ib.setImageResource(R.drawable.ic_action_back);
		
		ib.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				try{
				overridePendingTransition(R.anim.slide_right,
						R.anim.slide_left);
				}
				catch(Exception e)
				{}
			}
			
		});
		
		TextView txtTitle =(TextView)findViewById(R.id.txtTitle_Base);
		
		txtTitle.setText(R.string.RecentSearch);

		
		listView = (ListView) findViewById(R.id.listView1);
		// The list is fully read before the database is closed, so the adapter works from memory
		// and not from an open database.
		DatabaseHelper db = new DatabaseHelper(this);
		db.open();
		recentSearches = db.getRecentSearches();
		db.close();

		// Both a null result and an empty list lead to finish(), so the user never sees a blank
		// list screen.
		if (recentSearches != null && recentSearches.size() > 0) {
			adapter = new RecentSearchAdapter(recentSearches, this);
			listView.setAdapter(adapter);
		} else {
			utils.AlertUtils.showMessage(Activity_RecentSearchList.this,
					getString(R.string.EmptySearch));
			finish();
		}

	} 

}
