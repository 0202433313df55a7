/*
 * Modal dialog that asks for a server, database and table, prefilled from the constructor
 * arguments, and hands the edited values to the stage panel. Pressing Connect hides the dialog,
 * passes the three text fields and the background-update choice to StagePanel.readData, then
 * disposes it. Cancel hides and disposes it without reading. Components sit at fixed pixel
 * positions in a content pane with no layout manager, and the background-update checkbox is shown
 * and wired only when the constructor flag is true.
 */
package smg.VisualWho.View;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class DatabaseSelectionDialog extends JDialog
{
	private JFrame vwjFrame;
	JButton cancelButton = new JButton();
	JButton okButton = new JButton();
	JCheckBox backgroundCheckBox = new JCheckBox();
	JLabel hostLabel = new JLabel();
	JLabel databaseLabel = new JLabel();
	JLabel tableLabel = new JLabel();
	private StagePanel stagePanel;
	JTextField hostTextField = new JTextField();
	JTextField databaseTextField = new JTextField();
	JTextField tableTextField = new JTextField();
	private String host;
	private String database;
	private String table;
	private boolean backgroundUpdate = false;
	
	/**
	 * These getters return the values passed to the constructor; edits in the text fields never
	 * update them.
	 */
	public String getHost() {
		return host;
	}
	public String getDatabase() {
		return database;
	}
	public String getTable() {
		return table;
	}

	/**
	 * Shows the background-update checkbox by default.
	 */
	public DatabaseSelectionDialog(JFrame vwjframe, StagePanel stagePanel, String host, String database, String table) {
	    this(vwjframe, stagePanel, host, database, table, true);
	}

	public DatabaseSelectionDialog(JFrame vwjframe, final StagePanel stagePanel, String host, String database, String table, boolean backgroundflag)
	{
		// Modal, so setVisible(true) blocks the caller until Connect or Cancel hides the dialog.
		super(vwjframe, true);
		vwjFrame = vwjframe;
		this.host = host;
		this.database = database;
		this.table = table;
	    this.stagePanel = stagePanel;
	    this.setTitle("Oracle Database Information");
	    //Handle Ok button presses
		okButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent arg0)
				{
					// The dialog is hidden before readData runs; the text fields are read directly
					// rather than the stored host, database and table.
					setVisible(false);
					//Read in the data.
					stagePanel.readData(hostTextField.getText(), databaseTextField.getText(), tableTextField.getText(), backgroundUpdate);
					dispose();
				}
			}
		);
		
		//Handle cancel presses
		cancelButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent arg0)
				{
					setVisible(false);
					dispose();
				}
			}
		);
		// When the flag is false, the checkbox from field initialisation is hidden, so
		// backgroundUpdate stays false.
		if (backgroundflag) {
			// Replaces the checkbox created at field initialisation; only this new one gets the
			// listener, and its label is set again further down.
			backgroundCheckBox = new JCheckBox("Enable background updates");
			backgroundCheckBox.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					// Tracks the box, so backgroundUpdate is true while it is ticked and false
					// otherwise.
					if (e.getStateChange() == ItemEvent.DESELECTED) {
						backgroundUpdate = false;
					}
					else {
						backgroundUpdate = true;
					}
				}
			});
		}
		cancelButton.setSize(new Dimension(100, 30));
		cancelButton.setLocation(new Point(230, 140));
		cancelButton.setVisible(true);
		cancelButton.setText("Cancel");

		okButton.setSize(new Dimension(100, 30));
		okButton.setLocation(new Point(120, 140));
		okButton.setVisible(true);
		okButton.setText("Connect");
		
		
		backgroundCheckBox.setSize(new Dimension(200, 20));
		backgroundCheckBox.setLocation(new Point( 90, 100));
		// With the flag false, the unwired checkbox is still added to the pane but stays
		// invisible.
		backgroundCheckBox.setVisible(backgroundflag);
		backgroundCheckBox.setText("Enable background updates");
		hostLabel.setSize(new Dimension(100, 20));
		// Labels start at x = -20 with right-aligned text, so their text ends at x = 80, just left
		// of the fields at x = 90.
		hostLabel.setLocation(new Point(-20, 10));
		hostLabel.setVisible(true);
		hostLabel.setText("Server:");
		hostLabel.setHorizontalAlignment(SwingConstants.RIGHT);

		databaseLabel.setSize(new Dimension(100, 20));
		databaseLabel.setLocation(new Point(-20, 40));
		databaseLabel.setVisible(true);
		databaseLabel.setText("Database:");
		databaseLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		
		tableLabel.setSize(new Dimension(100, 20));
		tableLabel.setLocation(new Point(-20, 70));
		tableLabel.setVisible(true);
		tableLabel.setText("Table:");
		tableLabel.setHorizontalAlignment(SwingConstants.RIGHT);		
		
	       //Setup the host text fields
	    hostTextField.setText(host);
	    hostTextField.setSize(new Dimension(240, 20));
	    hostTextField.setLocation(new Point(90, 10));
	    hostTextField.setVisible(true);
	       //Setup the database text fields
	    databaseTextField.setText(database);
	    databaseTextField.setSize(new Dimension(240, 20));
	    databaseTextField.setLocation(new Point(90, 40));
	    databaseTextField.setVisible(true);
	       //Setup the table text fields
	    tableTextField.setText(table);
	    tableTextField.setSize(new Dimension(240, 20));
	    tableTextField.setLocation(new Point(90, 70));
	    tableTextField.setVisible(true);
	       //Main DB window setup
		this.setLocation(new Point(0, 0));
		this.setSize(new Dimension(350, 208));
		// With a null layout each component relies on the size and location set above; one left
		// without a size would not show.
		this.getContentPane().setLayout(null);
		this.setTitle("Oracle Database Information");
		this.getContentPane().add(cancelButton, null);
		this.getContentPane().add(okButton, null);
		this.getContentPane().add(backgroundCheckBox, null);
		this.getContentPane().add(hostLabel, null);
		this.getContentPane().add(databaseLabel, null);
		this.getContentPane().add(tableLabel, null);
		this.getContentPane().add(hostTextField, null);
		this.getContentPane().add(databaseTextField, null);
		this.getContentPane().add(tableTextField, null);
		this.setResizable(false);
		
		//Center the window on the parent frame
		if(vwjframe != null)
		this.setLocationRelativeTo(vwjframe);
	}



}
