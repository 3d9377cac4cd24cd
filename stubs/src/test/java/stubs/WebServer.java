/*
 * A plain stand-in for the exchange's web server, which can't be had (GAPS.md §4). It listens on
 * Config.WEB_SERVER_HOST (127.0.0.1 in tests), http on port 80 and https on 443 (key stubs/data/webserver.p12,
 * a self-signed certificate for 127.0.0.1 to 127.0.0.9 and localhost; clients trust stubs/data/truststore.p12). Its accounts
 * are the socket stand-in's (ExchangeServer, started with it), so both see what the other changes.
 * It answers: register and member login (logon.html), trade login (client/mobile/tradelogin.php)
 * against the captcha it last drew (include/chkcode.php), trade logout (client/login/login.php),
 * the update file, third-party logins (/connect/...), any image path with a small PNG, and every
 * other page with a plain page that names its path and query, and the logged-in member. Pages are GBK.
 * Each Robolectric sandbox loads its own copy of this class: the first copy started serves, and
 * what tests read or set (captcha, version code) lives in system properties that every copy shares.
 */
package stubs;

import com.cyvelix.civ_ex.config.Config;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class WebServer {

	private static final String GBK = "GBK";
	private static final SecureRandom RANDOM = new SecureRandom();
	/** 7-segment digits of the captcha: segments a..g as lines on a 1 x 2 grid, and each digit's segments. */
	private static final int[][] SEGMENT = { { 0, 0, 1, 0 }, { 1, 0, 1, 1 }, { 1, 1, 1, 2 }, { 0, 2, 1, 2 }, { 0, 1, 0, 2 }, { 0, 0, 0, 1 }, { 0, 1, 1, 1 } };
	private static final int[] DIGIT = { 0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F };

	/** System properties shared by every Robolectric sandbox's copy of this class; the first copy started serves. */
	private static final String STARTED = "civex.web", CAPTCHA = "civex.web.captcha", VERSION = "civex.web.versionCode";

	/** Starts the socket stand-in (whose accounts this one uses), then listens on ports 80 and 443; later calls do nothing. */
	public static synchronized void start() {
		if (System.getProperty(STARTED) != null) {
			return;
		}
		ExchangeServer.start();
		System.setProperty("java.awt.headless", "true");
		try {
			char[] password = "webserver".toCharArray();
			KeyStore ks = KeyStore.getInstance("PKCS12");
			ks.load(new FileInputStream("stubs/data/webserver.p12"), password);
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, password);
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			// The JDK's TLS sets up its EC groups once, from the providers of that moment; Robolectric later puts
			// Conscrypt first, whose EC parameters it can't use (handshakes then fail): set them up now.
			ssl.createSSLEngine();
			HttpsServer https = HttpsServer.create(new InetSocketAddress(Config.WEB_SERVER_HOST, 443), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(ssl));
			for (HttpServer server : new HttpServer[] { HttpServer.create(new InetSocketAddress(Config.WEB_SERVER_HOST, 80), 0), https }) {
				server.createContext("/", WebServer::handle);
				server.start();
			}
		} catch (Exception e) {
			throw new IllegalStateException("web stand-in cannot start", e);
		}
		System.setProperty(STARTED, Config.WEB_SERVER_HOST);
	}

	/** The code on the captcha image served last ("" once a trade login has used it). */
	public static String captcha() {
		return System.getProperty(CAPTCHA, "");
	}

	/** The versionCode that /client/update/version_android.xml offers (at first 1, the app's own). */
	public static void setVersionCode(int versionCode) {
		System.setProperty(VERSION, String.valueOf(versionCode));
	}

	public static void main(String[] args) {
		start();
		System.out.println("web stand-in on http://" + Config.WEB_SERVER_HOST + " and https://" + Config.WEB_SERVER_HOST);
	}

	private static void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath(), query = ex.getRequestURI().getRawQuery();
			Map<String, String> q = form(query);
			q.putAll(form(new String(ex.getRequestBody().readAllBytes(), GBK)));
			if (path.equals("/logon.html") && "register".equals(q.get("part"))) {
				page(ex, register(q));
			} else if (path.equals("/logon.html") && "login".equals(q.get("part"))) {
				page(ex, memberLogin(ex, q));
			} else if (path.equals("/client/mobile/tradelogin.php")) {
				page(ex, tradeLogin(ex, q));
			} else if (path.equals("/include/chkcode.php")) {
				String code = String.format("%04d", RANDOM.nextInt(10000));
				System.setProperty(CAPTCHA, code);
				send(ex, 200, "image/png", captchaImage(code, Integer.parseInt(q.getOrDefault("width", "60")), Integer.parseInt(q.getOrDefault("height", "20"))));
			} else if (path.equals("/client/update/version_android.xml")) {
				send(ex, 200, "text/xml; charset=UTF-8", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<update>\n\t<versionCode>" + Integer.getInteger(VERSION, 1)
						+ "</versionCode>\n\t<url>http://" + Config.WEB_SERVER_HOST + "/client/update/civ_ex.apk</url>\n</update>\n").getBytes("UTF-8"));
			} else if (path.matches("(?i).*\\.(png|jpe?g|gif|bmp)")) {
				send(ex, 200, "image/png", png(image(48, 48, new Color(path.hashCode() | 0x404040))));
			} else if (path.startsWith("/connect/")) {
				thirdParty(ex, q.getOrDefault("ret_url", "/"));
			} else {
				if (path.equals("/client/login/login.php") && "out".equals(q.get("logintype"))) {
					Matcher token = Pattern.compile("tokenkey=([^;]+)").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Cookie")));
					if (token.find()) {
						ExchangeServer.expireToken(token.group(1));
					}
					ex.getResponseHeaders().add("Set-Cookie", "client=1; path=/");
				}
				Matcher member = Pattern.compile("s_uid=[^;]*%2A%2A([^;]+)").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Cookie")));
				page(ex, "<h3>" + path + "</h3><p>" + (query == null ? "" : query.replace("&", "&amp;").replace("<", "&lt;")) + "</p>"
						+ (member.find() ? "<p>" + member.group(1) + "</p>" : ""));
			}
		} catch (Exception e) {
			send(ex, 500, "text/plain; charset=UTF-8", e.toString().getBytes("UTF-8"));
		}
	}

	/** part=register: 注册成功, 用户名已存在 or 该 Email 已经被注册; the new account is kept while the servers run. */
	private static String register(Map<String, String> q) throws Exception {
		String userid = q.getOrDefault("userid", ""), userpwd = q.getOrDefault("userpwd", ""), email = q.getOrDefault("email", "");
		String s = userid.substring(userid.length() - 1) + userpwd.substring(userpwd.length() - 2) + email.substring(0, 3);
		if (!md5(s + md5(s).substring(0, 6)).substring(8, 16).equals(q.get("checksum"))) {
			return "校验失败";
		}
		int result = ExchangeServer.register(userid, userpwd, email);
		return result == 1 ? "注册成功" : result == -1 ? "用户名已存在" : "该 Email 已经被注册";
	}

	/** part=login: user_image_path=avatar, 用户不存在, 密码输入错误 or wrongverify. */
	private static String memberLogin(HttpExchange ex, Map<String, String> q) throws Exception {
		String userid = q.getOrDefault("userid", ""), userpwd = q.getOrDefault("userpwd", "");
		JSONObject acc = account("userid", userid);
		if (acc == null) {
			return "用户不存在";
		}
		if (!md5((md5(userid) + md5(userpwd)).substring(7, 41)).equals(q.get("checksum"))) {
			return "wrongverify";
		}
		if (!ExchangeServer.checkPassword(userid, userpwd)) {
			return "密码输入错误";
		}
		return logIn(ex, acc);
	}

	/** Trade login: checkcode (the captcha, good for one attempt), customercode, password as WebServerClient.logonWithTrade sends it. */
	private static String tradeLogin(HttpExchange ex, Map<String, String> q) throws Exception {
		String checkcode = captcha();
		System.setProperty(CAPTCHA, "");
		if (checkcode.isEmpty() || !checkcode.equals(q.get("checkcode"))) {
			return "wrongverify";
		}
		String code = q.getOrDefault("customercode", "");
		JSONObject acc = code.isEmpty() ? null : account("customercode", code);
		if (acc == null) {
			return "wrongcustomercode";
		}
		String t = md5(md5(md5(acc.getString("tradepassword")).toUpperCase()).toUpperCase()).toUpperCase();
		t = md5(t.substring(4, 19) + "4512").toUpperCase().substring(0, 11) + t + md5(t.substring(12, 17) + "520").toUpperCase().substring(0, 21);
		if (!t.equals(q.get("password"))) {
			return "wrongpassword";
		}
		ex.getResponseHeaders().add("Set-Cookie", "client=" + hex() + "; path=/");
		return logIn(ex, acc);
	}

	/** /connect/NAME/...: logs the third-party account in and sends the browser to ret_url. */
	private static void thirdParty(HttpExchange ex, String retUrl) throws Exception {
		JSONObject acc = account("thirdparty", "1");
		if (acc != null) {
			logIn(ex, acc);
		}
		ex.getResponseHeaders().add("Location", retUrl);
		send(ex, 302, "text/html; charset=GBK", new byte[0]);
	}

	/** The first account of the socket stand-in whose field has this value, or null. */
	private static JSONObject account(String field, String value) throws JSONException {
		JSONArray all = new JSONArray(ExchangeServer.accounts());
		for (int i = 0; i < all.length(); i++) {
			if (value.equals(all.getJSONObject(i).optString(field))) {
				return all.getJSONObject(i);
			}
		}
		return null;
	}

	/** Sets the member's cookies (s_uid, nickname, customercode, tokenkey); returns the success page. */
	private static String logIn(HttpExchange ex, JSONObject acc) throws JSONException, IOException {
		String session = hex();
		for (String cookie : new String[] { "s_uid=" + session + "%2A%2A" + acc.getString("userid"),
				"nickname=%2A%2A" + URLEncoder.encode(acc.getString("nickname"), GBK),
				"customercode=" + session + "%2A%2A" + acc.getString("customercode"), "tokenkey=" + hex() }) {
			ex.getResponseHeaders().add("Set-Cookie", cookie + "; path=/");
		}
		return "user_image_path=http://" + Config.WEB_SERVER_HOST + acc.getString("imageURL") + "\n";
	}

	private static byte[] captchaImage(String code, int w, int h) throws IOException {
		BufferedImage image = image(w, h, Color.WHITE);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(0x1040A0));
		g.setStroke(new BasicStroke(2));
		int dw = w / 4 - 7, dh = (h - 6) / 2;
		for (int i = 0; i < 4; i++) {
			int x = 4 + i * w / 4, segments = DIGIT[code.charAt(i) - '0'];
			for (int s = 0; s < 7; s++) {
				if ((segments >> s & 1) != 0) {
					g.drawLine(x + SEGMENT[s][0] * dw, 3 + SEGMENT[s][1] * dh, x + SEGMENT[s][2] * dw, 3 + SEGMENT[s][3] * dh);
				}
			}
		}
		return png(image);
	}

	private static BufferedImage image(int w, int h, Color colour) {
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(colour);
		g.fillRect(0, 0, w, h);
		return image;
	}

	private static byte[] png(BufferedImage image) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static void page(HttpExchange ex, String body) throws IOException {
		send(ex, 200, "text/html; charset=GBK", ("<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=gbk\"></head><body>"
				+ body + "</body></html>").getBytes(GBK));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		ex.getResponseBody().write(bytes);
		ex.close();
	}

	/** A query or form body (already decoded from GBK bytes); values are URL-decoded as GBK. */
	private static Map<String, String> form(String s) throws IOException {
		Map<String, String> m = new HashMap<String, String>();
		for (String pair : s == null ? new String[0] : s.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) {
				m.put(URLDecoder.decode(pair.substring(0, i), GBK), URLDecoder.decode(pair.substring(i + 1), GBK));
			}
		}
		return m;
	}

	private static String md5(String s) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes())) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}

	private static String hex() {
		return Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE);
	}
}
