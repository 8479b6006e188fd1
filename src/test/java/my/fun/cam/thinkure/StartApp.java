package my.fun.cam.thinkure;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (build/start.sh): Robolectric is the app's host here. Starts the stand-in
 * server, points the app at it (name server 127.0.0.1), launches the launcher activity and prints
 * the texts that its screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		// startLogin also points the app at the local server and waits for the server list, so the
		// texts printed below are of a settled screen.
		AccountLoginActivity login = TestSupport.startLogin();
		System.out.println("== " + login.getClass().getSimpleName() + " (server list from the stand-in name server "
				+ SystemParameterUtil.getNameServerAddress(login) + ")");
		System.out.print(TestSupport.texts(login.getWindow().getDecorView()));
	}
}
