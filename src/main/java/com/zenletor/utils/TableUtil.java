/*
 * Resolves a table name from a class: a non-blank @ParseTableName value is used as is; otherwise
 * the simple class name goes through StrUtil.camelCaseToSnakeCase.
 */
package com.zenletor.utils;

import com.zenletor.annotion.ParseTableName;

import org.apache.commons.lang3.StringUtils;

/**
 * 表格工具类
 *
 */
public class TableUtil {
  /**
   * 获得表名
   *
   * @param clazz 解析对象
   */
  public static <T> String getTableName(Class<T> clazz) {
    ParseTableName tableName = clazz.getAnnotation(ParseTableName.class);
    // A missing annotation and a blank value fall back the same way.
    if (tableName == null) {
      return StrUtil.camelCaseToSnakeCase(clazz.getSimpleName());
    } else {
      if (StringUtils.isBlank(tableName.value())) {
        return StrUtil.camelCaseToSnakeCase(clazz.getSimpleName());
      } else {
        return tableName.value();
      }
    }
  }
}
