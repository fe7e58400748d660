/*
 * Contract for a database context that selects a database by name, accepts posted DbCommand
 * objects, exposes its DbHelper and can be opened, closed and checked.
 */
package com.garvato.core.db;

/**
 * 数据库上下文环境
 */
public interface DbContext {

    /**
     * 设置当前使用的数据库
     * @param databaseName 数据库名
     */
    void setDatabaseName(String databaseName);
    /**
     * 向数据库发出一个指令
    */
    void postCommand(DbCommand command);

    DbHelper getHelper();

    void close();

    boolean isOpen();

    void open();
}
