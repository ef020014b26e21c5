/*
 * Checks the rules shared by every screen: how the reply helpers in Tools accept or refuse a
 * reply, how ObjectUtil turns a keyed goods reply into Goods objects, and how CategoryDao stores
 * used categories. Each helper gets a Message built by reply(), which holds the raw response text
 * under the "response" key of its Bundle. Every refused reply is also checked for the failure
 * toast it raises, so the toast record is cleared before each bad case.
 */
package com.gardarel.ncp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.gardarel.ncp.dao.CategoryDao;
import com.gardarel.ncp.util.ObjectUtil;
import com.gardarel.ncp.util.Tools;
import com.gardarel.ncp.vo.Category;
import com.gardarel.ncp.vo.Goods;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The rules of the core classes that every job rests on: replies, goods parsing and the local category table. */
@RunWith(AppTestRunner.class)
public class CoreRulesTest {

	/**
	 * Application context shared by the helpers under test, which use it for toasts and strings,
	 * and by the DAO that opens its database on it.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		Ui.resetBackend();
	}

	/** data comes back only for code "0" with non-empty data of the asked shape; else emptydata. */
	@Test
	public void responseHelpersCheckCodeAndData() throws Exception {
		// Code given as the string "0" with a one-key data object is accepted, so getString("k")
		// gives "v".
		assertEquals("v", Tools.responseDataJsonObject(reply("{\"code\":\"0\",\"data\":{\"k\":\"v\"}}"), context).getString("k"));
		// A numeric code 0 is accepted as well; the two-element data array gives length 2.
		assertEquals(2, Tools.responseDataJSONArray(reply("{\"code\":0,\"data\":[1,2]}"), context).length());
		// Refused cases, in order: code "1", an empty object, an array where an object is asked,
		// no code, text that is not JSON, and a null response.
		for (String bad : new String[] { "{\"code\":\"1\",\"data\":{\"k\":\"v\"}}", "{\"code\":\"0\",\"data\":{}}",
				"{\"code\":\"0\",\"data\":[1]}", "{\"data\":{\"k\":\"v\"}}", "<html>", null }) {
			// Cleared on each pass so the toast compared is the one this reply raised, not one
			// left by the previous case.
			ShadowToast.reset();
			assertNull(bad, Tools.responseDataJsonObject(reply(bad), context));
			assertEquals("获取数据失败", Ui.toast());
		}
		// The same refusals for arrays: code 1, an empty array, an object where an array is asked,
		// and null.
		for (String bad : new String[] { "{\"code\":\"1\",\"data\":[1]}", "{\"code\":\"0\",\"data\":[]}",
				"{\"code\":\"0\",\"data\":{\"0\":1}}", null }) {
			ShadowToast.reset();
			assertNull(bad, Tools.responseDataJSONArray(reply(bad), context));
			assertEquals("获取数据失败", Ui.toast());
		}
		// The whole reply comes back even for code 606 with empty data; only the data helpers
		// refuse it.
		JSONObject whole = Tools.responseOriginalJsonObject(reply("{\"code\":606,\"data\":[]}"), context);
		assertEquals(606, Tools.getJsonCode(whole));
		// An empty data array counts as no data.
		assertNull(Tools.getJsonData(whole));
		// A string code "5" is read as the int 5, while a missing code or a null response gives
		// -1.
		assertEquals(5, Tools.getJsonCode(reply("{\"code\":\"5\"}")));
		assertEquals(-1, Tools.getJsonCode(reply("{\"desc\":\"x\"}")));
		assertEquals(-1, Tools.getJsonCode(reply(null)));
	}

	/** Goods lists: keyed data, defaults for missing fields, SKUs, the buy button; code 606 warns. */
	@Test
	public void goodsListParsing() throws Exception {
		// Data is an object keyed "0", "1", "2" rather than an array, and skus is itself a JSON
		// string inside the item, hence the doubled escapes.
		List<Goods> list = ObjectUtil.goodsList(reply("{\"code\":0,\"data\":{"
				+ "\"0\":{\"itemid\":101,\"title\":\"有机白菜\",\"price\":3.456,\"amount\":200,\"minamount\":2,"
				+ "\"skus\":\"{\\\"data\\\":[{\\\"sku_id\\\":1031,\\\"skudesc\\\":\\\"2斤装\\\",\\\"quantity\\\":60,\\\"price\\\":11}]}\"},"
				+ "\"1\":{\"productid\":7,\"itemid\":9,\"amount\":3,\"minamount\":5},"
				+ "\"2\":{\"itemid\":5,\"amount\":10}}}"), context);
		assertEquals(3, list.size());
		Goods first = list.get(0), short_ = list.get(1), plain = list.get(2);
		// 3.456 rounds to 3.46 at two places; the amount of 200 is at least the minamount of 2, so
		// the buy button shows.
		assertEquals(Arrays.asList(101, "有机白菜", 3.46, 2, true), Arrays.asList(first.getGoodsId(), first.getGoodsName(),
				first.getPrice(), first.getMinamount(), first.isShowBuyBtn()));
		assertEquals(1031, first.getSkuMap().get("2斤装").getSku_id());
		assertEquals(60, first.getSkuMap().get("2斤装").getQuantity());
		// When productid is present, its 7 is taken as the goods id over itemid 9.
		assertEquals(7, (int) short_.getGoodsId());
		// An amount of 3 is below the minamount of 5, so there is no buy button.
		assertFalse(short_.isShowBuyBtn());
		// Missing title, price and minamount become "", 0.0 and 1; the amount of 10 is at least 1,
		// so the button shows.
		assertEquals(Arrays.asList("", 0.0, 1, true), Arrays.asList(plain.getGoodsName(), plain.getPrice(),
				plain.getMinamount(), plain.isShowBuyBtn()));

		// Code 606 gives null and the hasJSCode warning toast; any other nonzero code, as on the
		// next line, also gives null.
		assertNull(ObjectUtil.goodsList(reply("{\"code\":606}"), context));
		assertEquals(context.getString(R.string.hasJSCode), Ui.toast());
		assertNull(ObjectUtil.goodsList(reply("{\"code\":1,\"data\":{}}"), context));
	}

	/** The used-category table exists in a new database: rows are added, found by name, changed and removed. */
	@Test
	public void categoryDaoKeepsUsedCategories() {
		CategoryDao dao = new CategoryDao(context);
		// The first row of a fresh table gets id 1.
		long id = dao.add(new Category(0, 11, "叶菜类", 1));
		assertEquals(1, id);
		assertEquals(11, dao.query("叶菜类").getCategoryId());
		// The row is matched by id; 1 means one row changed.
		assertEquals(1, dao.update(new Category((int) id, 12, "叶菜类", 1)));
		assertEquals(12, dao.query("叶菜类").getCategoryId());
		// The name is passed as the key, and one row is removed.
		assertEquals(1, dao.deleteByBarCode("叶菜类"));
		assertNull(dao.query("叶菜类"));
		// Closes the DAO's database once the test is done with it.
		dao.closeDB();
	}

	/** A message as the request thread hands it to a screen. */
	private static Message reply(String response) {
		// The request's response string goes into the message's Bundle, the only thing the helpers
		// under test are given.
		Message msg = Message.obtain();
		Bundle data = new Bundle();
		data.putString("response", response);
		msg.setData(data);
		return msg;
	}
}
