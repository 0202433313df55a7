package smg.util;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.QuadCurve2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleContext;
import javax.accessibility.AccessibleRole;
import javax.accessibility.AccessibleState;
import javax.accessibility.AccessibleStateSet;
import javax.accessibility.AccessibleValue;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.UIResource;

public class JDoubleSlider extends JComponent implements SwingConstants, Accessible
{
	private static final String uiClassID = "DoubleSliderUI";

	private boolean paintTicks = false; // Has default
	private boolean paintTrack = true; // Has default
	private boolean paintLabels = false; // Has default
	private boolean isInverted = false; // Has default

	/** The data model that handles double, bounded values for this slider.*/
	protected DoubleBoundedRangeModel doubleSliderModel;

	/** Major tick spacing. Must be explicitly set by the developer.*/
	protected int majorTickSpacing;
	/** Minor tick spacing. Must be explicitly set by the developer.*/
	protected int minorTickSpacing;
	/** True if snap to ticks is enabled. Has default.*/
	protected boolean snapToTicks = false; // Has default.

	boolean snapToValue = true; // Has default.

	/** The orientation for this slider.*/
	protected int orientation;


	/** Tables which maps Integers to Labels.*/
	private Dictionary labelTable;

	/**
	 * The ChangeListener added to the model. It relays the model's
	 * ChangeEvents to the listeners of this JDoubleSlider.
	 */
	protected ChangeListener changeListener = createChangeListener();
	/**  
	 * Only one ChangeEvent is needed per instance since the event's only (read-only) state is the
	 * source property. The source of events generated here is always "this". Has
	 * default.
	 */
	protected transient ChangeEvent changeEvent = null;
	/**
	 * Handle width in pixels; paint writes half of it, 5.5, as a literal.
	 */
	private static final int HANDLE_WIDTH = 11;

	/**
	 * Drag state: set by mousePressed, read by mouseDragged, cleared by mouseReleased. At most one
	 * of the three flags is true.
	 */
	private boolean moveMinHandle = false;
	private boolean moveMaxHandle = false;
	private boolean moveSlider = false;
	private int xOffset = 0;
	/**
	 * startx is the press x. startmin and startmax are the handles' pixel positions at that
	 * moment, in the full-width mapping of mousePressed.
	 */
	private int startx = 0;
	private int startmin = 0;
	private int startmax = 0;

	private RenderingHints hints;
	// Half the height of the track between the min and max handles
	float TRACK_HEIGHT = 2.0f;

	/**
	 * Hit areas, recomputed on every paint.
	 */
	Rectangle minSliderLocation = new Rectangle(0,0,0,0);
	Rectangle maxSliderLocation = new Rectangle(0,0,0,0);
	Rectangle centerSliderLocation = new Rectangle(0,0,0,0);


	/**
	 * Check that the orientation is one of the orientation constants.
	 * If not, throw an IllegalArgumentException.
	 *
	 * @param orientation    One of HORIZONTAL, VERTICAL.
	 * @exception IllegalArgumentException    Throws IllegalArgumentException if
	 *                                        <code> orientation</code> is not a legal constant.
	 * @see #JDoubleSlider
	 * @see #setOrientation
	 */
	private void checkOrientation(int orientation)
	{
		switch (orientation)
		{
		case VERTICAL:
		case HORIZONTAL:
			break;
		default:
			throw new IllegalArgumentException("orientation must be one of: VERTICAL, HORIZONTAL");
		}
	}


	/**
	 * Creates a horizontal slider with the range 0 to 100, a min value of 25
	 * and a max value of 75.
	 */
	public JDoubleSlider()
	{
		this(HORIZONTAL, 0, 100, 25, 75);
	}


	/**
	 * Creates a slider with the specified orientation, the range 0 to 100,
	 * a min value of 25 and a max value of 75.
	 *
	 * @param orientation    the orientation of the slider.
	 * @see #checkOrientation
	 */
	public JDoubleSlider(int orientation)
	{
		this(orientation, 0, 100, 25, 75);
	}


	/**
	 * Creates a horizontal slider using the specified min and max, with a
	 * min value of 25 and a max value of 75.
	 */
	public JDoubleSlider(int min, int max)
	{
		// The values 25 and 75 are used whatever min and max are.
		this(HORIZONTAL, min, max, 25, 75);
	}


	/**
	 * Creates a horizontal slider using the specified min, max and values.
	 */
	public JDoubleSlider(int min, int max, int minValue, int maxValue)
	{
		this(HORIZONTAL, min, max, minValue, maxValue);
	}


	/**
	 * Creates a slider using the specified orientation, min, max and
	 * values.
	 */
	public JDoubleSlider(int orientation, int min, int max, int minValue, int maxValue)
	{
		this.checkOrientation(orientation);
		this.orientation = orientation;

		this.doubleSliderModel = new DefaultDoubleBoundedRangeModel(minValue, maxValue, 0, min, max);
		// changeListener was created by its field initialiser, which runs before this constructor
		// body, so it is not null here.
		this.doubleSliderModel.addChangeListener(this.changeListener);

		this.addMouseListener(new DoubleSliderMouseListener(this));
		this.addMouseMotionListener(new DoubleSliderMouseMotionListener(this));

		// Antialiasing is on for shapes and text; the other hints favour speed over quality.
		this.hints = new RenderingHints(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		this.hints.put(RenderingHints.KEY_RENDERING,
				RenderingHints.VALUE_RENDER_SPEED);
		this.hints.put(RenderingHints.KEY_COLOR_RENDERING,
				RenderingHints.VALUE_COLOR_RENDER_SPEED);
		this.hints.put(RenderingHints.KEY_FRACTIONALMETRICS,
				RenderingHints.VALUE_FRACTIONALMETRICS_ON);
		this.hints.put(RenderingHints.KEY_TEXT_ANTIALIASING,
				RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		this.hints.put(RenderingHints.KEY_ALPHA_INTERPOLATION,
				RenderingHints.VALUE_ALPHA_INTERPOLATION_SPEED);

		// This empty border supplies the insets that paint and mouseDragged add to the track
		// margins.
		this.setBorder(BorderFactory.createEmptyBorder(2,2,2,2));
	}


	/**
	 * Creates a horizontal slider with the specified model that generates
	 * ChangeEvents.
	 */
	public JDoubleSlider(DoubleBoundedRangeModel brm)
	{
		// Set directly, because HORIZONTAL needs no check.
		this.orientation = HORIZONTAL;
		// setModel registers the change listener with the model.
		this.setModel(brm);
		this.updateUI();
	}


	@Override
	public void paint(Graphics graphics)
	{
		// Overriding paint instead of paintComponent bypasses the UI delegate's painting and
		// paintChildren. This method draws the whole shape and then the border itself.
		Graphics2D g2 = (Graphics2D)graphics;
		g2.setRenderingHints(this.hints);

		int width = this.getWidth();
		int height = this.getHeight();
		int min = this.doubleSliderModel.getMinimum();
		int max = this.doubleSliderModel.getMaximum();
		int minValue = this.doubleSliderModel.getMinValue();
		int maxValue = this.doubleSliderModel.getMaxValue();
		Insets insets = this.getInsets();

		// middleY is the vertical middle of the component; the track extends TRACK_HEIGHT above
		// and below it.
		float middleY = height * 0.5f;
		// Leftmost and rightmost x positions of a handle's center
		float trackLeft = 6.5f + insets.left;
		float trackRight = width - 5.5f - 2.0f - insets.right;
		// Top of the max handle and bottom of the min handle
		float maxHandleTop = insets.top + 1.0f;
		float minHandleBottom = height - insets.bottom - 2.0f;

		// The positions of the min and max handles
		float minMappedX = (float)(minValue - min)/(max - min) * (trackRight - trackLeft) + trackLeft;
		float maxMappedX = (float)(maxValue - min)/(max - min) * (trackRight - trackLeft) + trackLeft;

		float paintWidth = maxMappedX - minMappedX;
		// The outline starts and ends at the midpoint between the two handles.
		float componentCenter = paintWidth * 0.5f + minMappedX;

		// Outline: min handle hanging below the track, max handle standing above it
		Point2D p1 = new Point2D.Float(componentCenter, middleY - TRACK_HEIGHT);
		// Every outline point sits 5.5 pixels left or right of a handle center, so each handle is
		// 11 pixels wide, the same as HANDLE_WIDTH.
		Point2D p2 = new Point2D.Float(minMappedX - 5.5f, middleY - TRACK_HEIGHT);
		Point2D p3 = new Point2D.Float(minMappedX - 5.5f, minHandleBottom);
		Point2D p4 = new Point2D.Float(minMappedX + 5.5f, minHandleBottom);
		Point2D p5 = new Point2D.Float(minMappedX + 5.5f, middleY + TRACK_HEIGHT);
		Point2D p6 = new Point2D.Float(componentCenter, middleY + TRACK_HEIGHT);
		Point2D p7 = new Point2D.Float(maxMappedX + 5.5f, middleY + TRACK_HEIGHT);
		Point2D p8 = new Point2D.Float(maxMappedX + 5.5f, maxHandleTop);
		Point2D p9 = new Point2D.Float(maxMappedX - 5.5f, maxHandleTop);
		Point2D p10 = new Point2D.Float(maxMappedX - 5.5f, middleY - TRACK_HEIGHT);

		// These rectangles are the hit areas that mousePressed tests, so they exist only after a
		// paint. Before the first paint all three are empty and a press selects nothing. The min
		// area spans from the upper edge of the track to the bottom of the min handle. The max
		// area spans from the top of the max handle to the lower edge of the track.
		minSliderLocation.setBounds((int)p2.getX(), (int) p2.getY(), (int)p4.getX() - (int)p2.getX(), (int)p4.getY() - (int)p2.getY());
		maxSliderLocation.setBounds((int)p9.getX(), (int) p9.getY(), (int)p7.getX() - (int)p9.getX(), (int)p7.getY() - (int)p9.getY());
		// The center area runs from the min handle's right edge to the max handle's left edge and
		// covers only the track's height. When the handles overlap, its width is negative and
		// Rectangle.contains returns false for every point.
		centerSliderLocation.setBounds((int)p5.getX(), (int) p10.getY(), (int)p10.getX() - (int)p5.getX(), (int)p5.getY() - (int)p10.getY());

		// From the center along the upper edge of the track to halfway down the min handle's left
		// side. Each curve uses a corner point as its control point, which rounds that corner.
		QuadCurve2D.Double outlineCurve1 = 
			new QuadCurve2D.Double(p1.getX(), p1.getY(),
					p2.getX(), p2.getY(),
					p3.getX(), p2.getY() + (p3.getY() - p2.getY())/2.0);

		// Left side of the min handle down to its bottom
		QuadCurve2D.Double outlineCurve2 = 
			new QuadCurve2D.Double(p2.getX(), p2.getY() + (p3.getY() - p2.getY())/2.0,
					p3.getX(), p3.getY(),
					p3.getX() + (p4.getX() - p3.getX())/2.0, p3.getY());

		// Bottom of the min handle up its right side
		QuadCurve2D.Double outlineCurve3 = 
			new QuadCurve2D.Double(p3.getX() + (p4.getX() - p3.getX())/2.0, p3.getY(),
					p4.getX(), p4.getY(),
					p4.getX(), p4.getY() + (p5.getY() - p4.getY())/2.0);

		// From the min handle along the lower edge of the track to the center
		QuadCurve2D.Double outlineCurve4 = 
			new QuadCurve2D.Double(p4.getX(), p4.getY(),
					p5.getX(), p5.getY(),
					p6.getX(), p6.getY());

		// From the center up the right side of the max handle
		QuadCurve2D.Double outlineCurve5 = 
			new QuadCurve2D.Double(p6.getX(), p6.getY(),
					p7.getX(), p7.getY(),
					p8.getX(), p7.getY() + (p8.getY() - p7.getY())/2.0);

		// Right side of the max handle to its top
		QuadCurve2D.Double outlineCurve6 = 
			new QuadCurve2D.Double(p7.getX(), p7.getY() + (p8.getY() - p7.getY())/2.0,
					p8.getX(), p8.getY(),
					p8.getX() + (p9.getX() - p8.getX())/2.0, p8.getY());

		// Top of the max handle down its left side
		QuadCurve2D.Double outlineCurve7 = 
			new QuadCurve2D.Double(p8.getX() + (p9.getX() - p8.getX())/2.0, p8.getY(),
					p9.getX(), p9.getY(),
					p9.getX(), p9.getY() + (p10.getY() - p9.getY())/2.0);

		// From the max handle along the upper edge of the track back to the start
		QuadCurve2D.Double outlineCurve8 = 
			new QuadCurve2D.Double(p9.getX(), p9.getY(),
					p10.getX(), p10.getY(),
					p1.getX(), p1.getY() );


		GeneralPath outline = new GeneralPath();
		// With connect set to true, each curve is joined to the end of the previous one, so the
		// eight pieces form one outline. The last curve ends back at p1, and fill closes the path
		// there.
		outline.append(outlineCurve1, true);
		outline.append(outlineCurve2, true);
		outline.append(outlineCurve3, true);
		outline.append(outlineCurve4, true);
		outline.append(outlineCurve5, true);
		outline.append(outlineCurve6, true);
		outline.append(outlineCurve7, true);
		outline.append(outlineCurve8, true);

		// The fill colour is fixed; the component's foreground and background colours play no
		// part.
		graphics.setColor(Color.getHSBColor(0.54f, 0.83f, 0.35f));
		g2.fill(outline);

		// The border is painted last so that it lies on top of the filled shape.
		this.paintBorder(graphics);
	}


	/**
	 * The preferred size is the minimum size.
	 */
	@Override
	public Dimension getPreferredSize()
	{
		// Preferred equals minimum, so along its orientation the slider prefers zero length and
		// relies on the layout to stretch it.
		return this.getMinimumSize();
	}


	/**
	 * JDoubleSliders should be spreadable along their orientation; across it
	 * they take a fixed size of 20.
	 */
	@Override
	public Dimension getMinimumSize()
	{
		// Across the orientation the size is always 20 pixels.
		if (this.getOrientation() == HORIZONTAL)
			return new Dimension(0, 20);
		return new Dimension(20, 0);
	}


	/**
	 * Returns the name of the L&F class that renders this component.
	 *
	 * @return the string "DoubleSliderUI"
	 * @see JComponent#getUIClassID
	 */
	public String getUIClassID()
	{
		return uiClassID;
	}


	/**
	 * Subclasses that wish to use a instance of a ChangeListener other than
	 * as the default JDoubleSlider listener can override this method to return an
	 * new instance of a custom ChangeListener.
	 * <p>
	 * The default listener relays the model's ChangeEvents to the
	 * JDoubleSlider's ChangeListeners, with the JDoubleSlider as the source.
	 *
	 * @see #fireStateChanged
	 */
	protected ChangeListener createChangeListener()
	{
		return new ModelListener();
	}


	/**
	 * Adds a ChangeListener to the slider.
	 */
	public void addChangeListener(ChangeListener l)
	{
		this.listenerList.add(ChangeListener.class, l);
	}


	/**
	 * Removes a ChangeListener from the slider.
	 *
	 */
	public void removeChangeListener(ChangeListener l)
	{
		this.listenerList.remove(ChangeListener.class, l);
	}


	/**
	 * Run each ChangeListener's stateChanged() method.
	 *
	 * @see #setModel
	 */
	protected void fireStateChanged()
	{
		Object[] listeners = this.listenerList.getListenerList();

		// listenerList stores class and listener in pairs, with the class at the even index.
		// Walking from the end notifies the most recently added listener first.
		for (int i = listeners.length - 2; i >= 0; i -= 2)
		{
			if (listeners[i] == ChangeListener.class)
			{
				// One event object is created on first use and reused for every notification. Its
				// source is this slider, not the model.
				if (this.changeEvent == null)
					this.changeEvent = new ChangeEvent(this);
				((ChangeListener)listeners[i + 1]).stateChanged(this.changeEvent);
			}
		}
	}


	/**
	 * Returns the slider's DoubleBoundedRangeModel.
	 */
	public DoubleBoundedRangeModel getModel()
	{
		return this.doubleSliderModel;
	}


	/**
	 * Sets the sliders data model to the new DoubleBoundedRangeModel.
	 */
	public void setModel(DoubleBoundedRangeModel newModel)
	{
		DoubleBoundedRangeModel oldModel = this.getModel();

		// Detach the relay from the old model so its later changes no longer reach this slider's
		// listeners.
		if (oldModel != null)
			oldModel.removeChangeListener(this.changeListener);

		this.doubleSliderModel = newModel;

		if (newModel != null)
		{
			newModel.addChangeListener(this.changeListener);

			if (this.accessibleContext != null)
				this.accessibleContext.firePropertyChange(
						AccessibleContext.ACCESSIBLE_VALUE_PROPERTY,
						(oldModel == null
								? null : new Integer(oldModel.getMinValue())),
								(newModel == null
										? null : new Integer(newModel.getMinValue())));
		}

		// Fired even when newModel is null.
		this.firePropertyChange("model", oldModel, this.doubleSliderModel);
	}


	/**
	 * Delegates the getMinValue() method call to the sliders data model.
	 */
	public int getMinValue()
	{
		return this.getModel().getMinValue();
	}


	/**
	 * Delegates the getMaxValue() method call to the sliders data model.
	 */
	public int getMaxValue()
	{
		return this.getModel().getMaxValue();
	}


	/**
	 * Delegates the setMinValue() method call to the sliders data model.
	 */
	public void setMinValue(int n)
	{
		DoubleBoundedRangeModel brm = this.getModel();
		int oldValue = brm.getMinValue();
		brm.setMinValue(n);

		// Accessibility events fire only once getAccessibleContext has created the context. The
		// new value is read back from the model after the call, not taken from n.
		if (this.accessibleContext != null)
			this.accessibleContext.firePropertyChange(
					AccessibleContext.ACCESSIBLE_VALUE_PROPERTY,
					new Integer(oldValue),
					new Integer(brm.getMinValue()));
	}


	/**
	 * Delegates the setMaxValue() method call to the sliders data model.
	 */
	public void setMaxValue(int n)
	{
		DoubleBoundedRangeModel brm = this.getModel();
		int oldValue = brm.getMaxValue();
		brm.setMaxValue(n);

		if (this.accessibleContext != null)
			this.accessibleContext.firePropertyChange(
					AccessibleContext.ACCESSIBLE_VALUE_PROPERTY,
					new Integer(oldValue),
					new Integer(brm.getMaxValue()));
	}


	/**
	 * Changes both the min and the max values of the model.
	 */
	public void setValues(int newMinValue, int newMaxValue)
	{
		this.getModel().setValues(newMinValue, newMaxValue);
	}


	/**
	 * Delegates the getMinimum() method call to the sliders data model.
	 */
	public int getMinimum()
	{
		return this.getModel().getMinimum();
	}


	/**
	 * Sets the slider data model minimum to "minimum" and fires a
	 * "minimum" PropertyChangeEvent.
	 */
	public void setMinimum(int minimum)
	{
		int oldMin = this.getModel().getMinimum();
		this.getModel().setMinimum(minimum);
		// The event carries the requested minimum, not what the model holds afterwards. A
		// SmartHashtable rebuilds its labels on this event.
		this.firePropertyChange("minimum", new Integer(oldMin), new Integer(minimum));
	}


	/**
	 * Delegates the getMaximum() method call to the sliders data model.
	 */
	public int getMaximum()
	{
		return this.getModel().getMaximum();
	}


	/**
	 * Sets the slider data model maximum to "maximum" and fires a
	 * "maximum" PropertyChangeEvent.
	 */
	public void setMaximum(int maximum)
	{
		int oldMax = this.getModel().getMaximum();
		this.getModel().setMaximum(maximum);
		// The event carries the requested maximum. A SmartHashtable rebuilds its labels on this
		// event.
		this.firePropertyChange("maximum", new Integer(oldMax), new Integer(maximum));
	}


	/**
	 * Delegates the getValueIsAdjusting() method call to the sliders data model.
	 *
	 * @see #setValueIsAdjusting
	 */
	public boolean getValueIsAdjusting()
	{
		return this.getModel().getValueIsAdjusting();
	}


	/**
	 * Delegates the setValueIsAdjusting() method call to the sliders data model.
	 *
	 * @see #getValueIsAdjusting
	 */
	public void setValueIsAdjusting(boolean b)
	{
		DoubleBoundedRangeModel brm = this.getModel();
		boolean oldValue = brm.getValueIsAdjusting();
		brm.setValueIsAdjusting(b);

		// BUSY is announced only when the adjusting flag actually changes.
		if ((oldValue != b) && (this.accessibleContext != null))
			this.accessibleContext.firePropertyChange(
					AccessibleContext.ACCESSIBLE_STATE_PROPERTY,
					(oldValue ? AccessibleState.BUSY : null),
					(b ? AccessibleState.BUSY : null));
	}


	/**
	 * Delegates the getExtent() method call to the sliders data model.
	 */
	public int getExtent()
	{
		return this.getModel().getExtent();
	}


	/**
	 * Delegates the setExtent() method call to the sliders data model.
	 */
	public void setExtent(int extent)
	{
		this.getModel().setExtent(extent);
	}


	/**
	 * Get the slider's orientation.
	 *
	 * @return HORIZONTAL or VERTICAL.
	 * @see #setOrientation
	 */
	public int getOrientation()
	{
		return this.orientation;
	}


	/**
	 * Set the slider's orientation to either VERTICAL or HORIZONTAL.
	 *
	 * @see #checkOrientation
	 */
	public void setOrientation(int orientation)
	{
		// Validation happens before any field changes, so an illegal value leaves the slider
		// untouched.
		this.checkOrientation(orientation);
		int oldValue = this.orientation;
		this.orientation = orientation;
		this.firePropertyChange("orientation", oldValue, orientation);

		if ((oldValue != orientation) && (this.accessibleContext != null))
			this.accessibleContext.firePropertyChange(
					AccessibleContext.ACCESSIBLE_STATE_PROPERTY,
					(oldValue == VERTICAL
							? AccessibleState.VERTICAL : AccessibleState.HORIZONTAL),
							(orientation == VERTICAL
									? AccessibleState.VERTICAL : AccessibleState.HORIZONTAL));

		// The minimum size depends on the orientation, so the layout must be redone.
		if (orientation != oldValue)
			this.revalidate();
	}


	/**
	 * Return the Dictionary object that is used to lookup JLabels for
	 * specific values within the range of the slider.
	 *
	 * @see #setLabelTable
	 */
	public Dictionary getLabelTable()
	{
		return this.labelTable;
	}


	/**
	 * Setup a Dictionary that maybe used to label major values in a JDoubleSlider.
	 * The keys are Integer objects and they map to the Components used as labels.
	 *
	 * @see #createStandardLabels
	 * @see #getMinimum
	 * @see #getMaximum
	 */
	public void setLabelTable(Dictionary labels)
	{
		Dictionary oldTable = this.labelTable;
		this.labelTable = labels;
		this.updateLabelUIs();
		this.firePropertyChange("labelTable", oldTable, this.labelTable);

		// Revalidate and repaint only when a different table object is installed.
		if (labels != oldTable)
		{
			this.revalidate();
			this.repaint();
		}
	}


	/**
	 * Updates the UI of every JComponent label in the label table and
	 * resizes it to its preferred size.
	 */
	protected void updateLabelUIs()
	{
		if (this.getLabelTable() == null)
			return;

		Enumeration keys = this.getLabelTable().keys();

		while (keys.hasMoreElements())
		{
			// Entries that are not JComponents are left alone.
			Object nextObject = this.getLabelTable().get(keys.nextElement());

			if (nextObject instanceof JComponent)
			{
				JComponent label = (JComponent)nextObject;
				label.updateUI();
				// Each label is resized to its preferred size after the UI update, since the new
				// UI can change that size.
				label.setSize(label.getPreferredSize());
			}
		}
	}


	/**
	 * Creates numeric labels for every integer multiple of increment,
	 * starting at the slider's minimum.
	 *
	 * @exception IllegalArgumentException if increment is 0 or negative
	 * @see #createStandardLabels(int, int)
	 */
	public Hashtable createStandardLabels(int increment)
	{
		return this.createStandardLabels(increment, this.getMinimum());
	}


	/**
	 * Create labels using Integer values and the default JLabel renderer.
	 * Labels are created for every step of increment, starting at start.
	 * The returned table listens for changes of the slider's minimum and
	 * maximum and rebuilds its labels then.
	 *
	 * @exception IllegalArgumentException if start is outside the slider's
	 *            range or increment is 0 or negative
	 * @see #setMajorTickSpacing
	 */
	public Hashtable createStandardLabels(int increment, int start)
	{
		// start must lie within the current range. increment must be positive; with 0, the loop in
		// createLabels would never end.
		if ((start > this.getMaximum()) || (start < this.getMinimum()))
			throw new IllegalArgumentException("Slider label start point out of range.");

		else if (increment <= 0)
			throw new IllegalArgumentException("Label incremement must be > 0");

		SmartHashtable table = new SmartHashtable(this, increment, start);

		// If the current label table is a PropertyChangeListener then remove it from the listener
		// list.  Since we're replacing the LabelTable it's no longer needed in the list

		if ((this.getLabelTable() != null) && (this.getLabelTable() 
				instanceof PropertyChangeListener))
			this.removePropertyChangeListener((PropertyChangeListener)this.getLabelTable());

		// The table listens for "minimum" and "maximum" events so it can rebuild. It is returned,
		// not installed; the caller passes it to setLabelTable.
		this.addPropertyChangeListener(table);

		return table;
	}


	public boolean getInverted()
	{
		return this.isInverted;
	}


	public void setInverted(boolean b)
	{
		boolean oldValue = this.isInverted;
		this.isInverted = b;
		this.firePropertyChange( "inverted", oldValue, this.isInverted);

		if (b != oldValue)
			this.repaint();
	}


	/**
	 * Return the major tick spacing.
	 *
	 * @see #setMajorTickSpacing
	 */
	public int getMajorTickSpacing()
	{
		return this.majorTickSpacing;
	}


	/**
	 * Sets the major tick spacing. If there is no label table, the spacing is
	 * positive and labels are painted, standard labels are created.
	 *
	 * @see #getMajorTickSpacing
	 */
	public void setMajorTickSpacing(int n)
	{
		int oldValue = this.majorTickSpacing;
		this.majorTickSpacing = n;

		// Without a label table, create standard labels for the new spacing

		if ((this.labelTable == null) && (this.getMajorTickSpacing() > 0) && this.getPaintLabels())
			this.setLabelTable(this.createStandardLabels(this.getMajorTickSpacing()));

		this.firePropertyChange("majorTickSpacing", oldValue, this.majorTickSpacing);

		// If this change would result in a repainted slider then schedule a repaint

		if ((this.majorTickSpacing != oldValue) && this.getPaintTicks())
			this.repaint();
	}


	/**
	 * Get the minor tick spacing.
	 *
	 * @see #setMinorTickSpacing
	 */
	public int getMinorTickSpacing()
	{
		return this.minorTickSpacing;
	}


	/**
	 * Sets the minor tick spacing and fires a property change event.
	 *
	 * @see #getMinorTickSpacing
	 */
	public void setMinorTickSpacing(int n)
	{
		int oldValue = this.minorTickSpacing;
		this.minorTickSpacing = n;

		this.firePropertyChange("minorTickSpacing", oldValue, this.minorTickSpacing);

		if ((this.minorTickSpacing != oldValue) && this.getPaintTicks())
			this.repaint();
	}


	/**
	 * Return true if the sliders knob should be forced to snap to the 
	 * nearest tick mark, otherwise return false.
	 *
	 * @see #setSnapToTicks
	 */
	public boolean getSnapToTicks()
	{
		return this.snapToTicks;
	}


	/**
	 * Return true if the handles should snap to values.
	 */
	boolean getSnapToValue()
	{
		return this.snapToValue;
	}


	/**
	 * Sets whether the sliders knob should snap to the nearest tick mark.
	 *
	 * @see #setMinorTickSpacing
	 * @see #setMajorTickSpacing
	 * @see #setPaintTicks
	 */
	public void setSnapToTicks(boolean b)
	{
		boolean oldValue = this.snapToTicks;
		this.snapToTicks = b;
		this.firePropertyChange("snapToTicks", oldValue, this.snapToTicks);
	}


	void setSnapToValue(boolean b)
	{
		boolean oldValue = this.snapToValue;
		this.snapToValue = b;
		this.firePropertyChange("snapToValue", oldValue, this.snapToValue);
	}


	public boolean getPaintTicks()
	{
		return this.paintTicks;
	}


	/**
	 * Determines whether tick marks are painted on the slider.
	 * The default is false.
	 *
	 * @see #setMajorTickSpacing
	 * @see #setMinorTickSpacing
	 * @see #setPaintLabels
	 * @see #setSnapToTicks
	 */
	public void setPaintTicks(boolean b)
	{
		boolean oldValue = this.paintTicks;
		this.paintTicks = b;
		this.firePropertyChange( "paintTicks", oldValue, this.paintTicks);

		// The slider must be revalidated and repainted to show the ticks.
		if (this.paintTicks != oldValue)
		{
			this.revalidate();
			this.repaint();
		}
	}


	public boolean getPaintTrack()
	{
		return this.paintTrack;
	}


	/**
	 * Determines whether the track is painted on the slider.
	 * The default is true.
	 *
	 * @see #getPaintTrack
	 */
	public void setPaintTrack(boolean b)
	{
		boolean oldValue = this.paintTrack;
		this.paintTrack = b;
		this.firePropertyChange( "paintTrack", oldValue, this.paintTrack);

		// The slider must be repainted to show the track.
		if (this.paintTrack != oldValue)
			this.repaint();
	}


	public boolean getPaintLabels()
	{
		return this.paintLabels;
	}


	/**
	 * Determines whether labels are painted on the slider.
	 *
	 * @see #setMajorTickSpacing
	 * @see #setMinorTickSpacing
	 * @see #setPaintTicks
	 * @see #setSnapToTicks
	 */
	public void setPaintLabels(boolean b)
	{
		boolean oldValue = this.paintLabels;
		this.paintLabels = b;

		// Without a label table, create standard labels for the major tick spacing

		if ((this.labelTable == null) && (this.getMajorTickSpacing() > 0))
			this.setLabelTable(this.createStandardLabels(this.getMajorTickSpacing()));

		this.firePropertyChange( "paintLabels", oldValue, this.paintLabels);

		// The slider must be revalidated and repainted to show the labels.
		if (this.paintLabels != oldValue)
		{
			this.revalidate();
			this.repaint();
		}
	}


	private void writeObject(ObjectOutputStream s) throws IOException
	{
		s.defaultWriteObject();

		if ((this.ui != null) && this.getUIClassID().equals(uiClassID))
			this.ui.installUI(this);
	}


	/**
	 * Returns a string representation of this JDoubleSlider. This method 
	 * is intended to be used only for debugging purposes, and the 
	 * content and format of the returned string may vary between
	 * implementations. The returned string may be empty but may not be 
	 * <code>null</code>.
	 * 
	 * @return  a string representation of this JDoubleSlider.
	 */
	protected String paramString()
	{
		String paintTicksString = (this.paintTicks ? "true" : "false");
		String paintTrackString = (this.paintTrack ? "true" : "false");
		String paintLabelsString = (this.paintLabels ? "true" : "false");
		String isInvertedString = (this.isInverted ? "true" : "false");
		String snapToTicksString = (this.snapToTicks ? "true" : "false");
		String snapToValueString = (this.snapToValue ? "true" : "false");
		String orientationString = (this.orientation == HORIZONTAL ? "HORIZONTAL" : "VERTICAL");

		return super.paramString() +
				",isInverted=" + isInvertedString +
				",majorTickSpacing=" + this.majorTickSpacing +
				",minorTickSpacing=" + this.minorTickSpacing +
				",orientation=" + orientationString +
				",paintLabels=" + paintLabelsString +
				",paintTicks=" + paintTicksString +
				",paintTrack=" + paintTrackString +
				",snapToTicks=" + snapToTicksString +
				",snapToValue=" + snapToValueString;
	}


	/*
	 * Relays the model's ChangeEvents via fireStateChanged.
	 */
	private class ModelListener implements ChangeListener, Serializable
	{
		public void stateChanged(ChangeEvent e)
		{
			// Relays the event with the slider, not the model, as source.
			fireStateChanged();
		}
	}


	// ///////////////
	// Accessibility support
	// ///////////////


	/**
	 * Returns the <code>AccessibleContext</code> associated with this
	 * <code>JDoubleSlider</code>. For doubleSliders, the
	 * <code>AccessibleContext</code> takes the form of an
	 * <code>AccessibleJDoubleSlider</code>.
	 * A new <code>AccessibleJDoubleSlider</code> instance is
	 * created if necessary.
	 *
	 * @return an AccessibleJDoubleSlider that serves as the 
	 *         AccessibleContext of this JDoubleSlider
	 */
	public AccessibleContext getAccessibleContext()
	{
		// Created lazily on first request. Until then the setters fire no accessibility events.
		if (this.accessibleContext == null)
			this.accessibleContext = new AccessibleJDoubleSlider();

		return this.accessibleContext;
	}


	/**
	 * This class implements accessibility support for the
	 * <code>JDoubleSlider</code> class. It provides an implementation of the
	 * Java Accessibility API appropriate to slider user-interface elements.
	 */
	protected class AccessibleJDoubleSlider extends
	AccessibleJComponent
	implements AccessibleValue
	{

		/**
		 * Get the state set of this object.
		 *
		 * @return an instance of AccessibleState containing the current state
		 * of the object
		 * @see AccessibleState
		 */
		public AccessibleStateSet getAccessibleStateSet()
		{
			AccessibleStateSet states = super.getAccessibleStateSet();

			// Reported as BUSY while the model is adjusting.
			if (getValueIsAdjusting())
				states.add(AccessibleState.BUSY);

			if (getOrientation() == VERTICAL)
				states.add(AccessibleState.VERTICAL);
			else
				states.add(AccessibleState.HORIZONTAL);

			return states;
		}


		/**
		 * Get the role of this object.
		 *
		 * @return an instance of AccessibleRole describing the role of the
		 * object
		 * @see AccessibleRole
		 */
		public AccessibleRole getAccessibleRole()
		{
			return AccessibleRole.SLIDER;
		}


		/**
		 * Get the AccessibleValue associated with this object.  In the
		 * implementation of the Java Accessibility API for this class,
		 * return this object, which is responsible for implementing the
		 * AccessibleValue interface on behalf of itself.
		 *
		 * @return this object
		 */
		public AccessibleValue getAccessibleValue()
		{
			return this;
		}


		/**
		 * Get the min value of the slider as a Number.
		 *
		 * @return An Integer of the slider's min value
		 * @see AccessibleValue#getCurrentAccessibleValue
		 */
		public Number getCurrentAccessibleValue()
		{
			// Only the min value is exposed as the current accessible value.
			return new Integer(getMinValue());
		}


		/**
		 * Set the min value of the slider as a Number.
		 *
		 * @return True if the value was set; else False
		 * @see AccessibleValue#setCurrentAccessibleValue
		 */
		public boolean setCurrentAccessibleValue(Number n)
		{
			// Only Integer is accepted. Any other Number returns false and leaves the slider
			// unchanged.
			if (n instanceof Integer)
			{
				setMinValue(n.intValue());
				return true;
			}
			else
			{
				return false;
			}
		}


		/**
		 * Get the minimum value of this object as a Number.
		 *
		 * @return An Integer value of the minimum
		 * @see AccessibleValue#getMinimumAccessibleValue
		 */
		public Number getMinimumAccessibleValue()
		{
			return new Integer(getMinimum());
		}


		/**
		 * Get the maximum value of this object as a Number.
		 *
		 * @return An Integer value of the maximum
		 * @see AccessibleValue#getMaximumAccessibleValue
		 */
		public Number getMaximumAccessibleValue()
		{
			return new Integer(getMaximum());
		}

	} // inner class AccessibleJDoubleSlider

	private static class SmartHashtable extends Hashtable implements PropertyChangeListener
	{
		public SmartHashtable(JDoubleSlider slider, int increment, int start)
		{
			this.slider = slider;
			this.increment = increment;
			this.start = start;
			// Records whether the labels began at the current minimum; propertyChange uses this to
			// decide whether the start follows later changes of the minimum.
			this.startAtMin = (start == slider.getMinimum());

			// Go ahead and build a set of labels for the current min/max values
			this.createLabels();
		}


		public void propertyChange(PropertyChangeEvent e)
		{
			// If the slider minimum was changed and we were created off minimum
			// then update our starting value.

			if (e.getPropertyName().equals("minimum") && this.startAtMin)
				this.start = this.slider.getMinimum();

			// If the slider minimum or maximum chages then we want to rebuild the labels
			// so we clean up any labels for values no longer in the slider range

			if (e.getPropertyName().equals("minimum") || e.getPropertyName().equals("maximum"))
			{
				// Save off any Labels that have been added to this table
				Enumeration keys = this.slider.getLabelTable().keys();
				Object key = null;
				Hashtable customLabels = new Hashtable();

				while (keys.hasMoreElements())
				{
					key = keys.nextElement();
					Object value = this.slider.getLabelTable().get(key);

					// Generated labels are LabelUIResource instances. Anything else was put in by
					// a caller and is preserved.
					if (!(value instanceof LabelUIResource))
						customLabels.put(key, value);
				}

				// Rebuild the label table within the min/max range
				this.clear();
				this.createLabels();

				// Migrate any custom labels back onto the new label table
				keys = customLabels.keys();

				while (keys.hasMoreElements())
				{
					key = keys.nextElement();
					// Custom labels are put back after the rebuild. They override a generated
					// label with the same key and are kept even when their key now lies outside
					// the range.
					this.put(key, customLabels.get(key));
				}

				// Tell the slider about our newly created table
				((JDoubleSlider)e.getSource()).setLabelTable(this);
			}
		}


		void createLabels()
		{
			// Labels go at start, start + increment and so on, up to and including the maximum.
			// With a range of 0 to 100 and increment 25, that gives 0, 25, 50, 75 and 100.
			for (int labelIndex = this.start; labelIndex <= this.slider.getMaximum(); labelIndex += this.increment)
				this.put(new Integer(labelIndex), new LabelUIResource(this, String.valueOf(labelIndex), JLabel.CENTER));
		}


		static class LabelUIResource extends JLabel implements UIResource
		{
			public LabelUIResource(SmartHashtable table, String text, int alignment)
			{
				super(text, alignment);
				this.table = table;
			}


			private final SmartHashtable table;
		}	


		private final JDoubleSlider slider;
		int increment;
		int start;
		boolean startAtMin;
	} // End SmartHashtable


	private static class DoubleSliderMouseListener extends MouseAdapter
	{
		public void mouseEntered(MouseEvent e)
		{
		}


		public void mouseExited(MouseEvent e)
		{
		}


		public void mouseReleased(MouseEvent e)
		{
			// Ends any drag. A later drag event with all three flags false changes no value and
			// only repaints.
			this.slider.moveMinHandle = false;
			this.slider.moveMaxHandle = false;
			this.slider.moveSlider = false;
		}


		public void mousePressed(MouseEvent e)
		{

			int width = this.slider.getWidth();
			int min = this.slider.doubleSliderModel.getMinimum();
			int max = this.slider.doubleSliderModel.getMaximum();
			int minValue = this.slider.doubleSliderModel.getMinValue();
			int maxValue = this.slider.doubleSliderModel.getMaxValue();

			// These positions map across the full component width. With width 200 and a range of 0
			// to 100, a min value of 25 gives 50. The band drag in mouseDragged works in this same
			// mapping.
			int mappedMinX = (int)((float)(minValue - min)/(max - min) * width);
			int mappedMaxX = (int)((float)(maxValue - min)/(max - min) * width);

			int mx = e.getX();
			int my = e.getY();

			// Only one thing can be done at a given time (Resize min, Resize max, move both)
			if ( this.slider.minSliderLocation.contains(mx, my) )
			{
				this.slider.moveMinHandle = true;
				// Distance between the press point and the handle's mapped position.
				this.slider.xOffset = mx - mappedMinX;
			}
			else
			{
				if ( this.slider.maxSliderLocation.contains(mx, my) )
				{
					this.slider.moveMaxHandle = true;
					this.slider.xOffset = mx - mappedMaxX;
				}
				else
				{
					if ( this.slider.centerSliderLocation.contains(mx, my) )
					{
						this.slider.moveSlider = true;
						this.slider.startx = mx;
						this.slider.startmin = mappedMinX;
						this.slider.startmax = mappedMaxX;
					}
				}
			}
		}


		DoubleSliderMouseListener(JDoubleSlider slider)
		{
			this.slider = slider;
		}


		private final JDoubleSlider slider;
	} // End of Private Class slider


	private static class DoubleSliderMouseMotionListener extends MouseMotionAdapter
	{
		public void mouseMoved(MouseEvent e)
		{
		}


		public void mouseDragged(MouseEvent e)
		{

			int width = this.slider.getWidth();
			int min = this.slider.doubleSliderModel.getMinimum();
			int max = this.slider.doubleSliderModel.getMaximum();

			// Map the mouse position onto the track as in the paint algorithm
			float trackLeft = 6.5f + this.slider.getInsets().left;
			// With width 200 and a 2 pixel border, the track runs from 8.5 to 190.5. A drag at x
			// 100 maps to (91.5 / 182) * 100 = 50.
			float trackRight = width - 5.5f - 2.0f;
			trackRight -= this.slider.getInsets().right;

			int mx = e.getX();
			int newValue;

			if (this.slider.moveMinHandle)
			{
				// The cast truncates toward zero, and the result is clamped to the slider's
				// minimum and maximum. Dragging past either end pins the handle there.
				newValue = Math.min(max,
						Math.max(min, (int)((mx - trackLeft)/(trackRight-trackLeft)
						* (max - min)) + min));
				this.slider.setMinValue(newValue);
			}
			else
				if (this.slider.moveMaxHandle)
				{
					newValue = Math.min(max,
							Math.max(min, (int)((mx - trackLeft)/(trackRight-trackLeft)
							* (max - min)) + min));
					this.slider.setMaxValue(newValue);
				}
				else
					if (this.slider.moveSlider)
					{
						int smin = this.slider.startmin;
						int smax = this.slider.startmax;
						// The shift is measured from the press position, not from the last drag
						// event. Each event recomputes it from the starting pixels, so rounding
						// does not accumulate.
						int diff = mx - this.slider.startx;

						// Clamp the shift so the band stays within 0 to width and keeps its pixel
						// length. Take width 200, a band from 50 to 150 and a drag of +80: the
						// right end would reach 230, so the shift is cut to 50 and the band
						// becomes 100 to 200.
						if (smin + diff < 0)
							diff = -smin;

						if (smax + diff > width)
							diff = width - smax;

						smin += diff;
						smax += diff;

						// Pixels back to values with the full-width mapping: 100 and 200 of width
						// 200 over a range of 0 to 100 give 50 and 100. The int cast truncates, so
						// a value can come out one below the exact result.
						int minValue = (int)((smin/(float)width)*(max-min)+min);

						int maxValue = (int)((smax/(float)width)*(max-min)+min);

						// Both values go to the model in a single call, so the pair moves
						// together.
						this.slider.setValues(minValue, maxValue);
					}

			// Repaints on every drag event, whether or not a value changed.
			this.slider.repaint();
		}
	

		DoubleSliderMouseMotionListener(JDoubleSlider slider)
		{
			this.slider = slider;
		}


		private final JDoubleSlider slider;
	}
	
}
