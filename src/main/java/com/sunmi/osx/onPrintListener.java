/*
 * Receives PrintWorker's reports about service availability and the end of each print job.
 */
package com.sunmi.osx;

public interface onPrintListener {
    void setCanPrint(boolean canPrint);

    void printEnd();
}
