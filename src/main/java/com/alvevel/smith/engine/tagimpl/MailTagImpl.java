package com.alvevel.smith.engine.tagimpl;

import com.alvevel.smith.engine.admin.MailSettings;
import com.alvevel.smith.engine.cfutil.SmithString;
import com.alvevel.smith.engine.db.LoopingQueryInfo;
import com.alvevel.smith.engine.db.SmithQuery;
import com.alvevel.smith.engine.el.SmithContext;
import com.alvevel.smith.engine.exception.ApplicationException;
import com.alvevel.smith.engine.exception.ErrMsg;
import com.alvevel.smith.engine.servlets.ApplicationServices;
import com.alvevel.smith.engine.util.RequestRuntimeInfo;
import com.alvevel.smith.engine.util.SmCast;
import com.alvevel.smith.engine.util.SmOp;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimePart;
import javax.mail.internet.MimeUtility;

import com.sun.mail.smtp.SMTPMessage;

/**
 * cfmail (the "mail" template), sent through JavaMail over SMTP. The template sets the query
 * attributes, then for each next() (once, or once a row or group of the query, whose columns the
 * body reads) the other attributes and the evaluated body, during which cfmailparam and cfmailpart
 * add to this tag, and calls send(body). The server, port, username, password and timeout the tag
 * leaves out are the admin console's mail settings.
 */
public class MailTagImpl extends AbstractTagImpl {

    private String to, from, cc, bcc, subject, replyTo, failTo, username, password, charset, type, mimeAttach, server, mailerId;
    private Object port, timeout, query, group, groupCaseSensitive, startRow, maxRows;
    private int wrapText;
    private boolean debug, spoolEnable;

    private LoopingQueryInfo loop;
    private int step = -1;
    /** cfmailparam: MimeBodyPart attachments and String[]{name, value} headers. */
    private List params = new ArrayList();
    /** cfmailpart: MimeBodyPart alternatives. */
    private List parts = new ArrayList();

    public MailTagImpl(SmithContext smithContext) {
        super(smithContext);
    }

    /**
     * The cfmail tag around a cfmailparam or cfmailpart (tag).
     */
    public static MailTagImpl getParent(SmithContext ctx, String tag) {
        ITagImpl parent = ctx.getBaseTagStack().findBaseTagImpl("cfmail");
        if (!(parent instanceof MailTagImpl)) {
            throw new ApplicationException(new ErrMsg("error.tag.mail.no_parent", tag));
        }
        return (MailTagImpl) parent;
    }

    public void setTo(Object to) { this.to = SmOp._str(to); }
    public void setFrom(Object from) { this.from = SmOp._str(from); }
    public void setCc(Object cc) { this.cc = SmOp._str(cc); }
    public void setBcc(Object bcc) { this.bcc = SmOp._str(bcc); }
    public void setSubject(Object subject) { this.subject = SmOp._str(subject); }
    public void setReplyTo(Object replyTo) { this.replyTo = SmOp._str(replyTo); }

    /**
     * The address that receives the delivery failure reports (the SMTP envelope sender).
     */
    public void setFailTo(Object failTo) { this.failTo = SmOp._str(failTo); }
    public void setUsername(Object username) { this.username = SmOp._str(username); }
    public void setPassword(Object password) { this.password = SmOp._str(password); }
    public void setWrapText(Object wrapText) { this.wrapText = SmCast._intValue(wrapText); }
    public void setCharset(Object charset) { this.charset = (charset == null) ? "UTF-8" : SmCast._stringValue(charset).trim(); }

    /**
     * text (plain) or html, or a MIME type text/plain, text/html.
     */
    public void setType(Object type) { this.type = SmOp._str(type); }

    /**
     * The path of a file to attach.
     */
    public void setMimeAttach(Object mimeAttach) { this.mimeAttach = SmOp._str(mimeAttach); }
    public void setServer(Object server) { this.server = SmOp._str(server); }
    public void setPort(Object port) { this.port = port; }

    /**
     * In seconds.
     */
    public void setTimeout(Object timeout) { this.timeout = timeout; }
    public void setMailerId(Object mailerId) { this.mailerId = (mailerId == null) ? "Smith" : SmCast._stringValue(mailerId); }

    /**
     * Logs the SMTP dialogue to the standard output.
     */
    public void setDebug(Object debug) { this.debug = (debug != null) && SmCast._booleanValue(debug); }

    /**
     * yes: the mail is sent apart from the page, which goes on at once; a failure to send is logged.
     */
    public void setSpoolEnable(Object spoolEnable) { this.spoolEnable = (spoolEnable != null) && SmCast._booleanValue(spoolEnable); }

    /**
     * A query, or the name of a variable holding one: one mail a row, or a group when group names a column.
     */
    public void setQuery(Object query) { this.query = query; }
    public void setGroup(Object group) { this.group = group; }
    public void setGroupCaseSensitive(Object groupCaseSensitive) { this.groupCaseSensitive = groupCaseSensitive; }
    public void setStartRow(Object startRow) { this.startRow = startRow; }
    public void setMaxRows(Object maxRows) { this.maxRows = maxRows; }

    /**
     * Starts the next mail: true once without a query; with one, true for each row (each group) from
     * startrow, at most maxrows rows, with the query's current row set to it (a group's first row).
     */
    public boolean next() {
        params.clear();
        parts.clear();
        if (query == null) {
            return ++step == 0;
        }
        if (loop == null) {
            SmithQuery q = SmOp._query(smithContext, query);
            int end = SmOp._endRow(startRow, maxRows);
            if (SmOp._startRow(startRow) > q.getRecordCount()) {
                return false;
            }
            smithContext.addLoopingQuery(q, SmOp._startRow(startRow), (end > 0) ? Math.min(end, q.getRecordCount()) : 0);
            loop = smithContext.getLoopingQueryInfo();
            SmOp._group(loop, group, groupCaseSensitive);
            step = loop.getCurrentFromIndex();
        } else {
            step++;
        }
        if (step > loop.getCurrentToIndex()) {
            return false;
        }
        SmOp._row(loop, step);
        return true;
    }

    /**
     * Ends the query loop (the template calls it in finally).
     */
    public void release() {
        if (loop != null) {
            smithContext.removeLoopingQuery();
            loop = null;
        }
    }

    /**
     * cfmailparam: a file attachment (inline with a contentid, which the html body refers to as
     * cid:contentid) or, with name, a header.
     */
    public void addParam(Object file, Object name, Object type, Object value, Object contentId, Object disposition) {
        if (file != null) {
            String cid = SmOp._str(contentId);
            MimeBodyPart part = attachment(SmCast._stringValue(file), SmOp._str(type));
            try {
                if (cid != null) {
                    part.setContentID("<" + cid + ">");
                }
                part.setDisposition((disposition != null) ? SmCast._stringValue(disposition) : (cid != null) ? Part.INLINE : Part.ATTACHMENT);
            } catch (MessagingException e) {
                throw new ApplicationException(e);
            }
            params.add(part);
        } else if (name != null) {
            params.add(new String[] { SmCast._stringValue(name), SmCast._stringValue(value) });
        } else {
            throw new ApplicationException(new ErrMsg("error.tag.mail.attribute_required", "cfmailparam", "file"));
        }
    }

    /**
     * cfmailpart: one alternative of the message (type text or html).
     */
    public void addPart(Object type, Object charset, Object wrapText, String body) {
        if (type == null) {
            throw new ApplicationException(new ErrMsg("error.tag.mail.attribute_required", "cfmailpart", "type"));
        }
        parts.add(textPart(body, SmCast._stringValue(type), (charset == null) ? this.charset : SmCast._stringValue(charset), SmCast._intValue(wrapText)));
    }

    /**
     * Builds and sends the mail of this step; body is the evaluated tag body (not used when it is
     * blank and cfmailpart gave the parts).
     */
    public void send(String body) {
        required(to, "to");
        required(from, "from");
        required(subject, "subject");
        MailSettings settings = ApplicationServices.getInstanceConfig().getMailSettings();
        String host = (server != null) ? server.trim() : settings.getServer();
        if (host.length() == 0) {
            throw new ApplicationException(new ErrMsg("error.tag.mail.no_server"));
        }
        int portNumber = (port != null) ? SmCast._intValue(port) : settings.getPort();
        String millis = String.valueOf(1000 * ((timeout != null) ? SmCast._intValue(timeout) : settings.getTimeout()));
        String user = (username != null) ? username : settings.getUsername();
        Properties props = new Properties();
        props.setProperty("mail.smtp.connectiontimeout", millis);
        props.setProperty("mail.smtp.timeout", millis);
        props.setProperty("mail.smtp.auth", String.valueOf(user.length() > 0));
        Session session = Session.getInstance(props);
        session.setDebug(debug);
        try {
            SMTPMessage message = new SMTPMessage(session);
            message.setFrom(new InternetAddress(from));
            message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to, false));
            if (cc != null) {
                message.setRecipients(Message.RecipientType.CC, InternetAddress.parse(cc, false));
            }
            if (bcc != null) {
                message.setRecipients(Message.RecipientType.BCC, InternetAddress.parse(bcc, false));
            }
            if (replyTo != null) {
                message.setReplyTo(InternetAddress.parse(replyTo, false));
            }
            if (failTo != null) {
                message.setEnvelopeFrom(failTo);
            }
            message.setSubject(subject, charset);
            message.setSentDate(new Date());
            message.setHeader("X-Mailer", mailerId);
            List attachments = new ArrayList(), inline = new ArrayList();
            if (mimeAttach != null) {
                attachments.add(attachment(mimeAttach, null));
            }
            for (Iterator it = params.iterator(); it.hasNext();) {
                Object param = it.next();
                if (param instanceof String[]) {
                    String[] header = (String[]) param;
                    message.setHeader(header[0], MimeUtility.encodeText(header[1], charset, null));
                } else {
                    (((MimeBodyPart) param).getContentID() != null ? inline : attachments).add(param);
                }
            }
            MimeMultipart content = null;
            if (!parts.isEmpty()) {
                if (body.trim().length() > 0) {
                    parts.add(0, textPart(body, type, charset, wrapText));
                }
                content = multipart("alternative", parts, null);
            }
            if (!inline.isEmpty()) {
                content = multipart("related", inline, (content != null) ? content : textPart(body, type, charset, wrapText));
            }
            if (!attachments.isEmpty()) {
                content = multipart("mixed", attachments, (content != null) ? content : textPart(body, type, charset, wrapText));
            }
            if (content != null) {
                message.setContent(content);
            } else {
                setText(message, body, type, charset, wrapText);
            }
            String pass = (password != null) ? password : settings.getPassword();
            if (spoolEnable) {
                new Thread(() -> {
                    try {
                        transmit(session, message, host, portNumber, user, pass);
                    } catch (MessagingException e) {
                        log.error(new ErrMsg("error.tag.mail.send_failed", host, String.valueOf(portNumber), e.getMessage()), e);
                    }
                }, "cfmail spool").start();
            } else {
                transmit(session, message, host, portNumber, user, pass);
            }
        } catch (MessagingException | IOException e) {
            throw new ApplicationException(new ErrMsg("error.tag.mail.send_failed", host, String.valueOf(portNumber), e.getMessage()), e);
        }
    }

    private static void transmit(Session session, Message message, String host, int port, String user, String password) throws MessagingException {
        Transport transport = session.getTransport("smtp");
        try {
            if (user.length() > 0) {
                transport.connect(host, port, user, password);
            } else {
                transport.connect(host, port, null, null);
            }
            transport.sendMessage(message, message.getAllRecipients());
        } finally {
            transport.close();
        }
    }

    private static void required(String value, String attribute) {
        if (value == null || value.trim().length() == 0) {
            throw new ApplicationException(new ErrMsg("error.tag.mail.attribute_required", "cfmail", attribute));
        }
    }

    /**
     * Sets a text/plain or text/html content (type text, plain, html or text/...), lines wrapped at
     * wrap characters when wrap &gt; 0.
     */
    private static void setText(MimePart part, String text, String type, String charset, int wrap) throws MessagingException {
        String subtype = (type == null) ? "plain" : type.trim().toLowerCase();
        subtype = subtype.substring(subtype.indexOf('/') + 1);
        part.setText((wrap > 0) ? SmithString.Wrap(text, wrap) : text, charset, "html".equals(subtype) ? "html" : "plain");
    }

    private static MimeBodyPart textPart(String text, String type, String charset, int wrap) {
        try {
            MimeBodyPart part = new MimeBodyPart();
            setText(part, text, type, charset, wrap);
            return part;
        } catch (MessagingException e) {
            throw new ApplicationException(e);
        }
    }

    /**
     * A multipart of the given parts, after first (a MimeBodyPart or a Multipart) when not null.
     */
    private static MimeMultipart multipart(String subtype, List parts, Object first) throws MessagingException {
        MimeMultipart multipart = new MimeMultipart(subtype);
        if (first instanceof MimeMultipart) {
            MimeBodyPart part = new MimeBodyPart();
            part.setContent((MimeMultipart) first);
            first = part;
        }
        if (first != null) {
            multipart.addBodyPart((MimeBodyPart) first);
        }
        for (Iterator it = parts.iterator(); it.hasNext();) {
            multipart.addBodyPart((MimeBodyPart) it.next());
        }
        return multipart;
    }

    /**
     * A file part; a relative path is taken from the current page's folder.
     */
    private MimeBodyPart attachment(String path, String type) {
        File file = new File(path);
        if (!file.isAbsolute()) {
            file = new File(RequestRuntimeInfo.getInstance(smithContext.getRequest()).getCurrentPageInfo().getPageFile().getParentFile(), path);
        }
        if (!file.isFile()) {
            throw new ApplicationException(new ErrMsg("error.tag.mail.file_not_found", "cfmail", path));
        }
        try {
            MimeBodyPart part = new MimeBodyPart();
            part.attachFile(file, type, null);
            return part;
        } catch (Exception e) {
            throw new ApplicationException(new ErrMsg("error.tag.mail.file_not_found", "cfmail", path), e);
        }
    }
}
