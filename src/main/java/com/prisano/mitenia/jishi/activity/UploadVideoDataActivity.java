/*
 * Collects one video with its cover, a category chain and text fields, and posts them as one
 * multipart HTTPS request. showVideoDialog starts the camera or picker, and onActivityResult hands
 * the path to setVideo, which saves the cover and sets videoPath. A recorded video is then pointed
 * at COMPRESSED_PATH while ffmpeg writes it. The data style must be chosen before
 * New_Upload_Data_Category can fill systemId and car_model_id. Submit waits for compression,
 * validates through DataChecked, adds the category fields and both files, and posts on a worker
 * thread; handler_UpLoad reports the result.
 */
package com.prisano.mitenia.jishi.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.video.JieVideo;
import com.mitenia.R;
import com.mitenia.brideno.QuateRiaConfig;
import com.mitenia.photo.util.FileUtils3;
import com.prisano.mitenia.activity.BaseActivity;
import com.prisano.mitenia.adapter.SysDefaultData;
import com.prisano.mitenia.deft.UserSharePerference;
import com.prisano.mitenia.entity.DataStyle;
import com.prisano.mitenia.util.CheckUtil;
import com.prisano.mitenia.util.LoadingDialog;
import com.prisano.mitenia.util.MytextUtils;
import com.prisano.mitenia.util.ToastUtil;
import com.prisano.mitenia_dialog.ChangeNianFenDialog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import brideno.HttpsUtils;
import mengffmpeg.ffmpeg;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form screen for uploading video material, the video sibling of UploadPicDataActivity: one video
 * (recorded, or chosen from the device's videos), a category and car model, year, title, keywords,
 * intro and price, all posted together in one request. A frame of the video is the cover; a
 * recorded video is compressed through ffmpeg before it can be sent. Started
 * from the home upload popup with data_type "2".
 */
public class UploadVideoDataActivity extends BaseActivity {
	/** 拍摄视频 */
	private static final int VIDEO_REQUEST_TAKE = 15;
	/** 选择本地视频 */
	private static final int VIDEO_REQUEST_GALLERY = 16;
	/**
	 * Request code for the category screen; for this code onActivityResult checks only that data
	 * is present, not resultCode.
	 */
	private final int RESULT_CODE_DATA_STYLE = 121;
	/** 拍摄视频的保存路径 */
	private static final String VIDEO_PATH = QuateRiaConfig.CacheVideoDir
			+ "MiteniaDataVideo.mp4";
	/** 封面（视频截图）的保存路径 */
	private static final String COVER_PATH = QuateRiaConfig.CacheImageDir
			+ "MiteniaDataVideo.png";

	private ImageView img_upload_mydata_black, img_upload_video;
	/** 分类、品牌、车型、系统、年份的显示 */
	private TextView tv_pro_fenlei, et_jishi_brand, tv_data_car_brand,
			tv_data_car_model, tv_data_system, tv_jishi_catstyle;
	/** 标题、关键词、简介、价格输入框 */
	private EditText et_jishi_title, et_jishi_datakey, et_intro, et_jishi_price;
	private Button btn_change_price, btn_mydata_finishi;
	private LinearLayout layout_select, layout_pro_fenlei;
	/**
	 * Id of the chosen data style; it stays 0 until one is picked, and while it is 0 the category
	 * screen will not open.
	 */
	private int Car_System;
	/**
	 * Set only from the category screen's result and sent among the posted fields.
	 */
	private String systemId, car_model_id;
	/**
	 * Becomes true once a category result has come back; submit refuses to post without it.
	 */
	private boolean fenlei = false;
	private int change_price = 0;
	/** 选中视频的路径，未选为 null；录制的视频为压缩后的文件 */
	private String videoPath;
	/** 录制的视频压缩后的路径（ffmpeg 在原文件名前加 cheMeng_） */
	private static final String COMPRESSED_PATH = QuateRiaConfig.CacheVideoDir
			+ "cheMeng_MiteniaDataVideo.mp4";
	/**
	 * Only the progress Handler is used here; doOnEncoding is overridden with an empty body.
	 */
	private ffmpeg mpeg;
	/** 压缩进行中为 true，直到 ffmpeg 报告 100% */
	private boolean iscompressedVideo = false;
	/**
	 * PostKeyValue gets the text fields from DataChecked and then the category fields;
	 * FileListKeyValue holds {sent name, local path} pairs. Both are cleared at the start of each
	 * submit, so a retry does not send duplicates.
	 */
	private ArrayList<String[]> PostKeyValue = new ArrayList<String[]>();
	private ArrayList<String[]> FileListKeyValue = new ArrayList<String[]>();
	private UserSharePerference userinfo;
	/**
	 * Created on each submit; handler_UpLoad closes whichever instance the last submit made.
	 */
	private LoadingDialog progresDialog;
	private Handler handler_UpLoad;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload_videodata);
		userinfo = new UserSharePerference(this);
		img_upload_mydata_black = (ImageView) findViewById(R.id.img_upload_mydata_black);
		img_upload_video = (ImageView) findViewById(R.id.img_upload_video);
		layout_pro_fenlei = (LinearLayout) findViewById(R.id.layout_pro_fenlei);
		tv_pro_fenlei = (TextView) findViewById(R.id.tv_pro_fenlei);
		et_jishi_brand = (TextView) findViewById(R.id.et_mydata_jishi_brand);
		layout_select = (LinearLayout) findViewById(R.id.layout_select);
		tv_data_car_brand = (TextView) findViewById(R.id.tv_data_car_brand);
		tv_data_car_model = (TextView) findViewById(R.id.tv_data_car_model);
		tv_data_system = (TextView) findViewById(R.id.tv_data_system);
		tv_jishi_catstyle = (TextView) findViewById(R.id.tv_mydata_jishi_catstyle);
		et_jishi_title = (EditText) findViewById(R.id.et_mydata_jishi_title);
		et_jishi_datakey = (EditText) findViewById(R.id.et_mydata_main_key);
		et_intro = (EditText) findViewById(R.id.et_mydata_jishi_intro);
		et_jishi_price = (EditText) findViewById(R.id.et_mydata_jishi_price);
		btn_change_price = (Button) findViewById(R.id.btn_change_price);
		btn_mydata_finishi = (Button) findViewById(R.id.btn_mydata_finishi);
		// The click handlers use mpeg and handler_UpLoad only when they run, and by then the rest
		// of onCreate has assigned both.
		listener();
		// ffmpeg 的压缩进度（arg1 为百分比），100 表示完成
		mpeg = new ffmpeg(this, new Handler() {
			@Override
			public void handleMessage(Message Msg) {
				// Progress values below 100 are ignored; until a 100 report arrives, the submit
				// button stays blocked.
				if (Msg.arg1 == 100) {
					iscompressedVideo = false;
				}
			}
		}) {
			@Override
			protected void doOnEncoding(View view, byte[] bytes, int size, int off) {
			}
		};

		// 上传结果：state 11 为成功，其余只提示
		handler_UpLoad = new Handler() {
			public void handleMessage(Message Msg) {
				String response = Msg.getData().getString("data");
				// The dialog closes even when the reply is null or empty; in that case no toast is
				// shown.
				progresDialog.hide();
				progresDialog.dismiss();
				if (response != null && !response.equals("")) {
					try {
						// A reply without an integer state throws JSONException, which is printed,
						// and no toast is shown.
						int state = new JSONObject(response).getInt("state");
						String text;
						switch (state) {
						case 11:
							text = "上传成功";
							break;
						case 1:
							text = "视频已经上传";
							break;
						case 12:
							text = "上传失败，请检查网络！";
							break;
						case 2:
							text = "文件上传异常";
							break;
						case 13:
							text = "数据有误,上传失败！";
							break;
						case 3:
							text = "超过文件大小的限制";
							break;
						case 4:
							text = "未能生成缩略图";
							break;
						case 5:
							text = "不支持的文件类型";
							break;
						case 14:
							text = "由于您的操作违规，该功能暂停使用";
							break;
						default:
							text = "异常错误";
							break;
						}
						Toast.makeText(UploadVideoDataActivity.this, text,
								Toast.LENGTH_LONG).show();
						// Only on success are the cache files deleted and the screen closed; every
						// other state leaves the form filled for another try.
						if (state == 11) {
							deleteCache();
							finish();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};
	}

	private void listener() {
		img_upload_mydata_black.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				deleteCache();
				finish();
			}
		});
		img_upload_video.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				showVideoDialog();
			}
		});
		layout_pro_fenlei.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The names array follows the order of styles, so the index which picks both the
				// text and the id; choosing the second name sets Car_System to
				// styles.get(1).getId().
				final List<DataStyle> styles = SysDefaultData
						.GetDatastylelist(UploadVideoDataActivity.this);
				final String[] names = new String[styles.size()];
				for (int i = 0; i < styles.size(); i++) {
					names[i] = styles.get(i).getStyle_name();
				}
				new AlertDialog.Builder(UploadVideoDataActivity.this)
						.setTitle("选择工种")
						.setItems(names, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								tv_pro_fenlei.setText(names[which]);
								Car_System = styles.get(which).getId();
							}
						}).show();
			}
		});
		et_jishi_brand.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The data style id is passed to the category screen as a String extra.
				if (Car_System > 0) {
					Intent intent = new Intent(UploadVideoDataActivity.this,
							New_Upload_Data_Category.class);
					intent.putExtra("Car_System", String.valueOf(Car_System));
					startActivityForResult(intent, RESULT_CODE_DATA_STYLE);
				} else {
					Toast.makeText(UploadVideoDataActivity.this, "请先选择工种！",
							Toast.LENGTH_LONG).show();
				}
			}
		});
		tv_jishi_catstyle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				ChangeNianFenDialog mChangeBirthDialog = new ChangeNianFenDialog(
						UploadVideoDataActivity.this, "选择年份");
				mChangeBirthDialog.setDate(2016);
				mChangeBirthDialog.show();
				mChangeBirthDialog
						.setNianFenListener(new ChangeNianFenDialog.OnNianFenListener() {
							@Override
							public void onClick(String year) {
								tv_jishi_catstyle.setText(year);
							}
						});
			}
		});
		// change_price 1 为免费：价格固定为 "0" 且不可编辑
		btn_change_price.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Switching back to a custom price clears the fixed "0", so a price has to be
				// typed again.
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
		btn_mydata_finishi.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Blocked while a recording is being compressed, because videoPath already names
				// the file ffmpeg is still writing.
				if (iscompressedVideo) {
					ToastUtil.show(UploadVideoDataActivity.this, "请等待视频压缩完成后再操作");
					return;
				}
				// Cleared before DataChecked appends the text fields; the category fields are
				// appended after it, so the post holds year, operation, intro, keyword, title,
				// price, then the category fields.
				PostKeyValue.clear();
				FileListKeyValue.clear();
				if (DataChecked()) {
					// When the category is missing, DataChecked has already appended its fields;
					// the clearing on the next press removes them.
					if (fenlei) {
						progresDialog = new LoadingDialog(UploadVideoDataActivity.this,
								UploadVideoDataActivity.this);
						String[] CAR_MODEL_ID = { "MODEL_MPID", car_model_id };
						String[] MITENIA_MODEL = { "MITENIA_MODEL", car_model_id };
						String[] SYSTEMID = { "MITENIA_SYSTEM", systemId };
						String[] MODEL_MPID = { "MITENIA_FAULT", null };
						String[] catego = { "catego", String.valueOf(Car_System) };
						PostKeyValue.add(CAR_MODEL_ID);
						PostKeyValue.add(MITENIA_MODEL);
						PostKeyValue.add(SYSTEMID);
						PostKeyValue.add(MODEL_MPID);
						PostKeyValue.add(catego);
						// With PostFileName "video" the .mp4 goes as part uploadedfile and the
						// picture as part cover.
						String[] cover = { System.currentTimeMillis() + ".png", COVER_PATH };
						// The names sent are built from the current time; the bytes read come from
						// COVER_PATH and videoPath.
						String[] video = { System.currentTimeMillis() + ".mp4", videoPath };
						FileListKeyValue.add(cover);
						FileListKeyValue.add(video);
						new Thread(new Runnable() {
							public void run() {
								try {
									InputStream crt_in = getAssets().open("mitenia.crt");
									// The URL comes from com.mitenia.quateRia.QuateRiaConfig,
									// while the cache paths come from the imported
									// com.mitenia.brideno.QuateRiaConfig. The reply is delivered
									// to handler_UpLoad.
									HttpsUtils.HttpsPost2ServerForBigdata(
											com.mitenia.quateRia.QuateRiaConfig.url_update_data,
											crt_in, handler_UpLoad, PostKeyValue,
											FileListKeyValue, "video", null, 1,
											userinfo.getStringInfo("CEMUNGSESSION"));
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}).start();
					} else {
						ToastUtil.show(UploadVideoDataActivity.this, "请选择完整类型");
					}
				}
			}
		});
	}

	/**
	 * 拍摄视频或选择本地视频
	 */
	private void showVideoDialog() {
		new AlertDialog.Builder(this)
				.setTitle("选择视频")
				.setPositiveButton("拍摄", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// EXTRA_OUTPUT makes the camera app write to VIDEO_PATH, so the returned
						// Intent is not read for this request.
						Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
						intent.putExtra(MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(new File(VIDEO_PATH)));
						startActivityForResult(intent, VIDEO_REQUEST_TAKE);
					}
				})
				.setNegativeButton("本地视频", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// ACTION_PICK on the external video table; the chosen item comes back as
						// the Uri in data.
						Intent intent = new Intent(Intent.ACTION_PICK, null);
						intent.setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
								"video/*");
						startActivityForResult(intent, VIDEO_REQUEST_GALLERY);
					}
				}).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case VIDEO_REQUEST_TAKE:
			if (resultCode == RESULT_OK) {
				// videoPath is reset first, so a frame that cannot be read leaves no video
				// selected and skips compression; setVideo sets it again only on success.
				videoPath = null;
				setVideo(VIDEO_PATH);
				if (videoPath != null) {
					// 录制的视频先压缩，上传压缩后的文件
					iscompressedVideo = true;
					// videoPath names the compressed output before it exists; iscompressedVideo
					// keeps submit from sending it early. The ffmpeg output name built in
					// CacheVideoDir has to match COMPRESSED_PATH.
					videoPath = COMPRESSED_PATH;
					mpeg.AVCodecH264(VIDEO_PATH, QuateRiaConfig.CacheVideoDir);
				}
			}
			break;
		case VIDEO_REQUEST_GALLERY:
			if (resultCode == RESULT_OK) {
				// A video picked from the device is uploaded as it is, without compression.
				setVideo(getVideoPath(data.getData()));
			}
			break;
		// New_Upload_Data_Category answers with result code 121, not RESULT_OK.
		case RESULT_CODE_DATA_STYLE:
			// A null result leaves the earlier category, and fenlei, as they were.
			if (data != null) {
				layout_select.setVisibility(View.VISIBLE);
				systemId = data.getStringExtra("SYSTEM_ID");
				car_model_id = data.getStringExtra("CAR_MODEL_ID");
				tv_data_car_brand.setText(data.getStringExtra("BRAND") + "  ");
				tv_data_car_model.setText(data.getStringExtra("CAR_MODEL_NAME"));
				tv_data_system.setText(data.getStringExtra("SYSTEM"));
				fenlei = true;
			}
			break;
		}
	}

	/**
	 * Takes a frame of the video as the cover: shown in place of the video button and saved to
	 * COVER_PATH for the upload. A video no frame can be read from is refused.
	 */
	private void setVideo(String path) {
		// Null when no frame can be read; videoPath is then left unchanged, which after a
		// recording means null.
		Bitmap cover = JieVideo.getVideoThumbnail(path, 350, 350,
				MediaStore.Images.Thumbnails.MINI_KIND);
		if (cover == null) {
			ToastUtil.show(this, "无法读取该视频");
			return;
		}
		img_upload_video.setImageBitmap(cover);
		// The cover is written before videoPath is set, so by the time a video counts as chosen
		// its cover file is already on disk for the upload.
		FileUtils3.saveBitmap(cover, COVER_PATH);
		videoPath = path;
	}

	/**
	 * File path of a picked video: a file Uri gives it directly, a MediaStore Uri through its DATA
	 * column.
	 */
	private String getVideoPath(Uri uri) {
		// A file Uri gives its path directly; any other Uri is queried, and the DATA column of the
		// first row is taken.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = getContentResolver().query(uri,
				new String[] { MediaStore.Video.Media.DATA }, null, null, null);
		cursor.moveToFirst();
		String path = cursor.getString(0);
		cursor.close();
		return path;
	}

	// 提交审核时判断所有项目的完整性，通过后把表单数据加入 PostKeyValue
	public boolean DataChecked() {
		// Values are trimmed, so a field holding only spaces counts as empty.
		String data_key = et_jishi_datakey.getText().toString().trim();
		String data_intro = et_intro.getText().toString().trim();
		String title = et_jishi_title.getText().toString().trim();
		String price = et_jishi_price.getText().toString().trim();
		// Each failed check appends a line starting with "\n", and substring(1) drops the first
		// one; with no video and no title the toast reads "请选择视频\n请输入标题".
		String CheckResult = "";
		if (videoPath == null) {
			CheckResult += "\n请选择视频";
		}
		if (price.equals("") || !CheckUtil.getPrice(price)) {
			CheckResult += "\n价格设置有误(0-10000)";
		}
		if (data_key.equals("")) {
			CheckResult += "\n请输入关键词";
		}
		if (title.equals("")) {
			CheckResult += "\n请输入标题";
		}
		if (!CheckResult.equals("")) {
			ToastUtil.show(this, CheckResult.substring(1));
			return false;
		}
		// Year and intro are not checked: whatever text the year view shows is sent, and an empty
		// intro is allowed.
		String[] DATA_CARSTYLE = { "C_YEAR", tv_jishi_catstyle.getText().toString() }; // 年份
		String[] OPERATION = { "OPERATION", "mitenia_upload_data" };
		// Each text field passes through MytextUtils.getStr before it is posted.
		String[] DATA_INTRO = { "DATA_INTRO", MytextUtils.getStr(data_intro) };
		String[] DATA_KEYWORD = { "DATA_KEYWORD", MytextUtils.getStr(data_key) };
		String[] DATA_TITLE = { "DATA_TITLE", MytextUtils.getStr(title) };
		String[] DATA_PRICE = { "DATA_PRICE", MytextUtils.getStr(price) };
		PostKeyValue.add(DATA_CARSTYLE);
		PostKeyValue.add(OPERATION);
		PostKeyValue.add(DATA_INTRO);
		PostKeyValue.add(DATA_KEYWORD);
		PostKeyValue.add(DATA_TITLE);
		// Fields are appended only when every check passes; on failure PostKeyValue stays as the
		// caller cleared it.
		PostKeyValue.add(DATA_PRICE);
		return true;
	}

	/**
	 * Removes the cover, the recorded video and its compressed copy, the files of this screen. A
	 * video chosen from the device stays.
	 */
	private void deleteCache() {
		// File.delete returns false for a file that is not there, so this can run whether or not
		// anything was recorded or compressed.
		new File(COVER_PATH).delete();
		new File(VIDEO_PATH).delete();
		new File(COMPRESSED_PATH).delete();
	}

	@Override
	public void onBackPressed() {
		// The back key clears the same cache files as the back icon before leaving.
		deleteCache();
		super.onBackPressed();
	}
}
