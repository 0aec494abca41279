/*
 * Shows a leaderboard of equipment scores fetched through the Bmob SDK, and in onCreate first
 * submits the current player's own entry. onCreate reads the player state from the application
 * object and refreshes the forces state. It derives a type index from the item in the YU equipment
 * slot and a score from the class talent points. It then looks up a record matching the device id
 * and type index: a missing record is created, and a single record is updated keeping the larger
 * score. The submission and the loadRanking list load run as independent asynchronous queries.
 */
package com.dalrodex.jianrpg2.activity;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import cn.bmob.v3.Bmob;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import com.dalrodex.jianrpg2.R;
import com.dalrodex.jianrpg2.ShusanApplication;
import com.valledor.ClassSpec;
import com.valledor.ConstantsC;
import com.valledor.DbSchema;
import com.valledor.ErrorTexts;
import com.valledor.GameContext;
import com.valledor.GameContext2;
import com.valledor.GameState;
import com.valledor.GridSize;
import com.valledor.Item;
import com.valledor.ResourceRegistry;
import com.valledor.ItemRef;
import com.valledor.ListItem;
import com.valledor.Point;
import com.valledor.ProductGridAdapter;
import com.valledor.XorStringDecoder;
import com.valledor.Base64Utils;
import com.valledor.HiddenText;

import java.util.ArrayList;
import java.util.List;

public class zhuang extends Activity implements AbsListView.OnScrollListener {
    private ProductGridAdapter adapter;
    private ListView listView;
    private GameContext2 gameContext2;
    private GameContext gameContext;
    private GameState player;
    /**
     * Set in onCreate from getDeviceId; a null or one-character value skips the score submission.
     */
    public String deviceId = null;
    /**
     * Talent points of the class spec; stays 0 when the YU slot is empty, which blocks submission
     * because it must exceed 200.
     */
    private int score = 0;
    /**
     * Result of mapTypeToIndex, stored as the record's price; 0 for an empty slot or an unmapped
     * kind.
     */
    private int typeIndex = 0;// 装备类型

    private Handler handler = new Handler();

    /**
     * Fetches up to 128 records, ordered and filtered on a field equal to false, and rebuilds them
     * as new ListItem objects carrying only name, score and price, with the position as item id.
     */
    private void loadRanking() {
        // Load ranking from the backend (Bmob SDK)
        BmobQuery<ListItem> query = new BmobQuery<>();
        query.order(HiddenText.decode(""));
        query.addWhereEqualTo(ConstantsC.decode(""), false);
        query.setLimit(128);
        query.findObjects(new FindListener<ListItem>() {
            @Override
            public void done(List<ListItem> list, BmobException e) {
                if (e == null) {
                    List<ListItem> data = new ArrayList<>();
                    // Counting from 1 makes i the displayed rank while i - 1 indexes the result,
                    // e.g. the third record gets id "3".
                    for (int i = 1; i <= list.size(); i++) {
                        ListItem listItem = new ListItem();
                        listItem.setItemId(i + "");
                        listItem.setItemName(list.get(i - 1).getItemName());
                        listItem.setScore(list.get(i - 1).getScore());
                        listItem.setPrice(list.get(i - 1).getPrice());
                        data.add(listItem);
                    }
                    // Runs in the callback after onCreate has assigned listView; each successful
                    // load replaces the adapter, while a failure only shows a toast and leaves the
                    // previous one.
                    adapter = new ProductGridAdapter(zhuang.this, data);
                    listView.setAdapter(adapter);
                } else {
                    Toast.makeText(zhuang.this, GridSize.unscramble(""), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        ShusanApplication.setLastActiveTime(System.currentTimeMillis());

        ShusanApplication app = ShusanApplication.from(this);
        // If the application is not ready, the activity returns before setContentView, so no
        // layout is shown and no query runs.
        if (!app.isReady()) {
            return;
        }
        gameContext = app.getGameContext();
        ResourceRegistry items = gameContext.items;
        gameContext2 = app.getGameContext2();
        player = gameContext.save.database;

        // These calls are made in this order against the same saved database instance that player
        // refers to.
        gameContext2.forces.reset();
        gameContext2.forces.resetState(gameContext.save.database);
        gameContext2.forces.refreshStats(gameContext.save.database);

        setContentView(R.layout.list_zhuangbang);

        ShusanApplication.getInstance().registerActivity(this);

        deviceId = getDeviceId(this);
        final String playerName = player.getPlayerName();
        // score and typeIndex are set only when the YU slot holds an item.
        ItemRef weapon = player.equipment.getSlot(ClassSpec.ClassSlot.YU);
        if (weapon != null) {
            score = player.classSpec.getTalentPoints();
            typeIndex = mapTypeToIndex(getResources(), weapon.item);
        }

        // Bmob must be set up before any query below, including the one in loadRanking.
        Bmob.initialize(this, HiddenText.decode(""));
        Bmob.resetDomain(ConstantsC.decode(""));
        // Submission needs a device id of at least two characters and a score above 200, e.g. 201
        // qualifies and 200 does not.
        if (deviceId != null && deviceId.length() > 1 && score > 200) {
            BmobQuery<ListItem> query = new BmobQuery<>();
            // The match uses both device id and type index, so one device can hold a separate
            // record for each equipment type.
            query.addWhereEqualTo(HiddenText.decode(""), deviceId);
            query.addWhereEqualTo(ConstantsC.decode(""), typeIndex);
            query.findObjects(new FindListener<ListItem>() {
                @Override
                public void done(List<ListItem> list, BmobException e) {
                    if (e == null) {
                        // The new record stores the device id as item id, the type index as price,
                        // and starts not blocked.
                        if (list.size() == 0) {// 从未保存过
                            ListItem listItem = new ListItem();
                            listItem.setItemId(deviceId);
                            listItem.setItemName(playerName);
                            listItem.setPrice(typeIndex);
                            listItem.setScore(score);
                            listItem.setBlocked(false);
                            listItem.save(new SaveListener<String>() {
                                @Override
                                public void done(String s, BmobException e) {
                                    if (e == null) {
                                        Toast.makeText(zhuang.this, XorStringDecoder.decodeXor(""), Toast.LENGTH_LONG).show();
                                    } else {
                                        Toast.makeText(zhuang.this, Base64Utils.decode("") + e.getMessage(), Toast.LENGTH_LONG).show();
                                    }
                                }
                            });
                        } else if (list.size() == 1) {// 已保存过
                            // With exactly one match, name and type are overwritten and the higher
                            // score kept, e.g. stored 300 and current 250 keeps 300; two or more
                            // matches write nothing.
                            ListItem listItem = new ListItem();
                            ListItem temp = list.get(0);
                            listItem.setItemName(playerName);
                            listItem.setPrice(typeIndex);
                            listItem.setScore((temp.getScore() < score) ? score : temp.getScore());
                            // A blocked stored record triggers the application alert, but the
                            // update still goes ahead.
                            if (temp.isBlocked()) {
                                ShusanApplication.getInstance().flagAlert();
                            }
                            // The update targets the record by the stored object id, not by device
                            // id.
                            listItem.update(temp.getObjectId(), new UpdateListener() {
                                @Override
                                public void done(BmobException e) {
                                    if (e == null) {
                                        Toast.makeText(zhuang.this, Point.decode(""), Toast.LENGTH_LONG).show();
                                    } else {
                                        Toast.makeText(zhuang.this, ConstantsC.decode(""), Toast.LENGTH_LONG).show();
                                    }
                                }
                            });
                        }
                    } else {
                        // A failed lookup is only logged with its message and error code; no toast
                        // appears and nothing is written.
                        Log.i(ErrorTexts.decode(""),
                                DbSchema.unscrambleSql("") + e.getMessage() + ErrorTexts.decode("") + e.getErrorCode());
                    }
                }
            });
        }

        // Assigned after the submission query starts but before loadRanking, whose callback sets
        // this view's adapter.
        listView = (ListView) findViewById(R.id.plistView);

        loadRanking();

        setTitle(HiddenText.decode(""));
    }

    /**
     * Maps each listed item kind to a number from 1 to 11 as written here; every other kind
     * returns 0.
     */
    public int mapTypeToIndex(Resources res, Item item) {
        switch (item.kind) {
            case RARE:
                return 1;
            case RARE_01:
                return 2;
            case EXTRAORDINARY:
                return 3;
            case EXTRAORDINARY_01:
                return 4;
            case LEGENDARY:
                return 5;
            case LEGENDARY_01:
                return 6;
            case ORDINARY_01:
                return 7;
            case SHENJI:
                return 8;
            case SHENJI_01:
                return 9;
            case SHENJI_02:
                return 10;
            case SHENJI_03:
                return 11;
            default:
                return 0;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Both branches stamp the last active time; they differ only in the focus flag written to
        // the application.
        if (hasFocus) {
            ShusanApplication.setLastActiveTime(System.currentTimeMillis());
            ShusanApplication.getInstance().windowFocused = true;
        } else {
            ShusanApplication.getInstance().windowFocused = false;
            ShusanApplication.setLastActiveTime(System.currentTimeMillis());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        ShusanApplication.setLastActiveTime(System.currentTimeMillis());
    }

    /**
     * On Android 10 and later it reads a system setting and keeps its first nine characters. On
     * older versions it returns null without the checked permission, or else uses the telephony
     * device id. A null or empty result then falls back to the settings value, and an exception
     * falls back to another setting when that one is non-null.
     */
    public static String getDeviceId(Context context) {
        String deviceId = null;
        try {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(ConstantsC.decode(""));
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q){
                deviceId =	Settings.System.getString(context.getContentResolver(),
                        HiddenText.decode("")).substring(0, 9);
            }else{
                int per = ContextCompat.checkSelfPermission(context, ConstantsC.decode(""));
                // Returning here skips every later fallback, so the caller gets null.
                if(per != PackageManager.PERMISSION_GRANTED){
                    return null;
                }
                deviceId = tm.getDeviceId();
            }

            // Reached from either branch, this reuses the same setting as the Android 10 path.
            if(deviceId ==null || "".equals(deviceId)){
                deviceId =	Settings.System.getString(context.getContentResolver(),
                        HiddenText.decode("")).substring(0, 9);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The catch path checks that the setting exists before cutting it to nine characters.
            if((deviceId == null || "".equals(deviceId)) && Settings.System.getString(context.getContentResolver(), ConstantsC.decode("")) != null){
                deviceId = Settings.System.getString(context.getContentResolver(),
                        ConstantsC.decode("")).substring(0, 9);
            }

        }

        return deviceId;
    }

    /**
     * Both OnScrollListener callbacks are implemented with empty bodies.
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
