/*
 * A one-shot Timer task that ends a SimpleScanner's scan when its time limit runs out.
 */
package com.quariria.key.ble.scan;

import com.quariria.key.components.implementation.log.LogUtils;

import java.util.TimerTask;

final class ScanTimeoutTask extends TimerTask {

    private SimpleScanner scanner;

    ScanTimeoutTask(SimpleScanner scanner) {

        super();
        this.scanner = scanner;

    }

    public final void run() {

        LogUtils.i("SimpleScanner", "enter ble scan timeout");
        // Runs on the Timer's own thread and ends the scan through the scanner's usual finish
        // path, with a null result and code 4010.
        scanner.onScanFinished(null, 4010);
    }
}
