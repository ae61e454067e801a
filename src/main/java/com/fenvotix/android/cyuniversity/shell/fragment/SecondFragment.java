/*
 * Builds a screen with a fixed list of six one-character labels, shown through a SecondAdapter,
 * plus a search box. initView wires the list and the search button's click listener. search reads
 * the box only when the button is tapped, so the text present at tap time is what gets sent on to
 * SearchActivity.
 */
package com.fenvotix.android.cyuniversity.shell.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.fenvotix.android.cyuniversity.shell.R;
import com.fenvotix.android.cyuniversity.shell.activity.SearchActivity;
import com.fenvotix.android.cyuniversity.shell.adapter.SecondAdapter;
import com.fenvotix.android.cyuniversity.shell.base.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class SecondFragment extends Fragment {
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dxt_fragment_second, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        RecyclerView rv = view.findViewById(R.id.rv_list);
        rv.setLayoutManager(new LinearLayoutManager(getActivity()));
        BaseAdapter<String> adapter = new SecondAdapter(getActivity(),R.layout.dxt_item_second);
        rv.setAdapter(adapter);
        // The entries are fixed in code rather than loaded from assets, and they are passed to
        // setData in this order.
        List<String> list = new ArrayList<>();
        list.add("春");
        list.add("夏");
        list.add("秋");
        list.add("冬");
        list.add("喜");
        list.add("哀");
        adapter.setData(list);
        EditText et = view.findViewById(R.id.et_search);
        ImageView iv_search = view.findViewById(R.id.iv_search);
        // The lambda captures this EditText, so search reads its current text on each tap rather
        // than the text present at setup.
        iv_search.setOnClickListener((v)-> search(et,v));
    }

    private void search(EditText et, View v) {
        String searchStr = et.getText().toString();
        // Any non-empty text counts as a query, even text that is only spaces; for example " " has
        // length 1 and still starts SearchActivity. The text travels in the "searchStr" extra,
        // which the receiver must read by that same key.
        if(searchStr.length()>0){
            Intent intent = new Intent(getActivity(), SearchActivity.class);
            intent.putExtra("searchStr",searchStr);
            startActivity(intent);
        }else {
            // Empty input shows a long toast asking for an idiom to search, and nothing is opened.
            Toast.makeText(getActivity(), "请输入要搜索的成语", Toast.LENGTH_LONG).show();
        }
    }
}
