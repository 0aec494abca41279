/*
 * Loads a TMX tile map from the given path with default parameters and builds an orthogonal
 * renderer for it; both are kept in public fields.
 */
package com.valledor;

import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TmxMapLoader;
import com.badlogic.gdx.maps.tiled.renderers.OrthogonalTiledMapRenderer;
import com.badlogic.gdx.physics.box2d.World;

public class MapLoader {
    private TmxMapLoader tmxLoader;
    public TiledMap tiledMap = new TiledMap();
    public OrthogonalTiledMapRenderer mapRenderer;

    private MainGame listener;

    public MapLoader(String mapname, World world, MainGame listener) {
        this.listener = listener;
        TmxMapLoader.Parameters parameters = new TmxMapLoader.Parameters();
        // Field initializers run before this body, so tiledMap here is the freshly created empty
        // map and gets disposed, while mapRenderer is still null.
        if (tiledMap != null) {
            tiledMap.dispose();
        }
        if (mapRenderer != null) {
            mapRenderer.dispose();
        }
        tmxLoader = new TmxMapLoader();
        tiledMap = tmxLoader.load(mapname, parameters);
        mapRenderer = new OrthogonalTiledMapRenderer(tiledMap);
    }

}
