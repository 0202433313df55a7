/*
 * Shows a StagePanel alone in an 800 by 600 frame, built on the event thread and loaded with the
 * example data file, and drives it the way a user would. Groups are dragged from the tree onto the
 * stage as anchors or into the colour list, and synthetic mouse events are sent to the stage.
 * Laser hands and the music port are supplied through files named by the laser.events and
 * serial.ports system properties. Anchor x and y are fractions of the stage size, so the tests
 * multiply by the stage's width and height to get pixels. Every test closes the panel and disposes
 * the frame afterwards.
 */
package smg.VisualWho.View;

import static org.junit.Assert.*;
import static smg.testing.Gui.*;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Vector;

import javax.comm.CommPortIdentifier;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JTree;
import javax.swing.tree.TreeNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import smg.VisualWho.Model.Member;
import smg.VisualWho.Model.VisualWhoDataModel;
import smg.VisualWho.Music.MusicDriver;
import smg.util.JDoubleSlider;

/**
 * The stage jobs, on a StagePanel in a frame as VisualWhoJava shows it, loaded with the example
 * data file.
 */
public class StagePanelTest
{
	JFrame frame;
	StagePanel panel;
	Stage stage;
	JTree tree;

	@Before
	public void setUp() throws Exception
	{
		// The file is read before entering the event thread, so that thread does no disk reading
		// here.
		Vector lines = new Vector(Files.readAllLines(Paths.get("Data Files", "example.who")));
		onEdt(() -> {
			frame = new JFrame();
			panel = new StagePanel();
			frame.getContentPane().add(panel);
			frame.setSize(800, 600);
			frame.setVisible(true);
			panel.readData(lines);
		});
		stage = panel.getStage();
		// The tree may appear after readData returns, so the test waits for it.
		tree = await(panel, JTree.class, t -> true);
	}

	@After
	public void tearDown() throws Exception
	{
		onEdt(() -> {
			panel.close();
			frame.dispose();
		});
	}

	VisualWhoDataModel model()
	{
		return panel.getVisualWhoData();
	}

	/** Where a member comes to rest, long after now. */
	Point2D.Double rest(String name)
	{
		Member m = model().getMember(name);
		// Stepping and reading happen under the model's lock, so x and y come from the same
		// update.
		synchronized (model()) {
			m.updatePosition(System.currentTimeMillis() * 0.001 + 1000);
			return new Point2D.Double(m.getX(), m.getY());
		}
	}

	/** The middle of the tree row showing this name, after opening the rows above it. */
	Point treeRow(String name) throws Exception
	{
		// A one-slot array, because the event-thread lambda cannot assign a local variable.
		Point[] p = new Point[1];
		onEdt(() -> {
			for (int r = 0; r < tree.getRowCount(); r++) {
				// The tree files groups under their first letter, so that node is expanded first.
				// The loop reads getRowCount again on each pass, so it reaches the rows the
				// expansion inserts.
				if (tree.getPathForRow(r).getLastPathComponent().toString().equals(name.substring(0, 1)))
					tree.expandRow(r);
				if (tree.getPathForRow(r).getLastPathComponent().toString().equals(name)) {
					Rectangle b = tree.getRowBounds(r);
					// 10 pixels in from the row's left edge, halfway down, lands on the row's
					// text.
					p[0] = new Point(b.x + 10, b.y + b.height / 2);
				}
			}
		});
		return p[0];
	}

	Anchor place(String group, int x, int y) throws Exception
	{
		drag(tree, treeRow(group), stage, new Point(x, y));
		waitFor(group + " on the stage", () -> stage.anchors.containsKey(group));
		Anchor anchor = (Anchor) stage.anchors.get(group);
		// Hits on an anchor depend on its stringBounds, which are set only once it has been
		// painted.
		waitFor("anchor painted", () -> anchor.stringBounds != null);
		return anchor;
	}

	void mouse(int id, int x, int y, int modifiers) throws Exception
	{
		onEdt(() -> stage.dispatchEvent(new MouseEvent(stage, id, System.currentTimeMillis(), modifiers, x, y, 1, false,
			modifiers == InputEvent.BUTTON3_DOWN_MASK ? MouseEvent.BUTTON3 : MouseEvent.BUTTON1)));
	}

	@Test
	public void groupTreeListsGroupsUnderTheirFirstLetters()
	{
		TreeNode root = (TreeNode) tree.getModel().getRoot();
		// The top level holds the first letters, and graphics sits under g.
		assertEquals("[a, g, m, p]", java.util.Collections.list(root.children()).toString());
		assertEquals("graphics", root.getChildAt(1).getChildAt(0).toString());
	}

	@Test
	public void placedGroupsPullTheirMembersAndCanBeMovedAndRemoved() throws Exception
	{
		Anchor graphics = place("graphics", 100, 100);
		// With graphics as alice's only placed group, she rests on its anchor.
		assertEquals(graphics.x, rest("alice").x, 1e-6);
		assertEquals(graphics.y, rest("alice").y, 1e-6);

		Anchor music = place("music", 500, 400);
		// carol is in both groups, pulled equally by each
		assertEquals((graphics.x + music.x) / 2, rest("carol").x, 1e-6);
		assertEquals((graphics.y + music.y) / 2, rest("carol").y, 1e-6);
		// alice shares more with graphics, so stays nearer to it
		assertTrue(rest("alice").distance(graphics.x, graphics.y) < rest("alice").distance(music.x, music.y));

		// Pixel position of the anchor, from its fractional position.
		int x = (int) (graphics.x * stage.getWidth());
		int y = (int) (graphics.y * stage.getHeight());
		mouse(MouseEvent.MOUSE_PRESSED, x, y, InputEvent.BUTTON1_DOWN_MASK);
		mouse(MouseEvent.MOUSE_DRAGGED, x + 100, y + 200, InputEvent.BUTTON1_DOWN_MASK);
		mouse(MouseEvent.MOUSE_RELEASED, x + 100, y + 200, 0);
		// The anchor moves with the 100-pixel drag, with 2 pixels allowed for rounding; carol's
		// rest point follows the moved anchor.
		assertEquals(100 + 100, graphics.x * stage.getWidth(), 2);
		assertEquals((graphics.x + music.x) / 2, rest("carol").x, 1e-6);

		waitFor("music painted", () -> music.stringBounds != null);
		// A right-button press and release on the music anchor removes it, leaving carol pulled by
		// graphics alone.
		mouse(MouseEvent.MOUSE_PRESSED, (int) (music.x * stage.getWidth()), (int) (music.y * stage.getHeight()), InputEvent.BUTTON3_DOWN_MASK);
		mouse(MouseEvent.MOUSE_RELEASED, (int) (music.x * stage.getWidth()), (int) (music.y * stage.getHeight()), 0);
		assertFalse(stage.anchors.containsKey("music"));
		assertEquals(graphics.x, rest("carol").x, 1e-6);
		assertEquals(0.25 + 1.0 / 16, model().getMember("frank").getTotalSpringConstant(), 1e-9);
	}

	@Test
	public void aboutBoxClosesOnAClickAndTheNextDragOnTheStageWorks() throws Exception
	{
		Anchor graphics = place("graphics", 100, 100);
		// later, because the about box is a dialog that would block onEdt.
		later(() -> stage.showAboutBox(frame));
		JDialog about = await(null, JDialog.class, d -> d.getTitle().startsWith("About"));
		onEdt(() -> about.dispatchEvent(new MouseEvent(about, MouseEvent.MOUSE_PRESSED, 0, 0, 10, 10, 1, false)));
		waitFor("about box closed", () -> !about.isShowing());

		// The anchor sits at pixel (100, 100), so this drag only works if the about box let go of
		// the stage's mouse handling.
		mouse(MouseEvent.MOUSE_PRESSED, 100, 100, InputEvent.BUTTON1_DOWN_MASK);
		mouse(MouseEvent.MOUSE_DRAGGED, 300, 100, InputEvent.BUTTON1_DOWN_MASK);
		mouse(MouseEvent.MOUSE_RELEASED, 300, 100, 0);
		assertEquals(300, graphics.x * stage.getWidth(), 2);
	}

	@Test
	public void searchFindsMembersByPartOfTheirNameUntilCleared() throws Exception
	{
		JTextField field = find(panel, JTextField.class, f -> true);
		onEdt(() -> {
			// Search runs on key release and matches part of a name regardless of case, so "ROL"
			// finds carol.
			field.setText("ROL");
			field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_L, 'L'));
		});
		assertTrue(model().getMember("carol").isFound());
		assertFalse(model().getMember("alice").isFound());
		JButton clear = find(panel, JButton.class, b -> "clear".equals(b.getActionCommand()));
		assertTrue(clear.isEnabled());

		// Clear empties the field, resets every found flag and disables itself.
		onEdt(clear::doClick);
		assertFalse(model().getMember("carol").isFound());
		assertEquals("", field.getText());
		assertFalse(clear.isEnabled());
	}

	@Test
	public void cutoffSliderSetsTheShownRangeOfSpringConstants() throws Exception
	{
		place("graphics", 300, 300);
		double max = model().getMaxSpringConstant();
		JDoubleSlider slider = find(panel, JDoubleSlider.class, s -> true);
		// The slider's values are percentages of the largest spring constant: 30 and 80 give
		// 0.3·max and 0.8·max.
		onEdt(() -> slider.setValues(30, 80));
		assertEquals(0.3 * max, stage.getMinCutoff(), 1e-9);
		assertEquals(0.8 * max, stage.getMaxCutoff(), 1e-9);
	}

	@Test
	public void colourListTakesGroupsFromTheTreeAndColoursTheirMembers() throws Exception
	{
		JList list = find(panel, JList.class, l -> true);
		drag(tree, treeRow("graphics"), list, new Point(20, 5));
		waitFor("graphics in the list", () -> list.getModel().getSize() == 1);
		drag(tree, treeRow("music"), list, new Point(20, 30));
		waitFor("music in the list", () -> list.getModel().getSize() == 2);
		// The list keeps the order in which groups were dropped, and dropping graphics colours its
		// members.
		assertEquals("[graphics, music]", names(panel.getGroupColors()));
		assertTrue(model().getMember("alice").isColored());

		onEdt(() -> list.setSelectedIndex(1));
		click("up");
		waitFor("music moved up", () -> names(panel.getGroupColors()).equals("[music, graphics]"));
		click("down");
		waitFor("music moved down", () -> names(panel.getGroupColors()).equals("[graphics, music]"));

		Rectangle row0 = list.getCellBounds(0, 0);
		Rectangle row1 = list.getCellBounds(1, 1);
		onEdt(() -> list.setSelectedIndex(0));
		// Dropping near the bottom of row 1 puts graphics below music.
		drag(list, new Point(20, row0.y + row0.height / 2), list, new Point(20, row1.y + row1.height - 2));
		waitFor("graphics dragged below music", () -> names(panel.getGroupColors()).equals("[music, graphics]"));

		// A right-button press on row 1, now graphics, opens its pop-up menu.
		onEdt(() -> list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON3_DOWN_MASK,
			20, row1.y + 2, 1, true, MouseEvent.BUTTON3)));
		click("Choose color");
		JColorChooser chooser = await(null, JColorChooser.class, c -> true);
		onEdt(() -> chooser.setColor(Color.blue));
		click("OK");
		waitFor("graphics blue", () -> Color.blue.equals(panel.getGroupColors()[1].color));
		// Members take the hue of their group's colour; for blue that is 2/3.
		assertEquals(Color.RGBtoHSB(0, 0, 255, null)[0], model().getMember("alice").getHue(), 1e-6);

		onEdt(() -> list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON3_DOWN_MASK,
			20, row1.y + 2, 1, true, MouseEvent.BUTTON3)));
		click("Remove color");
		waitFor("graphics removed", () -> names(panel.getGroupColors()).equals("[music]"));
		// alice loses her colour with graphics while erin stays coloured, which ties her colour to
		// music.
		assertFalse(model().getMember("alice").isColored());
		assertTrue(model().getMember("erin").isColored());

		// data without music drops it from the list, and once music is back it can be dropped in again
		onEdt(() -> panel.readData(new Vector(Arrays.asList("art: bob, erin"))));
		// After data without music is read, the list is empty; reading the example again rebuilds
		// the tree, so it is fetched once more before dragging.
		assertEquals(0, list.getModel().getSize());
		Vector lines = new Vector(Files.readAllLines(Paths.get("Data Files", "example.who")));
		onEdt(() -> panel.readData(lines));
		tree = await(panel, JTree.class, t -> true);
		drag(tree, treeRow("music"), list, new Point(20, 5));
		waitFor("music in the list again", () -> names(panel.getGroupColors()).equals("[music]"));

		assertTrue(model().getShowAllMembers());
		// The one toggle button switches off showing all members.
		onEdt(find(panel, JToggleButton.class, b -> true)::doClick);
		assertFalse(model().getShowAllMembers());
	}

	/** Replays hand events on the stand-in rangefinder, after closing the one before. */
	void laser(String... events) throws Exception
	{
		// laserDriver is static, so a driver left by an earlier call or test is turned off before
		// a new one is started.
		if (StagePanel.laserDriver != null)
			panel.setLaser(false, 0);
		File file = File.createTempFile("laser", ".events");
		Files.write(file.toPath(), Arrays.asList(events));
		// setLaser reads the events file named by this property.
		System.setProperty("laser.events", file.getPath());
		assertTrue(panel.setLaser(true, 150));
	}

	@Test
	public void laserHandsTakeAGroupFromTheLaserMenuMoveItAndDropItBack() throws Exception
	{
		System.clearProperty("laser.events");
		// With no events file, turning laser mode on fails, but turning it off still succeeds.
		assertFalse(panel.setLaser(true, 150));
		assertTrue(panel.setLaser(false, 0));

		onEdt(() -> panel.setFullscreenMode(true));
		// In fullscreen mode the stage fills the panel and shows the laser menu along its left
		// edge.
		waitFor("stage alone", () -> stage.getWidth() == panel.getWidth());
		// graphics is the first of the four names of groupnames.whn
		laser("pressed 1 10 50", "dragged 1 300 400", "dragged 1 500 500", "released 1 500 500");
		waitFor("graphics placed", () -> stage.anchors.containsKey("graphics"));
		assertTrue(stage.getOnscreenGroups()[0]);
		Anchor graphics = (Anchor) stage.anchors.get("graphics");
		waitFor("anchor painted", () -> graphics.stringBounds != null);

		int width = stage.getWidth();
		int menu = stage.laserMenuWidth;
		// Hand coordinates are thousandths of the stage size, and anchor x is a fraction of the
		// area right of the menu. For width 800, menu 100 and x 0.5: (0.5·700 + 100)·1000/800 =
		// 562.
		int x = (int) ((graphics.x * (width - menu) + menu) * 1000 / width);
		laser("pressed 1 " + x + " 500", "dragged 1 700 300", "released 1 700 300");
		// y 300 of 1000 puts the anchor at 0.3 of the height.
		waitFor("graphics moved", () -> Math.abs(graphics.y - 0.3) < 0.01);
		waitFor("released and painted", () -> stage.selectedAnchor[0] == null && graphics.stringBounds != null);

		// Five thousandths left of the menu's right edge, inside the menu, where releasing the
		// group takes it off the stage.
		int edge = menu * 1000 / width - 5;
		laser("pressed 1 700 300", "dragged 1 " + edge + " 300", "released 1 " + edge + " 300");
		waitFor("graphics dropped on the menu", () -> !stage.anchors.containsKey("graphics"));
		assertFalse(stage.getOnscreenGroups()[0]);

		// the laser cursor is drawn where the hand is
		panel.setLaserCursor(true);
		laser("pressed 1 600 600");
		// The pixel under a hand at 600 of 1000 on both axes, where the cursor must be drawn in
		// yellow.
		int cx = stage.getWidth() * 600 / 1000;
		int cy = stage.getHeight() * 600 / 1000;
		BufferedImage image = new BufferedImage(stage.getWidth(), stage.getHeight(), BufferedImage.TYPE_INT_RGB);
		waitFor("laser cursor", () -> {
			try { onEdt(() -> stage.paint(image.getGraphics())); } catch (Exception e) {}
			return image.getRGB(cx, cy) == Color.yellow.getRGB();
		});
		panel.setLaser(false, 0);
	}

	@Test
	public void musicModeSendsStatusPacketsToTheChosenSerialPortUntilTurnedOff() throws Exception
	{
		System.clearProperty("serial.ports");
		// Music mode, like laser mode, fails to start without its property and can still be turned
		// off.
		assertFalse(panel.setMusic(true));
		assertTrue(panel.setMusic(false));

		onEdt(() -> panel.setFullscreenMode(true));
		waitFor("stage alone", () -> stage.getWidth() == panel.getWidth());
		// graphics dragged with the mouse from the laser menu onto the stage
		mouse(MouseEvent.MOUSE_PRESSED, 10, stage.getHeight() / 8, InputEvent.BUTTON1_DOWN_MASK);
		mouse(MouseEvent.MOUSE_DRAGGED, 400, 300, InputEvent.BUTTON1_DOWN_MASK);
		mouse(MouseEvent.MOUSE_RELEASED, 400, 300, 0);
		assertTrue(stage.anchors.containsKey("graphics"));

		File port = File.createTempFile("serial", ".port");
		System.setProperty("serial.ports", port.getPath());
		boolean[] on = new boolean[1];
		later(() -> on[0] = panel.setMusic(true));
		click("OK");
		// The leading byte plus more than five 12-byte packets.
		waitFor("packets", () -> port.length() > 1 + 12 * 5);
		assertTrue(on[0]);
		onEdt(() -> panel.setMusic(false));
		long length = port.length();
		// No bytes are added in the 300 ms after music mode is turned off.
		Thread.sleep(300);
		assertEquals(length, port.length());

		byte[] bytes = Files.readAllBytes(port.toPath());
		assertEquals('A', bytes[0]);
		// header, no hand (1000, 1000), graphics on screen, none selected, then spring position
		byte[] packet = {(byte) 0xff, (byte) 0xff, 3, (byte) 232, 3, (byte) 232, 0, 1, 0, 0};
		// The first two packets are compared at offsets 1 and 13, 12 bytes apart; only their first
		// 10 bytes are checked.
		assertArrayEquals(packet, Arrays.copyOfRange(bytes, 1, 11));
		assertArrayEquals(packet, Arrays.copyOfRange(bytes, 13, 23));

		// a driver stopped before it is closed still lets go of its port
		MusicDriver driver = new MusicDriver(false, model(), stage);
		// run is called directly on this thread before stop and close.
		driver.run();
		driver.stop();
		driver.close();
		assertFalse(((CommPortIdentifier) CommPortIdentifier.getPortIdentifiers().nextElement()).isCurrentlyOwned());
	}

	static String names(GroupColorPanel.ColorGroup[] groups)
	{
		// Builds the same "[a, b]" form as List.toString, so the names can be compared with plain
		// strings.
		StringBuffer s = new StringBuffer("[");
		for (int i = 0; i < groups.length; i++)
			s.append(i > 0 ? ", " : "").append(groups[i].name);
		return s.append("]").toString();
	}
}
