/*
 * Shows a ranked list of player records fetched from a Bmob cloud table, and on creation uploads
 * the local player's own record to that table. onCreate loads the save from the application object
 * and compares a stored key with the save's stats. It then fills two stat lists, and only if every
 * check passes does it insert or update one row keyed by a device identifier before loading the
 * ranking. Both ranking loaders copy each fetched row into a fresh list and install a new
 * HeroListAdapter on the ListView. The Tianbang loader also records the first row's user id and
 * power. Static accessors hand private fields to the anonymous Bmob listeners.
 */
package com.dalrodex.jianrpg2.activity;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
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
import com.valledor.ActionType;
import com.valledor.ClassSpec;
import com.valledor.CounterStore;
import com.valledor.GameContext;
import com.valledor.GameContext2;
import com.valledor.GameState;
import com.valledor.HeroListAdapter;
import com.valledor.ItemHelper;
import com.valledor.ItemRef;
import com.valledor.ItemRegistry;
import com.valledor.MapEntity;
import com.valledor.Animator;
import com.valledor.SoundManager;
import com.valledor.XorDecoder;
import com.valledor.XorDecoder2;
import com.valledor.XorStringDecoder;
import com.valledor.XorText;

import java.util.ArrayList;
import java.util.List;

public class jianghu extends Activity implements AbsListView.OnScrollListener {
    /**
     * Device identifier from getDeviceId. It stays null when the permission is missing or no
     * setting is found, and a null value skips the upload in onCreate.
     */
    public String userId = null;
    /**
     * Set once in onCreate to the application seed plus 100. It is uploaded as the row's keyzhanli
     * and also embedded in the card name.
     */
    private int rankBase = 0;
    private HeroListAdapter adapter;
    private ListView listView;
    /**
     * Filled in onCreate with eleven values at indices 0 to 10 and uploaded as the row's
     * keyshuxing.
     */
    private List<Number> numericStats = new ArrayList<>();
    /**
     * Filled in onCreate with eighteen values at indices 0 to 17. The last three are item grades,
     * or 0 when a slot is empty, and are excluded from the over-15 check.
     */
    private List<Comparable> statValues = new ArrayList<>();
    private GameContext gameState;
    private GameContext2 session;

    // 构造时创建一个 Handler，不保留引用
    {
        new Handler();
    }

    private GameState userStats;
    /**
     * Both are written only by loadTianbang from the first returned row. They keep their previous
     * values when the query returns no rows or fails.
     */
    public String firstUserId = null;
    public int power ;

    /**
     * Returns the activity's own list rather than a copy. The upload therefore sends whatever the
     * list holds at the time the listener runs.
     */
    public static List getNumericStats(jianghu a) {
        return a.numericStats;
    }

    public static GameContext getGameState(jianghu a) {
        return a.gameState;
    }

    public static HeroListAdapter getAdapter(jianghu a) {
        return a.adapter;
    }

    public static HeroListAdapter setAdapter(jianghu a, HeroListAdapter adapter) {
        a.adapter = adapter;
        return adapter;
    }

    public static ListView getListView(jianghu a) {
        return a.listView;
    }

    public static void showTianbang(jianghu a) {
        a.loadTianbang();
    }

    public static List getStatValues(jianghu a) {
        return a.statValues;
    }

    public static String getDeviceId(Context context) {
        String deviceId = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(XorText.unscrambleText(""));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                deviceId = Settings.System.getString(context.getContentResolver(), XorDecoder.decode("")).substring(0, 9);
            } else if (ContextCompat.checkSelfPermission(context, XorText.unscrambleText("")) != PackageManager.PERMISSION_GRANTED) {
                return null;
            } else {
                deviceId = tm.getDeviceId();
            }
            if (deviceId == null || "".equals(deviceId)) {
                deviceId = Settings.System.getString(context.getContentResolver(), XorDecoder.decode("")).substring(0, 9);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Only reached after an exception. If no id was obtained yet, it reads a second
            // setting, returns null when that setting is absent, and otherwise keeps its first
            // nine characters.
            if (deviceId == null || "".equals(deviceId)) {
                if (Settings.System.getString(context.getContentResolver(), XorText.unscrambleText("")) == null) return null; // the setting's name is hidden
                deviceId = Settings.System.getString(context.getContentResolver(), XorText.unscrambleText(""));
                deviceId = deviceId.substring(0, 9);
            }
        }
        return deviceId;
    }
    /**
     * Starts an asynchronous query, ordered by one field and filtered where a boolean field is
     * false, returning at most 128 rows. On success it replaces the adapter with a list built from
     * the rows. On failure it shows a toast and leaves the current list in place.
     */
    private void loadRenbang() {
        BmobQuery<useryxtz2024> query = new BmobQuery<useryxtz2024>();
        query.order(XorDecoder.decode(""));
        query.addWhereEqualTo(XorText.unscrambleText(""), false);
        // 最多返回128条数据
        query.setLimit(128);
        //执行查询方法
        query.findObjects(new FindListener<useryxtz2024>() {
            @Override
            public void done(List<useryxtz2024> object, BmobException e) {
                if (e == null) {
                    List<useryxtz2024> Dataublist_DeviceFontScale = new ArrayList();
                    useryxtz2024 tempdublist = null;
                    // The 1-based counter is read back with i1 - 1, so every returned row is
                    // visited once. Ten fields are copied into a fresh object; the isplay flag is
                    // not among them.
                    for (int i1 = 1; i1 <= object.size(); i1++) {
                        tempdublist = new useryxtz2024();

                        tempdublist.setzuerdes(object.get(i1 - 1).getzuerdes());
                        tempdublist.setUserid(object.get(i1 - 1).getUserid());
                        tempdublist.setusername(object.get(i1 - 1).getusername());
                        tempdublist.setkeyshuxing(object.get(i1 - 1).getkeyshuxing());
                        tempdublist.setkeyjineng(object.get(i1 - 1).getkeyjineng());
                        tempdublist.setkeyzhanli(object.get(i1 - 1).getkeyzhanli());
                        tempdublist.setusershili(object.get(i1 - 1).getusershili());
                        tempdublist.setqita(object.get(i1 - 1).getqita());
                        tempdublist.setnandu(object.get(i1 - 1).getnandu());
                        tempdublist.setzno(object.get(i1 - 1).getzno());
                        Dataublist_DeviceFontScale.add(tempdublist);
                    }
                    // 设置adapter
                    adapter = new HeroListAdapter(jianghu.this, Dataublist_DeviceFontScale);
                    listView.setAdapter(adapter);
                } else {
                    Toast.makeText(jianghu.this, XorDecoder2.decode(""), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Same query shape as loadRenbang, with one addition: on success it also records the first
     * row's user id and power and passes that id to ShusanApplication.saveUserId. An empty result
     * installs an empty adapter and records nothing.
     */
    private void loadTianbang() {

        BmobQuery<useryxtz2024> query = new BmobQuery<useryxtz2024>();
        query.order(XorDecoder.decode(""));
        query.addWhereEqualTo(XorText.unscrambleText(""), false);
        // 最多返回128条数据
        query.setLimit(128);
        //执行查询方法
        query.findObjects(new FindListener<useryxtz2024>() {
            @Override
            public void done(List<useryxtz2024> object, BmobException e) {
                if (e == null) {
                    List<useryxtz2024> Dataublist_DeviceFontScale = new ArrayList();
                    useryxtz2024 tempdublist = null;
                    for (int i1 = 1; i1 <= object.size(); i1++) {
                        tempdublist = new useryxtz2024();

                        tempdublist.setzuerdes(object.get(i1 - 1).getzuerdes());
                        tempdublist.setUserid(object.get(i1 - 1).getUserid());
                        tempdublist.setusername(object.get(i1 - 1).getusername());
                        tempdublist.setkeyshuxing(object.get(i1 - 1).getkeyshuxing());
                        tempdublist.setkeyjineng(object.get(i1 - 1).getkeyjineng());
                        tempdublist.setkeyzhanli(object.get(i1 - 1).getkeyzhanli());
                        tempdublist.setusershili(object.get(i1 - 1).getusershili());
                        tempdublist.setqita(object.get(i1 - 1).getqita());
                        tempdublist.setnandu(object.get(i1 - 1).getnandu());
                        tempdublist.setzno(object.get(i1 - 1).getzno());
                        Dataublist_DeviceFontScale.add(tempdublist);
                        // 记录列表第一名
                        if (i1 == 1) {
                            firstUserId = object.get(0).getUserid();
                            power=object.get(0).getkeyzhanli();//天榜第一名的战力
                            ShusanApplication.saveUserId(firstUserId);
                        }
                    }
                    // 设置adapter
                    adapter = new HeroListAdapter(jianghu.this, Dataublist_DeviceFontScale);
                    listView.setAdapter(adapter);
                } else {
                    Toast.makeText(jianghu.this, XorStringDecoder.decodeXor(""), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    public static void showRenbang(jianghu a) {
        a.loadRenbang();
    }

    public static int getRankBase(jianghu a) {
        return a.rankBase;
    }

    @Override
    public void onCreate(Bundle bundle) {
        // Each early return below happens after super.onCreate. A return before setContentView
        // leaves the activity without its layout.
        super.onCreate(bundle);

        // 记录最后活跃时间戳
        ShusanApplication.updateLastActive(System.currentTimeMillis());

        ShusanApplication app = ShusanApplication.getApp(this);
        // When the application reports it is not ready, nothing else runs: no layout, no buttons,
        // no upload.
        if (!app.isReady()) return;
        gameState = app.getGameContext();
        CounterStore counters = gameState.save.inventory;
        session = app.getGameContext2();
        userStats = gameState.save.database;
        // The session's forces are reset and then rebuilt from the save database. This happens
        // before any stat is read into the lists below.
        session.forces.reset();
        session.forces.resetState(gameState.save.database);
        session.forces.refreshStats(gameState.save.database);

        setContentView(R.layout.jlist_paihang01);
        // 校验数据签名，不一致则不继续
        if (userStats.cachedKey != null && !userStats.cachedKey.equals( new StringBuilder().insert(0, "").append(userStats.score.value()).append(
                userStats.level.value()).append(userStats.turns.value()).append(userStats.ratio.getValue()).append(userStats.distance.value())
                .append(userStats.combo.value()).append(userStats.rank.value()).append(userStats.getSpeed()).append(userStats.getMaxMp()).append(userStats.getBuffs()
                        .getTotal()).toString())) return;
        ((Button) findViewById(R.id.about_renbang)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jianghu.showRenbang(jianghu.this);
            }
        });
        ((Button) findViewById(R.id.about_tianbang)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jianghu.showTianbang(jianghu.this);
            }
        });
        // 注册当前界面
        ShusanApplication.getInstance().registerActivity(this);
        // 获取电话服务（结果未使用）
        TelephonyManager telephony = (TelephonyManager) this.getSystemService(XorDecoder.decode(""));

        // 读取设备标识
        userId= getDeviceId(this);

        String title = userStats.getTitle();

        // 排序种子数据
        rankBase = ShusanApplication.getSeed() + 100;
        // Each add uses an index equal to the current size, so every call appends. Index 4 is the
        // buff maximum and index 5 is the buff current value.
        numericStats.add(0, userStats.getMaxMp());
        numericStats.add(1, userStats.getLevel());
        numericStats.add(2, userStats.getAttack());
        numericStats.add(3, userStats.getDefense());
        numericStats.add(4, userStats.getBuffs().max.value());
        numericStats.add(5, userStats.getBuffs().value.value());
        numericStats.add(6, userStats.getLuck());
        numericStats.add(7, userStats.getMaxHp());
        numericStats.add(8, userStats.getRatio());
        numericStats.add(9, userStats.getTurnGauge());
        numericStats.add(10, userStats.getEnergy());

        // Indices 0 to 12 hold the thirteen counter counts in enum order, followed by hit rate at
        // 13 and evade rate at 14.
        statValues.add(0, userStats.countOf(ActionType.CounterType.FIRST, gameState));
        statValues.add(1, userStats.countOf(ActionType.CounterType.SECOND, gameState));
        statValues.add(2, userStats.countOf(ActionType.CounterType.THIRD, gameState));
        statValues.add(3, userStats.countOf(ActionType.CounterType.FOURTH, gameState));
        statValues.add(4, userStats.countOf(ActionType.CounterType.FIFTH, gameState));
        statValues.add(5, userStats.countOf(ActionType.CounterType.SIXTH, gameState));
        statValues.add(6, userStats.countOf(ActionType.CounterType.SEVENTH, gameState));
        statValues.add(7, userStats.countOf(ActionType.CounterType.EIGHTH, gameState));
        statValues.add(8, userStats.countOf(ActionType.CounterType.NINTH, gameState));
        statValues.add(9, userStats.countOf(ActionType.CounterType.TENTH, gameState));
        statValues.add(10, userStats.countOf(ActionType.CounterType.ELEVENTH, gameState));
        statValues.add(11, userStats.countOf(ActionType.CounterType.TWELFTH, gameState));
        statValues.add(12, userStats.countOf(ActionType.CounterType.THIRTEENTH, gameState));
        statValues.add(13, userStats.stats.getHitRate());
        statValues.add(14, userStats.stats.getEvadeRate());
        ItemRef equippedItem = ItemHelper.findEquippedItem(userStats);
        userStats.stats.getSlot(ClassSpec.ClassSlot.SLOT_2);
        ItemRef secondaryItem = userStats.stats.getSlot(ClassSpec.ClassSlot.SLOT_3);
        ItemRef tertiaryItem = gameState.save.database.stats.getSlot(ClassSpec.ClassSlot.SLOT_4);
        // Slot order in the list is: equipped item at 15, the slot-4 item at 16, and the slot-3
        // item at 17. A missing item stores 0 so the later indices keep their positions.
        if (equippedItem != null) statValues.add(15, equippedItem.grade.value());
        else statValues.add(15, 0);
        if (tertiaryItem != null) statValues.add(16, tertiaryItem.grade.value());
        else statValues.add(16, 0);
        if (secondaryItem != null) statValues.add(17, secondaryItem.grade.value());
        else statValues.add(17, 0);
        // With eighteen entries the loop checks indices 0 to 14. Each value goes through toString,
        // parseFloat and an int cast, so 15.9 truncates to 15 and passes, while 16 finishes the
        // activity. A string that is not numeric throws NumberFormatException, which is not caught
        // here.
        int statCount = this.statValues.size();
        // 除最后三项外，任一数值超过15则关闭界面
        for (int i = 0; i < statCount - 3; i++) {
            if ((int) Float.parseFloat(statValues.get(i).toString()) > 15) {
                finish();
                return;
            }
        }
        // Bmob is set up only after the checks above pass. Both the upload query and loadTianbang
        // below rely on it.
        Bmob.initialize(this, XorText.unscrambleText(""));
        Bmob.resetDomain(XorDecoder.decode(""));
        XorText.unscrambleText("");
        String usershilitempp = XorDecoder.decode("");
        // Joins fixed pieces with rankBase, the player's title and the count of enabled sections.
        // For example, rankBase 350 and three sections appear as "350" and "3" between those
        // pieces.
        String cardname = new StringBuilder().insert(0, XorText.unscrambleText("")).append(rankBase).append(XorDecoder.decode("")).append(title).append(XorText.unscrambleText("")).append(counters.countEnabledSections(gameState)).append(XorDecoder.decode("")).toString();

        // The same count is recomputed here. It must be above zero for any upload to happen.
        int transfer = counters.countEnabledSections(gameState);
        listView = (ListView) findViewById(R.id.plistView);
        // 数值超出范围时不上传也不加载排行
        if (userStats.getSpeed() <= 45 && userStats.getMaxMp() <= 8998666 && !(userStats.ratio.getValue() > 7.9F) && userStats.distance.value() <= 9299 && userStats.level.value() >= 5 && userStats.getDefense() <= 98997 && userStats.getBuffs().getTotal() <= 99997 && userStats
                .turns.value() <= 92000 && userStats.score.value() <= 92000) {
            if (userId != null) {
                // The device id must be longer than one character.
                if (userId.length() > 1 && transfer > 0) {
                    BmobQuery<useryxtz2024> query2 = new BmobQuery<useryxtz2024>();
                    // 按设备标识查询已有记录
                    query2.addWhereEqualTo(XorText.unscrambleText(""), userId);
                    query2.findObjects(new FindListener<useryxtz2024>() {
                        @Override
                        public void done(List<useryxtz2024> list, BmobException e) {
                            if (e == null) {
                                if (list.size() == 0) {
                                    // A new row carries every field, with isplay set to false.
                                    useryxtz2024 ggPerson = new useryxtz2024();
                                    ggPerson.setUserid(userId);
                                    ggPerson.setusername(title);
                                    ggPerson.setzno((transfer));
                                    ggPerson.setzuerdes(cardname);
                                    ggPerson.setusershili(usershilitempp);
                                    ggPerson.setkeyzhanli(getRankBase(jianghu.this));
                                    ggPerson.setkeyshuxing(getNumericStats(jianghu.this));
                                    ggPerson.setkeyjineng(getStatValues(jianghu.this));
                                    ggPerson.setisplay(false);
                                    ggPerson.save(new SaveListener<String>() {
                                        @Override
                                        public void done(String objectId, BmobException e) {
                                            if (e == null) {
                                                Toast.makeText(jianghu.this, Animator.getLabel(""), Toast.LENGTH_LONG).show();
                                            } else {
                                                Toast.makeText(jianghu.this, new StringBuilder().insert(0, MapEntity.decrypt("")).append(e.getMessage()).toString(), Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    });

                                } else if (list.size() == 1) {

                                    useryxtz2024 rijsty = new useryxtz2024();

                                    rijsty = list.get(0);
                                    // The update object carries only the fields set here, plus
                                    // nandu copied from the existing row. Userid and isplay are
                                    // not sent; the row is addressed by its objectId.
                                    useryxtz2024 ewPerson = new useryxtz2024();

                                    //设置player的姓名
                                    ewPerson.setusername(title);
                                    ewPerson.setnandu(rijsty.getnandu());
                                    ewPerson.setzuerdes(cardname);
                                    ewPerson.setusershili(usershilitempp);
                                    ewPerson.setzno(transfer);
                                    ewPerson.setkeyzhanli(getRankBase(jianghu.this));
                                    ewPerson.setkeyshuxing(getNumericStats(jianghu.this));
                                    ewPerson.setkeyjineng(getStatValues(jianghu.this));
                                    // When the stored row's isplay flag is true, the application
                                    // data is refreshed before the update is sent.
                                    if (rijsty.getisplay() == true) {
                                        ShusanApplication.getInstance().refreshData();
                                    }
                                    ewPerson.update(rijsty.getObjectId(), new UpdateListener() {
                                        @Override
                                        public void done(BmobException e) {
                                            if (e == null) {
                                                Toast.makeText(jianghu.this, XorDecoder2.decode(""), Toast.LENGTH_LONG).show();
                                            } else {
                                                Toast.makeText(jianghu.this, ItemRegistry.unscrambleKey(""), Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    });
                                }
                            } else {
                                Log.i(Animator.getLabel(""), new StringBuilder().insert(0, SoundManager.decode("")).append(e.getMessage()).append(Animator.getLabel("")).append(e.getErrorCode()).toString());
                            }

                        }
                    });

                }
            }
            // Starts without waiting for the upload callbacks. The two requests can finish in
            // either order, so the ranking may not yet include this player's new values.
            loadTianbang();
            this.setTitle(XorDecoder.decode(""));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        // Records the last-active time on every start, in addition to the one recorded in
        // onCreate.
        super.onStart();
        ShusanApplication.updateLastActive(System.currentTimeMillis());
    }

    /**
     * 响应窗口焦点变化
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Both branches record the current time. Only the foreground flag differs: it is true
        // while the window has focus and false once focus is lost.
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            ShusanApplication.updateLastActive(System.currentTimeMillis());
            ShusanApplication.getInstance().foreground = true;
        } else {
            // 失去焦点
            ShusanApplication.getInstance().foreground = false;
            ShusanApplication.updateLastActive(System.currentTimeMillis());
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }


}
