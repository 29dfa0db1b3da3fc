package com.zenletor.annotion;

import com.zenletor.enums.FieldFill;
import com.zenletor.enums.FieldStrategy;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @description 解析字段注解
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.ANNOTATION_TYPE})
public @interface ParseField {

    /**
     * 字段名
     */
    String value() default "";

    /**
     * 是否是表字段
     */
    boolean exist() default true;

    /**
     * 是否自动填充
     */
    FieldFill fill() default FieldFill.DEFAULT;

    /**
     * 字段插入时是否验证非空
     */
    FieldStrategy insertStrategy() default FieldStrategy.DEFAULT;

    /**
     * 字段修改时是否验证非空
     */
    FieldStrategy updateStrategy() default FieldStrategy.DEFAULT;

}
