package com.zenletor.annotion;

import com.zenletor.config.SqlPlusProperties;
import com.zenletor.helper.SqlHelper;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

/**
 * @description 开启注解
 */
@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Import({SqlHelper.class, SqlPlusProperties.class})
public @interface EnableSqlPlus {
}
