/*
 * Holds one record's id, date, money, status and share details, with the JSON key names as
 * constants. RECORD_ID and ID are both id, so recordId and id are read from the same key.
 */
package com.drariren.me.news.entity;

public class WithRecord {
    public static final String RECORD_ID = "id";
    public static final String APPLY_DATE = "apply_date";
    public static final String MONEY = "money";
    public static final String IS_SHARE = "is_share";
    public static final String SHARE_TITLE = "sharetitle";
    public static final String WX_ID = "wxID";
    public static final String SHARE_URL = "shareurl";
    public static final String SHARE_MSG = "sharemsg";
    public static final String ID = "id";
    public static final String STATUS = "status";
    public static final String SHARE_IMG = "shareimg";

    public String recordId;
    public int id;
    public String applyDate;
    public String money;
    public String status;
    /**
     * Share fields start with non-null defaults, so unset ones never read as null.
     */
    public String isShare = "0";
    public String sharetitle = "分享标题";
    public String shareurl = "";
    public String shareimg = "";
    public String sharemsg = "";
    public String sharecode = "";
    public String title = ""; // 分享官方 title
    public String wxID = ""; //微信ID 微信分享

}
