/*
 * Pairs a JSqlParser where expression with flags for joining it by AND (true by default) or OR
 * (false by default).
 */
package com.zenletor.field;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

import net.sf.jsqlparser.expression.Expression;

@Getter
@Setter
@Accessors(chain = true)
public class WhereFieldInfo implements Serializable {
    //是否追加and
    private Boolean andFlag = true;
    //是否追加or
    private Boolean orFlag = false;
    //where表达式
    private Expression expression;
}
