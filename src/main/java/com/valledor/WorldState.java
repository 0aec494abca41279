/*
 * Mutable hero state shared by the map's update code and draw code. step copies the Box2D body's
 * position into position once per frame, and draw paints a cyan disc centred on that position. The
 * other fields are read and written by the movement and touch code. The disc's texture is built on
 * the first draw and kept after that.
 */
package com.valledor;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;

/**
 * The hero on the libGDX map: its Box2D body, position and velocity in map pixels, where a drag points,
 * the map it walks and what it is doing.
 */
public final class WorldState {
    /**
     * Unlike the other vectors it is not final, so the whole vector can be replaced as well as
     * set.
     */
    public Vector2 position = new Vector2();
    public final Vector2 velocity = new Vector2();
    public final Vector2 dragVector = new Vector2();
    public final Vector2 target = new Vector2();
    public final Vector2 spawnPosition = new Vector2();
    public Body body;
    public float radius = 12f;
    /** Pixels per second that a drag or a D-pad button gives. */
    public float speed = 100f;
    public float angle, maxX, maxY, targetX, targetY, distance, idleTime;
    /** The D-pad direction pressed last. */
    public int facing;
    public int moveDelay;
    public boolean holdFlag, locked;
    public String mapName = "";
    /** The map object the hero touched last, and where it stands. */
    public String heroId;
    public Vector2 heroPosition;
    public Mover.MoveState state = Mover.MoveState.IDLE;
    public final Cue ambientSound = new Cue(), critSound = new Cue(), hitSound = new Cue(), skillSound = new Cue(),
            deathSound = new Cue();
    private Texture look;

    /** One step of dt seconds: the hero stands where Box2D moved its body. */
    public void step(float dt, Body body) {
        // With a null body the position stays as it was; dt is not used here.
        if (body != null) {
            position.set(body.getPosition());
        }
    }

    /** Draws the hero, a plain disc of its radius, at its position. */
    public void draw(Batch batch) {
        if (look == null) {
            // The texture's size comes from radius at the first draw, and a later change to radius
            // does not rebuild it. Radius 12 gives a 24-pixel square holding a disc of radius 11.
            int size = (int) (radius * 2);
            Pixmap disc = new Pixmap(size, size, Pixmap.Format.RGBA8888);
            disc.setColor(Color.CYAN);
            disc.fillCircle(size / 2, size / 2, size / 2 - 1);
            look = new Texture(disc);
            // The pixels are copied into the texture when it is made, so the pixmap can be freed
            // at once while the texture is kept.
            disc.dispose();
        }
        // Shifted back by radius so that the disc's centre lands on position.
        batch.draw(look, position.x - radius, position.y - radius);
    }

    /** A sound of the game's set (SoundManager); their names are hidden, so each plays under the blank one. */
    public static final class Cue {
        public void play() {
            // Every cue plays the same name at full volume without looping, and pause passes
            // nothing that identifies the cue.
            SoundManager.play(SoundNames.decode(""), 1f, false);
        }

        public void pause() {
            SoundManager.pause();
        }
    }
}
