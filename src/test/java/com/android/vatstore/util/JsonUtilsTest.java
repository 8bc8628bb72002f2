/*
 * Pins down how JsonUtils turns the shop's JSON answers into beans: which keys are read, under
 * which names they come back, and what a malformed entry does. Most list parsers stop at the first
 * bad entry and keep the entries before it. Some fields are read strictly and end the read, while
 * others fall back to a default. The expected shape of "pics" differs between goods and sales.
 * checkError and parsePayOrder are also tried on object results, array results and text that is
 * not JSON.
 */
package com.android.vatstore.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.vatstore.bean.AddressItem;
import com.android.vatstore.bean.AllGoodsData;
import com.android.vatstore.bean.BaseInfo;
import com.android.vatstore.bean.GoodsData;
import com.android.vatstore.bean.OrderListInfo;
import com.android.vatstore.bean.SalesItem;
import com.android.vatstore.bean.SortItem;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonUtilsTest {

	@Test
	public void qqTokenKeysComeBackUnderTheAppsNames() throws Exception {
		// Only openid, access_token and expires_in are kept, renamed to qzone_uid, qzone_token and
		// qqexpires; "other" is dropped, hence a size of 3, and the number 7776000 comes back as a
		// string.
		HashMap<String, String> map = JsonUtils.parseQqToken(new JSONObject(
				"{\"openid\":\"o1\",\"access_token\":\"t1\",\"expires_in\":7776000,\"other\":1}"));
		assertEquals(3, map.size());
		assertEquals("o1", map.get("qzone_uid"));
		assertEquals("t1", map.get("qzone_token"));
		assertEquals("7776000", map.get("qqexpires"));
		// A null object gives an empty map rather than an exception.
		assertTrue(JsonUtils.parseQqToken(null).isEmpty());
	}

	@Test
	public void listParsersStopAtABadEntryAndKeepWhatCameBefore() {
		// The second entry spells its key "phone" where the others use "Phone"; parsing stops
		// there, so the well-formed third address is lost as well.
		ArrayList<AddressItem> addresses = JsonUtils.parseAddress("{\"result\":["
				+ "{\"id\":\"1\",\"consignee\":\"a\",\"Phone\":\"1\",\"Address\":\"x\"},"
				+ "{\"id\":\"2\",\"consignee\":\"b\",\"phone\":\"2\",\"Address\":\"y\"},"
				+ "{\"id\":\"3\",\"consignee\":\"c\",\"Phone\":\"3\",\"Address\":\"z\"}]}");
		assertEquals(1, addresses.size());
		assertEquals("1", addresses.get(0).getPhone());

		// The second sort has no "child" array, which ends the list after the first, even though
		// the third has a valid empty child.
		ArrayList<SortItem> sorts = JsonUtils.parseSortList("{\"result\":["
				+ "{\"id\":\"1\",\"name\":\"a\",\"child\":[{\"id\":\"11\",\"name\":\"aa\"}]},"
				+ "{\"id\":\"2\",\"name\":\"b\"},{\"id\":\"3\",\"name\":\"c\",\"child\":[]}]}");
		assertEquals(1, sorts.size());
		assertEquals("aa", sorts.get(0).getChildSort().get(0).getName());

		// Only the first entry has "pics" as an array of objects; the string inside an array ends
		// the read, so the third entry is never reached.
		ArrayList<SalesItem> saleGoods = JsonUtils.parseSalesDetailList("{\"result\":{\"goods\":{\"list\":["
				+ "{\"id\":\"1\",\"pics\":[{\"url\":\"u\"}]},{\"id\":\"2\",\"pics\":[\"u\"]},{\"id\":\"3\"}]}}}");
		assertEquals(1, saleGoods.size());

		// an order list with one bad order keeps its total but no order
		OrderListInfo orders = JsonUtils.parseOrderListInfo("{\"result\":{\"total\":2,\"list\":["
				+ "{\"id\":\"1\",\"price\":\"1\",\"invoice\":\"\",\"addtime\":\"t\"},{\"id\":\"2\",\"price\":\"1\"}]}}");
		// Unlike the parsers above, this one does not keep the well-formed first order either: the
		// total, read before the list, survives, and the list is empty.
		assertEquals(2, orders.getTotal());
		assertTrue(orders.getList().isEmpty());
		// An order missing fields still gives an object, only with a null order number.
		assertNull(JsonUtils.parseOrderInfo("{\"result\":{\"id\":\"1\",\"price\":\"1\"}}").getOrderNumber());

		// home sections before a broken one stay, the ones after it are skipped
		AllGoodsData home = JsonUtils.parseHomeGoods("{\"result\":{\"new\":[{\"id\":\"1\"}],"
				+ "\"sell\":{\"id\":\"2\"},\"sale\":[{\"id\":\"3\"}],\"seckill\":[{\"id\":\"4\"}]}}");
		// Together with the null sections below, this shows the order of reading: new, sell, sale,
		// seckill; "sell" being an object rather than an array ends the read.
		assertEquals(1, home.getNewList().size());
		assertNull(home.getSellList());
		assertNull(home.getSaleList());
		assertNull(home.getSalesItem());
		// An empty seckill array leaves the sales item null instead of failing.
		assertNull(JsonUtils.parseHomeGoods("{\"result\":{\"seckill\":[]}}").getSalesItem());
	}

	@Test
	public void strictReadsAbortWhileLenientReadsFallBack() {
		// poster sizes are read strictly: a bad width ends the list there
		assertTrue(JsonUtils.parsePoster("{\"result\":[{\"id\":\"1\",\"pic\":{\"url\":\"u\",\"width\":\"wide\"}},"
				+ "{\"id\":\"2\",\"pic\":{\"url\":\"u\",\"width\":640}}]}").isEmpty());
		// goods picture sizes are lenient, and "pics" that is no array gives no picture
		GoodsData goods = JsonUtils.parseGoodsData("{\"result\":{\"total\":2,\"list\":["
				+ "{\"id\":\"1\",\"seckill_end_time\":5000,\"pics\":[{\"url\":\"u\",\"width\":\"wide\",\"height\":3}]},"
				+ "{\"id\":\"2\",\"pics\":{\"url\":\"u\"}}]}}");
		// Both goods are kept, even though the first has a bad width and the second has "pics" as
		// an object.
		assertEquals(2, goods.getList().size());
		// The unreadable width becomes 0, while the height beside it is still read as 3.
		assertEquals(0, goods.getList().get(0).getPics().get(0).getWidth());
		assertEquals(3, goods.getList().get(0).getPics().get(0).getHeight());
		// The seckill end time is passed through as the number it was given, with no conversion.
		assertEquals(5000, goods.getList().get(0).getSeckillEndTime());
		assertTrue(goods.getList().get(1).getPics().isEmpty());
		// a sale's "pics" is one object; an array there gives no picture
		ArrayList<SalesItem> sales = JsonUtils.parseSalesList("{\"result\":{\"list\":["
				+ "{\"id\":\"1\",\"pics\":{\"url\":\"u\"}},{\"id\":\"2\",\"pics\":[{\"url\":\"u\"}]}]}}");
		// A sale's single pics object is wrapped into a list of one.
		assertEquals("u", sales.get(0).getPics().get(0).getUrl());
		assertTrue(sales.get(1).getPics().isEmpty());
	}

	@Test
	public void baseInfoErrorsAndPayData() {
		BaseInfo info = JsonUtils.parseBaseInfos("{\"result\":{\"qq_key\":[],\"sina_key\":[\"k\"],"
				+ "\"service_tel\":\"110\"}}");
		// An empty qq_key array gives null, and a one-element sina_key array gives its element.
		assertNull(info.getQqKey());
		assertEquals("k", info.getSinaKey());
		// a sina_key without its secret ends the read before the later keys
		assertNull(info.getSinaSecret());
		// service_tel is present in the input but is never reached.
		assertNull(info.getSerTelphone());

		// The result is true only when "result" is an object holding "error"; an array result or
		// text that is not JSON gives false rather than an exception.
		assertTrue(JsonUtils.checkError("{\"result\":{\"error\":\"no\"}}"));
		assertFalse(JsonUtils.checkError("{\"result\":[{\"error\":\"no\"}]}"));
		assertFalse(JsonUtils.checkError("not json"));

		assertEquals("s", JsonUtils.parsePayOrder("{\"result\":{\"signData\":\"d\",\"sign\":\"s\"}}").getSign());
		// An array result still gives a pay order object, only with null fields.
		assertNull(JsonUtils.parsePayOrder("{\"result\":[]}").getSignData());
	}
}
