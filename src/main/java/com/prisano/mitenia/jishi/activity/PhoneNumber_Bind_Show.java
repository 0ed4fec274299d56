/*
 * Lets the signed-in user replace the phone number bound to the account. Tapping the number row
 * opens a panel where the user first requests a verification code for the new number and then
 * submits number, code and password. Each request packs an operation name, the RSA id, the session
 * id and one RSA-encrypted, Base64-encoded field into key/value pairs, then posts them over HTTPS
 * on a worker thread using a certificate read from assets. Replies arrive on handler_changephone,
 * which branches on msg.what, reads a state code from the JSON, shows a toast and closes the
 * loading dialog. After a successful bind the stored login name and phone are replaced and the
 * settings screen is brought forward, while a countdown keeps the send button disabled as a code
 * is pending.
 */
package com.prisano.mitenia.jishi.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitenia.R;
import com.mitenia.brideno.CustomTimer;
import com.prisano.mitenia.activity.BaseActivity;
import com.prisano.mitenia.deft.Mitenia_Url;
import com.prisano.mitenia.deft.UserSharePerference;
import com.prisano.mitenia.util.CheckUtil;
import com.prisano.mitenia.util.LoadingDialog;
import com.prisano.mitenia.util.MD5Util;
import com.prisano.mitenia.util.RSAUtilEncrypt;
import com.prisano.mitenia.util.ToastUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import brideno.HttpsUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定其它手机号码
 */
public class PhoneNumber_Bind_Show extends BaseActivity {
    /**
     * Bound number read from the "PhoneNo" preference in onCreate and shown in the header; a
     * successful bind writes the new number to the preference and the header from the field phone
     * instead.
     */
    private String phoneNumber;
    private TextView tv_change_bind_phonenumber;
    private ImageView jishi_change_bind_black;
    private LinearLayout layout_change_bind_phonenumber,showBindingPhoneC;
    private EditText et_update_phone,et_user_pwd,et_new_phone_vertifi;
    private String login_encrypt = null;
    /**
     * One list shared by both requests: each click clears and refills it just before its worker
     * thread hands it to HttpsUtils.
     */
    private ArrayList<String[]> PostKeyValue;
    private Handler handler_changephone;
    private UserSharePerference userinfo;
    /**
     * Key material and session come from preferences once in onCreate; phone is set only by the
     * send-code click and is the value stored on a successful bind.
     */
    private String publikey, myRsaid, sessionID, phone;
    private LoadingDialog progresDialog;
    private RSAUtilEncrypt rsa;
    private Button btn_newphone_vertifi_send,btn_newphone_cancel,btn_newphone_submit;
    /**
     * Set true when sending the code fails, so the next timer tick ends the countdown early
     * instead of decrementing.
     */
    private boolean IsTimeOver = false;
    private int TimeCounter = 30;
    /**
     * Initialized from TimeCounter, so TimeCounter must stay declared above it; it is also reset
     * to TimeCounter before each countdown and after it ends.
     */
    private int TimeCnt = TimeCounter;
    /**
     * Replaced on each send-code click; its callback stops itself through this field once the
     * countdown ends.
     */
    private CustomTimer myTimer;
    private PopupWindow pw_popupWindow;
    private ImageView img_show_pw;//密码显示按钮
    private int show_pw = 0;//记录编辑框输入的密码是否显示 默认为隐藏
    private RelativeLayout rl;
    private String session_id_updatephone; //修改手机号码之后返回的session_id;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_bind_phonenumber);
        PostKeyValue = new ArrayList<String[]>();
        userinfo = new UserSharePerference(this);
        // These preference keys hold the public key used for every ciphertext, the RSA id and
        // session id sent with every request.
        publikey = userinfo.getStringInfo("publicKey");
        myRsaid = userinfo.getStringInfo("rsaid");
        sessionID = userinfo.getStringInfo("session_id");
        phoneNumber = userinfo.getStringInfo("PhoneNo");
        //初始化RSA
        rsa = new RSAUtilEncrypt(1024, publikey);
        showBindingPhoneC = (LinearLayout) findViewById(R.id.showBindingPhoneC);
        tv_change_bind_phonenumber = (TextView) findViewById(R.id.tv_change_bind_phonenumber);
        jishi_change_bind_black = (ImageView) findViewById(R.id.jishi_change_bind_black);
        // The header shows the stored number passed through CheckUtil.getPhone, not the raw
        // preference text.
        tv_change_bind_phonenumber.setText(CheckUtil.getPhone(phoneNumber));
        rl = (RelativeLayout) findViewById(R.id.rl_change_layout);
        // Listeners are attached before the handler is created; this is fine because
        // handler_changephone is only read when a click starts a request, after onCreate has
        // returned.
        initListener();
        handler();
    }

    @SuppressLint("HandlerLeak")
    public void handler() {
        // Receives every server reply; the JSON text is under the "data" key of the message bundle
        // and msg.what says which request it answers.
        handler_changephone = new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                String res = msg.getData().getString("data");
                // An empty reply only raises a toast here; parsing below still runs, and new
                // JSONObject on empty text throws JSONException, which reaches the catch that
                // closes the dialog.
                if (res != null && res.equals("")) {
                    res = res.trim();
                    ToastUtil.show(PhoneNumber_Bind_Show.this, "操作失败，返回数据为空，请检查网络通畅性");
                }
                try {
                    // Case 3 answers the send-code request and case 2 the bind request, matching
                    // the numbers those clicks pass to HttpsUtils; case 1 handles a password-check
                    // reply.
                    switch (msg.what) {
                        case 1:
                            if (res != null && res.equals("")) {
                                res = res.trim();
                            }
                            JSONObject result = new JSONObject(res);
                            // getInt throws JSONException when the key is absent, which ends in
                            // the catch block rather than in any case below.
                            int state = result.getInt("modify_mobilenum_password_state");
                            progresDialog.hide();
                            progresDialog.dismiss();
                            // State 3 and 2 only toast; state 1 carries a session id for changing
                            // the number; any other value falls through silently after the dialog
                            // has closed.
                            switch (state) {
                                case 3:
                                    ToastUtil.show(PhoneNumber_Bind_Show.this, "数据异常");
                                    break;
                                case 2:
                                    ToastUtil.show(PhoneNumber_Bind_Show.this, "密码有误");
                                    break;
                                case 1:
                                    session_id_updatephone = result.getString("modify_mobilenum_session_id");
                                    if (session_id_updatephone != null){                                       //获取修改登陆名session_id 和手机号码之绑定
                                        pw_popupWindow.dismiss();
                                        rl.setVisibility(View.GONE);
                                        pw_popupWindow = null;
                                        // Starts a new instance of this same activity with the
                                        // returned session id as the "SessionId_update_phone"
                                        // extra, after closing the popup and hiding the layout.
                                        Intent intent = new Intent(PhoneNumber_Bind_Show.this, PhoneNumber_Bind_Show.class);
                                        intent.putExtra("SessionId_update_phone",session_id_updatephone);
                                        startActivity(intent);
                                    }else{
                                        ToastUtil.show(PhoneNumber_Bind_Show.this, "不存在session_update");
                                    }
                                    break;
                            }
                            break;
                        case 2:
                            JSONObject BindMobileObj = new JSONObject(res);
                            // State codes: 2 number already registered to another account, 3
                            // invalid data, 4 incomplete parameters, 1 success; other values show
                            // nothing but still close the dialog below.
                            int BindMobileState = BindMobileObj.getInt("mitenia_confirm_modify_mobilenum_state");
                            switch (BindMobileState) {
                                case 2:
                                    ToastUtil.show(PhoneNumber_Bind_Show.this, "手机号已经注册，同一个手机号不能绑定多个账号");
                                    break;
                                case 3:
                                    ToastUtil.show(PhoneNumber_Bind_Show.this, "不合法的数据，请检查输入");
                                    break;
                                case 4:
                                    ToastUtil.show(PhoneNumber_Bind_Show.this, "非法请求，参数不完整");
                                    break;
                                case 1:
                                    // On success the server returns a new encrypted login name,
                                    // which replaces "LoginName" so later logins use the new
                                    // number.
                                    login_encrypt = BindMobileObj.getString("login_encrypt");
                                    userinfo.setUserInfo("LoginName", login_encrypt);
                                    // Stores the field phone, which is the number last used to
                                    // request a code, not the number typed at submit time.
                                    userinfo.setUserInfo("PhoneNo", phone);
                                    tv_change_bind_phonenumber.setText(CheckUtil.getPhone(phone));//设置中心绑定的号码替换
                                    showBindingPhoneC.setVisibility(View.GONE);
                                    ToastUtil.show(PhoneNumber_Bind_Show.this, "成功绑定新手机");
                                    Intent jishiIndex = new Intent(PhoneNumber_Bind_Show.this,
                                            JishiCentre_SetActivtiy.class);
                                    // FLAG_ACTIVITY_CLEAR_TOP returns to an existing settings
                                    // activity in the back stack, finishing the screens above it,
                                    // this one included.
                                    jishiIndex.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(jishiIndex);
                                    break;
                            }
                            progresDialog.hide();
                            progresDialog.dismiss();
                            break;
                        case 3:
                            JSONObject SendVcodeObj = new JSONObject(res);
                            // Only state 1 counts as sent; any other value is treated as failure.
                            int SendVcodeState = SendVcodeObj.getInt("modify_mobilenum_sendvcode_state");
                            if (SendVcodeState == 1) {
                                ToastUtil.show(PhoneNumber_Bind_Show.this, "验证码发送成功，请注意接收");
                            } else {
                                // Re-enables the button now; the timer sees IsTimeOver on its next
                                // tick, stops and restores the button text and colour.
                                IsTimeOver = true;
                                ToastUtil.show(PhoneNumber_Bind_Show.this,
                                        "验证码发送失败，请检查该手机号已注册\n或检查网络是否正常");
                                btn_newphone_vertifi_send.setEnabled(true);
                            }
                            progresDialog.hide();
                            progresDialog.dismiss();
                            break;
                    }
                } catch (JSONException e) {
                    // Any malformed or missing field in a reply lands here, so the loading dialog
                    // always closes even when no toast is shown.
                    progresDialog.hide();
                    progresDialog.dismiss();
                    e.printStackTrace();
                }
            }

        };
    }


    /**
     * 初始化监听事件
     */
    private void initListener() {
        //返回
        jishi_change_bind_black.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PhoneNumber_Bind_Show.this.finish();
            }
        });


        // Views are looked up here rather than in onCreate because this method is the first to use
        // them; everything below depends on these assignments.
        layout_change_bind_phonenumber = (LinearLayout) findViewById(R.id.layout_change_bind_phoneNumber);
        img_show_pw = (ImageView) findViewById(R.id.img_show_pw);
        et_user_pwd = (EditText) findViewById(R.id.et_user_pwd);
        et_update_phone = (EditText) findViewById(R.id.et_update_phone);
        et_new_phone_vertifi = (EditText) findViewById(R.id.et_new_phone_vertifi);
        btn_newphone_cancel = (Button) findViewById(R.id.btn_newphone_cancel);
        btn_newphone_submit = (Button) findViewById(R.id.btn_newphone_submit);
        btn_newphone_vertifi_send = (Button) findViewById(R.id.btn_newphone_vertifi_send);
        layout_change_bind_phonenumber.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
               // The bind panel is hidden until this row is tapped; Cancel and a successful bind
               // hide it again.
               showBindingPhoneC.setVisibility(View.VISIBLE);
            }
        });

        btn_newphone_vertifi_send.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored in the field, not a local, because the handler later saves this value as
                // the new PhoneNo.
                phone = et_update_phone.getText().toString().trim();

                // An invalid number only raises a toast: no dialog, no request and no countdown.
                if (CheckUtil.isMobileNO(phone)) {
                    //加载旋转
                    progresDialog = new LoadingDialog(PhoneNumber_Bind_Show.this,PhoneNumber_Bind_Show.this);
                    PostKeyValue.clear();
                    // operation
                    String[] OPERATION = new String[]{
                            "OPERATION",
                            "mitenia_modify_mobilenum_sendvcode"
                    };
                    // myrsaid
                    String[] RSAID = new String[]{
                            "RSAID",
                            myRsaid
                    };
                    // session_id
                    String[] SESSION_ID = new String[]{
                            "SESSION_ID",
                            sessionID
                    };
                    // The new number travels only as RSA ciphertext; if encryption fails
                    // getCiphertext returns null and that null is sent as the value.
                    String[] CIPHER_PHONENUMBER = new String[]{
                            "CIPHER_PHONENUMBER",
                            getCiphertext(phone)
                    };
                    PostKeyValue.add(OPERATION);
                    PostKeyValue.add(RSAID);
                    PostKeyValue.add(SESSION_ID);
                    PostKeyValue.add(CIPHER_PHONENUMBER);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The stream from assets is handed to HttpsUtils along with the
                                // request and is not closed here.
                                InputStream crt_in = getAssets().open("mitenia.crt");
                                // The 3 passed here selects the case 3 branch of
                                // handler_changephone when the reply comes back.
                                HttpsUtils.HttpsPost2ServerWithCrt(Mitenia_Url.url_newphone_sendvertifi,
                                        crt_in, handler_changephone,
                                        PostKeyValue, null, null, null, 3, userinfo.getStringInfo("CEMUNGSESSION"));
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                    //更改验证码发送按钮状态
                    IsTimeOver = false;
                    // Countdown state is reset before the timer starts, so a second request after
                    // "重新获取" counts from 30 again.
                    TimeCnt = TimeCounter;
                    btn_newphone_vertifi_send.setEnabled(false);
                    btn_newphone_vertifi_send.setTextColor(Color.parseColor("#ff0000"));
                    myTimer = new CustomTimer(PhoneNumber_Bind_Show.this) {
                        @Override
                        protected void MyUITask(@SuppressWarnings("rawtypes") Context context) {
                            // Predecrement means, from 30, calls one to twenty-nine show "29 秒"
                            // down to "1 秒" and the thirtieth call, where the count reaches 0,
                            // takes the else branch; with IsTimeOver true the decrement is skipped
                            // and the else runs at once.
                            if (IsTimeOver == false && --TimeCnt > 0) {
                                btn_newphone_vertifi_send.setText(TimeCnt + " 秒");
                            } else {
                                myTimer.stopTask();
                                btn_newphone_vertifi_send.setEnabled(true);
                                btn_newphone_vertifi_send.setText("重新获取");
                                btn_newphone_vertifi_send.setTextColor(Color.parseColor("#444444"));
                                TimeCnt = TimeCounter;
                            }
                        }
                    };
                    // The 1000 used as the period gives one countdown step per second.
                    myTimer.startTask(0, 1000);

                } else {
                    ToastUtil.show(PhoneNumber_Bind_Show.this, "手机号码输入有误");
                }
            }
        });

        //绑定提交
        btn_newphone_submit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // This local shadows the field phone; only the field is stored on success, so the
                // number that requested the code is the one saved.
                String phone = et_update_phone.getText().toString().trim();
                String vertifi = et_new_phone_vertifi.getText().toString().trim();
                String pwd = et_user_pwd.getText().toString();
                String MobileInfo = null;
                if (!CheckUtil.isMobileNO(phone)) {
                    ToastUtil.show(PhoneNumber_Bind_Show.this, "手机号码有误");
                } else if (vertifi.length() <= 0) {
                    ToastUtil.show(PhoneNumber_Bind_Show.this, "验证码有误");
                } else {
                    // 加载旋转
                    progresDialog = new LoadingDialog(PhoneNumber_Bind_Show.this,PhoneNumber_Bind_Show.this);
                    PostKeyValue.clear();
                    // operation
                    String[] OPERATION = new String[]{
                            "OPERATION",
                            "mitenia_confirm_modify_mobilenum"
                    };
                    // myrsaid
                    String[] RSAID = new String[]{
                            "RSAID",
                            myRsaid
                    };
                    // session_id
                    String[] SESSION_ID = new String[]{
                            "SESSION_ID",
                            sessionID
                    };

                    //拼接 mobilenum + ";" + vertifi_code + ";"+ MD5（ｍｐｗd））
                    MobileInfo = phone + ";" + vertifi + ";"
                            + MD5Util.getDigest(pwd);

                    // The payload is one string, new number, code and the MD5 digest of the
                    // password joined by ";", for example "number;123456;digest", encrypted as a
                    // whole into the MobileInfo field.
                    String[] MobileInfo1 = new String[]{
                            "MobileInfo",
                            getCiphertext(MobileInfo)
                    };
                    PostKeyValue.add(OPERATION);
                    PostKeyValue.add(RSAID);
                    PostKeyValue.add(SESSION_ID);
                    PostKeyValue.add(MobileInfo1);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                InputStream crt_in = getAssets().open("mitenia.crt");
                                // The 2 passed here selects the case 2 branch of
                                // handler_changephone, the one that stores the new login name and
                                // number.
                                HttpsUtils.HttpsPost2ServerWithCrt(Mitenia_Url.url_newphone_sendvertifi,
                                        crt_in, handler_changephone,
                                        PostKeyValue, null, null, null, 2, userinfo.getStringInfo("CEMUNGSESSION"));
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();

                }
            }
        });
        //密码显示按钮监听
        img_show_pw.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // show_pw 0 means the password is masked; each tap flips it and swaps the eye icon
                // to match.
                if (show_pw == 0) {
                    // setInputType can move the caret, so the selection start is saved first and
                    // restored after, keeping the cursor where the user left it.
                    int start = et_user_pwd.getSelectionStart();
                    img_show_pw.setImageResource(R.drawable.mitenia_eye_true);
                    et_user_pwd.setInputType(0x90);
                    et_user_pwd.setSelection(start);
                    show_pw = 1;
                } else {
                    int start = et_user_pwd.getSelectionStart();
                    img_show_pw.setImageResource(R.drawable.mitenia_eye_false);
                    // This input type value returns the field to masked entry, matching the
                    // mitenia_eye_false icon and show_pw 0.
                    et_user_pwd.setInputType(0x81);
                    et_user_pwd.setSelection(start);
                    show_pw = 0;
                }

            }
        });
        //取消
        btn_newphone_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only hides the panel; typed number, code, password and any running countdown are
                // left as they are.
                showBindingPhoneC.setVisibility(View.GONE);
            }
        });
    }


    /**
     * Encrypts the platform-default bytes of the text with the stored public key and returns the
     * ciphertext as Base64; every encrypted request field goes through here.
     */
    public String getCiphertext(String str_encrode) {
        String mytxtCiphertext = null;
        try {
            // Base64.DEFAULT inserts line breaks into longer output, so the posted value may
            // contain newlines.
            mytxtCiphertext = Base64.encodeToString(rsa
                    .RSAEncrypt(str_encrode.getBytes()), Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns null when encryption throws, for example when the stored public key cannot be
        // used; callers send it without checking.
        return mytxtCiphertext;
    }
}
