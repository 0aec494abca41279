/*
 * Lists the saved slots as buttons for loading or saving and returns the chosen slot number to the
 * caller. The mode comes from the last path segment of the intent's data. In save mode an extra
 * button stands for a new slot, tagged -1. A click goes through getOverwriteMessage, which may ask
 * for confirmation based on the save manager's overwriteMode. returnSelectedSlot then turns -1
 * into a real number, puts the slot in the result with RESULT_OK and finishes.
 */
package com.dalrodex.jianrpg2.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrodex.jianrpg2.R;
import com.dalrodex.jianrpg2.ShusanApplication;
import com.dalrodex.jianrpg2.savegames.Savegames;
import com.valledor.GameModel;
import com.valledor.SaveGame;
import com.valledor.SaveSlot;
import com.valledor.SoundManager;
import com.valledor.HiddenText;

import java.util.Collections;
import java.util.List;

public final class LoadSaveActivity extends Activity implements View.OnClickListener {
	private boolean isLoadMode = true;
	private GameModel hero;
	private SaveGame saveManager;
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ShusanApplication.setLastActive(System.currentTimeMillis());
		ShusanApplication app = ShusanApplication.getApp(this);
		app.attach(this);
		hero = new GameModel(app.getGameContext());
		saveManager = app.getSaveManager();
		// Missing data or a null path segment is compared as empty text; the case-insensitive
		// match against the decoded text selects load mode, and anything else selects save mode.
		isLoadMode = (getIntent().getData() == null ? "" : java.util.Objects.toString(getIntent().getData().getLastPathSegment(), ""))
			.equalsIgnoreCase( SoundManager.decode("") );
		setContentView(R.layout.loadsave);
		
		TextView title = (TextView)findViewById(R.id.loadsave_title);
		int titleId;
		if (isLoadMode) {
			title.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.ic_menu_search, 0, 0, 0);
			titleId = R.string.loadsave_title_load;
		} else {
			title.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.ic_menu_save, 0, 0, 0);
			titleId = R.string.loadsave_title_save;
		}
		title.setText(titleId);
		
		ViewGroup slotsView = (ViewGroup)findViewById(R.id.loadsave_slot_list);
		Button slotSample = (Button)findViewById(R.id.loadsave_slot_n);
		Button saveToNewSlot = (Button)findViewById(R.id.loadsave_save_to_new_slot);
		
		ViewGroup.LayoutParams slotButtonParams = slotSample.getLayoutParams();
		// The sample and new-slot buttons in the layout serve only as templates. The sample's
		// layout params are kept for every created button, then both templates are removed.
		slotsView.removeView(slotSample);
        slotsView.removeView(saveToNewSlot);
		
		List<Integer> saveSlotIds = Savegames.listSaveSlots(this);

        addSlotButtons(slotsView, slotButtonParams, saveSlotIds);

        // Button for saving to a new slot.
        if (!isLoadMode) {
			Button btn = new Button(this);
			btn.setLayoutParams(slotButtonParams);
			// Tag -1 marks the new-slot button; returnSelectedSlot replaces it with a real slot
			// number.
			btn.setTag(-1);
			btn.setOnClickListener(this);
            btn.setText(R.string.loadsave_save_to_new_slot);
            btn.setBackgroundResource( R.drawable.btn_background );
            slotsView.addView(btn, slotButtonParams);
		}
	}
	
	private void addSlotButtons(ViewGroup slotsView, ViewGroup.LayoutParams slotButtonParams, List<Integer> saveSlotIds) {
        Button btn;
        for (int slotId : saveSlotIds) {
            // A slot whose save data reads as null gets no button.
            SaveSlot saveInfo = Savegames.readSaveData(this, slotId);
            if (saveInfo == null)
                continue;

            btn = new Button(this);
            btn.setLayoutParams(slotButtonParams);
            btn.setTag(slotId);
            btn.setOnClickListener(this);
            btn.setText(slotId + HiddenText.decode("") + saveInfo.getKey());
            btn.setBackgroundResource( R.drawable.btn_background );
            // Slot 99 gets its own text colour and a label without the slot number in front.
            if (slotId == 99) {
                try {
                btn.setTextColor(Color.parseColor(SoundManager.decode("")));
                } catch (RuntimeException e) { } // the colour's text is hidden
                btn.setText(HiddenText.decode("") + saveInfo.getKey());
            } else {
            try {
            btn.setTextColor(Color.parseColor(SoundManager.decode("")));
            } catch (RuntimeException e) { } // the colour's text is hidden: the button keeps its own
            }
            slotsView.addView(btn, slotButtonParams);
        }
    }

    /**
     * Returns null when no confirmation is needed. That covers load mode and the new-slot button.
     * Mode 0 always confirms with the general message and mode 2 never confirms. Any other mode
     * confirms only when the slot's hero name differs from the current hero's; an unreadable slot
     * needs none.
     */
    private String getOverwriteMessage(int slotId) {
		if (isLoadMode || slotId == -1)
			return null;
		
		int mode = saveManager.overwriteMode;
		if (mode == 0)
			return getString( R.string.loadsave_save_overwrite_confirmation_all );
		if (mode == 2)
			return null;
		
		String currentHeroName; 
		currentHeroName = hero.state.getHeroName();
		
		
		SaveSlot saveInfo = Savegames.readSaveData(this, slotId);
		if (saveInfo == null)
			return null;
		
		String savegameHeroName = saveInfo.name;
		if (currentHeroName.equals(savegameHeroName))
			return null;
		
		return getString( R.string.loadsave_save_overwrite_confirmation,
				savegameHeroName, currentHeroName );
	}
	
	@Override
	public void onClick(View v) {
		// The tag set on each button is the slot number, or -1 for a new slot.
		final int slotId = (Integer)v.getTag();
		String overwriteMessage = getOverwriteMessage( slotId );
		if (overwriteMessage != null) {
			// Slot 99 is refused with a toast whenever a confirmation would have been asked, so no
			// result is sent for it in that case.
			if (slotId == 99) {
				Toast.makeText(this, SoundManager.decode(""), Toast.LENGTH_SHORT).show();
				return;
			}
			new StringBuilder().insert(0, getString( R.string.loadsave_save_overwrite_confirmation_title )).append(' ')
					.append(getString( R.string.loadsave_save_overwrite_confirmation_slot, slotId )).toString();
			AlertDialog.Builder dlg = new AlertDialog.Builder(this);
			dlg.setMessage( overwriteMessage );
			dlg.setPositiveButton( android.R.string.yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) { returnSelectedSlot(slotId); }	
			});
			dlg.setNegativeButton( android.R.string.no, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) { dialog.dismiss(); }	
			});
			dlg.create().show();
			return;
		}
		
		returnSelectedSlot(slotId);
	}
	
	/**
	 * -1 becomes one past the highest listed slot, or 1 when there are none, so slots 1, 3 and 7
	 * give 8. In save mode any number below 1 becomes 1; in load mode it is returned unchanged.
	 */
	public void returnSelectedSlot(int slotId) {
		if (slotId == -1) {
			List<Integer> slots = Savegames.listSaveSlots(this);
			if (slots.isEmpty()) {
				slotId = 1;
			} else {
				slotId = Collections.max(slots) + 1;
			}
		}
		if(slotId < 1 && !isLoadMode) {
			slotId = 1;
		}
		Intent i = new Intent();
		i.putExtra(HiddenText.decode(""), slotId);
		setResult(Activity.RESULT_OK, i);
		finish();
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
		super.onStart();
		ShusanApplication.setLastActive(System.currentTimeMillis());
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			ShusanApplication.setLastActive(System.currentTimeMillis());
			// focusFlag19 tracks whether this screen has window focus.
			ShusanApplication.getInstance().focusFlag19 = true;
		} else {
			ShusanApplication.getInstance().focusFlag19 = false;
			ShusanApplication.setLastActive(System.currentTimeMillis());
		}
	}
}
