// Stand-in for a receipt printer device that can't be had: reads the ESC/POS commands it is sent and records each
// job (up to a paper cut or the end of the stream) as a PrintJob.
package com.ixdavel.mobile.stub.printers;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class EscPosDevice {
    private final String name;

    public EscPosDevice(String name) { this.name = name; }

    public void print(InputStream stream) throws IOException {
        DataInputStream in = new DataInputStream(stream);
        PrintJob job = new PrintJob(name);
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int align = 0, size = 0;
        boolean bold = false;
        try {
            for (int b = in.read(); b >= 0; b = in.read()) {
                if (b == 0x0A) {
                    job.add(align, bold, String.format("0x%02x", size), line.toString(StandardCharsets.ISO_8859_1));
                    line.reset();
                } else if (b == 0x1B) {
                    // A real ESC/POS printer feeds n lines for ESC d and switches its character
                    // table for ESC t; here both arguments are read and dropped, and all text is
                    // decoded as ISO-8859-1.
                    int c = in.readUnsignedByte();
                    if (c == '@') { align = 0; size = 0; bold = false; }
                    else if (c == 'a') align = in.readUnsignedByte();
                    else if (c == 'E') bold = in.readUnsignedByte() == 1;
                    else if (c == 'd' || c == 't') in.readUnsignedByte();
                    else if (c == 'p') { in.skipBytes(3); job.add(align, bold, "-", "[drawer]"); }
                } else if (b == 0x1D) {
                    int c = in.readUnsignedByte();
                    if (c == '!') size = in.readUnsignedByte();
                    else if (c == 'V') {
                        if (in.readUnsignedByte() >= 65) in.readUnsignedByte();
                        job.end();
                        job = new PrintJob(name);
                    } else if (c == 'v') {
                        in.skipBytes(2);
                        int w = in.readUnsignedByte() | in.readUnsignedByte() << 8, h = in.readUnsignedByte() | in.readUnsignedByte() << 8;
                        in.readFully(new byte[w * h]);
                        job.add(align, bold, String.format("0x%02x", size), "[bitmap " + w * 8 + "x" + h + "]");
                    }
                } else line.write(b);
            }
        } catch (EOFException ignored) {
        }
        job.end();
    }
}
