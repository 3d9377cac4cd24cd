/*
 * A plain stand-in for the exchange's socket quotation server, which can't be had. It speaks the
 * app's packet protocol (GAPS.md §3) on Config.SERVER_IP (127.0.0.1 in tests) at Config.SERVER_PORT and answers each request
 * from stubs/data/exchange.json (system property "civex.exchange.data" names another file).
 * Changes made while it runs (passwords, email, mobile, prices, added and removed rows, delivered mail) are
 * kept in memory only. Minute points, deals and K-line rows are generated from the data.
 *
 * Request header: seq u16 @0 | body length u16 @2 | business code i32 @4 | session i32 @8 | 4 zero bytes.
 * Reply header:   magic[4] (zeros) | seq u16 @4 | body length i32 @6 | business code i32 @10 |
 *                 isFinished u8 @14 (0 = last reply of a request) | pad @15. Bodies are UTF-8 JSON.
 */
package stubs;

import com.cyvelix.civ_ex.config.Config;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

public class ExchangeServer {

	/** The exchange keeps Beijing time: K-line days start at its midnight. */
	private static final ZoneOffset ZONE = ZoneOffset.ofHours(8);
	private static final DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZONE);
	private static final int K_ROWS = 200;

	private static ServerSocket server;
	private static final List<Conn> conns = new CopyOnWriteArrayList<Conn>();

	private static JSONObject data;
	private static int startTime;
	private static int[] sessions;
	private static final Map<String, JSONObject> accounts = new HashMap<String, JSONObject>();
	/** "products" (pairing, key code) and "guadan" (key productcode): rows with ticks. */
	private static final Map<String, List<Product>> markets = new HashMap<String, List<Product>>();
	private static final Set<String> removed = new HashSet<String>();
	private static final Set<String> seenTokens = new HashSet<String>();
	private static final Set<String> expiredTokens = new HashSet<String>();
	private static int nextDealId = 100000;

	private static final String HOOKS = "civex.exchange.hooks";
	/** Table and key of the rows of codes 301/305, 302/306, 303/307 and 304/308. */
	private static final String[][] TABLES = { { "guadan", "productcode" }, { "rengou", "productcode" },
			{ "dyprice", "auction_code" }, { "yaoyue", "yyorderid" } };

	// ---------------------------------------------------------------- hooks for tests

	/**
	 * Loads the data and listens on Config.SERVER_IP:Config.SERVER_PORT; later calls do nothing. Each Robolectric
	 * sandbox loads its own copy of this class: the first copy started serves, and the hooks of every copy
	 * reach it through a JDK-typed function left in the system properties.
	 */
	public static synchronized void start() {
		if (System.getProperties().get(HOOKS) != null) {
			return;
		}
		try {
			load(new String(Files.readAllBytes(Paths.get(System.getProperty("civex.exchange.data",
					"stubs/data/exchange.json"))), StandardCharsets.UTF_8));
			server = new ServerSocket();
			server.setReuseAddress(true);
			server.bind(new java.net.InetSocketAddress(InetAddress.getByName(Config.SERVER_IP), Config.SERVER_PORT));
		} catch (Exception e) {
			server = null;
			throw new IllegalStateException("exchange stand-in cannot start", e);
		}
		Thread accept = new Thread(new Runnable() {
			public void run() {
				while (true) {
					try {
						Conn c = new Conn(server.accept());
						conns.add(c);
						Thread t = new Thread(c, "exchange-conn");
						t.setDaemon(true);
						t.start();
					} catch (IOException e) {
						return;
					}
				}
			}
		}, "exchange-accept");
		accept.setDaemon(true);
		accept.start();
		System.getProperties().put(HOOKS, new Function<Object[], Object>() {
			public Object apply(Object[] a) {
				return hook(a);
			}
		});
	}

	/** Closes every client socket; the server keeps listening, so clients can reconnect. */
	public static void dropConnections() {
		call("dropConnections");
	}

	/** Adds a mail for userid and pushes it (code 2, seq 2) to every connection identified as that user. */
	public static void pushMail(String userid, String title, String sender, String content) {
		call("pushMail", userid, title, sender, content);
	}

	/** A deal of 10 at this price now: moves newprice, max/min, turnover and amount of a pairing or guadan product. */
	public static void setPrice(String code, double price) {
		call("setPrice", code, price);
	}

	/** Sets one field of a row of "products", "guadan", "rengou", "dyprice", "yaoyue" or "accounts". */
	public static void update(String table, String key, String field, Object value) {
		call("update", table, key, field, value);
	}

	/** Removes a row of one of those tables: lists leave it out and refreshes answer it with "deleted". */
	public static void removeRow(String table, String key) {
		call("removeRow", table, key);
	}

	/** Adds a row (JSON object text, laid out as in exchange.json) to one of those tables; removeRow takes it away again. */
	public static void addRow(String table, String row) {
		call("addRow", table, row);
	}

	/** Ends the trade session of a tokenkey (null: of every tokenkey seen so far); codes 8/9 then answer [102]. */
	public static void expireToken(String tokenkey) {
		call("expireToken", tokenkey);
	}

	/** Whether a plain password is the account's current one (changes by code 5 included). */
	public static boolean checkPassword(String userid, String password) {
		return (Boolean) call("checkPassword", userid, password);
	}

	/** A new member (web registration): 1, or -1 when the userid and -2 when the email is taken. */
	public static int register(String userid, String password, String email) {
		return (Integer) call("register", userid, password, email);
	}

	/** The accounts as they stand (JSON array text, layout of exchange.json), for the web stand-in. */
	public static String accounts() {
		return (String) call("accounts");
	}

	@SuppressWarnings("unchecked")
	private static Object call(Object... a) {
		Function<Object[], Object> f = (Function<Object[], Object>) System.getProperties().get(HOOKS);
		if (f == null) {
			throw new IllegalStateException("exchange stand-in not started");
		}
		return f.apply(a);
	}

	private static synchronized Object hook(Object[] a) {
		try {
			switch ((String) a[0]) {
			case "dropConnections":
				for (Conn c : conns) {
					c.close();
				}
				return null;
			case "pushMail":
				addMail((String) a[1], (String) a[2], (String) a[3], (String) a[4]);
				return null;
			case "setPrice":
				product((String) a[1]).tick(now(), (Double) a[2], 10);
				return null;
			case "update":
				return row((String) a[1], (String) a[2]).put((String) a[3], a[4]);
			case "removeRow":
				row((String) a[1], (String) a[2]);
				return removed.add(a[1] + ":" + a[2]);
			case "addRow":
				JSONObject added = new JSONObject((String) a[2]);
				if (markets.containsKey(a[1])) {
					markets.get(a[1]).add(new Product(added, keyOf((String) a[1])));
				}
				return data.getJSONArray((String) a[1]).put(added);
			case "expireToken":
				return expiredTokens.addAll(a[1] == null ? seenTokens : java.util.Collections.singleton((String) a[1]));
			case "register":
				return addAccount((String) a[1], (String) a[2], (String) a[3]);
			case "accounts":
				return data.getJSONArray("accounts").toString();
			default:
				JSONObject acc = accounts.get(a[1]);
				return acc != null && acc.getString("pwdkey").equals(key(md5((String) a[2])));
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static int addAccount(String userid, String password, String email) throws JSONException {
		for (JSONObject acc : accounts.values()) {
			if (acc.getString("userid").equalsIgnoreCase(userid) || acc.getString("email").equalsIgnoreCase(email)) {
				return acc.getString("userid").equalsIgnoreCase(userid) ? -1 : -2;
			}
		}
		JSONObject acc = new JSONObject().put("userid", userid).put("password", password).put("nickname", "")
				.put("email", email).put("mobile", "").put("customercode", "").put("tradepassword", "")
				.put("imageURL", "/uploads/avatar/default.png").put("registime", FORMAT.format(Instant.now()).substring(0, 10))
				.put("lastlogin", FORMAT.format(Instant.now())).put("sort", "0").put("usersort", "0").put("jjname", "")
				.put("thirdparty", "0").put("funds", new JSONArray()).put("positions", new JSONArray())
				.put("pwdkey", key(md5(password)));
		data.getJSONArray("accounts").put(acc);
		accounts.put(userid, acc);
		return 1;
	}

	private static void addMail(String userid, String title, String sender, String content) throws JSONException {
		JSONArray list = data.getJSONObject("mail").optJSONArray(userid);
		if (list == null) {
			list = new JSONArray();
			data.getJSONObject("mail").put(userid, list);
		}
		int id = 10000;
		for (JSONArray l : mailLists()) {
			for (int i = 0; i < l.length(); i++) {
				id = Math.max(id, l.getJSONObject(i).getInt("id"));
			}
		}
		list.put(new JSONObject().put("id", String.valueOf(id + 1)).put("title", title)
				.put("sendtime", now()).put("sender", sender).put("content", content));
		for (Conn c : conns) {
			if (userid.equals(c.userid)) {
				pushMails(c);
			}
		}
	}

	public static void main(String[] args) throws Exception {
		if (args.length > 0) {
			System.setProperty("civex.exchange.data", args[0]);
		}
		start();
		System.out.println("exchange stand-in on " + Config.SERVER_IP + ":" + Config.SERVER_PORT);
		Thread.sleep(Long.MAX_VALUE);
	}

	// ---------------------------------------------------------------- data

	private static void load(String text) throws JSONException {
		data = new JSONObject(text);
		startTime = now();
		int m = startTime / 60 * 60;
		JSONArray s = data.getJSONArray("sessions");
		sessions = new int[] { m + s.getJSONArray(0).getInt(0) * 60, m + s.getJSONArray(0).getInt(1) * 60,
				m + s.getJSONArray(1).getInt(0) * 60, m + s.getJSONArray(1).getInt(1) * 60 };
		JSONArray a = data.getJSONArray("accounts");
		for (int i = 0; i < a.length(); i++) {
			JSONObject acc = a.getJSONObject(i);
			acc.put("pwdkey", key(md5(acc.getString("password"))));
			accounts.put(acc.getString("userid"), acc);
		}
		for (String market : new String[] { "products", "guadan" }) {
			List<Product> list = new ArrayList<Product>();
			JSONArray rows = data.getJSONArray(market);
			for (int i = 0; i < rows.length(); i++) {
				list.add(new Product(rows.getJSONObject(i), market.equals("products") ? "code" : "productcode"));
			}
			markets.put(market, list);
		}
	}

	/** The md5 (32 lowercase hex digits) that Util.passwordEncrypt sends for an old password. */
	static String md5(String password) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(password.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The form AlterPasswordActivity.newPasswordEncrypt sends a new password in, made from its md5; kept as "pwdkey". */
	static String key(String md5) {
		byte[] m3 = (md5.substring(15, 25) + md5.substring(0, 2) + md5.substring(25, 32) + md5.substring(2, 15)).getBytes();
		m3[3] = (byte) ~m3[3];
		m3[18] = (byte) ~m3[18];
		return Base64.getEncoder().encodeToString(m3);
	}

	/** A sent password: its md5 (or key) must match; "" is the password of a third-party account. */
	private static boolean passwordMatches(JSONObject acc, String sent) throws JSONException {
		if (sent.equals("")) {
			return !"0".equals(acc.optString("thirdparty", "0"));
		}
		return sent.equals(acc.getString("pwdkey")) || (sent.length() == 32 && key(sent).equals(acc.getString("pwdkey")));
	}

	private static JSONObject row(String table, String key) throws JSONException {
		if (table.equals("accounts")) {
			return accounts.get(key);
		}
		if (markets.containsKey(table)) {
			return product(key).row;
		}
		for (String[] t : TABLES) {
			if (t[0].equals(table)) {
				JSONArray rows = data.getJSONArray(table);
				for (int i = 0; i < rows.length(); i++) {
					if (rows.getJSONObject(i).getString(t[1]).equals(key)) {
						return rows.getJSONObject(i);
					}
				}
			}
		}
		throw new IllegalArgumentException("no row " + key + " in " + table);
	}

	private static Product product(String code) throws JSONException {
		for (List<Product> list : markets.values()) {
			for (Product p : list) {
				if (p.code().equals(code)) {
					return p;
				}
			}
		}
		throw new IllegalArgumentException("no product " + code);
	}

	private static Product findProduct(String market, String code) throws JSONException {
		for (Product p : markets.get(market)) {
			if (p.code().equals(code)) {
				return p;
			}
		}
		return null;
	}

	private static List<JSONArray> mailLists() throws JSONException {
		List<JSONArray> lists = new ArrayList<JSONArray>();
		JSONObject mail = data.getJSONObject("mail");
		for (java.util.Iterator<String> it = mail.keys(); it.hasNext();) {
			lists.add(mail.getJSONArray(it.next()));
		}
		return lists;
	}

	static int now() {
		return (int) (System.currentTimeMillis() / 1000);
	}

	static double round2(double v) {
		return Math.round(v * 100) / 100.0;
	}

	private static String url(String path) {
		return path.startsWith("/") ? "http://" + Config.WEB_SERVER_HOST + path : path;
	}

	private static boolean inSession(int t) {
		return (t >= sessions[0] && t < sessions[1]) || (t >= sessions[2] && t < sessions[3]);
	}

	/** Equal as numbers when both are numbers (the app sends floats), else as text. */
	private static boolean same(Object a, Object b) {
		try {
			return Math.abs(Double.parseDouble(String.valueOf(a)) - Double.parseDouble(String.valueOf(b))) < 0.005;
		} catch (NumberFormatException e) {
			return String.valueOf(a).equals(String.valueOf(b));
		}
	}

	/** A pairing or guadan product: its row holds the live quote, ticks are its deals (minute data). */
	static class Product {
		final JSONObject row;
		final String key;
		final List<double[]> ticks = new ArrayList<double[]>(); // time, price, volume, amount, id

		Product(JSONObject row, String key) throws JSONException {
			this.row = row;
			this.key = key;
			List<Integer> minutes = new ArrayList<Integer>();
			for (int t = sessions[0]; t + 60 <= startTime; t += 60) {
				if (inSession(t)) {
					minutes.add(t);
				}
			}
			double open = row.getDouble("open"), last = row.getDouble("newprice");
			double max = row.getDouble("maxprice"), min = row.getDouble("minprice");
			Random r = new Random(code().hashCode());
			for (int i = 0; i < minutes.size(); i++) {
				double f = minutes.size() == 1 ? 1 : i / (double) (minutes.size() - 1);
				double p = open + (last - open) * f + (max - min) * 0.4 * Math.sin(i * 0.15 + r.nextDouble());
				p = i == minutes.size() - 1 ? last : Math.max(min, Math.min(max, round2(p)));
				int volume = 1 + r.nextInt(30);
				ticks.add(new double[] { minutes.get(i) + 30, p, volume, round2(p * volume), nextDealId++ });
			}
		}

		String code() throws JSONException {
			return row.getString(key);
		}

		void tick(int time, double price, int volume) throws JSONException {
			ticks.add(new double[] { time, price, volume, round2(price * volume), nextDealId++ });
			row.put("newprice", price).put("nownum", volume);
			row.put("maxprice", Math.max(price, row.getDouble("maxprice")));
			row.put("minprice", Math.min(price, row.getDouble("minprice")));
			row.put("turnover", row.getInt("turnover") + volume);
			row.put("amount", round2(row.getDouble("amount") + price * volume));
		}

		/** Pairing quote (code 12); with the book also nownum and the three buy and sale levels. */
		JSONObject quote(boolean book) throws JSONException {
			JSONObject q = new JSONObject().put("code", code());
			for (String k : new String[] { "shortproductname", "yesterday", "open", "maxprice", "minprice",
					"newprice", "amount", "turnover", "unit" }) {
				q.put(k, row.get(k));
			}
			double price = row.getDouble("newprice"), step = Math.max(0.01, round2(price * 0.002));
			Random r = new Random(code().hashCode() * 31L + row.getInt("turnover"));
			int buy = 0, sale = 0;
			JSONObject levels = new JSONObject();
			for (int i = 1; i <= 3; i++) {
				int b = 10 + r.nextInt(200), s = 10 + r.nextInt(200);
				levels.put("buy" + i, round2(price - i * step)).put("buy" + i + "num", b);
				levels.put("sale" + i, round2(price + i * step)).put("sale" + i + "num", s);
				buy += b;
				sale += s;
			}
			q.put("compare", round2((buy - sale) * 100.0 / (buy + sale))).put("differ", buy - sale);
			if (book) {
				q.put("nownum", row.optInt("nownum", ticks.isEmpty() ? 0 : (int) ticks.get(ticks.size() - 1)[2]));
				for (java.util.Iterator<String> it = levels.keys(); it.hasNext();) {
					String k = it.next();
					q.put(k, levels.get(k));
				}
			}
			return q;
		}

		/** [serverTime, [open1, close1, open2, close2], [[time, price, volume, amount]…]] after lastDeal. */
		JSONArray minutes(int lastDeal) throws JSONException {
			JSONArray points = new JSONArray();
			for (double[] t : ticks) {
				if (t[0] > lastDeal) {
					points.put(new JSONArray().put((int) t[0]).put(t[1]).put((int) t[2]).put(t[3]));
				}
			}
			return new JSONArray().put(now()).put(new JSONArray(sessions)).put(points);
		}

		/** K-line rows of a type, oldest first: a seeded walk back from the live price. */
		List<double[]> kRows(int ktype) throws JSONException {
			int[] period = { 0, 0, 0, 0, 300, 900, 1800, 3600 };
			LocalDate today = Instant.ofEpochSecond(now()).atZone(ZONE).toLocalDate();
			Random r = new Random(code().hashCode() * 31L + ktype);
			double close = row.getDouble("newprice");
			List<double[]> rows = new ArrayList<double[]>();
			for (int back = 0; back < K_ROWS; back++) {
				long date;
				if (ktype >= 4 && ktype <= 7) {
					date = (now() / period[ktype] - back) * (long) period[ktype];
				} else {
					LocalDate d = ktype == 2 ? today.with(DayOfWeek.MONDAY).minusWeeks(back)
							: ktype == 3 ? today.withDayOfMonth(1).minusMonths(back) : today.minusDays(back);
					date = d.atTime(15, 0).toEpochSecond(ZONE);
				}
				double open = round2(close * (1 + (r.nextDouble() - 0.5) * 0.06));
				double high = round2(Math.max(open, close) * (1 + r.nextDouble() * 0.01));
				double low = round2(Math.min(open, close) * (1 - r.nextDouble() * 0.01));
				rows.add(0, new double[] { date, open, high, low, close, 100 + r.nextInt(900) });
				close = open;
			}
			return rows;
		}
	}

	// ---------------------------------------------------------------- connections

	static class Conn implements Runnable {
		final Socket socket;
		volatile String userid;

		Conn(Socket socket) {
			this.socket = socket;
		}

		public void run() {
			try {
				DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
				byte[] header = new byte[16];
				while (true) {
					in.readFully(header);
					ByteBuffer h = ByteBuffer.wrap(header);
					byte[] body = new byte[h.getShort(2) & 0xffff];
					in.readFully(body);
					handle(this, h.getShort(0) & 0xffff, h.getInt(4),
							body.length == 0 ? null : new String(body, StandardCharsets.UTF_8));
				}
			} catch (IOException e) {
				// the client went away or dropConnections closed it
			} finally {
				close();
			}
		}

		void send(int seq, int code, Object body, boolean last) {
			byte[] b = body == null ? new byte[0] : body.toString().getBytes(StandardCharsets.UTF_8);
			ByteBuffer p = ByteBuffer.allocate(16 + b.length);
			p.putInt(0).putShort((short) seq).putInt(b.length).putInt(code).put((byte) (last ? 0 : 1)).put((byte) 0).put(b);
			try {
				synchronized (this) {
					OutputStream out = socket.getOutputStream();
					out.write(p.array());
					out.flush();
				}
			} catch (IOException e) {
				close();
			}
		}

		void close() {
			conns.remove(this);
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}

	private static synchronized void handle(Conn c, int seq, int code, String text) {
		try {
			JSONArray a = text == null ? new JSONArray() : new JSONArray(text);
			JSONObject o = a.optJSONObject(0) != null ? a.optJSONObject(0) : new JSONObject();
			switch (code) {
			case 999: c.send(seq, 999, null, true); break;
			case 888: identity(c, seq, a.isNull(0) ? "" : a.getString(0)); break;
			case 2: delivered(a); break;
			case 3: mailContent(c, seq, o.optString("emailid")); break;
			case 5: case 6: case 7: alterAccount(c, seq, code, o); break;
			case 8: case 9: trade(c, seq, code, a); break;
			case 16: userInfo(c, seq, o.optString("userid")); break;
			case 12: case 120: quotes(c, seq, code, a); break;
			case 201: case 205: chart(c, seq, code == 201, o); break;
			case 301: case 302: case 303: case 304: case 305: case 306: case 307: case 308: tableRows(c, seq, code, a); break;
			case 309: search(c, seq, o.optString("keyword")); break;
			case 310: case 311: case 312: news(c, seq, code, o); break;
			case 902: riseFall(c, seq, a); break;
			case 903: case 904: kLine(c, seq, code, a); break;
			default: System.err.println("exchange stand-in: no answer for code " + code);
			}
		} catch (JSONException | RuntimeException e) {
			System.err.println("exchange stand-in: bad request " + code + " " + text + ": " + e);
		}
	}

	// ---------------------------------------------------------------- answers

	/** 888: [userid, customercode, imageURL], then any mail not yet acknowledged. */
	private static void identity(Conn c, int seq, String userid) throws JSONException {
		JSONObject acc = accounts.get(userid);
		c.userid = userid;
		c.send(seq, 888, new JSONArray().put(userid).put(acc == null ? "" : acc.getString("customercode"))
				.put(acc == null ? "" : url(acc.getString("imageURL"))), true);
		pushMails(c);
	}

	private static void pushMails(Conn c) throws JSONException {
		JSONArray list = data.getJSONObject("mail").optJSONArray(c.userid);
		JSONArray rows = new JSONArray();
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject m = list.getJSONObject(i);
			if (!m.optBoolean("delivered")) {
				rows.put(new JSONArray().put(m.getString("id")).put(m.getString("title")).put(m.get("sendtime")).put(m.getString("sender")));
			}
		}
		if (rows.length() > 0) {
			c.send(2, 2, new JSONArray().put(c.userid).put(rows), true);
		}
	}

	/** 3 [{emailid}] → [{content}]. */
	private static void mailContent(Conn c, int seq, String id) throws JSONException {
		String content = "";
		for (JSONArray l : mailLists()) {
			for (int i = 0; i < l.length(); i++) {
				if (l.getJSONObject(i).getString("id").equals(id)) {
					content = l.getJSONObject(i).getString("content");
				}
			}
		}
		c.send(seq, 3, new JSONArray().put(new JSONObject().put("content", content)), true);
	}

	/** 2 from the app: the ids it has stored. */
	private static void delivered(JSONArray ids) throws JSONException {
		for (JSONArray l : mailLists()) {
			for (int i = 0; i < l.length(); i++) {
				for (int j = 0; j < ids.length(); j++) {
					if (l.getJSONObject(i).getString("id").equals(ids.getString(j))) {
						l.getJSONObject(i).put("delivered", true);
					}
				}
			}
		}
	}

	/** 5 password → [{"result"}], 6 email and 7 mobile → [{"status"}]: 1 done, 0 failed, -1 wrong password, 2 in use. */
	private static void alterAccount(Conn c, int seq, int code, JSONObject o) throws JSONException {
		JSONObject acc = accounts.get(o.optString("userid"));
		int status;
		if (acc == null) {
			status = 0;
		} else if (!passwordMatches(acc, o.optString(code == 5 ? "oldpwd" : "userpwd"))) {
			status = -1;
		} else if (code == 5) {
			status = o.optString("newpwd").equals("") ? 0 : 1;
			if (status == 1) {
				acc.put("pwdkey", o.getString("newpwd"));
			}
		} else {
			String field = code == 6 ? "email" : "mobile", value = o.optString(code == 6 ? "newEmail" : "newMobile");
			status = value.equals("") ? 0 : 1;
			for (JSONObject other : accounts.values()) {
				if (other != acc && other.getString(field).equalsIgnoreCase(value)) {
					status = 2;
				}
			}
			if (status == 1) {
				acc.put(field, value);
			}
		}
		c.send(seq, code, new JSONArray().put(new JSONObject().put(code == 5 ? "result" : "status", code == 5 ? String.valueOf(status) : (Object) status)), true);
	}

	/** 8 funds [tokenkey, userid, customercode], 9 positions [tokenkey, userid]: [102] when the trade session is over. */
	private static void trade(Conn c, int seq, int code, JSONArray a) throws JSONException {
		String token = a.isNull(0) ? "" : a.optString(0);
		seenTokens.add(token);
		JSONObject acc = accounts.get(a.isNull(1) ? "" : a.optString(1));
		if (token.equals("") || expiredTokens.contains(token) || acc == null) {
			c.send(seq, code, new JSONArray().put(102), true);
			return;
		}
		JSONArray funds = acc.getJSONArray("funds");
		JSONArray reply = new JSONArray().put(100);
		for (int i = 0; i < 26; i++) {
			reply.put(i < funds.length() ? funds.get(i) : i < 24 ? "0.00" : "");
		}
		if (code == 9) {
			reply = new JSONArray().put(100).put(new JSONArray().put(reply.get(1)).put(reply.get(10))).put(acc.getJSONArray("positions"));
		}
		c.send(seq, code, reply, true);
	}

	/** 16: [{registime, lastlogin, mobile (middle hidden), email, sort, usersort, customercode, jjname, thirdparty}]. */
	private static void userInfo(Conn c, int seq, String userid) throws JSONException {
		JSONObject acc = accounts.get(userid);
		JSONArray reply = new JSONArray();
		if (acc != null) {
			JSONObject info = new JSONObject();
			for (String k : new String[] { "registime", "lastlogin", "mobile", "email", "sort", "usersort", "customercode", "jjname", "thirdparty" }) {
				info.put(k, acc.getString(k));
			}
			String m = acc.getString("mobile");
			info.put("mobile", m.length() >= 8 ? m.substring(0, 3) + "*****" + m.substring(8) : m);
			reply.put(info);
		}
		c.send(seq, 16, reply, true);
	}

	/** 12: every pairing quote; 120: the asked codes whose turnover, compare or differ changed, with the book. */
	private static void quotes(Conn c, int seq, int code, JSONArray a) throws JSONException {
		JSONArray reply = new JSONArray();
		if (code == 12) {
			for (Product p : markets.get("products")) {
				if (!removed.contains("products:" + p.code())) {
					reply.put(p.quote(false));
				}
			}
		} else {
			for (int i = 0; i < a.length(); i++) {
				JSONObject asked = a.getJSONObject(i);
				Product p = findProduct("products", asked.optString("code"));
				if (p != null && !removed.contains("products:" + p.code())) {
					JSONObject q = p.quote(true);
					if (!same(asked.opt("turnover"), q.get("turnover")) || !same(asked.opt("compare"), q.get("compare"))
							|| !same(asked.opt("differ"), q.get("differ"))) {
						reply.put(q);
					}
				}
			}
		}
		c.send(seq, code, reply, true);
	}

	/**
	 * 201 [{code, lastDeal, id, needresponse}] → 2011 [quote], 2012 minute points, 2013 deals newest first;
	 * 205 [{code, needresponse, market, turnover, newprice, lastDeal}] → 203 minute points, 204 [guadan row].
	 * Without needresponse only what is new (points after lastDeal, deals after id, a changed row) is sent.
	 */
	private static void chart(Conn c, int seq, boolean pairing, JSONObject o) throws JSONException {
		Product p = findProduct(pairing ? "products" : "guadan", o.optString("code"));
		boolean need = o.optInt("needresponse") == 1;
		JSONArray minutes = p != null ? p.minutes(o.optInt("lastDeal"))
				: new JSONArray().put(now()).put(new JSONArray(sessions)).put(new JSONArray());
		boolean fresh = minutes.getJSONArray(2).length() > 0;
		List<Object[]> replies = new ArrayList<Object[]>();
		if (pairing && p != null && (need || fresh)) {
			replies.add(new Object[] { 2011, new JSONArray().put(p.quote(true)) });
		}
		if (need || fresh) {
			replies.add(new Object[] { pairing ? 2012 : 203, minutes });
		}
		if (!pairing && p != null && (need || !same(o.opt("turnover"), p.row.get("turnover")) || !same(o.opt("newprice"), p.row.get("newprice")))) {
			replies.add(new Object[] { 204, new JSONArray().put(p.row) });
		}
		if (pairing && p != null) {
			JSONArray deals = new JSONArray();
			for (int i = p.ticks.size() - 1; i >= 0 && deals.length() < 20 && p.ticks.get(i)[4] > o.optInt("id"); i--) {
				double[] t = p.ticks.get(i);
				deals.put(new JSONObject().put("id", String.valueOf((int) t[4])).put("dealprice", t[1])
						.put("dealnum", (int) t[2]).put("contracttime", (int) t[0]).put("code", p.code()));
			}
			if (need || deals.length() > 0) {
				replies.add(new Object[] { 2013, deals });
			}
		}
		for (int i = 0; i < replies.size(); i++) {
			c.send(seq, (Integer) replies.get(i)[0], replies.get(i)[1], i == replies.size() - 1);
		}
	}

	/** 301-304 all rows; 305-308 the asked rows that changed, or {key, "deleted"} when removed. */
	private static void tableRows(Conn c, int seq, int code, JSONArray asked) throws JSONException {
		String[] t = TABLES[(code - 301) % 4];
		JSONArray rows = data.getJSONArray(t[0]);
		JSONArray reply = new JSONArray();
		if (code <= 304) {
			for (int i = 0; i < rows.length(); i++) {
				if (!removed.contains(t[0] + ":" + rows.getJSONObject(i).getString(t[1]))) {
					reply.put(live(t[0], rows.getJSONObject(i)));
				}
			}
		} else {
			for (int i = 0; i < asked.length(); i++) {
				JSONObject q = asked.getJSONObject(i);
				String key = q.optString(t[1]);
				if (removed.contains(t[0] + ":" + key)) {
					reply.put(new JSONObject().put(t[1], key).put("deleted", "1"));
					continue;
				}
				JSONObject row;
				try {
					row = live(t[0], row(t[0], key));
				} catch (IllegalArgumentException e) {
					continue;
				}
				for (java.util.Iterator<String> it = q.keys(); it.hasNext();) {
					String k = it.next();
					if (!same(q.get(k), row.opt(k))) {
						reply.put(row);
						break;
					}
				}
			}
		}
		c.send(seq, code, reply, true);
	}

	/** A row as sent: auctions count their remaining seconds down from the server's start. */
	private static JSONObject live(String table, JSONObject row) throws JSONException {
		if (!table.equals("dyprice")) {
			return row;
		}
		JSONObject copy = new JSONObject(row.toString());
		return copy.put("remaining_time", Math.max(0, row.getInt("remaining_time") - (now() - startTime)));
	}

	/**
	 * 309: {"1".."6": rows} whose name or code holds the keyword; an empty body when none does.
	 * Rows (SearchEntity.loadFromServerData): 1 认购 [officeid, name, price, hasnumber], 2 挂单 and
	 * 3 配对 [code, name, newprice, change], 4 竞价 [aucid, name, price, end time], 5 邀约 [id, name,
	 * price, surnumber], 6 网购 [id, name, price, oldPrice, sell, discuss, promotion, returning, inventory, unit, bitmapUrl].
	 */
	private static void search(Conn c, int seq, String keyword) throws JSONException {
		String[] tables = { "rengou", "guadan", "products", "dyprice", "yaoyue", "shop" };
		String[] names = { "shortproductname", "shortproductname", "shortproductname", "name", "products", "name" };
		JSONObject reply = new JSONObject();
		for (int cat = 1; cat <= 6; cat++) {
			String table = tables[cat - 1];
			JSONArray rows = data.getJSONArray(table), found = new JSONArray();
			for (int i = 0; i < rows.length(); i++) {
				JSONObject r = live(table, rows.getJSONObject(i));
				String key = r.getString(keyOf(table)), name = r.getString(names[cat - 1]);
				if (removed.contains(table + ":" + key) || !(name + " " + key).toLowerCase().contains(keyword.toLowerCase())) {
					continue;
				}
				JSONArray row = new JSONArray();
				if (cat == 1) {
					row.put(r.getString("officeid")).put(name).put(r.getString("price")).put(r.getString("hasnumber"));
				} else if (cat == 2 || cat == 3) {
					double price = r.getDouble("newprice");
					row.put(key).put(name).put(String.format("%.2f", price)).put(String.format("%+.2f", price - r.getDouble("yesterday")));
				} else if (cat == 4) {
					row.put(r.getString("aucid")).put(name).put(r.getString("auc_due_price")).put(
							FORMAT.format(Instant.ofEpochSecond(now() + r.getInt("remaining_time"))));
				} else if (cat == 5) {
					row.put(r.getString("id")).put(name).put(r.getString("price")).put(r.getString("surnumber"));
				} else {
					for (String f : new String[] { "id", "name", "price", "oldPrice", "sell", "discuss", "promotion", "returning", "inventory", "unit" }) {
						row.put(r.get(f) instanceof Boolean ? (r.getBoolean(f) ? 1 : 0) : r.get(f));
					}
					row.put(url(r.getString("bitmapUrl")));
				}
				found.put(row);
			}
			if (found.length() > 0) {
				reply.put(String.valueOf(cat), found);
			}
		}
		c.send(seq, 309, reply.length() == 0 ? null : reply, true);
	}

	private static String keyOf(String table) {
		if (markets.containsKey(table)) {
			return markets.get(table).get(0).key;
		}
		for (String[] t : TABLES) {
			if (t[0].equals(table)) {
				return t[1];
			}
		}
		return "id";
	}

	/**
	 * 310 categories, 311 [{catid}] articles, 312 [{zxid}] one article's content. The article list shows its
	 * begintime as sent (InformationListAdapter), so 311 sends it as text; 312's is epoch seconds, which
	 * InformationActivity formats ("yyyy-MM-dd HH:mm:ss", the text 311 sends).
	 */
	private static void news(Conn c, int seq, int code, JSONObject o) throws JSONException {
		JSONArray cats = data.getJSONArray("news"), reply = new JSONArray();
		for (int i = 0; i < cats.length(); i++) {
			JSONObject cat = cats.getJSONObject(i);
			JSONArray articles = cat.getJSONArray("articles");
			if (code == 310) {
				reply.put(new JSONObject().put("catid", cat.getString("catid")).put("catname", cat.getString("catname"))
						.put("count", String.valueOf(articles.length())));
			}
			for (int j = 0; j < articles.length(); j++) {
				JSONObject n = articles.getJSONObject(j);
				if (code == 311 && cat.getString("catid").equals(o.optString("catid"))) {
					reply.put(new JSONObject().put("zxid", n.getString("zxid")).put("title", n.getString("title"))
							.put("begintime", FORMAT.format(Instant.ofEpochSecond(n.getLong("begintime")))).put("imgpath", url(n.getString("imgpath"))));
				} else if (code == 312 && n.getString("zxid").equals(o.optString("zxid"))) {
					reply.put(new JSONObject().put("content", n.getString("content")).put("source", n.getString("source"))
							.put("begintime", n.getString("begintime")));
				}
			}
		}
		c.send(seq, code, reply, true);
	}

	/** 902 [category 1 pairing | 2 guadan, sort 1 price | 2 rise, dir 1 up | 2 down, start, count] → [100, total, rows]. */
	private static void riseFall(Conn c, int seq, JSONArray a) throws JSONException {
		String market = a.getInt(0) == 2 ? "guadan" : "products";
		List<double[]> rows = new ArrayList<double[]>();
		List<Product> list = new ArrayList<Product>();
		for (Product p : markets.get(market)) {
			if (!removed.contains(market + ":" + p.code())) {
				double price = p.row.getDouble("newprice"), yesterday = p.row.getDouble("yesterday");
				rows.add(new double[] { list.size(), price, yesterday == 0 ? 0 : round2((price - yesterday) * 100 / yesterday) });
				list.add(p);
			}
		}
		final int by = a.getInt(1) == 1 ? 1 : 2, dir = a.getInt(2) == 1 ? 1 : -1;
		rows.sort(new Comparator<double[]>() {
			public int compare(double[] x, double[] y) {
				return dir * Double.compare(x[by], y[by]);
			}
		});
		JSONArray page = new JSONArray();
		for (int i = Math.max(0, a.getInt(3)); i < rows.size() && i < a.getInt(3) + a.getInt(4); i++) {
			Product p = list.get((int) rows.get(i)[0]);
			page.put(new JSONArray().put(p.code()).put(p.row.getString("shortproductname")).put(rows.get(i)[1]).put(rows.get(i)[2]));
		}
		c.send(seq, 902, new JSONArray().put(100).put(rows.size()).put(page), true);
	}

	/**
	 * 903 pairing / 904 guadan [ktype, code, begTime, count, 1|0] → [ktype, code, rows oldest first]:
	 * begTime 0 the newest count rows, count < 0 the -count rows before begTime, else count rows from begTime on.
	 * Row: [date (epoch s), open, high, low, close, volume].
	 */
	private static void kLine(Conn c, int seq, int code, JSONArray a) throws JSONException {
		int ktype = a.getInt(0), beg = a.getInt(2), count = a.getInt(3);
		Product p = findProduct(code == 904 ? "guadan" : "products", a.getString(1));
		List<double[]> all = p == null ? new ArrayList<double[]>() : p.kRows(ktype), picked = new ArrayList<double[]>();
		for (double[] r : all) {
			if (beg == 0 || (count < 0 ? r[0] < beg : r[0] >= beg)) {
				picked.add(r);
			}
		}
		int n = Math.abs(count);
		if (beg == 0 || count < 0) {
			picked = picked.subList(Math.max(0, picked.size() - n), picked.size());
		} else {
			picked = picked.subList(0, Math.min(n, picked.size()));
		}
		JSONArray rows = new JSONArray();
		for (double[] r : picked) {
			rows.put(new JSONArray().put((int) r[0]).put(r[1]).put(r[2]).put(r[3]).put(r[4]).put((int) r[5]));
		}
		c.send(seq, code, new JSONArray().put(ktype).put(a.getString(1)).put(rows), true);
	}
}
