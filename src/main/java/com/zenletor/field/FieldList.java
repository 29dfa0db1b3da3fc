/*
 * Groups the FieldInfo entries of one entity class by role: id fields, the logic-delete field,
 * insert fields, update fields and all fields.
 */
package com.zenletor.field;

import java.io.Serializable;
import java.util.List;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

@Getter
@Setter
@Accessors(chain = true)
public class FieldList implements Serializable {

    // id字段信息
    private List<FieldInfo> idFieldList;
    // 逻辑删除字段
    private FieldInfo delField;
    // 插入的字段信息
    private List<FieldInfo> insertFieldList;
    // 更新的字段信息
    private List<FieldInfo> updateFieldList;
    // 所有字段信息
    private List<FieldInfo> fieldInfoList;
}
