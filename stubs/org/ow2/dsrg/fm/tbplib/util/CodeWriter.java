/* Stand-in for the missing tbplib library, written from its callers in this project. */
package org.ow2.dsrg.fm.tbplib.util;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;

/** A print stream for generated source that indents every new line by the current depth. */
public class CodeWriter extends java.io.PrintStream {
    private int indent = 0;
    private boolean lineStart = true;

    public CodeWriter(String fileName) throws FileNotFoundException {
        this(new BufferedOutputStream(new FileOutputStream(fileName)), false);
    }

    public CodeWriter(OutputStream out, boolean autoFlush) {
        super(out, autoFlush);
    }

    public void increaseIndent() {
        indent++;
    }

    public void decreaseIndent() {
        indent--;
    }

    /** Every print, println and append ends here. */
    @Override
    public void write(byte[] buf, int off, int len) {
        for (int i = off; i < off + len; i++) {
            if (lineStart && buf[i] != '\n') {
                for (int j = 0; j < indent; j++) {
                    super.write('\t');
                }
            }
            lineStart = buf[i] == '\n';
            super.write(buf[i]);
        }
    }

    @Override
    public void write(int b) {
        write(new byte[] { (byte) b }, 0, 1);
    }
}
