/*
 * Builds the request URLs for the app's server API by joining the static domain base with endpoint
 * paths and unencoded query parameters. Static URL fields are fixed when the class loads. Instance
 * fields and getters embed the static myRsaid and sessionID, and the style and system ids, all
 * read from UserSharePerference and SearchDef by the context constructor, which then rebuilds most
 * instance URLs. The search getters append NO_YEAR, store the result back into an instance field
 * and return it, so that field always holds whatever the last such call built. SearchDef must be
 * set before the constructor or getters run, or the ids go out as 0.
 */
package com.prisano.mitenia.deft;

import android.content.Context;

/**
 * Instances share the static credentials and ids, so every instance builds URLs for the user and
 * search state read last.
 */
public class Mitenia_Url {
	
	//数据服务器地址
	public static  String ServerOSS_Icons = "http://icons.portal.example/";
	/**
	 * Separate static fields hold separate strings, so assigning a new host to one image field
	 * leaves the other unchanged.
	 */
	public static  String ServerOSS_Images = "http://qa-image.portal.example/";
	public static  String ServerOSS_Images2 = "http://image.portal.example/";
	
	/**
	 * Holds the same host as ServerOSS_Icons, but as its own field, so reassigning either one does
	 * not change the other.
	 */
	public static  String ServerOSS_Portrait = "http://icons.portal.example/";
	
	/**
	 * Static URL fields below are joined from domain once, at class initialization, so changing
	 * domain later affects only instance fields built afterwards and the getters.
	 */
	public static String domain = "https://www.portal.example/app/";
	public static String domains = "https://data.portal.example/app/";

	//我的-个人信息
	public static String url_save_jishi_info = domain + "api/update_info_api.php";

	//获取广告图
	public static String adviertisement = domain + "api/ads.php";
	//上传图片
	public static String url_upload_pic = domain + "api/android_upload_api.php";
	//登录
	public static String url_login = domain + "api/register_api.php";
	//获取register_api手机验证
	public static String url_vertificat = domain + "api/register_api.php";
	//初始化，创建公钥
	public static String url_create_publickey = domain +"api/initialization_api.php";
	//自动登录
	public static String url_login_cookie = domain +"api/register_api.php";
	//找回密码手机验证
	public static String url_findPw_vertificat = domain +"api/users_security_info_api.php";
	//修改密码
	public static String url_updatePw_vertificat = domain +"api/users_security_info_api.php";
	//获取消息公告
	public static String url_get_newsAnnounce = domain +"api/get_category_info_api.php";
	//新手机验证短信接口
	public static String url_newphone_sendvertifi = domain +"api/users_security_info_api.php";
	//个人信息修改
	public static String url_update_info = domain +"api/update_info_api.php";
	//资料添加修改
	public static String url_update_data = domain +"api/android_upload_api.php";
	//卖家中心-财务管理-成交流水
	public static String url_checkincom = domain +"api/transaction_record_api.php";

	//积分页按范围搜素
	public static String url_search_datas = domain +"api/search_datas.php";
	//卖家中心数据管理列表url
	public static String url_shop_datamanage = domain +"api/shop_datas_manage_index.php";
	//我的-最新购买和浏览url
	public static String url_product_latest = domain +"api/my_datas_index.php";
	//我的-卖家-全部交易记录url
	public static String Transactions = domain +"api/transaction_record_list.php";
	//待付款列表
	public static String url_wait_pay =domain +"api/datas_obligation_payment.php";
	//我的种子url
	public static String url_video_seed = domain +"api/my_datas_index.php" + "?" + "OPERATION=" + "my_datas_watch";
	//我的-购物车
	public static String url_shop_car =domain +"api/my_shop_cart.php";
	//发布问题
	public static String url_submit_news_questions = domain +"api/exchange_center_api.php";
	//交流中心url
	public static String url_exchange_center = domain +"api/exchange_center_api.php";
	//申请仲裁
	public static String url_appeal= domain +"api/appeal_api.php";

	/**
	 * Kept only for the constructor, which uses it to open the user preferences.
	 */
	private Context context;
	/**
	 * Static, so each new Mitenia_Url(context) overwrites the rsaid and session id for all existing
	 * instances and for later static reads.
	 */
	public static String myRsaid;
	/**
	 * Several methods below take a parameter with this same name, which shadows this field inside
	 * them.
	 */
	public static String sessionID;
	/**
	 * Read only in the constructor, for the stored rsaid and session_id strings.
	 */
	private UserSharePerference userinfo;
	/**
	 * Public and static, so any code can change it between constructions; field initializers and
	 * the constructor's rebuilt URLs use its value at that moment.
	 */
	public static int styleId;
	/**
	 * Copied from SearchDef in the constructor and read by the instance initializers and rebuilt
	 * URLs.
	 */
	private static int systemId;
	/**
	 * The search getters take a parameter of the same name, which shadows this field.
	 */
	private static  int no_year;
	
	/**
	 * Instance field initializers run before this body, so URL fields built from myRsaid,
	 * sessionID, styleId and systemId capture their values from before this call. On first use
	 * these are null or 0. The search, upload and question URLs are rebuilt at the end of this body.
	 */
	public Mitenia_Url(Context context) {
		this.context = context;
		userinfo = new UserSharePerference(context);
        // If a key is absent and the result is null, Java string concatenation writes the text
        // "null" into every URL that uses it.
        myRsaid = userinfo.getStringInfo("rsaid");
        sessionID = userinfo.getStringInfo("session_id");
        // SearchDef holds 0 for both ids until its setters run, which gives MITENIA_MODEL=0 and
        // MITENIA_SYSTEM=0.
        styleId = SearchDef.getStyleId();
		systemId = SearchDef.getSystemId();
		
        // Replaces the initializer versions of url_search_product_jidian_all and
        // url_search_product_all, which were built before the ids and credentials above were read.
        setUrl_search(styleId,systemId);
        setUrl_searchother(styleId, systemId);
        // Rebuilt for the same reason. The initializer copy captured the rsaid and session id from
        // before this call.
        url_search_blur = domain+"api/search_datas_fuzzy.php?"+"RSAID"+"="+
        		myRsaid+ "&" +"SESSION_ID"+"="+sessionID;
        url_search_product_hot = domain+"api/search_datas.php?"+"OPERATION"+"="+ "search_datas_hot" +"&"+
        		"RSAID"+"="+myRsaid+
        		"&"+"MITENIA_MODEL"+"="+styleId+
        		"&"+"MITENIA_SYSTEM"+"="+systemId+
        		"&"+"SESSION_ID"+"="+sessionID;
        // MITENIA_FAULT takes SearchDef.getIsDefault() as it is now. A later setIsDefault call
        // does not change this string until it is rebuilt.
        url_product_pay = domain+"api/search_datas.php?"+"OPERATION"+"="+"search_datas_charge" +"&"+
        		"RSAID"+"="+myRsaid+
        		"&"+"MITENIA_MODEL"+"="+styleId+
        		"&"+"MITENIA_SYSTEM"+"="+systemId+
        		"&"+"SESSION_ID"+"="+sessionID+
        		"&"+"MITENIA_FAULT"+"="+SearchDef.getIsDefault();
        url_product_free = domain+"api/search_datas.php?"+"OPERATION"+"="+"search_datas_free" +"&"+
        		"RSAID"+"="+myRsaid+
        		"&"+"MITENIA_MODEL"+"="+styleId+
        		"&"+"MITENIA_SYSTEM"+"="+systemId+
        		"&"+"SESSION_ID"+"="+sessionID;
        url_upload_data = domain+"api/shop_datas_manage_index.php?"+"OPERATION"+"="+ "shop_datas_manage_all" +"&"+ "RSAID"+"="+myRsaid+
        		"&"+ "SESSION_ID"+"="+sessionID;
        url_upload_touxiang = domain+"api/android_upload_api.php?"+"RSAID"+"="+myRsaid+ "&"+ "SESSION_ID"+"="+sessionID + "&"+ "OPERATION"+"="+ "mitenia_upload_portrait";
        // url_product_free_jidian, url_product_pay_jidian and url_search_product_hot_jidian are
        // not rebuilt here. They keep their initializer values until their getters run.
        url_news_questions = domain+"api/exchange_center_api.php?"+"RSAID"+"="+myRsaid+ "&"+ "SESSION_ID"+"="+sessionID + "&"+ "OPERATION"+"="+ "newest_qt";
	}

	/**
	 * Rebuilds nothing, so instance fields use whatever statics are current, such as credentials
	 * left by an earlier context construction, or null and 0 if there was none.
	 */
	public Mitenia_Url() {
	}
	
	/**
	 * Returns the static seller data-management URL, built from domain at class load.
	 */
	public static String getid(){
		return url_shop_datamanage;
	}
	
	public void setUrl_searchother(int mystyleId,int mysystemId) {
		// None of the values are URL-encoded; ids are ints and are appended as decimal, for
		// example styleId 3 gives MITENIA_MODEL=3.
		url_search_product_all = domain+"api/search_datas.php?"+"OPERATION"+"="+ "search_datas_all" 
				+"&"+"RSAID"+"="+myRsaid
				+ "&"+"MITENIA_MODEL"+"="+mystyleId
				+ "&"+ "SESSION_ID"+"="+sessionID
				+ "&"+ "MITENIA_SYSTEM"+"="+mysystemId
				;
	}

	public void setUrl_search(int mystyleId,int mysystemId) {
		// MITENIA_FAULT is fixed at 1 here, while the other jidian URLs take
		// SearchDef.getIsDefault().
		url_search_product_jidian_all = domain+"api/search_datas.php?"+"OPERATION"+"="+ "search_datas_all" +"&"+"RSAID"+"="+myRsaid+
				 "&"+"MITENIA_MODEL"+"="+mystyleId+ "&" +"SESSION_ID"+"="+sessionID+
				 "&"+"MITENIA_SYSTEM" +"="+mysystemId
				 + "&"+"MITENIA_FAULT"+"="+1;
				
	}

	//传播搜索
	public String getUrl_searchother(int mystyleId,int mysystemId,int no_year) {
		// Example: ids 2 and 5, no_year 1 give
		// ...OPERATION=search_datas_all&RSAID=<rsaid>&MITENIA_MODEL=2&SESSION_ID=<sid>&MITENIA_SYSTEM=5&NO_YEAR=1,
		// stored in url_search_product_all.
		url_search_product_all = domain+"api/search_datas.php?"+"OPERATION"+"="+
				 "search_datas_all" +"&"+
				"RSAID"+"="+myRsaid+
				"&"+"MITENIA_MODEL"+"="+mystyleId+
				"&"+"SESSION_ID"+"="+sessionID+
				"&"+"MITENIA_SYSTEM"+"="+mysystemId+
				"&"+"NO_YEAR"+"="+no_year;
		return url_search_product_all;
	}
	
	//传播搜索
	public String getUrl_searchdatas(String operation,int mystyleId,int mysystemId,int no_year) {
		// operation is inserted verbatim with no encoding, so it must already be a valid query
		// value. The result also overwrites url_search_product_all.
		url_search_product_all = domain+"api/search_datas.php?"+"OPERATION"+"="+
				 operation +"&"+
				"RSAID"+"="+myRsaid+
				"&"+"MITENIA_MODEL"+"="+mystyleId+
				"&"+"SESSION_ID"+"="+sessionID+
				"&"+"MITENIA_SYSTEM"+"="+mysystemId+
				"&"+"NO_YEAR"+"="+no_year;
		return url_search_product_all;
	}
	//最热搜索接口传播搜索
	public String getUrl_product_hot_searchother(int mystyleId,int mysystemId,int no_year) {
		// Writes the hot-search URL into url_search_product_all, not url_search_product_hot,
		// replacing any all-search URL stored there.
		url_search_product_all = domain+"api/search_datas.php?"+"OPERATION"+"="+ "search_datas_hot" +"&"+
								"RSAID"+"="+myRsaid+
								"&"+"MITENIA_MODEL"+"="+mystyleId+
								"&"+"SESSION_ID"+"="+sessionID+
								"&"+"MITENIA_SYSTEM"+"="+mysystemId+
								"&"+"NO_YEAR"+"="+no_year;
		return url_search_product_all;
		
	}
	//公益搜索接口传播搜索
	public String getUrl_product_free_searchother(int mystyleId,int mysystemId,int no_year) {
		// Also stores into url_search_product_all, so that field now holds the free-search URL.
		url_search_product_all = domain+"api/search_datas.php?"+"OPERATION"+"="+"search_datas_free" +
								 "&"+"RSAID"+"="+myRsaid+
								 "&"+"MITENIA_MODEL"+"="+mystyleId+
								 "&"+"SESSION_ID"+"="+sessionID+
								 "&"+"MITENIA_SYSTEM"+"="+mysystemId+
								 "&"+"NO_YEAR"+"="+no_year;
		return url_search_product_all;
		
	}
	//付费搜索接口传播搜索
	public String getUrl_product_pay_searchother(int mystyleId,int mysystemId,int no_year) {
		// Likewise overwrites url_search_product_all, here with the charge operation. Unlike
		// url_product_pay, no MITENIA_FAULT is added.
		url_search_product_all = domain+"api/search_datas.php?"+"OPERATION"+"="+"search_datas_charge" +
				"&"+"RSAID"+"="+myRsaid+
				"&"+"MITENIA_MODEL"+"="+mystyleId+
				"&"+"SESSION_ID"+"="+sessionID+
				"&"+"MITENIA_SYSTEM"+"="+mysystemId+
				"&"+"NO_YEAR"+"="+no_year;
		
		return url_search_product_all;
	}

	//免费搜索接口 不传播搜索
	public String url_product_free_jidian = domain+"api/search_datas.php?"+"OPERATION"+"="+"search_datas_free" +
			"&"+"RSAID"+"="+myRsaid+
			"&"+"MITENIA_MODEL"+"="+styleId+
			"&"+"MITENIA_SYSTEM"+"="+systemId+
			"&"+"SESSION_ID"+"="+sessionID+
			"&"+"MITENIA_FAULT"+"="+SearchDef.getIsDefault()
			;
	//付费搜索接口 不传播搜索
	public String url_product_pay_jidian = domain+"api/search_datas.php?"+"OPERATION"+"="+"search_datas_charge" +
			"&"+"RSAID"+"="+myRsaid+
			"&"+"MITENIA_MODEL"+"="+styleId+
			"&"+"MITENIA_SYSTEM"+"="+systemId+
			"&"+"SESSION_ID"+"="+sessionID+
			"&"+"MITENIA_FAULT"+"="+SearchDef.getIsDefault();
	
	//搜索全部种子刷新 不传播搜索
	public String url_search_product_jidian_all = domain+"api/search_datas.php?"+"OPERATION"+"="+ "search_datas_all";
	//最热搜索刷新 不传播搜索
	public String url_search_product_hot_jidian = domain+"api/search_datas.php?"+"OPERATION"+"="+ "search_datas_hot" +
			"&"+"RSAID"+"="+myRsaid+
			"&"+"MITENIA_MODEL"+"="+styleId+
			"&"+"MITENIA_SYSTEM"+"="+systemId+
			"&"+"SESSION_ID"+"="+sessionID+
			"&"+"MITENIA_FAULT"+"="+SearchDef.getIsDefault()
			;
	
	//免费搜索接口 传播搜索
	public String getUrl_jidian_product_free_searchother(int mystyleId,int mysystemId,int no_year) {
		// Unlike the non-jidian getters, this adds MITENIA_FAULT from SearchDef, and puts
		// MITENIA_SYSTEM before SESSION_ID.
		url_product_free_jidian = domain+"api/search_datas.php?"+"OPERATION"+"="
				+"search_datas_free" +"&"+
				"RSAID"+"="+myRsaid+
				"&"+"MITENIA_MODEL"+"="+mystyleId+
				"&"+"MITENIA_SYSTEM"+"="+mysystemId+
				"&"+"SESSION_ID"+"="+sessionID + 
				"&"+"MITENIA_FAULT"+"="+SearchDef.getIsDefault() + 
				"&"+"NO_YEAR"+"="+no_year
				;
		return url_product_free_jidian;
	}
	//付费搜索接口 传播搜索
	public String getUrl_jidian_product_pay_searchother(int mystyleId,int mysystemId,int no_year) {
		// Stores into url_product_pay, not url_product_pay_jidian. That replaces the URL the
		// constructor built, and url_product_pay_jidian keeps its initializer value.
		url_product_pay = domain+"api/search_datas.php?"+"OPERATION"+"="+"search_datas_charge" +"&"+
				"RSAID"+"="+myRsaid+
				"&"+"MITENIA_MODEL"+"="+mystyleId+
				"&"+"MITENIA_SYSTEM"+"="+mysystemId+
				"&"+"SESSION_ID"+"="+sessionID + 
				"&"+"MITENIA_FAULT"+"="+SearchDef.getIsDefault() + 
				"&"+"NO_YEAR"+"="+no_year;
		
		return url_product_pay;
	}
	//最热搜索接口 传播搜索
	public String getUrl_jidian_product_hot_searchother(int mystyleId,int mysystemId,int no_year) {
		// Overwrites url_search_product_hot_jidian with the given ids, current isDefault and
		// NO_YEAR.
		url_search_product_hot_jidian = domain+"api/search_datas.php?"+"OPERATION"+"="+ "search_datas_hot" +
				"&"+"RSAID"+"="+myRsaid+
				"&"+"MITENIA_MODEL"+"="+mystyleId+
				"&"+"MITENIA_SYSTEM"+"="+mysystemId+
				"&"+"SESSION_ID"+"="+sessionID + 
				"&"+"MITENIA_FAULT"+"="+SearchDef.getIsDefault() + 
				"&"+"NO_YEAR"+"="+no_year;
		return url_search_product_hot_jidian;
		
	}
	//全部搜索接口 传播搜索
	public String getUrl_jidian_product_all_searchother(int mystyleId,int mysystemId,int no_year) {
		// Also overwrites the field set by setUrl_search, replacing the fixed MITENIA_FAULT=1 with
		// SearchDef.getIsDefault().
		url_search_product_jidian_all = domain+"api/search_datas.php?"+"OPERATION"+"="+ "search_datas_all" +"&"+
				"RSAID"+"="+myRsaid+
				"&"+"MITENIA_MODEL"+"="+mystyleId+
				"&"+"MITENIA_SYSTEM" + "="+mysystemId+
				"&"+"SESSION_ID" + "="+sessionID + 
				"&"+"MITENIA_FAULT" +"="+SearchDef.getIsDefault() + 
				"&"+"NO_YEAR"+"="+no_year;
		
		return url_search_product_jidian_all;
	}
	
	
	//模糊查询
	public String url_search_blur = domain+"api/search_datas_fuzzy.php?"+"RSAID"+"="+
			myRsaid+ "&" +"SESSION_ID"+"="+sessionID;

	/**
	 * At initialization this holds only OPERATION and RSAID. The context constructor replaces it
	 * through setUrl_searchother.
	 */
	public String url_search_product_all = domain+"api/search_datas.php?"+"OPERATION"+"="+
			 "search_datas_all" +"&"+
					"RSAID"+"="+myRsaid;
	//最热搜索接口
	public String url_search_product_hot = domain+"api/search_datas.php?"+"OPERATION"+"="+ "search_datas_hot" +"&"+
			"RSAID"+"="+myRsaid+
			"&"+"MITENIA_MODEL"+"="+styleId+
			"&"+"MITENIA_SYSTEM"+"="+systemId+
			"&"+"SESSION_ID"+"="+sessionID;
	
	//付费搜索接口
	public String url_product_pay = domain+"api/search_datas.php?"+"OPERATION"+"="+"search_datas_charge" +"&"+
						"RSAID"+"="+myRsaid+
						"&"+"MITENIA_MODEL"+"="+styleId+
						"&"+"MITENIA_SYSTEM"+"="+systemId+
						"&"+"SESSION_ID"+"="+sessionID+
						"&"+"MITENIA_FAULT"+"="+SearchDef.getIsDefault();
	//免费搜索接口
	public String url_product_free = domain+"api/search_datas.php?"+"OPERATION"+"="+"search_datas_free" +"&"+
						"RSAID"+"="+myRsaid+
						"&"+"MITENIA_MODEL"+"="+styleId+
						"&"+"MITENIA_SYSTEM"+"="+systemId+
						"&"+"SESSION_ID"+"="+sessionID;

	//卖家中心数据上传列表
	public String url_upload_data = domain+"api/shop_datas_manage_index.php?"+"OPERATION"+"="+ "shop_datas_manage_all" +"&"+ "RSAID"+"="+myRsaid+ 
			  "&"+ "SESSION_ID"+"="+sessionID;
			
	//上传头像
	public String url_upload_touxiang = domain+"api/android_upload_api.php?"+"RSAID"+"="+myRsaid+ "&"+ "SESSION_ID"+"="+sessionID + "&"+ "OPERATION"+"="+ "mitenia_upload_portrait";
					
	//最新问题
	public String url_news_questions = domain+"api/exchange_center_api.php?"+"RSAID"+"="+myRsaid+ "&"+ "SESSION_ID"+"="+sessionID + "&"+ "OPERATION"+"="+ "newest_qt";
	
	/**
	 * 提问问题
	 * @param qt_id
	 * @param rsaID
	 * @param sessionID
	 */
	public String getUrl_ask_questions(String qt_id,String rsaID,String sessionID){
		// Uses the rsaID and sessionID passed in, not the stored statics. The sessionID parameter
		// shadows the static field here.
		String url_ask_question = domain+"api/exchange_center_api.php?"+"RSAID"+"="+
				rsaID+"&"+"SESSION_ID"+"="+sessionID+"&"+"QT_ID"+"="+qt_id+
				"&"+"OPERATION"	+"="+"exchange_question_id";
		
		return url_ask_question;
	}
	
	/**
	 * 提交答案
	 */
	public String getUrl_answer_submit(){
		// No query string: unlike the other exchange_center_api.php URLs here, no RSAID,
		// SESSION_ID or OPERATION is attached.
		String url_answer_question = domain+"api/exchange_center_api.php";
		return url_answer_question;
	}
	
	/**
	 * 显示种子信息
	 */
	public String getUrl_show_data(int data_id,String rsaID,String sessionID){
		// data_id is appended as a decimal int under the lowercase key data_id, unlike the
		// upper-case keys elsewhere.
		String url_show_data = domain+"api/search_datas_see.php"+"?"+"RSAID"+"="+rsaID+"&"+"SESSION_ID"+"="+sessionID
				+"&"+"data_id"+"="+data_id;
		return url_show_data;
	}

	/**
	 * Final and built from domain at class initialization, so later changes to domain do not reach
	 * it.
	 */
	public final static String URL_SHOW_DATA = domain + "api/search_datas_see.php";
	
		/**
		 * Static, and it returns a fixed literal not built from domain, so changing domain does
		 * not affect it.
		 */
		public static String getUrl_Monreflect() {
			
			String fandangDatapack = "http://10.0.0.1/Test/register.php";
			return fandangDatapack;
		}
		
		//答案点赞
	    public String getUrl_praised(String aw_id,String rsaID,String sessionID){
	    	// Uses the caller's rsaID and sessionID. aw_id is appended as passed, with no
	    	// encoding.
	    	String url_praised = domain+"api/exchange_center_api.php?"+"RSAID"+
						    	"="+rsaID+"&"+"SESSION_ID"+"="+sessionID+"&"+"AW_ID"+"="+aw_id+
						    	"&"+"OPERATION"	+"="+"mitenia_answer_laud";
	    	return url_praised;
	    }
		
		//答案采纳
	    public String getUrl_adopted(String aw_id,String rsaID,String sessionID,String qt_id){
	    	  // Carries both the answer id and the question id, so one request names which answer
	    	  // is adopted for which question.
	    	  String url_adopted = domain+"api/exchange_center_api.php?"+"RSAID"+
	    			  			   "="+rsaID+"&"+"SESSION_ID"+"="+sessionID+"&"+"AW_ID"+"="+aw_id+
	    			  			   "&"+"QT_ID"+"="+qt_id+
	    			  			   "&"+"OPERATION"	+"="+"mitenia_adopt_answer";
	    	  return url_adopted;
	    }	    
	
}
