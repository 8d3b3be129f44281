// Small working replacement for org.rtf (not served here), written from this app's calls.
package org.rtf;

/**
 * Writes what {@link RtfReader} read as HTML: one paragraph element per RTF paragraph, with b, i and u
 * around formatted text.
 */
public class RtfHtml {

    /**
     * @param page true for a whole HTML page, false for the paragraphs alone
     */
    public String format(RtfReader.Document document, boolean page) {
        StringBuilder html = new StringBuilder();
        if (page) {
            html.append("<!DOCTYPE html><html><head><meta charset=\"utf-8\">")
                    .append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">")
                    .append("<style>body{font-family:serif;line-height:1.4;padding:8px;word-wrap:break-word;}")
                    .append("p{margin:0 0 0.6em 0;}</style></head><body>\n");
        }

        if (document != null) {
            for (RtfReader.Paragraph paragraph : document.paragraphs) {
                html.append("<p>");
                if (paragraph.runs.isEmpty()) {
                    html.append("<br>");
                }
                for (RtfReader.Run run : paragraph.runs) {
                    appendRun(html, run);
                }
                html.append("</p>\n");
            }
        }

        if (page) {
            html.append("</body></html>");
        }
        return html.toString();
    }

    private static void appendRun(StringBuilder html, RtfReader.Run run) {
        if (run.bold) html.append("<b>");
        if (run.italic) html.append("<i>");
        if (run.underline) html.append("<u>");
        appendEscaped(html, run.text);
        if (run.underline) html.append("</u>");
        if (run.italic) html.append("</i>");
        if (run.bold) html.append("</b>");
    }

    private static void appendEscaped(StringBuilder html, String text) {
        for (int k = 0; k < text.length(); k++) {
            char c = text.charAt(k);
            switch (c) {
                case '<':
                    html.append("&lt;");
                    break;
                case '>':
                    html.append("&gt;");
                    break;
                case '&':
                    html.append("&amp;");
                    break;
                case '"':
                    html.append("&quot;");
                    break;
                case '\n':
                    html.append("<br>");
                    break;
                case '\t':
                    html.append("&emsp;");
                    break;
                case '\u00a0':
                    html.append("&nbsp;");
                    break;
                default:
                    html.append(c);
                    break;
            }
        }
    }
}
