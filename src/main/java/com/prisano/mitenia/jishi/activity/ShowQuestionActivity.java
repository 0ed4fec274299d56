/*
 * Loads and shows three lists of questions (hot, newest and coldest) for the question area given
 * by the launching Intent, or for all areas when that extra is empty. onCreate binds the views,
 * sets the header title from the area code and attaches the click listeners. handler() then
 * creates a main-thread Handler and starts a background thread that posts the request over HTTPS.
 * The JSON reply reaches that Handler, which fills the three list fields, builds one adapter per
 * list and attaches them. The same list fields back both the adapters and the row click listeners,
 * so a clicked position indexes straight into its own list.
 */
package com.prisano.mitenia.jishi.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mitenia.R;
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

public class ShowQuestionActivity extends BaseActivity {
    private ListView lv_hot_problem; // 最热问题
    private ListView lv_clodest_problem;
    private ListView lv_newest_problem;
    private myAdapter<Exchange_Questionentity> question_hot_adapter; // 最热问题数据绑定Adapter
    private myAdapter<Exchange_Questionentity> question_newest_adapter; // 最新问题数据绑定Adapter
    private myAdapter<Exchange_Questionentity> question_coldest_adapter; // 最冷问题数据绑定Adapter
    private List<Exchange_Questionentity> question_hot_list = new ArrayList<Exchange_Questionentity>(); // 最热问题数据列表
    private List<Exchange_Questionentity> question_newest_list = new ArrayList<Exchange_Questionentity>();// 最新问题数据列表
    private List<Exchange_Questionentity> question_cold_list = new ArrayList<Exchange_Questionentity>(); // 最冷问题数据列表
    private ImageView img_answer_black;
    /**
     * Area code from the Intent extra "question_area": empty for all areas, otherwise a numeric
     * string such as "2". It is sent to the server and passed on to the "more" screens.
     */
    private String question_area;
    /**
     * Request parameters as {name, value} pairs, filled on the background thread just before the
     * post.
     */
    private ArrayList<String[]> PostKeyValue = new ArrayList<String[]>();
    /**
     * Created on the main thread in handler(), so replies handled here run on the UI thread.
     */
    private Handler handler;
    private UserSharePerference userinfoss;
    /**
     * Created before the request thread starts, so handleMessage can always dismiss it.
     */
    private LoadingDialog progresDialog;
    private LinearLayout layout_hotest_more;
    private LinearLayout layout_newest_more;
    private LinearLayout layout_coldest_more;
    private TextView tv_myask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_answer_question);
        userinfoss = new UserSharePerference(ShowQuestionActivity.this);
        question_area = getIntent().getStringExtra("question_area");
        img_answer_black = (ImageView) findViewById(R.id.img_answer_black);
        lv_hot_problem = (ListView) findViewById(R.id.lv_hot_problem);
        lv_clodest_problem = (ListView) findViewById(R.id.lv_clodest_problem);
        lv_newest_problem = (ListView) findViewById(R.id.lv_latest_problem);
        layout_hotest_more = (LinearLayout) findViewById(R.id.layout_hotest_more);
        layout_newest_more = (LinearLayout) findViewById(R.id.layout_newest_more);
        layout_coldest_more = (LinearLayout) findViewById(R.id.layout_coldest_more);
        tv_myask = (TextView) findViewById(R.id.tv_myask);

        // 根据问题分类设置标题
        if (question_area.equals("")) {
            tv_myask.setText("所有回答");
        } else {
            switch (Integer.parseInt(question_area)) {
                case 1:
                    tv_myask.setText("机电回答");
                    break;
                case 2:
                    tv_myask.setText("喷涂回答");
                    break;
                case 3:
                    tv_myask.setText("美容回答");
                    break;
                case 4:
                    tv_myask.setText("钣金回答");
                    break;
            }
        }
        // Views must be bound before handler() runs, because the reply sets adapters on these
        // ListViews.
        initListener();
        handler();
    }

    @SuppressLint("HandlerLeak")
    private void handler() {
        // The no-argument Handler binds to the looper of the calling thread. onCreate runs on the
        // main thread, so setAdapter and the toasts below run where UI calls are allowed.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Only what == 0 is handled, and its payload is read from the Bundle key "data".
                // Any other message is ignored.
                switch (msg.what) {
                    case 0:
                        try {
                            String res = msg.getData().getString("data");
                            JSONObject result = new JSONObject(res);
                            // A want_answer_state of 1 means the three arrays are present. Any
                            // other value only shows the error toast, and the dialog is still
                            // closed below.
                            int load_state = result.getInt("want_answer_state");
                            if (load_state == 1) {
                                JSONArray jsonarry_hot_question = result.getJSONArray("hot_qt");
                                JSONArray jsonarry_newest_question = result.getJSONArray("newest_qt");
                                JSONArray jsonarry_cold_question = result.getJSONArray("cold_qt");
                                int jsonlength_hot_question = jsonarry_hot_question.length();
                                int jsonlength_newest_question = jsonarry_newest_question.length();
                                int jsonlength_cold_question = jsonarry_cold_question.length();
                                // Each entry arrives with qt_id as a string, which is parsed to
                                // int. For example, {"qt_id":"42","qt_cid":"2","qt_content":"…"}
                                // becomes an entity with id 42, style "2" and that title. Entries
                                // are appended, and the lists are never cleared in this class.
                                for (int i = 0; i < jsonlength_hot_question; i++) {
                                    JSONObject obj = jsonarry_hot_question.getJSONObject(i);
                                    int qt_id = Integer.parseInt(obj.getString("qt_id"));
                                    String cid = obj.getString("qt_cid");
                                    String problem = obj.getString("qt_content");
                                    Exchange_Questionentity question = new Exchange_Questionentity(qt_id, cid, problem);
                                    question_hot_list.add(question);
                                }
                                for (int i = 0; i < jsonlength_newest_question; i++) {
                                    JSONObject obj = jsonarry_newest_question.getJSONObject(i);
                                    int qt_id = Integer.parseInt(obj.getString("qt_id"));
                                    String cid = obj.getString("qt_cid");
                                    String problem = obj.getString("qt_content");
                                    Exchange_Questionentity newest_question = new Exchange_Questionentity(qt_id, cid, problem);
                                    question_newest_list.add(newest_question);
                                }
                                for (int i = 0; i < jsonlength_cold_question; i++) {
                                    JSONObject obj = jsonarry_cold_question.getJSONObject(i);
                                    int qt_id = Integer.parseInt(obj.getString("qt_id"));
                                    String cid = obj.getString("qt_cid");
                                    String problem = obj.getString("qt_content");
                                    Exchange_Questionentity cold_question = new Exchange_Questionentity(qt_id, cid, problem);
                                    question_cold_list.add(cold_question);
                                }
                                // Each anonymous adapter fills one item_askquestion row per
                                // position in initial. It reads the entity from the field list
                                // rather than from a parameter, so the list passed to the
                                // constructor and the one read here must stay the same object.
                                question_hot_adapter = new myAdapter<Exchange_Questionentity>(ShowQuestionActivity.this, question_hot_list, R.layout.item_askquestion) {
                                    @Override
                                    protected void initial(int position, View layout, ViewGroup parent) {
                                        TextView tv_question_style = (TextView) layout.findViewById(R.id.tv_question_style);
                                        TextView tv_hotproblemtitle = (TextView) layout.findViewById(R.id.tv_quesion_title);
                                        // The stored qt_cid is parsed again to choose the
                                        // bracketed label; for example, "4" gives 【钣金】. Values
                                        // outside 1 to 4 set no label text on the row.
                                        int style_id = Integer.parseInt(question_hot_list.get(position).getQuestionStyle());
                                        switch (style_id) {
                                            case 1:
                                                tv_question_style.setText("【机电】");
                                                break;
                                            case 2:
                                                tv_question_style.setText("【喷漆】");
                                                break;
                                            case 3:
                                                tv_question_style.setText("【美容】");
                                                break;
                                            case 4:
                                                tv_question_style.setText("【钣金】");
                                                break;
                                        }
                                        tv_hotproblemtitle.setText(question_hot_list.get(position).getQuestionTitle());
                                    }
                                };
                                // Same row binding as the hot list, backed by
                                // question_newest_list. Here the title is set before the label.
                                question_newest_adapter = new myAdapter<Exchange_Questionentity>(ShowQuestionActivity.this, question_newest_list, R.layout.item_askquestion) {
                                    @Override
                                    protected void initial(int position, View layout, ViewGroup parent) {
                                        TextView tv_question_style = (TextView) layout.findViewById(R.id.tv_question_style);
                                        TextView tv_hotproblemtitle = (TextView) layout.findViewById(R.id.tv_quesion_title);
                                        tv_hotproblemtitle.setText(question_newest_list.get(position).getQuestionTitle());
                                        int style_id = Integer.parseInt(question_newest_list.get(position).getQuestionStyle());
                                        switch (style_id) {
                                            case 1:
                                                tv_question_style.setText("【机电】");
                                                break;
                                            case 2:
                                                tv_question_style.setText("【喷漆】");
                                                break;
                                            case 3:
                                                tv_question_style.setText("【美容】");
                                                break;
                                            case 4:
                                                tv_question_style.setText("【钣金】");
                                                break;
                                        }
                                    }
                                };
                                // Same row binding again, backed by question_cold_list.
                                question_coldest_adapter = new myAdapter<Exchange_Questionentity>(ShowQuestionActivity.this, question_cold_list, R.layout.item_askquestion) {
                                    @Override
                                    protected void initial(int position, View layout, ViewGroup parent) {
                                        TextView tv_question_style = (TextView) layout.findViewById(R.id.tv_question_style);
                                        TextView tv_hotproblemtitle = (TextView) layout.findViewById(R.id.tv_quesion_title);
                                        tv_hotproblemtitle.setText(question_cold_list.get(position).getQuestionTitle());
                                        int style_id = Integer.parseInt(question_cold_list.get(position).getQuestionStyle());
                                        switch (style_id) {
                                            case 1:
                                                tv_question_style.setText("【机电】");
                                                break;
                                            case 2:
                                                tv_question_style.setText("【喷漆】");
                                                break;
                                            case 3:
                                                tv_question_style.setText("【美容】");
                                                break;
                                            case 4:
                                                tv_question_style.setText("【钣金】");
                                                break;
                                        }
                                    }
                                };
                                // The lists become visible and clickable only here, after all
                                // three arrays have been parsed without an exception.
                                lv_hot_problem.setAdapter(question_hot_adapter);
                                lv_newest_problem.setAdapter(question_newest_adapter);
                                lv_clodest_problem.setAdapter(question_coldest_adapter);
                            } else {
                                ToastUtil.show(ShowQuestionActivity.this, "加载异常...");
                            }
                            // The dialog is dismissed here once the reply is handled. If the JSON
                            // is malformed or a field is missing, the catch below dismisses it
                            // and shows an error toast.
                            progresDialog.hide();
                            progresDialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                            progresDialog.hide();
                            progresDialog.dismiss();
                            ToastUtil.show(ShowQuestionActivity.this, "加载异常...");
                        }
                        break;
                }
            }
        };
        progresDialog = new LoadingDialog(this, ShowQuestionActivity.this);
        // The request runs off the main thread because Android does not allow network I/O on the
        // UI thread. The reply comes back through the handler passed to the post.
        new Thread() {
            @Override
            public void run() {
                // OPERATION is added before QT_CID. For area "2" the pairs are
                // {"OPERATION","exchange_want_answer"} then {"QT_CID","2"}; for all areas, QT_CID
                // carries the empty string.
                String[] QT_CID = new String[]{"QT_CID", question_area};
                String[] OPERATION = new String[]{"OPERATION", "exchange_want_answer"};
                PostKeyValue.add(OPERATION);
                PostKeyValue.add(QT_CID);
                InputStream crt_in = null;
                try {
                    // The certificate stream from the app's assets goes to the HTTPS helper
                    // together with the handler and the parameters. The session value is read from
                    // shared preferences under the key "CEMUNGSESSION".
                    crt_in = getAssets().open("mitenia.crt");
                    HttpsUtils.HttpsPost2ServerWithCrt(Mitenia_Url.url_exchange_center, crt_in,
                            handler, PostKeyValue, null, null, null, 0, userinfoss.getStringInfo("CEMUNGSESSION"));
                } catch (IOException e) {
                    // On an IOException only the stack trace is printed, and nothing is sent to
                    // the handler from this thread.
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Attaches listeners to the three "more" layouts, the back image and the three ListViews.
     * These can be attached before any data exist, because a row click can only happen once an
     * adapter has supplied rows.
     */
    private void initListener() {
        layout_hotest_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "question" extra tells the next screen which list to show: "1" for hot, "2"
                // for newest and "3" for coldest. The current area goes along as qt_cid.
                Intent intent = new Intent(ShowQuestionActivity.this, Show_More_QuestionActivity.class);
                intent.putExtra("question", "1");
                intent.putExtra("qt_cid", question_area);
                startActivity(intent);
            }
        });

        layout_newest_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ShowQuestionActivity.this, Show_More_QuestionActivity.class);
                intent.putExtra("question", "2");
                intent.putExtra("qt_cid", question_area);
                startActivity(intent);
            }
        });

        layout_coldest_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ShowQuestionActivity.this, Show_More_QuestionActivity.class);
                intent.putExtra("question", "3");
                intent.putExtra("qt_cid", question_area);
                startActivity(intent);
            }
        });
        img_answer_black.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes this screen and returns to the previous one on the back stack.
                ShowQuestionActivity.this.finish();
            }
        });
        // 设置最热问题的监听事件
        lv_hot_problem.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                Intent intent = new Intent(ShowQuestionActivity.this, ShowQuestionDetailActivity.class);
                // arg2 is the clicked row's position, which matches an index in question_hot_list
                // because that list is the hot adapter's data. The numeric id is sent as a String
                // extra "qt_id".
                intent.putExtra("qt_id", String.valueOf(question_hot_list.get(arg2).getId()));
                startActivity(intent);
            }
        });
        // 最新问题的监听事件
        lv_newest_problem.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                Intent intent = new Intent(ShowQuestionActivity.this, ShowQuestionDetailActivity.class);
                // Same lookup against question_newest_list, the data of the newest adapter.
                intent.putExtra("qt_id", String.valueOf(question_newest_list.get(arg2).getId()));
                startActivity(intent);
            }
        });
        // 冷门问题的监听事件
        lv_clodest_problem.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                Intent intent = new Intent(ShowQuestionActivity.this, ShowQuestionDetailActivity.class);
                // Same lookup against question_cold_list, the data of the coldest adapter.
                intent.putExtra("qt_id", String.valueOf(question_cold_list.get(arg2).getId()));
                startActivity(intent);
            }
        });
    }
}
