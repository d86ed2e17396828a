// Stand-in for the CS20 built-in printer SDK (a printer device that can't be had): records each job as a PrintJob.
package com.ixdavel.mobile.sdk;

import android.graphics.Bitmap;
import com.ixdavel.mobile.stub.printers.PrintJob;

/**
 * Every Print call returns 0 and drives no printer; text and bitmaps become lines of the pending
 * PrintJob, which PrintStart writes out before starting a fresh one.
 */
public class PosApiHelper {
    private static final PosApiHelper instance = new PosApiHelper();
    private PrintJob job = new PrintJob("cs20");
    private int align;
    private boolean bold;
    private String font = "24,24,0";

    public static PosApiHelper getInstance() { return instance; }

    public synchronized int PrintInit() {
        if (job.isEmpty()) { align = 0; bold = false; font = "24,24,0"; }
        return 0;
    }

    public synchronized int PrintSetAlign(int align) { this.align = align; return 0; }

    public synchronized int PrintSetBold(int bold) { this.bold = bold == 1; return 0; }

    public synchronized int PrintSetFont(byte width, byte height, byte zoom) { font = width + "," + height + "," + zoom; return 0; }

    public synchronized int PrintStr(String text) {
        String s = text == null ? "" : text.endsWith("\n") ? text.substring(0, text.length() - 1) : text;
        for (String line : s.split("\n", -1)) job.add(align, bold, font, line);
        return 0;
    }

    public synchronized int PrintBmp(Bitmap bitmap) {
        job.add(align, bold, font, "[bitmap " + bitmap.getWidth() + "x" + bitmap.getHeight() + "]");
        return 0;
    }

    public synchronized int PrintFeedPaper(int lines) { return 0; }

    public synchronized int PrintStart() {
        job.end();
        job = new PrintJob("cs20");
        return 0;
    }
}
