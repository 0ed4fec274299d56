/*
 * Lists the complaint records for the current session and lets the user start an appeal for those
 * not yet appealed. onCreate builds the views and the row adapter, then handler() creates the
 * main-thread Handler and loading dialog and starts a background HTTPS post. The reply arrives as
 * a message, is parsed into Appealentity objects in appeal_list and is shown through the adapter.
 * Tapping a row in state 2 opens Appeal_DetailActivity for a result, and when it returns with
 * result code 121 the same post is sent again so the list refreshes. Rows in states 3 to 5 instead
 * toggle their result text in place.
 */
package com.prisano.mitenia.jishi.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mitenia.R;
import com.mitenia.brideno.DateTime;
import com.prisano.mitenia.activity.BaseActivity;
import com.prisano.mitenia.adapter.myAdapter;
import com.prisano.mitenia.deft.Mitenia_Url;
import com.prisano.mitenia.deft.UserSharePerference;
import com.prisano.mitenia.entity.Appealentity;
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
 * 我的申诉
 *
 */
public class AppealActivity extends BaseActivity {


    /**
     * Backing list shared by the adapter and the click listeners, which index it by row position.
     * A successful reply clears and refills it.
     */
    private List<Appealentity> appeal_list = new ArrayList<Appealentity>();
    private myAdapter<Appealentity> adapter_appeal;

    private ImageView img_mappeal_black;
    private ListView lv_mappeal;
    /**
     * Created in onCreate with no looper argument, so it runs on the main thread and may update
     * the list view directly.
     */
    private Handler handler_appeal;//申诉

    private LoadingDialog progresDialog;  //自定义对话框

    private UserSharePerference userinfos;

    /**
     * Used as the request code when opening Appeal_DetailActivity and as the result code checked
     * on return. Appeal_DetailActivity sets this same value, 121, after a successful submit.
     */
    private int CONSTANT_APPEAL = 121;

    /**
     * Request parameters as two-element key/value arrays, handed to HttpsUtils with each post.
     */
    private ArrayList<String[]> PostKeyValue = new ArrayList<String[]>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myappeal);

        // Read later on the background threads to get the session value sent with each post.
        userinfos = new UserSharePerference(this);

        initView();
        initListener();
        // handler() comes after initListener because the reply handler puts adapter_appeal, which
        // initListener creates, onto the list view.
        handler();

    }


    /**
     * 关联请求的后台操作
     */
    @SuppressLint("HandlerLeak")
    private void handler() {
        handler_appeal = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Only what 0 is parsed, and any other value goes straight to closing the dialog.
                switch (msg.what) {
                    case 0:

                        try {

                            String res = msg.getData().getString("data");
                            JSONObject result = new JSONObject(res);

                            // The state arrives as a string and is parsed to an int. A value of 1
                            // means the list is present; anything else shows a toast and leaves
                            // the current rows as they are.
                            int question_id_state = Integer.parseInt(result.getString("appeal_list_state"));

                            if (question_id_state == 1) {
                                // 说明请求成功
                                appeal_list.clear();
                                JSONArray jsonarray_appeal = result.getJSONArray("appeal_list");

                                // Each entry's cp_id and cp_state must be numeric strings. A
                                // non-numeric one throws into the catch below, which keeps the
                                // entries already added but skips setAdapter.
                                for (int i = 0; i < jsonarray_appeal.length(); i++) {
                                    JSONObject obj_appeal = (JSONObject) jsonarray_appeal.getJSONObject(i);
                                    String appeal_id = obj_appeal.getString("cp_id");
                                    String appeal_time = obj_appeal.getString("cp_time");
                                    String appeal_title = obj_appeal.getString("cp_reason");

                                    String cp_state = obj_appeal.getString("cp_state");
                                    String cp_out_time = obj_appeal.getString("cp_out_time"); //平台处理时间
                                    String cp_tt_cl =  obj_appeal.getString("cp_tt_cl");//平台处理结果

                                    String app_time = obj_appeal.getString("app_time"); //申述时间
                                    String app_reason = obj_appeal.getString("app_reason");//申诉原因
                                    String out_time = obj_appeal.getString("out_time"); //老师处理时间
                                    String app_tt_cl = obj_appeal.getString("app_tt_cl");//最终处理结果


                                    // The id and state go in as ints, followed by the eight text
                                    // fields. cp_reason becomes the row title and cp_time the time
                                    // that is shown.
                                    Appealentity appeal = new Appealentity(Integer.parseInt(appeal_id), appeal_title, Integer.parseInt(cp_state), appeal_time,cp_out_time, cp_tt_cl
                                            ,app_time, app_reason, out_time, app_tt_cl);
                                    appeal_list.add(appeal);

                                }

                                // Setting the adapter again after refilling the list is what makes
                                // the list view redraw with the new entries.
                                lv_mappeal.setAdapter(adapter_appeal);
                            } else {
                                //说明请求失败
                                ToastUtil.show(AppealActivity.this, "\u6682\u65f6\u6ca1\u6709\u6295\u8bc9");
                            }

                        } catch (Exception e) {
                            // A failure anywhere in the parsing is only logged, and the dialog
                            // below is still closed.
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }
                // Runs for every message, so the dialog created before the request is closed once
                // the reply has been handled.
                progresDialog.hide();
                progresDialog.dismiss();
            }
        };

        // Created before the thread starts, so the handler never meets a null dialog when the
        // reply arrives.
        progresDialog = new LoadingDialog(this, this);


        // The network call runs off the main thread, and its reply returns through handler_appeal.
        new Thread() {
            @Override
            public void run() {

                String[] OPERATION = {"OPERATION", "appeal_list"};
                PostKeyValue.add(OPERATION);

                try {
                    // The certificate file from the app assets is passed with the post, together
                    // with the session string stored under CEMUNGSESSION. The 0 equals the what
                    // value the handler parses.
                    InputStream crt_in = getAssets().open("mitenia.crt");
                    HttpsUtils.HttpsPost2ServerWithCrt(Mitenia_Url.url_appeal, crt_in, handler_appeal,PostKeyValue, null, null, null, 0, userinfos.getStringInfo("CEMUNGSESSION"));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }.start();

    }

    private void initView() {


        img_mappeal_black=(ImageView)findViewById(R.id.img_mappeal_black);//后退键
        lv_mappeal=(ListView)findViewById(R.id.lv_mappeal);

    }


    private void initListener() {

        img_mappeal_black.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                finish();
            }
        });//后退键


        // Binds one row from the entry at the same position in appeal_list: its title, its
        // formatted time, and a status chosen by cp_state.
        adapter_appeal = new myAdapter<Appealentity>(this, appeal_list, R.layout.item_appeal) {

            @Override
            protected void initial(final int position, View layout, ViewGroup parent) {
                final View appeal_item = layout;
                final TextView tv_appeal_title = (TextView) layout.findViewById(R.id.tv_appeal_title);
                TextView tv_appeal_time = (TextView) layout.findViewById(R.id.tv_appeal_time);
                final TextView tv_deal_status = (TextView) layout.findViewById(R.id.tv_deal_status);
                final TextView tv_deal_result = (TextView) layout.findViewById(R.id.tv_deal_result);

                tv_appeal_title.setText(appeal_list.get(position).getTitle());
                // The stored time must be a numeric string, because it passes through Long.valueOf
                // before DateTime.FormateDate.
                tv_appeal_time.setText(DateTime.FormateDate(Long.valueOf(appeal_list.get(position).getAppeal_time())));

                // Set only for states 3, 4 and 5, which get their own row click listener below.
                boolean is345 = false;
                final int pos1 = position;
                Appealentity appeal = appeal_list.get(pos1);
                // Only states 2 to 5 set text. Rows are recycled, so state 2 sets the colour and
                // clears the row's click listener that states 3 to 5 may have left.
                switch (appeal.getCp_state()) {

                    case 2:// 未申诉
                        tv_deal_status.setText("\u5982\u6709\u5fc5\u8981,\u8bf7\u70b9\u51fb\u7533\u8bc9");
                        appeal_item.setTag(true);
                        tv_deal_result.setText("");
                        tv_deal_status.setTextColor(Color.parseColor("#ff424242"));
                        // Removing the row's own listener and clickability lets the tap reach the
                        // ListView's OnItemClickListener, which opens the appeal screen for state
                        // 2. A clickable row view would consume the tap instead.
                        appeal_item.setOnClickListener(null);
                        appeal_item.setClickable(false);
                        break;
                    case 3:// 申诉处理中
                        is345 = true;
                        tv_deal_status.setText("\u7533\u8bc9\u5904\u7406\u4e2d");
                        tv_deal_status.setTextColor(Color.parseColor("#ff00ff00"));
                        break;
                    case 4:// 申诉成功
                        is345 = true;
                        tv_deal_status.setText("\u7533\u8bc9\u6210\u529f ");
                        tv_deal_result.setText(appeal.getApp_tt_cl());
                        tv_deal_status.setTextColor(Color.parseColor("#ff0000ff"));
                        tv_deal_result.setTextColor(Color.parseColor("#ff888888"));
                        break;
                    case 5:// 申诉失败
                        is345 = true;
                        tv_deal_status.setText("\u7533\u8bc9\u5931\u8d25");
                        tv_deal_status.setTextColor(Color.parseColor("#ffff0000"));
                        tv_deal_result.setTextColor(Color.parseColor("#ff888888"));
                        tv_deal_result.setText(appeal.getApp_tt_cl());
                        break;
                }

                if (is345) {
                    // For states 3 to 5 the row handles its own tap, toggling the result text
                    // rather than opening the detail screen.
                    layout.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The flag is read before it is flipped. If is_show_reason is true,
                            // the text is shown and the flag becomes false, so the next tap hides
                            // the text and sets the flag back to true. The flag lives on the
                            // entity, so it survives row reuse.
                            if (appeal_list.get(pos1).getIs_show_reason()) {
                                tv_deal_result.setVisibility(View.VISIBLE);
                            } else {
                                tv_deal_result.setVisibility(View.GONE);
                            }
                            appeal_list.get(pos1).setIs_show_reason(!appeal_list.get(pos1).getIs_show_reason());
                        }
                    });
                }

            }
        };


        lv_mappeal.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {
                // Only cp_state 2 opens Appeal_DetailActivity, passing the numeric id as a string
                // extra that the detail screen parses back. All other states do nothing here.
                switch (appeal_list.get(position).getCp_state()) {
                    case 2:
                        Intent intent = new Intent(AppealActivity.this, Appeal_DetailActivity.class);
                        intent.putExtra("cp_id", String.valueOf(appeal_list.get(position).getId()));
                        // SINGLE_TOP reuses the detail screen if it is already on top of the task
                        // instead of stacking a second copy.
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        // The request code is 121, but the return is matched on the result code in
                        // onActivityResult.
                        startActivityForResult(intent, CONSTANT_APPEAL);
                        break;
                    default:
                        break;
                }
            }

        });

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // This matches the result code, not the request code. Appeal_DetailActivity sets 121 only
        // after a successful submit, and its back button returns without a result, so the list
        // reloads only after a real submission.
        if (resultCode == CONSTANT_APPEAL) {

            // 再次加载信息
            new Thread() {
                @Override
                public void run() {

                    // Sends the same list request as handler(). The handler created there parses
                    // the reply, so handler() must already have run.
                    String[] OPERATION = {"OPERATION", "appeal_list"};
                    PostKeyValue.add(OPERATION);

                    try {
                        InputStream crt_in = getAssets().open("mitenia.crt");
                        HttpsUtils.HttpsPost2ServerWithCrt(Mitenia_Url.url_appeal, crt_in, handler_appeal,PostKeyValue, null, null, null, 0, userinfos.getStringInfo("CEMUNGSESSION"));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }


    }


}
