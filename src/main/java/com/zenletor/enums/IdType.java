/*
 * Lists id strategies, each with a fixed integer key read through getKey.
 */
package com.zenletor.enums;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum IdType {
    AUTO(0),
    NONE(1),
    ASSIGN_ID(3),
    ASSIGN_UUID(4);

    private final int key;
}
