/* Part of the backend stand-in (see StandIn): the interfaces of the seller's shop, goods and comments. */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

class ApiSeller {

	static void register(StandIn s) {
		// How many of the seller's orders wait for payment (0), for shipping (2) and for receipt (3).
		s.api("shop_tradecount", r -> {
			if (s.find("users", "userid", r.p("userid")) == null) return StandIn.code(1);
			int[] count = new int[5];
			JSONArray orders = s.list("orders");
			for (int i = 0; i < orders.length(); i++) {
				JSONObject o = orders.getJSONObject(i);
				int status = o.getInt("status");
				if (o.getString("sell_userid").equals(r.p("userid")) && status >= 0 && status < count.length) count[status]++;
			}
			return StandIn.ok(new JSONObject().put("status0", count[0]).put("status2", count[2]).put("status3", count[3]));
		});
		// The seller's own goods, newest edit first, optionally by title; a page keyed "0".."n-1".
		s.api("shopsell_search", r -> {
			java.util.List<JSONObject> mine = new java.util.ArrayList<JSONObject>();
			JSONArray all = s.list("goods");
			for (int i = all.length() - 1; i >= 0; i--) {
				JSONObject g = all.getJSONObject(i);
				if (g.getString("shopid").equals(r.p("userid")) && g.getString("title").contains(r.p("title"))) mine.add(g);
			}
			mine.sort((a, b) -> b.optString("edittime").compareTo(a.optString("edittime")));
			JSONArray out = new JSONArray();
			for (JSONObject g : mine) {
				JSONObject row = new JSONObject(g.toString());
				// The app reads skus as text holding {"data":[...]}.
				if (g.has("skus")) row.put("skus", new JSONObject().put("data", g.getJSONArray("skus")).toString());
				out.put(row);
			}
			return StandIn.ok(StandIn.keyed(StandIn.page(out, r.i("page", 1), r.i("pageSize", 10))));
		});
		// The units a price or a minimum unit may be given in.
		s.api("sellgetgoodsunit", r -> StandIn.ok(s.list("units")));
		// The standard goods templates of a mall category.
		s.api("sellbaseinfo", r -> {
			JSONArray out = new JSONArray();
			JSONArray all = s.list("templates");
			for (int i = 0; i < all.length(); i++) {
				if (all.getJSONObject(i).getString("catid").equals(r.p("catid"))) out.put(all.getJSONObject(i));
			}
			return StandIn.ok(StandIn.page(out, r.i("page", 1), r.i("pageSize", 10)));
		});
		// Changes one of the seller's goods; an empty picture leaves the stored one.
		s.api("shop_editmerchandise", r -> {
			JSONObject g = s.find("goods", "itemid", r.p("itemid"));
			if (g == null || !g.getString("shopid").equals(r.p("userid"))) return StandIn.code(1);
			Object check = goodsCheck(r);
			if (check != null) return check;
			fill(g, r);
			for (String p : new String[] { "thumb", "thumb1", "thumb2" }) if (!r.p(p).isEmpty()) g.put(p, r.p(p));
			return StandIn.code(0);
		});
		// A new goods item of a seller, made from a template of a mall category.
		s.api("shop_savemerchandise", r -> {
			JSONObject u = s.find("users", "userid", r.p("userid"));
			if (u == null || u.getInt("usertype") != 0 || s.find("categories", "catid", r.p("catid")) == null) return StandIn.code(1);
			Object check = goodsCheck(r);
			if (check != null) return check;
			JSONObject g = new JSONObject().put("itemid", s.nextId("goods", "itemid")).put("title", r.p("title"))
					.put("catid", r.i("catid", 0)).put("shopid", r.p("userid")).put("minamount", 1).put("soldamount", 0)
					.put("originarea", r.p("placeoforigin")).put("standard", r.p("standard")).put("transfee", 0).put("viptransfee", 0)
					.put("spuid", r.i("spuid", 0));
			for (String p : new String[] { "thumb", "thumb1", "thumb2" }) if (!r.p(p).isEmpty()) g.put(p, r.p(p));
			fill(g, r);
			g.put("price2", g.getDouble("price")).put("marketprice", g.getDouble("price"));
			s.list("goods").put(g);
			return StandIn.code(0);
		});
		// Goods comments: a seller's (flag 0, by explainstatus 0 not replied / 1 replied) or a buyer's own (flag 1).
		s.api("shop_usercomment", r -> {
			boolean seller = r.p("flag").equals("0");
			JSONArray out = new JSONArray();
			JSONArray all = s.list("comments");
			for (int i = all.length() - 1; i >= 0; i--) {
				JSONObject c = all.getJSONObject(i);
				boolean replied = !c.optString("commentexplain").isEmpty();
				if (!c.getString(seller ? "shopid" : "userid").equals(r.p("userid"))
						|| seller && replied != r.p("explainstatus").equals("1")) continue;
				JSONObject g = s.find("goods", "itemid", c.getString("productid"));
				JSONObject u = s.find("users", "userid", c.getString("userid"));
				out.put(new JSONObject(c.toString()).put("title", g == null ? "" : g.getString("title"))
						.put("thumb", g == null ? "" : g.optString("thumb")).put("username_send", u == null ? "" : u.getString("username")));
			}
			return StandIn.ok(StandIn.page(out, r.i("page", 1), r.i("pageSize", 10)));
		});
		// The seller's reply to a comment on one of the shop's goods.
		s.api("shop_replaycomment", r -> {
			JSONObject c = s.find("comments", "commentid", r.p("comment_id"));
			if (c == null || !c.getString("shopid").equals(r.p("userid")) || r.p("comment").trim().isEmpty()) return StandIn.code(1);
			if (r.p("comment").contains("<")) return StandIn.code(606);
			c.put("commentexplain", r.p("comment")).put("explaintime", StandIn.now());
			return StandIn.code(0);
		});
	}

	/** 606 when a text holds markup, 1 when a number can't be read; null when the goods form is fine. */
	private static Object goodsCheck(StandIn.Req r) throws Exception {
		for (String p : new String[] { "title", "distinct_content", "unit", "changeunit" }) {
			if (r.p(p).contains("<")) return StandIn.code(606);
		}
		try {
			Double.parseDouble(r.p("price"));
			Integer.parseInt(r.p("amount"));
			Double.parseDouble(r.p("changeweight"));
		} catch (NumberFormatException e) {
			return StandIn.code(1);
		}
		return r.p("title").isEmpty() || r.p("unit").isEmpty() ? StandIn.code(1) : null;
	}

	/** The fields that a release and an edit both set. */
	private static void fill(JSONObject g, StandIn.Req r) throws Exception {
		JSONArray cats = new JSONArray();
		for (String id : r.p("sellercatids").split(",")) if (!id.isEmpty()) cats.put(Integer.parseInt(id));
		g.put("title", r.p("title")).put("price", Double.parseDouble(r.p("price"))).put("amount", Integer.parseInt(r.p("amount")))
				.put("unit", r.p("unit")).put("changeunit", r.p("changeunit")).put("changeweight", Double.parseDouble(r.p("changeweight")))
				.put("content", r.p("distinct_content")).put("cataids", cats).put("edittime", StandIn.now());
	}
}
