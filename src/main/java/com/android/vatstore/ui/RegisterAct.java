/*
 * Registers a user by email and password. It checks the input locally, then sends both values
 * URL-encoded as a GET request through NetWorkUtils. The network callbacks forward the outcome as
 * messages to a Handler, which dismisses the progress dialog and reads the reply. On success it
 * stores the returned user code with a login flag, sets the result to BACK_HOME and finishes.
 * Every failure shows a toast and keeps the form open.
 */
package com.android.vatstore.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vatstore.CallBackID;
import com.android.vatstore.Constants;
import com.android.vatstore.R;
import com.android.vatstore.listenerEx.OnDataCallBack;
import com.android.vatstore.util.NetWorkUtils;
import com.android.vatstore.util.Utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterAct extends Activity implements OnDataCallBack {

	RegisterAct instance;
	TextView titleBar;
	RelativeLayout backLayout;
	RelativeLayout layout;
	EditText userNameEt;
	EditText passWordEt;
	TextView goLogin;
	
	NetWorkUtils netWorkUtils;
	ProgressDialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		instance = this;
		
		initMainViews();
		
		initObject();
	}
	
	private void initMainViews() {
		backLayout = (RelativeLayout)findViewById(R.id.header_title_back);
		backLayout.setVisibility(View.VISIBLE);
		userNameEt = (EditText)findViewById(R.id.register_userName);
		passWordEt = (EditText)findViewById(R.id.register_password);
		layout = (RelativeLayout)findViewById(R.id.classify_layout);
		goLogin = (TextView) findViewById(R.id.go_login);
		layout.setVisibility(View.VISIBLE);
		titleBar = (TextView) findViewById(R.id.classify_title_tv);
		titleBar.setText("注册");
	}
	
	private void initObject() {
		// Passing this activity as the listener makes request outcomes arrive in
		// onCallbackSuccessed and onCallbackFailed.
		netWorkUtils = new NetWorkUtils(this, this);
	}

	public void backClick(View v) {
		
		finish();
	}
	
	public void goLoginClick(View v) {
		finish();
	}
	
	public void registerClick(View v) {
		// Checks run in order and stop at the first failure: network, empty email, email format,
		// empty password, then a trimmed password shorter than 6 characters. For example, abc12 is
		// rejected and abc123 passes.
		Utils.hideInputMethod(this);
		if (Utils.isNetworkAvailable(this)) {
			if (TextUtils.isEmpty(userNameEt.getText().toString().trim())) {
				Toast.makeText(this, "请输入邮箱", Toast.LENGTH_SHORT).show();
			} else if (!isEmail(userNameEt.getText().toString().trim())) {
				Toast.makeText(this, "请输入正确的邮箱", Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(passWordEt.getText().toString().trim())) {
				Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
			} else if (passWordEt.getText().toString().trim().length() < 6) {
				Toast.makeText(this, "密码必须6位以上，", Toast.LENGTH_SHORT).show();
			} else {
				String url = "http://api.store.example/app.php?action=register&app_id=YOUR_APP_ID"
						+ "&username="+Uri.encode(userNameEt.getText().toString().trim())
						+ "&password="+Uri.encode(passWordEt.getText().toString().trim());
				
				// The dialog is shown before the request so the handler can dismiss it on either
				// outcome.
				dialog = ProgressDialog.show(instance, "", "正在提交数据...", true, true);
				netWorkUtils.requestDoGet(url, CallBackID.REQUEST_REGISTER);
			}
		} else {
			Toast.makeText(this, R.string.no_net, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onCallbackSuccessed(int callBackId, String result) {
		if (callBackId == CallBackID.REQUEST_REGISTER) {
			
			// Results go through the handler so the dialog and toasts are handled on the thread
			// that created it when the activity was built.
			Message msg = handler.obtainMessage();
			msg.obj = result;
			msg.what = CallBackID.REQUEST_REGISTER_SUCCESSED;
			handler.sendMessage(msg);
		}
	}

	@Override
	public void onCallbackFailed(int callBackId) {
		if (callBackId == CallBackID.REQUEST_REGISTER) {
			
			handler.sendEmptyMessage(CallBackID.REQUEST_REGISTER_FAILED);
		}
	}
	
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			dialog.dismiss();
			if (msg.what == CallBackID.REQUEST_REGISTER_SUCCESSED) {
				
				try {
					// Any reply containing the text error anywhere is treated as a failure before
					// JSON parsing is tried.
					if (msg.obj.toString().contains("error")) {
						Toast.makeText(instance, "注册失败", Toast.LENGTH_SHORT).show();
					} else {
						JSONObject jsonObject = new JSONObject(msg.obj.toString());
						JSONObject object = jsonObject.optJSONObject("result");
						String code = object.optString("code");
						
						// Storing login as true is what lets MainActivity open its account tab
						// afterwards. commit writes synchronously, before finish runs.
						SharedPreferences sp = getSharedPreferences(Constants.PREFERENCE, Context.MODE_PRIVATE);
						sp.edit().putString(Constants.USER_CODE, code)
							.putBoolean("login", true)
							.commit();
						
						setResult(Constants.BACK_HOME);
						finish();
					}
				} catch (JSONException e) {
					Toast.makeText(instance, "注册失败", Toast.LENGTH_SHORT).show();
				}
			} else if (msg.what == CallBackID.REQUEST_REGISTER_FAILED){
				Toast.makeText(instance, "注册失败", Toast.LENGTH_SHORT).show();
			}
		};
	};
	
	public boolean isEmail(String strEmail) {
		String strPattern = "^[a-zA-Z]?[\\w\\.-]*[a-zA-Z0-9]@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$";
		Pattern p = Pattern.compile(strPattern);
		Matcher m = p.matcher(strEmail);
		return m.matches();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

}
