/*
 * Base for database entities, carrying an integer id that stays 0 until setId assigns one.
 */
package com.tencent.klevin.base.database;

/**
 * 数据库实体基类，id 为 BaseDao.save 返回的主键
 */
public class BaseEntity {

    protected int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
