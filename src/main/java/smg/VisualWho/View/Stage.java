package smg.VisualWho.View;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.font.FontRenderContext;
import java.awt.geom.Ellipse2D;
import java.awt.geom.RectangularShape;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import medialab.LaserRangefinder.LaserEvent;
import medialab.LaserRangefinder.LaserListener;
import medialab.LaserRangefinder.LaserMotionListener;

import smg.VisualWho.Model.Group;
import smg.VisualWho.Model.Member;
import smg.VisualWho.Model.VisualWhoDataModel;

/**
 * Panel on which groups are placed as Anchors and members are drawn.
 * Anchors can be handled with the mouse, drag and drop, or a laser pointer.
 */
public class Stage extends JPanel implements DropTargetListener, Observer, LaserListener, LaserMotionListener {
	// framerate calculation
	private long[] previousTimes;
	private boolean previousFilled;
	private int previousIndex;
	private double frameRate;
	private boolean showFramerate = false;
	private NumberFormat format = NumberFormat.getInstance();
	private GroupColorPanel groupColorPanel = null;
	public VisualWhoDataModel vwd;
	/** 
	 * Hashtable of all Anchors which are currently on the stage. Uses group names as keys and Anchor objects as values. 
	 * */
	Hashtable anchors = new Hashtable(10);
	
	/** currently selected Anchor, for moving existing Anchors around. uses drag offset values for smooth dragging. */
	Anchor[] selectedAnchor = new Anchor[2];
	/** indicates whether the selected anchors are going to be removed from the stage when they're dropped on the laser menu */
	private boolean[] removingSelectedAnchor = new boolean[2];
	float xOffset[] = new float[2];
	float yOffset[] = new float[2];
	/** the maximum number of anchors which may be added to the stage */
	final int maxAnchors = 10;
	private AnimationTimer animationTimer;
	private Thread paintThread = null;
	private RenderingHints hints;
	private RenderingHints memberHints;

	// graphics display variables
	private Font anchorFont = new Font ("Helvetica", Font.BOLD, 28);
	private Font selectedAnchorFont = new Font ("Helvetica", Font.BOLD, 30);
	private Font memberFont = new Font ("Helvetica", 0, 18);
	private Font foundMemberFont = new Font ("Helvetica", Font.BOLD, 30);
	private Font framerateFont = new Font ("Helvetica", 0, 10);
	private Font blankFont = new Font ("Helvetica", Font.BOLD, 50);
	private Color anchorColor = Color.getHSBColor(0.0F,0.80F,0.80F);
	private Color selectedAnchorColor = Color.getHSBColor(0.0F,0.50F,0.80F);
	private Color selectedAnchor2Color = Color.getHSBColor(0.5F,0.50F,0.80F);
	private Color removingSelectedAnchorColor = Color.getHSBColor(0.0F,0.50F,0.40F);
	private Color removingSelectedAnchor2Color = Color.getHSBColor(0.5F,0.50F,0.40F);
	private Color visualWhoLogoColor = Color.getHSBColor(0.4F,0.2F,0.8F);
	private double minCutoff = 0.0;
	private double minCutoffPercent = 0.0;
	private double maxCutoff = 1.0;
	private double maxCutoffPercent = 100.0;
	private double maxSpringConstant = 0.0;
	private double inverseMaxSpringConstant;
	private double findTime = 0.0;
	private boolean growingFind = false;
	/** a member which has been found in a search, and is bunny-hopping active */
	Member foundMember = null;
	private boolean laserMenu = false;

	/**
	 * Returns false for a zero-sized area and recreates mImage whenever the size changes.
	 */
	protected boolean checkImage(Dimension size) {
		if (size.width == 0 || size.height == 0) {
			return false;
			} else if (mImage == null ||
				   mImage.getWidth(null) != size.width ||
				   mImage.getHeight(null) != size.height) {
				mImage = createImage(size.width, size.height);
			}
		return true;
		} 

	/** Creates new form Stage */
	public Stage() {
		initComponents ();
		
		// initialise rendering hints
		hints = new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		hints.put(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_SPEED);
		hints.put(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_SPEED);
		hints.put(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
		hints.put(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		hints.put(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_SPEED);
		
		// set faster rendering hints for individual members which are drawn often
		memberHints = new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		memberHints.put(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_SPEED);
		memberHints.put(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_SPEED);
		memberHints.put(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
		memberHints.put(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
		memberHints.put(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_SPEED);
		
		// set up framerate calculation
		previousTimes = new long[10];
		// Slot 0 is seeded with the start time so the first measured frame has a previous time.
		previousTimes[0] = System.currentTimeMillis();
		previousIndex = 1;
		previousFilled = false;
		
		// The frame rate is always shown with one decimal place.
		format.setMaximumFractionDigits(1);
		format.setMinimumFractionDigits(1);
		
		addMouseListener(new StageMouseAdapter(this));
		addMouseMotionListener(new StageMouseMotionAdapter(this));
		
		// set up drag and drop
		dropTarget = new DropTarget (this, this);
		startPaintTimer();
		}
	
	/** Link this class with the associated visualWho data model */
	public void setVisualWhoDataModel(VisualWhoDataModel _vwd) {
		vwd = _vwd;
		vwd.addMemberObserver(this);
		updateAnchors();
		}
	
	/** 
	 * Associates a GroupColorPanel with this Stage. Its group colours are shown as a key 
	 * along the bottom of the stage when the laser menu is on.
	 */
	public void setGroupColorPanel(GroupColorPanel gcp) {
		groupColorPanel = gcp;
		}
	
	/** Start the refresh thread, aiming at 30fps and adapting the delay to the drawing time. */
	public void startPaintTimer() {
		animationTimer = new AnimationTimer(30, true);
		paintThread = new Thread(animationTimer);
		// Priority 2 is below normal, keeping input and event handling ahead of the repaint
		// requests.
		paintThread.setPriority(2);
		animationTimer.myThread = paintThread;
		paintThread.start();
		}
	
	/** 
	 * Shuts down the animation and paint timing thread. */
	public void stopPaintTimer() {
		// The loop checks this flag once per frame, so the thread stops after its current sleep.
		animationTimer.running = false;
		}
	
	/** 
	 * Shows the VisualWho AboutBox. 
	 * @param visualWhoFrame reference to the parent frame
	 */
	public void showAboutBox(JFrame visualWhoFrame) {
		aboutBox = new AboutBox(this, visualWhoFrame);
		}
	
	/** turns on cursor drawing if using the laser */
	public void setLaserCursor(boolean b) {
		drawCursor = b;
		}
	
	/**
	 * Sets up the laser menu system, which shows a list of group names along the left edge of the 
	 * stage, from which each group can be dragged onto the stage with the laser pointer.
	 * When the laser menu is turned on it attempts to load the group names from a file called 
	 * "groupnames.whn" in the current working directory.
	 */
	public void setLaserMenu(boolean on) {
		if (on) {
			// These placeholder names stay in use if the file cannot be read; read errors are only
			// printed.
			groupNames = new String[]{"one", "two", "three", "four", "five", "six", "seven", "eight", "nine", "ten"};
			selectedGroupIndex = -1;
			try {
				BufferedReader textReader = new BufferedReader(new FileReader(System.getProperty("user.dir")+System.getProperty("file.separator")+"groupnames.whn"));
				Vector vGroupNames = new Vector(10);
				while (textReader.ready()) {
					String newString = textReader.readLine();
					if (newString != null) vGroupNames.addElement(newString);
					}
				textReader.close();
				groupNames = (String[]) vGroupNames.toArray(new String[0]);
				// Every name has an on-screen flag; the flags set so far are kept.
				if (onscreen.length < groupNames.length) onscreen = Arrays.copyOf(onscreen, groupNames.length);
				
				// find the widest group name and size the laser menu to fit it
				String longestString = null;
				float longestWidth = 0;
				// Measuring needs the panel's Graphics, so the panel should be displayable when
				// the menu is turned on.
				Graphics2D g = (Graphics2D) getGraphics();
				g.setFont(groupNameFont);
				FontRenderContext frc = g.getFontRenderContext();
				for (int i = 0; i < groupNames.length; i++) {
					RectangularShape bounds = g.getFont().getStringBounds(groupNames[i], frc);
					if ((float) bounds.getWidth() > longestWidth) {
						longestWidth = (float) bounds.getWidth();
						}
					}
				// 10 pixels of padding around names drawn at x = 5.
				laserMenuWidth = (int) longestWidth+10;
			} catch (FileNotFoundException e) {
				System.out.println(e);
				} catch (IOException e) {
					System.out.println(e);
					}
			}
		laserMenu = on;
		}
	
	/** Add a new Anchor to the stage, inserting it into the anchors HashTable and notifying the VisualWhoDataModel of the new anchor */
	private void addGroupToStage(Group group, float x, float y) {
		// At most maxAnchors anchors, one per group name; a duplicate name is refused with the
		// same message as a full stage.
		if (anchors.size() < maxAnchors && !anchors.containsKey(group.getName())) {
			Anchor newAnchor = new Anchor(group, x, y);
			vwd.addAnchor(newAnchor);
			anchors.put(group.getName(), newAnchor);
		} else {
			System.out.println("too many anchors, can't add another: "+group.getName());
			}
		}
	
	/** Update the Anchors from the anchors HashTable with anchors based on the updated Groups from the VisualWhoDataModel */
	private void updateAnchors() {
		// Anchors are rebuilt from the current groups at their old positions; anchors whose group
		// no longer exists are dropped.
		Hashtable newAnchors = new Hashtable(maxAnchors);
		for (Anchor anchor : (Collection<Anchor>) anchors.values()) {
			if (vwd.groupExists(anchor.name)) {
				Group group = vwd.getGroup(anchor.name);
				Anchor newAnchor = new Anchor(group, anchor.x, anchor.y);
				vwd.addAnchor(newAnchor);
				newAnchors.put(group.getName(), newAnchor);
				}
			}
		anchors = newAnchors;
		}
	
	/** Empties the anchors table */
	public void clearAnchors() {
		anchors = new Hashtable(maxAnchors);
		}
	
	/**
	 * Remove an Anchor from the stage, removing it from the anchors HashTable and 
	 * notifying the VisualWhoDataModel of the change.
	 * This calls the VisualWhoDataModel.removeAnchor() method, which handles the removed Anchor.
	 * @param anchor The Anchor to be removed
	 */
	private void removeAnchorFromStage(Anchor anchor) {
		vwd.removeAnchor(anchor.group);
		anchors.remove(anchor.name);
		if (laserMenu) {
			for (int i = 0; i < groupNames.length; i++) {
				if (groupNames[i].equals(anchor.name)) {
					// Marking the group as off stage makes its name reappear in the laser menu.
					onscreen[i] = false;
					break;
					}
				}
			}
		}
	
	/** used when an Anchor is dragged around the stage */
	private void moveGroupOnStage(Group group, float x, float y) {
		synchronized(vwd) {
		vwd.moveAnchor(group, x, y);
			}
		}
	
	/**
	 * Locates an Anchor on the stage which surrounds a given point.
	 * This can be used to find out if a mouse cursor is over an Anchor.
	 * Uses an iterator.
	 */
	public Anchor getAnchorAtPoint(float x, float y) {
		return getAnchorAtPoint(x, y, 0, 0);
		}
	
	public Anchor getAnchorAtPoint(float x, float y, float xTolerance, float yTolerance) {
		Anchor anchor;
		Iterator anchorIter = anchors.values().iterator();
		while (anchorIter.hasNext()) {
			anchor = (Anchor) anchorIter.next();
			// The hit box is centred on the anchor, with half the cached text size plus the
			// tolerance on each side. An anchor whose stringBounds is null has not been measured
			// since it was last reset and cannot be hit until the next paint.
			if (anchor.stringBounds != null && Math.abs(x - anchor.x) < anchor.width*0.5 + xTolerance) {
				if (anchor.stringBounds != null && Math.abs(y - anchor.y) < anchor.height*0.5 + yTolerance) {
					return anchor;
					}
				}
			}
		return null;
		}
	
	/** 
	 * Get the minimum cutoff for total spring constants of members which will be displayed on the stage.
	 */
	public double getMinCutoff() {
		return minCutoff;
		}
	
	/** 
	 * Get the maximum cutoff for total spring constants of members which will be displayed on the stage. 
	 */
	public double getMaxCutoff() {
		return maxCutoff;
		}
	
	/** 
	 * Set the minimum cutoff, as a fraction of the maximum spring constant. 
	 */
	public void setMinCutoff(double cutoff) {
		minCutoffPercent = cutoff;
		// e.g. a fraction of 0.2 with a maximum spring constant of 50 gives a cutoff of 10.
		minCutoff = minCutoffPercent*maxSpringConstant;
		}
	
	/** 
	 * Set the maximum cutoff, as a fraction of the maximum spring constant.
	 */
	public void setMaxCutoff(double cutoff) {
		maxCutoffPercent = cutoff;
		maxCutoff = maxCutoffPercent*maxSpringConstant;
		}
	
	/** 
	 * Starts or stops the growing highlight of found Members. */
	public void setFinding(boolean find) {
		findTime = currentTime;
		growingFind = find;
		}
	
	/** 
	 * Returns the list of readable group names shown in the laser menu.
	 */
	public String[] getGroupNames() {
		return groupNames;
		}
	
	/** 
	 * Get an array of boolean values, indicating whether each of the groups is on 
	 * the stage, or not.
	 */
	public boolean[] getOnscreenGroups() {
		return onscreen;
		}
	
	public int getSelectedGroupIndex() {
		int index = -1;
		if (selectedAnchor[0] != null) {
			for (int i = 0; i < groupNames.length; i++) {
				// With no break the last matching name wins.
				if (groupNames[i].equals(selectedAnchor[0].name)) {
					index = i;
					}
				}
			}
		return index;
		}
	
	double growTimeDiff;
	double currentTime = 0.0;
	
	/**
	 * Sets the group names shown in the laser menu, and marks all of them as not on the stage.
	 */
	public void setGroupNames(String[] names) {
		groupNames = names;
		// onscreen is resized to match the names, all false, keeping the ten flags that the music
		// packets and the laser menu read.
		onscreen = new boolean[Math.max(groupNames.length, 10)];
		for (int i = 0; i < onscreen.length; i++) onscreen[i] = false;
		}
	
	public void update(Observable o, Object arg) {
		// Only notifications from MemberList are handled; the class is matched by its full name.
		if (o.getClass().getName().equals("smg.VisualWho.Model.MemberList")) {
			maxSpringConstant = vwd.getMaxSpringConstant();
			// An inverse of 0 when the maximum is 0 avoids division by zero and draws members
			// dark.
			if (maxSpringConstant > 0) inverseMaxSpringConstant = 1.0 / maxSpringConstant;
			else inverseMaxSpringConstant = 0.0;
			// Cutoffs are stored as fractions and rescaled whenever the maximum spring constant
			// changes.
			maxCutoff = maxCutoffPercent*maxSpringConstant;
			minCutoff = minCutoffPercent*maxSpringConstant;
			}
		}

	/** Get the index of the group at a Y position, if using the laser selection menu */
	private int getIndexOfGroup(int y) {
		// Menu rows have equal height; e.g. height 800, 10 names and y 250 give row 3. The bottom
		// edge itself belongs to the last row.
		if (groupNames != null) return Math.min(groupNames.length - 1, (int) ((float) y * groupNames.length / getHeight()));
		else return -1;
		}
	
	private float translateScreenX(int screenX) {
		// Maps a pixel x to 0..1 across the area right of the laser menu; e.g. width 1200, menu
		// 200, screenX 700 gives 0.5. Points inside the menu give negative values, which the drag
		// handlers use to tell a drop onto the stage from one back onto the menu.
		if (laserMenu) return (float) (screenX - laserMenuWidth) / (getWidth() - laserMenuWidth);
		else return (float) screenX / getWidth();
		}
	
	private float translateX(float x) {
		// Inverse of translateScreenX; e.g. 0.5 with width 1200 and menu 200 gives pixel 700.
		if (laserMenu) return (x * (getWidth() - laserMenuWidth)) + laserMenuWidth;
		else return x * getWidth();
		}
	
	private int selectedGroupIndex = -1;
	
	public void handPressed(LaserEvent evt) {
		int which_hand = evt.getHand();
		// Hands 1 and 2 map to slots 0 and 1 of the selection arrays; higher hand numbers are
		// ignored.
		if (which_hand > 2) return;
		which_hand--;
		// laser coordinates run from 0 to 1000
		int mouseX = (int) ((float) getWidth() * evt.getX()*0.001F);
		int mouseY = (int) ((float) getHeight() * evt.getY()*0.001F);
		cursorLocation = new Point(mouseX, mouseY);
		float realX = translateScreenX(mouseX);
		float realY = (float) mouseY/getHeight();
		if (laserMenu && mouseX < laserMenuWidth) {
			selectedGroupIndex = getIndexOfGroup(mouseY);
			if (!onscreen[selectedGroupIndex]) {
				Group group = vwd.getGroup(groupNames[selectedGroupIndex]);
				if (group != null) {
					selectedGroupAnchor = new Anchor(group, realX, realY);
					} else {
						selectedGroupIndex = -1;
						}
				} else {
					selectedGroupIndex = -1;
					}
			} else {
				// A 30 pixel tolerance is converted to fractions of the stage so laser hits are
				// easier than mouse hits.
				selectedAnchor[which_hand] = getAnchorAtPoint(realX, realY, 30.0F/(getWidth() - laserMenuWidth), 30.0F/getHeight());
				if (selectedAnchor[which_hand] != null) {
					xOffset[which_hand] = selectedAnchor[which_hand].x - realX;
					yOffset[which_hand] = selectedAnchor[which_hand].y - realY;
					// Clearing the bounds makes the next paint measure the name again with the
					// selected font, and keeps this anchor out of hit tests until then.
					selectedAnchor[which_hand].stringBounds = null;
					}
				}
        	}
	
	public void handDragged(LaserEvent evt) {
		int which_hand = evt.getHand();
		if (which_hand > 2) return;
		which_hand--;
		int mouseX = (int) ((float) getWidth() * evt.getX()*0.001F);
		int mouseY = (int) ((float) getHeight() * evt.getY()*0.001F);
		cursorLocation = new Point(mouseX, mouseY);
		float realX = translateScreenX(mouseX) + xOffset[which_hand];
		// y is clamped to 0..1, and x is clamped only once an existing anchor is moved, so a group
		// taken from the menu can still be dragged back over the menu.
		float realY = Math.min(1, Math.max(0, (float) mouseY/getHeight() + yOffset[which_hand]));
		if (laserMenu && selectedGroupAnchor != null) {
			selectedGroupAnchor.x = realX;
			selectedGroupAnchor.y = realY;
			// Only a drop at x >= 0, right of the menu, adds the group on release.
			if (realX >= 0) {
				droppingGroup = true;
				} else {
					droppingGroup = false;
					}
			} else {
				if (selectedAnchor[which_hand] != null) {
					realX = Math.max(0, realX);
					selectedAnchor[which_hand].x = realX;
					selectedAnchor[which_hand].y = realY;
					moveGroupOnStage(selectedAnchor[which_hand].group, realX, realY);
					if (laserMenu && mouseX < laserMenuWidth) {
						removingSelectedAnchor[which_hand] = true;
						} else {
							removingSelectedAnchor[which_hand] = false;
							}
					}
				}
		}
	
	public void handReleased(LaserEvent evt) {
		int which_hand = evt.getHand();
		if (which_hand > 2) return;
		which_hand--;
		cursorLocation = null;
		if (selectedAnchor[which_hand] != null) {
			selectedAnchor[which_hand].stringBounds = null;
			if (laserMenu && getWidth() * evt.getX() * 0.001F < laserMenuWidth) {
				removeAnchorFromStage(selectedAnchor[which_hand]);
				}
			} else if (laserMenu && selectedGroupAnchor != null) {
				if (droppingGroup) {
					addGroupToStage(selectedGroupAnchor.group, selectedGroupAnchor.x, selectedGroupAnchor.y);
					// onscreen is indexed by menu row, so the dropped group's name disappears from
					// the menu.
					onscreen[selectedGroupIndex] = true;
					}
				selectedGroupIndex = -1;
				selectedGroupAnchor = null;
				droppingGroup = false;
				}
		// The per-hand selection and drag offsets are always reset, whatever was released.
		selectedAnchor[which_hand] = null;
		removingSelectedAnchor[which_hand] = false;
		xOffset[which_hand] = 0.0F;
		yOffset[which_hand] = 0.0F;
		}
	
	public void handClicked(LaserEvent evt) {

		}
	
	protected void calculateFrameRate() {
		long currentTime = System.currentTimeMillis();
		double framesPerSecond;
		// Once the ring is full, the rate is the number of frames over the span of the last ten,
		// since the slot about to be overwritten holds the oldest time; e.g. 10 frames in 400 ms
		// give 25 fps.
		if (previousFilled) framesPerSecond = previousTimes.length / (double) (currentTime - previousTimes[previousIndex]) * 1000;
		else framesPerSecond = 1000 / (double) (currentTime - previousTimes[previousIndex-1]);
		frameRate = framesPerSecond;
		// Ring buffer of the last ten paint times; the index wraps to 0 and marks the ring as
		// full.
		previousTimes[previousIndex] = currentTime;
		previousIndex++;
		if (previousIndex >= previousTimes.length) {
			previousIndex = 0;
			previousFilled = true;
			}
		}
	
	protected void paintCenteredText(Graphics2D g2d, Anchor anchor, float x, float y) {
		// Bounds are cached on the anchor, and width and height are stored as fractions of the
		// stage size because getAnchorAtPoint compares them with normalised coordinates.
		if (anchor.stringBounds == null) {
			FontRenderContext frc = g2d.getFontRenderContext();
			anchor.stringBounds = g2d.getFont().getStringBounds(anchor.name, frc);
			anchor.width = (float) anchor.stringBounds.getWidth() / getWidth();
			anchor.height = (float) anchor.stringBounds.getHeight() / getHeight();
			}
		float width = (float) anchor.stringBounds.getWidth();
		float height = (float) anchor.stringBounds.getHeight();
		// Adding a quarter of the text height to the baseline puts the text roughly centred on y.
		g2d.drawString(anchor.name, x - width*0.5F, y + height*0.25F);
		}
	
	protected void paintCenteredText(Graphics2D g2d, String text, float x, float y) {
		FontRenderContext frc = g2d.getFontRenderContext();
		RectangularShape stringBounds = g2d.getFont().getStringBounds(text, frc);
		float width = (float) stringBounds.getWidth();
		float height = (float) stringBounds.getHeight();
		g2d.drawString(text, x - width*0.5F, y + height*0.25F);
		}
	
	long startDrawTime, drawTime;
	
	int width = 0;
	int height = 0;
	Iterator anchorIter;
	Anchor drawAnchor;
	boolean showAllMembers;
	Iterator memberIter;
	double totalSpringConstant = 0.0;
	Member drawMember;

	float brightness = 0.0f;
	float nameHeight = 1.0f;
	float x;
	
	public void paint(Graphics g) {
		startDrawTime = System.currentTimeMillis();
		width = getWidth();
		height = getHeight();
		super.paint(g);
		
		Graphics2D g2d = (Graphics2D) g;

		if (vwd != null) {
			if (growingFind) {
				// currentTime still holds the previous frame's time here, the same clock
				// setFinding copies into findTime, so growTimeDiff is the seconds since the find
				// started; the highlight ends after 3 seconds.
				growTimeDiff = currentTime - findTime;
				if (growTimeDiff >= 3.0) growingFind = false;
				}

			g2d.setRenderingHints(memberHints);
			showAllMembers = vwd.getShowAllMembers();
			
			// current time in seconds
			currentTime = (double) System.currentTimeMillis() * 0.001;
			if (groupColorPanel != null && laserMenu) {
				GroupColorPanel.ColorGroup[] groupColors = groupColorPanel.getGroupColors();
				if (groupColors.length > 0) {
					// The key splits the area right of the menu evenly; e.g. (1200 - 200) / 4
					// gives 250 pixels per group, each label centred 125 pixels into its cell.
					colorKeyWidth = (width - laserMenuWidth) / groupColors.length;
					for (int i = 0; i < groupColors.length; i++) {
						g2d.setColor(groupColors[i].color);
						paintCenteredText(g2d, groupColors[i].name, i*colorKeyWidth+laserMenuWidth+colorKeyWidth*0.5F, height-8);
						}
					}
				}
			g2d.setFont(memberFont);
			
			// This holds the same lock as moveGroupOnStage, so anchor moves from input events are
			// not interleaved with updating and drawing members.
			synchronized(vwd) {
				Member[] members = vwd.getSortedMembers();
				for (int i = 0; i < members.length; i++) {
					drawMember = members[i];
					if (showAllMembers || drawMember.isColored()) {
						drawMember.updatePosition(currentTime);
						totalSpringConstant = drawMember.getTotalSpringConstant();
						// found members are drawn separately while they are growing
						if (totalSpringConstant >= minCutoff && totalSpringConstant <= maxCutoff && (!drawMember.isFound() || !growingFind)) {
							if (totalSpringConstant > 0.001) {
								if (drawMember.isFound() && !growingFind) {
									g2d.setFont(foundMemberFont);
									}
								// Brightness is the member's share of the largest total spring
								// constant, 0 to 1.
								brightness = (float) (totalSpringConstant)*(float) inverseMaxSpringConstant;
								g2d.setColor(Color.getHSBColor(drawMember.getHue(), drawMember.getSaturation(), brightness));
								x = translateX((float) drawMember.getX());

		        					paintCenteredText(g2d, drawMember.getName(), x, (float) height * (float) drawMember.getY());
									if (drawMember.isFound()) {
										g2d.setFont(memberFont);
										}
								}
							}
						}
					}
				if (growingFind && growTimeDiff < 3.0) {
					// The font of found members grows from 30 to 37 points over the first 1.5
					// seconds and shrinks back to 30 by 3 seconds; e.g. 0.6 s gives 33, 2.0 s
					// gives 30 + (int) 5.0 = 35.
					if (growTimeDiff < 1.5) g2d.setFont(new Font ("Helvetica", Font.BOLD, 30 + (int) (growTimeDiff * 5.0)));
					else g2d.setFont(new Font ("Helvetica", Font.BOLD, 30 + (int) (7.5-((growTimeDiff - 1.5) * 5.0))));
					for (int i = 0; i < members.length; i++) {
						drawMember = members[i];
						if ((showAllMembers || drawMember.isColored()) && drawMember.isFound()) {
							totalSpringConstant = drawMember.getTotalSpringConstant();
							if (totalSpringConstant >= minCutoff && totalSpringConstant <= maxCutoff) {
								if (totalSpringConstant > 0.001) {
									// The brightness is inverted, scaled by a factor that falls
									// from 1 to 0 and back over 3 seconds, and inverted again at
									// setColor, so found members go from their normal brightness
									// to full brightness at 1.5 s and back.
									brightness = 1.0f - (float) totalSpringConstant*(float) inverseMaxSpringConstant;

									if (growTimeDiff < 1.5) brightness*=(float) (1.5-growTimeDiff)*0.6666667F;
									else brightness*=(float) (growTimeDiff-1.5)*0.6666667F;
									g2d.setColor(Color.getHSBColor(drawMember.getHue(), drawMember.getSaturation(), 1.0f - brightness));
									x = translateX((float) drawMember.getX());

			        				paintCenteredText(g2d, drawMember.getName(), x, (float) height * (float) drawMember.getY());
									}
								}
							}
						}
					}

				g2d.setRenderingHints(hints);
				
				// Draw all Anchors from the anchors HashTable
				if (laserMenu) {
					g2d.setFont(fullscreenAnchorFont);
					} else {
						g2d.setFont(anchorFont);
						}
				g2d.setColor(anchorColor);
				anchorIter = anchors.values().iterator();
				while (anchorIter.hasNext()) {
					drawAnchor = (Anchor) anchorIter.next();
					// Selected anchors are skipped here and drawn afterwards so they appear on
					// top.
					if ((drawAnchor != selectedAnchor[0]) && (drawAnchor != selectedAnchor[1])) { // only non-selected anchors because the latter ones are drawn afterwards in their own colour...
						x = translateX(drawAnchor.x);
						paintCenteredText(g2d, drawAnchor, x, height * drawAnchor.y);
						}
					}
				
				if (selectedAnchor[0] != null) {
					if (laserMenu) {
						g2d.setFont(fullscreenSelectedAnchorFont);
						} else {
							g2d.setFont(selectedAnchorFont);
							}
					if (removingSelectedAnchor[0]) {
						g2d.setColor(removingSelectedAnchorColor);
						} else {
							g2d.setColor(selectedAnchorColor);
							}
					x = translateX(selectedAnchor[0].x);
					paintCenteredText(g2d, selectedAnchor[0], x, height * selectedAnchor[0].y);
					}
				if (selectedAnchor[1] != null) {
					if (laserMenu) {
						g2d.setFont(fullscreenSelectedAnchorFont);
						} else {
							g2d.setFont(selectedAnchorFont);
							}
					if (removingSelectedAnchor[1]) {
						g2d.setColor(removingSelectedAnchor2Color);
						} else {
							g2d.setColor(selectedAnchor2Color);
							}
					x = translateX(selectedAnchor[1].x);
					paintCenteredText(g2d, selectedAnchor[1], x, height * selectedAnchor[1].y);
					}
				// The menu is drawn after the anchors so it covers anchors dragged over it, and
				// the dragged group name is drawn over the menu.
				if (laserMenu) {
					g2d.setFont(groupNameFont);
					g2d.setColor(laserMenuBackgroundColor);
					g2d.fillRect(0, 0, laserMenuWidth, height);
					g2d.setColor(Color.BLACK);
					// height / groupNames.length is integer division before widening to float;
					// e.g. 805 / 10 gives 80.
					nameHeight = height / groupNames.length;
					for (int i = 0; i < groupNames.length; i++) {
						// Names already on the stage or being dragged out are not listed.
						if (!onscreen[i] && i != selectedGroupIndex) {
							g2d.drawString(groupNames[i], 5, 10 + (i * nameHeight + nameHeight * 0.5F));
							}
						}
					if (selectedGroupAnchor != null) {
						g2d.setColor(laserMenuGroupNameColor);
						x = translateX(selectedGroupAnchor.x);
						paintCenteredText(g2d, selectedGroupAnchor.name, x, height * selectedGroupAnchor.y);
						}
					}
				}
			} else {
				g2d.setRenderingHints(hints);
				g2d.setColor(visualWhoLogoColor);
				setFont(blankFont);
				paintCenteredText(g2d, "VisualWho", width * 0.5F, height * 0.5F);
				}
		
		if (showFramerate) {
			g2d.setRenderingHints(memberHints);
			calculateFrameRate();
			g2d.setColor(Color.white);

			g2d.setFont(framerateFont);
			g2d.drawString(format.format(frameRate), 5, height-5);
			}

		// if laser mode is on, draw the cursor
		if (drawCursor && cursorLocation != null) {
			g2d.setColor(Color.YELLOW);
			// The 7 by 7 pixel cursor is centred on the last laser position.
			cursor.setFrame(cursorLocation.x - cursor.getWidth() * 0.5, cursorLocation.y - cursor.getHeight() * 0.5, cursor.getWidth(), cursor.getHeight());
			g2d.fill(cursor);
			}
		
		// The border is drawn last so the drag-enter highlight stays over the content.
		paintBorder(g);
				
		// Read by AnimationTimer to throttle the frame delay.
		drawTime = System.currentTimeMillis() - startDrawTime;
		}
	
	class AnimationTimer implements Runnable {
		private int sleepTime = 33;
		public boolean running = true;
		public Thread myThread = null;
		private int drawtime;
		private int expectedFramerate = 30;
		private boolean activeThrottle = false;
		
		public AnimationTimer(int expectedFramerate, boolean activeThrottle) {
			setFramerate(expectedFramerate);
			this.activeThrottle = activeThrottle;
			}
		
		/** 
		 * Constructs an animation timer with the default delay between frames. 
		 */
		public AnimationTimer(boolean activeThrottle) {
			this.activeThrottle = activeThrottle;
			}
		
			public void setFramerate(int expectedFramerate) {
				this.expectedFramerate = expectedFramerate;
				// e.g. 30 fps gives 1000 / 30 = 33 ms.
				sleepTime = 1000 / expectedFramerate;
				}
		
			public void run() {
				while (running && myThread != null) {
					repaint();
					// lengthen the delay when drawing is slow, shorten it otherwise
					if (activeThrottle) {
						// drawTime is written by paint on the painting thread and read here
						// without synchronisation.
						drawtime = (int) drawTime;
						// Each frame the delay grows by 10 ms while the draw time plus 15 ms
						// exceeds it, and otherwise shrinks by 10 ms to no less than 15 ms; e.g. a
						// delay of 33 with a 25 ms draw becomes 43.
						if (drawtime + 15 > sleepTime) sleepTime+=10;
						else sleepTime = Math.max(15, sleepTime-10);
						}
					try { Thread.sleep(sleepTime); } catch (InterruptedException e) {}
					}
				
			}
		}
	
	/** Handles mouse drags, moving Anchors or a group dragged out of the laser menu around the screen.
	 */
	private static class StageMouseMotionAdapter extends MouseMotionAdapter {
		private final Stage stage;
		
		public void mouseDragged(MouseEvent evt) {
			// The pointer is clamped to the stage so dragging outside it still moves the anchor
			// along the edge.
			int mouseX = Math.min(stage.getWidth(), Math.max(0, evt.getX()));
			int mouseY = Math.min(stage.getHeight(), Math.max(0, evt.getY()));
			float realX = stage.translateScreenX(mouseX) + stage.xOffset[0];
			float realY = Math.min(1, Math.max(0, (float) mouseY/stage.getHeight() + stage.yOffset[0]));
			if (stage.laserMenu && stage.selectedGroupAnchor != null) {
				stage.selectedGroupAnchor.x = realX;
				stage.selectedGroupAnchor.y = realY;
				if (realX >= 0) {
					stage.droppingGroup = true;
					} else {
						stage.droppingGroup = false;
						}
				} else {
					if (stage.selectedAnchor[0] != null) {
						realX = Math.max(0, realX);
						stage.selectedAnchor[0].x = realX;
						stage.selectedAnchor[0].y = realY;
						stage.moveGroupOnStage(stage.selectedAnchor[0].group, realX, realY);
						if (stage.laserMenu && mouseX < stage.laserMenuWidth) {
							stage.removingSelectedAnchor[0] = true;
							} else {
								stage.removingSelectedAnchor[0] = false;
								}
						}
					}
			}

		StageMouseMotionAdapter(Stage stage) {
			this.stage = stage;
			}
		}
	
	/** Handles mouse presses and releases, for selecting, removing and dropping Anchors.
	 */
	private static class StageMouseAdapter extends MouseAdapter {
		private final Stage stage;
		
		public void mousePressed(MouseEvent evt) {
			// While the about box is showing, presses are forwarded to it so any click closes it.
			if (stage.aboutBoxShowing) {
				stage.aboutBox.getMouseAdapter().mousePressed(evt);
				return;
				}
			
			int mouseX = evt.getX();
			int mouseY = evt.getY();
			float x = stage.translateScreenX(mouseX);
			float y = (float) mouseY/stage.getHeight();
			if (stage.laserMenu && mouseX < stage.laserMenuWidth) {
				stage.selectedGroupIndex = stage.getIndexOfGroup(mouseY);
				if (!stage.onscreen[stage.selectedGroupIndex]) {
					Group group = stage.vwd.getGroup(stage.groupNames[stage.selectedGroupIndex]);
					if (group != null) {
						stage.selectedGroupAnchor = new Anchor(group, x, y);
						} else {
							stage.selectedGroupIndex = -1;
							}
					} else {
						stage.selectedGroupIndex = -1;
						}
				} else {
					stage.selectedAnchor[0] = stage.getAnchorAtPoint(x, y);
					if (stage.selectedAnchor[0] != null) {
						// left button drags the anchor, right button removes it
						if  (SwingUtilities.isLeftMouseButton(evt)) {
							stage.xOffset[0] = stage.selectedAnchor[0].x - x;
							stage.yOffset[0] = stage.selectedAnchor[0].y - y;
							stage.selectedAnchor[0].stringBounds = null;
							} else if (SwingUtilities.isRightMouseButton(evt)) {
								stage.removeAnchorFromStage(stage.selectedAnchor[0]);
								stage.selectedAnchor[0] = null;
								}
							}
						}
			}
		
		public void mouseReleased(MouseEvent evt) {
			if (stage.aboutBoxShowing) {
				stage.aboutBox.getMouseAdapter().mouseReleased(evt);
				return;
				}
			
			if (stage.selectedAnchor[0] != null) {
				stage.selectedAnchor[0].stringBounds = null;
				if (stage.laserMenu && evt.getX() < stage.laserMenuWidth) {
					stage.removeAnchorFromStage(stage.selectedAnchor[0]);
					}
				} else if (stage.laserMenu && stage.selectedGroupAnchor != null) {
					if (stage.droppingGroup) {
						stage.addGroupToStage(stage.selectedGroupAnchor.group, stage.selectedGroupAnchor.x, stage.selectedGroupAnchor.y);
						stage.onscreen[stage.selectedGroupIndex] = true;
						}
					stage.selectedGroupIndex = -1;
					stage.selectedGroupAnchor = null;
					stage.droppingGroup = false;
					}
			stage.selectedAnchor[0] = null;
			stage.removingSelectedAnchor[0] = false;
			stage.xOffset[0] = 0.0F;
			stage.yOffset[0] = 0.0F;
			}
		
		StageMouseAdapter(Stage stage) {
			this.stage = stage;
			}
		}
	
	int laserMenuWidth = 200;
	private Font groupNameFont = new Font("Helvetica", Font.PLAIN, 38);
	private Font fullscreenAnchorFont = new Font ("Helvetica", Font.BOLD, 38);
	private Font fullscreenSelectedAnchorFont = new Font ("Helvetica", Font.BOLD, 42);
	private String[] groupNames = new String[]{"animals", "japanese", "man-made", "four", "five", "six", "seven", "eight", "nine", "ten"};
	private boolean[] onscreen = new boolean[10];
	private Color laserMenuBackgroundColor = Color.getHSBColor(0.4F, 0.2F, 0.8F);
	private Color laserMenuGroupNameColor = Color.getHSBColor(180.0F, 50.0F, 150.0F);
	private Anchor selectedGroupAnchor;
	private boolean droppingGroup = false;
	
	public void dragOver(DropTargetDragEvent event) {}
	
	public void dropActionChanged(DropTargetDragEvent event) {}

	public void dragEnter(DropTargetDragEvent event) {
		setBorder (BorderFactory.createLineBorder (Color.getHSBColor (0.62f, 0.6f, 0.6f), 4));
		}
	
	private Point cursorLocation = null;
	private boolean drawCursor = false;
	private Ellipse2D cursor = new Ellipse2D.Double(0, 0, 7, 7);

	public void drop (DropTargetDropEvent event) {
        setBorder (null);
        try {
	    	DataFlavor stringFlavor = DataFlavor.stringFlavor;
	    	Transferable tr = event.getTransferable();
        
		// only string data naming a known group is accepted
		if (event.isDataFlavorSupported (stringFlavor)) {
			String key = (String) tr.getTransferData(stringFlavor);
			Group group = vwd.getGroup(key);
			if (group != null) {
				event.acceptDrop (DnDConstants.ACTION_MOVE);
				
				// Destination of drop object on the screen.
				int x = event.getLocation().x;
				int y = event.getLocation().y;
        			// The drop is reported complete before the group is added; a full stage or
        			// duplicate only prints a message.
        			event.dropComplete(true);
				// x is measured across the area right of the laser menu when the menu is on.
				addGroupToStage(group, translateScreenX(x), (float)y/getHeight());
				} else event.rejectDrop();
        		} else event.rejectDrop();
	    } catch (IOException exception) {
	        exception.printStackTrace();
	    } catch (UnsupportedFlavorException ufException) {
	        ufException.printStackTrace();
	    	}
	}
	
	public void dragExit (DropTargetEvent event) {
		setBorder (null);
    	}
	
	private void initComponents() {
	
	    setLayout(new java.awt.BorderLayout());
	    
	    setForeground(java.awt.Color.white);
	    setBackground(java.awt.Color.black);
	
	}
	
	DropTarget dropTarget;
	
	// AboutBox stuff
	private boolean aboutBoxShowing = false;
	private AboutBox aboutBox = null;
	private static class AboutBox extends JDialog {
		private final Stage stage;
		Image aboutBoxImage;
		int width, height;
		boolean loaded;
		MouseAdapter mouseAdapter;
		
		public AboutBox(Stage _stage, JFrame visualWhoFrame) {
			super(visualWhoFrame, "About VisualWho for Java", true);
			stage = _stage;
			loaded = false;
			mouseAdapter = null;
			
			aboutBoxImage = Toolkit.getDefaultToolkit().getImage(getClass().getResource("/smg/VisualWho/Graphics/vwsplashscreen.jpg"));
			// wait until the image is fully loaded
			while (!loaded) loaded = Toolkit.getDefaultToolkit().prepareImage(aboutBoxImage, -1, -1, this);
			width = aboutBoxImage.getWidth(this);
			height = aboutBoxImage.getHeight(this);
			pack();
			// getHeight() is the packed height of the still-empty dialog, so the window adds its
			// decorations to the image height.
			setSize(width, height+getHeight()-3);
			setLocation(Toolkit.getDefaultToolkit().getScreenSize().width/2-(width/2), Toolkit.getDefaultToolkit().getScreenSize().height/2-(height/2));
				
			// Make the about box non-resizeable
			setResizable(false);
					
			getContentPane().setLayout(new java.awt.BorderLayout());
			getContentPane().add(new AboutBoxPanel(this), BorderLayout.CENTER);

			addMouseListener(mouseAdapter = new AboutBoxMouseAdapter(this));
			addFocusListener(new AboutBoxFocusAdapter(this));
				
			requestFocus();
			// Set before the modal call below, which blocks until the dialog is hidden.
			stage.aboutBoxShowing = true;
			setVisible(true);
			}
		
		public MouseAdapter getMouseAdapter() {
			return mouseAdapter;
			}
		
		private static class AboutBoxPanel extends JPanel {
			private final AboutBox aboutBox;
			
			public void paint(Graphics g) {
				super.paint(g);
				g.drawImage(aboutBox.aboutBoxImage, 0, 0, this);
				}
			
			AboutBoxPanel(AboutBox _aboutBox) {
				aboutBox = _aboutBox;
				}
			}
		
		private static class AboutBoxMouseAdapter extends java.awt.event.MouseAdapter {
			private final AboutBox aboutBox;

			public void mouseEntered(java.awt.event.MouseEvent evt) {
				aboutBox.requestFocus();
				}

			public void mouseExited(java.awt.event.MouseEvent evt) {
				aboutBox.requestFocus();
				}
		
			public void mousePressed(java.awt.event.MouseEvent evt) {
				// Any press closes the about box.
				aboutBox.stage.aboutBoxShowing = false;
				aboutBox.dispose();
				}
			
			AboutBoxMouseAdapter(AboutBox _aboutBox) {
				aboutBox = _aboutBox;
				}
			}
		
		private static class AboutBoxFocusAdapter extends java.awt.event.FocusAdapter {
			private final AboutBox aboutBox;

			/**
			 * Taking focus back whenever it is lost keeps the dialog in front until it is clicked.
			 */
			public void focusLost(FocusEvent event) {
				aboutBox.requestFocus();
				}
			
			AboutBoxFocusAdapter(AboutBox _aboutBox) {
				aboutBox = _aboutBox;
				}
			}

		}
	
	float colorKeyWidth;
	
	private Image mImage;
	}
