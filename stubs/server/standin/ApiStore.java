/* Part of the backend stand-in (see StandIn): the interfaces of microlife stores and promotions. */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * stores {weshopid, userid (owner), weshopname, weshoplogo, telephone, provinceid, cityid, areaid,
 * address_detail, status (1 open, 0 locked, 9 deleted), reason}; promotions {promotionsid, weshopid,
 * userid, title, content, thumb1..thumb3, status ("0" under review, "1" approved, "2" refused),
 * createtime}. A store's grade and comment count come from storecomments.
 */
class ApiStore {

	static void register(StandIn s) {
		// The open stores of a district, each with its newest approved promotion's title.
		s.api("we_shop_list", r -> {
			JSONArray out = new JSONArray();
			JSONArray all = s.list("stores");
			for (int i = 0; i < all.length(); i++) {
				JSONObject st = all.getJSONObject(i);
				if (st.getString("areaid").equals(r.p("areaid")) && st.getInt("status") == 1) {
					JSONArray promos = promotions(s, st.getString("weshopid"), "1", "");
					out.put(store(s, st).put("pushtitle", promos.length() > 0 ? promos.getJSONObject(0).getString("title") : ""));
				}
			}
			return StandIn.ok(StandIn.page(out, r.i("page", 1), r.i("pageSize", 10)));
		});
		s.api("we_shop_detail", r -> {
			JSONObject st = s.find("stores", "weshopid", r.p("weshopid"));
			return st == null ? StandIn.code(1) : StandIn.ok(store(s, st));
		});
		// The approved promotions a store shows to its customers.
		s.api("we_shop_detail_promoinfo", r -> StandIn.ok(StandIn.page(promotions(s, r.p("weshopid"), "1", ""),
				r.i("page", 1), r.i("pageSize", 10))));
		// A customer's comment on a store; we_shop_commentlist lists it by the owner's userid.
		s.api("info_push_WeShop_Comment", r -> {
			JSONObject st = s.find("stores", "weshopid", r.p("weshopid"));
			int level = (int) Double.parseDouble(r.p("commentlevel").isEmpty() ? "0" : r.p("commentlevel"));
			if (st == null || s.find("users", "userid", r.p("userid")) == null || level < 1 || level > 5) return StandIn.code(1);
			if (html(r.p("commentcontent"))) return StandIn.code(606);
			s.list("storecomments").put(new JSONObject().put("commentid", s.nextId("storecomments", "commentid"))
					.put("weshopid", st.getLong("weshopid")).put("ownerid", st.getString("userid"))
					.put("userid", r.p("userid")).put("commentlevel", level).put("commentcontent", r.p("commentcontent"))
					.put("createtime", StandIn.now()).put("reply", "").put("replytime", ""));
			return StandIn.code(0);
		});
		// The owner edits name, phone, logo and address (a district and the detail text).
		s.api("we_shop_myweshopedit", r -> {
			JSONObject st = s.find("stores", "weshopid", r.p("weshopid"));
			JSONObject area = s.find("areas", "areaid", r.p("areaid"));
			if (st == null || area == null || r.p("weshopname").trim().isEmpty() || r.p("telephone").trim().isEmpty()) {
				return StandIn.code(1);
			}
			if (html(r.p("weshopname")) || html(r.p("telephone")) || html(r.p("address"))) return StandIn.code(606);
			JSONObject city = s.find("areas", "areaid", area.getString("parentid"));
			st.put("weshopname", r.p("weshopname")).put("telephone", r.p("telephone")).put("weshoplogo", r.p("weshoplogo"))
					.put("areaid", area.getInt("areaid")).put("cityid", city.getInt("areaid"))
					.put("provinceid", city.getInt("parentid")).put("address_detail", r.p("address"));
			return StandIn.code(0);
		});
		// The store's own promotions in one review state, optionally those whose title holds a text.
		s.api("we_shop_promotionlist", r -> {
			if (html(r.p("title"))) return StandIn.code(606);
			return StandIn.ok(StandIn.page(promotions(s, r.p("weshopid"), r.p("status"), r.p("title")),
					r.i("page", 1), r.i("pageSize", 10)));
		});
		s.api("shop_promotion_detail", r -> {
			JSONObject p = s.find("promotions", "promotionsid", r.p("promotionsid"));
			return p == null ? StandIn.code(1) : StandIn.ok(p);
		});
		// Only the store's owner deletes its promotions.
		s.api("we_shop_promotiondelete", r -> {
			JSONArray all = s.list("promotions");
			for (int i = 0; i < all.length(); i++) {
				JSONObject p = all.getJSONObject(i);
				if (p.getString("promotionsid").equals(r.p("promotionsid")) && p.getString("userid").equals(r.p("userid"))) {
					all.remove(i);
					return StandIn.code(0);
				}
			}
			return StandIn.code(1);
		});
		// A new promotion waits for review ("0").
		s.api("we_shop_promotionadd", r -> {
			JSONObject st = s.find("stores", "weshopid", r.p("weshopid"));
			if (st == null || !st.getString("userid").equals(r.p("userid")) || !valid(r)) return StandIn.code(1);
			if (html(r.p("title")) || html(r.p("content"))) return StandIn.code(606);
			JSONObject p = new JSONObject().put("promotionsid", s.nextId("promotions", "promotionsid"))
					.put("weshopid", st.getLong("weshopid")).put("userid", r.p("userid")).put("status", "0")
					.put("createtime", StandIn.now());
			s.list("promotions").put(fill(p, r));
			return StandIn.code(0);
		});
		s.api("we_shop_promotionedit", r -> {
			JSONObject p = s.find("promotions", "promotionsid", r.p("promotionsid"));
			if (p == null || !valid(r)) return StandIn.code(1);
			if (html(r.p("title")) || html(r.p("content"))) return StandIn.code(606);
			fill(p, r);
			return StandIn.code(0);
		});
	}

	/** A store as the app reads it: the stored fields, the full address, grade and comment count. */
	private static JSONObject store(StandIn s, JSONObject st) throws Exception {
		int count = 0, sum = 0;
		JSONArray comments = s.list("storecomments");
		for (int i = 0; i < comments.length(); i++) {
			JSONObject c = comments.getJSONObject(i);
			if (c.getString("ownerid").equals(st.getString("userid"))) {
				count++;
				sum += c.getInt("commentlevel");
			}
		}
		StringBuilder address = new StringBuilder();
		for (String level : new String[] { "provinceid", "cityid", "areaid" }) {
			JSONObject a = s.find("areas", "areaid", st.getString(level));
			if (a != null) address.append(a.getString("areaname"));
		}
		return new JSONObject(st.toString()).put("address", address + st.getString("address_detail"))
				.put("grade", count == 0 ? 0 : Math.round(sum * 10.0 / count) / 10.0).put("commentscount", count);
	}

	/** A store's promotions in a state whose title holds the text, newest first. */
	private static JSONArray promotions(StandIn s, String weshopid, String status, String title) throws Exception {
		JSONArray out = new JSONArray();
		JSONArray all = s.list("promotions");
		for (int i = all.length() - 1; i >= 0; i--) {
			JSONObject p = all.getJSONObject(i);
			if (p.getString("weshopid").equals(weshopid) && p.getString("status").equals(status)
					&& p.getString("title").contains(title)) out.put(p);
		}
		return out;
	}

	private static boolean valid(StandIn.Req r) {
		return r.p("title").trim().length() >= 5 && r.p("content").trim().length() >= 5
				&& !(r.p("thumb1") + r.p("thumb2") + r.p("thumb3")).isEmpty();
	}

	/** Title, content and the photos sent (thumb1..thumb3; one not sent is gone). */
	private static JSONObject fill(JSONObject p, StandIn.Req r) throws Exception {
		p.put("title", r.p("title")).put("content", r.p("content"));
		for (int i = 1; i <= 3; i++) p.put("thumb" + i, r.p("thumb" + i));
		return p;
	}

	private static boolean html(String text) {
		return text.contains("<") || text.toLowerCase().contains("javascript:");
	}
}
