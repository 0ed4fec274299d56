/*
 * Lets a user write a text answer to a question, attach up to eight images from the album or
 * camera, and post both to the server over HTTPS. The grid shows dataList, which holds the
 * selected paths and ends with a "camera_default" add tile while fewer than eight are chosen. Each
 * change to the selection posts mRunnable, which deletes the previous compressed copies and starts
 * a worker that recompresses every selected image into dataPhotoUrl in the same order. The
 * volatile isbitmapphoto flag blocks grid taps, submit, back and the close button while that
 * worker runs. Submit uploads the compressed copies, and the server reply comes back on handler,
 * which clears state and finishes on success.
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
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.album.Album_ImageList;
import com.album.Album_image_selector;
import com.album.adapter_utils2.GridImageAdapter;
import com.mitenia.R;
import com.mitenia.quateRia.QuateRiaConfig;
import com.mitenia.photo.util.Bimp;
import com.mitenia.photo.util.PublicWay;
import com.mitenia.photo.util.Res;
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

import brideno.FileUtils;
import brideno.HttpsUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于进行问题追答
 */
public class AnswerQuestionActivity extends BaseActivity {

    public static String PHOTO_FOLDER = Environment
            .getExternalStorageDirectory() + "/Photo_LJ/";
    /**
     * Grid content: the selected image paths in order, followed by the "camera_default" add tile
     * while fewer than eight images are chosen. init2 hands this same list to the adapter, so it
     * is always refilled in place with clear and addAll and never reassigned.
     */
    private ArrayList<String> dataList = new ArrayList<String>();
    /**
     * Paths of the compressed copies written by bitmapPhoto, one per selected image and in the
     * same order as dataList without its add tile. The upload and the delete dialog both index it
     * by grid position.
     */
    private ArrayList<String> dataPhotoUrl = new ArrayList<String>();
    public static final int SELECT_PIC_BY_TACK_PHOTO = 1;
    private Context mContext;
    private Button btn_answer_submit;
    private PopupWindow pop = null;
    private LinearLayout ll_popup;
    /**
     * Pairs of file name and full path for the upload, rebuilt from dataPhotoUrl on each submit.
     */
    private ArrayList<String[]> FileList = new ArrayList<String[]>();
    /**
     * Form fields as name/value pairs, rebuilt on each submit click.
     */
    private ArrayList<String[]> PostKeyValue = new ArrayList<String[]>();
    private LoadingDialog progresDialog;
    private Bitmap photo;
    private Handler handler;
    private String qt_id, qt_title, ask_uid;
    private TextView tv_qt_title;
    private EditText et_myanswer;
    private GridView gridView;
    /**
     * Scratch listing filled by getFileDir. Callers copy it straight into firstPaths or
     * secondPaths because the next call clears it.
     */
    private ArrayList<String> paths = new ArrayList<String>();
    // 存放拍照前缓存路径的集合
    private ArrayList<String> firstPaths = new ArrayList<String>();
    // 存放拍照后缓存路径的集合
    private ArrayList<String> secondPaths = new ArrayList<String>();
    private UserSharePerference userinfo;
    private GridImageAdapter gridImageAdapter;
    private ImageView img_answer_myquestion_black;
    private ProgressBar bitmapprogressBar;
    public static Bitmap bimap;
    private String fileName;
    /**
     * True while the compression worker runs. It is volatile because the worker thread clears it
     * and the UI thread reads it in every click guard.
     */
    private volatile boolean isbitmapphoto = false;
    /**
     * Directory listed before and after a camera shot is saved; the entry that appears in between
     * is taken as the new photo.
     */
    private String rootPath = Environment
            .getExternalStorageDirectory().getPath() + "/QuateriaCache" + "/ImageCache";
    /**
     * Set by mRunnable, and submit attaches files only when it is true. It becomes true as soon as
     * the worker is started, so it is the isbitmapphoto guard that keeps submit from reading a
     * half-filled dataPhotoUrl.
     */
    boolean ifFinish = false;
    // 为保证顺序 使用Handler处理
    private Handler pHandler = new Handler();

    @SuppressLint("HandlerLeak")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_answermy_question);

        Intent intent = getIntent();
        gridView = (GridView) findViewById(R.id.myGrid);

        bitmapprogressBar = (ProgressBar) findViewById(R.id.bitmapprogressBar);
        bitmapprogressBar.setMax(100);

        // These extras must be read before initView, which puts qt_title on screen; qt_id and
        // ask_uid are sent with the answer.
        qt_id = intent.getStringExtra("qt_id");
        qt_title = intent.getStringExtra("qt_title");
        ask_uid = intent.getStringExtra("ask_uid");

        // Start with only the add tile so an empty selection still offers the picker.
        dataList.add("camera_default");

        // Gives the album selector this activity's mHandler, whose what == 0 branch takes the
        // chosen paths.
        Album_image_selector.setmHandler(mHandler);
        // Order matters: initView finds the close button, Init finds the answer field and submit
        // button, init2 binds the adapter, and initListener attaches listeners to all of these.
        initView();
        Init();
        init2();
        initListener();

        //获取服务器返回的数据
        handler = new Handler() {
            // Runs on the UI thread with the server reply under key "data". The loading dialog is
            // closed first so it goes away even for an empty reply.
            public void handleMessage(Message Msg) {
                String res = Msg.getData().getString("data");
                System.out.println("#### askquestion= ###" + res);
                progresDialog.hide();
                progresDialog.dismiss();
                if (res != null && !res.equals("")) {
                    try {
                        // Only what == 1 is handled, the same value passed together with this
                        // handler to the upload call.
                        switch (Msg.what) {
                            case 1:
                                JSONObject obj = new JSONObject(res);
                                // 1 means the answer was stored and 2 means it was rejected; any
                                // other value is ignored. A missing key or bad JSON lands in the
                                // catch with nothing shown.
                                int arraignment_state = obj.getInt("question_answer_state");

                                switch (arraignment_state) {
                                    case 1:
                                        ToastUtil.show(AnswerQuestionActivity.this, "回答上传成功");
                                        // Reset the grid to just the add tile and delete the
                                        // compressed copies before leaving.
                                        dataList.clear();
                                        dataList.add("camera_default");
                                        deletePhoto();
                                        dataPhotoUrl.clear();
                                        et_myanswer.setText(null);
                                        finish();
                                        break;

                                    case 2://发布未成功
                                        ToastUtil.show(AnswerQuestionActivity.this, "回答上传失败");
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

    private void initView() {
        userinfo = new UserSharePerference(AnswerQuestionActivity.this);
        Res.init(AnswerQuestionActivity.this);
        bimap = BitmapFactory.decodeResource(getResources(),
                R.drawable.icon_addpic_unfocused);
        // Recorded here so onBackPressed can finish this activity along with the others in the
        // list.
        PublicWay.activityList.add(AnswerQuestionActivity.this);

        img_answer_myquestion_black = (ImageView) findViewById(R.id.img_answer_myquestion_black);
        //问题的标题
        tv_qt_title = (TextView) findViewById(R.id.tv_qt_title);
        tv_qt_title.setText(qt_title);
    }

    /**
     * 初始化选择图片的弹出窗口
     */
    public void Init() {

        // Builds a full-screen popup with camera, album and cancel buttons; tapping the
        // surrounding parent area also closes it. It is shown only from the grid's add tile.
        pop = new PopupWindow(AnswerQuestionActivity.this);

        View view = getLayoutInflater().inflate(R.layout.item_popupwindows,
                null);

        ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);

        pop.setWidth(LayoutParams.MATCH_PARENT);
        pop.setHeight(LayoutParams.MATCH_PARENT);
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setContentView(view);

        LinearLayout parent = (LinearLayout) view.findViewById(R.id.parent);
        Button bt1 = (Button) view
                .findViewById(R.id.item_popupwindows_camera);
        Button bt2 = (Button) view
                .findViewById(R.id.item_popupwindows_Photo);
        Button bt3 = (Button) view
                .findViewById(R.id.item_popupwindows_cancel);
        // 让创建的Popup处于dimiss状态
        parent.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
        bt1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pop.dismiss();
                ll_popup.clearAnimation();
                takePhoto();
            }
        });
        bt2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pop.dismiss();
                ll_popup.clearAnimation();
                // The album screen gets the current selection without the add tile, and request
                // code 0 routes its result to onActivityResult.
                Intent intent = new Intent(AnswerQuestionActivity.this,
                        Album_ImageList.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("dataList",
                        getIntentArrayList(dataList));
                intent.putExtras(bundle);
                intent.putExtra("wherePut", "AnswerQuestionActivity");
                startActivityForResult(intent, 0);
            }
        });
        bt3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });

        et_myanswer = (EditText) findViewById(R.id.et_myanswer);
        btn_answer_submit = (Button) findViewById(R.id.btn_answer_submit);
    }

    /**
     * 针对点击gridsView进行改变
     *
     * @param index
     */
    protected void dialog(final int index) {

        // Confirming removes the image at the tapped grid position from both dataPhotoUrl and
        // dataList, so the two stay aligned.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("确认删除吗？");
        builder.setTitle("提示");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // index is the grid position. The file deleted here is the compressed copy at the
                // same position in dataPhotoUrl, which loses that entry too.
                File deleteic = new File(dataPhotoUrl.remove(index));
                if (deleteic.exists()) {
                    deleteic.delete();
                }
                dataList.remove(index);
                // 由于增加了camera_default 所以必须进行筛选
                ArrayList<String> tDataList = getIntentArrayList(dataList);
                tDataList.add("camera_default");

                dataList.clear();
                dataList.addAll(tDataList);
                gridImageAdapter.notifyDataSetChanged();
                dialog.dismiss();
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });

        builder.create().show();

    }

    /**
     * 过滤掉camera_default占位项
     *
     * @param dataList
     */
    private ArrayList<String> getIntentArrayList(ArrayList<String> dataList) {
        // 进行数据初始化
        ArrayList<String> tDataList = new ArrayList<String>();
        // 循环过滤 camera_default
        for (String URL : dataList) {
            // 判断图片路径是否带有camera_default
            if (!URL.contains("default")) {
                // The test is a substring match, so any path containing "default" anywhere is
                // dropped along with the add tile itself. Example: [x.jpg, camera_default] gives
                // [x.jpg].
                tDataList.add(URL);
                System.out.println(tDataList);
            }
        }
        // Always a new list; the list passed in is left unchanged.
        return tDataList;
    }

    /**
     * 初始化布局2
     */
    private void init2() {
        // The adapter is built on dataList itself, so later in-place edits show after
        // notifyDataSetChanged.
        gridImageAdapter = new GridImageAdapter(this, dataList);
        gridView.setAdapter(gridImageAdapter);
        gridImageAdapter.notifyDataSetChanged();
    }

    /**
     * gridView 点击事件
     */
    @SuppressWarnings("deprecation")
    private void initListener() {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> view, View v,
                                    int position, long id) {
                // While compression runs, a tap only shows a wait message, because removing an
                // entry would shift dataPhotoUrl while the worker is still appending to it.
                if (!isbitmapphoto) {
                    // Only the last cell can be the add tile, and only when it holds the
                    // placeholder. A full grid of eight images has no add tile, so every tap there
                    // asks to delete.
                    if (position == dataList.size() - 1 && "camera_default".equals(dataList.get(position))) {
                        // 点击按钮 进入拍照和相册选择界面
                        pop.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                    } else {
                        dialog(position);
                    }
                } else {
                    ToastUtil.show(AnswerQuestionActivity.this,
                            "请等待图片压缩完成后再操作");
                }

            }
        });

        img_answer_myquestion_black.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Closing with this button discards the compressed copies but, unlike back, does
                // not finish the other activities in PublicWay.activityList.
                if (!isbitmapphoto) {
                    deletePhoto();
                    finish();
                } else {
                    ToastUtil.show(AnswerQuestionActivity.this,
                            "请等待图片压缩完成后再操作");
                }
            }
        });

        btn_answer_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (!isbitmapphoto) {
                    // The field list is rebuilt before the empty check, so an empty answer leaves
                    // it filled but sends nothing.
                    String myanswer = et_myanswer.getText().toString().trim();
                    PostKeyValue.clear();
                    String[] OPERATION = new String[]{"OPERATION",
                            "mitenia_question_answer"};
                    String[] QT_CONTENT = new String[]{"AW_CONTENT", myanswer};
                    String[] QT_CID = new String[]{"QT_ID", qt_id};
                    String[] QT_TYPE = new String[]{"AW_TYPE", "2"};
                    String[] ASK_UID = new String[]{"ASK_UID", ask_uid};

                    PostKeyValue.add(OPERATION);
                    PostKeyValue.add(QT_CONTENT);
                    PostKeyValue.add(QT_CID);
                    PostKeyValue.add(QT_TYPE);
                    PostKeyValue.add(ASK_UID);

                    if (myanswer.length() <= 0) {
                        ToastUtil.show(AnswerQuestionActivity.this,
                                "请输入您回答的信息");
                    } else {
                        // 数值过滤
                        ArrayList<String> tDataList = getIntentArrayList(dataList);
                        progresDialog = new LoadingDialog(AnswerQuestionActivity.this,
                                AnswerQuestionActivity.this);
                        FileList.clear();
                        // Files are attached only after mRunnable has run at least once. Each name
                        // is the part after the last slash; for example, /x/y/123.jpg gives the
                        // name 123.jpg with the full path beside it.
                        if (ifFinish) {
                            for (int i = 0; i < tDataList.size(); i++) {
                                // dataPhotoUrl is read by the index of the filtered selection,
                                // which relies on bitmapPhoto having filled it in the same order.
                                String imageFullPath = dataPhotoUrl.get(i);
                                // 获取文件信息
                                String fileName = imageFullPath.substring(imageFullPath.lastIndexOf("/") + 1, imageFullPath.length());
                                // 打印测试信息
                                System.out.println(" ....fileName ..." + fileName
                                        + "----pathUrl---" + imageFullPath);
                                String[] fs = {fileName, imageFullPath.trim()};
                                FileList.add(fs);
                            }
                        }

                        // The HTTPS post runs off the UI thread, using the certificate from
                        // assets/mitenia.crt and the session value from user preferences; the
                        // reply comes back through handler.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    InputStream crt_in;
                                    crt_in = getAssets().open("mitenia.crt");
                                    HttpsUtils.HttpsPost2ServerWithCrt(
                                            QuateRiaConfig.url_exchange_center,
                                            crt_in,
                                            handler,
                                            PostKeyValue,
                                            FileList,
                                            "uploadedfile[]",
                                            null,
                                            1,
                                            userinfo.getStringInfo("CEMUNGSESSION"));
                                } catch (IOException e) {
                                    // If the certificate cannot be opened, nothing is sent and
                                    // this code never calls handler.
                                    e.printStackTrace();
                                }

                            }
                        }).start();

                    }
                } else {
                    ToastUtil.show(AnswerQuestionActivity.this,
                            "请等待图片压缩完成后再操作");
                }
            }
        });
    }

    /**
     * 删除所有压缩后的图片
     */
    private void deletePhoto() {
        // Deletes each compressed copy from disk, skipping entries containing "default", and then
        // empties the list. The selected source images in dataList are not touched.
        ArrayList<String> dbPhoto = getIntentArrayList(dataPhotoUrl);
        for (int d = 0; d < dbPhoto.size(); d++) {
            String bPhotoFullPath = dbPhoto.get(d);
            File deletefile = new File(bPhotoFullPath);
            deletefile.delete();
        }
        dataPhotoUrl.clear();
    }

    /**
     * 图片压缩 并且实现进度条功能
     */
    private void bitmapPhoto() {
        // The bar is shown at 0 through mHandler. isbitmapphoto is then set before the thread
        // starts, so the guards are active from the moment this method returns.
        bitmapprogressBar.setVisibility(View.VISIBLE);
        // 使用Handler机制
        Message msg = new Message();
        msg.what = 2;
        msg.obj = 0;
        mHandler.sendMessage(msg);

        isbitmapphoto = true;
        new Thread() {
            public void run() {

                isbitmapphoto = true;

                // The worker reads dataList without the add tile and appends one compressed path
                // per image, keeping dataPhotoUrl in the same order.
                ArrayList<String> tDataList = getIntentArrayList(dataList);

                for (int i = 0; i < tDataList.size(); i++) {
                    if (i > 0) {
                        Message msg = new Message();
                        msg.what = 2;
                        // The progress sent before image i is (i - 1) out of the total, scaled to
                        // 100. Example: four images send 0, 25 and 50 before images 1, 2 and 3,
                        // and the final 100 follows the loop.
                        msg.obj = (i - 1) * 100 / tDataList.size();
                        mHandler.sendMessage(msg);
                    }

                    String imageFullPath;
                    imageFullPath = tDataList.get(i);
                    // The path returned by BitMapHelper for this image is what gets stored and
                    // later uploaded.
                    String bc = BitMapHelper.compressBitmap(mContext,
                            imageFullPath, 800, 480, false);
                    dataPhotoUrl.add(bc);
                }

                Message msg = new Message();
                msg.what = 2;
                msg.obj = 100;
                mHandler.sendMessage(msg);

                isbitmapphoto = false;

            }
        }.start();
    }

    // 接收相册选择结果和压缩进度
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressLint("SdCardPath")
        @Override
        public void handleMessage(Message msg) {
            // what == 0 carries the album selection as a list of paths; what == 2 carries a
            // progress value from 0 to 100 from bitmapPhoto.
            super.handleMessage(msg);
            // 拿到传递数据
            if (msg.what == 0) {
                ArrayList<String> tDataList = (ArrayList<String>) msg.obj;
                System.out.println("123");
                if (tDataList != null) {
                    Log.e("handleMessage", "running");
                    Log.e("tDataList.size()", ""+tDataList.size());
                    // The placeholder is added back only below eight images. Example: seven picks
                    // give eight cells with the add tile last; eight picks give eight cells and no
                    // add tile.
                    if (tDataList.size() < 8) {
                        tDataList.add("camera_default");
                    }
                    dataList.clear();
                    dataList.addAll(tDataList);

                    // Compression is posted rather than run here, so it starts after this message
                    // and the adapter refresh below have been handled.
                    pHandler.post(mRunnable);
                    gridImageAdapter.notifyDataSetChanged();

                }

            } else if (msg.what == 2) {
                bitmapprogressBar.setProgress((Integer) msg.obj);

                // Only the 100 sent after the last image hides the bar.
                if ((Integer) msg.obj == 100) {
                    bitmapprogressBar.setVisibility(View.INVISIBLE);
                }
            }

        }
    };

    private Runnable mRunnable = new Runnable() {

        @Override
        public void run() {

            // If a worker is still running, this pass is skipped, so dataPhotoUrl is not deleted
            // from and appended to at the same time.
            if (isbitmapphoto) {
                return;
            }
            ifFinish = false;

            // Old copies are deleted first because each pass recompresses the whole selection from
            // the start.
            deletePhoto();

            bitmapPhoto();

            // bitmapPhoto only starts the worker, so this line runs right away and not when
            // compression ends.
            ifFinish = true;
        }
    };

    /**
     * Camera result path shared by the steps of onActivityResult.
     */
    String path;

    @SuppressLint("HandlerLeak")
    public String getString(String s) {
        String path = null;
        if (s == null) {
            path = "";
        } else {
            for (int i = s.length() - 1; i > 0; i--) {
                s.charAt(i);
            }
        }
        return path;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    // 拍照输出图片的地址
    Uri uripath;

    private void takePhoto() {
        Intent intent;
        photo = null;
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            // With external storage mounted, the camera is told to write the full image to
            // uripath, and onActivityResult reads it back from there under request code 1.
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            uripath = FileUtils
                    .getOutputMediaFile(2);
            // 这里小小说明一下：获得拍照后原图的方法：写下如下代码,字段要照着写
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uripath);
            startActivityForResult(intent, SELECT_PIC_BY_TACK_PHOTO);
        } else {
            // Duration 1 is Toast.LENGTH_LONG.
            Toast.makeText(AnswerQuestionActivity.this, "请检查手机是否有SD卡", 1)
                    .show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 0 is the album screen. It does the same as mHandler's what == 0 branch and also
        // rebinds the adapter.
        if (requestCode == 0 && resultCode == RESULT_OK) {

            ArrayList<String> tDataList = (ArrayList<String>) data.getExtras()
                    .getSerializable("dataList");
            if (tDataList != null) {
                if (tDataList.size() < 8) {
                    tDataList.add("camera_default");
                }
                dataList.clear();
                dataList.addAll(tDataList);

                pHandler.post(mRunnable);

                gridView.setAdapter(gridImageAdapter);
                gridImageAdapter.notifyDataSetChanged();
            }

        }
        // Request 1 is the camera. The new file is found by listing rootPath before and after the
        // photo is saved and taking the entry that appeared in between.
        if (requestCode == SELECT_PIC_BY_TACK_PHOTO && resultCode == RESULT_OK) {

            path = null;
            if (uripath != null) {
                path = uripath.getPath();
                if (path != null) {
                    // 方式一：存放文件路径的方法，用于与拍照后缓存的路径进行比较
                    getFileDir(rootPath);
                    firstPaths.addAll(paths);

                    // 压缩
                    Bitmap bm = BitMapHelper.compressBitmap(path, 800, 800);

                    String filename = System.currentTimeMillis() + ".jpg";
                    String fPaht = com.mitenia.brideno.QuateRiaConfig.CacheImageDir + filename;
                    File fdcache = new File(fPaht);

                    FileOutputStream fos;
                    try {
                        fos = new FileOutputStream(fdcache);
                        bm.compress(Bitmap.CompressFormat.JPEG, 80, fos);
                        fos.close();
                    } catch (Exception e) {

                    }
                    FileUtils.Flush_FileName_URI2DataBase(AnswerQuestionActivity.this, fdcache);

                    getFileDir(rootPath);
                    secondPaths.addAll(paths);

                }
            }
            // With no file path, the small bitmap in the extras under "data" is saved by
            // SavePicInLocal, which takes both listings itself.
            if (path == null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    photo = (Bitmap) bundle.get("data");
                    SavePicInLocal(photo);
                } else {
                    Toast.makeText(AnswerQuestionActivity.this, "未拍摄照片", 1)
                            .show();
                }
            }

            // 对比拍照前后的集合进行比较，得到需要处理的URL
            path = null;
            // Every entry already in firstPaths is removed from secondPaths; the break after each
            // removal stops the inner loop from running on over the shortened list. Example:
            // before [a, b] and after [a, b, c] leaves [c], so c becomes the new path.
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
            // Only the first new entry is used. With none, a no-photo message is shown and the
            // selection keeps its old images.
            if (secondPaths.size() >= 1) {
                path = secondPaths.get(0);
            } else {
                Toast.makeText(AnswerQuestionActivity.this, "未拍摄照片", 1)
                        .show();
            }
            // The new path goes after the existing images, and the add tile is put back only below
            // eight.
            ArrayList<String> tDataList = getIntentArrayList(dataList);
            if (path != null) {
                tDataList.add(path);
            }

            dataList.clear();
            dataList.addAll(tDataList);
            System.out.println(dataList);

            if (dataList.size() < 8) {
                dataList.add("camera_default");
            }

            // Snapshots are cleared so the next shot compares fresh listings.
            firstPaths.clear();
            secondPaths.clear();

            pHandler.post(mRunnable);

            gridView.setAdapter(gridImageAdapter);
            gridImageAdapter.notifyDataSetChanged();
        }
        return;

    }

    /**
     * 保存照片到相册中
     *
     * @param bitmap
     */
    private void SavePicInLocal(Bitmap bitmap) {
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        ByteArrayOutputStream baos = null;
        try {
            // 方式一：存放文件路径的方法，用于与拍照后缓存的路径进行比较
            getFileDir(rootPath);
            firstPaths.addAll(paths);

            baos = new ByteArrayOutputStream();
            // Encoded fully in memory at quality 100 before the file is opened.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            byte[] byteArray = baos.toByteArray();

            String saveDir = com.mitenia.brideno.QuateRiaConfig.CacheImageDir;
            File dir = new File(saveDir);
            // mkdir creates only the last directory level.
            if (!dir.exists())
                dir.mkdir();

            fileName = saveDir + "/" + System.currentTimeMillis() + ".jpg";
            File file = new File(fileName);

            // A millisecond name can repeat, so an existing file of that name is removed and
            // created anew.
            if (file.exists()) {
                file.delete();
            }
            if (!file.exists()) {
                file.createNewFile();
                Log.e("PicDir", file.getPath());
            }
            fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos);
            bos.write(byteArray);

            progresDialog = new LoadingDialog(AnswerQuestionActivity.this, AnswerQuestionActivity.this);

            ContentValues localContentValues = new ContentValues();
            // Registers the saved file by its path in the media store's external images table so
            // it appears among the device's images.
            localContentValues.put(MediaStore.Images.Media.DATA, file.toString());
            localContentValues.put(MediaStore.Images.ImageColumns.DESCRIPTION, "save image ---");
            localContentValues.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
            ContentResolver localContentResolver = getContentResolver();
            Uri localUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            localContentResolver.insert(localUri, localContentValues);

            progresDialog.hide();
            progresDialog.dismiss();

            // 方式二：存放文件路径的方法，用于与拍照后缓存的路径进行比较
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
            // bos is closed before fos so its buffered bytes reach the file; closing fos again
            // afterwards has no further effect.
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
     * 获取文件路径的方法
     *
     * @param filePath
     */
    public void getFileDir(String filePath) {
        try {
            // Replaces paths with the direct children of filePath. When the directory is missing
            // or is not a directory, listFiles gives null and paths stays empty.
            paths.clear();
            File f = new File(filePath);
            File[] files = f.listFiles();
            if (files != null) {
                int count = files.length;//文件个数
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
     * 返回回调
     */
    @Override
    public void onBackPressed() {
        // Only outside compression: this finishes every activity in PublicWay.activityList, this
        // one included, clears Bimp.tempSelectBitmap and deletes the compressed copies.
        if (!isbitmapphoto) {
            super.onBackPressed();
            Bimp.tempSelectBitmap.clear();
            for (int i = 0; i < PublicWay.activityList.size(); i++) {
                PublicWay.activityList.get(i).finish();
            }
            deletePhoto();

        } else {
            ToastUtil.show(AnswerQuestionActivity.this,
                    "请等待图片压缩完成后再操作");
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The adapter is rebound each time the screen returns, so the grid shows dataList as it
        // currently stands.
        gridView.setAdapter(gridImageAdapter);
        gridImageAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        // 移除尚未执行的压缩任务
        pHandler.removeCallbacks(mRunnable);
        // A worker thread that has already started is not stopped here.
        super.onDestroy();
    }

}
