package smg.VisualWho.View;

import java.awt.Color;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;

import smg.VisualWho.Model.Group;

/**
 * This class tells the VisualWho Java program where
 * to place the label of a group.
 */
public class Anchor extends JComponent
{
	/** The Group that I actually represent. */
	public Group group;
	/** The name that will be displayed as the actual label. */
	public String name;
	/** The x position where this anchor is to be placed. */
	public float x;
	/** The y position where this anchor is to be placed. */
	public float y;
	/** The width of this anchor. */
	public float width;
	/** The height of this anchor. */
	public float height;

	/** The Rectangle2D that bounds the string that will be displayed (string being the name). */
	public Rectangle2D stringBounds = null;

	/** The color of the anchor when drawn. */
	public Color color = Color.white;

	/**
	 * Basic constructor.
	 * @param group The group that I'm drawing (actually just a label) for.
	 * @param x The x position where I will be placed.
	 * @param y The y position where I will be placed.
	 */
	public Anchor(Group group, float x, float y)
	{
		// group must not be null. The name is read only here, so the label does not follow later
		// renames. width, height and stringBounds stay 0, 0 and null after construction.
		this.name = group.getName();
		this.x = x;
		this.y = y;
		this.group = group;
	}

	/**
	 * Sets the color of this anchor.
	 * @param color The color that the anchor should be.
	 */
	public void setColor(Color color) {
		this.color = color;
	}
}
