/*
 * Lists the idioms whose name contains the search text passed in the intent. Every entry is read
 * from the bundled second.json asset on each launch and filtered in memory. The matches go into a
 * RecyclerView through DetailAdapter. If the query is null or empty, or nothing matches, the
 * empty-state layout is shown instead.
 */
package com.fenvotix.android.cyuniversity.shell.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvotix.android.cyuniversity.shell.R;
import com.fenvotix.android.cyuniversity.shell.adapter.DetailAdapter;
import com.fenvotix.android.cyuniversity.shell.base.BaseAdapter;
import com.fenvotix.android.cyuniversity.shell.bean.SecondBean;
import com.fenvotix.android.cyuniversity.shell.utils.AssetUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dxt_activity_search);
        findViewById(R.id.iv_back).setOnClickListener(this::onBackClick);
        Intent intent = getIntent();
        String searchStr = intent.getStringExtra("searchStr");
        LinearLayout emptyLayout = findViewById(R.id.ll_search_empty);
        // TextUtils.isEmpty is true for both null and "", so a missing extra also falls through to
        // the empty view.
        if (!TextUtils.isEmpty(searchStr)){
            // The whole asset is parsed on every search; no result is cached between launches.
            String fromAsset = AssetUtil.getStringFormAsset(this, "second.json");
            Gson gson = new Gson();
            // An anonymous TypeToken subclass keeps the generic List<SecondBean> type so Gson
            // builds SecondBean elements rather than maps.
            List<SecondBean> mData = gson.fromJson(fromAsset, new TypeToken<List<SecondBean>>() {
            }.getType());
            List<SecondBean> results = new ArrayList<>();
            for (int i=0; i<mData.size(); i++){
                // The match is a case-sensitive substring test. For example, a query of "一"
                // matches any name containing that character anywhere. Each entry must have a
                // non-null name, or contains throws.
                if (mData.get(i).name.contains(searchStr)){
                    results.add(mData.get(i));
                }
            }
            if (results.size()>0){
                RecyclerView recyclerView = findViewById(R.id.rv_result);
                recyclerView.setLayoutManager(new LinearLayoutManager(this));
                // The adapter is attached before setData, so the list draws as soon as the data
                // arrives.
                BaseAdapter<SecondBean> adapter = new DetailAdapter(this, R.layout.dxt_item_detail);
                recyclerView.setAdapter(adapter);
                adapter.setData(results);
            }else {
                emptyLayout.setVisibility(View.VISIBLE);
            }
        }else {
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    private void onBackClick(View v){
        finish();
    }
}
