/*
 * Builds the signed-in home screen, which shows a loading image until a background chat service is
 * ready. onCreate rebuilds the current user from stored preferences and reads cached friends,
 * groups, system-message counters and chat lists from local XML stores. It then starts and binds
 * two services, and each has a timer that polls until its binder appears. A background HTTPS
 * request refreshes the friend list, and LoadBookListHandler clears and refills the same
 * UserBookLists and MapUserBookLists instances that timer2 hands to the second binder, together
 * with the other lists and the two badge views. Once that handoff is done, the main layout and a
 * cookie-authenticated web page become visible, and click listeners open the other screens.
 */
package com.prisano.mitenia.jishi.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitenia.R;
import com.mitenia.quateRia.QuateRiaConfig;
import com.mitenia.quateRia.quateRia;
import com.mitenia.brideno.CustomTimer;
import com.mitenia.brideno.ImageNetWorkHanlder;
import com.mitenia.service.BindServiceUserInfos;
import com.mitenia.service.cemungserv;
import com.quateria.message.ChatGroups;
import com.quateria.message.ChatGroupsObj;
import com.quateria.message.LoadUserInfoObj;
import com.quateria.message.LocalUsersLoginInfo;
import com.quateria.message.QuateRiaSysMsg;
import com.quateria.message.QuateRiaSysMsgObj;
import com.quateria.message.User2Friends;
import com.quateria.message.User2FriendsObj;
import com.quateria.message.UsersChatLists;
import com.quateria.message.UsersChatListsObj;
import com.quateria.service.QuateRiaService;
import com.prisano.mitenia.activity.BaseActivity;
import com.prisano.mitenia.activity.Jishi_InfoActivity;
import com.prisano.mitenia.activity.NetReceiver;
import com.prisano.mitenia.deft.Mitenia_Url;
import com.prisano.mitenia.deft.UserSharePerference;
import brideno.CacheUtilsQuateRia;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import brideno.HttpsUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface",
        "HandlerLeak", "ClickableViewAccessibility", "InflateParams" })
public class JishiIndextActivity extends BaseActivity {

    // Helper for the first service, reassigned on every onCreate; it is started and bound in
    // onCreate, and unbound and stopped in onBackPressed, with another unbind attempt in
    // onDestroy.
    public static BindServiceUserInfos bindservice = null;
    // Helper for the second service, from a different package with the same class name; it follows
    // the same start, bind, unbind and stop sequence as bindservice.
    public static com.quateria.service.BindServiceUserInfos bindservice2 = null;
    // Preference store that supplies the profile fields, the portrait path and the session cookie
    // value; the first timer hands this same instance to the first binder.
    private static UserSharePerference userinfos;
    // Polls every 200 ms from the start until the first binder exists, then stops itself;
    // onDestroy stops it again in case it is still running.
    private CustomTimer timer =null;
    // Polls every 5000 ms, first at delay 0, until the second binder exists; until then the
    // loading image stays and the main views stay hidden.
    private CustomTimer timer2 =null;
    // Stays null until bindservice.getBinder returns a connection; only the first timer reads or
    // writes it.
    private cemungserv.binder binder = null;
    private QuateRiaService.binder binder2 = null;

    private String publicurl;
    private WebView webView;
    private FrameLayout layout_data_search;
    private ImageView beforshow;
    private ImageView dofind;
    private ImageView notifytext;
    private LinearLayout layout_data_upload;
    private LinearLayout layout_aboutmes;
    private LinearLayout QuateRiaMsgChat;
    private LinearLayout layout_contact;
    private TextView RedPoint_JishiIndex;
    private TextView RedPoint_newNotice;
    private ImageView img_myinfo;
    private EditText checktext;
    private RelativeLayout rl;
    private LinearLayout showall;
    private LinearLayout showmain;
    // Registered in onCreate for connectivity, screen-off and screen-on broadcasts, registered
    // again in onRestart, and unregistered in onDestroy.
    NetReceiver mReceiver = new NetReceiver();
    IntentFilter mFilter = new IntentFilter();
    private PopupWindow pop_aler_upload_Style;
    // Last accepted click time in milliseconds, shared by img_myinfo and layout_aboutmes, so a tap
    // on either one blocks both for the next 2000 ms.
    private long touxiang_lastClick;
    private long search_lastClick;
    private long contact_lastClick;

    // Current user built once in onCreate from preferences; its uid keys every local XML store and
    // the friend request.
    private LocalUsersLoginInfo UserInfo;
    // Friend list refilled by LoadBookListHandler; the same instance goes to the second binder, so
    // it is never reassigned after onCreate.
    private ArrayList<User2Friends> UserBookLists = null;
    private HashMap<String, User2Friends> MapUserBookLists = null;
    // Holds exactly one element; both the notice badge code in onCreate and onResume read the
    // total notice count from index 0.
    private ArrayList<QuateRiaSysMsg> QuateRiaSysMsgs = null;
    private UsersChatListsObj usersChatListsObj = null;
    private ArrayList<UsersChatLists> UsersChatList = null;
    // Replaced after construction by the map that readElementsByRoot returns, so the map first
    // passed to UsersChatListsObj is not the one later handed to the binder.
    private HashMap<String, UsersChatLists> MapUsersChatList = null;

    private ArrayList<ChatGroups> ChatGroupsLists = null;

    private HashMap<String, ChatGroups> MapChatGroups = null;
    private ArrayList<LocalUsersLoginInfo> UserInfoList = null;

    // Form fields for the friend request as key/value pairs, each array holding a name at index 0
    // and a value at index 1.
    private ArrayList<String[]> PostKeyValue = new ArrayList<String[]>();
    // Receives the HTTPS response for the friend request; msg.what 2 matches the request code 2
    // passed to HttpsPost2ServerWithCrt.
    private Handler LoadBookListHandler = null;

    private ListView ListViewQuateRiaMessageBox = null;
    // Never set in this class, so the second binder always receives null as the chat friend id.
    private String CurrentFriendId = null;
    // Both this list and the map keyed by uid contain only the current user.
    private ArrayList<LocalUsersLoginInfo> userLoginInfolists = new ArrayList<LocalUsersLoginInfo>();
    private HashMap<String, LocalUsersLoginInfo> mapUserLoginInfos = new HashMap<String, LocalUsersLoginInfo>();

    @SuppressLint("HandlerLeak")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);

        beforshow=(ImageView)findViewById(R.id.beforshow);
        showmain=(LinearLayout)findViewById(R.id.showmain);
        showall=(LinearLayout)findViewById(R.id.showall);

        CacheUtilsQuateRia.Initial();
        bindservice = new BindServiceUserInfos(this);
        userinfos = new UserSharePerference(this);
        // A fixed placeholder text is used unless the stored introduction is non-null and
        // non-empty.
        String introduction = "无";
        if (userinfos.getStringInfo("introduction") != null && !userinfos.getStringInfo("introduction").equals("")) {
            introduction = userinfos.getStringInfo("introduction");
        }
        // sex, utype and status are trimmed and parsed as int, so the stored values must be
        // numeric text; a missing or non-numeric value throws and ends onCreate.
        UserInfo = new LocalUsersLoginInfo(userinfos.getStringInfo("uid"), userinfos.getStringInfo("Name"), userinfos.getStringInfo("image"),
                Integer.parseInt(userinfos.getStringInfo("sex").trim()), userinfos.getStringInfo("LoginName"),
                Integer.parseInt(userinfos.getStringInfo("utype").trim()),
                userinfos.getStringInfo("real_name"), userinfos.getStringInfo("born"), userinfos.getStringInfo("PhoneNo"),
                userinfos.getStringInfo("publicKey"), userinfos.getStringInfo("RsaKeyVersion"), userinfos.getStringInfo("rsaid"),
                introduction, Integer.parseInt(userinfos.getStringInfo("status").trim()), userinfos.getStringInfo("RegDt"));
        userLoginInfolists.clear();
        userLoginInfolists.add(UserInfo);
        mapUserLoginInfos.put(UserInfo.getUid(), UserInfo);
        UserInfoList = new ArrayList<LocalUsersLoginInfo>();
        UserInfoList.add(UserInfo);
        // Writes the single-entry UserInfoList to the local store for this uid before the other
        // stores are read.
        new LoadUserInfoObj(this.UserInfoList, null, UserInfo.getUid()).getLoginifnoFetch()
                .domSaveFlushToXmlDataFile(true);

        UserBookLists = new ArrayList<User2Friends>();
        MapUserBookLists = new HashMap<String, User2Friends>();
        // Fills UserBookLists and MapUserBookLists from the cached friend store, so the binder has
        // data even if the network refresh fails.
        new User2FriendsObj(this.UserBookLists, this.MapUserBookLists, UserInfo.getUid(), null).getXmlfetch()
                .readPullElementsByRoot();

        ChatGroupsLists = new ArrayList<ChatGroups>();
        MapChatGroups = new HashMap<String, ChatGroups>();
        new ChatGroupsObj(ChatGroupsLists, MapChatGroups, this.UserInfo.getUid(), null).getXmlfetch()
                .readPullElementsTreeByRoot();
        // An empty QuateRiaSysMsg is placed at index 0 before QuateRiaSysMsgObj reads the store
        // with this list.
        QuateRiaSysMsgs = new ArrayList<QuateRiaSysMsg>();
        QuateRiaSysMsg elemSysMsg = new QuateRiaSysMsg();
        QuateRiaSysMsgs.add(elemSysMsg);
        RedPoint_JishiIndex = (TextView) findViewById(R.id.RedPoint_JishiIndex);
        RedPoint_newNotice = (TextView) findViewById(R.id.RedPoint_newNotice);
        QuateRiaSysMsgObj objSysMsg = new QuateRiaSysMsgObj(QuateRiaSysMsgs, UserInfo.getUid(), null);
        objSysMsg.readPullElementsByRoot();
        // The badge is shown only for a positive count, for example a count of 3 shows "3";
        // otherwise it keeps its layout state until onResume.
        if (QuateRiaSysMsgs.get(0).get_CNT_TOTAL_NOTICE() > 0) {
            RedPoint_newNotice.setText(new StringBuilder(String.valueOf(QuateRiaSysMsgs.get(0).get_CNT_TOTAL_NOTICE())).toString());
            RedPoint_newNotice.setVisibility(View.VISIBLE);
        }
        System.out.println("配置......... 显示组详细信息  ..............." + "Size=" + QuateRiaSysMsgs.size());

        MapUsersChatList = new HashMap<String, UsersChatLists>();
        UsersChatList = new ArrayList<UsersChatLists>();
        usersChatListsObj = new UsersChatListsObj(this.UsersChatList, this.MapUsersChatList, this.UserInfo.getUid(), null);
        System.out.println("@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@  Pull chatlist usersChatListsObj.getXmlfetch().readPullElementsByRoot()=");
        // The field takes the returned map instead of the one passed to the constructor.
        MapUsersChatList = usersChatListsObj.getXmlfetch().readElementsByRoot();

        // The service is started before binding, so stopService is also needed to end it, as
        // onBackPressed does.
        bindservice.startService();
        bindservice.bind();

        timer = new CustomTimer(this) {
            @Override
            protected void MyUITask(Context context) {
                // The binder is fetched again on every tick because the connection arrives
                // asynchronously after bind().
                binder = bindservice.getBinder();
                if (JishiIndextActivity.this.binder != null) {
                    binder.setUserInfos(userinfos);
                    timer.stopTask();
                    System.out.println("service is binding..");
                } else {
                    System.out.println("service is not binding..");
                }
            }
        };
        // Zero delay and a 200 ms period, so a late connection is retried five times a second
        // until found.
        timer.startTask(0, 200);

        ListViewQuateRiaMessageBox = (ListView) findViewById(R.id.LVQuateRiaMessageBox);
        bindservice2 = new com.quateria.service.BindServiceUserInfos(this);
        bindservice2.startService();
        bindservice2.bind();

        // A null or empty response is ignored, message codes other than 2 do nothing, and a
        // JSONException is printed after the list may already have been cleared or partly
        // refilled.
        LoadBookListHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Bundle data = msg.getData();
                String response = data.getString("data");
                if (null == response || response.equals("")) {
                    return;
                }
                try {
                    switch (msg.what) {

                        case 2:
                            System.out.println(response);

                            //清空UserBookLists
                            UserBookLists.clear();
                            // The response must be a JSON array of objects that each have all
                            // twelve keys; a missing key throws JSONException and ends the loop,
                            // so the store is not saved.
                            JSONArray myFriends = new JSONArray(response);

                            if(myFriends.length() > 0){
                                for (int i = 0; i < myFriends.length(); i++) {

                                    JSONObject friend = (JSONObject) myFriends.get(i);

                                    String FriendId = friend.getString("FriendId");
                                    String Message = friend.getString("Message");
                                    String State = friend.getString("State");
                                    String date = friend.getString("date");
                                    String sex = friend.getString("sex");
                                    String Name = friend.getString("Name");
                                    String Portrait = friend.getString("image");
                                    String PhoneNo = friend.getString("PhoneNo");
                                    String LoginName = friend.getString("LoginName");
                                    String utype = friend.getString("utype");
                                    String status = friend.getString("status");
                                    String RegDt = friend.getString("RegDt");

                                    User2Friends MyFriend = new User2Friends(FriendId, Message, State, date, sex, Name, Portrait,
                                            PhoneNo, LoginName, utype, status, RegDt);

                                    UserBookLists.add(MyFriend);
                                    MapUserBookLists.put(FriendId, MyFriend);
                                }
                                //将Map写入到道XmlFiles
                                new User2FriendsObj(JishiIndextActivity.this.UserBookLists,
                                        JishiIndextActivity.this.MapUserBookLists, JishiIndextActivity.this.UserInfo.getUid(), null).getXmlfetch()
                                        .domSaveFlushToXmlDataFile(true);
                            }else{
                                System.out.println("[From mainHandler] 你还没有添加好友，请通过搜索好友的手机号/昵称进行添加!");
                            }
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        // The pairs are rebuilt from empty so that a repeated onCreate does not post duplicate
        // fields.
        PostKeyValue.clear();
        String[] ACTION_unit = new String[]{"ACTION", "SEARCH_GET_MYFRIEND"};
        String[] UserId_unit = new String[]{"UserId", UserInfo.getUid()};

        PostKeyValue.add(ACTION_unit);
        PostKeyValue.add(UserId_unit);

        // The request runs off the UI thread; the certificate stream from the assets file and the
        // handler are passed so the result comes back to LoadBookListHandler as code 2.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream crt_in = JishiIndextActivity.this.getAssets().open("mitenia.crt");
                    HttpsUtils.HttpsPost2ServerWithCrt("https://www.service.example/userchat/search_friends.php", crt_in,
                            LoadBookListHandler, PostKeyValue, null, null,
                            null, 2, null);

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();

        // Each tick hands every shared list, the chat ListView and both badge views to the second
        // binder, then stops polling and swaps the loading image for the main layout and web view.
        timer2 = new CustomTimer(JishiIndextActivity.this) {
            @Override
            protected void MyUITask(Context context) {
                binder2 = bindservice2.getBinder();
                if (JishiIndextActivity.this.binder2 != null) {
                    binder2.setChatMessageWindow(ListViewQuateRiaMessageBox);
                    binder2.setUserId(UserInfo.getUid());
                    binder2.setUserInfo(UserInfo);
                    binder2.setUserBookLists(UserBookLists);
                    binder2.setMapUserBookLists(MapUserBookLists);
                    binder2.setUsersChatList(UsersChatList);
                    binder2.setMapUsersChatList(MapUsersChatList);
                    binder2.setUserInfoList(UserInfoList);
                    binder2.setChatGroupsLists(ChatGroupsLists);
                    binder2.setMapChatGroups(MapChatGroups);
                    binder2.setChatFriendId(CurrentFriendId);
                    binder2.setQuateRiaSysMessages(QuateRiaSysMsgs);
                    binder2.setRedPoint_JishiIndex(RedPoint_JishiIndex);
                    binder2.setRedPoint_newNotice(RedPoint_newNotice);
                    timer2.stopTask();
                    beforshow.setVisibility(View.GONE);
                    showall.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.VISIBLE);
                    showmain.setVisibility(View.VISIBLE);
                } else {
                    System.out.println("service is not binding..");
                }
            }
        };
        // The first tick is immediate, but if the binder is not ready the next attempt comes 5000
        // ms later, so the loading image can stay up for that long.
        timer2.startTask(0, 5000);

        // initView must run first, because initwebview and initListener use the views it finds.
        initView();
        initwebview();
        initListener();

        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mFilter.addAction(Intent.ACTION_SCREEN_OFF);
        mFilter.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(mReceiver, mFilter);

        // The portrait loads only when the stored path is neither null nor the literal text
        // "null"; the URL is the portrait base plus that path.
        String imgpath = userinfos.getStringInfo("image");
        if (imgpath != null && !imgpath.equals("null")) {
            String touxiang_pic = Mitenia_Url.ServerOSS_Portrait + imgpath;
            new ImageNetWorkHanlder(touxiang_pic, img_myinfo).Loading();
        }
    }

    @SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
    private void initwebview() {
        // JavaScript, file access, app cache in QuateRiaConfig.CacheDir, DOM storage and databases
        // are enabled for the embedded page.
        WebSettings webSettings = webView.getSettings();
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setAppCachePath(QuateRiaConfig.CacheDir);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setBuiltInZoomControls(true);// 显示放大缩小
        webSettings.setDisplayZoomControls(false);// 隐藏缩放按钮

        // The user agent is a fixed browser string with an app marker and the value of
        // HttpsUtils.getVersion(false) appended.
        webSettings.setUserAgentString("Mozilla/5.0 (Windows; U; Windows NT 5.1; zh-CN; rv:1.9.2) Gecko/20100115 Firefox/3.6" + " mitenia_android_app "
                + HttpsUtils.getVersion(false));

        webView.setWebChromeClient(new MyWebChromeClient());
        webView.setWebViewClient(new webViewClient());
        // setMixedContentMode exists only from API 21, so older devices keep their default
        // mixed-content behaviour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        try {
            // All cookies are removed before the session cookie is set, so the page only sees the
            // stored session value; flush is used on API 21 and up, and CookieSyncManager below
            // that.
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.removeAllCookie();
            cookieManager.setCookie(Mitenia_Url.adviertisement, "CEMUNGSESSION=" + userinfos.getStringInfo("CEMUNGSESSION"));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cookieManager.flush();
            } else {
                CookieSyncManager.createInstance(this);
                CookieSyncManager.getInstance().sync();
            }
        } catch (Exception t) {
            t.printStackTrace();
        }
        webView.loadUrl(Mitenia_Url.adviertisement);

    }


    /**
     * 初始化
     */
    private void initView() {
        // Finds every view used by listeners and the popup; rl is the overlay shown behind the
        // upload popup.
        checktext = (EditText) findViewById(R.id.checktext);
        dofind = (ImageView) findViewById(R.id.dofind);
        img_myinfo = (ImageView) findViewById(R.id.img_myinfo);
        notifytext=(ImageView)findViewById(R.id.notifytext);

        layout_data_upload = (LinearLayout) findViewById(R.id.layout_data_upload);
        layout_data_search = (FrameLayout) findViewById(R.id.layout_data_search);
        layout_aboutmes = (LinearLayout) findViewById(R.id.layout_aboutmes);
        QuateRiaMsgChat = (LinearLayout) findViewById(R.id.QuateRiaMsgChat);
        layout_contact = (LinearLayout) findViewById(R.id.layout_contact);

        rl = (RelativeLayout) findViewById(R.id.rv_indext);
        webView = (WebView) findViewById(R.id.webView);
    }

    private void initListener() {

        // Opens ExchangeCenterActivity at most once per 2000 ms, for example taps at 10000 and
        // 11500 ms open it once, and a tap at 12001 opens it again.
        layout_contact.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                long time = System.currentTimeMillis();
                if ((time - contact_lastClick) > 2000) {
                    contact_lastClick = time;
                    Intent intent = new Intent(JishiIndextActivity.this, ExchangeCenterActivity.class);
                    startActivity(intent);
                }
            }
        });

        //通知点击事件
        notifytext.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // No click debounce here, unlike the other navigation listeners.
                Intent Inotify = new Intent(JishiIndextActivity.this, NotifyList.class);
                startActivity(Inotify);
            }
        });

        QuateRiaMsgChat.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current user as a serializable extra plus its name and uid, with the
                // embed flag "yes" and the anonymous flag "no".
                Intent retIntent = new Intent(JishiIndextActivity.this, quateRia.class);
                Bundle b = new Bundle();
                b.putSerializable("UserInfo", UserInfo);
                // 代表静默蒙圈功能嵌入
                retIntent.putExtra("QuateRiaEmbed", "yes");
                // 匿名聊天？
                retIntent.putExtra("AnonymousTalk", "no");
                retIntent.putExtra("UserName", UserInfo.getName());
                retIntent.putExtra("MyUserId", UserInfo.getUid());
                retIntent.putExtras(b);
                startActivity(retIntent);
            }
        });

        dofind.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the typed keyword with fuzzy set to 1; an empty field sends an empty
                // keyword.
                String keyword=checktext.getText().toString();
                Intent intent = new Intent(JishiIndextActivity.this, Video_Data_ShowActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("url", Mitenia_Url.url_search_datas);
                intent.putExtra("fuzzy", 1);
                intent.putExtra("keyword",keyword);
                startActivity(intent);
            }
        });


        layout_data_search.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                long time = System.currentTimeMillis();
                if ((time - search_lastClick) > 2000) {
                    search_lastClick = time;
                    Intent intent = new Intent(JishiIndextActivity.this, Video_Data_ShowActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("url", Mitenia_Url.url_search_datas);
                    intent.putExtra("fuzzy ", 0);
                    startActivity(intent);

                }

            }
        });

        // A new popup is built on every click and shown centred with an offset of -100, -100.
        layout_data_upload.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {


                initUpload_Style_PopuptWindow();
                pop_aler_upload_Style.showAtLocation(v, Gravity.CENTER, -100, -100);

            }
        });

        img_myinfo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                long time = System.currentTimeMillis();
                if ((time - touxiang_lastClick) > 2000) {
                    touxiang_lastClick = time;
                    Intent intent = new Intent(JishiIndextActivity.this, Jishi_InfoActivity.class);
                    intent.putExtra("from","1");
                    startActivity(intent);
                }
            }
        });

        // Uses the same timestamp as img_myinfo, so these two entries share one 2000 ms window.
        layout_aboutmes.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                long time = System.currentTimeMillis();
                if ((time - touxiang_lastClick) > 2000) {
                    touxiang_lastClick = time;
                    Intent intent = new Intent(JishiIndextActivity.this, JishiCentreActivity.class);
                    intent.putExtra("MyUserId", UserInfo.getUid());
                    startActivity(intent);
                }
            }
        });

    }

    @Override
    public void onBackPressed() {
        // The task goes to the background, both connections are unbound with errors ignored, both
        // services are stopped, and then the activity finishes.
        moveTaskToBack(false);
        try {

            bindservice.unbind();
            bindservice2.unbind();
        } catch (Exception e) {
        }
        bindservice.stopService();
        bindservice2.stopService();
        finish();
        super.onBackPressed();

    }
    /**
     * 初始化上传类型选择弹窗
     */
    private void initUpload_Style_PopuptWindow() {

        // Each call replaces pop_aler_upload_Style and shows rl behind it; every dismissal path
        // below nulls the field and hides rl again.
        View popupWindow_view = getLayoutInflater().inflate(R.layout.pop_alter_upload_pic_or_video, null, false);
        rl.setVisibility(View.VISIBLE);
        pop_aler_upload_Style = new PopupWindow(popupWindow_view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);// 最后的true必须有
        pop_aler_upload_Style.setAnimationStyle(R.style.AnimationFade);// 这个是选择的动画

        LinearLayout layout_upload_pic = (LinearLayout) popupWindow_view.findViewById(R.id.layout_upload_pic);
        LinearLayout layout_upload_video = (LinearLayout) popupWindow_view.findViewById(R.id.layout_upload_video);

        // Picture upload closes the popup, hides the overlay and opens UploadPicDataActivity with
        // CLEAR_TOP.
        layout_upload_pic.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                pop_aler_upload_Style.dismiss();
                pop_aler_upload_Style = null;
                rl.setVisibility(View.GONE);
                Intent intent = new Intent(JishiIndextActivity.this, UploadPicDataActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        // Video upload passes data_type "2" and uses SINGLE_TOP instead of CLEAR_TOP.
        layout_upload_video.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pop_aler_upload_Style.dismiss();
                pop_aler_upload_Style = null;
                rl.setVisibility(View.GONE);
                Intent intent = new Intent(JishiIndextActivity.this, UploadVideoDataActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("data_type", "2");
                startActivity(intent);
            }
        });

        // A touch on the popup's root view closes it and is consumed; taps on the two option
        // layouts go to their own click listeners.
        popupWindow_view.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                pop_aler_upload_Style.dismiss();
                pop_aler_upload_Style = null;
                rl.setVisibility(View.GONE);
                return true;
            }
        });

    }


    @Override
    protected void onRestart() {

        // Re-registers the receiver for connectivity only, with the filter that already holds the
        // onCreate actions, and reloads the portrait in case it changed.
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mReceiver, mFilter);

        String imgpath = userinfos.getStringInfo("image");
        if (imgpath != null && !imgpath.equals("null")) {
            String touxiang_pic = Mitenia_Url.ServerOSS_Portrait + imgpath;
            new ImageNetWorkHanlder(touxiang_pic, img_myinfo).Loading();
        }
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mReceiver);
        // Polling stops and both connections are released however the activity ends. Unbind
        // errors are ignored when back press has already unbound them.
        try {
            timer.stopTask();
            timer2.stopTask();
            bindservice.unbind();
            bindservice2.unbind();
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {

        super.onPause();
    }

    @Override
    protected void onResume() {
        // Refreshes the notice badge from index 0 each time the screen returns; for example a
        // count of 0 sets "0" and hides the badge.
        if (RedPoint_newNotice != null) {
            if (QuateRiaSysMsgs.get(0).get_CNT_TOTAL_NOTICE() > 0) {
                RedPoint_newNotice.setText(new StringBuilder(String.valueOf(QuateRiaSysMsgs.get(0).get_CNT_TOTAL_NOTICE())).toString());
                RedPoint_newNotice.setVisibility(View.VISIBLE);

            } else {
                RedPoint_newNotice.setText("0");
                RedPoint_newNotice.setVisibility(View.GONE);

            }
        }
        super.onResume();
    }

    // Shows page alerts and confirms as native dialogs that cannot be dismissed by back or an
    // outside tap, so the page's script waits until a button sets the JsResult.
    private class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            super.onShowCustomView(view, callback);
        }

        @Override
        public void onHideCustomView() {
            super.onHideCustomView();
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            AlertDialog.Builder builder = new AlertDialog.Builder(JishiIndextActivity.this);
            builder.setMessage(message);
            // The negative-position button confirms and the positive-position button cancels, in
            // both onJsAlert and onJsConfirm.
            builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    result.confirm();
                }
            });
            builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    result.cancel();
                }
            });
            builder.setCancelable(false);
            builder.show();
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            AlertDialog.Builder builder = new AlertDialog.Builder(JishiIndextActivity.this);
            builder.setMessage(message);
            builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    result.confirm();
                }
            });
            builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    result.cancel();
                }
            });
            builder.setCancelable(false);
            builder.show();
            return true;
        }
    }

    // SSL errors cancel the load, and every link the page follows opens in Video_Data_ShowActivity
    // instead of this web view.
    private class webViewClient extends WebViewClient {

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling means a page with a certificate error is not shown.
            handler.cancel();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true even for a null url means this web view never navigates away from the
            // first page itself.
            if (url != null) {
                Intent intent = new Intent();
                intent.putExtra("url", url);
                intent.setClass(JishiIndextActivity.this, Video_Data_ShowActivity.class);
                JishiIndextActivity.this.startActivity(intent);
            }
            return true;
        }

        /**
         * <p>
         * 用于拦截控制按键事件并重新分发
         */
        @Override
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
            return super.shouldOverrideKeyEvent(view, event);
        }

    }
}
