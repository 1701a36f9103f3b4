/*
 * A message from systemUser whose text is the timestamp in the default locale's short date and
 * time format, and whose createdAt is that same timestamp.
 */
package com.talrato.moment.sdk.model.message;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimestampMessage extends DomainMessage {

    public TimestampMessage(long timestamp) {
        super(0, Type.TIMESTAMP, systemUser, SimpleDateFormat.getInstance().format(new Date(timestamp)), timestamp);
    }
}
