package smg.VisualWho.View;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

/**
 * Progress dialog shown while data is read. The window's close button hides it but does not
 * dispose it.
 */
public class DatabaseDownloadDialog extends JDialog
{
	/*
	* Swing Components
	*/
	private JPanel jPanel1;
	private JProgressBar progressBar;
	private JLabel itemLabel;
	private JLabel operationLabel;



	/** Constructor */
	public DatabaseDownloadDialog(Frame frame, boolean modal) {
		super(frame, modal);
		initComponents();

		//Main Window Setup
		pack();
		// pack() fixes the height first. The width is then forced to 400.
		setSize(400,this.getHeight());
		// Uses only the frame's size, not its position. An 800x600 frame and a 400x100 dialog give
		// (200, 250).
		if(frame != null)
		setLocation((int)((frame.getWidth()*.50)-(this.getWidth()*.50)),(int)((frame.getHeight()*.50)-(this.getHeight()*.50)));
	}

	/**
	 * Builds and lays out the dialog's components.
	 */
	private void initComponents() {
		jPanel1 = new JPanel();
		progressBar = new JProgressBar();
		itemLabel = new JLabel();
		operationLabel = new JLabel();

		//Dialog base
		this.getContentPane().setLayout(new BorderLayout(5,0));
		this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		this.setName("dbDownloadDialog");
		// The dialog is always modal, whatever the modal argument says.
		this.setModal(true);
		this.setTitle("Downloading Data From Database...");
		this.setResizable(false);
		// Closing does nothing by default. The listener below only hides the window.
		this.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

		this.addWindowListener( new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
	    		closeDialog(e);
	  	}} );

		//jPanel1
		jPanel1.setLayout(new BorderLayout());
		jPanel1.setBorder(new EmptyBorder( new java.awt.Insets(5, 5, 5, 5)));

		//ProgressBar
		progressBar.setStringPainted(true);
		jPanel1.add(progressBar, BorderLayout.CENTER);

		//Current Item Status Label
		itemLabel.setBorder(new EmptyBorder( new java.awt.Insets(2, 2, 2, 2)));
		itemLabel.setText("item");
		itemLabel.setHorizontalAlignment(SwingConstants.LEFT);
		jPanel1.add(itemLabel, BorderLayout.SOUTH);

		//Current Operation Status label
		operationLabel.setBorder(new EmptyBorder( new java.awt.Insets(2, 2, 2, 2)));
		operationLabel.setName("operation");
		operationLabel.setText("operation");
		operationLabel.setHorizontalAlignment(SwingConstants.LEFT);
		jPanel1.add(operationLabel, BorderLayout.NORTH);

		this.getContentPane().add(jPanel1, BorderLayout.CENTER);
		this.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
	}

	/**
	 * Shows the dialog and starts the worker once the dialog is open: a worker that hides the dialog
	 * when it is done cannot then finish before the dialog is shown and leave it open for good.
	 */
	public void showWhile(final Runnable worker)
	{
		addWindowListener(new WindowAdapter() {
			public void windowOpened(WindowEvent e) {
				new Thread(worker).start();
		}} );
		setVisible(true);
	}

	/** Hides the dialog window */
	final void closeDialog(WindowEvent e)
	{
		this.setVisible(false);
	}


	/** Set the description of the current operation */
	public void setOperationLabel(String operation)
	{
		operationLabel.setText(operation);
	}

	/** Set the current item label to a certain string */
	public void setItemLabel(String str)
	{
		itemLabel.setText(str);
	}

	/** Set the progress bar state */
	public void setProgressBarValue(int s)
	{
		// The value is measured against the maximum from setProgressBarMaximum, which is 100 if
		// never set.
		progressBar.setValue(s);
	}

	/** Set the total length of the progress bar */
	public void setProgressBarMaximum(int maxValue)
	{
		progressBar.setMaximum(maxValue);
	}
}
