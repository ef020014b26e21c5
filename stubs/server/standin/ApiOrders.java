/* Part of the backend stand-in (see StandIn): the interfaces of the buyer's orders, comments and order shows. */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

class ApiOrders {

	static void register(StandIn s) {
		// The buyer's batches that still hold orders to pay, newest first.
		s.api("myorder_topay", r -> {
			JSONArray mine = new JSONArray();
			JSONArray all = s.list("batches");
			for (int i = all.length() - 1; i >= 0; i--) {
				JSONObject b = all.getJSONObject(i);
				if (b.getString("userid").equals(r.p("userid")) && orders(s, b, 0).length() > 0) mine.put(batch(s, b, 0));
			}
			return StandIn.ok(StandIn.keyed(StandIn.page(mine, r.i("page", 1), r.i("pageSize", 10))));
		});
		// The buyer's orders in a status (2 to ship, 3 shipped, 4 received), newest first.
		s.api("myorder_sendgoods", r -> {
			JSONArray mine = new JSONArray();
			JSONArray all = s.list("orders");
			for (int i = all.length() - 1; i >= 0; i--) {
				JSONObject o = all.getJSONObject(i);
				if (o.getString("buy_userid").equals(r.p("userid")) && o.getInt("status") == r.i("status", 2)) mine.put(order(s, o));
			}
			return StandIn.ok(StandIn.keyed(StandIn.page(mine, r.i("page", 1), r.i("pageSize", 10))));
		});
		// A batch with its buyer and its orders (cancelled ones left out).
		s.api("myorder_detail", r -> {
			JSONObject b = s.find("batches", "batch_id", r.p("batchid"));
			if (b == null) return StandIn.code(1);
			JSONObject data = batch(s, b, null);
			data.put("map_buyer", new JSONObject().put("buyer_name", b.optString("buyer_name"))
					.put("buyer_mobile", b.optString("buyer_mobile")).put("buyer_phone", b.optString("buyer_phone"))
					.put("buyer_address", b.optString("buyer_address")));
			JSONArray list = orders(s, b, null);
			for (int i = 0; i < list.length(); i++) list.put(i, order(s, list.getJSONObject(i)));
			return StandIn.ok(data.put("myorder", StandIn.keyed(list)));
		});
		// The goods lines of an order of the user (as buyer or seller).
		s.api("myorder_goodslist", r -> {
			JSONObject o = s.find("orders", "itemid", r.p("itemid"));
			if (o == null || !(o.getString("buy_userid").equals(r.p("userid")) || o.getString("sell_userid").equals(r.p("userid")))) {
				return StandIn.code(1);
			}
			return StandIn.ok(o.getJSONArray("goods"));
		});
		// The buyer cancels an order not shipped yet; confirms receipt of a shipped one.
		s.api("usercancelorder", r -> {
			JSONObject o = buyersOrder(s, r);
			if (o == null || (o.getInt("status") != 0 && o.getInt("status") != 2)) return StandIn.code(1);
			o.put("status", -1);
			return StandIn.code(0);
		});
		s.api("userconfirmreceipt", r -> {
			JSONObject o = buyersOrder(s, r);
			if (o == null || o.getInt("status") != 3) return StandIn.code(1);
			o.put("status", 4);
			o.getJSONArray("flow").put(new JSONObject().put("create_time", StandIn.now()).put("status", 5));
			return StandIn.code(0);
		});
		// A comment on a goods line of a received order, once; the line is then marked commented.
		s.api("sell_savecomment", r -> {
			JSONObject o = buyersOrder(s, r);
			JSONObject line = o == null || o.getInt("status") != 4 ? null : line(o, r);
			if (line == null || line.getInt("optionstatus2") != 0 || r.p("score").isEmpty()) return StandIn.code(1);
			if (r.p("comment").contains("<")) return StandIn.code(606);
			s.list("comments").put(new JSONObject().put("commentid", s.nextId("comments", "commentid"))
					.put("itemid", o.getString("itemid")).put("productid", line.getInt("productid"))
					.put("sku_id", line.getInt("sku_id")).put("userid", r.p("userid")).put("shopid", o.getString("sell_userid"))
					.put("score", (int) Double.parseDouble(r.p("score"))).put("commentcontent", r.p("comment"))
					.put("commenttime", StandIn.now()).put("commentexplain", "").put("explaintime", ""));
			line.put("optionstatus2", 1);
			return StandIn.code(0);
		});
		// An order show (text and the uploaded photos) of a goods line, once; the line is then marked shown.
		s.api("usersaveshowbuy", r -> {
			JSONObject o = buyersOrder(s, r);
			JSONObject line = o == null || o.getInt("status") != 4 ? null : line(o, r);
			if (line == null || line.getInt("optionstatus") != 0 || r.p("thumb").isEmpty()) return StandIn.code(1);
			if (r.p("comment").contains("<")) return StandIn.code(606);
			s.list("shows").put(new JSONObject().put("showid", s.nextId("shows", "showid")).put("itemid", o.getString("itemid"))
					.put("productid", line.getInt("productid")).put("sku_id", line.getInt("sku_id")).put("userid", r.p("userid"))
					.put("thumb", r.p("thumb")).put("comment", r.p("comment")).put("addtime", StandIn.now()));
			line.put("optionstatus", 1);
			return StandIn.code(0);
		});
		// The steps an order went through.
		s.api("orderflow", r -> {
			JSONObject o = s.find("orders", "itemid", r.p("itemid"));
			return o == null ? StandIn.code(1) : StandIn.ok(o.getJSONArray("flow"));
		});
	}

	/** The orders of a batch in a status (null: all but cancelled ones). */
	private static JSONArray orders(StandIn s, JSONObject batch, Integer status) throws Exception {
		JSONArray out = new JSONArray();
		JSONArray all = s.list("orders");
		for (int i = 0; i < all.length(); i++) {
			JSONObject o = all.getJSONObject(i);
			if (o.getString("batch_id").equals(batch.getString("batch_id"))
					&& (status == null ? o.getInt("status") != -1 : o.getInt("status") == status)) out.put(o);
		}
		return out;
	}

	/** A batch as the app reads it, with the totals of its orders in a status (null: all but cancelled). */
	private static JSONObject batch(StandIn s, JSONObject b, Integer status) throws Exception {
		JSONArray list = orders(s, b, status);
		JSONObject goods = new JSONObject(), shops = new JSONObject();
		double total = 0, trade = 0;
		int count = 0;
		for (int i = 0; i < list.length(); i++) {
			JSONObject o = list.getJSONObject(i);
			JSONObject shown = order(s, o);
			total += ApiCommon.goodsMoney(o);
			trade += shown.getDouble("trade_money");
			count += shown.getInt("ordergoodscount");
			JSONObject g = shown.getJSONObject("map_goods");
			for (int j = 0; j < g.length(); j++) goods.put(String.valueOf(goods.length()), g.get(String.valueOf(j)));
			shops.put(String.valueOf(i), new JSONObject().put("shopname", shown.getString("shopname")));
		}
		// The delivery fee is in the orders' transfee already (send_fee repeats it for the batch).
		trade = Math.round((trade - b.optDouble("rebate_money", 0) - b.optInt("starcoin") / 100.0) * 100) / 100.0;
		return new JSONObject().put("batch_id", b.getString("batch_id")).put("add_time", b.getString("add_time"))
				.put("send_type", b.optInt("send_type")).put("ordercount", list.length()).put("totalorder", list.length())
				.put("ordergoodscount", count).put("totalordermoney", total).put("trade_money", trade)
				.put("pay_money", b.optInt("paid") == 1 ? 0 : trade).put("startcoin", b.optInt("starcoin"))
				.put("send_fee", b.optDouble("send_fee", 0)).put("rebate_money", b.optDouble("rebate_money", 0))
				.put("map_goods", goods).put("map_shop", shops);
	}

	/** An order as the app reads it: its totals, shop, goods and how many lines are commented and shown. */
	private static JSONObject order(StandIn s, JSONObject o) throws Exception {
		JSONArray lines = o.getJSONArray("goods");
		JSONObject goods = new JSONObject();
		int count = 0, commented = 0, shown = 0;
		for (int j = 0; j < lines.length(); j++) {
			JSONObject g = lines.getJSONObject(j);
			goods.put(String.valueOf(j), new JSONObject().put("itemid", g.getInt("productid")).put("thumb", g.getString("thumb"))
					.put("title", g.getString("title")));
			count += g.getInt("amount");
			commented += g.getInt("optionstatus2");
			shown += g.getInt("optionstatus");
		}
		JSONObject seller = s.find("users", "userid", o.getString("sell_userid"));
		double money = ApiCommon.goodsMoney(o);
		return new JSONObject().put("itemid", o.getString("itemid")).put("batch_id", o.getString("batch_id"))
				.put("paytype", o.getString("paytype")).put("buy_userid", o.getInt("buy_userid"))
				.put("sell_userid", o.getInt("sell_userid")).put("addtime", o.getString("addtime")).put("status", o.getInt("status"))
				.put("amountmoney", money).put("trade_money", money + o.optDouble("transfee", 0))
				.put("fulltosend_discountprice", 0).put("coupon_money", 0).put("ordergoodscount", count)
				.put("shopid", o.getString("sell_userid")).put("shopname", seller == null ? "" : seller.optString("shopname"))
				.put("startcoin", o.optInt("startcoin")).put("goodscount", lines.length()).put("commentcount", commented)
				.put("showbuycount", shown).put("map_goods", goods);
	}

	/** The order named by itemid, if it is the requesting user's own. */
	private static JSONObject buyersOrder(StandIn s, StandIn.Req r) throws Exception {
		JSONObject o = s.find("orders", "itemid", r.p("itemid"));
		return o != null && o.getString("buy_userid").equals(r.p("userid")) ? o : null;
	}

	/** The order's goods line of productid and skuid. */
	private static JSONObject line(JSONObject o, StandIn.Req r) throws Exception {
		JSONArray lines = o.getJSONArray("goods");
		for (int j = 0; j < lines.length(); j++) {
			JSONObject g = lines.getJSONObject(j);
			if (g.getInt("productid") == r.i("productid", -1) && g.getInt("sku_id") == r.i("skuid", 0)) return g;
		}
		return null;
	}
}
