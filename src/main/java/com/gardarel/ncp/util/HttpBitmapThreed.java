package com.gardarel.ncp.util;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/** 
 *   图片下载线程
 */
public class HttpBitmapThreed implements Runnable {
	private Handler handler;
	/**访问路径*/
	private String url;
	/**消息码*/
	private int messageCode;
	private Message message;
	private Bundle bundle;
	private Bitmap bitmap;
	/**当前下载图片序号*/
	private int id;
	
	//构造函数
	public HttpBitmapThreed(Handler handler,String url,int messageCode,int id){
		this.handler = handler;
		this.messageCode = messageCode;
		this.url = url;
		this.id = id;
	}
	
	@Override
	public void run() {
		// An empty url sends no message at all, so the handler never hears back about this id.
		if(ObjectUtil.isNotEmpty(url)){
			// A url that is only the image base path sends a message with a null bitmap
			// along with the id and url keys.
			if(ObjectUtil.isNotEmpty(url.replace(IConstant.imghoturl, ""))){
				bitmap = Tools.getHttpBitmap(url);
				message = Message.obtain();
				message.what = messageCode;
				bundle = new Bundle();
				bundle.putParcelable("bitmap", bitmap);
				bundle.putInt("id", id);
				bundle.putString("url", url);
				message.setData(bundle);
				handler.sendMessage(message);
			}else{
				message = Message.obtain();
				message.what = messageCode;
				bundle = new Bundle();
				bundle.putParcelable("bitmap", null);
				bundle.putInt("id", id);
				bundle.putString("url", url);
				message.setData(bundle);
				handler.sendMessage(message);
			}
			
		}
		
	}	
		
}
