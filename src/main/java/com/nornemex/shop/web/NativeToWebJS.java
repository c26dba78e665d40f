/*
 * Turns a callback id and message into a JavaScript snippet and runs it in the WebView on the UI
 * thread. onNativeToJsMessageAvailable stores the values in fields and posts the one shared
 * runnable. That runnable reads the fields only when it runs, so it sends whatever the latest call
 * stored.
 */
package com.nornemex.shop.web;

import android.text.TextUtils;

public class NativeToWebJS {
	protected WapView wapView;

	protected String callbackId;
	protected String callbackMsg;

	private boolean isNeedCatch;
	private String exceptionServiceId;
	private String exceptionAction;
	private String exceptionMsg;

	public NativeToWebJS(WapView wapView) {
		this.wapView = wapView;
	}

	/**
	 * Returns "" when callbackId is empty, and the runnable then skips loading. Otherwise id cb1
	 * with message {"result":"ok"} gives (function(){window.cb1('{"result":"ok"}');})().
	 */
	protected String popAndEncodeAsJs() {
		final StringBuffer buf = new StringBuffer();
		if (TextUtils.isEmpty(callbackId)) {
			return buf.toString();
		}
		buf.append("(function(){");
		if (isNeedCatch) {
			buf.append("try {");
		}
		buf.append("window.");
		buf.append(callbackId);
		buf.append("('");
		if (!TextUtils.isEmpty(callbackMsg)) {
			// Backslashes are doubled so that the message, JSON from Gson (which escapes quotes),
			// survives the single-quoted JavaScript string.
			buf.append(callbackMsg.replace("\\", "\\\\"));
		}
		buf.append("');");

		// In catch mode a failed callback is reported through window.prompt with exceptionMsg and
		// a 'gap:[service,action,""]' string, and any error there is shown with alert.
		if (isNeedCatch) {
			buf.append("} catch (e) { try{window.prompt(");
			buf.append(appendArg(exceptionMsg)).append(',');
			buf.append("'gap:[");
			buf.append(appendArg(exceptionServiceId)).append(',');
			buf.append(appendArg(exceptionAction)).append(',');
			buf.append(appendArg(""));
			buf.append("]');}catch(e){ alert(e);}}");
		}
		buf.append("})()");
		return buf.toString();
	}

	/**
	 * Wraps a value in double quotes, using "" for null or empty.
	 */
	private String appendArg(String value) {
		return "\"" + (TextUtils.isEmpty(value) ? "" : value) + "\"";
	}
    final Runnable runnable = new Runnable() {
        public void run() {
            String js = popAndEncodeAsJs();
            if (!TextUtils.isEmpty(js))
                wapView.getWebView().loadUrl("javascript:" + js);
        }
    };

	public void onNativeToJsMessageAvailable(String callbackId,
			String callbackMsg) {
		onNativeToJsMessageAvailable(callbackId, callbackMsg, false, null,
				null, null);
	}

    public void onNativeToJsMessageAvailable(String callbackId,String callbackMsg, boolean isNeedCatch,
                                             String exceptionServiceId, String exceptionAction,
                                             String exceptionMsg) {
        this.callbackId = callbackId;
        this.callbackMsg = callbackMsg;
        this.isNeedCatch = isNeedCatch;
        this.exceptionServiceId = exceptionServiceId;
        this.exceptionAction = exceptionAction;
        this.exceptionMsg = exceptionMsg;

        wapView.getActivity().runOnUiThread(runnable);
    }
}
