/*
 * Lists the user's own questions page by page in a pull-to-refresh XListView and opens
 * ShowQuestionDetailActivity for a tapped row. handler() creates the reply Handler and at once
 * fetches page 1; geneItems later fetches whatever page currently holds. Every reply arrives as
 * message 0 and appends its items to question_list, which the adapter renders. onRefresh resets
 * page and clears the list, and onLoadMore advances page; both do their work after a two-second
 * delay on mHandler, and every request shares the PostKeyValue list.
 */
package com.prisano.mitenia.jishi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitenia.R;
import com.mitenia.brideno.DateTime;
import com.prisano.mitenia.activity.BaseActivity;
import com.prisano.mitenia.adapter.myAdapter;
import com.prisano.mitenia.deft.Mitenia_Url;
import com.prisano.mitenia.deft.UserSharePerference;
import com.prisano.mitenia.entity.Exchange_Questionentity;
import com.prisano.mitenia.util.LoadingDialog;
import com.prisano.miteniaXListview.XListView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import brideno.HttpsUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyAskQuestionActivity extends BaseActivity implements XListView.IXListViewListener {

    private Handler handler;
    private XListView mListView;
    private ImageView img_myqt_black;
    private myAdapter<Exchange_Questionentity> question_adapter;
    /**
     * Backing list for question_adapter; replies only append to it, and only onRefresh clears it.
     */
    private List<Exchange_Questionentity> question_list = new ArrayList<Exchange_Questionentity>();
    private ArrayList<String[]> PostKeyValue = new ArrayList<String[]>();
    private UserSharePerference userinfo;
    private LoadingDialog loadDialog;
    /**
     * The last requested page. The first request sends 1 directly, and each onLoadMore moves it to
     * 2, 3 and so on.
     */
    private int page = 1;
    /**
     * A plain main-thread Handler, used only to delay the refresh and load-more work.
     */
    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myquestion);
        userinfo = new UserSharePerference(this);
        mHandler = new Handler();
        initView();

        initListener();

        // handler() also sends the first request; by this point initListener has already created
        // question_adapter, which the reply path calls.
        handler();

        mListView.setXListViewListener(this);
        // Enables pulling up at the end of the list, which calls onLoadMore.
        mListView.setPullLoadEnable(true);

    }

    private void initView() {
        img_myqt_black = (ImageView) findViewById(R.id.img_myqt_black);
        mListView = (XListView) findViewById(R.id.lv_myqt);

    }

    public void handler() {

        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                        try {
                            String res = msg.getData().getString("data");
                            JSONObject result = new JSONObject(res);
                            int qt_state = result.getInt("qt_state");
                            // Items are added only when the state is 1 and more_qt_content is
                            // non-empty; otherwise the adapter is refreshed with the list
                            // unchanged. The field is read as a string first, so an empty string
                            // means no items instead of failing as an array.
                            if (qt_state == 1) {
                                String qt_content_str = result.getString("more_qt_content");
                                if (!qt_content_str.equals("")) {
                                    JSONArray json_answer_laud = result.getJSONArray("more_qt_content");
                                    int json_answer = json_answer_laud.length();
                                    for (int j = 0; j < json_answer; j++) {
                                        JSONObject obj = json_answer_laud.getJSONObject(j);
                                        // qt_id arrives as a string; a non-numeric value throws
                                        // and ends the loop, and items added before it stay in the
                                        // list.
                                        int qt_id = Integer.parseInt(obj.getString("qt_id"));
                                        String qt_time = obj.getString("qt_time");
                                        String qt_type = obj.getString("qt_type");
                                        String problem = obj.getString("qt_content");
                                        Exchange_Questionentity question = new Exchange_Questionentity(qt_id, qt_type, problem, qt_time);
                                        question_list.add(question);
                                    }
                                }
                            }
                            question_adapter.notifyDataSetChanged();
                            loadDialog.hide();
                            loadDialog.dismiss();

                        } catch (Exception e) {
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        // First-page request. It adds its fields to PostKeyValue without clearing the list first,
        // unlike geneItems.
        new Thread() {
            public void run() {
                final String[] PAGE_NUM = {"PAGE_NUM", "11"};
                final String[] QT_PAGE = {"QT_PAGE", "1"};
                final String[] OPERATION = {"OPERATION", "mitenia_my_question"};
                PostKeyValue.add(OPERATION);
                PostKeyValue.add(PAGE_NUM);
                PostKeyValue.add(QT_PAGE);
                try {
                    InputStream crt_in = getAssets().open("mitenia.crt");
                    HttpsUtils.HttpsPost2ServerWithCrt(Mitenia_Url.url_exchange_center, crt_in, handler, PostKeyValue, null, null, null, 0, userinfo.getStringInfo("CEMUNGSESSION"));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            ;

        }.start();

        // The dialog is created after the thread starts; the reply handler hides and dismisses it.
        loadDialog = new LoadingDialog(this, this);

    }

    private void initListener() {
        img_myqt_black.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                MyAskQuestionActivity.this.finish();
            }
        });
        // Each row shows the question title and the time formatted by DateTime.FormateDate.
        question_adapter = new myAdapter<Exchange_Questionentity>(this, question_list, R.layout.exchange_hot_item) {
            @Override
            protected void initial(int position, View layout, ViewGroup parent) {


                TextView tv_hotproblemtitle = (TextView) layout.findViewById(R.id.tv_exchange_hotProblem_title);
                TextView tv_qt_time = (TextView) layout.findViewById(R.id.tv_qt_time);
                tv_hotproblemtitle.setText(question_list.get(position).getQuestionTitle());
                String time = DateTime.FormateDate(question_list.get(position).getQt_time());
                tv_qt_time.setText(time);

            }
        };
        mListView.setAdapter(question_adapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int pos, long pos2) {
                Intent intent = new Intent(MyAskQuestionActivity.this, ShowQuestionDetailActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("from", "myqt_list");
                // Adapter positions here run one ahead of list indexes, so pos 1 opens
                // question_list.get(0); the id is sent as a string under qt_id, with from set to
                // myqt_list.
                intent.putExtra("qt_id", String.valueOf(question_list.get(pos - 1).getId()));
                startActivity(intent);
            }
        });

    }

    /**
     * Clears PostKeyValue, re-adds the three fields with the current page value and posts with
     * message code 0, so the reply goes through the same append path as the first page.
     */
    private void geneItems() {
        new Thread() {
            public void run() {
                final String[] PAGE_NUM = {"PAGE_NUM", "11"};
                final String[] QT_PAGE = {"QT_PAGE", page + ""};
                final String[] OPERATION = {"OPERATION", "mitenia_my_question"};
                PostKeyValue.clear();
                PostKeyValue.add(OPERATION);
                PostKeyValue.add(PAGE_NUM);
                PostKeyValue.add(QT_PAGE);
                try {
                    InputStream crt_in = getAssets().open("mitenia.crt");
                    HttpsUtils.HttpsPost2ServerWithCrt(Mitenia_Url.url_exchange_center, crt_in, handler, PostKeyValue, null, null, null, 0, userinfo.getStringInfo("CEMUNGSESSION"));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            ;

        }.start();

    }

    /**
     * Ends both the refresh and load-more indicators and shows the time without zero padding; for
     * example, 9:05:07 gives 9 时 5 分 7 秒.
     */
    private void onLoad() {
        Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        int second = c.get(Calendar.SECOND);
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime(hour + " 时 " + minute + " 分 " + second + " 秒 ");
    }

    @Override
    public void onRefresh() {
        // page resets at once, but the clearing and fetching happen only after 2000 ms. The
        // notifyDataSetChanged there shows the emptied list, and the new rows arrive later through
        // the reply handler.
        page = 1;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                question_list.clear();
                geneItems();
                question_adapter.notifyDataSetChanged();
                mListView.setAdapter(question_adapter);
                onLoad();
            }
        }, 2000);

    }

    @Override
    public void onLoadMore() {

        // page advances at once; the request made 2000 ms later sends that value, and its reply
        // appends to the rows already shown.
        page++;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                geneItems();
                question_adapter.notifyDataSetChanged();
                onLoad();
            }
        }, 2000);
    }

}
