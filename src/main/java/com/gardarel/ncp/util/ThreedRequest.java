/*
 * A Runnable that sends one POST through HttpClientUtil and hands the response text back to a
 * Handler. The constructor stores the handler, message code, parameters and interface name. run is
 * meant for a worker thread: it posts, then sends a Message whose what is the code and whose
 * Bundle holds the text under "response".
 */
package com.gardarel.ncp.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.Map;

/**
 * 多线程 发送网络请求
 */
public class ThreedRequest implements Runnable{
	
	/** 从工作中心回调到主线程的网络请求结果对象*/
	private Message message;
	/** Mesage对象中携带的请求结果string对象*/
	private Bundle bundle;
	/** Handler对象实例*/
	private Handler handler;
	/** Handler对象msg的What属性*/
	private int messageCode;
	/** 接口名称*/
	private String interfaceName;
	/**接口参数*/
	private Map<String, String> params;
	
	/**
	 * 
	 * @param handler:主界面Hander
	 * @param messageCode:发送线程Mesage=》message.what
	 * @param params:请求参数（参数要使用LinkedHashMap<>保证有序且不可重复）
	 * @param interfaceName:请求接口名
	 */
	public ThreedRequest(Handler handler,int messageCode,Map<String, String> params,String interfaceName){
		this.handler = handler;
		this.messageCode = messageCode;
		this.params = params;
		this.interfaceName = interfaceName;
	}
	
	@Override
	public void run() {
		// Whatever post returns is delivered. The handler receives the message on its own looper
		// thread, not on this worker thread.
		String jsonStr = HttpClientUtil.post(interfaceName, params,handler);
		message = Message.obtain();
		message.what=messageCode;
		bundle = new Bundle();
		bundle.putString("response", jsonStr);
		message.setData(bundle);
		handler.sendMessage(message);
	}
}
