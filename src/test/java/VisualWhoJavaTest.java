/*
 * Runs the main window's file and tool menus, each test in a fresh temporary working directory
 * that holds copies of the example files, an empty Backup folder and a properties file. The
 * program is started as if launched there by swapping user.dir while its constructor runs. Clicks
 * that open a modal chooser or dialog are queued with later and answered with choose or click.
 * Other clicks run to completion with onEdt, and later results are polled with waitFor. Some tests
 * set the system properties laser.events, serial.ports and user.dir, and one rewrites
 * groupnames.whn in the directory the tests run in, putting it back in finally.
 */
import static org.junit.Assert.*;
import static smg.testing.Gui.*;

import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.TreeNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import smg.VisualWho.Model.Member;
import smg.VisualWho.View.Stage;

/**
 * The file jobs, through the menus of the main window, in a working directory of their own that
 * holds the example data files and names the example hierarchy and colours in its properties.
 */
public class VisualWhoJavaTest
{
	Path dir;
	VisualWhoJava vwj;

	/** A working directory with the example data files, a Backup folder and these properties. */
	static Path workingDirectory(String... properties) throws Exception
	{
		// The example files are copied from "Data Files" relative to the process's current
		// directory, so the tests must run from the project root; each property is written as one
		// key=value line.
		Path dir = Files.createTempDirectory("vwj");
		Path data = Files.createDirectory(dir.resolve("Data Files"));
		Files.createDirectory(dir.resolve("Backup"));
		for (String f : new String[] {"example.who", "example.wgh", "example.wtd"})
			Files.copy(Paths.get("Data Files", f), data.resolve(f));
		Files.write(dir.resolve("visualwhojava.properties"), Arrays.asList(properties));
		return dir;
	}

	/** Starts the program in the directory, as if it had been started there. */
	static VisualWhoJava start(Path dir)
	{
		String userDir = System.getProperty("user.dir");
		// Only what the program resolves against user.dir during construction sees the test
		// directory, because finally restores the old value even if the constructor throws.
		System.setProperty("user.dir", dir.toString());
		try {
			return new VisualWhoJava();
		} finally {
			System.setProperty("user.dir", userDir);
		}
	}

	@Before
	public void setUp() throws Exception
	{
		// These properties make opening a data file also load the example hierarchy and colours.
		dir = workingDirectory("hierarchyfile=example.wgh", "colorsfile=example.wtd");
		vwj = start(dir);
	}

	@After
	public void tearDown() throws Exception
	{
		onEdt(vwj.vwjFrame::dispose);
	}

	File data(String name)
	{
		return dir.resolve("Data Files").resolve(name).toFile();
	}

	/** File > Open... on a data file. */
	static void open(VisualWhoJava vwj, File file) throws Exception
	{
		// later, because the click opens the modal chooser that choose answers.
		later(vwj.openMenuItem::doClick);
		choose(vwj.chooser, file);
		// The save-colours item becomes enabled once data is loaded, so it serves as the signal
		// here.
		waitFor("data loaded", vwj.saveGroupColorsMenuItem::isEnabled);
		// An empty task on the event thread runs only after the events the load queued, so callers
		// see the finished state.
		onEdt(() -> {});
	}

	String tree() throws Exception
	{
		// Only the root's children, the top-level nodes, go into the string.
		JTree tree = find(vwj.stagePanel, JTree.class, t -> true);
		TreeNode root = (TreeNode) tree.getModel().getRoot();
		return Collections.list(root.children()).toString();
	}

	Member member(String name)
	{
		return vwj.stagePanel.getVisualWhoData().getMember(name);
	}

	@Test
	public void openLoadsTheDataWithTheConfiguredHierarchyAndColours() throws Exception
	{
		// The hierarchy item stays disabled until data is loaded.
		assertFalse(vwj.hierarchyMenuItem.isEnabled());
		open(vwj, data("example.who"));
		assertEquals("[sciences, arts]", tree());
		assertTrue(member("alice").isColored());
		assertFalse(member("grace").isColored());
		assertTrue(vwj.hierarchyMenuItem.isEnabled());
		assertTrue(vwj.saveGroupColorsMenuItem.isEnabled());
	}

	/** Answers the input dialog of a menu item, which shows the current value. */
	static void answer(JMenuItem item, String shown, String answer) throws Exception
	{
		later(item::doClick);
		// Matching the field by its text checks that the dialog shows the current value.
		JTextField field = await(null, JTextField.class, f -> shown.equals(f.getText()));
		onEdt(() -> field.setText(answer));
		click("OK");
		waitFor("dialog closed", () -> !field.isShowing());
	}

	/** What the program prints while it runs the item. */
	static String printed(JMenuItem item) throws Exception
	{
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Autoflush, and restored in finally; the capture window covers only the synchronous
		// doClick.
		System.setOut(new PrintStream(printed, true));
		try {
			onEdt(item::doClick);
		} finally {
			System.setOut(out);
		}
		return printed.toString();
	}

	@Test
	public void toolsItemsWaitForDataThenSetTheLaserThresholdAndTheLaserMenuNames() throws Exception
	{
		JMenuItem[] tools = {vwj.fullscreenModeMenuItem, vwj.laserModeMenuItem, vwj.laserCursorMenuItem,
			vwj.calibrateLaserGroupMenuItem, vwj.setLaserThresholdMenuItem, vwj.musicModeMenuItem, vwj.editLaserGroupMenuItem};
		for (JMenuItem item : tools)
			assertFalse(item.isEnabled());
		open(vwj, data("example.who"));
		for (JMenuItem item : tools)
			assertTrue(item.isEnabled());

		// The first dialog shows the starting value 150 and takes 200. The second shows 200, and
		// "many" is not a number, so the threshold stays 200.
		answer(vwj.setLaserThresholdMenuItem, "150", "200");
		answer(vwj.setLaserThresholdMenuItem, "200", "many");
		assertEquals(200, vwj.laserthreshold);

		// With neither property set, laser and music modes fail to start and their check boxes are
		// left unselected.
		System.clearProperty("laser.events");
		System.clearProperty("serial.ports");
		onEdt(vwj.laserModeMenuItem::doClick);
		assertFalse(vwj.laserModeMenuItem.isSelected());
		onEdt(vwj.musicModeMenuItem::doClick);
		assertFalse(vwj.musicModeMenuItem.isSelected());

		// An empty events file is enough for laser mode to start, and it prints the threshold of
		// 200 set above.
		System.setProperty("laser.events", File.createTempFile("laser", ".events").getPath());
		assertTrue(printed(vwj.laserModeMenuItem).contains("laser threshold set to 200"));
		assertTrue(vwj.laserModeMenuItem.isSelected());
		assertTrue(printed(vwj.calibrateLaserGroupMenuItem).contains("laser calibrated"));
		// A second click turns laser mode off before music mode starts.
		onEdt(vwj.laserModeMenuItem::doClick);

		// the names go to the stage and to the laser menu's file, and music packets go on
		Path laserMenu = Paths.get("groupnames.whn");
		// groupnames.whn lies in the directory the tests run in, since user.dir is not swapped
		// here, so its shipped bytes are kept and written back in finally.
		byte[] shipped = Files.readAllBytes(laserMenu);
		File port = File.createTempFile("serial", ".port");
		System.setProperty("serial.ports", port.getPath());
		try {
			later(vwj.musicModeMenuItem::doClick);
			click("OK");
			// More than 12 bytes means the leading byte and at least one 12-byte packet have been
			// written.
			waitFor("packets", () -> port.length() > 12);
			Stage stage = vwj.stagePanel.getStage();
			later(vwj.editLaserGroupMenuItem::doClick);
			JTextArea names = await(null, JTextArea.class, a -> true);
			assertEquals(String.join("\n", stage.getGroupNames()), names.getText());
			onEdt(() -> names.setText("music\nart"));
			click("OK");
			waitFor("names edited", () -> Arrays.asList(stage.getGroupNames()).equals(Arrays.asList("music", "art")));
			long length = port.length();
			// Three more packets after the edit show that sending continues once the names change.
			waitFor("packets after the edit", () -> port.length() > length + 12 * 3);

			later(vwj.editLaserGroupMenuItem::doClick);
			JTextArea again = await(null, JTextArea.class, a -> true);
			onEdt(() -> again.setText("physics"));
			// Cancel must leave both the stage's names and the file as they were after the OK,
			// which shows that OK wrote the file.
			click("Cancel");
			waitFor("dialog closed", () -> !again.isShowing());
			assertEquals(Arrays.asList("music", "art"), Arrays.asList(stage.getGroupNames()));
			assertEquals(Arrays.asList("music", "art"), Files.readAllLines(laserMenu));

			later(vwj.fullscreenModeMenuItem::doClick);
			waitFor("fullscreen", () -> vwj.fullscreenWindow != null && vwj.fullscreenWindow.isShowing());
			assertEquals(Arrays.asList("music", "art"), Arrays.asList(stage.getGroupNames()));
			onEdt(() -> vwj.setFullscreenMode(false));
			// This click turns music mode off again.
			onEdt(vwj.musicModeMenuItem::doClick);
		} finally {
			Files.write(laserMenu, shipped);
		}
	}

	@Test
	public void fullscreenShowsTheStageAloneWithTheLaserMenuUntilF11() throws Exception
	{
		open(vwj, data("example.who"));
		// the laser menu's names, more than ten, from the working directory
		List<String> names = Arrays.asList("graphics", "music", "physics", "art", "e", "f", "g", "h", "i", "j", "k");
		// Eleven names, more than ten, written where the fullscreen switch will read them.
		Files.write(dir.resolve("groupnames.whn"), names);
		String userDir = System.getProperty("user.dir");
		// user.dir stays swapped until the window is focused, so the file is read while it points
		// at dir, even though the click itself runs later.
		System.setProperty("user.dir", dir.toString());
		try {
			later(vwj.fullscreenModeMenuItem::doClick);
			waitFor("fullscreen", () -> vwj.fullscreenWindow != null && vwj.fullscreenWindow.isFocused());
		} finally {
			System.setProperty("user.dir", userDir);
		}
		assertFalse(vwj.vwjFrame.isShowing());
		assertTrue(vwj.stagePanel.getFullscreenMode());
		// The window covers the whole screen.
		assertEquals(vwj.fullscreenWindow.getSize(), Toolkit.getDefaultToolkit().getScreenSize());
		Stage stage = vwj.stagePanel.getStage();
		assertEquals(names, Arrays.asList(stage.getGroupNames()));
		BufferedImage image = new BufferedImage(stage.getWidth(), stage.getHeight(), BufferedImage.TYPE_INT_RGB);
		// Painting into an image checks that a laser menu of eleven names draws without throwing.
		onEdt(() -> stage.paint(image.getGraphics()));

		Robot robot = new Robot();
		// A real F11 keystroke goes to the focused fullscreen window, which returns the stage to
		// the main frame and clears fullscreenWindow.
		robot.keyPress(KeyEvent.VK_F11);
		robot.keyRelease(KeyEvent.VK_F11);
		waitFor("back in the window", () -> vwj.vwjFrame.isShowing() && vwj.fullscreenWindow == null);
		assertFalse(vwj.stagePanel.getFullscreenMode());
	}

	@Test
	public void loadGroupHierarchyReplacesTheTree() throws Exception
	{
		open(vwj, data("example.who"));
		// The tree becomes [everyone] because sciences and arts are now nested under everyone; the
		// # line is a comment.
		Files.write(data("other.wgh").toPath(), Arrays.asList("# comment: x", "everyone: sciences, arts", "sciences: physics"));
		later(vwj.hierarchyMenuItem::doClick);
		choose(vwj.chooser, data("other.wgh"));
		waitFor("hierarchy loaded", () -> {
			// tree() may throw while the tree is being replaced, which counts as not loaded yet.
			try { return tree().equals("[everyone]"); } catch (Exception e) { return false; }
		});
	}

	@Test
	public void loadGroupColorsColoursTheMembersOfTheListedGroups() throws Exception
	{
		open(vwj, data("example.who"));
		Files.write(data("other.wtd").toPath(), Arrays.asList("art: 240, 100, 100", "physics: 1, 2"));
		later(vwj.groupColorsMenuItem::doClick);
		choose(vwj.chooser, data("other.wtd"));
		waitFor("colours loaded", () -> member("ivan").isColored());
		// The hue is a fraction of 360 degrees, so 240 becomes 0.667.
		assertEquals(240 / 360f, member("ivan").getHue(), 1e-3);
		// alice was coloured by the example list, so loading replaces the list rather than adding
		// to it.
		assertFalse(member("alice").isColored());
		assertFalse(member("grace").isColored());
	}

	@Test
	public void saveGroupColorsWritesTheListAsItWasLoaded() throws Exception
	{
		open(vwj, data("example.who"));
		File saved = data("saved.wtd");
		later(vwj.saveGroupColorsMenuItem::doClick);
		choose(vwj.chooser, saved);
		List<String> lines = new java.util.ArrayList<String>();
		waitFor("colours saved", () -> {
			// The file is read again on each poll, and read errors while it is still being written
			// count as not saved yet.
			try { lines.clear(); lines.addAll(Files.readAllLines(saved.toPath())); } catch (Exception e) {}
			lines.removeIf(l -> l.isEmpty() || l.startsWith("#"));
			return lines.size() == 2;
		});
		List<String> loaded = Files.readAllLines(data("example.wtd").toPath());
		// Compared with the loaded list without its comment lines, the saved lines must be the
		// same and in the same order.
		loaded.removeIf(l -> l.startsWith("#"));
		assertEquals(loaded, lines);
	}
}
