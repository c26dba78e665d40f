/*
 * Binds to the woyou printer service over AIDL and turns a URL-encoded JSON array of print
 * commands into Worker objects that run against it. connected() starts and binds the service. Its
 * ServiceConnection sets isReady and opens the bound latch that print() blocks on. print() decodes
 * the string, maps each entry to a concrete Worker through PrinterId, and loads the bitmaps for
 * image entries while it waits on a second latch. It then queues a pool task that calls work() on
 * each Worker in order and reports printEnd to the listener.
 */
package com.sunmi.osx;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.fy.common.network.OkHttpUtils;
import com.fy.common.network.callback.FileCallBack;
import com.fy.common.utils.GsonUtils;
import com.fy.common.utils.ImageUtils;
import com.fy.common.utils.ToastUtil;
import com.google.gson.reflect.TypeToken;
import com.sunmi.osx.model.ImagePrinter;
import com.sunmi.osx.model.Printer;
import com.sunmi.osx.model.PrinterId;
import com.sunmi.osx.model.Worker;
import com.sunmi.osx.woyou.ThreadPoolManager;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Request;

import woyou.aidlservice.jiuiv5.ICallback;
import woyou.aidlservice.jiuiv5.IWoyouService;

public class PrintWorker {
    /**
     * Both the startService and the bindService intents target this package and action.
     */
    private static final String SERVICE_PACKAGE = "woyou.aidlservice.jiuiv5";
    private static final String SERVICE_ACTION = "woyou.aidlservice.jiuiv5.IWoyouService";

    private Context context;
    private onPrintListener listener;
    private IWoyouService woyouService;
    /**
     * Every Worker call receives this callback. It is built in connected(), so it stays null until
     * that runs.
     */
    private ICallback callback = null;
    /**
     * Set only when the service binding completes; print() waits for it up to 10 seconds.
     */
    private boolean isReady = false;
    /**
     * Counted down on the first connection only, and a CountDownLatch never resets. After a
     * disconnect, later print() calls therefore do not wait, and isReady alone stops them.
     */
    private CountDownLatch bound = new CountDownLatch(1);
    /**
     * Within one print() call, parsePrinter, getImageSize, readyImage and printManager all read
     * this field in that order.
     */
    private ArrayList<Worker> printers = null;

    public PrintWorker() {
    }

    /**
     * Must run before print(). The context must be an Activity, because both service callbacks
     * cast it in order to post to the UI thread.
     */
    public void connected(Context context) {
        this.context = context;

        Intent intent = new Intent();
        intent.setPackage(SERVICE_PACKAGE);
        intent.setAction(SERVICE_ACTION);
        context.startService(intent);
        context.bindService(intent, connService, Context.BIND_AUTO_CREATE);

        callback = new ICallback.Stub() {
            @Override
            public void onRunResult(boolean isSuccess) throws RemoteException {
                // A context that is not an Activity makes this cast throw ClassCastException when
                // the service reports a result.
                Activity activity = (Activity) PrintWorker.this.context;
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                    }
                });
            }

            @Override
            public void onReturnString(final String result) throws RemoteException {

            }

            @Override
            public void onRaiseException(int code, final String msg) throws RemoteException {
                Activity activity = (Activity) PrintWorker.this.context;
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        ToastUtil.show(PrintWorker.this.context, "onRaiseException = "+msg);
                    }
                });
            }
        };
    }

    public void close(Context context){
        // connService is assigned by a field initialiser, so this check always passes.
        if (connService != null){
            context.unbindService(connService);
        }
    }

    public void setOnPrintListener(onPrintListener lis) {
        this.listener = lis;
    }

    /**
     * Blocks the calling thread through the binding wait and all image loading. The printing
     * itself runs on a pool thread, so this returns before printing ends, and printEnd marks the
     * end.
     */
    public void print(String jsonArray) {
        try {
            // The await result is ignored, and an interrupt also falls through. Only isReady
            // decides whether to go on, so with no binding the call returns silently after ten
            // seconds.
            bound.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (!isReady){
            return;
        }
        String jsonStr = jsonArray;
        try {
            // URLDecoder also turns '+' into a space, so text "1+1" in the JSON prints as "1 1". A
            // '%' not followed by two hex digits throws IllegalArgumentException out of print().
            jsonStr = URLDecoder.decode(jsonArray, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        parsePrinter(jsonStr);
        try {
            // Failures or an interrupt while loading images are swallowed. Printing then goes
            // ahead with whichever bitmaps were already set.
            readyImage();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even when the parse produced nothing, so the listener still gets printEnd.
        printManager();
    }

    /**
     * An empty string leaves the list from the previous call in place. Any other input starts a
     * new one, so a malformed array prints nothing, and a job still printing keeps its own list.
     */
    private void parsePrinter(String json) {
        if (TextUtils.isEmpty(json)) {
            return;
        }

        printers = new ArrayList<>();
        try {
            Type listType = new TypeToken<ArrayList<Printer>>() {
            }.getType();
            ArrayList<Printer> printerJsons = GsonUtils.fromJson(json, listType);
            if (printerJsons == null || printerJsons.isEmpty()) {
                return;
            }

            // The try covers the whole loop, so an exception from one entry stops the loop.
            // Workers added before it stay in the list, and later entries are lost, while rejected
            // entries are skipped and list order is kept.
            for (Printer printer : printerJsons) {
                Worker worker = parseItem(printer);
                if (worker != null) {
                    printers.add(worker);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses the concrete Worker class from the entry's name through PrinterId, then serialises
     * the value back to JSON and parses it as that class. For example, name "qrcode" with value
     * {"url":"x","modulesize":4} becomes a QRCodePrinter with url "x" and modulesize 4.
     */
    private Worker parseItem(Printer printer) {
        if (printer == null || TextUtils.isEmpty(printer.getName()) || printer.getValue() == null) {
            return null;
        }
        Class workerClass = PrinterId.getIdClass(printer.getName());
        String json = GsonUtils.toJson(printer.getValue());
        return (Worker) GsonUtils.fromJson(json, workerClass);
    }

    /**
     * Gives the number of image entries, which sizes the latch in readyImage.
     */
    private int getImageSize() {
        int num = 0;
        if (printers == null || printers.isEmpty()) {
            return 0;
        }
        for (Object obj : printers) {
            if (obj instanceof ImagePrinter) {
                num++;
            }
        }
        return num;
    }

    /**
     * Starts one load per image entry and then waits, with no timeout, for the latch to reach
     * zero. Each load counts down once when it finishes, whether or not it produced a bitmap.
     */
    private void readyImage() throws InterruptedException {
        int imageSize = getImageSize();
        if (imageSize <= 0) {
            return;
        }
        CountDownLatch downLatch = new CountDownLatch(imageSize);
        boolean isLocal;
        for (Object itm : printers) {
            if (itm instanceof ImagePrinter) {
                ImagePrinter imgObj = (ImagePrinter) itm;
                isLocal = isLocalFile(imgObj);
                if (isLocal) {
                    readLocalFile(imgObj, downLatch);
                } else {
                    downloadFile(imgObj, downLatch);
                }
            }
        }
        downLatch.await();
    }

    private void readLocalFile(final ImagePrinter printer, final CountDownLatch downLatch) {
        if (downLatch == null) {
            return;
        }
        if (printer == null || TextUtils.isEmpty(printer.getUrl())) {
            downLatch.countDown();
            return;
        }
        // Each local image is decoded on its own new thread, so several images load in parallel.
        Thread thread = new Thread(){
            @Override
            public void run() {
                super.run();
                File f = new File(printer.getUrl());
                Bitmap bitmap = readBitmap(f);
                printer.setBitmap(bitmap);
                downLatch.countDown();
            }
        };
        thread.start();
    }

    private void downloadFile(final ImagePrinter printer, final CountDownLatch downLatch) {
        // A random file name keeps simultaneous downloads from overwriting each other in the
        // shared "sytedex" folder.
        String fileName = UUID.randomUUID().toString() + ".jpeg";
        OkHttpUtils.get().url(printer.getUrl()).build()
                .execute(new FileCallBack(Environment.getExternalStorageDirectory().getAbsolutePath() + "/sytedex/", fileName) {

                             @Override
                             public void onBefore(Request request, int id) {

                             }

                             @Override
                             public void inProgress(float progress, long total, int id) {

                             }

                             @Override
                             public void onError(Call call, Exception e, int id) {
                                 // A failed download still counts down, leaving that entry without
                                 // a bitmap.
                                 downLatch.countDown();
                             }

                             @Override
                             public void onResponse(File file, int id) {
                                 Bitmap bitmap = readBitmap(file);
                                 printer.setBitmap(bitmap);
                                 downLatch.countDown();
                             }
                         }
                );
    }

    /**
     * Returns null for a missing file or undecodable data. Images wider than 384 pixels go through
     * ImageUtils.zoomBitmapNo with 384, so a 768-pixel-wide image is reduced and a 300-pixel-wide
     * one is returned unchanged.
     */
    private Bitmap readBitmap(File file) {
        Bitmap bitmap = null;
        if (file != null && file.exists()) {
            bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            int w = 0;
            if (bitmap != null) {
                w = bitmap.getWidth();
            }
            if (w > 384) {
                bitmap = ImageUtils.zoomBitmapNo(bitmap, 384);
            }
        }
        return bitmap;
    }

    private boolean isLocalFile(ImagePrinter printer) {
        return !(printer != null && !TextUtils.isEmpty(printer.getUrl()) && (printer.getUrl().startsWith("http://") || printer.getUrl().startsWith("https://")));
    }


    private void printManager() {
        // The task reads this local copy, not the field, which a later print() may replace.
        final ArrayList<Worker> job = printers;
        ThreadPoolManager.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                onPrint(job);
            }
        });
    }

    /**
     * Runs on a pool thread and calls work() on the workers in list order, using whatever
     * woyouService holds at that moment. After a disconnect that is null, and the shown workers
     * then skip printing.
     */
    private void onPrint(ArrayList<Worker> printers) {
        if (printers == null || printers.isEmpty()){
            if (listener != null) {
                listener.printEnd();
            }
            return;
        }
        for (Worker worker : printers) {
            worker.work(woyouService, callback);
        }
        if (listener != null) {
            listener.printEnd();
        }
    }

    private ServiceConnection connService = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The bound latch stays open, so only the reset isReady keeps later print() calls from
            // going on.
            woyouService = null;

            isReady = false;
            if (listener != null) {
                listener.setCanPrint(false);
            }
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            woyouService = IWoyouService.Stub.asInterface(service);

            if (listener != null) {
                listener.setCanPrint(true);
            }

            // isReady is set before the countdown, so a print() thread released by the latch sees
            // it as true.
            isReady = true;
            bound.countDown();

            if (listener != null) {
                listener.setCanPrint(true);
            }
        }
    };
}
