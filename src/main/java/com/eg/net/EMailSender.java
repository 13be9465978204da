package com.eg.net;

import java.util.Date;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends plain-text e-mail through an SMTP host. The port and other JavaMail settings come from the
 * standard system properties, such as mail.smtp.port.
 */
public final class EMailSender
{
    private EMailSender() {}

    /**
     * Sends one message; returns false when it could not be sent.
     */
    public static boolean send(String to, String from, String smtpHost, String subject, String body)
    {
        Properties props = new Properties(System.getProperties());
        props.setProperty("mail.smtp.host", smtpHost);
        try
        {
            MimeMessage message = new MimeMessage(Session.getInstance(props));
            if (from != null && from.length() > 0)
                message.setFrom(new InternetAddress(from));
            else
                message.setFrom();
            message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
            message.setSubject(subject);
            message.setSentDate(new Date());
            message.setText(body);
            Transport.send(message);
            return true;
        }
        catch (MessagingException e)
        {
            e.printStackTrace();
            return false;
        }
    }
}
