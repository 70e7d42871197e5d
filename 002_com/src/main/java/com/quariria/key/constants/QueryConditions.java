/*
 * Holds the string keys that name query conditions: a VIN list, key style and key status filters,
 * page size and page number, and a start and end timestamp. The values are case-sensitive
 * literals, such as "pageNo" for the page number.
 */
package com.quariria.key.constants;

public class QueryConditions {
    /**
     * 查询VIN列表
     */
    public static final String VIN_LIST = "vinList";
    /**
     * 查询安全密钥种类
     */
    public static final String KEY_STYLE = "keyStyle";
    /**
     * 查询安全密钥状态
     */
    public static final String KEY_STATUS = "keyStatus";
    /**
     * 查询结果分页数据大小
     */
    public static final String PAGE_SIZE = "pageSize";
    /**
     * 查询页码
     */
    public static final String PAGE_NUMBER = "pageNo";
    /**
     * 查询起始时间戳
     */
    public static final String START_TIMESTAMP = "startTimestamp";
    /**
     * 查询结束时间戳
     */
    public static final String END_TIMESTAMP = "endTimestamp";
}
