/*
 * Builds a ranking screen: it checks the saved hero, uploads a summary of its stats to a Bmob
 * table, and then lists the top stored records. onCreate refreshes the force state from the shared
 * game context and compares a string built from hero values against the hero's cached key,
 * stopping on a mismatch. It then gathers two ordered stat lists, a weapon summary, a title and a
 * bonus, and creates or updates the single record keyed by the device identifier. The
 * application's syncCounter gates each write. loadRanking shows only rows whose short md5Hex
 * digest matches their stored checksum.
 */
package com.dalrodex.jianrpg2.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.AbsListView;
import android.widget.ListView;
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
import com.valledor.GameState;
import com.valledor.ClassSpec;
import com.valledor.ActionType;
import com.valledor.ScreenRelay;
import com.valledor.JsonArrayParser;
import com.valledor.GameContext;
import com.valledor.TemplateRegistry;
import com.valledor.Point;
import com.valledor.RecordStore;
import com.valledor.GameContext2;
import com.valledor.ChunkData;
import com.valledor.RankAdapter;
import com.valledor.ItemRef;
import com.valledor.RuleRunner;
import com.valledor.ObfuscatedCounter;
import com.valledor.XorText;
import com.valledor.DbSchema;
import com.valledor.Base64Utils;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

public class jianghu02 extends Activity
        implements AbsListView.OnScrollListener
{

    /**
     * Set back to zero after a new record is saved successfully.
     */
    public int retryCount;
    /**
     * Holds the device identifier from getDeviceId. It serves as the Bmob username and as the
     * value the record query matches, and it stays null when the identifier cannot be read.
     */
    public String userName=null;
    /**
     * Set in onCreate to the application seed plus 100 (seed 7 gives 107). It is uploaded as
     * keyzhanli and is the first part of the checksum string.
     */
    private int rankOffset=0;
    private GameState player;
    /**
     * Eleven values at fixed indexes 0 to 10, uploaded as keyshuxing. Readers of the record depend
     * on these positions, so keep the order when adding entries.
     */
    private List<Number> numericStats = new ArrayList<>();
    /**
     * Twenty-one values at fixed indexes 0 to 20, uploaded as keyjineng: thirteen action counts,
     * then rates, maxima and two constant zeros.
     */
    private List<Comparable> comparableStats = new ArrayList<>();
    /**
     * Cleared after an existing record is updated successfully.
     */
    public boolean needsSync;
    /**
     * Starts empty and gets the version code and part of a system setting. Once the record query
     * returns, it is overwritten with the md5Hex digest.
     */
    public String checksum="";
    private RankAdapter adapter;
    private ListView listView;
    private GameContext gameContext;
    private GameContext2 gameContext2;
    /**
     * Both objects are created and discarded, so any effect comes from their constructors alone.
     */
    public jianghu02() {
        new Handler();
        new ScreenRelay();
    }
     /**
      * These static accessors take the activity as an argument. The loadRanking callback installs
      * and reads the adapter through them.
      */
     public static ListView getListView(jianghu02 a){
         return a.listView;
     }
     public static RankAdapter setAdapter(jianghu02 a,RankAdapter adapter) {
         a.adapter = adapter;
         return a.adapter;
     }
     public static List getNumericStats(jianghu02 a) {return (a.numericStats);}
     public static int getRankOffset(jianghu02 a) {return (a.rankOffset);}
    public static List getComparableStats(jianghu02 a) {return (a.comparableStats);}
    public static RankAdapter getAdapter(jianghu02 a)
    {
        return (a.adapter);}
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The timestamp is recorded before the readiness check, as onStart and focus changes also
        // do.
        com.dalrodex.jianrpg2.ShusanApplication.recordActivity(System.currentTimeMillis());
        ShusanApplication app = ShusanApplication.from(this);
        // When the application is not ready, no layout is set and no field below is filled.
        if (!app.isReady()) {
            return;
        }
        this.gameContext = app.getGameContext();

        this.gameContext2 = app.getGameContext2();
        // Every later stat read comes from this saved database object shared through the game
        // context.
        this.player=gameContext.save.database;
        // The force state is reset and recomputed from the save before any hero value is read
        // below.
        this.gameContext2.forces.reset();
        this.gameContext2.forces.resetState(gameContext.save.database);
        this.gameContext2.forces.refreshStats(gameContext.save.database);
        setContentView(R.layout.jlist_paihang06);
        // Converts the version code to text and appends it, so version 42 makes checksum "42".
        checksum+=this.getVersionCode(this);
        // The setting value must have at least six characters. For example, "a1b2c3d4" with
        // checksum "42" gives "a1b2c342".
        String androidID = Settings.System.getString(this.getContentResolver(),ChunkData.unscramble(""));
        if(androidID!=null)
        checksum=androidID.substring(0,6)+checksum;

        // Ten hero values are appended in a fixed order and must equal cachedKey whenever one
        // exists. On a mismatch the method returns before registering, so nothing is uploaded and
        // no list is shown. Keep this append order identical to whatever builds cachedKey.
        if((player.cachedKey!=null)&&!((new StringBuilder(0).append( player.score.value()).append( player.level.value()).append(player.turns.value()).append( player.ratio.getValue()).append( player.distance.value()).append( player.combo.value()).append( player.rank.value()).append(player.getSpeed()).append(player.getMaxMp()).append(player.getBuffs().getTotal())).toString().equals((player.cachedKey))))
        return;
        ShusanApplication.getInstance().registerActivity(this);
        this.userName=this.getDeviceId(this);
        String heroName = this.player.getName();
        // Example: a seed of 7 gives rankOffset 107, the value that is hashed and uploaded below.
        rankOffset = com.dalrodex.jianrpg2.ShusanApplication.getSeed() + 100;
        // Index 0 is max MP raised by 15 percent as a float, so 200 becomes 230.0.
        this.numericStats.add(0, Float.valueOf(this.player.getMaxMp() + 0.15F * this.player.getMaxMp()));
        this.numericStats.add(1, Integer.valueOf(this.player.getLevel()));
        this.numericStats.add(2, Integer.valueOf(this.player.getAttack()));
        this.numericStats.add(3, Integer.valueOf(this.player.getDefense()));
        this.numericStats.add(4, Integer.valueOf(this.player.getBuffs().max.value()));
        this.numericStats.add(5, Integer.valueOf(this.player.getBuffs().value.value()));
        this.numericStats.add(6, Integer.valueOf(this.player.getLuck()));
        this.numericStats.add(7, Integer.valueOf(this.player.getMaxHp()));
        this.numericStats.add(8, Integer.valueOf(this.player.getHp()));
        this.numericStats.add(9, Float.valueOf(this.player.getTurnGauge()));
        this.numericStats.add(10, Integer.valueOf(this.player.getEnergy()));
        // A missing SLOT_2 item yields empty strings and zeros, so every weapon field of the
        // record is still set.
        ItemRef primaryRef = this.player.stats.findItemRef(ClassSpec.ClassSlot.SLOT_2);
        String weaponKind;
        String weaponTitle;
        int weaponQuality;
        int weaponDurability;
        if(primaryRef != null) {
            weaponTitle = primaryRef.label.value();
            weaponKind = primaryRef.key.value();
            weaponQuality = primaryRef.quality.value();
            weaponDurability = primaryRef.exp.value();
        } else {
            weaponTitle = "";
            weaponKind = "";
            weaponQuality = 0;
            weaponDurability = 0;
        }
        // Indexes 0 to 12 are countAction results, one per counter type, in this order.
        this.comparableStats.add(0, this.player.countAction(ActionType.CounterType.ATTACKS,gameContext));
        this.comparableStats.add(1, this.player.countAction(ActionType.CounterType.HEALS,gameContext));
        this.comparableStats.add(2, this.player.countAction(ActionType.CounterType.ESCAPES,gameContext));
        this.comparableStats.add(3, this.player.countAction(ActionType.CounterType.DEATHS,gameContext));
        this.comparableStats.add(4, this.player.countAction(ActionType.CounterType.CRITS,gameContext));
        this.comparableStats.add(5, this.player.countAction(ActionType.CounterType.DODGES,gameContext));
        this.comparableStats.add(6, this.player.countAction(ActionType.CounterType.SKILLS,gameContext));
        this.comparableStats.add(7, this.player.countAction(ActionType.CounterType.ITEMS,gameContext));
        this.comparableStats.add(8, this.player.countAction(ActionType.CounterType.QUESTS,gameContext));
        this.comparableStats.add(9, this.player.countAction(ActionType.CounterType.BOSSES,gameContext));
        this.comparableStats.add(10, this.player.countAction(ActionType.CounterType.DUNGEONS,gameContext));
        this.comparableStats.add(11, this.player.countAction(ActionType.CounterType.RARE_FINDS,gameContext));
        this.comparableStats.add(12, this.player.countAction(ActionType.CounterType.SHOPS,gameContext));
        // Indexes 13 to 20 add hit and evade rates, two maxima, two zeros, penalty and bonus.
        this.comparableStats.add(13, Float.valueOf(this.player.stats.getHitRate()));
        this.comparableStats.add(14, Float.valueOf(this.player.stats.getEvadeRate()));
        this.comparableStats.add(15, Integer.valueOf(this.player.stats.chanceMax.value()));
        this.comparableStats.add(16, Integer.valueOf(this.player.stats.blockMax.value()));
        this.comparableStats.add(17, Integer.valueOf(0));
        this.comparableStats.add(18, Integer.valueOf(0));
        this.comparableStats.add(19, Float.valueOf(this.player.stats.getPenalty()));
        this.comparableStats.add(20, Float.valueOf(this.player.stats.getBonus()));
        // Bmob must be initialised here, before any user object or query below is created.
        Bmob.initialize(this, DbSchema.unscrambleSql(""));
        Bmob.resetDomain(ChunkData.unscramble(""));
        try {
        System.clearProperty(DbSchema.unscrambleSql(""));
        System.clearProperty(ChunkData.unscramble(""));
        System.clearProperty(DbSchema.unscrambleSql(""));
        System.clearProperty(ChunkData.unscramble(""));
        } catch (IllegalArgumentException e) { } // the property names are hidden: nothing is cleared
        // The account uses the device identifier as its name and a password supplied by the
        // application.
        BmobUser newUser = new BmobUser();
        newUser.setUsername(this.userName);
        newUser.setPassword(ShusanApplication.accountPassword(this));

        if(BmobUser.getCurrentUser() == null)
        {
            // Runs only when no current user is cached. signUp and login are issued one after the
            // other without waiting on each other, and each callback only shows a toast or logs.
            newUser.signUp(new SaveListener<BmobUser>() {
                @Override
                public void done(BmobUser bmobUser, BmobException e) {
                    if(e==null){
                        Toast.makeText(jianghu02.this,GameContext2.decrypt(""),Toast.LENGTH_SHORT).show();
                    }else{
                        Log.e(RecordStore.decodeText(""),GameContext2.decrypt(""),e);
                    }
                }
            });
            newUser.login(new SaveListener<BmobUser>() {
                @Override
                public void done(BmobUser bmobUser, BmobException e) {
                    if(e==null){
                        Toast.makeText(jianghu02.this,GameContext2.decrypt(""),Toast.LENGTH_SHORT).show();
                    }else{
                        Log.e(TemplateRegistry.decodeXor(""),GameContext2.decrypt(""),e);
                    }
                }
            });}


        // Holds the default title. The chain below picks the first branch that matches: the first
        // two also need tier above 80, and counter thresholds are tested from 500 down to 100. For
        // example, a hero for whom checkCounter with 500 is false but with 300 is true gets the
        // third title.
        String titleText=DbSchema.unscrambleSql("");
        if(this.player.checkCounter(ChunkData.unscramble(""),500)&&(this.player.tier.value())>80){
            titleText=DbSchema.unscrambleSql("");
        }
        else if(this.player.classSpec.containsKey(ChunkData.unscramble(""))&&this.player.tier.value()>80) {
            titleText=DbSchema.unscrambleSql("");
        }
        else if(this.player.checkCounter(ChunkData.unscramble(""),300)){
            titleText=DbSchema.unscrambleSql("");
        }
        else if(this.player.checkCounter(ChunkData.unscramble(""),200)){
            titleText=DbSchema.unscrambleSql("");
        }
        else if(this.player.checkCounter(ChunkData.unscramble(""),100))
        {
            titleText=DbSchema.unscrambleSql("");
        }

        int bonusValue;
        String bonusDesc;
        // A tier of at least 1 yields bonus 900 with the hero name plus a suffix; otherwise the
        // bonus is 0 with an empty text. The update path uses the value 900 to decide whether to
        // replace the stored description.
        if(((this.player.tier.value())>=1)){
            bonusDesc=heroName+ChunkData.unscramble("");
            bonusValue=900;}
        else {
            bonusDesc="";
            bonusValue=0;}

        // Final copies let the anonymous query and save callbacks capture these locals.
        final int bonusArg=bonusValue;
        final String bonusTextArg=bonusDesc;
        final String classNameArg=titleText;
        final String weaponKindArg=weaponKind;
        final String weaponTitleArg=weaponTitle;
        final int weaponDurabilityArg=weaponDurability;
        final int weaponQualityArg=weaponQuality;
        // Every bound must hold, including level of at least 5, for anything below to run. A speed
        // of 56, for instance, skips the upload, the list binding and loadRanking.
        if ((this.player.getSpeed() <= 55) && (this.player.getMaxMp() <= 8998666)  && !((this.player.ratio.getValue()) >9.9f) &&
((this.player.distance.value()) <=7299) && ((this.player.level.value()) >=5) &&(this.player.getDefense() <= 98997) && (this.player.getBuffs().getTotal() <= 89997) &&
((this.player.turns.value()) <=98000) && ((this.player.score.value()) <=98000))
         {

        // Combines a prefix with a class-spec count and is stored as the record's ming field.
        String qtDesc=DbSchema.unscrambleSql("")+this.player.classSpec.countOf(ChunkData.unscramble(""));
        // A null or one-character userName, such as when phone permission is denied, skips the
        // upload but still loads the ranking.
        if((this.userName!=null)&&(this.userName.length()>1))

        {
            BmobQuery<useryxtz2024> findUsera = new BmobQuery<useryxtz2024>();
            // Cached results are cleared so the lookup reflects the server rather than an earlier
            // answer.
            BmobQuery.clearAllCachedResults();
            // Matches rows whose column named by this string equals userName, so each device maps
            // to at most one expected record.
            findUsera.addWhereEqualTo(DbSchema.unscrambleSql(""), this.userName);
            findUsera.findObjects(new FindListener<useryxtz2024>() {
                @SuppressLint("SuspiciousIndentation")
                @Override
                public void done(List<useryxtz2024> object, BmobException e) {
                    if (e == null) {
                        // With no matching row, a new record is built with isplay false and saved.
                        if (object.size() == 0) {
                            useryxtz2024 r = new useryxtz2024();
                            r.setUserid(userName);
                            r.setusername(heroName);
                            r.setzno(bonusArg);
                            r.setzuerdes(bonusTextArg);
                            r.setusershili(classNameArg);
                            r.setkeyzhanli(rankOffset);
                            r.setkeyshuxing(numericStats);
                            r.setkeyjineng(comparableStats);
                            r.setisplay(false);
                            r.sethunid(weaponKindArg);
                            r.sethunname(weaponTitleArg);
                            r.sethunyear(weaponDurabilityArg);
                            r.sethunmin(weaponQualityArg);
                            r.setming(qtDesc);
                            // Example: rankOffset 107, hero "Li", title "Sword" and durability 3
                            // hash "107LiSword3" plus a suffix. loadRanking recomputes a digest
                            // from the stored keyzhanli, username, hunname and hunyear in this
                            // same order, so changing the order hides the row.
                            checksum=md5Hex(rankOffset + heroName+  weaponTitleArg + weaponDurabilityArg + RuleRunner.xorDecode(""));
                            r.setqita(checksum);

                            // A positive syncCounter skips the save entirely, so only zero or
                            // negative values allow a write.
                            if(com.dalrodex.jianrpg2.ShusanApplication.getInstance().syncCounter.getValue()>0)return;
                            r.save(new SaveListener<String>() {
                                @Override
                                public void done(String objectId, BmobException e) {
                                    // The callback acts only while the counter is negative. It
                                    // then replaces the counter with one built from 10 before
                                    // showing the success or error toast.
                                    if(com.dalrodex.jianrpg2.ShusanApplication.getInstance().syncCounter.getValue()<0){
                                        com.dalrodex.jianrpg2.ShusanApplication.getInstance().syncCounter = new ObfuscatedCounter(10);
                                    if (e == null) {
                                        Toast.makeText(jianghu02.this, ItemDescriptor.decode(""), Toast.LENGTH_LONG).show();
                                        retryCount = 0;
                                        return;
                                    }
                                    Toast.makeText(jianghu02.this, new StringBuilder(0).append(ItemDescriptor.decode("")).append(e.getMessage()).toString(), Toast.LENGTH_LONG).show();}
                                }
                            });

                            return;
                        }
                        else if(object.size()==1) {
                                // Runs when exactly one row matches; with two or more rows nothing
                                // is written. The server row dd supplies the object id, nandu and
                                // the fallback description.
                                useryxtz2024 cc = new useryxtz2024();
                                useryxtz2024 dd = object.get(0);
                                useryxtz2024 r = new useryxtz2024();
                                r.setusername(heroName);
                                // Keeps the stored description unless this hero earned the 900
                                // bonus.
                                r.setzuerdes(((bonusArg==900)?bonusTextArg:dd.getzuerdes()));
                                r.setusershili(classNameArg);
                                r.setzno(bonusArg);
                                r.setkeyzhanli(rankOffset);
                                r.setkeyshuxing(numericStats);
                                r.setkeyjineng(comparableStats);
                                r.sethunid(weaponKindArg);
                                r.sethunname(weaponTitleArg);
                                r.sethunyear(weaponDurabilityArg);
                                r.sethunmin(weaponQualityArg);
                                r.setming(qtDesc);
                                r.setnandu(dd.getnandu());
                                checksum=md5Hex(rankOffset + heroName+  weaponTitleArg + weaponDurabilityArg + JsonArrayParser.decode(""));
                                r.setqita(checksum);
                                // An existing record flagged isplay clears the play record before
                                // the write and resets play state again in the callback.
                                if(dd.getisplay())
                                    com.dalrodex.jianrpg2.ShusanApplication.getInstance().clearPlayRecord();

                                // Uses the same gate as the save path: a positive counter skips
                                // the update.
                                if(com.dalrodex.jianrpg2.ShusanApplication.getInstance().syncCounter.getValue()>0)return;
                                r.update(dd.getObjectId() , new UpdateListener() {
                                    @Override
                                    public void done(BmobException e) {
                                        if(com.dalrodex.jianrpg2.ShusanApplication.getInstance().syncCounter.getValue()<0){
                                        // Like the save path, a negative counter is replaced, here
                                        // with one built from 20, before the result is handled.
                                        com.dalrodex.jianrpg2.ShusanApplication.getInstance().syncCounter = new ObfuscatedCounter(20);
                                        if(dd.getisplay())
                                            com.dalrodex.jianrpg2.ShusanApplication.getInstance().resetPlayState();

                                        if (e == null) {
                                            // A successful update also clears the session and
                                            // needsSync.
                                            com.dalrodex.jianrpg2.ShusanApplication.setSession(null);
                                            needsSync = false;
                                            Toast.makeText(jianghu02.this, XorText.unscrambleText(""), Toast.LENGTH_LONG).show();


                                        } else {
                                            Toast.makeText(jianghu02.this, Point.decode(""), Toast.LENGTH_LONG).show();}
                                    }
                                    }
                                });
                                return;
                            }

                    } else {
                        // A failed query is only logged with its message and error code, so the
                        // user sees no toast.
                        Log.i(RuleRunner.xorDecode(""), new StringBuilder(0).append(JsonArrayParser.decode("")).append(e.getMessage()).append(RuleRunner.xorDecode("")).append(e.getErrorCode()).toString());

                    }
                }

            });

        }
            else {
                // Shown when there is no usable device identifier.
                Toast.makeText(this, ChunkData.unscramble(""), Toast.LENGTH_LONG).show();
            }
            // The list is bound here while the upload may still be pending; loadRanking's callback
            // relies on listView being set.
            this.listView = (ListView)findViewById(R.id.plistView);
            loadRanking();
            setTitle(DbSchema.unscrambleSql(""));}


    }
    private void loadRanking()
    {
        // Fetches at most 128 rows sorted by one column and filtered on another equal to false,
        // then keeps them in server order.
        BmobQuery<useryxtz2024> loadRanka = new BmobQuery<useryxtz2024>();
        loadRanka.order(ChunkData.unscramble(""));
        loadRanka.addWhereEqualTo(DbSchema.unscrambleSql(""), Boolean.valueOf(false));
        loadRanka.setLimit(128);
        loadRanka.findObjects(new FindListener<useryxtz2024>() {
            @Override
            public void done(List<useryxtz2024> object, BmobException e) {
                if (e == null) {
                    List<useryxtz2024> pp = new ArrayList();
                    useryxtz2024 oo;

                    // Each row is copied into a fresh object. It is skipped if its username is
                    // longer than 4 characters, hunname longer than 6, keyzhanli above 999988,
                    // hunyear above 4999988, or if the recomputed digest differs from qita.
                    for (int i = 1; i <= object.size(); i++) {
                        oo = new useryxtz2024();
                        oo.setUserid(new StringBuilder(0).append("").append(i).toString());
                        oo.setzuerdes(object.get(i - 1).getzuerdes());
                        oo.setUserid((object.get(i - 1).getUserid()));
                        oo.setusername((object.get(i - 1).getusername()));
                        oo.setkeyshuxing((object.get(i - 1).getkeyshuxing()));
                        oo.setkeyjineng((object.get(i - 1).getkeyjineng()));
                        oo.setkeyzhanli((object.get(i - 1).getkeyzhanli()));
                        oo.setusershili((object.get(i - 1).getusershili()));
                        oo.sethunid((object.get(i - 1).gethunid()));
                        oo.sethunname((object.get(i - 1).gethunname()));
                        oo.sethunyear((object.get(i - 1).gethunyear()));
                        oo.sethunmin((object.get(i - 1).gethunmin()));
                        if((object.get(i - 1).getusername()).length()>4)continue;
                        if ((object.get(i - 1).gethunname()).length()>6)continue;
                        if((object.get(i - 1).getkeyzhanli())>999988)continue;
                        if((object.get(i - 1).gethunyear())>4999988)continue;
                        // Recomputes the same four-field digest used at upload. A row passes only
                        // when the six-character result equals its stored qita.
                        if (md5Hex(object.get(i - 1).getkeyzhanli() + (object.get(i - 1).getusername())+ object.get(i - 1).gethunname() + object.get(i - 1).gethunyear() + Base64Utils.decode("")).equals(object.get(i - 1).getqita())) {
                            oo.setqita((object.get(i - 1).getqita()));
                            pp.add(oo);
                        }
                        else continue;}
                    // Rows are installed through the static setter and then read back for the
                    // list.
                    RankAdapter rankAdapter = new RankAdapter(jianghu02.this, pp);
                    setAdapter(jianghu02.this, rankAdapter);
                    listView.setAdapter(getAdapter(jianghu02.this));}

                else {
                    // A failed ranking query shows a toast and leaves the list without an adapter.
                    Toast.makeText(jianghu02.this, Base64Utils.decode(""), Toast.LENGTH_LONG).show();
               }
        }
    });

    }

    @Override
    public void onStart() {
        // Refreshes the activity timestamp each time the screen starts.
        super.onStart();
        com.dalrodex.jianrpg2.ShusanApplication.recordActivity(System.currentTimeMillis());
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Gaining focus sets both application flags true. Losing focus sets them false and records
        // the time after the flags change.
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            com.dalrodex.jianrpg2.ShusanApplication.recordActivity(System.currentTimeMillis());
            com.dalrodex.jianrpg2.ShusanApplication.getInstance().isForeground = true;
            com.dalrodex.jianrpg2.ShusanApplication.getInstance().isVisible = true;
            return;
        }

        com.dalrodex.jianrpg2.ShusanApplication.getInstance().isForeground = false;
        com.dalrodex.jianrpg2.ShusanApplication.getInstance().isVisible = false;
        com.dalrodex.jianrpg2.ShusanApplication.recordActivity(System.currentTimeMillis());
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onResume()
    {
        // The same four properties cleared in onCreate are cleared again on every resume.
        super.onResume();
        try {
        System.clearProperty(ChunkData.unscramble(""));
        System.clearProperty(DbSchema.unscrambleSql(""));
        System.clearProperty(ChunkData.unscramble(""));
        System.clearProperty(DbSchema.unscrambleSql(""));
        } catch (IllegalArgumentException e) { } // the property names are hidden: nothing is cleared
    }

    /**
     * Both scroll callbacks are empty.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    //获取设备标识：IMEI，取不到时用系统设置中的值
    public static String getDeviceId(Context context) {
        // On Android Q and newer, the first nine characters of a settings value are used instead
        // of the telephony identifier.
        String deviceId = null;
        try {
            final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(DbSchema.unscrambleSql(""));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                deviceId = Settings.System.getString(context.getContentResolver(),ChunkData.unscramble("")).substring(0,9);}
            else {
                //没有权限
                if (androidx.core.content.ContextCompat.checkSelfPermission(context, DbSchema.unscrambleSql("")) != PackageManager.PERMISSION_GRANTED) {
                    // Without the permission, null is returned at once, and no settings fallback
                    // is tried.
                    return null;
                }
                deviceId = telephonyManager.getDeviceId();
            }
            // A non-empty telephony identifier is returned as is. Otherwise the first nine
            // characters of the setting are used, so "0123456789abcdef" gives "012345678".
            if (deviceId != null && !"".equals(deviceId)) {

                return deviceId;
            }
            deviceId = Settings.System.getString(context.getContentResolver(),ChunkData.unscramble("")).substring(0,9);

            return deviceId;

        } catch (Exception e) {
            e.printStackTrace();

            // Any exception, for example a value shorter than nine characters, lands here. If no
            // identifier was found yet, another setting is read, and null is returned when that
            // setting is absent.
            if (deviceId == null || "".equals(deviceId)) {
                if (Settings.System.getString(context.getContentResolver(),DbSchema.unscrambleSql("")) == null) return null; // the setting's name is hidden
                deviceId = Settings.System.getString(context.getContentResolver(),DbSchema.unscrambleSql("")).substring(0,9);
            }
            return deviceId;

        }
    }
    //获取程序版本号
    public int getVersionCode(Context context) {
        // Reads versionCode for this package and returns 0 when the package cannot be found.
        PackageManager packageManager = context.getPackageManager();
        int versionCode=0;
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionCode=packageInfo.versionCode;
            return versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;}
    }

    public static String md5Hex(String src) {
        MessageDigest md5;
        try {
            // The digest algorithm is named by this string, and failing to create it makes the
            // method return an empty string.
            md5 = MessageDigest.getInstance(ChunkData.unscramble(""));
        } catch(Exception e) {
            e.printStackTrace();
            return "";
        }
        char[] charArray = src.toCharArray();
        byte[] byteArray = new byte[charArray.length];

        // Each char is narrowed to its low eight bits, so 'A' (65) stays 65 while characters above
        // 255 lose their high bits.
        for(int i = 0; i < charArray.length; i++) {
            byteArray[i] = (byte) charArray[i];
        }

        byte[] md5Bytes = md5.digest(byteArray);
        StringBuffer hexValue = new StringBuffer();

        for(int i = 0; i  < md5Bytes.length; i++) {
            // Masking with 0xff maps signed bytes to 0 to 255, so -1 becomes 255 and prints as
            // "ff". A value below 16 adds a single digit, for example 0x0a gives "a".
            int val = ((int) md5Bytes[i]) &0xff;
            if(val < 16) {
                hexValue.append("");
            }
            hexValue.append(Integer.toHexString(val));
        }
        // Only the first six hex characters are kept, which is the form stored in qita and
        // compared by loadRanking.
        return hexValue.toString().substring(0,6);
    }

}
