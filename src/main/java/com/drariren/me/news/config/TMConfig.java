package com.drariren.me.news.config;

public class TMConfig {
    //是否调试模式
    public static final boolean IS_DBUG = false;

    /**
     * 提供给第三方appid
     */
	public static final String APP_ID = "YOUR_APP_ID";
	public static final String APP_KEY = "YOUR_APP_KEY";

    public static final String IP = "http://api.news.example/";

    public static final String FILE_UPLOAD_URL = "http://file.upload.example/upload.php";

    public static final String PURCHASE_URL = "http://shop.news.example/";

    // 公益
    public static final String BENEFIT_URL = "http://api.news.example/donation/";
    public static final String BENEFIT_RECORD_URL = "http://api.news.example/donation/record.html";

    // 热点
    public static final String HOT_URL = "http://wap.news.example/hotspot";

    public static final String DRARIREN_SHARE = "drariren";

}
