/* Part of the backend stand-in (see StandIn): the interfaces of start, home, catalogue and stations. */
package standin;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.json.JSONArray;
import org.json.JSONObject;

class ApiHome {

	static void register(StandIn s) throws Exception {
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
		// The stations the mall delivers from.
		s.api("company_getSiteInfo", r -> StandIn.ok(s.list("stations")));
		// The package that versionpath names: the app's own build, when there is one.
		s.page(URI.create(s.db.getJSONObject("version").getString("versionpath")).getPath(), r -> {
			Path apk = Paths.get("target/ncp.ap_");
			return Files.exists(apk) ? Files.readAllBytes(apk) : null;
		});
		// The help centre page that HelpActivity opens.
		s.page("/help/app_help/", r -> "<html><head><meta charset=\"utf-8\"><title>帮助中心</title></head><body>"
				+ "<h3>如何购买商品？</h3><p>在首页或分类中找到商品，加入购物车后去结算，选择收货地址和支付方式后提交订单。</p>"
				+ "<h3>什么时候送货？</h3><p>订单支付后由所在站点安排配送，可在“我的订单”中查看配送进度。</p>"
				+ "<h3>联系客服</h3><p>客服电话：4000000000</p></body></html>");
	}
}
