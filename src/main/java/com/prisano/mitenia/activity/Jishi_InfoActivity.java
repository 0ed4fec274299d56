/*
 * Loads the technician's stored profile into a form and lets the user change it through text
 * boxes, a year wheel dialog, two bottom popups and the gallery. Changes are sent over HTTPS from
 * worker threads. Birth year, work age and profession id are held in born, workage and sid rather
 * than read back from their TextViews, and the save request takes them from there. Saving and
 * portrait upload share PostKeyValue, loadDialog and one Handler, which tells the replies apart by
 * what: 1 for the profile save and 2 for the upload. Only after the server accepts a save are the
 * values in InfoKeyValue written to the preferences, so the stored profile matches what was sent.
 */
package com.prisano.mitenia.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.mitenia.R;
import com.mitenia.brideno.ImageNetWorkHanlder;
import com.prisano.mitenia.adapter.SysDefaultData;
import com.prisano.mitenia.deft.Mitenia_Url;
import com.prisano.mitenia.deft.UserSharePerference;
import com.prisano.mitenia.entity.Professionentity;
import com.prisano.mitenia.entity.RuhangTimeentity;
import com.prisano.mitenia.util.LoadingDialog;
import com.prisano.mitenia.util.ToastUtil;
import com.prisano.mitenia_dialog.ChangeNianFenDialog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import brideno.HttpsUtils;

import org.json.JSONObject;

/**
 * 技师个人信息：显示并修改昵称、真实姓名、性别、出生年份、入行时间、职业、地址、简介和头像。
 * Started with from="1" from the home avatar and the technician centre, and with from="2" and
 * nichen=<nickname> right after registration, when the nickname field starts with nichen.
 */
@SuppressLint("HandlerLeak")
public class Jishi_InfoActivity extends BaseActivity {

	/**
	 * Request code for the gallery pick; onActivityResult acts only on this code.
	 */
	private static final int PHOTO_REQUEST_GALLERY = 1;

	private ImageView cm_rigister_jishi_balck, img_load_jishi_touxiang;
	private LinearLayout user_portrait_layout, layout_birth, layout_ruhang_time, layout_profession;
	private EditText ed_jishi_nichen, et_ready_name, txt_jishi_uadress, txt_jishi_oadress, ed_intro;
	private RadioGroup rg_jishi_sex;
	private TextView edtext, tv_ruhang_time, txt_profession, tv_jishi_phone;
	private Button btn_save;
	/**
	 * Both are recreated on every tap of their row, and each item listener dismisses the newest
	 * instance.
	 */
	private PopupWindow pop_profession, pop_ruhang_time;

	private UserSharePerference userinfo;
	private LoadingDialog loadDialog;
	private Handler handler;
	private ArrayList<String[]> PostKeyValue = new ArrayList<String[]>();
	/** The profile values of the last save request, stored once the server accepts them. */
	private ArrayList<String[]> InfoKeyValue = new ArrayList<String[]>();
	/**
	 * Current picks for birth year, work age and profession id. showUserInfo seeds them from the
	 * preferences and only the pickers change them. With no stored value each is the empty string,
	 * and a save sends exactly that if the user never picks.
	 */
	private String born, workage, sid;
	/**
	 * Fixed option lists. A popup row's position indexes straight into them, which works because
	 * each adapter's labels are built from them in the same order.
	 */
	private List<Professionentity> professionlist;
	private List<RuhangTimeentity> ruhangtimelist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jishi_layout);

		userinfo = new UserSharePerference(this);
		professionlist = SysDefaultData.GetProfession(this);
		ruhangtimelist = SysDefaultData.GetRuhanglist(this);

		initView();
		// showUserInfo runs before the from="2" branch, so the passed nickname replaces the blank
		// one it sets.
		showUserInfo();
		if ("2".equals(getIntent().getStringExtra("from"))) {
			ed_jishi_nichen.setText(getIntent().getStringExtra("nichen"));
		}
		initListener();
		handler();
	}

	private void initView() {
		cm_rigister_jishi_balck = (ImageView) findViewById(R.id.cm_rigister_jishi_balck);
		user_portrait_layout = (LinearLayout) findViewById(R.id.user_portrait_layout);
		img_load_jishi_touxiang = (ImageView) findViewById(R.id.img_load_jishi_touxiang);
		ed_jishi_nichen = (EditText) findViewById(R.id.ed_jishi_nichen);
		et_ready_name = (EditText) findViewById(R.id.et_ready_name);
		rg_jishi_sex = (RadioGroup) findViewById(R.id.rg_jishi_sex);
		layout_birth = (LinearLayout) findViewById(R.id.layout_birth);
		edtext = (TextView) findViewById(R.id.edtext);
		layout_ruhang_time = (LinearLayout) findViewById(R.id.layout_ruhang_time);
		tv_ruhang_time = (TextView) findViewById(R.id.tv_ruhang_time);
		layout_profession = (LinearLayout) findViewById(R.id.layout_profession);
		txt_profession = (TextView) findViewById(R.id.txt_profession);
		txt_jishi_uadress = (EditText) findViewById(R.id.txt_jishi_uadress);
		txt_jishi_oadress = (EditText) findViewById(R.id.txt_jishi_oadress);
		ed_intro = (EditText) findViewById(R.id.ed_intro);
		tv_jishi_phone = (TextView) findViewById(R.id.tv_jishi_phone);
		btn_save = (Button) findViewById(R.id.btn_save);
	}

	/**
	 * Fills the form from the stored profile. A value the server sent as JSON null is stored as
	 * the text "null" and shown as empty. Right after registration (from="2") the prefs hold only the
	 * phone of the new account; their other profile keys may be a previous user's, so those show empty.
	 */
	private void showUserInfo() {
		ed_jishi_nichen.setText(getInfo("Name"));
		et_ready_name.setText(getInfo("real_name"));
		// Any value other than "2", including an empty one, shows as male, and a later save then
		// sends "1".
		if (getInfo("sex").equals("2")) {
			rg_jishi_sex.check(R.id.rb_jishi_woman);
		} else {
			rg_jishi_sex.check(R.id.rb_jishi_man);
		}
		born = getInfo("born");
		edtext.setText(born);
		workage = getInfo("workage");
		tv_ruhang_time.setText(workage);
		sid = getInfo("sid");
		// There is no break, so if several entries share the id, the last one's name is shown. An
		// unmatched or empty sid leaves the layout's default text, while sid still holds the
		// stored value.
		for (Professionentity pro : professionlist) {
			if (sid.equals(String.valueOf(pro.getId()))) {
				txt_profession.setText(pro.getProfessionName());
			}
		}
		txt_jishi_uadress.setText(getInfo("addrResidt"));
		txt_jishi_oadress.setText(getInfo("addrAncest"));
		ed_intro.setText(getInfo("introduction"));
		tv_jishi_phone.setText(getInfo("PhoneNo"));

		// Read directly rather than through getInfo, so the from="2" blanking does not apply to
		// the portrait. A null or "null" path loads nothing.
		String imgPath = userinfo.getStringInfo("image");
		if (imgPath != null && !imgPath.equals("null")) {
			// The stored value is a relative path appended to the portrait base URL; the upload
			// reply uses the same form.
			String url = Mitenia_Url.ServerOSS_Portrait + imgPath;
			new ImageNetWorkHanlder(url, img_load_jishi_touxiang).Loading();
		}
	}

	private String getInfo(String key) {
		String value = userinfo.getStringInfo(key);
		// && binds tighter than ||. A null or "null" value blanks any key, while the from="2" test
		// blanks every key except PhoneNo.
		if (value == null || value.equals("null") || "2".equals(getIntent().getStringExtra("from")) && !key.equals("PhoneNo")) {
			return "";
		}
		return value;
	}

	private void initListener() {
		cm_rigister_jishi_balck.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 头像：从相册选择图片
		user_portrait_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picked item comes back through onActivityResult under PHOTO_REQUEST_GALLERY.
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
			}
		});

		// 出生年份
		layout_birth.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ChangeNianFenDialog dialog = new ChangeNianFenDialog(Jishi_InfoActivity.this, "出生年份");
				dialog.setNianFenListener(new ChangeNianFenDialog.OnNianFenListener() {
					@Override
					public void onClick(String value) {
						// The dialog reports null when the wheel was not turned.
						if (value != null) {
							born = value;
							edtext.setText(born);
						}
					}
				});
				dialog.show();
			}
		});

		// 入行时间
		layout_ruhang_time.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				View view = getLayoutInflater().inflate(R.layout.pop_ruhang_time, null, false);
				ListView lv_ruhang_time = (ListView) view.findViewById(R.id.lv_ruhang_time);
				// Labels are built in list order, so a tapped row position maps to the same entry
				// of ruhangtimelist.
				List<String> years = new ArrayList<String>();
				for (RuhangTimeentity ruhang : ruhangtimelist) {
					years.add(ruhang.getRuhangTime());
				}
				lv_ruhang_time.setAdapter(new ArrayAdapter<String>(Jishi_InfoActivity.this,
						R.layout.gridview_item_profession, R.id.tv_profession, years));
				lv_ruhang_time.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// The entry's own text is both the shown value and the value sent as
						// workage.
						workage = ruhangtimelist.get(position).getRuhangTime();
						tv_ruhang_time.setText(workage);
						pop_ruhang_time.dismiss();
					}
				});
				// Focusable, so the popup takes key input such as back. It is shown at the bottom
				// of the window that holds the tapped row.
				pop_ruhang_time = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
				pop_ruhang_time.setAnimationStyle(R.style.AnimationFade);
				pop_ruhang_time.showAtLocation(v, Gravity.BOTTOM, 0, 0);
			}
		});

		// 职业
		layout_profession.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				View view = getLayoutInflater().inflate(R.layout.pop_profession, null, false);
				GridView gridview_jishi = (GridView) view.findViewById(R.id.gridview_jishi);
				List<String> names = new ArrayList<String>();
				for (Professionentity pro : professionlist) {
					names.add(pro.getProfessionName());
				}
				gridview_jishi.setAdapter(new ArrayAdapter<String>(Jishi_InfoActivity.this,
						R.layout.gridview_item_profession, R.id.tv_profession, names));
				gridview_jishi.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						Professionentity pro = professionlist.get(position);
						// The id is kept as text, the same form showUserInfo compares against.
						sid = String.valueOf(pro.getId());
						txt_profession.setText(pro.getProfessionName());
						pop_profession.dismiss();
					}
				});
				pop_profession = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
				pop_profession.setAnimationStyle(R.style.AnimationFade);
				pop_profession.showAtLocation(v, Gravity.BOTTOM, 0, 0);
			}
		});

		// 保存
		btn_save.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = ed_jishi_nichen.getText().toString().trim();
				// Only the nickname is required; every other field may be sent empty.
				if (name.equals("")) {
					ToastUtil.show(Jishi_InfoActivity.this, "昵称不能为空");
					return;
				}
				// The woman button gives "2" and anything else "1", the same codes that
				// showUserInfo reads.
				String sex = rg_jishi_sex.getCheckedRadioButtonId() == R.id.rb_jishi_woman ? "2" : "1";
				// Filled before the request so the handler can store exactly these values on
				// success. A second save before the first reply replaces them.
				InfoKeyValue.clear();
				InfoKeyValue.add(new String[] {"Name", name});
				InfoKeyValue.add(new String[] {"real_name", et_ready_name.getText().toString().trim()});
				InfoKeyValue.add(new String[] {"sex", sex});
				InfoKeyValue.add(new String[] {"born", born});
				InfoKeyValue.add(new String[] {"workage", workage});
				InfoKeyValue.add(new String[] {"sid", sid});
				InfoKeyValue.add(new String[] {"addrResidt", txt_jishi_uadress.getText().toString().trim()});
				InfoKeyValue.add(new String[] {"addrAncest", txt_jishi_oadress.getText().toString().trim()});
				InfoKeyValue.add(new String[] {"introduction", ed_intro.getText().toString().trim()});

				PostKeyValue.clear();
				PostKeyValue.add(new String[] {"OPERATION", "mitenia_update_info"});
				// The request is the OPERATION pair followed by the nine profile pairs, ten in
				// all.
				PostKeyValue.addAll(InfoKeyValue);

				// Created before the thread starts so the handler can close it.
				loadDialog = new LoadingDialog(Jishi_InfoActivity.this, Jishi_InfoActivity.this);
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							InputStream crt_in = getAssets().open("mitenia.crt");
							// The 1 is the what value that the handler's case 1 parses as the save
							// reply.
							HttpsUtils.HttpsPost2ServerWithCrt(Mitenia_Url.url_save_jishi_info,
									crt_in, handler, PostKeyValue, null,
									null, null, 1, userinfo.getStringInfo("CEMUNGSESSION"));
						} catch (IOException e) {
							// Opening the certificate asset throws IOException; in that case no
							// request is sent and the handler gets no message.
							e.printStackTrace();
						}
					}
				}).start();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick arrives as RESULT_CANCELED or with null data and is ignored.
		if (requestCode == PHOTO_REQUEST_GALLERY && resultCode == RESULT_OK && data != null) {
			String filePath = getImagePath(data.getData());
			if (filePath == null) {
				ToastUtil.show(this, "获取图片失败");
				return;
			}
			final ArrayList<String[]> FileList = new ArrayList<String[]>();
			// One file entry of name and full path: /sdcard/DCIM/a.jpg gives {"a.jpg",
			// "/sdcard/DCIM/a.jpg"}.
			FileList.add(new String[] {new File(filePath).getName(), filePath});
			// The shared PostKeyValue is rebuilt, so for the upload it holds only the OPERATION
			// pair and any earlier save pairs are gone.
			PostKeyValue.clear();
			PostKeyValue.add(new String[] {"OPERATION", "mitenia_upload_portrait"});
			// The instance URLs are built from the rsaid and session the previous constructor
			// stored, so the first instance only refreshes them for the second.
			new Mitenia_Url(this);
			final String url_upload_touxiang = new Mitenia_Url(this).url_upload_touxiang;

			loadDialog = new LoadingDialog(this, this);
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						InputStream crt_in = getAssets().open("mitenia.crt");
						// The file list goes under the field name "uploadedfile[]", and the reply
						// is handled under what 2.
						HttpsUtils.HttpsPost2ServerWithCrt(url_upload_touxiang,
								crt_in, handler, PostKeyValue, FileList,
								"uploadedfile[]", null, 2, userinfo.getStringInfo("CEMUNGSESSION"));
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	/**
	 * File path of a picked picture: a file uri carries it, a media uri has it in its DATA column.
	 */
	private String getImagePath(Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		// Only the DATA column is requested, so column 0 is the path. A null or empty cursor
		// leaves null, which the caller reports with a toast.
		Cursor cursor = getContentResolver().query(uri, new String[] {MediaStore.Images.Media.DATA}, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			// Closed whether or not a row was read.
			cursor.close();
		}
		return path;
	}

	private void handler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Read before the switch. JSONObject throws on a null or malformed body, and each
				// case's catch then shows its failure toast.
				String res = msg.getData().getString("data");
				// Closed first, so the dialog goes away for every what value, including unknown
				// ones.
				loadDialog.hide();
				loadDialog.dismiss();
				switch (msg.what) {
					// 保存个人信息
					case 1:
						try {
							JSONObject result = new JSONObject(res);
							// Only state 1 counts as success. Any other number shows 保存失败 and
							// leaves the stored profile as it was.
							if (result.getInt("update_info_state") == 1) {
								for (String[] keyValue : InfoKeyValue) {
									// Each pair is stored under its own key, so {"sex", "2"}
									// becomes the sex preference and showUserInfo shows the new
									// values next time.
									userinfo.setUserInfo(keyValue[0], keyValue[1]);
								}
								ToastUtil.show(Jishi_InfoActivity.this, "保存成功");
							} else {
								ToastUtil.show(Jishi_InfoActivity.this, "保存失败");
							}
						} catch (Exception e) {
							e.printStackTrace();
							ToastUtil.show(Jishi_InfoActivity.this, "保存失败");
						}
						break;
					// 上传头像
					case 2:
						try {
							JSONObject result = new JSONObject(res);
							if (result.getInt("upload_portrait_state") == 1) {
								// The server returns the new relative path. A missing "image" key
								// throws into the catch, so nothing is stored and the failure
								// toast is shown.
								String image = result.getString("image");
								userinfo.setUserInfo("image", image);
								new ImageNetWorkHanlder(Mitenia_Url.ServerOSS_Portrait + image, img_load_jishi_touxiang).Loading();
								ToastUtil.show(Jishi_InfoActivity.this, "上传成功");
							} else {
								ToastUtil.show(Jishi_InfoActivity.this, "上传失败");
							}
						} catch (Exception e) {
							e.printStackTrace();
							ToastUtil.show(Jishi_InfoActivity.this, "上传失败");
						}
						break;

					default:
						break;
				}
			}
		};
	}
}
