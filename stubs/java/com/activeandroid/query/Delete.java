// Stand-in for the ActiveAndroid ORM's com.activeandroid.query.Delete: DELETE from a Model's table,
// the where values passed as ? parameters.
package com.activeandroid.query;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;

public class Delete {

    private Class<? extends Model> type;
    private String where;
    private String[] args;

    public Delete from(Class<? extends Model> type) {
        this.type = type;
        return this;
    }

    public Delete where(String clause, Object... values) {
        where = clause;
        args = toArgs(values);
        return this;
    }

    public void execute() {
        ActiveAndroid.getDatabase().delete(ActiveAndroid.tableName(type), where, args);
    }

    static String[] toArgs(Object[] values) {
        String[] args = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            Object value = values[i];
            args[i] = value instanceof Boolean ? ((Boolean) value ? "1" : "0") : String.valueOf(value);
        }
        return args;
    }
}
