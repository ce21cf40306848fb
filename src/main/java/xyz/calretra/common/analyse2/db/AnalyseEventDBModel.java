package xyz.calretra.common.analyse2.db;

import android.content.ContentValues;
import android.database.Cursor;

import xyz.calretra.amps.tool.request.AMPSHttpRequestProxy;
import xyz.calretra.common.v2.model.IDatabaseModel;

/** One encrypted analytics record, with where it goes and how its body was encrypted. */
public class AnalyseEventDBModel implements IDatabaseModel {
    /** The analytics upload endpoint of the mediation server. */
    public static final String UPLOAD_URL = AMPSHttpRequestProxy.HOST + "/v1/analyse";
    /** The chain LogRecordBuilder encrypts with (ChainEncrypt.encryptDynamic). */
    public static final String DYNAMIC_PATTERN = "1002,101,-999";

    private long primaryId;
    private String key;
    private String tag;
    private String timestamp;
    private byte[] data;
    private String url = UPLOAD_URL;
    private String encryptPattern = DYNAMIC_PATTERN;

    public void setKey(String key) {
        this.key = key;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    /** Upload URL. */
    public String getUrl() {
        return url;
    }

    /** Encryption pattern of the body. */
    public String getEncryptPattern() {
        return encryptPattern;
    }

    /** Body. */
    public byte[] getData() {
        return data;
    }

    /** Whether the record is stored in the database. */
    public boolean isStored() {
        return primaryId > 0;
    }

    /** Prepares the record for storing: a record that had no time gets the present one. */
    public void fillMissingTimestamp() {
        if (timestamp == null) {
            timestamp = String.valueOf(System.currentTimeMillis());
        }
    }

    @Override
    public long getPrimaryID() {
        return primaryId;
    }

    @Override
    public void setPrimaryID(long id) {
        this.primaryId = id;
    }

    @Override
    public String columns() {
        return "key TEXT, tag TEXT, timestamp TEXT, url TEXT, pattern TEXT, data BLOB";
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("tag", tag);
        values.put("timestamp", timestamp);
        values.put("url", url);
        values.put("pattern", encryptPattern);
        values.put("data", data);
        return values;
    }

    @Override
    public void fromCursor(Cursor cursor) {
        key = cursor.getString(cursor.getColumnIndexOrThrow("key"));
        tag = cursor.getString(cursor.getColumnIndexOrThrow("tag"));
        timestamp = cursor.getString(cursor.getColumnIndexOrThrow("timestamp"));
        url = cursor.getString(cursor.getColumnIndexOrThrow("url"));
        encryptPattern = cursor.getString(cursor.getColumnIndexOrThrow("pattern"));
        data = cursor.getBlob(cursor.getColumnIndexOrThrow("data"));
    }
}
