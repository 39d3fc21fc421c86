// ShopService: a small working stand-in for the shop's web service, which can't be had: the SOAP service
// (POST /WebService.asmx, namespace http://tempuri.org/), the plain HTTP addresses getCity.ashx, getWork.ashx and
// phoneYZ.ashx, the version file with its download, and placeholder images for every image URL in the data.
// Pure JDK 17, one file: java stubs/shopservice/ShopService.java [port]   (127.0.0.1, port 8088 by default).
// Its state is loaded from seed.json beside this file and kept in memory for the life of the process; every answer
// is computed from it. The SMS gateway is not rebuilt: verification codes are printed ("verification PHONE CODE").
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.*;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.*;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.stream.Collectors;
import java.util.zip.*;
import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.*;

import static java.nio.charset.StandardCharsets.UTF_8;

@SuppressWarnings({ "unchecked", "rawtypes" })
public class ShopService {
	static Map<String, Object> seed;
	static List<Map<String, Object>> goods, classes, areas, shops, customers, addresses, cart, orders;
	static Map<String, String> codes = new HashMap<>(); // phone -> last verification code
	static String base;
	static Map<Object, Long> lastIds = new IdentityHashMap<>(); // list -> last id given, so ids are not reused after a delete

	public static void main(String[] a) throws Exception {
		System.setProperty("java.awt.headless", "true");
		int port = a.length > 0 ? Integer.parseInt(a[0]) : 8088;
		base = "http://127.0.0.1:" + port + "/";
		Path p = Path.of("stubs/shopservice/seed.json");
		if (!Files.exists(p)) p = Path.of("seed.json");
		seed = (Map) urls(parse(Files.readString(p, UTF_8)));
		goods = list("goods"); classes = list("classes"); areas = list("areas"); shops = list("shops");
		customers = list("customers"); addresses = list("addresses"); cart = list("cart"); orders = list("orders");
		for (Object[] e : new Object[][] { { customers, "id" }, { addresses, "id" }, { cart, "id" }, { orders, "OrderID" } })
			lastIds.put(e[0], ((List<Map<String, Object>>) e[0]).stream().mapToLong(m -> L(m.get((String) e[1]))).max().orElse(0));
		HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		s.createContext("/", ShopService::handle); // no executor: one request at a time, so the state needs no locks
		s.start();
		System.out.println("ShopService listening on " + base + " (seed " + p + ")");
	}

	static List<Map<String, Object>> list(String k) { return (List) seed.get(k); }

	// seed image paths ("img/x.png") become URLs on this service
	static Object urls(Object o) {
		if (o instanceof String && ((String) o).startsWith("img/")) return base + o;
		if (o instanceof Map) ((Map<String, Object>) o).replaceAll((k, v) -> urls(v));
		if (o instanceof List) ((List<Object>) o).replaceAll(ShopService::urls);
		return o;
	}

	static void handle(HttpExchange x) throws IOException {
		String path = x.getRequestURI().getPath();
		try {
			byte[] in = x.getRequestBody().readAllBytes();
			Map<String, Object> v = (Map) seed.get("version");
			System.out.println(x.getRequestMethod() + " " + x.getRequestURI());
			if (path.equalsIgnoreCase("/WebService.asmx")) soap(x, in);
			else if (path.equals("/getCity.ashx")) { // five characters, the object, one character: doPostData strips them
				List<Object> r = new ArrayList<>();
				for (Map<String, Object> c : areas) if (L(c.get("ParentID")) != 0 && parent(areas, "ID", L(c.get("ParentID"))) == 0) r.add(obj("area", c.get("AreaName")));
				send(x, 200, "text/plain; charset=utf-8", ("data(" + json(obj("rows", r)) + ")").getBytes(UTF_8));
			} else if (path.equals("/getWork.ashx")) {
				List<Object> r = shops.stream().map(sh -> sh.get("TradeName")).distinct().map(t -> obj("industry", t)).collect(Collectors.toList());
				send(x, 200, "text/plain; charset=utf-8", ("data(" + json(obj("rows", r)) + ")").getBytes(UTF_8));
			} else if (path.equals("/phoneYZ.ashx")) {
				String phone = "";
				for (String kv : new String(in, UTF_8).split("&")) if (kv.startsWith("phone=")) phone = URLDecoder.decode(kv.substring(6), UTF_8).trim();
				if (phoneOk(phone)) { verification(phone, String.format("%06d", new Random().nextInt(1000000))); send(x, 200, "text/plain", "ok".getBytes()); }
				else send(x, 400, "text/plain", "bad phone".getBytes());
			} else if (path.equals("/version.json"))
				send(x, 200, "application/json; charset=utf-8", json(obj("versionCode", v.get("versionCode"), "apkUrl", base + v.get("apk"))).getBytes(UTF_8));
			else if (path.equals("/" + v.get("apk"))) {
				ByteArrayOutputStream o = new ByteArrayOutputStream();
				try (ZipOutputStream z = new ZipOutputStream(o)) {
					z.putNextEntry(new ZipEntry("README.txt"));
					z.write(("stand-in download, versionCode " + v.get("versionCode") + "\n").getBytes(UTF_8));
				}
				send(x, 200, "application/vnd.android.package-archive", o.toByteArray());
			} else if (path.startsWith("/img/") && path.endsWith(".png")) send(x, 200, "image/png", png(path.substring(5, path.length() - 4)));
			else send(x, 404, "text/plain", "not found".getBytes());
		} catch (Exception e) {
			e.printStackTrace();
			send(x, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(UTF_8));
		}
	}

	static void send(HttpExchange x, int code, String type, byte[] b) throws IOException {
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		try (OutputStream o = x.getResponseBody()) { o.write(b); }
	}

	static void soap(HttpExchange x, byte[] in) throws IOException {
		String body;
		int code = 200;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			Node b = f.newDocumentBuilder().parse(new ByteArrayInputStream(in)).getElementsByTagNameNS("*", "Body").item(0);
			Node m = b == null ? null : b.getFirstChild();
			while (m != null && !(m instanceof Element)) m = m.getNextSibling();
			if (m == null) throw new IllegalArgumentException("no method in the SOAP body");
			Map<String, String> p = new HashMap<>();
			for (Node n = m.getFirstChild(); n != null; n = n.getNextSibling()) if (n instanceof Element) p.put(n.getLocalName(), n.getTextContent().trim());
			String name = m.getLocalName();
			System.out.println("  " + name + " " + p);
			Object r = call(name, p);
			body = "<" + name + "Response xmlns=\"http://tempuri.org/\"><" + name + "Result>" + esc(r instanceof String ? (String) r : json(r))
					+ "</" + name + "Result></" + name + "Response>";
		} catch (Exception e) {
			code = 500;
			body = "<soap:Fault><faultcode>soap:" + (e instanceof IllegalArgumentException || e instanceof org.xml.sax.SAXException ? "Client" : "Server")
					+ "</faultcode><faultstring>" + esc(String.valueOf(e.getMessage())) + "</faultstring></soap:Fault>";
		}
		send(x, code, "text/xml; charset=utf-8", ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
				+ body + "</soap:Body></soap:Envelope>").getBytes(UTF_8));
	}

	static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); }

	/** One SOAP method: a List (rows) or Boolean is sent as JSON text, a String as it is. */
	static Object call(String m, Map<String, String> p) {
		Map<String, Object> c, a, o;
		List<Object> r = new ArrayList<>();
		switch (m) {
		case "GetIndexGoods": // A0001 carousel, 00001 recommended
			String sys = s(p, "SysCode");
			for (Map<String, Object> e : (List<Map<String, Object>>) ((Map) seed.get("index")).getOrDefault(sys, List.of()))
				if ((c = find(goods, "ID", L(e.get("GoodsID")))) != null)
					r.add("A0001".equals(sys) ? obj("ImgUrl", e.get("ImgUrl"), "GoodsName", c.get("GoodsName"), "GoodsID", c.get("ID")) : obj("ImgUrl", e.get("ImgUrl"), "GoodsID", c.get("ID")));
			return r;
		case "QueryGoodsPage": {
			String q = s(p, "Query");
			long cl = n(p, "Class", 0), st = n(p, "Stor", 2);
			List<Map<String, Object>> l = new ArrayList<>();
			for (Map<String, Object> g : goods)
				if (g.get("GoodsName").toString().contains(q) && (cl == 0 || L(g.get("Class")) == cl || parent(classes, "id", L(g.get("Class"))) == cl)) l.add(g);
			String k = st <= 2 ? "ID" : st <= 4 ? "Point" : "ShopQty"; // odd ascending, even descending
			Comparator<Map<String, Object>> cmp = Comparator.comparingDouble(g -> D(g.get(k)));
			l.sort(st % 2 == 1 ? cmp : cmp.reversed());
			return page(l, p, "ID", "GoodsName", "Point", "Gold", "Postage", "ShopQty", "RetGold", "GoodsImg");
		}
		case "GetGoodsClass":
			for (Map<String, Object> e : classes) if (L(e.get("ParentID")) == n(p, "ParentID", 0)) r.add(pick(e, "id", "ClassName"));
			return r;
		case "GetGoodsDesc":
			if ((c = find(goods, "ID", n(p, "GoodsID", 0))) != null) r.add(pick(c, "ID", "GoodsName", "GoodsImg", "Point", "Gold", "Postage", "ShopQty", "GoodsDesc"));
			return r;
		case "UserLogin":
			for (Map<String, Object> e : customers)
				if (e.get("Phone").equals(s(p, "UserPhone")) && e.get("Pass").equals(s(p, "Pass"))) return List.of(pick(e, "id", "CustName", "Phone", "userFace", "CustNum"));
			return "\u624b\u673a\u53f7\u6216\u5bc6\u7801\u9519\u8bef"; // 手机号或密码错误
		case "TestCustomer":
			return customer(s(p, "Phone")) != null;
		case "SendVerification":
			if (!phoneOk(s(p, "Phone"))) return false;
			verification(s(p, "Phone"), s(p, "Verification"));
			return true;
		case "CreateCustomer": { // false means created (AddUserSecond reads it so)
			String ph = s(p, "UserPhone");
			if (customer(ph) != null || !phoneOk(ph) || s(p, "Pass").isEmpty()) return true;
			long id = nextId(customers);
			c = obj("id", id, "CustName", ph, "Phone", ph, "Pass", s(p, "Pass"), "userFace", "", "CustNum", String.format("C%04d", id));
			c.putAll((Map) seed.get("newCustomer"));
			customers.add(c);
			return false;
		}
		case "ChangePassword":
			if ((c = customer(s(p, "UserPhone"))) == null || s(p, "Pass").isEmpty()) return false;
			c.put("Pass", s(p, "Pass"));
			return true;
		case "GetCustomerInfo":
			if ((c = find(customers, "id", n(p, "UserID", 0))) != null) r.add(pick(c, "id", "CustName", "Phone", "userFace", "CustNum", "Integral", "gold", "Post"));
			return r;
		case "AddShopCart": {
			long u = n(p, "UserID", 0), g = n(p, "GoodsID", 0), q = n(p, "Qty", 1);
			if (find(customers, "id", u) == null || find(goods, "ID", g) == null || q < 1) return false;
			for (Map<String, Object> e : cart)
				if (L(e.get("UserID")) == u && L(e.get("GoodsID")) == g) { e.put("Qty", L(e.get("Qty")) + q); return true; }
			cart.add(obj("id", nextId(cart), "UserID", u, "GoodsID", g, "Qty", q, "Item1_ID", s(p, "Item1_ID"), "ItemName", s(p, "ItemName")));
			return true;
		}
		case "GetShopCart":
			for (Map<String, Object> e : cart)
				if (L(e.get("UserID")) == n(p, "UserID", 0) && (c = find(goods, "ID", L(e.get("GoodsID")))) != null)
					r.add(obj("id", e.get("id"), "GoodsID", c.get("ID"), "GoodsName", c.get("GoodsName"), "ChinaSku", e.get("ItemName"), "Qty", e.get("Qty"), "Point", c.get("Point"),
							"Gold", c.get("Gold"), "Postage", c.get("Postage"), "RetGold", c.get("RetGold"), "GoodsImg", c.get("GoodsImg")));
			return r;
		case "UpShopCartQty":
			if ((c = find(cart, "id", n(p, "CartID", 0))) == null || n(p, "Qty", 0) < 1) return false;
			c.put("Qty", n(p, "Qty", 0));
			return true;
		case "RemoveShopCart":
			return cart.remove(find(cart, "id", n(p, "ShopCartID", 0)));
		case "OrderHead": { // the totals come from the cart rows, not from the amounts the app sends
			long u = n(p, "CustID", 0);
			a = find(addresses, "id", n(p, "Consignee", 0));
			List<Map<String, Object>> rows = new ArrayList<>();
			for (Object e : (List) parse(s(p, "GoodsDetailed")))
				if ((c = find(cart, "id", L(((Map) e).get("ID")))) != null && L(c.get("UserID")) == u && !rows.contains(c)) rows.add(c);
			if (a == null || L(a.get("UserID")) != u || rows.isEmpty()) return List.of(obj("id", 0));
			long id = nextId(orders);
			for (Map<String, Object> e : rows) r.add(obj("GoodsID", e.get("GoodsID"), "GoodsNumber", e.get("Qty")));
			orders.add(obj("OrderID", id, "UserID", u, "OrderStatus", 0L, "OrderTime", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")),
					"OrderContactPeople", a.get("Consignee"), "OrderContact", a.get("Phone"), "OrderAddress", "" + a.get("Province") + a.get("City") + a.get("District") + a.get("address"), "lines", r));
			cart.removeAll(rows);
			return List.of(obj("id", id));
		}
		case "QueryUserOrder": { // one row per order line, newest order first
			List<Map<String, Object>> l = new ArrayList<>();
			for (Map<String, Object> e : orders) if (L(e.get("UserID")) == n(p, "UserID", 0)) l.add(e);
			l.sort(Comparator.comparingLong(e -> -L(e.get("OrderID"))));
			for (Map<String, Object> e : l) {
				double[] t = totals(e);
				for (Map<String, Object> li : (List<Map<String, Object>>) e.get("lines")) {
					Map<String, Object> g = find(goods, "ID", L(li.get("GoodsID")));
					r.add(obj("OrderID", e.get("OrderID"), "OrderStatus", e.get("OrderStatus"), "OrderAmount", t[0], "OrderGold", t[1], "OrderRetGold", t[2], "OrderFreightPrice", t[3],
							"OrderTime", e.get("OrderTime"), "OrderContactPeople", e.get("OrderContactPeople"), "OrderContact", e.get("OrderContact"), "OrderAddress", e.get("OrderAddress"),
							"GOODSName", g.get("GoodsName"), "GoodsImg", g.get("GoodsImg"), "GoodsNumber", li.get("GoodsNumber"), "GoodsPrice", g.get("Point"), "Gold", g.get("Gold")));
				}
			}
			return r;
		}
		case "CancelOrder": // unpaid -> cancelled
			return status(n(p, "OrderID", 0), 0, 0, -2);
		case "ConfirmOrder": // shipped -> done
			return status(n(p, "OrderID", 0), 2, 5, 7);
		case "ShipOrder": // the shop's side, which the app has no call for; only the tests call it: paid -> shipped
			return status(n(p, "OrderID", 0), 1, 1, 3);
		case "PayOrder": { // OrderID is [{ID:n},...]; points and gold must reach, postage goes down to no less than 0
			if ((c = find(customers, "id", n(p, "UserID", 0))) == null) return false;
			List<Map<String, Object>> l = new ArrayList<>();
			for (Object e : (List) parse(s(p, "OrderID")))
				if ((o = find(orders, "OrderID", L(((Map) e).get("ID")))) != null && L(o.get("UserID")) == L(c.get("id")) && L(o.get("OrderStatus")) == 0 && !l.contains(o)) l.add(o);
			double[] t = new double[4];
			for (Map<String, Object> e : l) { double[] x = totals(e); for (int i = 0; i < 4; i++) t[i] += x[i]; }
			if (l.isEmpty() || D(c.get("Integral")) + 1e-9 < t[0] || D(c.get("gold")) + 1e-9 < t[1]) return false;
			c.put("Integral", D(c.get("Integral")) - t[0]);
			c.put("gold", D(c.get("gold")) - t[1]);
			c.put("Post", Math.max(0, D(c.get("Post")) - t[3]));
			for (Map<String, Object> e : l) e.put("OrderStatus", 1L);
			return true;
		}
		case "GetReceivingAddress":
			for (Map<String, Object> e : addresses)
				if (L(e.get("UserID")) == n(p, "UserID", 0))
					r.add(pick(e, "id", "UserID", "Provinceid", "Cityid", "Districtid", "Province", "City", "District", "address", "ZipCode", "Consignee", "Phone", "IsDefault"));
			return r;
		case "AddReceivingAddress":
			if (find(customers, "id", n(p, "UserID", 0)) == null) return false;
			addresses.add(address(obj("id", nextId(addresses)), p));
			return true;
		case "UpdateReceivingAddress":
			if ((a = find(addresses, "id", n(p, "ID", 0))) == null || L(a.get("UserID")) != n(p, "UserID", 0)) return false;
			address(a, p);
			return true;
		case "DelReceivingAddress":
			return addresses.remove(find(addresses, "id", n(p, "ReceAddressID", 0)));
		case "GetArea":
			for (Map<String, Object> e : areas) if (L(e.get("ParentID")) == n(p, "ParentID", 0)) r.add(pick(e, "ID", "AreaName"));
			return r;
		case "GetShopHead":
			return page(shops, p, "ShopID", "ShopName", "ShopAddress", "ShopImg", "TradeName");
		case "GetShopHeadArea": { // shops in that area or below it
			List<Map<String, Object>> l = new ArrayList<>();
			long area = n(p, "AreaID", 0);
			for (Map<String, Object> e : shops)
				for (long i = L(e.get("AreaID")); i != 0; i = parent(areas, "ID", i)) if (i == area) { l.add(e); break; }
			return page(l, p, "ShopID", "ShopName", "ShopAddress", "ShopImg", "TradeName");
		}
		case "GetShopDetail":
			if ((c = find(shops, "ShopID", n(p, "ShopID", 0))) != null) r.add(pick(c, "ShopID", "ShopName", "ShopAddress", "ShopImg", "TradeName", "ShopInfo"));
			return r;
		default:
			throw new IllegalArgumentException("unknown method " + m);
		}
	}

	static Map<String, Object> address(Map<String, Object> a, Map<String, String> p) {
		long u = n(p, "UserID", 0), def = n(p, "IsDefault", 0);
		if (def == 1) for (Map<String, Object> e : addresses) if (L(e.get("UserID")) == u) e.put("IsDefault", 0L); // one default per user
		a.putAll(obj("UserID", u, "Provinceid", n(p, "ProvinceID", 0), "Cityid", n(p, "CityID", 0), "Districtid", n(p, "DistrictID", 0), "Province", s(p, "Province"),
				"City", s(p, "City"), "District", s(p, "District"), "address", s(p, "address"), "ZipCode", s(p, "ZipCode"), "Consignee", s(p, "Consignee"), "Phone", s(p, "Phone"), "IsDefault", def));
		return a;
	}

	static boolean status(long id, long from, long to, long now) {
		Map<String, Object> o = find(orders, "OrderID", id);
		if (o == null || L(o.get("OrderStatus")) < from || L(o.get("OrderStatus")) > to) return false;
		o.put("OrderStatus", now);
		return true;
	}

	/** points, gold, returned gold and postage of an order, from its lines */
	static double[] totals(Map<String, Object> o) {
		double[] t = new double[4];
		for (Map<String, Object> li : (List<Map<String, Object>>) o.get("lines")) {
			Map<String, Object> g = find(goods, "ID", L(li.get("GoodsID")));
			double q = D(li.get("GoodsNumber"));
			t[0] += q * D(g.get("Point")); t[1] += q * D(g.get("Gold")); t[2] += q * D(g.get("RetGold")); t[3] += q * D(g.get("Postage"));
		}
		return t;
	}

	static void verification(String phone, String code) {
		codes.put(phone, code);
		System.out.println("verification " + phone + " " + code);
	}

	static boolean phoneOk(String s) { return s.matches("1\\d{10}"); }

	static Map<String, Object> customer(String phone) {
		for (Map<String, Object> e : customers) if (e.get("Phone").equals(phone)) return e;
		return null;
	}

	static Map<String, Object> find(List<Map<String, Object>> l, String k, long id) {
		for (Map<String, Object> e : l) if (L(e.get(k)) == id) return e;
		return null;
	}

	static long parent(List<Map<String, Object>> l, String k, long id) {
		Map<String, Object> e = find(l, k, id);
		return e == null ? 0 : L(e.get("ParentID"));
	}

	static long nextId(List<Map<String, Object>> l) { return lastIds.merge(l, 1L, Long::sum); }

	static List<Object> page(List<Map<String, Object>> l, Map<String, String> p, String... ks) {
		int q = (int) Math.max(1, n(p, "PageQty", 10)), from = (int) Math.max(0, (n(p, "Pageindex", 1) - 1) * q);
		List<Object> r = new ArrayList<>();
		for (int i = from; i < Math.min(l.size(), from + q); i++) r.add(pick(l.get(i), ks));
		return r;
	}

	static Map<String, Object> pick(Map<String, Object> m, String... ks) {
		Map<String, Object> r = new LinkedHashMap<>();
		for (String k : ks) r.put(k, m.get(k));
		return r;
	}

	static Map<String, Object> obj(Object... kv) {
		Map<String, Object> r = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
		return r;
	}

	static String s(Map<String, String> p, String k) { return p.getOrDefault(k, ""); }

	/** a whole-number parameter; empty gives def, anything else not a number is a bad request */
	static long n(Map<String, String> p, String k, long def) { return s(p, k).isEmpty() ? def : Long.parseLong(s(p, k)); }

	static long L(Object o) { return o instanceof Number ? ((Number) o).longValue() : Long.parseLong(String.valueOf(o).trim()); }

	static double D(Object o) { return o instanceof Number ? ((Number) o).doubleValue() : Double.parseDouble(String.valueOf(o).trim()); }

	/** placeholder PNG: one solid shape on a plain ground, colour and shape taken from the name */
	static byte[] png(String name) throws IOException {
		int h = name.hashCode() * 0x9E3779B1;
		BufferedImage im = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = im.createGraphics();
		g.setColor(new Color(0xF4F4F4));
		g.fillRect(0, 0, 120, 120);
		g.setColor(Color.getHSBColor((h >>> 24) / 256f, .65f, .85f));
		switch ((h >>> 8) % 3) {
		case 0: g.fillOval(20, 20, 80, 80); break;
		case 1: g.fillRect(24, 24, 72, 72); break;
		default: g.fillRoundRect(14, 30, 92, 60, 24, 24);
		}
		g.dispose();
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		ImageIO.write(im, "png", o);
		return o.toByteArray();
	}

	static String json(Object o) {
		if (o == null) return "null";
		if (o instanceof String) {
			StringBuilder b = new StringBuilder("\"");
			for (char c : ((String) o).toCharArray()) b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
			return b.append('"').toString();
		}
		if (o instanceof Map) return ((Map<?, ?>) o).entrySet().stream().map(e -> json(String.valueOf(e.getKey())) + ":" + json(e.getValue())).collect(Collectors.joining(",", "{", "}"));
		if (o instanceof Collection) return ((Collection<?>) o).stream().map(ShopService::json).collect(Collectors.joining(",", "[", "]"));
		if (o instanceof Double) return BigDecimal.valueOf((Double) o).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
		return o.toString();
	}

	/** minimal JSON reader; also takes bare words, so the app's [{ID:5},{ID:8}] reads as expected */
	static Object parse(String s) {
		int[] i = { 0 };
		Object v = value(s, i);
		if (!s.substring(i[0]).isBlank()) throw new IllegalArgumentException("bad JSON at " + i[0]);
		return v;
	}

	static char peek(String s, int[] i) {
		while (i[0] < s.length() && Character.isWhitespace(s.charAt(i[0]))) i[0]++;
		if (i[0] >= s.length()) throw new IllegalArgumentException("bad JSON: early end");
		return s.charAt(i[0]);
	}

	static void end(String s, int[] i, char c) {
		if (peek(s, i) != c) throw new IllegalArgumentException("bad JSON at " + i[0]);
		i[0]++;
	}

	static Object value(String s, int[] i) {
		char c = peek(s, i);
		if (c == '{') {
			Map<String, Object> m = new LinkedHashMap<>();
			i[0]++;
			if (peek(s, i) == '}') { i[0]++; return m; }
			for (;;) {
				String k = String.valueOf(value(s, i));
				end(s, i, ':');
				m.put(k, value(s, i));
				if (peek(s, i) != ',') { end(s, i, '}'); return m; }
				i[0]++;
			}
		}
		if (c == '[') {
			List<Object> l = new ArrayList<>();
			i[0]++;
			if (peek(s, i) == ']') { i[0]++; return l; }
			for (;;) {
				l.add(value(s, i));
				if (peek(s, i) != ',') { end(s, i, ']'); return l; }
				i[0]++;
			}
		}
		if (c == '"') {
			StringBuilder b = new StringBuilder();
			for (char d; (d = s.charAt(++i[0])) != '"';) {
				if (d == '\\') {
					d = s.charAt(++i[0]);
					if (d == 'u') { d = (char) Integer.parseInt(s.substring(i[0] + 1, i[0] + 5), 16); i[0] += 4; }
					else d = d == 'n' ? '\n' : d == 't' ? '\t' : d == 'r' ? '\r' : d == 'b' ? '\b' : d == 'f' ? '\f' : d;
				}
				b.append(d);
			}
			i[0]++;
			return b.toString();
		}
		int j = i[0];
		while (i[0] < s.length() && ",:{}[]\"".indexOf(s.charAt(i[0])) < 0 && !Character.isWhitespace(s.charAt(i[0]))) i[0]++;
		String w = s.substring(j, i[0]);
		if (w.isEmpty()) throw new IllegalArgumentException("bad JSON at " + j);
		if (w.equals("true") || w.equals("false")) return Boolean.valueOf(w);
		if (w.equals("null")) return null;
		if (w.matches("-?\\d+")) return Long.valueOf(w);
		return w.matches("-?\\d+(\\.\\d+)?([eE][-+]?\\d+)?") ? (Object) Double.valueOf(w) : w;
	}
}
