// Small working replacement for org.rtf (not served here), written from this app's calls.
package org.rtf;

import com.rtfparserkit.parser.IRtfListener;
import com.rtfparserkit.parser.RtfStreamSource;
import com.rtfparserkit.parser.standard.StandardRtfParser;
import com.rtfparserkit.rtf.Command;
import com.rtfparserkit.rtf.CommandType;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * Reads an RTF file (parsed by rtfparserkit) into {@link #root}: the paragraphs of the document body,
 * each a list of text runs with their bold, italic and underline state. Font and colour tables,
 * stylesheets, document info, pictures and other destinations that hold no body text are skipped.
 */
public class RtfReader {

    public Document root = new Document();

    public static final class Document {
        public final List<Paragraph> paragraphs = new ArrayList<>();
    }

    public static final class Paragraph {
        public final List<Run> runs = new ArrayList<>();
    }

    /** Text with one character format; "\n" is a line break inside the paragraph, "\t" a tab. */
    public static final class Run {
        public final String text;
        public final boolean bold;
        public final boolean italic;
        public final boolean underline;

        Run(String text, boolean bold, boolean italic, boolean underline) {
            this.text = text;
            this.bold = bold;
            this.italic = italic;
            this.underline = underline;
        }
    }

    public void parse(File file) throws IOException {
        InputStream in = new BufferedInputStream(new FileInputStream(file));
        try {
            root = new Document();
            new StandardRtfParser().parse(new RtfStreamSource(in), new Builder(root));
        } finally {
            in.close();
        }
    }

    private static final class State {
        boolean bold;
        boolean italic;
        boolean underline;
        boolean skip;

        State copy() {
            State s = new State();
            s.bold = bold;
            s.italic = italic;
            s.underline = underline;
            s.skip = skip;
            return s;
        }
    }

    private static final class Builder implements IRtfListener {
        private final Document mDocument;
        private final Deque<State> mStack = new ArrayDeque<>();
        private State mState = new State();
        private Paragraph mParagraph = new Paragraph();

        Builder(Document document) {
            mDocument = document;
        }

        @Override
        public void processDocumentStart() {
        }

        @Override
        public void processDocumentEnd() {
            if (!mParagraph.runs.isEmpty()) {
                endParagraph();
            }
        }

        @Override
        public void processGroupStart() {
            mStack.push(mState);
            mState = mState.copy();
        }

        @Override
        public void processGroupEnd() {
            if (!mStack.isEmpty()) {
                mState = mStack.pop();
            }
        }

        @Override
        public void processCharacterBytes(byte[] data) {
        }

        @Override
        public void processBinaryBytes(byte[] data) {
        }

        @Override
        public void processString(String string) {
            addText(string);
        }

        @Override
        public void processCommand(Command command, int parameter, boolean hasParameter, boolean optional) {
            if (command.getCommandType() == CommandType.Destination) {
                // the document itself and a field's shown result hold body text; other destinations don't
                if (optional || (command != Command.rtf && command != Command.field && command != Command.fldrslt)) {
                    mState.skip = true;
                }
                return;
            }
            boolean on = !hasParameter || parameter != 0;
            switch (command) {
                case b:
                    mState.bold = on;
                    break;
                case i:
                    mState.italic = on;
                    break;
                case ul:
                    mState.underline = on;
                    break;
                case ulnone:
                    mState.underline = false;
                    break;
                case plain:
                    mState.bold = false;
                    mState.italic = false;
                    mState.underline = false;
                    break;
                case par:
                case sect:
                case page:
                case row:
                    if (!mState.skip) endParagraph();
                    break;
                case line:
                    addText("\n");
                    break;
                case tab:
                case cell:
                    addText("\t");
                    break;
                default:
                    break;
            }
        }

        private void addText(String text) {
            if (mState.skip || text == null || text.isEmpty()) return;
            mParagraph.runs.add(new Run(text, mState.bold, mState.italic, mState.underline));
        }

        private void endParagraph() {
            mDocument.paragraphs.add(mParagraph);
            mParagraph = new Paragraph();
        }
    }
}
