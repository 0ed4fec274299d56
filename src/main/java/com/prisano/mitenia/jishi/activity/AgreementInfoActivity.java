/*
 * Shows the agreement layout as a static screen that loads no data. Its only behaviour is closing
 * itself when the back image is tapped.
 */
package com.prisano.mitenia.jishi.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.mitenia.R;
import com.prisano.mitenia.activity.BaseActivity;

/**
 * 服务协议介绍
 *
 */
public class AgreementInfoActivity extends BaseActivity {


    private ImageView img_reflect_intro_black;

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        setContentView(R.layout.activity_agreement_intro);
        super.onCreate(savedInstanceState);
        // The order matters because initListener attaches to the image view that initView looks
        // up, so swapping the two calls would set a listener on null.
        initView();
        initListener();
    }

    private void initView() {
        img_reflect_intro_black=(ImageView)findViewById(R.id.img_reflect_intro_black);//默认的后退

    }


    private void initListener() {

        img_reflect_intro_black.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                finish();
            }
        });//后退

    }

}
