package com.garvato.core.db;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

/**
 * Base of the login module's database cores: commands go to the auth database's thread, and
 * execute() bodies reach tables through {@link #getDao}.
 */
public abstract class AbstractBaseDb {

    public abstract void onEventBind();

    public abstract void onEventUnBind();

    protected void sendCommand(DbCommand<?> command) {
        DbAuth.getDbContext().postCommand(command);
    }

    protected <D> Dao<D, Object> getDao(Class<D> table) throws SQLException {
        return DbAuth.getDbContext().getHelper().getDao(table);
    }
}
