/*
 * Loads the shipped map files into a MapScene without the game loop and checks what the loader
 * builds: tiles and walls, sprites linked to their table rows, triggers with their properties, and
 * the map script's onInit. Each test gets fresh GameStage, hero and world statics, so nothing
 * carries over between loads. The listener list and statics are reset after each test.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.resource.ResourceLoader;

import com.brivira.ajqx.JywActivity;

import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MapSceneTest {

	private MapScene world;

	@Before
	public void start() {
		// Creating the activity gives ResourceLoader a context to read the map and table files
		// from.
		Robolectric.buildActivity(JywActivity.class).create();
		GameStage.instance = new GameStage();
		GameStage.instance.dataStore = new ProgressState();
		GameStage.hero = new Player();
		world = new MapScene();
		GameStage.world = world;
	}

	@After
	public void clear() {
		PacketSender.clearListeners();
		GameStage.instance = null;
		GameStage.hero = null;
		GameStage.world = null;
	}

	/**
	 * Only left and top are set on the box, so this probes a single point; checkPassable returns 0
	 * when the point is passable.
	 */
	private static boolean free(int x, int y) {
		Bounds box = new Bounds();
		box.left = (short) x;
		box.top = (short) y;
		return MapScene.checkPassable(box) == 0;
	}

	@Test
	public void theVillageHasItsTilesWallsElderTriggerAndScript() {
		world.loadMap(ResourceLoader.getInstance().loadBytes("m1"));
		assertTrue(world.ready);
		assertEquals(1, world.mapId);
		assertEquals("so_m201", world.music);
		// The map is 40 by 24 tiles of 32 px each.
		assertEquals(40 * 32, MapScene.mapPixelWidth);
		assertEquals(24 * 32, MapScene.mapPixelHeight);
		assertTrue(free(100, 100));
		assertTrue("the border", !free(10, 100));
		assertTrue("the house", !free(15 * 32, 4 * 32));
		// Points off the map report blocked, just like walls.
		assertTrue("off the map", !free(-40, 100));

		MapNpc elder = (MapNpc) world.findSpriteById(2);
		assertEquals(200, elder.typeId);
		assertEquals("村长", elder.name);
		assertEquals("npc1", elder.scriptName);
		assertEquals(416, elder.getX());
		assertEquals(320, elder.getY());
		assertEquals(-16, elder.padding.left);
		assertEquals(40, elder.padding.bottom);
		assertNotNull(elder.animator);
		assertTrue(world.getMainLayerSprites().contains(elder));
		// The hero is registered as object 1 on every load.
		assertEquals(GameStage.hero, world.findSpriteById(1));

		RectTrigger road = (RectTrigger) world.findSpriteById(10);
		assertEquals("1", road.getProperty("cFlag"));
		assertEquals("2", road.getProperty("dmapID"));
		assertEquals("120", road.getProperty("hx"));
		// The trigger's stored bounds start 16 px left of its anchor at 1232.
		assertEquals(1232 - 16, road.getBounds().left);
		assertEquals("onInit of map1 ran during the load", 1, GameStage.instance.mainVar);
	}

	@Test
	public void theWildsLinkTheirWolvesToTheTablesAndAFlaggedChestLoadsOpen() {
		// Setting flag "2_5" before the load makes gate 5 load open, with isOpen "1".
		world.addFlag("2_5");
		world.loadMap(ResourceLoader.getInstance().loadBytes("m2"));
		assertEquals(2, world.mapId);
		Hero wolf = (Hero) world.findSpriteById(3);
		assertEquals(2, wolf.typeId);
		assertEquals("野狼", wolf.name);
		assertEquals(60, wolf.hp);
		assertEquals(60, wolf.hpTotal);
		assertEquals("beast", wolf.scriptName);
		assertNotNull(wolf.aiConfig);
		Hero king = (Hero) world.findSpriteById(4);
		assertEquals("701", king.getProperty("skill1ID"));
		assertEquals(1, king.configRows.size());
		assertEquals("1", ((Gate) world.findSpriteById(5)).getProperty("isOpen"));
		assertTrue(world.findSpriteById(6) instanceof ColorRect);
		assertTrue(world.findSpriteById(7) instanceof SlowSpawner);
		assertEquals("1", world.findSpriteById(10).getProperty("dmapID"));
	}

	@Test
	public void anObjectLinkedToNoTableRowIsLeftOutAndTheRestOfItsLayerLoads() {
		// The bytes are cloned, so patching them leaves the loader's array untouched.
		byte[] map = ResourceLoader.getInstance().loadBytes("m2").clone();
		// the first wolf, "1_2", links to monster type 1; type 9 has no row
		map[new String(map, StandardCharsets.ISO_8859_1).indexOf("1_2")] = '9';
		world.loadMap(map);
		assertNull(world.findSpriteById(3));
		assertEquals("701", world.findSpriteById(4).getProperty("skill1ID"));
		assertTrue(world.findSpriteById(7) instanceof SlowSpawner);
		assertEquals("1", world.findSpriteById(10).getProperty("dmapID"));
	}
}
