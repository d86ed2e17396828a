package com.ixdavel.mobile.sdk;

import android.graphics.Bitmap;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Stand-in for the CS20 printer SDK: the lines of a job (with align, bold and font) and its bitmaps are kept until
 * PrintStart, which appends the job to the file named by the system property "pos.printer.file".
 */
public class PosApiHelper {
    private static final PosApiHelper INSTANCE = new PosApiHelper();
    private final StringBuilder job = new StringBuilder();
    private int align, bold, font;

    public static PosApiHelper getInstance() { return INSTANCE; }

    public synchronized int PrintInit() { job.setLength(0); return 0; }
    public synchronized int PrintSetAlign(int value) { align = value; return 0; }
    public synchronized int PrintSetBold(int value) { bold = value; return 0; }
    public synchronized int PrintSetFont(byte width, byte height, byte zoom) { font = height; return 0; }
    public synchronized int PrintStr(String text) {
        job.append("align=").append(align).append(" bold=").append(bold).append(" font=").append(font).append(": ").append(text).append('\n');
        return 0;
    }
    public synchronized int PrintBmp(Bitmap bitmap) {
        job.append("bitmap ").append(bitmap.getWidth()).append('x').append(bitmap.getHeight()).append('\n');
        return 0;
    }
    public synchronized int PrintFeedPaper(int lines) { job.append("feed ").append(lines).append('\n'); return 0; }
    public synchronized int PrintStart() {
        String file = System.getProperty("pos.printer.file", System.getProperty("java.io.tmpdir") + "/pos-printer.txt");
        try (FileWriter out = new FileWriter(file, true)) {
            out.write(job.append("---- end of job\n").toString());
        } catch (IOException e) {
            return -1;
        }
        job.setLength(0);
        return 0;
    }
}
