/*
 * Holds integer IDs for network requests and their outcomes. A REQUEST_* value is passed to
 * NetWorkUtils.requestDoGet as the request tag. The matching *_SUCCESSED or *_FAILED value serves
 * as Message.what, so a Handler's switch can tell the results apart. All values are written in hex
 * and are distinct from one another. The pairing of IDs comes from their names, not from their
 * numbers.
 */
package com.android.vatstore;

/**
 * 回调ID
 */
public class CallBackID {
	
	//获得基础信息
	public static final int REQUEST_APP_KEYS = 0x22;
    /**
     * ApplicationEx posts the base-info response to its handler with this as Message.what.
     */
    public static final int REQUEST_APP_KEYS_SUCCESSED = 0x23;
    
    //获取一级分类列表
    public static final int REQUEST_SORT_FIRST_LIST = 0x01;
    public static final int REQUEST_SORT_FIRST_LIST_SUCCESSED = 0x02;
    public static final int REQUEST_SORT_FIRST_LIST_FAILED = 0x03;
	
    //商品列表
    public static final int REQUEST_GOOD_LIST = 0x19;
    /**
     * Values are hex, so this is 32 while REQUEST_GOOD_LIST is 25; success is not always request
     * plus one in decimal.
     */
    public static final int REQUEST_GOOD_LIST_SUCCESSED = 0x20;		
	public static final int REQUEST_GOOD_LIST_FAILED = 0x21;	
	
	//获取折扣商品列表
    public static final int REQUEST_SALES_LIST = 0x04;
    public static final int REQUEST_SALES_LIST_SUCCESSED = 0x05;
    public static final int REQUEST_SALES_LIST_FAILED = 0x06;
    
    //折扣商品详情
    public static final int REQUEST_SALES_DETAIL = 0x07;
    public static final int REQUEST_SALES_DETAIL_SUCCESSED = 0x08;
    public static final int REQUEST_SALES_DETAIL_FAILED = 0x09;

    //商品详情
    public static final int REQUEST_PRODUCT_DETAIL = 0x10;
    public static final int REQUEST_PRODUCT_DETAIL_SUCCESSED = 0x11;
    public static final int REQUEST_PRODUCT_DETAIL_FAILED = 0x12;	
    
    /**
     * Login and register carry no group comment but follow the same request, success, failed
     * triple.
     */
    public static final int REQUEST_LOGIN = 0x16;
    public static final int REQUEST_LOGIN_SUCCESSED = 0x17;
    public static final int REQUEST_LOGIN_FAILED = 0x18;
    
    public static final int REQUEST_REGISTER = 0x13;
    public static final int REQUEST_REGISTER_SUCCESSED = 0x14;
    public static final int REQUEST_REGISTER_FAILED = 0x15;	    
    
    //请求多发贴
    public static final int REQUEST_POSTER_LIST = 0x36;
    public static final int REQUEST_POSTER_LIST_SUCCESSED = 0x37;

    /**
     * The bill IDs 0x38 to 0x40 are hex too, so FAILED is 64, seven above SUCCESSED at 57.
     */
    public static final int GENERATE_BILL = 0x38;
    public static final int GENERATE_BILL_SUCCESSED = 0x39;
    public static final int GENERATE_BILL_FAILED = 0x40;	
    
    //收货人信息    
    public static final int CONSIGNEE_ADDRESS = 0x41;
    public static final int CONSIGNEE_ADDRESS_SUCCESSED = 0x42;
    public static final int CONSIGNEE_ADDRESS_FAILED = 0x43;
    
    //获取秒杀商品列表
    public static final int REQUEST_MIAOSHA = 0x27;
    public static final int REQUEST_MIAOSHA_SUCCESSED = 0x28;
    public static final int REQUEST_MIAOSHA_FAILED = 0x29;
    /**
     * The paging IDs for this list use three hex digits, so they cannot collide with the two-digit
     * IDs above.
     */
    public static final int REQUEST_MIAOSHA_MORE_DATA = 0x291;
    /**
     * Here success is 0x293 and failure 0x292, so code must match these by name rather than by
     * offset from the request ID.
     */
    public static final int REQUEST_MIAOSHA_MORE_DATA_SUCCESSED = 0x293;
    public static final int REQUEST_MIAOSHA_MORE_DATA_FAILED = 0x292;
    
    public static final int REQUEST_ALL_GOODS = 0x24;
    public static final int REQUEST_ALL_GOODS_SUCCESSED = 0x25;
    public static final int REQUEST_ALL_GOODS_FAILED = 0x26;
    
    //我的订单
    public static final int REQUEST_ORDER_LIST = 0x44;
    public static final int REQUEST_ORDER_LIST_SUCCESSED = 0x45;
    public static final int REQUEST_ORDER_LIST_FAILED = 0x46;
    
    //更多我的订单
    public static final int REQUEST_ORDER_MORE_LIST = 0x47;
    public static final int REQUEST_ORDER_MORE_LIST_SUCCESSED = 0x48;
    public static final int REQUEST_ORDER_MORE_LIST_FAILED = 0x49;    
    
    //请求订单详情
    public static final int REQUEST_ORDER_DETAIL = 0x50;
    /**
     * Success 0x52 sits above failure 0x51, the reverse of most groups.
     */
    public static final int REQUEST_ORDER_DETAIL_SUCCESSED = 0x52;
    public static final int REQUEST_ORDER_DETAIL_FAILED = 0x51;
    
    //新建订单
    public static final int REQUEST_CREATE_ORDER = 0x53;
    public static final int REQUEST_CREATE_ORDER_SUCCESSED = 0x55;
    public static final int REQUEST_CREATE_ORDER_FAILED = 0x54;
	
    //搜索商品
    public static final int REQUEST_SEARCH_GOODS = 0x30;
    public static final int REQUEST_SEARCH_GOODS_SUCCESSED = 0x31;
    public static final int REQUEST_SEARCH_GOODS_FAILED = 0x32;
    public static final int REQUEST_SEARCH_MORE_GOODS = 0x33;
    /**
     * The search paging pair also swaps order, with failure 0x34 before success 0x35.
     */
    public static final int REQUEST_SEARCH_MORE_GOODS_SUCCESSED = 0x35;
    public static final int REQUEST_SEARCH_MORE_GOODS_FAILED = 0x34;
	
}
