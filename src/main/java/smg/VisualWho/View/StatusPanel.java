/*
 * Lays out a fixed 350×120 status area as a two-column grid: memory label and value on row 0, a
 * progress bar across both columns on row 1, and the current item and item count on row 2. The
 * components are public fields, so callers update their text and progress directly.
 */
package smg.VisualWho.View;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;

import javax.swing.JPanel;
import javax.swing.JProgressBar;

public class StatusPanel extends JPanel
{
  /**
   * Its range runs from 0 (the JProgressBar default) to the maximum of 50 set below.
   */
  public JProgressBar progressBar;
  public Label currentItem;
  public Label memoryUsedLabel;
  public Label memoryUsed;
  public Label numberOfItems;

  public StatusPanel()
  {
    initComponents();
  }

  private void initComponents()
  {
    progressBar = new JProgressBar();
    currentItem = new Label();
    memoryUsedLabel = new Label();
    memoryUsed = new Label();
    numberOfItems = new Label();

        setLayout(new GridBagLayout());
        setPreferredSize(new Dimension(350,120));
        setMinimumSize(new Dimension(350,120));

        progressBar.setPreferredSize(new Dimension(320,10));
        // Callers must scale their progress to 0–50 for the bar to fill.
        progressBar.setMaximum(50);
        GridBagConstraints c;
        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 1;
        // Spans both columns so the bar runs the full width above the item labels.
        c.gridwidth = 2;
        c.fill = GridBagConstraints.HORIZONTAL;
        add(progressBar, c);




        currentItem.setFont(new Font("Dialog", Font.PLAIN, 11));
        currentItem.setName("currentItem");
        currentItem.setBackground(new Color(204, 204, 204));
        currentItem.setForeground(Color.black);
        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 2;
        c.fill = GridBagConstraints.HORIZONTAL;
        add(currentItem, c);




        memoryUsedLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
        memoryUsedLabel.setName("memoryUsedLabel");
        memoryUsedLabel.setBackground(new Color(204, 204, 204));
        memoryUsedLabel.setForeground(Color.black);
        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.fill = GridBagConstraints.HORIZONTAL;
        add(memoryUsedLabel, c);




        memoryUsed.setFont(new Font("Dialog", Font.PLAIN, 11));
        memoryUsed.setName("memoryUsed");
        memoryUsed.setBackground(new Color(204, 204, 204));
        memoryUsed.setForeground(Color.black);
        // With default relative grid positions, this label goes just right of the previously added
        // memoryUsedLabel, at column 1 of row 0.
        c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL;
        add(memoryUsed, c);




        numberOfItems.setFont(new Font("Dialog", Font.PLAIN, 11));
        numberOfItems.setName("numberOfItems");
        numberOfItems.setBackground(new Color(204, 204, 204));
        numberOfItems.setForeground(Color.black);
        // Right alignment pins the count to the right edge of column 1, opposite currentItem in
        // column 0.
        numberOfItems.setAlignment(java.awt.Label.RIGHT);
        c = new GridBagConstraints();
        c.gridx = 1;
        c.gridy = 2;
        c.fill = GridBagConstraints.HORIZONTAL;
        add(numberOfItems, c);
  }

}
