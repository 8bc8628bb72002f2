/*
 * Holds shared constants: endpoint prefixes, the app id appended to them, and the preference file
 * name and keys. Prefixes ending in "app_id=" take APP_ID appended directly. Those ending in "&"
 * expect further query pairs, and those without a separator need callers to add one. Preference
 * keys here are written by ApplicationEx and read by other code under the same names.
 */
package com.android.vatstore;

/**
 * 全局变量
 */
public class Constants {
	
	/**
	 * Name of the private SharedPreferences file that ApplicationEx opens and fills with the base
	 * info.
	 */
	public static final String PREFERENCE = "preference";

	/**
	 * ApplicationEx appends APP_ID through int-to-string concatenation, giving a prefix that ends
	 * in "app_id=182".
	 */
	public static final String BASE_INFO = "http://api.shop.example/app.php?action=info&app_id=";
	public static final String ALL_GOODS_LIST = "http://api.shop.example/app.php?action=index&app_id=";//全部商品
	public static final String POSTER_LIST = "http://api.shop.example/app.php?action=poster&app_id=";//多发贴
	/**
	 * The trailing "&" means callers append their own key=value pairs, including app_id if the
	 * endpoint needs it.
	 */
	public static final String SORT_LIST = "http://api.shop.example/app.php?action=goodsType&";//获取分类列表
	public static final String GOOD_LIST = "http://api.shop.example/app.php?action=goodsList&";//获取分类商品
	public static final String SALES_LIST = "http://api.shop.example/app.php?action=saleList&";//获取折扣商品列表
	public static final String SALES_DETAIL = "http://api.shop.example/app.php?action=sale&";//折扣商品详情
	public static final String PRODUCT_DETAIL = "http://api.shop.example/app.php?action=goods&";//商品详情
	public static final String MIAO_SHA = "http://api.shop.example/app.php?action=seckillList&app_id=";//获取秒杀商品列表
	public static final String LOGIN_COMMIT = "http://api.shop.example/app.php?action=login&";//***登录账号
	public static final String REGISTER_COMMIT = "http://api.shop.example/app.php?action=register&";//***注册账号
	/**
	 * No separator follows the action, so callers must begin any extra parameters with "&".
	 */
	public static final String ORDER_LIST = "http://api.shop.example/app.php?action=orderList";//我的订单
	public static final String ORDER_DETAIL = "http://api.shop.example/app.php?action=order";//我的订单详情
	
	public static final String SUBMIT_ORDER = "http://api.shop.example/app.php?action=submitOrder&app_id=";//添加订单
	public static final String CONSIGNEE_ADDRESS = "http://api.shop.example/app.php?action=addressList";//收货人信息
	public static final String USER_CODE = "code";//用户账号信息唯一标识
	
	public static final String PRODUCT_URL = "url";
	public static final String PRODUCT_NAME = "name";
	public static final String PRODUCT_STATUS = "status";
	public static final String PRODUCT_COUNT = "count";
	public static final String PRODUCT_PRICE = "price";
	public static final String PRODUCT_ID = "productId";
	
	private static final String URL_GET = "http://api.shop.example/app.php";//获取参数地址
	public static final String CREATE_ZHIUFBAO = "http://api.shop.example/app.php?action=alipayDataString";//获得支付宝订单数据url
	public static final String ALIPAY_PLUGIN_NAME = "alipay_plugin_20120428msp.apk";
	
	/**
	 * Numeric id that is string-concatenated onto the "app_id=" prefixes above.
	 */
	public static final int APP_ID = 182;    
	
	public static final int BACK_HOME = 0x05;
	
	public static final int SINA_SSO_CALLBACK_REQUESTCODE = 0x80CD;
    public static final int QQ_SSO_CALLBACK_REQUESTCODE = 0x1619;
    
    /**
     * These keys name the values ApplicationEx stores after parsing BaseInfo.
     */
    public static final String CONSUMER_KEY = "SINA_KEY";
    public static final String CONSUMER_SECRET = "SINA_SECRET";
    public static final String QZONE_APP_ID = "QQ_KEY";
    public static final String WEIXIN_KEY = "WEIXIN_KEY";
    public static final String SERVER_TEL = "server_tel";	
    
    // also used as the preference key for the Sina callback URL
    public static final String URL_ACTIVITY_CALLBACK = "http://api.b2c.hangyeapp.com/sinaCallback.php";

    /**
     * Comma-separated list of scope names, with no spaces between entries.
     */
    public static final String SCOPE = 
            "get_simple_userinfo,add_t,add_pic_t";  

    public static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;	
	
    /**
     * Stored as an int rather than a boolean, taken from BaseInfo.getIsOpenAdId.
     */
    public static final String IS_ALLOW_AD = "is_allow_ad";
    public static final String AD_APP_ID = "ad_app_id";
    
}
