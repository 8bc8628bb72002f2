/*
 * Defines distinct Message.what codes for the share, bind and authorization steps, plus a
 * time-change message, so that Handlers can switch on them.
 */
package com.android.vatstore;

public class HandlerID {
    //绑定新浪微博
	public final static int HANDLER_BIND_SINA_WEIBO = 0x458;
	//更新qzone用户资料
	public final static int HANDLER_UPDATE_QZONE_INFO = 0x457;
    /** 显示分享正在加载,弹出dialog */
	public final static int HANDLER_SHOW_SHARE_LOADING = 0x459;
	/** 关闭分享正在加载,弹出dialog */
	public final static int HANDLER_CLOSE_SHARE_LOADING = 0x45A;
	/** 分享成功,弹出toast */
	public final static int HANDLER_SHARE_SUCCESSED = 0x45B;
	/** 分享失败,弹出toast */
	public final static int HANDLER_SHARE_FAILED = 0x45C;
	/** 权限认证失败 */
	public final static int HANDLER_OAUTH_FAILED = 0x45D;
	public final static int HANDLER_CHANGE_TIME = 0x45E;
}
