/*
 * Stand-in for the vendor's cloud servers (user system, camera control proxy, provisioning centre,
 * name server, software update, SOAP alarm platform, operation system, lock/ARP/doorbell/cloud
 * alarm centre) and, through PushServer, the push access node. It is not the vendor's server: a
 * plain in-memory server on loopback, JDK only, that checks the user, the password hash, the
 * session and its signatures and device ownership, and stores what the app sends.
 * Ports: 8080 HTTP; 443 and 8443 HTTPS (key store from javax.net.ssl.trustStore, alias server,
 * password changeit); 1902 TCP push. MQTT is Debian's mosquitto on 1883 (publishMqtt talks to it).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Routes each HTTP request by its first path segment to one service method. It first merges the
 * query, form, multipart text or JSON body into one string map, and takes the session whose SID
 * cookie belongs to that same segment. Handlers return a map (sent as JSON), a String (HTML or
 * XML), bytes, or null for an empty 404. All state lives in concurrent maps and lists on the
 * instance, and nextId, taken under the instance lock, numbers messages, rows, registrations and
 * packages. Signed camera POSTs are checked by HMAC under the session secret, and those that reach
 * a device are appended to its op_log.
 */
public final class StubServer {
	/** The address handed out for every service. */
	public static final String HOST = "127.0.0.1";
	static final String SOAP_NS = "http://webservice.platform.alarmvendor.example/";
	// User-Sys codes (usersysclient.ERROR_CODE)
	static final int WRONG_PIC_CODE = -101, NO_USER = -103, WRONG_PASS = -104, REGISTERED = -108, WRONG_SMS_CODE = -110,
			OLD_PASS_WRONG = -112, NOT_LOGGED_IN = -113, OWN_DEV = -117, NOT_OWN_DEV = -120, ADDED_DEV = -133,
			BAD_PARAMS = -132, NOT_OWN_OR_SHARED = -140, BAD_SIGNATURE = -126,
			ALARM_REGISTERED = -141, NO_ALARM_REGISTER = -142;
	// camera control codes (cam_ctrl.ERROR_CODE); -1113 makes the client log in again
	// lock service: no session; what the lock answers when it has done a key operation
	static final int LOCK_NOT_LOGGED_IN = -1002, LOCK_DONE = 128;
	static final int CAM_WRONG_PASS = -1009, CAM_NOT_LOGGED_IN = -1113, CAM_BAD_SIGNATURE = -1125, CAM_NOT_OWN_DEV = -1143,
			CAM_NO_ITEM = -1144, CAM_DEVICE_OFFLINE = -1115;

	static final class User {
		final String id;
		volatile String pass, country, phoneKey = "";
		final Map<String, String> detail = new ConcurrentHashMap<>();
		final List<Map<String, Object>> msgs = new CopyOnWriteArrayList<>();
		final List<Map<String, String>> scenes = new CopyOnWriteArrayList<>();
		final List<Map<String, String>> services = new CopyOnWriteArrayList<>();
		User(String id, String pass, String country) { this.id = id; this.pass = pass; this.country = country; }
	}

	static final class Dev {
		final String id, owner;
		final Map<String, String> info = new ConcurrentHashMap<>();
		final Set<String> shared = ConcurrentHashMap.newKeySet();
		final Map<String, Map<String, String>> cfg = new ConcurrentHashMap<>();
		final Map<String, List<Map<String, String>>> lists = new ConcurrentHashMap<>();
		int seq;
		Dev(String id, String owner) { this.id = id; this.owner = owner; }
		List<Map<String, String>> list(String name) { return lists.computeIfAbsent(name, k -> new CopyOnWriteArrayList<>()); }
		boolean usable(String user) { return owner.equals(user) || shared.contains(user); }
	}

	static final class Session {
		final String user, ctx, secret;
		Session(String user, String ctx, String secret) { this.user = user; this.ctx = ctx; this.secret = secret; }
	}

	final Map<String, User> users = new ConcurrentHashMap<>();
	final Map<String, Dev> devs = new ConcurrentHashMap<>();
	final Map<String, Session> sessions = new ConcurrentHashMap<>();
	final Map<String, String> picCodes = new ConcurrentHashMap<>(), smsCodes = new ConcurrentHashMap<>();
	final Map<String, String> alarmTargets = new ConcurrentHashMap<>();
	final List<Map<String, String>> softPackets = new CopyOnWriteArrayList<>();
	final Map<String, byte[]> files = new ConcurrentHashMap<>();

	/** What was uploaded under the path (e.g. a crash report under /crash_data/...). */
	public byte[] file(String path) { return files.get(path); }
	private final List<HttpServer> servers = new ArrayList<>();
	private PushServer push;
	private final SecureRandom random = new SecureRandom();
	private volatile String lastPicCode;
	private long nextId = 1;

	private StubServer() {}

	/** Starts every service on loopback, with the key store that javax.net.ssl.trustStore names. */
	public static StubServer start() throws Exception {
		return start(System.getProperty("javax.net.ssl.trustStore"));
	}

	public static StubServer start(String keyStore) throws Exception {
		if (keyStore == null) throw new IllegalArgumentException("no key store: pass its path or set javax.net.ssl.trustStore");
		StubServer s = new StubServer();
		try {
			KeyStore ks = KeyStore.getInstance("JKS");
			try (InputStream in = new FileInputStream(keyStore)) { ks.load(in, "changeit".toCharArray()); }
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, "changeit".toCharArray());
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			InetAddress lo = InetAddress.getByName(HOST);
			s.servers.add(HttpServer.create(new InetSocketAddress(lo, 8080), 50));
			for (int port : new int[] {443, 8443}) {
				HttpsServer h = HttpsServer.create(new InetSocketAddress(lo, port), 50);
				h.setHttpsConfigurator(new HttpsConfigurator(ssl));
				s.servers.add(h);
			}
			for (HttpServer h : s.servers) {
				h.createContext("/", s::handle);
				h.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(r -> {
					Thread t = new Thread(r, "stub-http");
					t.setDaemon(true);
					return t;
				}));
				h.start();
			}
			s.push = new PushServer(1902);
		} catch (Exception e) {
			s.stop();
			throw e;
		}
		return s;
	}

	public void stop() {
		for (HttpServer h : servers) h.stop(0);
		servers.clear();
		try { if (push != null) push.close(); } catch (Exception e) { /* already closed */ }
	}

	public static void main(String[] args) throws Exception {
		StubServer s = start(args.length > 0 ? args[0] : System.getProperty("javax.net.ssl.trustStore"));
		Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
		System.out.println("stub server on " + HOST + ": http 8080, https 443/8443, push 1902");
		Thread.currentThread().join();
	}

	// ---- helpers for tests (what the vendor's side would do, not the app) ----

	/** The code shown by the last picture that get_validate_code.do sent. */
	public String lastPictureCode() { return lastPicCode; }

	/** The code last "sent" by SMS or e-mail to a phone number, mailbox or user id (register, forgotten password). */
	public String sentCode(String target) { return smsCodes.get(target); }

	/**
	 * A device raises an alarm: stores it as a system message of the owner and each user it is
	 * shared with, and pushes it over TCP 1902 to their bound terminals. msg is the inner message
	 * JSON text. Returns the number of connections reached.
	 */
	public int pushAlarm(String devId, String msg) {
		Dev d = devs.get(devId);
		if (d == null) throw new IllegalArgumentException("no device " + devId);
		List<String> to = new ArrayList<>(d.shared);
		to.add(0, d.owner);
		int n = 0;
		for (String u : to) {
			User user = users.get(u);
			Map<String, Object> m = new LinkedHashMap<>();
			synchronized (this) { m.put("msgid", nextId++); }
			m.put("userid", u);
			m.put("time", System.currentTimeMillis() / 1000);
			m.put("terminal", devId);
			m.put("msg", msg);
			user.msgs.add(0, m);
			if (!user.phoneKey.isEmpty()) n += push.push(user.phoneKey, msg);
		}
		return n;
	}

	/** Pushes msg to the terminal with this key (null: every authenticated terminal); returns the count reached. */
	public int pushToTerminal(String terminalKey, String msg) { return push.push(terminalKey, msg); }

	/** Publishes msg (QoS 0) on topic through the MQTT broker on 1883 (Debian's mosquitto), as MQTT 3.1.1 over a plain socket. */
	public static void publishMqtt(String topic, String msg) throws java.io.IOException {
		try (java.net.Socket so = new java.net.Socket(HOST, 1883)) {
			so.setSoTimeout(5000);
			java.io.OutputStream out = so.getOutputStream();
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			b.write(new byte[] {0, 4, 'M', 'Q', 'T', 'T', 4, 2, 0, 60});
			mqttString(b, "stubserver-" + System.nanoTime());
			mqttPacket(out, 0x10, b.toByteArray());
			byte[] ack = so.getInputStream().readNBytes(4);
			if (ack.length < 4 || ack[0] != 0x20 || ack[3] != 0) throw new java.io.IOException("MQTT connect refused");
			b.reset();
			mqttString(b, topic);
			b.write(msg.getBytes(StandardCharsets.UTF_8));
			mqttPacket(out, 0x30, b.toByteArray());
			mqttPacket(out, 0xE0, new byte[0]);
		}
	}

	private static void mqttString(ByteArrayOutputStream b, String s) {
		byte[] x = s.getBytes(StandardCharsets.UTF_8);
		b.write(x.length >> 8);
		b.write(x.length & 0xFF);
		b.write(x, 0, x.length);
	}

	private static void mqttPacket(java.io.OutputStream out, int type, byte[] body) throws java.io.IOException {
		out.write(type);
		int n = body.length;
		do { out.write(n > 127 ? n & 0x7F | 0x80 : n); n >>= 7; } while (n > 0);
		out.write(body);
		out.flush();
	}

	/**
	 * A device reports data that only a device can make: kind is "gps_history" (lat, lng, speed,
	 * direction, angle, timestamp in s), "smart_lock_event" (module_id, event_code, event_time,
	 * key1_num, key1_type), "smart_lock_alarm" (module_id, alarm_code, alarm_time) or
	 * "module_status" (module_id, imei, online, power, timestamp, signal_strength).
	 */
	public void deviceReport(String devId, String kind, Map<String, String> fields) {
		devs.get(devId).list(kind).add(new ConcurrentHashMap<>(fields));
	}

	/**
	 * The device logs in to the cloud (online) or its connection ends (offline), which only the
	 * device can do; the device list and the online-status ops answer this state.
	 */
	public void deviceOnline(String devId, boolean online) {
		Map<String, String> m = devs.get(devId).cfg.computeIfAbsent("dev_online_status", k -> new ConcurrentHashMap<>());
		m.put("online", online ? "1" : "0");
		m.put("net_type", online ? "1" : "0");
		if (online) m.put("login_time", String.valueOf(System.currentTimeMillis() / 1000));
		m.put("dev_external_addr", online ? HOST : "");
	}

	/** The device's online state (deviceOnline): online, net_type, login_time, dev_external_addr; empty if it never reported. */
	private static Map<String, String> onlineStatus(Dev d) { return d.cfg.getOrDefault("dev_online_status", Map.of()); }

	/** An alarm-receiving company accepts the user's service application (done on the company's side). */
	public void arpSubscribe(String userId, int companyId, String companyName) {
		User u = users.get(userId);
		Map<String, String> c = new ConcurrentHashMap<>(u.detail);
		c.put("user_id", userId);
		c.put("company_id", String.valueOf(companyId));
		c.put("company_name", companyName);
		c.put("service_id", companyId + "-" + userId);
		c.put("service_status", "1");
		u.services.add(c);
	}

	/** Publishes a software package, as the vendor would; the update check then lists it. */
	public void publishSoftware(String version, String describe, byte[] data) {
		Map<String, String> p = new LinkedHashMap<>();
		synchronized (this) { p.put("autoSeq", String.valueOf(nextId++)); }
		p.put("savePath", "packets/app-" + version + ".apk");
		p.put("updateDescribe", describe);
		p.put("updateVersion", version);
		softPackets.add(p);
		files.put(p.get("autoSeq"), data);
	}

	// ---- HTTP plumbing ----

	static final class Req {
		String ctx, path, method;
		final Map<String, String> p = new LinkedHashMap<>();
		byte[] body;
		Session s;
		int status = 200;
		String cookie, cookieName = "SID";
		Dev opOn; // the device that this request operates on (a signed camera op): logged by opLog
		String str(String k) { String v = p.get(k); return v == null ? "" : v; }
	}

	private void handle(HttpExchange ex) {
		try {
			Req r = new Req();
			r.method = ex.getRequestMethod();
			String full = ex.getRequestURI().getRawPath();
			int i = full.indexOf('/', 1);
			r.ctx = i < 0 ? full.substring(1) : full.substring(1, i);
			r.path = i < 0 ? "" : full.substring(i);
			r.body = ex.getRequestBody().readAllBytes();
			form(r.p, ex.getRequestURI().getRawQuery());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			String text = new String(r.body, StandardCharsets.UTF_8);
			if (type != null && type.startsWith("application/x-www-form-urlencoded")) form(r.p, text);
			else if (type != null && type.startsWith("multipart/form-data")) multipart(r.p, r.body, type.substring(type.indexOf("boundary=") + 9));
			else if (text.startsWith("{")) for (Map.Entry<?, ?> e : ((Map<?, ?>) Json.parse(text)).entrySet()) r.p.put((String) e.getKey(), String.valueOf(e.getValue()));
			String cookies = ex.getRequestHeaders().getFirst("Cookie");
			if (cookies != null)
				for (String c : cookies.split(";\\s*")) {
					Session s = c.startsWith("SID=") ? sessions.get(c.substring(4)) : null;
					if (s != null && s.ctx.equals(r.ctx)) r.s = s;
				}
			Object out = route(r);
			byte[] b;
			String ct = "application/json;charset=UTF-8";
			if (out instanceof byte[]) { b = (byte[]) out; ct = "application/octet-stream"; }
			else if (out instanceof String) {
				b = ((String) out).getBytes(StandardCharsets.UTF_8);
				ct = ((String) out).startsWith("<html") ? "text/html;charset=UTF-8" : "text/xml;charset=UTF-8";
			}
			else if (out == null) { b = new byte[0]; if (r.status == 200) r.status = 404; }
			else b = Json.write(out).getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", ct);
			if (r.cookie != null) ex.getResponseHeaders().add("Set-Cookie", r.cookieName + "=" + r.cookie + "; Path=/" + r.ctx);
			ex.sendResponseHeaders(r.status, b.length == 0 ? -1 : b.length);
			if (b.length > 0) ex.getResponseBody().write(b);
		} catch (Exception e) {
			e.printStackTrace();
			try { ex.sendResponseHeaders(500, -1); } catch (Exception e2) { /* gone */ }
		} finally {
			ex.close();
		}
	}

	private static void form(Map<String, String> p, String q) {
		if (q == null || q.isEmpty()) return;
		for (String kv : q.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) p.put(dec(kv.substring(0, i)), dec(kv.substring(i + 1)));
		}
	}

	/** Text parts of a multipart/form-data body go into p; file parts are left out. */
	private static void multipart(Map<String, String> p, byte[] body, String boundary) {
		String all = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary.replace("\"", "")))) {
			int h = part.indexOf("\r\n\r\n"), n = part.indexOf("name=\"");
			if (h < 0 || n < 0 || n > h || part.substring(0, h).contains("filename=")) continue;
			String v = part.substring(h + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
			p.put(part.substring(n + 6, part.indexOf('"', n + 6)), new String(v.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
		}
	}

	private static String dec(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }

	private Object route(Req r) throws Exception {
		switch (r.ctx) {
		case "User-Sys": return userSys(r, r.path.substring(1));
		case "CameraControlProxy": return opLog(r, System.currentTimeMillis(), camera(r));
		case "ProviceCenter": return provisioning(r);
		case "Name-Sys": return nameServer(r);
		case "SoftUpdate": return softUpdate(r);
		case "PlatformWebService": return soap(r);
		case "OperationSys": return r.path.endsWith("/report_exception") ? res(0, "crash_data_path", "crash" + files.size()) : res(0);
		case "crash_data": files.put(r.path, r.body); return res(0);
		case "rest": return r.path.startsWith("/2.0/pcs/") ? pcs(r, r.path.substring(9)) : null;
		default: return other(r);
		}
	}

	static Map<String, Object> res(int code) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("result", code);
		return m;
	}

	static Map<String, Object> res(int code, Object... kv) {
		Map<String, Object> m = res(code);
		m.putAll(map(kv));
		return m;
	}

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	private void login(Req r, String user, String secret) {
		String t = token();
		sessions.put(t, r.s = new Session(user, r.ctx, secret));
		r.cookie = t;
	}

	private String token() {
		byte[] b = new byte[16];
		random.nextBytes(b);
		return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
	}

	private String code(int digits) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < digits; i++) b.append(random.nextInt(10));
		return b.toString();
	}

	/** Base64(SHA1(pw)) as the clients send it, without Base64.DEFAULT's line break. */
	public static String passHash(String pw) throws Exception {
		return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(pw.getBytes(StandardCharsets.UTF_8)));
	}

	/** Base64(HmacSHA1(msg, key)), as the clients' _compute_signature / hash_hmac compute it. */
	public static String hmac(String msg, byte[] key) {
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(key, "HmacSHA1"));
			return Base64.getEncoder().encodeToString(mac.doFinal(msg.getBytes()));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String norm(String hash) { return hash == null ? "" : hash.trim(); }

	// ---- User-Sys (form POST; login over https :443) ----

	private Object userSys(Req r, String op) throws Exception {
		switch (op) {
		case "get_validate_code.do": {
			String c = code(4);
			picCodes.put(c, r.str("op_type"));
			lastPicCode = c;
			return picture(c);
		}
		case "request_sms.do":
			if (!usePic(r.str("validate_code"))) return res(WRONG_PIC_CODE);
			if (users.containsKey(r.str("phone_number"))) return res(REGISTERED);
			smsCodes.put(r.str("phone_number"), code(6));
			return res(0);
		case "register_phone.do": {
			String id = r.str("phone_number");
			if (id.isEmpty() || norm(r.p.get("pass")).isEmpty()) return res(BAD_PARAMS);
			if (users.containsKey(id)) return res(REGISTERED);
			if (!r.str("sms_code").equals(smsCodes.get(id))) return res(WRONG_SMS_CODE);
			smsCodes.remove(id);
			User u = new User(id, norm(r.p.get("pass")), r.str("country"));
			u.detail.put("user_phone", id);
			users.put(id, u);
			return res(0);
		}
		case "register_mailbox.do": {
			String id = r.str("mail_box");
			if (id.isEmpty() || norm(r.p.get("pass")).isEmpty()) return res(BAD_PARAMS);
			if (users.containsKey(id)) return res(REGISTERED);
			if (!usePic(r.str("validate_code"))) return res(WRONG_PIC_CODE);
			User u = new User(id, norm(r.p.get("pass")), r.str("country_code"));
			u.detail.put("user_email", id);
			users.put(id, u);
			return res(0);
		}
		case "user_login_ssl.do": {
			User u = users.get(r.str("userid"));
			if (u == null) return res(NO_USER);
			if (!u.pass.equals(norm(r.p.get("pass")))) return res(WRONG_PASS);
			if (!r.str("phone_key").isEmpty()) u.phoneKey = r.str("phone_key");
			login(r, u.id, null);
			return res(0);
		}
		case "user_login.do": {
			// signature = Base64(HmacSHA1(userid + picture code, key = Base64.DEFAULT(SHA1(pw)), line break included))
			User u = users.get(r.str("userid"));
			if (!usePic(r.str("validate_code"))) return res(WRONG_PIC_CODE);
			if (u == null) return res(NO_USER);
			if (!hmac(u.id + r.str("validate_code"), (u.pass + "\n").getBytes()).equals(norm(r.p.get("signature")))) return res(WRONG_PASS);
			if (!r.str("phone_key").isEmpty()) u.phoneKey = r.str("phone_key");
			login(r, u.id, null);
			return res(0);
		}
		case "findpwd.do": {
			if (!usePic(r.str("validate_code"))) return res(WRONG_PIC_CODE);
			if (!users.containsKey(r.str("userid"))) return res(NO_USER);
			smsCodes.put(r.str("userid"), code(6));
			return res(0);
		}
		case "help_en_and.html": // the usage help page (AccountHelpActivity), open to anyone
			return HELP_PAGE;
		case "findpwd2.do": {
			User u = users.get(r.str("userid"));
			if (u == null) return res(NO_USER);
			if (!r.str("validate_code2").equals(smsCodes.remove(u.id))) return res(WRONG_SMS_CODE);
			u.pass = norm(r.p.get("new_pass"));
			return res(0);
		}
		default:
		}
		if (r.s == null) {
			if (op.equals("get_dev_list.do")) r.status = 401;
			return res(NOT_LOGGED_IN);
		}
		User u = users.get(r.s.user);
		String devId = r.str("dev_id");
		Dev d = devs.get(devId);
		switch (op) {
		case "user_logout.do":
			sessions.values().remove(r.s);
			return res(0);
		case "user_pass_modify.do":
			if (!u.pass.equals(norm(r.p.get("old_pass")))) return res(OLD_PASS_WRONG);
			u.pass = norm(r.p.get("new_pass"));
			return res(0);
		case "user_bind_terminal.do":
			u.phoneKey = r.str("phone_key");
			return res(0);
		case "user_detail.do": {
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("user_id", u.id);
			for (String k : new String[] {"user_name", "user_email", "user_phone", "descriptor"}) m.put(k, u.detail.getOrDefault(k, ""));
			return map("detail", m); // success replies of these lists and details carry no "result"
		}
		case "user_detail_update.do": { // the fields come as one JSON text, "user_detail"
			Map<?, ?> j = r.p.containsKey("user_detail") ? (Map<?, ?>) Json.parse(r.str("user_detail")) : r.p;
			for (String[] k : new String[][] {{"user_name", "user_name"}, {"phone", "user_phone"}, {"email", "user_email"}, {"descriptor", "descriptor"}})
				if (j.containsKey(k[0])) u.detail.put(k[1], String.valueOf(j.get(k[0])));
			return res(0);
		}
		case "get_user_country_code.do": {
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("countryCode", u.country);
			m.put("countryName", new java.util.Locale("", u.country).getDisplayCountry(java.util.Locale.ENGLISH));
			return res(0, "info", m);
		}
		case "request_ip_location.do":
			// the clients are on loopback, which no geo database places: the user's country only
			return map("city", "", "country", u.country, "isp", "", "province", "");
		case "set_user_country_code.do":
			u.country = r.str("countrycode");
			return res(0);
		case "get_dev_list.do": {
			List<Object> l = new ArrayList<>();
			for (Dev x : devs.values()) if (x.usable(u.id)) l.add(devEntry(x, u.id));
			return res(0, "dev_list", l);
		}
		case "add_dev.do":
			if (devId.isEmpty()) return res(BAD_PARAMS);
			if (d != null) return res(d.owner.equals(u.id) ? OWN_DEV : ADDED_DEV);
			d = new Dev(devId, u.id);
			d.info.put("dev_name", r.str("dev_name"));
			d.info.put("dev_key", r.str("dev_key"));
			devs.put(devId, d);
			if (u.id.equals(vgws.get(devId))) { // a virtual gateway the user applied for: device type 4, kept by the cloud, so online
				d.cfg.computeIfAbsent("dev_country_tzone", k -> new ConcurrentHashMap<>()).put("device_type", "4");
				deviceOnline(devId, true);
			}
			return res(0);
		case "get_device_online_status.do": {
			if (d == null || !d.usable(u.id)) return res(NOT_OWN_OR_SHARED);
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("external_ip", HOST);
			m.put("last_login_ts", (long) dbl(onlineStatus(d).get("login_time")));
			m.put("nvs_id", 0);
			m.put("online", num(onlineStatus(d).get("online")));
			return map("status", m);
		}
		case "user_system_msg_query.do": case "user_system_msg_query2.do": {
			int off = num(r.p.get("offset")), count = r.p.containsKey("count") ? num(r.p.get("count")) : Integer.MAX_VALUE;
			List<Object> l = new ArrayList<>();
			for (Map<String, Object> m : u.msgs) {
				if (r.p.containsKey("device_id") && !r.str("device_id").isEmpty() && !r.str("device_id").equals(m.get("terminal"))) continue;
				if (off-- > 0) continue;
				if (l.size() >= count) break;
				l.add(m);
			}
			return map("msg_list", l);
		}
		case "user_del_system_msg.do":
			u.msgs.removeIf(m -> String.valueOf(m.get("msgid")).equals(r.str("msg_id")));
			return res(0);
		case "request_del_alarm_register.do":
			for (Dev x : devs.values())
				if (x.list("alarm_register").removeIf(m -> m.get("id").equals(r.str("alarm_register_id")) && m.get("user_id").equals(u.id))) return res(0);
			return res(NO_ALARM_REGISTER);
		default:
		}
		// the rest act on a device of this user
		if (d == null || !d.usable(u.id)) return res(d == null ? NOT_OWN_OR_SHARED : NOT_OWN_DEV);
		boolean own = d.owner.equals(u.id);
		switch (op) {
		case "dev_detail.do": {
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("dev_discriptor", d.info.getOrDefault("dev_discriptor", ""));
			m.put("dev_enable", 1);
			m.put("dev_address", d.info.getOrDefault("dev_address", ""));
			m.put("external_ip", HOST);
			m.put("soft_version", d.info.getOrDefault("soft_version", ""));
			m.put("login_time", (long) dbl(onlineStatus(d).get("login_time")));
			m.put("offline_alarm", num(d.info.get("offline_alarm")));
			m.put("vendor", d.info.getOrDefault("vendor", ""));
			return map("detail", m);
		}
		case "dev_detail_update.do":
			for (String k : new String[] {"dev_name", "dev_address", "dev_discriptor", "dev_ex_info"}) if (r.p.containsKey(k)) d.info.put(k, r.str(k));
			if (r.p.containsKey("dev_ex_info")) // the app sends {"dev_name", "dev_address", "dev_discriptor"} as one JSON text
				for (Map.Entry<?, ?> e : ((Map<?, ?>) Json.parse(r.str("dev_ex_info"))).entrySet()) d.info.put(e.getKey().toString(), String.valueOf(e.getValue()));
			return res(0);
		case "req_locate_device.do": // the app sends microdegrees
			d.info.put("gpsinfoLatitude", String.valueOf(num(r.p.get("gpsinfoLatitude"))));
			d.info.put("gpsinfoLongitude", String.valueOf(num(r.p.get("gpsinfoLongitude"))));
			return res(0);
		case "del_share_dev.do":
			return res(d.shared.remove(u.id) ? 0 : NOT_OWN_OR_SHARED);
		case "request_alarm_register.do": case "request_cancel_pushalarm.do": case "request_alarm_register_list.do": {
			// detail is {"device_key"|"apple_id"|"phone_number"|"email": target} for types 1-4
			String type = r.str("notify_type"), target = op.startsWith("request_alarm_register.")
					? String.valueOf(((Map<?, ?>) Json.parse(r.str("detail"))).values().iterator().next()) : r.str(op.contains("cancel") ? "target_id" : "target");
			List<Map<String, String>> regs = d.list("alarm_register");
			List<Object> l = new ArrayList<>();
			for (Map<String, String> m : regs) {
				if (!m.get("user_id").equals(u.id) || !type.isEmpty() && !type.equals(m.get("type")) || !target.isEmpty() && !target.equals(m.get("target"))) continue;
				if (op.contains("cancel")) regs.remove(m);
				int t = num(m.get("type"));
				l.add(map("id", m.get("id"), "type", t, "user_id", u.id, "device_key", t <= 2 ? m.get("target") : "",
						"sms", t == 3 ? m.get("target") : "", "email", t == 4 ? m.get("target") : ""));
			}
			if (op.contains("list")) return map("register_list", l);
			if (op.contains("cancel")) return res(l.isEmpty() ? NO_ALARM_REGISTER : 0);
			if (!l.isEmpty()) return res(ALARM_REGISTERED);
			Map<String, String> m = new ConcurrentHashMap<>();
			synchronized (this) { m.put("id", String.valueOf(nextId++)); }
			m.put("type", type);
			m.put("user_id", u.id);
			m.put("target", target);
			regs.add(m);
			return res(0);
		}
		default:
		}
		if (!own) return res(NOT_OWN_DEV);
		switch (op) {
		case "del_device.do":
			devs.remove(d.id);
			return res(0);
		case "update_dev_secret.do":
			d.info.put("dev_key", r.str("dev_key"));
			return res(0);
		case "dev_share.do": {
			User to = users.get(r.str("user_id"));
			if (to == null) return res(NO_USER);
			if (to.id.equals(u.id)) return res(OWN_DEV);
			d.shared.add(to.id);
			return res(0);
		}
		case "request_live_share.do": {
			// a public live share (multipart form; its signature covers the snapshot's MD5, which is not checked here)
			Map<String, String> m = new ConcurrentHashMap<>(r.p);
			synchronized (this) { m.put("share_id", String.valueOf(nextId++)); }
			m.put("token", token());
			d.list("live_share").add(m);
			return res(0, "share_id", num(m.get("share_id")), "token", m.get("token"));
		}
		case "dev_share_del.do":
			return res(d.shared.remove(r.str("user_id")) ? 0 : NOT_OWN_OR_SHARED);
		case "dev_share_list.do": {
			List<Object> l = new ArrayList<>();
			for (String s : d.shared)
				l.add(map("userId", s, "userName", users.get(s).detail.getOrDefault("user_name", s), "lastmonitorTime", 0L));
			return res(0, "user_list", l);
		}
		default:
			return null;
		}
	}

	private Map<String, Object> devEntry(Dev d, String user) throws Exception {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("dev_id", d.id);
		m.put("dev_name", d.info.getOrDefault("dev_name", ""));
		m.put("dev_enable", 1);
		m.put("dev_nvs", "1");
		m.put("dev_login_addr", HOST);
		m.put("dev_online", num(onlineStatus(d).get("online")));
		m.put("dev_sn", d.id);
		boolean own = d.owner.equals(user);
		m.put("op_type", own ? 0 : 1);
		m.put("lastmonitorTime", 0L);
		if (!own) {
			Map<String, Object> src = new LinkedHashMap<>();
			src.put("userId", d.owner);
			src.put("userName", users.get(d.owner).detail.getOrDefault("user_name", d.owner));
			m.put("src_user", src);
		}
		m.put("admin_pass", adminPass(d.info.get("dev_key"), users.get(user).pass));
		m.put("localip", HOST);
		if (d.info.containsKey("gpsinfoLatitude")) {
			m.put("gpsinfoLatitude", num(d.info.get("gpsinfoLatitude")));
			m.put("gpsinfoLongitude", num(d.info.get("gpsinfoLongitude")));
		}
		return m;
	}

	/**
	 * The key stored at add as the device list carries it: AES-128/CBC/PKCS5Padding under the first
	 * 16 bytes of the user's password hash (Base64(SHA1(pw)), as UserSysClient's compute_pass_secret
	 * makes it), a random 16-byte IV before the cipher text, in Base64; "null" if none was stored.
	 */
	private String adminPass(String key, String passHash) throws Exception {
		if (key == null) return "null";
		byte[] iv = new byte[16];
		random.nextBytes(iv);
		Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
		c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(java.util.Arrays.copyOf(passHash.getBytes(StandardCharsets.UTF_8), 16), "AES"),
				new IvParameterSpec(iv));
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		b.write(iv);
		b.write(c.doFinal(key.getBytes(StandardCharsets.UTF_8)));
		return Base64.getEncoder().encodeToString(b.toByteArray());
	}

	/** The usage help page: what the app's screens do. */
	static final String HELP_PAGE = "<html><head><title>Usage help</title></head><body><h1>Usage help</h1>"
			+ "<p>Log in with your account, or register one by e-mail or phone.</p>"
			+ "<p>Add a camera with Add on the main screen: type its ID and the password on its label, scan its QR code, or search the LAN.</p>"
			+ "<p>A camera shows online once it has logged in to the cloud; tap Video for its live view, PTZ, talk and snapshots.</p>"
			+ "<p>Sensors: add them from the sensor list while the camera is in pairing mode; arm and disarm on the main screen.</p>"
			+ "</body></html>";

	private boolean usePic(String c) { return c != null && picCodes.remove(c) != null; }

	private static byte[] picture(String code) throws Exception {
		BufferedImage img = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(code.isEmpty() ? Color.LIGHT_GRAY : Color.WHITE);
		g.fillRect(0, 0, 100, 40);
		g.setColor(Color.BLACK);
		// seven-segment digits drawn with rectangles, so no font is needed
		int[] seg = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};
		int[][] r = {{2, 0, 10, 2}, {12, 2, 2, 14}, {12, 18, 2, 14}, {2, 32, 10, 2}, {0, 18, 2, 14}, {0, 2, 2, 14}, {2, 16, 10, 2}};
		for (int i = 0; i < code.length(); i++)
			for (int k = 0; k < 7; k++)
				if ((seg[code.charAt(i) - '0'] >> k & 1) != 0) g.fillRect(10 + i * 22 + r[k][0], 3 + r[k][1], r[k][2], r[k][3]);
		g.dispose();
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		ImageIO.write(img, "png", b);
		return b.toByteArray();
	}

	static int num(Object v) { return (int) dbl(v); }

	static double dbl(Object v) {
		try { return v == null ? 0 : Double.parseDouble(v.toString().trim()); } catch (NumberFormatException e) { return 0; }
	}

	// ---- provisioning centre and name server: every service is this machine ----

	private Object provisioning(Req r) {
		if (!r.path.equals("/user_request_access.do")) return null;
		Map<String, Object> m = new LinkedHashMap<>();
		for (String k : new String[] {"user_op", "user_op_2", "soft_update", "soft_update_2"}) m.put(k, map("id", "1", "url", HOST));
		m.put("alarm_push", List.of(map("id", "1", "url", HOST), map("id", "2", "url", HOST)));
		m.put("turn_server", List.of(HOST, HOST));
		m.put("p2p_plat_entry", List.of(HOST));
		return m;
	}

	private Object nameServer(Req r) {
		if (!r.path.equals("/client_server_list.action")) return null;
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><ServerList><ClusterNum>1</ClusterNum><Cluster_1><ID>1</ID>"
				+ "<CAM_ID_SLICE_1>0-999999999999</CAM_ID_SLICE_1><NVS1>" + HOST + "</NVS1><NVS2>" + HOST + "</NVS2></Cluster_1>"
				+ "<RegisterServer>" + HOST + "</RegisterServer><PushServer>" + HOST + "</PushServer>"
				+ "<TransactionServer>" + HOST + "</TransactionServer><soft-update-server>" + HOST + "</soft-update-server></ServerList>";
	}

	private Object softUpdate(Req r) {
		if (r.path.equals("/MobileSoftwareVersionQueryAction.action")) return res(0, "list", new ArrayList<>(softPackets));
		if (r.path.equals("/DownLoadSoftPacketAction.action")) return files.get(r.str("publicid"));
		return null;
	}

	// ---- SOAP alarm platform: Android_IsRegister / Android_Register / Android_UnRegister ----

	private Object soap(Req r) throws Exception {
		if (!r.path.equals("/AlarmPlatformRegister") || r.body.length == 0) return null;
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		Element body = (Element) f.newDocumentBuilder().parse(new ByteArrayInputStream(r.body))
				.getElementsByTagNameNS("*", "Body").item(0);
		Element call = null;
		for (Node n = body.getFirstChild(); n != null; n = n.getNextSibling()) if (n instanceof Element) call = (Element) n;
		Map<String, String> p = new LinkedHashMap<>();
		for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element) p.put(n.getLocalName(), n.getTextContent());
		String op = call.getLocalName(), key = p.get("UserName") + "|" + p.get("DeviceID") + "|" + p.get("CameraID");
		User u = users.get(p.get("UserName"));
		int code;
		if (u == null || !hex(Base64.getDecoder().decode(u.pass)).equalsIgnoreCase(p.get("Password"))) code = -1;
		else if (op.equals("Android_IsRegister")) code = alarmTargets.containsKey(key) ? 0 : -2;
		else if (op.equals("Android_Register")) code = alarmTargets.putIfAbsent(key, p.get("GroupName")) == null ? 0 : -2;
		else if (op.equals("Android_UnRegister")) code = alarmTargets.remove(key) != null ? 0 : -2;
		else return null;
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><S:Envelope xmlns:S=\"http://schemas.xmlsoap.org/soap/envelope/\"><S:Body>"
				+ "<ns2:" + op + "Response xmlns:ns2=\"" + SOAP_NS + "\"><return>" + code + "</return></ns2:" + op + "Response>"
				+ "</S:Body></S:Envelope>";
	}

	private static String hex(byte[] b) {
		StringBuilder s = new StringBuilder();
		for (byte x : b) s.append(String.format("%02x", x));
		return s.toString();
	}

	// ---- camera control proxy ----

	/** Signed message per op: param names (@ = the device id), then the timestamp. From the client's _compute_signature calls. */
	static final Map<String, String> SIGNED = new LinkedHashMap<>();
	static {
		String[] t = {
			"logout=", "update=@", "alarm_switch=@", "media_params=@", "restart=@", "scan_wlan=@",
			"rf_module_add=@ ID Category Channel Enable Record AlarmVoice Email PtzTrack", "rf_module_del=@ IDs",
			"rf_module_ctrl=@ IDs Enable On_Off",
			"set_alarm_module_config=@ RFModuleEnable MotionDetectEnable AlarmDelay AlarmEmail AssistAlarmEnable",
			"add_alarm_channel=@ channel_title channel_desc", "modify_alarm_channel=@ channel_id channel_title channel_desc",
			"del_alarm_channel=@ channel_id", "update_rf_module_info=@ ID channel_id module_alias module_desc alarm_method",
			"del_alarm_scene=scene_id", "add_alarm_scene=scene_alias scene_desc module_status",
			"update_alarm_scene=scene_id scene_alias scene_desc module_status", "enable_channel_all_module=@ enable channel",
			"enable_module_offline_alarm=@ module_id enable", "set_dev_country_tzone=@ tzone country",
			"set_dev_alarm_plan=@ module_id ID WeekDay Time OnOff PlanState op_flag", "set_module_jq_type=@ module_id jq_type module_jq_other",
			"add_associate_camera=@ camera_id", "del_associate_camera=@ camera_id", "set_alarm_delay=@ module_id enable delay_time",
			"set_sensor_action=@ module_id action", "set_disarm_pin=@ pin", "set_alarm_phone=@ configure_detail",
			"set_wifi_status=@ ssid password", "clear_module_exception=ex_code module_id", "set_dev_arm_status=arm",
			"add_linkage_configure=@ module_id type condition op", "sync_linkage_context=@ flag", "set_video_code_format=@ format",
			"delete_linkage_configure=@ index"};
		for (String s : t) SIGNED.put(s.substring(0, s.indexOf('=')), s.substring(s.indexOf('=') + 1));
	}

	/** Reply fields of the get ops: name[=stored name][:type i/l/d/s], obj{...}; @ = the device id. */
	static final Map<String, String> GETS = Map.ofEntries(
			Map.entry("media_params", "audio_input:i,bitrate:i,device_id=@:l,frame_rate:i,frame_size:i,rate_type:i"),
			Map.entry("alarm_switch", "alarm_flag:i"),
			Map.entry("firmware_version", "cur_ver,new_ver"),
			Map.entry("get_alarm_module_config", "alarmcfg{alarmDelay:i,motionDetectEnable:i,alarmEmail,rfmoduleEnable:i,assistAlarmEnable:i}"),
			Map.entry("get_disarm_pin", "pin"),
			Map.entry("get_dev_arm_status", "arm_status=arm:i"),
			Map.entry("get_alarm_delay", "device_id=@,module_id:l,enable_delay=enable:i,delay_time:i"),
			Map.entry("get_sensor_action", "device_id=@,module_id:l,action"),
			Map.entry("get_video_code_format", "format:i"),
			Map.entry("dev_ability", "ptzflag:i,moduleFlag:i,localStoreFlag:i,connectionQuality:i,timeZone=tzone:d,country,model,device_type:i,auto_timezone=auto_tz:i"),
			Map.entry("get_dev_external_storage", "localStoreStatus:i,totalSize:l,freeSize:l"),
			Map.entry("get_dev_power_status", "power_type:i,power_level:i"),
			Map.entry("get_linkage_ability", "op_code"),
			Map.entry("get_dev_online_status", "status{net_type:i,mobile_net_id:i,phone_net_status:i,dev_external_addr,login_time:l}"));
	/** The stored family a get op reads when it differs from its name without get_/set_. */
	static final Map<String, String> FAMILY = Map.of("dev_ability", "dev_country_tzone");
	static final String RF_ROW = "id=ID:l,type=Category:i,channel=Channel:i,enable=Enable:i,record=Record:i,alarmVoice=AlarmVoice:i,"
			+ "email=Email:i,onOff=OnOff:i,model=Model";
	static final String RF_CUSTOM = "id=ID:l,module_alias,module_desc,category=Category:i,model=Model,channel_id:i,channel_title,"
			+ "alarm_method:i,offline_alarm:i";

	private Object camera(Req r) throws Exception {
		String[] seg = r.path.split("/");
		if (r.path.equals("/login")) {
			User u = users.get(r.str("user_id"));
			if (u == null || !u.pass.equals(norm(r.p.get("password")))) return res(CAM_WRONG_PASS);
			String secret = token();
			login(r, u.id, secret);
			return res(0, "secret_key", secret);
		}
		if (r.s == null) return res(CAM_NOT_LOGGED_IN);
		String op = seg[seg.length - 1], dev;
		if (seg.length == 4 && seg[1].equals("camera_control") && !seg[2].equals("user_context")) dev = seg[2];
		else dev = r.p.containsKey("dev_id") ? r.str("dev_id") : r.p.get("device_id");
		if (r.method.equals("POST") && SIGNED.containsKey(op)) {
			StringBuilder msg = new StringBuilder();
			for (String k : SIGNED.get(op).split(" ")) {
				if (k.isEmpty()) continue;
				String v = k.equals("@") ? dev : r.p.get(k);
				if (op.equals("update_rf_module_info") && k.equals("channel_id") && num(v) < 0) v = "null";
				msg.append(v);
			}
			if (!hmac(msg + r.str("timestamp"), r.s.secret.getBytes()).equals(r.p.get("signature"))) return res(CAM_BAD_SIGNATURE);
		}
		if (op.equals("logout")) { sessions.values().remove(r.s); return res(0); }
		User u = users.get(r.s.user);
		switch (op) {
		case "add_alarm_scene": case "update_alarm_scene": case "del_alarm_scene": case "get_alarm_scene":
			return rows(r, op, u.scenes, "scene_id", "scene_list", "scene_id:i,scene_alias,scene_desc,module_status", null);
		case "get_isp_info": return res(0, "isp_list", new ArrayList<>());
		case "get_rf_module_photo": return picture(""); // the vendor's catalogue pictures: a plain placeholder
		default:
		}
		Dev d = dev == null ? null : devs.get(dev);
		if (d == null || !d.usable(u.id)) return res(CAM_NOT_OWN_DEV);
		if (r.method.equals("POST") && SIGNED.containsKey(op)) r.opOn = d;
		Map<String, String> p = new LinkedHashMap<>(r.p);
		p.remove("timestamp");
		p.remove("signature");
		List<Map<String, String>> rf = d.list("rf");
		String mid = r.p.containsKey("module_id") ? r.str("module_id") : r.str("ID");
		Map<String, String> module = find(rf, "ID", mid);
		switch (op) {
		case "rf_module_add": {
			Map<String, String> m = find(rf, "ID", r.str("ID"));
			if (m == null) rf.add(m = new ConcurrentHashMap<>());
			m.putAll(p);
			d.list("new").removeIf(x -> x.get("ID").equals(r.str("ID")));
			return res(0);
		}
		case "rf_module_del": case "rf_module_ctrl":
			for (Object id : (List<?>) ((Map<?, ?>) Json.parse(r.str("IDs"))).get("id")) {
				Map<String, String> m = find(rf, "ID", String.valueOf(id));
				if (m == null) return res(CAM_NO_ITEM);
				if (op.equals("rf_module_del")) rf.remove(m);
				else { m.put("Enable", r.str("Enable")); m.put("OnOff", r.str("On_Off")); }
			}
			return res(0);
		case "update_rf_module_info": case "enable_module_offline_alarm": case "set_module_jq_type": case "clear_module_exception":
			if (module == null) return res(CAM_NO_ITEM);
			p.remove("ID");
			p.remove("module_id");
			if (op.equals("enable_module_offline_alarm")) p.put("offline_alarm", p.remove("enable"));
			if (op.equals("clear_module_exception")) p.put("module_exception_flag", "0");
			module.putAll(p);
			return res(0);
		case "rf_module_list": {
			// new=1: the sensors the device has heard while pairing (list "new") and not yet added
			List<Map<String, String>> l = "1".equals(r.p.get("new")) ? d.list("new") : rf;
			int off = Math.max(0, num(r.p.get("offset"))); // -1: the whole list
			List<Map<String, String>> page = l.subList(Math.min(off, l.size()), l.size());
			List<Object> rows = build(page, RF_ROW, dev);
			for (int i = 0; i < rows.size(); i++) { // the PTZ preset the app stored with the module, else none set
				String t = page.get(i).get("PtzTrack");
				((Map<String, Object>) rows.get(i)).put("ptztrack", t != null ? Json.parse(t) : Map.of("enable", 0, "x", 0, "y", 0));
			}
			return res(0, "module_list", rows, "offset", off, "total_number", l.size());
		}
		case "get_rf_module_list": {
			List<Map<String, String>> l = new ArrayList<>();
			for (Map<String, String> m : rf) {
				if (r.p.containsKey("ID") && !r.str("ID").equals(m.get("ID"))) continue;
				Map<String, String> c = new LinkedHashMap<>(m);
				c.putIfAbsent("channel_id", m.getOrDefault("Channel", ""));
				Map<String, String> ch = find(d.list("channel"), "channel_id", c.get("channel_id"));
				c.put("channel_title", ch == null ? "" : ch.get("channel_title"));
				l.add(c);
			}
			return res(0, "module_list", build(l, RF_CUSTOM, dev));
		}
		case "get_module_all_configure":
			if (module == null) return res(CAM_NO_ITEM);
			return fill(res(0), RF_ROW, module, dev);
		case "get_module_status":
			if (module == null) return res(CAM_NO_ITEM);
			return res(0, "status", module.getOrDefault("status", ""));
		case "get_dev_module_from_cloud":
			return res(0, "module_list", build(rf, "module_id=ID:l,module_exception_flag:i,module_jq_type=jq_type:i,module_jq_other", dev));
		case "add_alarm_channel": case "modify_alarm_channel": case "del_alarm_channel": case "get_alarm_channel":
			return rows(r, op, d.list("channel"), "channel_id", "channel_list", "channel_id:i,channel_title,channel_desc", d);
		case "set_dev_alarm_plan": case "get_dev_alarm_plan": {
			List<Map<String, String>> l = d.list("plan#" + r.str("module_id"));
			if (op.startsWith("get")) {
				int off = num(r.p.get("offset"));
				return res(0, "plan_list", build(l.subList(Math.min(off, l.size()), l.size()),
						"weekDay=WeekDay:i,time=Time,onOff=OnOff:i,planState=PlanState:i,id=ID:i", dev),
						"module_id", (long) dbl(r.p.get("module_id")), "device_id", dev, "offset", off, "total_number", l.size());
			}
			Map<String, String> m = find(l, "ID", r.str("ID"));
			int flag = num(r.p.get("op_flag"));
			if (flag != 0 && m == null) return res(CAM_NO_ITEM);
			if (flag == 2) { l.remove(m); return res(0); }
			if (m == null) {
				l.add(m = new ConcurrentHashMap<>(p));
				synchronized (d) { m.put("ID", String.valueOf(++d.seq)); }
			}
			for (String k : new String[] {"WeekDay", "Time", "OnOff", "PlanState"}) m.put(k, r.str(k));
			return res(0);
		}
		case "add_associate_camera": case "del_associate_camera": {
			List<Map<String, String>> l = d.list("camera");
			l.removeIf(m -> m.get("camera_id").equals(r.str("camera_id")));
			if (op.startsWith("add")) l.add(Map.of("camera_id", r.str("camera_id")));
			return res(0);
		}
		case "get_associate_camera": {
			List<Object> l = new ArrayList<>();
			for (Map<String, String> m : d.list("camera")) l.add(m.get("camera_id"));
			return res(0, "cameraID", l);
		}
		case "add_linkage_configure": {
			Map<String, Object> m = new LinkedHashMap<>();
			synchronized (d) { m.put("index", (long) ++d.seq); }
			m.put("i", r.str("module_id"));
			m.put("t", num(r.p.get("type")));
			m.put("c", Json.parse(r.str("condition")));
			m.put("o", Json.parse(r.str("op")));
			d.list("linkage").add(Map.of("json", Json.write(m), "index", m.get("index").toString()));
			return res(0);
		}
		case "delete_linkage_configure":
			return res(d.list("linkage").removeIf(m -> m.get("index").equals(r.str("index"))) ? 0 : CAM_NO_ITEM);
		case "get_linkage_configure": {
			List<Object> l = new ArrayList<>();
			for (Map<String, String> m : d.list("linkage")) l.add(Json.parse(m.get("json")));
			return res(0, "linkage_entry_list", l);
		}
		case "scan_wlan": {
			// the networks the device reported (deviceReport "wlan"); in use: the one set_wifi_status named last
			String on = d.cfg.getOrDefault("wifi_status", Map.of()).get("ssid");
			List<Map<String, String>> l = new ArrayList<>();
			for (Map<String, String> m : d.list("wlan")) {
				Map<String, String> c = new LinkedHashMap<>(m);
				c.put("inuse", m.get("ssid").equals(on) ? "1" : "0");
				l.add(c);
			}
			return res(0, "wifi_list", build(l, "ssid,bssid,signal:i,inuse:i,security:i", dev));
		}
		case "get_alarm_phone": {
			Map<String, String> c = d.cfg.get("alarm_phone");
			Object l = c == null ? new ArrayList<>() : ((Map<?, ?>) Json.parse(c.get("configure_detail"))).get("phone");
			return res(0, "alarm_phone_list", l);
		}
		case "get_device_op_log": {
			// by module, time range (s) and type when the request names them
			List<Map<String, String>> l = new ArrayList<>();
			for (Map<String, String> m : d.list("op_log")) {
				long t = (long) dbl(m.get("op_recv_time")) / 1000;
				if (r.p.containsKey("module_id") && !r.str("module_id").equals(m.get("module_id"))) continue;
				if (r.p.containsKey("request_type") && !r.str("request_type").equals(m.get("op_request_type"))) continue;
				if (r.p.containsKey("time_from") && t < dbl(r.p.get("time_from"))) continue;
				if (r.p.containsKey("time_to") && t > dbl(r.p.get("time_to"))) continue;
				l.add(m);
			}
			return res(0, "log_list", build(l, "id:l,device_id=@,module_id:l,op_recv_time:l,op_complete_time:l,op_request_type:i,"
					+ "op_request_detail,op_source_type:i,op_source_detail,op_result:i,op_result_detail", dev));
		}
		default:
		}
		if (op.equals("set_sensor_action") && r.str("action").startsWith("{")) {
			// the app sends a device-wide list with any sensor's id and reads it back as module 0
			// (socket triggers) or 1 (siren delays)
			String kind = String.valueOf(((Map<?, ?>) Json.parse(r.str("action"))).keySet().iterator().next());
			if (kind.equals("socket_trigger") || kind.equals("siren_delay")) {
				r.p.put("module_id", kind.equals("socket_trigger") ? "0" : "1");
				p.put("module_id", r.p.get("module_id"));
			}
		}
		String fam = FAMILY.getOrDefault(op, op.replaceFirst("^(get|set)_", ""));
		String key = fam;
		for (String k : new String[] {"module_id", "channel", "stream_type", "alarm_type", "dido_number"})
			if (r.p.containsKey(k)) key += "#" + k + "=" + r.p.get(k);
		if (r.method.equals("GET")) {
			String spec = GETS.get(op);
			// what only the device can answer needs it logged in to the cloud; the cloud keeps its online
			// state and the abilities it reported (which the place list reads of every device). The answer keeps
			// its fields, empty: the clients read them whatever the result (a missing one is their parse error)
			if (spec != null && !List.of("get_dev_online_status", "dev_ability").contains(op) && !"1".equals(onlineStatus(d).get("online")))
				return fill(res(CAM_DEVICE_OFFLINE), spec, Map.of(), dev);
			Map<String, String> m = d.cfg.getOrDefault(key, Map.of());
			Map<String, String> src = new LinkedHashMap<>(m);
			for (Map.Entry<String, String> e : r.p.entrySet()) src.putIfAbsent(e.getKey(), e.getValue());
			return spec == null ? null : fill(res(0), spec, src, dev);
		}
		d.cfg.computeIfAbsent(key, k -> new ConcurrentHashMap<>()).putAll(p);
		return res(0);
	}

	/**
	 * Logs an operation that the app performed on a device (a signed camera op: arm/disarm, settings,
	 * restart...): when it came and was answered (ms), its type (the op's place in SIGNED), what it
	 * asked (passwords left out), who asked (source type 1: a user's app) and the answer.
	 */
	private Object opLog(Req r, long recv, Object out) {
		if (r.opOn == null) return out;
		String op = r.path.substring(r.path.lastIndexOf('/') + 1);
		StringBuilder asked = new StringBuilder(op);
		for (Map.Entry<String, String> e : r.p.entrySet())
			if (!e.getKey().matches("timestamp|signature|dev_id|device_id|.*pass.*")) asked.append(' ').append(e.getKey()).append('=').append(e.getValue());
		Map<String, String> m = new ConcurrentHashMap<>();
		synchronized (this) { m.put("id", String.valueOf(nextId++)); }
		m.put("module_id", r.p.containsKey("module_id") ? r.str("module_id") : r.p.containsKey("ID") ? r.str("ID") : "0");
		m.put("op_recv_time", String.valueOf(recv));
		m.put("op_complete_time", String.valueOf(System.currentTimeMillis()));
		m.put("op_request_type", String.valueOf(new ArrayList<>(SIGNED.keySet()).indexOf(op)));
		m.put("op_request_detail", asked.toString());
		m.put("op_source_type", "1");
		m.put("op_source_detail", r.s.user);
		m.put("op_result", String.valueOf(((Map<?, ?>) out).get("result")));
		m.put("op_result_detail", Json.write(out));
		r.opOn.list("op_log").add(m);
		return out;
	}

	/** add_/modify_/del_/get_ ops on a list of rows keyed by idKey; add gives a new id in the reply. */
	private Object rows(Req r, String op, List<Map<String, String>> l, String idKey, String listName, String spec, Dev d) {
		Map<String, String> p = new LinkedHashMap<>(r.p);
		p.remove("timestamp");
		p.remove("signature");
		if (op.startsWith("get")) return res(0, listName, build(l, spec, null));
		if (op.startsWith("add")) {
			String id;
			synchronized (this) { id = String.valueOf(nextId++); }
			p.put(idKey, id);
			l.add(new ConcurrentHashMap<>(p));
			return res(0, idKey, Integer.parseInt(id));
		}
		Map<String, String> m = find(l, idKey, r.str(idKey));
		if (m == null) return res(CAM_NO_ITEM);
		if (op.startsWith("del")) l.remove(m);
		else m.putAll(p);
		return res(0);
	}

	private static Map<String, String> find(List<Map<String, String>> l, String key, String v) {
		for (Map<String, String> m : l) if (v != null && v.equals(m.get(key))) return m;
		return null;
	}

	private static List<Object> build(List<Map<String, String>> rows, String spec, String dev) {
		List<Object> l = new ArrayList<>();
		for (Map<String, String> m : rows) l.add(fill(new LinkedHashMap<>(), spec, m, dev));
		return l;
	}

	/** Puts the fields of spec into out, reading each from src by its stored name, case ignored. */
	static Map<String, Object> fill(Map<String, Object> out, String spec, Map<String, String> src, String dev) {
		int depth = 0, start = 0;
		for (int i = 0; i <= spec.length(); i++) {
			char c = i < spec.length() ? spec.charAt(i) : ',';
			if (c == '{') depth++;
			else if (c == '}') depth--;
			else if (c == ',' && depth == 0) {
				String f = spec.substring(start, i);
				start = i + 1;
				int b = f.indexOf('{');
				if (b > 0) { out.put(f.substring(0, b), fill(new LinkedHashMap<>(), f.substring(b + 1, f.length() - 1), src, dev)); continue; }
				String[] nt = f.split(":");
				String name = nt[0], from = name, type = nt.length > 1 ? nt[1] : "s";
				if (name.contains("=")) { from = name.substring(name.indexOf('=') + 1); name = name.substring(0, name.indexOf('=')); }
				String v = null;
				if (from.equals("@")) v = dev;
				else for (Map.Entry<String, String> e : src.entrySet()) if (e.getKey().equalsIgnoreCase(from)) v = e.getValue();
				out.put(name, type.equals("i") ? (Object) num(v) : type.equals("l") ? (Object) (long) dbl(v)
						: type.equals("d") ? (Object) dbl(v) : v == null ? "" : v);
			}
		}
		return out;
	}

	// ---- lock and GPS (UserWebClient), ARP, doorbell, cloud alarm centre ----

	/** Signed ops of these services: params ($u = the session's user, 'x = the literal x), then the timestamp. */
	static final Map<String, String> OTHER_SIGNED = Map.ofEntries(
			Map.entry("set_video_code_format", "device_id format"),
			Map.entry("apply_vgw", ""), Map.entry("release_vgw", "vgw_id"), Map.entry("logout", ""),
			Map.entry("add_service_device", "device_id device_name company_id"), Map.entry("del_service_device", "device_id company_id"),
			Map.entry("req_set_dev_contact", "device_id contact company_id"),
			Map.entry("bind_terminal", "$u '10002 dev_key os_type"), Map.entry("update_third_part_push.do", "user_id sp_name app_id token"),
			Map.entry("door_bell_unlock", "user_id device_id lock_id"), Map.entry("answer_door_bell", "user_id device_id ring_event_id"));

	private Object other(Req r) throws Exception {
		String op = r.path.substring(r.path.lastIndexOf('/') + 1);
		boolean arp = r.ctx.equals("ARPForRalnoRiaUser");
		// ARP and the doorbell sign with Base64.DEFAULT's text, line break included; the lock strips it
		String nl = arp || r.ctx.equals("VisualDoorBell") ? "\n" : "";
		if (r.ctx.equals("CloudAlarmCenter")) return cloudAlarmCenter(r, op);
		if (op.contains("download")) return null; // alarm recordings exist only on a device
		if (op.equals("login")) {
			User u = users.get(r.str("user_id"));
			if (u == null) return res(NO_USER);
			if (!hmac(u.id + r.str("app_id") + r.str("timestamp"), (u.pass + nl).getBytes()).equals(r.p.get("signature"))) return res(WRONG_PASS);
			String secret = token();
			login(r, u.id, secret);
			return arp ? res(0, "secret_key", secret, "user_id", u.id) : res(0);
		}
		String spec = OTHER_SIGNED.get(op);
		User u = r.s != null ? users.get(r.s.user) : null;
		// each doorbell request is signed with the password hash of the user it names, so it needs no session
		if (u == null && r.ctx.equals("VisualDoorBell") && spec != null) u = users.get(r.str("user_id"));
		// the lock/GPS service answers -1002 without a session, on which its callers log in again
		if (u == null) return res(r.ctx.equals("UserWebClient") ? LOCK_NOT_LOGGED_IN : NOT_LOGGED_IN);
		if (spec != null) {
			StringBuilder msg = new StringBuilder();
			for (String k : spec.split(" ")) msg.append(k.isEmpty() ? "" : k.equals("$u") ? u.id : k.startsWith("'") ? k.substring(1) : r.p.get(k));
			String key = arp ? r.s.secret : u.pass + nl;
			if (!hmac(msg + r.str("timestamp"), key.getBytes()).equals(r.p.get("signature"))) return res(BAD_SIGNATURE);
		}
		if (op.equals("logout") && r.s != null) { sessions.values().remove(r.s); return res(0); }
		// the lock/GPS paths carry the device in the path: /shw/{dev}/op or /shw/{dev}/{module}/op
		String[] seg = r.path.split("/");
		String dev = r.p.containsKey("device_id") ? r.str("device_id") : r.p.containsKey("dev_id") ? r.str("dev_id") : seg.length >= 4 && seg[1].equals("shw") && !seg[2].equals("s_lock") ? seg[2] : null;
		Dev d = dev == null ? null : devs.get(dev);
		if (dev != null && (d == null || !d.usable(u.id))) return res(NOT_OWN_OR_SHARED);
		if (arp) return arp(r, op, u, d);
		if (r.ctx.equals("UserWebClient")) return lock(r, op, d, seg);
		if (r.ctx.equals("VisualDoorBell")) {
			if (op.equals("bind_terminal")) u.phoneKey = r.str("dev_key");
			else if (!op.equals("update_third_part_push.do") && d == null) return res(BAD_PARAMS);
			if (d != null) d.cfg.computeIfAbsent(op, k -> new ConcurrentHashMap<>()).putAll(clean(r.p));
			return res(0);
		}
		return null;
	}

	private static Map<String, String> clean(Map<String, String> p) {
		Map<String, String> m = new LinkedHashMap<>(p);
		m.remove("timestamp");
		m.remove("signature");
		return m;
	}

	private Object lock(Req r, String op, Dev d, String[] seg) {
		if (op.equals("apply_vgw")) {
			String id;
			synchronized (this) { id = String.valueOf(1800000000L + nextId++); } // a device id, which add_dev.do then adds
			vgws.put(id, r.s.user);
			return res(0, "vgw_id", id);
		}
		if (op.equals("release_vgw")) return res(vgws.remove(r.str("vgw_id"), r.s.user) ? 0 : BAD_PARAMS);
		if (d == null) return res(BAD_PARAMS);
		String mod = r.p.containsKey("module_id") ? r.str("module_id") : seg.length == 5 ? seg[3] : "";
		List<Map<String, String>> keys = d.list("lockkey#" + mod);
		Map<String, String> key = null;
		for (Map<String, String> k : keys) if (k.get("key_num").equals(r.p.get("key_num")) && k.get("key_type").equals(r.p.get("key_type"))) key = k;
		Map<String, String> base = d.cfg.computeIfAbsent("lock#" + mod, k -> new ConcurrentHashMap<>());
		switch (op) {
		case "add_lock_secret":
			if (key != null) keys.remove(key);
			keys.add(new ConcurrentHashMap<>(clean(r.p)));
			return res(0, "lock_result", LOCK_DONE);
		case "modify_lock_secret": case "set_lock_secret_property":
			if (key == null) return res(BAD_PARAMS);
			key.putAll(clean(r.p));
			return res(0);
		case "del_lock_secret":
			return res(key != null && keys.remove(key) ? 0 : BAD_PARAMS);
		case "get_lock_secret_context": { // key_num 0 or 255: the keys of every number
			List<Object> l = new ArrayList<>();
			for (Map<String, String> k : keys)
				if ((num(r.p.get("key_type")) < 0 || k.get("key_type").equals(r.p.get("key_type"))) && (num(r.p.get("key_num")) <= 0 || num(r.p.get("key_num")) == 255 || k == key))
					l.add(map("key_num", num(k.get("key_num")), "key_type", num(k.get("key_type"))));
			return res(0, "smart_lock_secret_context", map("secret_list", l));
		}
		case "get_lock_secret_property":
			if (key == null) return res(BAD_PARAMS);
			return res(0, "smart_lock_secret_info", map("key_type", num(key.get("key_type")), "key_num", num(key.get("key_num")),
					"key_property", num(key.get("key_property"))));
		case "update_lock_temp_key":
			base.put("temp_key", code(6));
			return res(0, "smart_lock_secret_info", map("key_content", base.get("temp_key")));
		case "get_lock_temp_key":
			return res(0, "smart_lock_secret_info", map("key_content", base.getOrDefault("temp_key", "")));
		case "set_lock_work_mode": {
			// work_mode_mark: bit 0 security mode, 1 voice, 2-3 language, 4 IR, 5 Bluetooth; 255 leaves a mode as it is.
			// The language is sent as the lock's code (0 Chinese, 1 Spanish, 2 English, 3 Portuguese) and
			// reported in the app's order (0 Spanish, 1 Portuguese, 2 Chinese, 3 English).
			int mark = num(base.get("work_mode_mark")), lang = num(r.p.get("lang_mode"));
			int[][] f = {{num(r.p.get("sec_mode")), 0, 1}, {num(r.p.get("voice_mode")), 1, 1}, {lang == 255 ? 255 : new int[] {2, 0, 3, 1}[lang & 3], 2, 3},
				{num(r.p.get("ir_mode")), 4, 1}, {num(r.p.get("bt_mode")), 5, 1}};
			for (int[] x : f) if (x[0] != 255) mark = mark & ~(x[2] << x[1]) | (x[0] & x[2]) << x[1];
			base.put("work_mode_mark", String.valueOf(mark));
			return res(0);
		}
		case "set_lock_time": // the lock's clock takes the time sent and runs on from it: kept as its offset from now
			base.put("time_offset", String.valueOf((long) dbl(r.p.get("timestamp")) * 1000 - System.currentTimeMillis()));
			return res(0);
		case "get_lock_base_info":
			return res(0, "smart_lock_base_info", map("dev_firmware", base.getOrDefault("dev_firmware", ""), "dev_model",
					base.getOrDefault("dev_model", ""), "dev_time", System.currentTimeMillis() + (long) dbl(base.get("time_offset")), "func_mark", num(base.get("func_mark")),
					"low_vol_mark", num(base.get("low_vol_mark")), "work_mode_mark", num(base.get("work_mode_mark"))));
		case "get_lock_event_record":
			return res(0, "smart_lock_event", page(r, events(d, "smart_lock_event", mod, r.p.get("event_code")),
					"device_id=@,module_id:l,event_code:i,event_time:l,key1_num:i,key1_type:i", d.id));
		case "get_lock_alarm_record":
			return res(0, "smart_lock_alarm", page(r, events(d, "smart_lock_alarm", mod, null), "device_id=@,module_id:l,alarm_code:i,alarm_time:l", d.id));
		case "get_device_gps_history": { // newest first; limit: only the newest points
			List<Map<String, String>> l = new ArrayList<>();
			for (Map<String, String> e : d.list("gps_history"))
				if (dbl(e.get("timestamp")) >= dbl(r.p.get("from")) && (!r.p.containsKey("to") || dbl(e.get("timestamp")) <= dbl(r.p.get("to")))) l.add(e);
			l.sort((a, b) -> Double.compare(dbl(b.get("timestamp")), dbl(a.get("timestamp"))));
			if (r.p.containsKey("limit")) l = l.subList(0, Math.min(l.size(), Math.max(0, num(r.p.get("limit")))));
			return res(0, "gps_history", build(l, "angle:d,direction:d,lat:d,lng:d,speed:d,timestamp:l,device_id=@", d.id));
		}
		case "get_device_module_status_info":
			return res(0, "module_status", build(events(d, "module_status", mod, null), "imei,module_id:l,online:i,power:i,timestamp:i,signal_strength:i", d.id));
		case "set_video_code_format":
			base.put("codec_id", r.str("format").equals("H265") ? "1" : "0");
			return res(0);
		case "get_video_code_format":
			return res(0, "vcodec", map("codec_id", num(base.get("codec_id"))));
		case "sos_btn": // the SOS the app sends for the car device, kept for the device's alarm centre
			d.list("sos").add(new ConcurrentHashMap<>(clean(r.p)));
			return res(0);
		case "query_lock_system_info":
			return res(0);
		default:
			return null;
		}
	}

	/** The reports of one kind for the module; code: the event codes wanted, split by ';' (none: all). */
	private static List<Map<String, String>> events(Dev d, String kind, String module, String code) {
		List<Map<String, String>> l = new ArrayList<>();
		for (Map<String, String> e : d.list(kind))
			if ((module == null || module.isEmpty() || module.equals(e.get("module_id"))) && (code == null || code.isEmpty() || List.of(code.split(";")).contains(e.get("event_code")))) l.add(e);
		return l;
	}

	/** Rows of page page_num (from 1) of page_size rows. */
	private static List<Object> page(Req r, List<Map<String, String>> l, String spec, String dev) {
		int size = r.p.containsKey("page_size") ? Math.max(1, num(r.p.get("page_size"))) : l.size() + 1, from = Math.max(0, num(r.p.get("page_num")) - 1) * size;
		return build(l.subList(Math.min(from, l.size()), Math.min(from + size, l.size())), spec, dev);
	}

	private Object arp(Req r, String op, User u, Dev d) {
		String company = r.str("company_id");
		switch (op) {
		case "get_user_service_context": {
			List<Object> l = new ArrayList<>();
			for (Map<String, String> c : u.services)
				if (company.isEmpty() || company.equals(c.get("company_id")))
					l.add(fill(new LinkedHashMap<>(), "address,city,company_id:i,contact,district,expiration_date:l,hijackcode,pincode,"
							+ "service_id,service_limit,service_status:i,user_email,user_id,user_name,user_phonenumber,zipcode,"
							+ "service_company{company_id:i,company_name}", c, null));
			return res(0, "user_service_context", l);
		}
		case "update_user_service_context": {
			Map<String, String> c = service(u, company);
			if (c == null) return res(BAD_PARAMS);
			c.putAll(clean(r.p));
			return res(0);
		}
		case "check_device_on_service":
			for (Map<String, String> c : u.services) if (find(d.list("ardevice"), "company_id", c.get("company_id")) != null) return res(0);
			return res(BAD_PARAMS);
		case "get_service_device": {
			List<Map<String, String>> l = new ArrayList<>();
			for (Dev x : devs.values())
				if (x.usable(u.id) && (d == null || d == x))
					for (Map<String, String> m : x.list("ardevice"))
						if (company.isEmpty() || company.equals(m.get("company_id"))) {
							// the company keeps the contacts set as "n1;n2;n3" in its device context
							List<Object> calls = new ArrayList<>();
							for (String n : m.getOrDefault("contact", "").split(";")) if (!n.isEmpty()) calls.add(map("call_number", n, "call_person_name", ""));
							Map<String, String> c = new LinkedHashMap<>(m);
							c.put("contact", Json.write(map("alarm_contact", calls)));
							l.add(c);
						}
			return res(0, "ardevice_list", build(l, "company_id:i,device_alias=device_name,device_id,user_id,device_service_context=contact", null));
		}
		default:
		}
		if (d == null || service(u, company) == null) return res(BAD_PARAMS);
		Map<String, String> m = find(d.list("ardevice"), "company_id", company);
		switch (op) {
		case "add_service_device":
			if (m != null) d.list("ardevice").remove(m);
			Map<String, String> n = new ConcurrentHashMap<>(clean(r.p));
			n.put("user_id", u.id);
			d.list("ardevice").add(n);
			return res(0);
		case "del_service_device":
			return res(m != null && d.list("ardevice").remove(m) ? 0 : BAD_PARAMS);
		case "req_set_dev_contact":
			if (m == null) return res(BAD_PARAMS);
			m.put("contact", r.str("contact"));
			return res(0);
		default:
			return null;
		}
	}

	private static Map<String, String> service(User u, String company) {
		for (Map<String, String> c : u.services) if (c.get("company_id").equals(company)) return c;
		return null;
	}

	// cloud alarm centre codes (pcs.ERROR_CODE)
	static final int CLOUD_NO_DEV = -503, CLOUD_WRONG_PASS = -506, CLOUD_OPENED = -507, CLOUD_SIGNATURE = -518, CLOUD_NO_TYPE = -524;
	/** The cloud disks the service offers (type id, name, description); the logos are plain placeholders. */
	static final String[][] CLOUD_DISKS = {{"1", "Baidu", "Baidu cloud disk"}, {"2", "Dropbox", "Dropbox"}};
	/** Cloud storage page sessions (JSESSIONID): the camera whose cloud disk list was asked for. */
	final Map<String, String> cloudSessions = new ConcurrentHashMap<>();

	/**
	 * Cloud storage of a camera on a cloud disk. The plan is paid, and only a test's own call
	 * (stubserver.CloudSide) sets one: the payment page answers unpaid. A device's plan is its cfg "cloud"
	 * (type); the token requests are its list "cloud_token".
	 */
	private Object cloudAlarmCenter(Req r, String op) throws Exception {
		String[] o = op.split(";jsessionid=");
		if (o[0].startsWith("logo")) return picture(o[0].replaceAll("\\D", ""));
		String devId = r.p.containsKey("cameraid") ? r.str("cameraid") : r.p.containsKey("cameraID") ? r.str("cameraID") : r.str("dev_id");
		Dev d = devs.get(devId);
		Map<String, String> plan = d == null ? null : d.cfg.get("cloud");
		switch (o[0]) {
		case "GetAuthstatusAction.action":
			return map("tCode_mReturn", d == null ? "-1" : "0", "auth_cloudStorageFlag", plan == null ? "0" : plan.get("type"),
					"auth_keyDisableFlag", "0", "auth_authStatu", plan == null ? "0" : "1");
		case "GetSystemCloudDiskListAction.action": {
			if (d == null) return res(CLOUD_NO_DEV);
			if (plan != null) return res(CLOUD_OPENED);
			List<Object> l = new ArrayList<>();
			for (String[] t : CLOUD_DISKS)
				l.add(map("type_id", num(t[0]), "type_name", t[1], "type_discription", t[2], "type_logo", "logo" + t[0] + ".png"));
			r.cookie = token();
			r.cookieName = "JSESSIONID";
			cloudSessions.put(r.cookie, devId);
			return map("cloud_disk", l);
		}
		case "user_request_open_cloud2.action": { // the payment page, in the app's web view
			User u = users.get(r.str("user_id"));
			String cam = o.length > 1 ? cloudSessions.get(o[1]) : null;
			Dev c = cam == null ? null : devs.get(cam);
			if (u == null || !u.pass.equals(passHash(r.str("Pass"))) || c == null || !c.usable(u.id)) r.status = 403;
			return "<html><body>" + (r.status == 200 ? "Cloud storage for camera " + cam + ": the payment service is a stand-in and answers unpaid."
					: "No cloud storage page for this user.") + "</body></html>";
		}
		case "user_request_cancel_cloud.action": {
			User u = users.get(r.str("user_id"));
			if (u == null) return res(CLOUD_WRONG_PASS);
			if (!hmac(u.id + devId + r.str("Timestamp"), (u.pass + "\n").getBytes()).equals(norm(r.p.get("Signature")))) return res(CLOUD_SIGNATURE);
			if (d == null || !d.usable(u.id)) return res(CLOUD_NO_DEV);
			return res(d.cfg.remove("cloud") != null ? 0 : CLOUD_NO_TYPE);
		}
		case "GetAccessTokenActionForUser.action": { // https: the cloud disk's keys for the camera
			User u = users.get(r.str("user_id"));
			boolean ok = u != null && u.pass.equals(norm(r.p.get("pass")));
			if (d != null) d.list("cloud_token").add(Map.of("user_id", r.str("user_id"), "accepted", String.valueOf(ok)));
			if (!ok) {
				r.status = 401;
				return map("error_code", CLOUD_WRONG_PASS, "error_describe", "wrong user or password");
			}
			if (d == null || !d.usable(u.id)) return map("error_code", CLOUD_NO_DEV);
			if (plan == null) return map("error_code", CLOUD_NO_TYPE);
			long now = System.currentTimeMillis() / 1000;
			plan.put("key1", token());
			pcsTokens.put(plan.get("key1"), devId);
			return map("tCloudStorageFlag", plan.get("type"), "tKey1", plan.get("key1"), "tKey2", token(),
					"tExpiryTime", String.valueOf(now + 30 * 86400), "tTimestamp", String.valueOf(now));
		}
		default:
			return null;
		}
	}

	final Map<String, String> vgws = new ConcurrentHashMap<>();

	// ---- the cloud disk (Baidu PCS): /rest/2.0/pcs/{quota,file,thumbnail}?method=...&access_token=... ----
	// its codes that the app reads: the access token is not valid; no such file
	static final int PCS_BAD_TOKEN = 110, PCS_NO_FILE = 31066;
	/** The room on each cloud disk. */
	static final long PCS_QUOTA = 2L << 30;
	/** A file on a cloud disk, made at ctime (s). */
	record PcsFile(byte[] data, long ctime) {}
	/** The cloud disk of each camera with a plan (path -> file), and the camera of each access token that the cloud alarm centre issued. */
	final Map<String, Map<String, PcsFile>> disks = new ConcurrentHashMap<>();
	final Map<String, String> pcsTokens = new ConcurrentHashMap<>();

	/** The camera's cloud disk, as its device uploads to it. */
	Map<String, PcsFile> disk(String dev) { return disks.computeIfAbsent(dev, k -> new ConcurrentHashMap<>()); }

	private Object pcs(Req r, String op) throws Exception {
		String dev = pcsTokens.get(r.str("access_token")), m = r.str("method");
		if (dev == null) return pcsError(r, 401, PCS_BAD_TOKEN, "Access token invalid or no longer valid");
		Map<String, PcsFile> disk = disk(dev);
		String path = r.str("path").replaceAll("/+", "/").replaceAll("(.)/$", "$1");
		if (op.equals("quota")) {
			long used = 0;
			for (PcsFile f : disk.values()) used += f.data().length;
			return map("quota", PCS_QUOTA, "used", used);
		}
		if (m.equals("list") || m.equals("search")) {
			// list: the files and folders right under path (a folder made when its first file was), by name;
			// search: the files under path (re=1: in sub-folders too) whose name holds wd ("*": any name)
			Map<String, Map<String, Object>> l = new java.util.TreeMap<>();
			for (Map.Entry<String, PcsFile> e : disk.entrySet()) {
				String p = e.getKey(), name = p.substring(p.lastIndexOf('/') + 1), wd = r.str("wd");
				int sub = p.startsWith(path + "/") ? p.indexOf('/', path.length() + 1) : -2;
				if (sub == -2 || m.equals("search") && (sub >= 0 && !r.str("re").equals("1") || !wd.equals("*") && !name.contains(wd))) continue;
				String child = m.equals("list") && sub >= 0 ? p.substring(0, sub) : p;
				l.merge(child, map("path", child, "size", child.equals(p) ? e.getValue().data().length : 0, "ctime", e.getValue().ctime()),
						(a, b) -> (long) a.get("ctime") <= (long) b.get("ctime") ? a : b);
			}
			if (l.isEmpty() && m.equals("list")) return pcsError(r, 404, PCS_NO_FILE, "No such folder");
			List<Object> out = new ArrayList<>(l.values());
			if (r.str("order").equals("desc")) java.util.Collections.reverse(out);
			return map("list", out);
		}
		PcsFile f = disk.get(path);
		if (f == null) return pcsError(r, 404, PCS_NO_FILE, "File does not exist");
		if (op.equals("file") && m.equals("download")) return f.data();
		if (!op.equals("thumbnail") || !m.equals("generate")) return null;
		BufferedImage img = ImageIO.read(new ByteArrayInputStream(f.data()));
		if (img == null) return pcsError(r, 404, PCS_NO_FILE, "File is not a picture");
		// within width x height, never larger than the picture
		double k = Math.min(1, Math.min(dbl(r.p.get("width")) / img.getWidth(), dbl(r.p.get("height")) / img.getHeight()));
		BufferedImage t = new BufferedImage(Math.max(1, (int) (img.getWidth() * k)), Math.max(1, (int) (img.getHeight() * k)), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = t.createGraphics();
		g.drawImage(img, 0, 0, t.getWidth(), t.getHeight(), null);
		g.dispose();
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		ImageIO.write(t, "jpg", b); // at the default quality: the quality asked for is left aside
		return b.toByteArray();
	}

	private static Object pcsError(Req r, int status, int code, String msg) {
		r.status = status;
		return map("error_code", code, "error_msg", msg);
	}
}
