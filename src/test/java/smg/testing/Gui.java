package smg.testing;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.io.File;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

/**
 * Drives the program's Swing components as a user would: on the event thread, answering its modal
 * dialogs from the test thread, and dragging with the real mouse for drag and drop.
 */
public class Gui
{
	public static void onEdt(Runnable r) throws Exception
	{
		SwingUtilities.invokeAndWait(r);
	}

	/** For actions that open a modal dialog: they run on the event thread while the test goes on. */
	public static void later(Runnable r)
	{
		SwingUtilities.invokeLater(r);
	}

	public static void waitFor(String what, BooleanSupplier condition) throws Exception
	{
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean())
		{
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			Thread.sleep(50);
		}
	}

	/** The first component of the type, among all windows or below the given container. */
	public static <T> T find(Container root, Class<T> type, Predicate<T> test)
	{
		Component[] children = root == null ? Window.getWindows() : root.getComponents();
		for (Component c : children)
		{
			if (type.isInstance(c) && c.isShowing() && test.test(type.cast(c)))
				return type.cast(c);
			if (c instanceof Container)
			{
				T found = find((Container) c, type, test);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	public static <T> T await(Container root, Class<T> type, Predicate<T> test) throws Exception
	{
		waitFor(type.getSimpleName(), () -> find(root, type, test) != null);
		return find(root, type, test);
	}

	/** Clicks the showing button with this text or action command. */
	public static void click(String label) throws Exception
	{
		AbstractButton b = await(null, AbstractButton.class,
			x -> label.equals(x.getText()) || label.equals(x.getActionCommand()));
		later(b::doClick);
	}

	/** Answers a file chooser that the program shows with the given file. */
	public static void choose(JFileChooser chooser, File file) throws Exception
	{
		waitFor("file chooser", chooser::isShowing);
		onEdt(() -> {
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
	}

	/** Drags with the mouse from a point of one component to a point of another. */
	public static void drag(Component from, Point a, Component to, Point b) throws Exception
	{
		Robot robot = new Robot();
		robot.setAutoDelay(20);
		Point start = new Point(a);
		Point end = new Point(b);
		SwingUtilities.convertPointToScreen(start, from);
		SwingUtilities.convertPointToScreen(end, to);
		robot.mouseMove(start.x, start.y);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		// the drag starts sideways, before the pointer can reach another row of a list
		for (int i = 1; i <= 10; i++)
			robot.mouseMove(start.x + i, start.y);
		robot.delay(300);
		start.x += 10;
		for (int i = 1; i <= 20; i++)
			robot.mouseMove(start.x + (end.x - start.x) * i / 20, start.y + (end.y - start.y) * i / 20);
		// once the drag has started, the drop target must see the pointer move at the end point
		robot.delay(300);
		robot.mouseMove(end.x, end.y + 1);
		robot.mouseMove(end.x, end.y);
		robot.delay(300);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		robot.delay(300);
	}
}
