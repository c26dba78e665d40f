// Stand-in for the Sunmi device's printer service (a device, absent from this host): instead of
// paper, it writes each instruction it receives as one line of a text receipt.
package woyou.aidlservice.jiuiv5;

import android.graphics.Bitmap;
import android.os.RemoteException;

public class ReceiptPrinter extends IWoyouService.Stub {
    private final StringBuilder receipt = new StringBuilder();

    /**
     * Every line written so far, each ending in a newline.
     */
    public synchronized String getReceipt() {
        return receipt.toString();
    }

    private synchronized void write(String line, ICallback callback) throws RemoteException {
        receipt.append(line).append('\n');
        if (callback != null) {
            // The callback runs at once on the caller's thread, with this object locked, and
            // always reports success; a remote print service answers on a binder thread and can
            // report errors.
            callback.onRunResult(true);
        }
    }

    @Override
    public void printerInit(ICallback callback) throws RemoteException {
        write("init", callback);
    }

    @Override
    public void lineWrap(int n, ICallback callback) throws RemoteException {
        write("wrap " + n, callback);
    }

    @Override
    public void setAlignment(int alignment, ICallback callback) throws RemoteException {
        write("align " + alignment, callback);
    }

    @Override
    public void printTextWithFont(String text, String typeface, float fontsize, ICallback callback) throws RemoteException {
        write("text " + fontsize + " " + typeface + " " + text, callback);
    }

    @Override
    public void printBitmap(Bitmap bitmap, ICallback callback) throws RemoteException {
        write("image " + bitmap.getWidth() + "x" + bitmap.getHeight(), callback);
    }

    @Override
    public void printBarCode(String data, int symbology, int height, int width, int textposition, ICallback callback) throws RemoteException {
        write("barcode " + symbology + " " + height + " " + width + " " + textposition + " " + data, callback);
    }

    @Override
    public void printQRCode(String data, int modulesize, int errorlevel, ICallback callback) throws RemoteException {
        write("qrcode " + modulesize + " " + errorlevel + " " + data, callback);
    }

    @Override
    public void printColumnsText(String[] colsTextArr, int[] colsWidthArr, int[] colsAlign, ICallback callback) throws RemoteException {
        StringBuilder row = new StringBuilder("table");
        for (int i = 0; i < colsTextArr.length; i++) {
            row.append(' ').append(colsTextArr[i]).append('/').append(colsWidthArr[i]).append('/').append(colsAlign[i]);
        }
        write(row.toString(), callback);
    }
}
