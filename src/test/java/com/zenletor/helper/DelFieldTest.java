/*
 * Checks that a global logic-delete field set through sql-plus properties is bound into
 * SqlPlusProperties and applied to an entity that has no @ParseLogic, while no MetaHandler bean is
 * defined. The application context loads the three properties from the test annotation, and both
 * tests share one in-memory H2 database.
 */
package com.zenletor.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenletor.annotion.EnableSqlPlus;
import com.zenletor.annotion.ParseId;
import com.zenletor.annotion.ParseTableName;
import com.zenletor.config.SqlPlusProperties;

import jakarta.annotation.Resource;

import java.util.List;

import lombok.Data;

import org.junit.jupiter.api.Test;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * 全局逻辑删除字段 sql-plus.del-field，且未实现MetaHandler
 */
@SpringBootTest(classes = DelFieldTest.App.class, properties = {
        "spring.datasource.url=jdbc:h2:mem:delfield;MODE=MySQL;DATABASE_TO_LOWER=TRUE",
        "sql-plus.del-field=delFlag", "sql-plus.logic-delete-value=1", "sql-plus.logic-not-delete-value=0"})
class DelFieldTest {

    @SpringBootConfiguration
    @EnableAutoConfiguration
    @EnableSqlPlus
    static class App {
    }

    @Data
    @ParseTableName("task")
    public static class Task {
        @ParseId
        private Long id;
        private String title;
        /**
         * Matches the configured del-field name, so it is the logic-delete field for Task.
         */
        private Integer delFlag;
    }

    @Resource
    private SqlHelper sqlHelper;

    @Resource
    private SqlPlusProperties sqlPlusProperties;

    @Resource
    private JdbcTemplate jdbcTemplate;

    @Test
    void enableBindsProperties() {
        assertEquals("delFlag", sqlPlusProperties.getDelField());
        assertEquals("1", sqlPlusProperties.getLogicDeleteValue());
        assertEquals("0", sqlPlusProperties.getLogicNotDeleteValue());
    }

    @Test
    void configuredDelFieldFiltersEveryEntity() {
        Task task = new Task();
        task.setId(1L);
        task.setTitle("a");
        task.setDelFlag(1);
        // Although delFlag is 1 here, the test below expects the row to be stored with the
        // not-deleted value 0.
        assertTrue(sqlHelper.insert(Task.class, task));
        // Written straight through JdbcTemplate with del_flag 1, so the lambda query must hide it
        // and return only "a".
        jdbcTemplate.update("INSERT INTO task (id, title, del_flag) VALUES (?, ?, ?)", 2, "b", 1);
        List<Task> tasks = sqlHelper.lambdaQuery(Task.class).list();
        assertEquals(List.of("a"), tasks.stream().map(Task::getTitle).toList());
        assertEquals(0, tasks.get(0).getDelFlag());

        // Member has no delFlag field, so the test expects getById to fail with this message
        // instead of querying without the filter.
        RuntimeException e = assertThrows(RuntimeException.class, () -> sqlHelper.getById(SqlHelperTest.Member.class, 1L));
        assertEquals("未找到对应的逻辑删除字段", e.getMessage());
    }
}
