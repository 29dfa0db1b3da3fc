/*
 * Holds one entity property's reflection Field, its property name, its SQL column name and an
 * annotation; the setters return this for chaining.
 */
package com.zenletor.field;

import java.io.Serializable;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

@Getter
@Setter
@Accessors(chain = true)
public class FieldInfo implements Serializable {

    // 属性名称
    private String fieldName;
    // 属性对应的字段名称
    private String sqlFieldName;
    // 属性
    private Field field;
    // 注解
    private Annotation annotation;
}
