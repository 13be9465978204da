/*
 * Shows an HTML page from a URL in a read-only editor pane and loads each activated link into that
 * same pane. The layout comes from TextDialog.showContent. When a page cannot be loaded, the pane
 * shows the exception text as plain text instead.
 */
package com.eg.swing.html;

import com.eg.swing.TextDialog;

import java.awt.Frame;
import java.io.IOException;
import java.net.URL;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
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

        // A JEditorPane sends hyperlink events only while it is not editable.
        page.setEditable(false);
        showPage(url);
        page.addHyperlinkListener(new HyperlinkListener()
        {
            public void hyperlinkUpdate(HyperlinkEvent e)
            {
                // Only clicks (ACTIVATED) load a page; moving the mouse over a link or off it
                // (ENTERED, EXITED) does not.
                if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
                    showPage(e.getURL().toString());
            }
        });

        // Lays the page out above the close button and shows it; a modal dialog blocks here until
        // it is closed.
        TextDialog.showContent(this, frame, new JScrollPane(page), buttonText);
    }

    private void showPage(String url)
    {
        try
        {
            // A malformed address throws MalformedURLException, a subclass of IOException, so it
            // is handled by the same catch.
            page.setPage(new URL(url));
        }
        catch (IOException e)
        {
            // Switching to plain text shows the error message as text rather than as HTML.
            page.setContentType("text/plain");
            page.setText(e.toString());
        }
    }
}
