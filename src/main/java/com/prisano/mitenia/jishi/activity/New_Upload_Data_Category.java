/*
 * Lets the user pick a vehicle brand, model, system type and system from one server-loaded
 * category tree, and returns the picks to the calling activity. onCreate posts a category request
 * on a background thread. The handler's what-0 branch parses brands and system types into lists,
 * parks model and system rows in JSON maps keyed by parent id, reorders the brands, builds the
 * letter index and opens the brand list. Four tab buttons switch one shared adapter between lists
 * through its showlist value, and the model and system lists are rebuilt from the maps each time
 * their tab opens. Item taps, the 无关 button and the tabs all update shared choice indices and id
 * strings, and the submit button packs those ids and the label texts into the result.
 */
package com.prisano.mitenia.jishi.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mitenia.R;
import com.mitenia.brideno.RegularExp;
import com.prisano.mitenia.activity.BaseActivity;
import com.prisano.mitenia.adapter.NewDAtaCategoryAdapter;
import com.prisano.mitenia.deft.Mitenia_Url;
import com.prisano.mitenia.deft.UserSharePerference;
import com.prisano.mitenia.entity.Car;
import com.prisano.mitenia.sort.CharacterParser;
import com.prisano.mitenia.sort.SideBar;
import com.prisano.mitenia.sort.SortModel;
import com.prisano.mitenia.util.LoadingDialog;
import com.prisano.mitenia.util.ToastUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import brideno.HttpsUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class New_Upload_Data_Category extends BaseActivity{

	private ListView listView_carstyle;// ListView展示分类
	private ImageView img_data_upload_black;// 返回按钮
	private TextView pinpaitext;// 品牌
	private TextView chexingtext;// 车型
	private TextView xtlxtext;// 系统类型
	private TextView xitongtext;// 系统
	private TextView tv_data_style_submit;// 确定按钮
	private TextView nobutton;// 无关按钮
	private LinearLayout pinpaibutton; // 品牌切换按钮
	private LinearLayout chexingbutton; // 车型切换按钮
	private LinearLayout xtlxbutton; // 系统类型切换按钮
	private LinearLayout xitongbutton; // 系统切换按钮
	private SideBar sideBar;// 右侧字母选择栏
	private TextView dialog;// 拖动ABC的文本
	private NewDAtaCategoryAdapter listAdapter;// 适配器
	private LoadingDialog progresDialog;// 进度条

	/**
	 * Scroll positions, one for each showlist value from 1 to 5. The scroll listener stores them
	 * and handler message 1 restores the one for the list being shown.
	 */
	private int oneselection;// 品牌当前位置
	private int twoselection;// 车型当前位置
	private int threeselection;//类型当前位置
	private int fourselection;//系统类型当前位置
	private int fiveselection;//系统当前位置
	
	/**
	 * Keyed by parent id string; each value is a JSONArray of raw model rows, read when the model
	 * tab opens.
	 */
	private JSONObject carModeJSON;// 车型数据列表
	/**
	 * Keyed by parent system type id string; each value is a JSONArray of raw layer-2 system rows,
	 * read when the system tab opens.
	 */
	private JSONObject carSystemJSON;// 系统数据列表
	
	private ArrayList<Car> carBrand;// 品牌数据列表
	private ArrayList<Car> carMode;// 车型数据列表
	private ArrayList<Car> cartype;// 类型数据列表
	private ArrayList<Car> carSystem;// 系统类型数据列表
	private ArrayList<Car> carSystemChild;// 系统数据列表
	
	/**
	 * The caller must match this value in its result handling to read the extras.
	 */
	private final int RESULT_CODE_DATA_STYLE = 121;// 返回结果码
	private CharacterParser characterParser;// 汉字转拼音
	private List<SortModel> SourceDateList;// 装载所有的汉字转拼音实体类
	/**
	 * Each entry is {letter, first index of that letter in the brand list}, filled by isABC and
	 * read by the side bar.
	 */
	private ArrayList<String[]> listPosition;// 装载右侧字母列表的位置
	private UserSharePerference userinfos;// 用户基本信息

	/**
	 * Form fields for the category request, as {key, value} pairs.
	 */
	private ArrayList<String[]> PostKeyValue;// 传到后台相对应的数据类型
	private Handler Handler_Category_style;// handler处理信息
	private String Car_System;// 系统分类

	/**
	 * choicesystem_id holds the deepest chosen system-side id and carSystemId the chosen system
	 * type id, so clearing a system can fall back to its type; choicecarId and carBrandId pair up
	 * the same way for model and brand.
	 */
	private String choicesystem_id = "";// 系统选择id
	private String choicecarId = "";// 品牌或车型选择id
	private String carBrandId = "";// 品牌暂时id
	private String carSystemId = "";// 系统暂时id

	/**
	 * Index of the chosen row in each list, or -1 when nothing is chosen; it is used to clear the
	 * old mark when another row is tapped.
	 */
	private int onechoice = -1;// 品牌选择
	private int twochoice = -1;// 车型选择
	private int threechoice = -1;// 类型选择
	private int fourchoice = -1;// 系统类型选择
	private int fivechoice = -1;// 系统选择

	/**
	 * Scratch buffer for updataCarBrand, emptied again before that method returns.
	 */
	private ArrayList<Car> myresult_list_carmodel_Sort = new ArrayList<Car>();// 重新组合数组
	// A-Z标志位，如果存在跳过
	private int seenA = 0, seenB = 0, seenC = 0, seenD = 0, seenE = 0, seenF = 0, seenG = 0, seenH = 0,
				seenI = 0, seenJ = 0, seenK = 0, seenL = 0, seenM = 0, seenN = 0, seenO = 0, seenP = 0,
				seenQ = 0, seenR = 0, seenS = 0, seenT = 0, seenU = 0, seenV = 0, seenW = 0,seenX = 0,
				seenY = 0, seenZ = 0, seenHash = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_activity_data_upload_style);

		// Sent as the category type with the request, and also the fallback system id on submit.
		Car_System = getIntent().getStringExtra("Car_System");
		//控件初始化
		initFind();
		//变量初始化
		initNew();
		//控件填充
		initViews();
		//监听注册
		initlisten();

		// Created on the main thread without a Looper argument, so it runs on the main looper. The
		// request thread posts the response here as what 0, and the tab buttons post what 1.
		Handler_Category_style = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				// Only case 0 reads this text; the messages posted by the tab buttons carry no
				// data.
				String res = msg.getData().getString("data");

				switch (msg.what) {
				case 0:
					// 从服务器获取信息
					try {
						JSONObject result = new JSONObject(res);

						// Any state other than 1 shows a failure toast and leaves the lists
						// unfilled.
						int state = result.getInt("get_category_state");

						if (state==1) {
							JSONArray jsonarry = result.getJSONArray("get_model");
							int jsonlength = jsonarry.length();
							carBrand.clear();
							for (int i = 0; i < jsonlength; i++) {
								JSONObject obj = jsonarry.getJSONObject(i);

								int sid = Integer.parseInt(obj.getString("mid"));//id
								String values = obj.getString("mname");//名称
								String spid = obj.getString("mpid");//父ID
								
								int mlayer = obj.getInt("mlayer");//层级
								String imgpath = obj.getString("mimage");
								//拼接图片URL
								if(imgpath.length()>0 && imgpath!=null && !imgpath.equals("null")){
									imgpath = Mitenia_Url.ServerOSS_Icons+imgpath;
								}
								
								// Layer 0 rows become brands, and every other layer is grouped
								// under its parent id for the model tab, so a brand with id 7
								// collects all rows whose mpid is "7".
								if (mlayer == 0) {//品牌栏目
									Car carbrand = new Car(values, sid, imgpath,false);
									carBrand.add(carbrand);
								} else {
									if (!carModeJSON.isNull(spid)) {
										JSONArray jsonarraychild = carModeJSON.getJSONArray(spid);
										jsonarraychild.put(obj);
									} else {
										JSONArray objarray = new JSONArray();
										objarray.put(obj);
										carModeJSON.putOpt(spid, objarray);
									}
								}
							}
							
							JSONArray jsonarry_systemt = result.getJSONArray("get_system");
							int jsonlength_system = jsonarry_systemt.length();
							// The loop starts at 1, so the first element of get_system is never
							// read.
							for (int i = 1; i < jsonlength_system; i++) {
								JSONObject obj = jsonarry_systemt.getJSONObject(i);

								int sid = obj.getInt("sid");
								int slayer = obj.getInt("slayer");
								String values = obj.getString("sname");
								String spid = obj.getString("spid");
								
								// Layer 1 rows are system types and layer 2 rows are grouped by
								// parent id for the system tab; rows with any other layer are
								// skipped.
								if (slayer == 1) {// 系统类型栏目

									Car carsystemlx = new Car(values, sid, null,false);
									carSystem.add(carsystemlx);

								} else if (slayer == 2) {

									if (!carSystemJSON.isNull(spid)) {
										JSONArray jsonarraychild = carSystemJSON.getJSONArray(spid);
										jsonarraychild.put(obj);
									} else {
										JSONArray objarray = new JSONArray();
										objarray.put(obj);
										carSystemJSON.putOpt(spid, objarray);
									}
									
								}
							}
							
							// 品牌数据修剪
							updataCarBrand(carBrand);

							listView_carstyle.setAdapter(listAdapter);
							
							// Reordering must finish before filledData and isABC, because the
							// letter indices they build refer to positions in the reordered
							// carBrand.
							filledData();

							isABC();
							// Opens the brand tab as if tapped: the side bar is shown and message
							// 1 is posted to restore the brand scroll position.
							pinpaibutton.performClick();
							
						} else {
							ToastUtil.show(New_Upload_Data_Category.this, "获取失败");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Reached after success, a non-1 state or a JSONException alike, so the
					// loading dialog closes once a response is handled.
					progresDialog.hide();
					progresDialog.dismiss();
					break;
				case 1:
					// Restores the stored scroll position of the list now shown. The message is
					// queued, so this runs after the tab's click handler has returned and after
					// its notifyDataSetChanged call.
					switch (listAdapter.showlist) {
					case 1:
						listView_carstyle.setSelection(oneselection);
						break;
					case 2:
						listView_carstyle.setSelection(twoselection);
						break;					
					case 3:
						listView_carstyle.setSelection(threeselection);
						break;
					case 4:
						listView_carstyle.setSelection(fourselection);
						break;
					case 5:
						listView_carstyle.setSelection(fiveselection);
						break;
					}
					break;
				}
			}
		};

		progresDialog = new LoadingDialog(this, this);

		PostKeyValue.clear();

		String[] CATEGORY_TYPE = { "CATEGORY_TYPE", Car_System };
		String[] OPERATION = { "OPERATION", "get_category_info" };

		PostKeyValue.add(CATEGORY_TYPE);
		PostKeyValue.add(OPERATION);

		// Network work runs off the main thread. The certificate is read from assets, the session
		// value comes from the stored user info, and the response is delivered through
		// Handler_Category_style, whose case 0 expects the response JSON under the bundle key
		// data.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					InputStream crt_in = getAssets().open("mitenia.crt");
					HttpsUtils.HttpsPost2ServerWithCrt(Mitenia_Url.url_get_newsAnnounce, crt_in,
							Handler_Category_style, PostKeyValue, null, null,
							null, 0,userinfos.getStringInfo("CEMUNGSESSION"));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
		
	}

	/**
	 * Sets up the letter side bar. It runs after initNew, so the parser from getInstance replaces
	 * the one created there.
	 */
	private void initViews() {
		// 初始化右侧ABC控件
		characterParser = CharacterParser.getInstance();
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);
		// 点击右侧字母表，使列表跳到指定位置
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {

				// Looks up the touched letter in listPosition; a letter with no brand has no
				// entry, so touching it leaves the list where it is. The jump is also saved as
				// oneselection so the brand tab reopens at that spot.
				for (int i = 0; i < listPosition.size(); i++) {
					if (s.equals(listPosition.get(i)[0])) {
						listView_carstyle.setSelection(Integer.parseInt(listPosition.get(i)[1]));
						oneselection = Integer.parseInt(listPosition.get(i)[1]);
					}
				}
			}
		});
	}

	/**
	 * Wires the scroll listener, the submit, back, four tab buttons and the 无关 button; every
	 * handler here reads and writes the shared choice fields.
	 */
	private void initlisten(){
		// 监听Listview滑动到的位置
		listView_carstyle.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Only an idle state is handled, so a fling records where it settled. The first
				// visible position plus one is saved for the current list: first visible row 12 on
				// the model list stores twoselection 13.
				if (scrollState == SCROLL_STATE_IDLE) {
					int selectionone;
					int selectiontwo;
					
					int selectionthree;
					int selectionfour;
					int selectionfive;
					switch (listAdapter.showlist) {
					case 1:
						selectionone = listView_carstyle.getFirstVisiblePosition() + 1;
						oneselection = selectionone;
						break;
					case 2:
						selectiontwo = listView_carstyle.getFirstVisiblePosition() + 1;
						twoselection = selectiontwo;
						break;
					case 3:
						selectionthree = listView_carstyle.getFirstVisiblePosition() + 1;
						threeselection = selectionthree;
						break;
					case 4:
						selectionfour = listView_carstyle.getFirstVisiblePosition() + 1;
						fourselection = selectionfour;
						break;
					case 5:
						selectionfive = listView_carstyle.getFirstVisiblePosition() + 1;
						fiveselection = selectionfive;
						break;
					}
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

		// 确认按钮，返回至上一页
		tv_data_style_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// With nothing chosen on the car side, id "1" is sent; with nothing chosen on the
				// system side, Car_System is sent.
				if (choicecarId.equals("")) {
					choicecarId = "1";
				}
				
				if (choicesystem_id.equals("")) {
					choicesystem_id = Car_System;
				}
				
				String xitongname="";
				// When the system label is 无关 the system type label is sent as the name, so a
				// chosen type alone still names the system.
				if(xitongtext.getText().toString().equals("(无关)")){
					xitongname=xtlxtext.getText().toString();
				}else{
					xitongname=xitongtext.getText().toString();
				}

				Intent intent = new Intent();
				intent.putExtra("CAR_MODEL_ID", choicecarId);
				intent.putExtra("SYSTEM_ID", choicesystem_id);
				intent.putExtra("SYSTEM", xitongname);
				intent.putExtra("BRAND", pinpaitext.getText().toString());
				intent.putExtra("CAR_MODEL_NAME", chexingtext.getText().toString());
				setResult(RESULT_CODE_DATA_STYLE, intent);
				finish();
			}
		});

		// 返回按钮
		img_data_upload_black.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 品牌切换按钮
		pinpaibutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Brand is the only tab that shows the letter side bar, because listPosition
				// indexes brand rows only.
				listAdapter.showlist = 1;
				listAdapter.notifyDataSetChanged();
				Message msg = new Message();
				msg.what = 1;
				Handler_Category_style.sendMessage(msg);

				sideBar.setVisibility(View.VISIBLE);// 字母表可见

				// 替换背景框
				pinpaibutton.setBackgroundColor(Color.WHITE);
				chexingbutton.setBackgroundColor(Color.parseColor("#00ffffff"));
				xtlxbutton.setBackgroundColor(Color.parseColor("#00ffffff"));
				xitongbutton.setBackgroundColor(Color.parseColor("#00ffffff"));

				// The shown tab is disabled and the others enabled, so tapping the current tab
				// again does nothing; every tab handler follows this pattern.
				pinpaibutton.setEnabled(false);
				chexingbutton.setEnabled(true);
				xtlxbutton.setEnabled(true);
				xitongbutton.setEnabled(true);
			}
		});

		// 车型切换按钮
		chexingbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 判断品牌是否存在选择
				if (!choicecarId.equals("")) {

					carMode.clear();

					try {
						JSONArray jsonarray;
						// carBrandId is tried first because choicecarId may already hold a model
						// id. A brand with no models has no key, so getJSONArray throws, the
						// exception is printed, and the list stays empty.
						if (carBrandId != "") {
							jsonarray = carModeJSON.getJSONArray(carBrandId);
						} else {
							jsonarray = carModeJSON.getJSONArray(choicecarId);
						}
						
						for (int i = 0; i < jsonarray.length(); i++) {
							JSONObject jsonobj = jsonarray.getJSONObject(i);
							int sid = Integer.parseInt(jsonobj.getString("mid"));
							String values = jsonobj.getString("mname");
							Car car = new Car(values, sid, null,false);
							carMode.add(car);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

					//有选中
					if(twochoice >= 0){
						carMode.get(twochoice).setChoice(true);
					}
					
					listAdapter.showlist = 2;// 区分list的选择，显示不同的东西
					listAdapter.notifyDataSetChanged();

					// 替换背景框
					chexingbutton.setBackgroundColor(Color.WHITE);
					Message msg = new Message();
					msg.what = 1;
					Handler_Category_style.sendMessage(msg);
					sideBar.setVisibility(View.GONE);

					// 替换背景框
					pinpaibutton.setBackgroundColor(Color.parseColor("#00ffffff"));
					xtlxbutton.setBackgroundColor(Color.parseColor("#00ffffff"));
					xitongbutton.setBackgroundColor(Color.parseColor("#00ffffff"));

					pinpaibutton.setEnabled(true);
					chexingbutton.setEnabled(false);
					xtlxbutton.setEnabled(true);
					xitongbutton.setEnabled(true);

				} else {
					ToastUtil.show(New_Upload_Data_Category.this, "请选择品牌");
				}
			}
		});

		// 系统类型切换按钮
		xtlxbutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// System types come straight from carSystem, which is filled once at load, so this
				// tab needs no rebuild and no prior choice.
				listAdapter.showlist = 4;// 区分list的选择，显示不同的东西
				listAdapter.notifyDataSetChanged();

				// 替换背景框
				xtlxbutton.setBackgroundColor(Color.WHITE);

				Message msg = new Message();
				msg.what = 1;
				Handler_Category_style.sendMessage(msg);
				sideBar.setVisibility(View.GONE);

				// 替换背景框
				pinpaibutton.setBackgroundColor(Color.parseColor("#00ffffff"));
				chexingbutton.setBackgroundColor(Color.parseColor("#00ffffff"));
				xitongbutton.setBackgroundColor(Color.parseColor("#00ffffff"));

				pinpaibutton.setEnabled(true);
				chexingbutton.setEnabled(true);
				xtlxbutton.setEnabled(false);
				xitongbutton.setEnabled(true);
			}
		});

		// 系统选项切换按钮
		xitongbutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// A system list needs a chosen system type; choicesystem_id is empty only when
				// none was chosen or 无关 cleared it.
				if (!choicesystem_id.equals("")) {
					
					carSystemChild.clear();
					
					try {
						JSONArray jsonarray;
						// carSystemId is tried first because choicesystem_id may already hold a
						// system id; a type with no systems leaves the list empty after the
						// printed exception.
						if (carSystemId != "") {
							jsonarray = carSystemJSON.getJSONArray(carSystemId);
						} else {
							jsonarray = carSystemJSON.getJSONArray(choicesystem_id);
						}
						
						for (int i = 0; i < jsonarray.length(); i++) {
							JSONObject jsonobj = jsonarray.getJSONObject(i);
							int sid = jsonobj.getInt("sid");
							String values = jsonobj.getString("sname");
							Car systemchild = new Car(values, sid,null,false);
							carSystemChild.add(systemchild);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					// 有选中
					if (fivechoice >= 0) {
						carSystemChild.get(fivechoice).setChoice(true);
					}

					listAdapter.showlist = 5;// 区分list的选择，显示不同的东西
					listAdapter.notifyDataSetChanged();
					
					// 替换背景框
					xitongbutton.setBackgroundColor(Color.WHITE);

					Message msg = new Message();
					msg.what = 1;
					Handler_Category_style.sendMessage(msg);
					sideBar.setVisibility(View.GONE);

					// 替换背景框
					pinpaibutton.setBackgroundColor(Color.parseColor("#00ffffff"));
					chexingbutton.setBackgroundColor(Color.parseColor("#00ffffff"));
					xtlxbutton.setBackgroundColor(Color.parseColor("#00ffffff"));

					pinpaibutton.setEnabled(true);
					chexingbutton.setEnabled(true);
					xtlxbutton.setEnabled(true);
					xitongbutton.setEnabled(false);
				} else {
					ToastUtil.show(New_Upload_Data_Category.this, "请选择系统类型");
				}
			}
		});

		// 无关按钮
		nobutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// 无关 clears the choice on the shown list and every choice that depends on it. On
				// the brand list it clears brand and model and resets the model scroll, then moves
				// on to the system type tab.
				switch (listAdapter.showlist) {
				case 1:
					if (onechoice >= 0) {
						carBrand.get(onechoice).setChoice(false);
					}
					pinpaitext.setText("(无关)");
					chexingtext.setText("(无关)");
					choicecarId = "";
					onechoice = -1;
					twochoice = -1;
					twoselection=0;
					
					// carBrandId is emptied too, so the model tab stays closed until a brand is
					// picked again.
					carBrandId=choicecarId;
					
					listAdapter.notifyDataSetChanged();
					xtlxbutton.performClick();
					break;
				case 2:
					if (twochoice >= 0) {
						carMode.get(twochoice).setChoice(false);
					}
					chexingtext.setText("(无关)");
					// Only the model is cleared, so the sent car id falls back to the brand id.
					choicecarId = carBrandId;
					twochoice = -1;
					listAdapter.notifyDataSetChanged();
					xtlxbutton.performClick();
					break;
				case 3:
					if (threechoice >= 0) {
						cartype.get(threechoice).setChoice(false);
					}
					// Clears both the type and the system labels and ids together with their
					// scroll positions.
					xtlxtext.setText("(无关)");
					xitongtext.setText("(无关)");
					choicesystem_id = "";
					threechoice = -1;
					fourchoice = -1;
					fivechoice = -1;
					fourselection=0;
					fiveselection=0;
					
					listAdapter.notifyDataSetChanged();
					
					break;
				case 4:
					if (fourchoice >= 0) {
						carSystem.get(fourchoice).setChoice(false);
					}
					xtlxtext.setText("(无关)");
					xitongtext.setText("(无关)");
					// Clearing the type also clears the system; with carSystemId emptied as well,
					// the system tab stays closed until another type is picked.
					choicesystem_id = "";
					fourchoice = -1;
					fivechoice = -1;
					
					fiveselection=0;
					
					carSystemId=choicesystem_id;
					
					listAdapter.notifyDataSetChanged();
					break;
				case 5:
					if (fivechoice >= 0) {
						carSystemChild.get(fivechoice).setChoice(false);
					}
					xitongtext.setText("(无关)");
					// Only the system is cleared, so the sent system id falls back to the chosen
					// type id.
					choicesystem_id = carSystemId;
					fivechoice = -1;
					listAdapter.notifyDataSetChanged();
					break;
				}
			}
		});
	
	}
	
	/**
	 * Creates the lists and maps before the adapter, which is given the five lists it switches
	 * between.
	 */
	private void initNew(){
		
		PostKeyValue = new ArrayList<String[]>();
		userinfos = new UserSharePerference(this);
		carModeJSON = new JSONObject();
		carSystemJSON = new JSONObject();
		carBrand = new ArrayList<Car>();
		carMode = new ArrayList<Car>();
		cartype = new ArrayList<Car>();
		carSystem = new ArrayList<Car>();
		carSystemChild = new ArrayList<Car>();
		characterParser = new CharacterParser();// 实例化汉字转拼音类
		SourceDateList = new ArrayList<SortModel>();
		listPosition = new ArrayList<String[]>();
		
		// Adapter subclass whose initial hook binds each row's click to the selection logic for
		// the list that was shown when the row was built.
		listAdapter = new NewDAtaCategoryAdapter(this,carBrand,carMode,cartype,carSystem,carSystemChild) {
			
			@Override
			protected void initial(final int position, View convertView, final int showlist) {
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						// Each case toggles: tapping the chosen row clears it, and tapping another
						// row moves the mark from the old index to the tapped one.
						switch (showlist) {
						case 1:
							if (carBrand.get(position).isChoice()) {
								carBrand.get(position).setChoice(false);
								pinpaitext.setText("(无关)");
								choicecarId = "";
								onechoice = -1;
							} else {
								if (onechoice >= 0) {
									carBrand.get(onechoice).setChoice(false);
								}
								carBrand.get(position).setChoice(true);
								pinpaitext.setText("(" + carBrand.get(position).getName() + ")");
								onechoice = position;
								choicecarId = (carBrand.get(position).getId() + "").trim();
							}
							// Any brand tap clears the model choice and its scroll position, since
							// models belong to the brand.
							chexingtext.setText("(无关)");
							twochoice = -1;
							twoselection = 0;
							
							// Remembered so a later model choice can fall back to the brand id
							// when cleared.
							carBrandId = choicecarId;
							
							listAdapter.notifyDataSetChanged();
							
							// 选中一个品牌后，就直接跳入下一列
							if (onechoice >= 0) {
								chexingbutton.performClick();
							}
							break;
						case 2:
							if (carMode.get(position).isChoice()) {
								carMode.get(position).setChoice(false);
								chexingtext.setText("(无关)");
								// Deselecting the model makes the brand id the sent car id again.
								choicecarId = carBrandId;
								twochoice = -1;
							} else {
								if (twochoice >= 0) {
									carMode.get(twochoice).setChoice(false);
								}
								carMode.get(position).setChoice(true);
								chexingtext.setText("(" + carMode.get(position).getName() + ")");
								twochoice = position;
								choicecarId = (carMode.get(position).getId() + "").trim();
							}
							listAdapter.notifyDataSetChanged();
							
							// Choosing a model moves straight on to the system type tab.
							if (twochoice >= 0) {
								xtlxbutton.performClick();
							}
							break;
						case 3:
							if (cartype.get(position).isChoice()) {
								cartype.get(position).setChoice(false);
								threechoice = -1;
							} else {
								if (threechoice >= 0) {
									cartype.get(threechoice).setChoice(false);
								}
								cartype.get(position).setChoice(true);
								threechoice = position;
							}
							
							// Any tap here resets the type and system choices and both of their
							// scroll positions.
							xtlxtext.setText("(无关)");
							xitongtext.setText("(无关)");
							choicesystem_id = "";
							fourchoice = -1;
							fivechoice = -1;
							fourselection=0;
							fiveselection=0;
							
							listAdapter.notifyDataSetChanged();

							if (threechoice >= 0) {
								xtlxbutton.performClick();
							}
							break;
						case 4:
							if (carSystem.get(position).isChoice()) {
								carSystem.get(position).setChoice(false);
								xtlxtext.setText("(无关)");
								choicesystem_id = "";
								fourchoice = -1;
							} else {
								if (fourchoice >= 0) {
									carSystem.get(fourchoice).setChoice(false);
								}
								carSystem.get(position).setChoice(true);
								xtlxtext.setText("(" + carSystem.get(position).getName() + ")");
								fourchoice = position;
								choicesystem_id = (carSystem.get(position).getId() + "").trim();
							}
							// A new system type invalidates any system chosen under the old one.
							xitongtext.setText("(无关)");
							fivechoice = -1;
							fiveselection=0;
							
							carSystemId = choicesystem_id;
							
							listAdapter.notifyDataSetChanged();
							// Choosing a type opens the system tab, which rebuilds its rows from
							// carSystemJSON under that type id.
							if (fourchoice >= 0) {
								xitongbutton.performClick();
							}
							break;
						case 5:
							if (carSystemChild.get(position).isChoice()) {
								carSystemChild.get(position).setChoice(false);
								xitongtext.setText("(无关)");
								// Deselecting the system makes the type id the sent system id
								// again.
								choicesystem_id = carSystemId;
								fivechoice = -1;
							} else {
								if (fivechoice >= 0) {
									carSystemChild.get(fivechoice).setChoice(false);
								}
								carSystemChild.get(position).setChoice(true);
								xitongtext.setText("(" + carSystemChild.get(position).getName() + ")");
								fivechoice = position;
								choicesystem_id = (carSystemChild.get(position).getId() + "").trim();
							}
							listAdapter.notifyDataSetChanged();
							break;
						}
					}
					
					
				});
				
			}
		};
	
	}
	
	/**
	 * Binds views from the layout; it must run before initViews and initlisten, which use these
	 * fields.
	 */
	private void initFind(){
		img_data_upload_black = (ImageView) findViewById(R.id.img_data_upload_black);
		pinpaitext = (TextView) findViewById(R.id.pinpaitext);
		chexingtext = (TextView) findViewById(R.id.chexingtext);
		xtlxtext = (TextView) findViewById(R.id.xtlxtext);
		xitongtext = (TextView) findViewById(R.id.xitongtext);
		tv_data_style_submit = (TextView) findViewById(R.id.tv_data_style_submit);
		nobutton = (TextView) findViewById(R.id.nobutton);
		dialog = (TextView) findViewById(R.id.dialog);
		pinpaibutton = (LinearLayout) findViewById(R.id.pinpaibutton);
		chexingbutton = (LinearLayout) findViewById(R.id.chexingbutton);
		xtlxbutton = (LinearLayout) findViewById(R.id.xtlxbutton);
		xitongbutton = (LinearLayout) findViewById(R.id.xitongbutton);
		listView_carstyle = (ListView) findViewById(R.id.listView_carstyle);
		listView_carstyle.setSelected(true);
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		
	}
	
	// 列表ABC列判断
	private void isABC() {
		// Records, for each letter A to Z and #, the first index in SourceDateList that carries
		// it. The seen flags are fields that are not reset here, so each letter can be recorded
		// only once across calls. Example: letters [A, A, B] give {A, 0} and {B, 2}.
		listPosition.clear();
		for (int i = 0; i < SourceDateList.size(); i++) {
			String letter = SourceDateList.get(i).getSortLetters();
			if (letter.equals("A") && seenA == 0) {
				String[] asS = { letter, i + "" };
				listPosition.add(asS);
				seenA++;
			}
			if (letter.equals("B") && seenB == 0) {
				String[] asS = { letter, i + "" };
				listPosition.add(asS);
				seenB++;
			}
			if (letter.equals("C") && seenC == 0) {
				String[] asS = { letter, i + "" };
				listPosition.add(asS);
				seenC++;
			}
			if (letter.equals("D") && seenD == 0) {
				String[] asS = { letter, i + "" };
				listPosition.add(asS);
				seenD++;
			}
			if (letter.equals("E") && seenE == 0) {
				String[] asS = { letter, i + "" };
				listPosition.add(asS);
				seenE++;
			}
			if (letter.equals("F") && seenF == 0) {
				String[] asS = { letter, i + "" };
				listPosition.add(asS);
				seenF++;
			}
			if (letter.equals("G") && seenG == 0) {
				String[] asS = { letter, i + "" };
				listPosition.add(asS);
				seenG++;
			}
			if (letter.equals("H") && seenH == 0) {
				String[] asS = { letter, i + "" };
				listPosition.add(asS);
				seenH++;
			}
			if (letter.equals("I") && seenI == 0) {
				String[] asS = { letter, i + "" };
				listPosition.add(asS);
				seenI++;
			}
			if (letter.equals("J") && seenJ == 0) {
				String[] asS = { letter, i + "" };
				listPosition.add(asS);
				seenJ++;
			}
			if (letter.equals("K") && seenK == 0) {
				String[] asS = { letter, i + "" };
				listPosition.add(asS);
				seenK++;
			}
			if (letter.equals("L") && seenL == 0) {
				String[] asS = { letter, i + "" };
				listPosition.add(asS);
				seenL++;
			}
			if (letter.equals("M") && seenM == 0) {
				String[] asS = { letter, i + "" };
				listPosition.add(asS);
				seenM++;
			}
			if (letter.equals("N") && seenN == 0) {
				String[] asS = { letter, i + "" };
				listPosition.add(asS);
				seenN++;
			}
			if (letter.equals("O") && seenO == 0) {
				String[] asS = { letter, i + "" };
				listPosition.add(asS);
				seenO++;
			}
			if (letter.equals("P") && seenP == 0) {
				String[] asS = { letter, i + "" };
				listPosition.add(asS);
				seenP++;
			}
			if (letter.equals("Q") && seenQ == 0) {
				String[] asS = { letter, i + "" };
				listPosition.add(asS);
				seenQ++;
			}
			if (letter.equals("R") && seenR == 0) {
				String[] asS = { letter, i + "" };
				listPosition.add(asS);
				seenR++;
			}
			if (letter.equals("S") && seenS == 0) {
				String[] asS = { letter, i + "" };
				listPosition.add(asS);
				seenS++;
			}
			if (letter.equals("T") && seenT == 0) {
				String[] asS = { letter, i + "" };
				listPosition.add(asS);
				seenT++;
			}
			if (letter.equals("U") && seenU == 0) {
				String[] asS = { letter, i + "" };
				listPosition.add(asS);
				seenU++;
			}
			if (letter.equals("V") && seenV == 0) {
				String[] asS = { letter, i + "" };
				listPosition.add(asS);
				seenV++;
			}
			if (letter.equals("W") && seenW == 0) {
				String[] asS = { letter, i + "" };
				listPosition.add(asS);
				seenW++;
			}
			if (letter.equals("X") && seenX == 0) {
				String[] asS = { letter, i + "" };
				listPosition.add(asS);
				seenX++;
			}
			if (letter.equals("Y") && seenY == 0) {
				String[] asS = { letter, i + "" };
				listPosition.add(asS);
				seenY++;
			}
			if (letter.equals("Z") && seenZ == 0) {
				String[] asS = { letter, i + "" };
				listPosition.add(asS);
				seenZ++;
			}
			if (letter.equals("#") && seenHash == 0) {
				String[] asS = { letter, i + "" };
				listPosition.add(asS);
				seenHash++;
			}
		}
	}

	/**
	 * 给list注入数据源
	 */
	private void filledData() {
		// Builds one sort entry per brand in the current carBrand order, so entry i matches list
		// position i. The upper-cased first letter of the full spelling is used when it is A to Z,
		// and anything else files under #; each name must give a non-empty spelling for substring
		// to work.
		SourceDateList.clear();
		for (int i = 0; i < carBrand.size(); i++) {
			// 根据名称，移植成数据格式，方便排序
			SortModel sortModel = new SortModel();

			sortModel.setName(carBrand.get(i).getName().toString().trim());
			// 获取名称的全拼
			String pinyin = characterParser.getSelling(carBrand.get(i)
					.getName().toString().trim());
			// The spelling zuoge is replaced by ouge, so that brand files under O instead of Z.
			if (pinyin.equals("zuoge".trim())) {
				pinyin = "ouge";
			}

			// 获取拼音的首字母并转成大写以便归类
			String sortString = pinyin.substring(0, 1).toUpperCase();

			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase());
			} else {
				sortModel.setSortLetters("#");
			}
			SourceDateList.add(sortModel);
		}
	}

	/**
	 * Moves each brand of the leading run whose names pass RegularExp.IsMatch in front of the
	 * first later brand whose spelling starts with that run brand's first character. pos marks the
	 * first brand after the run and advances as later brands are copied across.
	 */
	private void updataCarBrand(ArrayList<Car> carBrand) {

		// 取出数组里面前半部分ABC列表
		ArrayList<Car> ABC = new ArrayList<Car>();
		// 从零开始遍历
		int pos = 0;
		for (int i = 0; i < carBrand.size(); i++) {

			Car item = carBrand.get(i);
			if (RegularExp.IsMatch(item.getName())) {
				ABC.add(item);
				pos++;
			} else {
				break;
			}
		}

		myresult_list_carmodel_Sort.clear();
		// 在数组里逐个存放思路:当前一个字符与下一个不相同时，就应该把空出的位置存放进数组
		String top_letter0 = null;
		// Example: [P, Q, r1, r2, r3] where P starts with B, Q with C, and r1, r2, r3 spell from
		// A, B, C. pos starts at 2, r1 is copied, P goes before r2, r2 is copied, Q goes before
		// r3, and the final loop adds r3, giving [r1, P, r2, Q, r3].
		for (int i = 0; i < ABC.size(); i++) {
			String top_letter1 = ABC.get(i).getName().substring(0, 1);

			// 判断两个字符是否相等
			if (top_letter0 == null || !top_letter1.equals(top_letter0)) {

				// 接着上次停下的位置继续遍历
				for (; pos < carBrand.size(); pos++) {
					Car carBrand_Sort_item = carBrand.get(pos);
					String pinyin = characterParser.getSelling(carBrand.get(pos).getName().toString().trim());
					String sortString = pinyin.substring(0, 1).toUpperCase();

					// The run brand's first character is compared as it stands with the
					// upper-cased first letter of the later brand's spelling.
					if (sortString != null && !sortString.equals(top_letter1)) {
						myresult_list_carmodel_Sort.add(carBrand_Sort_item);
					} else {
						// break leaves pos on the matching brand, which is copied later by the
						// next scan or by the final loop.
						myresult_list_carmodel_Sort.add(ABC.get(i));
						top_letter0 = top_letter1;
						break;
					}
				}
				// When no later brand matches, the run brand goes after everything copied so far.
				if (pos >= carBrand.size()) {
					myresult_list_carmodel_Sort.add(ABC.get(i));
					top_letter0 = top_letter1;
				}
			} else {
				// A run brand with the same first character as the previous one goes straight
				// after it without scanning.
				myresult_list_carmodel_Sort.add(ABC.get(i));
				top_letter0 = top_letter1;
			}

		}

		// Brands not yet placed are appended in their original order.
		for (; pos < carBrand.size(); pos++) {
			myresult_list_carmodel_Sort.add(carBrand.get(pos));
		}

		// Every slot of carBrand is overwritten with the reordered entries, and the list length
		// never changes.
		for (int i = 0; i < myresult_list_carmodel_Sort.size(); i++) {
			carBrand.set(i, myresult_list_carmodel_Sort.get(i));
		}
		myresult_list_carmodel_Sort.clear();

	}

}
