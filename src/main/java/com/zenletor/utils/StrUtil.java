package com.zenletor.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 字符串工具类
 */
public class StrUtil {

    /**
     * 驼峰转下划线，如 userName 转为 user_name，已是下划线格式的保持不变
     *
     * @param str 驼峰字符串
     * @return 下划线字符串
     */
    public static String camelCaseToSnakeCase(String str) {
        return cn.hutool.core.util.StrUtil.toUnderlineCase(str);
    }

    /**
     * 将Map的key转为下划线格式
     *
     * @param map 原Map
     * @return key为下划线格式的Map
     */
    public static Map<String, Object> convertMapKeysToSnakeCase(Map<String, Object> map) {
        Map<String, Object> resultMap = new HashMap<>();
        map.forEach((key, value) -> resultMap.put(camelCaseToSnakeCase(key), value));
        return resultMap;
    }
}
