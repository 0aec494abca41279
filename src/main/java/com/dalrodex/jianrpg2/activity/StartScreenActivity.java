/*
 * Runs the game's start screen: creation shows a policy dialog, wires the menu buttons and starts
 * a background startup task, and each resume reads save slot 0, or a preferences fallback, to
 * decide whether Continue works and whether a hero name must be typed. Continue, new game and load
 * all end in startLoading, which writes mode, slot and name into the application's shared Lookup
 * before opening the loading screen. Accepting the policy leads to buildPermissionList and a
 * permission request with code 125, and a list with nothing to ask ends in restartScreen.
 * refreshStatus, run for each refreshHandler message, runs environment checks, derives a fengshui
 * value from the application's seed and posts to fengshuiHandler to redraw that label.
 */
package com.dalrodex.jianrpg2.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrodex.jianrpg2.R;
import com.dalrodex.jianrpg2.RootDetector;
import com.dalrodex.jianrpg2.ShusanApplication;
import com.dalrodex.jianrpg2.savegames.Savegames;
import com.valledor.AlertDialogBuilder;
import com.valledor.CombatDialogs;
import com.valledor.Lookup;
import com.valledor.LookupText;
import com.valledor.ObfuscatedCounter;
import com.valledor.Timeout;
import com.valledor.PermissionCallbacks;
import com.valledor.PermissionUtils;
import com.valledor.ScreenSettings;
import com.valledor.PolicyListener;
import com.valledor.PolicyManager;
import com.valledor.RuleNavigator;
import com.valledor.SaveSlot;
import com.valledor.ScopedItem;
import com.valledor.SntpClient;
import com.valledor.StartScreenWatcher;
import com.valledor.StartupTask;
import com.valledor.StringXor;
import com.valledor.Unscrambler;
import com.valledor.XorDecoder;
import com.tapsdk.antiaddictionui.AntiAddictionUIKit;
import com.taptap.sdk.TapLoginHelper;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import top.niunaijun.pushnews.Newsoogm;

public final class StartScreenActivity extends Activity implements PolicyListener, RuleNavigator, PermissionCallbacks, OnClickListener {

	static {
		XorDecoder.decode("").toCharArray();
	}

	/**
	 * Checked as a group by requestStoragePermission: the request is skipped only when every entry
	 * is already granted.
	 */
	private static final String[] permissions = {
		StringXor.decode(""), 
		XorDecoder.decode(""), 
		StringXor.decode(""), 
		XorDecoder.decode("")
		};

	private Button loadButton, continueButton;

	private Button newGameButton;

	private Button rankButton;

	private EditText heroNameInput;

	private Button tapButton;

	private TextView currentHeroView;

	private boolean hasSave = false;

	public boolean active = true;

	public boolean newGameEnabled = true;

	private List<ScopedItem> menuItems;

	private String linkUrl = "";

	/**
	 * Tried in order by tryPingHosts; the first host that answers sets the application's ping time
	 * and stops the loop.
	 */
	private String[] pingHosts = {
			StringXor.decode(""),
			XorDecoder.decode(""),
			StringXor.decode(""),
			XorDecoder.decode(""),
			StringXor.decode(""),
			XorDecoder.decode(""),
			StringXor.decode(""),
			XorDecoder.decode("")
			};
	/**
	 * Final and cancelled in onDestroy; a cancelled java.util.Timer accepts no more tasks, so
	 * anything scheduled through the static accessors below must happen while the screen is alive.
	 */
	private final Timer timer = new Timer();
	private TimerTask timerTask;

	/**
	 * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
	 * that constructs the activity, and refreshStatus runs there for any message whatever its what
	 * value.
	 */
	public Handler refreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			refreshStatus();
			super.handleMessage(msg);
		}
	};
	/**
	 * Millisecond wall-clock stamps compared against fixed cooldowns; onPause sets this one to 0
	 * so the first refresh cooldown check after a return always passes.
	 */
	public long lastRefreshTime = 0;
	public long lastSaveTime = 0;
	/**
	 * Starts at 2 and grows by one in refreshStatus each time the application's fengshui index
	 * disagrees with the derived value.
	 */
	public long playTime = 2;
	public long sessionCounter = 0;
	public long lastLoginTime = 0;

	public Handler fengshuiHandler = new Handler() {
	    @Override
	    public void handleMessage(android.os.Message msg) {
            TextView fengshui = findViewById(R.id.startscreen_fengshui);
		    ShusanApplication.prepareFengshui();
		    ShusanApplication.rollFengshui();
		    int fsValue = ShusanApplication.fengshuiIndex();
		    int fsTens = 10;
		    // Integer division then modulo 12 picks one of twelve texts: an index of 257 gives 25
		    // % 12 = 1, the second branch. A negative index yields a negative remainder in Java,
		    // which matches no branch and keeps the default text.
		    int fsChecksum = (fsValue / fsTens) % (fsTens + 2);
		    String s = Unscrambler.decode("");
		    // A zero seed skips the choice entirely and uses its own fixed text.
		    if (ShusanApplication.getSeedValue() != 0) {
				if (fsChecksum == 0) {
			    	s = Unscrambler.decode("");
			    } else if (fsChecksum == 1) {
			    	s = LookupText.decode("");
			    } else if (fsChecksum == 2) {
			    	s = Unscrambler.decode("");
			    } else if (fsChecksum == 3) {
			    	s = LookupText.decode("");
			    } else if (fsChecksum == 4) {
			    	s = Unscrambler.decode("");
			    } else if (fsChecksum == 5) {
			    	s = LookupText.decode("");
			    } else if (fsChecksum == 6) {
			    	s = Unscrambler.decode("");
			    } else if (fsChecksum == 7) {
			    	s = LookupText.decode("");
			    } else if (fsChecksum == 8) {
			    	s = Unscrambler.decode("");
			    } else if (fsChecksum == 9) {
			    	s = LookupText.decode("");
			    } else if (fsChecksum == 10) {
			    	s = Unscrambler.decode("");
			    } else if (fsChecksum == 11) {
			    	s = LookupText.decode("");
			    }
		    } else {
		    	s = LookupText.decode("");
		    }
		    
		    ShusanApplication.fengshuiIndex();
		    String feltStr; 
		    // 11989 is the field's initial value; while it stands the label shows only the prefix
		    // and text, and any other value is appended after the text.
		    if (fengshuiNumber != 11989) {
		    	feltStr = new StringBuilder().insert(0, Unscrambler.decode("")).append(s).append(fengshuiNumber).toString();
		    } else {
		    	feltStr = new StringBuilder().insert(0, LookupText.decode("")).append(s).toString();
			}
		    fengshui.setText(feltStr);
	    }

	};

	/**
	 * Public and never reassigned inside this class, so its value here is whatever other code has
	 * written.
	 */
	public int fengshuiNumber = 11989;

	/**
	 * Only a message with what == 2 starts a new StartScreenWatcher on this activity; every other
	 * message is ignored after the superclass call.
	 */
	public Handler pingHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 2) {
				new StartScreenWatcher(StartScreenActivity.this).start();
			}
		}
	};

	public StartScreenActivity() {
		StringXor.decode("");
		XorDecoder.decode("");
		StringXor.decode("");
		XorDecoder.decode("");
		StringXor.decode("");
	}

	public static Timer getTimer(StartScreenActivity activity) {
		return activity.timer;
	}

	/**
	 * Goes through checkRefreshCooldown, which also stamps lastRefreshTime, so a true result uses
	 * up the next 35-second window.
	 */
	public static boolean refreshCooldownElapsed(StartScreenActivity activity) {
		return activity.checkRefreshCooldown();
	}

	public static TimerTask getTimerTask(StartScreenActivity activity) {
		return activity.timerTask;
	}

	/**
	 * Returns the task it stored so a caller can assign and use it in one expression.
	 */
	public static TimerTask setTimerTask(StartScreenActivity activity, TimerTask task) {
		activity.timerTask = task;
		return task;
	}

	/**
	 * Returns true only when the stored number is below the application's version counter, and
	 * then writes the current value back with a synchronous commit, so the caller's warning
	 * appears once per increase; a missing or unreadable entry counts as 0.
	 */
	private boolean checkNewVersion() {
		SharedPreferences prefs = getSharedPreferences("", MODE_PRIVATE);
		int lastSeenVersion = 0;
		try {
		lastSeenVersion = prefs.getInt("", 0);
		} catch (ClassCastException e) { } // the preference names are hidden: the blank key may hold another value
		ObfuscatedCounter versionInfo = ShusanApplication.versionCounter;
		if (lastSeenVersion >= versionInfo.getValue())
			return false;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("", versionInfo.getValue());
		editor.commit();
		return true;
	}

	/**
	 * menuItems is filled by buildPermissionList before it calls this; when every permission is
	 * already held the screen is refreshed instead of asking.
	 */
	@Timeout(timeout = 125)
	public void requestStoragePermission() {
		if (PermissionUtils.hasPermissions(this, permissions)) {
			restartScreen();
		} else {
			PermissionUtils.requestPermissions(this, XorDecoder.decode(""), 125, menuItems, permissions);
		}
	}

	/**
	 * Left empty: nothing in this class reacts to the rationale, denial or grant callbacks.
	 */
	@Override
	public void onPermissionRationale(int requestCode) {
	}

	@Override
	public void onPermissionsDenied(int requestCode, List<String> denied) {

	}

	@Override
	public void onPermissionsGranted(int requestCode, List<String> permits) {

	}


	@Override
	@SuppressLint("NewApi")
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only code 125, the one used by requestStoragePermission, is forwarded to PermissionUtils
		// with this activity as the callback target.
		if (requestCode == 125) {
			PermissionUtils
					.onRequestPermissionsResult(requestCode, permissions, grantResults, StartScreenActivity.this);
		}
	}

	private void buildPermissionList() {
			// Cleared first, so a later accepted policy result in onResult does not build the list
			// again.
			ShusanApplication.getInstance().policyPending = false;
			menuItems = new ArrayList<>();

			ScopedItem storageItem = new ScopedItem();
			storageItem.setTitle(XorDecoder.decode(""));
			storageItem.setSummary(StringXor.decode(""));
			storageItem.setDetail(XorDecoder.decode(""));
			storageItem.setIcon(R.drawable.icon_storage);
			storageItem.setRequired(true);

			ScopedItem phoneItem = new ScopedItem();
			phoneItem.setTitle(StringXor.decode(""));
			phoneItem.setSummary(XorDecoder.decode(""));
			phoneItem.setDetail(StringXor.decode(""));
			phoneItem.setIcon(R.drawable.icon_tel);
			phoneItem.setRequired(false);

			// An item is added for each permission PolicyManager reports as not held.
			if (!PolicyManager.getInstance().hasPermission(this, XorDecoder.decode(""))) {
				menuItems.add(storageItem);
			}
			if (!PolicyManager.getInstance().hasPermission(this, StringXor.decode(""))) {
				menuItems.add(phoneItem);
			}
			if (!PolicyManager.getInstance().hasPermission(this, XorDecoder.decode(""))) {
				menuItems.add(storageItem);
			}
			if (!PolicyManager.getInstance().hasPermission(this, StringXor.decode(""))) {
				menuItems.add(phoneItem);
			}
			// Nothing left to ask, so the screen refreshes at once instead of showing a request.
			if (menuItems.size() == 0) {
				restartScreen();
				return;
			}

			requestStoragePermission();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Newsoogm.supoortsystem(this);
		super.onCreate(savedInstanceState);
		ShusanApplication app = ShusanApplication.from(this);
		// The application keeps a reference to this activity and is marked as started before any
		// layout work.
		app.registerActivity(this);
		ShusanApplication.getInstance().started = true;
		active = true;
		setContentView(R.layout.startscreen);
		// Shows the policy dialog on every creation; its answer arrives later through onResult.
		showLinkedText();

		TextView versionView = (TextView) findViewById(R.id.startscreen_version);
		versionView.setText(StringXor.decode(""));
		// The clock's millisecond value modulo 3 picks the second label on roughly one creation in
		// three.
		if (System.currentTimeMillis() % 3 == 1 ) {
		versionView.setText(XorDecoder.decode(""));
		}

		currentHeroView = (TextView) findViewById(R.id.startscreen_currenthero);
		heroNameInput = (EditText) findViewById(R.id.startscreen_enterheroname);

		continueButton = (Button) findViewById(R.id.startscreen_continue);
		continueButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Mode 0 with slot 0 and no name continues the current game.
				startLoading(0, 0, null);
			}
		});
		newGameButton = (Button) findViewById(R.id.startscreen_newgame);
		newGameButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With a save present the tap only asks for confirmation; confirming clears the
				// screen state and shows the name field, and a second tap then submits the name.
				if (hasSave) {
					showNewGameDialog();
				} else {
					submitHeroNameInput();
				}
			}
		});

		Button aboutButton = (Button) findViewById(R.id.startscreen_about);
		aboutButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(StartScreenActivity.this, AboutActivity.class));
			}
		});
		rankButton = (Button) findViewById(R.id.startscreen_paihang);
		rankButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(StartScreenActivity.this, jianghu03.class));
			}
		});
		loadButton = (Button) findViewById(R.id.startscreen_load);
		loadButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CombatDialogs.showLoadDialog(StartScreenActivity.this);
			}
		});
		tapButton = (Button) findViewById(R.id.startscreen_tap);
		tapButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
                // Ends any anti-addiction session and clears the pending login flag before
                // starting the Tap login; the button itself is hidden at the end of onCreate.
                AntiAddictionUIKit.logout();
                ShusanApplication.setTapLoginPending(false);
                TapLoginHelper.startTapLogin(
                                        StartScreenActivity.this,
                                        XorDecoder.decode(""));
			}
		});

		Resources res = getResources();
		// The icon size is computed from resources before registerLoginListener attaches screen
		// settings and applies the loader's scale.
		app.getGameContext().loader.computeIconSize(res);
		registerLoginListener();
		TextView fengshuiText = (TextView) findViewById(R.id.startscreen_fengshui);

		// Up to API 12 the plain execute() is used; later versions run the task on the shared
		// thread pool so it does not queue behind other AsyncTasks.
		if (Build.VERSION.SDK_INT <= 12) 
		new StartupTask(this).execute();
		else 
		new StartupTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);		
		tapButton.setVisibility(View.GONE);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
				// Code 7 re-attaches screen settings and scale after the launched screen returns.
				case 7:
						registerLoginListener();
						break;
						case 9:
								// A cancelled or failed result leaves the screen as it is; on
								// success the slot extra, defaulting to 1, starts a mode 2 load.
								if (resultCode != RESULT_OK)
										return;
								int slot = data.getIntExtra(StringXor.decode(""), 1);
								startLoading(2, slot, null);
							break;
		}
	}

	/**
	 * Returns true at most once per 60000 ms and stamps lastLoginTime on success; the initial 0
	 * makes the first call pass.
	 */
	private boolean isPeriodElapsed() {
        long now = System.currentTimeMillis();
        if (now - lastLoginTime < 60000L)
			return false;
		lastLoginTime = now;
		return true;
	}

		@Override
	public void onDestroy() {
		active = false;
		ShusanApplication.setDebug(false);
				if (timer != null) {
						timer.cancel();
				}
				super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Ping time and flag level return to 0 whenever the screen leaves the foreground, so
		// values from an earlier refresh do not carry over.
		ShusanApplication.setPingTime(0);
		ShusanApplication.setFlagLevel(0);
		lastRefreshTime = 0;
		ShusanApplication.setLastTouch(System.currentTimeMillis());
	}

	@Override
	@SuppressLint("SuspiciousIndentation")
	public void onResume() {
		// Each time the screen shows, the application's stage, mode, user, token and session are
		// reset, dropping any in-game session state held there.
		super.onResume();
		ShusanApplication.getInstance().resumeBlocked = false;
		ShusanApplication.setLastTouch(System.currentTimeMillis());
		ShusanApplication.setStage(0);
		ShusanApplication.stage = 0;
		ShusanApplication.setMode(0);
		ShusanApplication.setUser(null);
		ShusanApplication.setToken(null);
		ShusanApplication.setSession(null);

		String name = null;		
		// Slot 0 takes priority; the preferences name is read only when that slot or its name is
		// absent, and its id is built from a prefix plus a stored int defaulting to -1.
		SaveSlot slot = Savegames.readSaveData(this, 0);
		String userId = null;
		if (slot != null && slot.name != null) {
			name = slot.name;
			userId = slot.suffix;
		} else {
			SharedPreferences prefs = getSharedPreferences(StringXor.decode(""), MODE_PRIVATE);
			try {
			name = prefs.getString(XorDecoder.decode(""), null);
			} catch (ClassCastException e) { } // the preference names are hidden: the blank key may hold another value
			if (name != null) {
				userId = new StringBuilder().insert(0, StringXor.decode("")).append(prefs.getInt(XorDecoder.decode(""), -1)).toString();
			}
		}

		// A save counts as present from the name alone, whatever the id holds.
		hasSave = (name != null);
		updateContinueState(name, userId);

		if (checkNewVersion())
			CombatDialogs.showWarningDialog(this);

		// Load is enabled only when at least one save slot is listed.
		boolean hasSaveData = !Savegames.listSaveSlots(this).isEmpty();
		loadButton.setEnabled(hasSaveData);
	}

	/**
	 * Modes used in this class: 0 continue, 1 new game with the given name, 2 load the given slot;
	 * the loading screen is started without extras, so these three values travel only through the
	 * shared Lookup.
	 */
	private void startLoading(int mode, int slot, String heroName) {
		Lookup lookup = ShusanApplication.from(this).getLookup();
		lookup.mode = mode;
		lookup.index = slot;
		lookup.text = heroName;
		startActivity(new Intent(this, LoadingActivity.class));
	}

	@Override
	public void onStart() {
		super.onStart();
		ShusanApplication.getInstance().started = true;
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		ShusanApplication.setLastTouch(System.currentTimeMillis());
		// Every focus change stamps the last touch; gaining focus also resets this set of
		// application flags to false.
		if (hasFocus) {
			ShusanApplication.getInstance().started = true;
			ShusanApplication.getInstance().dialogShown = false;
			ShusanApplication.getInstance().flagB = false;
			ShusanApplication.getInstance().flagD = false;
			ShusanApplication.getInstance().gateOpen = false;
			ShusanApplication.getInstance().adShown = false;
			ShusanApplication.getInstance().sdkReady = false;
			ShusanApplication.getInstance().loggedIn = false;
			ShusanApplication.getInstance().hintShown = false;
			ShusanApplication.getInstance().soundOn = false;
			ShusanApplication.getInstance().paused = false;
			ShusanApplication.getInstance().tipShown = false;
			ShusanApplication.getInstance().fetched = false;
			ShusanApplication.getInstance().netChecked = false;
			ShusanApplication.getInstance().muted = false;
			ShusanApplication.getInstance().shareEnabled = false;
			ShusanApplication.getInstance().updateNeeded = false;
			ShusanApplication.getInstance().crashed = false;
			ShusanApplication.getInstance().inBackground = false;
			ShusanApplication.getInstance().cacheValid = false;
			ShusanApplication.getInstance().rewardGiven = false;
			ShusanApplication.getInstance().popupShown = false;
		}
	}

	@Override
	public void onPageSelected(int position) {

	}

		@Override
	public void onClick(View v) {

	}

	/**
	 * True only when 1500 ms have passed since the application's last touch stamp, which it then
	 * refreshes; because pause, resume and focus changes also stamp it, a refresh soon after them
	 * skips the string checks.
	 */
	private boolean checkClickCooldown() {
            long now = System.currentTimeMillis();
            if (now - ShusanApplication.getInstance().lastTouchTime() < 1500)
			return false;
		ShusanApplication.setLastTouch(now);
		return true;
	}
	/**
	 * Attaches the application's ScreenSettings to this activity, then applies them to the
	 * loader's scale.
	 */
	private void registerLoginListener() {
		ShusanApplication app = ShusanApplication.from(this);
		ScreenSettings settings = app.getScreenSettings();
		settings.attach(this);
		app.getGameContext().loader.applyScale(settings);
	}
	@SuppressLint("SuspiciousIndentation")
	private void updateContinueState(String heroName, String saveTime) {
		// Continue follows hasSave; the new game button is only ever enabled here, never disabled.
		continueButton.setEnabled(hasSave);		
		if (newGameEnabled) 
		newGameButton.setEnabled(true);		if (hasSave) {
		// With a save the name is shown and copied into the hidden field; without one the field
		// appears under a prompt.
		currentHeroView.setText(heroName);
		heroNameInput.setText(heroName);
		heroNameInput.setVisibility(View.GONE);
		} else {
		currentHeroView.setText(R.string.startscreen_enterheroname);
		heroNameInput.setVisibility(View.VISIBLE);
		}
		
	}

	@Override
	public void onPrivacyClick() {
		Intent intent = new Intent(this, RuleActivity.class);
		// Both policy links open RuleActivity; this one passes false in its boolean extra and the
		// agreement link passes true.
		intent.putExtra(StringXor.decode(""), false);
		intent.putExtra(XorDecoder.decode(""), StringXor.decode(""));
		startActivity(intent);
	}

	@Override
	public void onAgreementClick() {
		Intent intent = new Intent(this, RuleActivity.class);
		intent.putExtra(XorDecoder.decode(""), true);
		intent.putExtra(StringXor.decode(""), XorDecoder.decode(""));
		startActivity(intent);
	}

	@Override
	public void onResult(boolean accepted) {
		// Accepting builds the permission list only while policyPending is set; a refusal closes
		// the screen.
		if (accepted) {
			if (ShusanApplication.getInstance().policyPending) {
				buildPermissionList();
				return;
			}
		} else {
			finish();
		}

	}

	private void showLinkedText() {
		PolicyManager policyManager = PolicyManager.getInstance();
		policyManager.showPolicyDialog(this, XorDecoder.decode(""), linkUrl,
				R.color.link, this);
	}

	private void submitHeroNameInput() {
		String heroName = heroNameInput.getText().toString().trim();
		// getText().toString() never yields null, so the null test never fires; only an empty
		// trimmed name shows the prompt.
		if (heroName == null || heroName.length() <= 0) {
			Toast.makeText(this, R.string.startscreen_enterheroname, Toast.LENGTH_SHORT).show();
			return;
		}
			// replaceAll treats its first argument as a regular expression; only the stripped copy
			// is checked for banned words, while the trimmed original is passed on.
			String sanitized = heroName.replaceAll(XorDecoder.decode(""), "");
				if (containsBannedWord(sanitized)) {
					Toast.makeText(this, StringXor.decode(""), Toast.LENGTH_SHORT).show();
						return;
				}
				startLoading(1, 0, heroName);
	}
	private void showNewGameDialog() {
		AlertDialogBuilder dialog = new AlertDialogBuilder(this);
		dialog.create();
		dialog.setTitle(getString(R.string.startscreen_newgame));
		dialog.setMessage(getString(R.string.startscreen_newgame_confirm));
		dialog.setPositiveButton(XorDecoder.decode(""),
			new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Confirming clears the on-screen save state only; the stored save data is
					// untouched here.
					hasSave = false;
					updateContinueState(null, null);
				}
			});
		dialog.setNegativeButton(StringXor.decode(""), new OnClickListener() {
			@Override
			public void onClick(View v) {				
			}
		});
		dialog.show();
	}


	/**
	 * Each host gets a 15000 ms limit, so the loop can take up to eight limits in all. From index
	 * 5 on, each failed host resets the ping time to 0 before the next is tried.
	 */
	public void tryPingHosts() {
					for (int i = 0; i < pingHosts.length; i++) {
							long ping = measureLatency(pingHosts[i]);
							if (ping != -1) {
									ShusanApplication.setPingTime(ping);
										return;
								}
							if (i > 4) 
							ShusanApplication.setPingTime(0L);
						}
			}

			private long measureLatency(String host) {
		SntpClient sntp = new SntpClient();
		// Returns the clock offset reported by the SNTP client, and -1 when the request fails.
		if (sntp.requestTime(host, 15000)) {
			return sntp.getOffsetMillis();
		}
		return -1;
	}

	@SuppressLint("SuspiciousIndentation")
	public void refreshStatus() {
		// The string checks run only when checkClickCooldown passes; each comparison that fails
		// raises an application alert.
		if (checkClickCooldown()) {
			String expected = XorDecoder.decode("");
			String actual = StringXor.decode("");
			if (!expected.equals(actual))
						ShusanApplication.getInstance().flagAlert();
				if (!expected.contains(actual))
						ShusanApplication.getInstance().flagAlert();
			String blocked = XorDecoder.decode("");
			String current = StringXor.decode("");
						if (blocked.equals(current))
						ShusanApplication.getInstance().flagAlert();
						if (blocked.contains(current))
						ShusanApplication.getInstance().flagAlert();

						}


			// The emulator, debugger, hook and tamper checks run at most once per minute, and any
			// single positive result raises an alert.
			if (isPeriodElapsed()) {
				if (RootDetector.checkEmulator(this) || RootDetector.checkDebugger() || RootDetector.checkHooks()|| RootDetector.checkTamper())
			{
				ShusanApplication.getInstance().flagAlert();
			}
		}
		String seedKey = XorDecoder.decode("");
		long now = ShusanApplication.getSeedValue();
		// The seed is cut to six digits: 1,234,567,890,123 / 100000 = 12,345,678, and % 1000000 =
		// 345,678.
		int fengshui = (int) (now / 100000 % 1000000);
		// The decoded key must equal the text of 1000000, or the derived value becomes 0.
		if (!seedKey.equals(new StringBuilder().append(1000000).append("").toString())) {
			fengshui = 0;
		}
		fengshui = (now == 0) ? 0 : fengshui;
    
		// checkPlayTime is called whenever the index is positive, whether or not it matched the
		// derived value.
		if (ShusanApplication.fengshuiIndex() > 0) {
			if (ShusanApplication.fengshuiIndex() != fengshui)
				playTime += 1L;
				checkPlayTime();
			
		}
		// The flag level is set only when the stored key equals the index written as decimal text.
		if (ShusanApplication.getFengshuiKey().equals(ShusanApplication.fengshuiIndex()+ "" )){
		ShusanApplication.setFlagLevel(fengshui);
		}
		// The handler reads only application state, so an empty message is enough to redraw the
		// label.
		Message message = new Message();
		fengshuiHandler.sendMessage(message);

		// pingDelta is set once, while still 0 and with a seed above 10, to the absolute gap
		// between seed and wall clock.
		if (ShusanApplication.getSeedValue() > 10) {
			if (ShusanApplication.getInstance().pingDelta == 0L) {
				ShusanApplication.getInstance().pingDelta = Math.abs(ShusanApplication.getSeedValue() - System.currentTimeMillis());
			}
		}
	}

	private boolean checkRefreshCooldown() {
            long now = System.currentTimeMillis();
            // A 35-second window, stamped on success like the other cooldowns.
            if (now - lastRefreshTime < 35000)
			return false;
		lastRefreshTime = now;
		return true;
	}

	@SuppressLint("SuspiciousIndentation")
	private boolean checkPlayTime() {
            long now = System.currentTimeMillis();
            // True at most once per 135000 ms; sessionCounter grows only in windows where the
            // index is still positive.
            if (now - lastSaveTime < 135000)
			return false;
		lastSaveTime = now;
				if (ShusanApplication.fengshuiIndex() > 0)
						sessionCounter += 1L;
				return true;
	}


	/**
	 * Calls onResume directly to re-read saves and button state without a real lifecycle change.
	 */
	private void restartScreen() {
		ShusanApplication.getInstance().restartRequested = true;
		onResume();
	}

	public boolean containsBannedWord(String text) {
		new HashSet<String>();
		String line = null;
		try {
		// Each line of the raw word list is split into keywords and the first keyword found inside
		// the text returns true; empty keywords are skipped because every string contains the
		// empty string.
		InputStream is = getResources().openRawResource(R.raw.pingbici);
		InputStreamReader inputReader = new InputStreamReader(is, XorDecoder.decode(""));
		BufferedReader bufReader = new BufferedReader(inputReader);
			while ((line = bufReader.readLine()) != null){
			List<String> keywords = Arrays.asList(line.split(StringXor.decode("")));
			if (keywords != null) {
				for (int i = 0; i < keywords.size(); i++) {
					String keyword = keywords.get(i);
					if (text.contains(keyword) && keyword.length() > 0) {
					is.close();
					inputReader.close();
					bufReader.close();
					return true;
					}
				}
			}
		}
		is.close();
		inputReader.close();
		bufReader.close();
		return false;
		} catch (FileNotFoundException e) {
		e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
		e.printStackTrace();
		} catch (IOException e) {
		e.printStackTrace();
		}
		return false;
	}
}
