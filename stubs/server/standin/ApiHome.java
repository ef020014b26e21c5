/* Part of the backend stand-in (see StandIn): the interfaces of start, home, catalogue and stations (jobs S1-S5). */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

class ApiHome {

	static void register(StandIn s) {
		// A newer version than the app's is offered ("1"); the current one answers "0".
		s.api("common_version", r -> {
			JSONObject v = s.db.getJSONObject("version");
			boolean current = r.i("versioncode", 0) >= v.getInt("versioncode");
			return StandIn.ok(new JSONObject().put("type", current ? "0" : "1")
					.put("versioncode", v.getString("versioncode")).put("versionpath", v.getString("versionpath")));
		});
		// The home page's blocks or banners of the station asked for.
		s.api("advinfo", r -> {
			JSONArray out = new JSONArray();
			JSONArray all = s.list("adverts");
			for (int i = 0; i < all.length(); i++) {
				JSONObject a = all.getJSONObject(i);
				if (a.getString("block_code").equals(r.p("block_code"))
						&& a.getString("site_area_id").equals(r.p("site_area_id"))) {
					out.put(new JSONObject(a.toString()));
				}
			}
			return StandIn.ok(out);
		});
	}
}
