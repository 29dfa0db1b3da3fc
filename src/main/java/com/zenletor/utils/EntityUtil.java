/*
 * Maps rows returned by JdbcTemplate, as column-name maps, onto new entity instances by
 * reflection. FieldUtil supplies each field's column name, getFieldMap gathers the fields to fill
 * across the class hierarchy, and each value is converted to the field's type before it is set.
 */
package com.zenletor.utils;

import cn.hutool.core.convert.Convert;

import com.zenletor.annotion.ParseField;
import com.zenletor.field.FieldList;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;

public class EntityUtil {


    /**
     * 将jdbcTemplate 查出来的结果集转成实体集合
     */
    public static <T> List<T> coverToEntityList(List<Map<String, Object>> list, Class<T> entityType) {
        return list.stream().map(map -> coverToEntity(map, entityType)).collect(Collectors.toList());
    }

    /**
     * 将jdbcTemplate 查出来的结果集转成实体
     */
    public static <T> T coverToEntity(Map<String, Object> entityMap, Class<T> entityType) {
        // Row keys are turned into snake case so they match the snake-case lookup key built below.
        Map<String, Object> resultMap = StrUtil.convertMapKeysToSnakeCase(entityMap);
        // 属性名对应的字段名
        FieldList fieldList = FieldUtil.getAllField(entityType);
        Map<String, String> columnMap = new ConcurrentHashMap<>();
        // Update-fill fields already sit in the field info list, so these three lists also cover
        // them.
        Stream.of(fieldList.getIdFieldList(), fieldList.getFieldInfoList(), fieldList.getInsertFieldList())
                .flatMap(List::stream).forEach(o -> columnMap.put(o.getFieldName(), o.getSqlFieldName()));
        try {
            // Needs a public no-argument constructor; any reflection or conversion failure ends up
            // as a RuntimeException.
            T obj = entityType.getConstructor().newInstance();
            Map<String, Field> fieldMap = getFieldMap(entityType);
            for (Map.Entry<String, Field> entry : fieldMap.entrySet()) {
                Field field = entry.getValue();
                // Example: a field userName without a custom column maps to user_name and reads
                // the row's user_name value; a missing column gives null and leaves the field
                // unset.
                Object value = resultMap.get(StrUtil.camelCaseToSnakeCase(columnMap.getOrDefault(field.getName(), field.getName())));
                if (value == null) {
                    continue;
                }
                field.setAccessible(true);
                // Blank String and Long values skip these shortcuts and go to the general
                // conversion below.
                if (field.getType().getName().equals("java.lang.String") && StringUtils.isNotBlank(value.toString())) {
                    field.set(obj, value.toString());
                    continue;
                }
                if (field.getType().getName().equals("java.lang.Long") && StringUtils.isNotBlank(value.toString())) {
                    field.set(obj, Long.parseLong(value.toString()));
                    continue;
                }
                // Boolean-like values fill Integer fields as 1 or 0; a value whose text is true
                // becomes 1.
                if (field.getType().getName().equals("java.lang.Integer") && (value.toString().equals("true") || value.toString().equals("false"))) {
                    field.set(obj, value.toString().equals("true") ? 1 : 0);
                    continue;
                }
                try {
                    field.set(obj, Convert.convert(field.getType(), value));
                } catch (Exception e) {
                    throw new RuntimeException(e.getMessage());
                }
            }
            return obj;
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        }

    }

    /**
     * 获取实体类及其父类中的字段
     */
    public static Map<String, Field> getFieldMap(Class<?> entityClass) {
        Field[] fields = entityClass.getDeclaredFields();
        Map<String, Field> fieldsMap = new ConcurrentHashMap<>();
        for (Field field : fields) {
            ParseField parseField = field.getAnnotation(ParseField.class);
            // Fields without ParseField, or with exist set to true, are kept.
            if (parseField == null || parseField.exist()) {
                fieldsMap.put(field.getName(), field);
            }
        }
        Class<?> superclass = entityClass.getSuperclass();
        if (superclass != null) {
            // Superclass entries are put after the subclass ones, so a superclass field with the
            // same name replaces the subclass field in the map.
            fieldsMap.putAll(getFieldMap(superclass));
        }
        return fieldsMap;
    }

}
