/*
 * Hosts one fragment chosen by the launching intent. The title and the Action come from intent
 * extras, FragmentFactory builds the fragment, and the fragment is placed in the genericWrap
 * container under a shared title bar whose back button closes the activity.
 */
package com.telvara.module;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvara.BaseActivity;
import com.telvara.R;
import com.telvara.manager.entity.Action;

import java.io.Serializable;

/**
 * 通用容器
 */
public class GenericActivity extends BaseActivity {
    /**
     * These are the intent extra keys. A caller puts a Serializable Action under EXTRA_ACTION, and
     * optionally a title string under EXTRA_TITLE_NAME, before starting this activity.
     */
    public static final String EXTRA_ACTION = "android.intent.extra.ACTION";
    public static final String EXTRA_TITLE_NAME = "android.intent.extra.TITLE_NAME";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_generic);

        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_title);
        ImageButton btnBack = (ImageButton) findViewById(R.id.btnBack);
        ImageButton button = (ImageButton) findViewById(R.id.btnRight);
        Intent intent = getIntent();
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Without a title extra, the text view keeps whatever the layout gives it.
        String titleName = intent.getStringExtra(EXTRA_TITLE_NAME);
        if (titleName != null) {
            tvTitle.setText(titleName);
        }

        // If the extra is missing or is not an Action, no fragment is added and the container
        // stays empty below the title bar.
        Serializable serial = intent.getSerializableExtra(EXTRA_ACTION);
        if (serial instanceof Action) {
            Action action = (Action) serial;
            // The fragment is added only on first creation. After a configuration change the
            // fragment manager restores the fragment it already holds, so adding again here would
            // stack a second copy in the same container.
            if (savedInstanceState == null) {
                getSupportFragmentManager().beginTransaction().add(R.id.genericWrap, FragmentFactory.createFragment(action)).commit();
            }
        }

    }
}
