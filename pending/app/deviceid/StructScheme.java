/*
 * Converts seven record types to and from a BinaryStream in a tagged layout: each field follows a
 * header carrying its id and a type code, a header of type 0 closes a struct, and maps and lists
 * announce element types and a count. The kind chosen at construction picks the record, with 0 to
 * 5 mapped to UploadRecord, Response, Event, Session, SnapshotBatch and Config and anything else
 * to Snapshot. onEnd fills a record and onBegin emits one; nested records get fresh scheme
 * instances through each type's SCHEMES map and SchemeFactory, and unknown or mistyped fields pass
 * through skipFieldToDepth.
 */
package app.deviceid;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.io.Closeable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public final class StructScheme implements StreamCallback {
    // Selects which struct type this scheme reads and writes.
    public final int kind;

    public StructScheme(int kind) {
        this.kind = kind;
    }

    /**
     * android.os.SystemProperties is hidden from the public Android SDK, so its static get(String)
     * is reached by reflection with a null receiver. Any failure returns an empty string instead
     * of an exception, whether the class or method is missing or the call throws.
     */
    public static String getSystemProperty(String key) {
        try {
            Class clazz = Class.forName("android.os.SystemProperties");
            Method method = clazz.getDeclaredMethod("get", String.class);
            return (String) method.invoke(null, key);
        } catch (Throwable th) {
            return "";
        }
    }

    /**
     * The map always holds i_ver with a fixed value. One more entry is added for each
     * AppInfo.current version field that is neither null nor empty, under the matching key from
     * a_ver through r_ver. With only aVersion set to "x", the result has exactly i_ver and
     * a_ver="x".
     */
    public static HashMap buildVersionParams() {
        HashMap map = BorderKt2.Companion.hashMapOf("i_ver", "1.2.0");
        if (!TextUtils.isEmpty(AppInfo.current.aVersion)) {
            map.put("a_ver", AppInfo.current.aVersion);
        }
        if (!TextUtils.isEmpty(AppInfo.current.gVersion)) {
            map.put("g_ver", AppInfo.current.gVersion);
        }
        if (!TextUtils.isEmpty(AppInfo.current.pVersion)) {
            map.put("p_ver", AppInfo.current.pVersion);
        }
        if (!TextUtils.isEmpty(AppInfo.current.sVersion)) {
            map.put("s_ver", AppInfo.current.sVersion);
        }
        if (!TextUtils.isEmpty(AppInfo.current.cVersion)) {
            map.put("c_ver", AppInfo.current.cVersion);
        }
        if (!TextUtils.isEmpty(AppInfo.current.nVersion)) {
            map.put("n_ver", AppInfo.current.nVersion);
        }
        if (!TextUtils.isEmpty(AppInfo.current.mVersion)) {
            map.put("m_ver", AppInfo.current.mVersion);
        }
        if (!TextUtils.isEmpty(AppInfo.current.uVersion)) {
            map.put("u_ver", AppInfo.current.uVersion);
        }
        if (!TextUtils.isEmpty(AppInfo.current.vVersion)) {
            map.put("v_ver", AppInfo.current.vVersion);
        }
        if (!TextUtils.isEmpty(AppInfo.current.zVersion)) {
            map.put("z_ver", AppInfo.current.zVersion);
        }
        if (!TextUtils.isEmpty(AppInfo.current.lVersion)) {
            map.put("l_ver", AppInfo.current.lVersion);
        }
        if (!TextUtils.isEmpty(AppInfo.current.tVersion)) {
            map.put("t_ver", AppInfo.current.tVersion);
        }
        if (!TextUtils.isEmpty(AppInfo.current.rVersion)) {
            map.put("r_ver", AppInfo.current.rVersion);
        }
        return map;
    }

    /**
     * Skips one value with no practical depth limit: the counter starts at Integer.MAX_VALUE and
     * drops by only one per nesting level.
     */
    public static void skipField(BinaryStream stream, byte bin_type) throws ListStateHolder {
        skipFieldToDepth(stream, bin_type, Integer.MAX_VALUE);
    }

    /**
     * Consumes one value of type bin_type without keeping it, recursing into structs, maps, sets
     * and lists with depth lowered by one per level. Depth is checked before anything is read. So
     * skipFieldToDepth(stream, 12, 1) on a struct holding any field fails in the nested call,
     * which gets depth 0. Because depth must be positive to pass, depth - 1 never underflows.
     */
    public static void skipFieldToDepth(BinaryStream stream, byte bin_type, int depth) throws ListStateHolder {
        if (depth <= 0) {
            throw new ListStateHolder("Maximum skip depth exceeded");
        }
        int i = 0;
        switch (bin_type) {
            case 2 /* bool */:
                stream.readBoolean();
                return;
            case 3 /* i8 */:
                stream.readByte();
                return;
            case 4 /* double */:
                stream.readDouble();
                return;
            case 6 /* i16 */:
                stream.readShort();
                return;
            case 8 /* i32 */:
                stream.readInt();
                return;
            case 10 /* i64 */:
                stream.readLong();
                return;
            // Strings are consumed through getBuffer, the same call onEnd uses for the payload
            // field.
            case 11 /* string */:
                stream.getBuffer();
                return;
            // A nested struct is bracketed by getLimits and rewind exactly as onEnd does. Each
            // inner field is skipped by its own type code and its id is ignored.
            case 12 /* struct */:
                stream.getLimits();
                while (true) {
                    FieldInfo valueMetaData = stream.readValue();
                    // Type 0 is the end-of-struct marker, and only then is the struct closed.
                    if (valueMetaData.type == 0) {
                        stream.rewind();
                        return;
                    }
                    skipFieldToDepth(stream, valueMetaData.type, depth - 1);
                }
            // The map header supplies key type, value type and entry count, and keys and values
            // alternate. So a 2-entry map costs four recursive skips.
            case 13 /* map */:
                MapInfo objectMetaData = stream.readObject();
                for (i = 0; i < objectMetaData.size; i++) {
                    skipFieldToDepth(stream, objectMetaData.keyType, depth - 1);
                    skipFieldToDepth(stream, objectMetaData.valueType, depth - 1);
                }
                return;
            // The set header comes from peekTag and the list header from readTag. Both give an
            // element type and a count, and each element is skipped in turn, with i starting at 0
            // from its declaration above.
            case 14 /* set */:
                ByteIntHolder tagMetaData = stream.peekTag();
                while (i < tagMetaData.size) {
                    skipFieldToDepth(stream, tagMetaData.elementType, depth - 1);
                    i++;
                }
                return;
            case 15 /* list */:
                ByteIntHolder tagMetaData2 = stream.readTag();
                while (i < tagMetaData2.size) {
                    skipFieldToDepth(stream, tagMetaData2.elementType, depth - 1);
                    i++;
                }
                return;
            // Any other type code returns without reading, so the stream position does not change.
            default:
                return;
        }
    }

    /**
     * Looks up a method named processEvent taking (Context, String) on a class named by string,
     * and invokes it with the class object as receiver. If the class is absent, the method is
     * missing or the call throws, the Throwable is swallowed and nothing happens.
     */
    public static void reportEvent(Context context, String event) {
        try {
            Class<?> uymClass = Class.forName("com.uyumao.sdk.UYMManager");
            Method method = uymClass.getDeclaredMethod("processEvent", new Class[]{Context.class, String.class});
            if (method != null) {
                method.invoke(uymClass, new Object[]{context, event});
            }
        } catch (Throwable th) {
        }
    }

    /**
     * Null is ignored and any Throwable from close is swallowed. The caller never sees a failure
     * from closing.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Throwable th) {
            }
        }
    }

    /**
     * True only when Build.MANUFACTURER matches a fixed name ignoring case and a build-version
     * system property reads as empty. getSystemProperty also returns empty when the lookup itself
     * fails, so a failed lookup counts as empty here.
     */
    public static boolean isHonorDevice() {
        return android.os.Build.MANUFACTURER.equalsIgnoreCase("HONOR") && TextUtils.isEmpty(getSystemProperty("ro.build.version.emui"));
    }

    // Reads the struct selected by kind from the stream.
    @Override
    public final void onEnd(BinaryStream stream, ParamBinder binder) throws ListStateHolder {
        // Each branch casts binder to the record type for this kind, so a record of another type
        // throws ClassCastException before any byte is read.
        switch (kind) {
            case 0:
                UploadRecord struct = (UploadRecord) binder;
                // Fields may arrive in any order and are matched by id inside the loop. A header
                // of type 0 ends it.
                stream.getLimits();
                while (true) {
                    FieldInfo schemeField = stream.readValue();
                    if (schemeField.type == 0) {
                        break;
                    }
                    switch (schemeField.id) {
                        case 1:
                            // A known id with an unexpected type code is skipped instead of read,
                            // so the stream stays aligned. Ids 1, 2, 3, 8 and 9 expect strings
                            // (11), ids 4, 5, 6 and 10 expect i32 (8), and id 7 expects type 11
                            // read as a buffer.
                            if (schemeField.type != 11) {
                                skipField(stream, schemeField.type);
                                break;
                            } else {
                                struct.firstText = stream.readString();
                                break;
                            }
                        case 2:
                            if (schemeField.type != 11) {
                                skipField(stream, schemeField.type);
                                break;
                            } else {
                                struct.secondText = stream.readString();
                                break;
                            }
                        case 3:
                            if (schemeField.type != 11) {
                                skipField(stream, schemeField.type);
                                break;
                            } else {
                                struct.thirdText = stream.readString();
                                break;
                            }
                        case 4:
                            if (schemeField.type != 8) {
                                skipField(stream, schemeField.type);
                                break;
                            } else {
                                struct.serialNum = stream.readInt();
                                // Numbers have no null to mark presence, so each successful read
                                // sets a bit in issetBits: serial_num sets bit 0, ts_secs bit 1,
                                // length bit 2 and id 10 bit 3.
                                struct.issetBits = AdLoader.setBit(struct.issetBits, 0);
                                break;
                            }
                        case 5:
                            if (schemeField.type != 8) {
                                skipField(stream, schemeField.type);
                                break;
                            } else {
                                struct.tsSecs = stream.readInt();
                                struct.issetBits = AdLoader.setBit(struct.issetBits, 1);
                                break;
                            }
                        case 6:
                            if (schemeField.type != 8) {
                                skipField(stream, schemeField.type);
                                break;
                            } else {
                                struct.length = stream.readInt();
                                struct.issetBits = AdLoader.setBit(struct.issetBits, 2);
                                break;
                            }
                        case 7:
                            if (schemeField.type != 11) {
                                skipField(stream, schemeField.type);
                                break;
                            } else {
                                // Id 7 is read with getBuffer rather than readString and stored in
                                // payload, which onBegin writes back with writeBuffer.
                                struct.payload = stream.getBuffer();
                                break;
                            }
                        case 8:
                            if (schemeField.type != 11) {
                                skipField(stream, schemeField.type);
                                break;
                            } else {
                                struct.eighthText = stream.readString();
                                break;
                            }
                        case 9:
                            if (schemeField.type != 11) {
                                skipField(stream, schemeField.type);
                                break;
                            } else {
                                struct.ninthText = stream.readString();
                                break;
                            }
                        case 10:
                            if (schemeField.type != 8) {
                                skipField(stream, schemeField.type);
                                break;
                            } else {
                                struct.tenthValue = stream.readInt();
                                struct.issetBits = AdLoader.setBit(struct.issetBits, 3);
                                break;
                            }
                        // Unknown ids are skipped whole, so a record carrying extra ids still
                        // reads.
                        default:
                            skipField(stream, schemeField.type);
                            break;
                    }
                }
                // Required fields are checked only after the struct is closed, in the order
                // serial_num, ts_secs, length, and the first missing one is reported. A record
                // lacking bits 0 and 2 therefore reports serial_num. Id 10 and all text and
                // payload fields are optional.
                stream.rewind();
                if (AdLoader.isBitSet(struct.issetBits, 0)) {
                    if (AdLoader.isBitSet(struct.issetBits, 1)) {
                        if (AdLoader.isBitSet(struct.issetBits, 2)) {
                            struct.validate();
                            return;
                        }
                        throw new BinaryStreamException("Required field 'length' was not found in serialized data! Struct: " + toString());
                    }
                    throw new BinaryStreamException("Required field 'ts_secs' was not found in serialized data! Struct: " + toString());
                }
                throw new BinaryStreamException("Required field 'serial_num' was not found in serialized data! Struct: " + toString());
            case 1:
                // A Response needs only resp_code (bit 0). Message and config are optional.
                Messages.Response struct2 = (Messages.Response) binder;
                stream.getLimits();
                while (true) {
                    FieldInfo schemeField2 = stream.readValue();
                    if (schemeField2.type == 0) {
                        stream.rewind();
                        // The end-of-struct check sits inside the loop here, so the method returns
                        // straight from it. A present config is validated and an absent one is
                        // accepted.
                        if (AdLoader.isBitSet(struct2.issetBits, 0)) {
                            if (!(struct2.config == null)) {
                                struct2.config.validate();
                                return;
                            }
                            return;
                        }
                        throw new BinaryStreamException("Required field 'resp_code' was not found in serialized data! Struct: " + toString());
                    }
                    switch (schemeField2.id) {
                        case 1:
                            if (schemeField2.type != 8) {
                                skipField(stream, schemeField2.type);
                                break;
                            } else {
                                struct2.respCode = stream.readInt();
                                struct2.issetBits = AdLoader.setBit(struct2.issetBits, 0);
                                break;
                            }
                        case 2:
                            if (schemeField2.type != 11) {
                                skipField(stream, schemeField2.type);
                                break;
                            } else {
                                struct2.message = stream.readString();
                                break;
                            }
                        case 3:
                            if (schemeField2.type != 12) {
                                skipField(stream, schemeField2.type);
                                break;
                            } else {
                                // A fresh Config is built for each occurrence of id 3 and fills
                                // itself through read(stream), so a repeated field keeps only the
                                // last one.
                                struct2.config = new Messages.Config();
                                struct2.config.read(stream);
                                break;
                            }
                        default:
                            skipField(stream, schemeField2.type);
                            break;
                    }
                }
            case 2:
                // An Event needs only ts (id 4, i64), which sets bit 0. The three strings are
                // optional, and validate() runs once ts is confirmed.
                Messages.Event struct3 = (Messages.Event) binder;
                stream.getLimits();
                while (true) {
                    FieldInfo schemeField3 = stream.readValue();
                    if (schemeField3.type == 0) {
                        stream.rewind();
                        if (AdLoader.isBitSet(struct3.issetBits, 0)) {
                            struct3.validate();
                            return;
                        }
                        throw new BinaryStreamException("Required field 'ts' was not found in serialized data! Struct: " + toString());
                    }
                    switch (schemeField3.id) {
                        case 1:
                            if (schemeField3.type != 11) {
                                skipField(stream, schemeField3.type);
                                break;
                            } else {
                                struct3.firstText = stream.readString();
                                break;
                            }
                        case 2:
                            if (schemeField3.type != 11) {
                                skipField(stream, schemeField3.type);
                                break;
                            } else {
                                struct3.secondText = stream.readString();
                                break;
                            }
                        case 3:
                            if (schemeField3.type != 11) {
                                skipField(stream, schemeField3.type);
                                break;
                            } else {
                                struct3.thirdText = stream.readString();
                                break;
                            }
                        case 4:
                            if (schemeField3.type != 10) {
                                skipField(stream, schemeField3.type);
                                break;
                            } else {
                                struct3.ts = stream.readLong();
                                struct3.issetBits = AdLoader.setBit(struct3.issetBits, 0);
                                break;
                            }
                        default:
                            skipField(stream, schemeField3.type);
                            break;
                    }
                }
            case 3:
                // A Session needs ts (bit 0), version (bit 1) and a non-null identity, checked in
                // that order after the struct is closed. No validate() call follows.
                Messages.Session struct4 = (Messages.Session) binder;
                stream.getLimits();
                while (true) {
                    FieldInfo schemeField4 = stream.readValue();
                    if (schemeField4.type == 0) {
                        stream.rewind();
                        if (!AdLoader.isBitSet(struct4.issetBits, 0)) {
                            throw new BinaryStreamException("Required field 'ts' was not found in serialized data! Struct: " + toString());
                        } else if (!AdLoader.isBitSet(struct4.issetBits, 1)) {
                            throw new BinaryStreamException("Required field 'version' was not found in serialized data! Struct: " + toString());
                        } else if (struct4.identity == null) {
                            throw new BinaryStreamException("Required field 'identity' was not present! Struct: " + struct4.toString());
                        } else {
                            return;
                        }
                    } else {
                        switch (schemeField4.id) {
                            case 1:
                                if (schemeField4.type != 11) {
                                    skipField(stream, schemeField4.type);
                                    break;
                                } else {
                                    struct4.identity = stream.readString();
                                    break;
                                }
                            case 2:
                                if (schemeField4.type != 10) {
                                    skipField(stream, schemeField4.type);
                                    break;
                                } else {
                                    struct4.ts = stream.readLong();
                                    struct4.issetBits = AdLoader.setBit(struct4.issetBits, 0);
                                    break;
                                }
                            case 3:
                                if (schemeField4.type != 8) {
                                    skipField(stream, schemeField4.type);
                                    break;
                                } else {
                                    struct4.version = stream.readInt();
                                    struct4.issetBits = AdLoader.setBit(struct4.issetBits, 1);
                                    break;
                                }
                            default:
                                skipField(stream, schemeField4.type);
                                break;
                        }
                    }
                }
            case 4:
                // A batch carries a map of string to Session at id 1, a list of Event at id 2 and
                // a string at id 3. Only the map is required.
                Messages.SnapshotBatch struct5 = (Messages.SnapshotBatch) binder;
                stream.getLimits();
                while (true) {
                    FieldInfo schemeField5 = stream.readValue();
                    if (schemeField5.type == 0) {
                        break;
                    }
                    int i;
                    switch (schemeField5.id) {
                        case 1:
                            if (schemeField5.type != 13) {
                                skipField(stream, schemeField5.type);
                                break;
                            } else {
                                MapInfo mapMetadata = stream.readObject();
                                // The map is sized at twice the announced count, so 5 entries give
                                // an initial capacity of 10. A new map replaces any earlier one if
                                // id 1 repeats.
                                struct5.snapshots = new HashMap(mapMetadata.size * 2);
                                for (i = 0; i < mapMetadata.size; i++) {
                                    String str = stream.readString();
                                    // Each entry is a string key followed by a Session read with a
                                    // scheme created from the SchemeFactory stored under
                                    // StructScheme.class in Session.SCHEMES. A duplicate key keeps
                                    // the last value read.
                                    Messages.Session struct6 = new Messages.Session();
                                    ((SchemeFactory) Messages.Session.SCHEMES.get(StructScheme.class)).createScheme().onEnd(stream, struct6);
                                    struct5.snapshots.put(str, struct6);
                                }
                                break;
                            }
                        case 2:
                            if (schemeField5.type != 15) {
                                skipField(stream, schemeField5.type);
                                break;
                            } else {
                                // The events list uses the announced size as its capacity and is
                                // filled in stream order. Each Event is read through a scheme from
                                // Event.SCHEMES.
                                ByteIntHolder listMetadata = stream.readTag();
                                struct5.events = new ArrayList(listMetadata.size);
                                for (i = 0; i < listMetadata.size; i++) {
                                    Messages.Event struct7 = new Messages.Event();
                                    ((SchemeFactory) Messages.Event.SCHEMES.get(StructScheme.class)).createScheme().onEnd(stream, struct7);
                                    struct5.events.add(struct7);
                                }
                                break;
                            }
                        case 3:
                            if (schemeField5.type != 11) {
                                skipField(stream, schemeField5.type);
                                break;
                            } else {
                                struct5.thirdText = stream.readString();
                                break;
                            }
                        default:
                            skipField(stream, schemeField5.type);
                            break;
                    }
                }
                stream.rewind();
                // Only snapshots is checked. A missing events list or missing text simply stays
                // null.
                if (struct5.snapshots == null) {
                    throw new BinaryStreamException("Required field 'snapshots' was not present! Struct: " + struct5.toString());
                }
                return;
            case 5:
                // A Config carries a map of string to Snapshot at id 1, a required i32 version at
                // id 2 (bit 0) and an optional string at id 3.
                Messages.Config struct8 = (Messages.Config) binder;
                stream.getLimits();
                while (true) {
                    FieldInfo schemeField6 = stream.readValue();
                    if (schemeField6.type == 0) {
                        stream.rewind();
                        if (AdLoader.isBitSet(struct8.issetBits, 0)) {
                            struct8.validate();
                            return;
                        }
                        throw new BinaryStreamException("Required field 'version' was not found in serialized data! Struct: " + toString());
                    }
                    switch (schemeField6.id) {
                        case 1:
                            if (schemeField6.type != 13) {
                                skipField(stream, schemeField6.type);
                                break;
                            } else {
                                MapInfo mapMetadata2 = stream.readObject();
                                struct8.snapshots = new HashMap(mapMetadata2.size * 2);
                                for (int i = 0; i < mapMetadata2.size; i++) {
                                    String str2 = stream.readString();
                                    Messages.Snapshot struct9 = new Messages.Snapshot();
                                    // Each Snapshot starts with issetBits cleared, so its value
                                    // bit reflects only what this entry carried.
                                    struct9.issetBits = 0;
                                    Messages.Field field = Messages.Field.VALUE;
                                    ((SchemeFactory) Messages.Snapshot.SCHEMES.get(StructScheme.class)).createScheme().onEnd(stream, struct9);
                                    // A later duplicate key replaces the earlier Snapshot.
                                    struct8.snapshots.put(str2, struct9);
                                }
                                break;
                            }
                        case 2:
                            if (schemeField6.type != 8) {
                                skipField(stream, schemeField6.type);
                                break;
                            } else {
                                struct8.version = stream.readInt();
                                struct8.issetBits = AdLoader.setBit(struct8.issetBits, 0);
                                break;
                            }
                        case 3:
                            if (schemeField6.type != 11) {
                                skipField(stream, schemeField6.type);
                                break;
                            } else {
                                struct8.thirdText = stream.readString();
                                break;
                            }
                        default:
                            skipField(stream, schemeField6.type);
                            break;
                    }
                }
            default:
                // Every kind outside 0 to 5 lands here. A Snapshot has no required fields, so
                // closing the struct on type 0 is enough, and value (id 2, i64) records its
                // presence in bit 0.
                Messages.Snapshot struct10 = (Messages.Snapshot) binder;
                stream.getLimits();
                while (true) {
                    FieldInfo schemeField7 = stream.readValue();
                    if (schemeField7.type != 0) {
                        switch (schemeField7.id) {
                            case 1:
                                if (schemeField7.type != 11) {
                                    skipField(stream, schemeField7.type);
                                    break;
                                } else {
                                    struct10.firstText = stream.readString();
                                    break;
                                }
                            case 2:
                                if (schemeField7.type != 10) {
                                    skipField(stream, schemeField7.type);
                                    break;
                                } else {
                                    struct10.value = stream.readLong();
                                    struct10.issetBits = AdLoader.setBit(struct10.issetBits, 0);
                                    break;
                                }
                            case 3:
                                if (schemeField7.type != 11) {
                                    skipField(stream, schemeField7.type);
                                    break;
                                } else {
                                    struct10.thirdText = stream.readString();
                                    break;
                                }
                            default:
                                skipField(stream, schemeField7.type);
                                break;
                        }
                    } else {
                        stream.rewind();
                        return;
                    }
                }
        }
    }

    // Writes the struct selected by kind to the stream.
    @Override
    public final void onBegin(BinaryStream stream, ParamBinder binder) throws ListStateHolder {
        // Every branch calls clear() before its first field and finish() then reset() after its
        // last. Fields are written in ascending id order, which the id-matching reader in onEnd
        // does not depend on.
        switch (kind) {
            case 0:
                UploadRecord struct = (UploadRecord) binder;
                // validate() runs before clear(), so whatever it checks is checked before any byte
                // is written.
                struct.validate();
                FieldInfo recordDescriptor = UploadRecord.FIRST_TEXT_FIELD;
                stream.clear();
                if (struct.firstText != null) {
                    stream.writeValue(UploadRecord.FIRST_TEXT_FIELD);
                    stream.writeString(struct.firstText);
                }
                if (struct.secondText != null) {
                    stream.writeValue(UploadRecord.SECOND_TEXT_FIELD);
                    stream.writeString(struct.secondText);
                }
                if (struct.thirdText != null) {
                    stream.writeValue(UploadRecord.THIRD_TEXT_FIELD);
                    stream.writeString(struct.thirdText);
                }
                // serial_num, ts_secs and length are written whatever their bits say. A record
                // built in code therefore always emits all three, and the reader finds every
                // required number.
                stream.writeValue(UploadRecord.SERIAL_NUM_FIELD);
                stream.writeInt(struct.serialNum);
                stream.writeValue(UploadRecord.TS_SECS_FIELD);
                stream.writeInt(struct.tsSecs);
                stream.writeValue(UploadRecord.LENGTH_FIELD);
                stream.writeInt(struct.length);
                // Null text and payload fields are simply omitted. The reader accepts that because
                // they are optional.
                if (struct.payload != null) {
                    stream.writeValue(UploadRecord.PAYLOAD_FIELD);
                    stream.writeBuffer(struct.payload);
                }
                if (struct.eighthText != null) {
                    stream.writeValue(UploadRecord.EIGHTH_TEXT_FIELD);
                    stream.writeString(struct.eighthText);
                }
                if (struct.ninthText != null) {
                    stream.writeValue(UploadRecord.NINTH_TEXT_FIELD);
                    stream.writeString(struct.ninthText);
                }
                // Id 10 is the one optional number and is written only when bit 3 is set, so a
                // record read without it writes back without it.
                if (AdLoader.isBitSet(struct.issetBits, 3)) {
                    stream.writeValue(UploadRecord.TENTH_VALUE_FIELD);
                    stream.writeInt(struct.tenthValue);
                }
                stream.finish();
                stream.reset();
                return;
            case 1:
                Messages.Response struct2 = (Messages.Response) binder;
                // A Response validates only its nested config, and only when one is present.
                // resp_code is always written.
                if (!(struct2.config == null)) {
                    struct2.config.validate();
                }
                FieldInfo responseDescriptor = Messages.Response.RESP_CODE_FIELD;
                stream.clear();
                stream.writeValue(Messages.Response.RESP_CODE_FIELD);
                stream.writeInt(struct2.respCode);
                if (struct2.message != null) {
                    stream.writeValue(Messages.Response.MESSAGE_FIELD);
                    stream.writeString(struct2.message);
                }
                if (struct2.config != null) {
                    stream.writeValue(Messages.Response.CONFIG_FIELD);
                    // The nested config writes itself through write(stream), matching the
                    // read(stream) call onEnd uses for the same field.
                    struct2.config.write(stream);
                }
                stream.finish();
                stream.reset();
                return;
            case 2:
                Messages.Event struct3 = (Messages.Event) binder;
                // ts is always written as an i64 after the optional strings, so the reader's bit 0
                // check is met.
                struct3.validate();
                FieldInfo eventDescriptor = Messages.Event.FIRST_TEXT_FIELD;
                stream.clear();
                if (struct3.firstText != null) {
                    stream.writeValue(Messages.Event.FIRST_TEXT_FIELD);
                    stream.writeString(struct3.firstText);
                }
                if (struct3.secondText != null) {
                    stream.writeValue(Messages.Event.SECOND_TEXT_FIELD);
                    stream.writeString(struct3.secondText);
                }
                if (struct3.thirdText != null) {
                    stream.writeValue(Messages.Event.THIRD_TEXT_FIELD);
                    stream.writeString(struct3.thirdText);
                }
                stream.writeValue(Messages.Event.TS_FIELD);
                stream.writeLong(struct3.ts);
                stream.finish();
                stream.reset();
                return;
            case 3:
                Messages.Session struct4 = (Messages.Session) binder;
                // A null identity is rejected before clear(), so nothing is written for such a
                // Session.
                if (struct4.identity == null) {
                    throw new BinaryStreamException("Required field 'identity' was not present! Struct: " + struct4.toString());
                }
                FieldInfo sessionDescriptor = Messages.Session.IDENTITY_FIELD;
                stream.clear();
                if (struct4.identity != null) {
                    stream.writeValue(Messages.Session.IDENTITY_FIELD);
                    stream.writeString(struct4.identity);
                }
                stream.writeValue(Messages.Session.TS_FIELD);
                // ts and version are written whatever their bits say, so the reader always finds
                // both required numbers.
                stream.writeLong(struct4.ts);
                stream.writeValue(Messages.Session.VERSION_FIELD);
                stream.writeInt(struct4.version);
                stream.finish();
                stream.reset();
                return;
            case 4:
                Messages.SnapshotBatch struct5 = (Messages.SnapshotBatch) binder;
                if (struct5.snapshots == null) {
                    throw new BinaryStreamException("Required field 'snapshots' was not present! Struct: " + struct5.toString());
                }
                FieldInfo batchDescriptor = Messages.SnapshotBatch.SNAPSHOTS_FIELD;
                stream.clear();
                if (struct5.snapshots != null) {
                    stream.writeValue(Messages.SnapshotBatch.SNAPSHOTS_FIELD);
                    // The map header declares string keys (11), struct values (12) and the entry
                    // count. Entries follow as key, value pairs in the map's iteration order, and
                    // a key that is not a String throws ClassCastException.
                    stream.writeObject(new MapInfo((byte) 11, (byte) 12, struct5.snapshots.size()));
                    for (Map.Entry entry : (Set<Map.Entry>) struct5.snapshots.entrySet()) {
                        stream.writeString((String) entry.getKey());
                        ((SchemeFactory) Messages.Session.SCHEMES.get(StructScheme.class)).createScheme().onBegin(stream, (Messages.Session) entry.getValue());
                    }
                }
                if (struct5.events != null) {
                    stream.writeValue(Messages.SnapshotBatch.EVENTS_FIELD);
                    // The list header declares struct elements (12) and the count. Each Event is
                    // then written with a scheme from Event.SCHEMES, and a null events list leaves
                    // out id 2 entirely.
                    stream.writeTag(new ByteIntHolder((byte) 12, struct5.events.size()));
                    Iterator it = struct5.events.iterator();
                    while (it.hasNext()) {
                        Messages.Event event = (Messages.Event) it.next();
                        ((SchemeFactory) Messages.Event.SCHEMES.get(StructScheme.class)).createScheme().onBegin(stream, event);
                    }
                }
                if (struct5.thirdText != null) {
                    stream.writeValue(Messages.SnapshotBatch.THIRD_TEXT_FIELD);
                    stream.writeString(struct5.thirdText);
                }
                stream.finish();
                stream.reset();
                return;
            case 5:
                Messages.Config struct6 = (Messages.Config) binder;
                // version is always written between the map and the optional text, matching its id
                // 2 and the reader's bit 0 requirement.
                struct6.validate();
                FieldInfo configDescriptor = Messages.Config.SNAPSHOTS_FIELD;
                stream.clear();
                if (struct6.snapshots != null) {
                    stream.writeValue(Messages.Config.SNAPSHOTS_FIELD);
                    stream.writeObject(new MapInfo((byte) 11, (byte) 12, struct6.snapshots.size()));
                    for (Map.Entry entry2 : (Set<Map.Entry>) struct6.snapshots.entrySet()) {
                        stream.writeString((String) entry2.getKey());
                        ((SchemeFactory) Messages.Snapshot.SCHEMES.get(StructScheme.class)).createScheme().onBegin(stream, (Messages.Snapshot) entry2.getValue());
                    }
                }
                stream.writeValue(Messages.Config.VERSION_FIELD);
                stream.writeInt(struct6.version);
                if (struct6.thirdText != null) {
                    stream.writeValue(Messages.Config.THIRD_TEXT_FIELD);
                    stream.writeString(struct6.thirdText);
                }
                stream.finish();
                stream.reset();
                return;
            default:
                Messages.Snapshot struct7 = (Messages.Snapshot) binder;
                FieldInfo snapshotDescriptor = Messages.Snapshot.FIRST_TEXT_FIELD;
                stream.clear();
                // firstText is written only when it is non-null and isSetFirstText() agrees. value
                // is written only when bit 0 is set, so a Snapshot read without id 2 writes back
                // without it.
                if (struct7.firstText != null && struct7.isSetFirstText()) {
                    stream.writeValue(Messages.Snapshot.FIRST_TEXT_FIELD);
                    stream.writeString(struct7.firstText);
                }
                if (AdLoader.isBitSet(struct7.issetBits, 0)) {
                    stream.writeValue(Messages.Snapshot.VALUE_FIELD);
                    stream.writeLong(struct7.value);
                }
                if (struct7.thirdText != null) {
                    stream.writeValue(Messages.Snapshot.THIRD_TEXT_FIELD);
                    stream.writeString(struct7.thirdText);
                }
                stream.finish();
                stream.reset();
                return;
        }
    }
}
