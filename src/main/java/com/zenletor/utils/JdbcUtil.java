/*
 * Runs raw SQL strings through JdbcTemplate after a blank check and a JSqlParser syntax parse,
 * logging each statement and its result. Query results are mapped to entities with EntityUtil;
 * updates report success as a boolean.
 */
package com.zenletor.utils;

import cn.hutool.core.util.ArrayUtil;
import cn.hutool.json.JSONUtil;

import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import net.sf.jsqlparser.parser.CCJSqlParserUtil;

import org.apache.commons.lang3.StringUtils;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;

@Slf4j
public class JdbcUtil {


    public static <T> T get(Class<T> clazz, JdbcTemplate jdbcTemplate, String sql) {
        log.info("【one】查询语句:{}", JSONUtil.toJsonStr(sql));
        //sql 语法校验
        try {
            // The blank check sits inside the try, so blank SQL also surfaces as the "sql语句不合法"
            // exception, with the blank-SQL error as its cause.
            if (StringUtils.isBlank(sql)) {
                throw new RuntimeException("sql不能为空");
            }
            CCJSqlParserUtil.parse(sql);
        } catch (Exception e) {
            throw new RuntimeException("sql语句不合法", e);
        }
        try {
            // queryForMap expects exactly one row: zero rows throws EmptyResultDataAccessException
            // and gives null below, while more than one row throws an exception that is not caught
            // here.
            Map<String, Object> resultMap = jdbcTemplate.queryForMap(sql);
            log.info("【one】查询结果:{}", JSONUtil.toJsonStr(resultMap));
            return EntityUtil.coverToEntity(resultMap, clazz);
        } catch (EmptyResultDataAccessException e) {
            log.info("【one】查询结果为空");
        }
        return null;
    }


    public static <T> List<T> list(Class<T> clazz, JdbcTemplate jdbcTemplate, String sql) {
        log.info("【list】查询语句:{}", sql);
        //sql 语法校验
        try {
            if (StringUtils.isBlank(sql)) {
                throw new RuntimeException("sql不能为空");
            }
            CCJSqlParserUtil.parse(sql);
        } catch (Exception e) {
            throw new RuntimeException("sql语句不合法", e);
        }
        try {
            // queryForList returns an empty list for zero rows, which maps to an empty entity
            // list.
            List<Map<String, Object>> resultMapList = jdbcTemplate.queryForList(sql);
            log.info("【list】查询结果:{}", JSONUtil.toJsonStr(resultMapList));
            return EntityUtil.coverToEntityList(resultMapList, clazz);
        } catch (EmptyResultDataAccessException e) {
            log.info("【list】查询结果为空");
        }
        return null;
    }


    public static boolean update(JdbcTemplate jdbcTemplate, String sql) {
        log.info("【update】执行update语句:{}", sql);
        //sql 语法校验
        try {
            if (StringUtils.isBlank(sql)) {
                throw new RuntimeException("sql不能为空");
            }
            CCJSqlParserUtil.parse(sql);
        } catch (Exception e) {
            throw new RuntimeException("sql语句不合法", e);
        }
        int result = jdbcTemplate.update(sql);
        log.info("【update】执行结果:{}", result);
        // True when at least one row was affected, false when none matched.
        return result > 0;
    }


    public static boolean batchUpdate(JdbcTemplate jdbcTemplate, String... sqlArr) {
        //sql 语法校验
        try {
            if (ArrayUtil.isEmpty(sqlArr)) {
                throw new RuntimeException("sql不能为空");
            }
            for (String sql : sqlArr) {
                // Every statement is parsed before any is sent, so one invalid statement stops the
                // whole batch.
                CCJSqlParserUtil.parse(sql);
            }
        } catch (Exception e) {
            throw new RuntimeException("sql语句不合法", e);
        }
        log.info("【update】批量执行update语句:{}", JSONUtil.toJsonStr(sqlArr));
        // Success means the driver returned any update counts, not that rows changed; one UPDATE
        // matching no rows still gives an array of length 1 and true.
        return jdbcTemplate.batchUpdate(sqlArr).length > 0;
    }
}
