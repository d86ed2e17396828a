// Stand-in for a printer device that can't be had: one printed job, written as a text file (one line per printed
// line: "align bold font|text", bitmaps as "[bitmap WxH]") to the folder named by the system property printer.jobs
// (default target/print-jobs).
package com.ixdavel.mobile.stub.printers;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class PrintJob {
    private static final AtomicInteger count = new AtomicInteger();
    private final String device;
    private final List<String> lines = new ArrayList<>();

    public PrintJob(String device) { this.device = device; }

    public boolean isEmpty() { return lines.isEmpty(); }

    public void add(int align, boolean bold, String font, String text) {
        lines.add("LCR".charAt(Math.max(0, Math.min(2, align))) + (bold ? " B " : " - ") + font + "|" + text);
    }

    public void end() {
        String dir = System.getProperty("printer.jobs", "target/print-jobs");
        if (lines.isEmpty()) return;
        File file = new File(dir, String.format("%04d-%s.txt", count.incrementAndGet(), device));
        try {
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), lines, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
