/*
 * Keeps one KJBitmap, created on the first getInstance call right after the library's static
 * HttpConfig.CACHEPATH is pointed at the app cache folder. setUrl rewrites that same static field,
 * so the change reaches any code that reads it afterwards, not only this instance.
 */
package com.drariren.me.news.utils;

import org.kymjs.kjframe.KJBitmap;
import org.kymjs.kjframe.http.HttpConfig;

/**
 * 图片的异步下载和缓存。默认存在根目录下
 */
public class KJBitmapUtile {
    private static KJBitmapUtile instance = null;
    private KJBitmap kjBitmap;

    private KJBitmapUtile() {
            HttpConfig.CACHEPATH = "com.TouchwavesDev.drariren/cache";
            kjBitmap = new KJBitmap();
    }

    public static KJBitmapUtile getInstance(){
        if (instance == null)
            instance = new KJBitmapUtile();
        return instance;
    }

    public KJBitmap getKjBitmap() {
        return kjBitmap;
    }

    /**
     * 设置图片的储存目录
     * @param url 在根目录下创建一个文件夹名称。
     */
    public void setUrl(String url){
        // The name is appended as a subfolder: "avatar" gives "com.TouchwavesDev.drariren/avatar".
        HttpConfig.CACHEPATH = "com.TouchwavesDev.drariren/"+url;
    }

}
