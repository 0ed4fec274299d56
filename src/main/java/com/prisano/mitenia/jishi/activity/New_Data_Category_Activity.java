/*
 * Lets the user narrow a data search through a five-level filter chain: brand, then model and
 * optional year, then one of four fixed work categories, then a system type, then a subsystem.
 * Results come back as HTML and are shown in a WebView. onCreate seeds the four categories and
 * posts a getAllCategory request on a worker thread. Its reply fills carBrand and groups models
 * and systems into three JSON maps keyed by parent id, which the tab buttons read when they open a
 * panel. Row clicks change only the choice* fields. The search button copies those into the fields
 * webHttp posts, so the query follows a new selection only after search is pressed. Both replies
 * reach the main thread through Handlers.
 */
package com.prisano.mitenia.jishi.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mitenia.R;
import com.mitenia.brideno.DateTime;
import com.mitenia.brideno.QuateRiaConfig;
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
import com.prisano.mitenia_dialog.ChangeNianFenDialog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import brideno.HttpsUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields prefixed with choice hold the selection still being edited in the panel. Their unprefixed
 * twins (carId, system_id, carYear, the HAS_/Not_ flags and Car_System) are what webHttp posts,
 * and only the search button copies one set into the other.
 */
public class New_Data_Category_Activity extends BaseActivity{	
	private ImageView img_fenlei_black,SearhDataForBlur,chazhaobutton;
	private LinearLayout chazhao,pinpaibutton,chexingbutton,gongzhongbutton,xtlxbutton,xitongbutton,layout_fenlei_search_info,showpaixu,showweb;
	private EditText searchText;
	private TextView showtitletext,pinpaitext,chexingtext,gongzhongtext,xtlxtext,xitongtext,nobutton,tv_all,tv_hot,tv_free,tv_pay,paixubutton,dialog;
	private WebView webview_product;
	private FrameLayout layout_fenlei_style;
	private ListView listView_carstyle;
	private SideBar sideBar;
	private NewDAtaCategoryAdapter listAdapter;
	/**
	 * carModeJSON maps a brand id to the array of its model objects. typeSystemJSON maps a
	 * category key "1" to "4" to its first-layer systems. carSystemJSON maps a parent system id to
	 * its child systems. All three are filled by the category reply and only read afterwards.
	 */
	private JSONObject carModeJSON,carSystemJSON,typeSystemJSON;
	/**
	 * Each list holds {key, value} pairs. PostKeyValue is the body of the one-off category
	 * request, and webHttp clears and rebuilds WebPostKeyValue on every call.
	 */
	private ArrayList<String[]> PostKeyValue,WebPostKeyValue;
	/**
	 * Handler_Category_style handles what 0 (category reply) and what 1 (restore the scroll
	 * position of the visible list). Handler_Category handles what 1 (search result HTML).
	 */
	private Handler Handler_Category_style,Handler_Category;
	private UserSharePerference userinfos;
	private LoadingDialog progresDialog;
	/**
	 * The adapter is built over these same list instances, so rebuilding a level must clear and
	 * refill the list in place rather than assign a new one. Levels: carBrand 1, carMode 2,
	 * cartype 3, carSystem 4, carSystemChild 5.
	 */
	private ArrayList<Car> cartype,carBrand,carMode,carSystem,carSystemChild;
	/**
	 * Scratch list used only inside updataCarBrand, and cleared again before that method returns.
	 */
	private ArrayList<Car> myresult_list_carmodel_Sort = new ArrayList<Car>();
	private CharacterParser characterParser;
	private List<SortModel> SourceDateList;
	/**
	 * Each entry is {sort letter, index as string} for the first brand row carrying that letter,
	 * and the side bar uses it to jump the list.
	 */
	private ArrayList<String[]> listPosition;
	/**
	 * The flags take "YES" or "NO" and are posted verbatim. An empty id string means the level is
	 * not filtered. conditionStr has no initial value, so it is null until a search button sets
	 * it.
	 */
	private String Car_System = "",Data_Type="",carYear="",Operation="1",HAS_BRAND="NO",HAS_MODEL="NO",Not_System="NO",HAS_SYSTEM="NO",SEARCH_TEXT="",publicurl,system_id = "",carId = "",choiceCar_System = "",choicecarYear = "",choiceHAS_BRAND = "NO",choiceHAS_MODEL = "NO",choiceNot_System = "NO",choiceHAS_SYSTEM = "NO",choicesystem_id = "",choicecarId = "",carBrandId = "",carSystemId = "",conditionStr;
	/**
	 * onechoice to fivechoice are the selected row index in each level's list, with -1 meaning
	 * none. oneselection to fiveselection remember each list's scroll position. openButtonId is
	 * the id of the tab whose panel was opened last, so a second tap on it closes the panel.
	 */
	private int onechoice = -1,twochoice = -1,threechoice = -1,fourchoice = -1,fivechoice = -1,oneselection,twoselection,threeselection,fourselection,fiveselection,openButtonId;
	/**
	 * These counters start at 0 and are only ever incremented, in isABC. Once a letter has been
	 * recorded, a later isABC pass does not record it again.
	 */
	private int seenA = 0,seenB = 0,seenC = 0,seenD = 0,seenE = 0,seenF = 0,seenG = 0,seenH = 0,seenI = 0,seenJ = 0,seenK = 0,seenL = 0,seenM = 0,seenN = 0,seenO = 0,seenP = 0,seenQ = 0,seenR = 0,seenS = 0,seenT = 0,seenU = 0,seenV = 0,seenW = 0,seenX = 0,seenY = 0,seenZ = 0,seenHash = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_activity_data_category);
		// The extra is read as an int, with 0 when absent, and kept as a string because it is
		// posted as the DATA_TYPE value.
		Data_Type = String.valueOf(getIntent().getIntExtra("data_type",0));
		// Order matters here. initFind binds the views that the adapter's row listeners write to,
		// and initNew creates the lists and adapter. initlisten attaches listeners that
		// dereference listAdapter, so it must run after initNew.
		initFind();
		initNew();
		initWebTyle();
		initViews();
		initlisten();
		
//		汽车系统种类
		for(int i = 1;i<5;i++){
			String name = "";
			// The loop index doubles as the category id. Choosing row i later sets
			// choiceCar_System to "i", which is exactly the typeSystemJSON key the system-type tab
			// looks up.
			switch(i){
			case 1:name="机电";
				break;
			case 2:name="喷涂";
				break;
			case 3:name="美容 ";
				break;
			case 4:name="钣金";
				break;
			}
			Car cars = new Car(name, i, null, false);
			cartype.add(cars);
		}

		// Created on the main thread with no Looper argument, so handleMessage runs on the main
		// thread even though the reply is produced on a worker thread.
		Handler_Category_style = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// For what 1, sent by the tab buttons, the message carries no bundle data, and res
				// is not used in that case.
				String res = msg.getData().getString("data");
				switch (msg.what) {
				case 0:
//					汽车品牌种类
					try {
						JSONObject result = new JSONObject(res);
						int state = result.getInt("state");
						// Any state other than 1 shows a failure toast and leaves the lists and
						// maps empty.
						if(state==1){
							JSONArray jsonarry = result.getJSONArray("get_model");
							int jsonlength = jsonarry.length();
							// Only carBrand is cleared. The JSON maps are appended to, so a second
							// reply would add duplicate children.
							carBrand.clear();
							for(int i=0;i<jsonlength;i++){
								JSONObject obj = jsonarry.getJSONObject(i);
								// mid must be a numeric string. Brand rows keep it as an int id,
								// and the chexing tab later uses it as the carModeJSON key.
								int sid = Integer.parseInt(obj.getString("mid"));
								String values = obj.getString("mname");
								String spid = obj.getString("mpid");
								int mlayer = obj.getInt("mlayer");
								String imgpath = obj.getString("mimage");
								// An icon path gets the server icon base prepended only when it is
								// non-empty and not the literal text "null". Otherwise it is kept
								// as is.
								if(imgpath.length()>0&&imgpath!=null&&!imgpath.equals("null")){
									imgpath = Mitenia_Url.ServerOSS_Icons+imgpath;
								}
								// Layer 0 rows are brands. Any other layer is a model filed under
								// its parent id mpid. Example: {mid "5", mlayer 0} and {mid "12",
								// mpid "5", mlayer 1} yield brand 5 and carModeJSON {"5": [model
								// 12]}.
								if (mlayer == 0) {
									Car car = new Car(values, sid,imgpath,false);
									carBrand.add(car);
								} else {
									// isNull is true for an absent key, so the first child of a
									// parent creates the array. Later children are put into that
									// same JSONArray object, which is still held by the map.
									if (!carModeJSON.isNull(spid)) {
										JSONArray objarray = carModeJSON.getJSONArray(spid);
										objarray.put(obj);
									} else {
										JSONArray objarray = new JSONArray();
										objarray.put(obj);
										carModeJSON.putOpt(spid, objarray);
									}
								}
							}
							// Systems are sorted by layer. Layer 0 rows are dropped, layer 1 rows
							// go under their category key, and deeper rows go under their parent
							// spid. Example: {sid 30, slayer 1, scategory "2"} lands in
							// typeSystemJSON["2"], and {sid 31, spid "30", slayer 2} in
							// carSystemJSON["30"]. Categories outside "1" to "4" are ignored.
							JSONArray jsonarry_systemt = result.getJSONArray("get_system");
							int jsonlength_system = jsonarry_systemt.length();
							for(int i=0;i<jsonlength_system;i++){
								JSONObject obj = jsonarry_systemt.getJSONObject(i);
								int slayer = obj.getInt("slayer");
								String spid = obj.getString("spid");
								String scategory = obj.getString("scategory");
								switch(scategory){
								case "1":
									if (slayer!=0) {
										if (slayer==1) {
											if (!typeSystemJSON.isNull("1")) {
												JSONArray objarray = typeSystemJSON.getJSONArray("1");
												objarray.put(obj);
											} else {
												JSONArray objarray = new JSONArray();
												objarray.put(obj);
												typeSystemJSON.putOpt("1", objarray);
											}
										} else {
											if (!carSystemJSON.isNull(spid)) {
												JSONArray objarray = carSystemJSON.getJSONArray(spid);
												objarray.put(obj);
											} else {
												JSONArray objarray = new JSONArray();
												objarray.put(obj);
												carSystemJSON.putOpt(spid, objarray);
											}

										}
									}							
									break;
									
								case "2":									
									if (slayer!=0) {
										if (slayer==1) {
											if (!typeSystemJSON.isNull("2")) {
												JSONArray objarray = typeSystemJSON.getJSONArray("2");
												objarray.put(obj);
											} else {
												JSONArray objarray = new JSONArray();
												objarray.put(obj);
												typeSystemJSON.putOpt("2", objarray);
											}
										} else {
											if (!carSystemJSON.isNull(spid)) {
												JSONArray objarray = carSystemJSON.getJSONArray(spid);
												objarray.put(obj);
											} else {
												JSONArray objarray = new JSONArray();
												objarray.put(obj);
												carSystemJSON.putOpt(spid, objarray);
											}

										}
									}							
									break;
									
								case "3":									
									if (slayer!=0) {
										if (slayer==1) {
											if (!typeSystemJSON.isNull("3")) {
												JSONArray objarray = typeSystemJSON.getJSONArray("3");
												objarray.put(obj);
											} else {
												JSONArray objarray = new JSONArray();
												objarray.put(obj);
												typeSystemJSON.putOpt("3", objarray);
											}
										} else {
											if (!carSystemJSON.isNull(spid)) {
												JSONArray objarray = carSystemJSON.getJSONArray(spid);
												objarray.put(obj);
											} else {
												JSONArray objarray = new JSONArray();
												objarray.put(obj);
												carSystemJSON.putOpt(spid, objarray);
											}

										}
									}							
									break;
									
								case "4":									
									if (slayer!=0) {
										if (slayer==1) {
											if (!typeSystemJSON.isNull("4")) {
												JSONArray objarray = typeSystemJSON.getJSONArray("4");
												objarray.put(obj);
											} else {
												JSONArray objarray = new JSONArray();
												objarray.put(obj);
												typeSystemJSON.putOpt("4", objarray);
											}
										} else {
											if (!carSystemJSON.isNull(spid)) {
												JSONArray objarray = carSystemJSON.getJSONArray(spid);
												objarray.put(obj);
											} else {
												JSONArray objarray = new JSONArray();
												objarray.put(obj);
												carSystemJSON.putOpt(spid, objarray);
											}

										}
									}							
									break;
								}								
							}
							// The order is required. Brands are regrouped first, the adapter is
							// attached, sort letters are computed from the regrouped order, and
							// then letter positions are indexed. isABC's indexes only line up with
							// list rows if filledData runs after updataCarBrand.
							updataCarBrand(carBrand);
							listView_carstyle.setAdapter(listAdapter);
							filledData();
							isABC();

							}else{
								ToastUtil.show(New_Data_Category_Activity.this,"获取失败");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				// Sent right after a tab opens its panel. Because it is queued, setSelection runs
				// after the click handler and its notifyDataSetChanged have finished. The stored
				// values come from the scroll listener, or from the side bar for level 1.
				case 1:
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
				default:
					break;

				}
			}
		};

		// Receives the search reply on the main thread and always dismisses the loading dialog
		// afterwards, whatever the message type.
		Handler_Category = new Handler(){
			@SuppressLint("NewApi")
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				String res= msg.getData().getString("data");
				switch (msg.what) {
				case 1:
//					搜索技工数据
					try{
					// The session cookie is set for the search URL before loading, so requests
					// made by the rendered page carry the same session as the app's own posts.
					CookieManager cookieManager = CookieManager.getInstance();
					cookieManager.setAcceptCookie(true);
					// publicurl is assigned in webHttp's worker thread before that thread sends
					// the request, so it is set by the time this reply is handled.
					cookieManager.setCookie(publicurl, "CEMUNGSESSION="+userinfos.getStringInfo("CEMUNGSESSION"));
					// API 21 and later persist cookies with CookieManager.flush. Older releases
					// need CookieSyncManager created and synced instead.
					if(android.os.Build.VERSION.SDK_INT>=21)
					{
						cookieManager.flush();
					}else {
						CookieSyncManager.createInstance(New_Data_Category_Activity.this);
						CookieSyncManager.getInstance().sync();
					}
					}catch(Exception e)
					{	
					
					}
					// The HTML string is loaded with the search URL as base, so relative links,
					// cookies and storage resolve against that origin. Link taps then go through
					// webViewClient.shouldOverrideUrlLoading.
					webview_product.loadDataWithBaseURL(Mitenia_Url.url_search_datas, res, "text/html", "UTF-8", null);
					break;										

				default:
					break;


				}
				// progresDialog is whichever dialog the latest webHttp call created. An earlier
				// dialog replaced in the field is not reached here.
				progresDialog.hide();
				progresDialog.dismiss();
			}
		};
		
		// The category request body is the single pair OPERATION=getAllCategory, and its reply is
		// parsed in case 0 of Handler_Category_style.
		PostKeyValue.clear();
		String[] OPERATION = {"OPERATION","getAllCategory"};
		PostKeyValue.add(OPERATION);
		// Network I/O is not allowed on the main thread, so the post runs on a new thread and
		// results come back only through the handler.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// The bundled certificate is opened from assets on each request and passed to
					// the HTTPS helper. On IOException nothing is posted, so the brand list stays
					// empty.
					InputStream crt_in = getAssets().open("mitenia.crt");
					HttpsUtils.HttpsPost2ServerWithCrt(Mitenia_Url.url_get_newsAnnounce, crt_in, 
							Handler_Category_style, PostKeyValue, null, null, null, 0,userinfos.getStringInfo("CEMUNGSESSION"));  
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();	
		// The first search runs with the defaults: Operation "1", every flag "NO", empty ids and
		// year, and conditionStr still null.
		webHttp();

	}

	private void initlisten(){
//		停止滑动时记住当前列表的位置
		listView_carstyle.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {	
				switch (scrollState) {
				// Only when scrolling stops does the listener store the first visible row plus one
				// into the slot for whichever level is showing. Example: with row 7 at the top of
				// the brand list, oneselection becomes 8.
				case SCROLL_STATE_IDLE:
					
					switch (listAdapter.showlist) {
					case 1:
						int selectionone = listView_carstyle.getFirstVisiblePosition()+1;
						oneselection = selectionone;
						break;
					case 2:
						int selectiontwo = listView_carstyle.getFirstVisiblePosition()+1;
						twoselection = selectiontwo;
						break;
					case 3:
						int selectionthree = listView_carstyle.getFirstVisiblePosition()+1;
						threeselection = selectionthree;
						break;
					case 4:
						int selectionfour = listView_carstyle.getFirstVisiblePosition()+1;
						fourselection = selectionfour;
						break;
					case 5:
						int selectionfive = listView_carstyle.getFirstVisiblePosition()+1;
						fiveselection = selectionfive;
						break;
					}
					
					break;
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		
		img_fenlei_black.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Text search sets SEARCH_TEXT to "1" and key_word to the trimmed input. The other posted
		// filters keep their last committed values, because choice* is not copied here.
		SearhDataForBlur.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showweb.setVisibility(View.VISIBLE);
				chazhao.setVisibility(View.VISIBLE);
				showtitletext.setVisibility(View.GONE);
				layout_fenlei_search_info.setVisibility(View.VISIBLE);
				sideBar.setVisibility(View.GONE);
				layout_fenlei_style.setVisibility(View.GONE);
				pinpaibutton.setBackgroundColor(Color.parseColor("#00ffffff"));
				chexingbutton.setBackgroundColor(Color.parseColor("#00ffffff"));
				gongzhongbutton.setBackgroundColor(Color.parseColor("#00ffffff"));
				xtlxbutton.setBackgroundColor(Color.parseColor("#00ffffff"));
				xitongbutton.setBackgroundColor(Color.parseColor("#00ffffff"));			
				SEARCH_TEXT = "1";
				conditionStr = searchText.getText().toString().trim();
				webHttp();
			}
		});

		pinpaibutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A second tap on the tab that opened the visible panel closes it and brings back
				// the web area. Any other tap opens the brand list instead.
				if (layout_fenlei_style.getVisibility()==View.VISIBLE&&v.getId()==openButtonId) {					
					layout_fenlei_style.setVisibility(View.GONE);
					sideBar.setVisibility(View.GONE);
					pinpaibutton.setBackgroundColor(Color.parseColor("#00ffffff"));
					layout_fenlei_search_info.setVisibility(View.VISIBLE);
					showweb.setVisibility(View.VISIBLE);
					chazhao.setVisibility(View.VISIBLE);
					showtitletext.setVisibility(View.GONE);
					
				}else{
					// The adapter picks which of its five lists to draw from showlist, so this
					// switches it to brands. Only this tab and the category tab show the letter
					// side bar.
					listAdapter.showlist = 1;
					listAdapter.notifyDataSetChanged();
					layout_fenlei_style.setVisibility(View.VISIBLE);
					sideBar.setVisibility(View.VISIBLE);
					pinpaibutton.setBackgroundColor(Color.WHITE);
					showweb.setVisibility(View.GONE);
					chazhao.setVisibility(View.GONE);
					showtitletext.setVisibility(View.VISIBLE);
					layout_fenlei_search_info.setVisibility(View.GONE);
					
					// A fresh Message is queued instead of calling setSelection directly, so the
					// saved position is applied after the adapter change has been processed.
					Message msg = new Message();
					msg.what = 1;
					Handler_Category_style.sendMessage(msg);
				}
				chexingbutton.setBackgroundColor(Color.parseColor("#00ffffff"));
				gongzhongbutton.setBackgroundColor(Color.parseColor("#00ffffff"));
				xtlxbutton.setBackgroundColor(Color.parseColor("#00ffffff"));
				xitongbutton.setBackgroundColor(Color.parseColor("#00ffffff"));
				openButtonId = v.getId();

			}
		});

		chexingbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The model tab opens only after a brand has been picked, since models are looked
				// up by that brand's id.
				if (!choicecarId.equals("")) {
					if (layout_fenlei_style.getVisibility() == View.VISIBLE&& v.getId() == openButtonId) {
						layout_fenlei_style.setVisibility(View.GONE);
						chexingbutton
								.setBackgroundColor(Color.parseColor("#00ffffff"));
						layout_fenlei_search_info.setVisibility(View.VISIBLE);
						showweb.setVisibility(View.VISIBLE);
						chazhao.setVisibility(View.VISIBLE);
						showtitletext.setVisibility(View.GONE);
					} else {
						carMode.clear();
						try {
							JSONArray jsonarray;
							// carBrandId keeps the brand id while choicecarId moves to the model
							// id once a model is picked. Example: pick brand 5, then model 12.
							// choicecarId becomes "12" and carBrandId stays "5", so the lookup
							// still reads carModeJSON["5"].
							if (carBrandId != "") {
								// A brand with no models has no key, so getJSONArray throws
								// JSONException. The catch logs it and carMode stays empty.
								jsonarray = carModeJSON.getJSONArray(carBrandId);
							} else {
								jsonarray = carModeJSON.getJSONArray(choicecarId);
							}
							for(int i =0;i<jsonarray.length();i++){
								JSONObject jsonobj = jsonarray.getJSONObject(i);
								int sid = Integer.parseInt(jsonobj.getString("mid"));
								String values = jsonobj.getString("mname");
								Car car = new Car(values, sid, null, false);
								carMode.add(car);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// The Car objects are recreated on every open, so the earlier model choice
						// is marked again by index.
						if (twochoice >= 0) {
							carMode.get(twochoice).setChoice(true);
						}
						listAdapter.showlist = 2;
						listAdapter.notifyDataSetChanged();
						layout_fenlei_style.setVisibility(View.VISIBLE);
						chexingbutton.setBackgroundColor(Color.WHITE);
						showweb.setVisibility(View.GONE);
						chazhao.setVisibility(View.GONE);
						layout_fenlei_search_info.setVisibility(View.GONE);
						showtitletext.setVisibility(View.VISIBLE);
						
						Message msg = new Message();
						msg.what = 1;
						Handler_Category_style.sendMessage(msg);
					}

					// The model list has no letter index, so the side bar is hidden here in both
					// branches.
					sideBar.setVisibility(View.GONE);
					pinpaibutton.setBackgroundColor(Color.parseColor("#00ffffff"));
					gongzhongbutton
							.setBackgroundColor(Color.parseColor("#00ffffff"));
					xtlxbutton.setBackgroundColor(Color.parseColor("#00ffffff"));
					xitongbutton
							.setBackgroundColor(Color.parseColor("#00ffffff"));
					openButtonId = v.getId();
				}else {
					ToastUtil.show(New_Data_Category_Activity.this,"请选择品牌");
				}

			}
		});

		gongzhongbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (layout_fenlei_style.getVisibility() == View.VISIBLE
						&& v.getId() == openButtonId) {
					layout_fenlei_style.setVisibility(View.GONE);
					sideBar.setVisibility(View.GONE);
					gongzhongbutton
							.setBackgroundColor(Color.parseColor("#00ffffff"));
					layout_fenlei_search_info.setVisibility(View.VISIBLE);
					showweb.setVisibility(View.VISIBLE);
					chazhao.setVisibility(View.VISIBLE);
					showtitletext.setVisibility(View.GONE);
				} else {
					listAdapter.showlist = 3;
					listAdapter.notifyDataSetChanged();
					layout_fenlei_style.setVisibility(View.VISIBLE);
					sideBar.setVisibility(View.VISIBLE);
					gongzhongbutton.setBackgroundColor(Color.WHITE);
					showweb.setVisibility(View.GONE);
					chazhao.setVisibility(View.GONE);
					layout_fenlei_search_info.setVisibility(View.GONE);
					showtitletext.setVisibility(View.VISIBLE);
					
					Message msg = new Message();
					msg.what = 1;
					Handler_Category_style.sendMessage(msg);
				}
				// This overrides the VISIBLE set in the else branch above, so the side bar ends up
				// hidden for the category tab as well.
				sideBar.setVisibility(View.GONE);
				pinpaibutton.setBackgroundColor(Color.parseColor("#00ffffff"));
				chexingbutton.setBackgroundColor(Color.parseColor("#00ffffff"));
				xtlxbutton.setBackgroundColor(Color.parseColor("#00ffffff"));
				xitongbutton.setBackgroundColor(Color.parseColor("#00ffffff"));
				openButtonId = v.getId();

			}
		});

		xtlxbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The system-type tab needs a work category first, because its rows come from
				// typeSystemJSON under that category's key.
				if (!choiceCar_System.equals("")) {
					if (layout_fenlei_style.getVisibility() == View.VISIBLE
							&& v.getId() == openButtonId) {
						layout_fenlei_style.setVisibility(View.GONE);
						xtlxbutton.setBackgroundColor(Color.parseColor("#00ffffff"));
						layout_fenlei_search_info.setVisibility(View.VISIBLE);
						showweb.setVisibility(View.VISIBLE);
						chazhao.setVisibility(View.VISIBLE);
						showtitletext.setVisibility(View.GONE);
					} else {
						carSystem.clear();
						try {
							// A category with no first-layer systems has no key, so the
							// JSONException is logged and the list stays empty.
							JSONArray jsonarray = typeSystemJSON.getJSONArray(choiceCar_System);
							for(int i =0;i<jsonarray.length();i++){
								JSONObject jsonobj = jsonarray.getJSONObject(i);
								int sid= jsonobj.getInt("sid");
								String values = jsonobj.getString("sname");
								Car carsystem = new Car(values, sid, null, false);
								carSystem.add(carsystem);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// As with models, the previous level-4 choice is re-marked on the freshly
						// built Car objects.
						if (fourchoice >= 0) {
							carSystem.get(fourchoice).setChoice(true);
						}
						listAdapter.showlist = 4;
						listAdapter.notifyDataSetChanged();
						layout_fenlei_style.setVisibility(View.VISIBLE);
						xtlxbutton.setBackgroundColor(Color.WHITE);
						showweb.setVisibility(View.GONE);
						chazhao.setVisibility(View.GONE);
						layout_fenlei_search_info.setVisibility(View.GONE);
						showtitletext.setVisibility(View.VISIBLE);
						
						Message msg = new Message();
						msg.what = 1;
						Handler_Category_style.sendMessage(msg);
					}
					sideBar.setVisibility(View.GONE);
					pinpaibutton.setBackgroundColor(Color
							.parseColor("#00ffffff"));
					chexingbutton.setBackgroundColor(Color
							.parseColor("#00ffffff"));
					gongzhongbutton.setBackgroundColor(Color
							.parseColor("#00ffffff"));
					xitongbutton
							.setBackgroundColor(Color.parseColor("#00ffffff"));
					openButtonId = v.getId();
				}else {
					ToastUtil.show(New_Data_Category_Activity.this,"请选择工种类型");
				}


			}
		});

		xitongbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The subsystem tab needs a chosen system type, and its children are read from
				// carSystemJSON under that parent id.
				if (!choicesystem_id.equals("")) {
					if (layout_fenlei_style.getVisibility() == View.VISIBLE
							&& v.getId() == openButtonId) {
						layout_fenlei_style.setVisibility(View.GONE);
						xitongbutton
								.setBackgroundColor(Color.parseColor("#00ffffff"));
						layout_fenlei_search_info.setVisibility(View.VISIBLE);
						showweb.setVisibility(View.VISIBLE);
						chazhao.setVisibility(View.VISIBLE);
						showtitletext.setVisibility(View.GONE);
					} else {
						carSystemChild.clear();
						try {
							JSONArray jsonarray;
							// carSystemId holds the level-4 id, while choicesystem_id moves to the
							// subsystem id once one is picked. Example: parent 30, child 31
							// picked. choicesystem_id is "31" and the lookup still uses "30".
							if (carSystemId != "") {
								jsonarray = carSystemJSON.getJSONArray(carSystemId);
							} else {
								jsonarray = carSystemJSON.getJSONArray(choicesystem_id);
							}
							for(int i = 0;i<jsonarray.length();i++){
								JSONObject jsonobj = jsonarray.getJSONObject(i);
								int sid = jsonobj.getInt("sid");
								String values = jsonobj.getString("sname");
								Car systemchild = new Car(values, sid, null, false);
								carSystemChild.add(systemchild);
							}


						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (fivechoice >= 0) {
							carSystemChild.get(fivechoice).setChoice(true);
						}
						listAdapter.showlist = 5;
						listAdapter.notifyDataSetChanged();
						layout_fenlei_style.setVisibility(View.VISIBLE);
						xitongbutton.setBackgroundColor(Color.WHITE);
						showweb.setVisibility(View.GONE);
						chazhao.setVisibility(View.GONE);
						layout_fenlei_search_info.setVisibility(View.GONE);
						showtitletext.setVisibility(View.VISIBLE);
						
						Message msg = new Message();
						msg.what = 1;
						Handler_Category_style.sendMessage(msg);
					}

					sideBar.setVisibility(View.GONE);
					pinpaibutton.setBackgroundColor(Color
							.parseColor("#00ffffff"));
					chexingbutton.setBackgroundColor(Color
							.parseColor("#00ffffff"));
					gongzhongbutton.setBackgroundColor(Color
							.parseColor("#00ffffff"));
					xtlxbutton.setBackgroundColor(Color.parseColor("#00ffffff"));
					openButtonId = v.getId();
				}else {
					ToastUtil.show(New_Data_Category_Activity.this,"请选择系统类型");
				}	

			}
		});

		// The search button discards any text query and commits every pending choice into the
		// posted fields before requesting. This is the only place the two field sets are synced.
		chazhaobutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showweb.setVisibility(View.VISIBLE);
				chazhao.setVisibility(View.VISIBLE);
				showtitletext.setVisibility(View.GONE);
				layout_fenlei_search_info.setVisibility(View.VISIBLE);
				sideBar.setVisibility(View.GONE);
				layout_fenlei_style.setVisibility(View.GONE);
				pinpaibutton.setBackgroundColor(Color.parseColor("#00ffffff"));
				chexingbutton.setBackgroundColor(Color.parseColor("#00ffffff"));
				gongzhongbutton
						.setBackgroundColor(Color.parseColor("#00ffffff"));
				xtlxbutton.setBackgroundColor(Color.parseColor("#00ffffff"));
				xitongbutton.setBackgroundColor(Color.parseColor("#00ffffff"));
				
				SEARCH_TEXT = "";
				conditionStr = "";
				carYear = choicecarYear;
				HAS_BRAND = choiceHAS_BRAND;
				HAS_MODEL = choiceHAS_MODEL;
				Not_System = choiceNot_System;
				HAS_SYSTEM = choiceHAS_SYSTEM;
				system_id = choicesystem_id;
				carId = choicecarId;
				Car_System = choiceCar_System;
				webHttp();
			}
		});

		// Clears the selection of whichever level is showing, together with every level that
		// depends on it, and resets their labels to the placeholder text.
		nobutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (listAdapter.showlist) {

				case 1:
					if (onechoice >= 0) {
						carBrand.get(onechoice).setChoice(false);
					}
					choicecarYear = "";
					pinpaitext.setText("(无关)");
					chexingtext.setText("(无关)");
					choiceHAS_BRAND = "NO";
					choiceHAS_MODEL = "NO";
					choicecarId = "";
					onechoice = -1;
					twochoice = -1;
					choicecarYear = "";
					// With the brand gone, any model choice and its saved scroll position no
					// longer apply, so both are reset. carBrandId empties so the model tab cannot
					// reuse the old brand.
					twoselection = 0;
					carBrandId = choicecarId;

					listAdapter.notifyDataSetChanged();
					// openButtonId still points at the brand tab, so this click opens the category
					// panel rather than toggling anything closed.
					gongzhongbutton.performClick();
					break;

				case 2:

					if (twochoice >= 0) {
						carMode.get(twochoice).setChoice(false);
					}
					choicecarYear = "";
					chexingtext.setText("(无关)");
					choiceHAS_MODEL = "NO";
					// Clearing only the model falls back to filtering by the brand id kept in
					// carBrandId.
					choicecarId = carBrandId;
					twochoice = -1;

					listAdapter.notifyDataSetChanged();
					gongzhongbutton.performClick();
					break;

				case 3:

					if (threechoice >= 0) {
						cartype.get(threechoice).setChoice(false);
					}
					gongzhongtext.setText("(无关)");
					xtlxtext.setText("(无关)");
					xitongtext.setText("(无关)");
					choiceNot_System = "NO";
					choiceHAS_SYSTEM = "NO";
					// Clearing the category also clears the system type and subsystem, because
					// their rows depend on it.
					choiceCar_System = "";
					choicesystem_id = "";
					threechoice = -1;
					fourchoice = -1;
					fivechoice = -1;
					fourselection = 0;
					fiveselection = 0;

					listAdapter.notifyDataSetChanged();
					break;

				case 4:

					if (fourchoice >= 0) {
						carSystem.get(fourchoice).setChoice(false);
					}
					xtlxtext.setText("(无关)");
					xitongtext.setText("(无关)");
					choiceNot_System = "NO";
					choiceHAS_SYSTEM = "NO";
					choicesystem_id = "";
					fourchoice = -1;
					fivechoice = -1;
					fiveselection = 0;
					carSystemId = choicesystem_id;
					listAdapter.notifyDataSetChanged();
					break;

				case 5:

					if (fivechoice >= 0) {
						carSystemChild.get(fivechoice).setChoice(false);
					}
					xitongtext.setText("(无关)");
					choiceHAS_SYSTEM = "NO";
					// Clearing only the subsystem restores choicesystem_id to the parent system id
					// kept in carSystemId.
					choicesystem_id = carSystemId;
					fivechoice = -1;
					listAdapter.notifyDataSetChanged();
					break;
				}
			}
		});


		// The sort button hides itself and shows the four sort options. Choosing one hides the
		// options again.
		paixubutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				paixubutton.setVisibility(View.GONE);
				showpaixu.setVisibility(View.VISIBLE);
			}
		});
		
		// Each sort option sets Operation to 1 to 4, disables and shades itself so it cannot be
		// tapped again, re-enables the other three, and reruns the search with the committed
		// filters.
		tv_all.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Operation = "1";
				tv_all.setEnabled(false);
				tv_hot.setEnabled(true);
				tv_free.setEnabled(true);
				tv_pay.setEnabled(true);
				tv_all.setBackgroundColor(Color.parseColor("#33000000"));
				tv_hot.setBackgroundColor(Color.parseColor("#00ffffff"));
				tv_free.setBackgroundColor(Color.parseColor("#00ffffff"));
				tv_pay.setBackgroundColor(Color.parseColor("#00ffffff"));			
				paixubutton.setVisibility(View.VISIBLE);
				showpaixu.setVisibility(View.GONE);
				webHttp();
			}
		});
		
		// Same pattern as the first option, with Operation "2".
		tv_hot.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Operation = "2";
				tv_all.setEnabled(true);
				tv_hot.setEnabled(false);
				tv_free.setEnabled(true);
				tv_pay.setEnabled(true);
				tv_all.setBackgroundColor(Color.parseColor("#00ffffff"));
				tv_hot.setBackgroundColor(Color.parseColor("#33000000"));
				tv_free.setBackgroundColor(Color.parseColor("#00ffffff"));
				tv_pay.setBackgroundColor(Color.parseColor("#00ffffff"));			
				paixubutton.setVisibility(View.VISIBLE);
				showpaixu.setVisibility(View.GONE);
				webHttp();
			}
		});
		
		// Same pattern, with Operation "3".
		tv_free.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Operation = "3";
				tv_all.setEnabled(true);
				tv_hot.setEnabled(true);
				tv_free.setEnabled(false);
				tv_pay.setEnabled(true);
				tv_all.setBackgroundColor(Color.parseColor("#00ffffff"));
				tv_hot.setBackgroundColor(Color.parseColor("#00ffffff"));
				tv_free.setBackgroundColor(Color.parseColor("#33000000"));
				tv_pay.setBackgroundColor(Color.parseColor("#00ffffff"));			
				paixubutton.setVisibility(View.VISIBLE);
				showpaixu.setVisibility(View.GONE);
				webHttp();
			}
		});
		
		// Same pattern, with Operation "4".
		tv_pay.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Operation = "4";
				tv_all.setEnabled(true);
				tv_hot.setEnabled(true);
				tv_free.setEnabled(true);
				tv_pay.setEnabled(false);
				tv_all.setBackgroundColor(Color.parseColor("#00ffffff"));
				tv_hot.setBackgroundColor(Color.parseColor("#00ffffff"));
				tv_free.setBackgroundColor(Color.parseColor("#00ffffff"));
				tv_pay.setBackgroundColor(Color.parseColor("#33000000"));			
				paixubutton.setVisibility(View.VISIBLE);
				showpaixu.setVisibility(View.GONE);
				webHttp();
			}
		});
	}

	private void initFind(){
		img_fenlei_black = (ImageView) findViewById(R.id.img_fenlei_black);
		SearhDataForBlur = (ImageView) findViewById(R.id.SearhDataForBlur);
		chazhaobutton = (ImageView) findViewById(R.id.chazhaobutton);
		searchText = (EditText) findViewById(R.id.searchText);
		showtitletext = (TextView) findViewById(R.id.showtitletext);
		pinpaitext = (TextView) findViewById(R.id.pinpaitext);
		chexingtext = (TextView) findViewById(R.id.chexingtext);
		gongzhongtext = (TextView) findViewById(R.id.gongzhongtext);
		xtlxtext = (TextView) findViewById(R.id.xtlxtext);
		xitongtext = (TextView) findViewById(R.id.xitongtext);
		nobutton = (TextView) findViewById(R.id.nobutton);
		tv_all = (TextView) findViewById(R.id.tv_all);
		tv_hot = (TextView) findViewById(R.id.tv_hot);
		tv_free = (TextView) findViewById(R.id.tv_free);
		tv_pay = (TextView) findViewById(R.id.tv_pay);
		dialog = (TextView) findViewById(R.id.dialog);
		paixubutton = (TextView) findViewById(R.id.paixubutton);
		// Both fields receive the chazhao view here. pinpaibutton is then reassigned on the next
		// line, so only chazhao keeps it.
		chazhao = pinpaibutton = (LinearLayout) findViewById(R.id.chazhao);
		pinpaibutton = (LinearLayout) findViewById(R.id.pinpaibutton);
		chexingbutton = (LinearLayout) findViewById(R.id.chexingbutton);
		gongzhongbutton = (LinearLayout) findViewById(R.id.gongzhongbutton);
		xtlxbutton = (LinearLayout) findViewById(R.id.xtlxbutton);
		xitongbutton = (LinearLayout) findViewById(R.id.xitongbutton);
		layout_fenlei_search_info = (LinearLayout) findViewById(R.id.layout_fenlei_search_info);
		showpaixu = (LinearLayout) findViewById(R.id.showpaixu);
		showweb = (LinearLayout) findViewById(R.id.showweb);
		layout_fenlei_style = (FrameLayout) findViewById(R.id.layout_fenlei_style);
		listView_carstyle = (ListView) findViewById(R.id.listView_carstyle);
		listView_carstyle.setSelected(true);
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		webview_product = (WebView) findViewById(R.id.webview_product);
	}

	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	private void initWebTyle(){
		WebSettings webSettings = webview_product.getSettings();
		webSettings.setDefaultTextEncodingName("UTF-8");
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setAppCacheEnabled(true);
		webSettings.setAppCachePath(QuateRiaConfig.CacheDir);
		webSettings.setDomStorageEnabled(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setDisplayZoomControls(false);//Remove zoom control
		
		webview_product.setWebChromeClient(new MyWebChromeClient());
		webview_product.setWebViewClient(new webViewClient());
		if(Build.VERSION.SDK_INT>=21){
			// On API 21 and later, an HTTPS result page may load some HTTP resources under the
			// compatibility rules instead of blocking all of them.
			webview_product.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);//load http images and video, not scripts, in https pages
		}
	}

	private void initNew(){
		PostKeyValue = new ArrayList<String[]>();
		WebPostKeyValue = new ArrayList<String[]>();
		userinfos = new UserSharePerference(this);
		carModeJSON = new JSONObject();
		carSystemJSON = new JSONObject();
		typeSystemJSON = new JSONObject();
		carBrand = new ArrayList<Car>();
		carMode = new ArrayList<Car>();
		cartype = new ArrayList<Car>();
		carSystem = new ArrayList<Car>();
		carSystemChild = new ArrayList<Car>();
		characterParser = new CharacterParser();
		SourceDateList = new ArrayList<SortModel>();
		listPosition = new ArrayList<String[]>();
		// The anonymous adapter subclass hooks into row binding. Each bound row gets a click
		// listener that captures its position and the showlist value at bind time.
		listAdapter = new NewDAtaCategoryAdapter(this,carBrand, carMode, cartype, carSystem, carSystemChild) {			
			@Override
			protected void initial(final int position,View convertView,final int showlist) {
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Every level follows the same rule. Tapping the selected row deselects
						// it, and tapping another row moves the single selection there. Dependent
						// levels are then reset, and the next tab is opened automatically when
						// something is selected.
						switch (showlist) {

						case 1:
							if (carBrand.get(position).isChoice()) {
								carBrand.get(position).setChoice(false);
								pinpaitext.setText("(无关)");
								choiceHAS_BRAND = "NO";
								choiceHAS_MODEL = "NO";
								choicecarId = "";
								onechoice = -1;
							} else {
								if (onechoice >= 0) {
									carBrand.get(onechoice).setChoice(false);
								}
								carBrand.get(position).setChoice(true);
								pinpaitext.setText("("+ carBrand.get(position).getName() + ")");
								onechoice = position;
								choiceHAS_BRAND = "YES";
								// trim applies to the empty literal, so this is just the id as a
								// string. Example: id 5 gives "5".
								choicecarId = (carBrand.get(position).getId()) + "".trim();
							}
							chexingtext.setText("(无关)");
							choiceHAS_MODEL = "NO";
							choicecarYear = "";
							twochoice = -1;
							twoselection = 0;
							// Mirrors the new brand id, or the empty string after a deselect, so
							// the model tab and the model deselect path know which brand to use.
							carBrandId = choicecarId;
							listAdapter.notifyDataSetChanged();
							// openButtonId is the brand tab at this point, so performClick opens
							// the model panel instead of closing anything.
							if (onechoice >= 0) {
								chexingbutton.performClick();
							}

							break;

						case 2:

							if (carMode.get(position).isChoice()) {
								carMode.get(position).setChoice(false);
								chexingtext.setText("(无关)");
								choiceHAS_MODEL = "NO";
								// Deselecting a model falls back to filtering by its brand.
								choicecarId = carBrandId;
								twochoice = -1;
							} else {
								if (twochoice >= 0) {
									carMode.get(twochoice).setChoice(false);
								}
								carMode.get(position).setChoice(true);
								chexingtext.setText("(" + carMode.get(position).getName() + ")");
								twochoice = position;
								choiceHAS_MODEL = "YES";
								choicecarId = (carMode.get(position).getId()) + "".trim();
								choicecarYear = "";

								// Choosing a model opens a year picker seeded with the current
								// year. The year stays optional.
								final ChangeNianFenDialog mCarStyleDialog = new ChangeNianFenDialog(New_Data_Category_Activity.this,"选择年款");
								int currentYear = DateTime.getFormateDate2Year(DateTime.getDataTime());
								mCarStyleDialog.setDate(currentYear);
								mCarStyleDialog.setTitle("选择车型年款");
								mCarStyleDialog.show();
								mCarStyleDialog.setNianFenListener(new ChangeNianFenDialog.OnNianFenListener() {
									@Override
									public void onClick(String year) {
										// The returned year is stored even when null or empty. The
										// label gains the year suffix only when the year is
										// non-empty.
										choicecarYear = year;
										if (year != null && !year.equals("")) {
											chexingtext.setText("("
													+ carMode.get(position)
													.getName() + ")"
													+ year + "年");
										}
										// Both confirm and cancel continue to the work-category
										// tab, but only while a model is still selected.
										if (twochoice >= 0) {
											gongzhongbutton.performClick();
										}
									}
								});
								mCarStyleDialog.setNianFenCancelListener(new ChangeNianFenDialog.OnNianFenListener() {
									@Override
									public void onClick(String year) {
										if (twochoice >= 0) {
											gongzhongbutton.performClick();
										}
									}
								});

							}
							listAdapter.notifyDataSetChanged();
							break;

						case 3:

							// Any change of category, select or deselect, resets the system type
							// and subsystem and their saved scroll positions below.
							if (cartype.get(position).isChoice()) {
								cartype.get(position).setChoice(false);
								gongzhongtext.setText("(无关)");
								choiceCar_System = "";
								threechoice = -1;
							} else {
								if (threechoice >= 0) {
									cartype.get(threechoice).setChoice(false);
								}
								cartype.get(position).setChoice(true);
								gongzhongtext.setText("(" + cartype.get(position).getName() + ")");
								threechoice = position;
								choiceCar_System = (cartype.get(position).getId()) + "".trim();

							}
							xtlxtext.setText("(无关)");
							xitongtext.setText("(无关)");
							choiceNot_System = "NO";
							choiceHAS_SYSTEM = "NO";
							choicesystem_id = "";
							fourchoice = -1;
							fivechoice = -1;
							fourselection = 0;
							fiveselection = 0;
							listAdapter.notifyDataSetChanged();
							if (threechoice >= 0) {
								xtlxbutton.performClick();
							}
							break;

						case 4:

							if (carSystem.get(position).isChoice()) {
								carSystem.get(position).setChoice(false);
								xtlxtext.setText("(无关)");
								choiceNot_System = "NO";
								choiceHAS_SYSTEM = "NO";
								choicesystem_id = "";
								fourchoice = -1;
							} else {
								if (fourchoice >= 0) {
									carSystem.get(fourchoice).setChoice(false);
								}
								carSystem.get(position).setChoice(true);
								xtlxtext.setText("(" + carSystem.get(position).getName() + ")");
								fourchoice = position;
								// Picking a system type sets NOT_SYSTEM to "YES" and makes its id
								// the system filter until a subsystem narrows it.
								choiceNot_System = "YES";
								choicesystem_id = (carSystem.get(position).getId()) + "".trim();
							}
							xitongtext.setText("(无关)");
							choiceHAS_SYSTEM = "NO";
							fivechoice = -1;
							fiveselection = 0;
							// Mirrors the level-4 id, or empty after a deselect, so the subsystem
							// tab and the subsystem deselect path can find the parent.
							carSystemId = choicesystem_id;
							listAdapter.notifyDataSetChanged();
							if (fourchoice >= 0) {
								xitongbutton.performClick();
							}
							break;

						case 5:

							if (carSystemChild.get(position).isChoice()) {
								carSystemChild.get(position).setChoice(false);
								xitongtext.setText("(无关)");
								choiceHAS_SYSTEM = "NO";
								// Deselecting a subsystem returns the filter to its parent system
								// id.
								choicesystem_id = carSystemId;
								fivechoice = -1;
							} else {
								if (fivechoice >= 0) {
									carSystemChild.get(fivechoice).setChoice(false);
								}
								carSystemChild.get(position).setChoice(true);
								xitongtext.setText("(" + carSystemChild.get(position).getName() + ")");
								fivechoice = position;
								choiceHAS_SYSTEM = "YES";
								choicesystem_id = (carSystemChild.get(position).getId()) + "".trim();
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
	 * Builds the twelve {key, value} pairs from the committed fields in a fixed order and posts
	 * them on a worker thread. The reply is handled by case 1 of Handler_Category, which loads the
	 * HTML and dismisses the dialog.
	 */
	private void webHttp(){
		WebPostKeyValue.clear();
		String[] DATA_TYPE = {"DATA_TYPE",Data_Type};
		String[] NOT_SYSTEM = {"NOT_SYSTEM",Not_System};
		String[] OPERATION = {"OPERATION",Operation};
		String[] IS_HAS_BRAND = {"HAS_BRAND",HAS_BRAND};
		String[] IS_HAS_MODEL = {"HAS_MODEL",HAS_MODEL};
		String[] IS_HAS_SYSTEM = {"HAS_SYSTEM",HAS_SYSTEM};
		String[] MITENIA_MODEL = {"MITENIA_MODEL",carId};
		String[] MITENIA_SYSTEM = {"MITENIA_SYSTEM",system_id};
		String[] C_YEAR = {"C_YEAR",carYear};
		String[] SEARCH_TXT = {"SEARCH_TEXT",SEARCH_TEXT};//1 to search text
		String[] key_word = {"key_word",conditionStr};
		String[] catego = {"catego",Car_System};
		WebPostKeyValue.add(DATA_TYPE);
		WebPostKeyValue.add(NOT_SYSTEM);
		WebPostKeyValue.add(OPERATION);
		WebPostKeyValue.add(IS_HAS_BRAND);
		WebPostKeyValue.add(IS_HAS_MODEL);
		WebPostKeyValue.add(IS_HAS_SYSTEM);
		WebPostKeyValue.add(MITENIA_MODEL);
		WebPostKeyValue.add(MITENIA_SYSTEM);
		WebPostKeyValue.add(C_YEAR);
		WebPostKeyValue.add(SEARCH_TXT);
		WebPostKeyValue.add(key_word);
		WebPostKeyValue.add(catego);
		// A new dialog is created for each request and replaces the field, so the reply handler
		// dismisses only the most recent one.
		progresDialog = new LoadingDialog(this,this);
		//Thread用于http请求
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					publicurl = Mitenia_Url.url_search_datas;
					InputStream crt_in = getAssets().open("mitenia.crt");
					HttpsUtils.HttpsPost2ServerWithCrt(Mitenia_Url.url_search_datas, crt_in, 
							Handler_Category, WebPostKeyValue, null, null, null, 1,userinfos.getStringInfo("CEMUNGSESSION"));  
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();	
	}
	
	/**
	 * Scans SourceDateList in row order and records the first index for each of A to Z and '#'.
	 * Example: sort letters [A, A, B, #] give {A,0}, {B,2} and {#,3}. A letter with no brands gets
	 * no entry, so touching it on the side bar does nothing.
	 */
	private void isABC() {
		
		listPosition.clear();
		for (int i = 0; i < SourceDateList.size(); i++) {
			String sortLetter = SourceDateList.get(i).getSortLetters();
			if (sortLetter.equals("A") && seenA == 0) {
				String[] array = { sortLetter, i + "".trim() };
				listPosition.add(array);
				seenA++;
			}
			if (sortLetter.equals("B") && seenB == 0) {
				String[] array = { sortLetter, i + "".trim() };
				listPosition.add(array);
				seenB++;
			}
			if (sortLetter.equals("C") && seenC == 0) {
				String[] array = { sortLetter, i + "".trim() };
				listPosition.add(array);
				seenC++;
			}
			if (sortLetter.equals("D") && seenD == 0) {
				String[] array = { sortLetter, i + "".trim() };
				listPosition.add(array);
				seenD++;
			}
			if (sortLetter.equals("E") && seenE == 0) {
				String[] array = { sortLetter, i + "".trim() };
				listPosition.add(array);
				seenE++;
			}
			if (sortLetter.equals("F") && seenF == 0) {
				String[] array = { sortLetter, i + "".trim() };
				listPosition.add(array);
				seenF++;
			}
			if (sortLetter.equals("G") && seenG == 0) {
				String[] array = { sortLetter, i + "".trim() };
				listPosition.add(array);
				seenG++;
			}
			if (sortLetter.equals("H") && seenH == 0) {
				String[] array = { sortLetter, i + "".trim() };
				listPosition.add(array);
				seenH++;
			}
			if (sortLetter.equals("I") && seenI == 0) {
				String[] array = { sortLetter, i + "".trim() };
				listPosition.add(array);
				seenI++;
			}
			if (sortLetter.equals("J") && seenJ == 0) {
				String[] array = { sortLetter, i + "".trim() };
				listPosition.add(array);
				seenJ++;
			}
			if (sortLetter.equals("K") && seenK == 0) {
				String[] array = { sortLetter, i + "".trim() };
				listPosition.add(array);
				seenK++;
			}
			if (sortLetter.equals("L") && seenL == 0) {
				String[] array = { sortLetter, i + "".trim() };
				listPosition.add(array);
				seenL++;
			}
			if (sortLetter.equals("M") && seenM == 0) {
				String[] array = { sortLetter, i + "".trim() };
				listPosition.add(array);
				seenM++;
			}
			if (sortLetter.equals("N") && seenN == 0) {
				String[] array = { sortLetter, i + "".trim() };
				listPosition.add(array);
				seenN++;
			}
			if (sortLetter.equals("O") && seenO == 0) {
				String[] array = { sortLetter, i + "".trim() };
				listPosition.add(array);
				seenO++;
			}
			if (sortLetter.equals("P") && seenP == 0) {
				String[] array = { sortLetter, i + "".trim() };
				listPosition.add(array);
				seenP++;
			}
			if (sortLetter.equals("Q") && seenQ == 0) {
				String[] array = { sortLetter, i + "".trim() };
				listPosition.add(array);
				seenQ++;
			}
			if (sortLetter.equals("R") && seenR == 0) {
				String[] array = { sortLetter, i + "".trim() };
				listPosition.add(array);
				seenR++;
			}
			if (sortLetter.equals("S") && seenS == 0) {
				String[] array = { sortLetter, i + "".trim() };
				listPosition.add(array);
				seenS++;
			}
			if (sortLetter.equals("T") && seenT == 0) {
				String[] array = { sortLetter, i + "".trim() };
				listPosition.add(array);
				seenT++;
			}
			if (sortLetter.equals("U") && seenU == 0) {
				String[] array = { sortLetter, i + "".trim() };
				listPosition.add(array);
				seenU++;
			}
			if (sortLetter.equals("V") && seenV == 0) {
				String[] array = { sortLetter, i + "".trim() };
				listPosition.add(array);
				seenV++;
			}
			if (sortLetter.equals("W") && seenW == 0) {
				String[] array = { sortLetter, i + "".trim() };
				listPosition.add(array);
				seenW++;
			}
			if (sortLetter.equals("X") && seenX == 0) {
				String[] array = { sortLetter, i + "".trim() };
				listPosition.add(array);
				seenX++;
			}
			if (sortLetter.equals("Y") && seenY == 0) {
				String[] array = { sortLetter, i + "".trim() };
				listPosition.add(array);
				seenY++;
			}
			if (sortLetter.equals("Z") && seenZ == 0) {
				String[] array = { sortLetter, i + "".trim() };
				listPosition.add(array);
				seenZ++;
			}
			if (sortLetter.equals("#") && seenHash == 0) {
				String[] array = { sortLetter, i + "".trim() };
				listPosition.add(array);
				seenHash++;
			}
		}
	}

	/**
	 * 为ListView填充数据
	 */
	private void filledData() {
		// Builds one SortModel per brand in the current carBrand order, so SourceDateList index i
		// matches list row i. The first pinyin character is uppercased, and anything outside A to
		// Z becomes "#". Example: pinyin "abc" gives sort letter "A".
		SourceDateList.clear();
		for (int i = 0; i < carBrand.size(); i++) {
			SortModel sortModel = new SortModel();
			sortModel.setName(carBrand.get(i).getName().toString().trim());
			// 汉字转换成拼音
			String pinyin = characterParser
					.getSelling(carBrand.get(i).getName().toString().trim());
			// trim on the literal changes nothing. A brand whose pinyin comes out as "zuoge" is
			// filed under O instead of Z.
			if (pinyin.equals("zuoge".trim())) {
				pinyin = "ouge";
			}
			// Requires a non-empty pinyin string, since substring(0, 1) throws on an empty one.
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
	 * Moves the leading run of brands whose names pass RegularExp.IsMatch so each sits just before
	 * the first later brand whose pinyin initial matches its first character. Example: [a1, b1,
	 * a2, b2], where the first two pass and a2 and b2 have pinyin initials A and B, becomes [a1,
	 * a2, b1, b2]. With no leading matches the list is unchanged.
	 */
	private void updataCarBrand(ArrayList<Car> carBrand) {
		String top_letter0 = null;
		ArrayList<Car> ABC = new ArrayList<Car>();

		int pos = 0;// 指针写完abcd..开始写字母
		for (int i = 0; i < carBrand.size(); i++) {// 循环所有
			Car my_result = carBrand.get(i);
			if (RegularExp.IsMatch(my_result.getName())) {// 假如是A,B,C就放到ABC
				ABC.add(my_result);
				pos++;
			} else {
				break;
			}
		}
		myresult_list_carmodel_Sort.clear();
		for (int i = 0; i < ABC.size(); i++) {
			String letter0 = ABC.get(i).getName().substring(0, 1);

			if (top_letter0 == null || !letter0.equals(top_letter0)) {
				// pos is shared across iterations, so each later brand is copied at most once. The
				// inner break happens before pos++, which leaves the matching brand to be copied
				// after the inserted entry.
				for (; pos < carBrand.size(); pos++) {// 从完成时候开始继续把字母先写到新的arraylist,再顺着写原来的
					Car result = carBrand.get(pos);
					String pinyin = characterParser.getSelling(carBrand.get(pos).getName().toString().trim());
					String letter = pinyin.substring(0, 1).toUpperCase();
					if (letter == null || letter.equals(letter0)) {
						top_letter0 = letter0;
						myresult_list_carmodel_Sort.add(ABC.get(i));
						break;
					}
					myresult_list_carmodel_Sort.add(result);
				}
			} else {
				top_letter0 = letter0;
				myresult_list_carmodel_Sort.add(ABC.get(i));
			}

		}
		// Only the first N positions are overwritten, N being the size of the merged list. Brands
		// past the last consumed position keep their place.
		for (int i = 0; i < myresult_list_carmodel_Sort.size(); i++) {
			carBrand.set(i, myresult_list_carmodel_Sort.get(i));
		}

		myresult_list_carmodel_Sort.clear();
	}
	
	private void initViews() {
		// 实例化汉字转拼音类
		characterParser = CharacterParser.getInstance();
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);

		// 设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
					@Override
				public void onTouchingLetterChanged(String s) {
					// 该字母首次出现的位置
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
	 * Decides whether a certificate from a failed TLS handshake matches the bundled asset
	 * certificate. It returns true when the two are equal, or when the server certificate verifies
	 * against the bundled public key and is within its validity period. A null certificate,
	 * missing encoded bytes, or any I/O or certificate error returns false.
	 */
	private boolean isServerCertificate(SslCertificate sslCertificate) {
		if (sslCertificate == null) {
			return false;
		}
		// SslCertificate exposes its DER bytes only through its saved-state bundle, under the
		// "x509-certificate" key.
		byte[] encoded = SslCertificate.saveState(sslCertificate).getByteArray("x509-certificate");
		if (encoded == null) {
			return false;
		}
		InputStream crt_in = null;
		try {
			CertificateFactory factory = CertificateFactory.getInstance("X.509");
			X509Certificate serverCert = (X509Certificate) factory.generateCertificate(new ByteArrayInputStream(encoded));
			crt_in = getAssets().open("mitenia.crt");
			X509Certificate appCert = (X509Certificate) factory.generateCertificate(crt_in);
			if (serverCert.equals(appCert)) {
				return true;
			}
			// verify throws on a signature mismatch, and checkValidity throws if the certificate
			// has expired or is not yet valid. Both throws land in the GeneralSecurityException
			// catch.
			serverCert.verify(appCert.getPublicKey());
			serverCert.checkValidity();
			return true;
		} catch (IOException e) {
			return false;
		} catch (GeneralSecurityException e) {
			return false;
		} finally {
			if (crt_in != null) {
				try {
					crt_in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Adds no overrides, so page chrome events get the default WebChromeClient behaviour.
	 */
	private class MyWebChromeClient extends WebChromeClient {

	}
	
	private class webViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if(url!=null){
				Intent intent = new Intent();
				intent.putExtra("url", url);
				intent.setClass(
						New_Data_Category_Activity.this,
						Video_Data_ShowActivity.class);
				startActivity(intent);
			}
			return true;
		}
		
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// The load proceeds past an SSL error only when the reported certificate passes
			// isServerCertificate. Otherwise the default WebViewClient handling runs, which
			// cancels the load.
			if (error != null && isServerCertificate(error.getCertificate())) {
				handler.proceed();
			} else {
				super.onReceivedSslError(view, handler, error);
			}
		}
	}
}
