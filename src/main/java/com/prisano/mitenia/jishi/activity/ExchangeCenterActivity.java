/*
 * Shows the newest questions and links to the category, ask, answer and detail screens. onCreate
 * binds the views and the listeners, then handler() builds the main-thread Handler and starts a
 * background thread that posts the request through HttpsUtils. The Handler takes the reply from
 * message 0, rebuilds questionlist and attaches question_adapter, which renders that same list.
 * handler must be assigned before the thread starts, because the thread passes it to HttpsUtils.
 * onRestart repeats the request with a fresh LoadingDialog and reuses the same Handler and
 * PostKeyValue.
 */
package com.prisano.mitenia.jishi.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mitenia.R;
import com.mitenia.brideno.DateTime;
import com.prisano.mitenia.activity.BaseActivity;
import com.prisano.mitenia.adapter.myAdapter;
import com.prisano.mitenia.deft.Mitenia_Url;
import com.prisano.mitenia.deft.UserSharePerference;
import com.prisano.mitenia.entity.Exchange_Questionentity;
import com.prisano.mitenia.util.LoadingDialog;
import com.prisano.mitenia.util.ToastUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import brideno.HttpsUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 交流中心页面
 */
public class ExchangeCenterActivity extends BaseActivity {
    /**  返回按钮 */
    private ImageView img_exchange_center_black;
    /** 热门问题列表 */
    private ListView lv_question;
    /** 热门问题 */
    private List<Exchange_Questionentity> questionlist = new ArrayList<>();
    /** 热门问题的适配器 */
    private myAdapter<Exchange_Questionentity> question_adapter;
    /** 回答问题按钮 */
    private LinearLayout layout_answer_question;
    /** 提问按钮 */
    private LinearLayout layout_exchange_ask_question;
    /** 进度条 */
    private LoadingDialog progresDialog;
    /** 机电类别 */
    private TextView tv_question_jidian;
    /** 美容类别 */
    private TextView tv_question_meirong;
    /** 喷漆类别 */
    private TextView tv_question_penqi;
    /** 钣金类别 */
    private TextView tv_question_banjin;
    /** 更多问题 */
    private TextView more_question_btn;
    /** 存储上次登陆的sp文件 */
    private UserSharePerference myuserinfo;

    /** 控件响应 */
    private Handler handler;

    /** 传递Post值 */
    private ArrayList<String[]> PostKeyValue;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_exchange_center);
        //初始化sp文件
        myuserinfo = new UserSharePerference(ExchangeCenterActivity.this);
        // Created before handler() runs, because the request thread appends its key/value pairs to
        // this list.
        PostKeyValue = new ArrayList<String[]>();
        /** 初始化组件 */
        initView();
        /** 初始化事件 */
        initListener();
        /** handler */
        handler();

    }
    /** Handler内容载体 */
    @SuppressLint("HandlerLeak")
    private void handler() {
        // Created on the main thread, so handleMessage runs on the UI thread and may touch the
        // list and the adapter.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // The reply JSON is read from the message bundle under the key "data".
                    case 0: // Post是数据，回传来的值

                        try {
                            // The dialog is closed before parsing, so it goes away even if the
                            // JSON turns out to be malformed.
                            progresDialog.hide();
                            progresDialog.dismiss();
                            String res = msg.getData().getString("data");
                            JSONObject result = new JSONObject(res);
                            // getString also returns a numeric JSON value in text form, so both 1
                            // and "1" parse to 1 here.
                            int newest_qt_state = Integer.parseInt(result.getString("qt_state"));
                            // Cleared before the state check, so a reply whose state is not 1
                            // leaves an empty list rather than stale rows.
                            questionlist.clear();
                            if (newest_qt_state == 1) {
                                JSONArray jsonarry = result
                                        .getJSONArray("more_qt_content");
                                int jsonlength = jsonarry.length();
                                for (int i = 0; i < jsonlength; i++) {
                                    JSONObject obj = jsonarry
                                            .getJSONObject(i);
                                    // A non-numeric qt_id throws NumberFormatException, which the
                                    // catch below logs; rows added before that point stay in the
                                    // list.
                                    int qt_id = Integer.parseInt(obj
                                            .getString("qt_id"));
                                    String problem = obj
                                            .getString("qt_content");
                                    String qt_time = obj
                                            .getString("qt_time");
                                    Exchange_Questionentity question = new Exchange_Questionentity(
                                            qt_id, "", problem, qt_time);
                                    questionlist.add(question);
                                }

                                // Attached only when the state is 1. The adapter holds
                                // questionlist itself, so it shows whatever the loop just filled
                                // in.
                                lv_question.setAdapter(question_adapter);
                            } else {
                                ToastUtil.show(ExchangeCenterActivity.this, "无数据...");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Runs after the try/catch, so the list view is told to redraw even when
                        // parsing failed part way through.
                        question_adapter.notifyDataSetChanged();
                        break;
                    default:
                        break;
                }
            }
        };

        // Created before the thread starts, so the Handler always has a dialog instance to hide
        // and dismiss.
        progresDialog = new LoadingDialog(this, ExchangeCenterActivity.this);

        new Thread() {
            public void run() {
                // Each pair is {key, value}; this request sends OPERATION=newest_qt_area and
                // PAGE_NUM=8.
                String[] OPERATION = {"OPERATION","newest_qt_area"};
                String[] PAGE_NUM = {"PAGE_NUM","8"};
                PostKeyValue.add(OPERATION);
                PostKeyValue.add(PAGE_NUM);
                try {

                    // The certificate stream is opened from assets on each request. If opening it
                    // throws IOException, the post is never made and this thread sends nothing to
                    // the Handler.
                    InputStream crt_in = getAssets().open(
                            "mitenia.crt");
                    HttpsUtils.HttpsPost2ServerWithCrt(
                            Mitenia_Url.url_exchange_center, crt_in,
                            handler, PostKeyValue, null, null, null,0, myuserinfo.getStringInfo("CEMUNGSESSION"));
                } catch (IOException e) {

                    e.printStackTrace();
                }
            }
        }.start();
    }


    private void initView() {
        /** 返回按钮 */
        img_exchange_center_black = (ImageView) findViewById(R.id.img_exchange_center_black);

        /** 热门问题列表 */
        lv_question = (ListView) findViewById(R.id.lv_question);
        /** 回答问题按钮 */
        layout_answer_question = (LinearLayout) findViewById(R.id.layout_answer_question);
        /** 提问按钮 */
        layout_exchange_ask_question = (LinearLayout) findViewById(R.id.layout_exchange_ask_question);

        /** 机电文字 */
        tv_question_jidian = (TextView) findViewById(R.id.tv_question_jidian);
        /** 美容文字 */
        tv_question_meirong = (TextView) findViewById(R.id.tv_question_meirong);
        /** 喷漆文字 */
        tv_question_penqi = (TextView) findViewById(R.id.tv_question_penqi);
        /** 钣金文字 */
        tv_question_banjin = (TextView) findViewById(R.id.tv_question_banjin);
        /** 更多问题 */
        more_question_btn = (TextView) findViewById(R.id.more_question_btn);
        // Html.fromHtml turns the <u> tag into underlined text, so the label looks like a link.
        more_question_btn.setText(Html
                .fromHtml("<u>更多问题</u>"));
        // initial is called for each row. It reads the entity at that position from questionlist
        // and formats its time with DateTime.FormateDate before showing it.
        question_adapter = new myAdapter<Exchange_Questionentity>(this, questionlist, R.layout.exchange_hot_item) {
            @Override
            protected void initial(int position, View layout, ViewGroup parent) {

                TextView tv_hotproblemtitle = (TextView) layout.findViewById(R.id.tv_exchange_hotProblem_title);
                TextView tv_qt_time = (TextView) layout.findViewById(R.id.tv_qt_time);

                tv_hotproblemtitle.setText(questionlist.get(position).getQuestionTitle());
                tv_qt_time.setText(DateTime.FormateDate(questionlist.get(position).getQt_time()));
            }
        };
    }

    private void initListener() {

        /** 热门问题的点击事件 */
        lv_question.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                Intent intent = new Intent(ExchangeCenterActivity.this,
                        ShowQuestionDetailActivity.class);
                // The row position indexes questionlist directly, and the id is sent as a string
                // extra named qt_id.
                intent.putExtra("qt_id", String.valueOf(questionlist.get(arg2).getId()));
                startActivity(intent);
            }
        });
        /** 更多问题 */
        more_question_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(ExchangeCenterActivity.this,
                        ShowQuestionActivity.class);
                // An empty question_area is passed here. The category screen passes its own area
                // code under the same key instead.
                intent.putExtra("question_area", "");
                startActivity(intent);
            }
        });
        /** 提问:问题类别 */
        layout_exchange_ask_question.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(ExchangeCenterActivity.this,
                        AskQuestionActivity.class);
                startActivity(intent);
            }
        });
        /** 回答问题 */
        layout_answer_question.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent2 = new Intent(ExchangeCenterActivity.this,
                        ShowQuestionActivity.class);
                intent2.putExtra("question_area", "");
                startActivity(intent2);
            }
        });

        img_exchange_center_black.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        tv_question_jidian.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(ExchangeCenterActivity.this,
                        Exchange_QuestionArea.class);
                // Category codes sent as "Area" are 机电=1, 美容=3, 喷漆=2, 钣金=4. They match the switch
                // in Exchange_QuestionArea, which maps 1, 2, 3, 4 to 机电, 喷漆, 美容, 钣金.
                intent.putExtra("Area", "1");
                startActivity(intent);
            }
        });
        tv_question_meirong.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(ExchangeCenterActivity.this,
                        Exchange_QuestionArea.class);
                intent.putExtra("Area", "3");
                startActivity(intent);
            }
        });
        tv_question_penqi.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(ExchangeCenterActivity.this,
                        Exchange_QuestionArea.class);
                intent.putExtra("Area", "2");
                startActivity(intent);
            }
        });
        tv_question_banjin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(ExchangeCenterActivity.this,
                        Exchange_QuestionArea.class);
                intent.putExtra("Area", "4");
                startActivity(intent);
            }
        });


    }

    /**
     * Refetches the list each time the activity comes back from being stopped, for example after
     * returning from the ask or detail screens. The Handler set up in handler() is reused for the
     * reply.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // A new dialog replaces the earlier one, which the previous reply already dismissed.
        progresDialog = new LoadingDialog(this, ExchangeCenterActivity.this);

        new Thread() {
            public void run() {
                String[] OPERATION = {"OPERATION","newest_qt_area"};
                String[] PAGE_NUM = {"PAGE_NUM","8"};
                PostKeyValue.add(OPERATION);
                PostKeyValue.add(PAGE_NUM);
                try {

                    InputStream crt_in = getAssets().open(
                            "mitenia.crt");
                    HttpsUtils.HttpsPost2ServerWithCrt(
                            Mitenia_Url.url_exchange_center, crt_in,
                            handler, PostKeyValue, null, null, null,0, myuserinfo.getStringInfo("CEMUNGSESSION"));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }
}
