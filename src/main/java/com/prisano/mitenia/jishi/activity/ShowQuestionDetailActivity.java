/*
 * Shows one question from the exchange area together with its answers. On create and on each
 * restart, a background thread posts the question id to the exchange-center URL. A main-thread
 * Handler then parses the JSON reply into the asker's avatar, the question text, either an image
 * grid or a video thumbnail, and an answer list fed to WeChatAdapter. The click listeners read
 * fields the Handler writes (asker id, question text, video path, image list), so the share,
 * answer and message actions carry nulls until a reply has been parsed. A stored "ban" entry of
 * "exchange" blocks sharing and answering, and sec holds the video position across pause and
 * resume.
 */
package com.prisano.mitenia.jishi.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.mitenia.R;
import com.mitenia.quateRia.QuateRiaConfig;
import com.mitenia.quateRia.QuateRiaTalk;
import com.mitenia.photo.activity.AnswerGalleryActivity;
import com.prisano.mitenia.activity.BaseActivity;
import com.prisano.mitenia.adapter.WeChatAdapter;
import com.prisano.mitenia.deft.Mitenia_Url;
import com.prisano.mitenia.deft.UserSharePerference;
import com.prisano.mitenia.entity.AnswerUserInfo;
import com.prisano.mitenia.entity.UserImgs;
import com.prisano.mitenia.gridview_net_pic_util.GriviAdapter_Net_Pic;
import com.prisano.mitenia.util.LoadingDialog;
import com.prisano.mitenia.util.ToastUtil;
import com.prisano.mitenia.util.setImageUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import brideno.HttpsUtils;
import brideno.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShowQuestionDetailActivity extends BaseActivity {
	public static final String CacheDir = QuateRiaConfig.CacheDir;
	// 我的账号信息相关
	private UserSharePerference myuserinfo;
	/**
	 * Current user's id from the stored preferences; passed into each AnswerUserInfo beside the
	 * answer author's uid, and to the private chat as MyUserId.
	 */
	private String myuid;

	/**
	 * Asker's uid from question_detail; null until the first reply is parsed, then sent as ask_uid
	 * or AnonymousId by the share, answer and message buttons.
	 */
	private String askuid;
	private LoadingDialog progresDialog;
	/**
	 * Key/value pairs for the POST body; each request thread appends its OPERATION and QT_ID pairs
	 * to this same list.
	 */
	private ArrayList<String[]> PostKeyValue;
	/**
	 * Question id from the launching Intent's "qt_id" extra; the Handler parses a separate local
	 * int of the same name from the reply.
	 */
	private String qt_id;
	/**
	 * Unescaped question text, set when a reply is parsed and forwarded as qt_title to the share
	 * and answer screens.
	 */
	private String qt_title;
	/**
	 * Created on the main thread in handler(), so handleMessage runs on the UI thread and may
	 * touch views directly.
	 */
	private Handler handler;

	private TextView qt_detetails_title; // 标题
	private VideoView playVideo; // 视频播放

	private LinearLayout video_layout;
	private RelativeLayout show_all;

	private ImageView imageView1;
	private ImageView imageView2;
	private Button btn_answer_question;
	private TextView tv_ask_question;

	private ImageView totalkmas;
	private Button btn_fenxiang;
	private String myqt_list;

	/**
	 * 适配器
	 */
	private GriviAdapter_Net_Pic adapter_grid;

	/**
	 * Backs adapter_grid: each map holds one full image URL under "picname_hospital_s". It is
	 * cleared and refilled in place, so the adapter, built once over this list object, sees the
	 * new content.
	 */
	private ArrayList<Map<String, Object>> list_ask = new ArrayList<Map<String, Object>>(); // 问题

	private ImageView img_data_ask_touxiang;
	private ImageView img_answer_detail_black;
	private List<AnswerUserInfo> answerlist = new ArrayList<AnswerUserInfo>();
	private ListView lv_answer_question_item;
	/**
	 * Static, so it is shared by all instances; holds the aw_id strings of answers already
	 * praised, rebuilt from answer_laud on each reply.
	 */
	private static List<String> aw_id_laud = new ArrayList<String>();
	private String videoPath;// 视频路径
	private GridView noScrollgridview_answerquestion;

	public TextView aw_content; // 回答内容
	public TextView aw_date; // 回答时间
	public TextView aw_praiseNum; // 点赞数
	public ImageView img_answer_comment; // 咨询图标
	public Button btn_adopt; // 采纳按钮
	public GridView gridView; // 回答图片
	public ImageView userHead; // 头像
	public ImageView totalkmas2; // 私信
	public LinearLayout layout_praise; // 点赞布局
	/**
	 * Request code for the gallery screen; onActivityResult passes every result straight to super.
	 */
	private int RESULT_CODE_SHOW = 100;
	/**
	 * Prefix for the video file; the last name in qt_fastdfs is appended to it to form videoPath.
	 */
	private String videoUrl = "http://qa-video.example/";// 视频地址的网络路径

	/**
	 * False until the first tap on video_layout starts playback. After that, taps toggle pause and
	 * resume, and onPause/onResume save and restore the position.
	 */
	private boolean isvideoplay = false;
	/**
	 * Last saved playback position in milliseconds, as returned by VideoView.getCurrentPosition;
	 * starts at 0.
	 */
	private int sec = 0;
	/**
	 * True when the stored "ban" list contains "exchange"; the share and answer buttons then show
	 * a toast instead of opening their screens.
	 */
	private boolean banexchange = false;
	/**
	 * Passed to WeChatAdapter; 2 by default, 1 when the screen is opened with from="myqt_list".
	 */
	int mcomfrom = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_answer_question_detail);
		super.onCreate(savedInstanceState);

		myuserinfo = new UserSharePerference(this);
		
		// 刚好这页是交流区的，那就屏蔽掉
		try {
			// The "ban" setting is a ';'-separated list; any entry exactly equal to "exchange"
			// sets banexchange. If reading or splitting throws, the empty catch leaves banexchange
			// false.
			String ban[] = myuserinfo.getStringInfo("ban").split(";");
			if (ban != null && !ban.equals("null") && !ban.equals("")) {
				for(int i=0;i<ban.length;i++){
					if(ban[i].equals("exchange")){
						banexchange=true;
					}
				}
			}
		} catch (Exception e) {
		
		}
		PostKeyValue = new ArrayList<String[]>();
		qt_detetails_title = (TextView) findViewById(R.id.qt_detetails_title);
		playVideo = (VideoView) findViewById(R.id.playvideo); // 播放视频
		video_layout = (LinearLayout) findViewById(R.id.video_layout);
		show_all = (RelativeLayout) findViewById(R.id.show_all);

		imageView1 = (ImageView) findViewById(R.id.imageView1);
		imageView2 = (ImageView) findViewById(R.id.imageView2);
		btn_answer_question = (Button) findViewById(R.id.btn_answer_question);
		tv_ask_question = (TextView) findViewById(R.id.tv_ask_question);
		btn_fenxiang = (Button) findViewById(R.id.btn_fenxiang);
		myuid = myuserinfo.getStringInfo("uid");
		// initView must run before initListener, which attaches listeners to the views found
		// there.
		initView();
		Intent intent = getIntent();
		qt_id = intent.getStringExtra("qt_id");
		myqt_list = intent.getStringExtra("from");

		// Opened from the user's own question list: the title becomes "view question", the answer
		// button becomes "reply", the share button is hidden, and 1 instead of 2 goes to the
		// answer adapter.
		if (myqt_list != null && myqt_list.equals("myqt_list")) {

			qt_detetails_title.setText("查看提问");// 修改标题
			btn_answer_question.setText("我要回复");
			btn_fenxiang.setVisibility(View.INVISIBLE);
			mcomfrom = 1;
		}

		// initListener also builds adapter_grid over list_ask, which the Handler later attaches to
		// the grid.
		initListener();
		/**
		 * 拿到问题详情
		 */
		handler();
	}

	private void initView() {
		img_answer_detail_black = (ImageView) findViewById(R.id.img_answer_detail_black);
		noScrollgridview_answerquestion = (GridView) findViewById(R.id.noScrollgridview_answerquestion);
		lv_answer_question_item = (ListView) findViewById(R.id.lv_answer_question_item);

		img_data_ask_touxiang = (ImageView) findViewById(R.id.img_data_ask_touxiang);
		totalkmas = (ImageView) findViewById(R.id.totalkmas);
	}

	/**
	 * Builds the Handler that turns the server reply into views. It then shows a loading dialog
	 * and starts a thread that posts OPERATION=exchange_question_id and QT_ID to the exchange
	 * center, using the mitenia.crt asset and the stored CEMUNGSESSION value.
	 */
	@SuppressLint("HandlerLeak")
	private void handler() {
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				// Only what==0 carries a reply to parse; any other code skips parsing but still
				// reaches the dialog dismissal after the switch.
				switch (msg.what) {

				case 0:

					String res;
					try {
						// The reply text sits under "data" in the Message bundle. Any JSON, number
						// or field error jumps to the catch, which only logs, and the page is
						// still revealed afterwards.
						res = msg.getData().getString("data");
						JSONObject result = new JSONObject(res);
						// question_id_state 1 means the question exists; any other number shows a
						// toast and closes the screen.
						int question_id_state = Integer.parseInt(result
								.getString("question_id_state"));// 问题是否存在
						if (question_id_state == 1) {

							JSONObject json_obj = result
									.getJSONObject("question_detail");// 问题详情

							// Local int that shadows the qt_id field; it is sent back as a string
							// to WeChatAdapter.
							int qt_id = Integer.parseInt(json_obj
									.getString("qt_id")); // 问题ID
							String qt_content = StringUtils
									.unescapeHtml3(json_obj
											.getString("qt_content"));// 问题内容

							qt_title = qt_content;
							tv_ask_question.setText(qt_content);// 问题内容

							askuid = json_obj.getString("uid");// 问题用户ID

							String qt_type = json_obj.getString("qt_type"); // 问题类型
							String headImg_path = json_obj.getString("image"); // 问题用户头像
							String qt_fastdfs = json_obj.getString("qt_fastdfs");
							int qt_state = json_obj.getInt("qt_state");
							String adopt_aw_id = json_obj
									.getString("adopt_aw_id");
							/**
							 * 如果有头像图片数据，加载
							 */
							if (!headImg_path.equals("null")) {
								// Only the literal string "null" counts as no avatar; any other
								// value is appended to the portrait base URL and loaded into the
								// asker's head image.
								@SuppressWarnings("static-access")
								String touxiang_pic = new StringBuilder()
										.append(Mitenia_Url.ServerOSS_Portrait)
										.append(headImg_path)
										.toString();
								System.out.println("头像=" + touxiang_pic);

								setImageUtil util = new setImageUtil(
										ShowQuestionDetailActivity.this,
										img_data_ask_touxiang, touxiang_pic);
								util.setImg();
							}

							// All three lists are cleared before refilling, so a reload from
							// onRestart does not duplicate images, praised ids or answers.
							list_ask.clear();
							aw_id_laud.clear();
							answerlist.clear();

							// Types "2" and "3" are image questions shown in the grid and type "1"
							// is a video question; any other type gets only the avatar and text.
							if (qt_type.equals("2") || qt_type.equals("3")) {
								noScrollgridview_answerquestion
										.setVisibility(View.VISIBLE);
								/**
								 * 加载问题图片
								 */
								if (!qt_fastdfs.equals("")) {
									// Each ';'-separated name becomes one grid entry. For example,
									// "a.jpg;b.jpg" gives two maps, ServerOSS_Images + "a.jpg" and
									// ServerOSS_Images + "b.jpg".
									String[] a = qt_fastdfs.split(";");
									if (a.length > 0) {
										for (int i = 0; i < a.length; i++) {
											String touxiang_pic = new StringBuilder()
													.append(Mitenia_Url.ServerOSS_Images)
													.append(a[i])
													.toString();
											Map<String, Object> map = new HashMap<String, Object>();

											map.put("picname_hospital_s",
													touxiang_pic);
											list_ask.add(map);
										}
									}
								}

								// Attaching adapter_grid again makes the grid lay itself out from
								// the refilled list_ask.
								noScrollgridview_answerquestion
										.setAdapter(adapter_grid);

								/**
								 * 获取已赞的回答ID，记录在aw_id_laud中
								 */
								String jsonobj_answer = result
										.getString("answer_laud");
								// answer_laud is read as a string first, so an empty value skips
								// the array parse; otherwise each entry's aw_id is recorded as
								// already praised.
								if (!jsonobj_answer.equals("")) {
									JSONArray json_answer_laud = result
											.getJSONArray("answer_laud");
									int json_answer = json_answer_laud.length();
									for (int i = 0; i < json_answer; i++) {
										JSONObject obj_laud = json_answer_laud
												.getJSONObject(i);
										String answer_aw_id = obj_laud
												.getString("aw_id");
										aw_id_laud.add(answer_aw_id);
									}
								}

								String obj_answer = result
										.getString("answer_detail");// 回复问题

								// answer_detail gets the same empty-string guard; when it is
								// empty, no new adapter is set on the answer list.
								if (!obj_answer.equals("")) {

									JSONArray json_obj_answer = result
											.getJSONArray("answer_detail");// 回复问题

									int answer_size = json_obj_answer.length();// 回复问题数组长度
									for (int i = 0; i < answer_size; i++) {
										int is_praised = 0;
										JSONObject obj = json_obj_answer
												.getJSONObject(i);

										int aw_id = Integer.parseInt(obj
												.getString("aw_id")); // 回复问题ID

										// is_praised becomes 1 when this answer's aw_id string
										// matches any recorded id. For example, ids ["7","9"] with
										// aw_id "9" give 1.
										for (int ii = 0; ii < aw_id_laud.size(); ii++) {
											if (aw_id_laud.get(ii).equals(
													obj.getString("aw_id"))) {
												is_praised = 1;
											}
										}

										String aw_content = StringUtils
												.unescapeHtml3(obj
														.getString("aw_content")); // 回复内容

										String aw_fastdfs = obj
												.getString("aw_fastdfs");// 图片数据
										String aw_time = obj
												.getString("aw_time"); // 回复时间
										String aw_u_id = obj.getString("uid"); // 用户ID

										String aw_type = obj
												.getString("aw_type"); // 回复类型

										int aw_laud = 0;
										// An empty aw_laud counts as 0 praises; a non-numeric
										// value throws and ends parsing in the catch.
										if (!obj.getString("aw_laud").equals("")) {
											aw_laud = Integer.parseInt(obj
													.getString("aw_laud"));
										}

										String answer_head_image = obj
												.getString("image"); // 头像图片路径

										String answer_portrait = "";// 头像路径
										// The avatar URL stays empty unless image is non-null, not
										// the text "null" and not empty.
										if (answer_head_image != null
												&& !answer_head_image
														.equals("null")
												&& !answer_head_image
														.equals("")) {

											answer_portrait = new StringBuilder()
													.append(Mitenia_Url.ServerOSS_Portrait)
													.append(answer_head_image)
													.toString();
										}

										List<UserImgs> mylist_answer_pic = new ArrayList<UserImgs>();

										// Types "1", "2" and "4" carry a ';'-separated image list;
										// any other type is built with a title, a data_id and a
										// single ServerOSS_Images2 URL.
										if (aw_type.equals("2")
												|| aw_type.equals("1")
												|| aw_type.equals("4")) {

											if (!aw_fastdfs.equals("")) {
												String[] a = aw_fastdfs
														.split(";");
												if (a.length > 0) {
													for (int j = 0; j < a.length; j++) {
														/**
														 * 1.图片ID
														 * 2.图片名字
														 * 3.ImgUrl地址
														 */
														String touxiang_pic = new StringBuilder()
																.append(Mitenia_Url.ServerOSS_Images)
																.append(a[j])
																.toString();
														// Image ids are 1-based positions in the list. For
														// example, "x;y" yields (1, "x", url of x) and (2,
														// "y", url of y).
														UserImgs map = new UserImgs(
																j + 1, a[j],
																touxiang_pic);
														mylist_answer_pic
																.add(map);
													}
												}
											}
											// 回答的时候显示图片
											final AnswerUserInfo user = new AnswerUserInfo(
													aw_id,
													answer_portrait,
													aw_content,
													aw_time,
													String.valueOf(aw_laud),
													is_praised,
													mylist_answer_pic,
													myuid, aw_u_id, aw_type);
											answerlist.add(user);
										} else {
											// The whole aw_fastdfs value, without splitting, is
											// appended to the second image base URL.
											String images = new StringBuilder()
													.append(Mitenia_Url.ServerOSS_Images2)
													.append(aw_fastdfs)
													.toString();
											// 字段name title里面,回答
											String title = obj
													.getString("title");
											// 值为 data_id
											String data_id = obj
													.getString("data_id");
											// 回答的时候显示图片
											final AnswerUserInfo user = new AnswerUserInfo(
													aw_id,
													answer_portrait,
													aw_content,
													aw_time,
													String.valueOf(aw_laud),
													is_praised,
													mylist_answer_pic,
													myuid, aw_u_id, aw_type,
													title, data_id, images);
											answerlist.add(user);
										}

									}

									// A new stream over the certificate asset goes to
									// WeChatAdapter, together with the session value, origin flag,
									// question id, adopted answer id and question state.
									InputStream crt_in = getAssets().open(
											"mitenia.crt");

									WeChatAdapter mWeChat = new WeChatAdapter(
											ShowQuestionDetailActivity.this,
											myuserinfo
													.getStringInfo("CEMUNGSESSION"),
											mcomfrom, qt_id + "", adopt_aw_id,
											qt_state, crt_in);
									// setData receives answerlist itself, so its order matches the
									// ListView positions used by the item click handler.
									mWeChat.setData(answerlist);

									lv_answer_question_item.setAdapter(mWeChat);
									mWeChat.notifyDataSetChanged();
								}

								// ========================================================================//

							} else if (qt_type.equals("1")) {

								// For a video question, the first name gives the thumbnail and the
								// last gives the video. For example, "t.jpg;v.mp4" loads the image
								// host + "t.jpg" and sets videoPath = videoUrl + "v.mp4"; with one
								// name, both use it.
								if (!qt_fastdfs.equals("")) {
									String[] a = qt_fastdfs.split(";");
									if (a.length > 0) {
										String picpath = "http://qa-image.example/" + a[0]; // 视频缩略图ps.
										setImageUtil util = new setImageUtil(
												ShowQuestionDetailActivity.this,
												imageView1, picpath);
										util.setImg();
										video_layout.setVisibility(View.VISIBLE);
										videoPath = videoUrl + a[(a.length - 1)];

										video_layout.setVisibility(View.VISIBLE);
									}
								}

								// list_ask was just cleared and is not refilled in this branch, so
								// the grid gets an empty image list for a video question.
								noScrollgridview_answerquestion
										.setAdapter(adapter_grid);

								/**
								 * 获取已赞的回答ID，记录在aw_id_laud中
								 */
								String jsonobj_answer = result
										.getString("answer_laud");
								// Praised ids and answers are parsed exactly as in the image
								// branch, including the per-type split of answer content.
								if (!jsonobj_answer.equals("")) {
									JSONArray json_answer_laud = result
											.getJSONArray("answer_laud");
									int json_answer = json_answer_laud.length();
									for (int i = 0; i < json_answer; i++) {
										JSONObject obj_laud = json_answer_laud
												.getJSONObject(i);
										String answer_aw_id = obj_laud
												.getString("aw_id");
										aw_id_laud.add(answer_aw_id);
									}
								}

								String obj_answer = result
										.getString("answer_detail");// 回复问题

								if (!obj_answer.equals("")) {
									JSONArray json_obj_answer = result
											.getJSONArray("answer_detail");// 回复问题

									int answer_size = json_obj_answer.length();// 回复问题数组长度
									for (int i = 0; i < answer_size; i++) {
										int is_praised = 0;

										JSONObject obj = json_obj_answer
												.getJSONObject(i);

										int aw_id = Integer.parseInt(obj
												.getString("aw_id")); // 回复问题ID

										for (int ii = 0; ii < aw_id_laud.size(); ii++) {
											if (aw_id_laud.get(ii).equals(
													obj.getString("aw_id"))) {
												is_praised = 1;
											}
										}

										String aw_content = StringUtils
												.unescapeHtml3(obj
														.getString("aw_content")); // 回复内容

										String aw_fastdfs = obj
												.getString("aw_fastdfs");// 图片数据
										String aw_time = obj
												.getString("aw_time"); // 回复时间
										String aw_u_id = obj.getString("uid"); // 用户ID

										String aw_type = obj
												.getString("aw_type"); // 回复类型

										int aw_laud = 0;
										if (!obj.getString("aw_laud").equals("")) {
											aw_laud = Integer.parseInt(obj
													.getString("aw_laud"));
										}

										String answer_head_image = obj
												.getString("image"); // 头像图片路径

										String answer_portrait = "";// 头像路径
										if (answer_head_image != null
												&& !answer_head_image
														.equals("null")
												&& !answer_head_image
														.equals("")) {

											answer_portrait = new StringBuilder()
													.append(Mitenia_Url.ServerOSS_Portrait)
													.append(answer_head_image)
													.toString();
										}

										List<UserImgs> mylist_answer_pic = new ArrayList<UserImgs>();

										// As in the image branch, answer types "1", "2" and "4"
										// carry images; a type "3" answer is a shared data item.
										if (aw_type.equals("2")
												|| aw_type.equals("1")
												|| aw_type.equals("4")) {

											if (!aw_fastdfs.equals("")) {
												String[] a = aw_fastdfs
														.split(";");

												if (a.length > 0) {
													for (int j = 0; j < a.length; j++) {
														/**
														 * 1.图片ID
														 * 2.图片名字
														 * 3.ImgUrl地址
														 */

														String touxiang_pic = new StringBuilder()
																.append(Mitenia_Url.ServerOSS_Images)
																.append(a[j])
																.toString();

														UserImgs map = new UserImgs(
																j + 1, a[j],
																touxiang_pic);

														mylist_answer_pic
																.add(map);
													}
												}
											}
											// 回答的时候显示图片
											final AnswerUserInfo user = new AnswerUserInfo(
													aw_id,
													answer_portrait,
													aw_content,
													aw_time,
													String.valueOf(aw_laud),
													is_praised,
													mylist_answer_pic,
													myuid, aw_u_id, aw_type);
											answerlist.add(user);
										} else {

											String images = new StringBuilder()
													.append(Mitenia_Url.ServerOSS_Images2)
													.append(aw_fastdfs)
													.toString();
											// 字段name title里面,回答
											String title = obj
													.getString("title");
											// 值为 data_id
											String data_id = obj
													.getString("data_id");
											// 回答的时候显示图片
											final AnswerUserInfo user = new AnswerUserInfo(
													aw_id,
													answer_portrait,
													aw_content,
													aw_time,
													String.valueOf(aw_laud),
													is_praised,
													mylist_answer_pic,
													myuid, aw_u_id, aw_type,
													title, data_id, images);
											answerlist.add(user);
										}

									}

									// The answer adapter is built and filled the same way as in
									// the image branch.
									InputStream crt_in = getAssets().open(
											"mitenia.crt");

									WeChatAdapter mWeChat = new WeChatAdapter(
											ShowQuestionDetailActivity.this,
											myuserinfo
													.getStringInfo("CEMUNGSESSION"),
											mcomfrom, qt_id + "", adopt_aw_id,
											qt_state, crt_in);
									mWeChat.setData(answerlist);

									lv_answer_question_item.setAdapter(mWeChat);
									mWeChat.notifyDataSetChanged();
								}

							}

						} else {
							// 问题不存在
							ToastUtil.show(ShowQuestionDetailActivity.this,
									"问题不存在");

							// Finishing here still lets the code after the switch reveal the
							// layout and dismiss the dialog.
							ShowQuestionDetailActivity.this.finish();

						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					break;

				default:
					break;
				}

				// This runs for every message, success or failure, so the content area is shown
				// and the loading dialog closed even after a parse error.
				show_all.setVisibility(View.VISIBLE);
				progresDialog.hide();
				progresDialog.dismiss();
			}
		};

		// ====================================================================

		progresDialog = new LoadingDialog(this, this);

		// The network call runs off the main thread; HttpsUtils is handed the handler, whose case
		// 0 expects the reply string under "data".
		new Thread() {
			public void run() {
				String OPERATION[] = { "OPERATION", "exchange_question_id" };
				String QT_ID[] = { "QT_ID", qt_id };

				// PostKeyValue is shared and not cleared here, so these pairs are appended after
				// any already in it.
				PostKeyValue.add(OPERATION);
				PostKeyValue.add(QT_ID);

				try {
					// An IOException while opening the certificate asset is only logged.
					InputStream crt_in = getAssets().open("mitenia.crt");
					HttpsUtils.HttpsPost2ServerWithCrt(
							Mitenia_Url.url_exchange_center, crt_in, handler,
							PostKeyValue, null, null, null, 0, myuserinfo
									.getStringInfo("CEMUNGSESSION"));
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		}.start();

	}

	/**
	 * Wires the buttons, the image grid, the video area and the answer list. It also creates
	 * adapter_grid over list_ask, so it must run before any reply is parsed.
	 */
	private void initListener() {
		btn_fenxiang.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// When banned, a toast replaces the share screen. qt_title and askuid are still
				// null if no reply has been parsed yet.
				if (banexchange == false) {

					Intent intent = new Intent(ShowQuestionDetailActivity.this,
							FenXiang_Activity.class);

					intent.putExtra("qt_id", qt_id);
					intent.putExtra("qt_title", qt_title);
					intent.putExtra("ask_uid", askuid);
					startActivity(intent);
				} else {

					ToastUtil.show(ShowQuestionDetailActivity.this,
							"你的分享功能已被禁止");
				}

			}
		});

		// Opens an anonymous private chat with the asker, passing askuid as AnonymousId and the
		// current uid as MyUserId.
		totalkmas.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// 进入私信
				Intent intent = new Intent(ShowQuestionDetailActivity.this,
						QuateRiaTalk.class);
				intent.putExtra("AnonymousId", askuid);
				intent.putExtra("MyUserId", myuid);
				intent.putExtra("QuateRiaEmbed", "yes");
				intent.putExtra("AnonymousTalk", "yes");
				startActivity(intent);
			}
		});

		// Uses the same ban check as sharing, but opens the answer screen with the same three
		// extras.
		btn_answer_question.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (banexchange == false) {
					Intent intent_answer = new Intent(
							ShowQuestionDetailActivity.this,
							AnswerQuestionActivity.class);
					intent_answer.putExtra("qt_id", qt_id);
					intent_answer.putExtra("qt_title", qt_title);
					intent_answer.putExtra("ask_uid", askuid);

					startActivity(intent_answer);
				} else {
					ToastUtil.show(ShowQuestionDetailActivity.this,
							"你的回答功能已被禁止");
				}
			}
		});

		img_answer_detail_black.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				ShowQuestionDetailActivity.this.finish();
			}
		});

		// Looks up the grid that initView already found, then gives it a transparent selector so
		// taps show no highlight.
		noScrollgridview_answerquestion = (GridView) findViewById(R.id.noScrollgridview_answerquestion);
		noScrollgridview_answerquestion.setSelector(new ColorDrawable(
				Color.TRANSPARENT));

		adapter_grid = new GriviAdapter_Net_Pic(this, list_ask);

		// 监听GridView点击事件
		noScrollgridview_answerquestion
				.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int postion, long arg3) {

						Intent intent = new Intent(
								ShowQuestionDetailActivity.this,
								AnswerGalleryActivity.class);
						intent.putExtra("position", "" + postion);
						// The tapped position goes as a string, and list_ask is passed whole, each
						// map holding one image URL under "picname_hospital_s".
						intent.putExtra("imglist", list_ask);

						startActivityForResult(intent, RESULT_CODE_SHOW);

					}
				});

		// 播放视频的按钮
		video_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// The first tap hides the two overlay images, loads videoPath and starts playback.
				// Later taps toggle between pause, which saves the position in sec, and resume,
				// which seeks back to sec.
				if (isvideoplay == false) {
					imageView1.setVisibility(View.GONE);
					imageView2.setVisibility(View.GONE);

					playVideo.setVideoPath(videoPath);
					playVideo
							.getHolder()
							.setFixedSize(playVideo.getWidth(),
									playVideo.getHeight());// 设置播放清晰度
					playVideo.setMediaController(new MediaController(
							ShowQuestionDetailActivity.this)); // 显示播放控制面板
					System.out.println(sec);
					System.out.println("1");
					playVideo.start(); // 开始视频
					isvideoplay = true;
				} else {
					System.out.println("2");
					if (playVideo.isPlaying() == false) {
						System.out.println("2.1");
						playVideo.seekTo(sec);
						System.out.println(sec);
						playVideo.start();
					} else {
						System.out.println("2.2");
						sec = playVideo.getCurrentPosition();
						System.out.println(sec);
						playVideo.pause();
					}

				}

			}
		});

		// 单击该item观看视频用途
		lv_answer_question_item.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 indexes answerlist directly, the same list given to the adapter; only type
				// "3" answers open a data page.
				String type = answerlist.get(arg2).getAw_type();
				if (type.equals("3")) {

					System.out.println(Integer.parseInt(answerlist.get(arg2)
							.getData_id()));
					Intent intent = new Intent(ShowQuestionDetailActivity.this,
							Video_Data_ShowActivity.class);
					// data_id is parsed as an int and, with the stored rsaid and session values,
					// turned into the page URL by Mitenia_Url.
					intent.putExtra(
							"url",
							new Mitenia_Url(ShowQuestionDetailActivity.this)
									.getUrl_show_data(Integer
											.parseInt(answerlist.get(arg2)
													.getData_id()), myuserinfo
											.getStringInfo("rsaid"),
											myuserinfo.getStringInfo("CEMUNGSESSION")));
					startActivity(intent);
				}

			}
		});

	}

	/**
	 * Passes every result straight to super; nothing returned from the gallery is read here.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Starts another fetch with a new LoadingDialog. Its reply goes through the same handler,
	 * which clears and refills the lists.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		/**
		 * 从图片画廊界面返回时，会执行onRestart方法
		 */

		progresDialog = new LoadingDialog(this, this);

		new Thread() {
			public void run() {
				String OPERATION[] = { "OPERATION", "exchange_question_id" };
				String QT_ID[] = { "QT_ID", qt_id };

				PostKeyValue.add(OPERATION);
				PostKeyValue.add(QT_ID);
				try {
					InputStream crt_in = getAssets().open("mitenia.crt");
					HttpsUtils.HttpsPost2ServerWithCrt(
							Mitenia_Url.url_exchange_center, crt_in, handler,
							PostKeyValue, null, null, null, 0, myuserinfo
									.getStringInfo("CEMUNGSESSION"));
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		}.start();
	}

	/**
	 * Stops the VideoView before finishing so playback ends with the screen, then still calls
	 * super.onBackPressed().
	 */
	@Override
	public void onBackPressed() {
		playVideo.pause();
		playVideo.stopPlayback(); // 停止视频播放
		playVideo.destroyDrawingCache(); // 释放资源
		finish();

		super.onBackPressed();
	}

	/**
	 * Saves the position only once playback has started; before the first tap, the VideoView has
	 * no path set.
	 */
	@Override
	protected void onPause() {
		if (isvideoplay == true) {
			System.out.println("3");

			playVideo.pause();
			sec = playVideo.getCurrentPosition();
			System.out.println(sec);
		}

		super.onPause();
	}

	/**
	 * On return, the video stays paused at the saved position; the next tap on the video area
	 * resumes from sec.
	 */
	@Override
	protected void onResume() {
		if (isvideoplay == true) {
			System.out.println("4");

			playVideo.pause();
			playVideo.seekTo(sec);
			System.out.println(sec);

		}

		super.onResume();
	}

}
