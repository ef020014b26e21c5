package com.gardarel.ncp.util;

import android.os.Bundle;
import android.os.Message;

/**
 * 基础页面接口
 */
public interface IActivity extends android.os.Handler.Callback {

	/**
	 * 处理消息
	 * @param msg 消息内容
	 * @return 消息是否处理成功
	 */
	public boolean handleMessage(Message msg);
	
	/**
	 * 页面初始化处理
	 * @param savedInstanceState 前一状态
	 */
	public void initActivity(Bundle savedInstanceState);
	
	/**
	 * 默认参数设置
	 * @param savedInstanceState 前一状态
	 */
	public void onCreateInfo(Bundle savedInstanceState);
	
	/**
	 * 调用初始化默认请求调取
	 */
	public void defaultRequest();
	
	/**
	 * 参数设置（参考for循环模式）
	 */
	public void getParams_2();
	
	/**
	 * findViewById 和 UI初始化
	 */
	public void findAll();
	
	/**
	 * 设置图片地址
	 * @param msg 远程请求信息
	 */
	public void setImgSrc(Message msg);
	
	/**
	 * 事件按钮监听绑定
	 */
	public void bindBtnEvent();
}
