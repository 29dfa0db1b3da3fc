package com.zenletor.enums;

/**
 * 字段填充策略
 */
public enum FieldFill {
    /**
     * 默认不处理
     */
    DEFAULT,

    /**
     * 插入时填充字段
     */
    INSERT,

    /**
     * 更新时填充字段
     */
    UPDATE
}
