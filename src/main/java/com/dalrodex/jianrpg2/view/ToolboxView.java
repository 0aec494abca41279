/*
 * A vertical panel whose two buttons start other activities by class name and then hide the panel.
 * It starts hidden and is shown from the status bar. The view's context must be an Activity
 * because both click handlers cast getContext() to start activities. The save screen is started
 * for a result under REQUEST_SAVE, so the host activity receives the chosen slot in its
 * onActivityResult. Call refresh whenever the game state may have changed, so saving is enabled
 * only when a game is loaded and not paused.
 */
package com.dalrodex.jianrpg2.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dalrodex.jianrpg2.R;
import com.dalrodex.jianrpg2.ShusanApplication;
import com.valledor.GameContext;

/**
 * The toolbox of the main screen (shown from the status bar): opens the hero's screen and the save
 * screen. Saving waits while a fight runs.
 */
public final class ToolboxView extends LinearLayout {
    /** The request code under which the save screen hands back the chosen slot. */
    public static final int REQUEST_SAVE = 8;

    private final GameContext context;
    private final Button saveButton;

    public ToolboxView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = ShusanApplication.from(context).getGameContext();
        setOrientation(VERTICAL);
        setBackgroundColor(0xC0000040);

        Button heroButton = new Button(context);
        heroButton.setText(R.string.toolbox_heroinfo);
        heroButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = (Activity) getContext();
                activity.startActivity(new Intent().setClassName(activity,
                        "com.dalrodex.jianrpg2.activity.HeroinfoActivity"));
                // The panel hides itself after launching, so it is closed when the user comes
                // back.
                setVisibility(View.GONE);
            }
        });
        addView(heroButton);

        saveButton = new Button(context);
        saveButton.setText(R.string.toolbox_save);
        saveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = (Activity) getContext();
                activity.startActivityForResult(saveIntent(activity), REQUEST_SAVE);
                setVisibility(View.GONE);
            }
        });
        addView(saveButton);
        // Starts hidden until it is shown from the status bar.
        setVisibility(View.GONE);
    }

    /** The save screen, which hands back the chosen slot under REQUEST_SAVE. */
    public static Intent saveIntent(Context context) {
        // Class names are plain strings, so renaming those activities breaks these intents at run
        // time, not at compile time. The intent also carries loadsave:/save as its data.
        return new Intent().setClassName(context, "com.dalrodex.jianrpg2.activity.LoadSaveActivity")
                .setData(Uri.parse("loadsave:/save"));
    }

    /** Saving is offered only outside fights. */
    public void refresh() {
        // Disabled both when no game is loaded and while stats.paused is set, which this class's
        // doc ties to a fight.
        saveButton.setEnabled(context.save != null && !context.save.stats.paused);
    }
}
