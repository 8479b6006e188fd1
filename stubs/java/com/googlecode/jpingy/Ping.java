// Stand-in for jpingy's Ping (not served by any registry): runs the system's ping command and reads its round-trip summary; where there is no ping command it times InetAddress.isReachable instead.
package com.googlecode.jpingy;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Ping {
	public enum Backend { UNIX }

	/** "rtt min/avg/max/mdev = 1.1/2.2/3.3/0.4 ms" (iputils) or "round-trip min/avg/max = 1.1/2.2/3.3 ms" (busybox, toybox). */
	private static final Pattern SUMMARY = Pattern.compile("min/avg/max\\S* = [\\d.]+/([\\d.]+)/");

	/** The ping's result, or null when the host can't be resolved or gives no reply. */
	public static PingResult ping(PingArguments args, Backend backend) {
		long waitSeconds = Math.max(1, (args.timeout + 999) / 1000);
		Process process;
		try {
			// The backend is ignored and this command is always used, while jpingy picks its
			// command by backend.
			process = new ProcessBuilder("ping", "-c", String.valueOf(args.count), "-s", String.valueOf(args.bytes),
					"-W", String.valueOf(waitSeconds), args.url).redirectErrorStream(true).start();
		} catch (IOException noPingCommand) {
			return isReachable(args);
		}
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			for (String line; (line = reader.readLine()) != null;) {
				Matcher m = SUMMARY.matcher(line);
				if (m.find())
					return new PingResult(Double.parseDouble(m.group(1)));
			}
			return null;
		} catch (IOException e) {
			return null;
		} finally {
			process.destroy();
		}
	}

	private static PingResult isReachable(PingArguments args) {
		try {
			InetAddress address = InetAddress.getByName(args.url);
			double total = 0;
			int replies = 0;
			for (int i = 0; i < args.count; i++) {
				long start = System.nanoTime();
				if (address.isReachable((int) args.timeout)) {
					total += (System.nanoTime() - start) / 1e6;
					replies++;
				}
			}
			return replies == 0 ? null : new PingResult(total / replies);
		} catch (IOException e) {
			return null;
		}
	}
}
