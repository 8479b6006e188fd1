package my.fun.cam.thinkure;

import static my.fun.cam.thinkure.TestSupport.PASSWORD;
import static my.fun.cam.thinkure.TestSupport.click;
import static my.fun.cam.thinkure.TestSupport.context;
import static my.fun.cam.thinkure.TestSupport.dialog;
import static my.fun.cam.thinkure.TestSupport.logIn;
import static my.fun.cam.thinkure.TestSupport.register;
import static my.fun.cam.thinkure.TestSupport.server;
import static my.fun.cam.thinkure.TestSupport.startLogin;
import static my.fun.cam.thinkure.TestSupport.texts;
import static my.fun.cam.thinkure.TestSupport.waitFor;
import static my.fun.cam.thinkure.TestSupport.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Account jobs (issue 8) against the stand-in server, and the launcher (issue 2). */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	private static void type(android.app.Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void launcherShowsLoginForm() throws Exception {
		AccountLoginActivity login = startLogin();
		String shown = texts(login.getWindow().getDecorView());
		assertTrue(shown, shown.contains(login.getString(R.string.phone_or_email_new)));
		assertTrue(shown, shown.contains(login.getString(R.string.my_password)));
		assertTrue(shown, shown.contains(login.getString(R.string.my_login)));
	}

	@Test
	public void logInOpensMainScreen() throws Exception {
		AccountLoginActivity login = startLogin();
		String account = register(PASSWORD);
		Intent main = logIn(login, account, PASSWORD);
		assertEquals(account, main.getStringExtra("account"));
		assertEquals(account, AccountCameraListActivity.account);
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		AccountLoginActivity login = startLogin();
		String account = register(PASSWORD);
		type(login, R.id.editText1, account);
		type(login, R.id.editText2, "wrong");
		click(login.getWindow().getDecorView(), login.getString(R.string.my_login));
		assertTrue(waitForDialog().contains(login.getString(R.string.UserPasswordError)));
		assertNull(shadowOf(login).getNextStartedActivity());
	}
}
