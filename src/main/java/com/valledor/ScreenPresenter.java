/*
 * Drives a dialogue screen. handleAction either maps a fixed command to a listener callback, or
 * treats the text as a key, loads that RuleSet through the context's conversations and shows its
 * text and choices. The loaded data and the current Encounter live in fields, so setPage must
 * supply the page before the commands that use it, and a key must be loaded before renderPage,
 * isSingleEntry or showFirst read pageData. Choosing a section calls handleAction again with its
 * title, which leads on to the next page.
 */
package com.valledor;

import android.content.res.Resources;

public final class ScreenPresenter {
    private final GameContext context;
    private final GameState state;
    private final GameContext2 navigator;
    private final Resources resources;
    private final ConversationParser parser = new ConversationParser();
    /**
     * Only the four-argument constructor sets the listener; with the other constructor it stays
     * null until assigned, and every page method calls it.
     */
    public GameEvents listener;


    private RuleSet pageData;
    private String currentKey;
    private Encounter page;

    public ScreenPresenter(GameContext context, GameContext2 navigator, Resources resources) {
        this.context = context;
        this.state = context.save.database;
        this.navigator = navigator;
        this.resources = resources;
    }

    public ScreenPresenter(GameContext context, GameContext2 navigator, Resources resources, GameEvents host) {
        this.context = context;
        this.state = context.save.database;
        this.navigator = navigator;
        this.resources = resources;
        this.listener = host;
    }

    private void renderPage() {
        boolean singleEntry = isSingleEntry();
        // A page whose only choice passes isSingleEntry triggers onStart instead of listing its
        // choices.
        if (singleEntry) {
            listener.onStart();
            return;
        }

        // Choices whose context conditions fail are left out; each shown choice has its title
        // expanded against the state.
        for (Section section : this.pageData.choices) {
            boolean allow = EventChecker.checkConditions(context, section);
            if (!allow) continue;

            String title = EventChecker.expandConditionText(section, this.state);
            this.listener.onMessage(section, title);
        }
    }

    private void commitPage() {
        // Finishes the page through audio, increments the inventory counter keyed by the page's
        // seed text, then detaches the page.
        navigator.audio.finish(context.save.player, page);
        context.save.inventory.increment(page.getSeedText());
        listener.onDetach(page);
    }

    private void reloadPage() {
        this.page.cancel();
        this.navigator.shop.selectTarget(this.page);
        this.navigator.shop.onCycleEnd(1);
        listener.onUpdate(page);
    }

    private void loadPageData(String encoded) {
        currentKey = encoded;
        pageData = context.conversations.load(encoded, parser, this.resources);
        // When no RuleSet is found for the key, a fallback is built from the key text with its
        // other two arguments null.
        if (pageData == null) {
            pageData = new RuleSet(RuleRunner.xorDecode("")+ encoded + (MessageEvent.wrap("")), null, null);
        }
    }

  
    public void handleAction(String action) {
        // The fixed commands are compared case-insensitively in order; the first match returns
        // before any data is loaded.
        if (action.equalsIgnoreCase("")) {
            listener.onFinish();
            return;
        }
        if (action.equalsIgnoreCase("")) {
            listener.onAttach(page);
            return;
        }
        if (action.equalsIgnoreCase("")) {
            reloadPage();
            return;
        }
        if (action.equalsIgnoreCase("")) {
            commitPage();
            return;
        }

        // Any other action is a key: it is loaded, its script runs, and a non-null script result
        // goes to onError.
        loadPageData(action);

        EntityBag script = EventChecker.runScriptFor(this.navigator.quests, this.state, this.pageData);
        if (script != null) {
            listener.onError(script);
        }

        // A RuleSet with no name acts as a router. The first section whose context conditions pass
        // decides the outcome, and the code jumps to its title only if the state conditions also
        // pass. Either way the method returns there, and later sections are not tried.
        if (this.pageData.name == null) {
            for (Section section : this.pageData.choices) {
                boolean conditionOk =
                        EventChecker.checkConditions(this.context, section);
                if (conditionOk) {
                    boolean propsOk =
                            EventChecker.checkConditionsAgainst(this.state, section, true);
                    if (propsOk) {
                        handleAction(section.title);
                    }
                    return;
                }
            }
        }

        String text = EventChecker.expandPlayerText(this.pageData, this.state);
        listener.onChange(text, page);
        renderPage();
    }


    /**
     * True only for exactly one choice that has the expected key and passes its context
     * conditions; null choices give false.
     */
    public boolean isSingleEntry() {
        Section[] choices = this.pageData.choices;
        if (choices == null) {
            return false;
        }

        if (choices.length != 1) {
            return false;
        }

        Section ep = choices[0];
        boolean keyOk = ep.key.equals("");
        if (!keyOk) {
            return false;
        }

        boolean conditionOk = EventChecker.checkConditions(this.context, ep);
        if (!conditionOk) {
            return false;
        }

        return true;
    }


    public String lookupValue(String prefix) {
        // Loads without touching currentKey or pageData, and returns the set's name, or null when
        // nothing loads.
        RuleSet rs = this.context.conversations.load(prefix, this.parser, this.resources);
        if (rs != null) return rs.name;
        else return null;
    }

    public void showFirst() {
        // Expects at least one choice; an empty array throws ArrayIndexOutOfBoundsException.
        Section firstSection = this.pageData.choices[0];
        handleItem(firstSection);
    }

    public void setPage(Encounter page) {
        this.page = page;
    }

    public String getCurrentKey() {
        return currentKey;
    }

    public void loadAndRender(String encoded) {
        loadPageData(encoded);
        renderPage();
    }

    public void handleItem(Section section) {
        // The section's title is followed only if the state conditions pass.
        boolean allow =
                EventChecker.checkConditionsAgainst(this.state, section, true);
        if (allow) {
            handleAction(section.title);
        }
    }

    public Encounter getPage() {
        return page;
    }
}
