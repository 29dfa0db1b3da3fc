package com.zenletor.chain;

import com.zenletor.utils.JdbcUtil;

import java.util.List;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * @description 链 定义接口
 */
public interface IChain<T> {

    /**
     * 获取实体
     *
     * @param clazz        对应实体类类型
     * @param jdbcTemplate slq执行模板
     * @param sql          查询语句
     * @return 实体类
     */
    default T get(Class<T> clazz, JdbcTemplate jdbcTemplate, String sql) {
        return JdbcUtil.get(clazz, jdbcTemplate, sql);
    }

    /**
     * 获取实体列表
     *
     * @param clazz        对应实体类类型
     * @param jdbcTemplate slq执行模板
     * @param sql          查询语句
     * @return 实体类列表
     */
    default List<T> list(Class<T> clazz, JdbcTemplate jdbcTemplate, String sql) {
        return JdbcUtil.list(clazz, jdbcTemplate, sql);
    }

    /**
     * 修改
     *
     * @param jdbcTemplate slq执行模板
     * @param sql          查询语句
     * @return 是否成功
     */
    default boolean update(JdbcTemplate jdbcTemplate, String sql) {
        return JdbcUtil.update(jdbcTemplate, sql);
    }

    /**
     * One
     *
     * @return 实体类
     */
    default T one() {
        throw new RuntimeException("不支持该查询方法");
    }

    /**
     * 查询
     *
     * @return 实体类
     */
    default List<T> list() {
        throw new RuntimeException("不支持该查询方法");
    }

    /**
     * 修改
     *
     * @return 是否成功
     */
    default boolean update() {
        throw new RuntimeException("不支持该修改方法");
    }

    /**
     * 修改
     *
     * @param entity 实体
     * @return 是否成功
     */
    default boolean updateById(T entity) {
        throw new RuntimeException("不支持该修改方法");
    }

}
