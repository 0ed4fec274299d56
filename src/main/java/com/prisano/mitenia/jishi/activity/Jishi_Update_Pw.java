/*
 * Lets a signed-in user change their password. onCreate builds the views, wires the listeners and
 * then creates the Handler that receives the server reply. The submit listener checks the three
 * fields and digests the old and new passwords with MD5Util. It joins the two digests with a
 * semicolon, encrypts and Base64-encodes the pair through getCiphertext, and posts it with RSAID
 * and SESSION_ID on a background thread through HttpsUtils, using the bundled certificate. The
 * reply comes back to the Handler as message 1, and its state code chooses between a toast and a
 * full logout that stops the index screen's services and opens LoginActivity.
 */
package com.prisano.mitenia.jishi.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.InputType;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitenia.R;
import com.mitenia.service.BindServiceUserInfos;
import com.prisano.mitenia.activity.BaseActivity;
import com.prisano.mitenia.activity.LoginActivity;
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

import org.json.JSONObject;

@SuppressLint("NewApi")
public class Jishi_Update_Pw extends BaseActivity {


    public static final int SELECT_OK = 0;
    private EditText et_update_oldpw;
    private EditText et_update_newpw;
    private EditText et_update_newpw_confirm;
    private ImageView img_show_pw_confirm;
    private Button btn_update_sub;
    /**
     * Request fields as {name, value} pairs; a fresh list is built on every submit and then read
     * by the posting thread.
     */
    private ArrayList<String[]> PostKeyValue;
    private ImageView img_update_black;
    private BindServiceUserInfos bindservice;
    private UserSharePerference userinfo;
    private RSAUtilEncrypt rsa;
    /**
     * RsaId, sessionID and publikey are read once in initView from UserSharePerference and are not
     * reloaded while the screen stays open.
     */
    private String RsaId;
    private String sessionID;
    private String publikey;
    private TextView tv_pwd_checked;
    private LoadingDialog loadDialog;
    private Handler handler;
    /**
     * Separate from userinfo; it is created only on a successful change, to clear the stored user
     * data.
     */
    private UserSharePerference userInfo;
    /**
     * 0 means both new-password fields are masked and 1 means they are visible;
     * img_show_pw_confirm flips it.
     */
    private int show_pw = 0;
    private ImageView img_show_pw;
    /**
     * The same masked/visible state, kept for the old-password field and flipped by img_show_pw.
     */
    private int show_pw1 = 0;
    private TextView MobileResetPwd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_pw);

        PostKeyValue = new ArrayList<String[]>();
        MobileResetPwd = (TextView) findViewById(R.id.MobileResetPwd);
        MobileResetPwd.setText(Html.fromHtml("<u>" + "忘记密码，通过手机验证码修改" + "</u>"));
        MobileResetPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mi = new Intent(Jishi_Update_Pw.this, FindPwActivity.class);
                // FLAG_ACTIVITY_NO_HISTORY keeps FindPwActivity off the back stack once the user
                // leaves it.
                mi.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(mi);
            }
        });
        // Kept so the back arrow and onBackPressed can unbind it.
        bindservice = new BindServiceUserInfos(this);
        initView();

        initListener();

        // The Handler is assigned last, but a submit click can only happen after onCreate returns,
        // so it exists by the time the posting thread passes it to HttpsUtils.
        handler();

    }

    @SuppressLint("HandlerLeak")
    private void handler() {
        // Created with no Looper argument on the main thread, so replies are handled on the UI
        // thread and may update views and show toasts.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        try {
                            // The reply text is read from bundle key data; a missing key or
                            // non-JSON text throws into the catch below, where it is only logged.
                            String res = msg.getData().getString("data");
                            System.out.println("###############  " + res + "  ##############");
                            JSONObject result = new JSONObject(res);
                            int update_state = result.getInt("mitenia_update_password_state");
                            // The dialog closes before the switch, so any parsed state code, known
                            // or not, removes it.
                            loadDialog.hide();
                            loadDialog.dismiss();
                            switch (update_state) {
                                // State 1 means the change succeeded: stored user data is cleared
                                // and the index screen's two services are unbound and stopped, so
                                // the user has to log in again.
                                case 1:
                                    ToastUtil.show(Jishi_Update_Pw.this, "修改成功");
                                    userInfo = new UserSharePerference(Jishi_Update_Pw.this);
                                    userInfo.clear();
                                    // An exception from unbind is swallowed, and the stopService
                                    // calls below still run.
                                    try {
                                        JishiIndextActivity.bindservice.unbind();
                                        JishiIndextActivity.bindservice2.unbind();
                                    } catch (Exception e) {
                                    }
                                    JishiIndextActivity.bindservice.stopService();
                                    JishiIndextActivity.bindservice2.stopService();
                                    Jishi_Update_Pw.this.finish();
                                    // finishAffinity also closes the activities below this one
                                    // that share its affinity, so LoginActivity opens without the
                                    // signed-in screens behind it.
                                    Jishi_Update_Pw.this.finishAffinity();
                                    Intent intent = new Intent(Jishi_Update_Pw.this, LoginActivity.class);
                                    startActivity(intent);
                                    break;
                                case 2:
                                    ToastUtil.show(Jishi_Update_Pw.this, "失败");
                                    break;
                                case 3:
                                    ToastUtil.show(Jishi_Update_Pw.this, "数据异常");
                                    break;
                                case 4:
                                    ToastUtil.show(Jishi_Update_Pw.this, "输入有误");
                                    break;

                                // Any other code shows no message.
                                default:
                                    break;
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        break;

                    default:
                        break;
                }
            }

        };

    }

    private void initView() {
        userinfo = new UserSharePerference(this);
        // The stored public key builds RSAUtilEncrypt with a size of 1024; RsaId and sessionID are
        // sent with every request alongside the ciphertext.
        publikey = userinfo.getStringInfo("publicKey");
        rsa = new RSAUtilEncrypt(1024, publikey);
        RsaId = userinfo.getStringInfo("rsaid");
        sessionID = userinfo.getStringInfo("session_id");
        tv_pwd_checked = (TextView) findViewById(R.id.tv_pwd_checked);
        et_update_oldpw = (EditText) findViewById(R.id.et_update_oldpw);
        et_update_newpw = (EditText) findViewById(R.id.et_update_newpw);
        et_update_newpw_confirm = (EditText) findViewById(R.id.et_update_newpw_confirm);
        img_show_pw_confirm = (ImageView) findViewById(R.id.img_show_pw_confirm);
        img_show_pw = (ImageView) findViewById(R.id.img_show_pw);
        btn_update_sub = (Button) findViewById(R.id.btn_update_sub);
        img_update_black = (ImageView) findViewById(R.id.img_update_black);
    }

    private void initListener() {
        img_show_pw_confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both new-password fields switch together. Each cursor position is read first and
                // restored after setInputType, so the caret stays where the user left it.
                if (show_pw == 0) {
                    //暗码状态----->明码状态
                    int a = et_update_newpw.getSelectionStart();
                    int b = et_update_newpw_confirm.getSelectionStart();
                    img_show_pw_confirm.setImageResource(R.drawable.mitenia_eye_true);
                    et_update_newpw.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    et_update_newpw_confirm.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    et_update_newpw.setSelection(a);
                    et_update_newpw_confirm.setSelection(b);
                    show_pw = 1;
                } else {
                    int a = et_update_newpw.getSelectionStart();
                    int b = et_update_newpw_confirm.getSelectionStart();
                    //明码状态------>暗码状态
                    img_show_pw_confirm.setImageResource(R.drawable.mitenia_eye_false);
                    et_update_newpw.setInputType(InputType
                            .TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    et_update_newpw_confirm.setInputType(InputType
                            .TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    et_update_newpw.setSelection(a);
                    et_update_newpw_confirm.setSelection(b);
                    show_pw = 0;
                }
            }
        });


        img_show_pw.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The same toggle, applied to the old-password field alone and driven by show_pw1.
                if (show_pw1 == 0) {
                    //暗码状态----->明码状态
                    int a = et_update_oldpw.getSelectionStart();
                    img_show_pw.setImageResource(R.drawable.mitenia_eye_true);
                    et_update_oldpw.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    et_update_oldpw.setSelection(a);
                    show_pw1 = 1;
                } else {
                    int a = et_update_oldpw.getSelectionStart();
                    //明码状态------>暗码状态
                    img_show_pw.setImageResource(R.drawable.mitenia_eye_false);
                    et_update_oldpw.setInputType(InputType
                            .TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    et_update_oldpw.setSelection(a);
                    show_pw1 = 0;
                }
            }
        });

        btn_update_sub.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String oldPW = et_update_oldpw.getText().toString();
                String newPW = et_update_newpw.getText().toString();
                String newPWConfirm = et_update_newpw_confirm.getText().toString();
                // The checks run in order: the confirmation must match the new password, then none
                // of the three fields may be empty. For example, new abc1 with confirm abc2 gets
                // the mismatch toast even when the old field is empty.
                if (newPWConfirm.equals(newPW)) {

                    if (!oldPW.equals("") && !newPWConfirm.equals("") && !newPW.equals("")) {

                        // CheckUtil.isPw only decides whether the warning label shows; a new
                        // password that fails it is still sent below.
                        if (!CheckUtil.isPw(newPW)) {
                            tv_pwd_checked.setVisibility(View.VISIBLE);
                            tv_pwd_checked.setText("新密码输入密码强度差，可能会存在安全问题!");
                        } else {
                            tv_pwd_checked.setVisibility(View.GONE);
                        }
                        // A new LoadingDialog is made for each submit, and the Handler hides and
                        // dismisses it when the reply arrives.
                        loadDialog = new LoadingDialog(Jishi_Update_Pw.this, Jishi_Update_Pw.this);
                        final String[] action = {"OPERATION", "mitenia_update_password"};
                        final String[] rsaid = {"RSAID", RsaId};
                        final String[] sessionid = {"SESSION_ID", sessionID};
                        String CIPHER_OLD_PASSWORD = MD5Util.getDigest(oldPW);
                        String CIPHER_NEW_PASSWORD = MD5Util.getDigest(newPW);
                        // Both digests travel as a single string, old digest;new digest, encrypted
                        // together; if getCiphertext fails, this value is null.
                        final String[] PwdInfos = {"PwdInfos", getCiphertext(CIPHER_OLD_PASSWORD + ";" + CIPHER_NEW_PASSWORD)};
                        PostKeyValue = new ArrayList<String[]>();
                        PostKeyValue.add(action);
                        PostKeyValue.add(rsaid);
                        PostKeyValue.add(sessionid);
                        PostKeyValue.add(PwdInfos);

                        // The network call runs off the UI thread. It passes the certificate
                        // stream from assets, the CEMUNGSESSION value and 1 as the message code
                        // that the Handler switches on.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    InputStream crt_in = getAssets().open("mitenia.crt");
                                    HttpsUtils.HttpsPost2ServerWithCrt(Mitenia_Url.url_updatePw_vertificat,
                                            crt_in, handler, PostKeyValue, null,
                                            null, null, 1, userinfo.getStringInfo("CEMUNGSESSION"));
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }

                            }
                        }).start();
                    } else {
                        ToastUtil.show(Jishi_Update_Pw.this, "密码不能为空！");
                    }
                } else {
                    ToastUtil.show(Jishi_Update_Pw.this, "两次输入的密码不正确，请重新输入！");
                }

            }
        });
        // The back arrow does the same as onBackPressed: it unbinds the user-info service,
        // ignoring errors, and then closes the screen.
        img_update_black.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                try {
                    bindservice.unbind();
                } catch (Exception e) {
                }
                Jishi_Update_Pw.this.finish();
            }
        });

    }

    /**
     * 返回加密后的密文
     */
    public String getCiphertext(String str_encrode) {

        // Stays null and is returned as null when encryption throws, because the exception is only
        // logged.
        String str_ciphertext = null;
        try {
            byte[] ciphertext = rsa.RSAEncrypt(str_encrode.getBytes());
            // Base64.DEFAULT wraps the output into lines and ends it with a newline, so the value
            // sent can contain line breaks.
            str_ciphertext = Base64.encodeToString(ciphertext, Base64.DEFAULT);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return str_ciphertext;
    }

    @Override
    public void onBackPressed() {
        // Errors from unbind are ignored, so the back action always completes.
        try {
            bindservice.unbind();
        } catch (Exception e) {
        }
        super.onBackPressed();
    }

}
