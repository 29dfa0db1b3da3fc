/*
 * Binds the sql-plus configuration prefix into a Spring bean holding the logic-delete and
 * not-deleted values and the logic-delete field name.
 */
package com.zenletor.config;

import lombok.Getter;
import lombok.Setter;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@Component
@ConfigurationProperties(prefix = "sql-plus")
@Setter
@Getter
public class SqlPlusProperties {
    /**
     * 逻辑删除值
     */
    private Object logicDeleteValue;
    /**
     * 逻辑未删除值
     */
    private Object logicNotDeleteValue;
    /**
     * 指定逻辑删除字段名称
     */
    private String delField;

}
