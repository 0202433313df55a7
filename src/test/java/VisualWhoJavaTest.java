import static org.junit.Assert.*;
import static smg.testing.Gui.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.JTree;
import javax.swing.tree.TreeNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import smg.VisualWho.Model.Member;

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
		later(vwj.openMenuItem::doClick);
		choose(vwj.chooser, file);
		waitFor("data loaded", vwj.saveGroupColorsMenuItem::isEnabled);
		onEdt(() -> {});
	}

	String tree() throws Exception
	{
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
		assertFalse(vwj.hierarchyMenuItem.isEnabled());
		open(vwj, data("example.who"));
		assertEquals("[sciences, arts]", tree());
		assertTrue(member("alice").isColored());
		assertFalse(member("grace").isColored());
		assertTrue(vwj.hierarchyMenuItem.isEnabled());
		assertTrue(vwj.saveGroupColorsMenuItem.isEnabled());
	}

	@Test
	public void loadGroupHierarchyReplacesTheTree() throws Exception
	{
		open(vwj, data("example.who"));
		Files.write(data("other.wgh").toPath(), Arrays.asList("# comment: x", "everyone: sciences, arts", "sciences: physics"));
		later(vwj.hierarchyMenuItem::doClick);
		choose(vwj.chooser, data("other.wgh"));
		waitFor("hierarchy loaded", () -> {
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
		assertEquals(240 / 360f, member("ivan").getHue(), 1e-3);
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
			try { lines.clear(); lines.addAll(Files.readAllLines(saved.toPath())); } catch (Exception e) {}
			lines.removeIf(l -> l.isEmpty() || l.startsWith("#"));
			return lines.size() == 2;
		});
		List<String> loaded = Files.readAllLines(data("example.wtd").toPath());
		loaded.removeIf(l -> l.startsWith("#"));
		assertEquals(loaded, lines);
	}
}
