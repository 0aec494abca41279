package com.valledor;

import com.badlogic.gdx.scenes.scene2d.Actor;

/** A scene2d actor of the HUD that stands for a picture; it draws nothing of its own. */
public class SpriteActor extends Actor {
}
