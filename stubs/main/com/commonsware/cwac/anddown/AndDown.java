/*
 * Stand-in for CommonsWare's AndDown (com.commonsware.cwac:anddown, a JNI wrapper of hoedown that
 * no registry serves): converts Markdown to HTML in Java, covering what the app's texts use:
 * paragraphs, line breaks, ATX headings, lists, emphasis, code spans and links.
 */
package com.commonsware.cwac.anddown;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AndDown {

    private static final Pattern HEADING = Pattern.compile("^(#{1,6})\\s+(.*?)\\s*#*$");
    /**
     * Numbered items match too and end up inside <ul>, whereas hoedown writes an <ol> for a
     * numbered list.
     */
    private static final Pattern LIST_ITEM = Pattern.compile("^\\s*(?:[-*+]|\\d+\\.)\\s+(.*)$");
    private static final Pattern LINK = Pattern.compile("\\[([^\\]]*)\\]\\(([^)\\s]*)(?:\\s+\"[^\"]*\")?\\)");
    private static final Pattern STRONG = Pattern.compile("(\\*\\*|__)(.+?)\\1");
    private static final Pattern EM = Pattern.compile("(\\*|_)(.+?)\\1");
    private static final Pattern CODE = Pattern.compile("`([^`]+)`");

    public String markdownToHtml(String raw) {
        if (raw == null) {
            return "";
        }
        StringBuilder html = new StringBuilder();
        StringBuilder paragraph = new StringBuilder();
        boolean inList = false;
        for (String line : raw.replace("\r\n", "\n").split("\n", -1)) {
            Matcher heading = HEADING.matcher(line);
            Matcher item = LIST_ITEM.matcher(line);
            if (line.trim().isEmpty()) {
                flush(html, paragraph);
                if (inList) {
                    html.append("</ul>\n");
                    inList = false;
                }
            } else if (heading.matches()) {
                flush(html, paragraph);
                int level = heading.group(1).length();
                html.append("<h").append(level).append('>').append(inline(heading.group(2)))
                        .append("</h").append(level).append(">\n");
            } else if (item.matches()) {
                flush(html, paragraph);
                if (!inList) {
                    html.append("<ul>\n");
                    inList = true;
                }
                html.append("<li>").append(inline(item.group(1))).append("</li>\n");
            } else {
                if (paragraph.length() > 0) {
                    // Two trailing spaces mark a hard line break, as in Markdown.
                    paragraph.append(paragraph.toString().endsWith("  ") ? "<br>\n" : "\n");
                }
                paragraph.append(line);
            }
        }
        flush(html, paragraph);
        if (inList) {
            html.append("</ul>\n");
        }
        return html.toString();
    }

    private static void flush(StringBuilder html, StringBuilder paragraph) {
        if (paragraph.length() > 0) {
            html.append("<p>").append(inline(paragraph.toString().trim())).append("</p>\n");
            paragraph.setLength(0);
        }
    }

    private static String inline(String text) {
        // Any HTML in the text is escaped here, whereas hoedown with AndDown's default flags
        // passes raw HTML through unchanged.
        String s = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        s = CODE.matcher(s).replaceAll("<code>$1</code>");
        s = LINK.matcher(s).replaceAll("<a href=\"$2\">$1</a>");
        s = STRONG.matcher(s).replaceAll("<strong>$2</strong>");
        s = EM.matcher(s).replaceAll("<em>$2</em>");
        return s;
    }
}
