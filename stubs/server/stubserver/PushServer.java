/*
 * Stand-in for the vendor's push access node (TCP 1902), part of StubServer. Frames: 8-byte
 * big-endian header (0xFEFC, cmd, seq, 0, body length) and a JSON body. cmd 49 authenticates a
 * terminal by its key (signature = Base64(HmacSHA1("android" + timestamp, key))), 50 sets its app
 * channels, 52 is the heartbeat, 51 carries a push (server to app) and its acknowledgement.
 */
package stubserver;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Accepts loopback connections on one daemon thread and serves each on another, reading 8-byte
 * headers and JSON bodies. Before authentication, any other command ends the connection; a bad
 * magic, a parse error or an I/O error drops it from conns. Auth, channel and heartbeat replies
 * reuse the request's command and sequence. push numbers frames from each connection's counter and
 * reaches only authenticated connections.
 */
final class PushServer {
	static final int AUTH = 49, CHANNEL = 50, PUSH = 51, HEART = 52;

	final class Conn {
		final Socket sock;
		final DataOutputStream out;
		volatile String devKey;
		final List<String> appIds = new CopyOnWriteArrayList<>();
		final List<Integer> acked = new CopyOnWriteArrayList<>();
		int seq;

		Conn(Socket s) throws IOException { sock = s; out = new DataOutputStream(s.getOutputStream()); }

		synchronized void send(int cmd, int seq, Object body) throws IOException {
			byte[] b = Json.write(body).getBytes(StandardCharsets.UTF_8);
			out.writeShort(0xFEFC); out.writeByte(cmd); out.writeShort(seq); out.writeByte(0); out.writeShort(b.length);
			out.write(b);
			out.flush();
		}
	}

	private final ServerSocket server;
	final List<Conn> conns = new CopyOnWriteArrayList<>();

	PushServer(int port) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread t = new Thread(this::accept, "stub-push");
		t.setDaemon(true);
		t.start();
	}

	private void accept() {
		while (!server.isClosed()) {
			try {
				Socket s = server.accept();
				Conn c = new Conn(s);
				conns.add(c);
				Thread t = new Thread(() -> serve(c), "stub-push-conn");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private void serve(Conn c) {
		try (Socket s = c.sock) {
			DataInputStream in = new DataInputStream(s.getInputStream());
			while (true) {
				int version = in.readUnsignedShort(), cmd = in.readByte(), seq = in.readUnsignedShort();
				in.readByte();
				byte[] body = new byte[in.readUnsignedShort()];
				in.readFully(body);
				if (version != 0xFEFC) return;
				Map<?, ?> m = body.length == 0 ? new LinkedHashMap<>() : (Map<?, ?>) Json.parse(new String(body, StandardCharsets.UTF_8));
				Map<String, Object> r = new LinkedHashMap<>();
				if (cmd == AUTH) {
					String key = String.valueOf(m.get("dev_key"));
					String sig = StubServer.hmac("android" + m.get("timestamp"), key.getBytes());
					boolean ok = m.get("dev_key") != null && sig.equals(m.get("signature"));
					if (ok) c.devKey = key;
					r.put("result", ok ? 0 : -1);
				} else if (c.devKey == null) {
					return;
				} else if (cmd == CHANNEL) {
					if ("set".equals(m.get("op_type"))) for (Object id : (List<?>) m.get("appids")) c.appIds.add(String.valueOf(id));
					else c.appIds.removeAll((List<?>) m.get("appids"));
					r.put("result", 0);
				} else if (cmd == HEART) {
					r.put("timestamp", System.currentTimeMillis() / 1000);
				} else if (cmd == PUSH) {
					c.acked.add(seq);
					continue;
				} else continue;
				c.send(cmd, seq, r);
			}
		} catch (IOException | RuntimeException e) {
			// connection closed or bad frame: drop the terminal
		} finally {
			conns.remove(c);
		}
	}

	/** Sends msg to every authenticated connection of terminal key (null: all); returns the count reached. */
	int push(String terminalKey, String msg) {
		int n = 0;
		for (Conn c : new ArrayList<>(conns)) {
			if (c.devKey == null || terminalKey != null && !terminalKey.equals(c.devKey)) continue;
			Map<String, Object> body = new LinkedHashMap<>();
			body.put("msg", msg);
			body.put("app_id", c.appIds.isEmpty() ? "" : c.appIds.get(0));
			body.put("timestamp", System.currentTimeMillis() / 1000);
			try {
				synchronized (c) { c.send(PUSH, ++c.seq & 0xFFFF, body); }
				n++;
			} catch (IOException e) {
				conns.remove(c);
			}
		}
		return n;
	}

	void close() throws IOException {
		server.close();
		for (Conn c : conns) c.sock.close();
	}
}
