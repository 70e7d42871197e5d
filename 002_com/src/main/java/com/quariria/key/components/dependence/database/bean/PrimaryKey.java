/*
 * A Property subtype that adds one mutable boolean flag, isAutoGenerate, which is false until
 * setAutoGenerate changes it.
 */
package com.quariria.key.components.dependence.database.bean;

public class PrimaryKey extends Property {
    private boolean isAutoGenerate;

    /**
     * 是否自增
     */
    public boolean isAutoGenerate() {
        return isAutoGenerate;
    }

    public void setAutoGenerate(boolean autoGenerate) {
        isAutoGenerate = autoGenerate;
    }
}
