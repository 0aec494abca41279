package com.valledor;

import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TmxMapLoader;
import com.badlogic.gdx.maps.tiled.renderers.OrthogonalTiledMapRenderer;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.Shape;
import com.badlogic.gdx.physics.box2d.World;

public class MapLoader {
    private TmxMapLoader tmxLoader;
    public TiledMap tiledMap = new TiledMap();
    public OrthogonalTiledMapRenderer mapRenderer;

    private MainGame listener;

    public MapLoader(String mapname, World world, MainGame listener) {
        this.listener = listener;
        TmxMapLoader.Parameters parameters = new TmxMapLoader.Parameters();
        if (tiledMap != null) {
            tiledMap.dispose();
        }
        if (mapRenderer != null) {
            mapRenderer.dispose();
        }
        tmxLoader = new TmxMapLoader();
        tiledMap = tmxLoader.load(mapname, parameters);
        mapRenderer = new OrthogonalTiledMapRenderer(tiledMap);
        createBall(world);
    }

    private void createBall(World world) {
        // 创建刚体定义
        BodyDef bodyDef = new BodyDef();
        PolygonShape poly = new PolygonShape();
        FixtureDef fixt = new FixtureDef();
        bodyDef.type = BodyDef.BodyType.DynamicBody;
        bodyDef.position.set(listener.worldState.spawnPosition.x, listener.worldState.spawnPosition.y);

        listener.worldState.body = world.createBody(bodyDef);
        // 创建圆形形状并设置半径
        Shape shape = new CircleShape();
        shape.setRadius(listener.worldState.radius);
        // 创建刚体夹具定义
        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.shape = shape;
        fixtureDef.density = 0.5f;
        fixtureDef.friction = 0.4f;
        fixtureDef.restitution = 0.6f;

        // 将夹具应用到刚体
        listener.worldState.body.createFixture(fixtureDef);
    }

}
