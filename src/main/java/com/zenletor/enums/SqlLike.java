package com.zenletor.enums;

/**
 * like占位符
 */
public enum SqlLike {

    /**
     * 左like
     */
    LEFT,

    /**
     * 右like
     */
    RIGHT,

    /**
     * 默认双like
     */
    DEFAULT
}
