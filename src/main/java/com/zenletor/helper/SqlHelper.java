/*
 * Spring component that wraps the injected JdbcTemplate and turns each call into a fresh query or
 * update chain for the given entity class. Read methods go through lambdaQuery and write methods
 * through lambdaUpdate, and nothing is kept between calls, so each method is a one-line delegate
 * apart from the varargs listByIds check.
 */
package com.zenletor.helper;

import cn.hutool.core.util.ArrayUtil;

import com.zenletor.chain.QueryChain;
import com.zenletor.chain.UpdateChain;

import jakarta.annotation.Resource;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

@Component
@Slf4j
public final class SqlHelper {

    @Resource
    private JdbcTemplate jdbcTemplate;


    /**
     * A new chain per call, bound to the entity class and the shared JdbcTemplate.
     */
    public <T> QueryChain<T> lambdaQuery(Class<T> clazz) {
        return new QueryChain<>(clazz, jdbcTemplate);
    }

    /**
     * 根据 ID 查询
     *
     * @param id the id
     */
    public <T> T getById(Class<T> clazz, Serializable id) {
        return lambdaQuery(clazz).getById(id);
    }

    /**
     * 查询（根据ID 批量查询）
     *
     * @param ids 主键ID列表
     * @return 数据列表
     */
    public <T> List<T> listByIds(Class<T> clazz, Collection<? extends Serializable> ids) {
        return lambdaQuery(clazz).listByIds(ids);
    }

    /**
     * 查询（根据ID 批量查询）
     *
     * @param ids 主键ID列表(不能为 null 以及 empty)
     * @return 数据列表
     */
    public <T> List<T> listByIds(Class<T> clazz, Serializable... ids) {
        // Null or zero-length arrays are rejected here, before any SQL is built.
        if (ArrayUtil.isEmpty(ids)) {
            throw new RuntimeException("id不能为空");
        }
        // Arrays.asList gives a fixed-size view over the caller's array, which is passed on to the
        // collection overload.
        List<Serializable> idList = Arrays.asList(ids);
        return listByIds(clazz, idList);
    }

    public <T> UpdateChain<T> lambdaUpdate(Class<T> clazz) {
        return new UpdateChain<>(clazz, jdbcTemplate);
    }

    /**
     * 插入一条记录
     *
     * @param entity 实体对象
     */
    public <T> boolean insert(Class<T> clazz, T entity) {
        return lambdaUpdate(clazz).insert(entity);
    }

    /**
     * 根据 ID 修改
     *
     * @param entity 实体对象
     */
    public <T> boolean updateById(Class<T> clazz, T entity) {
        return lambdaUpdate(clazz).updateById(entity);
    }

    /**
     * 插入或更新一条记录
     *
     * @param entity 实体对象
     */
    public <T> boolean insertOrUpdate(Class<T> clazz, T entity) {
        return lambdaUpdate(clazz).insertOrUpdate(entity);
    }

}
