/*
 * Demo screen that prints a fixed JSON command list through a PrintWorker. onCreate shows that
 * JSON, creates a main-thread Handler, registers this activity as the print listener and calls
 * connected. The listener callbacks setCanPrint and printEnd post their UI work through the
 * Handler, and a button click hands the same JSON to print on a new thread.
 */
package com.sytedex.webx.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fy.common.BaseActivity;
import com.fy.common.utils.ToastUtil;
import com.sytedex.webx.R;
import com.sunmi.osx.PrintWorker;
import com.sunmi.osx.onPrintListener;

public class MyPrinterDemoActivity extends BaseActivity implements onPrintListener, View.OnClickListener {
    public static void open(Context context) {
        Intent intent = new Intent(context, MyPrinterDemoActivity.class);
        context.startActivity(intent);
    }

    private TextView textView;
    private Button button;
    /**
     * JSON array of print commands, each with a name and a value object: init, image, wrap,
     * barcode, qrcode, table and text. The same string is both displayed and printed.
     */
    private String content = "[{\"name\":\"init\",\"value\":{\"need\":true}},{\"name\":\"image\",\"value\":{\"url\":\"http://pic120.nipic.com/file/20170113/1529049_114929377000_2.jpg\"}},{\"name\":\"wrap\",\"value\":{\"n\":2}},{\"name\":\"barcode\",\"value\":{\"code\":\"2015112910\",\"type\":8,\"height\":100,\"width\":2,\"extposition\":2}},{\"name\":\"wrap\",\"value\":{\"n\":1}},{\"name\":\"qrcode\",\"value\":{\"url\":\"http://www.163.com/\",\"modulesize\":100,\"errorlevel\":1}},{\"name\":\"table\",\"value\":{\"colsTextArr\":[\"姓名\",\"年龄\",\"性别\"],\"colsWidthArr\":[6,6,6],\"colsAlign\":[0,0,0]}},{\"name\":\"text\",\"value\":{\"text\":\"这是一行26号字体居中\",\"size\":26.0,\"font\":\"\",\"align\":1}},{\"name\":\"wrap\",\"value\":{\"n\":4}}]";
    private PrintWorker printWorker;
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionBar = findViewById(R.id.titlebar);
        setPageView(R.layout.activity_my_test_printer_demo);
        textView = findViewById(R.id.text);
        button = findViewById(R.id.button);
        button.setOnClickListener(this);
        textView.setText(content);
        // A no-argument Handler binds to the current thread's Looper, here the main thread, so
        // posted runnables run on the UI thread.
        handler = new Handler();
        printWorker = new PrintWorker();
        printWorker.setOnPrintListener(this);
        printWorker.connected(this);

    }

    @Override
    public void setCanPrint(boolean canPrint) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Shown only while the printer can print.
                button.setVisibility(canPrint ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void printEnd() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Posting matters here as well, because ToastUtil.show does nothing off the main
                // thread.
                ToastUtil.show(MyPrinterDemoActivity.this,"打印完成");
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button://打印
                print();
                break;
        }
    }


    private void print() {
        // Each click starts its own thread, so the print call does not run on the UI thread.
        Thread thread = new Thread() {
            @Override
            public void run() {
                printWorker.print(content);
            }
        };
        thread.start();

    }

}
