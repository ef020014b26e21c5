/* Part of the backend stand-in (see StandIn): the interfaces of goods, shops, search, quick buy and group buys. */
package standin;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class ApiGoods {

	static void register(StandIn s) {
		// A goods item as the detail page reads it: its SKUs keyed "0".., the shop as userid, the
		// shop's city as the station it is sold from.
		s.api("sellinfo", r -> {
			JSONObject g = s.find("goods", "itemid", r.p("itemid"));
			JSONObject shop = g == null ? null : s.find("users", "userid", g.getString("shopid"));
			return g == null ? StandIn.code(1) : StandIn.ok(out(s, g).put("site_area_id", shop == null ? "" : shop.optString("cityid")));
		});
		s.api("shop_sellcount", r -> {
			JSONObject u = s.find("users", "userid", r.p("userid"));
			return u == null ? StandIn.code(1)
					: StandIn.ok(new JSONObject().put("shopname", u.optString("shopname")).put("star", u.optString("membergrade")));
		});
		// The shop's goods, best sellers first.
		s.api("shop_salesranking", r -> {
			List<JSONObject> mine = goods(s, g -> g.getString("shopid").equals(r.p("userid")));
			mine.sort(Comparator.comparingInt(g -> -g.optInt("soldamount")));
			JSONArray out = new JSONArray();
			for (JSONObject g : mine) out.put(out(s, g));
			return StandIn.ok(StandIn.page(out, 1, 10));
		});
		// The areas a station delivers to: the children of its area.
		s.api("sell_distribution", r -> {
			JSONArray out = new JSONArray();
			JSONArray all = s.list("areas");
			for (int i = 0; i < all.length(); i++) {
				if (all.getJSONObject(i).getString("parentid").equals(r.p("areaid"))) out.put(all.getJSONObject(i));
			}
			return StandIn.ok(out);
		});
		s.api("sellcommentcount", r -> StandIn.ok(new JSONObject().put("count", String.valueOf(comments(s, r.p("itemid")).size()))));
		// A product's comments, newest first, with the commenter's names.
		s.api("sellinfocommon", r -> {
			JSONArray out = new JSONArray();
			for (JSONObject c : comments(s, r.p("productid"))) {
				JSONObject u = s.find("users", "userid", c.getString("userid"));
				out.put(new JSONObject(c.toString()).put("truename", u == null ? "" : u.optString("truename"))
						.put("username", u == null ? "" : u.optString("username")));
			}
			return StandIn.ok(out);
		});
		// How many comments a product has of each score.
		s.api("sellinfocommonstar", r -> {
			int[] counts = new int[6];
			for (JSONObject c : comments(s, r.p("productid"))) counts[Math.max(0, Math.min(5, c.getInt("score")))]++;
			JSONArray out = new JSONArray();
			for (int score = 1; score <= 5; score++) {
				if (counts[score] > 0) out.put(new JSONObject().put("score", score).put("count", counts[score]));
			}
			return StandIn.ok(out);
		});
		// The description page; the key signs the item id.
		s.page("/ncpretapp/sellcontent", r -> {
			JSONObject g = s.find("goods", "itemid", r.p("itemid"));
			if (g == null || !md5(r.p("itemid") + "1YOUR_SIGN_SALT").equals(r.p("key"))) return null;
			return "<html><body><h3>" + g.getString("title") + "</h3><p>" + g.optString("content") + "</p><p>"
					+ g.optString("standard") + " " + g.optString("originarea") + "</p></body></html>";
		});
		s.api("sellchecksku", r -> {
			JSONObject g = s.find("goods", "itemid", r.p("itemid"));
			return g == null ? StandIn.code(1)
					: StandIn.ok(new JSONObject().put("count", skus(g).length()).put("itemid", g.getString("itemid")));
		});
		s.api("saveshoppingcart", r -> {
			String error = addToCart(s, r.p("userid"), r.p("flag"), r.p("productid"), r.p("skuid"), r.i("amount", 0), true);
			return error == null ? new JSONObject().put("code", "0") : StandIn.code(1).put("desc", error);
		});
		// All checked quick-buy rows at once: none is added unless all can be.
		s.api("batchaddcart", r -> {
			String[] ids = r.p("productids").split(","), skus = r.p("skuids").split(","), amounts = r.p("amounts").split(",");
			if (ids.length != skus.length || ids.length != amounts.length) return StandIn.code(1).put("desc", "参数错误");
			for (boolean add : new boolean[] { false, true }) {
				for (int i = 0; i < ids.length; i++) {
					int amount;
					try {
						amount = Integer.parseInt(amounts[i].trim());
					} catch (NumberFormatException e) {
						return StandIn.code(1).put("desc", "数量错误");
					}
					String error = addToCart(s, r.p("userid"), r.p("flag"), ids[i].trim(), skus[i].trim(), amount, add);
					if (error != null) return StandIn.code(1).put("desc", error);
				}
			}
			return new JSONObject().put("code", "0");
		});
		s.api("shoppingcartcount", r -> {
			int total = 0;
			JSONArray cart = s.list("cart");
			for (int i = 0; i < cart.length(); i++) if (mine(cart.getJSONObject(i), r.p("userid"), r.p("flag"))) total++;
			return StandIn.ok(new JSONObject().put("total", total));
		});
		// Goods on sale by keyword, shop, shop category and mall category, sorted and paged.
		s.api("sell_search", r -> {
			String title = r.p("title").trim(), shop = r.p("userid"), cata = r.p("cataids"), cat = r.p("sellcatids");
			List<JSONObject> found = goods(s, g -> g.getString("title").contains(title)
					&& (shop.isEmpty() || g.getString("shopid").equals(shop))
					&& (cata.isEmpty() || inShopCategory(s, g, cata)) && (cat.isEmpty() || inCategory(s, g.getInt("catid"), cat)));
			String[] order = r.p("orderby").split(" ");
			String field = order[0].toLowerCase();
			if (field.equals("soldamount") || field.equals("newprice") || field.equals("commentcount")) {
				Map<JSONObject, Double> key = new HashMap<>();
				for (JSONObject g : found) key.put(g, field.equals("soldamount") ? g.optDouble("soldamount")
						: field.equals("newprice") ? g.optDouble("price") : comments(s, g.getString("itemid")).size());
				Comparator<JSONObject> by = Comparator.comparingDouble(key::get);
				found.sort(order.length > 1 && order[1].equals("desc") ? by.reversed() : by);
			}
			JSONArray out = new JSONArray();
			for (JSONObject g : found) out.put(out(s, g));
			return StandIn.ok(StandIn.keyed(StandIn.page(out, r.i("page", 1), r.i("pageSize", 10))));
		});
		// Shops by name (all shops for an empty name), with whether the asking user favours each.
		s.api("shop_search", r -> {
			JSONArray out = new JSONArray();
			JSONArray users = s.list("users");
			for (int i = 0; i < users.length(); i++) {
				JSONObject u = users.getJSONObject(i);
				if (u.getInt("usertype") != 0 || !u.optString("shopname").contains(r.p("shopName").trim())) continue;
				if (!r.p("areaid").isEmpty() && !u.optString("areaid").equals(r.p("areaid"))) continue;
				out.put(shop(u).put("isfav", favorite(s, r.p("userid"), 2, u.getString("userid")) ? 1 : 0));
			}
			return StandIn.ok(StandIn.keyed(StandIn.page(out, r.i("page", 1), r.i("pageSize", 10))));
		});
		s.api("user_info", r -> {
			JSONObject u = s.find("users", "userid", r.p("userid"));
			return u == null ? StandIn.code(1) : StandIn.ok(shop(u));
		});
		s.api("shop_indexproduct", r -> {
			JSONArray out = new JSONArray();
			for (JSONObject g : goods(s, g -> g.getString("shopid").equals(r.p("userid")))) out.put(out(s, g));
			return StandIn.ok(StandIn.page(out, r.i("page", 1), r.i("pageSize", 12)));
		});
		// The goods the user has bought before (newest order first, once each), with the amount
		// bought last time and the stock (count_amount).
		s.api("quickbuy_goods", r -> {
			JSONArray out = new JSONArray();
			List<String> seen = new ArrayList<>();
			List<JSONObject> orders = new ArrayList<>();
			JSONArray all = s.list("orders");
			for (int i = 0; i < all.length(); i++) orders.add(all.getJSONObject(i));
			orders.sort(Comparator.comparing((JSONObject o) -> o.optString("addtime")).reversed());
			for (JSONObject o : orders) {
				if (!o.getString("buy_userid").equals(r.p("userid")) || o.getInt("status") == -1) continue;
				JSONArray lines = o.getJSONArray("goods");
				for (int j = 0; j < lines.length(); j++) {
					JSONObject line = lines.getJSONObject(j);
					JSONObject g = s.find("goods", "itemid", line.get("productid"));
					String key = line.get("productid") + "/" + line.optInt("sku_id");
					if (g == null || !onSale(g) || seen.contains(key)) continue;
					seen.add(key);
					JSONObject item = out(s, g).put("sku_id", line.optInt("sku_id")).put("amount", line.getInt("amount"))
							.put("count_amount", stock(g, line.optInt("sku_id")));
					JSONObject sku = sku(g, line.optInt("sku_id"));
					if (sku != null) item.put("price", sku.getDouble("price"));
					out.put(item);
				}
			}
			return new JSONObject().put("code", "0").put("totals", out.length())
					.put("data", StandIn.page(out, r.i("page", 1), r.i("pageSize", 10)));
		});
		// The same product (the same leaf category) from every shop that sells it.
		s.api("goods_parity", r -> {
			JSONObject item = s.find("goods", "itemid", r.p("itemid"));
			JSONArray out = new JSONArray();
			if (item != null) for (JSONObject g : goods(s, g -> g.getInt("catid") == item.getInt("catid"))) out.put(out(s, g));
			return StandIn.ok(out);
		});
		// Group buys of a station (other than actgoodsid when given), with their sales so far.
		s.api("groupbuy_list", r -> {
			JSONArray out = new JSONArray();
			JSONArray all = s.list("groupbuys");
			for (int i = 0; i < all.length(); i++) {
				JSONObject a = all.getJSONObject(i);
				if (a.getString("site_area_id").equals(r.p("site_area_id")) && !a.getString("actgoodsid").equals(r.p("actgoodsid"))) {
					out.put(groupBuy(s, a));
				}
			}
			return StandIn.ok(StandIn.page(out, r.i("page", 1), r.i("pageSize", 10)));
		});
		s.api("groupbuy_detail", r -> {
			JSONObject a = s.find("groupbuys", "actgoodsid", r.p("actgoodsid"));
			return a == null ? StandIn.code(1) : StandIn.ok(groupBuy(s, a));
		});
		// How many more the user may buy: the per-buyer limit less what their live orders hold.
		s.api("groupbuy_check_tuanamount", r -> {
			JSONObject a = s.find("groupbuys", "activityid", r.p("activityid"));
			if (a == null) return StandIn.code(1);
			int bought = 0;
			for (JSONObject o : groupBuyOrders(s, a)) {
				if (o.getString("buy_userid").equals(r.p("userid"))) bought += amount(o, a);
			}
			return StandIn.ok(new JSONObject().put("amount", Math.max(0, a.getInt("maxamount") - bought)));
		});
	}

	interface Test {
		boolean on(JSONObject g) throws Exception;
	}

	/** The goods on sale that pass the test, in their stored order. */
	static List<JSONObject> goods(StandIn s, Test t) throws Exception {
		List<JSONObject> out = new ArrayList<>();
		JSONArray all = s.list("goods");
		for (int i = 0; i < all.length(); i++) {
			if (onSale(all.getJSONObject(i)) && t.on(all.getJSONObject(i))) out.add(all.getJSONObject(i));
		}
		return out;
	}

	/** Status 5 (deleted) and 9 (off sale) take goods out of lists. */
	static boolean onSale(JSONObject g) {
		int status = g.optInt("status", 1);
		return status != 5 && status != 9;
	}

	static JSONArray skus(JSONObject g) {
		JSONArray a = g.optJSONArray("skus");
		return a == null ? new JSONArray() : a;
	}

	static JSONObject sku(JSONObject g, int skuId) throws Exception {
		JSONArray a = skus(g);
		for (int i = 0; i < a.length(); i++) if (a.getJSONObject(i).getInt("sku_id") == skuId) return a.getJSONObject(i);
		return null;
	}

	static int stock(JSONObject g, int skuId) throws Exception {
		JSONObject sku = sku(g, skuId);
		return sku != null ? sku.getInt("quantity") : g.getInt("amount");
	}

	/** A goods item as the app reads it: SKUs keyed "0".., the shop's name, the shown price. */
	static JSONObject out(StandIn s, JSONObject g) throws Exception {
		JSONObject o = new JSONObject(g.toString());
		o.remove("skus");
		o.remove("cataids");
		if (skus(g).length() > 0) o.put("sku", StandIn.keyed(skus(g)));
		JSONObject shop = s.find("users", "userid", g.getString("shopid"));
		return o.put("userid", g.getString("shopid")).put("company", shop == null ? "" : shop.optString("shopname"))
				.put("newprice", g.getDouble("price"));
	}

	/** A seller's shop as the shop screens read it. */
	static JSONObject shop(JSONObject u) throws Exception {
		JSONObject o = new JSONObject();
		for (String f : new String[] { "userid", "username", "shopname", "membergrade", "brand", "thumb", "mobile" }) o.put(f, u.opt(f));
		return o;
	}

	/** Whether the mall category catid is the wanted one or lies under it. */
	static boolean inCategory(StandIn s, int catid, String wanted) throws Exception {
		for (JSONObject c = s.find("categories", "catid", catid); c != null; c = s.find("categories", "catid", c.get("parentid"))) {
			if (c.getString("catid").equals(wanted)) return true;
		}
		return false;
	}

	/** Whether the goods is in the shop category or one of its children. */
	static boolean inShopCategory(StandIn s, JSONObject g, String cataid) throws Exception {
		JSONArray in = g.optJSONArray("cataids");
		for (int i = 0; in != null && i < in.length(); i++) {
			JSONObject c = s.find("shopcats", "cataid", in.get(i));
			if (in.getString(i).equals(cataid) || (c != null && c.getString("parentid").equals(cataid))) return true;
		}
		return false;
	}

	static boolean favorite(StandIn s, String userid, int type, String target) throws Exception {
		JSONArray favs = s.list("favorites");
		for (int i = 0; i < favs.length(); i++) {
			JSONObject f = favs.getJSONObject(i);
			if (f.getString("userid").equals(userid) && f.getInt("favoriteType") == type && f.getString("targetid").equals(target)) return true;
		}
		return false;
	}

	static List<JSONObject> comments(StandIn s, String productid) throws Exception {
		List<JSONObject> out = new ArrayList<>();
		JSONArray all = s.list("comments");
		for (int i = all.length() - 1; i >= 0; i--) {
			if (all.getJSONObject(i).getString("productid").equals(productid)) out.add(all.getJSONObject(i));
		}
		return out;
	}

	/** A cart row of the user (flag "0": userid) or of the guest (flag "1": App.loginid). */
	static boolean mine(JSONObject row, String user, String flag) throws Exception {
		return "1".equals(flag) ? row.getString("userid").equals("0") && row.getString("loginid").equals(user)
				: row.getString("userid").equals(user);
	}

	/**
	 * Checks an amount of a goods item (and SKU) for the cart and, when add is set, puts it there,
	 * onto the row that holds it already if there is one. Returns what is wrong, or null.
	 */
	static String addToCart(StandIn s, String user, String flag, String itemid, String skuid, int amount, boolean add)
			throws Exception {
		JSONObject g = s.find("goods", "itemid", itemid);
		if (g == null || !onSale(g)) return "商品已下架";
		JSONObject u = "1".equals(flag) ? null : s.find("users", "userid", user);
		if ("1".equals(flag) ? user.isEmpty() : u == null) return "请先登录";
		if (u != null && u.getInt("usertype") == 0) return "卖家账号不能购买商品";
		int sku = skuid.isEmpty() ? 0 : Integer.parseInt(skuid);
		if (sku == 0 ? skus(g).length() > 0 : sku(g, sku) == null) return "请选择商品规格";
		if (amount < Math.max(1, g.optInt("minamount", 1))) return "购买数量不能少于最小起订量";
		JSONObject row = null;
		JSONArray cart = s.list("cart");
		for (int i = 0; i < cart.length(); i++) {
			JSONObject c = cart.getJSONObject(i);
			if (mine(c, user, flag) && c.getString("itemid").equals(itemid) && c.getInt("sku_id") == sku) row = c;
		}
		int total = amount + (row == null ? 0 : row.getInt("amount"));
		if (total > stock(g, sku)) return "库存不足";
		if (!add) return null;
		if (row != null) {
			row.put("amount", total);
		} else {
			cart.put(new JSONObject().put("cartid", s.nextId("cart", "cartid")).put("userid", "1".equals(flag) ? "0" : user)
					.put("loginid", "1".equals(flag) ? user : "").put("itemid", g.getInt("itemid")).put("sku_id", sku)
					.put("amount", amount).put("checked", 1));
		}
		return null;
	}

	/** The live (not cancelled) orders of a group buy. */
	static List<JSONObject> groupBuyOrders(StandIn s, JSONObject a) throws Exception {
		List<JSONObject> out = new ArrayList<>();
		JSONArray orders = s.list("orders");
		for (int i = 0; i < orders.length(); i++) {
			JSONObject o = orders.getJSONObject(i);
			if (o.optString("groupbuy_id").equals(a.getString("activityid")) && o.getInt("status") != -1) out.add(o);
		}
		return out;
	}

	/** How many of the group buy's goods an order holds. */
	static int amount(JSONObject order, JSONObject a) throws Exception {
		int n = 0;
		JSONArray lines = order.getJSONArray("goods");
		for (int j = 0; j < lines.length(); j++) {
			if (lines.getJSONObject(j).getString("productid").equals(a.getString("goodsid"))) n += lines.getJSONObject(j).getInt("amount");
		}
		return n;
	}

	/** A group buy as the app reads it, with the time now, its sales and its goods' comments. */
	static JSONObject groupBuy(StandIn s, JSONObject a) throws Exception {
		JSONObject o = new JSONObject(a.toString());
		int sold = 0;
		List<JSONObject> orders = groupBuyOrders(s, a);
		for (JSONObject order : orders) sold += amount(order, a);
		JSONObject shop = s.find("users", "userid", a.getString("shopid"));
		String now = StandIn.now();
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long left = (f.parse(now.compareTo(a.getString("starttime")) < 0 ? a.getString("starttime") : a.getString("endtime")).getTime()
				- f.parse(now).getTime()) / 1000;
		return o.put("userid", a.getString("shopid")).put("shopname", shop == null ? "" : shop.optString("shopname"))
				.put("nowtime", now).put("amount", sold).put("order_count", orders.size())
				.put("commentcount", comments(s, a.getString("goodsid")).size()).put("shengyutime", Math.max(0, left))
				.put("privatecompany", "0");
	}

	static String md5(String text) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) sb.append(String.format("%02x", b));
		return sb.toString();
	}
}
