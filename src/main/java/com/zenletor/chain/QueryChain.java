/*
 * Builds and runs a SELECT for one entity class. The constructor fixes the table and field list,
 * the inherited eq/in/like/orderBy methods collect conditions and sort keys in shared lists, and
 * one() or list() renders those lists into the PlainSelect before the SQL string goes to the
 * JdbcTemplate through IChain's default methods.
 */
package com.zenletor.chain;

import cn.hutool.core.collection.CollUtil;

import com.zenletor.field.FieldInfo;
import com.zenletor.field.FieldList;
import com.zenletor.utils.FieldUtil;
import com.zenletor.utils.SqlRenderUtil;
import com.zenletor.utils.TableUtil;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import lombok.extern.slf4j.Slf4j;

import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.SelectItem;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * @description 查询链
 */
@Slf4j
public class QueryChain<T> extends Chain<T> {

    /**
     * jdbcTemplate模板
     */
    private final JdbcTemplate jdbcTemplate;

    /**
     * 实体类
     */
    private final Class<T> clazz;

    /**
     * 字段列表
     */
    private final FieldList fieldList;

    /**
     * 查询字段列表
     */
    private final List<String> selectColumnList;


    /**
     * 排除的查询字段列表
     */
    private final List<String> excludeSelectColumnList;

    /**
     * 查询语句类
     */
    private final PlainSelect plainSelect;

    /**
     * 构造器
     *
     * @param clazz        实体类类型
     * @param jdbcTemplate jdbc模板
     */
    public QueryChain(Class<T> clazz, JdbcTemplate jdbcTemplate) {
        this.clazz = clazz;
        this.jdbcTemplate = jdbcTemplate;
        this.selectColumnList = new CopyOnWriteArrayList<>();
        this.excludeSelectColumnList = new CopyOnWriteArrayList<>();
        this.orderByElementList = new CopyOnWriteArrayList<>();
        this.plainSelect = new PlainSelect();
        String tableName = TableUtil.getTableName(clazz);
        Table table = new Table(tableName);
        plainSelect.setFromItem(table);
        this.fieldList = FieldUtil.getAllField(this.clazz);
        this.whereExpressionList = new CopyOnWriteArrayList<>();
        // A new chain starts in AND mode, so conditions are joined with AND until or() is called.
        this.andFlag = true;
        this.orFlag = false;
    }

    /**
     * 手动sql获取实体
     *
     * @param sql 查询语句
     * @return 实体类
     */
    public T get(String sql) {
        // Runs the given SQL as-is; none of the collected conditions are applied.
        return get(clazz, jdbcTemplate, sql);
    }

    /**
     * 手动sql获取列表
     *
     * @param sql 查询语句
     * @return 实体类列表
     */
    public List<T> list(String sql) {
        return list(clazz, jdbcTemplate, sql);
    }

    /**
     * 通过ID去查询
     *
     * @param id Id
     * @return 实体类
     */
    public T getById(Serializable id) {
        // Every id column is compared with the same id value. With no id fields, no condition is
        // added and one() runs with only the base where. Conditions stay in the list, so calling
        // this again on the same chain adds to the earlier ones.
        for (FieldInfo fieldInfo : fieldList.getIdFieldList()) {
            eq(fieldInfo.getSqlFieldName(), id);
        }
        return one();
    }

    /**
     * 通过ID列表去查询
     *
     * @param ids Id列表
     * @return 实体类列表
     */
    public List<T> listByIds(Collection<? extends Serializable> ids) {
        // Each id column gets the same IN list; Integer and Long ids become numeric literals, and
        // other ids become quoted strings.
        for (FieldInfo fieldInfo : fieldList.getIdFieldList()) {
            in(fieldInfo.getSqlFieldName(), ids);
        }
        return list();
    }

    /**
     * 组装sql并查询单个实例
     *
     * @return 实体类
     */
    @Override
    public T one() {
        // Rendering must come first, because plainSelect only holds the table until the select
        // items and where are filled in.
        renderSelect();
        return get(plainSelect.toString());
    }

    /**
     * 查询列表
     *
     * @return 实体类列表
     */
    @Override
    public List<T> list() {
        renderSelect();
        return list(plainSelect.toString());
    }

    /**
     * 组装查询语句
     */
    private void renderSelect() {
        List<SelectItem<?>> selectItemList = SqlRenderUtil.renderSelectItem(fieldList, selectColumnList, excludeSelectColumnList);
        plainSelect.setSelectItems(selectItemList);
        // Setting the base where replaces any earlier where, so a repeated render rebuilds the
        // filter instead of nesting it twice.
        Expression expression = SqlRenderUtil.renderCommonWhere(fieldList.getDelField());
        plainSelect.setWhere(expression);
        if (CollUtil.isNotEmpty(whereExpressionList)) {
            // User conditions are combined with the base where, not put in its place.
            expression = SqlRenderUtil.renderWhere(plainSelect.getWhere(), whereExpressionList);
            plainSelect.setWhere(expression);
        }
        // ORDER BY is set only when sort keys exist, so an empty list adds no clause.
        if (CollUtil.isNotEmpty(orderByElementList)) {
            plainSelect.setOrderByElements(orderByElementList);
        }
    }

}
