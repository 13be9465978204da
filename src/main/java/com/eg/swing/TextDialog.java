/*
 * Shows either a text or any component in a dialog with a single close button. The constructor
 * puts the text in a read-only monospaced area and hands it to showContent, which places the
 * content above the button, sizes and centers the dialog and shows it. HtmlDialog reuses
 * showContent in the same way.
 */
package com.eg.swing;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Shows a read-only, scrolling text with one button that closes the dialog. The constructor shows
 * it.
 */
public class TextDialog extends JDialog
{
    public TextDialog(Frame frame, String title, String buttonText, boolean modal, String text)
    {
        super(frame, title, modal);

        JTextArea textArea = new JTextArea(text);
        textArea.setEditable(false);
        textArea.setFont(new Font("Monospaced", Font.PLAIN, 12));
        // Keeps the view scrolled to the start of the text.
        textArea.setCaretPosition(0);

        // showContent calls setVisible, so a modal dialog blocks here until it is closed.
        showContent(this, frame, new JScrollPane(textArea), buttonText);
    }

    /**
     * Lays out a dialog with the content above one button that closes it, and shows it.
     */
    public static void showContent(final JDialog dialog, Frame frame, JComponent content, String buttonText)
    {
        JButton closeButton = new JButton(buttonText);
        closeButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                dialog.dispose();
            }
        });
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        buttonPanel.add(closeButton);

        dialog.getContentPane().setLayout(new BorderLayout());
        dialog.getContentPane().add(content, BorderLayout.CENTER);
        dialog.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        // Fixed size of 640 by 480; the content scrolls inside it.
        dialog.setSize(new Dimension(640, 480));
        // Centered over frame, or on the screen when frame is null.
        dialog.setLocationRelativeTo(frame);
        // Shown last, after layout and size, because for a modal dialog setVisible does not return
        // until it is closed.
        dialog.setVisible(true);
    }
}
