package com.zenletor.annotion;

import com.zenletor.enums.IdType;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * description 解析表字段ID注解
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.ANNOTATION_TYPE})
public @interface ParseId {

    /**
     * 字段名
     */
    String value() default "";

    /**
     * 主键类型
     */
    IdType type() default IdType.NONE;

}
