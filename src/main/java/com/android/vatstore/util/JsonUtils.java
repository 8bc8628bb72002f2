/*
 * Turns JSON response text into the app's bean objects: orders, addresses, posters, platform keys,
 * home and category goods, and token fields. Every public method except parseQqToken takes the raw
 * text, parses it and reads from its top-level "result" member, which is an object in some
 * responses and an array in others. Failures are caught, and the caller receives whatever bean or
 * list was built before the failure, often empty. The private helpers parseOrderDetail and
 * parseSalesItem throw rather than catch, so their callers' catch blocks decide how much survives.
 * The later goods parsers repeat their picture loops inline, and no state is kept, so calls can
 * come in any order.
 */
package com.android.vatstore.util;

import com.android.vatstore.bean.AddressItem;
import com.android.vatstore.bean.AllGoodsData;
import com.android.vatstore.bean.BaseInfo;
import com.android.vatstore.bean.GoodsData;
import com.android.vatstore.bean.OrderInfo;
import com.android.vatstore.bean.OrderListInfo;
import com.android.vatstore.bean.PayOrderItem;
import com.android.vatstore.bean.PicsItem;
import com.android.vatstore.bean.PosterItem;
import com.android.vatstore.bean.SalesItem;
import com.android.vatstore.bean.SortItem;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
* json解析工具类
 */
public class JsonUtils {

	/**
	 * Reads signData and sign from the "result" object into a PayOrderItem. Both keys are
	 * optional. If the text is not valid JSON or "result" is not an object, the exception is
	 * printed and the returned item keeps whatever was set before the failure, possibly nothing.
	 */
	public static PayOrderItem parsePayOrder(String result) {
		PayOrderItem orderItem = new PayOrderItem();
		try {
			JSONObject jsonObj = new JSONObject(result);
			if (jsonObj.has("result")) {
				JSONObject dobj = jsonObj.getJSONObject("result");
				if (dobj.has("signData")) {
					orderItem.setSignData(dobj.getString("signData"));
				}
				if (dobj.has("sign")) {
					orderItem.setSign(dobj.getString("sign"));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return orderItem;
	}

	/**
	 * 解析订单信息
	 */
	public static OrderListInfo parseOrderListInfo(String result) {
		OrderListInfo orderInfo = new OrderListInfo();
		try {
			JSONObject jsonObj = new JSONObject(result);
			if (jsonObj.has("result")) {
				JSONObject resultObj = jsonObj.getJSONObject("result");
				if (resultObj.has("total")) {
					// total is set before the list is read. If any order entry fails to parse, the
					// returned info still carries the total but has no list, because setList only
					// runs after the loop finishes.
					orderInfo.setTotal(resultObj.getInt("total"));
				}
				if (resultObj.has("list")) {
					JSONArray orderArray = resultObj.getJSONArray("list");
					ArrayList<OrderInfo> orderList = new ArrayList<OrderInfo>();
					for (int i = 0; i < orderArray.length(); i++) {
						JSONObject orderObj = orderArray.getJSONObject(i);
						// Each element must hold id, price, invoice and addtime. An element
						// missing any of them throws out of parseOrderDetail and ends the whole
						// parse.
						OrderInfo order = parseOrderDetail(orderObj);
						orderList.add(order);
					}
					orderInfo.setList(orderList);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return orderInfo;
	}

	/**
	 * 解析订单详情
	 */
	public static OrderInfo parseOrderInfo(String result) {
		OrderInfo orderInfo = new OrderInfo();
		try {
			JSONObject jsonObj = new JSONObject(result);
			if (jsonObj.has("result")) {
				JSONObject dataObj = jsonObj.getJSONObject("result");
				// The assignment replaces the placeholder only when parseOrderDetail completes. If
				// it throws, the caller gets the empty OrderInfo created above rather than a
				// partly filled one.
				orderInfo = parseOrderDetail(dataObj);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return orderInfo;
	}

	/**
	 * Shared by parseOrderListInfo and parseOrderInfo, and it has no catch, so a failure here
	 * aborts the caller's whole try block. The four top-level fields are read with getString and
	 * are required. status, receiving_info and goodsList are optional blocks, but once a block is
	 * present, all of its inner keys are required.
	 */
	private static OrderInfo parseOrderDetail(JSONObject result)
			throws JSONException {
		OrderInfo order = new OrderInfo();
		order.setOrderNumber(result.getString("id"));
		order.setOrderPrice(result.getString("price"));
		order.setOrderBill(result.getString("invoice"));
		order.setOrderTime(result.getString("addtime"));
		if (result.has("status")) {
			JSONObject obj = result.getJSONObject("status");
			order.setStatusTxt(obj.getString("text"));
			order.setOrderStatus(obj.getString("code"));
		}
		if (result.has("receiving_info")) {
			JSONObject obj = result.getJSONObject("receiving_info");
			order.setOrderConsignee(obj.getString("consignee"));
			// "Phone" and "Address" are capitalized in the payload, as in parseAddress; JSON keys
			// are case-sensitive, so lowercase keys would not match and getString would throw.
			order.setOrderPhone(obj.getString("Phone"));
			order.setOrderAddress(obj.getString("Address"));
		}
		if (result.has("goodsList")) {
			JSONArray ary = result.getJSONArray("goodsList");
			ArrayList<SalesItem> listItem = new ArrayList<SalesItem>();
			for (int i = 0; i < ary.length(); i++) {
				JSONObject obj = ary.getJSONObject(i);
				SalesItem item = new SalesItem();
				// Line items use goods_-prefixed keys, unlike the id/name keys parseSalesItem
				// reads, so this loop builds its SalesItem objects itself.
				item.setId(obj.getString("goods_id"));
				item.setName(obj.getString("goods_name"));
				// goods_count goes through getInt, so a value that cannot be converted to an int
				// makes the whole order fail to parse.
				item.setCount(obj.getInt("goods_count"));
				item.setPrice(obj.getString("price"));
				listItem.add(item);
			}
			order.setGoodsList(listItem);
		}

		return order;
	}

	/**
	 * Here "result" is expected to be an array of addresses rather than an object. Entries are
	 * appended in order, so if the third of five entries lacks "Phone", the returned list holds
	 * only the first two.
	 */
	public static ArrayList<AddressItem> parseAddress(String result) {
		ArrayList<AddressItem> list = new ArrayList<AddressItem>();
		try {
			JSONObject jsonObj = new JSONObject(result);
			if (jsonObj.has("result")) {
				JSONArray addressArray = jsonObj.getJSONArray("result");
				for (int i = 0; i < addressArray.length(); i++) {
					JSONObject dobj = addressArray.getJSONObject(i);
					AddressItem addItem = new AddressItem();
					addItem.setId(dobj.getString("id"));
					addItem.setName(dobj.getString("consignee"));
					addItem.setPhone(dobj.getString("Phone"));
					addItem.setAddress(dobj.getString("Address"));
					list.add(addItem);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Copies the response fields under the key names the rest of the app uses: openid becomes
	 * qzone_uid, access_token becomes qzone_token and expires_in becomes qqexpires. A null
	 * response yields an empty map. A JSON failure is swallowed without logging, leaving whichever
	 * entries were already put.
	 */
	public static HashMap<String, String> parseQqToken(JSONObject response) {
		HashMap<String, String> map = new HashMap<String, String>();
		if (null != response) {
			try {
				if (response.has("openid")) {
					map.put("qzone_uid", response.getString("openid"));
				}
				if (response.has("access_token")) {
					map.put("qzone_token",
							response.getString("access_token"));
				}
				if (response.has("expires_in")) {
					map.put("qqexpires",
							response.getString("expires_in"));
				}
			} catch (JSONException e) {
			}
		}
		return map;
	}

	/**
	 * 解析海报接口
	 */
	public static ArrayList<PosterItem> parsePoster(String result) {
		// Every poster field is optional, so an entry with none of the keys still adds an empty
		// PosterItem, keeping the list the same length as the array.
		ArrayList<PosterItem> list = new ArrayList<PosterItem>();
		try {
			JSONObject jsonObj = new JSONObject(result);
			if (jsonObj.has("result")) {
				JSONArray dataArray = jsonObj.getJSONArray("result");
				for (int i = 0; i < dataArray.length(); i++) {
					JSONObject data = dataArray.getJSONObject(i);
					PosterItem item = new PosterItem();
					if (data.has("id")) {
						item.setId(data.getString("id"));
					}
					if (data.has("pic")) {
						// "pic" is a single object here, not an array as in the goods parsers, and
						// it becomes the poster's only PicsItem.
						JSONObject picObj = data.getJSONObject("pic");
						PicsItem picItem = new PicsItem();
						if (picObj.has("url")) {
							picItem.setUrl(picObj.getString("url"));
						}
						if (picObj.has("width")) {
							// getInt throws for a width that cannot be converted, which ends the
							// loop; posters already added stay in the returned list.
							picItem.setWidth(picObj.getInt("width"));
						}
						if (picObj.has("height")) {
							picItem.setHeight(picObj.getInt("height"));
						}
						item.setPicItem(picItem);
					}
					if (data.has("type")) {
						item.setType(data.getString("type"));
					}
					if (data.has("target_id")) {
						item.setTarget_id(data.getString("target_id"));
					}
					if (data.has("order_num")) {
						item.setOrder_num(data.getString("order_num"));
					}
					list.add(item);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 检查返回结果中是否有错误信息
	 */
	public static boolean checkError(String result) {
		// Returns true only when "result" is an object that contains an "error" key, whatever that
		// key's value. Invalid JSON, a missing "result" or a "result" that is an array all end as
		// false, so false means no error entry was found, not that the response is well formed.
		try {
			JSONObject jsonObj = new JSONObject(result);
			if (jsonObj.has("result")) {
				JSONObject obj = jsonObj.getJSONObject("result");
				if (obj.has("error")) {
					return true;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 解析第三方平台认证信息
	 */
	public static BaseInfo parseBaseInfos(String result) {
		// Fills a BaseInfo with app identity, third-party platform keys, service phone and ad
		// settings. Each key is optional, and an empty BaseInfo comes back when nothing matches.
		BaseInfo base = new BaseInfo();
		try {
			JSONObject jsonObj = new JSONObject(result);
			if (jsonObj.has("result")) {
				JSONObject obj = jsonObj.getJSONObject("result");
				if (obj.has("id")) {
					base.setAppId(obj.getString("id"));
				}
				if (obj.has("name")) {
					base.setAppName(obj.getString("name"));
				}
				if (obj.has("qq_key")) {
					JSONArray ary = obj.getJSONArray("qq_key");
					// Only the first element of the qq_key array is used; an empty array leaves
					// the key unset instead of throwing.
					if (ary.length() != 0) {
						String key = ary.getString(0);
						base.setQqKey(key);
					}
				}
				if (obj.has("sina_key")) {
					JSONArray ary = obj.getJSONArray("sina_key");
					if (ary.length() != 0) {
						// sina_key is expected to hold at least two entries, the key and then the
						// secret. With one entry, the key is set and getString(1) then throws, so
						// the secret and every field read after this point stay unset.
						String key = ary.getString(0);
						base.setSinaKey(key);
						String secret = ary.getString(1);
						base.setSinaSecret(secret);
					}
				}
				if (obj.has("sina_callback")) {
					base.setSinaCallbackUrl(obj.getString("sina_callback"));
				}
				if (obj.has("weixin")) {
					JSONArray ary = obj.getJSONArray("weixin");
					if (ary.length() != 0) {
						String key = ary.getString(0);
						base.setWeixinKey(key);
					}
				}
				if (obj.has("service_tel")) {
					String tel = obj.getString("service_tel");
					base.setSerTelphone(tel);
				}
				if (obj.has("is_open_ad")) {
					// is_open_ad is read as an int flag and ad_android_app_id as a string. Both
					// are read last, so any earlier failure leaves them at the bean's defaults.
					base.setIsOpenAdId(obj.getInt("is_open_ad"));
				}
				if (obj.has("ad_android_app_id")) {
					base.setAdAppId(obj.getString("ad_android_app_id"));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return base;
	}

	public static AllGoodsData parseHomeGoods(String result) {
		// Builds the home page data from four optional sections of "result", parsing each element
		// with parseSalesItem. Sections are filled in the order new, sell, sale, seckill, and a
		// JSONException in one section leaves the later sections unset. Only JSONException is
		// caught here, so other exceptions from parseSalesItem reach the caller.
		AllGoodsData data = new AllGoodsData();
		try {
			JSONObject jsonObj = new JSONObject(result);
			if (jsonObj.has("result")) {
				JSONObject obj = jsonObj.getJSONObject("result");
				if (obj.has("new")) {// 新品推荐商品
					ArrayList<SalesItem> newList = new ArrayList<SalesItem>();
					JSONArray newArr = obj.getJSONArray("new");
					for (int i = 0; i < newArr.length(); i++) {
						JSONObject newObj = newArr.getJSONObject(i);
						SalesItem item = parseSalesItem(newObj);
						newList.add(item);
					}
					data.setNewList(newList);
				}
				if (obj.has("sell")) {// 热卖商品
					ArrayList<SalesItem> sellList = new ArrayList<SalesItem>();
					JSONArray sellArr = obj.getJSONArray("sell");
					for (int i = 0; i < sellArr.length(); i++) {
						JSONObject sellObj = sellArr.getJSONObject(i);
						SalesItem item = parseSalesItem(sellObj);
						sellList.add(item);
					}
					data.setSellList(sellList);
				}
				if (obj.has("sale")) {// 优惠商品
					ArrayList<SalesItem> saleList = new ArrayList<SalesItem>();
					JSONArray saleArr = obj.getJSONArray("sale");
					for (int i = 0; i < saleArr.length(); i++) {
						JSONObject saleObj = saleArr.getJSONObject(i);
						SalesItem item = parseSalesItem(saleObj);
						saleList.add(item);
					}
					data.setSaleList(saleList);
				}
				if (obj.has("seckill")) {// 秒杀商品，只取第一个
					JSONArray killArr = obj.getJSONArray("seckill");
					// isNull(0) is also true when the array is empty, so an empty seckill array
					// sets nothing instead of failing on getJSONObject(0). Only the first
					// flash-sale entry is kept, and the rest are ignored.
					if (!killArr.isNull(0)) {
						JSONObject killObj = killArr.getJSONObject(0);
						SalesItem item = parseSalesItem(killObj);
						data.setSalesItem(item);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data;
	}

	public static GoodsData parseGoodsData(String result) {
		// Same shape as parseOrderListInfo: total is set first, and the goods list is attached
		// only after every element parses, so a bad element leaves total set and the list unset.
		GoodsData data = new GoodsData();
		try {
			JSONObject jsonObj = new JSONObject(result);
			if (jsonObj.has("result")) {
				JSONObject obj = jsonObj.getJSONObject("result");
				if (obj.has("total")) {
					data.setTotal(obj.getInt("total"));
				}
				if (obj.has("list")) {
					JSONArray array = obj.getJSONArray("list");
					ArrayList<SalesItem> goodsList = new ArrayList<SalesItem>();
					for (int i = 0; i < array.length(); i++) {
						JSONObject mdata = array.getJSONObject(i);
						SalesItem item = parseSalesItem(mdata);
						goodsList.add(item);
					}
					data.setList(goodsList);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * 解析SalesItem
	 * 
	 * @param data
	 * @return
	 * @throws JSONException
	 */
	private static SalesItem parseSalesItem(JSONObject data)
			throws JSONException {
		// Every key is optional, so this helper handles the differing item shapes in the home and
		// goods-list responses. It is shared by parseHomeGoods and parseGoodsData, declares
		// JSONException and has no catch of its own.
		SalesItem item = new SalesItem();
		if (data.has("id")) {
			item.setId(data.getString("id"));
		}
		if (data.has("name")) {
			item.setName(data.getString("name"));

		}
		if (data.has("price")) {
			item.setPrice(data.getString("price"));
		}
		if (data.has("pics")) {// 图片数组
			// optJSONArray returns null when "pics" is not an array, so a single pics object is
			// skipped here rather than throwing. An empty array also leaves pics unset.
			JSONArray picsArray = data.optJSONArray("pics");
			if (picsArray != null && picsArray.length() > 0) {
				ArrayList<PicsItem> picsList = new ArrayList<PicsItem>();
				for (int j = 0; j < picsArray.length(); j++) {
					PicsItem picsItem = new PicsItem();
					JSONObject picsObject = picsArray.optJSONObject(j);
					if (picsObject.has("url")) {
						// optString and optInt give "" and 0 when a value is absent or cannot be
						// converted, so a present but non-numeric width becomes 0 instead of
						// failing.
						picsItem.setUrl(picsObject.optString("url"));
					}
					if (picsObject.has("width")) {
						picsItem.setWidth(picsObject.optInt("width"));
					}
					if (picsObject.has("height")) {
						picsItem.setHeight(picsObject.optInt("height"));
					}
					picsList.add(picsItem);
				}
				item.setPics(picsList);
			}
		}
		if (data.has("intro")) {
			item.setIntroduce(data.getString("intro"));
		}
		if (data.has("pubdate")) {
			item.setPubdate(data.getString("pubdate"));
		}
		if (data.has("type_id")) {
			item.setTypeId(data.getString("type_id"));
		}
		if (data.has("seckill_price")) {
			item.setSeckillPrice(data.getString("seckill_price"));
		}
		if (data.has("seckill_explain")) {
			item.setSeckillExplain(data.getString("seckill_explain"));
		}
		if (data.has("seckill_count")) {
			item.setSeckillCount(data.getString("seckill_count"));
		}
		if (data.has("seckill_start_time")) {
			// The seckill start and end times are read with getLong, which throws if they are not
			// numeric. That ends the parse of this item and of the caller's current section.
			item.setSeckillStartTime(data.getLong("seckill_start_time"));
		}
		if (data.has("seckill_end_time")) {
			item.setSeckillEndTime(data.getLong("seckill_end_time"));
		}
		if (data.has("seckill_discount")) {
			item.setDisCount(data.getString("seckill_discount"));
		}
		return item;
	}

	/**
	 * 解析SortList
	 */
	public static ArrayList<SortItem> parseSortList(String result) {
		// Builds a two-level category tree from the "result" array. Each top entry has an id and a
		// name plus a "child" array of subcategories, which hold only an id and a name. Because
		// the catch takes any Exception, any failure ends parsing and returns the categories added
		// so far.
		ArrayList<SortItem> list = new ArrayList<SortItem>();
		SortItem item = null;
		try {
			JSONObject jsonObj = new JSONObject(result);
			if (jsonObj.has("result")) {
				JSONArray array = jsonObj.getJSONArray("result");
				if (array != null && array.length() > 0) {
					for (int i = 0; i < array.length(); i++) {
						item = new SortItem();
						JSONObject object = array.getJSONObject(i);
						item.setId(object.optString("id"));
						item.setName(object.optString("name"));
						// getJSONArray requires "child", so a top entry without it throws, and
						// that category and all after it are dropped. An empty child array leaves
						// childSort unset rather than set to an empty list.
						JSONArray childArray = object.getJSONArray("child");
						if (childArray != null && childArray.length() > 0) {
							ArrayList<SortItem> childList = new ArrayList<SortItem>();
							for (int j = 0; j < childArray.length(); j++) {
								JSONObject childObject = childArray
										.getJSONObject(j);
								SortItem childItem = new SortItem();
								childItem.setId(childObject
										.optString("id"));
								childItem.setName(childObject
										.optString("name"));
								childList.add(childItem);
							}
							item.setChildSort(childList);
						}
						list.add(item);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return list;

	}

	/**
	 * 解析新品商品列表
	 */
	public static ArrayList<SalesItem> parseSalesLists(String result) {
		// Reads the "new" array under "result" into flat SalesItems whose text fields default to
		// "" when absent, each with a picture list built from its "pics" array.
		ArrayList<SalesItem> list = new ArrayList<>();
		SalesItem item = null;
		try {
			JSONObject jsonObj = new JSONObject(result);
			if (jsonObj.has("result")) {
				JSONObject object = jsonObj.getJSONObject("result");
				if (object.has("new")) {
					JSONArray array = object.optJSONArray("new");
					// optJSONArray yields null for a missing or non-array "new", and this check
					// turns that into an empty result.
					if (array != null && array.length() > 0) {
						for (int i = 0; i < array.length(); i++) {
							JSONObject arrayObject = array.optJSONObject(i);
							item = new SalesItem();
							item.setId(arrayObject.optString("id"));
							item.setIntroduce(arrayObject
									.optString("intro"));
							item.setName(arrayObject.optString("name"));
							item.setPrice(arrayObject
									.optString("price"));
							item.setPubdate(arrayObject
									.optString("pubdate"));
							item.setTypeId(arrayObject
									.optString("type_id"));
							JSONArray picsArray = arrayObject
									.optJSONArray("pics");
							if (picsArray != null && picsArray.length() > 0) {
								ArrayList<PicsItem> picsList = new ArrayList<PicsItem>();
								for (int j = 0; j < picsArray.length(); j++) {
									PicsItem picsItem = new PicsItem();
									JSONObject picsObject = picsArray
											.optJSONObject(j);
									// optJSONObject(j) returns null for an element that is not an
									// object; the has call then throws, the catch takes it, and
									// the items already added are returned.
									if (picsObject.has("url")) {
										picsItem.setUrl(picsObject
												.optString("url"));
									}
									if (picsObject.has("width")) {
										picsItem.setWidth(picsObject
												.optInt("width"));
									}
									if (picsObject.has("height")) {
										picsItem.setHeight(picsObject
												.optInt("height"));
									}
									picsList.add(picsItem);
								}
								item.setPics(picsList);
							}
							list.add(item);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 解析list数组中的商品（id、名称、图片）
	 */
	public static ArrayList<SalesItem> parseSalesList(String result) {
		// Unlike the other list parsers, this one expects "pics" to be a single object. It is
		// wrapped in a one-element list so callers can read pics the same way as elsewhere.
		SalesItem item = null;
		ArrayList<SalesItem> list = new ArrayList<>();
		try {
			JSONObject jsonObj = new JSONObject(result);
			if (jsonObj.has("result")) {
				JSONObject object = jsonObj.getJSONObject("result");
				if (object.has("list")) {
					JSONArray array = object.optJSONArray("list");
					if (array != null && array.length() > 0) {
						for (int i = 0; i < array.length(); i++) {
							JSONObject arrayObject = array.optJSONObject(i);
							item = new SalesItem();
							item.setId(arrayObject.optString("id"));
							item.setName(arrayObject.optString("name"));
							JSONObject picsObject = arrayObject
									.optJSONObject("pics");
							if (picsObject != null) {
								ArrayList<PicsItem> picsList = new ArrayList<PicsItem>();
								PicsItem picsItem = new PicsItem();
								if (picsObject.has("url")) {
									picsItem.setUrl(picsObject
											.optString("url"));
								}
								if (picsObject.has("width")) {
									picsItem.setWidth(picsObject
											.optInt("width"));
								}
								if (picsObject.has("height")) {
									picsItem.setHeight(picsObject
											.optInt("height"));
								}
								picsList.add(picsItem);
								item.setPics(picsList);
							}
							list.add(item);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 解析详情接口中的sale头部信息
	 */
	public static SalesItem parseSalesDetailHeader(String result) {
		// Reads the "sale" object of a detail response into the header item. If "sale" is present
		// but not an object, optJSONObject returns null and the next call throws, so the catch
		// returns the empty item.
		SalesItem item = new SalesItem();
		try {
			JSONObject jsonObj = new JSONObject(result);
			if (jsonObj.has("result")) {
				JSONObject object = jsonObj.getJSONObject("result");
				if (object.has("sale")) {
					JSONObject saleObject = object.optJSONObject("sale");
					item.setId(saleObject.optString("id"));
					item.setName(saleObject.optString("name"));
					JSONObject picsObject = saleObject
							.optJSONObject("pics");
					// A missing or non-object "pics" leaves pics unset; when present, it becomes a
					// one-element list, as in parseSalesList.
					if (picsObject != null) {
						ArrayList<PicsItem> picsList = new ArrayList<PicsItem>();
						PicsItem picsItem = new PicsItem();
						if (picsObject.has("url")) {
							picsItem.setUrl(picsObject.optString("url"));
						}
						if (picsObject.has("width")) {
							picsItem.setWidth(picsObject
									.optInt("width"));
						}
						if (picsObject.has("height")) {
							picsItem.setHeight(picsObject
									.optInt("height"));
						}
						picsList.add(picsItem);
						item.setPics(picsList);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return item;
	}

	/**
	 * 解析详情接口中goods的list数组
	 */
	public static ArrayList<SalesItem> parseSalesDetailList(String result) {
		// Walks result.goods.list and, besides the usual fields, reads sale_explain and
		// sale_price, which the other list parsers do not read.
		SalesItem item = null;
		ArrayList<SalesItem> list = new ArrayList<SalesItem>();
		try {
			JSONObject jsonObj = new JSONObject(result);
			if (jsonObj.has("result")) {
				JSONObject object = jsonObj.getJSONObject("result");
				if (object.has("goods")) {
					JSONObject goodsObject = object.optJSONObject("goods");
					if (goodsObject.has("list")) {
						JSONArray array = goodsObject.optJSONArray("list");
						if (array != null && array.length() > 0) {
							for (int i = 0; i < array.length(); i++) {
								JSONObject arrayObject = array
										.optJSONObject(i);
								item = new SalesItem();
								item.setId(arrayObject.optString("id"));
								item.setName(arrayObject
										.optString("name"));
								item.setIntroduce(arrayObject
										.optString("intro"));
								item.setPrice(arrayObject
										.optString("price"));
								item.setTypeId(arrayObject
										.optString("type_id"));
								item.setPubdate(arrayObject
										.optString("pubdate"));
								item.setSalesExplain(arrayObject
										.optString("sale_explain"));
								item.setSalesPrice(arrayObject
										.optString("sale_price"));
								JSONArray picArray = arrayObject
										.optJSONArray("pics");
								if (picArray != null && picArray.length() > 0) {
									ArrayList<PicsItem> picsList = new ArrayList<PicsItem>();
									for (int j = 0; j < picArray.length(); j++) {
										// getJSONObject throws for an element that is not an
										// object. The catch below then ends parsing with the items
										// collected so far.
										JSONObject picsObject = picArray
												.getJSONObject(j);
										PicsItem picsItem = new PicsItem();
										if (picsObject.has("url")) {
											picsItem.setUrl(picsObject
													.optString("url"));
										}
										if (picsObject.has("width")) {
											picsItem.setWidth(picsObject
													.optInt("width"));
										}
										if (picsObject.has("height")) {
											picsItem.setHeight(picsObject
													.optInt("height"));
										}
										picsList.add(picsItem);
										// setPics runs on every pass with the same list instance,
										// so after the loop the item holds the full list. With
										// three pictures it is set three times, ending with all
										// three.
										item.setPics(picsList);
									}
								}
								list.add(item);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 解析商品列表
	 */
	public static ArrayList<SalesItem> parseGoodLists(String result) {
		// Same steps as parseSalesLists, but reads the "list" array of "result" instead of "new".
		SalesItem item = null;
		ArrayList<SalesItem> list = new ArrayList<SalesItem>();
		try {
			JSONObject jsonObj = new JSONObject(result);
			if (jsonObj.has("result")) {
				JSONObject object = jsonObj.getJSONObject("result");
				if (object.has("list")) {
					JSONArray array = object.optJSONArray("list");
					if (array != null && array.length() > 0) {
						for (int i = 0; i < array.length(); i++) {
							JSONObject arrayObject = array.optJSONObject(i);
							item = new SalesItem();
							item.setId(arrayObject.optString("id"));
							item.setIntroduce(arrayObject
									.optString("intro"));
							item.setName(arrayObject.optString("name"));
							item.setPrice(arrayObject
									.optString("price"));
							item.setPubdate(arrayObject
									.optString("pubdate"));
							item.setTypeId(arrayObject
									.optString("type_id"));
							JSONArray picsArray = arrayObject
									.optJSONArray("pics");
							if (picsArray != null && picsArray.length() > 0) {
								ArrayList<PicsItem> picsList = new ArrayList<PicsItem>();
								for (int j = 0; j < picsArray.length(); j++) {
									PicsItem picsItem = new PicsItem();
									JSONObject picsObject = picsArray
											.optJSONObject(j);
									if (picsObject.has("url")) {
										picsItem.setUrl(picsObject
												.optString("url"));
									}
									if (picsObject.has("width")) {
										picsItem.setWidth(picsObject
												.optInt("width"));
									}
									if (picsObject.has("height")) {
										picsItem.setHeight(picsObject
												.optInt("height"));
									}
									picsList.add(picsItem);
								}
								item.setPics(picsList);
							}
							list.add(item);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 解析热卖商品
	 */
	public static ArrayList<SalesItem> parseGoodSellLists(String result) {
		// Same steps as parseGoodLists, but reads the "sell" array, the same section
		// parseHomeGoods reads with parseSalesItem.
		SalesItem item = null;
		ArrayList<SalesItem> list = new ArrayList<SalesItem>();
		try {
			JSONObject jsonObj = new JSONObject(result);
			if (jsonObj.has("result")) {
				JSONObject object = jsonObj.getJSONObject("result");
				if (object.has("sell")) {
					JSONArray array = object.optJSONArray("sell");
					if (array != null && array.length() > 0) {
						for (int i = 0; i < array.length(); i++) {
							JSONObject arrayObject = array.optJSONObject(i);
							item = new SalesItem();
							item.setId(arrayObject.optString("id"));
							item.setIntroduce(arrayObject
									.optString("intro"));
							item.setName(arrayObject.optString("name"));
							item.setPrice(arrayObject
									.optString("price"));
							item.setPubdate(arrayObject
									.optString("pubdate"));
							item.setTypeId(arrayObject
									.optString("type_id"));
							JSONArray picsArray = arrayObject
									.optJSONArray("pics");
							if (picsArray != null && picsArray.length() > 0) {
								ArrayList<PicsItem> picsList = new ArrayList<PicsItem>();
								for (int j = 0; j < picsArray.length(); j++) {
									PicsItem picsItem = new PicsItem();
									JSONObject picsObject = picsArray
											.optJSONObject(j);
									if (picsObject.has("url")) {
										picsItem.setUrl(picsObject
												.optString("url"));
									}
									if (picsObject.has("width")) {
										picsItem.setWidth(picsObject
												.optInt("width"));
									}
									if (picsObject.has("height")) {
										picsItem.setHeight(picsObject
												.optInt("height"));
									}
									picsList.add(picsItem);
								}
								item.setPics(picsList);
							}
							list.add(item);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 解析商品详情头部信息
	 */
	public static SalesItem parseProductDetailHeader(String result) {
		// Here "result" is the product itself, so its fields are read directly, and missing keys
		// give empty strings through optString. The item is returned empty if "result" is absent
		// or is not an object.
		SalesItem item = new SalesItem();
		try {
			JSONObject jsonObj = new JSONObject(result);
			if (jsonObj.has("result")) {
				JSONObject object = jsonObj.getJSONObject("result");
				item.setId(object.optString("id"));
				item.setIntroduce(object.optString("intro"));
				item.setName(object.optString("name"));
				item.setPrice(object.optString("price"));
				item.setPubdate(object.optString("pubdate"));
				item.setTypeId(object.optString("type_id"));
				JSONArray picsArray = object.optJSONArray("pics");
				if (picsArray != null && picsArray.length() > 0) {
					ArrayList<PicsItem> picsList = new ArrayList<PicsItem>();
					for (int j = 0; j < picsArray.length(); j++) {
						PicsItem picsItem = new PicsItem();
						JSONObject picsObject = picsArray.optJSONObject(j);
						if (picsObject.has("url")) {
							picsItem.setUrl(picsObject.optString("url"));
						}
						if (picsObject.has("width")) {
							picsItem.setWidth(picsObject
									.optInt("width"));
						}
						if (picsObject.has("height")) {
							picsItem.setHeight(picsObject
									.optInt("height"));
						}
						picsList.add(picsItem);
					}
					// pics is attached only after all picture entries parse. If one fails, the
					// item keeps its text fields but has no pictures.
					item.setPics(picsList);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return item;
	}
}
