package com.ralnoria;

import static org.junit.Assert.assertEquals;

import com.ralnoria.cam_ctrl.AlarmSceneInfo;
import com.ralnoria.cam_ctrl.CameraCtrlClient;
import com.ralnoria.usersysclient.ERROR_CODE;
import com.ralnoria.usersysclient.UserDetail;
import com.ralnoria.usersysclient.UserRegisterInfo;
import com.ralnoria.usersysclient.UserSysClient;

import java.util.ArrayList;
import java.util.List;

import my.fun.cam.thinkure.R;
import my.fun.cam.thinkure.TestSupport;
import my.fun.cam.thinkure.ValtaBexApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the cloud clients rest on, against the stand-in server on 127.0.0.1 (TestSupport's). */
@RunWith(RobolectricTestRunner.class)
public class ClientsTest {
	/** Registers by e-mail with the picture code, as the register screen does. */
	private static UserSysClient register(String user, String pass) throws Exception {
		// Makes sure the stub server runs before any client talks to it.
		TestSupport.server();
		// The login screen names the account it logs in before it calls the client.
		my.fun.cam.thinkure.ValtaBexApplication.currentAccount = user;
		// Both the primary and backup host are the stub server here.
		UserSysClient c = new UserSysClient("127.0.0.1", "127.0.0.1", null, null);
		// The server records the picture code it hands out; registration below must echo it back.
		c.RequestValidatePic4Register();
		UserRegisterInfo r = new UserRegisterInfo();
		r.setUserID(user);
		r.setUserPasswd(pass);
		r.setCountryCode("CN");
		r.setValidateCode4Email(TestSupport.server().lastPictureCode());
		// 0 is success for this call.
		assertEquals(0, c.RequestRegister4Email(r));
		return c;
	}

	@Test
	public void loginSendsPasswordHashAndFallsBackToBackupHost() throws Exception {
		register("clients-hash@example.com", "secret1");
		// No server answers on the first host: the I/O error switches the client to the second.
		UserSysClient c = new UserSysClient("127.0.0.2", "127.0.0.1", null, null);
		// Rejects the wrong password first, then accepts the right one on the same client, so the
		// switch to the backup host holds across calls.
		assertEquals(ERROR_CODE.UserPasswordError, c.RequestUserLogin2("clients-hash@example.com", "wrong", "k1", "CN").getResult());
		assertEquals(0, c.RequestUserLogin2("clients-hash@example.com", "secret1", "k1", "CN").getResult());
	}

	@Test
	public void userSysLogsInAgainWhenTheSessionIsLost() throws Exception {
		UserSysClient c = register("clients-relogin@example.com", "secret2");
		assertEquals(0, c.RequestUserLogin2("clients-relogin@example.com", "secret2", "k2", "CN").getResult());
		// The server no longer knows the session: it answers -113, the client logs in again and retries.
		c.getHttpClient().getCookieStore().clear();
		UserDetail d = new UserDetail();
		d.setUser_name("Ann");
		// Passes only because the client logged in again with the saved credentials after the
		// -113.
		assertEquals(0, c.RequestUpdateUserDetail(d));
	}

	@Test
	public void cameraControlSignsRequestsAndLogsInAgain() throws Exception {
		register("clients-cam@example.com", "secret3");
		CameraCtrlClient c = new CameraCtrlClient("127.0.0.1", "127.0.0.1", null, null);
		assertEquals(0, c.RequestLogin("clients-cam@example.com", "secret3", "CN"));
		AlarmSceneInfo scene = new AlarmSceneInfo();
		scene.setScene_alias("Night");
		scene.setScene_desc("all doors");
		scene.setModule_status("1");
		assertEquals(0, c.RequestAddAlarmScene(scene));
		// After a logout the server answers -1113; the client logs in again and signs with the new key.
		assertEquals(0, c.RequestLogout());
		List<AlarmSceneInfo> list = new ArrayList<AlarmSceneInfo>();
		// Succeeds only if the re-login happened, and the scene added before the logout must still
		// be listed.
		assertEquals(0, c.RequestGetAlarmSceneList(list));
		assertEquals(1, list.size());
		assertEquals("Night", list.get(0).getScene_alias());
	}

	@Test
	public void errorCodesMapToMessages() {
		// With debug off, the messages compared below are the plain forms.
		ValtaBexApplication.isShowDebug = 0;
		android.content.Context ctx = ValtaBexApplication.mContext;
		assertEquals(ctx.getString(R.string.UserPasswordError), ERROR_CODE.CodeMessage(ERROR_CODE.UserPasswordError));
		// A network error keeps its code after the text: -14 gives NetworkError plus "-14".
		assertEquals(ctx.getString(R.string.NetworkError) + "-14", ERROR_CODE.CodeMessage(-14));
		// An unknown code falls back to the default text with the code appended.
		assertEquals(ctx.getString(R.string.ERROR_CODE_DEFAULT_ERROR_TYPE) + "-999", ERROR_CODE.CodeMessage(-999));
		// The camera-control client has its own code table, separate from the user system's.
		assertEquals(ctx.getString(R.string.my_error_1144), com.ralnoria.cam_ctrl.ERROR_CODE.CodeMessage(-1144));
	}
}
