/*
 * Shows one idiom entry in a detail screen. The entry arrives as a serialized object in the
 * launching intent, and its name, meaning and provenance fill three text views. The back arrow
 * closes the screen.
 */
package com.fenvotix.android.cyuniversity.shell.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.fenvotix.android.cyuniversity.shell.R;
import com.fenvotix.android.cyuniversity.shell.bean.SecondBean;

public class DetailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dxt_activity_detail);
        // The back arrow only finishes this activity, which returns to whatever screen launched
        // it.
        findViewById(R.id.iv_back).setOnClickListener(this::onBackClick);
        Intent intent = getIntent();
        // The launcher must put a SecondBean under the key "data". If the extra is missing, the
        // cast yields null and the next line throws a NullPointerException.
        SecondBean secondBean = (SecondBean) intent.getSerializableExtra("data");
        ((TextView) findViewById(R.id.tv_name)).setText(secondBean.name);
        ((TextView) findViewById(R.id.tv_shiyi)).setText(secondBean.meaning);
        ((TextView) findViewById(R.id.tv_diangu)).setText(secondBean.provenance);
    }

    private void onBackClick(View v) {
        finish();
    }
}
