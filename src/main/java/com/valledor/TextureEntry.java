package com.valledor;

import com.badlogic.gdx.graphics.Texture;

/**
 * Holds a texture and its name.
 */
public class TextureEntry {
    public String name;
    public Texture texture;

    public TextureEntry(String owner, String value, Texture tex, String key){
        this.name = value;
        this.texture = tex;
    }
}
