/*
 * Shows a vertical list built from a bundled JSON asset. onCreateView inflates the layout and
 * hands it to initView. initView reads daily.json as text, has Gson turn it into SecondBean
 * records, and passes them to a DailyAdapter on the RecyclerView.
 */
package com.fenvotix.android.cyuniversity.shell.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvotix.android.cyuniversity.shell.R;
import com.fenvotix.android.cyuniversity.shell.adapter.DailyAdapter;
import com.fenvotix.android.cyuniversity.shell.base.BaseAdapter;
import com.fenvotix.android.cyuniversity.shell.bean.SecondBean;
import com.fenvotix.android.cyuniversity.shell.utils.AssetUtil;

import java.util.List;

public class FirstFragment extends Fragment {
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dxt_fragment_first, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        RecyclerView recyclerView =  view.findViewById(R.id.rv_daily_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // If the asset can't be read, AssetUtil returns an empty string, for which Gson's fromJson
        // returns null, so setData below then receives null.
        String dailyStr = AssetUtil.getStringFormAsset(getActivity(), "daily.json");
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // SecondBean objects rather than untyped maps.
        List<SecondBean> dxtList = gson.fromJson(dailyStr, new TypeToken<List<SecondBean>>(){}.getType());
        BaseAdapter<SecondBean> dxtAdapter = new DailyAdapter(getActivity(),R.layout.dxt_item_daily);
        recyclerView.setAdapter(dxtAdapter);
        // The adapter is attached first and filled afterwards, so the list is drawn once setData
        // supplies the records.
        dxtAdapter.setData(dxtList);
    }
}
