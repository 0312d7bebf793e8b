package com.taltetro.cloud.pos.print;

import android.util.Log;

/**
 * Prints the whole text in outBuffer in one call.
 */
final class PrintTask implements Runnable {
    final JieBaoPrinter printer;

    PrintTask(JieBaoPrinter printer) {
        this.printer = printer;
    }

    @Override
    public final void run() {
        Log.v("小票总单打印内容", printer.outBuffer.toString());
        com.printer.control.EscPosCommands.printText(printer.outBuffer.toString());
    }
}
