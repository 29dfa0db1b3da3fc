package com.zenletor.enums;

/**
 * 字段验证策略
 */
public enum FieldStrategy {
    /**
     * 默认的，非 null 判断
     */
    DEFAULT,

    ALWAYS,

    /**
     * 始终不加入 SQL
     */
    NEVER
}
