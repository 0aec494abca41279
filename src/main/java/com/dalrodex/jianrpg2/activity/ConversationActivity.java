/*
 * Runs one conversation with the encounter on the intent's map cell. The presenter reads and runs
 * the pages and reports back through the events callbacks, which append rows to statements (shown
 * through the adapter), add reply buttons, show Next, or finish the screen. Choosing a reply or
 * pressing Next hands control back to the presenter. When the presenter produced neither replies
 * nor Next, showAgainIfStuck renders the current page again. The rows and the current page key go
 * into the saved state, and a recreated screen restores them through loadAndRender instead of
 * handleAction.
 */
package com.dalrodex.jianrpg2.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dalrodex.jianrpg2.R;
import com.dalrodex.jianrpg2.ShusanApplication;
import com.valledor.ActionRequest;
import com.valledor.BattleUnit;
import com.valledor.CombatDialogs;
import com.valledor.ConversationAdapter;
import com.valledor.Encounter;
import com.valledor.EntityBag;
import com.valledor.GameContext;
import com.valledor.GameEvents;
import com.valledor.ItemStack;
import com.valledor.Outcome;
import com.valledor.ScreenPresenter;
import com.valledor.Section;
import com.valledor.Slot;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The conversation screen (the main screen's request 4): the hero talks to the monster or NPC on the
 * map cell given in the intent, starting at the given page. ScreenPresenter reads the pages and runs
 * them; this screen lists what was said (ConversationAdapter rows) and offers the replies of the page
 * shown, or a Next button when the page's only reply has no text.
 */
public final class ConversationActivity extends Activity {
    /**
     * Key of the page both in the starting intent and in the saved state, where
     * onSaveInstanceState stores the presenter's current key under it.
     */
    private static final String EXTRA_PAGE = "conversation_page";
    /**
     * Saved-state key for the list of rows shown so far.
     */
    private static final String STATE_ROWS = "conversation_rows";

    /** One row of the list: a statement (the speaker's icon and coloured name before the text) or a plain line. */
    public static final class ConversationItem implements Serializable {
        public final String speaker;
        public final String text;
        public final int speakerColor;
        public final int textColor;
        /** The speaker's icon: an index of the loaded sprites (byIndex, the hero) or an id of the map's icons. */
        public final int textRef;
        public final boolean byIndex;

        public ConversationItem(String speaker, String text, int speakerColor, int textColor, int textRef, boolean byIndex) {
            this.speaker = speaker;
            this.text = text;
            this.speakerColor = speakerColor;
            this.textColor = textColor;
            this.textRef = textRef;
            this.byIndex = byIndex;
        }

        /**
         * A row with a null speaker is a plain line; addLine and text without an Encounter speaker
         * build those.
         */
        public boolean isStatement() {
            return speaker != null;
        }
    }

    private GameContext context;
    private ScreenPresenter presenter;
    /**
     * The adapter holds this same list, so each change must be followed by notifyDataSetChanged,
     * which addRow does.
     */
    private final ArrayList<ConversationItem> statements = new ArrayList<ConversationItem>();
    private ConversationAdapter adapter;
    private LinearLayout replies;
    private Button next;

    /**
     * Opens the conversation of the monster the hero stepped on, when it has one (its title names the
     * first page); false when it has none.
     */
    public static boolean start(Activity activity, Encounter npc) {
        // A null or empty title means there is nothing to say; the caller gets false and no intent
        // is started.
        String page = npc.getTitle();
        if (page == null || page.length() == 0) {
            return false;
        }
        Intent intent = new Intent(activity, ConversationActivity.class);
        intent.putExtra(EXTRA_PAGE, page);
        intent.putExtra(CombatDialogs.EXTRA_X, npc.position.x);
        intent.putExtra(CombatDialogs.EXTRA_Y, npc.position.y);
        // Started for a result with request code 4, so the caller can tell this screen's result
        // apart from others.
        activity.startActivityForResult(intent, 4);
        return true;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShusanApplication.setLastActive(System.currentTimeMillis());
        ShusanApplication app = ShusanApplication.getApp(this);
        // Without initialized game data there is no context to read pages from, so the screen
        // closes before any view is set.
        if (!app.isInitialized()) {
            finish();
            return;
        }
        context = app.getGameContext();
        Intent intent = getIntent();
        // The encounter on the intent's X and Y; it is handed to the presenter with setPage before
        // the first page runs.
        Encounter npc = CombatDialogs.getEncounter(intent, context);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.conversation);
        adapter = new ConversationAdapter(this, statements, context.loader);
        ((ListView) findViewById(R.id.conversation_statements)).setAdapter(adapter);
        replies = (LinearLayout) findViewById(R.id.conversation_replies);
        next = (Button) findViewById(R.id.conversation_next);
        // Next hides itself before calling the presenter. A page that needs it again shows it
        // through onStart, and otherwise showAgainIfStuck sees it gone.
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next.setVisibility(View.GONE);
                presenter.showFirst();
                showAgainIfStuck();
            }
        });

        // The presenter's callbacks write to replies, next and the adapter, so these are set up
        // before the first handleAction or loadAndRender.
        presenter = new ScreenPresenter(context, app.getGameContext2(), getResources(), events);
        presenter.setPage(npc);
        if (savedInstanceState == null) {
            // A fresh start runs the page named in the intent through handleAction.
            presenter.handleAction(intent.getStringExtra(EXTRA_PAGE));
        } else {
            // shown again (e.g. turned): the rows said so far and the replies of the page, whose steps have run
            statements.addAll((ArrayList<ConversationItem>) savedInstanceState.getSerializable(STATE_ROWS));
            adapter.notifyDataSetChanged();
            presenter.loadAndRender(savedInstanceState.getString(EXTRA_PAGE));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // presenter is null when onCreate ended early, and then nothing is saved.
        if (presenter != null) {
            outState.putString(EXTRA_PAGE, presenter.getCurrentKey());
            outState.putSerializable(STATE_ROWS, statements);
        }
    }

    private void addRow(ConversationItem row) {
        statements.add(row);
        adapter.notifyDataSetChanged();
    }

    private void addLine(String text) {
        addRow(new ConversationItem(null, text, 0, getResources().getColor(R.color.conversation_reward), 0, false));
    }

    /** The hero says the reply; the presenter pays its costs and goes on to its page (or ends). */
    private void choose(Section reply, String text) {
        // The old reply buttons go first, so that only the next page's replies are offered.
        replies.removeAllViews();
        // The hero's row: his name from the save, the hero colour, and the hero sprite's slot id
        // with byIndex set to true.
        addRow(new ConversationItem(context.save.database.getName(), text,
                getResources().getColor(R.color.conversation_hero), 0,
                context.sprites.registry.getSlotId(R.drawable.char_hero, 0), true));
        presenter.handleItem(reply);
        // Needed when handleItem neither added replies, showed Next nor finished the screen.
        showAgainIfStuck();
    }

    /** A reply whose costs could not be paid leads nowhere: the page's replies are offered again. */
    private void showAgainIfStuck() {
        // Renders again only when nothing is pending: the screen is not closing, no reply button
        // exists and Next is not visible.
        if (!isFinishing() && replies.getChildCount() == 0 && next.getVisibility() != View.VISIBLE) {
            presenter.loadAndRender(presenter.getCurrentKey());
        }
    }

    /**
     * Callbacks the presenter makes while it runs pages; each one either adds to the screen or
     * closes it.
     */
    private final GameEvents events = new GameEvents() {
        /** The page's only reply has no text: Next goes on. */
        @Override
        public void onStart() {
            next.setVisibility(View.VISIBLE);
        }

        /** The monster turned on the hero: the fight runs on the main screen. */
        @Override
        public void onUpdate(Encounter delta) {
            finish();
        }

        @Override
        public void onFinish() {
            finish();
        }

        /** The page hands the trader on to the trade (ScreenPresenter:76-77, whose reply word is hidden). */
        @Override
        public void onAttach(Encounter unit) {
            // Starts the shop, then closes this screen, so backing out of the shop does not return
            // to the conversation.
            ShopActivity.start(ConversationActivity.this, unit);
            finish();
        }

        /** The monster has left the map. */
        @Override
        public void onDetach(Encounter unit) {
            finish();
        }

        /**
         * The page's text, said by the monster (or shown plain when no monster speaks). Its icon comes from
         * the map's icons, or from all loaded sprites (same ids) while no map has set them.
         */
        @Override
        public void onChange(String key, BattleUnit value) {
            // A speaker that is not an Encounter, or null, gives a plain row with default colours.
            if (value instanceof Encounter) {
                addRow(new ConversationItem(value.getName(), key, getResources().getColor(R.color.conversation_npc),
                        0, ((Encounter) value).itemId, context.loader.iconCache == null));
            } else {
                addRow(new ConversationItem(null, key, 0, 0, 0, false));
            }
        }

        /** A reply the hero may give. */
        @Override
        public void onMessage(final Section badge, final String message) {
            // Each reply becomes a full-width button. message is captured so that the hero's row
            // repeats the same text.
            Button button = new Button(ConversationActivity.this);
            button.setText(message);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    choose(badge, message);
                }
            });
            replies.addView(button, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }

        /** What the page's steps gave the hero (already applied): experience, gold and items, quests, skills, conditions. */
        @Override
        public void onError(EntityBag error) {
            // Experience is listed only when positive, so a page that gives none adds no line.
            int exp = error.root.primaryCounter.getValue();
            if (exp > 0) {
                addLine(getString(R.string.dialog_loot_exp, exp));
            }
            String loot = CombatDialogs.buildLabel(ConversationActivity.this, error.root);
            // An empty loot label adds no line.
            if (loot.length() > 0) {
                addLine(loot);
            }
            for (ItemStack stage : error.triggers) {
                // Each quest stage is looked up in the item table; stages with no outcome or an
                // empty message are left out.
                Outcome outcome = context.itemTable.lookup(stage);
                if (outcome != null && outcome.message != null && outcome.message.length() > 0) {
                    addLine(getString(R.string.conversation_quest, outcome.message));
                }
            }
            for (ActionRequest skill : error.events) {
                // The skill name comes from SkillInfoActivity, which falls back to the generic
                // name.
                addLine(getString(R.string.conversation_skill, getString(SkillInfoActivity.getSkillNameRes(skill.counter))));
            }
            for (Slot condition : error.bodies) {
                // Conditions whose state is null are skipped.
                if (condition.state != null) {
                    addLine(getString(R.string.conversation_condition, condition.state.name));
                }
            }
        }
    };
}
