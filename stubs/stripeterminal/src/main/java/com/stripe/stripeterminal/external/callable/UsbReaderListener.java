// Stand-in for the card-reader SDK (a reader is a device that can't be had here): events of a connected reader.
package com.stripe.stripeterminal.external.callable;

import com.stripe.stripeterminal.external.models.*;

public interface UsbReaderListener {
    void onStartInstallingUpdate(ReaderSoftwareUpdate update, Cancelable cancelable);
    void onReportReaderSoftwareUpdateProgress(float progress);
    void onFinishInstallingUpdate(ReaderSoftwareUpdate update, TerminalException e);
    void onReportAvailableUpdate(ReaderSoftwareUpdate update);
    void onRequestReaderInput(ReaderInputOptions options);
    void onRequestReaderDisplayMessage(ReaderDisplayMessage message);
    void onReportReaderEvent(ReaderEvent event);
    void onReportLowBatteryWarning();
    void onBatteryLevelUpdate(float level, BatteryStatus status, boolean isCharging);
}
