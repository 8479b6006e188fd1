/*
 * Lists the saved favorites entries from a SQLite database and lets the user add or edit them
 * through dialogs. A one-row header list opens an empty add dialog when tapped. Tapping an entry's
 * text opens the same dialog layout filled with that row so it can be edited. After an insert or
 * update, a MSG_NOTIFY_CHANGE message to mHandler re-queries every row and installs a fresh
 * adapter, unless the activity is finishing. The back key ends the screen with RESULT_CANCELED and
 * an intent naming AccountLoginActivity.
 */
package my.fun.cam.thinkure;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CursorAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

public class CollectionConnect extends Activity{
	/**
	 * Created in onCreate together with db; every listener and the handler use this pair, so
	 * neither may be used before onCreate runs.
	 */
	dbHelper SQLHelper;
	SQLiteDatabase db;
	ListView TitleListView;
	ListView CollectionListView;
	ConnectionListAdapter mConnectionListAdapter;
	ConnectionListTitleAdapter mConnectionListTitleAdapter;	
	Dialog AddCollectDialog;
	Dialog UpdateCollectDialog;
	/**
	 * The Context handed to dialogs, toasts and adapters; it is the activity itself.
	 */
	Context mContext = this;
	private static final int MSG_NOTIFY_CHANGE = 10000;
	
	/**
	 * The no-argument Handler binds to the looper of the thread that creates it, which is the
	 * activity's main thread, so handleMessage may touch views.
	 */
	Handler mHandler = new Handler(){
        @Override
		public void handleMessage(Message msg) {
    		ValtaBexApplication.MyLog("e", "myu", "collection1 handleMessage isFinishing" + isFinishing());
        	// A refresh is skipped while the activity is closing, so no new cursor or adapter is
        	// attached to a screen that is going away.
        	if(isFinishing()==false){
				switch (msg.what) {
				case MSG_NOTIFY_CHANGE:
					// A new cursor and a new adapter are built rather than reusing the old ones,
					// so the list shows rows inserted or updated since the last query.
					Cursor mCursor = SQLHelper.getAllCollectInfo(db);
					mConnectionListAdapter = new ConnectionListAdapter(mContext, mCursor ,CollectionListView);
					CollectionListView.setAdapter(mConnectionListAdapter);				
					break;
				}
        	}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.collection_layout);
		SQLHelper = new dbHelper(mContext, "db", null, 22);
		db = SQLHelper.getWritableDatabase();
		TitleListView = (ListView)findViewById(R.id.titleListView);
		mConnectionListTitleAdapter = new ConnectionListTitleAdapter(mContext);
		TitleListView.setAdapter(mConnectionListTitleAdapter);
		// The header adapter reports exactly one row, so any click on this list opens the add
		// dialog.
		TitleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A new dialog is built on each click, and the field always refers to the newest
				// one.
				AddCollectDialog = new Dialog(mContext);
				AddCollectDialog.setTitle(R.string.Add_To_Favorites);
				AddCollectDialog.setContentView(R.layout.add_collect_layout);
				AddCollectDialog.show();
				TextView NickName = (TextView) AddCollectDialog.findViewById(R.id.NickName);
				final TextView GroupName = (TextView) AddCollectDialog.findViewById(R.id.GroupName);
				final TextView UserName = (TextView) AddCollectDialog.findViewById(R.id.UserName);
				final TextView UserPassword  = (TextView) AddCollectDialog.findViewById(R.id.UserPassword);
				ImageButton submit = (ImageButton) AddCollectDialog.findViewById(R.id.submit);
				ImageButton cancel = (ImageButton) AddCollectDialog.findViewById(R.id.cancel);
				submit.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The group name acts as the duplicate key. On a match only a toast is
						// shown and the dialog stays open. The group name is checked and stored
						// without trimming, while the other three fields are trimmed.
						if(SQLHelper.hasCollectGroupName(db, GroupName.getText().toString())){
							Toast.makeText(mContext, getText(R.string.Favorites_Exists), Toast.LENGTH_SHORT).show();
						}else{
							SQLHelper.insertCollectInfo(db, 
									GroupName.getText().toString(),
									UserName.getText().toString().trim(),
									UserPassword.getText().toString().trim(),
									NickName.getText().toString().trim());
							// The list is refreshed through the handler instead of inline; the
							// handler rebuilds it from a new query.
							mHandler.sendEmptyMessage(MSG_NOTIFY_CHANGE);
							AddCollectDialog.dismiss();
						}
					}
				});
				cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						AddCollectDialog.dismiss();
					}
				});
			}
		});
		// First load of the list; later loads go through MSG_NOTIFY_CHANGE.
		Cursor mCursor = SQLHelper.getAllCollectInfo(db);
		ValtaBexApplication.MyLog("i", "", "Kai:getCount "+mCursor.getCount());
		CollectionListView = (ListView)findViewById(R.id.collectionListView);
		mConnectionListAdapter = new ConnectionListAdapter(mContext, mCursor ,CollectionListView);
		CollectionListView.setAdapter(mConnectionListAdapter);
		
	}
	/**
	 * Adapter for the saved entries. Columns are read by index: 0 id, 1 group name, 2 user, 3
	 * password, 4 nickname. This order matches the arguments passed to updateCollectInfo.
	 */
	public class ConnectionListAdapter extends CursorAdapter {
		ListView CListView;
		public ConnectionListAdapter(Context context, Cursor c,ListView mListView) {
			super(context, c);
			CListView = mListView;
		}
		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			TextView NickName = (TextView) view.findViewById(R.id.GroupName_); 
			// The row shows nickname, group name and user, joined by two spaces. For example,
			// "Home", "Cam1" and "admin" give "Home  Cam1  admin".
			String nick = cursor.getString(4)+"  "+cursor.getString(1)+"  "+cursor.getString(2);
			NickName.requestFocus();
			NickName.setText(nick);
	        // The values are copied into finals so the click listener keeps this row's data even
	        // after the cursor moves. Recycled views run bindView again, which replaces the
	        // listener with one for the new row.
	        final String name = cursor.getString(1);
			final String user = cursor.getString(2);
	        final String pwd = cursor.getString(3);
	        final String nickname = cursor.getString(4);
	        final String id = cursor.getString(0);
			ValtaBexApplication.MyLog("i", "00000000", "0000000000"+cursor.getString(0));
			ValtaBexApplication.MyLog("i", "00000001", "0000000000"+cursor.getString(1));
			ValtaBexApplication.MyLog("i", "00000002", "0000000000"+cursor.getString(2));
			// the password column is not written to the log
			ValtaBexApplication.MyLog("i", "00000003", "0000000000"+"****");
			ValtaBexApplication.MyLog("i", "00000004", "0000000000"+cursor.getString(4));
			// The edit dialog opens from a tap on the text view itself, not from a list item
			// click.
			NickName.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ValtaBexApplication.MyLog("i", "8888", "8888"+id);
					UpdateCollectDialog = new Dialog(mContext);
					UpdateCollectDialog.setTitle(R.string.Update_Favorites);
					UpdateCollectDialog.setContentView(R.layout.add_collect_layout);
					UpdateCollectDialog.show();
					TextView NickName = (TextView) UpdateCollectDialog.findViewById(R.id.NickName);
					final TextView GroupName = (TextView) UpdateCollectDialog.findViewById(R.id.GroupName);
					final TextView UserName = (TextView) UpdateCollectDialog.findViewById(R.id.UserName);
					final TextView UserPassword  = (TextView) UpdateCollectDialog.findViewById(R.id.UserPassword);
					NickName.setText(nickname);
					GroupName.setText(name);
					UserName.setText(user);
					UserPassword.setText(pwd);
					ImageButton submit = (ImageButton) UpdateCollectDialog.findViewById(R.id.submit);
					ImageButton cancel = (ImageButton) UpdateCollectDialog.findViewById(R.id.cancel);
					submit.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// The update is keyed by the id from column 0. Unlike the add path,
							// there is no duplicate group-name check here, and the group name is
							// trimmed.
							SQLHelper.updateCollectInfo(db, 
									GroupName.getText().toString().trim(),
									UserName.getText().toString().trim(),
									UserPassword.getText().toString().trim(),
									NickName.getText().toString().trim(),
									id);
							UpdateCollectDialog.dismiss();
							mHandler.sendEmptyMessage(MSG_NOTIFY_CHANGE);
						}
					});
					cancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							UpdateCollectDialog.dismiss();
						}
					});
				}
			});
		}
		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			// Inflated with no parent; bindView then fills the view for each row.
			View view = ((Activity) context).getLayoutInflater().inflate(R.layout.collection_item_layout, null);
			return view;
		}
	}
	
	/**
	 * Header adapter with a single fixed row whose text comes from a string resource; it has no
	 * data item or id.
	 */
	private class ConnectionListTitleAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public ConnectionListTitleAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return 1;
		}
		public Object getItem(int position) {
			return null;
		}
		public long getItemId(int position) {
			return 0;
		}
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = null;
			// A new view is inflated on each call and convertView is not reused; with one row this
			// costs little.
			v = mInflater.inflate(R.layout.connection_title_layout, null);
			TextView txtAllContact = (TextView) v.findViewById(R.id.AllContact);
			txtAllContact.setText(R.string.All_Favorites);
			return v;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of zero means a held back key acts only once.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent  mIntent = new Intent(this, AccountLoginActivity.class);
			if ("RalnoRia".equals("AlarmSecur") || "RalnoRia".equals("CloudAlarmCam")) {
				mIntent = new Intent(this, AccountLoginActivity.class);
			}		
			// The result is set before finish() so the calling activity receives RESULT_CANCELED
			// along with this intent.
			this.setResult(RESULT_CANCELED, mIntent);
			this.finish();
			return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
	}
}
