/*
 * Sends the outcome of native operations back to the web page shown in a WapView. Each public
 * method fills a CallbackMessage with a code, an OK result and optional data or message, then
 * passes it to appCallTrigger with an event id. appCallTrigger turns the message into JSON with
 * Gson and hands it to a NativeToWebJS under the name appCall.trigger.
 */
package com.nornemex.shop;

import com.fy.common.utils.GsonUtils;
import com.nornemex.shop.web.NativeToWebJS;
import com.nornemex.shop.web.WapView;

public class JSCallbackAction {
	
	public static final int SUCCESS = 99;
	public static final int CANCEL = 10;
	public static final int ERROR = -1;
	public static final int UNSUPPORT = 101;
	
	private WapView wapView;
	private NativeToWebJS callbackJs;
	
	public JSCallbackAction(WapView view) {
		this.wapView = view;
	}
	
	private void appCallTrigger(String id, CallbackMessage message) {
		// Created lazily from the constructor's view on the first callback, then reused for every
		// later one.
		if (callbackJs == null)
			callbackJs = new NativeToWebJS(wapView);
		String msgBody = GsonUtils.toJson(message);
		// Joins the id and the JSON with a quote-comma-quote, e.g. scanQRCode','{"data":...}, so
		// the pair reads as two quoted strings once wrapped in outer quotes.
		String result = String.format("%s','%s", id, msgBody);
		callbackJs.onNativeToJsMessageAvailable("appCall.trigger",result);
	}
	
	public void pageAppear(){
		CallbackMessage callbackMessage = new CallbackMessage();
		// The custom code is OperationResultError (0) while the result is OperationResultOK (1).
		callbackMessage.setCustomeCode(OperationResult.OperationResultError);
		callbackMessage.setResult(OperationResult.OperationResultOK);
		appCallTrigger("pageAppear", callbackMessage);
	}

	public void scanQRCode(int code, String data, String msg){
		CallbackMessage callbackMessage = new CallbackMessage();
		callbackMessage.setCustomeCode(code);
		callbackMessage.setResult(OperationResult.OperationResultOK);
		callbackMessage.setData(data);
		callbackMessage.setMessage(msg);
		appCallTrigger("scanQRCode", callbackMessage);
	}
	
	public void selectPhoto(int code, String data){
		CallbackMessage callbackMessage = new CallbackMessage();
		callbackMessage.setCustomeCode(code);
		callbackMessage.setResult(OperationResult.OperationResultOK);
		callbackMessage.setData(data);
		appCallTrigger("selectPhoto", callbackMessage);
	}
	
	public void uploadPhotosToServer(int code, String data){
		CallbackMessage callbackMessage = new CallbackMessage();
		callbackMessage.setCustomeCode(code);
		callbackMessage.setResult(OperationResult.OperationResultOK);
		callbackMessage.setData(data);
		appCallTrigger("uploadPhotosToServer", callbackMessage);
	}
	
	/**
	 * 获取系统产品序列号回调
	 * @param code
	 * @param data
	 */
	public void setSystemSerialNo(int code, Object data) {
		CallbackMessage callbackMessage = new CallbackMessage();
		callbackMessage.setCustomeCode(code);
		callbackMessage.setResult(OperationResult.OperationResultOK);
		callbackMessage.setData(data);
		// The page receives this callback under the id getAppInfo, not a name matching the method.
		appCallTrigger("getAppInfo", callbackMessage);
	}
	/**
	 * 获取系统产品版本号回调
	 * @param code
	 * @param data
	 */
	public void setSystemVersion(int code, Object data) {
		CallbackMessage callbackMessage = new CallbackMessage();
		callbackMessage.setCustomeCode(code);
		callbackMessage.setResult(OperationResult.OperationResultOK);
		callbackMessage.setData(data);
		// Delivered under the id getAppVersion.
		appCallTrigger("getAppVersion", callbackMessage);
	}
}
