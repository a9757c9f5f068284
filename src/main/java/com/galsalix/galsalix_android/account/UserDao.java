/*
 * Maps User to and from the USER table for greenDAO. Properties gives each column an index;
 * createTable and dropTable shape the table; bindValues writes an entity's fields into a
 * statement; readEntity rebuilds an entity from a cursor. Each column's index must agree across
 * Properties, the CREATE statement, the bind positions (index plus one) and the cursor offsets, so
 * adding a column means changing all four.
 */
package com.galsalix.galsalix_android.account;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "USER", in the form greenDAO's generator gives it.
 */
public class UserDao extends AbstractDao<User, Long> {

    public static final String TABLENAME = "USER";

    /**
     * Properties of entity User. Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The only key property; it maps to the "_id" column, the name Android's cursor adapters
         * expect.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Code = new Property(1, String.class, "code", false, "CODE");
        public final static Property Email = new Property(2, String.class, "email", false, "EMAIL");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property CompanyName = new Property(4, String.class, "companyName", false, "COMPANY_NAME");
        public final static Property TrustName = new Property(5, String.class, "trustName", false, "TRUST_NAME");
        /**
         * A primitive boolean, so its column is NOT NULL and holds 0 or 1.
         */
        public final static Property NotificationsEnabled = new Property(6, boolean.class, "notificationsEnabled", false, "NOTIFICATIONS_ENABLED");
    }

    public UserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // With ifNotExists false a second call fails because the table already exists; the open
        // helper passes false only in onCreate, on a new database or right after a drop.
        db.execSQL("CREATE TABLE " + constraint + "\"USER\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"CODE\" TEXT," + // 1: code
                "\"EMAIL\" TEXT," + // 2: email
                "\"NAME\" TEXT," + // 3: name
                "\"COMPANY_NAME\" TEXT," + // 4: companyName
                "\"TRUST_NAME\" TEXT," + // 5: trustName
                "\"NOTIFICATIONS_ENABLED\" INTEGER NOT NULL );"); // 6: notificationsEnabled
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, User entity) {
        // The statement is reused, and a null field skips its bind, so without this it would keep
        // the previous entity's value. Cleared slots bind as NULL, and a NULL id lets SQLite
        // assign the row id.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        bindString(stmt, 2, entity.getCode());
        bindString(stmt, 3, entity.getEmail());
        bindString(stmt, 4, entity.getName());
        bindString(stmt, 5, entity.getCompanyName());
        bindString(stmt, 6, entity.getTrustName());
        // Written as 1 or 0 to fit the INTEGER NOT NULL column; readEntity reads any non-zero
        // value back as true.
        stmt.bindLong(7, entity.isNotificationsEnabled() ? 1L : 0L);
    }

    private static void bindString(DatabaseStatement stmt, int index, String value) {
        if (value != null) {
            stmt.bindString(index, value);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, User entity) {
        // Wraps the raw Android statement so both overloads share one binding routine.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the entity's first column in the cursor, and the key sits at that first
        // column.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public User readEntity(Cursor cursor, int offset) {
        // Nullable columns are checked with isNull, so a NULL id comes back as null instead of 0;
        // the boolean column is NOT NULL and is read directly.
        return new User(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // code
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // email
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // companyName
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // trustName
                cursor.getShort(offset + 6) != 0 // notificationsEnabled
        );
    }

    @Override
    public void readEntity(Cursor cursor, User entity, int offset) {
        // Only the id is copied into the given entity; its other fields keep their values, since
        // User has no setters for them.
        User read = readEntity(cursor, offset);
        entity.setId(read.getId());
    }

    @Override
    protected final Long updateKeyAfterInsert(User entity, long rowId) {
        // Gives the entity the row id SQLite assigned, for example 1 for the first row in an empty
        // table.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(User entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(User entity) {
        // Unlike getKey, this does not check for a null entity.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
