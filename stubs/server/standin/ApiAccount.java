/* Part of the backend stand-in (see StandIn): the interfaces of accounts, addresses and favourites. */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

class ApiAccount {

	static void register(StandIn s) {
		// Checks the stored password (the app sends its MD5) and replies the user's fields.
		s.api("user_login", r -> {
			JSONObject u = s.find("users", "username", r.p("username"));
			if (u == null || !u.getString("password").equalsIgnoreCase(r.p("password"))) return StandIn.code(3);
			if (u.optInt("black") == 1) return StandIn.code(2);
			JSONObject data = new JSONObject(u.toString());
			data.remove("password");
			return StandIn.ok(data);
		});
		// Makes a six-digit code for the mobile, keeps it as the SMS sent there, and replies it.
		s.api("common_smscode", r -> {
			if (!r.p("verify_content").matches("\\d{11}")) return StandIn.code(1);
			// The code is drawn at random here and no SMS goes out; it is only stored in the sms
			// list, which the /_sms page reads back, and returned in the reply.
			String code = String.format("%06d", new java.util.Random().nextInt(1000000));
			s.list("sms").put(new JSONObject().put("mobile", r.p("verify_content")).put("code", code).put("addtime", StandIn.now()));
			return StandIn.ok(new JSONObject().put("validateCode", code));
		});
		// The phone's SMS inbox: the last code sent to a mobile.
		s.page("/_sms", r -> {
			JSONArray sms = s.list("sms");
			for (int i = sms.length() - 1; i >= 0; i--) {
				if (sms.getJSONObject(i).getString("mobile").equals(r.p("mobile"))) return sms.getJSONObject(i).getString("code");
			}
			return null;
		});
		// A referrer by user name, with the fields the app checks.
		s.api("user_checkusernamepush", r -> {
			JSONObject u = s.find("users", "username", r.p("username"));
			JSONArray out = new JSONArray();
			if (u != null) out.put(new JSONObject().put("userid", u.getString("userid")).put("usertype", u.optInt("usertype"))
					.put("userclass", u.optInt("userclass")).put("membergrade", u.optInt("membergrade")));
			return StandIn.ok(out);
		});
		// Adds a buyer; 2 when the name is taken.
		s.api("user_reg", r -> {
			String name = r.p("username").trim();
			if (name.isEmpty() || r.p("password").isEmpty()) return StandIn.code(1);
			if (name.contains("<")) return StandIn.code(606);
			if (s.find("users", "username", name) != null) return StandIn.code(2);
			s.list("users").put(new JSONObject().put("userid", String.valueOf(s.nextId("users", "userid"))).put("username", name)
					.put("password", r.p("password").toLowerCase()).put("usertype", 1).put("truename", "").put("mobile", name)
					.put("telephone", "").put("thumb", "").put("membergrade", 0).put("userclass", 0).put("areaid", 0)
					.put("cityid", 0).put("address", "").put("weshopid", "").put("starcoin", 0).put("wipay", 0)
					.put("pushuserid", r.p("pushUserId")));
			return StandIn.code(0);
		});
		// Stores the new password when the old one matches; 2 when it does not.
		s.api("user_modpasswd", r -> {
			JSONObject u = s.find("users", "userid", r.p("userid"));
			if (u == null || r.p("password").isEmpty()) return StandIn.code(1);
			if (!u.getString("password").equalsIgnoreCase(r.p("oldpassword"))) return StandIn.code(2);
			u.put("password", r.p("password").toLowerCase());
			return StandIn.code(0);
		});
		// A user's delivery addresses with the names of their areas and points, paged by pagesize.
		s.api("useraddresslistnew", r -> {
			JSONArray mine = new JSONArray();
			JSONArray all = s.list("addresses");
			for (int i = 0; i < all.length(); i++) {
				JSONObject a = all.getJSONObject(i);
				if (!a.getString("userid").equals(r.p("userid"))) continue;
				JSONObject row = new JSONObject(a.toString()).put("city_name", areaName(s, a.get("city")))
						.put("area_name", areaName(s, a.get("area"))).put("streetid_name", areaName(s, a.get("streetid")));
				JSONObject city = s.find("areas", "areaid", a.get("city"));
				row.put("province_name", city == null ? "" : areaName(s, city.get("parentid")));
				JSONObject point = s.find("pickpoints", "pid", a.get("station_id"));
				if (a.getInt("flag") != 1 && point != null) {
					row.put("othersinceliftname", point.getString("sinceliftname")).put("otheraddressname", point.getString("address"));
				}
				mine.put(row);
			}
			return StandIn.ok(StandIn.page(mine, r.i("page", 1), r.i("pagesize", 10)));
		});
		// actid 1 adds, 2 edits, 3 deletes one of the user's addresses.
		s.api("usermanageBuyerAddressnew", r -> {
			JSONArray all = s.list("addresses");
			String user = r.p("userid");
			if (s.find("users", "userid", user) == null) return StandIn.code(-1);
			if (r.p("actid").equals("3")) {
				for (int i = 0; i < all.length(); i++) {
					JSONObject a = all.getJSONObject(i);
					if (a.getString("userid").equals(user) && a.getString("itemid").equals(r.p("itemid"))) {
						all.remove(i);
						return StandIn.code(0);
					}
				}
				return StandIn.code(1);
			}
			if (r.p("buyename").contains("<") || r.p("street").contains("<")) return StandIn.code(606);
			JSONObject a;
			if (r.p("actid").equals("1")) {
				int sameFlag = 0;
				for (int i = 0; i < all.length(); i++) {
					JSONObject o = all.getJSONObject(i);
					if (o.getString("userid").equals(user) && o.getString("flag").equals(r.p("flag"))) sameFlag++;
				}
				if (sameFlag >= 10) return StandIn.code(9);
				a = new JSONObject().put("itemid", s.nextId("addresses", "itemid")).put("userid", user);
				all.put(a);
			} else {
				a = null;
				for (int i = 0; i < all.length(); i++) {
					JSONObject o = all.getJSONObject(i);
					if (o.getString("userid").equals(user) && o.getString("itemid").equals(r.p("itemid"))) a = o;
				}
				if (a == null) return new JSONObject().put("code", 1).put("desc", "收货地址不存在");
			}
			if (r.i("isdefault", 0) == 1) {
				for (int i = 0; i < all.length(); i++) {
					if (all.getJSONObject(i).getString("userid").equals(user)) all.getJSONObject(i).put("isdefault", 0);
				}
			}
			a.put("buyername", r.p("buyename")).put("mobile", r.p("mobile")).put("linkphone", r.p("linkphone"))
					.put("city", r.p("city")).put("area", r.p("area")).put("streetid", r.p("streetid")).put("street", r.p("street"))
					.put("flag", r.i("flag", 1)).put("station_id", r.p("station_id")).put("isdefault", r.i("isdefault", 0));
			return StandIn.code(0);
		});
		// A user's favourite goods (favoriteType 0) or shops (2), newest first, joined with the goods and users.
		s.api("favoritelist", r -> {
			JSONArray mine = new JSONArray();
			JSONArray favs = s.list("favorites");
			for (int i = favs.length() - 1; i >= 0; i--) {
				JSONObject f = favs.getJSONObject(i);
				if (!f.getString("userid").equals(r.p("userid")) || !f.getString("favoriteType").equals(r.p("favoriteType"))) continue;
				if (f.getInt("favoriteType") == 0) {
					JSONObject g = s.find("goods", "itemid", f.get("targetid"));
					if (g != null) {
						JSONObject row = new JSONObject().put("favid", f.get("favid"));
						for (String k : new String[] { "itemid", "title", "price", "price2", "marketprice", "transfee", "viptransfee", "unit", "soldamount", "thumb" }) {
							row.put(k, g.opt(k));
						}
						mine.put(row);
					}
				} else {
					JSONObject u = s.find("users", "userid", f.get("targetid"));
					if (u != null) mine.put(new JSONObject().put("favid", f.get("favid")).put("userid", u.getString("userid"))
							.put("company", u.optString("shopname")).put("brand", u.optString("brand"))
							.put("membergrade", u.optInt("membergrade")).put("thumb", u.optString("thumb")));
				}
			}
			return StandIn.ok(StandIn.page(mine, r.i("page", 1), r.i("pageSize", 10)));
		});
		// Removes the user's favourites named in favids (comma separated).
		s.api("favoritedel", r -> {
			java.util.List<String> ids = java.util.Arrays.asList(r.p("favids").split(","));
			JSONArray favs = s.list("favorites");
			int removed = 0;
			for (int i = favs.length() - 1; i >= 0; i--) {
				JSONObject f = favs.getJSONObject(i);
				if (f.getString("userid").equals(r.p("userid")) && ids.contains(f.getString("favid"))) {
					favs.remove(i);
					removed++;
				}
			}
			return StandIn.code(removed > 0 ? 0 : 1);
		});
	}

	private static String areaName(StandIn s, Object areaid) throws Exception {
		JSONObject a = s.find("areas", "areaid", areaid);
		return a == null ? "" : a.getString("areaname");
	}
}
