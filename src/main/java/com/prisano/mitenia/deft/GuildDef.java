package com.prisano.mitenia.deft;

/**
 * Constants only; final, so it cannot be subclassed.
 */
public final class GuildDef {
	
	//轮播图停留时间
	public static final int TIME = 100;
	
	//SharePerference内容    1 已选择     0 未选择
	public static final int SELECT_YES = 1;
	/**
	 * Stored values for the select flag: 1 is selected and 0 is not selected.
	 */
	public static final int SELECT_NO = 0;
	//SharePerference内容    提醒状态
	public static final int SELECT_REMIN_YES = 1;
	public static final int SELECT_REMIN_NO = 0;
	
	
	//跳转数字引导页开始
	
	/**
	 * 去引导页
	 */
	public static final int GO_GUIDE = 1001;
	
	/**
	 * 跳转到主页
	 */
	public static final int GO_HOME = 1000;
	/**
	 * 使用引导
	 */
	public static final int GO_GUIDE_USE = 501;
	/**
	 * 去登陆页
	 */
	public static final int GO_LOGIN = 500;
	
	//跳转数字引导页结束
	
}
