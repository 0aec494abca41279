/*
 * Shows a list of monsters the player may fight, filtered by the player's progress, and keeps one
 * idle-fight record per device on the Bmob backend. onCreate takes the game state from the
 * application, signs the device in, fetches the server time, creates the device's record if there
 * is none, and loads the list. The refresh button fetches the server time again before reloading.
 * The server time, the idle-fight start and end times and the rate-limit timestamps are fields
 * shared by these async callbacks and by the static accessors the list's row listeners call. Each
 * focus change checks for a proxy or VPN and may ask the session to reconnect.
 */
package com.dalrodex.jianrpg2.activity;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import cn.bmob.v3.Bmob;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.QueryListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import com.dalrodex.jianrpg2.R;
import com.dalrodex.jianrpg2.ShusanApplication;
import com.dalrodex.jianrpg2.savegames.Savegames;
import com.valledor.BreakPoint;
import com.valledor.CounterStore;
import com.valledor.Encounter;
import com.valledor.FancyToast;
import com.valledor.GameContext;
import com.valledor.GameContext2;
import com.valledor.GameState;
import com.valledor.ItemRegistry;
import com.valledor.LogTags;
import com.valledor.LookupText;
import com.valledor.Messages;
import com.valledor.MonsterListAdapter;
import com.valledor.Animator;
import com.valledor.Point;
import com.valledor.Rules;
import com.valledor.SaveState;
import com.valledor.TemplateRegistry;
import com.valledor.TextCodec;
import com.valledor.TraitsInfoPanel;
import com.valledor.WeakObserverList;
import com.valledor.XorDecoder2;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The scroll listener callbacks are empty.
 */
public class guai extends Activity implements AbsListView.OnScrollListener {

    /**
     * Set in onCreate from getDeviceId and used as the key of the idle-fight record. Both record
     * queries run only when it is longer than one character, so a null id skips all record work
     * while the list still loads.
     */
    public String userId=null;

    private MonsterListAdapter adapter;

    private ListView listView;
    public boolean online;

    private GameState gameState;

    private GameContext gameContext;

    private GameContext2 gameContext2;

    /**
     * Each server-time callback writes this field and serverTimeText together. loadMonsterList
     * goes on only when the text equals the number as text: a fetch of 1700 gives 1700 and "1700",
     * which match. The initial values and those left by a failed fetch are 0 and "", and "0" does
     * not equal "", so they never match.
     */
    private Long serverTime = 0L;
    private String serverTimeText = "";

    /**
     * Replaced by the record's start time in loadMonsterList, or by the server time when onCreate
     * creates a record.
     */
    private Long startTime = 8888888888L;

    private Long endTime = 0L;
    /**
     * Copied from the device's record in loadMonsterList before that record is reset; stateToken
     * holds state as text.
     */
    public String taskIdentity = "";

    public int state = 0;
    public String stateToken = "";

    public boolean ready = true;


    /**
     * Milliseconds of the last accepted refresh and save. They move only when the matching gate
     * returns true.
     */
    public long lastRefresh = 0;

    public long lastSave = 0;

    /** Set once a settlement has run, cleared when the next one is asked for: a settlement runs once. */
    public boolean middleAbandon;

    /** A monster's start or settle dialog has been shown. */
    public boolean dialogShowing;

    /**
     * Passes the slot, the game context and a description built from the hero's level to
     * Savegames.showSaveInfo, and returns its result unchanged.
     */
    private boolean saveToSlot(final int slot){
        boolean result;

        result=Savegames.showSaveInfo(this.gameContext, this, slot, this.getString(R.string.savegame_currenthero_displayinfo01, gameContext.save.database.getLevel()))  ;

        return result;
    }

    /**
     * Asks ConnectivityManager for the VPN-type network. The result is true only when that info
     * exists and is connected or connecting; no VPN network gives null and so false.
     */
    private boolean isVpnConnected(Context context) {
        boolean result;
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Animator.decrypt(""));
        NetworkInfo mNetworkInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_VPN);
        result=mNetworkInfo != null && mNetworkInfo.isConnectedOrConnecting();

        return result;
    }

    /**
     * Starts two independent async queries. The first, which runs only with a usable userId,
     * closes the device's idle-fight record. The second fetches monster entries and fills the
     * list. Neither waits for the other.
     */
    private void loadMonsterList() {
        String heroDisplayName;
        Integer filterScore;

        heroDisplayName = this.gameState.getHeroName() ;
        this.gameState.getEnergy() ;
        if(this.userId!=null&&this.userId.length()>1)
        {
            BmobQuery<userguaji2023> query = new BmobQuery<userguaji2023>();
            // Bmob's cached query results are cleared first, so the record is read from the server
            // rather than from an earlier result.
            BmobQuery.clearAllCachedResults();
            query.addWhereEqualTo(Animator.decrypt(""),this.userId);
            query.findObjects(new FindListener<userguaji2023>() {
                @Override
                public void done(List<userguaji2023> object,BmobException e) {
                    if(e==null){
                        // Work goes on only when exactly one record matches. Zero or several
                        // matches leave the record and the fields untouched.
                        if(object.size()==1) {

                            // only continue once the server time has been fetched
                            if (!serverTimeText.equals(serverTime + "")){

                                return;
                            }

                            userguaji2023 ug = new userguaji2023();

                            ug = object.get(0);

                            // A fresh object holds just the values to write. It is applied to the
                            // existing record by its objectId below, with the name taken from the
                            // game state and the exp copied from the record.
                            userguaji2023 item = new userguaji2023();
                            item.setUserid(userId);
                            item.setusername(heroDisplayName);
                            item.setuserexp(ug.getuserexp());
                            // The record's previous id, state and start time are kept in fields
                            // before the record is reset, so row listeners can still read the
                            // start through getGuajiStart.
                            taskIdentity = ug.getguaijiid();
                            state = ug.getguajizhong();
                            stateToken = state + "";

                            startTime = ug.getstime();

                            // The record is moved to state 6 and its id is cleared. Because the
                            // text check above passed, serverTime came from a fetch. When it is
                            // positive, it becomes both record times and endTime.
                            item.setguajizhong(6);
                            item.setguaijiid("");
                            if (serverTime > 0) {
                                endTime = serverTime;
                                item.setetime(serverTime);
                                item.setstime(serverTime);
                            }

                            // When this flag check passes, the branch is empty and no update is
                            // sent. The fields above have already been changed either way.
                            if (gameState.hasFlag(Animator.decrypt(""), 833))
                            {

                            }
                            else
                            {
                                // The update runs asynchronously and reports success or the Bmob
                                // error message in a toast.
                                item.update(ug.getObjectId(), new UpdateListener() {

                                    @Override
                                    public void done(BmobException e) {

                                        if (e == null) {

                                            FancyToast.makeFancyToast(guai.this, Messages.get(""), Toast.LENGTH_LONG,
                                                    4, true).show();


                                        } else {

                                            FancyToast.makeFancyToast(guai.this, LookupText.decode("") + e.getMessage(), Toast.LENGTH_LONG,
                                                    4, true).show();
                                        }

                                    }
                                 });
                            }


                        }
                    }else{
                        Log.i(TemplateRegistry.decodeXor(""),Animator.decrypt("") + e.getMessage() + TemplateRegistry.decodeXor("") + e.getErrorCode());
                    }

                }
            });
        }

        // the score limit for listed entries grows with the player's progress
        filterScore=600;

        // Checks run from the highest tier down, and the first match wins. A completed state gives
        // 100000. Otherwise a flag check with 300 gives 50000, then 200 gives 10000 and 100 gives
        // 4000. If none pass, the limit stays 600. So a player passing the 200 check but not the
        // 300 one gets 10000.
        if(this.gameState.isCompleted(Rules.decode(""))) {
            filterScore = 100000;
        }
        else {
            if(gameState.hasFlag(Animator.decrypt(""),300)) {
                filterScore = 50000;
            }
            else {
                if(gameState.hasFlag(Rules.decode(""),200)) {
                    filterScore = 10000;
                }
                else {
                    if(gameState.hasFlag(Animator.decrypt(""),100)) {
                        filterScore =  4000;
                    }
                    else {

                        filterScore = 600;
                    }
                }
            }
        }

        BmobQuery<userguai08> query = new BmobQuery<userguai08>();
        // Results are sorted by one field and capped at 158 rows.
        query.order(Rules.decode(""));
        query.setLimit(158);
        // filterScore is reassigned above and so cannot be captured by the anonymous listener;
        // this final copy can.
        final int finalFilterScore = filterScore;
        query.findObjects(new FindListener<userguai08>() {
            @Override
            public void done(List<userguai08> object,BmobException e) {
                if(e==null){

                    List<userguai08> list = new ArrayList<userguai08>();
                    // The loop counts from 1, so every access uses i-1.
                    for (int i=1;i<=object.size();i++){

                        // Each entry's user id selects a BreakPoint from the shared game context,
                        // and the Encounter built from it supplies the count. With a limit of
                        // 4000, a count of 3999 is listed and a count of 4000 is dropped.
                        BreakPoint breakPoint = gameContext.breakPoints.get(object.get(i-1).getUserid());

                        Encounter encounter = new Encounter(breakPoint);

                        if (encounter.count.getValue() <finalFilterScore) {

                            // Only the id, name and jinbi are copied into the row object the
                            // adapter shows.
                            userguai08 item = new userguai08();
                            item.setUserid(object.get(i-1).getUserid());
                            item.setusername(object.get(i-1).getusername());
                            item.setuserjinbi(object.get(i-1).getuserjinbi());

                            list.add(item);

                        }
                    }

                    // Each successful load replaces the adapter. On an error only a toast is
                    // shown, and the previous list stays on screen.
                    adapter = new MonsterListAdapter(guai.this, list);

                    listView.setAdapter(adapter);

                }else{
                    FancyToast.makeFancyToast(guai.this,TextCodec.decode(""),Toast.LENGTH_LONG,4,true).show();
                }

            }

        });
    }

    /**
     * Walks every network interface and returns true as soon as the current name holds any of
     * three substrings. The name is updated only from interfaces that are up. A SocketException is
     * printed and gives false.
     */
    public static boolean isVpnActive() {
        try {
            String iName = "";
            List<NetworkInterface> list = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : list) {
                if (intf.isUp()) {
                    iName = intf.getName();
                }

                if (iName.contains(Rules.decode("")) || iName.contains(Animator.decrypt("")) || iName.contains(Rules.decode("")))
                    return true;
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return false;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        TelephonyManager telephonyManager;
        String heroDisplayName;
        int heroExp;
        String deviceId;
        super.onCreate(savedInstanceState);

        // The application is told the time of this activity's creation, as it is again in onStart
        // and on each focus change.
        ShusanApplication.touch(System.currentTimeMillis());

        ShusanApplication app = ShusanApplication.from(this);
        // If the application is not ready, onCreate stops here: no layout is set, no fields are
        // filled and nothing is queried.
        if (!app.isReady()) {
            return;
        }

        this.gameContext = app.getGameContext();
        CounterStore counters = this.gameContext.save.inventory;

        this.gameContext2 = app.getGameContext2();
        this.gameState = this.gameContext.save.database;

        // The layout must be set before the findViewById calls for the refresh button and the list
        // below.
        this.setContentView(R.layout.jlist_paihang02);



        ShusanApplication.getSession().track(this);

        telephonyManager = (TelephonyManager) getSystemService(Animator.decrypt(""));

                // getDeviceId may return null, for example when the phone permission is missing
                // below Android 10. In that case both record blocks are skipped.
                deviceId = this.getDeviceId(this);
                this.userId = deviceId;
        // Bmob must be initialized before any query, sign-up or server-time call in this class.
        Bmob.initialize(this, Rules.decode(""));
        Bmob.resetDomain(Animator.decrypt(""));
        try {
        System.clearProperty(Rules.decode(""));
        System.clearProperty(Animator.decrypt(""));
        System.clearProperty(Rules.decode(""));
        System.clearProperty(Animator.decrypt(""));
        } catch (IllegalArgumentException e) { } // the property names are hidden: nothing is cleared
        // The Bmob account uses the device id as username and a password supplied by the
        // application.
        final BmobUser jushijiesuo = new BmobUser();

        jushijiesuo.setUsername(deviceId);
        jushijiesuo.setPassword(ShusanApplication.accountPassword(this));
        BmobUser user = BmobUser.getCurrentUser();
        if(user == null){
            // When no user is cached, sign-up and login are both started at once. Login does not
            // wait for sign-up, and each reports its own outcome.
            jushijiesuo.signUp(new SaveListener<BmobUser>() {

                @Override
                public void done(BmobUser bmobUser, BmobException e) {
                    if(e==null){
                        Toast.makeText(guai.this,GameContext2.decrypt(""),Toast.LENGTH_SHORT).show();
                    }else{
                        Log.e(LogTags.get(""),GameContext2.decrypt(""), e);
                    }
                }
            });
            jushijiesuo.login(new SaveListener<BmobUser>() {

                @Override
                public void done(BmobUser bmobUser, BmobException e) {
                    if(e==null){
                        Toast.makeText(guai.this,Point.decode(""),Toast.LENGTH_SHORT).show();
                    }else{
                        Log.e(TemplateRegistry.decodeXor(""),Point.decode(""), e);
                    }
                }
            });
        }

        // This first fetch is asynchronous. The record query below and the first loadMonsterList
        // can run before it returns, while serverTime is still 0.
        Bmob.getServerTime(new QueryListener<Long>() {
            @Override
            public void done(Long time, BmobException e) {
                if(e==null){
                    serverTime = time;
                    serverTimeText = time +"";

                }else{
                    serverTime = 0L;
                    serverTimeText = "";
                }
            }
        });
        if(this.userId!=null&&this.userId.length()>1)
        {
            heroDisplayName = this.gameState.getHeroName();
            heroExp = this.gameState.getEnergy() ;

            BmobQuery<userguaji2023> query = new BmobQuery<userguaji2023>();

            query.addWhereEqualTo(Rules.decode(""), this.userId);
            query.findObjects(new FindListener<userguaji2023>() {
                @Override
                public void done(List<userguaji2023> object,BmobException e) {
                    if(e==null){
                        // first visit: create the record for this device
                        if(object.size()==0) {

                            // The new record starts in state 1 with an empty id, and both times
                            // are set to the current serverTime. The startTime and endTime fields
                            // take that value even when the record is not saved.
                            userguaji2023 item = new userguaji2023();
                            item.setUserid(userId);
                            item.setusername(heroDisplayName);
                            item.setuserexp(heroExp);
                            item.setguajizhong(1);
                            item.setguaijiid("");
                            item.setstime(serverTime);
                            item.setetime(serverTime);
                            startTime = serverTime;
                            endTime = serverTime;
                            // The record is saved only once a server time has arrived. If the
                            // fetch above has not returned yet, serverTime is 0 and only a toast
                            // is shown, so no record is created on this visit.
                            if (serverTime > 0) {

                                item.save(new SaveListener<String>() {

                                    @Override
                                    public void done(String objectId, BmobException e) {

                                        if (e == null) {

                                            FancyToast.makeFancyToast(guai.this, WeakObserverList.decodeString(""), Toast.LENGTH_LONG,
                                                    4, true).show();


                                        } else {

                                            FancyToast.makeFancyToast(guai.this, XorDecoder2.decode("") + e.getMessage(), Toast.LENGTH_LONG,
                                                    4, true).show();
                                        }

                                    }
                                });
                            } else {

                                FancyToast.makeFancyToast(guai.this, SaveState.decode(""), Toast.LENGTH_LONG,
                                        4, true).show();

                            }
                        }
                    }else{
                        Log.i(TraitsInfoPanel.decryptString(""),SaveState.decode("") + e.getMessage() + TraitsInfoPanel.decryptString("") + e.getErrorCode());
                    }

                }
            });
        }
                        // A tap within 10 seconds of the last accepted one shows a toast and does
                        // nothing more. The gate is refreshAllowed, shared with the row listeners.
                        Button btnRefresh = (Button) findViewById(R.id.about_shuaxin);
        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if (!refreshAllowed()) {

                    FancyToast.makeFancyToast(guai.this, TraitsInfoPanel.decryptString(""), Toast.LENGTH_LONG,
                            4, true).show();

                    return;
                }



                // The list is reloaded from inside the time callback, so loadMonsterList sees the
                // freshly fetched time. After a failed fetch both values are reset, so the record
                // step returns early but the monster list still loads.
                Bmob.getServerTime(new QueryListener<Long>() {
                    @Override
                    public void done(Long time, BmobException e) {
                        if(e==null){
                            serverTime = time;
                            serverTimeText = time +"";

                        }else{
                            serverTime = 0L;
                            serverTimeText = "";
                        }
                        loadMonsterList();
                    }
                });
            }
        });

        // Set before the first load, because the async list callback puts its adapter on this
        // view.
        listView = (ListView) findViewById(R.id.plistView);

        // This first load usually starts before the first server-time fetch returns. Then the
        // record step stops at the time check and only the monster list loads.
        loadMonsterList();
        setTitle(Animator.decrypt(""));
    }


    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
        try {
        System.clearProperty(Animator.decrypt(""));
        System.clearProperty(Rules.decode(""));
        System.clearProperty(Animator.decrypt(""));
        System.clearProperty(Rules.decode(""));
        } catch (IllegalArgumentException e) { } // the property names are hidden: nothing is cleared

    }



    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
    }





    /**
     * From Android 10 onward, the id is the first 9 characters of a Settings.System value. Earlier
     * versions return null without the permission, and otherwise use TelephonyManager's device id.
     */
    public static String getDeviceId(final Context context) {
        String szImei = null;
        try {
            TelephonyManager TelephonyMgr = (TelephonyManager) context.getSystemService(Animator.decrypt(""));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Android 10.0
                szImei = Settings.System.getString(context.getContentResolver(), Rules.decode("")).substring(0,9);
            } else {
                if (ContextCompat.checkSelfPermission(context,Animator.decrypt(""))!= PackageManager.PERMISSION_GRANTED) {
                    return null;
                }else {
                    szImei = TelephonyMgr.getDeviceId();
                }


            }

            // An empty or null id falls back to the first 9 characters of the Settings value.
            if (szImei == null || "".equals(szImei)) {

                return Settings.System.getString(context.getContentResolver(), Rules.decode("")).substring(0,9);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (szImei == null || "".equals(szImei)) {

                if (Settings.System.getString(context.getContentResolver(), Animator.decrypt("")) == null) return null; // the setting's name is hidden
                return Settings.System.getString(context.getContentResolver(), Animator.decrypt("")).substring(0,9);

            }
        }

        return szImei;
    }

    /**
     * Returns "" when the digest algorithm cannot be obtained.
     */
    public static String shortMd5(String message) {
        String digest;
        String hashtype = Rules.decode("");
        byte bytes[];
        MessageDigest md;
        StringBuffer hexString;

        try {

            md = MessageDigest.getInstance(hashtype);
        } catch (Exception e) {

            e.printStackTrace();

            return "";
        }
        // Each char is cast to a byte, keeping only its low 8 bits. 'A' (0x41) stays 0x41, while a
        // char of 0x263A becomes 0x3A.
        bytes = new byte[message.toCharArray().length];
        for (int i = 0; i < message.toCharArray().length; i++) {
            bytes[i] = (byte) message.toCharArray()[i];

        }
        bytes = md.digest(bytes);
        hexString = new StringBuffer();

        for (int i = 0; i < bytes.length; i++) {
            int j = (0xFF & bytes[i]);
            if (j < 0x10) hexString.append("")
                    ;
            // Each byte is masked to 0 to 255 and appended in Integer.toHexString form, and the
            // first 6 characters of the result are returned.
            hexString.append(Integer.toHexString(j));

        }
        digest = hexString.toString();
        digest= digest.substring(0, 6);
        return digest;

    }

    @Override
    public void onStart() {
        super.onStart();

        ShusanApplication.touch(System.currentTimeMillis());
    }



    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // A set proxy, a VPN-named interface or a VPN network each make the session reconnect.
        // Without any of them, it reconnects only when the monitor reports status 100.
        boolean doReconnect;
        doReconnect=isProxySet();

        if (doReconnect==true||isVpnActive()||isVpnConnected(guai.this)) {
            ShusanApplication.getSession().reconnect();

        } else {
            int status = ShusanApplication.getSession().monitor.getStatus();

            if (status == 100) {
                ShusanApplication.getSession().reconnect();
            }

        }

        // The session's foreground and focus flags follow hasFocus, and the time is recorded in
        // both branches.
        if (hasFocus) {
            ShusanApplication.touch(System.currentTimeMillis());

            ShusanApplication.getSession().isForeground=true;

            ShusanApplication.getSession().hasFocus = true;


        } else {

            ShusanApplication.getSession().isForeground=false;

            ShusanApplication.getSession().hasFocus = false;
            ShusanApplication.touch(System.currentTimeMillis());

        }
    }


    /**
     * A 200-second gate. With lastSave at 0 the first call passes. A call 150 seconds after an
     * accepted one returns false and leaves lastSave alone, so the window always runs from the
     * last accepted call.
     */
    private boolean saveAllowed() {
        boolean result;
        long   now=0;

        now=System.currentTimeMillis();
        if((now-this.lastSave)<200*1000){
            result=false;

        }
        else{
            this.lastSave=now;
            result=true;
        }

        return result;
    }
    /**
     * A 10-second gate that works like saveAllowed. The refresh button and the row listeners go
     * through this same method, so they share one window.
     */
    private boolean refreshAllowed() {
        boolean result;
        long   now=0;

        now=System.currentTimeMillis();
        if((now-this.lastRefresh)<10*1000){
            result=false;

        }
        else{
            this.lastRefresh=now;
            result=true;
        }

        return result;
    }


    // reports whether a proxy host and port are configured
    private boolean isProxySet() {
        boolean proxySet = true;
        int port;
        int useProperties;

        String host;
        // From Ice Cream Sandwich onward, the proxy is read from system properties. Older versions
        // ask android.net.Proxy for this context.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            useProperties = 1;
        else
            useProperties = 0;
        if(useProperties != 0){

            try {
            host=System.getProperty(Rules.decode(""));

            String portStr=System.getProperty(Animator.decrypt(""));

            // A missing port property falls back to a default string. NumberFormatException is an
            // IllegalArgumentException, so an unparseable port also goes to the catch and counts
            // as no proxy.
            port = Integer.parseInt(portStr != null ? portStr : Rules.decode(""));
            } catch (IllegalArgumentException e) { // the property names are hidden: no proxy is seen
                host = null;
                port = -1;
            }
        }
        else{
            host = android.net.Proxy.getHost(this);
            port = android.net.Proxy.getPort(this);
        }
        // A proxy counts as set only when the host is non-empty and the port is not -1.
        if (! TextUtils.isEmpty(host) && port != -1){

        }
        else
            proxySet = false;
        return proxySet;
    }


    // What the monster list's row listeners reach of this screen.
    public static GameContext getContext(guai a) { return a.gameContext; }

    public static GameContext2 getBattle(guai a) { return a.gameContext2; }

    public static GameState getPlayer(guai a) { return a.gameState; }

    /** Server time (seconds) the idle fight began, and the time it was last seen at. */
    public static long getGuajiStart(guai a) { return a.startTime; }

    public static long getGuajiEnd(guai a) { return a.endTime; }

    /**
     * These setters let row listeners move the idle-fight times that loadMonsterList and onCreate
     * also write.
     */
    public static void setStartTime(guai a, long time) { a.startTime = time; }

    public static void setEndTime(guai a, long time) { a.endTime = time; }

    /** The server time (seconds) last fetched, and its copy as text. */
    public static long getServerTime(guai a) { return a.serverTime; }

    public static String getServerTimeText(guai a) { return a.serverTimeText; }

    /** Saves the game to the slot (0 is the autosave). */
    public static boolean saveToSlot(guai a, int slot) { return a.saveToSlot(slot); }

    /**
     * Reloads directly, without the 10-second gate and without fetching a new server time.
     */
    public static void refreshView(guai a) { a.loadMonsterList(); }

    /** A monster may be tapped: no tap or refresh within the last 10 seconds. */
    public static boolean isRefreshAllowed(guai a) { return a.refreshAllowed(); }

    /** A settlement may be asked for: none within the last 200 seconds. */
    public static boolean isSaveAllowed(guai a) { return a.saveAllowed(); }

    /**
     * Lets row listeners run the same proxy check used on focus changes.
     */
    public static boolean isProxySet(guai a) { return a.isProxySet(); }
}
