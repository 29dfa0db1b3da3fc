/*
 * Builds JSqlParser pieces for generic CRUD statements from a FieldList that describes an entity:
 * select items, a base WHERE carrying the logical-delete condition, extra conditions folded onto
 * it, insert columns with their matching values, and update SET pairs. Insert columns and insert
 * values come from two separate methods that walk id fields, then ordinary fields, then
 * insert-custom fields, and they pair up by position, so a change to which fields one method skips
 * needs the same change in the other. Entity values are read as strings through
 * BeanUtils.describe, and string literals pass through toStringValue, which doubles single quotes.
 */
package com.zenletor.utils;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.IdUtil;

import com.zenletor.annotion.ParseField;
import com.zenletor.annotion.ParseId;
import com.zenletor.enums.FieldStrategy;
import com.zenletor.enums.IdType;
import com.zenletor.field.FieldInfo;
import com.zenletor.field.FieldList;
import com.zenletor.field.WhereFieldInfo;
import com.zenletor.handler.MetaHandler;

import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import lombok.extern.slf4j.Slf4j;

import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.LongValue;
import net.sf.jsqlparser.expression.Parenthesis;
import net.sf.jsqlparser.expression.StringValue;
import net.sf.jsqlparser.expression.operators.conditional.AndExpression;
import net.sf.jsqlparser.expression.operators.conditional.OrExpression;
import net.sf.jsqlparser.expression.operators.relational.EqualsTo;
import net.sf.jsqlparser.expression.operators.relational.ExpressionList;
import net.sf.jsqlparser.expression.operators.relational.ParenthesedExpressionList;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.statement.select.SelectItem;
import net.sf.jsqlparser.statement.update.UpdateSet;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 渲染通用SQL工具类
 *
 */
@Slf4j
public class SqlRenderUtil {

  /**
   * 渲染select中的select列
   *
   * @param fieldList         字段列表
   * @param selectColumnList  自定义选择字段名
   * @param excludeSelectColumnList   自定义排除选择字段名
   */
  public static List<SelectItem<?>> renderSelectItem(FieldList fieldList, List<String> selectColumnList,
                                                     List<String> excludeSelectColumnList) {
    // An explicit column list replaces the entity's fields entirely; otherwise id columns come
    // first, then ordinary fields.
    List<SelectItem<?>> selectItemList = new CopyOnWriteArrayList<>();

    //渲染自选字段
    if (CollUtil.isNotEmpty(selectColumnList)) {
      for (String column : selectColumnList) {
        SelectItem<Column> selectItem = new SelectItem<>(new Column(column));
        selectItemList.add(selectItem);
      }
    } else {
      //渲染id
      if (CollUtil.isNotEmpty(fieldList.getIdFieldList())) {
        for (FieldInfo fieldInfo : fieldList.getIdFieldList()) {
          Column idColumn = new Column(fieldInfo.getSqlFieldName());
          selectItemList.add(new SelectItem<>(idColumn));
        }
      }
      //渲染fieldInfo
      for (FieldInfo fieldInfo : fieldList.getFieldInfoList()) {
        //排除掉exclude字段
        if (CollUtil.isNotEmpty(excludeSelectColumnList)) {
          // Matching is on the Java field name, not the SQL column name, and id columns are never
          // excluded.
          if (excludeSelectColumnList.contains(fieldInfo.getFieldName())) {
            continue;
          }
        }
        SelectItem<Column> selectItem = new SelectItem<>(new Column(fieldInfo.getSqlFieldName()));
        selectItemList.add(selectItem);
      }
    }
    return selectItemList;
  }

  /**
   * 渲染公共where
   * 
   * @param delFieldInfo 逻辑删除字段
   * <p>
   * 格式：1 = 1 and del = 1
   */
  public static Expression renderCommonWhere(FieldInfo delFieldInfo) {
    Expression where;
    where = new EqualsTo(new Column("1"), new LongValue(1L));
    if (delFieldInfo != null) {
      Column  delColumn = new Column(delFieldInfo.getSqlFieldName());
      // The literal comes from SqlUtil.getNotDelValue, so a configured value of 0 yields
      // del_column = 0 as a number and a value such as N yields a quoted string.
      Expression expression = SqlUtil.getNotDelValue(delFieldInfo);
      EqualsTo delEq = new EqualsTo(delColumn, expression);
      AndExpression andExpression = new AndExpression();
      andExpression.withLeftExpression(where);
      andExpression.withRightExpression(delEq);
      where = andExpression;
    }
    return where;
  }

  /**
   * 渲染LambdaWhere
   * 
   * @param where where对象
   * @param whereExpressionList 拼接条件
   */
  public static Expression renderWhere(Expression where, List<WhereFieldInfo> whereExpressionList) {
    // Conditions are folded left in list order, and each OR is put in parentheses so that the
    // printed SQL groups the same way. For example, [OR a, AND b] gives (1 = 1 OR a) AND b. An
    // entry with neither flag set is dropped, and an empty list returns where unchanged.
    for (WhereFieldInfo whereFieldInfo : whereExpressionList) {
      Expression expression = whereFieldInfo.getExpression();
      if (whereFieldInfo.getAndFlag()) {
        where = new AndExpression(where, expression);
      } else if (whereFieldInfo.getOrFlag()) {
        where = new Parenthesis(new OrExpression(where, expression));
      }
    }
    return where;
  }

  /**
   * 渲染插入语句的列名
   */
  public static <T> ExpressionList<Column> renderInsertColumn(FieldList fieldList, T entity) {
    try {
      ExpressionList<Column> expressionList = new ExpressionList<>();
      // Property values arrive as strings keyed by bean property name, so each lookup by
      // getFieldName relies on the field name matching that property name.
      Map<String, String> map = BeanUtils.describe(entity);
      if (CollUtil.isEmpty(map)) {
        return expressionList;
      }
      //渲染id
      if (CollUtil.isNotEmpty(fieldList.getIdFieldList())) {
        for (FieldInfo fieldInfo : fieldList.getIdFieldList()) {
          // 无id值且为AUTO或NONE时交由数据库生成，不添加该列
          IdType idType = fieldInfo.getField().getAnnotation(ParseId.class).type();
          // A blank id with AUTO or NONE drops the column so the database fills it; a blank id
          // with ASSIGN_ID keeps the column, and renderInsertValueList generates the value.
          if (StringUtils.isBlank(map.get(fieldInfo.getFieldName())) && (idType == IdType.AUTO || idType == IdType.NONE)) {
            continue;
          }
          Column column = new Column(fieldInfo.getSqlFieldName());
          expressionList.addExpression(column);
        }
      }
      //渲染fieldInfo
      if (CollUtil.isNotEmpty(fieldList.getFieldInfoList())) {
        for (FieldInfo fieldInfo : fieldList.getFieldInfoList()) {

          if (fieldInfo.getField().getAnnotation(ParseField.class) != null) {
            ParseField parseField = fieldInfo.getField().getAnnotation(ParseField.class);
            // Fields marked insertStrategy NEVER never appear in the insert.
            if (parseField.insertStrategy().equals(FieldStrategy.NEVER)) {
              continue;
            }
          }
          // 逻辑删除字段的列总是添加
          if (fieldList.getDelField() != null && fieldInfo.getFieldName().equals(fieldList.getDelField().getFieldName())) {
            Column column = new Column(fieldInfo.getSqlFieldName());
            expressionList.addExpression(column);
          } else {
            String value = map.get(fieldInfo.getFieldName());
            // Null, empty or whitespace-only values leave the column out, so only populated fields
            // are inserted.
            if (StringUtils.isBlank(value)) {
              continue;
            }
            Column column = new Column(fieldInfo.getSqlFieldName());
            expressionList.addExpression(column);
          }

        }
      }
      //渲染insert自定义字段
      if (CollUtil.isNotEmpty(fieldList.getInsertFieldList())) {
        // Insert-custom columns are always added; their values come from the meta handlers in
        // renderInsertValueList.
        for (FieldInfo fieldInfo : fieldList.getInsertFieldList()) {
          Column column = new Column(fieldInfo.getSqlFieldName());
          expressionList.addExpression(column);
        }
      }
      return expressionList;
    } catch (
        InvocationTargetException
        | IllegalAccessException
        | NoSuchMethodException e) {
      // The reflection failures from BeanUtils.describe are logged and rethrown unchecked,
      // carrying only the message.
      log.error("渲染字段列发生异常：{}", e.getMessage());
      throw new RuntimeException("渲染发生异常：" + e.getMessage());
    }

  }

  /**
   * 渲染插入值 insert values
   *
   * @param entity 插入对象
   */
  public static <T> ParenthesedExpressionList<Expression> renderInsertValueList
  (FieldList fieldList, T entity, Map<String, MetaHandler.ObjectMetaHandler> objectMetaHandlerListMap) {
    try {
      ParenthesedExpressionList<Expression> insertValueList = new ParenthesedExpressionList<>();
      // Entity values come from the same describe call used for the columns, so both methods see
      // the same blank and non-blank fields.
      Map<String, String> map = BeanUtils.describe(entity);
      if (CollUtil.isEmpty(map)) {
        return insertValueList;
      }
      if (CollUtil.isNotEmpty(fieldList.getIdFieldList())) {
        for (FieldInfo fieldInfo : fieldList.getIdFieldList()) {
          String value = map.get(fieldInfo.getFieldName());
          if (StringUtils.isNotBlank(value)) {
            // A supplied id is written as a quoted string literal whatever the field's Java type.
            insertValueList.addExpression(toStringValue(value));
          } else {
            ParseId parseId = fieldInfo.getField().getAnnotation(ParseId.class);
            // ASSIGN_ID requires a Long field and fills it with a Hutool Snowflake id, emitted as
            // a numeric literal.
            if (parseId.type().equals(IdType.ASSIGN_ID)) {
              if (!fieldInfo.getField().getType().getName().equals("java.lang.Long")) {
                throw new RuntimeException("id类型不是Long");
              }
              insertValueList.addExpression(new LongValue(IdUtil.getSnowflakeNextIdStr()));
            } else if (parseId.type().equals(IdType.ASSIGN_UUID)) {
              if (!fieldInfo.getField().getType().getName().equals("java.lang.String")) {
                throw new RuntimeException("id类型不是String");
              }
              insertValueList.addExpression(new StringValue(IdUtil.simpleUUID()));
            }
          }

        }
      }
      for (FieldInfo fieldInfo : fieldList.getFieldInfoList()) {

        if (fieldInfo.getField().getAnnotation(ParseField.class) != null) {
          ParseField parseField = fieldInfo.getField().getAnnotation(ParseField.class);
          if (parseField.insertStrategy().equals(FieldStrategy.NEVER)) {
            continue;
          }
        }
        if (fieldList.getDelField() != null && fieldInfo.getFieldName().equals(fieldList.getDelField().getFieldName())) {
          // Mirrors the column method: the delete column always receives the not-deleted literal,
          // ignoring the entity's own value.
          insertValueList.addExpression(SqlUtil.getNotDelValue(fieldInfo));
        } else {
          String value = map.get(fieldInfo.getFieldName());
          if (StringUtils.isBlank(value)) {
            continue;
          }
          // Only Long fields become unquoted numbers; for example a Long 42 renders as 42, while
          // an Integer 42 renders as '42'.
          if (fieldInfo.getField().getType().getName().equals("java.lang.Long")) {
            insertValueList.addExpression(new LongValue(Long.parseLong(value)));
          } else {
            insertValueList.addExpression(toStringValue(value));
          }

        }
      }
      //渲染insert自定义字段
      for (FieldInfo fieldInfo : fieldList.getInsertFieldList()) {
        // With no handlers at all, each insert-custom column still gets an empty string so the
        // value count matches the columns.
        if (CollUtil.isEmpty(objectMetaHandlerListMap)) {
          insertValueList.addExpression(new StringValue(""));
          continue;
        }
        MetaHandler.ObjectMetaHandler objectMetaHandler = objectMetaHandlerListMap.get(fieldInfo.getFieldName());
        if (objectMetaHandler == null) {
          insertValueList.addExpression(new StringValue(""));
          continue;
        }
        // The handler's value is rendered through toString and quoted, whatever its runtime type.
        insertValueList.addExpression(toStringValue(objectMetaHandler.getFieldVal().toString()));
      }


      return insertValueList;
    } catch (InvocationTargetException | IllegalAccessException | NoSuchMethodException e) {
      log.error("渲染结果列发生异常：{}", e.getMessage());
      throw new RuntimeException("渲染发生异常：" + e.getMessage());
    }
  }

  /**
   * 渲染更新语句
   *
   * @param fieldList             对象字段名
   * @param updateHandlerListMap  赋值器
   */
  public static List<UpdateSet> renderCommonUpdateSet(FieldList fieldList, Map<String, MetaHandler.ObjectMetaHandler> updateHandlerListMap) {
    List<UpdateSet> updateSetList = new CopyOnWriteArrayList<>();

    // Without handlers there is nothing to set, so an empty list is returned instead of walking
    // the update fields.
    if (CollUtil.isEmpty(updateHandlerListMap)) {
      return updateSetList;
    }
    for (FieldInfo fieldInfo : fieldList.getUpdateFieldList()) {
      Column column = new Column(fieldInfo.getSqlFieldName());
      MetaHandler.ObjectMetaHandler objectMetaHandler = updateHandlerListMap.get(fieldInfo.getFieldName());
      // Update fields that have no handler are left out of the SET clause.
      if (objectMetaHandler == null) {
        continue;
      }
      UpdateSet updateSet = new UpdateSet(column, toStringValue(objectMetaHandler.getFieldVal().toString()));
      updateSetList.add(updateSet);
    }
    return updateSetList;
  }

  /**
   * Doubling single quotes keeps a value inside its SQL string literal; for example it's becomes
   * 'it''s'.
   */
  private static StringValue toStringValue(String value) {
    StringValue stringValue = new StringValue("");
    stringValue.setValue(value.replace("'", "''"));
    return stringValue;
  }

}
