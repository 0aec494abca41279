/*
 * Shows a panel of hero service buttons. It reads the game state from the application in onCreate
 * and wires every button in onCreateView, which depends on session and hero already being set.
 * Some buttons open activities from CombatDialogs intents with request codes 8 or 9. Others toggle
 * an item tied to flag 88, reset stats and save to slot 0, or log the account out and back in.
 * Several click handlers share a three-second throttle through canClick. Whether a button is shown
 * or enabled depends on hero flags, points, gold, stock and a stored device hash. onResume
 * disables the guai and dashi buttons while any of several application-wide flags is set.
 */
package com.valledor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.BmobWrapper;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;

import com.dalrodex.jianrpg2.R;
import com.dalrodex.jianrpg2.ShusanApplication;
import com.dalrodex.jianrpg2.savegames.Savegames;

public final class HeroShopFragment extends Fragment {
	/**
	 * Filled in onCreate only when the application reports ready; until then this and the next two
	 * fields stay null.
	 */
	private GameContext session;
	private GameContext2 heroManager;
	private GameState hero;
	private View rootView;
	private Button weixinButton;
	private Button dashiButton;
	private Button heroButton;
	private Button guaiButton;
	private Button dashiHuiButton;
	private Button dashiZhuanButton;
	private Button weixin02Button;
	private Button dashi02Button;
	private Button hushiButton;
	/**
	 * Holds the time in milliseconds of the last click that canClick accepted. Starting at zero
	 * lets the first throttled click through.
	 */
	public long lastClickTime;

	public HeroShopFragment() {
		// These paths are built but never used
		String primaryPath = Environment.getDataDirectory() + ItemStack.unscramble("");
		String secondaryPath = Environment.getDataDirectory() + MessageEvent.reveal("");
		String tertiaryPath = Environment.getDataDirectory() + ItemStack.unscramble("");
		lastClickTime = 0L;
	}

	/**
	 * Starts from a fixed prefix and appends seven digits, each the length of a Build field modulo
	 * 10. For example, a six-character BRAND adds 6 and a twelve-character DISPLAY adds 2. Only
	 * lengths count, so different devices can produce the same signature.
	 */
	public static String getDeviceSignature (){
		StringBuilder deviceSignature = new StringBuilder().insert(0, MessageEvent.reveal(""));
		deviceSignature.append(Build.BOARD.length() % 10).append(Build.BRAND.length() % 10);
		deviceSignature.append(Build.CPU_ABI.length() % 10).append(Build.DEVICE.length() % 10);
		deviceSignature.append(Build.DISPLAY.length() % 10).append(Build.MANUFACTURER.length() % 10);
		deviceSignature.append(Build.PRODUCT.length() % 10);
		return deviceSignature.toString();
	}
    
    /**
     * A rejected click does not move lastClickTime, so the window runs from the last accepted
     * click. Accepted at 10000 ms, a click at 12500 is refused (2500 < 3000) and one at 13000
     * passes.
     */
    private boolean canClick() {
        long now = System.currentTimeMillis();
        if (now - lastClickTime < 3000) {
            return false;
        }
        lastClickTime = now;
        return true;
    }
    
	/**
	 * On API 29 and above this keeps the first nine characters of a settings string. Below that,
	 * it uses the telephony device id only when checkSelfPermission returns 0 (granted) and
	 * otherwise returns null. A value shorter than nine characters makes substring throw, which
	 * sends control to the catch block.
	 */
	public static String getDeviceId(Context ctx) {
		String id = null;
		try {
			TelephonyManager tm = (TelephonyManager) ctx.getSystemService(ItemStack.unscramble(""));
			if (Build.VERSION.SDK_INT >= 29) {
				id = Settings.System.getString(ctx.getContentResolver(), MessageEvent.reveal("")).substring(0, 9);
			} else {
				if (ContextCompat.checkSelfPermission(ctx, ItemStack.unscramble("")) == 0) {
					id = tm.getDeviceId();
				} else {
					return null;
				}
			}
			// Applies the settings fallback on both paths when the id came back null or empty.
			if (id == null || "".equals(id)) {
				id = Settings.System.getString(ctx.getContentResolver(), MessageEvent.reveal("")).substring(0, 9);
			}
		} catch (Exception err) {
			err.printStackTrace();
			// The settings value is checked for null here before substring is called on it.
			if ((id == null || "".equals(id)) && Settings.System.getString(ctx.getContentResolver(), ItemStack.unscramble("")) != null) {
				id = Settings.System.getString(ctx.getContentResolver(), ItemStack.unscramble("")).substring(0, 9);
			}
		}
		return id;
	}

	/**
	 * Static accessors like this one let the anonymous click listeners below read the fragment's
	 * private state and methods.
	 */
	public static Button getHushiButton(HeroShopFragment fragment) {
		return fragment.hushiButton;
	}

	public static GameContext getSession(HeroShopFragment fragment) {
		return fragment.session;
	}

	public static GameContext2 getHeroManager(HeroShopFragment fragment) {
		return fragment.heroManager;
	}

	/**
	 * Each char is cast to a byte, which keeps only its low eight bits, so chars above 255 lose
	 * their high bits. When the digest algorithm cannot be created, the method returns an empty
	 * string.
	 */
	public static String digestHex(String username) {
		java.security.MessageDigest alg = null;
		try {
			alg = java.security.MessageDigest.getInstance(
					MessageEvent.reveal(""));
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		char[] chars = username.toCharArray();
		byte[] bytes = new byte[chars.length];
		for (int i = 0; i < chars.length; i++) {
			bytes[i] = (byte) chars[i];
		}
		byte[] digest = alg.digest(bytes);
		StringBuffer hexString = new StringBuffer();
		for (int i = 0; i < digest.length; i++) {
			// Masking with 0xFF turns a negative byte into 0 to 255, so -1 becomes "ff" and not
			// "ffffffff".
			int value = digest[i] & 0xFF;
			if (value < 16) {
				hexString.append("");
			}
			hexString.append(Integer.toHexString(value));
		}
		return hexString.toString();
	}
	
	/**
	 * Reads the hero from session.save.database at call time, not from the cached field, so the
	 * display text uses the current level.
	 */
	private boolean saveGame(int slot) {
		final GameContext session = this.session;
		final GameState hero = session.save.database;
		return Savegames.saveToSlot(session, this.getActivity(), slot,
				getString(R.string.savegame_currenthero_displayinfo01, Integer.valueOf(hero.getLevel())));
	}

	public static GameState getHero(HeroShopFragment fragment) {
		return fragment.hero;
	}

	public static boolean isActionAllowed(HeroShopFragment fragment) {
		return fragment.canClick();
	}

	public static boolean saveGameSlot(HeroShopFragment fragment, int slot) {
		return fragment.saveGame(slot);
	}
	
	/**
	 * Request codes 8 and 9 started by the buttons below come back here, and only the base
	 * Fragment handling runs.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * When the application is not ready this returns early, leaving session, heroManager and hero
	 * null.
	 */
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ShusanApplication.recordTime(System.currentTimeMillis());
		final ShusanApplication application = ShusanApplication.from(this.getActivity());
		if (!application.isReady()) {
			return;
		}
		this.session = application.getGameContext();
		this.heroManager = application.getGameContext2();
		this.hero = this.session.save.database;
	}

	@SuppressLint("SuspiciousIndentation")
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.heroinfo_qita, container, false);
		this.rootView = layout;
		this.weixinButton = (Button) layout.findViewById(R.id.hshop_weixin);
		// This button opens its activity with no throttle check.
		this.weixinButton.setOnClickListener( new View.OnClickListener() {
					public void onClick(final View v) {
						Intent intent = CombatDialogs.buildWeixinIntent(HeroShopFragment.this.getActivity());
						HeroShopFragment.this.startActivityForResult(intent, 8);
					}
				});
		this.weixin02Button = (Button) layout.findViewById(R.id.hshop_weixin02);
		this.weixin02Button.setOnClickListener( new View.OnClickListener() {
					public void onClick(final View v) {
						if (!isActionAllowed(HeroShopFragment.this)) {
							final Toast toast = Toast.makeText(
									HeroShopFragment.this.getActivity(),
									Animator.decode(""), Toast.LENGTH_LONG);
							toast.show();
							return;
						}
						Intent intent = CombatDialogs.buildWeixin02Intent(HeroShopFragment.this.getActivity());
						HeroShopFragment.this.startActivityForResult(intent, 8);
					}
				});
		this.hushiButton = (Button) layout.findViewById(R.id.hshop_hushi);
		this.hushiButton.setVisibility(View.VISIBLE);
		int quantity = hero.stock.countOf(ItemStack.unscramble(""));
		// Worked values: zero items give 45, two give 55, three give 60, and five would give 70
		// but are capped at 60.
		int percentValue = quantity * 5 + 45;
		if (percentValue > 60) {
			percentValue = 60;
		}
		if (hero.hasFlag(MessageEvent.reveal(""), 88)) {
			this.hushiButton.setText(ItemStack.unscramble(""));
		} else {
			this.hushiButton.setText(new StringBuilder().insert(0, MessageEvent.reveal("")).append(percentValue).append(ItemStack.unscramble("")).toString());
		}
		// The listener keeps a copy taken when the view is built, so the percentage is not
		// recomputed on click.
		final int shownPercent = percentValue;
		this.hushiButton.setOnClickListener( new View.OnClickListener() {
					public void onClick(final android.view.View v) {
						FragmentActivity activity;
						String msg;
						// If the flag is set, the item is given and the label switches to the
						// percentage text; otherwise the item is taken and the fixed text is
						// shown. Either way a toast reports the outcome.
						if (HeroShopFragment.getHero(HeroShopFragment.this).hasFlag(XorDecoder.decode(""),
								88)) {
							HeroShopFragment.getHero(HeroShopFragment.this).give(
									new ItemStack(JsonArrayParser.decode(""), 88));
							HeroShopFragment.getHushiButton(HeroShopFragment.this)
									.setText(new StringBuilder().insert(0, XorDecoder.decode(""))
											.append(shownPercent).append(JsonArrayParser.decode("")).toString());
							activity = HeroShopFragment.this.getActivity();
							msg = XorDecoder.decode("");
						} else {
							HeroShopFragment.getHero(HeroShopFragment.this).take(
									new ItemStack(JsonArrayParser.decode(""), 88));
							HeroShopFragment.getHushiButton(HeroShopFragment.this)
									.setText(XorDecoder.decode(""));
							activity = HeroShopFragment.this.getActivity();
							msg = JsonArrayParser.decode("");
						}
						final Toast toast = Toast.makeText(activity, msg, Toast.LENGTH_LONG);
						toast.show();
					}
				});
		this.dashiButton = (Button) layout.findViewById(R.id.hshop_dashi);
		this.dashiButton.setOnClickListener( new View.OnClickListener() {
					public void onClick(final View v) {
						if (!isActionAllowed(HeroShopFragment.this)) {
							final Toast toast = Toast.makeText(
									HeroShopFragment.this.getActivity(),
									ShopTexts.decode(""), Toast.LENGTH_LONG);
							toast.show();
							return;
						}
						// While locked, the click is dropped without a toast, after the throttle
						// has already used up the window.
						if (AppFlags.locked) {
							return;
						}
						// At least 10 points are required, so 9 is refused with a message.
						if (HeroShopFragment.getSession(HeroShopFragment.this).save.database.getPoints() < 10) {
							final Toast toast = Toast.makeText(
									HeroShopFragment.this.getActivity(),
									ShopNotices.decode(""), Toast.LENGTH_LONG);
							toast.show();
							return;
						}
						final Intent intent = CombatDialogs.buildDashiIntent(HeroShopFragment.this.getActivity());
						HeroShopFragment.this.startActivityForResult(intent, 9);
					}
				});
		// A stored counter equal to 888888 is replaced by a new counter built from the current
		// tick.
		if (hero.lastTick.getValue() == 888888) {
			hero.lastTick = new ObfuscatedCounter(ShusanApplication.currentTick());
		}
		this.dashiHuiButton = (Button) layout.findViewById(R.id.hshop_dashihui);
		session.save.database.getPoints();
		this.dashiHuiButton.setOnClickListener( new View.OnClickListener() {
					public void onClick(final View v) {
						// Only sets the application-wide pending message and reset flag and shows
						// a toast; nothing in this class reads them.
						ShusanApplication.pendingMessage = "";
						ShusanApplication.pendingReset = true;
						final Toast toast = Toast.makeText(
								HeroShopFragment.this.getActivity(),
								WeakObserverList.decodeString(""), Toast.LENGTH_LONG);
						toast.show();
					}
				});
		this.dashiZhuanButton = (Button) layout.findViewById(R.id.hshop_dashizhuan);
		// Flag 11 hides the dashizhuan button for the whole life of this view.
		if (hero.hasFlag(MessageEvent.reveal(""), 11)) {
			this.dashiZhuanButton.setVisibility(View.GONE);
		}
		// The dashi button is disabled when flag 323 is set and flag 325 is not.
		if (hero.hasFlag(ItemStack.unscramble(""), 323) && !hero.hasFlag(MessageEvent.reveal(""), 325)) {
			this.dashiButton.setEnabled(false);
		}
		// Order matters: the stock check below runs second, so a hero with 15000 gold and one
		// matching item still sees the button.
		if (hero.getTotalGold() < 20000) {
			this.weixin02Button.setVisibility(View.GONE);
		}
		if (hero.stock.countOf(ItemStack.unscramble("")) > 0) {
			this.weixin02Button.setVisibility(View.VISIBLE);
		}
		this.dashiZhuanButton.setOnClickListener( new View.OnClickListener() {
					public void onClick(final android.view.View v) {
						final FragmentActivity activity;
						String msg;
						// Stats are refreshed, the state reset and the battle cleared before
						// saving slot 0, so the save holds the reset state.
						if (HeroShopFragment.getHero(HeroShopFragment.this).hasFlag(SaveState.decode(""), 200)) {
							HeroShopFragment.getHeroManager(HeroShopFragment.this).forces.refreshStats(HeroShopFragment.getSession(HeroShopFragment.this).save.database);
							HeroShopFragment.getHeroManager(HeroShopFragment.this).forces.resetState(
									HeroShopFragment.getSession(HeroShopFragment.this).save.database);
							HeroShopFragment.getHeroManager(HeroShopFragment.this).battle.clear();
							HeroShopFragment.saveGameSlot(HeroShopFragment.this, 0);
							activity = HeroShopFragment.this.getActivity();
							msg = SoundManager.decode("");
						} else {
							activity = HeroShopFragment.this.getActivity();
							msg = SaveState.decode("");
						}
						final Toast toast = Toast.makeText(activity, msg, Toast.LENGTH_LONG);
						toast.show();
					}
				});
	 	//guai_button
		this.guaiButton = (Button) layout.findViewById(R.id.hshop_guai);
		this.guaiButton.setOnClickListener( new View.OnClickListener() {
					public void onClick(final View v) {
						if (!isActionAllowed(HeroShopFragment.this)) {
							final Toast toast = Toast.makeText(
									HeroShopFragment.this.getActivity(),
									GameContext2.decrypt(""), Toast.LENGTH_LONG);
							toast.show();
							return;
						}
						if (AppFlags.locked) {
							return;
						}
						final Intent intent = CombatDialogs.buildGuaiIntent(HeroShopFragment.this.getActivity());
						HeroShopFragment.this.startActivityForResult(intent, 9);
					}
				});
		
		this.dashi02Button = (Button) layout.findViewById(R.id.hshop_dashi02);
		this.dashi02Button.setOnClickListener( new View.OnClickListener() {
					public void onClick(final android.view.View v) {
						if (!isActionAllowed(HeroShopFragment.this)) {
							final Toast toast = Toast.makeText(
									HeroShopFragment.this.getActivity(),
									ErrorTexts.decode(""), Toast.LENGTH_LONG);
							toast.show();
							return;
						}
						// Returns silently when the client wrapper has no instance.
						if (BmobWrapper.getInstance() == null) {
							return;
						}
						// Does something only when a user is logged in; otherwise the click ends
						// after the throttle. The new login uses the device id as the username,
						// which is null when getDeviceId returns null.
						if (BmobUser.isLogin()) {
							BmobUser.logOut();
							FancyToast.makeFancyToast(
									HeroShopFragment.this.getActivity(),
									Host.decode(""),
									Toast.LENGTH_LONG, 4, true).show();
							BmobUser user = new BmobUser();
							String deviceId = getDeviceId(HeroShopFragment.this.getActivity());
							user.setUsername(deviceId);
							user.setPassword(
									ShusanApplication.accountPassword(HeroShopFragment.this.getActivity()));
							user.login(
									new SaveListener<BmobUser>() {
										// Called asynchronously with the login result: success
										// shows a toast and failure is logged with the exception.
										public void done(BmobUser bmobUser, BmobException e) {
											if (e == null) {
												FancyToast.makeFancyToast(
														HeroShopFragment.this.getActivity(),
														XorDecoder2.decode(""),
														Toast.LENGTH_LONG, 4, true).show();
											} else {
												Log.e(
														WeakObserverList.decodeString(""),
														XorDecoder2.decode(""), e);
											}
										}
									});
						}
					}
				});
		final TextView descriptionView = (TextView) layout.findViewById(R.id.chu__description22);
		if (hero.getPoints() < 0 && this.heroButton != null) {
			this.heroButton.setEnabled(false);
		}
        String deviceId = getDeviceId(this.getActivity());
        String sig = getDeviceSignature();
        // Hashes of three characters or fewer skip the check. A longer hash that differs from the
        // device id disables the guai and dashi buttons.
        if (hero.deviceHash.length() > 3) {
        	if (!this.session.save.database.deviceHash.equals(deviceId)) {
        		this.guaiButton.setEnabled(false);
        		this.dashiButton.setEnabled(false);
        	} else {
        		if (!this.session.save.database.deviceHash.equals(deviceId)) {
					this.dashiButton.setEnabled(false);
				}
        	}
        }
		// The time is recorded again once every button has been wired.
		ShusanApplication.recordTime(System.currentTimeMillis());
		return layout;
	}
	public void onStart() {
		super.onStart();
		ShusanApplication.recordTime(System.currentTimeMillis());
	}
	/**
	 * Nothing here re-enables the guai and dashi buttons, so once disabled they stay disabled
	 * until the view is rebuilt. Each resume also resets the application's timeOffset to a new
	 * counter of -100.
	 */
	public void onResume() {
		super.onResume();
		if (AppFlags.locked) {
			this.guaiButton.setEnabled(false);
			this.dashiButton.setEnabled(false);
		}
		if (ShusanApplication.getInstance().paused || AppFlags.disabled) {
			this.guaiButton.setEnabled(false);
			this.dashiButton.setEnabled(false);
		}
		ShusanApplication.getInstance().timeOffset = new ObfuscatedCounter(-100);
		if (ShusanApplication.getInstance().needsRefresh) {
			ShusanApplication.getInstance().needsRefresh = false;
		}
	}
}
