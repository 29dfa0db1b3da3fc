/*
 * Helpers for assembling conditions: queueing where entries that SqlRenderUtil.renderWhere later
 * folds, resolving the literal that marks a row as not deleted from the SqlPlusProperties Spring
 * bean and the @ParseLogic annotation, and building quoted LIKE patterns.
 */
package com.zenletor.utils;

import cn.hutool.core.util.NumberUtil;
import cn.hutool.extra.spring.SpringUtil;

import com.zenletor.annotion.ParseLogic;
import com.zenletor.config.SqlPlusProperties;
import com.zenletor.enums.SqlLike;
import com.zenletor.field.FieldInfo;
import com.zenletor.field.WhereFieldInfo;

import java.util.List;

import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.LongValue;
import net.sf.jsqlparser.expression.StringValue;

import org.apache.commons.lang3.StringUtils;

public class SqlUtil {
  private static final String PERCENT = "%";

  /**
   * 拼接条件
   */
  public static void setWhere(Expression expression, boolean andFlag, boolean orFlag, List<WhereFieldInfo> whereExpressionList) {
    // Passing both flags adds two entries with the same expression, one AND and one OR; passing
    // neither adds nothing.
    if (andFlag) {
      WhereFieldInfo whereFieldInfo = new WhereFieldInfo().setAndFlag(Boolean.TRUE).setOrFlag(Boolean.FALSE).setExpression(expression);
      whereExpressionList.add(whereFieldInfo);
    }
    if (orFlag) {
      WhereFieldInfo whereFieldInfo = new WhereFieldInfo().setAndFlag(Boolean.FALSE).setOrFlag(Boolean.TRUE).setExpression(expression);
      whereExpressionList.add(whereFieldInfo);
    }
  }

  /**
   * 获得逻辑删除字段的未删除值
   */
  public static Expression getNotDelValue(FieldInfo delField) {
    // Looked up from the Spring context on each call, so this needs a running application context.
    SqlPlusProperties sqlPlusProperties = SpringUtil.getBean(SqlPlusProperties.class);
    // When a global delete field is configured, the field's annotation is never consulted: the
    // configured value wins, else the string false.
    if (StringUtils.isNotBlank(sqlPlusProperties.getDelField())) {
      if (sqlPlusProperties.getLogicNotDeleteValue() != null) {
        // A numeric-looking value such as 0 becomes a LongValue, while a value such as N stays a
        // quoted string.
        if (NumberUtil.isNumber(String.valueOf(sqlPlusProperties.getLogicNotDeleteValue()))) {
          return new LongValue(String.valueOf(sqlPlusProperties.getLogicNotDeleteValue()));
        }
        return new StringValue(sqlPlusProperties.getLogicNotDeleteValue().toString());
      }
      return new StringValue(Boolean.FALSE.toString());
    }
    // Precedence on this path is the global not-deleted value, then the annotation's noDelVal,
    // then the string false.
    ParseLogic parseLogic = delField.getField().getAnnotation(ParseLogic.class);
    if (parseLogic == null) {
      return new StringValue(Boolean.FALSE.toString());
    } else {
      if (sqlPlusProperties.getLogicNotDeleteValue() != null) {
        if (NumberUtil.isNumber(String.valueOf(sqlPlusProperties.getLogicNotDeleteValue()))) {
          return new LongValue(String.valueOf(sqlPlusProperties.getLogicNotDeleteValue()));
        }
        return new StringValue(sqlPlusProperties.getLogicNotDeleteValue().toString());
      } else if (StringUtils.isNotBlank(parseLogic.noDelVal())) {
        if (NumberUtil.isNumber(String.valueOf(parseLogic.noDelVal()))) {
          return new LongValue(String.valueOf(parseLogic.noDelVal()));
        }
        return new StringValue(parseLogic.noDelVal());
      } else {
        return new StringValue(Boolean.FALSE.toString());
      }
    }
  }

  /**
   * 拼接模糊查询 % %
   *
   * @param str 查询字符串
   */
  public static StringValue concatLike(Object str, SqlLike sqlLike) {
    String value;
    // With abc, LEFT gives %abc, RIGHT gives abc%, and every other mode gives %abc%.
    switch (sqlLike) {
      case LEFT:
        value = PERCENT + str;
        break;
      case RIGHT:
        value = str + PERCENT;
        break;
      default:
        value = PERCENT + str + PERCENT;
    }
    // Quotes are doubled after the percent signs are added.
    return toStringValue(value);
  }

  private static StringValue toStringValue(String value) {
    StringValue stringValue = new StringValue("");
    stringValue.setValue(value.replace("'", "''"));
    return stringValue;
  }
}
