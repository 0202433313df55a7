/*
 * Builds the desktop window for a data display centred on a single StagePanel. It reads settings
 * from visualwhojava.properties in the working directory, falling back to built-in defaults.
 * Unless demo mode is set, it builds File, Tools and Help menus whose items all go to one inner
 * listener that dispatches on each item's action-command string. Data comes from a chosen text
 * file or a database dialog; after either, most menu items are enabled and the configured
 * hierarchy and color files are read line by line, with '#' lines skipped, and passed to the
 * panel. Fullscreen moves that same panel between the JFrame and an undecorated screen-sized
 * Frame, with maximized recording which one holds it.
 */
import java.awt.Color;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Properties;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;

import smg.VisualWho.View.DatabaseSelectionDialog;
import smg.VisualWho.View.GroupColorPanel;
import smg.VisualWho.View.StagePanel;
import smg.util.DefaultFileFilter;

/**
 * Holds the one StagePanel and the two top-level windows that can host it; at any moment the panel
 * is shown in only one of them.
 */
public class VisualWhoJava {
  /**
   * Created once in the constructor and never replaced; every menu command, both windows and the
   * close handler work on this same instance.
   */
  StagePanel stagePanel;
  /**
   * True while the panel sits in fullscreenWindow; the F11 handler passes its negation to
   * setFullscreenMode, so a press while fullscreen returns to the frame.
   */
  boolean maximized = false;
  JFrame vwjFrame;
  /**
   * Null except during fullscreen mode; a fresh window is built each time fullscreen is entered
   * and the reference is dropped on leaving.
   */
  Window fullscreenWindow;

  // Are we running a public demo?
  boolean demomode = false;

  // File menu
  final JMenuBar menuBar = new JMenuBar();
  final JMenu fileMenu = new JMenu();
  final JMenu toolsMenu = new JMenu();
  final JMenuItem openMenuItem = new JMenuItem();
  final JMenuItem openDatabaseMenuItem = new JMenuItem();
  final JMenuItem quitMenuItem = new JMenuItem();
  final JMenuItem insertDatabaseMenuItem = new JMenuItem();
  final JMenuItem downloadDatabaseMenuItem = new JMenuItem();

  final JMenuItem fullscreenModeMenuItem = new JMenuItem();
  /**
   * Check-box items keep their own ticked state, which the listener reads with isSelected() and
   * may clear again when the panel reports failure.
   */
  final JCheckBoxMenuItem laserModeMenuItem = new JCheckBoxMenuItem();
  final JCheckBoxMenuItem laserCursorMenuItem = new JCheckBoxMenuItem();
  final JMenuItem calibrateLaserGroupMenuItem = new JMenuItem();
  final JMenuItem setLaserThresholdMenuItem = new JMenuItem();
  final JCheckBoxMenuItem musicModeMenuItem = new JCheckBoxMenuItem();
  final JMenuItem editLaserGroupMenuItem = new JMenuItem();
  final JMenuItem hierarchyMenuItem = new JMenuItem();
  final JMenuItem groupColorsMenuItem = new JMenuItem();
  final JMenuItem saveGroupColorsMenuItem = new JMenuItem();

  // Help menu
  final JMenu helpMenu = new JMenu();
  final JMenuItem aboutMenuItem = new JMenuItem();

  /**
   * One chooser is shared by every open and save command and starts in the "Data Files" folder
   * under the working directory, so each command must set its own file filter before showing it,
   * and the last folder visited carries over from one command to the next.
   */
  final JFileChooser chooser = new JFileChooser(new StringBuffer(
    System.getProperty("user.dir")).append(
    System.getProperty("file.separator")).append("Data Files").toString());

  final String fileseparator = System.getProperty("file.separator");
  /**
   * Ends with the separator, so appending a bare name yields a path in the working directory, e.g.
   * "/home/u/" plus "visualwhojava.properties" gives "/home/u/visualwhojava.properties".
   */
  final String basedir = new StringBuffer(System.getProperty("user.dir"))
                             .append(fileseparator).toString();
  /**
   * Chained to defaultProperties in the constructor, so any key missing from the file falls back
   * to its default; hierarchyfile and colorsfile have no default and stay null unless the file
   * names them.
   */
  Properties properties;
  Properties defaultProperties;

  // The database server
  String server;
  // The database to be used
  String database;
  // The prefix of this year
  String tableprefix;
  // The hierarchy file for this particular year
  String hierarchyfile;
  // The text file specifying the group colors
  String colorsfile;
  // The threshhold for the laser.
  int laserthreshold;
  // Are we running in admin mode?
  boolean adminmode = false;
  // Are we connected to the SMG network?
  boolean smgmode = false;

  /**
   * Constructor
   */
  public VisualWhoJava() {
    // Default properties, overridden by the properties file
    defaultProperties = new Properties();
    // Mode flags are later tested with equals("true"), so only that exact lowercase string turns a
    // mode on; "TRUE" or "yes" in the file leaves it off.
    defaultProperties.setProperty("demomode", "false");
    defaultProperties.setProperty("adminmode", "false");
    defaultProperties.setProperty("smgmode", "false");
    defaultProperties.setProperty("server", "dbserver.example");
    defaultProperties.setProperty("database", "SMGDB");
    defaultProperties.setProperty("tableprefix", "who_siggraph");
    defaultProperties.setProperty("laserthreshold", "150");

    // Passing the defaults to the constructor makes getProperty consult them for any key the
    // loaded file lacks, without copying them into this table.
    properties = new Properties(defaultProperties);
    // A missing properties file is silently ignored so the defaults apply; any other read error is
    // printed, and keys already read before it remain in effect.
    try {
      FileInputStream propertiesStream = new FileInputStream(new StringBuffer(basedir)
        .append("visualwhojava.properties").toString());
      properties.load(propertiesStream);
      propertiesStream.close();
    } catch(FileNotFoundException e) {
    } catch(IOException e) {System.err.println(e);}

    // Each of these mode keys has a default, so getProperty never returns null here and the equals
    // call cannot fail.
    if (properties.getProperty("demomode").equals("true")) {
      demomode = true;
    }

    if (properties.getProperty("smgmode").equals("true")) {
      smgmode = true;
    }
    if (properties.getProperty("adminmode").equals("true")) {
      adminmode = true;
    }
    server = properties.getProperty("server");
    database = properties.getProperty("database");
    tableprefix = properties.getProperty("tableprefix");
    // No default exists for this key, so it is null when the file omits it, and the automatic
    // hierarchy load after a data load is then skipped.
    hierarchyfile = properties.getProperty("hierarchyfile");
    colorsfile = properties.getProperty("colorsfile");
    // A value that is not a whole number throws NumberFormatException out of the constructor, so
    // the window is never built; with the defaults it is 150.
    laserthreshold = Integer.parseInt(properties.getProperty("laserthreshold"));

    /* Set up the frame */
    stagePanel = new StagePanel();
    // A single listener instance serves every menu item and tells them apart only by the action
    // command string each item is given below.
    VisualWhoActionListener visualWhoActionListener = new VisualWhoActionListener();
    // Set up the JMenuBar
    vwjFrame = new JFrame("VisualWho for Java");
    vwjFrame.getContentPane().add(stagePanel);
    vwjFrame.setSize(800, 600);
    vwjFrame.setIconImage(Toolkit.getDefaultToolkit().getImage(getClass()
                                                                  .getResource("/smg/VisualWho/Graphics/vwicon.gif")));
    // In demo mode no menu bar is created at all, so none of the listener's commands can be
    // reached and data is loaded once here instead.
    if (!demomode) {
      fileMenu.setText("File");
      fileMenu.setMnemonic(KeyEvent.VK_F);
      toolsMenu.setText("Tools");
      toolsMenu.setMnemonic(KeyEvent.VK_T);
      helpMenu.setText("Help");
      helpMenu.setMnemonic(KeyEvent.VK_H);

      openMenuItem.setText("Open...");
      openMenuItem.setMnemonic(KeyEvent.VK_O);
      openMenuItem.setActionCommand("openfile");
      openMenuItem.setAccelerator((javax.swing.KeyStroke.getKeyStroke(KeyEvent.VK_O,
                                                                      Event.ALT_MASK)));
      openMenuItem.addActionListener(visualWhoActionListener);
      fileMenu.add(openMenuItem);
      openDatabaseMenuItem.setText("Open from database");
      openDatabaseMenuItem.setMnemonic(KeyEvent.VK_D);
      openDatabaseMenuItem.setActionCommand("opendatabase");
      // Alt+Shift+O is used here so it does not collide with Alt+O on the plain Open item.
      openDatabaseMenuItem.setAccelerator((javax.swing.KeyStroke.getKeyStroke(KeyEvent.VK_O,
                                                                              Event.ALT_MASK +
                                                                              Event.SHIFT_MASK)));
      openDatabaseMenuItem.addActionListener(visualWhoActionListener);
      // The item is added to the menu in both cases; smgmode only decides whether it can be
      // clicked.
      if (smgmode) {
        // Only enable Open from database if we're on the SMG network.
        openDatabaseMenuItem.setEnabled(true);
      } else {
        openDatabaseMenuItem.setEnabled(false);
      }
      fileMenu.add(openDatabaseMenuItem);
      fileMenu.add(new JSeparator());

      hierarchyMenuItem.setText("Load group hierarchy...");
      hierarchyMenuItem.setMnemonic(KeyEvent.VK_H);
      hierarchyMenuItem.setActionCommand("loadgrouphierarchy");
      hierarchyMenuItem.setAccelerator((javax.swing.KeyStroke.getKeyStroke(KeyEvent.VK_H,
                                                                           Event.ALT_MASK)));
      hierarchyMenuItem.addActionListener(visualWhoActionListener);
      fileMenu.add(hierarchyMenuItem);

      groupColorsMenuItem.setText("Load group colors...");
      groupColorsMenuItem.setMnemonic(KeyEvent.VK_C);
      groupColorsMenuItem.setActionCommand("loadgroupcolors");
      groupColorsMenuItem.setAccelerator((javax.swing.KeyStroke.getKeyStroke(KeyEvent.VK_C,
                                                                             Event.ALT_MASK)));
      groupColorsMenuItem.addActionListener(visualWhoActionListener);
      fileMenu.add(groupColorsMenuItem);

      saveGroupColorsMenuItem.setText("Save group colors...");
      saveGroupColorsMenuItem.setMnemonic(KeyEvent.VK_S);
      saveGroupColorsMenuItem.setActionCommand("savegroupcolors");
      // Unlike the other File items, this one gets a mnemonic but no accelerator.
      saveGroupColorsMenuItem.addActionListener(visualWhoActionListener);
      fileMenu.add(saveGroupColorsMenuItem);
      fileMenu.add(new JSeparator());

      // Disabled until data has been loaded.
      hierarchyMenuItem.setEnabled(false);
      groupColorsMenuItem.setEnabled(false);
      saveGroupColorsMenuItem.setEnabled(false);

      quitMenuItem.setText("Quit");
      quitMenuItem.setMnemonic(KeyEvent.VK_Q);
      quitMenuItem.setAccelerator((javax.swing.KeyStroke.getKeyStroke(KeyEvent.VK_Q,
                                                                      Event.ALT_MASK)));
      quitMenuItem.setActionCommand("quit");
      quitMenuItem.addActionListener(visualWhoActionListener);
      fileMenu.add(quitMenuItem);

      aboutMenuItem.setText("About VisualWho for Java");
      aboutMenuItem.setMnemonic(KeyEvent.VK_A);
      aboutMenuItem.setActionCommand("about");
      aboutMenuItem.setAccelerator((javax.swing.KeyStroke.getKeyStroke(KeyEvent.VK_A,
                                                                       Event.ALT_MASK)));
      aboutMenuItem.addActionListener(visualWhoActionListener);
      aboutMenuItem.setEnabled(true);
      helpMenu.add(aboutMenuItem);
      // Menus are added in order File, Tools, glue, Help; the glue absorbs spare width so Help
      // ends up at the right edge of the bar.
      menuBar.add(fileMenu);

      fullscreenModeMenuItem.setText("Fullscreen mode");
      fullscreenModeMenuItem.setActionCommand("fullscreen");
      fullscreenModeMenuItem.addActionListener(visualWhoActionListener);
      toolsMenu.add(fullscreenModeMenuItem);
      laserModeMenuItem.setText("Laser mode");
      laserModeMenuItem.setActionCommand("lasermode");
      laserModeMenuItem.addActionListener(visualWhoActionListener);
      toolsMenu.add(laserModeMenuItem);
      laserCursorMenuItem.setText("Laser cursor");
      laserCursorMenuItem.setActionCommand("lasercursor");
      laserCursorMenuItem.addActionListener(visualWhoActionListener);
      toolsMenu.add(laserCursorMenuItem);
      calibrateLaserGroupMenuItem.setText("Calibrate laser");
      calibrateLaserGroupMenuItem.setActionCommand("calibratelaser");
      calibrateLaserGroupMenuItem.addActionListener(visualWhoActionListener);
      toolsMenu.add(calibrateLaserGroupMenuItem);
      setLaserThresholdMenuItem.setText("Set laser threshold...");
      setLaserThresholdMenuItem.setActionCommand("setlaserthreshold");
      setLaserThresholdMenuItem.addActionListener(visualWhoActionListener);
      toolsMenu.add(setLaserThresholdMenuItem);
      musicModeMenuItem.setText("Music mode");
      musicModeMenuItem.setActionCommand("musicmode");
      musicModeMenuItem.addActionListener(visualWhoActionListener);
      toolsMenu.add(musicModeMenuItem);
      editLaserGroupMenuItem.setText("Edit laser group...");
      editLaserGroupMenuItem.setActionCommand("editlasergroup");
      editLaserGroupMenuItem.addActionListener(visualWhoActionListener);
      toolsMenu.add(editLaserGroupMenuItem);

      // Disabled until data has been loaded.
      fullscreenModeMenuItem.setEnabled(false);
      laserModeMenuItem.setEnabled(false);
      laserCursorMenuItem.setEnabled(false);
      calibrateLaserGroupMenuItem.setEnabled(false);
      setLaserThresholdMenuItem.setEnabled(false);
      musicModeMenuItem.setEnabled(false);
      editLaserGroupMenuItem.setEnabled(false);

      // The database insert and download items exist only in admin mode.
      if (adminmode) {
        insertDatabaseMenuItem.setText("Insert data into database");
        insertDatabaseMenuItem.setActionCommand("insertdatabase");
        insertDatabaseMenuItem.addActionListener(visualWhoActionListener);

        toolsMenu.add(new JSeparator());
        toolsMenu.add(insertDatabaseMenuItem);

        downloadDatabaseMenuItem.setText("Download data from database");
        downloadDatabaseMenuItem.setActionCommand("downloaddatabase");
        downloadDatabaseMenuItem.addActionListener(visualWhoActionListener);
        toolsMenu.add(downloadDatabaseMenuItem);
      }
      menuBar.add(toolsMenu);

      menuBar.add(Box.createGlue()); //Add glue
      menuBar.add(helpMenu); //Add the help menu
      vwjFrame.setJMenuBar(menuBar);
    } else { // In demo mode only some options are available
      // Demo mode reads its data straight from the configured server, database and table prefix,
      // with no chooser or dialog involved.
      stagePanel.readData(server, database, tableprefix, true);
      // Load the default hierarchy file.
      if (hierarchyfile != null) {
        try {
          BufferedReader reader = new BufferedReader(
            new FileReader(new StringBuffer(basedir).append(fileseparator)
                               .append("Data Files").append(fileseparator)
                               .append(hierarchyfile).toString()));
          // Room for 100 lines at first, growing by 100 at a time as the file is read.
          Vector v = new Vector(100, 100);
          String s;
          // Reading continues while ready() reports buffered input; lines starting with '#' are
          // treated as comments and dropped, while all other lines, blank ones included, are kept
          // in file order.
          while(reader.ready()) {
            s = reader.readLine();
            if ((s != null) && !(s.startsWith("#"))) {
              v.addElement(s);
            }
          }
          reader.close();
          stagePanel.setGroupHierarchy(v);
        } catch(FileNotFoundException e) {
          System.out.println(e);
        } catch(IOException e) {
          System.out.println(e);
        }
      }
    }

    // Allows a click of the 'x' button to exit
    vwjFrame.addWindowListener(new WindowAdapter() {
      // The panel is closed before the JVM exits; the same pair of steps runs for the Quit menu
      // item.
      public void windowClosing(WindowEvent e) {
        if (stagePanel != null) {
          stagePanel.close();
        }
        System.exit(0);
      }
    });
    // Shown only after the menus, or the demo data, are fully set up, so the first paint already
    // includes them.
    vwjFrame.setVisible(true);
  } /* End constructor.*/

  /**
   * Moves the one StagePanel between vwjFrame and a borderless window covering the screen, telling
   * the panel first. Turning it off relies on an earlier call with true, because fullscreenWindow
   * is used directly in that branch. The panel is placed in the target window before the other is
   * hidden, so it always has a visible host.
   */
  void setFullscreenMode(boolean fullscreen) {
    stagePanel.setFullscreenMode(fullscreen);
    if (fullscreen) {
      // An undecorated Frame rather than a Window owned by a never-shown Frame: such a Window can
      // never take the focus, and its key listener never receives the F11 release.
      fullscreenWindow = new Frame();
      ((Frame)fullscreenWindow).setUndecorated(true);
      // Sized to the default screen and placed at its top-left corner, so the undecorated frame
      // covers the whole display.
      fullscreenWindow.setSize(Toolkit.getDefaultToolkit().getScreenSize());
      fullscreenWindow.setLocation(new Point(0, 0));
      fullscreenWindow.add(stagePanel);
      fullscreenWindow.doLayout();
      // While this window exists maximized is true, so releasing F11 calls
      // setFullscreenMode(false) and puts the panel back in the framed window.
      fullscreenWindow.addKeyListener(new KeyAdapter() {
        public void keyReleased(KeyEvent e) {
          if (e.getKeyCode() == KeyEvent.VK_F11) {
            setFullscreenMode(!maximized);
          }
        }
      });
      fullscreenWindow.setVisible(true);
      // The window needs the focus for its key listener to receive the F11 release.
      fullscreenWindow.requestFocus();
      // The framed window is hidden once the fullscreen one is showing; its menus are therefore
      // unreachable until F11 is pressed.
      vwjFrame.setVisible(false);
      vwjFrame.getContentPane().remove(stagePanel);
      maximized = true;
    } else {
      // Re-adding the panel to the content pane and laying it out before showing the frame
      // restores the normal window with the panel filling it.
      vwjFrame.getContentPane().add(stagePanel);
      vwjFrame.doLayout();
      vwjFrame.setVisible(true);
      vwjFrame.requestFocus();
      fullscreenWindow.setVisible(false);
      fullscreenWindow.remove(stagePanel);
      // Dropping the reference lets the next fullscreen request build a new window from scratch.
      fullscreenWindow = null;
      maximized = false;
    }
  } /* End setFullscreenMode.*/

  /**
   * Handles the commands of the menu items.
   */
  class VisualWhoActionListener implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      String ac = e.getActionCommand();
      // Open from file.
      if (ac.equals("openfile")) {
        // Set on every use because the chooser is shared with the hierarchy and color commands,
        // which install their own filters.
        chooser.setFileFilter(new DefaultFileFilter("who", "VisualWho Data File"));
        int returnVal = chooser.showOpenDialog(vwjFrame);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
          File f = chooser.getSelectedFile();
          try {
            // Read in the File.
            BufferedReader reader = new BufferedReader(new FileReader(f));
            Vector v = new Vector(100, 100);
            String s;
            // Unlike hierarchy and color files, every line of a data file is kept, including those
            // starting with '#', and the full list goes to readData.
            while(reader.ready()) {
              s = reader.readLine();
              if (s != null) {
                v.addElement(s);
              }
            }
            reader.close();
            stagePanel.readData(v);

            /* Enable/Disable Correspondant Menu items */
            hierarchyMenuItem.setEnabled(true);
            fullscreenModeMenuItem.setEnabled(true);
            laserModeMenuItem.setEnabled(true);
            laserCursorMenuItem.setEnabled(true);
            calibrateLaserGroupMenuItem.setEnabled(true);
            setLaserThresholdMenuItem.setEnabled(true);
            musicModeMenuItem.setEnabled(true);
            editLaserGroupMenuItem.setEnabled(true);
            groupColorsMenuItem.setEnabled(true);
            saveGroupColorsMenuItem.setEnabled(true);

            // Load the configured hierarchy file, if any.
            if (hierarchyfile != null) {
              try {
                BufferedReader reader2 = new BufferedReader(
                  new FileReader(new StringBuffer(basedir)
                                     .append(fileseparator).append("Data Files")
                                     .append(fileseparator).append(hierarchyfile)
                                     .toString()));
                Vector v2 = new Vector(100, 100);
                String s2;
                while(reader2.ready()) {
                  s2 = reader2.readLine();
                  if ((s2 != null) && !(s2.startsWith("#"))) {
                    v2.addElement(s2);
                  }
                }
                reader2.close();
                stagePanel.setGroupHierarchy(v2);
              } catch(FileNotFoundException ff) {
                System.out.println(ff);
              } catch(IOException ff) {
                System.out.println(ff);
              }
            }
            if (colorsfile != null) {
              try {
                BufferedReader reader2 = new BufferedReader(
                  new FileReader(new StringBuffer(basedir)
                                     .append(fileseparator).append("Data Files")
                                     .append(fileseparator).append(colorsfile)
                                     .toString()));
                Vector v2 = new Vector(100, 100);
                String s2;
                while(reader2.ready()) {
                  s2 = reader2.readLine();
                  if ((s2 != null) && !(s2.startsWith("#"))) {
                    v2.addElement(s2);
                  }
                }
                reader2.close();
                stagePanel.setGroupColors(v2);
              } catch(FileNotFoundException ff) {
                System.out.println(ff);
              } catch(IOException ff) {
                System.out.println(ff);
              }
            }
          } catch(FileNotFoundException ff) {
            System.out.println(ff);
          } catch(IOException ff) {
            System.out.println(ff);
          }
        }
      } else if (ac.equals("opendatabase")) {
        // Open a new database.
        DatabaseSelectionDialog databaseSelectionDialog = new DatabaseSelectionDialog(
          vwjFrame, stagePanel, server, database, tableprefix);
        // The items below are enabled as soon as setVisible returns, with no check here on what
        // the dialog actually loaded.
        databaseSelectionDialog.setVisible(true);
        /* Enable/Disable correspondant menu items */
        hierarchyMenuItem.setEnabled(true);
        musicModeMenuItem.setEnabled(true);
        laserModeMenuItem.setEnabled(true);
        laserCursorMenuItem.setEnabled(true);
        calibrateLaserGroupMenuItem.setEnabled(true);
        setLaserThresholdMenuItem.setEnabled(true);
        editLaserGroupMenuItem.setEnabled(true);
        fullscreenModeMenuItem.setEnabled(true);
        groupColorsMenuItem.setEnabled(true);
        saveGroupColorsMenuItem.setEnabled(true);

        // We'll load the defaults hierachy.
        if (hierarchyfile != null) {
          try {
            BufferedReader reader = new BufferedReader(
              new FileReader(new StringBuffer(basedir).append(fileseparator)
                                 .append("Data Files").append(fileseparator)
                                 .append(hierarchyfile).toString()));
            Vector v = new Vector(100, 100);
            String s;
            while(reader.ready()) {
              s = reader.readLine();
              if ((s != null) && !(s.startsWith("#"))) {
                v.addElement(s);
              }
            }
            reader.close();
            stagePanel.setGroupHierarchy(v);
          } catch(FileNotFoundException f) {
            System.out.println(f);
          } catch(IOException f) {
            System.out.println(f);
          }
        }
        if (colorsfile != null) {
          try {
            BufferedReader reader = new BufferedReader(
              new FileReader(new StringBuffer(basedir).append(fileseparator)
                                 .append("Data Files").append(fileseparator)
                                 .append(colorsfile).toString()));
            Vector v = new Vector(100, 100);
            String s;
            while(reader.ready()) {
              s = reader.readLine();
              if ((s != null) && !(s.startsWith("#"))) {
                v.addElement(s);
              }
            }
            reader.close();
            stagePanel.setGroupColors(v);
          } catch(FileNotFoundException f) {
            System.out.println(f);
          } catch(IOException f) {
            System.out.println(f);
          }
        }
      } else if (ac.equals("loadgrouphierarchy")) {
        // A hierarchy file from the chooser goes through the same '#'-skipping read as the
        // configured one, so both follow the same line format.
        chooser.setFileFilter(new DefaultFileFilter("wgh", "VisualWho Group Hierarchy File"));
        int returnVal = chooser.showOpenDialog(vwjFrame);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
          File f = chooser.getSelectedFile();
          try {
            // Read in the File.
            BufferedReader reader = new BufferedReader(new FileReader(f));
            Vector v = new Vector(100, 100);
            String s;
            while(reader.ready()) {
              s = reader.readLine();
              if ((s != null) && !(s.startsWith("#"))) {
                v.addElement(s);
              }
            }
            reader.close();
            stagePanel.setGroupHierarchy(v);
          } catch(FileNotFoundException ff) {
            System.out.println(ff);
          } catch(IOException ff) {
            System.out.println(ff);
          }
        }
      } else if (ac.equals("loadgroupcolors")) {
        // Colors loaded here replace the panel's colors by the same call used for the configured
        // colors file, so this file follows the format written by Save group colors.
        chooser.setFileFilter(new DefaultFileFilter("wtd", "VisualWho Group Color File"));
        int returnVal = chooser.showOpenDialog(vwjFrame);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
          File f = chooser.getSelectedFile();
          try {
            // Read in the File.
            BufferedReader reader = new BufferedReader(new FileReader(f));
            Vector v = new Vector(100, 100);
            String s;
            while(reader.ready()) {
              s = reader.readLine();
              if ((s != null) && !(s.startsWith("#"))) {
                v.addElement(s);
              }
            }
            reader.close();
            stagePanel.setGroupColors(v);
          } catch(FileNotFoundException ff) {
            System.out.println(ff);
          } catch(IOException ff) {
            System.out.println(ff);
          }
        }
      } else if (ac.equals("savegroupcolors")) {
        // Checked before any dialog is shown, so with no panel the command returns without
        // prompting.
        if (stagePanel == null) {
          return;
        }
        // Save the groupcolors to a file.
        chooser.setFileFilter(new DefaultFileFilter("wtd", "VisualWho Group Color File"));
        int returnVal = chooser.showSaveDialog(vwjFrame);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
          File f = chooser.getSelectedFile();
          try {
            // File lines follow the array's order, and the header states that earlier lines appear
            // higher in the color list.
            GroupColorPanel.ColorGroup[] colorGroups = stagePanel.getGroupColors();
            // With zero groups the method returns before the file is opened, leaving it as it was.
            if (colorGroups.length < 1) {
              // No group colors to save.
              return;
            }
            // Save the file.
            BufferedWriter writer = new BufferedWriter(new FileWriter(f));
            writer.write("# This file can be loaded in for the color list for the SIGGRAPH dataset.");
            writer.newLine();
            writer.newLine();
            writer.write("# The order on this is top heavy.");
            writer.newLine();
            writer.write("# Thus, the element at the top should appear at the top of the color list.");
            writer.newLine();
            writer.newLine();
            // Hue is written in degrees, saturation and brightness in percent.
            writer.write("# The colors should be specified as HSB values - 0-360 hue, 0-100 saturation, 0-100 brightness.");
            writer.newLine();
            writer.flush();
            // One line per group in the form "name: hue, saturation, brightness". Pure red (255,
            // 0, 0) gives HSB 0, 1, 1 and the line "name: 0, 100, 100".
            for (int i = 0; i < colorGroups.length; i++) {
              float[] hsbvals = Color.RGBtoHSB(colorGroups[i].color.getRed(),
                                               colorGroups[i].color.getGreen(),
                                               colorGroups[i].color.getBlue(),
                                               null);
              // The int casts truncate rather than round, so a saturation of 0.996 is written as
              // 99, not 100; String.valueOf writes a null name as "null".
              String hsb = new StringBuffer(String.valueOf(colorGroups[i].name)).append(": ")
                               .append((int)(360 * hsbvals[0])).append(", ")
                               .append((int)(100 * hsbvals[1])).append(", ")
                               .append((int)(100 * hsbvals[2])).toString();
              writer.write(hsb);
              writer.newLine();
              writer.flush();
            }
            writer.close();
          } catch(FileNotFoundException ff) {
            System.out.println(ff);
          } catch(IOException ff) {
            System.out.println(ff);
          }
        }
      } else if (ac.equals("fullscreen")) {
        // Only switches fullscreen on; the way back is the F11 handler installed in
        // setFullscreenMode.
        setFullscreenMode(true);
      } else if (ac.equals("lasermode")) {
        // The box is unticked again when no rangefinder is connected.
        if (!stagePanel.setLaser(laserModeMenuItem.isSelected(), laserthreshold)) {
          laserModeMenuItem.setSelected(false);
        }
      } else if (ac.equals("lasercursor")) {
        // Passes the new tick state straight to the panel; nothing here undoes the tick
        // afterwards.
        stagePanel.setLaserCursor(laserCursorMenuItem.isSelected());
      } else if (ac.equals("calibratelaser")) {
        stagePanel.calibrateLaser();
      } else if (ac.equals("setlaserthreshold")) {
        // Used when laser mode is next turned on; Cancel or an answer that is not a whole number
        // leaves it as it was.
        try {
          // The dialog opens showing the current value, e.g. 150; an accepted value lives only in
          // memory and is not written back to the properties file.
          laserthreshold = Integer.parseInt(JOptionPane.showInputDialog(vwjFrame, "Laser threshold",
                                                                         String.valueOf(laserthreshold)));
        } catch(NumberFormatException nfe) {}
      } else if (ac.equals("musicmode")) {
        // The box is unticked again when no serial port could be opened.
        if (!stagePanel.setMusic(musicModeMenuItem.isSelected())) {
          musicModeMenuItem.setSelected(false);
        }
      } else if (ac.equals("editlasergroup")) {
        // Laser calibration above and this group editing both act directly on the panel without
        // extra checks here.
        stagePanel.editLaserGroupList();
      } else if (ac.equals("insertdatabase")) {
        if (stagePanel == null) {
          return;
        }
        // Uses the server, database and table prefix read at startup; they cannot be changed from
        // the menus.
        stagePanel.insertDataIntoDatabase(server, database, tableprefix);
      } else if (ac.equals("downloaddatabase")) {
        if (stagePanel == null) {
          return;
        }
        // write data from the database out to a file.
        stagePanel.downloadDataFromDatabase(server, database, tableprefix, basedir);
      } else if (ac.equals("quit")) {
        // Same close-then-exit order as the window's close handler, without its null check.
        stagePanel.close();
        System.exit(0);
      } else if (ac.equals("about")) {
        // Disable the menuBar while the about box is shown.
        menuBar.setEnabled(false);
        // The about box is given vwjFrame as its owner; the menu bar was just disabled while it is
        // up.
        stagePanel.getStage().showAboutBox(vwjFrame);
      }
    }
  } /* End VisualWhoActionListener.*/

  /**
   * The main method for calling VisualWhoJava.
   *
   * @param args Command line arguments.
   */
  public static void main(String[] args) {
    // The constructor does all the setup and shows the window itself, so nothing further is needed
    // here.
    new VisualWhoJava();
  }
} /* End VisualWhoJava.*/
