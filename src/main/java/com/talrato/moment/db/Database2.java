package com.talrato.moment.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.talrato.moment.enums.ParcelState;
import com.talrato.moment.model.Mail;
import com.talrato.moment.model.MailItem;
import com.talrato.moment.rest.api.ApiCall;
import com.talrato.moment.sdk.ResponseHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * The older inbox's database of the mails sent from here (an SQLite database of the name given), and
 * the sending of a mail to its inbox; it also holds the store products that the older bank offers.
 */
public class Database2 extends SQLiteOpenHelper {

  /** A prepared statement whose values are bound in turn, then run. */
  public class Statement {
    private final String sql;
    private final List<Object> values = new ArrayList<>();

    Statement(String sql) {
      this.sql = sql;
    }

    /** Binds the value to the 1-based place (a number, flag or text). */
    public Statement bind(int index, Object value) {
      while (values.size() < index) values.add(null);
      values.set(index - 1, value);
      return this;
    }

    public void execute() {
      try (SQLiteStatement st = getWritableDatabase().compileStatement(sql)) {
        for (int i = 0; i < values.size(); i++) {
          Object v = values.get(i);
          if (v == null) st.bindNull(i + 1);
          else if (v instanceof Boolean) st.bindLong(i + 1, (Boolean) v ? 1 : 0);
          else if (v instanceof Number) st.bindLong(i + 1, ((Number) v).longValue());
          else st.bindString(i + 1, v.toString());
        }
        st.execute();
      }
    }
  }

  /** The rows a query read; getCount is their number. */
  public static class Rows extends ArrayList<ProductRow> {
    public int getCount() {
      return size();
    }
  }

  protected Database2(Context context, String name) {
    super(context, name, null, 1);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    db.execSQL("create table mails (id text primary key, state integer, sent_time integer, photo text, config text, is_read integer default 0)");
    // the store's products that the older bank offers, by their product id (ident)
    db.execSQL("create table iap_products (id integer primary key, ident text)");
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
  }

  /** The rows that a query reads, with the values bound to its places in turn. */
  public Rows query(String sql, String... args) {
    Rows rows = new Rows();
    try (Cursor cursor = getReadableDatabase().rawQuery(sql, args)) {
      while (cursor.moveToNext()) rows.add(new ProductRow(cursor));
    }
    return rows;
  }

  public Statement prepare(String sql) {
    return new Statement(sql);
  }

  private static ContentValues values(Mail mail) {
    ContentValues v = new ContentValues();
    v.put("state", mail.state.ordinal());
    v.put("sent_time", mail.sentTime);
    v.put("photo", mail.photo.uri);
    return v;
  }

  /** Stores a new mail, with its inbox's settings. */
  public void insertMail(Mail mail, String config) {
    ContentValues v = values(mail);
    v.put("id", mail.id);
    v.put("config", config);
    getWritableDatabase().insertWithOnConflict("mails", null, v, SQLiteDatabase.CONFLICT_REPLACE);
  }

  public void updateMail(String id, Mail mail) {
    getWritableDatabase().update("mails", values(mail), "id=?", new String[] { id });
  }

  /**
   * Sends the mail to its inbox. No newer server path takes the older inbox's mails, so the call
   * fails, as a request that reached no server does, and the callback hears that; the mail stays
   * PENDING.
   */
  public void sendMail(Mail mail, MailItem.SendOptions options, ResponseHandler<?> callback) {
    mail.state = ParcelState.SENDING;
    ApiCall.unanswered("mail/send").enqueue((ResponseHandler) callback);
  }
}
