/*
 * Stand-in for the shop server, which can't be had here. A small in-process HTTP server on
 * 127.0.0.1 port 80 that answers the app.php actions the app calls, from the goods, categories,
 * sales, seckill goods and posters in shop-data.json beside it (seckill times there are offsets
 * in ms from now), and keeps users, their addresses and their orders in memory. Every answer is
 * {"result": ...}; a refusal is {"result":{"error":"<reason>"}}. Picture URLs
 * (/pic/WxH/rrggbb.png) answer a PNG of that size in that one colour. The hosts the app names
 * reach it through stubs/hosts.
 */
package shopstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopServer {
	private static final int DEFAULT_COUNT = 20;
	private static final Pattern PIC = Pattern.compile("/pic/(\\d+)x(\\d+)/([0-9a-fA-F]{6})\\.png");

	private final JSONObject data;
	private final Map<String, JSONObject> goodsById = new LinkedHashMap<>();
	private final Map<String, String[]> users = new HashMap<>(); // username -> {password, code}
	private final Map<String, JSONArray> addresses = new HashMap<>(); // code -> addresses
	private final Map<String, List<JSONObject>> orders = new HashMap<>(); // code -> orders
	private final KeyPair signKey;
	private int nextId = 1;
	private HttpServer server;
	private ExecutorService executor;

	public ShopServer() throws Exception {
		try (InputStream in = ShopServer.class.getResourceAsStream("shop-data.json")) {
			data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		JSONArray goods = data.getJSONArray("goods");
		for (int i = 0; i < goods.length(); i++) {
			goodsById.put(goods.getJSONObject(i).getString("id"), goods.getJSONObject(i));
		}
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		signKey = generator.generateKeyPair();
	}

	public ShopServer start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		executor = Executors.newCachedThreadPool();
		server.setExecutor(executor);
		server.createContext("/", this::handle);
		server.start();
		return this;
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	/** The orders of the user with this code, newest first. */
	public synchronized List<JSONObject> orders(String code) {
		List<JSONObject> list = new ArrayList<>(orders.getOrDefault(code, new ArrayList<>()));
		Collections.reverse(list);
		return list;
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			Matcher pic = PIC.matcher(path);
			if (pic.matches()) {
				send(exchange, 200, "image/png", png(Integer.parseInt(pic.group(1)),
						Integer.parseInt(pic.group(2)), Integer.parseInt(pic.group(3), 16)));
			} else if (path.endsWith("/app.php")) {
				Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
				if ("POST".equals(exchange.getRequestMethod())) {
					params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(),
							StandardCharsets.UTF_8)));
				}
				Object result;
				try {
					synchronized (this) {
						result = answer(params.getOrDefault("action", ""), params);
					}
				} catch (JSONException | NumberFormatException e) {
					result = error("bad request: " + e.getMessage());
				}
				String body = new JSONObject().put("result", result).toString();
				send(exchange, 200, "application/json; charset=utf-8",
						body.getBytes(StandardCharsets.UTF_8));
			} else {
				send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private Object answer(String action, Map<String, String> p) throws Exception {
		switch (action) {
		case "info":
			return data.getJSONObject("info");
		case "poster":
			return data.getJSONArray("posters");
		case "index":
			return index();
		case "goodsType":
			return data.getJSONArray("categories");
		case "goodsList":
			return goodsList(p);
		case "saleList":
			return saleList();
		case "sale":
			return sale(p.get("id"));
		case "goods":
			JSONObject goods = goodsById.get(p.get("id"));
			return goods == null ? error("no such goods") : goods;
		case "seckillList":
			return page(seckillGoods(), p);
		case "register":
			return register(p.get("username"), p.get("password"));
		case "login":
			String[] user = users.get(p.get("username"));
			if (user == null || !user[0].equals(p.get("password"))) {
				return error("wrong username or password");
			}
			return new JSONObject().put("code", user[1]);
		case "addressList":
			return codeKnown(p) ? addresses.get(p.get("code")) : error("not logged in");
		case "submitOrder":
			return submitOrder(p);
		case "orderList":
			return codeKnown(p) ? page(orders(p.get("code")), p) : error("not logged in");
		case "order":
			for (JSONObject order : orders.getOrDefault(p.get("code"), new ArrayList<>())) {
				if (order.getString("id").equals(p.get("id"))) {
					return order;
				}
			}
			return error("no such order");
		case "alipayDataString":
			return payData(p);
		default:
			return error("unknown action");
		}
	}

	private JSONObject index() throws JSONException {
		List<JSONObject> all = new ArrayList<>(goodsById.values());
		List<JSONObject> sale = new ArrayList<>();
		JSONArray sales = data.getJSONArray("sales");
		for (int i = 0; i < sales.length(); i++) {
			sale.addAll(saleGoods(sales.getJSONObject(i)));
		}
		all.sort(Comparator.comparing((JSONObject g) -> g.optString("pubdate")).reversed());
		return new JSONObject().put("new", first(all, 6)).put("sell", first(bestSellers(null), 6))
				.put("sale", first(sale, 6)).put("seckill", first(seckillGoods(), 1));
	}

	private JSONObject goodsList(Map<String, String> p) throws JSONException {
		String query = p.get("query");
		String type = p.get("type_id");
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject goods : goodsById.values()) {
			if ((query == null || goods.getString("name").contains(query))
					&& (type == null || goods.getString("type_id").equals(type))) {
				found.add(goods);
			}
		}
		JSONObject result = page(found, p);
		if ("1".equals(p.get("need_sell"))) {
			result.put("sell", first(bestSellers(type), 6));
		}
		return result;
	}

	private List<JSONObject> bestSellers(String type) throws JSONException {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject goods : goodsById.values()) {
			if (type == null || goods.getString("type_id").equals(type)) {
				list.add(goods);
			}
		}
		list.sort(Comparator.comparingInt((JSONObject g) -> g.optInt("sold")).reversed());
		return list;
	}

	private JSONObject saleList() throws JSONException {
		JSONArray list = new JSONArray();
		JSONArray sales = data.getJSONArray("sales");
		for (int i = 0; i < sales.length(); i++) {
			list.put(saleHeader(sales.getJSONObject(i)));
		}
		return new JSONObject().put("list", list);
	}

	private Object sale(String id) throws JSONException {
		JSONArray sales = data.getJSONArray("sales");
		for (int i = 0; i < sales.length(); i++) {
			JSONObject sale = sales.getJSONObject(i);
			if (sale.getString("id").equals(id)) {
				return new JSONObject().put("sale", saleHeader(sale)).put("goods",
						new JSONObject().put("list", new JSONArray(saleGoods(sale))));
			}
		}
		return error("no such sale");
	}

	private static JSONObject saleHeader(JSONObject sale) throws JSONException {
		return new JSONObject().put("id", sale.get("id")).put("name", sale.get("name"))
				.put("pics", sale.get("pics"));
	}

	private List<JSONObject> saleGoods(JSONObject sale) throws JSONException {
		List<JSONObject> list = new ArrayList<>();
		JSONArray entries = sale.getJSONArray("goods");
		for (int i = 0; i < entries.length(); i++) {
			JSONObject entry = entries.getJSONObject(i);
			list.add(copy(goodsById.get(entry.getString("id"))).put("sale_price",
					entry.get("sale_price")).put("sale_explain", entry.get("sale_explain")));
		}
		return list;
	}

	private List<JSONObject> seckillGoods() throws JSONException {
		List<JSONObject> list = new ArrayList<>();
		JSONArray entries = data.getJSONArray("seckill");
		for (int i = 0; i < entries.length(); i++) {
			JSONObject entry = entries.getJSONObject(i);
			JSONObject goods = copy(goodsById.get(entry.getString("goods_id")));
			for (String key : new String[] { "seckill_price", "seckill_explain", "seckill_count",
					"seckill_discount" }) {
				goods.put(key, entry.get(key));
			}
			for (String key : new String[] { "seckill_start_time", "seckill_end_time" }) {
				goods.put(key, System.currentTimeMillis() + entry.getLong(key));
			}
			list.add(goods);
		}
		return list;
	}

	private Object register(String username, String password) throws JSONException {
		if (username == null || username.isEmpty() || password == null || password.isEmpty()) {
			return error("username and password are required");
		}
		if (users.containsKey(username)) {
			return error("username already taken");
		}
		String code = "u" + (nextId++) + "-" + Integer.toHexString(username.hashCode());
		users.put(username, new String[] { password, code });
		addresses.put(code, new JSONArray());
		orders.put(code, new ArrayList<>());
		return new JSONObject().put("code", code);
	}

	private boolean codeKnown(Map<String, String> p) {
		return addresses.containsKey(p.get("code"));
	}

	private Object submitOrder(Map<String, String> p) throws JSONException {
		String code = p.get("code");
		if (!addresses.containsKey(code)) {
			return error("not logged in");
		}
		JSONArray goods = new JSONArray(p.getOrDefault("goods", "[]"));
		if (goods.length() == 0) {
			return error("no goods");
		}
		JSONObject address = null;
		JSONArray saved = addresses.get(code);
		if (p.containsKey("receiving_info")) {
			JSONObject info = new JSONObject(p.get("receiving_info"));
			address = new JSONObject().put("id", String.valueOf(nextId++))
					.put("consignee", info.getString("consignee"))
					.put("Phone", info.getString("phone")).put("Address", info.getString("address"));
			saved.put(address);
		} else {
			for (int i = 0; i < saved.length(); i++) {
				if (saved.getJSONObject(i).getString("id").equals(p.get("receiving_id"))) {
					address = saved.getJSONObject(i);
				}
			}
			if (address == null) {
				return error("no such address");
			}
		}
		JSONArray goodsList = new JSONArray();
		for (int i = 0; i < goods.length(); i++) {
			JSONObject line = goods.getJSONObject(i);
			JSONObject item = goodsById.get(line.getString("goods_id"));
			if (item == null) {
				return error("no such goods");
			}
			goodsList.put(new JSONObject().put("goods_id", item.get("id"))
					.put("goods_name", item.get("name"))
					.put("goods_count", Integer.parseInt(line.getString("goods_count")))
					.put("price", line.getString("price")));
		}
		JSONObject order = new JSONObject()
				.put("id", new SimpleDateFormat("yyyyMMdd").format(new Date())
						+ String.format("%05d", nextId++))
				.put("price", p.getOrDefault("price", "0"))
				.put("invoice", p.getOrDefault("invoice", ""))
				.put("addtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()))
				.put("status", new JSONObject().put("code", "0").put("text", "立即付款"))
				.put("receiving_info", new JSONObject().put("consignee", address.get("consignee"))
						.put("Phone", address.get("Phone")).put("Address", address.get("Address")))
				.put("goodsList", goodsList);
		orders.get(code).add(order);
		return order;
	}

	private Object payData(Map<String, String> p) throws Exception {
		JSONObject order = null;
		for (List<JSONObject> list : orders.values()) {
			for (JSONObject o : list) {
				if (o.getString("id").equals(p.get("order_id"))) {
					order = o;
				}
			}
		}
		if (order == null) {
			return error("no such order");
		}
		String signData = "partner=\"shop\"&out_trade_no=\"" + order.getString("id")
				+ "\"&subject=\"" + p.getOrDefault("subject", "") + "\"&body=\""
				+ p.getOrDefault("body", "") + "\"&total_fee=\"" + order.getString("price") + "\"";
		Signature signer = Signature.getInstance("SHA1withRSA");
		signer.initSign(signKey.getPrivate());
		signer.update(signData.getBytes(StandardCharsets.UTF_8));
		return new JSONObject().put("signData", signData)
				.put("sign", Base64.getEncoder().encodeToString(signer.sign()));
	}

	private static JSONObject page(List<JSONObject> all, Map<String, String> p) throws JSONException {
		int count = p.containsKey("count") ? Integer.parseInt(p.get("count")) : DEFAULT_COUNT;
		int page = Math.max(1, p.containsKey("page") ? Integer.parseInt(p.get("page")) : 1);
		int from = Math.min(all.size(), (page - 1) * count);
		return new JSONObject().put("total", all.size())
				.put("list", new JSONArray(all.subList(from, Math.min(all.size(), from + count))));
	}

	private static JSONArray first(List<JSONObject> list, int n) {
		return new JSONArray(list.subList(0, Math.min(n, list.size())));
	}

	private static JSONObject copy(JSONObject o) throws JSONException {
		return new JSONObject(o.toString());
	}

	private static JSONObject error(String reason) throws JSONException {
		return new JSONObject().put("error", reason);
	}

	private static Map<String, String> parse(String query) {
		Map<String, String> map = new HashMap<>();
		if (query == null) {
			return map;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return map;
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body)
			throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** A PNG of the given size in one RGB colour. */
	static byte[] png(int width, int height, int rgb) throws IOException {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		try (DeflaterOutputStream deflate = new DeflaterOutputStream(raw)) {
			byte[] row = new byte[1 + 3 * width];
			for (int x = 0; x < width; x++) {
				row[1 + 3 * x] = (byte) (rgb >> 16);
				row[2 + 3 * x] = (byte) (rgb >> 8);
				row[3 + 3 * x] = (byte) rgb;
			}
			for (int y = 0; y < height; y++) {
				deflate.write(row);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		ByteArrayOutputStream header = new ByteArrayOutputStream();
		DataOutputStream h = new DataOutputStream(header);
		h.writeInt(width);
		h.writeInt(height);
		h.write(new byte[] { 8, 2, 0, 0, 0 });
		chunk(out, "IHDR", header.toByteArray());
		chunk(out, "IDAT", raw.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] body) throws IOException {
		DataOutputStream d = new DataOutputStream(out);
		byte[] name = type.getBytes(StandardCharsets.US_ASCII);
		d.writeInt(body.length);
		d.write(name);
		d.write(body);
		CRC32 crc = new CRC32();
		crc.update(name);
		crc.update(body);
		d.writeInt((int) crc.getValue());
	}
}
