/*
 * Lets a user compose a question made of text, a subject area, and either photos or one recorded
 * video, then sends it as a multipart HTTPS post. Attachments reach dataList from the album
 * screen, from mHandler or from onActivityResult. Each change posts mRunnable, which deletes
 * earlier compressed copies and starts bitmapPhoto to refill dataPhotoUrl on a worker thread,
 * while a recording goes to the ffmpeg encoder with progress shown through mpegHandler. The flags
 * isbitmapphoto and iscompressedVideo block picking, deleting, leaving and submitting until the
 * matching work ends. On submit, fields and file pairs are gathered into PostKeyValue and
 * FileList, a thread posts them, and handler reads the JSON reply, clearing caches and finishing
 * on success.
 */
package com.prisano.mitenia.jishi.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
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
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.album.Album_ImageList;
import com.album.Album_image_selector;
import com.album.adapter_utils2.GridImageAdapter;
import com.mitenia.R;
import com.mitenia.brideno.QuateRiaConfig;
import com.mitenia.photo.util.Bimp;
import com.mitenia.photo.util.PublicWay;
import com.mitenia.photo.util.Res;
import com.example.video.JieVideo;
import com.prisano.mitenia.activity.BaseActivity;
import com.prisano.mitenia.deft.UserSharePerference;
import com.prisano.mitenia.util.BitMapHelper;
import com.prisano.mitenia.util.LoadingDialog;
import com.prisano.mitenia.util.ToastUtil;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import brideno.FileUtils;
import brideno.HttpsUtils;

import mengffmpeg.ffmpeg;

import org.json.JSONException;
import org.json.JSONObject;

public class AskQuestionActivity extends BaseActivity {

	/**
	 * Cleared by the exit popup's confirm button; nothing else in the activity reads or fills it.
	 */
	private List<String> imglist = new ArrayList<String>();

	private GridImageAdapter gridImageAdapter;

	private Button btn_ask_question_submit;
	private EditText et_question_detail;
	private ImageView ask_question_video;

	private ImageView img_askquestion_black;

	private Context mContext;

	private GridView gridView;
	private String rootPath = Environment.getExternalStorageDirectory()
			.getPath() + "/QuateriaCache" + "/ImageCache";
	/**
	 * Set by mRunnable around deletePhoto and bitmapPhoto; submit attaches photo pairs only when
	 * it is true.
	 */
	private boolean ifFinish;
	private boolean isvideo = false;
	/**
	 * Written by the compression worker thread and read by UI click handlers, hence volatile. It
	 * is true from the start of bitmapPhoto until its last image is compressed.
	 */
	private volatile boolean isbitmapphoto = false;

	/**
	 * Either "pic" or "video", passed unchanged to the HTTPS post alongside FileList.
	 */
	private String picorvideo;
	private ProgressBar bitmapprogressBar;
	/**
	 * Set only after a recording passes the length check, as {compressed video name, compressed
	 * video path}; videoPicPhata holds {cover name, cover path}. Submit appends both when
	 * videoPhata is not empty.
	 */
	private String[] picCoverPath;

	private String[] videoPicPhata;
	private LinearLayout ll_popup;

	private PopupWindow pop = null;

	public static final int SELECT_PIC_BY_TACK_PHOTO = 1;
	private RadioGroup rg_question_area;
	private RadioButton rb_area_jidian, rb_area_meirong, rb_area_banjin,
			rb_area_penqi;
	private TextView tv_ask_title;
	private String area_code;
	private int area;
	/**
	 * Sent as QT_CID; stays "1" unless the intent or the radio group changes it.
	 */
	private String question_area = "1";

	public static Bitmap bimap;
	Uri uripath;
	String path;
	private Bitmap photo = null;
	public static String PHOTO_FOLDER = QuateRiaConfig.CacheImageDir; // 图片路径

	/**
	 * Model of the grid: selected image paths followed, when fewer than eight are selected, by the
	 * "camera_default" tile that opens the picker popup. Example: three photos give four entries
	 * with the tile last; eight photos give eight entries and no tile.
	 */
	private ArrayList<String> dataList = new ArrayList<String>();
	/**
	 * Paths of the compressed copies made by bitmapPhoto, in the order of the non-tile entries of
	 * dataList. Submit reads it by the selection's index, so it must hold at least as many entries
	 * when the upload starts.
	 */
	private ArrayList<String> dataPhotoUrl = new ArrayList<String>();

	private LoadingDialog progresDialog;
	private Handler handler;

	/**
	 * Upload attachments as {file name, full path} pairs; PostKeyValue holds {field name, value}
	 * pairs. Both are cleared and rebuilt on each submit.
	 */
	private ArrayList<String[]> FileList = new ArrayList<String[]>();
	private ArrayList<String[]> PostKeyValue = new ArrayList<String[]>();
	private long tstart;
	private long tend;
	private ffmpeg mpeg = null;

	private String selectedVideo = null;

	private Handler mpegHandler = null;
	private ProgressBar Progress = null;
	/**
	 * True from the moment a recording is handed to the encoder until mpegHandler sees 100
	 * percent.
	 */
	private boolean iscompressedVideo = false;
	private TextView ProgressText = null;

	/**
	 * Empty when no video is attached and FILE_PATH once a recording is accepted; submit checks it
	 * to decide whether to add the video pairs.
	 */
	private String videoPhata = "";
	private Handler pHandler = new Handler();
	/**
	 * Posted after each change of selection. It returns at once if a compression is already
	 * running; otherwise it removes the previous compressed copies before recompressing the whole
	 * current selection, so dataPhotoUrl starts empty for the new run.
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
	private UserSharePerference userinfo;
	private RelativeLayout rl_askquestion;
	private long lastClick;

	/**
	 * mHandler is a field initializer, so it already exists when it is registered with the album
	 * selector. initView and Init must run before the intent is read, because the area switch uses
	 * the radio buttons and title they look up, and init2 needs gridView.
	 */
	@SuppressLint("HandlerLeak")
	protected void onCreate(Bundle savedInstanceState) {
		Log.e("onCreate", "onCreaterunning");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ask_question);
		gridView = (GridView) findViewById(R.id.myGrid);

		dataList.add("camera_default");
		Album_image_selector.setmHandler(mHandler);
		Progress = (ProgressBar) findViewById(R.id.progressBar);
		ProgressText = (TextView) findViewById(R.id.progressBar_tv);
		ProgressText.setVisibility(View.GONE);
		Progress.setVisibility(View.GONE);
		Progress.setMax(100);

		// Receives the encoder's percent in arg1. At 100 the bar is hidden and reset, the text
		// shows completion, and iscompressedVideo is cleared, which re-enables the blocked
		// buttons.
		mpegHandler = new Handler() {
			@Override
			public void handleMessage(Message Msg) {
				super.handleMessage(Msg);

				ProgressText.setVisibility(View.VISIBLE);
				Progress.setVisibility(View.VISIBLE);
				Progress.setProgress(Msg.arg1);
				ProgressText.setText("正在处理 ： " + Msg.arg1 + "%");
				if (Msg.arg1 == 100) {
					ProgressText.setVisibility(View.VISIBLE);
					Progress.setVisibility(View.GONE);
					ProgressText.setText("处理完成");
					Progress.setProgress(0);
					iscompressedVideo = false;
				}
			}
		};
		// The encoder's frame callback does nothing here; progress reaches the screen only through
		// mpegHandler.
		mpeg = new ffmpeg(this, mpegHandler) {
			@Override
			protected void doOnEncoding(View view, byte[] bytes, int size,
					int off) {

			}
		};
		mpeg.setmHandler(mpegHandler);
		initView();
		Init();

		// 判断是从哪个区域进来
		Intent intent = getIntent();
		// AREA_CODE is parsed with Integer.parseInt, so a non-numeric extra throws
		// NumberFormatException. Codes 1 to 4 check the matching radio button, make the other
		// three unclickable and set the title; any other number changes no button but is still
		// sent as QT_CID.
		if (intent != null) {
			area_code = intent.getStringExtra("AREA_CODE");
			if (area_code != null) {
				area = Integer.parseInt(area_code);
				question_area = area_code;

				switch (area) {
				case 1:
					rb_area_jidian.setChecked(true);
					rb_area_penqi.setClickable(false);
					rb_area_meirong.setClickable(false);
					rb_area_banjin.setClickable(false);
					tv_ask_title.setText("机电提问");
					break;
				case 2:
					rb_area_penqi.setChecked(true);
					rb_area_jidian.setClickable(false);
					rb_area_meirong.setClickable(false);
					rb_area_banjin.setClickable(false);
					tv_ask_title.setText("喷漆提问");
					break;
				case 3:
					rb_area_meirong.setChecked(true);
					rb_area_penqi.setClickable(false);
					rb_area_jidian.setClickable(false);
					rb_area_banjin.setClickable(false);
					tv_ask_title.setText("美容提问");
					break;
				case 4:
					rb_area_banjin.setChecked(true);
					rb_area_penqi.setClickable(false);
					rb_area_jidian.setClickable(false);
					rb_area_meirong.setClickable(false);
					tv_ask_title.setText("钣金提问");
					break;

				}

				rg_question_area.setClickable(false);

			} else {
				// Without an area code the user picks one; the value stays "1" until the group
				// listener changes it.
				rg_question_area.setClickable(true);

			}
		}
		init2();
		initListener();
		// Receives the HTTPS reply under the bundle key "data". The loading dialog is closed for
		// every reply, but only a non-empty reply with what == 1 is parsed. arraignment_state 1
		// clears the selection, deletes the recording and compressed copies, and finishes; 2 only
		// shows a toast, keeping the form for another try. JSON errors are printed and ignored.
		handler = new Handler() {
			public void handleMessage(android.os.Message Msg) {
				String res = Msg.getData().getString("data");
				progresDialog.hide();
				progresDialog.dismiss();
				if (res != null) {
					if (!res.equals("")) {
						try {
							JSONObject jo;
							int arraignment_state;
							switch (Msg.what) {
							case 1:
								jo = new JSONObject(res);

								arraignment_state = jo
										.getInt("arraignment_state");

								switch (arraignment_state) {
								case 1:
									ToastUtil.show(AskQuestionActivity.this,
											"提问上传成功");
									dataList.clear();
									dataList.add("camera_default");
									try {
										deleteVideo();
									} catch (Exception e) {
									}
									// 删除缓存
									try {
										deletePhoto();
									} catch (Exception e) {
									}
									dataPhotoUrl.clear();
									et_question_detail.setText(null);
									finish();
									break;

								case 2:
									ToastUtil.show(AskQuestionActivity.this,
											"提问上传失败");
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

		};

	}

	private void initView() {
		Res.init(this);
		bimap = BitmapFactory.decodeResource(getResources(),
				R.drawable.icon_addpic_unfocused);

		ask_question_video = (ImageView) findViewById(R.id.ask_question_video);
		rg_question_area = (RadioGroup) findViewById(R.id.rg_question_area);
		rb_area_jidian = (RadioButton) findViewById(R.id.rb_area_jidian);
		rb_area_meirong = (RadioButton) findViewById(R.id.rb_area_meirong);
		rb_area_penqi = (RadioButton) findViewById(R.id.rb_area_penqi);
		rb_area_banjin = (RadioButton) findViewById(R.id.rb_area_banjin);
		rl_askquestion = (RelativeLayout) findViewById(R.id.rl_askquestion);

		tv_ask_title = (TextView) findViewById(R.id.tv_ask_title);
		bitmapprogressBar = (ProgressBar) findViewById(R.id.bitmapprogressBar);
		bitmapprogressBar.setMax(100);

		userinfo = new UserSharePerference(this);

		// File.mkdir creates only the last path segment, so the folder is not made when its parent
		// is missing.
		File file = new File(PHOTO_FOLDER);
		if (!file.exists() && !file.isDirectory()) {
			file.mkdir();
		}
	}

	/**
	 * 弹出的popupwindow
	 */
	public void Init() {

		// Builds the full-screen picker popup shown from the grid's tile. Tapping the background
		// or cancel just closes it, the camera button calls takePhoto, and the album button opens
		// Album_ImageList with the current selection minus the tile under request code 0.
		pop = new PopupWindow(this);

		View view = getLayoutInflater().inflate(R.layout.item_popupwindows,
				null);

		ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);

		pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		pop.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(view);

		LinearLayout parent = (LinearLayout) view.findViewById(R.id.parent);
		Button bt1 = (Button) view.findViewById(R.id.item_popupwindows_camera);
		Button bt2 = (Button) view.findViewById(R.id.item_popupwindows_Photo);
		Button bt3 = (Button) view.findViewById(R.id.item_popupwindows_cancel);
		parent.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();

			}
		});
		bt1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
				takePhoto();
			}
		});
		bt2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
				Intent intent = new Intent(AskQuestionActivity.this,
						Album_ImageList.class);

				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				Bundle bundle = new Bundle();

				bundle.putStringArrayList("dataList",
						getIntentArrayList(dataList));
				intent.putExtras(bundle);
				intent.putExtra("wherePut", "AskQuestionActivity");
				AskQuestionActivity.this.startActivityForResult(intent, 0);
			}
		});
		bt3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		// These three views are looked up here, so Init must run before initListener attaches
		// their click handlers.
		img_askquestion_black = (ImageView) findViewById(R.id.img_askquestion_black);
		btn_ask_question_submit = (Button) findViewById(R.id.btn_ask_question_submit);
		et_question_detail = (EditText) findViewById(R.id.et_question_detail);
	}

	/**
	 * Confirms deleting the grid entry at index. On confirm the compressed copy's file is removed,
	 * then dataList is rebuilt without the tile and given exactly one tile at the end. Example:
	 * eight photos and no tile, deleting index 2, leave seven photos plus the tile.
	 */
	protected void dialog(final int index) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确认删除吗？");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				// dataPhotoUrl is index-aligned with dataList, so both lose the entry.
				File deleteic = new File(dataPhotoUrl.remove(index));
				if (deleteic.exists()) {
					deleteic.delete();
				}
				dataList.remove(index);
				ArrayList<String> tDataList = getIntentArrayList(dataList);
				tDataList.add("camera_default");
				dataList.clear();
				dataList.addAll(tDataList);
				picorvideo = "pic";
				gridView.setAdapter(gridImageAdapter);
				gridImageAdapter.notifyDataSetChanged();
				dialog.dismiss();

			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * gridview展示图片
	 */
	private void init2() {
		// The adapter holds the same dataList instance, so later clear and addAll calls are what
		// it shows after notifyDataSetChanged.
		gridImageAdapter = new GridImageAdapter(this, dataList);
		gridView.setAdapter(gridImageAdapter);
		gridImageAdapter.notifyDataSetChanged();
	}

	/**
	 * Handles three request codes: 0 for album picks, 15 for video recording and
	 * SELECT_PIC_BY_TACK_PHOTO for the camera. A new album pick deletes the recording file, and an
	 * accepted recording deletes the compressed photos and empties the grid to just the tile.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// The album returns its list under "dataList"; the tile is added back only when fewer than
		// eight images were chosen, then mRunnable recompresses the new selection.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			deleteVideo();
			Bundle bundle = data.getExtras();

			@SuppressWarnings("unchecked")
			ArrayList<String> tDataList = (ArrayList<String>) bundle
					.getSerializable("dataList");
			if (tDataList != null) {
				if (tDataList.size() < 8) {
					tDataList.add("camera_default");
				}
				picorvideo = "pic";

				dataList.clear();

				dataList.addAll(tDataList);

				pHandler.post(mRunnable);
				gridView.setAdapter(gridImageAdapter);
				gridImageAdapter.notifyDataSetChanged();

			}

		}

		// The recorder wrote to FILE_PATH, given through EXTRA_OUTPUT in the video button's
		// listener. Failures of setDataSource or prepare are only printed, and getDuration is
		// still called afterwards.
		if (requestCode == 15 && resultCode == Activity.RESULT_OK) {
			MediaPlayer mediaPlayer = new MediaPlayer();
			try {
				mediaPlayer.setDataSource(FILE_PATH);
			} catch (IllegalArgumentException | SecurityException
					| IllegalStateException | IOException e) {
				e.printStackTrace();
			}

			try {
				mediaPlayer.prepare();
			} catch (IllegalStateException | IOException e) {
				e.printStackTrace();
			}

			// Duration is in milliseconds: 48 * 10000 = 480000 ms, the same 480 seconds passed as
			// EXTRA_DURATION_LIMIT. A longer clip only shows a toast and leaves the file in place.
			if (mediaPlayer.getDuration() <= 48 * 10000) {

				deletePhoto();

				// isvideo must be set before SavePicInLocal, so the cover is written under the
				// fixed name MiteniaVideo.png.
				isvideo = true;
				// The bitmap from JieVideo is shown on the video button and saved by
				// SavePicInLocal, which leaves its path in fileName for videoPicPhata.
				Bitmap photo = JieVideo.getVideoThumbnail(FILE_PATH, 120, 120,
						MediaStore.Images.Thumbnails.MINI_KIND);
				ask_question_video.setImageBitmap(photo);

				SavePicInLocal(photo);

				videoPhata = FILE_PATH;
				// ffmpeg writes into CacheVideoDir. The expected output name is "cheMeng_" plus
				// the source file name, for example cheMeng_MiteniaVideo.mp4.
				String targetfilename = QuateRiaConfig.CacheVideoDir + "cheMeng_"
						+ videoPhata.substring(videoPhata.lastIndexOf("/") + 1,
								videoPhata.length());
				// Raised before the encoder starts, so clicks are blocked from the first moment;
				// mpegHandler clears it at 100 percent.
				iscompressedVideo = true;
				compressedVideo(FILE_PATH);

				picCoverPath = new String[] { "cheMeng_MiteniaVideo.mp4",
						targetfilename };
				videoPicPhata = new String[] { "MiteniaVideo.png", fileName };
				picorvideo = "video";
				// An accepted video replaces any photos, so the grid shrinks to just the tile.
				dataList.clear();
				dataList.add("camera_default");
				gridView.setAdapter(gridImageAdapter);
				gridImageAdapter.notifyDataSetChanged();
			} else {
				ToastUtil.show(this, "拍摄的视频超时");
			}
		}

		// uripath was set in takePhoto. The photo is scaled with compressBitmap to 800 by 800,
		// saved as a JPEG at quality 80 under a millisecond name in the cache image directory and
		// registered with MediaStore. rootPath is listed before and after, so the new file can be
		// found by difference.
		if (requestCode == SELECT_PIC_BY_TACK_PHOTO && resultCode == RESULT_OK) {
			Uri uri1 = uripath;
			path = null;
			if (uri1 != null) {
				path = uri1.getPath();
				if (path != null) {
					getFileDir(rootPath);
					firstPaths.addAll(paths);
					Bitmap bm = BitMapHelper.compressBitmap(path, 800, 800);

					String filename = System.currentTimeMillis() + ".jpg";
					String fPaht = QuateRiaConfig.CacheImageDir + filename;
					File fdcache = new File(fPaht);
					try {
						FileOutputStream fos = new FileOutputStream(fdcache);

						bm.compress(Bitmap.CompressFormat.JPEG, 80, fos);
						fos.close();

					} catch (Exception e) {
					}
					ContentValues localContentValues = new ContentValues();
					localContentValues.put(MediaStore.Images.Media.DATA,
							fdcache.toString());
					localContentValues.put(MediaStore.Images.Media.DESCRIPTION,
							"save image ---");
					localContentValues.put(MediaStore.Images.Media.MIME_TYPE,
							"image/jpeg");
					ContentResolver localContentResolver = getContentResolver();
					Uri localUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
					localContentResolver.insert(localUri, localContentValues);

					getFileDir(rootPath);
					secondPaths.addAll(paths);
				}
			}
			// When the camera gave no file path, the small bitmap from the result extras under
			// "data" is saved instead; SavePicInLocal takes its own before and after listings.
			if (path == null) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					System.out.println("Uri...." + bundle);
					this.photo = (Bitmap) bundle.get("data"); // 获取缩略图
					SavePicInLocal(photo);
				} else {
					Toast.makeText(AskQuestionActivity.this, "拍摄照片失败", 1)
							.show();
				}
			}

			// Removes from secondPaths each path already in firstPaths, leaving only files that
			// appeared during the save. Example: first = [a, b] and second = [a, b, c] leave [c],
			// so c becomes path.
			path = null;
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

			// A new photo switches the form back to pictures: the recording is deleted and the
			// video button and progress views are reset. With no new file a failure toast shows,
			// and the grid is rebuilt without an added path.
			if (secondPaths.size() >= 1) {
				deleteVideo();
				isvideo = false;
				videoPhata = "";
				ask_question_video.setImageResource(R.drawable.mitenia_video_ask);
				Progress.setVisibility(View.GONE);
				ProgressText.setVisibility(View.GONE);
				path = secondPaths.get(secondPaths.size() - 1);
			} else {
				Toast.makeText(AskQuestionActivity.this, "拍摄照片失败", 1).show();
			}

			ArrayList<String> tDataList = getIntentArrayList(dataList);

			if (path != null) {
				tDataList.add(path);
			}

			if (tDataList.size() < 8) {
				tDataList.add("camera_default");
			}

			dataList.clear();

			dataList.addAll(tDataList);
			// The snapshots are cleared so the next capture starts from empty lists.
			firstPaths.clear();
			secondPaths.clear();
			picorvideo = "pic";
			pHandler.post(mRunnable);
			gridView.setAdapter(gridImageAdapter);
			gridImageAdapter.notifyDataSetChanged();
		}

	}

	// handler
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		// Registered with the album selector in onCreate and also used by bitmapPhoto; it is
		// created on the thread that builds the activity, so worker messages are handled there.
		// what 0 carries a new selection list in obj, handled like an album result that also
		// resets the video state. what 2 carries an Integer percent for the compression bar, which
		// is hidden at 100.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				@SuppressWarnings("unchecked")
				ArrayList<String> tDataList = (ArrayList<String>) msg.obj;
				if (tDataList != null) {
					if (tDataList.size() < 8) {
						tDataList.add("camera_default");
					}
					try {
						deleteVideo();
					} catch (Exception e) {
					}
					isvideo = false;
					videoPhata = "";
					ask_question_video
							.setImageResource(R.drawable.mitenia_video_ask);
					Progress.setVisibility(View.GONE);
					ProgressText.setVisibility(View.GONE);
					picorvideo = "pic";
					dataList.clear();
					dataList.addAll(tDataList);

					pHandler.post(mRunnable);
					gridView.setAdapter(gridImageAdapter);
					gridImageAdapter.notifyDataSetChanged();

				}
				break;
			case 2:

				bitmapprogressBar.setProgress((Integer) msg.obj);

				if ((Integer) msg.obj == 100) {
					bitmapprogressBar.setVisibility(View.INVISIBLE);
				}

				break;
			}
		}
	};

	/**
	 * Returns a new list with every entry containing "default" left out, which strips the
	 * camera_default tile; the argument is not changed. Example: [a.jpg, b.jpg, camera_default]
	 * gives [a.jpg, b.jpg].
	 */
	private ArrayList<String> getIntentArrayList(ArrayList<String> dataList) {
		ArrayList<String> tDataList = new ArrayList<String>();
		for (String s : dataList) {
			if (!s.contains("default")) {
				tDataList.add(s);
			}
		}
		return tDataList;
	}

	private void initListener() {

		// Blocked while either compression runs. Otherwise the previous recording is deleted and
		// the system recorder is started with a 480-second limit, writing to FILE_PATH; the result
		// arrives as request code 15.
		ask_question_video.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if (!iscompressedVideo) {

					if (!isbitmapphoto) {

						try {
							deleteVideo();
						} catch (Exception e) {
						}
						Intent intent = new Intent(
								MediaStore.ACTION_VIDEO_CAPTURE);
						intent.addCategory(Intent.CATEGORY_DEFAULT);
						File file = new File(FILE_PATH);
						if (file.exists()) {
							file.delete();
						}
						Uri uri = Uri.fromFile(file);
						intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 480);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
						startActivityForResult(intent, 15);
					} else {

						ToastUtil.show(AskQuestionActivity.this, "请等待图片压缩完成后再操作");

					}
				} else {

					ToastUtil.show(AskQuestionActivity.this, "请等待视频压缩完成后再操作");

				}

			}

		});
		gridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (!iscompressedVideo) {

					if (!isbitmapphoto) {
						// Only the last entry, and only when it is the tile, opens the picker
						// popup; any other entry asks to delete that image. With eight photos
						// there is no tile, so every cell leads to the delete dialog.
						if ((position == dataList.size() - 1)
								&& "camera_default".equals(dataList
										.get(position))) {

							pop.showAtLocation(view, Gravity.BOTTOM, 0, 0);

						} else {
							dialog(position);

						}
					} else {

						ToastUtil.show(AskQuestionActivity.this, "请等待图片压缩完成后再操作");
					}

				} else {

					ToastUtil.show(AskQuestionActivity.this, "请等待视频压缩完成后再操作");

				}
			}
		});

		rg_question_area
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int arg1) {

						int checkedRadioButtonId = group
								.getCheckedRadioButtonId();
						// Maps each radio button to the area code sent as QT_CID; the numbers
						// match the switch in onCreate, for example rb_area_penqi gives "2".
						switch (checkedRadioButtonId) {
						case R.id.rb_area_jidian:
							question_area = "1";
							break;
						case R.id.rb_area_meirong:
							question_area = "3";

							break;
						case R.id.rb_area_penqi:
							question_area = "2";

							break;
						case R.id.rb_area_banjin:
							question_area = "4";

							break;

						}
					}
				});

		img_askquestion_black.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {

				if (!iscompressedVideo) {

					if (!isbitmapphoto) {

						// Finishes every non-null activity in PublicWay.activityList and clears
						// Bimp.tempSelectBitmap before deleting cached media and closing this
						// screen.
						for (int i = 0; i < PublicWay.activityList.size(); i++) {
							if (null != PublicWay.activityList.get(i)) {
								PublicWay.activityList.get(i).finish();
							}
						}

						Bimp.tempSelectBitmap.clear();
						// 删除缓存
						try {
							deleteVideo();
						} catch (Exception e) {
						}
						// 删除缓存

						try {
							deletePhoto();
						} catch (Exception e) {
						}
						finish();
					} else {
						ToastUtil.show(AskQuestionActivity.this, "请等待图片压缩完成后再操作");
					}
				} else {
					ToastUtil.show(AskQuestionActivity.this, "请等待视频压缩完成后再操作");
				}
			}
		});
		btn_ask_question_submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {

				if (!iscompressedVideo) {

					if (!isbitmapphoto) {
						lastClick = System.currentTimeMillis(); // 获取当前时间
																// 毫秒数

						String question = et_question_detail.getText()
								.toString().trim();

						String[] OPERATION = { "OPERATION",
								"arraignment_question" };
						String[] QT_CONTENT = { "QT_CONTENT", question };
						String[] QT_CID = { "QT_CID", question_area };

						PostKeyValue.clear();
						FileList.clear();
						PostKeyValue.add(OPERATION);
						PostKeyValue.add(QT_CONTENT);
						PostKeyValue.add(QT_CID);
						// QT_TYPE is "1" when a recording was accepted and "2" otherwise.
						if (!isvideo) {
							String[] QT_TYPE = { "QT_TYPE", "2" };
							PostKeyValue.add(QT_TYPE);
						} else {
							String[] QT_TYPE = { "QT_TYPE", "1" };
							PostKeyValue.add(QT_TYPE);
						}

						// An empty or whitespace-only question stops here with a toast, before the
						// dialog or the upload thread are created.
						if (question.length() <= 0) {
							ToastUtil.show(AskQuestionActivity.this, "问题不能为空");
						} else {
							ArrayList<String> tDataList = getIntentArrayList(dataList);

							progresDialog = new LoadingDialog(
									AskQuestionActivity.this,
									AskQuestionActivity.this);

							// Photo pairs are added only when images are selected and ifFinish is
							// set. Each pair is {file name, full path} of a compressed copy, so
							// /x/y/123.jpg gives {"123.jpg", "/x/y/123.jpg"}.
							if (tDataList.size() >= 1) {

								if (ifFinish) {
									for (int i = 0; i < tDataList.size(); i++) {
										String imageFullPath = dataPhotoUrl
												.get(i);

										String imageName = imageFullPath
												.substring(imageFullPath
														.lastIndexOf("/") + 1,
														imageFullPath.length());
										String[] fs = { imageName,
												imageFullPath.trim() };

										FileList.add(fs);
									}

								}

							}
							if (!videoPhata.equals("")) {
								FileList.add(videoPicPhata);
								FileList.add(picCoverPath);
							}

								// The HTTPS post runs off the main thread, using the bundled
								// mitenia.crt and the stored CEMUNGSESSION. Its reply comes back
								// through handler.
								new Thread(new Runnable() {
									// If opening the certificate or the post throws an
									// IOException, it is only printed and this code sends nothing
									// to handler.
									@Override
									public void run() {
										try {
											InputStream crt_in = getAssets().open("mitenia.crt");
											HttpsUtils
													.HttpsPost2ServerForBigdata(
															com.mitenia.quateRia.QuateRiaConfig.url_submit_news_questions,
															crt_in, handler,
															PostKeyValue,
															FileList, picorvideo,  null, 1,
															userinfo.getStringInfo("CEMUNGSESSION"));
										} catch (IOException e) {
											e.printStackTrace();
										}
									}
								}).start();

						}
					} else {
						ToastUtil.show(AskQuestionActivity.this, "请等图片频压缩完成后再操作");
					}
				} else {
					ToastUtil.show(AskQuestionActivity.this, "请等待视频压缩完成后再操作");
				}

			}
		});
	}

	/**
	 * Deletes each compressed copy listed in dataPhotoUrl, ignoring failed deletes, then empties
	 * the list.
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

	/**
	 * Removes only the raw recording at FILE_PATH; File.delete returns false without throwing when
	 * the file is missing. The encoder output and the cover PNG are not removed here.
	 */
	private void deleteVideo() {
		File deletefile = new File(FILE_PATH);
		deletefile.delete();
	}

	/**
	 * Shows the bar at 0 and sets isbitmapphoto on the calling thread before the worker starts, so
	 * clicks are blocked at once. The worker compresses each selected image to 800 by 800 and
	 * appends the result to dataPhotoUrl in order. Progress before item i is (i - 1) * 100 / n:
	 * for n = 4 it sends 0, 25 and 50, then 100 at the end, which hides the bar, before the flag
	 * is cleared.
	 */
	private void bitmapPhoto() {

		bitmapprogressBar.setVisibility(View.VISIBLE);
		Message msg = new Message();
		msg.what = 2;
		msg.obj = 0;
		mHandler.sendMessage(msg);
		isbitmapphoto = true;
		new Thread() {
			public void run() {

				isbitmapphoto = true;
				ArrayList<String> tDataList = getIntentArrayList(dataList);
				for (int i = 0; i < tDataList.size(); i++) {

					if (i > 0) {
						Message msg = new Message();
						msg.what = 2;
						msg.obj = (i - 1) * 100 / tDataList.size();
						mHandler.sendMessage(msg);
					}
					String imageFullPath = tDataList.get(i);
					String bc = BitMapHelper.compressBitmap(mContext,
							imageFullPath, 800, 800, false);

					dataPhotoUrl.add(bc);

				}
				Message msg = new Message();
				msg.what = 2;
				msg.obj = 100;
				mHandler.sendMessage(msg);

				isbitmapphoto = false;
			};
		}.start();
	}

	public String getString(String s) {
		String path = null;
		if (s == null) {
			path = "";
		}

		else {
			for (int i = s.length() - 1; i > 0; i++) {
				s.charAt(i);
			}
		}
		return path;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	/**
	 * 拍照
	 */

	private void takePhoto() {

		// 删除缓存
		try {
			// Any recording is deleted first, since a photo replaces a video.
			deleteVideo();
		} catch (Exception e) {
		}

		photo = null;
		// 检查是否有SD卡
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// Runs only when external storage is mounted; uripath keeps the output Uri so
			// onActivityResult can read the file.
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			uripath = FileUtils.getOutputMediaFile(2);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uripath);
			startActivityForResult(intent, SELECT_PIC_BY_TACK_PHOTO);
		} else {
			Toast.makeText(AskQuestionActivity.this, "请检查手机是否有SD卡", 1).show();
		}
	}

	private PopupWindow pop_alter_exit;

	/**
	 * Toggles the exit popup: one that exists is dismissed and dropped, otherwise a new one is
	 * built.
	 */
	private void Upload_Exit_PopupWindow() {
		if (pop_alter_exit != null) {
			pop_alter_exit.dismiss();
			pop_alter_exit = null;
		} else {
			initExit_PopuptWindow();
		}

	}

	private void initExit_PopuptWindow() {

		// Shows the rl_askquestion overlay and builds a focusable full-screen popup with a fade
		// animation. Both buttons hide the overlay and dismiss and drop the popup; the confirm
		// button first clears imglist, finishes each non-null activity in PublicWay.activityList
		// and clears Bimp.tempSelectBitmap.
		View popupWindow_view = getLayoutInflater().inflate(
				R.layout.pop_upload_data_alter_exit, null, false);
		rl_askquestion.setVisibility(View.VISIBLE);
		pop_alter_exit = new PopupWindow(popupWindow_view,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		pop_alter_exit.setAnimationStyle(R.style.AnimationFade);
		Button btn_cancel = (Button) popupWindow_view
				.findViewById(R.id.btn_pop_upload_data_exit_cancel);
		Button btn_submit = (Button) popupWindow_view
				.findViewById(R.id.btn_pop_upload_data_submit);

		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				rl_askquestion.setVisibility(View.GONE);
				pop_alter_exit.dismiss();
				pop_alter_exit = null;

			}
		});

		btn_submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				imglist.clear();

				for (int i = 0; i < PublicWay.activityList.size(); i++) {
					if (null != PublicWay.activityList.get(i)) {
						PublicWay.activityList.get(i).finish();
					}
				}
				Bimp.tempSelectBitmap.clear();

				rl_askquestion.setVisibility(View.GONE);
				pop_alter_exit.dismiss();
				pop_alter_exit = null;

			}

		});

	}

	private String fileName;

	/*
	 * 
	 * 保存图片到sd卡
	 */
	private void SavePicInLocal(Bitmap bitmap) {
		// Writes the bitmap as PNG, where the quality argument 100 has no effect, into the cache
		// image directory and registers it with MediaStore. A video cover gets the fixed name and
		// replaces the previous one, while a photo is named by System.currentTimeMillis. rootPath
		// is listed before and after into firstPaths and secondPaths, as in the camera branch;
		// errors are printed and the streams are closed in finally.
		BufferedOutputStream bos = null;
		FileOutputStream fos = null;
		ByteArrayOutputStream baos = null;
		try {
			getFileDir(rootPath);
			firstPaths.addAll(paths);
			baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
			byte[] byteArray = baos.toByteArray();

			String saveDir = QuateRiaConfig.CacheImageDir;
			File dir = new File(saveDir);
			if (!dir.exists()) {
				dir.mkdir(); // 创建文件夹
			}

			if (isvideo) {
				fileName = QuateRiaConfig.CacheImageDir + "/MiteniaVideo.png";
			} else {
				fileName = saveDir + "/" + System.currentTimeMillis() + ".png";
			}

			// Any old file with this name is deleted first, so createNewFile starts from an empty
			// file.
			File file = new File(fileName);
			file.delete();
			if (!file.exists()) {
				file.createNewFile();
			}

			fos = new FileOutputStream(file);
			bos = new BufferedOutputStream(fos);
			bos.write(byteArray);

			progresDialog = new LoadingDialog(AskQuestionActivity.this,
					AskQuestionActivity.this);
			ContentValues localContentValues = new ContentValues();
			localContentValues.put(MediaStore.Images.Media.DATA,
					file.toString());
			localContentValues.put(MediaStore.Images.Media.DESCRIPTION,
					"save image ---");
			localContentValues.put(MediaStore.Images.Media.MIME_TYPE,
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
	 * Fixed path of the raw recording; each new recording overwrites it, and the encoder output
	 * name is built from its last segment.
	 */
	private static final String FILE_PATH = QuateRiaConfig.CacheVideoDir
			+ "/MiteniaVideo.mp4";
	/**
	 * paths receives each getFileDir listing; firstPaths and secondPaths keep copies from before
	 * and after a save, compared in onActivityResult.
	 */
	private ArrayList<String> paths = new ArrayList<String>();
	private ArrayList<String> firstPaths = new ArrayList<String>();
	private ArrayList<String> secondPaths = new ArrayList<String>();

	/**
	 * Replaces paths with the full path of every entry directly inside filePath, without
	 * recursing. A missing directory or one that cannot be listed makes listFiles return null,
	 * leaving paths empty.
	 */
	public void getFileDir(String filePath) {

		try {
			paths.clear();
			// 目标目录
			File f = new File(filePath);
			File[] files = f.listFiles();
			if (files != null) {
				int count = files.length;// 文件个数
				for (int i = 0; i < count; i++) {
					File file = files[i];

					String path = file.getPath();
					paths.add(path);
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The adapter is set again on each resume so the grid shows dataList changes made while
		// paused, for example by mHandler.
		gridView.setAdapter(gridImageAdapter);
		gridImageAdapter.notifyDataSetChanged();

	}

	@Override
	protected void onDestroy() {
		// Removes a pending mRunnable so it cannot start compression after the activity is gone; a
		// worker that already started keeps running.
		pHandler.removeCallbacks(mRunnable);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {

		// Leaving is refused while either compression runs, so cached files are deleted only when
		// no compression is running; otherwise the recording and compressed copies are removed
		// first.
		if (!iscompressedVideo) {

			if (!isbitmapphoto) {
				try {
					deleteVideo();
				} catch (Exception e) {
				}
				// 删除缓存
				try {
					deletePhoto();
				} catch (Exception e) {
				}

				finish();
				super.onBackPressed();
			} else {
				ToastUtil.show(AskQuestionActivity.this, "请等待图片压缩完成后再操作");

			}
		} else {

			ToastUtil.show(AskQuestionActivity.this, "请等待视频压缩完成后再操作");
		}

	}

	/**
	 * Keeps the source path and start time, then has the encoder convert the recording into
	 * CacheVideoDir; progress and completion arrive through mpegHandler.
	 */
	public void compressedVideo(String path) {
		selectedVideo = path;
		path.substring(0, path.lastIndexOf("/") + 1);

		tstart = System.currentTimeMillis();

		mpeg.AVCodecH264(selectedVideo, QuateRiaConfig.CacheVideoDir);
	}

}
