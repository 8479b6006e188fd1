/*
 * Robolectric tests drive the account screens against the StubServer through TestSupport helpers,
 * covering the launcher and guide, server settings, registration by email and by phone, login with
 * remembered fields, refused input, password reset and change, user info and logout. Each test
 * moves between screens by reading the intent the previous activity started and building the next
 * activity from it with follow(). Results are handed back by hand with receiveResult. Preferences
 * and server accounts persist between the steps of a test, and later screens depend on them.
 */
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
import static my.fun.cam.thinkure.TestSupport.waitWhileBusy;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.preference.EditTextPreference;
import android.text.InputType;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.demotest.GuideActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

/** Account jobs against the stand-in server, and the launcher. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * Casts to EditText, so an id that names any other view type fails with a ClassCastException.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Works for any TextView, EditText included, and returns its current text as a plain String.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * The decor view is the root that the TestSupport click and texts helpers search for labelled
	 * views.
	 */
	private static View root(Activity a) {
		return a.getWindow().getDecorView();
	}

	/** Starts the screen that from last started, as the system would. */
	@SuppressWarnings("unchecked")
	private static <T extends Activity> T follow(Activity from, Class<T> screen) {
		// getNextStartedActivity removes the intent it returns, so each started screen can be
		// followed only once. If nothing was started it returns null, and the next line fails with
		// a NullPointerException.
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Checking the target class first makes a wrong navigation fail here, rather than inside
		// the built screen.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// setup() takes the activity through create, start and resume, so its views and startup
		// work exist once this returns.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/**
	 * Opens a screen directly with the account and password extras, without navigating to it
	 * through the main screen.
	 */
	private static <T extends Activity> T open(Class<T> screen, String account, String password) {
		Intent intent = new Intent(context(), screen);
		intent.putExtra("account", account);
		intent.putExtra("password", password);
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/**
	 * Waits for the next dialog and uses its whole text as the failure message, so a mismatch
	 * shows what actually appeared.
	 */
	private static void assertDialog(Activity a, int message) {
		String shown = waitForDialog();
		assertTrue(shown, shown.contains(a.getString(message)));
	}

	@Test
	public void launcherShowsLoginForm() throws Exception {
		AccountLoginActivity login = startLogin();
		EditText account = (EditText) login.findViewById(R.id.editText1);
		EditText password = (EditText) login.findViewById(R.id.editText2);
		assertTrue(account.isShown() && password.isShown());
		assertEquals(login.getString(R.string.phone_or_email_new), account.getHint().toString());
		assertEquals(login.getString(R.string.my_password), password.getHint().toString());
		// The password field must combine the text class with the password variation, so that
		// typed characters are masked.
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());
		assertTrue(texts(root(login)).contains(login.getString(R.string.my_login)));
	}

	@Test
	public void firstStartShowsGuideOnce() throws Exception {
		TestSupport.useServer();
		GuideActivity.WriteLastVersion("");
		// A launch after the version reset must start the guide; follow fails if it started any
		// other screen.
		AccountLoginActivity login = Robolectric.buildActivity(AccountLoginActivity.class).setup().get();
		GuideActivity guide = follow(login, GuideActivity.class);
		((ViewPager) guide.findViewById(R.id.viewpagerGuide)).setCurrentItem(5);
		guide.findViewById(R.id.startBtn).performClick();
		assertTrue(guide.isFinishing());
		// A second launch starts nothing, which shows that closing the guide recorded it as seen.
		AccountLoginActivity again = Robolectric.buildActivity(AccountLoginActivity.class).setup().get();
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void serverSetToThisMachineRefreshesServerList() throws Exception {
		server();
		ServerSettingActivity settings = Robolectric.buildActivity(ServerSettingActivity.class).setup().get();
		EditTextPreference ns = (EditTextPreference) settings.findPreference("ns_server_ip");
		// Calling the listener only asks whether the value is accepted and does not store it, so
		// setText on the next line persists it.
		assertTrue(ns.getOnPreferenceChangeListener().onPreferenceChange(ns, StubServer.HOST));
		ns.setText(StubServer.HOST);
		AccountSettingServerActivity servers = Robolectric.buildActivity(AccountSettingServerActivity.class).setup().get();
		// The server-list screen loads in the background, so the click waits until that work is
		// done.
		waitWhileBusy();
		click(root(servers), "Test Server List");
		String shown = waitForDialog();
		// The dialog text must begin with the host followed by " return:".
		assertTrue(shown, shown.startsWith(StubServer.HOST + " return:"));
		// After the refresh, both the account server address and the push server IP resolve to the
		// same host.
		assertEquals(StubServer.HOST, SystemParameterUtil.getAccountServerAddress(context()));
		assertEquals(StubServer.HOST, SystemParameterUtil.getPushServerIP(context()));
	}

	@Test
	public void registerByEmailThenLogIn() throws Exception {
		AccountLoginActivity login = startLogin();
		click(root(login), login.getString(R.string.my_register));
		AccountRegisterActivity reg = follow(login, AccountRegisterActivity.class);
		waitWhileBusy();
		type(reg, R.id.editText1, "mail1@example.com");
		// The picture code is whatever the server issued most recently, that is, for the register
		// screen just opened.
		type(reg, R.id.editText4, server().lastPictureCode());
		// Registration takes two clicks: Register first checks account and picture code, and only
		// then are the passwords sent with Register Email.
		click(root(reg), "Register");
		type(reg, R.id.editText2, "pass123");
		type(reg, R.id.editText3, "pass123");
		click(root(reg), "Register Email");
		assertDialog(reg, R.string.account_activate_email_sent);
		// Dismissing the activation dialog closes the register screen, which the next assertion
		// checks.
		dialog().findViewById(R.id.button1).performClick();
		assertTrue(reg.isFinishing());
		assertEquals("mail1@example.com", logIn(login, "mail1@example.com", "pass123").getStringExtra("account"));
	}

	@Test
	public void registerByPhoneWithSmsCodeThenLogIn() throws Exception {
		AccountLoginActivity login = startLogin();
		click(root(login), login.getString(R.string.my_register));
		AccountRegisterActivity reg = follow(login, AccountRegisterActivity.class);
		waitWhileBusy();
		click(root(reg), "Country List");
		AccountCountryList countries = follow(reg, AccountCountryList.class);
		ListView list = (ListView) countries.findViewById(R.id.listView1);
		// The row position is taken as the index of "GB" in supportedCoutry, so the list must
		// follow that array's order.
		int gb = Arrays.asList(ValtaBexApplication.supportedCoutry).indexOf("GB");
		list.getAdapter().getView(gb, null, list).performClick();
		// Robolectric does not deliver results between these built activities, so the list's
		// result code is passed to the register screen by hand.
		shadowOf(reg).receiveResult(countries.getIntent(), shadowOf(countries).getResultCode(), null);
		assertEquals("+44", text(reg, R.id.autoCompleteTextView1));
		// Backing out of the list keeps the country.
		click(root(reg), "Country List");
		AccountCountryList backedOut = follow(reg, AccountCountryList.class);
		backedOut.onBackPressed();
		shadowOf(reg).receiveResult(backedOut.getIntent(), shadowOf(backedOut).getResultCode(), null);
		assertEquals("+44", text(reg, R.id.autoCompleteTextView1));

		type(reg, R.id.editText1, "7700900123");
		type(reg, R.id.editText4, server().lastPictureCode());
		click(root(reg), "Register");
		waitWhileBusy();
		AccountRegisterSMSActivity sms = follow(reg, AccountRegisterSMSActivity.class);
		type(sms, R.id.editText2, "pass456");
		type(sms, R.id.editText3, "pass456");
		// The SMS code is stored under the dialling code joined to the number: +44 with 7700900123
		// gives "447700900123".
		type(sms, R.id.editText4, server().sentCode("447700900123"));
		click(root(sms), "Register");
		assertDialog(sms, R.string.account_register_success);
		dialog().findViewById(R.id.button1).performClick();
		// The SMS screen finishes with result code 9999.
		assertEquals(9999, shadowOf(sms).getResultCode());

		// The login screen keeps the country the account was registered in.
		AccountLoginActivity again = startLogin();
		assertEquals("+44", text(again, R.id.autoCompleteTextView1));
		// The login uses the national number, yet the account returned is the full number with the
		// +44 prefix.
		assertEquals("447700900123", logIn(again, "7700900123", "pass456").getStringExtra("account"));
	}

	@Test
	public void logInRemembersAccountPasswordAndCountry() throws Exception {
		AccountLoginActivity login = startLogin();
		String account = register(PASSWORD);
		// imageView52 opens a chooser dialog whose items are taken in the order of
		// supportedCoutry, so the index of "DE" picks Germany.
		login.findViewById(R.id.imageView52).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(Arrays.asList(ValtaBexApplication.supportedCoutry).indexOf("DE"));
		((CheckBox) login.findViewById(R.id.checkBox1)).setChecked(true);
		logIn(login, account, PASSWORD);

		AccountLoginActivity again = Robolectric.buildActivity(AccountLoginActivity.class).setup().get();
		assertEquals(account, text(again, R.id.editText1));
		assertEquals(PASSWORD, text(again, R.id.editText2));
		assertEquals("+49", text(again, R.id.autoCompleteTextView1));
		// Automatic login was chosen: the refreshed server list leads straight to the main screen.
		waitFor("automatic login", () -> shadowOf(again).peekNextStartedActivity() != null);
		assertEquals(AccountNewMainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		AccountLoginActivity login = startLogin();
		String account = register(PASSWORD);
		type(login, R.id.editText1, account);
		type(login, R.id.editText2, "wrong");
		click(root(login), login.getString(R.string.my_login));
		assertDialog(login, R.string.UserPasswordError);
		// A refused login starts no screen.
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void emptyFieldsAreRefused() throws Exception {
		AccountLoginActivity login = startLogin();
		type(login, R.id.editText1, "someone@example.com");
		// An empty password is caught before any request; after that, the register screen with
		// every field empty reports the user name first.
		type(login, R.id.editText2, "");
		click(root(login), login.getString(R.string.my_login));
		assertDialog(login, R.string.account_password_empty);

		click(root(login), login.getString(R.string.my_register));
		AccountRegisterActivity reg = follow(login, AccountRegisterActivity.class);
		waitWhileBusy();
		click(root(reg), "Register");
		assertDialog(reg, R.string.account_username_empty);
	}

	@Test
	public void passwordMismatchIsRefused() throws Exception {
		AccountLoginActivity login = startLogin();
		click(root(login), login.getString(R.string.my_register));
		AccountRegisterActivity reg = follow(login, AccountRegisterActivity.class);
		waitWhileBusy();
		type(reg, R.id.editText1, "mismatch@example.com");
		type(reg, R.id.editText4, server().lastPictureCode());
		click(root(reg), "Register");
		type(reg, R.id.editText2, "pass123");
		type(reg, R.id.editText3, "pass124");
		click(root(reg), "Register Email");
		assertDialog(reg, R.string.account_confirm_password_not_match);
	}

	@Test
	public void forgotPasswordSetsNewOneThatLogsIn() throws Exception {
		AccountLoginActivity login = startLogin();
		String account = register(PASSWORD);
		click(root(login), login.getString(R.string.my_forget_password));
		AccountForgetPasswordActivity forget = follow(login, AccountForgetPasswordActivity.class);
		waitWhileBusy();
		type(forget, R.id.editText1, account);
		type(forget, R.id.editText2, server().lastPictureCode());
		click(root(forget), "Forget Password");
		// The first dialog is the form for the code and the new password; it is kept in d so its
		// fields can be filled.
		waitForDialog();
		Dialog d = dialog();
		((EditText) d.findViewById(R.id.editText1)).setText(server().sentCode(account));
		((EditText) d.findViewById(R.id.editText2)).setText("newpass1");
		((EditText) d.findViewById(R.id.editText3)).setText("newpass1");
		// button3 submits the form.
		d.findViewById(R.id.button3).performClick();
		// The form may stay current for a moment, so the wait holds until some other dialog has
		// replaced it.
		waitFor("the reset", () -> dialog() != d && dialog() != null);
		assertDialog(forget, R.string.reset_password_success);
		assertEquals(account, logIn(login, account, "newpass1").getStringExtra("account"));
	}

	@Test
	public void changePasswordThenLogInWithNewOne() throws Exception {
		AccountLoginActivity login = startLogin();
		String account = register(PASSWORD);
		// The intent from logIn is kept so that the main screen's result can later be fed to the
		// login screen.
		Intent main = logIn(login, account, PASSWORD);
		AccountUserCenterActivity center = open(AccountUserCenterActivity.class, account, PASSWORD);
		ListView list = (ListView) center.findViewById(R.id.listView1);
		// The second row of the user-centre list opens the change-password screen for a result.
		list.getAdapter().getView(1, null, list).performClick();
		Intent toChange = shadowOf(center).getNextStartedActivityForResult().intent;
		AccountChangePasswordActivity change = TestSupport.open(AccountChangePasswordActivity.class, toChange);
		type(change, R.id.editText1, PASSWORD);
		type(change, R.id.editText2, "changed1");
		// The confirmation differs from the new password, so the first attempt is refused with the
		// mismatch message.
		type(change, R.id.editText3, "changed2");
		click(root(change), "Change Password");
		assertDialog(change, R.string.account_new_confirm_password_not_match);
		dialog().findViewById(R.id.button1).performClick();

		// Only the confirmation is corrected; the old and new password fields keep what was typed.
		type(change, R.id.editText3, "changed1");
		click(root(change), "Change Password");
		assertDialog(change, R.string.account_change_password_success);
		dialog().findViewById(R.id.button1).performClick();
		// The change screen's result reaches the user centre, which then finishes with 9999
		// itself.
		shadowOf(center).receiveResult(toChange, shadowOf(change).getResultCode(), null);
		assertEquals(9999, shadowOf(center).getResultCode());
		// the main screen hands 9999 on: the login screen shows the new password
		shadowOf(login).receiveResult(main, shadowOf(center).getResultCode(), null);
		assertEquals("changed1", text(login, R.id.editText2));
		assertEquals(account, logIn(login, account, text(login, R.id.editText2)).getStringExtra("account"));
	}

	@Test
	public void userInfoShownAndUpdated() throws Exception {
		AccountLoginActivity login = startLogin();
		String account = register(PASSWORD);
		logIn(login, account, PASSWORD);
		AccountUserInfoActivity info = open(AccountUserInfoActivity.class, account, PASSWORD);
		waitWhileBusy();
		assertEquals(account, text(info, R.id.editText1));
		// EditText02 is filled with the account as well as editText1.
		assertEquals(account, text(info, R.id.EditText02));
		type(info, R.id.EditText01, "Ann");
		click(root(info), "Save");
		// A successful save closes the screen, so its finishing marks the end of the update.
		waitFor("the update", info::isFinishing);

		// A freshly opened screen loads its fields from the server, which shows that the name was
		// stored.
		AccountUserInfoActivity again = open(AccountUserInfoActivity.class, account, PASSWORD);
		waitWhileBusy();
		assertEquals("Ann", text(again, R.id.EditText01));
	}

	@Test
	public void logOutReturnsToLoginScreen() throws Exception {
		AccountLoginActivity login = startLogin();
		String account = register(PASSWORD);
		((CheckBox) login.findViewById(R.id.checkBox1)).setChecked(true);
		Intent main = logIn(login, account, PASSWORD);
		AccountUserCenterActivity center = open(AccountUserCenterActivity.class, account, PASSWORD);
		ListView list = (ListView) center.findViewById(R.id.listView1);
		// The logout button sits in the last row of the list.
		View logout = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		Button button = (Button) logout.findViewById(R.id.button2);
		assertEquals(View.VISIBLE, button.getVisibility());
		button.performClick();
		assertTrue(center.isFinishing());
		assertEquals(9999, shadowOf(center).getResultCode());

		// The main screen hands 9999 on to the login screen, which stays: no automatic login, the
		// account and its password still remembered, as the next start shows them.
		shadowOf(login).receiveResult(main, 9999, null);
		assertFalse(login.isFinishing());
		assertEquals(PASSWORD, text(login, R.id.editText2));
		assertFalse(((CheckBox) login.findViewById(R.id.checkBox1)).isChecked());
		assertFalse(SystemParameterUtil.isAutoLogin(context()));
		AccountLoginActivity again = startLogin();
		assertEquals(account, text(again, R.id.editText1));
		assertEquals(PASSWORD, text(again, R.id.editText2));
		assertFalse(((CheckBox) again.findViewById(R.id.checkBox1)).isChecked());
		assertNull(shadowOf(again).getNextStartedActivity());
	}
}
