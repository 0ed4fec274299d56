/*
 * Builds hard-coded sample data for the app's screens as lists of entity objects, and also
 * supplies a year list, a car-brand-to-image map and the device's contact phone numbers. Each list
 * getter clears its own static list, fills it with fixed entries in a set order and returns that
 * same list object. A reference returned earlier therefore changes when the getter runs again, and
 * every caller shares one instance per list. GetPhone is the only method that reads device data,
 * through the contacts content provider.
 */
package com.prisano.mitenia.adapter;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.mitenia.R;
import com.prisano.mitenia.entity.Announceentity;
import com.prisano.mitenia.entity.Answer_entity;
import com.prisano.mitenia.entity.Balance_detailentity;
import com.prisano.mitenia.entity.Billing_Instructionentity;
import com.prisano.mitenia.entity.Billing_Prestentity;
import com.prisano.mitenia.entity.Billingentity;
import com.prisano.mitenia.entity.CarStytleInfo;
import com.prisano.mitenia.entity.CommonProblementity;
import com.prisano.mitenia.entity.DataStyle;
import com.prisano.mitenia.entity.EvalutaionQuestionentity;
import com.prisano.mitenia.entity.Exchange_Questionentity;
import com.prisano.mitenia.entity.Newsentity;
import com.prisano.mitenia.entity.Profess_qualification;
import com.prisano.mitenia.entity.Professionentity;
import com.prisano.mitenia.entity.RuhangTimeentity;
import com.prisano.mitenia.entity.SupportCard;
import com.prisano.mitenia.entity.UploadVideo_entity;
import com.prisano.mitenia.util.FileUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class SysDefaultData {
	public static List<UploadVideo_entity> uploadvideolist = new ArrayList<UploadVideo_entity>();

	/**
	 * Holds the name and number pairs that GetPhone reads, one per row of the contacts provider's
	 * phone table.
	 */
	public static List<CarStytleInfo> listsphone = new ArrayList<CarStytleInfo>();

	public static List<Billingentity> billinglist = new ArrayList<Billingentity>();
	public static List<Billing_Prestentity> billing_preset_list = new ArrayList<Billing_Prestentity>();
	public static List<Billing_Instructionentity> billing_instruct_list = new ArrayList<Billing_Instructionentity>();
	public static List<EvalutaionQuestionentity> evalutaionlist = new ArrayList<EvalutaionQuestionentity>();
	public static List<Professionentity> professionlist = new ArrayList<Professionentity>();
	public static List<Balance_detailentity> blancelist = new ArrayList<Balance_detailentity>();
	public static List<Newsentity> newslist = new ArrayList<Newsentity>();
	public static List<Announceentity> announcedlist = new ArrayList<Announceentity>();
	public static List<CommonProblementity> problemlist = new ArrayList<CommonProblementity>();
	public static List<Profess_qualification> profession_qualifi = new ArrayList<Profess_qualification>();
	public static List<DataStyle> data_stylelist = new ArrayList<DataStyle>();
	/**
	 * Holds the label from the latest GetDatastylelistString call, and is overwritten on every
	 * call, even with null for an unknown type.
	 */
	public static String data_stylename;
	public static List<SupportCard> supportlist = new ArrayList<SupportCard>();
	public static List<Exchange_Questionentity> questionlist = new ArrayList<Exchange_Questionentity>();
	public static List<Answer_entity> answerlist = new ArrayList<Answer_entity>();
	public static List<RuhangTimeentity> ruhangtimelist = new ArrayList<RuhangTimeentity>();
	/**
	 * Read once when the class loads; getCarInfo builds each image path by appending a file name
	 * straight onto this value.
	 */
	private static String dir = FileUtil.getRecentChatPath();

	public static List<Answer_entity> GetAnswerlist(Context mContext) {
		// Clearing first keeps the shared list at exactly four answers after each call instead of
		// growing across calls.
		answerlist.clear();
		String img1 = "/sdcard/cc.png";
		String img2 = "/sdcard/bb.png";
		String img3 = "/sdcard/3.png";
		List<String> list_img = new ArrayList<String>();
		list_img.add(img1);
		list_img.add(img2);
		list_img.add(img3);

		String img4 = "/sdcard/cc.png";
		String img5 = "/sdcard/bb.png";
		String img6 = "/sdcard/3.png";
		List<String> list_img1 = new ArrayList<String>();
		list_img.add(img4);
		list_img.add(img5);
		list_img.add(img6);

		Answer_entity answer = new Answer_entity(2, "22222", "222", "2小时前",
				list_img1);
		answerlist.add(answer);
		// The last three answers all hold the same list_img object, so a change made through one
		// of them shows in all three.
		answer = new Answer_entity(1, "头像路径", "将XX拆开清晰", "1小时前", list_img);
		answerlist.add(answer);
		answer = new Answer_entity(1, "头像路径", "将XX拆开清晰", "1小时前", list_img);
		answerlist.add(answer);
		answer = new Answer_entity(1, "头像路径", "将XX拆开清晰", "1小时前", list_img);
		answerlist.add(answer);
		return answerlist;
	}

	public static List<RuhangTimeentity> GetRuhanglist(Context mContext) {
		ruhangtimelist.clear();
		// The list runs from 1950 up to the current year inclusive, one string entry per year; for
		// a current year Y it holds Y - 1949 entries.
		int nYear = Calendar.getInstance().get(Calendar.YEAR);
		for (int k = 1950; k <= nYear; k++) {
			RuhangTimeentity bill1 = new RuhangTimeentity(k + "");
			ruhangtimelist.add(bill1);
		}
		return ruhangtimelist;
	}

	public static String GetPhone(Context context) {

		// A null projection returns every column, a null selection matches every phone row, and a
		// null sort order leaves ordering to the provider.
		Cursor pCur = context.getContentResolver().query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				null,
				null,
				null,
				null);
		// The cursor starts before the first row, so this loop visits each row once, and an empty
		// result adds nothing.
		while (pCur.moveToNext()) {
			// Columns are looked up by name because the null projection does not fix their
			// positions.
			String contactName = pCur
					.getString(pCur
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
			String contactNumber = pCur
					.getString(pCur
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
			// Each contact phone row becomes one CarStytleInfo, with the display name first and
			// the number second, and the result reaches callers through listsphone.
			CarStytleInfo info = new CarStytleInfo(contactName, contactNumber);
			listsphone.add(info);
		}
		return null;
	}

	public static List<CommonProblementity> GetProblemlist(Context mContext) {
		problemlist.clear();
		CommonProblementity pro = new CommonProblementity(1, "操作指引", "洗车");
		CommonProblementity pro1 = new CommonProblementity(2, "如何修改个人信息",
				"目前个性手机号码、车型、车牌等需要致电客服。");
		CommonProblementity pro2 = new CommonProblementity(3, "接单率是什么",
				"接单率指的是设备响了以后是否点击接单，接单后的用户取消不影响接单率 ;如果多次被用户反馈，被您要求取消订单，情况严重者会导致我们最终无法再与您合作。");
		CommonProblementity pro3 = new CommonProblementity(4, "是否可跨城？",
				"车萌暂不支持跨城服务。");
		// Entries are added out of id order, so the list reads ids 2, 4, 1, 3; any screen shows
		// them in that order, not sorted.
		problemlist.add(pro1);
		problemlist.add(pro3);
		problemlist.add(pro);
		problemlist.add(pro2);
		return problemlist;
	}

	public static List<Billingentity> GetBilling(Context mContext) {
		billinglist.clear();
		// A single invoiced sample record; the amount and date are plain strings, not numbers or
		// dates.
		Billingentity bill1 = new Billingentity(41, "已开票", "988", "示例培训中心",
				"李先生", "2015.02.02", "服务费");

		billinglist.add(bill1);
		return billinglist;
	}

	public static List<Billing_Prestentity> GetBillingPreset(Context mContext) {
		billing_preset_list.clear();
		Billing_Prestentity bill1 = new Billing_Prestentity(1, "示例培训中心",
				"示例省示例市示例区示例路", "服务费", "李先生", "13000000000", "5214563");
		billing_preset_list.add(bill1);
		return billing_preset_list;
	}

	public static List<Billing_Instructionentity> GetBillingInstruct(
			Context mContext) {
		billing_instruct_list.clear();
		// One instruction entry with id 1, holding the whole text as a single string.
		Billing_Instructionentity billi = new Billing_Instructionentity(
				1,
				"真菌圣德法伦哈师大浪费哈老师地方阿斯顿发哈\u55bd；合适的伐啦还是地方大法师地方啦还是地方功；书房里；夺工；零售价发了；阿斯顿发");
		billing_instruct_list.add(billi);
		return billing_instruct_list;
	}

	public static List<EvalutaionQuestionentity> GetEvalutaionlist(
			Context mContext) {
		// Three rating questions, added in id order 1 to 3.
		evalutaionlist.clear();
		EvalutaionQuestionentity evalution = new EvalutaionQuestionentity(1,
				"服务态度是否满意？");
		EvalutaionQuestionentity evalution1 = new EvalutaionQuestionentity(2,
				"服务质量是否满意？");
		EvalutaionQuestionentity evalution2 = new EvalutaionQuestionentity(3,
				"服务是否到位，技师考虑周到？");
		evalutaionlist.add(evalution);
		evalutaionlist.add(evalution1);
		evalutaionlist.add(evalution2);
		return evalutaionlist;
	}

	/**
	 * Each call returns a new map. Its eight keys are all distinct, so it always holds eight
	 * entries, and HashMap iteration does not keep this insertion order.
	 */
	public static HashMap<String, String> getCarInfo() {
		HashMap<String, String> maps = new HashMap<String, String>();
		maps.clear();
		maps.put("宝马", dir + "songhuiqiao.jpg");
		maps.put("保时捷", dir + "zhangzetian.jpg");
		maps.put("东风日产", dir + "songqian.jpg");
		maps.put("奥迪", dir + "hangxiaozhu.jpg");
		maps.put("兰博基尼", dir + "jingtian.jpg");
		maps.put("雷克萨斯", dir + "liuyifei.jpg");
		maps.put("林肯", dir + "kangyikun.jpg");
		maps.put("北京现代", dir + "dengziqi.jpg");
		return maps;
	}

	/**
	 * Three professions, added in id order 1 to 3.
	 */
	public static List<Professionentity> GetProfession(Context mContext) {
		professionlist.clear();
		Professionentity pro = new Professionentity(1, "拖车技师");
		Professionentity pro1 = new Professionentity(2, "洗车技师");
		Professionentity pro2 = new Professionentity(3, "美容技师");
		professionlist.add(pro);
		professionlist.add(pro1);
		professionlist.add(pro2);
		return professionlist;
	}

	public static List<DataStyle> GetDatastylelist(Context mContext) {
		data_stylelist.clear();
		// The ids here match the codes that GetDatastylelistString maps to the same labels. The
		// list order is 1, 3, 4, 2 because penqi, with id 2, is added last.
		DataStyle style_jidian = new DataStyle(1, "机电维修",
				R.drawable.icon_jd);
		DataStyle style_meirong = new DataStyle(3, "美容装潢",
				R.drawable.icon_mr);
		DataStyle style_banjin = new DataStyle(4, "维修钣金",
				R.drawable.icon_bj);
		DataStyle style_penqi = new DataStyle(2, "维修喷涂", R.drawable.icon_pt);

		data_stylelist.add(style_jidian);
		data_stylelist.add(style_meirong);
		data_stylelist.add(style_banjin);
		data_stylelist.add(style_penqi);
		return data_stylelist;
	}

	/**
	 * Only one branch can match a given type. For example, 2 gives the spray-repair label, 0 gives
	 * an empty string, and any value outside 0 to 4, such as 5 or -1, leaves null.
	 */
	public static String GetDatastylelistString(int type) {
		data_stylename = null;
		if (type == 0) {
			data_stylename = "";
		}
		if (type == 1) {
			data_stylename = "机电维修";
		}
		if (type == 2) {
			data_stylename = "维修喷涂";
		}
		if (type == 3) {
			data_stylename = "美容装潢";
		}
		if (type == 4) {
			data_stylename = "维修钣金";
		}
		return data_stylename;
	}

	public static List<Profess_qualification> GetProqualifi(Context mContext) {
		profession_qualifi.clear();
		// The last two qualifications both use id 3, so callers cannot tell them apart by id
		// alone.
		Profess_qualification pro = new Profess_qualification(1, "一级轮\u80bd修理");
		Profess_qualification pro1 = new Profess_qualification(2, "二级汽车美容师");
		Profess_qualification pro2 = new Profess_qualification(3, "一级发动机专员");
		Profess_qualification pro3 = new Profess_qualification(3, "一级汽车护理专家");
		profession_qualifi.add(pro);
		profession_qualifi.add(pro1);
		profession_qualifi.add(pro2);
		profession_qualifi.add(pro3);
		return profession_qualifi;
	}

	public static List<Announceentity> GetAnnouncelist(Context mContext) {
		announcedlist.clear();
		// Two announcements with the same timestamp string, added in id order.
		Announceentity pro = new Announceentity(1, "提现时间说明",
				"提现时间如下，如您在规定的提现时间内未操作提现，提现功能将关闭 ;请耐心等待，于下周提现功能开放后操作提现。",
				"2015-06-20 12:20:50");
		Announceentity pro1 = new Announceentity(2, "【重要通知】",
				"司机师傅接单后，如乘客实际用车情况跟下单行程差异较大，司机可建议乘客按真实用车需求重新下单；近期平台发现乘客利用后付费或一号专车下单，导致坏账率上升；",
				"2015-06-20 12:20:50");
		announcedlist.add(pro);
		announcedlist.add(pro1);
		return announcedlist;
	}

	public static List<Balance_detailentity> GetBalancedetail_list(
			Context mContext) {
		blancelist.clear();
		// Two identical balance entries; the signed amount and the balance are kept as display
		// strings.
		Balance_detailentity pro = new Balance_detailentity(1, "消费",
				"2015/06/08 10：25", "97777777", "+999", "1999");
		Balance_detailentity pro1 = new Balance_detailentity(1, "消费",
				"2015/06/08 10：25", "97777777", "+999", "1999");
		blancelist.add(pro);
		blancelist.add(pro1);
		return blancelist;
	}

	public static List<Newsentity> GetNews_list(Context mContext) {
		// The two news items share one body text and differ only in id, title and time.
		Newsentity news1 = new Newsentity(1, "计费通知",
				"您2015-06-16 18:20:20维修服务已完成，行驶57.00分钟20公里，应付36.55元，2小时后系统净自动从您的帐户余额中捐款。如有疑问请联系客服：4000-000-000【车萌】",
				"2015-06-25 18:20:10");

		Newsentity news2 = new Newsentity(2, "下单成功",
				"您2015-06-16 18:20:20维修服务已完成，行驶57.00分钟20公里，应付36.55元，2小时后系统净自动从您的帐户余额中捐款。如有疑问请联系客服：4000-000-000【车萌】",
				"2015-11-15 18:25:10");

		newslist.add(news1);
		newslist.add(news2);

		return newslist;
	}

}
