/*
 * Drives the login and register screens under Robolectric against the shop server reached through
 * ShopSupport. Each test fills the two text fields with fill, calls the screen's click handler,
 * and then either waits for the activity to finish or reads the toast that the call raised. A
 * successful register or login ends with result code 5 and a non-empty "code" in the "preference"
 * shared preferences. A refusal leaves the screen open and sets no "login" flag.
 */
package com.android.vatstore.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.android.vatstore.R;
import com.android.vatstore.ShopSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginRegisterTest extends ShopSupport {

	private static void fill(Activity act, int userId, int passwordId, String user, String password) {
		((EditText) act.findViewById(userId)).setText(user);
		((EditText) act.findViewById(passwordId)).setText(password);
	}

	private static SharedPreferences prefs(Activity act) {
		return act.getSharedPreferences("preference", 0);
	}

	/**
	 * Clears earlier toasts first so the returned text can only come from this click. Without the
	 * reset, a toast left over from the previous case would satisfy the wait at once and be
	 * returned.
	 */
	private static String toastAfter(Runnable click) {
		ShadowToast.reset();
		click.run();
		await("a toast", () -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void registerThenLoginSaveTheCode() {
		RegisterAct register = Robolectric.buildActivity(RegisterAct.class).setup().get();
		fill(register, R.id.register_userName, R.id.register_password, "amy@shop.example", "secret1");
		register.registerClick(null);
		await("the registration", register::isFinishing);
		assertEquals(5, shadowOf(register).getResultCode());
		String code = prefs(register).getString("code", "");
		assertFalse(code.isEmpty());

		// Clearing the preferences shows that the login writes the code itself instead of reusing
		// the value left by registering. The login must then bring back the same code for the same
		// account.
		prefs(register).edit().clear().commit();
		LoginAct login = Robolectric.buildActivity(LoginAct.class).setup().get();
		fill(login, R.id.login_userName, R.id.login_password, "amy@shop.example", "secret1");
		login.loginClick(login.findViewById(R.id.login_userName));
		await("the login", login::isFinishing);
		assertEquals(5, shadowOf(login).getResultCode());
		assertEquals(code, prefs(login).getString("code", ""));
		assertTrue(prefs(login).getBoolean("login", false));
	}

	@Test
	public void loginChecksAndRefusals() {
		LoginAct login = Robolectric.buildActivity(LoginAct.class).setup().get();
		// One click is reused for every case. The same screen can be filled again because no
		// refusal finishes it.
		Runnable click = () -> login.loginClick(login.findViewById(R.id.login_userName));
		fill(login, R.id.login_userName, R.id.login_password, "", "x");
		assertEquals("请输入账号", toastAfter(click));
		fill(login, R.id.login_userName, R.id.login_password, "bob", "x");
		assertEquals("请输入账号格式不正确", toastAfter(click));
		fill(login, R.id.login_userName, R.id.login_password, "bob@shop.example", "");
		assertEquals("请输入密码", toastAfter(click));
		fill(login, R.id.login_userName, R.id.login_password, "bob@shop.example", "wrong1");
		assertEquals("登陆失败", toastAfter(click));
		assertFalse(login.isFinishing());
		assertFalse(prefs(login).getBoolean("login", false));
	}

	@Test
	public void registerChecksAndATakenName() throws Exception {
		// Registers the name directly through ask first, so the screen's own register request
		// later meets a name that is already taken.
		ask("action=register&username=cat@shop.example&password=secret1", null);
		RegisterAct register = Robolectric.buildActivity(RegisterAct.class).setup().get();
		fill(register, R.id.register_userName, R.id.register_password, "cat@shop.example", "12345");
		// Five characters is under the six-character minimum, so this refusal comes from the
		// length check rather than from the server.
		assertEquals("密码必须6位以上，", toastAfter(() -> register.registerClick(null)));
		fill(register, R.id.register_userName, R.id.register_password, "cat@shop.example", "123456");
		assertEquals("注册失败", toastAfter(() -> register.registerClick(null)));
		assertFalse(register.isFinishing());
	}
}
