/*
 * Displays a read-only equipment leaderboard: onCreate sets the layout, initializes Bmob, binds
 * the ListView and calls loadRanking. That query fetches up to 158 records and shows each with its
 * rank. No score is submitted and no player state is read.
 */
package com.dalrodex.jianrpg2.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import cn.bmob.v3.Bmob;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import com.dalrodex.jianrpg2.R;
import com.dalrodex.jianrpg2.ShusanApplication;
import com.valledor.XorDecoderB;
import com.valledor.Point;
import com.valledor.ListItem;
import com.valledor.ProductListAdapter;
import com.valledor.Base64Utils;

import java.util.ArrayList;
import java.util.List;

public class zhuang01 extends Activity implements AbsListView.OnScrollListener {

    private ProductListAdapter adapter;
    private ListView listView;

    /**
     * Each fetched record becomes a new ListItem holding name, score and price, with its 1-based
     * position as item id, e.g. the first becomes "1"; a failure shows a toast and leaves no
     * adapter set.
     */
    private void loadRanking() {
        // Load ranking from the backend (Bmob SDK)
        BmobQuery<ListItem> query = new BmobQuery<>();
        query.order(XorDecoderB.decrypt(""));
        query.addWhereEqualTo(Base64Utils.decode(""), false);
        query.setLimit(158);
        query.findObjects(new FindListener<ListItem>() {
            @Override
            public void done(List<ListItem> list, BmobException e) {
                if (e == null) {
                    List<ListItem> data = new ArrayList<>();
                    for (int i = 1; i <= list.size(); i++) {
                        ListItem listItem = new ListItem();
                        listItem.setItemId(i + "");
                        listItem.setItemName(list.get(i - 1).getItemName());
                        listItem.setScore(list.get(i - 1).getScore());
                        listItem.setPrice(list.get(i - 1).getPrice());
                        data.add(listItem);
                    }
                    // Runs in the callback, after onCreate has assigned listView, and replaces any
                    // earlier adapter.
                    adapter = new ProductListAdapter(zhuang01.this, data);
                    listView.setAdapter(adapter);
                } else {
                    Toast.makeText(zhuang01.this, Point.decode(""), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.list_zhuangbang);

        // Initialization comes before loadRanking because its query needs Bmob set up.
        Bmob.initialize(this,
                XorDecoderB.decrypt(""));
        Bmob.resetDomain(Base64Utils.decode(""));

        listView = (ListView) findViewById(R.id.plistView);

        loadRanking();

        setTitle(XorDecoderB.decrypt(""));
    }

    /**
     * Here only onStart records the last active time; window focus is not tracked.
     */
    @Override
    public void onStart() {
        super.onStart();
        ShusanApplication.setLastActiveTime(System.currentTimeMillis());
    }

    /**
     * Both scroll callbacks are implemented with empty bodies.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
