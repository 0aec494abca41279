/*
 * Tests the online screens against Bmob's cloud classes. Before each test, emptyCloud clears the
 * BmobWrapper singleton and the logged-in BmobUser through reflection, so rows and logins from one
 * test never reach the next. Helpers seed hero rows, read rows back with a BmobQuery (heroRows,
 * fightRows), and collect the texts a ranking list shows (shown). The listeners of queries and
 * saves have run by the time the main looper is idled, which is why every step that touches the
 * cloud is followed by idleMainLooper.
 */
package com.dalrodex.jianrpg2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrodex.jianrpg2.R;
import com.dalrodex.jianrpg2.ShusanApplication;
import com.valledor.ClassSpec;
import com.valledor.GameContext;
import com.valledor.HeroShopFragment;
import com.valledor.Item;
import com.valledor.ItemRef;
import com.valledor.ObfuscatedCounter;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.BmobWrapper;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** The online screens against the in-memory cloud of the Bmob stand-in, emptied before each test. */
@RunWith(RobolectricTestRunner.class)
public class OnlineScreensTest {

    @Before
    public void emptyCloud() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Nulling the static fields makes the next cloud or login call start from nothing.
        Field cloud = BmobWrapper.class.getDeclaredField("instance");
        cloud.setAccessible(true);
        cloud.set(null, null);
        Field user = BmobUser.class.getDeclaredField("current");
        user.setAccessible(true);
        user.set(null, null);
    }

    /** Start screen, New game with a name, loading. */
    private static void newGame() {
        StartScreenActivity start = Robolectric.buildActivity(StartScreenActivity.class).setup().get();
        ((EditText) start.findViewById(R.id.startscreen_enterheroname)).setText("阿飞");
        start.findViewById(R.id.startscreen_newgame).performClick();
        Robolectric.buildActivity(LoadingActivity.class, shadowOf(start).getNextStartedActivity()).setup();
        ShadowLooper.idleMainLooper();
    }

    /** A new game on a device that has an id (stored under the hidden setting name). */
    private static GameContext newGameOnADevice() {
        newGame();
        // The device id is written into system settings before any online screen reads it.
        Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), "", "1234567890abc");
        return ShusanApplication.getInstance().getGameContext();
    }

    private static void hero(String name, int power, boolean flagged) {
        useryxtz2024 row = new useryxtz2024();
        // Each seeded row's user id is "dev" plus the name, so every hero gets a distinct id.
        row.setUserid("dev" + name);
        row.setusername(name);
        row.setkeyzhanli(power);
        row.setisplay(flagged);
        // The save's outcome is ignored; rows are checked later through queries.
        row.save(new SaveListener<String>() {
            public void done(String id, BmobException e) {
            }
        });
    }

    private static List<String> shown(ListView list, int id) {
        List<String> texts = new ArrayList<String>();
        // A null adapter counts as an empty list, so a screen that never got its data gives []
        // instead of an exception.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
        }
        return texts;
    }

    private static List<useryxtz2024> heroRows() {
        final List<useryxtz2024> found = new ArrayList<useryxtz2024>();
        new BmobQuery<useryxtz2024>().findObjects(new FindListener<useryxtz2024>() {
            public void done(List<useryxtz2024> list, BmobException e) {
                found.addAll(list);
            }
        });
        ShadowLooper.idleMainLooper();
        return found;
    }

    private static List<userguaji2023> fightRows() {
        final List<userguaji2023> found = new ArrayList<userguaji2023>();
        new BmobQuery<userguaji2023>().findObjects(new FindListener<userguaji2023>() {
            public void done(List<userguaji2023> list, BmobException e) {
                found.addAll(list);
            }
        });
        ShadowLooper.idleMainLooper();
        return found;
    }

    @Test
    public void theStartScreenRankingListsTheCloudHeroesStrongestFirstWithoutFlaggedOnes() {
        // 丙 has the highest power but is flagged, so only 乙 (500) and then 甲 (300) should be
        // listed.
        hero("甲", 300, false);
        hero("乙", 500, false);
        hero("丙", 900, true);
        StartScreenActivity start = Robolectric.buildActivity(StartScreenActivity.class).setup().get();
        start.findViewById(R.id.startscreen_paihang).performClick();
        Intent ranking = shadowOf(start).getNextStartedActivity();
        jianghu03 screen = Robolectric.buildActivity(jianghu03.class, ranking).setup().get();
        ShadowLooper.idleMainLooper();
        List<String> lines = shown((ListView) screen.findViewById(R.id.plistView), R.id.pujhdes01);
        assertEquals(2, lines.size());
        assertTrue(lines.get(0), lines.get(0).contains("乙"));
        assertTrue(lines.get(1), lines.get(1).contains("甲"));
    }

    @Test
    public void theShopAndTheBattleRankingOpenWithoutTheHiddenDeviceSettingAndProperties() {
        newGame();
        // windowFocusChanged(true) delivers the focus callback after setup, as happens once a
        // screen is shown.
        shusan shop = Robolectric.buildActivity(shusan.class).setup().windowFocusChanged(true).get();
        Paihang ranking = Robolectric.buildActivity(Paihang.class).setup().windowFocusChanged(true).get();
        ShadowLooper.idleMainLooper();
        assertFalse(shop.isFinishing());
        // Both screens open on a plain new game, without the device id that newGameOnADevice
        // writes.
        assertNotNull(shop.findViewById(R.id.shusanup_dalibaoxin));
        assertNotNull(ranking.findViewById(R.id.plistView));
    }

    @Test
    public void theEquipmentRankingUploadsTheHerosJadeAndTheReadOnlyRankingListsIt() {
        GameContext g = newGameOnADevice();
        Item jade = new Item("yu1", "jade", 0, Item.ItemKind.LEGENDARY, null, 10, false, 1, "");
        // The jade goes into the YU slot before the uploading screen opens.
        g.save.database.classSpec.setSlot(ClassSpec.ClassSlot.YU, new ItemRef(jade, 200, 50, 50, 0, 30, 0, 0, 0, 0, 1, ""));
        // Opening zhuang uploads the hero; idling lets the save finish before zhuang01 runs its
        // query.
        Robolectric.buildActivity(zhuang.class).setup();
        ShadowLooper.idleMainLooper();
        zhuang01 ranking = Robolectric.buildActivity(zhuang01.class).setup().get();
        ShadowLooper.idleMainLooper();
        ListView list = ranking.findViewById(R.id.plistView);
        assertEquals("[1]", shown(list, R.id.puid).toString());
        assertEquals("[阿飞]", shown(list, R.id.puname).toString());
        // The expected cell is the string "5" joined with the talent points, not their sum.
        assertEquals("[5" + g.save.database.classSpec.getTalentPoints() + "]", shown(list, R.id.pushili).toString());
    }

    @Test
    public void theNewRankingSignsUpUploadsTheHeroOnceAndListsHimWithTheBonusHeWonSince() {
        GameContext g = newGameOnADevice();
        // The first visit signs up and saves the hero.
        Robolectric.buildActivity(jianghu02.class).setup();
        ShadowLooper.idleMainLooper();
        // the second visit, in a later run of the app, updates the row and lists it (the first one asks for the list before its save is answered)
        ShusanApplication.getInstance().syncCounter = new ObfuscatedCounter(-1);
        g.save.database.tier = new ObfuscatedCounter(1);
        jianghu02 screen = Robolectric.buildActivity(jianghu02.class).setup().get();
        ShadowLooper.idleMainLooper();
        // One row after two visits shows that the second visit updated the row instead of adding
        // another.
        List<useryxtz2024> cloud = heroRows();
        assertEquals(1, cloud.size());
        assertEquals("阿飞", cloud.get(0).getusername());
        // getzuerdes also carries the hero's name.
        assertEquals("阿飞", cloud.get(0).getzuerdes());
        assertTrue(BmobUser.isLogin());
        assertEquals("[阿飞]", shown((ListView) screen.findViewById(R.id.plistView), R.id.puname).toString());
    }

    @Test
    public void theOldRankingsButtonsListTheCloudHeroesWhenTheHerosOwnStatsAreNotUploaded() {
        GameContext g = newGameOnADevice();
        hero("甲", 300, false);
        g.save.database.distance = new ObfuscatedCounter(10000);
        // The list is filled by the about_renbang button, not when the screen opens.
        jianghu screen = Robolectric.buildActivity(jianghu.class).setup().get();
        screen.findViewById(R.id.about_renbang).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, heroRows().size());
        // The line shows 甲 followed by 0, and heroRows holds only the seeded row, so the hero's
        // own stats were not uploaded.
        assertEquals("[甲0]", shown((ListView) screen.findViewById(R.id.plistView), R.id.pujhdes01).toString());
    }

    @Test
    public void theCloudAccountsPasswordIsNoHashOfTheDeviceIdAndAnotherScreenLogsInWithIt() throws Exception {
        newGameOnADevice();
        Robolectric.buildActivity(jianghu02.class).setup();
        ShadowLooper.idleMainLooper();
        // The account signed up by jianghu02 stays current, and its username is the input to the
        // digests below.
        BmobUser account = BmobUser.getCurrentUser();
        Field password = BmobUser.class.getDeclaredField("password");
        password.setAccessible(true);
        String id = account.getUsername();
        // The stored password must equal none of the four digest helpers applied to the username.
        for (String derived : new String[] {jianghu02.md5Hex(id), guai.shortMd5(id), Paihang.hashPrefix(id), HeroShopFragment.digestHex(id)}) {
            assertNotEquals(derived, password.get(account));
        }
        // After logging out, Paihang must restore a login on its own.
        BmobUser.logOut();
        Robolectric.buildActivity(Paihang.class).setup();
        ShadowLooper.idleMainLooper();
        assertTrue(BmobUser.isLogin());
    }

    @Test
    public void theMonsterScreenListsTheCloudMonstersAndStartingAnIdleFightMarksTheHerosRow() {
        newGameOnADevice();
        ShusanApplication.setPingTime(System.currentTimeMillis());
        userguai08 wildcat = new userguai08();
        wildcat.setUserid("wildcat");
        wildcat.setusername("野猫");
        // The monster row has user id wildcat, and the listed line must begin with its name.
        wildcat.setuserjinbi(1);
        wildcat.save(new SaveListener<String>() {
            public void done(String id, BmobException e) {
            }
        });
        guai screen = Robolectric.buildActivity(guai.class).setup().get();
        ShadowLooper.idleMainLooper();
        ListView list = screen.findViewById(R.id.plistView);
        assertTrue(shown(list, R.id.pujhdes01).toString(), shown(list, R.id.pujhdes01).get(0).startsWith("野猫"));
        // Opening the monster screen has already created one fight row for the hero.
        assertEquals(1, fightRows().size());

        View row = list.getAdapter().getView(0, null, list);
        // Clicking the row's first text opens a dialog, and its positive button starts the fight.
        row.findViewById(R.id.pujhdes01).performClick();
        AlertDialog start = ShadowAlertDialog.getLatestAlertDialog();
        start.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        userguaji2023 own = fightRows().get(0);
        // The hero's fight row now records 100 in guajizhong and the monster's user id in
        // guaijiid.
        assertEquals(100, own.getguajizhong());
        assertEquals("wildcat", own.getguaijiid());
    }
}
