/*
 * Holds the debug switch, third-party app identifiers and server URLs. IP is read once from the
 * tm.ip system property, falling back to a default, and the other URLs are concatenated from it
 * during class initialization, so setting the property later changes nothing.
 */
package com.drariren.me.news.config;

public class TMConfig {
    //是否调试模式
    public static final boolean IS_DBUG = false;

    /**
     * 提供给第三方appid
     */
	public static final String APP_ID = "YOUR_APP_ID";
	public static final String APP_KEY = "YOUR_APP_KEY";

    public static final String IP = System.getProperty("tm.ip", "http://api.news.example/");

    public static final String FILE_UPLOAD_URL = System.getProperty("tm.upload", "http://file.upload.example/upload.php");

    public static final String PURCHASE_URL = IP;

    // 公益
    public static final String BENEFIT_URL = IP + "donation/";
    public static final String BENEFIT_RECORD_URL = IP + "donation/record.html";

    // 热点
    public static final String HOT_URL = IP + "hotspot";

    public static final String DRARIREN_SHARE = "drariren";

}
