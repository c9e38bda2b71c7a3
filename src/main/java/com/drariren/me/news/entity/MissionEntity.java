/*
 * Holds one ad-linked task as public fields, together with the JSON key names for it as constants.
 * Fields are filled by outside code; most counts and times are kept as strings while pubTimes,
 * freeTimes, isdone, taskId and get are ints, so the string values need parsing before arithmetic
 * or comparison.
 */
package com.drariren.me.news.entity;

public class MissionEntity {
    public long adsId;// 广告id
    public int adsType;// 广告类型
    public int isOn;// 任务是否开启 0 开启 1暂停
    public int isSeckill;// 是否秒杀 0 是 1 否
    public String adsName;// 广告名称
    public String adsPic;// 广告图片
    public String adsPrice;// 广告价格
    public String votedNums;// 关注度
    public String clickedTimes;// 点击数
    public String startTime;// 任务开始时间
    public String startTimeYMD;// 任务开始日期
    public String endTime;// 任务结束时间
    public String restcount;// 还剩点击数量 0 为结束
    public String now;// 当前时间
    /**
     * An int defaults to 0, which the listed codes treat as pending, so a newly created object
     * reads as not yet handled.
     */
    public int isdone;// 任务状态 ：1正在跑任务 2跳过任务(广告结束/点击数完成) 3跳过任务(同一广告商最多查看10次)0 null 待操作
    public int freeTimes;//任务可跳过次数
    public String income;// 收入
    public String customer;// 广告结束是否给商户发短信通知 ：0不提示 ，大于0 提示
    public String costuser;// 扣费用户
    public int pubTimes;// 已点击数量
    public int taskId;// 多次参与：1、正在跑的任务 2、下一个任务
    public int get;// 领取码，1为自己的
    /**
     * Shows as -- until a value is assigned; INCOME_PERCENT is its key.
     */
    public String incomePercent = "--";

    /**
     * 任务的字段名
     */
    public static final String TASK_ID = "task_id";// 任务id
    /**
     * Keys are snake_case while fields are camelCase, so mapping between them is written out, not
     * derived from names; votedNums and income have no key here.
     */
    public static final String ADS_ID = "ads_id";// 广告id
    public static final String ADS_TYPE = "ads_type";// 广告类型
    public static final String IS_ON = "is_on";// 广告状态
    public static final String IS_SECKIL = "is_seckil";// 是否是秒杀
    public static final String ADS_NAME = "ads_name";// 广告名称
    public static final String ADS_PIC = "ads_pic";// 广告图片
    public static final String ADS_PRICE = "ads_price";// 广告单价
    public static final String INCOME_PERCENT = "income_percent";// 收益百分比
    public static final String CLICKED_TIMES = "clicked_times";// 已经点击次数
    public static final String START_TIME = "start_time";// 开始时间
    public static final String START_TIME_YMD = "start_time_ymd";// 开始日期
    public static final String END_TIME = "end_time";// 结束时间
    public static final String RESTCOUNT = "restcount";// 剩余点击数量
    public static final String NOW = "now";// 当前时间
    public static final String ISDONE = "isdone";// 任务状态
    public static final String FREE_TIMES = "free_times";// 可以跳过多少次任务与时期
    public static final String PUB_TIMES = "pub_times";// 已点击数量
    //完成的任务的存放名
    public static final String CUSTOMER = "customer";// 广告结束是否给商户发短信通知 ：0不提示 ，大于0 提示
    public static final String COSTUSER = "costuser";// 扣费用户
    public static final String GET = "get";// 是否领取 1 领取 0 未领取
    public static final String close_time_ymd = "close_time_ymd";// 完成时间
}
