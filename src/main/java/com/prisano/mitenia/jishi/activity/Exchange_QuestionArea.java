/*
 * Shows the questions of one category, chosen by the "Area" string extra. onCreate binds the
 * views, sets the title from the code, then creates the adapter in initListener before handler()
 * starts the request. That order matters because the reply handler attaches question_adapter. A
 * background thread posts the category, page and operation through HttpsUtils. The main-thread
 * Handler parses the reply into questionlist and attaches the adapter. The ask, answer and more
 * buttons forward the same area code to the next screen.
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
 * 问题分类页面
 */
public class Exchange_QuestionArea extends BaseActivity {

    /** 返回按钮 */
    private ImageView product_question_area_black;
    /** 分类问题列表 */
    private ListView lv_question_area;
    /** 问题集合 */
    private List<Exchange_Questionentity> questionlist = new ArrayList<>();
    /** 问题适配器 */
    private myAdapter<Exchange_Questionentity> question_adapter;
    /** 进度条 */
    private LoadingDialog progresDialog;
    /** 问题种类 */
    private String area_code;
    /** 问题种类 */
    private TextView tv_area_name;
    /** 提问按钮 */
    private LinearLayout layout_ask_question;
    /** 回答问题按钮 */
    private LinearLayout layout_answer_question;
    /** 更多问题按钮 */
    private TextView more_question_btn;
    /** 登陆信息文件 */
    private UserSharePerference userinfos;
    /** 控件相应 */
    private Handler handler;
    /** 传递post值 */
    private ArrayList<String []> PostKeyValue = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_area);
        // Created before the request is started in handler(), so the reply can close it.
        progresDialog = new LoadingDialog(this,Exchange_QuestionArea.this);
        /** 初始化控件 */
        initView();
        /** 初始化sp文件*/
        userinfos = new UserSharePerference(Exchange_QuestionArea.this);
        /** 获取上个页面传递过来的信息*/
        Intent intent = getIntent();
        // The extra must be a decimal integer string. If it is missing or not numeric, parseInt
        // throws and onCreate fails. Codes outside 1 to 4 leave tv_area_name with its layout text.
        area_code = intent.getStringExtra("Area");
        // Runs after initView, which has already bound tv_area_name.
        switch (Integer.parseInt(intent.getStringExtra("Area"))) {
            case 1:
                tv_area_name.setText("机电");
                break;
            case 2:
                tv_area_name.setText("喷漆");
                break;
            case 3:
                tv_area_name.setText("美容");
                break;
            case 4:
                tv_area_name.setText("钣金");
                break;

            default:
                break;
        }
        /** 初始化监听*/
        initListener();
        /** 初始化handler */
        handler();
    }
    /** Handler内容载体  */
    @SuppressLint("HandlerLeak")
    private void handler() {
        // Built on the main thread, so handleMessage may update the list view directly.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0: // Post是数据，回传来的值

                        try {

                            String res = msg.getData().getString("data");
                            JSONObject result = new JSONObject(res);
                            // getInt accepts the state as a JSON number or as a numeric string.
                            int newest_qt_state = result.getInt("qt_state");

                            if (newest_qt_state == 1) {
                                JSONArray jsonarry = result
                                        .getJSONArray("more_qt_content");
                                int jsonlength = jsonarry.length();
                                for (int i = 0; i < jsonlength; i++) {
                                    JSONObject obj = jsonarry
                                            .getJSONObject(i);
                                    int qt_id = Integer.parseInt(obj
                                            .getString("qt_id"));
                                    String problem = obj
                                            .getString("qt_content");
                                    String qt_time = obj
                                            .getString("qt_time");
                                    Exchange_Questionentity question = new Exchange_Questionentity(
                                            qt_id, "", problem, qt_time);
                                    // The list is only appended to, never cleared. It is filled
                                    // once, because this screen requests data only from onCreate.
                                    questionlist.add(question);
                                }
                            } else {
                                ToastUtil.show(Exchange_QuestionArea.this,"无数据...");
                            }
                            // Placed after the loop, so for a state other than 1 the toast shows
                            // first and the dialog then closes.
                            progresDialog.hide();
                            progresDialog.dismiss();
                            // Attached in both branches, so a no-data reply still shows an empty
                            // list.
                            lv_question_area.setAdapter(question_adapter);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        break;
                    default:
                        break;
                }
            }
        };

        new Thread() {
            public void run() {
                // area_code is read inside the thread; onCreate set it before calling handler().
                String[] QT_CID = {"QT_CID",area_code};
                // This request sends OPERATION=newest_qt_area, QT_CID=area_code and QT_PAGE=1, in
                // that order.
                String[] QT_PAGE = {"QT_PAGE","1"};
                String[] OPERATION = {"OPERATION","newest_qt_area"};
                PostKeyValue.add(OPERATION);
                PostKeyValue.add(QT_CID);
                PostKeyValue.add(QT_PAGE);
                try {
                    // If the certificate asset can't be opened, the post is skipped and no message
                    // reaches the Handler.
                    InputStream crt_in = getAssets().open(
                            "mitenia.crt");
                    // Uses the same URL as the newest-questions screen; only the posted keys
                    // differ.
                    HttpsUtils.HttpsPost2ServerWithCrt(
                            Mitenia_Url.url_exchange_center, crt_in, handler,
                            PostKeyValue,null, null, null, 0, userinfos.getStringInfo("CEMUNGSESSION"));
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }.start();

    }


    private void initView() {
        /** 更多问题 */
        more_question_btn = (TextView) findViewById(R.id.more_question_btn);
        // Html.fromHtml renders the <u> tag as an underline on the label.
        more_question_btn.setText(Html
                .fromHtml("<u>更多问题</u>"));
        /** 提问 */
        layout_ask_question = (LinearLayout) findViewById(R.id.layout_ask_question);
        /** 回答问题 */
        layout_answer_question = (LinearLayout) findViewById(R.id.layout_answer_question);
        /** 分类问题列表 */
        lv_question_area = (ListView) findViewById(R.id.lv_question_area);
        /** 问题种类 */
        tv_area_name = (TextView) findViewById(R.id.tv_area_name);
        /** 返回按钮 */
        product_question_area_black = (ImageView) findViewById(R.id.product_question_area_black);

    }

    /** 初始化监听 */
    private void initListener() {
        /** 返回 */
        product_question_area_black.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        // Created here rather than in initView, but still before handler() starts the request. The
        // adapter wraps questionlist, so rows appended by the Handler appear once it is attached.
        question_adapter = new myAdapter<Exchange_Questionentity>(this, questionlist, R.layout.exchange_hot_item) {
            @Override
            protected void initial(int position, View layout, ViewGroup parent) {

                TextView tv_hotproblemtitle = (TextView) layout.findViewById(R.id.tv_exchange_hotProblem_title);
                TextView tv_qt_time = (TextView) layout.findViewById(R.id.tv_qt_time);
                // Each row reads the entity at its position from questionlist and shows its
                // formatted time.
                tv_hotproblemtitle.setText(questionlist.get(position).getQuestionTitle());
                tv_qt_time.setText(DateTime.FormateDate(questionlist.get(position).getQt_time()));
            }
        };
        /** 点击跳转到详细问题 */
        lv_question_area.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                Intent intent = new Intent(Exchange_QuestionArea.this,
                        ShowQuestionDetailActivity.class);
                // The row position indexes questionlist, and the id is sent as the string extra
                // qt_id.
                intent.putExtra("qt_id", String.valueOf(questionlist.get(arg2).getId()));
                startActivity(intent);
            }
        });
        /** 更多问题 */
        more_question_btn.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Exchange_QuestionArea.this,
                        ShowQuestionActivity.class);
                // Forwards this screen's category code, where the newest-questions screen sends an
                // empty string under the same key.
                intent.putExtra("question_area",area_code);
                startActivity(intent);
            }
        });
        /** 回答问题 */
        layout_answer_question.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(Exchange_QuestionArea.this, ShowQuestionActivity.class);
                intent.putExtra("question_area",area_code);
                startActivity(intent);
            }
        });
        /** 提问 */
        layout_ask_question.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(Exchange_QuestionArea.this,
                        AskQuestionActivity.class);
                // The ask screen receives the code under AREA_CODE, a different key from the
                // question_area used for ShowQuestionActivity.
                intent.putExtra("AREA_CODE",area_code);
                startActivity(intent);
            }
        });



    }
}
