/*
 * Stores and reads OrderPayment rows in a Room database: each method binds its arguments to one
 * SQL statement, and the reads turn cursor rows into OrderPayment objects built from all sixteen
 * columns. Rows carry integer keys prefixed with an underscore (_id, _order_id, _order_split_id)
 * beside the text columns id, order_id and order_split_id. Several lookups come in pairs: an int
 * overload on the integer column and a String overload on the text one. Writes run in a
 * transaction that commits only if the statement finishes without throwing; reads open none.
 * Fixed-SQL write statements are set up once in the constructor and borrowed on each call.
 */
package com.ixdavel.mobile.data.dao;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.ixdavel.mobile.data.model.OrderPayment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements OrderPaymentDao against the single RoomDatabase passed to the constructor. Every
 * adapter, shared statement and query below goes through that one instance.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class OrderPaymentDao_Impl implements OrderPaymentDao {
  // Database used for every transaction, statement and query here. The adapters and shared
  // statements below are bound to this same instance, so they all see one connection's transaction
  // state.
  private final RoomDatabase __db;

  // Writes whole rows with INSERT OR REPLACE. A row that collides with an existing key or unique
  // value is not rejected; SQLite deletes the old row and stores the new one.
  private final EntityInsertionAdapter<OrderPayment> __insertionAdapterOfOrderPayment;

  // Deletes a single row matched only by _id. Every other field of the entity passed in is
  // ignored.
  private final EntityDeletionOrUpdateAdapter<OrderPayment> __deletionAdapterOfOrderPayment;

  // Rewrites all sixteen columns of the row whose _id equals the entity's own _id.
  private final EntityDeletionOrUpdateAdapter<OrderPayment> __updateAdapterOfOrderPayment;

  // Shared DELETE for the rows of one integer order that use a given payment method id.
  private final SharedSQLiteStatement __preparedStmtOfDeletePaymentMethodPayment;

  // Shared DELETE keyed on the text order_id column. It pairs with __preparedStmtOfDeleteAll_1,
  // which keys on the integer _order_id.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // Integer counterpart of __preparedStmtOfDeleteAll, used by deleteAll(int).
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll_1;

  // Shared UPDATE that fills the text order_split_id on rows chosen by their integer split id and
  // order id.
  private final SharedSQLiteStatement __preparedStmtOfUpdateSplitIds;

  // Shared UPDATE that fills the text order_id on every row of one integer order.
  private final SharedSQLiteStatement __preparedStmtOfUpdateOrderId;

  // Builds every adapter and shared statement up front. Each one here only supplies its SQL
  // string; Room compiles the statement when it is first acquired, so no SQL runs during
  // construction.
  public OrderPaymentDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Insertion adapter: createQuery gives the SQL once, and bind() fills the placeholders for
    // each entity before that entity is executed.
    this.__insertionAdapterOfOrderPayment = new EntityInsertionAdapter<OrderPayment>(__db) {
      @NonNull
      @Override
      public String createQuery() {
        // The sixteen placeholders follow the column list in order, and bind() must fill them in
        // that same order. nullif(?, 0) turns a bound _id of 0 into NULL, so an entity whose _id
        // is still 0 is inserted without an explicit key. For an integer primary key SQLite then
        // picks the rowid, and insert() returns it.
        return "INSERT OR REPLACE INTO `OrderPayment` (`_id`,`_order_id`,`_order_split_id`,`id`,`payment_method_id`,`payment_method_name`,`updater_id`,`cheque_number`,`cc_number`,`order_id`,`txn_id`,`mode`,`order_split_id`,`voucher_id`,`amount`,`unique_id`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OrderPayment value) {
        // Position 1 is the argument to nullif, so a 0 here lets the database assign the key
        // instead of storing 0.
        stmt.bindLong(1, value.get_id());
        stmt.bindLong(2, value.get_order_id());
        stmt.bindLong(3, value.get_order_split_id());
        // Position 4 is the text id column, separate from the integer _id bound in position 1.
        if (value.getId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getId());
        }
        if (value.getPayment_method_id() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getPayment_method_id());
        }
        if (value.getPayment_method_name() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getPayment_method_name());
        }
        if (value.getUpdater_id() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getUpdater_id());
        }
        if (value.getCheque_number() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getCheque_number());
        }
        if (value.getCc_number() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getCc_number());
        }
        if (value.getOrder_id() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getOrder_id());
        }
        if (value.getTxn_id() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getTxn_id());
        }
        if (value.getMode() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getMode());
        }
        if (value.getOrder_split_id() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getOrder_split_id());
        }
        if (value.getVoucher_id() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getVoucher_id());
        }
        // The amount is written with double precision; the readers below take it back with
        // getFloat.
        stmt.bindDouble(15, value.getAmount());
        // unique_id takes the last placeholder, 16, matching the final entry of the column list.
        if (value.getUnique_id() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getUnique_id());
        }
      }
    };
    // Deletion adapter that keys purely on _id.
    this.__deletionAdapterOfOrderPayment = new EntityDeletionOrUpdateAdapter<OrderPayment>(__db) {
      @NonNull
      @Override
      public String createQuery() {
        // Only _id is bound. Deleting an entity whose _id never matched a stored row removes
        // nothing and raises no error.
        return "DELETE FROM `OrderPayment` WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OrderPayment value) {
        // Uses the same getter as the insert's first position, so an entity read back from this
        // table deletes its own row.
        stmt.bindLong(1, value.get_id());
      }
    };
    // Update adapter: it reuses the insert's layout for the first sixteen positions and adds the
    // key as a seventeenth placeholder in the WHERE clause.
    this.__updateAdapterOfOrderPayment = new EntityDeletionOrUpdateAdapter<OrderPayment>(__db) {
      @NonNull
      @Override
      public String createQuery() {
        // With UPDATE OR ABORT, a constraint violation throws and undoes this statement. The
        // seventeenth placeholder selects the row by _id.
        return "UPDATE OR ABORT `OrderPayment` SET `_id` = ?,`_order_id` = ?,`_order_split_id` = ?,`id` = ?,`payment_method_id` = ?,`payment_method_name` = ?,`updater_id` = ?,`cheque_number` = ?,`cc_number` = ?,`order_id` = ?,`txn_id` = ?,`mode` = ?,`order_split_id` = ?,`voucher_id` = ?,`amount` = ?,`unique_id` = ? WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OrderPayment value) {
        // Positions 1 to 16 carry the new column values, in the same order the insert binds them.
        stmt.bindLong(1, value.get_id());
        stmt.bindLong(2, value.get_order_id());
        stmt.bindLong(3, value.get_order_split_id());
        // As in the insert, a null text field is bound as NULL, so it clears the stored value
        // rather than keeping the old one.
        if (value.getId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getId());
        }
        if (value.getPayment_method_id() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getPayment_method_id());
        }
        if (value.getPayment_method_name() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getPayment_method_name());
        }
        if (value.getUpdater_id() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getUpdater_id());
        }
        if (value.getCheque_number() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getCheque_number());
        }
        if (value.getCc_number() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getCc_number());
        }
        if (value.getOrder_id() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getOrder_id());
        }
        if (value.getTxn_id() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getTxn_id());
        }
        if (value.getMode() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getMode());
        }
        if (value.getOrder_split_id() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getOrder_split_id());
        }
        if (value.getVoucher_id() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getVoucher_id());
        }
        // The amount is again bound as a double, so an update writes the same representation an
        // insert does.
        stmt.bindDouble(15, value.getAmount());
        if (value.getUnique_id() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getUnique_id());
        }
        // The WHERE key comes from the same getter as position 1, so this update never moves a row
        // to a different _id. An entity with no matching _id updates nothing.
        stmt.bindLong(17, value.get_id());
      }
    };
    // Each shared statement below holds a fixed SQL string; its arguments are rebound on every
    // call after acquire().
    this.__preparedStmtOfDeletePaymentMethodPayment = new SharedSQLiteStatement(__db) {
      @NonNull
      @Override
      public String createQuery() {
        // Placeholder 1 is the integer _order_id and placeholder 2 the text payment_method_id.
        // Because = NULL is never true in SQL, binding a null method id deletes nothing.
        final String _query = "DELETE FROM OrderPayment WHERE _order_id=? AND payment_method_id=?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @NonNull
      @Override
      public String createQuery() {
        // Matches on the text order_id column. A null argument is bound as NULL and matches no
        // row, so rows whose order_id is NULL cannot be removed this way.
        final String _query = "DELETE FROM OrderPayment WHERE order_id=?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll_1 = new SharedSQLiteStatement(__db) {
      @NonNull
      @Override
      public String createQuery() {
        // Matches on the integer _order_id, removing every payment row of that order whatever its
        // split or method.
        final String _query = "DELETE FROM OrderPayment WHERE _order_id=?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateSplitIds = new SharedSQLiteStatement(__db) {
      @NonNull
      @Override
      public String createQuery() {
        // The placeholders run in this order: the SET value, then _order_split_id, then _order_id.
        // This differs from the parameter order of updateSplitIds.
        final String _query = "UPDATE OrderPayment SET order_split_id=? WHERE _order_split_id=? AND _order_id=?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateOrderId = new SharedSQLiteStatement(__db) {
      @NonNull
      @Override
      public String createQuery() {
        // Placeholder 1 is the new text order_id; placeholder 2 is the integer _order_id that
        // selects the rows.
        final String _query = "UPDATE OrderPayment SET order_id=? WHERE _order_id=?";
        return _query;
      }
    };
  }

  @Override
  public long insert(final OrderPayment orderPayment) {
    // Refuses to run inside a suspending Room transaction, where a blocking DAO call like this one
    // is not allowed.
    __db.assertNotSuspendingTransaction();
    // The write runs in its own transaction, or joins the caller's if one is already open; in that
    // case it commits or rolls back with the outer work.
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfOrderPayment.insertAndReturnId(orderPayment);
      // Marked successful only after the insert returns. If the insert throws, endTransaction in
      // the finally block rolls back instead of committing.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertMultiple(final List<OrderPayment> orderPayments) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Every element goes through the same INSERT OR REPLACE statement. Two entries sharing a
      // non-zero _id therefore leave only the later one stored, while entries with _id 0 each get
      // a fresh key.
      __insertionAdapterOfOrderPayment.insert(orderPayments);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final OrderPayment orderPayment) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The adapter binds the entity and runs the DELETE within the transaction opened just above.
      __deletionAdapterOfOrderPayment.handle(orderPayment);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final OrderPayment orderPayment) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // A missing row is not an error here; the UPDATE simply touches nothing and the transaction
      // still commits.
      __updateAdapterOfOrderPayment.handle(orderPayment);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deletePaymentMethodPayment(final int orderId, final String paymentMethodId) {
    __db.assertNotSuspendingTransaction();
    // Borrows the shared compiled statement. It must be handed back in the finally block so later
    // calls can reuse it instead of compiling a new one.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeletePaymentMethodPayment.acquire();
    // Arguments are bound before the transaction opens. Binding only sets values on the statement
    // and touches no rows.
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, orderId);
    _argIndex = 2;
    if (paymentMethodId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, paymentMethodId);
    }
    // The DELETE itself runs in a transaction, or joins an enclosing one, so it commits only if
    // executeUpdateDelete returns normally.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released after endTransaction, so the statement is returned even when execution throws.
      __preparedStmtOfDeletePaymentMethodPayment.release(_stmt);
    }
  }

  @Override
  public void deleteAll(final String orderId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    int _argIndex = 1;
    // A null orderId binds NULL, and since order_id=NULL is never true the call deletes nothing.
    if (orderId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, orderId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public void deleteAll(final int orderId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll_1.acquire();
    int _argIndex = 1;
    // The int is widened to a long for binding, so every int order id maps to the same stored
    // integer.
    _stmt.bindLong(_argIndex, orderId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll_1.release(_stmt);
    }
  }

  @Override
  public void updateSplitIds(final int orderId, final int intSplitId, final String splitId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateSplitIds.acquire();
    int _argIndex = 1;
    // splitId fills placeholder 1 even though it is the last parameter, because the SET value
    // comes before the WHERE clause in the SQL. A null splitId clears order_split_id on the
    // matched rows.
    if (splitId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, splitId);
    }
    _argIndex = 2;
    // The integer split id goes to placeholder 2 and the order id to placeholder 3, matching the
    // WHERE clause from left to right.
    _stmt.bindLong(_argIndex, intSplitId);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, orderId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateSplitIds.release(_stmt);
    }
  }

  @Override
  public void updateOrderId(final int intOderId, final String orderId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateOrderId.acquire();
    int _argIndex = 1;
    if (orderId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, orderId);
    }
    _argIndex = 2;
    // intOderId selects the rows; it is bound second because the SET value precedes the WHERE
    // clause.
    _stmt.bindLong(_argIndex, intOderId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateOrderId.release(_stmt);
    }
  }

  @Override
  public List<OrderPayment> list(final int orderId) {
    final String _sql = "SELECT * FROM OrderPayment WHERE _order_id=?";
    // Takes a pooled query object sized for one argument. It is released in the finally block
    // together with the cursor.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, orderId);
    __db.assertNotSuspendingTransaction();
    // Runs the query without copying the cursor and without a cancellation signal, so rows are
    // read straight from the returned cursor, which must be closed afterwards.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up once by name before the loop, and a missing column throws
      // IllegalArgumentException. SELECT * must therefore return all sixteen names; the reads
      // below rely on these indexes, not on the table's column order.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "_order_id");
      final int _cursorIndexOfOrderSplitId = CursorUtil.getColumnIndexOrThrow(_cursor, "_order_split_id");
      final int _cursorIndexOfId_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPaymentMethodId = CursorUtil.getColumnIndexOrThrow(_cursor, "payment_method_id");
      final int _cursorIndexOfPaymentMethodName = CursorUtil.getColumnIndexOrThrow(_cursor, "payment_method_name");
      final int _cursorIndexOfUpdaterId = CursorUtil.getColumnIndexOrThrow(_cursor, "updater_id");
      final int _cursorIndexOfChequeNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "cheque_number");
      final int _cursorIndexOfCcNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "cc_number");
      final int _cursorIndexOfOrderId_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "order_id");
      final int _cursorIndexOfTxnId = CursorUtil.getColumnIndexOrThrow(_cursor, "txn_id");
      final int _cursorIndexOfMode = CursorUtil.getColumnIndexOrThrow(_cursor, "mode");
      final int _cursorIndexOfOrderSplitId_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "order_split_id");
      final int _cursorIndexOfVoucherId = CursorUtil.getColumnIndexOrThrow(_cursor, "voucher_id");
      final int _cursorIndexOfAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "amount");
      final int _cursorIndexOfUniqueId = CursorUtil.getColumnIndexOrThrow(_cursor, "unique_id");
      // Capacity comes from the cursor's row count, so the list does not grow during the loop.
      final List<OrderPayment> _result = new ArrayList<OrderPayment>(_cursor.getCount());
      // The cursor starts before the first row, so moveToNext visits each row exactly once, the
      // first one included.
      while (_cursor.moveToNext()) {
        final OrderPayment _item;
        final int _tmp_id;
        // The three integer keys are read with getInt without a null check, so a NULL in any of
        // them arrives as 0.
        _tmp_id = _cursor.getInt(_cursorIndexOfId);
        final int _tmp_order_id;
        _tmp_order_id = _cursor.getInt(_cursorIndexOfOrderId);
        final int _tmp_order_split_id;
        _tmp_order_split_id = _cursor.getInt(_cursorIndexOfOrderSplitId);
        final String _tmpId;
        // Each text column is checked with isNull first, so a NULL stays null in the entity
        // instead of being read as a string.
        if (_cursor.isNull(_cursorIndexOfId_1)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId_1);
        }
        final String _tmpPayment_method_id;
        if (_cursor.isNull(_cursorIndexOfPaymentMethodId)) {
          _tmpPayment_method_id = null;
        } else {
          _tmpPayment_method_id = _cursor.getString(_cursorIndexOfPaymentMethodId);
        }
        final String _tmpPayment_method_name;
        if (_cursor.isNull(_cursorIndexOfPaymentMethodName)) {
          _tmpPayment_method_name = null;
        } else {
          _tmpPayment_method_name = _cursor.getString(_cursorIndexOfPaymentMethodName);
        }
        final String _tmpUpdater_id;
        if (_cursor.isNull(_cursorIndexOfUpdaterId)) {
          _tmpUpdater_id = null;
        } else {
          _tmpUpdater_id = _cursor.getString(_cursorIndexOfUpdaterId);
        }
        final String _tmpCheque_number;
        if (_cursor.isNull(_cursorIndexOfChequeNumber)) {
          _tmpCheque_number = null;
        } else {
          _tmpCheque_number = _cursor.getString(_cursorIndexOfChequeNumber);
        }
        final String _tmpCc_number;
        if (_cursor.isNull(_cursorIndexOfCcNumber)) {
          _tmpCc_number = null;
        } else {
          _tmpCc_number = _cursor.getString(_cursorIndexOfCcNumber);
        }
        final String _tmpOrder_id;
        if (_cursor.isNull(_cursorIndexOfOrderId_1)) {
          _tmpOrder_id = null;
        } else {
          _tmpOrder_id = _cursor.getString(_cursorIndexOfOrderId_1);
        }
        final String _tmpTxn_id;
        if (_cursor.isNull(_cursorIndexOfTxnId)) {
          _tmpTxn_id = null;
        } else {
          _tmpTxn_id = _cursor.getString(_cursorIndexOfTxnId);
        }
        final String _tmpMode;
        if (_cursor.isNull(_cursorIndexOfMode)) {
          _tmpMode = null;
        } else {
          _tmpMode = _cursor.getString(_cursorIndexOfMode);
        }
        final String _tmpOrder_split_id;
        if (_cursor.isNull(_cursorIndexOfOrderSplitId_1)) {
          _tmpOrder_split_id = null;
        } else {
          _tmpOrder_split_id = _cursor.getString(_cursorIndexOfOrderSplitId_1);
        }
        final String _tmpVoucher_id;
        if (_cursor.isNull(_cursorIndexOfVoucherId)) {
          _tmpVoucher_id = null;
        } else {
          _tmpVoucher_id = _cursor.getString(_cursorIndexOfVoucherId);
        }
        final float _tmpAmount;
        // The amount is read as a float although it was bound as a double, so it is narrowed to
        // float precision on the way back. A NULL amount reads as 0.
        _tmpAmount = _cursor.getFloat(_cursorIndexOfAmount);
        final String _tmpUnique_id;
        if (_cursor.isNull(_cursorIndexOfUniqueId)) {
          _tmpUnique_id = null;
        } else {
          _tmpUnique_id = _cursor.getString(_cursorIndexOfUniqueId);
        }
        // The constructor arguments follow the table's column order, the same order the insert
        // binds. Reordering either side would silently swap fields that share the String type.
        _item = new OrderPayment(_tmp_id,_tmp_order_id,_tmp_order_split_id,_tmpId,_tmpPayment_method_id,_tmpPayment_method_name,_tmpUpdater_id,_tmpCheque_number,_tmpCc_number,_tmpOrder_id,_tmpTxn_id,_tmpMode,_tmpOrder_split_id,_tmpVoucher_id,_tmpAmount,_tmpUnique_id);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the query object in finally keeps both from leaking when
      // a column lookup throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<OrderPayment> list(final String orderId) {
    final String _sql = "SELECT * FROM OrderPayment WHERE order_id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (orderId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, orderId);
    }
    __db.assertNotSuspendingTransaction();
    // Like the other reads, this runs without a transaction, so it sees whatever has been
    // committed, or the caller's own uncommitted writes if the call is made inside an open
    // transaction.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "_order_id");
      final int _cursorIndexOfOrderSplitId = CursorUtil.getColumnIndexOrThrow(_cursor, "_order_split_id");
      final int _cursorIndexOfId_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPaymentMethodId = CursorUtil.getColumnIndexOrThrow(_cursor, "payment_method_id");
      final int _cursorIndexOfPaymentMethodName = CursorUtil.getColumnIndexOrThrow(_cursor, "payment_method_name");
      final int _cursorIndexOfUpdaterId = CursorUtil.getColumnIndexOrThrow(_cursor, "updater_id");
      final int _cursorIndexOfChequeNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "cheque_number");
      final int _cursorIndexOfCcNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "cc_number");
      final int _cursorIndexOfOrderId_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "order_id");
      final int _cursorIndexOfTxnId = CursorUtil.getColumnIndexOrThrow(_cursor, "txn_id");
      final int _cursorIndexOfMode = CursorUtil.getColumnIndexOrThrow(_cursor, "mode");
      final int _cursorIndexOfOrderSplitId_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "order_split_id");
      final int _cursorIndexOfVoucherId = CursorUtil.getColumnIndexOrThrow(_cursor, "voucher_id");
      final int _cursorIndexOfAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "amount");
      final int _cursorIndexOfUniqueId = CursorUtil.getColumnIndexOrThrow(_cursor, "unique_id");
      // When no row matches, the list is created with capacity 0 and returned empty.
      final List<OrderPayment> _result = new ArrayList<OrderPayment>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final OrderPayment _item;
        final int _tmp_id;
        // The integer keys are still read from their own columns, so a row found by text order_id
        // also reports its _order_id.
        _tmp_id = _cursor.getInt(_cursorIndexOfId);
        final int _tmp_order_id;
        _tmp_order_id = _cursor.getInt(_cursorIndexOfOrderId);
        final int _tmp_order_split_id;
        _tmp_order_split_id = _cursor.getInt(_cursorIndexOfOrderSplitId);
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId_1)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId_1);
        }
        final String _tmpPayment_method_id;
        if (_cursor.isNull(_cursorIndexOfPaymentMethodId)) {
          _tmpPayment_method_id = null;
        } else {
          _tmpPayment_method_id = _cursor.getString(_cursorIndexOfPaymentMethodId);
        }
        final String _tmpPayment_method_name;
        if (_cursor.isNull(_cursorIndexOfPaymentMethodName)) {
          _tmpPayment_method_name = null;
        } else {
          _tmpPayment_method_name = _cursor.getString(_cursorIndexOfPaymentMethodName);
        }
        final String _tmpUpdater_id;
        if (_cursor.isNull(_cursorIndexOfUpdaterId)) {
          _tmpUpdater_id = null;
        } else {
          _tmpUpdater_id = _cursor.getString(_cursorIndexOfUpdaterId);
        }
        final String _tmpCheque_number;
        if (_cursor.isNull(_cursorIndexOfChequeNumber)) {
          _tmpCheque_number = null;
        } else {
          _tmpCheque_number = _cursor.getString(_cursorIndexOfChequeNumber);
        }
        final String _tmpCc_number;
        if (_cursor.isNull(_cursorIndexOfCcNumber)) {
          _tmpCc_number = null;
        } else {
          _tmpCc_number = _cursor.getString(_cursorIndexOfCcNumber);
        }
        final String _tmpOrder_id;
        if (_cursor.isNull(_cursorIndexOfOrderId_1)) {
          _tmpOrder_id = null;
        } else {
          _tmpOrder_id = _cursor.getString(_cursorIndexOfOrderId_1);
        }
        final String _tmpTxn_id;
        if (_cursor.isNull(_cursorIndexOfTxnId)) {
          _tmpTxn_id = null;
        } else {
          _tmpTxn_id = _cursor.getString(_cursorIndexOfTxnId);
        }
        final String _tmpMode;
        if (_cursor.isNull(_cursorIndexOfMode)) {
          _tmpMode = null;
        } else {
          _tmpMode = _cursor.getString(_cursorIndexOfMode);
        }
        final String _tmpOrder_split_id;
        if (_cursor.isNull(_cursorIndexOfOrderSplitId_1)) {
          _tmpOrder_split_id = null;
        } else {
          _tmpOrder_split_id = _cursor.getString(_cursorIndexOfOrderSplitId_1);
        }
        final String _tmpVoucher_id;
        if (_cursor.isNull(_cursorIndexOfVoucherId)) {
          _tmpVoucher_id = null;
        } else {
          _tmpVoucher_id = _cursor.getString(_cursorIndexOfVoucherId);
        }
        final float _tmpAmount;
        // The float narrowing applies here as in every reader, so amounts compare equal only at
        // float precision.
        _tmpAmount = _cursor.getFloat(_cursorIndexOfAmount);
        final String _tmpUnique_id;
        if (_cursor.isNull(_cursorIndexOfUniqueId)) {
          _tmpUnique_id = null;
        } else {
          _tmpUnique_id = _cursor.getString(_cursorIndexOfUniqueId);
        }
        // The same sixteen values are passed to the constructor in the same order as in list(int).
        _item = new OrderPayment(_tmp_id,_tmp_order_id,_tmp_order_split_id,_tmpId,_tmpPayment_method_id,_tmpPayment_method_name,_tmpUpdater_id,_tmpCheque_number,_tmpCc_number,_tmpOrder_id,_tmpTxn_id,_tmpMode,_tmpOrder_split_id,_tmpVoucher_id,_tmpAmount,_tmpUnique_id);
        _result.add(_item);
      }
      // Each call returns a new ArrayList, so the caller may modify it without affecting later
      // reads.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<OrderPayment> listBySplit(final int splitId) {
    final String _sql = "SELECT * FROM OrderPayment WHERE _order_split_id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Only one placeholder is bound; rows are not narrowed by order or method.
    _statement.bindLong(_argIndex, splitId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "_order_id");
      final int _cursorIndexOfOrderSplitId = CursorUtil.getColumnIndexOrThrow(_cursor, "_order_split_id");
      final int _cursorIndexOfId_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPaymentMethodId = CursorUtil.getColumnIndexOrThrow(_cursor, "payment_method_id");
      final int _cursorIndexOfPaymentMethodName = CursorUtil.getColumnIndexOrThrow(_cursor, "payment_method_name");
      final int _cursorIndexOfUpdaterId = CursorUtil.getColumnIndexOrThrow(_cursor, "updater_id");
      final int _cursorIndexOfChequeNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "cheque_number");
      final int _cursorIndexOfCcNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "cc_number");
      final int _cursorIndexOfOrderId_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "order_id");
      final int _cursorIndexOfTxnId = CursorUtil.getColumnIndexOrThrow(_cursor, "txn_id");
      final int _cursorIndexOfMode = CursorUtil.getColumnIndexOrThrow(_cursor, "mode");
      final int _cursorIndexOfOrderSplitId_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "order_split_id");
      final int _cursorIndexOfVoucherId = CursorUtil.getColumnIndexOrThrow(_cursor, "voucher_id");
      final int _cursorIndexOfAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "amount");
      final int _cursorIndexOfUniqueId = CursorUtil.getColumnIndexOrThrow(_cursor, "unique_id");
      // An empty split gives an empty list; the mapping below is the same as in list(int).
      final List<OrderPayment> _result = new ArrayList<OrderPayment>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final OrderPayment _item;
        final int _tmp_id;
        _tmp_id = _cursor.getInt(_cursorIndexOfId);
        final int _tmp_order_id;
        _tmp_order_id = _cursor.getInt(_cursorIndexOfOrderId);
        final int _tmp_order_split_id;
        _tmp_order_split_id = _cursor.getInt(_cursorIndexOfOrderSplitId);
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId_1)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId_1);
        }
        final String _tmpPayment_method_id;
        if (_cursor.isNull(_cursorIndexOfPaymentMethodId)) {
          _tmpPayment_method_id = null;
        } else {
          _tmpPayment_method_id = _cursor.getString(_cursorIndexOfPaymentMethodId);
        }
        final String _tmpPayment_method_name;
        if (_cursor.isNull(_cursorIndexOfPaymentMethodName)) {
          _tmpPayment_method_name = null;
        } else {
          _tmpPayment_method_name = _cursor.getString(_cursorIndexOfPaymentMethodName);
        }
        final String _tmpUpdater_id;
        if (_cursor.isNull(_cursorIndexOfUpdaterId)) {
          _tmpUpdater_id = null;
        } else {
          _tmpUpdater_id = _cursor.getString(_cursorIndexOfUpdaterId);
        }
        final String _tmpCheque_number;
        if (_cursor.isNull(_cursorIndexOfChequeNumber)) {
          _tmpCheque_number = null;
        } else {
          _tmpCheque_number = _cursor.getString(_cursorIndexOfChequeNumber);
        }
        final String _tmpCc_number;
        if (_cursor.isNull(_cursorIndexOfCcNumber)) {
          _tmpCc_number = null;
        } else {
          _tmpCc_number = _cursor.getString(_cursorIndexOfCcNumber);
        }
        final String _tmpOrder_id;
        if (_cursor.isNull(_cursorIndexOfOrderId_1)) {
          _tmpOrder_id = null;
        } else {
          _tmpOrder_id = _cursor.getString(_cursorIndexOfOrderId_1);
        }
        final String _tmpTxn_id;
        if (_cursor.isNull(_cursorIndexOfTxnId)) {
          _tmpTxn_id = null;
        } else {
          _tmpTxn_id = _cursor.getString(_cursorIndexOfTxnId);
        }
        final String _tmpMode;
        if (_cursor.isNull(_cursorIndexOfMode)) {
          _tmpMode = null;
        } else {
          _tmpMode = _cursor.getString(_cursorIndexOfMode);
        }
        final String _tmpOrder_split_id;
        if (_cursor.isNull(_cursorIndexOfOrderSplitId_1)) {
          _tmpOrder_split_id = null;
        } else {
          _tmpOrder_split_id = _cursor.getString(_cursorIndexOfOrderSplitId_1);
        }
        final String _tmpVoucher_id;
        if (_cursor.isNull(_cursorIndexOfVoucherId)) {
          _tmpVoucher_id = null;
        } else {
          _tmpVoucher_id = _cursor.getString(_cursorIndexOfVoucherId);
        }
        final float _tmpAmount;
        _tmpAmount = _cursor.getFloat(_cursorIndexOfAmount);
        final String _tmpUnique_id;
        if (_cursor.isNull(_cursorIndexOfUniqueId)) {
          _tmpUnique_id = null;
        } else {
          _tmpUnique_id = _cursor.getString(_cursorIndexOfUniqueId);
        }
        // Each row becomes its own OrderPayment, so duplicates in the table yield duplicate
        // objects rather than being merged.
        _item = new OrderPayment(_tmp_id,_tmp_order_id,_tmp_order_split_id,_tmpId,_tmpPayment_method_id,_tmpPayment_method_name,_tmpUpdater_id,_tmpCheque_number,_tmpCc_number,_tmpOrder_id,_tmpTxn_id,_tmpMode,_tmpOrder_split_id,_tmpVoucher_id,_tmpAmount,_tmpUnique_id);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<OrderPayment> listBySplit(final String splitId) {
    final String _sql = "SELECT * FROM OrderPayment WHERE order_split_id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (splitId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, splitId);
    }
    __db.assertNotSuspendingTransaction();
    // Unlike the shared write statements, the pooled query object is taken fresh per call, so
    // concurrent reads do not share bound arguments.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "_order_id");
      final int _cursorIndexOfOrderSplitId = CursorUtil.getColumnIndexOrThrow(_cursor, "_order_split_id");
      final int _cursorIndexOfId_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPaymentMethodId = CursorUtil.getColumnIndexOrThrow(_cursor, "payment_method_id");
      final int _cursorIndexOfPaymentMethodName = CursorUtil.getColumnIndexOrThrow(_cursor, "payment_method_name");
      final int _cursorIndexOfUpdaterId = CursorUtil.getColumnIndexOrThrow(_cursor, "updater_id");
      final int _cursorIndexOfChequeNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "cheque_number");
      final int _cursorIndexOfCcNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "cc_number");
      final int _cursorIndexOfOrderId_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "order_id");
      final int _cursorIndexOfTxnId = CursorUtil.getColumnIndexOrThrow(_cursor, "txn_id");
      final int _cursorIndexOfMode = CursorUtil.getColumnIndexOrThrow(_cursor, "mode");
      final int _cursorIndexOfOrderSplitId_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "order_split_id");
      final int _cursorIndexOfVoucherId = CursorUtil.getColumnIndexOrThrow(_cursor, "voucher_id");
      final int _cursorIndexOfAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "amount");
      final int _cursorIndexOfUniqueId = CursorUtil.getColumnIndexOrThrow(_cursor, "unique_id");
      // Filtering on the text column means rows whose order_split_id has not yet been set by
      // updateSplitIds are not found here.
      final List<OrderPayment> _result = new ArrayList<OrderPayment>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final OrderPayment _item;
        final int _tmp_id;
        _tmp_id = _cursor.getInt(_cursorIndexOfId);
        final int _tmp_order_id;
        _tmp_order_id = _cursor.getInt(_cursorIndexOfOrderId);
        final int _tmp_order_split_id;
        _tmp_order_split_id = _cursor.getInt(_cursorIndexOfOrderSplitId);
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId_1)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId_1);
        }
        final String _tmpPayment_method_id;
        if (_cursor.isNull(_cursorIndexOfPaymentMethodId)) {
          _tmpPayment_method_id = null;
        } else {
          _tmpPayment_method_id = _cursor.getString(_cursorIndexOfPaymentMethodId);
        }
        final String _tmpPayment_method_name;
        if (_cursor.isNull(_cursorIndexOfPaymentMethodName)) {
          _tmpPayment_method_name = null;
        } else {
          _tmpPayment_method_name = _cursor.getString(_cursorIndexOfPaymentMethodName);
        }
        final String _tmpUpdater_id;
        if (_cursor.isNull(_cursorIndexOfUpdaterId)) {
          _tmpUpdater_id = null;
        } else {
          _tmpUpdater_id = _cursor.getString(_cursorIndexOfUpdaterId);
        }
        final String _tmpCheque_number;
        if (_cursor.isNull(_cursorIndexOfChequeNumber)) {
          _tmpCheque_number = null;
        } else {
          _tmpCheque_number = _cursor.getString(_cursorIndexOfChequeNumber);
        }
        final String _tmpCc_number;
        if (_cursor.isNull(_cursorIndexOfCcNumber)) {
          _tmpCc_number = null;
        } else {
          _tmpCc_number = _cursor.getString(_cursorIndexOfCcNumber);
        }
        final String _tmpOrder_id;
        if (_cursor.isNull(_cursorIndexOfOrderId_1)) {
          _tmpOrder_id = null;
        } else {
          _tmpOrder_id = _cursor.getString(_cursorIndexOfOrderId_1);
        }
        final String _tmpTxn_id;
        if (_cursor.isNull(_cursorIndexOfTxnId)) {
          _tmpTxn_id = null;
        } else {
          _tmpTxn_id = _cursor.getString(_cursorIndexOfTxnId);
        }
        final String _tmpMode;
        if (_cursor.isNull(_cursorIndexOfMode)) {
          _tmpMode = null;
        } else {
          _tmpMode = _cursor.getString(_cursorIndexOfMode);
        }
        final String _tmpOrder_split_id;
        if (_cursor.isNull(_cursorIndexOfOrderSplitId_1)) {
          _tmpOrder_split_id = null;
        } else {
          _tmpOrder_split_id = _cursor.getString(_cursorIndexOfOrderSplitId_1);
        }
        final String _tmpVoucher_id;
        if (_cursor.isNull(_cursorIndexOfVoucherId)) {
          _tmpVoucher_id = null;
        } else {
          _tmpVoucher_id = _cursor.getString(_cursorIndexOfVoucherId);
        }
        final float _tmpAmount;
        _tmpAmount = _cursor.getFloat(_cursorIndexOfAmount);
        final String _tmpUnique_id;
        if (_cursor.isNull(_cursorIndexOfUniqueId)) {
          _tmpUnique_id = null;
        } else {
          _tmpUnique_id = _cursor.getString(_cursorIndexOfUniqueId);
        }
        // The integer _order_split_id is still read back, so callers can relate a text split id to
        // its integer one from the result.
        _item = new OrderPayment(_tmp_id,_tmp_order_id,_tmp_order_split_id,_tmpId,_tmpPayment_method_id,_tmpPayment_method_name,_tmpUpdater_id,_tmpCheque_number,_tmpCc_number,_tmpOrder_id,_tmpTxn_id,_tmpMode,_tmpOrder_split_id,_tmpVoucher_id,_tmpAmount,_tmpUnique_id);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public OrderPayment view(final int paymentId) {
    final String _sql = "SELECT * FROM OrderPayment WHERE _id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The key is the same integer _id that delete and update match on.
    _statement.bindLong(_argIndex, paymentId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "_order_id");
      final int _cursorIndexOfOrderSplitId = CursorUtil.getColumnIndexOrThrow(_cursor, "_order_split_id");
      final int _cursorIndexOfId_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPaymentMethodId = CursorUtil.getColumnIndexOrThrow(_cursor, "payment_method_id");
      final int _cursorIndexOfPaymentMethodName = CursorUtil.getColumnIndexOrThrow(_cursor, "payment_method_name");
      final int _cursorIndexOfUpdaterId = CursorUtil.getColumnIndexOrThrow(_cursor, "updater_id");
      final int _cursorIndexOfChequeNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "cheque_number");
      final int _cursorIndexOfCcNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "cc_number");
      final int _cursorIndexOfOrderId_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "order_id");
      final int _cursorIndexOfTxnId = CursorUtil.getColumnIndexOrThrow(_cursor, "txn_id");
      final int _cursorIndexOfMode = CursorUtil.getColumnIndexOrThrow(_cursor, "mode");
      final int _cursorIndexOfOrderSplitId_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "order_split_id");
      final int _cursorIndexOfVoucherId = CursorUtil.getColumnIndexOrThrow(_cursor, "voucher_id");
      final int _cursorIndexOfAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "amount");
      final int _cursorIndexOfUniqueId = CursorUtil.getColumnIndexOrThrow(_cursor, "unique_id");
      final OrderPayment _result;
      // moveToFirst returns false on an empty cursor, which is how the null result is chosen.
      if (_cursor.moveToFirst()) {
        final int _tmp_id;
        _tmp_id = _cursor.getInt(_cursorIndexOfId);
        final int _tmp_order_id;
        _tmp_order_id = _cursor.getInt(_cursorIndexOfOrderId);
        final int _tmp_order_split_id;
        _tmp_order_split_id = _cursor.getInt(_cursorIndexOfOrderSplitId);
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId_1)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId_1);
        }
        final String _tmpPayment_method_id;
        if (_cursor.isNull(_cursorIndexOfPaymentMethodId)) {
          _tmpPayment_method_id = null;
        } else {
          _tmpPayment_method_id = _cursor.getString(_cursorIndexOfPaymentMethodId);
        }
        final String _tmpPayment_method_name;
        if (_cursor.isNull(_cursorIndexOfPaymentMethodName)) {
          _tmpPayment_method_name = null;
        } else {
          _tmpPayment_method_name = _cursor.getString(_cursorIndexOfPaymentMethodName);
        }
        final String _tmpUpdater_id;
        if (_cursor.isNull(_cursorIndexOfUpdaterId)) {
          _tmpUpdater_id = null;
        } else {
          _tmpUpdater_id = _cursor.getString(_cursorIndexOfUpdaterId);
        }
        final String _tmpCheque_number;
        if (_cursor.isNull(_cursorIndexOfChequeNumber)) {
          _tmpCheque_number = null;
        } else {
          _tmpCheque_number = _cursor.getString(_cursorIndexOfChequeNumber);
        }
        final String _tmpCc_number;
        if (_cursor.isNull(_cursorIndexOfCcNumber)) {
          _tmpCc_number = null;
        } else {
          _tmpCc_number = _cursor.getString(_cursorIndexOfCcNumber);
        }
        final String _tmpOrder_id;
        if (_cursor.isNull(_cursorIndexOfOrderId_1)) {
          _tmpOrder_id = null;
        } else {
          _tmpOrder_id = _cursor.getString(_cursorIndexOfOrderId_1);
        }
        final String _tmpTxn_id;
        if (_cursor.isNull(_cursorIndexOfTxnId)) {
          _tmpTxn_id = null;
        } else {
          _tmpTxn_id = _cursor.getString(_cursorIndexOfTxnId);
        }
        final String _tmpMode;
        if (_cursor.isNull(_cursorIndexOfMode)) {
          _tmpMode = null;
        } else {
          _tmpMode = _cursor.getString(_cursorIndexOfMode);
        }
        final String _tmpOrder_split_id;
        if (_cursor.isNull(_cursorIndexOfOrderSplitId_1)) {
          _tmpOrder_split_id = null;
        } else {
          _tmpOrder_split_id = _cursor.getString(_cursorIndexOfOrderSplitId_1);
        }
        final String _tmpVoucher_id;
        if (_cursor.isNull(_cursorIndexOfVoucherId)) {
          _tmpVoucher_id = null;
        } else {
          _tmpVoucher_id = _cursor.getString(_cursorIndexOfVoucherId);
        }
        final float _tmpAmount;
        _tmpAmount = _cursor.getFloat(_cursorIndexOfAmount);
        final String _tmpUnique_id;
        if (_cursor.isNull(_cursorIndexOfUniqueId)) {
          _tmpUnique_id = null;
        } else {
          _tmpUnique_id = _cursor.getString(_cursorIndexOfUniqueId);
        }
        // Built from the single row at the cursor's first position; later rows are never read.
        _result = new OrderPayment(_tmp_id,_tmp_order_id,_tmp_order_split_id,_tmpId,_tmpPayment_method_id,_tmpPayment_method_name,_tmpUpdater_id,_tmpCheque_number,_tmpCc_number,_tmpOrder_id,_tmpTxn_id,_tmpMode,_tmpOrder_split_id,_tmpVoucher_id,_tmpAmount,_tmpUnique_id);
      } else {
        // The absent case is signalled only by null, so callers must check before using the
        // result.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public OrderPayment view(final String paymentId) {
    final String _sql = "SELECT * FROM OrderPayment WHERE id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Null is bound explicitly because bindString would reject it.
    if (paymentId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, paymentId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "_order_id");
      final int _cursorIndexOfOrderSplitId = CursorUtil.getColumnIndexOrThrow(_cursor, "_order_split_id");
      final int _cursorIndexOfId_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPaymentMethodId = CursorUtil.getColumnIndexOrThrow(_cursor, "payment_method_id");
      final int _cursorIndexOfPaymentMethodName = CursorUtil.getColumnIndexOrThrow(_cursor, "payment_method_name");
      final int _cursorIndexOfUpdaterId = CursorUtil.getColumnIndexOrThrow(_cursor, "updater_id");
      final int _cursorIndexOfChequeNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "cheque_number");
      final int _cursorIndexOfCcNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "cc_number");
      final int _cursorIndexOfOrderId_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "order_id");
      final int _cursorIndexOfTxnId = CursorUtil.getColumnIndexOrThrow(_cursor, "txn_id");
      final int _cursorIndexOfMode = CursorUtil.getColumnIndexOrThrow(_cursor, "mode");
      final int _cursorIndexOfOrderSplitId_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "order_split_id");
      final int _cursorIndexOfVoucherId = CursorUtil.getColumnIndexOrThrow(_cursor, "voucher_id");
      final int _cursorIndexOfAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "amount");
      final int _cursorIndexOfUniqueId = CursorUtil.getColumnIndexOrThrow(_cursor, "unique_id");
      final OrderPayment _result;
      // Without an ORDER BY, which of several rows with the same text id comes first is up to
      // SQLite.
      if (_cursor.moveToFirst()) {
        final int _tmp_id;
        _tmp_id = _cursor.getInt(_cursorIndexOfId);
        final int _tmp_order_id;
        _tmp_order_id = _cursor.getInt(_cursorIndexOfOrderId);
        final int _tmp_order_split_id;
        _tmp_order_split_id = _cursor.getInt(_cursorIndexOfOrderSplitId);
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId_1)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId_1);
        }
        final String _tmpPayment_method_id;
        if (_cursor.isNull(_cursorIndexOfPaymentMethodId)) {
          _tmpPayment_method_id = null;
        } else {
          _tmpPayment_method_id = _cursor.getString(_cursorIndexOfPaymentMethodId);
        }
        final String _tmpPayment_method_name;
        if (_cursor.isNull(_cursorIndexOfPaymentMethodName)) {
          _tmpPayment_method_name = null;
        } else {
          _tmpPayment_method_name = _cursor.getString(_cursorIndexOfPaymentMethodName);
        }
        final String _tmpUpdater_id;
        if (_cursor.isNull(_cursorIndexOfUpdaterId)) {
          _tmpUpdater_id = null;
        } else {
          _tmpUpdater_id = _cursor.getString(_cursorIndexOfUpdaterId);
        }
        final String _tmpCheque_number;
        if (_cursor.isNull(_cursorIndexOfChequeNumber)) {
          _tmpCheque_number = null;
        } else {
          _tmpCheque_number = _cursor.getString(_cursorIndexOfChequeNumber);
        }
        final String _tmpCc_number;
        if (_cursor.isNull(_cursorIndexOfCcNumber)) {
          _tmpCc_number = null;
        } else {
          _tmpCc_number = _cursor.getString(_cursorIndexOfCcNumber);
        }
        final String _tmpOrder_id;
        if (_cursor.isNull(_cursorIndexOfOrderId_1)) {
          _tmpOrder_id = null;
        } else {
          _tmpOrder_id = _cursor.getString(_cursorIndexOfOrderId_1);
        }
        final String _tmpTxn_id;
        if (_cursor.isNull(_cursorIndexOfTxnId)) {
          _tmpTxn_id = null;
        } else {
          _tmpTxn_id = _cursor.getString(_cursorIndexOfTxnId);
        }
        final String _tmpMode;
        if (_cursor.isNull(_cursorIndexOfMode)) {
          _tmpMode = null;
        } else {
          _tmpMode = _cursor.getString(_cursorIndexOfMode);
        }
        final String _tmpOrder_split_id;
        if (_cursor.isNull(_cursorIndexOfOrderSplitId_1)) {
          _tmpOrder_split_id = null;
        } else {
          _tmpOrder_split_id = _cursor.getString(_cursorIndexOfOrderSplitId_1);
        }
        final String _tmpVoucher_id;
        if (_cursor.isNull(_cursorIndexOfVoucherId)) {
          _tmpVoucher_id = null;
        } else {
          _tmpVoucher_id = _cursor.getString(_cursorIndexOfVoucherId);
        }
        final float _tmpAmount;
        _tmpAmount = _cursor.getFloat(_cursorIndexOfAmount);
        final String _tmpUnique_id;
        if (_cursor.isNull(_cursorIndexOfUniqueId)) {
          _tmpUnique_id = null;
        } else {
          _tmpUnique_id = _cursor.getString(_cursorIndexOfUniqueId);
        }
        // Mapped exactly as in view(int), so both overloads return entities of the same shape.
        _result = new OrderPayment(_tmp_id,_tmp_order_id,_tmp_order_split_id,_tmpId,_tmpPayment_method_id,_tmpPayment_method_name,_tmpUpdater_id,_tmpCheque_number,_tmpCc_number,_tmpOrder_id,_tmpTxn_id,_tmpMode,_tmpOrder_split_id,_tmpVoucher_id,_tmpAmount,_tmpUnique_id);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public OrderPayment findByMethod(final int orderId, final String methodId) {
    final String _sql = "SELECT * FROM OrderPayment WHERE payment_method_id=? AND _order_id=? ORDER BY _id DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // methodId is bound first because payment_method_id comes first in the WHERE clause, the
    // reverse of the parameter order.
    if (methodId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, methodId);
    }
    _argIndex = 2;
    // The integer order id takes placeholder 2, the second condition of the WHERE clause.
    _statement.bindLong(_argIndex, orderId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "_order_id");
      final int _cursorIndexOfOrderSplitId = CursorUtil.getColumnIndexOrThrow(_cursor, "_order_split_id");
      final int _cursorIndexOfId_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPaymentMethodId = CursorUtil.getColumnIndexOrThrow(_cursor, "payment_method_id");
      final int _cursorIndexOfPaymentMethodName = CursorUtil.getColumnIndexOrThrow(_cursor, "payment_method_name");
      final int _cursorIndexOfUpdaterId = CursorUtil.getColumnIndexOrThrow(_cursor, "updater_id");
      final int _cursorIndexOfChequeNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "cheque_number");
      final int _cursorIndexOfCcNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "cc_number");
      final int _cursorIndexOfOrderId_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "order_id");
      final int _cursorIndexOfTxnId = CursorUtil.getColumnIndexOrThrow(_cursor, "txn_id");
      final int _cursorIndexOfMode = CursorUtil.getColumnIndexOrThrow(_cursor, "mode");
      final int _cursorIndexOfOrderSplitId_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "order_split_id");
      final int _cursorIndexOfVoucherId = CursorUtil.getColumnIndexOrThrow(_cursor, "voucher_id");
      final int _cursorIndexOfAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "amount");
      final int _cursorIndexOfUniqueId = CursorUtil.getColumnIndexOrThrow(_cursor, "unique_id");
      final OrderPayment _result;
      // Only the first row, the one with the highest _id, is mapped; older matches stay in the
      // cursor unread.
      if (_cursor.moveToFirst()) {
        final int _tmp_id;
        _tmp_id = _cursor.getInt(_cursorIndexOfId);
        final int _tmp_order_id;
        _tmp_order_id = _cursor.getInt(_cursorIndexOfOrderId);
        final int _tmp_order_split_id;
        _tmp_order_split_id = _cursor.getInt(_cursorIndexOfOrderSplitId);
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId_1)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId_1);
        }
        final String _tmpPayment_method_id;
        if (_cursor.isNull(_cursorIndexOfPaymentMethodId)) {
          _tmpPayment_method_id = null;
        } else {
          _tmpPayment_method_id = _cursor.getString(_cursorIndexOfPaymentMethodId);
        }
        final String _tmpPayment_method_name;
        if (_cursor.isNull(_cursorIndexOfPaymentMethodName)) {
          _tmpPayment_method_name = null;
        } else {
          _tmpPayment_method_name = _cursor.getString(_cursorIndexOfPaymentMethodName);
        }
        final String _tmpUpdater_id;
        if (_cursor.isNull(_cursorIndexOfUpdaterId)) {
          _tmpUpdater_id = null;
        } else {
          _tmpUpdater_id = _cursor.getString(_cursorIndexOfUpdaterId);
        }
        final String _tmpCheque_number;
        if (_cursor.isNull(_cursorIndexOfChequeNumber)) {
          _tmpCheque_number = null;
        } else {
          _tmpCheque_number = _cursor.getString(_cursorIndexOfChequeNumber);
        }
        final String _tmpCc_number;
        if (_cursor.isNull(_cursorIndexOfCcNumber)) {
          _tmpCc_number = null;
        } else {
          _tmpCc_number = _cursor.getString(_cursorIndexOfCcNumber);
        }
        final String _tmpOrder_id;
        if (_cursor.isNull(_cursorIndexOfOrderId_1)) {
          _tmpOrder_id = null;
        } else {
          _tmpOrder_id = _cursor.getString(_cursorIndexOfOrderId_1);
        }
        final String _tmpTxn_id;
        if (_cursor.isNull(_cursorIndexOfTxnId)) {
          _tmpTxn_id = null;
        } else {
          _tmpTxn_id = _cursor.getString(_cursorIndexOfTxnId);
        }
        final String _tmpMode;
        if (_cursor.isNull(_cursorIndexOfMode)) {
          _tmpMode = null;
        } else {
          _tmpMode = _cursor.getString(_cursorIndexOfMode);
        }
        final String _tmpOrder_split_id;
        if (_cursor.isNull(_cursorIndexOfOrderSplitId_1)) {
          _tmpOrder_split_id = null;
        } else {
          _tmpOrder_split_id = _cursor.getString(_cursorIndexOfOrderSplitId_1);
        }
        final String _tmpVoucher_id;
        if (_cursor.isNull(_cursorIndexOfVoucherId)) {
          _tmpVoucher_id = null;
        } else {
          _tmpVoucher_id = _cursor.getString(_cursorIndexOfVoucherId);
        }
        final float _tmpAmount;
        _tmpAmount = _cursor.getFloat(_cursorIndexOfAmount);
        final String _tmpUnique_id;
        if (_cursor.isNull(_cursorIndexOfUniqueId)) {
          _tmpUnique_id = null;
        } else {
          _tmpUnique_id = _cursor.getString(_cursorIndexOfUniqueId);
        }
        _result = new OrderPayment(_tmp_id,_tmp_order_id,_tmp_order_split_id,_tmpId,_tmpPayment_method_id,_tmpPayment_method_name,_tmpUpdater_id,_tmpCheque_number,_tmpCc_number,_tmpOrder_id,_tmpTxn_id,_tmpMode,_tmpOrder_split_id,_tmpVoucher_id,_tmpAmount,_tmpUnique_id);
      } else {
        // An order with no payment of that method gives null, as does a null methodId.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public OrderPayment findVoucher(final String voucherId, final String methodId) {
    final String _sql = "SELECT * FROM OrderPayment WHERE payment_method_id=? AND voucher_id=? ORDER BY _id DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // Placeholder 1 is the method id and placeholder 2 the voucher id, the reverse of the
    // parameter list. Swapping the binds would look each value up in the wrong column.
    if (methodId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, methodId);
    }
    _argIndex = 2;
    if (voucherId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, voucherId);
    }
    __db.assertNotSuspendingTransaction();
    // No order id narrows this query, so a voucher used on two orders returns whichever of those
    // rows has the larger _id.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "_order_id");
      final int _cursorIndexOfOrderSplitId = CursorUtil.getColumnIndexOrThrow(_cursor, "_order_split_id");
      final int _cursorIndexOfId_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPaymentMethodId = CursorUtil.getColumnIndexOrThrow(_cursor, "payment_method_id");
      final int _cursorIndexOfPaymentMethodName = CursorUtil.getColumnIndexOrThrow(_cursor, "payment_method_name");
      final int _cursorIndexOfUpdaterId = CursorUtil.getColumnIndexOrThrow(_cursor, "updater_id");
      final int _cursorIndexOfChequeNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "cheque_number");
      final int _cursorIndexOfCcNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "cc_number");
      final int _cursorIndexOfOrderId_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "order_id");
      final int _cursorIndexOfTxnId = CursorUtil.getColumnIndexOrThrow(_cursor, "txn_id");
      final int _cursorIndexOfMode = CursorUtil.getColumnIndexOrThrow(_cursor, "mode");
      final int _cursorIndexOfOrderSplitId_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "order_split_id");
      final int _cursorIndexOfVoucherId = CursorUtil.getColumnIndexOrThrow(_cursor, "voucher_id");
      final int _cursorIndexOfAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "amount");
      final int _cursorIndexOfUniqueId = CursorUtil.getColumnIndexOrThrow(_cursor, "unique_id");
      final OrderPayment _result;
      if (_cursor.moveToFirst()) {
        final int _tmp_id;
        _tmp_id = _cursor.getInt(_cursorIndexOfId);
        final int _tmp_order_id;
        _tmp_order_id = _cursor.getInt(_cursorIndexOfOrderId);
        final int _tmp_order_split_id;
        _tmp_order_split_id = _cursor.getInt(_cursorIndexOfOrderSplitId);
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId_1)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId_1);
        }
        final String _tmpPayment_method_id;
        if (_cursor.isNull(_cursorIndexOfPaymentMethodId)) {
          _tmpPayment_method_id = null;
        } else {
          _tmpPayment_method_id = _cursor.getString(_cursorIndexOfPaymentMethodId);
        }
        final String _tmpPayment_method_name;
        if (_cursor.isNull(_cursorIndexOfPaymentMethodName)) {
          _tmpPayment_method_name = null;
        } else {
          _tmpPayment_method_name = _cursor.getString(_cursorIndexOfPaymentMethodName);
        }
        final String _tmpUpdater_id;
        if (_cursor.isNull(_cursorIndexOfUpdaterId)) {
          _tmpUpdater_id = null;
        } else {
          _tmpUpdater_id = _cursor.getString(_cursorIndexOfUpdaterId);
        }
        final String _tmpCheque_number;
        if (_cursor.isNull(_cursorIndexOfChequeNumber)) {
          _tmpCheque_number = null;
        } else {
          _tmpCheque_number = _cursor.getString(_cursorIndexOfChequeNumber);
        }
        final String _tmpCc_number;
        if (_cursor.isNull(_cursorIndexOfCcNumber)) {
          _tmpCc_number = null;
        } else {
          _tmpCc_number = _cursor.getString(_cursorIndexOfCcNumber);
        }
        final String _tmpOrder_id;
        if (_cursor.isNull(_cursorIndexOfOrderId_1)) {
          _tmpOrder_id = null;
        } else {
          _tmpOrder_id = _cursor.getString(_cursorIndexOfOrderId_1);
        }
        final String _tmpTxn_id;
        if (_cursor.isNull(_cursorIndexOfTxnId)) {
          _tmpTxn_id = null;
        } else {
          _tmpTxn_id = _cursor.getString(_cursorIndexOfTxnId);
        }
        final String _tmpMode;
        if (_cursor.isNull(_cursorIndexOfMode)) {
          _tmpMode = null;
        } else {
          _tmpMode = _cursor.getString(_cursorIndexOfMode);
        }
        final String _tmpOrder_split_id;
        if (_cursor.isNull(_cursorIndexOfOrderSplitId_1)) {
          _tmpOrder_split_id = null;
        } else {
          _tmpOrder_split_id = _cursor.getString(_cursorIndexOfOrderSplitId_1);
        }
        final String _tmpVoucher_id;
        if (_cursor.isNull(_cursorIndexOfVoucherId)) {
          _tmpVoucher_id = null;
        } else {
          _tmpVoucher_id = _cursor.getString(_cursorIndexOfVoucherId);
        }
        final float _tmpAmount;
        _tmpAmount = _cursor.getFloat(_cursorIndexOfAmount);
        final String _tmpUnique_id;
        if (_cursor.isNull(_cursorIndexOfUniqueId)) {
          _tmpUnique_id = null;
        } else {
          _tmpUnique_id = _cursor.getString(_cursorIndexOfUniqueId);
        }
        // Mapped with the same sixteen-column layout as the other single-row lookups.
        _result = new OrderPayment(_tmp_id,_tmp_order_id,_tmp_order_split_id,_tmpId,_tmpPayment_method_id,_tmpPayment_method_name,_tmpUpdater_id,_tmpCheque_number,_tmpCc_number,_tmpOrder_id,_tmpTxn_id,_tmpMode,_tmpOrder_split_id,_tmpVoucher_id,_tmpAmount,_tmpUnique_id);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public float getTotalPaidAmount(final int orderId) {
    final String _sql = "SELECT SUM(amount) FROM OrderPayment WHERE _order_id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Binds the order id as the single argument of the WHERE clause.
    _statement.bindLong(_argIndex, orderId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final float _result;
      // The else branch covers a cursor with no rows at all, which a plain SUM does not produce,
      // so it is a fallback that returns the same 0.0f.
      if (_cursor.moveToFirst()) {
        // Reading column 0 as a float narrows SQLite's double sum. Payments of 10.25 and 4.5
        // return 14.75f exactly, but a total such as 123456.78 comes back as the nearest float,
        // 123456.78125.
        _result = _cursor.getFloat(0);
      } else {
        _result = 0.0f;
      }
      return _result;
    } finally {
      // The cursor and the pooled query object are freed even if the read throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public float getSplitTotalPaidAmount(final int orderId, final int splitId) {
    final String _sql = "SELECT SUM(amount) FROM OrderPayment WHERE _order_id=? AND _order_split_id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, orderId);
    _argIndex = 2;
    // The split id is the second argument, matching _order_split_id's place after _order_id in the
    // WHERE clause.
    _statement.bindLong(_argIndex, splitId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final float _result;
      if (_cursor.moveToFirst()) {
        // Only the single aggregate column exists, so index 0 is read without a name lookup.
        _result = _cursor.getFloat(0);
      } else {
        _result = 0.0f;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void deleteOtherIdsButNotThis(final int orderId, final List<String> ids) {
    __db.assertNotSuspendingTransaction();
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM OrderPayment WHERE _order_id =");
    _stringBuilder.append("?");
    // Rows whose own id is NULL never satisfy NOT IN against a non-empty list, so they survive
    // this delete.
    _stringBuilder.append(" AND id NOT IN(");
    // A null ids list throws here, before anything is compiled. An empty list produces NOT IN(),
    // which SQLite treats as true for every row, so all payments of the order are deleted.
    final int _inputSize = ids.size();
    // For ids ["a","b"], the finished SQL is DELETE FROM OrderPayment WHERE _order_id =? AND id
    // NOT IN(?,?), with orderId at position 1 and the ids at positions 2 and 3.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // Compiled fresh on each call rather than taken from a shared statement, since the placeholder
    // count changes with the list. The list size plus one must stay within SQLite's host-parameter
    // limit.
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, orderId);
    _argIndex = 2;
    // Binds the ids from position 2 onward, in list order. A null element is bound as NULL; under
    // SQL's NOT IN rules that makes the test unknown for every unlisted id, so such a call deletes
    // nothing.
    for (String _item : ids) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    // Only the execution runs inside the transaction; building and binding happen beforehand and
    // change no rows.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      // Committed only when executeUpdateDelete returns; the number of deleted rows is not passed
      // back to the caller.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Reports that this DAO needs no type converters: every column is bound and read directly as a
  // long, double, float or string.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
