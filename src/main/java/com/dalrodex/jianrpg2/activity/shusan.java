/*
 * Runs a shop screen that spends a balance kept in a Bmob cloud record, found by a device-derived
 * user id, on in-game rewards. onCreate signs up or logs in a Bmob user and wires seven buttons.
 * It then queries the cloud record to load the balance and decide which buttons are enabled. Each
 * purchase handler passes a click-interval gate, a minimum balance, an idle flag and an offline
 * flag, then re-reads the cloud record. It writes back the balance minus the price with the use
 * count raised by one, and on success applies a reward to the shared save data and saves slot 0.
 * Proxy and VPN checks at creation, resume and focus change mark the screen offline, and the
 * static accessors at the end let the anonymous listeners reach private fields.
 */
package com.dalrodex.jianrpg2.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Proxy;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.Bmob;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import com.dalrodex.jianrpg2.R;
import com.dalrodex.jianrpg2.ShusanApplication;
import com.dalrodex.jianrpg2.ItemDescriptor;
import com.dalrodex.jianrpg2.savegames.Savegames;
import com.valledor.TraitsInfoPanel;
import com.valledor.XorDecoderB;
import com.valledor.GameState;
import com.valledor.Rules;
import com.valledor.GameContext;
import com.valledor.Animator;
import com.valledor.TemplateRegistry;
import com.valledor.Host;
import com.valledor.LogTags;
import com.valledor.MapEntity;
import com.valledor.GameContext2;
import com.valledor.ErrorTexts;
import com.valledor.AppFlags;
import com.valledor.ButtonLabels;
import com.valledor.StringXor;
import com.valledor.XmlUtils;
import com.valledor.SoundManager;
import com.valledor.ItemStack;
import com.valledor.ChunkData;
import com.valledor.ItemRegistry;
import com.valledor.SaveState;
import com.valledor.RuleRunner;
import com.valledor.ObfuscatedCounter;
import com.valledor.XorDecoder2;
import com.valledor.XorText;
import com.valledor.DbSchema;
import com.valledor.Base64Utils;
import com.valledor.LookupText;
import com.valledor.MessageEvent;
import com.valledor.MessageTexts;
import com.valledor.HiddenText;

import java.io.IOException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.List;

/**
 * The activity keeps the local copy of the cloud balance in counter and its decimal text in
 * lastCountText. Purchase handlers go ahead only when the two agree, and every successful purchase
 * replaces both together so they keep agreeing.
 */
public final class shusan extends Activity implements View.OnClickListener {
    /**
     * Device-derived id from getDeviceId. It is the Bmob username, the value matched in every
     * cloud query, and the source of the two characters checked by extractCharPair. It can be null
     * when no id is found, and then the startup record query is skipped.
     */
    public String userId;
    /**
     * Set to true on first launch (launch count 0) or when no cloud record exists, and onCreate
     * then disables dalibao03. It is cleared to false when exactly one record is loaded.
     */
    public boolean isLocked;
    private TextView descriptionText;
    private Button reviveButton;
    private TextView hiddenDescriptionText;
    /**
     * Despite its name, true means a purchase may start. Each package handler returns when it is
     * false, sets it to false before its cloud round trip, and sets it back to true when the round
     * trip ends or the purchase condition fails. It starts as true.
     */
    public boolean isBusy;
    /**
     * Set to true when a proxy or VPN is seen. Nothing in this class sets it back to false, so
     * once set it blocks purchases and balance loading for the life of the activity.
     */
    public boolean isOffline;
    /**
     * Local balance, loaded from the cloud record's shusanbi value. It is 0 until the startup
     * query loads it, and onResume resets it to 0 when a proxy or VPN is seen. Every handler
     * refuses to act while it is below 3.
     */
    private ObfuscatedCounter counter;
    private TextView titleText;
    public String extraText;
    private GameContext saveData;
    private GameContext2 gameState;
    private String cachedText;
    /**
     * Price of the dalibaoxin package, 20, which is subtracted from the cloud balance on purchase.
     */
    private ObfuscatedCounter highCounter;
    /**
     * Price shared by every other package and by revive, 5.
     */
    private ObfuscatedCounter lowCounter;
    /**
     * Decimal text of counter, written each time counter is loaded or replaced. Handlers require
     * it to equal the current value of counter as text, so a counter changed without this field
     * being updated blocks purchases.
     */
    private String lastCountText;
    /**
     * Gates dalibaoxin. It is compared against the high price followed by a decoded text, and
     * onCreate sets it to the empty string.
     */
    private String storedToken;
    /**
     * Gates every other package and revive. It is compared against the low price followed by a
     * decoded text, and onCreate sets it to the empty string.
     */
    private String expectedToken;
    /**
     * Alias of saveData.save.database, taken in onCreate. xiulian01 changes exp through it, and
     * the new-record path calls setCounter on it.
     */
    private GameState gameCache;
    /**
     * Time in milliseconds of the last click that checkClickInterval allowed. A value of 0 lets
     * the first click through.
     */
    public long lastClickTime;

    public shusan() {
        this.userId = null;
        this.extraText = "";
        this.isLocked = false;
        this.isBusy = true;
        this.isOffline = false;
        this.cachedText = "";
        this.counter = new ObfuscatedCounter(0);
        this.highCounter = new ObfuscatedCounter(20);
        this.lowCounter = new ObfuscatedCounter(5);
        this.lastCountText = "";
        // The Handler built here is not stored in any field.
        new Handler();
        this.storedToken = "";
        this.expectedToken = "";
        this.lastClickTime = 0;
    }

    /**
     * This accessor and the other static ones below give the anonymous listeners in onCreate
     * access to private fields through shusan.this.
     */
    public static ObfuscatedCounter getHighCounter(shusan instance) {
        return instance.highCounter;
    }

    // True when an active network interface looks like a VPN tunnel
    public static boolean hasVpnInterface() {
        try {
            String name = "";
            // The name is updated only for interfaces that are up. A down interface is therefore
            // tested with the name of the last up interface before it, or with the starting empty
            // name if none came first. Each of the three substring tests can end the loop with
            // true.
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (nif.isUp()) {
                    name = nif.getName();
                }
                if (name.contains(Host.decrypt(""))) {
                    return true;
                }
                if (name.contains(ButtonLabels.get(""))) {
                    return true;
                }
                if (name.contains(Host.decrypt(""))) {
                    return true;
                }
            }
            return false;
        } catch (SocketException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Asks the connectivity service, named by a decoded string, for network info of type 17. A
     * null result counts as not connected, as does a network that is neither connected nor
     * connecting.
     */
    private boolean isVpnConnected(Context context) {
        android.net.NetworkInfo vpn = ((ConnectivityManager) context.getSystemService(ButtonLabels.get(""))).getNetworkInfo(17);
        return vpn != null && vpn.isConnectedOrConnecting();
    }

    // First six hex digits of the digest of the given text
    public static String md5Prefix(String paramString) {
        MessageDigest localMessageDigest;
        try {
            localMessageDigest = MessageDigest.getInstance(ButtonLabels.get(""));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        // Each char is narrowed to its low eight bits. Characters above 255 lose their high bits,
        // so two different texts can give the same bytes and the same prefix.
        char[] chars = paramString.toCharArray();
        byte[] bytes = new byte[chars.length];
        for (int i = 0; i < chars.length; i++)
            bytes[i] = ((byte) chars[i]);
        byte[] arrayOfByte = localMessageDigest.digest(bytes);
        StringBuffer localStringBuffer = new StringBuffer();
        // Each byte is written with Integer.toHexString, and the branch for values below 16
        // appends nothing, so such bytes give a single digit. For example, bytes 0x0A, 0xFF, 0x03,
        // 0x4C start the text as "aff34c". The first six characters of the joined text are
        // returned.
        for (int j = 0; j < arrayOfByte.length; j++) {
            int k = arrayOfByte[j] & 0xFF;
            if (k < 16)
                localStringBuffer.append("");
            localStringBuffer.append(Integer.toHexString(k));
        }
        return localStringBuffer.toString().substring(0, 6);
    }


    public static GameState getGameCache(shusan instance) {
        return instance.gameCache;
    }

    /**
     * Reports a proxy only when both an address and a port are found. On API 14 and above they
     * come from two JVM system properties, with a decoded default when the port property is
     * missing. A non-numeric port throws NumberFormatException, a subclass of
     * IllegalArgumentException, so it falls into the same catch and also counts as no proxy. Older
     * versions ask android.net.Proxy for this context.
     */
    private boolean isProxyEnabled() {
        String proxyAddress;
        String proxyPort = null;
        int port = -1;
        if (Build.VERSION.SDK_INT >= 14) {
            try {
            proxyAddress = System.getProperty(Host.decrypt(""));
            proxyPort = System.getProperty(ButtonLabels.get(""));
            if (proxyPort == null) {
                proxyPort = Host.decrypt("");
            }
            port = Integer.parseInt(proxyPort);
            } catch (IllegalArgumentException e) { // the property names are hidden: no proxy is seen
                proxyAddress = null;
            }
        } else {
            proxyAddress = Proxy.getHost(this);
            port = Proxy.getPort(this);
        }
        if (TextUtils.isEmpty(proxyAddress) || port == -1) {
            return false;
        }
        return true;
    }

    /**
     * Saves the shared game context into the given slot, with display text formatted from the
     * current hero level. It returns the result of Savegames, which every caller here ignores.
     */
    private boolean saveToSlot(int slot) {
        return Savegames.saveGame(this.saveData, this, slot, getString(R.string.savegame_currenthero_displayinfo01, new Object[]{Integer.valueOf(this.saveData.save.database.getLevel())}));
    }

    /**
     * Picks a device id in tiers. On Android 10 and above it takes the first nine characters of a
     * Settings.System value. Below that, it uses the telephony device id only when a permission
     * named by a decoded string is granted, and otherwise returns null with no fallback.
     */
    public static String getDeviceId(Context context) {
        TelephonyManager telephonyManager;
        String deviceId = null;
        try {
            telephonyManager = (TelephonyManager) context.getSystemService(ButtonLabels.get(""));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                deviceId = Settings.System.getString(context.getContentResolver(), Host.decrypt("")).substring(0, 9);
            } else if (androidx.core.content.ContextCompat.checkSelfPermission(context, ButtonLabels.get("")) == PackageManager.PERMISSION_GRANTED) {
                deviceId = telephonyManager.getDeviceId();
            } else {
                return null;
            }
            // An empty or null id from either branch falls back to the first nine characters of
            // the setting.
            if (deviceId == null || "".equals(deviceId)) {
                deviceId = Settings.System.getString(context.getContentResolver(), Host.decrypt("")).substring(0, 9);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (deviceId == null || "".equals(deviceId)) {
                if (Settings.System.getString(context.getContentResolver(), ButtonLabels.get("")) == null) return null; // the setting's name is hidden
                deviceId = Settings.System.getString(context.getContentResolver(), ButtonLabels.get("")).substring(0, 9);
            }
        }
        return deviceId;
    }

    // Allows at most one action every two seconds
    private boolean checkClickInterval() {
        long currentTime = System.currentTimeMillis();
        // The timestamp moves only when a click is allowed, so refused clicks do not extend the
        // wait. Clicks at 1000, 2500 and 3000 ms are allowed, refused (1500 is below 2000), and
        // allowed (2000 is not below 2000).
        if (currentTime - this.lastClickTime < 2000) {
            return false;
        }
        this.lastClickTime = currentTime;
        return true;
    }

    /**
     * Required by View.OnClickListener but empty. Each button gets its own anonymous listener in
     * onCreate.
     */
    @Override
    public void onClick(View view) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ShusanApplication app = ShusanApplication.from(this);
        // When the application object is not ready, the activity closes before reading the game
        // context, whose fields every handler below uses.
        if (!app.isReady()) {
            finish();
            return;
        }

        this.saveData = app.getGameContext();
        this.gameState = app.getGameContext2();
        this.gameCache = this.saveData.save.database;
        // requestWindowFeature has to run before setContentView further down, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.userId = getDeviceId(this);

        // Bmob is set up here, before the BmobUser calls and every query below.
        Bmob.initialize(this, ButtonLabels.get(""));
        Bmob.resetDomain(Host.decrypt(""));
        try {
        // The same four properties are cleared again in each onResume before that method repeats
        // its proxy check.
        System.clearProperty(ButtonLabels.get(""));
        System.clearProperty(Host.decrypt(""));
        System.clearProperty(ButtonLabels.get(""));
        System.clearProperty(Host.decrypt(""));
        } catch (IllegalArgumentException e) { } // the property names are hidden: nothing is cleared

        // Both credentials come from the device id: the username is userId and the password is
        // md5Prefix of it. The same device therefore gives the same pair on every run.
        BmobUser user = new BmobUser();
        user.setUsername(this.userId);
        user.setPassword(md5Prefix(this.userId));
        // Both calls run only when no user is cached. They are asynchronous, and login is started
        // right after signUp without waiting for its callback. Each one only shows a toast or logs
        // the error.
        if (null == BmobUser.getCurrentUser()) {
            user.signUp(new SaveListener<BmobUser>() {
                @Override
                public void done(BmobUser bmobUser, BmobException e) {
                    if (e == null) {
                        Toast.makeText(shusan.this, ButtonLabels.get(""), Toast.LENGTH_SHORT).show();
                    } else {
                        Log.e(LogTags.get(""), ButtonLabels.get(""), e);
                    }

                }
            });
            user.login(new SaveListener<BmobUser>() {
                @Override
                public void done(BmobUser bmobUser, BmobException e) {
                    if (e == null) {
                        Toast.makeText(shusan.this, ErrorTexts.get(""),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Log.e(SaveState.decode(""), ErrorTexts.get(""), e);
                    }
                }
            });
        }
        setContentView(R.layout.shusan);
        this.titleText = (TextView) findViewById(R.id.shusan_title1);
        this.descriptionText = (TextView) findViewById(R.id.shusan__description1);
        this.hiddenDescriptionText = (TextView) findViewById(R.id.shusan__description22);
        // The second description view starts hidden, and nothing in this class shows it again.
        this.hiddenDescriptionText.setVisibility(View.GONE);
        // First launch marks the screen as locked, which disables dalibao03 further down.
        if (ShusanApplication.getLaunchCount() == 0) {
            this.isLocked = true;
        }
        this.isBusy = true;
        // Offline detection runs once here, before any purchase can start, and again in onResume
        // and onWindowFocusChanged.
        if (isProxyEnabled()) {
            this.isOffline = true;
        }
        if ((hasVpnInterface()) || (isVpnConnected(this))) {
            this.isOffline = true;
        }

        // gameName is built from the player name, six characters of a setting, the version code
        // and idSuffix. For example, player "Li", setting "abcdef99", version code 12 and suffix
        // "7" give "Liabcdef127". A null setting leaves out its part. Every purchase writes
        // gameName as the record's username.
        String timeStamp = getVersionCode(this) + "";
        String id = Settings.System.getString(getContentResolver(),
                ButtonLabels.get(""));
        if (id != null) {
            timeStamp = id.substring(0, 6) + timeStamp;
        }
        String gameName = this.saveData.save.database.getPlayerName() + timeStamp + this.saveData.save.database.idSuffix;

        // Both tokens are left empty here. Each handler compares them against its price followed
        // by a decoded text before it makes a cloud call.
        this.storedToken = "";

        this.expectedToken = "";

        Button dalibaoxin = (Button) findViewById(R.id.shusanup_dalibaoxin);
        // Buys the package priced by highCounter (20). The gates run in this order: click interval
        // (with a toast), a balance of at least 3, the idle flag, then the offline flag. The idle
        // flag is cleared before the offline test, so an offline return leaves it false.
        dalibaoxin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
                if (!shusan.isClickAllowed(shusan.this)) {
                    Toast.makeText(shusan.this, StringXor.xorDecode(""), Toast.LENGTH_LONG).show();
                    return;
                }
                if (shusan.getCounter(shusan.this).getValue() < 3) {
                    return;
                }
                if (!shusan.this.isBusy) {
                    return;
                }
                shusan.this.isBusy = false;
                if (shusan.this.isOffline) {
                    return;
                }
                String fallbackCount = shusan.getCounter(shusan.this).getValue() + "";
                // Three conditions must all hold: a local balance of at least 20, lastCountText
                // still equal to that balance, and storedToken equal to 20 followed by a decoded
                // text. If any fails, control drops to the message at the end, which also restores
                // the idle flag.
                if (shusan.getCounter(shusan.this).getValue() >= shusan.getHighCounter(shusan.this).getValue()
                        && shusan.getLastCountText(shusan.this).equals(fallbackCount)
                        && shusan.getStoredToken(shusan.this).equals(shusan.getHighCounter(shusan.this).getValue() + ItemRegistry.unscrambleKey(""))) {
                    // Re-reads the cloud record by userId, so the new balance comes from the
                    // server value and not from the local counter.
                    BmobQuery<userzhan102023> query = new BmobQuery<userzhan102023>();
                    query.addWhereEqualTo(StringXor.xorDecode(""), shusan.this.userId);
                    query.findObjects(new FindListener<userzhan102023>() {
                        @Override
                        public void done(List<userzhan102023> objects, BmobException e) {
                            if (e == null) {
                                // Only exactly one matching record leads to an update. With zero
                                // or several records the callback ends without a message and
                                // leaves the idle flag false.
                                if (objects.size() == 1) {
                                    userzhan102023 origin = new userzhan102023();
                                    origin = objects.get(0);
                                    // The update object carries the same user id, the current
                                    // gameName, the balance minus 20, the use count zusertype plus
                                    // one, and qita unchanged. For example, a cloud balance of 37
                                    // and a count of 4 become 17 and 5, and newBalance holds 17
                                    // for the local counter.
                                    userzhan102023 updated = new userzhan102023();
                                    updated.setUserid(origin.getUserid());
                                    updated.setusername(gameName);
                                    ObfuscatedCounter newBalance = new ObfuscatedCounter(origin.getshusanbi() - shusan.getHighCounter(shusan.this).getValue());
                                    updated.setshusanbi(origin.getshusanbi() - shusan.getHighCounter(shusan.this).getValue());
                                    updated.setzusertype(origin.getzusertype() + 1);
                                    updated.setqita(origin.getqita());
                                    if (origin.getshusanbi() < -44) {
                                        shusan.this.saveData.save.database.level.add(1);
                                    }
                                    // When the record's isplay flag is set, the application
                                    // session is refreshed before the update is sent.
                                    if (origin.getisplay()) {
                                        ShusanApplication.getInstance().refreshSession();
                                    }
                                    if (updated.getshusanbi() > origin.getshusanbi() - shusan.getHighCounter(shusan.this).getValue()) {
                                        return;
                                    }
                                    // The update is keyed by the object id of the fetched record,
                                    // so only that one row changes.
                                    updated.update(origin.getObjectId(), new UpdateListener() {
                                        @Override
                                        @SuppressLint("SuspiciousIndentation")
                                        public void done(BmobException e) {
                                            // While the application's trialCounter is below 2, the
                                            // callback ends before any reward, message or
                                            // idle-flag reset, whatever the server answered.
                                            if (ShusanApplication.getInstance().trialCounter.getValue() < 2) {
                                                return;
                                            }
                                            // levelCounter counts updates on the application side.
                                            // When it no longer equals the new zusertype written
                                            // to the record, the application persists its state.
                                            ShusanApplication.getInstance().levelCounter = ShusanApplication.getInstance().levelCounter
                                                    .add(1);
                                            if (ShusanApplication.getInstance().levelCounter.getValue() != updated.getzusertype()) {
                                                ShusanApplication.getInstance().persist();
                                            }
                                            if (e == null) {
                                                SaveState tmp = new SaveState();
                                                // The reward step: a droplist chosen by a decoded
                                                // key fills a temporary SaveState, and applyRoot
                                                // merges it into the database. An IOException is
                                                // only printed, and applyRoot still runs with
                                                // whatever tmp holds.
                                                try {
                                                    shusan.this.saveData.droplists
                                                            .get(TemplateRegistry.decode(""))
                                                            .applyTo(tmp, shusan.this.saveData.save.database,
                                                                    shusan.this.saveData);
                                                } catch (IOException e1) {
                                                    e1.printStackTrace();
                                                }
                                                shusan.this.saveData.save.database.applyRoot(tmp,
                                                        shusan.this.saveData);

                                                // Slot 0 is saved first. Then counter and
                                                // lastCountText are replaced together, so the
                                                // matching check in the next purchase still passes.
                                                shusan.saveToSlotFor(shusan.this, 0);
                                                shusan.setCounter(shusan.this, newBalance);
                                                shusan.setLastCountText(shusan.this, shusan.getCounter(shusan.this).getValue() + "");
                                                shusan.getTitleView(shusan.this).setText(XorDecoderB.decode("")
                                                        + shusan.getCounter(shusan.this).getValue());

                                                Toast.makeText(shusan.this, TemplateRegistry.decode(""), Toast.LENGTH_LONG)
                                                        .show();
                                            } else {
                                                Toast.makeText(shusan.this, XorDecoderB.decode(""), Toast.LENGTH_LONG)
                                                        .show();
                                            }
                                            // Reached after success or error alike, once the
                                            // trialCounter gate has passed, so a new purchase can
                                            // start.
                                            shusan.this.isBusy = true;
                                        }
                                    });
                                }
                            } else {
                                // A failed query shows a message in the title and restores the
                                // idle flag, and nothing is written.
                                shusan.this.titleText.setText(LookupText.get(""));
                                shusan.this.isBusy = true;
                            }
                        }
                    });
                    return;
                }
                // Reached when the price, text-match or token condition fails.
                shusan.getTitleView(shusan.this).setText(ItemRegistry.unscrambleKey(""));
                shusan.this.isBusy = true;
            }
        });
        Button dalibao06 = (Button) findViewById(R.id.shusanup_dalibao06);
        // Same flow as dalibaoxin, but priced by lowCounter (5) and gated by expectedToken. When
        // the update fails it shows no message and only restores the idle flag.
        dalibao06.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
                if (!shusan.isClickAllowed(shusan.this)) {
                    Toast.makeText(shusan.this, RuleRunner.decode(""), Toast.LENGTH_LONG).show();
                    return;
                }
                if (shusan.getCounter(shusan.this).getValue() < 3) {
                    return;
                }
                if (!shusan.this.isBusy) {
                    return;
                }
                shusan.this.isBusy = false;
                if (shusan.this.isOffline) {
                    return;
                }

                // For example, a balance of 12 with lastCountText "12" and a matching token
                // passes. The cloud write then stores the server balance minus 5, not 12 minus 5.
                if (shusan.getCounter(shusan.this).getValue() >= shusan.getLowCounter(shusan.this).getValue()
                        && shusan.getLastCountText(shusan.this).equals(shusan.getCounter(shusan.this).getValue() + "")
                        && shusan.getExpectedToken(shusan.this).equals(shusan.getLowCounter(shusan.this).getValue() + ItemRegistry.unscrambleKey(""))) {

                    BmobQuery<userzhan102023> localBmobQuery = new BmobQuery<userzhan102023>();

                    localBmobQuery.addWhereEqualTo(RuleRunner.decode(""), shusan.this.userId);
                    localBmobQuery.findObjects(new FindListener<userzhan102023>() {
                        @Override
                        @SuppressLint("SuspiciousIndentation")
                        public void done(List<userzhan102023> objects, BmobException e) {
                            if (e == null) {
                                if (objects.size() == 1) {
                                    userzhan102023 origin = new userzhan102023();
                                    origin = objects.get(0);
                                    userzhan102023 updated = new userzhan102023();
                                    updated.setUserid(origin.getUserid());
                                    updated.setusername(gameName);
                                    // The new local balance is taken from the server value read
                                    // just now, so it replaces any different local figure once the
                                    // update succeeds.
                                    ObfuscatedCounter newBalance = new ObfuscatedCounter(origin.getshusanbi() - shusan.getLowCounter(shusan.this).getValue());

                                    updated.setshusanbi(origin.getshusanbi() - shusan.getLowCounter(shusan.this).getValue());
                                    updated.setzusertype(origin.getzusertype() + 1);
                                    updated.setqita(origin.getqita());


                                    if (origin.getshusanbi() < -44) {
                                        shusan.this.saveData.save.database.level.add(1);
                                    }
                                    if (origin.getisplay()) {
                                        ShusanApplication.getInstance().refreshSession();
                                    }
                                    if (updated.getshusanbi() > origin.getshusanbi() - shusan.getLowCounter(shusan.this).getValue()) {
                                        return;
                                    }
                                    updated.update(origin.getObjectId(), new UpdateListener() {
                                        @Override
                                        public void done(BmobException e) {
                                            // Same trialCounter gate as the other packages. Below
                                            // 2, the idle flag stays false and no message is
                                            // shown.
                                            if (ShusanApplication.getInstance().trialCounter.getValue() < 2) {
                                                return;
                                            }
                                            ShusanApplication.getInstance().levelCounter = ShusanApplication.getInstance().levelCounter
                                                    .add(1);
                                            if (ShusanApplication.getInstance().levelCounter.getValue() != updated.getzusertype()) {
                                                ShusanApplication.getInstance().persist();
                                            }
                                            if (e == null) {
                                                SaveState tmp = new SaveState();
                                                try {
                                                    // This package chooses its droplist with a key
                                                    // decoded through SaveState.
                                                    shusan.this.saveData.droplists.get(SaveState.decode(""))
                                                            .applyTo(tmp, shusan.this.saveData.save.database,
                                                                    shusan.this.saveData);
                                                } catch (IOException e1) {
                                                    e1.printStackTrace();
                                                }
                                                shusan.this.saveData.save.database.applyRoot(tmp,
                                                        shusan.this.saveData);

                                                shusan.saveToSlotFor(shusan.this, 0);
                                                shusan.setCounter(shusan.this, newBalance);
                                                shusan.setLastCountText(shusan.this, shusan.getCounter(shusan.this).getValue() + "");
                                                shusan.getTitleView(shusan.this)
                                                        .setText(XorDecoder2.decode("") + shusan.getCounter(shusan.this).getValue());

                                                Toast.makeText(shusan.this, SaveState.decode(""), Toast.LENGTH_LONG).show();
                                            }
                                            shusan.this.isBusy = true;
                                        }
                                    });
                                }
                            } else {
                                shusan.this.titleText.setText(RuleRunner.decode(""));
                                shusan.this.isBusy = true;
                            }
                        }
                    });
                    return;
                }
                shusan.getTitleView(shusan.this).setText(ItemRegistry.unscrambleKey(""));
                shusan.this.isBusy = true;
            }
        });
        Button dalibao03 = (Button) findViewById(R.id.shusanup_dalibao03);
        // Same flow at price 5 with its own droplist and messages. This button is disabled while
        // isLocked is set, and it shows a message when the update fails.
        dalibao03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
                if (!shusan.isClickAllowed(shusan.this)) {
                    Toast.makeText(shusan.this, XorText.unscrambleText(""), Toast.LENGTH_LONG).show();
                    return;
                }
                if (shusan.getCounter(shusan.this).getValue() < 3) {
                    return;
                }
                if (!shusan.this.isBusy) {
                    return;
                }
                shusan.this.isBusy = false;
                if (shusan.this.isOffline) {
                    return;
                }

                // The token suffix here is decoded through SoundManager, not ItemRegistry.
                if (shusan.getCounter(shusan.this).getValue() >= shusan.getLowCounter(shusan.this).getValue()
                        && shusan.getLastCountText(shusan.this).equals(shusan.getCounter(shusan.this).getValue() + "")
                        && shusan.getExpectedToken(shusan.this).equals(shusan.getLowCounter(shusan.this).getValue() + SoundManager.decode(""))) {

                    BmobQuery<userzhan102023> localBmobQuery = new BmobQuery<userzhan102023>();
                    localBmobQuery.addWhereEqualTo(XorText.unscrambleText(""), shusan.this.userId);
                    localBmobQuery.findObjects(new FindListener<userzhan102023>() {
                        @Override
                        public void done(List<userzhan102023> objects, BmobException e) {
                            if (e == null) {
                                if (objects.size() == 1) {
                                    userzhan102023 origin = new userzhan102023();
                                    origin = objects.get(0);
                                    userzhan102023 updated = new userzhan102023();
                                    updated.setUserid(origin.getUserid());
                                    updated.setusername(gameName);
                                    // The server balance minus 5 is held for the local counter. It
                                    // is applied only in the success branch of the update
                                    // callback.
                                    ObfuscatedCounter newBalance = new ObfuscatedCounter(origin.getshusanbi() - shusan.getLowCounter(shusan.this).getValue());

                                    updated.setshusanbi(origin.getshusanbi() - shusan.getLowCounter(shusan.this).getValue());
                                    updated.setzusertype(origin.getzusertype() + 1);
                                    updated.setqita(origin.getqita());

                                    if (origin.getisplay()) {
                                        ShusanApplication.getInstance().refreshSession();
                                    }

                                    if (origin.getshusanbi() < -44) {
                                        shusan.this.saveData.save.database.level.add(1);
                                    }

                                    if (updated.getshusanbi() > origin.getshusanbi() - shusan.getLowCounter(shusan.this).getValue()) {
                                        return;
                                    }

                                    updated.update(origin.getObjectId(), new UpdateListener() {
                                        @Override
                                        public void done(BmobException e) {
                                            if (ShusanApplication.getInstance().trialCounter.getValue() < 2) {
                                                return;
                                            }
                                            ShusanApplication.getInstance().levelCounter = ShusanApplication.getInstance().levelCounter
                                                    .add(1);
                                            if (ShusanApplication.getInstance().levelCounter.getValue() != updated.getzusertype()) {
                                                ShusanApplication.getInstance().persist();
                                            }
                                            if (e == null) {
                                                SaveState tmp = new SaveState();
                                                try {
                                                    // The droplist key is decoded through HiddenText,
                                                    // and an IOException still lets applyRoot run.
                                                    shusan.this.saveData.droplists.get(HiddenText.decode(""))
                                                            .applyTo(tmp, shusan.this.saveData.save.database,
                                                                    shusan.this.saveData);
                                                } catch (IOException e1) {
                                                    e1.printStackTrace();
                                                }
                                                shusan.this.saveData.save.database.applyRoot(tmp,
                                                        shusan.this.saveData);

                                                shusan.saveToSlotFor(shusan.this, 0);
                                                shusan.setCounter(shusan.this, newBalance);
                                                shusan.setLastCountText(shusan.this, shusan.getCounter(shusan.this).getValue() + "");
                                                shusan.getTitleView(shusan.this)
                                                        .setText(Base64Utils.decode("") + shusan.getCounter(shusan.this).getValue());

                                                Toast.makeText(shusan.this, HiddenText.decode(""), Toast.LENGTH_LONG).show();
                                            } else {
                                                Toast.makeText(shusan.this, Base64Utils.decode(""), Toast.LENGTH_LONG).show();
                                            }
                                            shusan.this.isBusy = true;
                                        }
                                    });
                                }
                            } else {
                                shusan.this.titleText.setText(ItemStack.unscramble(""));
                                shusan.this.isBusy = true;
                            }
                        }
                    });
                    return;
                }
                shusan.getTitleView(shusan.this).setText(SoundManager.decode(""));
                shusan.this.isBusy = true;
            }
        });

        // Disabled on first launch. The startup record query may later enable or disable it again.
        if (this.isLocked) {
            dalibao03.setEnabled(false);
        }
        Button xiulian01 = (Button) findViewById(R.id.shusanup_xiulian01);
        // Hidden with GONE, yet its listener is wired and its enabled state is still changed by
        // the startup query. Its reward is experience, not a droplist.
        xiulian01.setVisibility(View.GONE);
        xiulian01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
                if (!shusan.isClickAllowed(shusan.this)) {
                    Toast.makeText(shusan.this, XorText.unscrambleText(""), Toast.LENGTH_LONG).show();
                    return;
                }
                if (shusan.getCounter(shusan.this).getValue() < 3) {
                    return;
                }
                if (!shusan.this.isBusy) {
                    return;
                }
                shusan.this.isBusy = false;
                if (shusan.this.isOffline) {
                    return;
                }

                // The same three-part condition at price 5, with a token suffix decoded through
                // Base64Utils.
                if (shusan.getCounter(shusan.this).getValue() >= shusan.getLowCounter(shusan.this).getValue()
                        && shusan.getLastCountText(shusan.this).equals(shusan.getCounter(shusan.this).getValue() + "")
                        && shusan.getExpectedToken(shusan.this).equals(shusan.getLowCounter(shusan.this).getValue() + Base64Utils.decode(""))) {

                    BmobQuery<userzhan102023> localBmobQuery = new BmobQuery<userzhan102023>();
                    localBmobQuery.addWhereEqualTo(XorText.unscrambleText(""), shusan.this.userId);

                    localBmobQuery.findObjects(new FindListener<userzhan102023>() {
                        @Override
                        public void done(List<userzhan102023> objects, BmobException e) {
                            if (e == null) {
                                if (objects.size() == 1) {
                                    userzhan102023 origin = new userzhan102023();
                                    origin = objects.get(0);
                                    userzhan102023 updated = new userzhan102023();
                                    updated.setUserid(origin.getUserid());
                                    updated.setusername(gameName);
                                    ObfuscatedCounter newBalance = new ObfuscatedCounter(origin.getshusanbi() - shusan.getLowCounter(shusan.this).getValue());
                                    updated.setshusanbi(origin.getshusanbi() - shusan.getLowCounter(shusan.this).getValue());
                                    updated.setzusertype(origin.getzusertype() + 1);
                                    updated.setqita(origin.getqita());

                                    if (origin.getisplay()) {
                                        ShusanApplication.getInstance().refreshSession();
                                    }
                                    if (origin.getshusanbi() < -44) {
                                        shusan.this.saveData.save.database.level.add(1);
                                    }
                                    if (updated.getshusanbi() > origin.getshusanbi() - shusan.getLowCounter(shusan.this).getValue()) {
                                        return;
                                    }
                                    updated.update(origin.getObjectId(), new UpdateListener() {
                                        @Override
                                        public void done(BmobException e) {
                                            if (ShusanApplication.getInstance().trialCounter.getValue() < 2) {
                                                return;
                                            }
                                            ShusanApplication.getInstance().levelCounter = ShusanApplication.getInstance().levelCounter
                                                    .add(1);
                                            if (ShusanApplication.getInstance().levelCounter.getValue() != updated.getzusertype()) {
                                                ShusanApplication.getInstance().persist();
                                            }
                                            if (e == null) {
                                                // Add cultivation points, capped at 18000
                                                shusan.getGameCache(shusan.this).exp = shusan.getGameCache(shusan.this).exp
                                                        .add(10000);
                                                // For example, exp 12000 becomes 22000 and is cut to
                                                // 18000, while exp 5000 becomes 15000 and stays
                                                // there.
                                                if (shusan.getGameCache(shusan.this).exp.getValue() > 18000) {
                                                    shusan.getGameCache(shusan.this).exp = new ObfuscatedCounter(18000);
                                                }
                                                // expHash is rewritten as the decimal text of exp,
                                                // so the two stay equal after the change.
                                                shusan.getGameCache(shusan.this).expHash = shusan.getGameCache(shusan.this).exp.getValue()
                                                        + "";

                                                // Slot 0 is saved after the experience change, so
                                                // the saved hero carries the new value.
                                                shusan.saveToSlotFor(shusan.this, 0);
                                                shusan.setCounter(shusan.this, newBalance);
                                                shusan.setLastCountText(shusan.this, shusan.getCounter(shusan.this).getValue() + "");
                                                shusan.getTitleView(shusan.this).setText(SoundManager.decode("") + shusan.getCounter(shusan.this).getValue());
                                                Toast.makeText(shusan.this, ItemStack.unscramble(""), Toast.LENGTH_LONG).show();
                                            } else {
                                                Toast.makeText(shusan.this, SoundManager.decode(""), Toast.LENGTH_LONG).show();
                                            }
                                            shusan.this.isBusy = true;
                                        }
                                    });
                                }
                            } else {
                                shusan.this.titleText.setText(ChunkData.get(""));
                                shusan.this.isBusy = true;
                            }
                        }
                    });
                    return;
                }
                shusan.getTitleView(shusan.this).setText(Base64Utils.decode(""));
                shusan.this.isBusy = true;
            }
        });
        Button dalibao07 = (Button) findViewById(R.id.shusanup_dalibao07);
        // Same flow at price 5. It differs from dalibao06 only in its token suffix, droplist key
        // and messages, and it shows an error message when the update fails.
        dalibao07.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
                if (!shusan.isClickAllowed(shusan.this)) {
                    Toast.makeText(shusan.this, Base64Utils.decode(""), Toast.LENGTH_LONG).show();
                    return;
                }
                if (shusan.getCounter(shusan.this).getValue() < 3) {
                    return;
                }
                if (!shusan.this.isBusy) {
                    return;
                }
                shusan.this.isBusy = false;
                if (shusan.this.isOffline) {
                    return;
                }

                // The token suffix is decoded through MapEntity, and the same text is shown in the
                // title when the condition fails.
                if (shusan.getCounter(shusan.this).getValue() >= shusan.getLowCounter(shusan.this).getValue()
                        && shusan.getLastCountText(shusan.this).equals(shusan.getCounter(shusan.this).getValue() + "")
                        && shusan.getExpectedToken(shusan.this).equals(shusan.getLowCounter(shusan.this).getValue() + MapEntity.decrypt(""))) {

                    BmobQuery<userzhan102023> localBmobQuery = new BmobQuery<userzhan102023>();
                    localBmobQuery.addWhereEqualTo(Base64Utils.decode(""), shusan.this.userId);
                    localBmobQuery.findObjects(new FindListener<userzhan102023>() {
                        @Override
                        public void done(List<userzhan102023> objects, BmobException e) {
                            if (e == null) {
                                if (objects.size() == 1) {
                                    userzhan102023 origin = new userzhan102023();
                                    origin = objects.get(0);
                                    userzhan102023 updated = new userzhan102023();
                                    updated.setUserid(origin.getUserid());
                                    updated.setusername(gameName);
                                    ObfuscatedCounter newBalance = new ObfuscatedCounter(origin.getshusanbi() - shusan.getLowCounter(shusan.this).getValue());

                                    updated.setshusanbi(origin.getshusanbi() - shusan.getLowCounter(shusan.this).getValue());
                                    updated.setzusertype(origin.getzusertype() + 1);
                                    updated.setqita(origin.getqita());

                                    if (origin.getisplay()) {
                                        ShusanApplication.getInstance().refreshSession();
                                    }

                                    if (origin.getshusanbi() < -44) {
                                        shusan.this.saveData.save.database.level.add(1);
                                    }

                                    if (updated.getshusanbi() > origin.getshusanbi() - shusan.getLowCounter(shusan.this).getValue()) {
                                        return;
                                    }
                                    updated.update(origin.getObjectId(), new UpdateListener() {
                                        @Override
                                        public void done(BmobException e) {
                                            if (ShusanApplication.getInstance().trialCounter.getValue() < 2) {
                                                return;
                                            }
                                            ShusanApplication.getInstance().levelCounter = ShusanApplication.getInstance().levelCounter
                                                    .add(1);
                                            if (ShusanApplication.getInstance().levelCounter.getValue() != updated.getzusertype()) {
                                                ShusanApplication.getInstance().persist();
                                            }
                                            if (e == null) {
                                                SaveState tmp = new SaveState();
                                                try {
                                                    // The droplist key is decoded through XmlUtils, and
                                                    // the merge into the database follows even when
                                                    // loading throws.
                                                    shusan.this.saveData.droplists
                                                            .get(XmlUtils.xorDecode(""))
                                                            .applyTo(tmp, shusan.this.saveData.save.database,
                                                                    shusan.this.saveData);
                                                } catch (IOException e1) {
                                                    e1.printStackTrace();
                                                }
                                                shusan.this.saveData.save.database.applyRoot(tmp,
                                                        shusan.this.saveData);

                                                shusan.saveToSlotFor(shusan.this, 0);
                                                shusan.setCounter(shusan.this, newBalance);
                                                shusan.setLastCountText(shusan.this, shusan.getCounter(shusan.this).getValue() + "");
                                                shusan.getTitleView(shusan.this)
                                                        .setText(MessageTexts.get("") + shusan.getCounter(shusan.this).getValue());

                                                Toast.makeText(shusan.this, XmlUtils.xorDecode(""), Toast.LENGTH_LONG).show();
                                            } else {
                                                Toast.makeText(shusan.this, MessageTexts.get(""), Toast.LENGTH_LONG).show();
                                            }
                                            shusan.this.isBusy = true;
                                        }
                                    });
                                }
                            } else {
                                shusan.this.titleText.setText(MessageEvent.get(""));
                                shusan.this.isBusy = true;
                            }
                        }
                    });
                    return;
                }
                shusan.getTitleView(shusan.this).setText(MapEntity.decrypt(""));
                shusan.this.isBusy = true;
            }
        });

        Button dalibao08 = (Button) findViewById(R.id.shusanup_dalibao08);
        // Same flow at price 5. It differs in its droplist key and messages, and in its -24
        // threshold before level.add, where the other packages use -44.
        dalibao08.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
                if (!shusan.isClickAllowed(shusan.this)) {
                    Toast.makeText(shusan.this, GameContext2.decrypt(""), Toast.LENGTH_LONG).show();
                    return;
                }
                if (shusan.getCounter(shusan.this).getValue() < 3) {
                    return;
                }
                if (!shusan.this.isBusy) {
                    return;
                }
                shusan.this.isBusy = false;
                if (shusan.this.isOffline) {
                    return;
                }

                // The same three-part check, with the token suffix decoded through ItemStack.
                if (shusan.getCounter(shusan.this).getValue() >= shusan.getLowCounter(shusan.this).getValue()
                        && shusan.getLastCountText(shusan.this)
                        .equals(shusan.getCounter(shusan.this).getValue() + "")
                        && shusan.getExpectedToken(shusan.this).equals(
                        shusan.getLowCounter(shusan.this).getValue() + ItemStack.unscramble(""))) {

                    BmobQuery<userzhan102023> localBmobQuery = new BmobQuery<userzhan102023>();

                    localBmobQuery.addWhereEqualTo(GameContext2.decrypt(""), shusan.this.userId);

                    localBmobQuery.findObjects(new FindListener<userzhan102023>() {
                        @Override
                        public void done(List<userzhan102023> objects, BmobException e) {
                            if (e == null) {
                                if (objects.size() == 1) {
                                    userzhan102023 origin = new userzhan102023();
                                    origin = objects.get(0);
                                    userzhan102023 updated = new userzhan102023();
                                    updated.setUserid(origin.getUserid());
                                    updated.setusername(gameName);
                                    ObfuscatedCounter newBalance = new ObfuscatedCounter(origin.getshusanbi() - shusan.getLowCounter(shusan.this).getValue());

                                    updated.setshusanbi(origin.getshusanbi() - shusan.getLowCounter(shusan.this).getValue());
                                    updated.setzusertype(origin.getzusertype() + 1);
                                    updated.setqita(origin.getqita());

                                    if (origin.getisplay()) {
                                        ShusanApplication.getInstance().refreshSession();
                                    }

                                    // The threshold is -24 here.
                                    if (origin.getshusanbi() < -24) {
                                        shusan.this.saveData.save.database.level.add(1);
                                    }

                                    if (updated.getshusanbi() > origin.getshusanbi() - shusan.getLowCounter(shusan.this).getValue()) {
                                        return;
                                    }

                                    updated.update(origin.getObjectId(), new UpdateListener() {
                                        @Override
                                        public void done(BmobException e) {
                                            if (ShusanApplication.getInstance().trialCounter.getValue() < 2) {
                                                return;
                                            }
                                            ShusanApplication.getInstance().levelCounter = ShusanApplication.getInstance().levelCounter
                                                    .add(1);
                                            if (ShusanApplication.getInstance().levelCounter.getValue() != updated.getzusertype()) {
                                                ShusanApplication.getInstance().persist();
                                            }
                                            if (e == null) {
                                                SaveState tmp = new SaveState();
                                                try {
                                                    shusan.this.saveData.droplists
                                                            .get(XorText.unscrambleText(""))
                                                            .applyTo(tmp, shusan.this.saveData.save.database,
                                                                    shusan.this.saveData);
                                                } catch (IOException e1) {
                                                    e1.printStackTrace();
                                                }
                                                shusan.this.saveData.save.database.applyRoot(tmp,
                                                        shusan.this.saveData);

                                                shusan.saveToSlotFor(shusan.this, 0);
                                                shusan.setCounter(shusan.this, newBalance);
                                                shusan.setLastCountText(shusan.this, shusan.getCounter(shusan.this).getValue() + "");
                                                shusan.getTitleView(shusan.this)
                                                        .setText(ButtonLabels.get("") + shusan.getCounter(shusan.this).getValue());

                                                Toast.makeText(shusan.this, XorText.unscrambleText(""), Toast.LENGTH_LONG).show();
                                            } else {
                                                Toast.makeText(shusan.this, ButtonLabels.get(""), Toast.LENGTH_LONG).show();
                                            }
                                            shusan.this.isBusy = true;
                                        }
                                    });
                                }
                            } else {
                                shusan.this.titleText.setText(TraitsInfoPanel.decryptString(""));
                                shusan.this.isBusy = true;
                            }
                        }
                    });
                    return;
                }
                shusan.getTitleView(shusan.this).setText(ItemStack.unscramble(""));
                shusan.this.isBusy = true;
            }
        });

        // Revive differs from the packages. It has no idle-flag or offline gate, and no
        // trialCounter check in its update callback. It raises levelCounter before the update is
        // sent and never touches the idle flag. On success it rebuilds the force state from the
        // database, clears the battle, saves slot 0 and lowers the local balance by 5.
        this.reviveButton = ((Button) findViewById(R.id.shusanup_chongsheng));
        this.reviveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
                if (!shusan.isClickAllowed(shusan.this)) {
                    Toast.makeText(shusan.this, Animator.get(""), Toast.LENGTH_LONG).show();
                    return;
                }
                if (shusan.getCounter(shusan.this).getValue() < 3) {
                    return;
                }
                // Same price, text-match and token conditions as the packages, with a suffix
                // decoded through DbSchema.
                if (shusan.getCounter(shusan.this).getValue() >= shusan.getLowCounter(shusan.this).getValue()
                        && shusan.getLastCountText(shusan.this).equals(shusan.getCounter(shusan.this).getValue() + "")
                        && shusan.getExpectedToken(shusan.this).equals(shusan.getLowCounter(shusan.this).getValue() + DbSchema.get(""))) {

                    BmobQuery<userzhan102023> localBmobQuery = new BmobQuery<userzhan102023>();

                    localBmobQuery.addWhereEqualTo(Animator.get(""), shusan.this.userId);

                    localBmobQuery.findObjects(new FindListener<userzhan102023>() {
                        @Override
                        public void done(List<userzhan102023> objects, BmobException e) {
                            if (e == null) {
                                if (objects.size() == 1) {
                                    userzhan102023 origin = new userzhan102023();
                                    origin = objects.get(0);
                                    userzhan102023 updated = new userzhan102023();
                                    updated.setUserid(origin.getUserid());
                                    updated.setusername(gameName);
                                    ObfuscatedCounter newBalance = new ObfuscatedCounter(origin.getshusanbi() - shusan.getLowCounter(shusan.this).getValue());

                                    updated.setshusanbi(origin.getshusanbi() - shusan.getLowCounter(shusan.this).getValue());
                                    updated.setzusertype(origin.getzusertype() + 1);
                                    updated.setqita(origin.getqita());

                                    // levelCounter rises as soon as one record is returned, even
                                    // if the update that follows fails.
                                    ShusanApplication.getInstance().levelCounter = ShusanApplication.getInstance().levelCounter.add(1);
                                    if (origin.getisplay()) {
                                        ShusanApplication.getInstance().refreshSession();
                                    }

                                    if (origin.getshusanbi() < -44) {
                                        shusan.this.saveData.save.database.level.add(1);
                                    }

                                    updated.update(origin.getObjectId(), new UpdateListener() {
                                        @Override
                                        public void done(BmobException e) {
                                            if (e == null) {
                                                // refreshStats and then resetState both read the
                                                // database, and the battle is cleared, all before
                                                // the save, so slot 0 holds the reset state.
                                                shusan.this.gameState.forces
                                                        .refreshStats(shusan.this.saveData.save.database);
                                                shusan.this.gameState.forces.resetState(shusan.this.saveData.save.database);
                                                shusan.this.gameState.battle.clear();

                                                shusan.saveToSlotFor(shusan.this, 0);
                                                shusan.setCounter(shusan.this, newBalance);
                                                shusan.setLastCountText(shusan.this, shusan.getCounter(shusan.this).getValue() + "");
                                                shusan.getTitleView(shusan.this)
                                                        .setText(Base64Utils.decode("") + shusan.getCounter(shusan.this).getValue());
                                                Toast.makeText(shusan.this, Rules.get(""), Toast.LENGTH_LONG).show();
                                            } else {
                                                Toast.makeText(shusan.this, Base64Utils.decode(""), Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    });
                                }
                            } else {
                                // A failed query only shows a message.
                                shusan.this.titleText.setText(ItemDescriptor.get(""));
                            }
                        }
                    });
                    return;
                }
                shusan.getTitleView(shusan.this).setText(DbSchema.get(""));
            }
        });


        // userId is computed again, in the same way as at the top of onCreate. gameId, the bare
        // player name, becomes the username of a newly created record.
        this.userId = getDeviceId(this);

        String gameId = this.gameCache.getPlayerName();
        // The startup query runs only when userId has at least two characters.
        if ((this.userId != null) && (this.userId.length() > 1)) {
            BmobQuery<userzhan102023> dongbao = new BmobQuery<userzhan102023>();
            dongbao.addWhereEqualTo(Host.decrypt(""), this.userId);

            dongbao.findObjects(new FindListener<userzhan102023>() {

                @Override
                @SuppressLint("SuspiciousIndentation")
                public void done(List<userzhan102023> dbData, BmobException e) {
                    if (e == null) {
                        // No record exists, so the screen is locked and a record is created with
                        // isplay false. The title shows the local balance, which is still 0 here
                        // because only a loaded record or a purchase sets it.
                        if (dbData.size() == 0) {

                            shusan.this.isLocked = true;
                            userzhan102023 data = new userzhan102023();
                            data.setUserid(shusan.this.userId);
                            data.setusername(gameId);
                            data.setisplay(false);

                            shusan.this.titleText.setText(XorDecoder2.decode("") + shusan.getCounter(shusan.this).getValue());
                            // Three buttons are disabled here. The others keep the state they had
                            // from the layout.
                            dalibao03.setEnabled(false);
                            xiulian01.setEnabled(false);
                            shusan.this.reviveButton.setEnabled(false);
                            data.save(new SaveListener<String>() {

                                @Override
                                @SuppressLint("SuspiciousIndentation")
                                public void done(String objectId, BmobException e) {
                                    // A negative trialCounter is raised to 0 whether or not the
                                    // save succeeded.
                                    if (ShusanApplication.getInstance().trialCounter.getValue() < 0) {
                                        ShusanApplication.getInstance().trialCounter = new ObfuscatedCounter(0);
                                    }
                                    Toast toast = null;
                                    if (e == null) {
                                        // After a successful save, setCounter on the database with
                                        // a decoded name and 100 returns a boolean that chooses
                                        // between two messages. A failed save shows a message with
                                        // the error text appended.
                                        if (!shusan.getGameCache(shusan.this).setCounter(Rules.get(""), 100)) {
                                            toast = Toast.makeText(shusan.this, Animator.get(""), Toast.LENGTH_LONG);
                                        } else {
                                            toast = Toast.makeText(shusan.this, Rules.get(""), Toast.LENGTH_LONG);
                                        }

                                    } else {
                                        toast = Toast.makeText(shusan.this, Animator.get("") + e.getMessage(), Toast.LENGTH_LONG);
                                    }
                                    toast.show();
                                }
                            });
                            return;
                        }

                        // Exactly one record: its balance becomes the local one. Several records
                        // match neither branch and leave the buttons unchanged.
                        if (dbData.size() == 1) {
                            userzhan102023 localshusan = new userzhan102023();
                            localshusan = dbData.get(0);
                            String gameKey = localshusan.getzusertypej();
                            int playerLevel = localshusan.getqita();
                            // When offline, the callback returns before the balance is loaded, so
                            // counter stays 0 and every handler stops at its below-3 check.
                            if (shusan.this.isOffline) {
                                return;
                            }
                            shusan.this.counter = new ObfuscatedCounter(localshusan.getshusanbi());
                            shusan.this.lastCountText = (shusan.getCounter(
                                    shusan.this).getValue() + "");
                            shusan.this.isLocked = false;
                            shusan.this.titleText.setText(MessageEvent.get("") + shusan.getCounter(shusan.this).getValue());
                            // The record's zusertypej must equal characters 1 and 3 of userId.
                            // Only then can trialCounter be seeded with the balance, and that
                            // happens only while it is negative and qita equals
                            // AppFlags.getMaxLevel().
                            if ((gameKey != null)
                                    && (gameKey.equals(shusan.this.extractCharPair(shusan.this.userId)))) {
                                if ((ShusanApplication.getInstance().trialCounter.getValue() < 0)
                                        && (playerLevel == AppFlags
                                        .getMaxLevel())) {
                                    ShusanApplication.getInstance().trialCounter = new ObfuscatedCounter(shusan.getCounter(
                                            shusan.this).getValue());
                                }
                                // Syncing levelCounter with the record's count keeps the later
                                // purchase callbacks from persisting. For example, a count of 4
                                // sets levelCounter to 4, a purchase writes 5, and the callback
                                // raises levelCounter to 5, which equals it.
                                ShusanApplication.getInstance().levelCounter = new ObfuscatedCounter(localshusan.getzusertype());
                            }
                            boolean isRunAdded = localshusan.getisplay();
                            // All seven buttons are enabled only when isplay is false, the balance
                            // is at least 2 and trialCounter is at least 2. A balance of exactly 2
                            // enables them, but each handler still returns at its below-3 check.
                            if ((!isRunAdded)
                                    && (shusan.getCounter(shusan.this).getValue() >= 2)
                                    && (ShusanApplication.getInstance().trialCounter.getValue() >= 2)) {
                                dalibaoxin.setEnabled(true);
                                dalibao03.setEnabled(true);
                                dalibao06.setEnabled(true);
                                xiulian01.setEnabled(true);
                                dalibao07.setEnabled(true);
                                dalibao08.setEnabled(true);
                                shusan.this.reviveButton.setEnabled(true);
                            } else {
                                dalibaoxin.setEnabled(false);
                                dalibao03.setEnabled(false);
                                dalibao06.setEnabled(false);
                                xiulian01.setEnabled(false);
                                dalibao07.setEnabled(false);
                                dalibao08.setEnabled(false);
                                shusan.this.reviveButton.setEnabled(false);
                            }
                            // A record with isplay set clears the database's pendingText.
                            if (isRunAdded) {
                                shusan.getGameCache(shusan.this).pendingText = "";
                                return;
                            }
                        }
                    } else {
                        // A failed query raises a negative trialCounter to 0 and disables the same
                        // three buttons as the no-record path.
                        if (ShusanApplication.getInstance().trialCounter.getValue() < 0) {
                            ShusanApplication.getInstance().trialCounter = new ObfuscatedCounter(0);
                        }
                        shusan.this.titleText.setText(XorDecoder2.decode(""));
                        dalibao03.setEnabled(false);
                        xiulian01.setEnabled(false);
                        shusan.this.reviveButton.setEnabled(false);
                    }


                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // Clears the same properties and repeats detection each time the screen comes back. Unlike
        // onCreate, a detection here also zeroes counter, so handlers stop at their below-3 check.
        // lastCountText keeps its old value.
        super.onResume();
        try {
        System.clearProperty(Host.decrypt(""));
        System.clearProperty(ButtonLabels.get(""));
        System.clearProperty(Host.decrypt(""));
        System.clearProperty(ButtonLabels.get(""));
        } catch (IllegalArgumentException e) { } // the property names are hidden: nothing is cleared
        if (isProxyEnabled()) {
            this.isOffline = true;
            this.counter = new ObfuscatedCounter(0);
        }
        if ((hasVpnInterface()) || (isVpnConnected(this))) {
            this.isOffline = true;
            this.counter = new ObfuscatedCounter(0);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Tells the application that this screen is in front. onWindowFocusChanged later
        // overwrites the flag with the focus state.
        ShusanApplication.getInstance().isForeground = true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Refreshes the session on every focus change, gained or lost, when a proxy or VPN is seen
        // or the application's scoreCounter is exactly 100.
        if (isProxyEnabled() || (hasVpnInterface()) || (isVpnConnected(this))
                || (ShusanApplication.getInstance().scoreCounter.getValue() == 100)) {
            ShusanApplication.getInstance().refreshSession();
        }

        // The last-active time is recorded only when focus is gained. The two flags follow both
        // gains and losses.
        if (hasFocus) {
            ShusanApplication.setLastActive(System.currentTimeMillis());
        }
        ShusanApplication.getInstance().isForeground = hasFocus;
        ShusanApplication.getInstance().hasFocus = hasFocus;
    }

    /**
     * Joins the characters at indexes 1 and 3, so "a1b2c3" gives "12". The text needs at least
     * four characters, or charAt throws StringIndexOutOfBoundsException.
     */
    public String extractCharPair(String text) {
        return "" + text.charAt(1) + text.charAt(3);
    }

    /**
     * Returns the installed version code, or 0 when the package lookup fails. onCreate puts it
     * into gameName.
     */
    public int getVersionCode(Context context) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(),
                    0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static ObfuscatedCounter getCounter(shusan instance) {
        return instance.counter;
    }

    public static TextView getTitleView(shusan instance) {
        return instance.titleText;
    }

    public static GameContext getSaveData(shusan instance) {
        return instance.saveData;
    }

    public static GameContext2 getGameState(shusan instance) {
        return instance.gameState;
    }

    /**
     * Every call that returns true also records the time, so each click has to call it exactly
     * once.
     */
    public static boolean isClickAllowed(shusan instance) {
        return instance.checkClickInterval();
    }

    public static Button getReviveButton(shusan instance) {
        return instance.reviveButton;
    }

    /**
     * Returns the value it stored, so a caller can set and use it in one expression.
     */
    public static String setLastCountText(shusan instance, String value) {
        instance.lastCountText = value;
        return value;
    }

    public static String getExpectedToken(shusan instance) {
        return instance.expectedToken;
    }

    public static ObfuscatedCounter getLowCounter(shusan instance) {
        return instance.lowCounter;
    }

    /**
     * Replaces the local balance. Callers set lastCountText right after it, to keep the text-match
     * check passing.
     */
    public static ObfuscatedCounter setCounter(shusan instance, ObfuscatedCounter value) {
        instance.counter = value;
        return value;
    }

    public static String getLastCountText(shusan instance) {
        return instance.lastCountText;
    }

    /**
     * Lets the listeners save through the private saveToSlot. Every listener passes slot 0 and
     * ignores the result.
     */
    public static boolean saveToSlotFor(shusan instance, int slot) {
        return instance.saveToSlot(slot);
    }

    public static String getStoredToken(shusan instance) {
        return instance.storedToken;
    }
}
