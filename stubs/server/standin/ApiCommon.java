/* Part of the backend stand-in (see StandIn): the interfaces that screens of several jobs call. */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

class ApiCommon {

	static void register(StandIn s) {
		// The fee and limit settings asked for by type.
		s.api("batch_commonParams", r -> {
			JSONArray out = new JSONArray();
			for (String type : r.p("paramtypes").split(",")) {
				JSONObject p = s.find("params", "paratype", type);
				if (p != null) out.put(p);
			}
			return StandIn.ok(out);
		});
		s.api("common_params", r -> {
			JSONObject p = s.find("params", "paratype", r.p("paramtype"));
			return p == null ? StandIn.code(1) : StandIn.ok(p);
		});
		// The user's counters: goods to comment on, favourite goods, star coins.
		s.api("user_countinfo", r -> {
			JSONObject u = s.find("users", "userid", r.p("userid"));
			if (u == null) return StandIn.code(1);
			int toComment = 0, favorites = 0;
			JSONArray orders = s.list("orders");
			for (int i = 0; i < orders.length(); i++) {
				JSONObject o = orders.getJSONObject(i);
				if (!o.getString("buy_userid").equals(r.p("userid")) || o.getInt("status") != 4) continue;
				JSONArray goods = o.getJSONArray("goods");
				for (int j = 0; j < goods.length(); j++) if (goods.getJSONObject(j).getInt("optionstatus2") == 0) toComment++;
			}
			JSONArray favs = s.list("favorites");
			for (int i = 0; i < favs.length(); i++) {
				JSONObject f = favs.getJSONObject(i);
				if (f.getString("userid").equals(r.p("userid")) && f.getInt("favoriteType") == 0) favorites++;
			}
			return StandIn.ok(new JSONObject().put("sellcount", String.valueOf(toComment))
					.put("favoritecount", String.valueOf(favorites))
					.put("sccount", String.format("%.2f", u.optDouble("starcoin", 0))).put("wipay", u.optInt("wipay")));
		});
		// The child areas of an area, in their order.
		s.api("common_arealist", r -> {
			JSONArray out = new JSONArray();
			JSONArray all = s.list("areas");
			for (int i = 0; i < all.length(); i++) {
				JSONObject a = all.getJSONObject(i);
				if (a.getString("parentid").equals(r.p("parentid"))) {
					out.put(new JSONObject().put("areaid", a.getString("areaid")).put("areaname", a.getString("areaname")));
				}
			}
			return StandIn.ok(out);
		});
		// Pickup points and community delivery points of a street.
		s.api("shop_sincethelift", r -> StandIn.ok(points(s, "sincelift", r.p("areaid"))));
		s.api("common_findRegionalList", r -> StandIn.ok(points(s, "regional", r.p("areaid"))));
		// The mall's categories under a parent, each with its own children in list.
		s.api("sell_category", r -> {
			JSONArray out = new JSONArray();
			JSONArray all = s.list("categories");
			for (int i = 0; i < all.length(); i++) {
				JSONObject c = all.getJSONObject(i);
				if (!c.getString("parentid").equals(r.p("parentid"))) continue;
				JSONArray children = new JSONArray();
				for (int j = 0; j < all.length(); j++) {
					if (all.getJSONObject(j).getInt("parentid") == c.getInt("catid")) children.put(all.getJSONObject(j));
				}
				out.put(new JSONObject(c.toString()).put("list", children));
			}
			return StandIn.ok(out);
		});
		// A shop's own categories; with itemid, mark says which of them hold that goods item.
		s.api("shop_catalog", r -> {
			JSONObject item = s.find("goods", "itemid", r.p("itemid"));
			String shop = item != null ? item.getString("shopid") : r.p("userid");
			JSONArray out = new JSONArray();
			JSONArray all = s.list("shopcats");
			for (int i = 0; i < all.length(); i++) {
				JSONObject c = all.getJSONObject(i);
				if (!c.getString("shopid").equals(shop)) continue;
				boolean marked = false;
				JSONArray in = item == null ? new JSONArray() : item.optJSONArray("cataids");
				for (int j = 0; in != null && j < in.length(); j++) marked |= in.getInt(j) == c.getInt("cataid");
				out.put(new JSONObject(c.toString()).put("mark", marked ? 1 : 0));
			}
			return StandIn.ok(out);
		});
		// The buyer's goods lines of orders in a status (the app's "to comment" tab asks for 4).
		s.api("userorders", r -> StandIn.ok(orderLines(s, "buy_userid", r.p("buy_userid"), r.i("status", 4),
				r.i("page", 1), r.i("pageSize", 10))));
		s.api("shop_receivelist", r -> StandIn.ok(orderLines(s, "sell_userid", r.p("sell_userid"), r.i("status", 2),
				r.i("page", 1), r.i("pageSize", 10))));
		// A store's comments, by its owner's userid; status "0" not replied yet, "1" replied.
		s.api("we_shop_commentlist", r -> {
			JSONArray mine = new JSONArray();
			JSONArray all = s.list("storecomments");
			for (int i = all.length() - 1; i >= 0; i--) {
				JSONObject c = all.getJSONObject(i);
				boolean replied = !c.optString("reply").isEmpty();
				if (!c.getString("ownerid").equals(r.p("weshopid"))
						|| (r.p("status").equals("0") && replied) || (r.p("status").equals("1") && !replied)) continue;
				JSONObject u = s.find("users", "userid", c.getString("userid"));
				String name = u == null ? "" : u.getString("username");
				mine.put(new JSONObject(c.toString()).put("truename", u == null ? "" : u.optString("truename"))
						.put("username", name.length() > 7 ? name.substring(0, 3) + "****" + name.substring(name.length() - 4) : name));
			}
			return StandIn.ok(StandIn.page(mine, r.i("page", 1), r.i("pageSize", 10)));
		});
		s.api("we_shop_commentreply", r -> {
			JSONObject c = s.find("storecomments", "commentid", r.p("commentid"));
			if (c == null || r.p("reply").trim().isEmpty()) return StandIn.code(1);
			if (r.p("reply").contains("<")) return StandIn.code(606);
			c.put("reply", r.p("reply")).put("replytime", StandIn.now());
			return StandIn.code(0);
		});
		s.api("user_modifythumb", r -> {
			JSONObject u = s.find("users", "userid", r.p("userid"));
			if (u == null || r.p("thumb").isEmpty()) return StandIn.code(1);
			u.put("thumb", r.p("thumb"));
			return StandIn.code(0);
		});
		// Favourites a goods item (favoriteType 0) or a shop (2) once; 5 when it is there already.
		s.api("savefavorite", r -> {
			JSONArray favs = s.list("favorites");
			for (int i = 0; i < favs.length(); i++) {
				JSONObject f = favs.getJSONObject(i);
				if (f.getString("userid").equals(r.p("userid")) && f.getString("favoriteType").equals(r.p("favoriteType"))
						&& f.getString("targetid").equals(r.p("objectid"))) return StandIn.code(5);
			}
			if (r.p("objectid").isEmpty() || s.find("users", "userid", r.p("userid")) == null) return StandIn.code(-1);
			favs.put(new JSONObject().put("favid", s.nextId("favorites", "favid")).put("userid", r.p("userid"))
					.put("favoriteType", r.i("favoriteType", 0)).put("targetid", r.p("objectid"))
					.put("addtime", StandIn.now()));
			return StandIn.code(0);
		});
	}

	/**
	 * One row per goods line of the orders of a buyer (buy_userid) or a seller (sell_userid) in a
	 * status, paged by order, as userorders and shop_receivelist reply.
	 */
	static JSONArray orderLines(StandIn s, String who, String user, int status, int page, int size) throws Exception {
		JSONArray mine = new JSONArray();
		JSONArray orders = s.list("orders");
		for (int i = orders.length() - 1; i >= 0; i--) {
			JSONObject o = orders.getJSONObject(i);
			if (o.getString(who).equals(user) && o.getInt("status") == status) mine.put(o);
		}
		JSONArray out = new JSONArray();
		JSONArray paged = StandIn.page(mine, page, size);
		for (int i = 0; i < paged.length(); i++) {
			JSONObject o = paged.getJSONObject(i);
			double goodsMoney = goodsMoney(o);
			JSONArray goods = o.getJSONArray("goods");
			for (int j = 0; j < goods.length(); j++) {
				out.put(new JSONObject(goods.getJSONObject(j).toString()).put("itemid", o.getString("itemid"))
						.put("addtime", o.getString("addtime")).put("amountmoney", goodsMoney)
						.put("trade_money", goodsMoney + o.optDouble("transfee", 0)).put("transfee", o.optDouble("transfee", 0))
						.put("seq_num", o.getString("batch_id")).put("buy_userid", o.getInt("buy_userid"))
						.put("sell_userid", o.getInt("sell_userid")).put("paytype", o.getString("paytype"))
						.put("startcoin", o.optInt("startcoin")));
			}
		}
		return out;
	}

	/** The goods total of an order. */
	static double goodsMoney(JSONObject order) throws Exception {
		double sum = 0;
		JSONArray goods = order.getJSONArray("goods");
		for (int j = 0; j < goods.length(); j++) sum += goods.getJSONObject(j).getDouble("price") * goods.getJSONObject(j).getInt("amount");
		return Math.round(sum * 100) / 100.0;
	}

	private static JSONArray points(StandIn s, String kind, String street) throws Exception {
		JSONArray out = new JSONArray();
		JSONArray all = s.list("pickpoints");
		for (int i = 0; i < all.length(); i++) {
			JSONObject p = all.getJSONObject(i);
			if (p.getString("kind").equals(kind) && p.getString("areaid").equals(street)) out.put(p);
		}
		return out;
	}
}
