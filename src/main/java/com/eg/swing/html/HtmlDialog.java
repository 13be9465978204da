package com.eg.swing.html;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * Shows the HTML page at a URL, following the links on it, with one button that closes the
 * dialog. The constructor shows it.
 */
public class HtmlDialog extends JDialog
{
    private final JEditorPane page = new JEditorPane();

    public HtmlDialog(Frame frame, String title, String buttonText, boolean modal, String url)
    {
        super(frame, title, modal);

        page.setEditable(false);
        showPage(url);
        page.addHyperlinkListener(new HyperlinkListener()
        {
            public void hyperlinkUpdate(HyperlinkEvent e)
            {
                if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
                    showPage(e.getURL().toString());
            }
        });

        JButton closeButton = new JButton(buttonText);
        closeButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                dispose();
            }
        });
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        buttonPanel.add(closeButton);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(new JScrollPane(page), BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        setSize(new Dimension(640, 480));
        setLocationRelativeTo(frame);
        setVisible(true);
    }

    private void showPage(String url)
    {
        try
        {
            page.setPage(new URL(url));
        }
        catch (IOException e)
        {
            page.setContentType("text/plain");
            page.setText(e.toString());
        }
    }
}
