/*
 * Builds and runs INSERT and UPDATE statements for one entity class through JSqlParser objects and
 * a JdbcTemplate. The constructor reads the table and field metadata once and keeps one Insert and
 * one Update for that table. insert and update() overwrite parts of those objects on each call and
 * pass the rendered text to the inherited update(jdbcTemplate, sql). updateById puts an entity's
 * non-blank id properties into the inherited where list and its other fields into the set list,
 * then calls update(). insertOrUpdate first queries by id to choose between insert and updateById.
 */
package com.zenletor.chain;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.extra.spring.SpringUtil;

import com.zenletor.field.FieldInfo;
import com.zenletor.field.FieldList;
import com.zenletor.handler.MetaHandler;
import com.zenletor.utils.FieldUtil;
import com.zenletor.utils.SqlRenderUtil;
import com.zenletor.utils.TableUtil;

import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;
import lombok.extern.slf4j.Slf4j;

import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.operators.relational.ExpressionList;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.insert.Insert;
import net.sf.jsqlparser.statement.select.Values;
import net.sf.jsqlparser.statement.update.Update;
import net.sf.jsqlparser.statement.update.UpdateSet;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * 用来做更新操作
 */
@Slf4j
@Getter
@Setter
@Accessors(chain = true)
public class UpdateChain<T> extends Chain<T> {

    private static final long DEFAULT_MODIFY = 1000L;

    /**
     * 默认jdbcTemplate
     */
    private JdbcTemplate jdbcTemplate;

    private Class<T> clazz;
    /**
     * 所有字段信息
     */
    private FieldList fieldList;

    private Insert insert;

    private Update update;

    /**
     * meta填充数据
     */
    private Map<String, MetaHandler.ObjectMetaHandler> insertHandlerListMap;
    private Map<String, MetaHandler.ObjectMetaHandler> updateHandlerListMap;

    public UpdateChain(Class<T> clazz, JdbcTemplate jdbcTemplate) {
        this.clazz = clazz;
        this.jdbcTemplate = jdbcTemplate;

        //解析注解
        String tableName = TableUtil.getTableName(clazz);
        // Insert and Update share this Table object, so both always target the same table name.
        Table table = new Table(tableName);
        this.insert = new Insert();
        this.insert.setTable(table);

        this.update = new Update();
        this.update.setTable(table);

        this.fieldList = FieldUtil.getAllField(this.clazz);

        // Each chain gets its own condition and set lists, and the eq and set calls made by
        // updateById append to them.
        this. whereExpressionList = new CopyOnWriteArrayList<>();
        this.updateSetList = new CopyOnWriteArrayList<>();

        // Conditions start out joined by AND rather than OR.
        this.andFlag = true;
        this.orFlag = false;

        // 支持MetaHandler
        try {
            // A missing MetaHandler bean, or two handlers with one field name (which makes toMap
            // throw), is only logged. The maps then stay null, or only the insert map is filled,
            // and the renderers receive them as they are.
            MetaHandler metaHandler = SpringUtil.getBean(MetaHandler.class);
            // The bean's handler lists are replaced with empty ones before startHandler and
            // updateHandler run, and are read back right after.
            metaHandler.setInsertMetaHandlerList(new CopyOnWriteArrayList<>());
            metaHandler.setUpdateMetaHandlerList(new CopyOnWriteArrayList<>());
            metaHandler.startHandler();
            metaHandler.updateHandler();

            if (CollUtil.isNotEmpty(metaHandler.getInsertMetaHandlerList())) {
                insertHandlerListMap = metaHandler.getInsertMetaHandlerList()
                        .stream()
                        .collect(Collectors.toMap(MetaHandler.ObjectMetaHandler::getFieldName, o -> o));
            }

            if (CollUtil.isNotEmpty(metaHandler.getUpdateMetaHandlerList())) {
                updateHandlerListMap = metaHandler.getUpdateMetaHandlerList()
                        .stream()
                        .collect(Collectors.toMap(MetaHandler.ObjectMetaHandler::getFieldName, o -> o));
            }
        } catch (Exception e) {
            log.info("未实现MetaHandler", e);
        }
    }

    public boolean update(String sql) {
        return super.update(jdbcTemplate, sql);
    }

    /**
     *
     * @param entity 实体
     * @return boolean
     */
    public boolean insert(T entity) {

        // Each call replaces the columns and values of the one shared Insert, so the statement
        // holds only the latest entity.
        ExpressionList<Column> insertColumnList = SqlRenderUtil.renderInsertColumn(fieldList, entity);
        this.insert.setColumns(insertColumnList);

        Values values = new Values();
        // insertHandlerListMap is null when no MetaHandler was found.
        values.setExpressions(SqlRenderUtil.renderInsertValueList(fieldList, entity, insertHandlerListMap));
        this.insert.setSelect(values);

        return update(insert.toString());
    }

    /**
     * 根据id更新
     * @param entity 传递的参数
     * @return boolean
     */
    @Override
    public boolean updateById(T entity) {
        try {
            // describe maps each readable property name to its value as a string; names with no
            // entry in fieldInfoMap are skipped below.
            Map<String, String> map = BeanUtils.describe(entity);
            if (CollUtil.isEmpty(map)) {
                return false;
            }
            List<FieldInfo> fieldInfoList = this.fieldList.getFieldInfoList();
            // toMap throws IllegalStateException if two FieldInfo entries share a property name,
            // and the catch below does not handle it.
            Map<String, FieldInfo> fieldInfoMap = fieldInfoList.stream()
                    .collect(Collectors.toMap(FieldInfo::getFieldName, o -> o));

            List<FieldInfo> idFieldList = this.fieldList.getIdFieldList();
            Map<String, FieldInfo> idFieldMap = idFieldList.stream()
                    .collect(Collectors.toMap(FieldInfo::getFieldName, o -> o));

            for (Map.Entry<String, String> entry : map.entrySet()) {
                // 当前字段为空
                if (StringUtils.isBlank(entry.getValue())) {
                    continue;
                }

                //当前字段为Id
                if (CollUtil.isNotEmpty(idFieldMap) && idFieldMap.containsKey(entry.getKey())) {
                    FieldInfo idField = idFieldMap.get(entry.getKey());
                    eq(idField.getSqlFieldName(), entry.getValue());
                    continue;
                }

                //普通字段
                FieldInfo fieldInfo = fieldInfoMap.get(entry.getKey());
                if (fieldInfo == null) {
                    continue;
                }
                set(fieldInfo.getSqlFieldName(), entry.getValue());
            }
            // This check reads the shared condition list, so conditions added to this chain
            // earlier also satisfy it. With no id value and no such conditions, the update is
            // refused.
            if (CollUtil.isEmpty(whereExpressionList)) {
                throw new RuntimeException("id不能为空");
            }
            // If only id values were non-blank, update() throws because no set clause was added.
            return update();
        } catch (InvocationTargetException | IllegalAccessException | NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
    }
    /**
     * 无sql穿防更新
     * @return boolean
     */
    @Override
    public boolean update() {
        // This is checked before the common fill sets are added, so fill handlers alone never
        // produce an update.
        if (CollUtil.isEmpty(this.updateSetList)) {
            throw new RuntimeException("无更新内容");
        }

        if (CollUtil.isNotEmpty(fieldList.getUpdateFieldList())) {
            // Fill sets are rendered with updateHandlerListMap, which may be null, and are
            // appended to this chain's list, so they stay in it for any later call on the same
            // chain.
            List<UpdateSet> updateSetList = SqlRenderUtil.renderCommonUpdateSet(fieldList, this.updateHandlerListMap);
            if (CollUtil.isNotEmpty(updateSetList)) {
                this.updateSetList.addAll(updateSetList);
            }
        }

        this.update.setUpdateSets(this.updateSetList);

        //逻辑删除
        Expression expression = SqlRenderUtil.renderCommonWhere(fieldList.getDelField());
        // The where is first reset to the logic-delete condition and then merged with the
        // collected conditions, so each call rebuilds it.
        this.update.setWhere(expression);

        //处理wehre
        if (CollUtil.isNotEmpty(whereExpressionList)) {
            Expression where = SqlRenderUtil.renderWhere(this.update.getWhere(), whereExpressionList);
            this.update.setWhere(where);
        }

        return update(update.toString());
    }

    /**
     * 插入或者更新
     * @param entity entity
     * @return boolean
     */
    public boolean insertOrUpdate(T entity) {
        try {
            // With no id fields there is nothing to look up, so the entity is inserted.
            List<FieldInfo> idFieldList = fieldList.getIdFieldList();
            if (CollUtil.isEmpty(idFieldList)) {
                return insert(entity);
            }

            QueryChain<T> queryChain = new QueryChain<>(clazz, jdbcTemplate);

            Map<String, String> map = BeanUtils.describe(entity);
            // Every id field needs a non-blank value; a single null id, for example, leads to an
            // insert without any query.
            for (FieldInfo fieldInfo : idFieldList) {
                String value = map.get(fieldInfo.getFieldName());
                if (StringUtils.isBlank(value)) {
                    return insert(entity);
                }
                queryChain.eq(fieldInfo.getSqlFieldName(), value);
            }
            // When a row is found, updateById reads the same id values from the entity again.
            return queryChain.one() == null ? insert(entity) : updateById(entity);
        } catch (Exception e) {
            // Every exception ends here, including the refusals thrown by updateById and update(),
            // so callers only see false.
            log.error("执行insertOrUpdate发生异常", e);
            return false;
        }
    }

}
