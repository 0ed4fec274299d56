/*
 * Shows the common-problem layout as a static page, and the only behaviour wired up is the back
 * image closing it.
 */
package com.prisano.mitenia.jishi.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.mitenia.R;
import com.prisano.mitenia.activity.BaseActivity;

/**
 * 常见问题界面
 *
 */
public class CommonProblemActivity extends BaseActivity {

    private ImageView img_common_center_black;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_problem);
        // The lookup comes after setContentView because findViewById searches the content that was
        // just set. Before that call it would return null.
        img_common_center_black = (ImageView) findViewById(R.id.img_common_center_black);
        img_common_center_black.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });//后退


    }

}
