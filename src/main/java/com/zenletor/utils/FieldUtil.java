/*
 * Builds, by reflection, the column metadata that EntityUtil and the SQL chains use for an entity:
 * id fields, ordinary columns, insert-fill and update-fill columns, and the logical-delete field.
 * It walks the class and then each superclass, sorting each declared field into these groups, and
 * reads the logical-delete setting from the SqlPlusProperties bean, so it needs a running Spring
 * context. getSnakeCaseFieldName gives the column name for a field referenced by a lambda.
 */
package com.zenletor.utils;

import cn.hutool.core.lang.func.Func1;
import cn.hutool.core.lang.func.LambdaUtil;
import cn.hutool.extra.spring.SpringUtil;

import com.zenletor.annotion.ParseField;
import com.zenletor.annotion.ParseId;
import com.zenletor.annotion.ParseLogic;
import com.zenletor.config.SqlPlusProperties;
import com.zenletor.enums.FieldFill;
import com.zenletor.field.FieldInfo;
import com.zenletor.field.FieldList;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.lang3.StringUtils;

public class FieldUtil {


    /**
     * 获取类及其父类中的所有字段
     *
     * @param clazz 类
     * @return 字段列表
     */
    public static FieldList getAllField(Class<?> clazz) {
        // Looked up from the Spring context on every call; nothing is cached between calls.
        SqlPlusProperties sqlPlusProperties = SpringUtil.getBean(SqlPlusProperties.class);
        FieldList fieldList = new FieldList();
        List<FieldInfo> fieldInfoList = new CopyOnWriteArrayList<>();
        List<FieldInfo> idFieldList = new CopyOnWriteArrayList<>();
        List<FieldInfo> insertList = new CopyOnWriteArrayList<>();
        List<FieldInfo> updateList = new CopyOnWriteArrayList<>();
        Class<?> currClass = clazz;
        // Fields of the given class come first, then those of each superclass up to Object.
        while (currClass != null) {
            for (Field field : currClass.getDeclaredFields()) {
                // Id fields go only to the id list; a non-blank ParseId value overrides the column
                // name, otherwise field userId becomes user_id.
                if (field.getAnnotation(ParseId.class) != null) {
                    ParseId annotation = field.getAnnotation(ParseId.class);
                    FieldInfo idField = new FieldInfo().setFieldName(field.getName()).setField(field).setAnnotation(annotation);
                    if (StringUtils.isNotBlank(annotation.value())) {
                        idField.setSqlFieldName(annotation.value());
                    } else {
                        idField.setSqlFieldName(StrUtil.camelCaseToSnakeCase(field.getName()));
                    }
                    idFieldList.add(idField);
                    continue;
                }
                // When a delete field name is configured it is matched by field name and
                // ParseLogic is ignored; otherwise the ParseLogic annotation marks the delete
                // field. Either way the field also stays in the ordinary column list.
                if (StringUtils.isNotBlank(sqlPlusProperties.getDelField())) {
                    if (field.getName().equals(sqlPlusProperties.getDelField())) {
                        FieldInfo delField = new FieldInfo().setFieldName(sqlPlusProperties.getDelField()).setField(field).setSqlFieldName(StrUtil.camelCaseToSnakeCase(sqlPlusProperties.getDelField()));
                        fieldList.setDelField(delField);
                        fieldInfoList.add(delField);
                        continue;
                    }
                } else {
                    if (field.getAnnotation(ParseLogic.class) != null) {
                        FieldInfo delField = new FieldInfo().setFieldName(field.getName()).setField(field).setSqlFieldName(StrUtil.camelCaseToSnakeCase(field.getName())).setAnnotation(field.getAnnotation(ParseLogic.class));
                        fieldList.setDelField(delField);
                        fieldInfoList.add(delField);
                        continue;
                    }
                }
                //获取field字段上的ParseField注解
                if (field.getAnnotation(ParseField.class) != null) {
                    ParseField parseField = field.getAnnotation(ParseField.class);
                    // exist set to false drops the field from every list.
                    if (!parseField.exist()) {
                        continue;
                    }
                    // A custom column name applies here only with DEFAULT fill; DEFAULT fill with
                    // a blank value falls through to the plain snake-case entry at the end.
                    if (StringUtils.isNotBlank(parseField.value()) && parseField.fill().equals(FieldFill.DEFAULT)) {
                        FieldInfo fieldInfo = new FieldInfo().setFieldName(field.getName()).setField(field).setSqlFieldName(parseField.value());
                        fieldInfoList.add(fieldInfo);
                        continue;
                    } else {
                        if (parseField.fill().equals(FieldFill.INSERT)) {
                            FieldInfo fieldInfo = new FieldInfo().setFieldName(field.getName()).setField(field);
                            if (StringUtils.isNotBlank(parseField.value())) {
                                fieldInfo.setSqlFieldName(parseField.value());
                            } else {
                                fieldInfo.setSqlFieldName(StrUtil.camelCaseToSnakeCase(field.getName()));
                            }
                            // Insert-fill fields are kept only in the insert list, not in the
                            // ordinary column list.
                            insertList.add(fieldInfo);
                            continue;
                        } else if (parseField.fill().equals(FieldFill.UPDATE)) {
                            FieldInfo fieldInfo = new FieldInfo().setFieldName(field.getName()).setField(field);
                            if (StringUtils.isNotBlank(parseField.value())) {
                                fieldInfo.setSqlFieldName(parseField.value());
                            } else {
                                fieldInfo.setSqlFieldName(StrUtil.camelCaseToSnakeCase(field.getName()));
                            }
                            updateList.add(fieldInfo);
                            // Update-fill fields go into both lists, so EntityUtil still reads
                            // them from query results.
                            fieldInfoList.add(fieldInfo);
                            continue;
                        }
                    }

                }
                // Default case, also reached by a ParseField that matched none of the branches
                // above: the column is the snake-case field name and any annotation value is
                // ignored.
                FieldInfo fieldInfo = new FieldInfo().setFieldName(field.getName()).setField(field).setSqlFieldName(StrUtil.camelCaseToSnakeCase(field.getName()));
                fieldInfoList.add(fieldInfo);
            }
            currClass = currClass.getSuperclass();
        }
        fieldList.setIdFieldList(idFieldList);
        fieldList.setInsertFieldList(insertList);
        fieldList.setUpdateFieldList(updateList);
        fieldList.setFieldInfoList(fieldInfoList);
        // A configured delete field name that matches no field in the hierarchy fails here.
        if (StringUtils.isNotBlank(sqlPlusProperties.getDelField())) {
            if (fieldList.getDelField() == null) {
                throw new RuntimeException("未找到对应的逻辑删除字段");
            }
        }
        return fieldList;
    }

    /**
     * 从 Lambda 表达式中获取字段名（下划线格式）
     */
    public static <T> String getSnakeCaseFieldName(Func1<T, ?> func1) {
        // Hutool resolves the property name from the serializable lambda, so User::getUserName
        // gives userName and then user_name.
        String fieldName = LambdaUtil.getFieldName(func1);
        return StrUtil.camelCaseToSnakeCase(fieldName);
    }
}
