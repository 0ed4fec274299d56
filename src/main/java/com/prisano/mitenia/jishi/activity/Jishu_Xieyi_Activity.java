/*
 * Shows a static agreement screen from its layout; its only behaviour is the back image, which
 * finishes the activity and returns to the screen that launched it.
 */
package com.prisano.mitenia.jishi.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.mitenia.R;
import com.prisano.mitenia.activity.BaseActivity;

public class Jishu_Xieyi_Activity extends BaseActivity {
    private ImageView img_reflect_intro_black;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jishu_xieyi_activity_layout);

        img_reflect_intro_black = (ImageView) findViewById(R.id.img_reflect_intro_black);
        initListener();
    }

    private void initListener() {
        // No other view is wired, so the rest of the layout is display only.
        img_reflect_intro_black.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Jishu_Xieyi_Activity.this.finish();
            }
        });
    }
}
