/*
 * Shows a SitesModel's project settings in a form for editing and writes them back when OK is
 * pressed. The constructor builds the form in initGUI and then fills it from the model with
 * setValues. That order matters because the two check boxes exist only after initGUI runs. OK
 * calls updateModelToValues, which parses and checks every field, converts both delays to
 * milliseconds using the chosen unit, and calls resetModel; the dialog closes only if that
 * succeeds. Cancel blanks the name field before closing, and callers read the name afterwards
 * through getProjectName.
 */
package com.eg.app;

import com.eg.main.AppFrame;
import com.eg.main.Application;
import com.eg.swing.html.HtmlDialog;
import com.eg.utils.Resource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class ProjectInfoDialog extends JDialog
{
	/**
	 * These are shorthand insets and GridBagConstraints values for the layout built in initGUI.
	 * padEW pads 5 pixels on both sides, and padW pads only on the left.
	 */
	public final Insets padNONE = new Insets(0, 0, 0, 0);
	public final Insets padALL = new Insets(5, 5, 5, 5);
	public final Insets padW = new Insets(0, 5, 0, 0);
	public final Insets padEW = new Insets(0, 5, 0, 5);
	public final int BOTH = GridBagConstraints.BOTH;
	public final int CENT = GridBagConstraints.CENTER;
	public final int WEST = GridBagConstraints.WEST;
	public final int NONE = GridBagConstraints.NONE;
	public final int HORZ = GridBagConstraints.HORIZONTAL;

	/**
	 * Bundle for the dialog's texts, loaded in the constructor. It stays null if the constructor
	 * returns early on a null model.
	 */
	private Resource resource = null;
	private SitesModel m_sitesModel = null;

	public ProjectInfoDialog(Frame frame, boolean modal,
	                 String projectName, SitesModel siteModel, boolean editMode) 
	{
		super(frame, modal);
		// With no model the constructor stops here, so no bundle, size, layout or values are set
		// and m_sitesModel stays null.
		if (siteModel == null)
		  return;

        resource = new Resource("resources.project");
		this.m_sitesModel = siteModel;
		// Sizing happens before setLocationRelativeTo so that the centering uses the final 540x360
		// size.
		setBounds(new Rectangle(0, 0, 538, 359));
		setSize(new Dimension(540, 360));
		setLocationRelativeTo(frame);
		initGUI(editMode);
		// This must follow initGUI, because setValues uses the check boxes that initGUI creates.
		setValues(projectName, siteModel);
	}

	/**
	 * Returns the trimmed name. After Cancel it is empty, because the cancel listener clears the
	 * field.
	 */
	public String getProjectName() {
		return projNameTextField.getText().trim();
	}

	/**
	 * Copies the model's numbers into the fields as they are, with no unit conversion. The unit
	 * combo boxes start on their first entry (milliseconds). A null model sets only the name.
	 */
	public void setValues(String name, SitesModel model)
	{
	    projNameTextField.setText(name);
	    if (model != null)
	    {
	        projDescTextArea.setText(model.getDescription());
	        rowDelayTextField.setText(Long.toString(model.getRowDelay()));
	        setDelayTextField.setText(Long.toString(model.getSetDelay()));
	        loopCountTextField.setText(Long.toString(model.getLoopCount()));
	        connectsTextField.setText(Long.toString(model.getConnections()));
	        staggerStartCheckBox.setSelected(model.getStaggerStart());
	        autoStartCheckBox.setSelected(model.getAutoStart());
	    }
	}

	/**
	 * Checks the form and, only if every check passes, writes it into the given model with
	 * resetModel and returns true. Any failure, including a NumberFormatException from non-numeric
	 * text, is caught and shown in an error box through its toString, so the exception class name
	 * comes before the message. In that case it returns false and leaves the model unchanged. A
	 * null model returns false without any checks.
	 */
	public boolean updateModelToValues(SitesModel model)
	{
	    boolean bSuccess = false;
	    if (model != null)
	    {
	        long rowDelay = 0;
	        long setDelay = 0;
	        long loopCount = 0;
	        long connects = 0;
	        
	        try
	        {
	            if (projNameTextField.getText().trim().length() == 0)
	            {
	                throw new Exception(resource.getString("ProjectInfoDialog.name_blank_error"));
	            }
	            // Blank numeric fields count as 0. For connections that 0 then fails the connects
	            // < 1 check, so that field must be filled with at least 1.
	            if (rowDelayTextField.getText().trim().length() > 0)
	                rowDelay = Long.parseLong(rowDelayTextField.getText().trim());
	            if (setDelayTextField.getText().trim().length() > 0)
	                setDelay = Long.parseLong(setDelayTextField.getText().trim());
	            if (loopCountTextField.getText().trim().length() > 0)
	                loopCount = Long.parseLong(loopCountTextField.getText().trim());
	            if (connectsTextField.getText().trim().length() > 0)
	                connects = Long.parseLong(connectsTextField.getText().trim());
	            
	            // Validate values
	            if ((rowDelay < 0) || (setDelay < 0) || (loopCount < 0))
                {
	                throw new Exception(resource.getString("ProjectInfoDialog.numeric_error"));
                }
	            if (connects < 1)
	            {
	                throw new Exception(resource.getString("ProjectInfoDialog.connects_error"));
	            }
	            
	            // Convert row delay time from seconds, etc. to milliseconds
	            if (rowDelay > 0)
	            {
	                // The combo index follows the order the items are added in initGUI: 0 is ms
	                // (no change), 1 is seconds, 2 minutes, 3 hours, 4 days and 5 weeks. For
	                // example, 5 with minutes selected gives 5 * 60000 = 300000 ms. The largest
	                // factor, 604800000 for a week, fits in an int before it is multiplied into
	                // the long.
	                switch (rowDelayCombobox.getSelectedIndex())
	                {
	                case 1: rowDelay *= 1000; break;
	                case 2: rowDelay *= (60000); break;
	                case 3: rowDelay *= (60000*60); break;
	                case 4: rowDelay *= (1000*60*60*24); break;
	                case 5: rowDelay *= (1000*60*60*24*7); break;
	                }
	            }
	            // Convert set delay time from seconds, etc. to milliseconds
	            if (setDelay > 0)
	            {
	                // Uses the same unit table as the row delay. A delay of 0 skips conversion,
	                // since it is 0 in any unit.
	                switch (setDelayCombobox.getSelectedIndex())
	                {
	                case 1: setDelay *= 1000; break;
	                case 2: setDelay *= (60000); break;
	                case 3: setDelay *= (60000*60); break;
	                case 4: setDelay *= (1000*60*60*24); break;
	                case 5: setDelay *= (1000*60*60*24*7); break;
	                }
	            }      		    
	            
		        // This is reached only after every parse and check has passed, so a rejected form
		        // never partly updates the model. The last argument is passed as false.
		        model.resetModel(projDescTextArea.getText(), loopCount, 
		                connects, rowDelay, setDelay, 
		                staggerStartCheckBox.isSelected(), autoStartCheckBox.isSelected(),
		                false);
		        bSuccess = true;
	        }
	        catch (Exception e)
	        {
	            // The error box is parented to the main application frame, not to this dialog.
	            JOptionPane.showMessageDialog(AppFrame.getInstance(), e.toString(), 
	                    		resource.getString("ProjectInfoDialog.error_title"), JOptionPane.ERROR_MESSAGE);
	        }	        
	    }
	    return bSuccess;
	}
	
	/**
	 * Builds the whole form. editMode only decides whether the name field can be edited. It must
	 * run once, before setValues.
	 */
	private void initGUI(boolean editMode) 
	{
		setTitle(resource.getString("ProjectInfoDialog.title"));
		// Closing from the title bar goes through closeDialog like OK and Cancel do, but unlike
		// Cancel it leaves the name field as typed.
		this.addWindowListener(
			new WindowAdapter()
			{
				public void windowClosing(WindowEvent e) { closeDialog(); }
			}
		);

        // Create required labels
        JLabel nameLabel = new JLabel(resource.getString("ProjectInfoDialog.name_label"));
        JLabel descLabel = new JLabel(resource.getString("ProjectInfoDialog.desc_label"));
        JLabel rowDelayLabel = new JLabel(resource.getString("ProjectInfoDialog.row_delay_label"));
        JLabel setDelayLabel = new JLabel(resource.getString("ProjectInfoDialog.set_delay_label"));
        JLabel loopCountLabel = new JLabel(resource.getString("ProjectInfoDialog.loop_count_label"));
        JLabel connectsLabel = new JLabel(resource.getString("ProjectInfoDialog.connects_label"));

        // Initialize some text areas
        projDescTextArea.setSize(new Dimension(280, 20));
        // Because horizontal scrolling is turned off below, long descriptions wrap at word
        // boundaries instead of widening the area.
        projDescTextArea.setLineWrap(true);
        projDescTextArea.setWrapStyleWord(true);
        // Initialize combo boxes
        rowDelayCombobox.addItem(resource.getString("DelayMSec"));
        rowDelayCombobox.addItem(resource.getString("DelaySec"));
        rowDelayCombobox.addItem(resource.getString("DelayMin"));
        rowDelayCombobox.addItem(resource.getString("DelayHours"));
        rowDelayCombobox.addItem(resource.getString("DelayDays"));
        rowDelayCombobox.addItem(resource.getString("DelayWeeks"));
        setDelayCombobox.addItem(resource.getString("DelayMSec"));
        setDelayCombobox.addItem(resource.getString("DelaySec"));
        setDelayCombobox.addItem(resource.getString("DelayMin"));
        setDelayCombobox.addItem(resource.getString("DelayHours"));
        setDelayCombobox.addItem(resource.getString("DelayDays"));
        setDelayCombobox.addItem(resource.getString("DelayWeeks"));

        // Initialize some check boxes
        staggerStartCheckBox = new JCheckBox(resource.getString("ProjectInfoDialog.staggerstart_label"));
        autoStartCheckBox = new JCheckBox(resource.getString("ProjectInfoDialog.autostart_label"));

        // Disable project name editing if requested
        projNameTextField.setEditable(editMode);
        
        // The grid has four columns: labels in column 0, inputs in columns 1 and 2, and empty
        // panels in column 3 and in rows 0 and 10 acting as spacers.
        JPanel infoPanel = new JPanel(new GridBagLayout());		
        infoPanel.add(new JPanel(), new GridBagConstraints(0, 0, 4, 1, 1.0, 0.1
                , CENT, NONE, padALL, 0, 0));		
        infoPanel.add(nameLabel, new GridBagConstraints(0, 1, 1, 1, 0.2, 0.1
                , WEST, BOTH, padEW, 0, 0));
        infoPanel.add(projNameTextField, new GridBagConstraints(1, 1, 2, 1, 0.5, 0.1
                , WEST, HORZ, padEW, 0, 0));
        infoPanel.add(descLabel, new GridBagConstraints(0, 2, 1, 2, 0.2, 0.1
                , WEST, BOTH, padEW, 0, 0));
        // The description spans rows 2 and 3 across columns 1 and 2, and has a larger weighty, so
        // it gets more height than the single-line fields.
        infoPanel.add(new JScrollPane(projDescTextArea, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED
                , JScrollPane.HORIZONTAL_SCROLLBAR_NEVER), new GridBagConstraints(1, 2, 2, 2, 0.5, 0.3
                        , WEST, BOTH, padALL, 0, 0));
        
        
        infoPanel.add(rowDelayLabel, new GridBagConstraints(0, 4, 1, 1, 0.2, 0.1
                , WEST, BOTH, padEW, 0, 0));
        // Each delay row splits columns 1 and 2 between the number field and its unit combo box.
        // Loop count and connections use column 1 only.
        infoPanel.add(rowDelayTextField, new GridBagConstraints(1, 4, 1, 1, 0.2, 0.1
                , WEST, HORZ, padEW, 0, 0));
        infoPanel.add(rowDelayCombobox, new GridBagConstraints(2, 4, 1, 1, 0.3, 0.1
                , WEST, HORZ, padNONE, 0, 0));
        infoPanel.add(setDelayLabel, new GridBagConstraints(0, 5, 1, 1, 0.2, 0.1
                , WEST, BOTH, padEW, 0, 0));
        infoPanel.add(setDelayTextField, new GridBagConstraints(1, 5, 1, 1, 0.2, 0.1
                , WEST, HORZ, padEW, 0, 0));
        infoPanel.add(setDelayCombobox, new GridBagConstraints(2, 5, 1, 1, 0.3, 0.1
                , WEST, HORZ, padNONE, 0, 0));
        
        infoPanel.add(loopCountLabel, new GridBagConstraints(0, 6, 1, 1, 0.2, 0.1
                , WEST, BOTH, padEW, 0, 0));
        infoPanel.add(loopCountTextField, new GridBagConstraints(1, 6, 1, 1, 0.5, 0.1
                , WEST, HORZ, padEW, 0, 0));
        infoPanel.add(connectsLabel, new GridBagConstraints(0, 7, 1, 1, 0.2, 0.1
                , WEST, BOTH, padEW, 0, 0));
        infoPanel.add(connectsTextField, new GridBagConstraints(1, 7, 1, 1, 0.5, 0.1
                , WEST, HORZ, padEW, 0, 0));        

        infoPanel.add(staggerStartCheckBox, new GridBagConstraints(0, 8, 3, 1, 0.7, 0.1
                , WEST, BOTH, padEW, 0, 0));
        infoPanel.add(autoStartCheckBox, new GridBagConstraints(0, 9, 3, 1, 0.7, 0.1
                , WEST, BOTH, padEW, 0, 0));
        
        infoPanel.add(new JPanel(), new GridBagConstraints(3, 1, 1, 9, 0.1, 1.0
                , CENT, NONE, padALL, 0, 0));
        infoPanel.add(new JPanel(), new GridBagConstraints(0, 10, 4, 1, 1.0, 0.1
                , CENT, NONE, padALL, 0, 0));		
        
		okButton.setText(resource.getString("ProjectInfoDialog.ok_button"));
		okButton.setToolTipText(resource.getString("ProjectInfoDialog.ok_tooltip"));
		okButton.setPreferredSize(new Dimension(80, 27));
		okButton.addActionListener(new OkButtonActionListener());

		cancelButton.setText(resource.getString("ProjectInfoDialog.cancel_button"));
		cancelButton.setToolTipText(resource.getString("ProjectInfoDialog.cancel_tooltip"));
		cancelButton.setPreferredSize(new Dimension(80, 27));
		cancelButton.addActionListener(new CancelButtonActionListener());		

		helpButton.setText(resource.getString("ProjectInfoDialog.help_button"));
		helpButton.setToolTipText(resource.getString("ProjectInfoDialog.help_tooltip"));
		helpButton.setPreferredSize(new Dimension(80, 27));
		helpButton.addActionListener(new HelpButtonActionListener());
		
		
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 15, 5));		
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);
		buttonPanel.add(helpButton);
		
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(infoPanel, BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
	}

	/**
	 * Closes only when the form passed the checks and the model was updated. Otherwise the error
	 * box has already been shown and the dialog stays open for correction.
	 */
	private class OkButtonActionListener implements ActionListener
	{
	    public void actionPerformed(ActionEvent e)
	    {
	        if (updateModelToValues(m_sitesModel))
	            closeDialog();
	    }
	}
	/**
	 * Clears the name before closing so getProjectName returns an empty string. The model is not
	 * touched.
	 */
	private class CancelButtonActionListener implements ActionListener
	{
	    public void actionPerformed(ActionEvent e)
	    { 
	        projNameTextField.setText("");
	        closeDialog();
	    }
	}
	/**
	 * Opens the help page in an HtmlDialog. The local resource hides the dialog's own bundle and
	 * supplies the help dialog texts from the application-wide bundle. The page path is built from
	 * the working directory, so it resolves only when the program runs from the folder that holds
	 * docs.
	 */
	private class HelpButtonActionListener implements ActionListener
	{
	    public void actionPerformed(ActionEvent e)
	    {
	        // Get resource object
	        Resource resource = Application.getResource();
	        String helpURL = "file:///" + System.getProperty("user.dir") 
	        		+ "/docs/proj_info.html";
	        new HtmlDialog(AppFrame.getInstance(), 
	            		resource.getString("SubjectHelpDialog.title"),
	                    resource.getString("SubjectHelpDialog.ok_button"),
	                    true,helpURL);
	    }
	}

	/**
	 * Hides the dialog, then disposes it. For a modal dialog, hiding returns control to the caller
	 * blocked in setVisible(true), which can then read getProjectName or the model.
	 */
	final void closeDialog() {
		setVisible(false);
		dispose();
	}
	
	/**
	 * Package-private, unlike the other fields, so code in the same package can reach the name
	 * field directly.
	 */
	JTextField projNameTextField = new JTextField();
	private JTextArea projDescTextArea = new JTextArea();
	private JTextField rowDelayTextField = new JTextField();
	private JComboBox rowDelayCombobox = new JComboBox();
	private JTextField setDelayTextField = new JTextField();
	private JComboBox setDelayCombobox = new JComboBox();
	private JTextField loopCountTextField = new JTextField();
	private JTextField connectsTextField = new JTextField();
	/**
	 * Left null here and created in initGUI, because field initializers run before the constructor
	 * loads resource, so bundle-based label text is not available yet.
	 */
	private JCheckBox autoStartCheckBox = null;
	private JCheckBox staggerStartCheckBox = null;
	private JButton okButton = new JButton();
	private JButton cancelButton = new JButton();
	private JButton helpButton = new JButton();
	


}
