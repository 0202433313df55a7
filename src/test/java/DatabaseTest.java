/*
 * Starts one H2 TCP server for the whole class and loads the schema script into it. Each test then
 * starts the program in a new working directory whose properties point it at localhost in smg and
 * admin mode, next to a small data file. The tests drive the database menu items on the Swing
 * event thread. They check the results by reading the hierarchy table back over JDBC or by
 * comparing the group trees built from the file and from the database. All tests share one server
 * and one table, so each test that calls openAndInsert relies on the insert replacing whatever
 * earlier tests left, as the first test checks.
 */
import static org.junit.Assert.*;
import static smg.testing.Gui.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

import org.h2.tools.RunScript;
import org.h2.tools.Server;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import smg.VisualWho.Model.VisualWhoDataModel;
import smg.VisualWho.View.Anchor;
import smg.VisualWho.View.DatabaseDownloadDialog;
import smg.VisualWho.View.DatabaseSelectionDialog;

/**
 * The database jobs, through the menus, against the stand-in database server on this machine at
 * the port the program names, with the schema in place.
 */
public class DatabaseTest
{
	/**
	 * Same host, port and database that startServer opens; the schema script and rows() both
	 * connect through it.
	 */
	static final String H2 = "jdbc:h2:tcp://localhost:1521/SMGDB";
	/**
	 * The apostrophe in o'neil checks that a quote in a member name reaches the table unchanged;
	 * top names the group g as a member.
	 */
	static final String[] DATA = {"g: a, b, o'neil", "h: b, c, d", "top: g, e"};
	/**
	 * Static, so every test in the class talks to the one server and table.
	 */
	static Server server;
	Path dir;
	VisualWhoJava vwj;

	@BeforeClass
	public static void startServer() throws Exception
	{
		// -ifNotExists lets the first remote connection create SMGDB, and the new temporary base
		// directory means each run starts with no database.
		server = Server.createTcpServer("-tcpPort", "1521", "-ifNotExists",
			"-baseDir", Files.createTempDirectory("db").toString()).start();
		// The last argument, continueOnError false, makes a failing script statement abort the
		// class setup rather than leave a half-built schema.
		RunScript.execute(H2, "visualwho", "<db-password>", "src/main/sql/who_siggraph.sql", StandardCharsets.UTF_8, false);
	}

	@AfterClass
	public static void stopServer()
	{
		server.stop();
	}

	@Before
	public void setUp() throws Exception
	{
		dir = VisualWhoJavaTest.workingDirectory("server=localhost", "smgmode=true", "adminmode=true");
		Files.write(dir.resolve("Data Files").resolve("test.who"), Arrays.asList(DATA));
		vwj = VisualWhoJavaTest.start(dir);
	}

	@After
	public void tearDown() throws Exception
	{
		onEdt(vwj.vwjFrame::dispose);
	}

	/**
	 * Each row becomes "group,member", and sorting makes the comparison with ROWS independent of
	 * the order the table returns.
	 */
	static List<String> rows() throws Exception
	{
		List<String> rows = new ArrayList<String>();
		try (Connection c = DriverManager.getConnection(H2, "visualwho", "<db-password>");
		     ResultSet rs = c.createStatement().executeQuery("SELECT groupname, username FROM who_siggraph_hierarchy")) {
			while (rs.next())
				rows.add(rs.getString(1) + "," + rs.getString(2));
		}
		Collections.sort(rows);
		return rows;
	}

	static String tree(VisualWhoDataModel vwd)
	{
		// depthFirstEnumeration visits children before parents, so the string records both the
		// names and the nesting.
		return Collections.list(((DefaultMutableTreeNode) vwd.getGroupTree()).depthFirstEnumeration()).toString();
	}

	void openAndInsert() throws Exception
	{
		VisualWhoJavaTest.open(vwj, dir.resolve("Data Files").resolve("test.who").toFile());
		onEdt(vwj.insertDatabaseMenuItem::doClick);
	}

	/**
	 * The row "top,g" shows that the table keeps group lines as written: the nested group g is
	 * stored as a member name of top, not expanded into a, b and o'neil.
	 */
	static final List<String> ROWS = Arrays.asList("g,a", "g,b", "g,o'neil", "h,b", "h,c", "h,d", "top,e", "top,g");

	@Test
	public void insertReplacesTheTableWithOneRowPerGroupAndMember() throws Exception
	{
		openAndInsert();
		assertEquals(ROWS, rows());
		onEdt(vwj.insertDatabaseMenuItem::doClick);
		// A second insert leaves the same eight rows, so insert replaces the table's contents
		// rather than appending to them.
		assertEquals(ROWS, rows());

		// a name longer than the table's column fails its insert, and the table stays as it was
		char[] name = new char[300];
		Arrays.fill(name, 'n');
		Path data = dir.resolve("Data Files").resolve("long.who");
		Files.write(data, Arrays.asList("a: b, c", "z: " + new String(name)));
		VisualWhoJavaTest.open(vwj, data.toFile());
		onEdt(vwj.insertDatabaseMenuItem::doClick);
		assertEquals(ROWS, rows());
	}

	@Test
	public void openFromDatabaseLoadsTheGroupsAndPlacingOneDownloadsItsProfiles() throws Exception
	{
		openAndInsert();
		VisualWhoDataModel fromFile = vwj.stagePanel.getVisualWhoData();
		// Queued with later rather than onEdt because the click opens a dialog, which
		// click("Connect") must answer while it is showing.
		later(vwj.openDatabaseMenuItem::doClick);
		click("Connect");
		// The new model must differ from the file's model and both dialogs must be gone before the
		// database load counts as finished.
		waitFor("database loaded", () -> vwj.stagePanel.getVisualWhoData().groupExists("top")
			&& vwj.stagePanel.getVisualWhoData() != fromFile
			&& find(null, DatabaseSelectionDialog.class, d -> true) == null
			&& find(null, DatabaseDownloadDialog.class, d -> true) == null);
		VisualWhoDataModel fromDatabase = vwj.stagePanel.getVisualWhoData();
		assertEquals(tree(fromFile), tree(fromDatabase));

		// Placing h makes each member's total spring constant equal its resemblance to h, computed
		// here from the file's model.
		fromDatabase.addAnchor(new Anchor(fromDatabase.getGroup("h"), 0.2f, 0.3f));
		for (String name : new String[] {"a", "b", "o'neil", "c", "d", "e"})
			assertEquals(name, fromFile.getMember(name).getResemblance(fromFile.getGroup("h")),
				fromDatabase.getMember(name).getTotalSpringConstant(), 1e-6);
		// a is in g (a, b, o'neil) and, through nesting, in top (a, b, o'neil, e), and each shares
		// only b with h (b, c, d), giving 1²/(3·3) + 1²/(4·3).
		assertEquals(1.0 / 9 + 1.0 / 12, fromDatabase.getMember("a").getTotalSpringConstant(), 1e-6);
	}

	@Test
	public void openFromAWrongServerPrintsTheErrorAndGoesOn() throws Exception
	{
		// The unreachable host must neither load any groups nor close the main window.
		onEdt(() -> vwj.stagePanel.readData("no.such.host", "SMGDB", "who_siggraph", false));
		assertFalse(vwj.stagePanel.getVisualWhoData().groupExists("g"));
		assertTrue(vwj.vwjFrame.isShowing());
	}

	@Test
	public void downloadWritesTheTableToBackup() throws Exception
	{
		openAndInsert();
		onEdt(vwj.downloadDatabaseMenuItem::doClick);
		// The Backup folder starts empty in each new working directory, so exactly one file means
		// one download.
		File[] backups = dir.resolve("Backup").toFile().listFiles();
		assertEquals(1, backups.length);
		assertTrue(backups[0].getName().startsWith("siggraph_"));
		List<String> lines = Files.readAllLines(backups[0].toPath());
		Collections.sort(lines);
		// Sorted, the backup lines equal ROWS, so the file holds one "group,member" line per table
		// row.
		assertEquals(ROWS, lines);
	}

	@Test
	public void demoModeStartsWithoutMenusOnTheDatabaseDataAndTheConfiguredHierarchy() throws Exception
	{
		openAndInsert();
		// A second instance, in its own directory, reads the groups from the table that
		// openAndInsert just filled and takes its tree from example.wgh.
		VisualWhoJava demo = VisualWhoJavaTest.start(VisualWhoJavaTest.workingDirectory(
			"server=localhost", "demomode=true", "hierarchyfile=example.wgh"));
		try {
			assertNull(demo.vwjFrame.getJMenuBar());
			assertTrue(demo.stagePanel.getVisualWhoData().groupExists("top"));
			// await because the tree may appear after the constructor returns.
			JTree tree = await(demo.stagePanel, JTree.class, t -> true);
			TreeNode root = (TreeNode) tree.getModel().getRoot();
			assertEquals("[sciences, arts]", Collections.list(root.children()).toString());
		} finally {
			// In finally, so a failed assertion still closes the second window.
			onEdt(demo.vwjFrame::dispose);
		}
	}
}
