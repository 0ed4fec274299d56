/*
 * Builds a picture-data upload on one screen: the user fills a grid with up to eight images, sets
 * a cropped cover image, fills in title, keywords, price, year and category, and submits
 * everything as an HTTPS post. Chosen images reach the grid through mHandler or the camera result,
 * and mRunnable then recompresses all of them on a worker thread into dataPhotoUrl, whose entries
 * line up by index with the real entries of dataList. The isbitmapphoto flag blocks grid taps,
 * back navigation and submit while that thread runs. On submit, DataChecked and the click handler
 * fill PostKeyValue and FileListKeyValue, a worker thread posts them, and handler_UpLoad turns the
 * server's state code into a message.
 */
package com.prisano.mitenia.jishi.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.album.Album_ImageList;
import com.album.Album_image_selector;
import com.album.adapter_utils2.GridImageAdapter;
import com.mitenia.R;
import com.mitenia.brideno.CustomDialog;
import com.mitenia.brideno.QuateRiaConfig;
import com.mitenia.photo.util.Bimp;
import com.mitenia.photo.util.FileUtils3;
import com.mitenia.photo.util.ImageItem;
import com.mitenia.photo.util.PublicWay;
import com.prisano.mitenia.activity.BaseActivity;
import com.prisano.mitenia.adapter.SysDefaultData;
import com.prisano.mitenia.adapter.myAdapter;
import com.prisano.mitenia.deft.UserSharePerference;
import com.prisano.mitenia.entity.DataStyle;
import com.prisano.mitenia.util.BitMapHelper;
import com.prisano.mitenia.util.Bitmap_getpathUtil;
import com.prisano.mitenia.util.CheckUtil;
import com.prisano.mitenia.util.LoadingDialog;
import com.prisano.mitenia.util.MytextUtils;
import com.prisano.mitenia.util.ToastUtil;
import com.prisano.mitenia_dialog.ChangeNianFenDialog;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import brideno.FileUtils;
import brideno.HttpsUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Grid entries are image paths, followed by a trailing "camera_default" placeholder that draws the
 * add tile while fewer than eight images are chosen.
 */
public class UploadPicDataActivity extends BaseActivity {
	/**
	 * PHOTO_FOLDER：保存路径
	 */
	public static String PHOTO_FOLDER=QuateRiaConfig.CacheImageDir;
	/**
	 * SELECT_PIC_BY_TACK_PHOTO:代表拍照
	 */
	public static final int SELECT_PIC_BY_TACK_PHOTO = 1;// 拍照选择
	/** GridView */
	private GridView gridView;
	/** 添加图片的图标 */
	public static Bitmap bimap ;
	/** datalist的适配器 */
	private GridImageAdapter gridImageAdapter;
	/**
	 * dataList:存放图片路径的集合 dataList.add (String"camera_default")默认
	 */
	private ArrayList<String> dataList = new ArrayList<String>();

	/**
	 * Compressed copies of the grid images, kept in the same order as the real entries of
	 * dataList, so index i in one matches index i in the other; these copies are the files that
	 * get uploaded and deleted.
	 */
	private ArrayList<String> dataPhotoUrl = new ArrayList<String>();
	private PopupWindow pop = null;
	/** 后退按钮 */
	private ImageView img_upload_mydata_black,img_main;
	/** 主图按钮 */
	private Button btn_select_upload;
	private Context mContext;
	/**
	 * TAKE_PICTURE:代表拍照
	 */
	private static final int TAKE_PICTURE = 2;
	String path;
	/**
	 * fileName：图片名字
	 */
	private String fileName;
	/** 系统、车型编号和资料类型 */
	private String systemId, car_model_id, data_type = "1";
	/** 封面图片的文件名和路径 */
	private String[] picCoverPath ;
	Uri uripath;
	/** 年份、品牌、系统、车型、分类的显示 */
	private TextView tv_jishi_catstyle, et_jishi_brand,tv_data_car_brand,tv_data_system, tv_data_car_model,tv_pro_fenlei;
	/** 简介、价格、标题、关键词输入框 */
	private EditText et_intro, et_jishi_price, et_jishi_title,
			 et_jishi_datakey;
	/** 提交审核 */
	private Button btn_mydata_finishi;
	/** 压缩进度条 */
	private ProgressBar bitmapprogressBar;
	/** 系列选择布局 */
	private LinearLayout layout_select,layout_pro_fenlei;
	/** MyAdapter */
	private myAdapter<DataStyle> data_style_adapter;
	/** 资料分类列表 */
	private List<DataStyle> data_style_list;
	/** 更改价格 */
	private Button btn_change_price;
	private LoadingDialog progresDialog;

	private LinearLayout ll_popup;
	/**
	 * Request code for the category picker screen; its result sets systemId, car_model_id and the
	 * brand, system and model labels.
	 */
	private final int RESULT_CODE_DATA_STYLE = 121;
	/**
	 * Form fields as two-element arrays of key and value. Submit clears the list and rebuilds it
	 * through DataChecked and the click handler, so entries added at other times are dropped.
	 */
	private ArrayList<String[]> PostKeyValue = new ArrayList<String[]>();
	/**
	 * Upload files as two-element arrays of file name and full path; the cover pair is appended
	 * after the grid images.
	 */
	private ArrayList<String[]> FileListKeyValue = new ArrayList<String[]>();
	private List<String> adapter_price = new ArrayList<String>();
	private UserSharePerference userinfo;

	/**
	 * Built when the activity object is created, named from the time at that moment and placed in
	 * the external storage root; the cover camera shot is written here and the cropped cover
	 * bitmap is saved under the same path.
	 */
	private   File tempFile = new File(Environment.getExternalStorageDirectory(), getPhotoFileName());

	private Handler handler_UpLoad = null;
	private CustomDialog customDialog;
	/**
	 * Price mode toggled by btn_change_price: 0 means the price box is editable, 1 means free with
	 * the box locked at "0".
	 */
	private int change_price = 0;
	private Bitmap photo = null;
	/**
	 * Category id picked from the type list; it must be above 0 before the brand and model picker
	 * can open.
	 */
	private int Car_System;
	/**
	 * Refilled by getFileDir with the current listing of one directory; firstPaths and secondPaths
	 * hold copies taken before and after a photo is saved.
	 */
	private ArrayList<String> paths = new ArrayList<String>();
	private ArrayList<String> firstPaths = new ArrayList<String>();
	private ArrayList<String> secondPaths = new ArrayList<String>();
	// SD卡文件缓存目录
	private String rootPath = Environment
			.getExternalStorageDirectory().getPath() + "/QuateriaCache"
			+ "/ImageCache";
	/**
	 * Set to true once the category picker returns data; submit shows a prompt until then.
	 */
	private boolean fenlei =false;
	/**
	 * Set back to true by mRunnable right after bitmapPhoto has started its thread; submit adds
	 * and sends files only while it is true.
	 */
	boolean ifFinish =false;
	/**
	 * Written by the compression thread and read on the UI thread, hence volatile; while it is
	 * true, grid taps, back navigation and submit only show a wait message.
	 */
	private volatile boolean isbitmapphoto=false;
	/**
	 * Time of the last accepted tap on the cover button, used to ignore repeated taps within 1500
	 * ms.
	 */
	private long main_pic_lastClick;
	private static final int PHOTO_REQUEST_TAKEPHOTO = 22;
	private static final int PHOTO_REQUEST_GALLERY = 33;
	private static final int PHOTO_REQUEST_CUT = 44;
	private String picPath;
	/**
	 * Sets up the views, puts the placeholder tile into the grid and registers mHandler with the
	 * album selector so it can deliver chosen images, then creates the upload result handler.
	 */
	@Override
	@SuppressLint("HandlerLeak")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload_picdata);
		gridView = (GridView) findViewById(R.id.myGrid);
		// The grid starts with only the add tile, so the first tap on it opens the camera or album
		// popup.
		dataList.add("camera_default");
		data_type = getIntent().getStringExtra("data_type");
		// A data_type of 2 only changes the screen title.
		if (data_type != null && Integer.parseInt(data_type) == 2) {
			TextView data_title = (TextView) findViewById(R.id.upload_data_title);
			data_title.setText("上传视频资料");
		}
		userinfo = new UserSharePerference(this);
		bimap = BitmapFactory.decodeResource(getResources(),
				R.drawable.icon_addpic_unfocused);
		PublicWay.activityList.add(this);
		Album_image_selector.setmHandler(mHandler);
		Init();
		init2();
		listener();
		
		// Gets the server reply from the bundle key "data" and handles only message what 1. State
		// 11 is the only success that clears the grid, deletes the compressed copies and closes
		// the screen; every other state dismisses the dialog and shows a message. A blank reply
		// does nothing, and if the JSON can't be parsed the stack trace is printed.
		handler_UpLoad = new Handler() {
			public void handleMessage(Message Msg) {
				/**
				 * 获取携带的信息
				 * */
				String response = Msg.getData().getString("data");
				/**
				 * 判断信息中携带的值
				 * */
				if (response != null && !response.equals("")) {
					try {
						switch (Msg.what) {
						case 1:
							JSONObject jsonRebuild = new JSONObject(response);
							int stateRebuild = jsonRebuild.getInt("state");
							switch (stateRebuild) {
							case 1:
								progresDialog.hide();
								progresDialog.dismiss();
								Toast.makeText(UploadPicDataActivity.this,
										"图片已经上传", Toast.LENGTH_LONG).show();
								break;

							case 11:// 更新数据成功啦
								progresDialog.hide();
								progresDialog.dismiss();
								Toast.makeText(UploadPicDataActivity.this,
										"上传成功", Toast.LENGTH_LONG).show();
								// The placeholder is put back after clearing so the grid keeps its
								// add tile while the screen closes.
								dataList.clear();
								dataList.add("camera_default");
								deletePhoto();
								dataPhotoUrl.clear();
								UploadPicDataActivity.this.finish();
								break;
							case 12:
								progresDialog.hide();
								progresDialog.dismiss();
								Toast.makeText(UploadPicDataActivity.this,
										"上传失败，请检查网络！", Toast.LENGTH_LONG).show();
								break;
							case 2:
								progresDialog.hide();
								progresDialog.dismiss();
								Toast.makeText(UploadPicDataActivity.this,
										"文件上传异常", Toast.LENGTH_LONG).show();
								break;
							case 13:
								progresDialog.hide();
								progresDialog.dismiss();
								Toast.makeText(UploadPicDataActivity.this,
										"数据有误,上传失败！", Toast.LENGTH_LONG).show();
								break;
							case 3:
								progresDialog.hide();
								progresDialog.dismiss();
								Toast.makeText(UploadPicDataActivity.this,
										"超过文件大小的限制", Toast.LENGTH_LONG)
										.show();
								break;
							case 4:
								progresDialog.hide();
								progresDialog.dismiss();
								Toast.makeText(UploadPicDataActivity.this,
										"未能生成缩略图", Toast.LENGTH_LONG).show();
								break;
							case 5:
								progresDialog.hide();
								progresDialog.dismiss();
								Toast.makeText(UploadPicDataActivity.this,
										"不支持的文件类型", Toast.LENGTH_LONG).show();
								break;
							case 14:
								progresDialog.hide();
								progresDialog.dismiss();
								Toast.makeText(UploadPicDataActivity.this,
										"由于您的操作违规，该功能暂停使用", Toast.LENGTH_LONG).show();
								break;
							default:
								progresDialog.hide();
								progresDialog.dismiss();
								Toast.makeText(UploadPicDataActivity.this, "异常错误",
										Toast.LENGTH_LONG).show();
								break;
							}
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};
	}

	/**
	 * Attaches click handlers for the grid, the back icon, the cover button, the brand picker, the
	 * year picker and the submit button.
	 */
	@SuppressLint("HandlerLeak")
	private void listener() {
		gridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (!isbitmapphoto) {
					// Only the last cell, when it holds the placeholder, opens the source popup;
					// any other cell asks to delete that image.
					if (position == dataList.size() - 1
							&& "camera_default". equals (dataList
									.get(position))) {// 判断+是否被点击
						pop.showAtLocation(view, Gravity.BOTTOM, 0, 0); // 拍照或相片的那个控件
					} else {
						dialog(position);
					}
				}else{
					ToastUtil.show(UploadPicDataActivity.this, "请等待视频压缩完成后再操作");
				}
			}
		});
		img_upload_mydata_black.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!isbitmapphoto) {
					deletePhoto();
					finish();
				}else{
					ToastUtil.show(UploadPicDataActivity.this, "请等待视频压缩完成后再操作");
				}
				
			}
		});
		btn_select_upload.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Ignores taps that come within 1500 ms of the last accepted one, so only one
				// cover dialog opens.
				if (System. currentTimeMillis () - main_pic_lastClick > 1500) {
					main_pic_lastClick =  System.currentTimeMillis();
					showDialog();
				}
			}
		});
		et_jishi_brand.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick (View v) {
				// The brand and model picker gets the chosen category id, so it can't open until a
				// type has been picked.
				if (Car_System > 0) {
					Intent intent = new Intent(UploadPicDataActivity.this,
							New_Upload_Data_Category.class);
					intent.putExtra("Car_System", String.valueOf(Car_System));
					startActivityForResult(intent, RESULT_CODE_DATA_STYLE);
				} else {
					Toast.makeText(UploadPicDataActivity.this, "请先选择工种！",
							Toast.LENGTH_LONG).show();
				}

			}
		});

		tv_jishi_catstyle.setOnClickListener(new OnClickListener() { //点击后提示选择年份
			@Override
			public void onClick(View view) {
				ChangeNianFenDialog mChangeBirthDialog = new ChangeNianFenDialog(
						UploadPicDataActivity.this, "选择年份");
				// The year dialog starts at 2016.
				mChangeBirthDialog.setDate(2016);
				mChangeBirthDialog.show();
				mChangeBirthDialog
						.setNianFenListener(new ChangeNianFenDialog.OnNianFenListener() {

							@Override
							public void onClick(String year) {
								tv_jishi_catstyle.setText(year);
								String[] C_YEAR = {"C_YEAR",year};
								// Submit clears this entry; the year that gets sent is read again
								// from tv_jishi_catstyle in DataChecked.
								PostKeyValue.add(C_YEAR);
							}

						});
			}
		});
		// The order is: clear both lists, validate and add the text fields, require a category,
		// add the id fields, then the image files and cover, and post on a new thread. The
		// response comes back on handler_UpLoad, which dismisses the progresDialog created here.
		btn_mydata_finishi.setOnClickListener(new OnClickListener() { //点击上传按钮
			@Override
			public void onClick(View view) {
				if (!isbitmapphoto) {
					// Both lists are cleared first so fields left over from an earlier attempt are
					// not sent twice.
					FileListKeyValue.clear();
					PostKeyValue.clear();
					if (DataChecked()) {
						if (fenlei) {
							progresDialog = new LoadingDialog(
									UploadPicDataActivity.this,
									UploadPicDataActivity.this);
							String[] CAR_MODEL_ID = { "MODEL_MPID",
									car_model_id };
							String[] MITENIA_MODEL = { "MITENIA_MODEL",
									car_model_id };
							String[] SYSTEMID = { "MITENIA_SYSTEM", systemId }; // 系统id
							// MITENIA_FAULT is always sent with a null value from this screen.
							String[] MODEL_MPID = { "MITENIA_FAULT", null };
							// The category id goes out as text; for example, Car_System 5 sends
							// "catego" = "5".
							String[] catego = { "catego",
									String.valueOf(Car_System).trim() };
							PostKeyValue.add(CAR_MODEL_ID);
							PostKeyValue.add(MITENIA_MODEL);
							PostKeyValue.add(SYSTEMID);
							PostKeyValue.add(MODEL_MPID);
							PostKeyValue.add(catego);
							// Only real image paths are counted; the placeholder is filtered out.
							ArrayList<String> tDataList = getIntentArrayList(dataList);
							if (tDataList.size() >= 1) {
								if (ifFinish) {
									// Uses index i into dataPhotoUrl, so there must be at least as
									// many compressed copies as grid images.
									for (int i = 0; i < tDataList.size(); i++) {
										String imageFullPath = dataPhotoUrl
												.get(i);
										// The file name is the text after the last slash; for
										// "/a/b/123.jpg" this gives "123.jpg".
										String imageName = imageFullPath.substring(
												imageFullPath.lastIndexOf("/") + 1,
												imageFullPath.length());
										String[] fs = { imageName,
												imageFullPath.trim() };
										FileListKeyValue.add(fs);
									}
									// picCoverPath is set by the crop result, and DataChecked
									// needs picPath, which is set at the same time, before this
									// point can be reached.
									FileListKeyValue.add(picCoverPath);
									new Thread(new Runnable() {
										public void run() {
											InputStream crt_in;
											try {
												// The certificate is read from the app assets and
												// passed to the HTTPS post together with the session
												// value stored under "CEMUNGSESSION".
												crt_in = getAssets().open(
														"mitenia.crt");
												HttpsUtils
														.HttpsPost2ServerForBigdata(
																com.mitenia.quateRia.QuateRiaConfig.url_update_data,
																crt_in,
																handler_UpLoad,
																PostKeyValue,
																FileListKeyValue,
																"pic",
																null,
																1,
																userinfo.getStringInfo("CEMUNGSESSION"));
											} catch (IOException e) {
												e.printStackTrace();
											}
										}
									}).start();
								}

							}
						} else {
							ToastUtil.show(UploadPicDataActivity.this,
									"请选择完整类型");
						}
					}
				}else{
					ToastUtil.show(UploadPicDataActivity.this, "请等待视频压缩完成后再操作");
				}
			}
		});

	}

	/**
	 * Deletes every compressed copy on disk and then empties dataPhotoUrl; the grid's source
	 * images are left alone.
	 */
	private void deletePhoto() {
		ArrayList<String> dbPhoto = getIntentArrayList(dataPhotoUrl);
		for (int d = 0; d < dbPhoto.size(); d++) {
			String bPhotoFullPath = dbPhoto.get(d);
			File deletefile = new File(bPhotoFullPath);
			deletefile.delete();
		}
		dataPhotoUrl.clear();
	}

	private Handler pHandler = new Handler();

	/**
	 * Runs on the UI thread after the grid changes. It skips the work while a compression is
	 * already running; otherwise it drops all old copies and recompresses the whole current
	 * selection, so dataPhotoUrl again matches dataList by index.
	 */
	private Runnable mRunnable = new Runnable() {

		@Override
		public void run() {
			if (isbitmapphoto) {
				return;
			}
			ifFinish = false;
			deletePhoto();
			bitmapPhoto();
			ifFinish = true;
		}
	};

	// what 0: 选中的图片列表；what 2: 压缩进度
	private Handler mHandler = new Handler() {
		// Message what 0 carries the new list of chosen paths; message what 2 carries a progress
		// value from 0 to 100 for the compression bar.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				ArrayList<String> tDataList = (ArrayList<String>) msg.obj;
				System.out.println("123");
				if (tDataList != null) {
					// The add tile is only appended below eight images, so a full selection of
					// eight shows no add tile.
					if (tDataList.size() < 8) {
						tDataList.add("camera_default");
					}
					dataList.clear();
					dataList.addAll(tDataList);
					// Compression is queued after the grid list has been replaced, so it reads the
					// new selection.
					pHandler.post(mRunnable);
					gridView.setAdapter(gridImageAdapter);
					gridImageAdapter.notifyDataSetChanged();
				}
			} else if (msg.what == 2) {
				bitmapprogressBar.setProgress((Integer) msg.obj);
				if ((Integer) msg.obj == 100) {
					bitmapprogressBar.setVisibility(View.INVISIBLE);
				}
			}
		}
	};

	/**
	 * Shows the bar at 0 and sets the busy flag before starting the thread, so the flag is already
	 * set when mRunnable marks ifFinish and when the UI checks it.
	 */
	private void bitmapPhoto() {
		bitmapprogressBar.setVisibility(View.VISIBLE);
		Message msg = new Message();
		msg.what = 2;
		msg.obj = 0;
		mHandler.sendMessage(msg);
		isbitmapphoto = true;
		new Thread() {
			@Override
			public void run() {
				isbitmapphoto = true;
				// Takes a copy of the real paths so the loop doesn't see placeholder changes made
				// on the UI thread.
				ArrayList<String> tDataList = getIntentArrayList(dataList);
				for (int i = 0; i < tDataList.size(); i++) {
					if (i > 0) {
						Message msg = new Message();
						msg.what = 2;
						// Reports progress before each image after the first. With four images the
						// values are 0, 25 and 50, and the final 100 is sent after the loop.
						msg.obj = (i - 1) * 100 / tDataList.size();
						mHandler.sendMessage(msg);
					}

					String imageFullPath = tDataList.get(i);
					// Each image is compressed toward 800 by 800, and the returned path is
					// appended in selection order, so the copies keep the grid's order.
					String bc = BitMapHelper.compressBitmap(mContext,
							imageFullPath, 800, 800, false);					
					
					dataPhotoUrl.add(bc);
				}
				Message msg = new Message();
				msg.what = 2;
				msg.obj = 100;
				mHandler.sendMessage(msg);
				// Cleared only after the 100 message is queued, which hides the bar and unblocks
				// the UI.
				isbitmapphoto = false;
			}
		}.start();
	}

	/**
	 * Finds the form views, builds the full-screen camera or album popup, loads the category list
	 * and attaches the category, price and popup button handlers.
	 */
	public void Init() {
		data_style_list = new ArrayList<DataStyle>();
		layout_select = (LinearLayout) findViewById(R.id.layout_select);
		tv_data_car_model = (TextView) findViewById(R.id.tv_data_car_model);
		tv_data_system = (TextView) findViewById(R.id.tv_data_system);
		tv_data_car_brand = (TextView) findViewById(R.id.tv_data_car_brand);
		img_upload_mydata_black = (ImageView) findViewById(R.id.img_upload_mydata_black);
		pop = new PopupWindow (this);
		View view = getLayoutInflater().inflate(R.layout.item_popupwindows,
				null);
		ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
		layout_pro_fenlei = (LinearLayout) findViewById(R.id.layout_pro_fenlei);
		btn_mydata_finishi = (Button) findViewById(R.id.btn_mydata_finishi);
		et_jishi_datakey = (EditText) findViewById(R.id.et_mydata_main_key);
		et_intro = (EditText) findViewById(R.id.et_mydata_jishi_intro);
		et_jishi_title = (EditText) findViewById(R.id.et_mydata_jishi_title);
		et_jishi_price = (EditText) findViewById(R.id.et_mydata_jishi_price);
		et_jishi_brand = (TextView) findViewById(R.id.et_mydata_jishi_brand);
		tv_jishi_catstyle = (TextView) findViewById(R.id.tv_mydata_jishi_catstyle);
		tv_pro_fenlei = (TextView) findViewById(R.id.tv_pro_fenlei);
		btn_change_price = (Button) findViewById(R.id.btn_change_price);
		
		bitmapprogressBar = (ProgressBar)findViewById(R.id.bitmapprogressBar);
		bitmapprogressBar.setMax(100);
		btn_select_upload = (Button)findViewById(R.id.btn_select_upload);
		img_main = (ImageView) findViewById(R.id.img_main);
		// -1 is MATCH_PARENT, so the popup covers the whole window.
		pop.setWidth(-1);
		pop.setHeight(-1);
		// A background drawable is set so that touching outside the popup dismisses it.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(view);
		// 资料分类列表
		SysDefaultData.GetDatastylelist(UploadPicDataActivity.this);
		data_style_list = SysDefaultData.data_stylelist;
		layout_pro_fenlei.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				customDialog = new CustomDialog(UploadPicDataActivity.this,
						tv_pro_fenlei, R.layout.pop_pro_fenlei, 0, true) {
					@Override
					public void Initialize(Context context, View EventView,
                                           PopupWindow Dialog) {
						ListView lv_pro = (ListView) EventView
								.findViewById(R.id.lv_pro_feilei);
						data_style_list = SysDefaultData.data_stylelist;
						data_style_adapter = new myAdapter<DataStyle>(
								UploadPicDataActivity.this, data_style_list,
								R.layout.listview_it) {

							@Override
							protected void initial(int position, View layout,
                                                   ViewGroup parent) {
								ImageView iconStyle = (ImageView) layout
										.findViewById(R.id.icon_style);
								iconStyle.setImageResource(data_style_list
										.get(position).getDrawableId());
								TextView tv_hotproblemtitle = (TextView) layout
										.findViewById(R.id.chengwei);
								tv_hotproblemtitle.setText(data_style_list
										.get(position).getStyle_name());
							}
						};
						lv_pro.setAdapter(data_style_adapter);
						lv_pro.setOnItemClickListener(new OnItemClickListener(){

							@Override
							public void onItemClick(AdapterView<?> parent,
									View itemView, int position, long id) {
								tv_pro_fenlei.setText(data_style_list.get(position).getStyle_name()
										.toString());
								// The chosen id sets Car_System, which unlocks the brand and model
								// picker.
								Car_System = data_style_list.get(position).getId();
								customDialog.finish();
							}
							
						});
					}
				};
				customDialog.show();
			}
		});
		// 选择价格
		
		btn_change_price.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Switches between editable and free. In free mode the box holds "0", which still
				// has to pass the price check in DataChecked.
				if (change_price == 1) {
					btn_change_price.setText("自定义价格");
					et_jishi_price.setHint("请输入");
					et_jishi_price.setEnabled(true);
					et_jishi_price.setText("");
					change_price = 0;
				} else {
					change_price = 1;
					btn_change_price.setText("免费");
					et_jishi_price.setEnabled(false);
					et_jishi_price.setHint("");
					et_jishi_price.setText("0");
				}
			}
		});
		LinearLayout parent = (LinearLayout) view.findViewById(R.id.parent);

		// The three popup buttons start the camera, open the album or cancel; tapping the backdrop
		// also closes the popup.
		Button bt1 = (Button) view	.  findViewById(R.id.item_popupwindows_camera);
		Button bt2 = (Button) view.findViewById(R.id.item_popupwindows_Photo);
		Button bt3 = (Button) view.findViewById(R.id.item_popupwindows_cancel);
		parent.setOnClickListener(new OnClickListener() { // 点击任何地方消失

					@Override
					public void onClick(View v) {
						pop.dismiss();
						ll_popup.clearAnimation();
					}
				});
		bt1.setOnClickListener(new OnClickListener() { // 点击拍照事件

					@Override
					public void onClick(View v) {
						takePhoto();
						pop.dismiss();
						ll_popup.clearAnimation();
					}
				});
		bt2.setOnClickListener(new OnClickListener() { // 点击相册事件

					@Override
					public void onClick(View v) {
						pop.dismiss();
						ll_popup.clearAnimation();

						// 调用自定义相册
						
						Intent intent = new Intent(UploadPicDataActivity.this,
								Album_ImageList.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						Bundle bundle = new Bundle();
						// Sends the current real paths so the album knows what has already been
						// chosen. Request code 0 has no case in onActivityResult, and the grid is
						// updated through mHandler message what 0.
						bundle.putStringArrayList("dataList",
								getIntentArrayList(dataList));
						intent.putExtras(bundle);
						intent.putExtra("wherePut", "UploadPicDataActivity");
						startActivityForResult(intent, 0);

					}
				});
		bt3.setOnClickListener(new OnClickListener() { // 点击取消事件

			@Override
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();

			}
		});
	}

	/**
	 * Asks before removing the image at index, which points both into dataList and dataPhotoUrl
	 * because the two lists stay aligned.
	 */
	protected void dialog(final int index) {
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
				this);
		builder.setMessage("确认删除吗？");
		builder.setTitle("提示");
		builder.setPositiveButton("确认",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(
							android.content.DialogInterface dialog, int which) {
						// The compressed copy is deleted from disk before both list entries at the
						// same index are removed, which keeps the remaining entries aligned.
						File deleteic = new File(dataPhotoUrl.get(index));
						if (deleteic.exists()) {
							deleteic.delete();
						}
						dataList.remove(index);
						dataPhotoUrl.remove(index);
						ArrayList<String> tDataList = getIntentArrayList(dataList);
						// The placeholder is appended again in every case, so after a deletion the
						// grid always shows the add tile.
						tDataList.add("camera_default");
						dataList.clear();
						dataList.addAll(tDataList);
						gridView.setAdapter(gridImageAdapter);
						gridImageAdapter.notifyDataSetChanged();
						dialog.dismiss();
					}
				});
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(
							android.content.DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * Returns a new list without every entry whose text contains "default", which removes the
	 * "camera_default" tile; the list passed in is not changed.
	 */
	private ArrayList<String> getIntentArrayList(
			ArrayList<String> dataList) {
		ArrayList<String> tDataList = new ArrayList<String>();
		for (String s : dataList) {
			if (!s.contains("default")) {	
				tDataList.add(s);
				System.out.println(tDataList);
			}
		}
		return tDataList;
	}

	// 初始化显示九宫格
	private void init2() {
		// The adapter holds dataList itself, so later edits to that list show up after
		// notifyDataSetChanged.
		gridImageAdapter = new GridImageAdapter(this,dataList);
		gridView.setAdapter(gridImageAdapter);
		gridImageAdapter.notifyDataSetChanged();
	}

	public String getString(String s) {
		String path = null;
		if (s == null)
			return "";
		for (int i = s.length() - 1; i > 0; i--) {
			s.charAt(i);
		}
		return path;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	/**
	 * Asks the camera to write into the Uri from FileUtils.getOutputMediaFile(2) and keeps that
	 * Uri in uripath for the result; with no mounted external storage it only shows a message.
	 */
	private void takePhoto() { // 拍照完成后会跳转Activity
		photo = null;
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			// 下面这句指定调用相机拍照后的照片存储的路径
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			uripath = FileUtils.getOutputMediaFile(2);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uripath);
			startActivityForResult(intent, SELECT_PIC_BY_TACK_PHOTO);
		} else {
			Toast.makeText(UploadPicDataActivity.this, "请检查手机是否有SD卡",
					Toast.LENGTH_LONG).show();
		}

	}

	// 处理拍照、选图、分类选择和裁剪的返回结果
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Results for each request code are handled separately: the grid camera shot, the category
		// picker, the cover camera shot, the gallery pick and the crop.
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SELECT_PIC_BY_TACK_PHOTO:
			// -1 is RESULT_OK.
			if (resultCode == -1) {
				path = null;
				// 如果有图片数据
				if (uripath != null) {
					path = uripath.getPath();
					if (path != null)
					{
						// Takes a listing of rootPath before the compressed shot is saved, so the
						// new file can be found by comparing with a second listing.
						getFileDir(rootPath);
						firstPaths.addAll(paths);
						// 压缩图片
						Bitmap bm = BitMapHelper .compressBitmap(path, 800, 800);
						// The compressed shot is stored as a JPEG at quality 80 under a name made
						// from the current milliseconds.
						String filename = System.currentTimeMillis() + ".jpg";
						String fPaht = QuateRiaConfig.CacheImageDir+ filename;
						File fdcache = new File(fPaht);
						try {
							FileOutputStream output = new FileOutputStream(
									fdcache); // 将bitmap压缩成jpg图像
							bm.compress(Bitmap.CompressFormat.JPEG, 80, output);
							output.close(); // 简单保存压缩的图片
						} catch (Exception e) {
						}
						// The saved file is registered with MediaStore so it shows up in the
						// system gallery.
						ContentValues localContentValues = new ContentValues(); // 保存到系统多媒体库
						localContentValues.put(MediaStore. Images.ImageColumns.DATA ,fdcache.toString());
						localContentValues.put(MediaStore. Images.ImageColumns.DESCRIPTION, "save image ---");
						localContentValues
								.put(MediaStore.Images.ImageColumns.MIME_TYPE,
										"image/jpeg");
						ContentResolver localContentResolver = getContentResolver();
						Uri localUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
						localContentResolver.insert(localUri,
								localContentValues);
						getFileDir(rootPath);
						secondPaths.addAll(paths);
					}
				}
				
				// When the camera gave no file path, the thumbnail bitmap in the result extras is
				// saved instead, and SavePicInLocal takes the same before and after listings.
				if (path == null) {
					Bundle bundle = data.getExtras();
					if (bundle != null) {
						photo = (Bitmap) bundle.get("data");
						SavePicInLocal(photo);
					} else {
						Toast.makeText(UploadPicDataActivity .this, "拍摄照片失败", Toast.LENGTH_LONG).show();

					}
				}
				path = null;
				// Removes from the after listing every path that was already in the before
				// listing, so what remains is the newly saved file. For example, before {a, b} and
				// after {a, b, c} leave {c}.
				for (int i = 0; i < firstPaths.size(); i++) {
					String fPath = firstPaths.get(i);
					for (int s = 0; s < secondPaths.size(); s++) {
						String sPath = secondPaths.get(s);
						if (sPath.equals(fPath)) {
							secondPaths.remove(sPath);
							break;
						}
					}
				}

				// If no new file appeared, path stays null and nothing is added to the
				// grid below.
				if (secondPaths.size() >= 1) {
					path = secondPaths.get(0);
				} else {
					Toast.makeText(UploadPicDataActivity.this, "拍摄照片失败",
							Toast.LENGTH_LONG).show();
				}
				// The new shot is added after the existing images, and the add tile comes back
				// only while there are fewer than eight entries.
				ArrayList<String> tDataList = getIntentArrayList(dataList);
				if (path != null)
					tDataList.add(path);
				if (tDataList.size() < 8) {
					tDataList.add("camera_default");
				}
				dataList.clear();
				dataList.addAll(tDataList);

				firstPaths.clear();
				secondPaths.clear();
				// Recompresses the whole selection, including the new shot, so dataPhotoUrl
				// matches the grid again.
				pHandler.post(mRunnable);

				gridView.setAdapter(gridImageAdapter);
				gridImageAdapter.notifyDataSetChanged();
			}
			break;
		// This case ends with its own break, so it does not continue into the TAKE_PICTURE case.
		case RESULT_CODE_DATA_STYLE:
			// A cancelled picker returns no data, so the labels and the fenlei flag stay as they
			// were.
			if (data != null) {
				layout_select.setVisibility(View.VISIBLE);
				systemId = data.getStringExtra("SYSTEM_ID");
				car_model_id = data.getStringExtra("CAR_MODEL_ID");
				String brand = data.getStringExtra("BRAND");
				String system = data.getStringExtra("SYSTEM");
				String car_model = data.getStringExtra("CAR_MODEL_NAME");
				tv_data_car_brand.setText(brand + "  ");
				tv_data_car_model.setText(car_model);
				tv_data_system.setText(system);
				fenlei=true;
			}
			break;
		case TAKE_PICTURE:
			if (Bimp.tempSelectBitmap.size() < 8 && resultCode == RESULT_OK) {
				Bitmap bm = FileUtils3.getImageThumbnail(filepath);
				ImageItem takePhoto = new ImageItem();
				takePhoto.setBitmap(bm);
				takePhoto.setImagePath(filepath);
				Bimp.tempSelectBitmap.add(takePhoto);
			}
			break;

		case PHOTO_REQUEST_TAKEPHOTO:
			if (resultCode == RESULT_OK) {
				// The cover camera shot is written to tempFile and then cropped to a 150 pixel
				// square.
				startPhotoZoom(Uri.fromFile(tempFile), 150);
			}
			break;
		case PHOTO_REQUEST_GALLERY:
			if (resultCode == RESULT_OK) {
				// A gallery pick is cropped to a 350 pixel square.
				startPhotoZoom(data.getData(), 350);
			}
			break;
		case PHOTO_REQUEST_CUT:
			if (resultCode == RESULT_OK) {
				final Bitmap bitmap = data.getParcelableExtra("data");
				try {
					// Saves the cropped bitmap to tempFile's path. The returned path is picPath,
					// which DataChecked requires, and the file pair is appended last to the upload
					// files.
					picPath = Bitmap_getpathUtil.saveMyBitmap(tempFile.toString(), bitmap);
					String[] PicCover = {System.currentTimeMillis() + ".jpg",picPath};
					picCoverPath =PicCover;
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				this.setPicToView(data);
			}
			break;
		}
	}

	// 提交审核时判断所有项目的完整性
	// 通过后把表单数据加入 PostKeyValue
	public boolean DataChecked() {
		// Collects every missing or invalid field into one message, one line per problem; for
		// example, no cover and an empty title give two lines. When all of these pass, the year
		// must be set before the six text fields are added to PostKeyValue and true is returned.
		String data_key = et_jishi_datakey.getText().toString().trim();
		String data_intro = et_intro.getText().toString().trim();
		String title = et_jishi_title.getText().toString().trim();
		String price = et_jishi_price.getText().toString().trim();
		String CheckResult = null;
		boolean hasError = false;

		if (picPath == null) {
			CheckResult ="请选择主图 ";
			hasError = true;
		}
		// An empty price is rejected, and so is any value CheckUtil.getPrice refuses; the message
		// gives the range as 0 to 10000.
		if (price.equals("")|| !CheckUtil.getPrice(price)) {//判断价格
			if (hasError) {
				CheckResult += "\n价格设置有误(0-10000)";
			} else {
				CheckResult = "价格设置有误(0-10000)";
			}
			hasError = true;
		}
		if(data_key.equals("") || data_key == null){
			if (hasError) {
				CheckResult += "\n请输入关键词";
			} else {
				CheckResult = "请输入关键词";
			}
			hasError = true;
		}
		if (title.length() <= 0) {
			if (hasError) {
				CheckResult += "\n请输入标题";
			} else {
				CheckResult = "请输入标题";
			}
			hasError = true;
		}
		
		
		if (CheckResult != null) {
			ToastUtil.show(UploadPicDataActivity.this, CheckResult);
		} else {
			// The year label counts as unset when it is empty, "null" or "0"; in that case the
			// method returns false without a message.
			if (tv_jishi_catstyle.getText().toString() == null
					|| "".equals(tv_jishi_catstyle.getText().toString())
					|| "null".equals(tv_jishi_catstyle.getText().toString())
					|| "0".equals(tv_jishi_catstyle.getText().toString())) {
				return false;
			} else {
				// These are the form's text fields in the order they are posted; the id fields are
				// added afterwards by the submit handler.
				String[] OPERATION = { "OPERATION", "mitenia_upload_data" };
				String[] DATA_INTRO = { "DATA_INTRO",
						MytextUtils.getStr(data_intro) };// 款式描述
				String[] DATA_KEYWORD = { "DATA_KEYWORD",
						MytextUtils.getStr(data_key) }; // 关键词
				String[] DATA_TITLE = { "DATA_TITLE",
						MytextUtils.getStr(title) }; // 标题
				String[] DATA_PRICE = { "DATA_PRICE",
						MytextUtils.getStr(price) }; // 价格
				String[] DATA_CARSTYLE = { "C_YEAR",
						tv_jishi_catstyle.getText().toString() }; // 年份
				PostKeyValue.add(DATA_CARSTYLE);
				PostKeyValue.add(OPERATION);
				PostKeyValue.add(DATA_INTRO);
				PostKeyValue.add(DATA_KEYWORD);
				PostKeyValue.add(DATA_TITLE);
				PostKeyValue.add(DATA_PRICE);
				return true;
			}
		}

		return false;
	}

	private String filepath;

	/**
	 * @方法描述：拿到系统当前的日期作为照片的名字
	 */
	private String getPhotoFileName() {
		// Builds a name of the form "IMG_" followed by the date and time to the second and ".jpg",
		// so two calls in the same second give the same name.
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}
	/**
	 * Cover source dialog: the camera option writes to tempFile, and the album option opens the
	 * system image picker.
	 */
	private void showDialog() {
        new AlertDialog.Builder(this)
                .setTitle("设置封面")
                .setPositiveButton("拍照", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                 	   Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                       intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
                        // 开启照相意图
                        startActivityForResult(intent, PHOTO_REQUEST_TAKEPHOTO);
                    }
                })
                .setNegativeButton("相册", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // 激活系统图库，选择一张图片
                        Intent intent = new Intent(Intent.ACTION_PICK, null);
                        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                        // 开启一个带有返回值的Activity，请求码为PHOTO_REQUEST_GALLERY
                        startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
                    }
                })
                .show();
    }
	/**
     * @param uri       要裁剪的图片地址
     * @param outputX 剪切大小
     */
    private void startPhotoZoom(Uri uri, int outputX) {
		// Requests a square crop of outputX by outputX pixels. Because return-data is true, the
		// cropped bitmap comes back in the result extras under "data", where the crop case and
		// setPicToView read it.
		System.out.println("$$$$$$$$$$ Start photo ZOOM = "+uri.getPath());
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 设置裁剪
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
     // 裁剪图片的大小
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputX);
        // 发送数据
        intent.putExtra("return-data", true);
        startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }

    /**
     * 提取裁剪之后的图片数据，并显示到主图
     */
    private void setPicToView(Intent picdata) {
        // Shows the cropped bitmap from the extras on the cover image view; if there are no extras
        // the view is left unchanged.
        Bundle extras = picdata.getExtras();
        if (extras != null) {
            Bitmap photo = extras.getParcelable("data");
            img_main.setImageBitmap(photo);
        }
    }

	/**
	 * Each call appends both labels to adapter_price again, so repeated calls add more entries.
	 */
	public List<String> getPriceData() {
		adapter_price.add("自定义价格");
		adapter_price.add("免费");
		return adapter_price;
	}

	/**
	 * Saves a camera thumbnail as a PNG at full quality under the cache image folder, named from
	 * the current milliseconds. It registers the file with MediaStore and takes the before and
	 * after directory listings that onActivityResult compares.
	 */
	private void SavePicInLocal(Bitmap bitmap) {
	
		FileOutputStream fos = null; 
		BufferedOutputStream bos = null;
		ByteArrayOutputStream baos = null;
		
		try {
			// The first listing must come before the file is created, otherwise the new file would
			// already be in firstPaths and the comparison would find nothing.
			getFileDir(rootPath);
			firstPaths.addAll(paths);
			baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
			byte[] bytes = baos.toByteArray();
			String picDir = QuateRiaConfig.CacheImageDir;
			File pic = new File(picDir);
			if (!pic.exists())
				pic.mkdir();
			String UNAME = System.currentTimeMillis() + ".png";// 保存图片名称
			fileName =picDir+"/"+UNAME;
			File file = new File(fileName);
			// Any old file with the same name is removed first, so createNewFile starts with an
			// empty file.
			file.delete();
			if (!file.exists()) {
				file.createNewFile();
				Log.e("PicDir", file.getPath());
			}
			fos = new FileOutputStream(file); 
			bos = new BufferedOutputStream(fos);
			bos.write(bytes);
			progresDialog = new LoadingDialog(this, this);
			ContentValues localContentValues = new ContentValues(); // 保存到系统多媒体库
			localContentValues.put(MediaStore. Images.ImageColumns.DATA ,file.toString());
			localContentValues.put(MediaStore. Images.ImageColumns.DESCRIPTION, "save image ---");
			localContentValues
					.put(MediaStore.Images.ImageColumns.MIME_TYPE,
							"image/jpeg");
			ContentResolver localContentResolver = getContentResolver();
			Uri localUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			localContentResolver.insert(localUri, localContentValues);
			progresDialog.hide();
			progresDialog.dismiss();
			getFileDir(rootPath);
			secondPaths.addAll(paths);
		
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (baos != null) {
				try {
					baos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (bos != null) {
				try {
					bos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Replaces paths with the full path of each entry directly inside filePath. If the folder
	 * can't be listed, paths stays empty.
	 */
	public void getFileDir(String filePath) {
		try {
			paths.clear();
			File f = new File(filePath);
			File[] files = f.listFiles();
			if (files != null) {
				int count = files.length;
				for (int i = 0; i < count; i++) {
					File file = files[i];
					paths.add(file.getPath());
				}
				System.out.println(paths);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Back navigation deletes the compressed copies first, but it is refused while compression is
	 * running so the worker thread doesn't add to a list that is being cleared.
	 */
	@Override
	public void onBackPressed() { //继承改写返回键
		if (!isbitmapphoto) {
			deletePhoto();
			super.onBackPressed();
		}else{
			ToastUtil.show(UploadPicDataActivity.this, "请等待视频压缩完成后再操作");
		}
		
	}
	@Override
	protected void onDestroy() {
		// Removes any pending recompression so mRunnable doesn't run after the screen is gone.
		pHandler.removeCallbacks(mRunnable);
		super.onDestroy();
	}
}
