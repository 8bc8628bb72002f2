/*
 * Hosts five tab screens (home, sort, sales, cart and account) in a TabHost and keeps a bottom bar
 * in step with the shown tab. Each bottom handler first clears every highlight through
 * initBtmState, then selects its own layout, shows its pressed image and switches to its tab
 * index. The account tab opens only when the shared preference "login" is true. Otherwise LoginAct
 * is started for a result, and a BACK_HOME reply switches to the cart. The back key asks for
 * confirmation before the process exits.
 */
package com.android.vatstore.ui;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import com.android.vatstore.Constants;
import com.android.vatstore.R;
import com.android.vatstore.ui.cart.CartListAct;
import com.android.vatstore.ui.sales.SalesListAct;
import com.android.vatstore.ui.sort.SortFirstListAct;

public class MainActivity extends TabActivity {

	String TAG = "MainActivity";
	
	TabHost mTabHost;
	ImageView homeImgView;
	ImageView sortImgView;
	ImageView salesImgView;
	ImageView appImgView;
	ImageView cartImgView;
	ImageView accountImgView;
	
	RelativeLayout homeLayout;
	RelativeLayout sortLayout;
	RelativeLayout salesLayout;
	RelativeLayout appLayout;
	RelativeLayout cartLayout;
	RelativeLayout accountLayout;
	
	SharedPreferences preference;
	
	String adAppId;
	int isShowAd;
	
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			}
		}
	};
	/**
	 * Set in onCreate so the exit dialog's click listener, where this means the listener, can
	 * finish the activity.
	 */
	MainActivity instance;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		instance = this;
		
		// initMainViews must run first because initTabWidget reads preference and appLayout, which
		// are assigned there and would still be null otherwise.
		initMainViews();
		
		initTabWidget();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 is the one btnAccount uses to start LoginAct, so a BACK_HOME result from
		// that flow goes straight to the cart tab.
		if (requestCode == 0 && resultCode == Constants.BACK_HOME) {
			goCart();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void initMainViews() {
		homeImgView = (ImageView) findViewById(R.id.homePressIv);
		sortImgView = (ImageView) findViewById(R.id.sortPressIv);
		appImgView = (ImageView) findViewById(R.id.appPressIv);
		cartImgView = (ImageView) findViewById(R.id.cartPressIv);
		accountImgView = (ImageView) findViewById(R.id.accountPressIv);
		
		homeLayout = (RelativeLayout) findViewById(R.id.home_layout);
		sortLayout = (RelativeLayout) findViewById(R.id.sort_layout);
		appLayout = (RelativeLayout) findViewById(R.id.app_layout);
		cartLayout = (RelativeLayout) findViewById(R.id.cart_layout);
		accountLayout = (RelativeLayout) findViewById(R.id.account_layout);
		
		homeImgView.setVisibility(View.VISIBLE);
		homeLayout.setSelected(true);
		
		preference = getSharedPreferences(Constants.PREFERENCE, Context.MODE_PRIVATE);
		
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		if (intent != null) {
			// A sale extra of true clears the bottom highlights and shows tab 2. Any other intent,
			// including one without the extra, shows tab 0 and leaves the highlights as they were.
			boolean sale = intent.getBooleanExtra("sale", false);
			if (sale) {
				initBtmState();
				mTabHost.setCurrentTab(2);
			} else {
				mTabHost.setCurrentTab(0);
			}
		}
		super.onNewIntent(intent);
	}
	
	
	private void initTabWidget() {
		mTabHost = getTabHost();
		// Tabs are added in the order home, sort, sales, cart, account, so indices 0 to 4 are the
		// numbers the click handlers and onNewIntent pass to setCurrentTab.
		Intent homeIntent = new Intent(this, HomePageAct.class);
		mTabHost.addTab(mTabHost.newTabSpec("home").setContent(homeIntent).setIndicator("home"));
		
		Intent sortIntent = new Intent(this, SortFirstListAct.class);
		mTabHost.addTab(mTabHost.newTabSpec("sort").setContent(sortIntent).setIndicator("sort"));
		
		Intent salesIntent = new Intent(this, SalesListAct.class);
		mTabHost.addTab(mTabHost.newTabSpec("sales").setContent(salesIntent).setIndicator("sales"));
		
		Intent cartIntent = new Intent(this, CartListAct.class);
		mTabHost.addTab(mTabHost.newTabSpec("cart").setContent(cartIntent).setIndicator("cart"));
		
		Intent accountIntent = new Intent(this, AccountAct.class);
		mTabHost.addTab(mTabHost.newTabSpec("account").setContent(accountIntent).setIndicator("account"));
		
		mTabHost.setCurrentTab(0);
		
		// The app entry is made visible only when a non-empty ad app id is stored and the allow
		// flag is exactly 1. The defaults of an empty string and 0 never meet that test.
		adAppId = preference.getString(Constants.AD_APP_ID, "");
		isShowAd = preference.getInt(Constants.IS_ALLOW_AD, 0);
		if (!TextUtils.isEmpty(adAppId) && isShowAd == 1) {
			appLayout.setVisibility(View.VISIBLE);
		}
	}
	
	public void btnHomepage$Click(View view) {
		initBtmState();
		homeLayout.setSelected(true);
		homeImgView.setVisibility(View.VISIBLE);
		mTabHost.setCurrentTab(0);
	}
	
	public void btnSort$Click(View view) {
		initBtmState();
		sortLayout.setSelected(true);
		sortImgView.setVisibility(View.VISIBLE);
		
		mTabHost.setCurrentTab(1);
	}
	
	/**
	 * Sales has no layout or pressed image of its own here, so after the reset no bottom entry is
	 * highlighted.
	 */
	public void btnSales$Click(View view) {
		initBtmState();
		mTabHost.setCurrentTab(2);
	}
	
	public void btnApps$Click(View view) {
	}
	
	public void btnCart$Click(View view) {
		goCart();
	}
	
	/**
	 * Shared by the cart button and onActivityResult. Clearing first leaves the cart as the only
	 * highlighted entry.
	 */
	private void goCart() {
		initBtmState();
		cartLayout.setSelected(true);
		cartImgView.setVisibility(View.VISIBLE);
		mTabHost.setCurrentTab(3);
	}
	
	
	public void btnAccount$Click(View view) {
		
		// The login flag is reread on every tap, so a login stored by another screen takes effect
		// without restarting this activity.
		boolean login = preference.getBoolean("login", false);
		if (login) {
			initBtmState();
			accountLayout.setSelected(true);
			accountImgView.setVisibility(View.VISIBLE);
			
			mTabHost.setCurrentTab(4);
		} else {
			Intent intent = new Intent(this, LoginAct.class);
			startActivityForResult(intent, 0);
		}
	}
	
	
	/**
	 * Clears the selected state of the bottom tab buttons.
	 */
	private void initBtmState() {
		homeImgView.setVisibility(View.GONE);
		sortImgView.setVisibility(View.GONE);
		cartImgView.setVisibility(View.GONE);
		accountImgView.setVisibility(View.GONE);
		
		homeLayout.setSelected(false);
		sortLayout.setSelected(false);
		cartLayout.setSelected(false);
		accountLayout.setSelected(false);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The back key is consumed on key down and opens the exit dialog instead of leaving the
		// tab. Every other key, and every key-up event, goes to the default dispatch.
		boolean status = false;
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
				case KeyEvent.KEYCODE_BACK :
					exitApp();
					status = true;
					break;
				default :
					status = super.dispatchKeyEvent(event);
					break;
			}
		} else {
			status = super.dispatchKeyEvent(event);
		}
		return status;
	}
	
	
	private void exitApp() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(R.string.system_tip);
		String message = getString(R.string.exit_message);
		// The exit message is a format string that takes the app name as its argument.
		String exit_message = String.format(message,getString(R.string.app_name));
		alert.setMessage(exit_message);
		alert.setPositiveButton(R.string.sure_btn, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				if (!TextUtils.isEmpty(adAppId) && isShowAd == 1) {
				}
				// finish closes the activity, then System.exit(0) ends the whole process. The
				// cancel button has a null listener and only dismisses the dialog.
				instance.finish();
				System.exit(0);
			}
		});
		alert.setNegativeButton(R.string.cancel_btn, null);
		alert.create().show();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
