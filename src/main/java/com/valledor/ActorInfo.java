/*
 * Data holder for an actor: the constructor sets only position and id, and leaves the other fields
 * null or zero for callers to fill in later.
 */
package com.valledor;

import com.badlogic.gdx.math.Vector2;

public class ActorInfo {
  public Vector2 position;
  public String id;
  public String label;
  public String iconName;
  public String imageName;
  public int level;
  public GameContext context;

  public ActorInfo(Vector2 pos,String idname) {
    position = pos;
    id = idname;
    label = null;
    iconName = null;
    imageName = null;
    label = null;
    level = 0;
    context = null;

  }
}
