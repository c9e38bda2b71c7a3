/*
 * Creates an instance of clazz through its no-argument constructor and reads through the key
 * iterator without using the keys. Null keys return null; if newInstance throws, the exception is
 * logged and null is returned.
 */
package com.drariren.me.news.utils;

import java.util.Iterator;

import org.kymjs.kjframe.utils.KJLoger;

/**
 * 帮助转换json
 */
public class JsonHelper {


    //创建实体类对象并遍历json的键（尚未按键赋值）
    public static <T> T  getEntity(Iterator<String> keys, Class<T> clazz){
        Object t = null;
        if(keys == null){
            return null;
        }
        try {
            t = clazz.newInstance();
            while (keys.hasNext()){
                String key = keys.next();
            }

        } catch (Exception e) {
            KJLoger.exception(e);
        }
        return (T)t;
    }
}
