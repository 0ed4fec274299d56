/*
 * Shows one complaint record and submits the user's appeal against it. onCreate reads the
 * complaint id from the cp_id extra, then handler() creates the main-thread Handler and, for a
 * positive id, posts an appeal_cp_detail request whose reply fills the complaint views. The submit
 * button posts the trimmed text as an appeal_content request. The handler parses what 0 as the
 * detail reply and what 1 as the submit reply, the same numbers the two posts pass to HttpsUtils.
 * A successful submit sets result code 121 and finishes, which makes AppealActivity reload its
 * list.
 */
package com.prisano.mitenia.jishi.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitenia.R;
import com.mitenia.brideno.DateTime;
import com.prisano.mitenia.activity.BaseActivity;
import com.prisano.mitenia.deft.Mitenia_Url;
import com.prisano.mitenia.deft.UserSharePerference;
import com.prisano.mitenia.util.LoadingDialog;
import com.prisano.mitenia.util.ToastUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import brideno.HttpsUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申诉页
 *
 */
public class Appeal_DetailActivity extends BaseActivity {

    /**
     * Set from the detail reply and used to build the data-view URL. It stays 0 until that reply
     * arrives.
     */
    private int data_id;
    /**
     * Complaint id from the launching intent. A value of 0 or below skips the detail request
     * entirely.
     */
    private int cp_id;
    private Button btn_appeal_submit;
    private ImageView img_mappeal_detail_black;
    private LoadingDialog progresDialog; // 自定义对话框
    private LinearLayout my_appeal_show;
    private TextView tv_complain_data_title;
    private TextView tv_complain_realson;
    private TextView tv_complain_date;
    private TextView tv_deal_result;
    private TextView tv_deal_date;
    private EditText et_appeal_content;
    private LinearLayout layout_cp_data;

    private UserSharePerference userinfos;
    /**
     * The same 121 that AppealActivity compares as the result code when deciding whether to
     * reload.
     */
    private int CONSTANT_APPEAL = 121;

    private Handler handler_appeal_detail;
    /**
     * Shared by the detail fetch and every submit. Each submit clears it before adding its own
     * keys.
     */
    private ArrayList<String[]> PostKeyValue = new ArrayList<String[]>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appeal_detail);

        userinfos = new UserSharePerference(this);

        // The extra must be a decimal string. AppealActivity supplies String.valueOf of the record
        // id, and a missing or non-numeric extra throws NumberFormatException here.
        cp_id = Integer.parseInt(getIntent().getStringExtra("cp_id"));

        initView();
        initListener();
        // handler() runs last because the replies update views that initView looks up.
        handler();

    }


    @SuppressLint("HandlerLeak")
    private void handler() {

        handler_appeal_detail = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                // Read before the switch so that both cases parse the same payload.
                String res = msg.getData().getString("data");

                switch (msg.what) {
                    case 0:
                        try {

                            JSONObject result = new JSONObject(res);
                            // A value of 1 means appeal_cp_detail holds the record. Anything else
                            // shows a toast and leaves the views unchanged.
                            int appeal_cp_detail_state = result.getInt("appeal_cp_detail_state");
                            if (appeal_cp_detail_state == 1) {
                                JSONObject obj = result.getJSONObject("appeal_cp_detail");
                                String data_title = obj.getString("title");
                                // Kept in a field because the data link listener builds its URL
                                // from it later.
                                data_id = Integer.parseInt(obj.getString("data_id"));
                                // Both times must be numeric strings so that Long.valueOf succeeds
                                // before DateTime.FormateDate.
                                String cp_time = DateTime.FormateDate(Long.valueOf(obj.getString("cp_time")));
                                String cp_reason = obj.getString("cp_reason");
                                String cp_out_time = DateTime.FormateDate(Long.valueOf(obj.getString("cp_out_time")));
                                String cp_result = obj.getString("cp_tt_cl");

                                tv_complain_data_title.setText(data_title);
                                tv_complain_realson.setText(cp_reason);
                                tv_complain_date.setText(cp_time);
                                tv_deal_result.setText(cp_result);
                                tv_deal_date.setText(cp_out_time);
                            } else {
                                //说明请求失败
                                ToastUtil.show(Appeal_DetailActivity.this, "\u6682\u65f6\u65e0\u6570\u636e");

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // In this case the dialog closes after parsing, even when parsing failed,
                        // since the catch falls through to this point.
                        progresDialog.hide();
                        progresDialog.dismiss();
                        break;
                    case 1://提交申述结果
                        // For the submit reply the dialog closes first, before the toast or
                        // finish.
                        progresDialog.hide();
                        progresDialog.dismiss();

                        try {
                            JSONObject result = new JSONObject(res);
                            int appeal_state = result.getInt("appeal_state");
                            if (appeal_state == 1) {
                                ToastUtil.show(Appeal_DetailActivity.this, "\u63d0\u4ea4\u6210\u529f,\u8bf7\u7559\u610f\u5904\u7406\u7ed3\u679c");
                                Intent intent = new Intent(Appeal_DetailActivity.this, AppealActivity.class);
                                // Result code 121 tells AppealActivity to reload. The intent only
                                // names the class and carries no extras.
                                setResult(CONSTANT_APPEAL, intent);
                                finish();

                            } else {
                                ToastUtil.show(Appeal_DetailActivity.this, "\u6570\u636e\u5f02\u5e38\uff0c\u8bf7\u91cd\u65b0\u63d0\u4ea4");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }
                // Revealed after any message, including failed or unparsed replies.
                my_appeal_show.setVisibility(View.VISIBLE);
            }
        };

        // A non-positive id starts a fresh AppealActivity instead of requesting details. On this
        // path the current activity is not finished and no dialog is created.
        if (cp_id <= 0) {
            Intent intent = new Intent(Appeal_DetailActivity.this, AppealActivity.class);
            startActivity(intent);

        } else {

            progresDialog = new LoadingDialog(this, this);

            new Thread() {
                @Override
                public void run() {

                    // The complaint id is sent as its decimal string, for example 42 becomes "42".
                    String[] CP_ID = {"CP_ID", ((Integer.valueOf(cp_id)).toString())};

                    String[] OPERATION = {"OPERATION", "appeal_cp_detail"};
                    PostKeyValue.add(OPERATION);
                    PostKeyValue.add(CP_ID);

                    try {
                        InputStream crt_in = getAssets().open("mitenia.crt");
                        // Passes 0, matching the handler case that parses the detail reply.
                        HttpsUtils.HttpsPost2ServerWithCrt(Mitenia_Url.url_appeal, crt_in, handler_appeal_detail, PostKeyValue, null, null, null, 0, userinfos.getStringInfo("CEMUNGSESSION"));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    }


    private void initView() {

        img_mappeal_detail_black = (ImageView) findViewById(R.id.img_mappeal_detail_black);
        btn_appeal_submit = (Button) findViewById(R.id.btn_appeal_submit);
        tv_complain_data_title = (TextView) findViewById(R.id.tv_complain_data_title);
        tv_complain_realson = (TextView) findViewById(R.id.tv_complain_realson);
        tv_complain_date = (TextView) findViewById(R.id.tv_complain_date);
        tv_deal_result = (TextView) findViewById(R.id.tv_deal_result);
        tv_deal_date = (TextView) findViewById(R.id.tv_deal_date);
        et_appeal_content = (EditText) findViewById(R.id.et_appeal_content);
        layout_cp_data = (LinearLayout) findViewById(R.id.layout_cp_data);
        my_appeal_show = (LinearLayout) findViewById(R.id.my_appeal_show);
    }

    private void initListener() {

        layout_cp_data.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Appeal_DetailActivity.this, Video_Data_ShowActivity.class);
                // Integer.parseInt of String.valueOf gives back data_id unchanged, and rsaid and
                // the session come from stored preferences. If this is tapped before the detail
                // reply arrives, data_id is still 0.
                String url = new Mitenia_Url(Appeal_DetailActivity.this).getUrl_show_data(Integer.parseInt(String.valueOf(data_id)),
                        userinfos.getStringInfo("rsaid"), userinfos.getStringInfo("CEMUNGSESSION"));
                intent.putExtra("url", url);
                startActivity(intent);
            }
        });

        btn_appeal_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Trimmed so that whitespace-only input counts as empty and gets the prompt toast
                // instead of a request.
                final String appeal_content = et_appeal_content.getText().toString().trim();

                if (appeal_content.length() > 0) {
                    // A new dialog is made for each submit. The handler closes whichever dialog
                    // the field holds when the reply comes.
                    progresDialog = new LoadingDialog(Appeal_DetailActivity.this, Appeal_DetailActivity.this);

                    new Thread() {
                        @Override
                        public void run() {

                            String[] CP_ID = {"CP_ID", ((Integer.valueOf(cp_id)).toString())};
                            String[] APP_RS = {"APP_RS", appeal_content};

                            String[] OPERATION = {"OPERATION", "appeal_content"};
                            PostKeyValue.clear();
                            PostKeyValue.add(OPERATION);
                            PostKeyValue.add(CP_ID);
                            PostKeyValue.add(APP_RS);

                            try {
                                InputStream crt_in = getAssets().open("mitenia.crt");
                                // Passes 1, matching the handler case that reads appeal_state.
                                HttpsUtils.HttpsPost2ServerWithCrt(Mitenia_Url.url_appeal, crt_in, handler_appeal_detail, PostKeyValue, null, null, null, 1, userinfos.getStringInfo("CEMUNGSESSION"));
                            } catch (IOException e) {
                                e.printStackTrace();

                            }
                        }
                    }.start();
                } else {
                    ToastUtil.show(Appeal_DetailActivity.this, "\u8bf7\u8f93\u5165\u7533\u8bc9\u5185\u5bb9");
                }
            }
        });

        // Back closes the screen without setResult, so AppealActivity sees no 121 result and does
        // not reload.
        img_mappeal_detail_black.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

}
