package com.prisano.mitenia.deft;

/**
 * Process-wide application states that start at 0 and are lost when the process restarts.
 */
public class FuwuCode {
	
	// 申请信息：00 未申请  01 已申请
	public static int FUWU_XINXI_STATE = 0;
	// 申请补贴：00 未申请  01 已申请
	public static int FUWU_BUTIE_STATE = 0;
	// 申请即时：00 未申请  01 已申请
	public static int FUWU_JISHI_STATE = 0;

}
