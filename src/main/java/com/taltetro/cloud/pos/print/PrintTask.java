package com.taltetro.cloud.pos.print;

import android.util.Log;

/**
 * Prints the text gathered in outBuffer in one call and empties the buffer, so the next job
 * sends only its own text.
 */
final class PrintTask implements Runnable {
    final JieBaoPrinter printer;

    PrintTask(JieBaoPrinter printer) {
        this.printer = printer;
    }

    @Override
    public final void run() {
        String text;
        // StringBuffer locks itself, so no line appended meanwhile is lost between the two calls.
        synchronized (printer.outBuffer) {
            text = printer.outBuffer.toString();
            printer.outBuffer.setLength(0);
        }
        Log.v("小票总单打印内容", text);
        com.printer.control.EscPosCommands.printText(text);
    }
}
