/*
 * Shows either the stored registration details or a prompt for a name and code, choosing which
 * from RegManager.isRegistered() while the constructor builds the GUI. When prompting, it may
 * start a one-second Swing timer that keeps both buttons disabled until a countdown reaches zero.
 * OK copies the typed code into the RegInfoFile and, only if the file then reads it as a positive
 * number, stamps the date, stores the name and saves. m_timeout is shared by the timer, the OK
 * handler and closeDialog. Callers read valuesChanged() and valuePressed() once the dialog is
 * gone.
 */
package com.eg.main.reg;

import com.eg.main.Application;
import com.eg.utils.Resource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.Timer;
import javax.swing.WindowConstants;

/**
*
* Dialog used to prompt for or display registration information.
*
*/
public final class RegDialog extends JDialog
{
    /**
     * Constructor with parent frame and modal specifier.
     */
    public RegDialog(Frame frame, boolean modal, RegManager regManager, boolean useTimeout)
    {
        super(frame, modal);

        // These fields must be set before initGUI, which reads the manager, the file, the resource
        // and m_useTimeout while building panels.
        resource = Application.getResource();
        m_regManager = regManager;
        m_regFile = m_regManager.getRegFile();
        m_useTimeout = useTimeout;

        m_valueChanged = false;
        // Zero means no countdown, so closeDialog works unless buildPromptPanel starts one.
        m_timeout = 0;

        // init GUI components
        initGUI();

        // set up dimensions
        setBounds(new Rectangle(0, 0, 508, 309));
        // Overrides the size given by setBounds; setLocationRelativeTo then replaces the 0,0
        // position by centring on the frame.
        setSize(new Dimension(510, 310));
        setLocationRelativeTo(frame);
    }

    /**
     * Return valueChanged flag
     */
    public boolean valuesChanged()
    {
        // True only when OK stored a code whose numeric form was positive and saved the file.
        return m_valueChanged;
    }

    /**
     * Return valuePressed flag
     */
    public boolean valuePressed()
    {
        // OK sets it true and Cancel false; closing the window changes neither.
        return m_valuePressed;
    }

    /**
     * Set up GUI components.
     */
    private void initGUI()
    {
        // set up the dialog
        this.setTitle(resource.getString("RegDialog.title"));
        // The window listener disposes directly, so the close box skips closeDialog's countdown
        // check and leaves m_valuePressed untouched.
        this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        this.addWindowListener(new WindowAdapter()
        { public void windowClosing(WindowEvent e) { e.getWindow().dispose(); } });

        // set up main panel
        if(m_regManager.isRegistered())
            mainPanel = buildDisplayPanel();
        else
            mainPanel = buildPromptPanel();

        // set up ok button
        okButton.setText(resource.getString("RegDialog.ok_button"));
        okButton.setToolTipText(resource.getString("RegDialog.ok_tooltip"));
        okButton.setPreferredSize(new Dimension(80, 27));
        okButton.addActionListener(new OkButtonActionListener());

        // set up cancel button
        cancelButton.setText(resource.getString("RegDialog.cancel_button"));
        cancelButton.setToolTipText(resource.getString("RegDialog.cancel_tooltip"));
        cancelButton.setPreferredSize(new Dimension(80, 27));
        cancelButton.addActionListener(new CancelButtonActionListener());

        // set up button panel
        JPanel panelButton = new JPanel(new FlowLayout(FlowLayout.CENTER, 15, 5));
        panelButton.add(okButton);
        // Reference comparison with the panel initGUI chose; Cancel appears only in prompt mode.
        if(mainPanel == promptPanel)
            panelButton.add(cancelButton);

        // define layout
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(mainPanel, BorderLayout.CENTER);
        getContentPane().add(panelButton, BorderLayout.SOUTH);
    }


    /**
     * Build the display panel.
     */
    public JPanel buildDisplayPanel()
    {
        JLabel nameLabel = new JLabel(resource.getString("RegDialog.reg_name_label"));
        JLabel codeLabel = new JLabel(resource.getString("RegDialog.reg_code_label"));
        JLabel dateLabel = new JLabel(resource.getString("RegDialog.reg_date_label"));
        JLabel typeLabel = new JLabel(resource.getString("RegDialog.reg_type_label"));

        // Empty panels act as spacers: row 0, row 5 and column 3 take the spare space and frame
        // the label rows.
        displayPanel.add(new JPanel(), new GridBagConstraints(0, 0, 3, 1, 1, 0.1, CENT, NONE, padALL, 0, 0));

        displayPanel.add(nameLabel, new GridBagConstraints(0, 1, 1, 1, 0.3, 0.1, WEST, NONE, padW, 0, 0));
        // Slot 3 holds the name and slot 1 the code, as the OK listener writes them.
        displayPanel.add(new JLabel(m_regFile.getStr(3)), new GridBagConstraints(1, 1, 1, 1, 0.6, 0.1, WEST, HORZ, padW, 0, 0));

        displayPanel.add(codeLabel, new GridBagConstraints(0, 2, 1, 1, 0.3, 0.1, WEST, NONE, padW, 0, 0));
        displayPanel.add(new JLabel(m_regFile.getStr(1)), new GridBagConstraints(1, 2, 1, 1, 0.6, 0.1, WEST, HORZ, padW, 0, 0));

        displayPanel.add(dateLabel, new GridBagConstraints(0, 3, 1, 1, 0.3, 0.1, WEST, NONE, padW, 0, 0));
        // Long slot 2 holds epoch milliseconds, written by the OK listener from new
        // Date().getTime().
        displayPanel.add(new JLabel(new Date(m_regFile.getLong(2)).toString()), new GridBagConstraints(1, 3, 1, 1, 0.6, 0.1, WEST, HORZ, padW, 0, 0));

        displayPanel.add(typeLabel, new GridBagConstraints(0, 4, 1, 1, 0.3, 0.1, WEST, NONE, padW, 0, 0));
        displayPanel.add(new JLabel(m_regManager.getLicenseTypeDesc()), new GridBagConstraints(1, 4, 1, 1, 0.6, 0.1, WEST, HORZ, padW, 0, 0));

        displayPanel.add(new JPanel(), new GridBagConstraints(3, 1, 1, 4, 0.1, 0.8, CENT, NONE, padALL, 0, 0));

        displayPanel.add(new JPanel(), new GridBagConstraints(0, 5, 3, 1, 1, 0.1, CENT, NONE, padALL, 0, 0));

        return displayPanel;
    }


    /**
     * Build the prompt panel.
     */
    public JPanel buildPromptPanel()
    {
        JLabel nameLabel = new JLabel(resource.getString("RegDialog.reg_name_label"));
        JLabel codeLabel = new JLabel(resource.getString("RegDialog.reg_code_label"));
        JLabel introLabel1 = new JLabel(resource.getString("RegDialog.reg_needed1_label"));
        JLabel introLabel2 = new JLabel(resource.getString("RegDialog.reg_needed2_label"));

        JLabel warnLabel = new JLabel();
        introLabel1.setFont(new Font("Ariel", Font.BOLD, 16));
        // Zero shows warning3; a positive count such as 5 builds "warning1a 5 warning1b"; any
        // negative value, including -1 when the install date is unknown, shows warning2.
        int daysLeft = m_regManager.getDaysBeforeExpire();
        if(daysLeft == 0)
            warnLabel.setText(resource.getString("RegDialog.warning3_label"));
        else
        if(daysLeft > 0)
            warnLabel.setText(resource.getString("RegDialog.warning1a_label") + " " + daysLeft + " " + resource.getString("RegDialog.warning1b_label"));
        else
            warnLabel.setText(resource.getString("RegDialog.warning2_label"));

        /* Once the install is at least ANNOY_ON_DAY days old, the buttons
         * stay disabled for a countdown of one second per day since install,
         * capped at EXPIRE_DAYS seconds.
         */
        int instDays = m_regManager.getDaysSinceInstall();
        // With ANNOY_ON_DAY 10, an install 14 days old gives a 14-second countdown; one 35 days
        // old is capped at EXPIRE_DAYS, 20. An unknown install date gives -1 and never starts one.
        JLabel timeoutLabel = new JLabel();
        if(m_useTimeout && (instDays >= RegManager.ANNOY_ON_DAY))
        {
            m_timeout = instDays;
            if(m_timeout > RegManager.EXPIRE_DAYS) m_timeout = RegManager.EXPIRE_DAYS;
            timeoutLabel.setText(resource.getString("RegDialog.timeout1_label") + " " + m_timeout);

            ActionListener timeoutListener = new ActionListener()
            {
                public void actionPerformed(ActionEvent evt)
                {
                    // Decrements before testing, so a start of 14 gives 13 more ticks showing 13
                    // down to 1, then the fourteenth tick reaches zero and ends it.
                    if(--m_timeout <= 0)
                    {
                        timeoutLabel.setText(resource.getString("RegDialog.timeout2_label"));
                        // ourTimer is assigned before start(), so it is set by the first tick.
                        ourTimer.stop();
                        okButton.setEnabled(true);
                        cancelButton.setEnabled(true);
                    }
                    else
                    {
                        timeoutLabel.setText(resource.getString("RegDialog.timeout1_label") + " " + m_timeout);
                        // Alternates blue on even counts and black on odd ones so the label
                        // visibly blinks each second.
                        if((m_timeout%2) == 0)
                            timeoutLabel.setForeground(Color.BLUE);
                        else
                            timeoutLabel.setForeground(Color.BLACK);
                    }
                }
            };

            // Disabled before the timer starts; Swing timers fire on the event thread, so the
            // countdown and button handlers never run at once.
            okButton.setEnabled(false);
            cancelButton.setEnabled(false);
            ourTimer = new Timer(1000, timeoutListener);
            ourTimer.start();
        }
        else
            timeoutLabel.setText(resource.getString("RegDialog.timeout2_label"));

        // Pre-fills the fields from the file so a stored but invalid code can be corrected.
        txtRegName.setText(m_regFile.getStr(3));
        txtRegCode.setText(m_regFile.getStr(1));

        promptPanel.add(new JPanel(), new GridBagConstraints(0, 0, 3, 1, 1, 0.1, CENT, NONE, padALL, 0, 0));

        promptPanel.add(introLabel1, new GridBagConstraints(0, 1, 2, 1, 0.1, 0.1, CENT, NONE, padW, 0, 0));
        promptPanel.add(introLabel2, new GridBagConstraints(0, 2, 2, 1, 0.1, 0.1, CENT, NONE, padW, 0, 0));
        promptPanel.add(warnLabel, new GridBagConstraints(0, 3, 2, 1, 0.1, 0.1, CENT, NONE, padW, 0, 0));

        promptPanel.add(nameLabel, new GridBagConstraints(0, 4, 1, 1, 0.2, 0.1, EAST, NONE, padW, 0, 0));
        promptPanel.add(txtRegName, new GridBagConstraints(1, 4, 1, 1, 0.7, 0.1, WEST, HORZ, padW, 0, 0));

        promptPanel.add(codeLabel, new GridBagConstraints(0, 5, 1, 1, 0.2, 0.1, EAST, NONE, padW, 0, 0));
        promptPanel.add(txtRegCode, new GridBagConstraints(1, 5, 1, 1, 0.7, 0.1, WEST, HORZ, padW, 0, 0));

        promptPanel.add(timeoutLabel, new GridBagConstraints(0, 6, 2, 1, 0.1, 0.1, CENT, NONE, padW, 0, 0));

        // Column 3 spacer spans rows 1 to 6 beside the prompt rows.
        promptPanel.add(new JPanel(), new GridBagConstraints(3, 1, 1, 6, 0.1, 0.8, CENT, NONE, padALL, 0, 0));

        promptPanel.add(new JPanel(), new GridBagConstraints(0, 7, 3, 1, 1, 0.1, CENT, NONE, padALL, 0, 0));

        return promptPanel;
    }


    /**
     * Shut down the dialog, unless a timeout is still pending.
     */
    final void closeDialog()
    {
        // A positive m_timeout means the countdown is still running, and the call then does
        // nothing.
        if(m_timeout <= 0)
        {
            setVisible(false);
            dispose();
        }
    }


    // Listener callback classes.
    private class OkButtonActionListener implements ActionListener
    {
        public void actionPerformed(ActionEvent evt)
        {
            if(mainPanel == promptPanel)
            {
                // Both entries need at least 4 characters, untrimmed; shorter input skips saving
                // but still closes the dialog.
                if((txtRegCode.getText().length() >= 4) && (txtRegName.getText().length() >= 4))
                {
                    m_regFile.setStr(1, txtRegCode.getText());
                    // The code is written as text and read back as a number; when that value is
                    // not positive, name and date are left unchanged and nothing is saved.
                    if(m_regFile.getLong(1) > 0)
                    {
                        m_regFile.setLong(2, new Date().getTime());
                        m_regFile.setStr(3, txtRegName.getText());

                        m_regFile.save();
                        // Makes showRegDialog re-run RegManager.validate() after the dialog
                        // returns.
                        m_valueChanged = true;
                        // Clears any countdown so closeDialog below is sure to close.
                        m_timeout = 0;
                    }
                }
            }
            // Set on every OK press, whether or not a code was accepted.
            m_valuePressed = true;
            closeDialog();
        }
    }

    private class CancelButtonActionListener implements ActionListener
    {
        public void actionPerformed(ActionEvent evt)
        {
            m_valuePressed = false;
            closeDialog();
        }
    }

    // Constants
    public final Insets padNONE = new Insets(0, 0, 0, 0);
    /**
     * Shorthand insets and GridBagConstraints values so the layout calls fit on one line.
     */
    public final Insets padALL = new Insets(5, 5, 5, 5);
    public final Insets padW = new Insets(0, 5, 0, 0);
    public final Insets padEW = new Insets(0, 5, 0, 5);

    public final int BOTH = GridBagConstraints.BOTH;
    public final int CENT = GridBagConstraints.CENTER;
    public final int WEST = GridBagConstraints.WEST;
    public final int EAST = GridBagConstraints.EAST;
    public final int NONE = GridBagConstraints.NONE;
    public final int HORZ = GridBagConstraints.HORIZONTAL;

    public final int MIN_CHARS = 4;

    // GUI objects
    private Resource resource = null;
    private RegManager m_regManager = null;
    private RegInfoFile m_regFile = null;
    private boolean m_valueChanged = false;
    /**
     * Package-private, unlike the other state flags.
     */
    boolean m_valuePressed = false;

    private boolean m_useTimeout = true;
    /**
     * Seconds left before the buttons enable; shared by the timer, the OK handler and closeDialog.
     */
    private int m_timeout = 0;
    private Timer ourTimer = null;

    private JButton okButton = new JButton();
    private JButton cancelButton = new JButton();
    private JPanel mainPanel = null;
    /**
     * Both panels exist from the start, but initGUI fills and shows only one.
     */
    private JPanel displayPanel = new JPanel(new GridBagLayout());
    private JPanel promptPanel = new JPanel(new GridBagLayout());
    private JTextField txtRegName = new JTextField();
    private JTextField txtRegCode = new JTextField();

}
