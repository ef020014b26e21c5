/* Part of the backend stand-in (see StandIn): the interfaces of accounts, addresses and favourites (jobs A1-A7). */
package standin;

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
	}
}
