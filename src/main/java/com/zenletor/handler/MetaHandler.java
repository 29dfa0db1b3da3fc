/*
 * Collects field-fill entries, each a field name, type and value, in two lists, one for inserts
 * and one for updates, and leaves startHandler and updateHandler for subclasses to implement.
 */
package com.zenletor.handler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import lombok.Getter;
import lombok.Setter;

@Setter
@Getter
public abstract class MetaHandler {

    /**
     * Copy-on-write list, so entries can be added while another thread iterates it; Lombok also
     * generates a setter that replaces the list whole.
     */
    private List<ObjectMetaHandler> insertMetaHandlerList = new CopyOnWriteArrayList<>();

    private List<ObjectMetaHandler> updateMetaHandlerList = new CopyOnWriteArrayList<>();

    public void setInsertHandler(String fieldName, Class<?> clazz, Object fieldVal) {
        insertMetaHandlerList.add(new ObjectMetaHandler() {{
            setFieldName(fieldName);
            setClazz(clazz);
            setFieldVal(fieldVal);
        }});
    }

    public void setUpdateHandler(String fieldName, Class<?> clazz, Object fieldVal) {
        updateMetaHandlerList.add(new ObjectMetaHandler() {{
            setFieldName(fieldName);
            setClazz(clazz);
            setFieldVal(fieldVal);
        }});
    }

    public abstract void startHandler();

    public abstract void updateHandler();


    @Getter
    @Setter
    public static class ObjectMetaHandler {

        private String fieldName;

        private Class<?> clazz;

        private Object fieldVal;

    }
}
