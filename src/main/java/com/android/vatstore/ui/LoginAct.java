/*
 * Runs the login screen: it checks that the account is filled in and looks like an email and that
 * the password is filled in, then sends both, URL-encoded, in a GET request through NetWorkUtils,
 * with this activity as the callback. The callback passes the reply to the handler, which closes
 * the progress dialog, rejects replies that contain "error", and otherwise stores the returned
 * code and a login flag in shared preferences before finishing with BACK_HOME. Registration is
 * opened for a result, and a BACK_HOME result from it is passed on to this screen's caller.
 */
package com.android.vatstore.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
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

/**
 * 登陆页面
 */
public class LoginAct extends Activity implements OnDataCallBack{

	LoginAct instance;
	RelativeLayout backLayout;
	EditText userNameEt;
	EditText passWordEt;
	TextView goRegister;
    ImageView qqImage;
    ImageView zfbImage;
    SharedPreferences preference;
    ProgressDialog dialog;
    String token;
    String openId;
    String type ;
    
    RelativeLayout layout;
    TextView titleBar;
    
    NetWorkUtils netWorkUtils;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		instance = this;
		preference = getSharedPreferences(Constants.PREFERENCE, MODE_PRIVATE);
		initMainViews();
		initObject();
	}
	private void initMainViews() {
		backLayout = (RelativeLayout) findViewById(R.id.header_title_back);
		backLayout.setVisibility(View.VISIBLE);
		userNameEt = (EditText) findViewById(R.id.login_userName);
		passWordEt = (EditText) findViewById(R.id.login_password);
		goRegister = (TextView) findViewById(R.id.go_register);
		layout = (RelativeLayout) findViewById(R.id.classify_layout);
		layout.setVisibility(View.VISIBLE);
		titleBar = (TextView) findViewById(R.id.classify_title_tv);
		titleBar.setText("登陆");
	}
	
	private void initObject()
	{
		netWorkUtils = new NetWorkUtils(this, this);
	}
	
	public void backClick(View v)
	{
		finish();
	}
	public void goRegisterClick(View v)
    {
    	Intent intent = new Intent(instance, RegisterAct.class);
    	// Request code 0 is what onActivityResult checks to pass the registration result on.
    	startActivityForResult(intent, 0);
    }
    public void loginClick(View v)
    {
    	InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        // The keyboard is hidden first so the toasts and dialog below are not covered.
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        if (!Utils.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.no_net, Toast.LENGTH_SHORT).show();
        } else {
            // The checks run in order (empty account, then email format, then empty password), and
            // only the first failing one shows a toast.
            if (TextUtils.isEmpty(userNameEt.getText().toString().trim()))
            {
            	Toast.makeText(this, "请输入账号", Toast.LENGTH_SHORT).show();
            }else if(!isEmail(userNameEt.getText().toString().trim()))
        	{
            	Toast.makeText(this, "请输入账号格式不正确", Toast.LENGTH_SHORT).show();
        	}else if (TextUtils.isEmpty(passWordEt.getText().toString().trim()))
            {
                Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
            } else {
            	// 参数值需编码，避免特殊字符破坏查询串
            	String url = "http://api.store.example/app.php?action=login&app_id=YOUR_APP_ID" +
            	"&username=" + Uri.encode(userNameEt.getText().toString().trim())+
            	"&password=" + Uri.encode(passWordEt.getText().toString().trim());
            	// Closed by the handler when any reply arrives, or in onActivityResult.
            	dialog = ProgressDialog.show(instance, "",
    					"正在提交数据...", true, true);
            	netWorkUtils.requestDoGet(url, CallBackID.REQUEST_LOGIN);
            }
        }
    }
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
		super.onActivityResult(requestCode, resultCode, data);
		// A BACK_HOME result from registration ends this screen with the same result, so the
		// caller sees no difference from a direct login.
		if(requestCode == 0 && resultCode == Constants.BACK_HOME)
		{
			setResult(Constants.BACK_HOME);
			finish();
		}
		if(dialog != null && dialog.isShowing())
    	{
    		dialog.dismiss();
    	}
    }
	
	@Override
    public void onCallbackSuccessed(int callBackId, String result) {
		// Only login replies are forwarded; the raw response string becomes the message object.
		if(CallBackID.REQUEST_LOGIN == callBackId)
    	{
			Message message = handler.obtainMessage();
			message.obj = result; 
			message.what = CallBackID.REQUEST_LOGIN_SUCCESSED;
			handler.sendMessage(message); 
    	}
    }

    @Override
    public void onCallbackFailed(int callBackId) {
		if(CallBackID.REQUEST_LOGIN == callBackId)
    	{
			handler.sendEmptyMessage(CallBackID.REQUEST_LOGIN_FAILED);
    	}
    }
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Dismissed before the message type is checked, so the dialog closes for success and
			// failure alike.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			if (msg.what == CallBackID.REQUEST_LOGIN_SUCCESSED) {
                try {
                    // Any reply whose text contains "error" anywhere is treated as a failed login
                    // without being parsed.
                    if (msg.obj.toString().contains("error")) {
                        Toast.makeText(instance, "登陆失败", Toast.LENGTH_SHORT).show();
                    } else {

                        String jsonStr = msg.obj.toString();
                        JSONObject jsonObject = new JSONObject(jsonStr);
                        JSONObject result = jsonObject.optJSONObject("result");
                        String code = result.optString("code");
                        SharedPreferences sp = getSharedPreferences(Constants.PREFERENCE, MODE_PRIVATE);
                        // Callers can read the stored code and the "login" flag from the shared
                        // preferences file after this screen returns BACK_HOME.
                        sp.edit().putString(Constants.USER_CODE, code).putBoolean("login", true).commit();
                        setResult(Constants.BACK_HOME);
                        finish();
                    }
                } catch (JSONException e) {
                    Toast.makeText(instance, "登陆失败", Toast.LENGTH_SHORT).show();
                }
			}else if(msg.what == CallBackID.REQUEST_LOGIN_FAILED)
			{
				 Toast.makeText(instance, "登陆失败", Toast.LENGTH_SHORT).show();
			}
		}
	};
	/**
	 * 判断email格式是否正确
	 *
	 * @param email
	 * @return 格式正确返回true, 否则返回false
	 */
	public boolean isEmail(String email) {
		String str = "^[a-zA-Z]?[\\w\\.-]*[a-zA-Z0-9]@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$";
		Pattern p = Pattern.compile(str);
		Matcher m = p.matcher(email);
		return m.matches();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
