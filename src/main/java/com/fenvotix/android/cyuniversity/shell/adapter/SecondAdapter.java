/*
 * Binds one idiom category per row. Each row shows the type name and builds a nested three-column
 * grid of the idioms in that category. For every bound row, the bundled second.json is parsed and
 * filtered to the entries whose typeName equals the row's name. The result feeds a fresh
 * IdiomAdapter.
 */
package com.fenvotix.android.cyuniversity.shell.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvotix.android.cyuniversity.shell.R;
import com.fenvotix.android.cyuniversity.shell.base.BaseAdapter;
import com.fenvotix.android.cyuniversity.shell.base.BaseViewHolder;
import com.fenvotix.android.cyuniversity.shell.bean.SecondBean;
import com.fenvotix.android.cyuniversity.shell.utils.AssetUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Items are category name strings; the idioms themselves are looked up during binding.
 */
public class SecondAdapter extends BaseAdapter<String> {

    private final Context context;


    public SecondAdapter(Context context, int layoutId) {
        super(context, layoutId);
        this.context = context;
    }

    @Override
    protected void bindItem(BaseViewHolder holder, String name, int position) {
        holder.getTextView(R.id.tv_type_name).setText(name);
        RecyclerView recyclerView = (RecyclerView) holder.getView(R.id.rv_idiom);
        // The nested grid has three columns. Horizontal scrolling is switched off so touch
        // gestures go to the outer list.
        recyclerView.setLayoutManager(new GridLayoutManager(context, 3){
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        });
        BaseAdapter<SecondBean> adapter = new IdiomAdapter(context, R.layout.dxt_item_idion);
        recyclerView.setAdapter(adapter);

        //读取资产文件的json数据
        String fromAsset = AssetUtil.getStringFormAsset(context, "second.json");
        Gson gson = new Gson();
        List<SecondBean> mData = gson.fromJson(fromAsset, new TypeToken<List<SecondBean>>() {
        }.getType());
        List<SecondBean> resultData = new ArrayList<>();
        for (int i=0; i<mData.size(); i++){
            // Calling equals on the row name keeps entries with a null typeName from throwing;
            // they simply don't match. A row "动物" collects only the entries whose typeName is
            // "动物".
            if (name.equals(mData.get(i).typeName)){
                resultData.add(mData.get(i));
            }
        }
        adapter.setData(resultData);
    }
}
