package com.zenletor.chain;

import cn.hutool.core.lang.func.Func1;
import cn.hutool.core.lang.func.LambdaUtil;

import com.zenletor.enums.SqlLike;
import com.zenletor.field.WhereFieldInfo;
import com.zenletor.utils.FieldUtil;
import com.zenletor.utils.SqlUtil;
import com.zenletor.utils.StrUtil;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import lombok.Getter;
import lombok.Setter;

import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.LongValue;
import net.sf.jsqlparser.expression.NullValue;
import net.sf.jsqlparser.expression.StringValue;
import net.sf.jsqlparser.expression.operators.relational.EqualsTo;
import net.sf.jsqlparser.expression.operators.relational.ExpressionList;
import net.sf.jsqlparser.expression.operators.relational.InExpression;
import net.sf.jsqlparser.expression.operators.relational.LikeExpression;
import net.sf.jsqlparser.expression.operators.relational.ParenthesedExpressionList;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.statement.select.OrderByElement;
import net.sf.jsqlparser.statement.update.UpdateSet;

/**
 * @description 链处理基类
 */
@Getter
@Setter
public abstract class Chain<T> implements IChain<T> {

    /**
     * 公共where表达式列表
     */
    protected ExpressionList<EqualsTo> commonWhereExpressionList;

    /**
     * where表达式列表
     */
    protected List<WhereFieldInfo> whereExpressionList;

    /**
     * and链标志：true-是
     */
    protected Boolean andFlag = true;

    /**
     * or链标志：true-是
     */
    protected Boolean orFlag = false;

    /**
     * 排序字段
     */
    protected List<OrderByElement> orderByElementList;

    /**
     * 更新字段列表
     */
    protected List<UpdateSet> updateSetList;

    /**
     * 添加AND链
     *
     * @return 链条类
     */
    public Chain<T> and() {
        this.andFlag = true;
        this.orFlag = false;
        return this;
    }

    /**
     * 添加OR链
     *
     * @return 链条类
     */
    public Chain<T> or() {
        this.andFlag = false;
        this.orFlag = true;
        return this;
    }

    /**
     * 等于
     *
     * @param func  字段对应属性函数
     * @param value 内容
     * @return 链条类
     */
    public Chain<T> eq(Func1<T, ?> func, Object value) {
        return eq(true, func, value);
    }

    /**
     * 等于
     *
     * @param condition 是否拼接sql条件
     * @param func      字段对应属性函数
     * @param value     内容
     * @return 链条类
     */
    public Chain<T> eq(boolean condition, Func1<T, ?> func, Object value) {
        if (condition) {
            String fieldName = FieldUtil.getSnakeCaseFieldName(func);
            return eq(fieldName, value);
        } else {
            return this;
        }
    }

    /**
     * 等于
     *
     * @param fieldName 字段名
     * @param value     内容
     * @return 链条类
     */
    public Chain<T> eq(String fieldName, Object value) {
        return eq(true, fieldName, value);
    }

    /**
     * 等于
     *
     * @param condition 是否拼接sql条件
     * @param fieldName 字段名
     * @param value     内容
     * @return 链条类
     */
    public Chain<T> eq(boolean condition, String fieldName, Object value) {
        if (condition) {
            Column column = new Column(StrUtil.camelCaseToSnakeCase(fieldName));
            EqualsTo equalsTo;
            if (value instanceof Integer || value instanceof Long) {
                equalsTo = new EqualsTo(column, new LongValue(value.toString()));
            } else {
                equalsTo = new EqualsTo(column, toStringValue(value));
            }
            SqlUtil.setWhere(equalsTo, andFlag, orFlag, whereExpressionList);
        }
        return this;
    }

    /**
     * in语句
     *
     * @param func      字段对应属性函数
     * @param valueList 内容
     * @return 链条类
     */
    public Chain<T> in(Func1<T, ?> func, Serializable... valueList) {
        return in(true, func, valueList);
    }

    /**
     * in语句
     *
     * @param condition 是否拼接sql条件
     * @param func      字段对应属性函数
     * @param valueList 内容
     * @return 链条类
     */
    public Chain<T> in(boolean condition, Func1<T, ?> func, Serializable... valueList) {
        Collection<Serializable> list = new CopyOnWriteArrayList<>(Arrays.asList(valueList));
        return in(condition, func, list);
    }

    /**
     * in语句
     *
     * @param func      字段对应属性函数
     * @param valueList 内容
     * @return 链条类
     */
    public Chain<T> in(Func1<T, ?> func, Collection<? extends Serializable> valueList) {
        return in(true, func, valueList);
    }


    /**
     * in语句
     *
     * @param condition 是否拼接sql条件
     * @param func      字段对应属性函数
     * @param valueList 内容
     * @return 链条类
     */
    public Chain<T> in(boolean condition, Func1<T, ?> func, Collection<? extends Serializable> valueList) {
        if (condition) {
            String fieldName = FieldUtil.getSnakeCaseFieldName(func);
            return in(fieldName, valueList);
        } else {
            return this;
        }
    }

    /**
     * in语句
     *
     * @param fieldName 字段名
     * @param valueList 内容
     * @return 链条类
     */
    public Chain<T> in(String fieldName, Collection<? extends Serializable> valueList) {
        return in(true, fieldName, valueList);
    }

    /**
     * in语句
     *
     * @param condition 是否拼接sql条件
     * @param fieldName 字段名
     * @param valueList 内容
     * @return 链条类
     */
    public Chain<T> in(boolean condition, String fieldName, Collection<? extends Serializable> valueList) {
        if (condition) {
            Column column = new Column(StrUtil.camelCaseToSnakeCase(fieldName));
            InExpression inExpression = new InExpression();
            inExpression.setLeftExpression(column);
            ParenthesedExpressionList<Expression> values = new ParenthesedExpressionList<>();
            for (Serializable value : valueList) {
                if (value instanceof Integer || value instanceof Long) {
                    values.addExpression(new LongValue(value.toString()));
                } else {
                    values.addExpression(toStringValue(value));
                }
            }
            inExpression.withRightExpression(values);
            SqlUtil.setWhere(inExpression, andFlag, orFlag, whereExpressionList);
        }
        return this;
    }

    /**
     * 模糊查询
     *
     * @param func  字段
     * @param value 内容
     * @return 链条类
     */
    public Chain<T> like(Func1<T, ?> func, Object value) {
        String fieldName = FieldUtil.getSnakeCaseFieldName(func);
        return like(true, fieldName, value);
    }

    /**
     * 模糊查询
     *
     * @param condition 是否拼接sql条件
     * @param func      字段
     * @param value     内容
     * @return 链条类
     */
    public Chain<T> like(boolean condition, Func1<T, ?> func, Object value) {
        String fieldName = FieldUtil.getSnakeCaseFieldName(func);
        return like(condition, fieldName, value);
    }

    /**
     * 模糊查询
     *
     * @param condition 是否拼接sql条件
     * @param func      字段
     * @param value     内容
     * @param sqlLike   like查询方式枚举类
     * @return 链条类
     */
    public Chain<T> like(boolean condition, Func1<T, ?> func, Object value, SqlLike sqlLike) {
        String fieldName = FieldUtil.getSnakeCaseFieldName(func);
        return like(condition, fieldName, value, sqlLike);
    }

    /**
     * 模糊查询
     *
     * @param fieldName 字段名
     * @param value     内容
     * @return 链条类
     */
    public Chain<T> like(String fieldName, Object value) {
        return like(true, fieldName, value);
    }

    /**
     * 模糊查询
     *
     * @param condition 是否拼接sql条件
     * @param fieldName 字段名
     * @param value     内容
     * @return 链条类
     */
    public Chain<T> like(boolean condition, String fieldName, Object value) {
        return like(condition, fieldName, value, SqlLike.DEFAULT);
    }

    /**
     * 模糊查询
     *
     * @param condition 是否拼接sql条件
     * @param fieldName 字段名
     * @param value     内容
     * @param sqlLike   like查询方式枚举类
     * @return 链条类
     */
    public Chain<T> like(boolean condition, String fieldName, Object value, SqlLike sqlLike) {
        if (condition) {
            Column column = new Column(StrUtil.camelCaseToSnakeCase(fieldName));
            LikeExpression likeExpression = new LikeExpression();
            likeExpression.withLeftExpression(column);
            likeExpression.withRightExpression(SqlUtil.concatLike(value, sqlLike));
            SqlUtil.setWhere(likeExpression, andFlag, orFlag, whereExpressionList);
        }
        return this;
    }

    /**
     * 排序：ASC
     *
     * @param funcs 字段
     * @return 链条类
     */
    @SafeVarargs
    public final Chain<T> orderByAsc(Func1<T, ?>... funcs) {
        for (Func1<T, ?> func : funcs) {
            OrderByElement orderByElement = new OrderByElement();
            orderByElement.setAsc(true);
            orderByElement.setExpression(new Column(StrUtil.camelCaseToSnakeCase(LambdaUtil.getFieldName(func))));
            orderByElementList.add(orderByElement);
        }
        return this;
    }

    /**
     * 排序：DESC
     *
     * @param funcs 字段
     * @return 链条类
     */
    @SafeVarargs
    public final Chain<T> orderByDesc(Func1<T, ?>... funcs) {
        for (Func1<T, ?> func : funcs) {
            OrderByElement orderByElement = new OrderByElement();
            orderByElement.setAsc(false);
            orderByElement.setExpression(new Column(StrUtil.camelCaseToSnakeCase(LambdaUtil.getFieldName(func))));
            orderByElementList.add(orderByElement);
        }
        return this;
    }

    /**
     * update-set语句
     *
     * @param func  字段对应属性函数
     * @param value 内容
     * @return 链处理类
     */
    public Chain<T> set(Func1<T, ?> func, Object value) {
        String fieldName = FieldUtil.getSnakeCaseFieldName(func);
        return set(true, fieldName, value);
    }

    /**
     * update-set语句
     *
     * @param condition 是否拼接sql条件
     * @param func      字段对应属性函数
     * @param value     内容
     * @return 链处理类
     */
    public Chain<T> set(boolean condition, Func1<T, ?> func, Object value) {
        String fieldName = FieldUtil.getSnakeCaseFieldName(func);
        return set(condition, fieldName, value);
    }

    /**
     * update-set语句
     *
     * @param fieldName 字段名
     * @param value     内容
     * @return 链处理类
     */
    public Chain<T> set(String fieldName, Object value) {
        return set(true, fieldName, value);
    }

    /**
     * update-set语句
     *
     * @param condition 是否拼接sql条件
     * @param fieldName 字段名
     * @param value     内容
     * @return 链处理类
     */
    public Chain<T> set(boolean condition, String fieldName, Object value) {
        if (condition) {
            UpdateSet updateSet = new UpdateSet();
            Column column = new Column(StrUtil.camelCaseToSnakeCase(fieldName));
            if (value == null) {
                updateSet.add(column, new NullValue());
            } else if (value instanceof Number) {
                LongValue longValue = new LongValue(value.toString());
                updateSet.add(column, longValue);
            } else {
                StringValue stringValue = toStringValue(value);
                updateSet.add(column, stringValue);
            }
            updateSetList.add(updateSet);
        }
        return this;
    }

    /**
     * 构建字符串字面量
     *
     * @param value 内容
     * @return 字符串表达式
     */
    private static StringValue toStringValue(Object value) {
        StringValue stringValue = new StringValue("");
        stringValue.setValue(value.toString().replace("'", "''"));
        return stringValue;
    }
}
