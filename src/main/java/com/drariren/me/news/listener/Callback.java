package com.drariren.me.news.listener;

/**
 * 数据的回调接口
 * 
 * 
 */
public interface Callback {

    /**
     * 回调的具体实现
     * @param args 回调参数
     */
    public void onCallback(String args);
}
