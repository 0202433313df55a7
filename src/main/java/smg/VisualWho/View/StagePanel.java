/*
 * Builds the main window body: a horizontal split with desktop controls (group tree, group
 * colours, a two-thumb cutoff slider and a member search box) on the left and the Stage on the
 * right. Loading data creates a VisualWhoDataModel and hands it through setVisualWhoDataModel to
 * the stage, both group panels and any running music driver. Fullscreen mode swaps the split out
 * so the stage fills the panel. The music and laser drivers are static, so every instance shares
 * them. Each driver links the music driver to laser events when started second, so either start
 * order gives the same wiring.
 */
package smg.VisualWho.View;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import medialab.LaserRangefinder.LaserDriver;
import medialab.LaserRangefinder.RangefinderNotConnectedException;

import smg.VisualWho.Model.VisualWhoDataModel;
import smg.VisualWho.Music.MusicDriver;
import smg.VisualWho.Music.MusicDriverNotConnectedException;
import smg.util.JDoubleSlider;

public class StagePanel extends JPanel implements ActionListener
{
  Stage stage;
  VisualWhoDataModel vwd;
  int dividerSize;
  private boolean fullscreenMode = false;
  /**
   * Static, so a driver started by one StagePanel is shared with, and closed by, any other.
   */
  static MusicDriver musicDriver;
  static LaserDriver laserDriver;

  private JSplitPane splitPane;

  private JScrollPane scrollPane;
  private JList AnchorList;
  private JSlider maxCutoffSlider;
  private JSlider minCutoffSlider;
  private JTextField searchField;
  private JButton clearButton;
  private JTree anchorTree;
  private JPanel desktopControlsPanel;
  private JPanel fullscreenControlsPanel;
  private GroupTreePanel groupTreePanel;
  private GroupColorPanel groupColorPanel;
  private JDoubleSlider doubleCutoffSlider;
  
  public StagePanel()
  {
    initComponents();
    splitPane = new JSplitPane();
    groupTreePanel = new GroupTreePanel();
    setLayout(new BorderLayout());
    // Cutoff changes reach the stage only through DoubleCutoffSliderListener, which divides slider
    // values by 100.
    doubleCutoffSlider = new JDoubleSlider(0,100,20,100);
    doubleCutoffSlider.addChangeListener(new DoubleCutoffSliderListener());
    JPanel searchPanel = new JPanel();
    searchField = new JTextField();
    clearButton = new JButton("");
    clearButton.setIcon(new ImageIcon(getClass().getResource("/toolbarButtonGraphics/general/Remove16.gif")));
    clearButton.setEnabled(false);
    clearButton.setActionCommand("clear");
    clearButton.addActionListener(this);
    clearButton.setMnemonic(KeyEvent.VK_K);
    searchPanel.setLayout(new BorderLayout());
    searchPanel.add(searchField,BorderLayout.CENTER);
    searchPanel.add(clearButton,BorderLayout.EAST);

    JPanel controlsPanel = new JPanel();
    controlsPanel.setLayout(new BorderLayout());
    controlsPanel.add(searchPanel,BorderLayout.SOUTH);
    controlsPanel.add(doubleCutoffSlider,BorderLayout.NORTH);

    groupColorPanel = new GroupColorPanel();
    JSplitPane desktopSplitPane = new JSplitPane();
    desktopSplitPane.setLeftComponent(groupTreePanel);
    desktopSplitPane.setRightComponent(groupColorPanel);
    desktopSplitPane.setResizeWeight(1.0);
    desktopSplitPane.setDividerLocation(-1);
    desktopSplitPane.setOneTouchExpandable(true);

    desktopControlsPanel = new JPanel();
    desktopControlsPanel.setLayout(new BorderLayout());
    desktopControlsPanel.add(desktopSplitPane, BorderLayout.CENTER);
    desktopControlsPanel.add(controlsPanel,BorderLayout.SOUTH);
    desktopControlsPanel.setBorder(BorderFactory.createEmptyBorder(4,4,4,4));

    splitPane.setLeftComponent(desktopControlsPanel);
    splitPane.setOneTouchExpandable(true);
    stage = new Stage();
    // Primes the stage's lower cutoff because the slider's listener fires only on later changes;
    // 0.2 is what a slider value of 20 maps to.
    stage.setMinCutoff(.2);
    // The stage starts as the split's right side; fullscreen mode moves it out and back.
    splitPane.setRightComponent(stage);
    desktopSplitPane.setDividerLocation(.25);
    splitPane.setContinuousLayout(true);
    // Uses keyReleased so the field text already includes the key just typed when the search runs.
    searchField.addKeyListener(new KeyAdapter() {
      public void keyReleased(KeyEvent k)
      {
        thisKeyTyped(k);
      }
      });
  }

  public void readData(String server, String database, String tableprefix, boolean backgroundUpdate)
  {
    vwd = new VisualWhoDataModel();
    vwd.readData(server,database,tableprefix,backgroundUpdate);
    setVisualWhoDataModel(vwd);
  }

  public void readData(Vector v)
  {
    // The wait cursor covers the synchronous load and is restored only after the model is wired
    // in.
    setCursor(new java.awt.Cursor(java.awt.Cursor.WAIT_CURSOR));
    vwd = new VisualWhoDataModel();
    vwd.readData(v);
    setVisualWhoDataModel(vwd);
    setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
  }

  public void setGroupHierarchy(Vector v)
  {
      groupTreePanel.setGroupHierarchy(v);
  }
  
  public void setGroupColors(Vector v)
  {
      groupColorPanel.setGroupColors(v);
  }
  
  public GroupColorPanel.ColorGroup[] getGroupColors()
  {
      return groupColorPanel.getGroupColors();
  }
  
  public void insertDataIntoDatabase(String server, String database, String tableprefix)
  {
    if (vwd != null)
      vwd.insertDataIntoDatabase(server,database,tableprefix);
  }

  public void downloadDataFromDatabase(String server, String database, String tableprefix, String directory)
  {
    if (vwd != null)
      vwd.downloadDataFromDatabase(server,database,tableprefix, directory);
  }

  public void setLaserCursor(boolean on)
  {
    stage.setLaserCursor(on);
  }

  public Stage getStage()
  {
    return stage;
  }

  /**
   * Shows the laser menu's group names one per line for editing; OK hands the edited names to the
   * Stage and saves them to "groupnames.whn", which the laser menu reads; Cancel changes nothing.
   */
  public void editLaserGroupList()
  {
    JTextArea textArea = new JTextArea(String.join("\n", stage.getGroupNames()), 10, 20);
    if (JOptionPane.showConfirmDialog(this, new JScrollPane(textArea), "Edit laser group",
                                      JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION)
    {
      // Blank lines in the middle become empty names, while trailing blank lines are dropped by
      // split.
      String[] names = textArea.getText().split("\n");
      stage.setGroupNames(names);
      try
      {
        // Writes the names one per line into the working directory, replacing any existing file;
        // on failure the stage keeps the new names but the file is left as it was.
        Files.write(Paths.get(System.getProperty("user.dir"), "groupnames.whn"), Arrays.asList(names));
      }
      catch (IOException e)
      {
        System.out.println(e);
      }
    }
  }

  public boolean getFullscreenMode()
  {
    return fullscreenMode;
  }

  public void setFullscreenMode(boolean mode)
  {
    fullscreenMode = mode;
    stage.setLaserMenu(fullscreenMode);
    if (fullscreenMode)
    {
      // Adding the stage to this panel removes it from the split pane, since a Swing component has
      // one parent.
      removeAll();
      add(stage,BorderLayout.CENTER);
    }
    else
    {
      removeAll();
      // Puts the stage back into the split, because fullscreen mode took it out.
      splitPane.setRightComponent(stage);
      add(splitPane, BorderLayout.CENTER);
    }
    revalidate();
  }

  /**
   * Returns false only when starting fails to connect; stopping always returns true, even if
   * nothing was running.
   */
  public boolean setMusic(boolean status)
  {
    if (status)
    {
      try
      {
        // If the laser is already running, the new music driver also listens to laser clicks and
        // motion.
        musicDriver = new MusicDriver(true,vwd,stage);
        if (laserDriver != null)
        {
          laserDriver.addLaserListener(musicDriver);
          laserDriver.addLaserMotionListener(musicDriver);
        }
        musicDriver.run();
        return true;
      }
      catch (MusicDriverNotConnectedException e)
      {
        System.out.println(e);
        return false;
      }
    }
    else
    {
      if (musicDriver != null)
        musicDriver.close();
      musicDriver = null;
      return true;
    }
  }

  /**
   * Mirrors setMusic: a connection failure returns false, while stopping always succeeds.
   */
  public boolean setLaser(boolean status, int threshold)
  {
    if (status)
    {
      try
      {
        laserDriver = new LaserDriver(false,true);
        laserDriver.addLaserListener(stage);
        laserDriver.addLaserMotionListener(stage);
        if (musicDriver != null)
        {
          laserDriver.addLaserListener(musicDriver);
          laserDriver.addLaserMotionListener(musicDriver);
        }
        // The threshold is set before runStandard so the driver runs with it from the start.
        laserDriver.setThreshold(threshold);
        laserDriver.runStandard();
        return true;
      }
      catch (RangefinderNotConnectedException e)
      {
        System.out.println(e);
        return false;
      }
    }
    else
    {
      if (laserDriver != null)
        laserDriver.close();
      laserDriver = null;
      return true;
    }
  }

  public void calibrateLaser()
  {
    if (laserDriver != null)
      laserDriver.calibrateLaser();
  }

  /**
   * Nulls both drivers after closing them, so a later setMusic or setLaser does not wire a new
   * driver to a closed one.
   */
  public void close()
  {
    if (laserDriver != null)
    {
      laserDriver.close();
      laserDriver = null;
    }
    if (musicDriver != null)
    {
      musicDriver.close();
      musicDriver = null;
    }
  }

  public void setVisualWhoDataModel(VisualWhoDataModel vwd)
  {
    stage.setVisualWhoDataModel(vwd);
    stage.setGroupColorPanel(groupColorPanel);
    groupTreePanel.setVisualWhoDataModel(vwd);
    groupColorPanel.setVisualWhoDataModel(vwd);
    if (musicDriver != null)
    musicDriver.setVisualWhoDataModel(vwd);
    // Clears the search state, because found members belonged to the previous model.
    searchField.setText("");
    stage.setFinding(false);
    clearButton.setEnabled(false);
    add(splitPane,BorderLayout.CENTER);
    revalidate();
    // Lays the split out again for the new model's content.
    splitPane.resetToPreferredSizes();
  }

  public VisualWhoDataModel getVisualWhoData()
  {
    return vwd;
  }

  private void setupAnchorList(Vector anchorList)
  {
    // A null vector leaves the list's current contents unchanged.
    if (anchorList != null)
    {
      AnchorList.setListData(anchorList);
    }
  }

  public void actionPerformed(ActionEvent e)
  {
      // The clear button is enabled only after a search, and searches need a loaded model, so vwd
      // is set here.
      if (e.getActionCommand().equals("clear"))
      {
        searchField.setText("");
        vwd.resetFoundMembers();
        stage.setFinding(false);
        clearButton.setEnabled(false);
      }
  }

  public void thisKeyTyped(KeyEvent k)
    {
      if (vwd == null)
        return;
      int i = k.getKeyCode();
      // Only letters, digits, Backspace and Delete change the search; arrows, Shift and similar
      // keys are ignored.
      if (((i >= KeyEvent.VK_A) && (i <= KeyEvent.VK_Z)) ||
          ((i >= KeyEvent.VK_0) && (i <= KeyEvent.VK_9)) ||
          (i== KeyEvent.VK_BACK_SPACE) ||
          (i== KeyEvent.VK_DELETE))
      {
        String s = searchField.getText();
        // Non-empty text searches the model for matches, while empty text ends finding mode as the
        // clear button would.
        if (s.length() > 0)
        {
          vwd.findMember(s);
          stage.setFinding(true);
          clearButton.setEnabled(true);
        }
        else
        {
          vwd.resetFoundMembers();
          stage.setFinding(false);
          clearButton.setEnabled(false);
        }
      }
    }

  private void initComponents()
  {
    setLayout(new BorderLayout());
  }

  class MaxCutoffSliderListener implements ChangeListener
  {
    public void stateChanged(ChangeEvent e)
    {
      JSlider slider = (JSlider)e.getSource();
      double value = slider.getValue();
      // Converts the 0–100 slider value to a fraction, then pulls the min slider down to keep min
      // ≤ max; for example max 40 with min 60 sets min to 40.
      stage.setMaxCutoff((value*.01));
      if (minCutoffSlider.getValue() > value)
          minCutoffSlider.setValue((int)value);
    }
  }

  class MinCutoffSliderListener implements ChangeListener
  {
    public void stateChanged(ChangeEvent e)
    {
      JSlider slider = (JSlider)e.getSource();
      double value = slider.getValue();
      stage.setMinCutoff(value*.01);
      // Converts the value to a fraction and pushes the max slider up to keep max ≥ min; for
      // example min 70 with max 50 sets max to 70.
      if (maxCutoffSlider.getValue() < value)
          maxCutoffSlider.setValue((int)value);
    }
  }
  
  class DoubleCutoffSliderListener implements ChangeListener
  {
    public void stateChanged(ChangeEvent e)
    {
      JDoubleSlider slider = (JDoubleSlider)e.getSource();
      double minValue = slider.getMinValue();
      double maxValue = slider.getMaxValue();
      // Both thumbs are read on every change and scaled by 0.01, so a range of 20–80 gives the
      // stage cutoffs 0.2 and 0.8.
      stage.setMaxCutoff(maxValue*.01);
      stage.setMinCutoff(minValue*.01);
    }
  }
}
