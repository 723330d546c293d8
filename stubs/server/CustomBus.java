// Part of the stand-in server (see StubServer): the custom-bus service of IP_CUSTOMBUS (accounts
// with SMS codes, custom and temporary lines, purchases, chartered buses and their orders) and the
// pages the app opens in its WebView. Users, codes and orders live as long as the server runs; the
// SMS codes, which an SMS service would send, are printed on the console.
package server;

import static server.StubServer.json;
import static server.StubServer.obj;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Serves the custom-bus endpoints from one JSON object of fixed data (the arrays customLines,
 * tempLines and charterBuses) and from state kept in memory. register maps each path under
 * /interface/ to a handler, which reads the request's parameters and returns JSON text or, for the
 * pages, an HTML document. Accounts are keyed by phone number and numbered from 1 in the order
 * they register. sms stores a six-digit code for each number, and codeUsed uses that code up once,
 * within 100 s. Purchases, charter orders and the riders who joined a line are added to
 * thread-safe collections; the fixed lists are only read, through find.
 */
class CustomBus {
	/**
	 * One account: sex is 1 only when the form sent "1", and 0 otherwise; id comes from the
	 * account count at registration.
	 */
	static class User {
		int id, sex;
		String telphone, password, realName, cardNo;
	}

	final JsonObject data;
	final Map<String, User> users = new ConcurrentHashMap<String, User>(); // by telphone
	/**
	 * Each value is a pair of texts: the code, and the expiry time in epoch milliseconds, which
	 * codeUsed parses back with Long.parseLong.
	 */
	final Map<String, String[]> smsCodes = new ConcurrentHashMap<String, String[]>(); // by telphone: code, expiry
	/**
	 * Each order map holds id, userId (an int), lineOpenId, date and status; id is the list size
	 * plus 1 at the time it is added.
	 */
	final List<Map<String, Object>> orders = new CopyOnWriteArrayList<Map<String, Object>>();
	final List<Map<String, Object>> groupOrders = new CopyOnWriteArrayList<Map<String, Object>>();
	final Map<String, List<Integer>> joined = new ConcurrentHashMap<String, List<Integer>>(); // riders by lineId
	final Random random = new Random();

	CustomBus(JsonObject data) {
		this.data = data;
	}

	/**
	 * Fills the route table with one lambda per path; each lambda gets the parsed request and
	 * returns the whole response body as a string.
	 */
	void register(Map<String, StubServer.Api> r) {
		String i = "/interface/";
		// false selects the registration code: sms then refuses numbers that are already known.
		r.put(i + "login!smsyzm.php", q -> sms(q, false));
		r.put(i + "login!retrieveSysYzm.php", q -> sms(q, true));
		r.put(i + "login!register.php", q -> {
			String tel = q.get("telphone");
			// The number must be "1" followed by ten digits, so 13800000000 passes while
			// 23800000000 or a ten-digit number is refused, and the password must be non-empty.
			if (!tel.matches("1\\d{10}") || q.get("passWord").isEmpty()) {
				return state(false, "手机号或密码不正确");
			}
			// codeUsed removes the code when it matches, so the code is spent even if the
			// duplicate check below then refuses the number.
			if (!codeUsed(q)) {
				return state(false, "验证码错误!");
			}
			User u = new User();
			u.telphone = tel;
			u.password = q.get("passWord");
			u.realName = q.get("realName");
			u.cardNo = q.get("cardNo");
			u.sex = "1".equals(q.get("sex")) ? 1 : 0;
			// The check and the put happen under one lock, so two registrations of the same number
			// cannot both succeed. Accounts are never removed, so size() + 1 gives distinct ids:
			// the first account gets 1, the second gets 2.
			synchronized (users) {
				if (users.containsKey(tel)) {
					return state(false, "该手机号已注册");
				}
				u.id = users.size() + 1;
				users.put(tel, u);
			}
			return state(true, "注册成功");
		});
		r.put(i + "login!login.php", q -> {
			// The login name is the phone number, the key of users; the id goes back as text.
			User u = users.get(q.get("username"));
			if (u == null || !u.password.equals(q.get("password"))) {
				return state(false, "用户名或密码错误");
			}
			return json(obj("state", true, "message", "登录成功", "userId", "" + u.id));
		});
		r.put(i + "login!retrievePassword.php", q -> {
			User u = users.get(q.get("telphone"));
			if (u == null || q.get("password").isEmpty()) {
				return state(false, "该手机号未注册");
			}
			if (!codeUsed(q)) {
				return state(false, "验证码错误!");
			}
			u.password = q.get("password");
			return state(true, "密码已重置");
		});
		r.put(i + "login!updatePassword.php", q -> {
			// The id is matched by its decimal text, by a scan of every account.
			User u = user(q.get("id"));
			if (u == null || !u.password.equals(q.get("password"))) {
				return state(false, "原密码错误");
			}
			if (q.get("newPassword").isEmpty()) {
				return state(false, "新密码不能为空");
			}
			u.password = q.get("newPassword");
			return state(true, "密码修改成功");
		});
		r.put(i + "login!queryCustomer.php", q -> {
			User u = user(q.get("id"));
			return u == null ? "{}" : json(obj("realName", u.realName, "cardNo", u.cardNo, "telphone", u.telphone,
					"sex", u.sex));
		});
		r.put(i + "login!editCustomer.php", q -> {
			User u = user(q.get("id"));
			if (u == null) {
				return state(false, "用户不存在");
			}
			// The phone number is the map key, so it must equal the stored one; only the name,
			// card number and sex change.
			if (!q.get("telphone").equals(u.telphone)) {
				return state(false, "手机号不能修改");
			}
			u.realName = q.get("realName");
			u.cardNo = q.get("cardNo");
			u.sex = "1".equals(q.get("sex")) ? 1 : 0;
			return state(true, "修改成功");
		});
		// custom and temporary lines
		r.put(i + "shuttleBus!queryYkOpenLine.php", q -> json(customLines("1", q.get("manageType"), "")));
		// Gives a two-element array: the opened lines first and the recruiting lines second, each
		// filtered by the searched address.
		r.put(i + "shuttleBus!search.php", q -> json(new Object[] { customLines("1", "", q.get("address")),
				customLines("0", "", q.get("address")) }));
		// a custom line's detail (LineDetail); ids is the opened line's lineOpenId
		r.put(i + "shuttleBus!lxDetailList.php", q -> {
			JsonObject o = find("customLines", "lineId", q.get("lineId"));
			if (o == null) {
				return "{}";
			}
			// The departure time is sent both as goTime and as onTime. expectTime is that time
			// plus the line's minutes, passed to Transit.hhmm in seconds (hence the factor 60).
			String go = text(o, "startTime");
			return json(obj("ids", o.get("lineOpenId"), "startAddress", o.get("startAddress"), "endAddress",
					o.get("endAddress"), "startDate", o.get("startDate"), "goTime", go, "upSite", o.get("startAddress"),
					"onTime", go, "downSite", o.get("endAddress"), "expectTime",
					Transit.hhmm((Transit.minutes(go) + o.get("minutes").getAsInt()) * 60), "singlePrice", o.get("price")));
		});
		// joining a recruiting line (lineId, id = uid): the line opens once enough riders joined
		r.put(i + "shuttleBus!queryYKTopenLine.php", q -> {
			JsonObject o = find("customLines", "lineId", q.get("lineId"));
			User u = user(q.get("id"));
			// Only lines whose status is "0" (recruiting) can be joined, and only by a known
			// account.
			if (o == null || u == null || !"0".equals(text(o, "status"))) {
				return state(false, "该线路不在招募中");
			}
			// computeIfAbsent creates each line's rider list once. A second join by the same id is
			// refused, so the count grows by one per account: after the third rider joins, the
			// message says 3 people have joined.
			List<Integer> riders = joined.computeIfAbsent(q.get("lineId"), k -> new CopyOnWriteArrayList<Integer>());
			if (riders.contains(u.id)) {
				return state(false, "您已参与该线路");
			}
			riders.add(u.id);
			return state(true, "参与成功，已有" + riders.size() + "人参与，满" + text(o, "needed") + "人开通");
		});
		// the user's purchases (W2), a page
		r.put(i + "shuttleBus!toMobileOrder.php", q -> {
			StringBuilder list = new StringBuilder();
			for (Map<String, Object> o : orders) {
				// userId is stored as an int, so it is compared as text with the id parameter.
				if (("" + o.get("userId")).equals(q.get("id"))) {
					JsonObject line = find("customLines", "lineOpenId", "" + o.get("lineOpenId"));
					list.append("订单号 ").append(o.get("id")).append(": ").append(text(line, "startAddress")).append(" → ")
							.append(text(line, "endAddress")).append(" ").append(o.get("date")).append("<br>");
				}
			}
			// An account with no orders gets the "暂无订单" text instead of an empty list.
			return page("我的订单", list.length() == 0 ? "暂无订单" : list.toString());
		});
		r.put(i + "shuttleBus!lineTempQuery.php", q -> {
			List<Object> list = new ArrayList<Object>();
			// Each temporary line is cut down to the five fields of the list view; the detail text
			// is kept for queryLineTempById.
			for (JsonElement e : data.getAsJsonArray("tempLines")) {
				JsonObject o = e.getAsJsonObject();
				list.add(obj("id", o.get("id"), "startTime", o.get("startTime"), "price", o.get("price"),
						"startAddress", o.get("startAddress"), "endAddress", o.get("endAddress")));
			}
			return json(list);
		});
		r.put(i + "shuttleBus!queryLineTempById.php", q -> {
			JsonObject o = find("tempLines", "id", q.get("id"));
			return o == null ? page("线路详情", "没有该线路") : page("线路详情", text(o, "startAddress") + " → "
					+ text(o, "endAddress") + "<br>发车时间: " + text(o, "startTime") + "<br>票价: " + text(o, "price")
					+ "元<br>" + text(o, "detail"));
		});
		// purchase page of an opened custom line; its form posts back here
		r.put(i + "linePay!toMobile.php", q -> {
			// Both the opened line (by lineOpenId) and the account (by id) must exist before
			// either form is shown.
			JsonObject line = find("customLines", "lineOpenId", q.get("lineOpenId"));
			User u = user(q.get("id"));
			if (line == null || u == null) {
				return page("购买", "请先登录并选择线路");
			}
			String what = text(line, "startAddress") + " → " + text(line, "endAddress") + " " + text(line, "startTime");
			// A GET shows the confirmation form, and its POST back to this path adds the order.
			// The new order's id is the list size plus 1, so the size right after add() is the
			// number shown.
			if (q.post) {
				orders.add(obj("id", orders.size() + 1, "userId", u.id, "lineOpenId", q.get("lineOpenId"), "date",
						new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()), "status", 0));
				return page("购买", "购买成功，订单号 " + orders.size() + "<br>" + what);
			}
			// The hidden fields carry lineOpenId and the account id, so the POST finds the same
			// line and user again.
			return page("购买", what + "<br>车号: " + text(line, "busNum") + "<br>票价: " + text(line, "price")
					+ "元<br>乘客: " + u.telphone + "<form method=\"post\"><input type=\"hidden\" name=\"lineOpenId\" value=\""
					+ q.get("lineOpenId") + "\"><input type=\"hidden\" name=\"id\" value=\"" + u.id
					+ "\"><button>确认购买</button></form>");
		});
		// chartered buses and their orders
		r.put(i + "charteredBus!getCharteredBus.php", q -> {
			List<Object> list = new ArrayList<Object>();
			// Each bus is cut down to the list fields; its images are served by getImgPathById.
			for (JsonElement e : data.getAsJsonArray("charterBuses")) {
				JsonObject o = e.getAsJsonObject();
				list.add(obj("id", o.get("id"), "busname", o.get("busname"), "brand", o.get("brand"), "buspc",
						o.get("buspc"), "face", o.get("face")));
			}
			return json(list);
		});
		r.put(i + "charteredBus!getImgPathById.php", q -> {
			JsonObject bus = find("charterBuses", "id", q.get("id"));
			// Returns the bus's images element unchanged, or an empty JSON array for an unknown
			// id.
			return bus == null ? "[]" : json(bus.get("images"));
		});
		// params: carTypeId (the bus's id), userName, startDate, endDate, comName, linkMan, linkTel, otherNeed
		r.put(i + "charteredBus!addGrouporder.php", q -> {
			// userName is the phone number, the key of users, not the account id.
			User u = users.get(q.get("userName"));
			JsonObject bus = find("charterBuses", "id", q.get("carTypeId"));
			if (u == null || bus == null || q.get("startDate").isEmpty() || q.get("linkTel").isEmpty()) {
				return state(false, "请填写完整的包车信息");
			}
			// The id is stored as text so that groupOrder can compare it with the request's id
			// string. The bus's name, brand, capacity and face are copied in, and status starts at
			// 0 with an empty acceptance and evaluation.
			groupOrders.add(obj("id", "" + (groupOrders.size() + 1), "userName", u.telphone, "carTypeId", q.get("carTypeId"),
					"addTime", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()), "startDate",
					q.get("startDate"), "endDate", q.get("endDate"), "busName", text(bus, "busname"), "brand",
					text(bus, "brand"), "busPc", text(bus, "buspc"), "face", text(bus, "face"), "comName",
					q.get("comName"), "linkMan", q.get("linkMan"), "linkTel", q.get("linkTel"), "otherNeed",
					q.get("otherNeed"), "status", 0, "acceptance", "", "evaluation", ""));
			return state(true, "提交成功");
		});
		r.put(i + "charteredBus!getGrouporderOrder.php", q -> {
			List<Object> list = new ArrayList<Object>();
			for (Map<String, Object> o : groupOrders) {
				// An account's orders are the ones whose userName (the phone number) matches.
				if (o.get("userName").equals(q.get("userName"))) {
					list.add(obj("id", o.get("id"), "carTypeId", o.get("carTypeId"), "addTime", o.get("addTime"),
							"busName", o.get("busName"), "busPc", o.get("busPc"), "status", o.get("status"), "face",
							o.get("face")));
				}
			}
			return json(list);
		});
		r.put(i + "charteredBus!getGrouporderOrderInfo.php", q -> {
			// Sends the whole stored order map, including the contact fields and the evaluation.
			Map<String, Object> o = groupOrder(q.get("id"));
			return o == null ? "{}" : json(o);
		});
		// evaluation page of a charter order; its form posts back here
		r.put(i + "charteredBus!toGroupOrderEvaluate.php", q -> {
			Map<String, Object> o = groupOrder(q.get("id"));
			if (o == null) {
				return page("包车评价", "没有该订单");
			}
			// Only a POST with a non-empty evaluation replaces the stored one; a GET just shows
			// the current value and the form.
			if (q.post && !q.get("evaluation").isEmpty()) {
				o.put("evaluation", q.get("evaluation"));
			}
			return page("包车评价", o.get("busName") + " " + o.get("startDate") + "<br>评价: " + o.get("evaluation")
					+ "<form method=\"post\"><input type=\"hidden\" name=\"id\" value=\"" + o.get("id")
					+ "\"><textarea name=\"evaluation\"></textarea><button>提交评价</button></form>");
		});
	}

	/** A code for a registration (the number must be new) or a password reset (it must be known). */
	String sms(StubServer.Req q, boolean reset) {
		// Answers with the format error, or the registered or unknown state, before any code is
		// made; an accepted request replaces any earlier code for that number.
		String tel = q.get("telphone");
		if (!tel.matches("1\\d{10}")) {
			return state(false, "手机号码格式不正确");
		}
		// Registration (reset false) needs an unknown number and a reset needs a known one. For
		// example, reset false with a number already in users gives true != false, so the request
		// is refused with "已注册".
		if (reset != users.containsKey(tel)) {
			return state(false, reset ? "该手机号未注册" : "该手机号已注册");
		}
		// The code is padded to six digits: a draw of 4217 gives "004217".
		String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
		// The expiry is 100000 ms, that is 100 s, after the code is sent.
		smsCodes.put(tel, new String[] { code, "" + (System.currentTimeMillis() + 100000) });
		System.out.println("stand-in server: SMS code for " + tel + ": " + code);
		return json(obj("state", "true", "message", "验证码已发送"));
	}

	/** Whether yzm is the code last sent to telphone, within its 100 s (the app's countdown); it then serves no more. */
	boolean codeUsed(StubServer.Req q) {
		// remove(key, sent) succeeds only while this exact pair is still stored. Of two concurrent
		// uses of one code only one passes, and a newer code sent in the meantime is not removed.
		// An expired or wrong code stays stored until it is replaced.
		String[] sent = smsCodes.get(q.get("telphone"));
		return sent != null && sent[0].equals(q.get("yzm")) && System.currentTimeMillis() < Long.parseLong(sent[1])
				&& smsCodes.remove(q.get("telphone"), sent);
	}

	/** Lines of a status ("1" opened, "0" recruiting), optionally of a manage type, whose start or end holds the text. */
	List<Object> customLines(String status, String manageType, String address) {
		List<Object> list = new ArrayList<Object>();
		for (JsonElement e : data.getAsJsonArray("customLines")) {
			JsonObject o = e.getAsJsonObject();
			// status must match exactly; an empty manageType skips its test, and the address must
			// occur in the start or the end address.
			if (text(o, "status").equals(status) && (manageType.isEmpty() || text(o, "manageType").equals(manageType))
					&& (text(o, "startAddress").contains(address) || text(o, "endAddress").contains(address))) {
				list.add(o);
			}
		}
		return list;
	}

	User user(String id) {
		for (User u : users.values()) {
			if (("" + u.id).equals(id)) {
				return u;
			}
		}
		return null;
	}

	/**
	 * ids were stored as strings, so equals matches the request's text; an unknown id, or a null
	 * one, gives null.
	 */
	Map<String, Object> groupOrder(String id) {
		for (Map<String, Object> o : groupOrders) {
			if (o.get("id").equals(id)) {
				return o;
			}
		}
		return null;
	}

	/**
	 * Returns the first entry whose key text equals value. Because text gives "" for a missing
	 * key, an empty value matches the first entry that lacks the key.
	 */
	JsonObject find(String list, String key, String value) {
		for (JsonElement e : data.getAsJsonArray(list)) {
			if (text(e.getAsJsonObject(), key).equals(value)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/**
	 * A missing key or a JSON null both read as "", so callers can compare and concatenate without
	 * null checks.
	 */
	static String text(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	/**
	 * state sends "true" or "false" as text, unlike login, which sends a JSON boolean.
	 */
	static String state(boolean ok, String message) {
		return json(obj("state", "" + ok, "message", message));
	}

	/**
	 * The title appears as both the document title and the heading; body is inserted as HTML, so
	 * callers pass <br> tags and forms in it.
	 */
	static String page(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
				+ title + "</h3><p>" + body + "</p></body></html>";
	}
}
