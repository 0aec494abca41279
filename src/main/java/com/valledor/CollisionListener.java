/*
 * Reacts to Box2D contacts between the hero's fixture, recognised by its user data being the HERO
 * object, and fixtures carrying an ActorInfo or a TextItem. When contact with an actor begins, the
 * actor's script action is checked through EventChecker, or for actors with no context the actor's
 * id and position go straight onto GameScreen.currentHero and ShusanApplication.collided is set.
 * Touching a text item stores its text as GameScreen.pendingCommand. Contact end only logs, and
 * the pre-solve and post-solve hooks do nothing.
 */
package com.valledor;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.dalrodex.jianrpg2.ShusanApplication;

public class CollisionListener implements ContactListener {

    /** The tag of the hero's fixture (GameScreen.resetHeroBody), whose hidden text is blank. */
    private static final String HERO = "";

    @Override
    public void beginContact(Contact contact) {
        Fixture a = contact.getFixtureA();
        Fixture b = contact.getFixtureB();
        // Either fixture may be the hero, so the pair is swapped when a is not; e.g. a holding the
        // ActorInfo and b the hero tag swaps. If neither is the hero, the check further down stops
        // the work.
        if (a.getUserData() instanceof ActorInfo || b.getUserData() instanceof ActorInfo) {
            Fixture heroFixture = a;
            Fixture actorFixture = b;
            // Identity comparison: the user data must be the HERO constant itself, not merely an
            // equal string.
            if (heroFixture.getUserData() != HERO) {
                heroFixture = b;
                actorFixture = a;
            }

            if (actorFixture.getUserData() instanceof ActorInfo) {
                if (heroFixture.getUserData() == HERO) {
                    Gdx.app.debug("Collision", TemplateRegistry.decodeXor(""));
                    ActorInfo overWorldActor = (ActorInfo) actorFixture.getUserData();
                    if (overWorldActor.context != null) {
                        ScriptAction.ActionType defaultType = ScriptAction.ActionType.NONE;
                        // the map's property keys are hidden (one blank key): a type name that is none reads as the default
                        ScriptAction.ActionType type;
                        try { type = ScriptAction.ActionType.valueOf(overWorldActor.imageName); } catch (IllegalArgumentException e) { type = defaultType; }
                        // The actor's imageName picks the action type, and its iconName and level
                        // complete the action.
                        ScriptAction scriptAction = new ScriptAction(type, overWorldActor.iconName, overWorldActor.level);
                        // Only when the action is reported done does the hero take the actor's id
                        // and position and the action get applied; otherwise the actor's label is
                        // queued as the pending command.
                        if (EventChecker.isActionDone(overWorldActor.context, scriptAction)) {
                            GameScreen.currentHero.heroId = overWorldActor.id;
                            ShusanApplication.collided = true;
                            GameScreen.currentHero.heroPosition = overWorldActor.position;
                            EventChecker.applyAction(overWorldActor.context, scriptAction);
                        } else {
                            GameScreen.pendingCommand = overWorldActor.label;
                        }
                    } else {
                        // An actor without a context triggers the collision directly, with no
                        // script check.
                        GameScreen.currentHero.heroId = overWorldActor.id;
                        ShusanApplication.collided = true;
                        GameScreen.currentHero.heroPosition = overWorldActor.position;
                    }
                }
            }
        }
        // Same orientation as the actor branch; a text item only sets pendingCommand and changes
        // nothing on the hero.
        if (a.getUserData() instanceof TextItem || b.getUserData() instanceof TextItem) {
            Fixture heroFixture = a;
            Fixture itemFixture = b;
            if (heroFixture.getUserData() != HERO) {
                heroFixture = b;
                itemFixture = a;
            }

            if (itemFixture.getUserData() instanceof TextItem) {
                if (heroFixture.getUserData() == HERO) {
                    Gdx.app.debug("Collision", XorStringDecoder.decodeXor(""));
                    TextItem item = (TextItem) itemFixture.getUserData();
                    GameScreen.pendingCommand = item.text;
                }
            }
        }
    }

    @Override
    public void endContact(Contact contact) {
        Fixture a = contact.getFixtureA();
        Fixture b = contact.getFixtureB();
        // Mirrors the actor test of beginContact but only logs; nothing set when the contact began
        // is cleared here.
        if (a.getUserData() instanceof ActorInfo || b.getUserData() instanceof ActorInfo) {
            Fixture heroFixture = a;
            Fixture actorFixture = b;
            if (heroFixture.getUserData() != HERO) {
                heroFixture = b;
                actorFixture = a;
            }

            if (actorFixture.getUserData() instanceof ActorInfo) {
                if (heroFixture.getUserData() == HERO) {
                    Gdx.app.debug("Collision", TemplateRegistry.decodeXor(""));
                }
            }
        }
    }

    @Override
    public void preSolve(Contact contact, Manifold oldManifold) {

    }

    @Override
    public void postSolve(Contact contact, ContactImpulse impulse) {

    }
}
