/*
 * Decodes column values from a TdsReader stream, one static method per value type. Most readers
 * first take a length prefix, one byte for the "N" numeric and date types, two bytes for
 * variable-length character and binary types, and four for text and image, and set values such as
 * 0, 0xFFFF or -1 apart to mean null. The readers inside try blocks catch every failure, including
 * their own not-supported throws, and rethrow it as a TdsException with code 20 built by
 * ExceptionText.describe. The *At methods read at an absolute position and restore the reader's
 * position afterwards, while the length readers at the end return empty values rather than null
 * for a zero length.
 */
package SelsaTia;

import java.io.IOException;

class TdsValueReader
{
    /**
     * Saving before the seek and restoring in finally leaves the reader's sequential position
     * unchanged whether the read succeeds or throws. An nBytes of zero or less returns null
     * without touching the reader.
     */
    public static byte[] readBytesAt(TdsReader reader, int nPos, int nBytes) throws IOException
    {
        if(nBytes > 0)
        {
            reader.savePosition();
            try
            {
                reader.seek(nPos);
                return reader.readBytes(nBytes);
            } finally
            {
                reader.restorePosition();
            }
        }
        return null;
    }

    /**
     * The count is doubled before readUnicode, so nBytes counts two-byte units; e.g. nBytes 5 asks
     * readUnicode for 10.
     */
    public static String readStringAt(TdsReader reader, int nPos, int nBytes) throws IOException
    {
        if(nBytes > 0)
        {
            reader.savePosition();
            try
            {
                reader.seek(nPos);
                return reader.readUnicode(nBytes * 2);
            } finally
            {
                reader.restorePosition();
            }
        }
        return null;
    }

    /**
     * Reads nBytes*2 raw bytes at the given position and hands them to TdsTokens to turn into the
     * returned String; the position handling is the same as in readBytesAt.
     */
    public static String readHexAt(TdsReader reader, int nPos, int nBytes) throws IOException
    {
        if(nBytes > 0){
            reader.savePosition();
            try {
                reader.seek(nPos);
                return TdsTokens.decodeObfuscatedString(reader.readBytes(nBytes * 2));
            } finally {
                reader.restorePosition();
            }
        }
        return null;
    }
    
    /**
     * The code-1 exception thrown in the try is caught by the catch below, so callers receive a
     * code-20 exception built by ExceptionText; the other not-supported readers that throw inside
     * a try behave the same way.
     */
    public static Object readNullType(final TdsReader tdsReader) throws TdsException {
        try { throw new TdsException(1, MessageResource.notSupported("NULLTYPE")); }
        catch(Exception e) {
            throw new TdsException(20, ExceptionText.describe(e));
        }
    }

    public static Object readTinyInt(final TdsReader tdsReader) throws TdsException {
        // tinyint is unsigned: 200 stays 200.
        try        { return new Integer(tdsReader.readUInt8()); }
        catch(Exception e) {
            throw new TdsException(20, ExceptionText.describe(e));
        }
    }

    /**
     * Only the lowest bit counts: byte values 1 and 3 give true, 2 gives false.
     */
    public static Object readBit(final TdsReader tdsReader) throws TdsException {
        try        { return new Boolean((tdsReader.readUInt8() & 1) > 0); }
        catch(Exception e) {
            throw new TdsException(20, ExceptionText.describe(e));
        }
    }

    /**
     * The value is read as unsigned and then narrowed, so 65535 becomes -1 and 32768 becomes
     * -32768.
     */
    public static Object readSmallInt(final TdsReader tdsReader) throws TdsException {
        try        { return new Short( (short)tdsReader.readUInt16()); }
        catch(Exception e) {
            throw new TdsException(20, ExceptionText.describe(e));
        }
    }

    public static Object readInt(final TdsReader tdsReader) throws TdsException {
        try        { return new Integer(tdsReader.readInt32()); }
        catch(Exception e) {
            throw new TdsException(20, ExceptionText.describe(e));
        }
    }

    /**
     * A fixed four bytes with no length prefix, unlike the four-byte case of readDateTimeN.
     */
    public static Object readSmallDateTime(final TdsReader tdsReader) throws TdsException {
        try        { return TdsValueDecoder.decodeSmallDateTime(tdsReader.readBytes(4)); }
        catch(Exception e) {
            throw new TdsException(20, ExceptionText.describe(e));
        }
    }

    /**
     * Whatever readInt64 returns is boxed automatically for the Object result.
     */
    public static Object readLong(final TdsReader tdsReader) throws TdsException {
        try        { return tdsReader.readInt64(); }
        catch(Exception e) {
            throw new TdsException(20, ExceptionText.describe(e));
        }
    }

    public static Object readMoneyType(final TdsReader tdsReader) throws TdsException {
        try { throw new TdsException(20, MessageResource.notSupported("MONEYTYPE")); }
        catch(Exception e) {
            throw new TdsException(20, ExceptionText.describe(e));
        }
    }

    /**
     * A fixed eight bytes with no length prefix, decoded by the same decoder as readDateTimeN's
     * eight-byte case.
     */
    public static Object readDateTimeValue(final TdsReader tdsReader) throws TdsException {
        try        { return TdsValueDecoder.decodeDateTime(tdsReader.readBytes(8)); }
        catch(Exception e) {
            throw new TdsException(20, ExceptionText.describe(e));
        }
    }

    public static Object readDouble(final TdsReader tdsReader) throws TdsException {
        try        { return new Double(tdsReader.readFloat64()); }
        catch(Exception e) {
            throw new TdsException(20, ExceptionText.describe(e));
        }
    }

    public static Object readMoney4(final TdsReader tdsReader) throws TdsException {
        try { throw new TdsException(20, MessageResource.notSupported("MONEY4")); }
        catch(Exception e) {
            throw new TdsException(20, ExceptionText.describe(e));
        }
    }

    public static Object readFloat(final TdsReader tdsReader) throws TdsException {
        try        { return tdsReader.readFloat32(); }
        catch(Exception e) {
            throw new TdsException(20, ExceptionText.describe(e));
        }
    }

    /**
     * A prefix of 0 means null and only 16 is accepted; any other length, e.g. 8, throws, and the
     * throw is rewrapped by the catch.
     */
    public static Object readGuid(final TdsReader tdsReader) throws TdsException {
        try {
            final int nVarLen = tdsReader.readUInt8();
            if(nVarLen == 0) return null;
            if(nVarLen == 16) return TdsValueDecoder.decodeGuid(tdsReader.readBytes(nVarLen));
            throw new TdsException(20, MessageResource.invalidLength(nVarLen, "GUIDTYPE"));
        } catch(Exception e) {
            throw new TdsException(20, ExceptionText.describe(e));
        }
    }

    /**
     * The result's class depends on the width: Integer for widths 1 and 4, Short for 2, and
     * readInt64's boxed result for 8. A prefix of 0 gives null, and any other width, e.g. 3, is
     * reported as not supported and rewrapped with code 20.
     */
    public static Object readIntN(final TdsReader tdsReader) throws TdsException
    {
        try {
            final int nVarLen = tdsReader.readUInt8();
            if(nVarLen == 0) return null;
            // As in readTinyInt, width 1 is unsigned; width 2 is signed, as in readSmallInt.
            if(nVarLen == 1) return tdsReader.readUInt8();
            if(nVarLen == 2) return (short)tdsReader.readUInt16();
            if(nVarLen == 4) return new Integer(tdsReader.readInt32());
            if(nVarLen == 8) return tdsReader.readInt64();
            throw new TdsException(1, MessageResource.notSupported("INT(" + nVarLen + ")"));
        } catch(Exception e) {
            throw new TdsException(20, ExceptionText.describe(e));
        }
    }

    public static Object readDecimal(final TdsReader tdsReader) throws TdsException {
        try { throw new TdsException(20, MessageResource.notSupported("DECIMALTYPE and NUMERICTYPE"));}
        catch(Exception e) {
            throw new TdsException(20, ExceptionText.describe(e));
        }
    }

    public static Object readBitN(final TdsReader tdsReader) throws TdsException {
        try {
            final int nVarLen = tdsReader.readUInt8();
            if(nVarLen == 0) return null;
            if(nVarLen == 1) return new Boolean((tdsReader.readUInt8() & 1) > 0);
            throw new TdsException(1, MessageResource.notSupported("BIT(" + nVarLen + ")"));
        } catch(Exception e) {
            throw new TdsException(20, ExceptionText.describe(e));
        }
    }

    /**
     * The prefix selects the layout: 5 is a sign byte followed by a four-byte value, 9 a sign byte
     * followed by an eight-byte value, 0 is null, and any other prefix is refused. Precision only
     * appears in the error message.
     */
    public static Object readDecimalN(final TdsReader tdsReader, final short snPrecision, final short snScale) throws TdsException {
        try {
            final int nVarLen = tdsReader.readUInt8();

            if(nVarLen == 0) return null;

            int flag;
            long value;

            if(nVarLen == 5) 
            {
                flag  = tdsReader.readUInt8();
                value = tdsReader.readInt32();
            } 
            else if(nVarLen == 9) 
            {
                flag  = tdsReader.readUInt8();
                value = tdsReader.readInt64();
            } 
            else 
            {
                throw new TdsException(1,
                                    MessageResource.notSupported("DECIMALN(" + snPrecision + ", " + snScale + ")" + "VARLEN: " + nVarLen));
            }

            // The scale moves the decimal point as a double: value 12345 with scale 2 gives
            // 123.45.
            double number = value / Math.pow(10, snScale);
            
            // A sign byte of 0 negates, so the example above gives -123.45; every other sign value
            // keeps the number positive.
            if(flag == 0) number = -number;
            return new Double(number);
            
        } catch(Exception e) {
            throw new TdsException(20, ExceptionText.describe(e));
        }
    }

    /**
     * Width 4 returns readFloat32's result boxed as it comes, width 8 a Double, and width 0 null.
     */
    public static Object readFloatN(final TdsReader tdsReader) throws TdsException {
        try {
            final int nVarLen = tdsReader.readUInt8();
            if(nVarLen == 0) return null;
            if(nVarLen == 4) return tdsReader.readFloat32();
            if(nVarLen == 8) return new Double(tdsReader.readFloat64());
            throw new TdsException(1, MessageResource.notSupported("FLTN() VARLEN: " + nVarLen));
        } catch(Exception e) {
            throw new TdsException(20, ExceptionText.describe(e));
        }
    }

    /**
     * This reader throws directly, with no try and catch, so its caller gets the not-supported
     * exception itself rather than one built by ExceptionText.
     */
    public static Object readMoneyN(final TdsReader tdsReader) throws TdsException {
       throw new TdsException(20, MessageResource.notSupported("MONEYN"));
    }

    /**
     * Width 4 is decoded as a small datetime and width 8 as a full datetime, by the same decoders
     * the fixed-width readers use; width 0 is null.
     */
    public static Object readDateTimeN(final TdsReader tdsReader) throws TdsException {
        try {
            final int nVarLen = tdsReader.readUInt8();
            if(nVarLen == 0) return null;
            if(nVarLen == 4) return TdsValueDecoder.decodeSmallDateTime(tdsReader.readBytes(4));
            if(nVarLen == 8) return TdsValueDecoder.decodeDateTime(tdsReader.readBytes(8));
            throw new TdsException(1, MessageResource.notSupported("DATETIMN(" + nVarLen + ")"));
        } catch(Exception e) {
            throw new TdsException(20, ExceptionText.describe(e));
        }
    }

    /**
     * Only a three-byte payload is accepted; 0 means null.
     */
    public static Object readDateN(final TdsReader tdsReader) throws TdsException {
        try{
            final int nVarLen = tdsReader.readUInt8();
            if(nVarLen == 0) return null;
            if(nVarLen == 3) return TdsValueDecoder.decodeDate(tdsReader.readBytes(3));
            throw new TdsException(1, MessageResource.notSupported("DATENTYPE() VARLEN: " + nVarLen));
        } catch(Exception e) {
            throw new TdsException(20, ExceptionText.describe(e));
        }
    }

    /**
     * Payloads of 3, 4 or 5 bytes all go to decodeTime together with the scale, and the decoder
     * gets an array whose length matches the prefix.
     */
    public static Object readTimeN(final TdsReader tdsReader, final short snScale) throws TdsException
    {
        try {
            final int nVarLen = tdsReader.readUInt8();
            if(nVarLen == 0) return null;
            if(nVarLen == 3) return TdsValueDecoder.decodeTime(tdsReader.readBytes(3), snScale);
            if(nVarLen == 4) return TdsValueDecoder.decodeTime(tdsReader.readBytes(4), snScale);
            if(nVarLen == 5) return TdsValueDecoder.decodeTime(tdsReader.readBytes(5), snScale);
            throw new TdsException(1, MessageResource.notSupported("TIMENTYPE(" + snScale + ") VARLEN: " + nVarLen));
        } catch(Exception e) {
            throw new TdsException(20, ExceptionText.describe(e));
        }
    }

    /**
     * Payloads of 6, 7 or 8 bytes go to decodeDateTime2 with the scale; 0 means null and any other
     * width is refused.
     */
    public static Object readDateTime2N(final TdsReader tdsReader, final short snScale) throws TdsException {
        try {
            final int nVarLen = tdsReader.readUInt8();
            if(nVarLen == 0) return null;
            if(nVarLen == 6) return TdsValueDecoder.decodeDateTime2(tdsReader.readBytes(6), snScale);
            if(nVarLen == 7) return TdsValueDecoder.decodeDateTime2(tdsReader.readBytes(7), snScale);
            if(nVarLen == 8) return TdsValueDecoder.decodeDateTime2(tdsReader.readBytes(8), snScale);
            throw new TdsException(1, MessageResource.notSupported("TIMENTYPE(" + snScale + ") VARLEN: " + nVarLen));
        } catch(Exception e) {
            throw new TdsException(20, ExceptionText.describe(e));
        }
    }

    public static Object readDateTimeOffsetN(final TdsReader tdsReader) throws TdsException {
        try { throw new TdsException(1, MessageResource.notSupported("DATETIMEOFFSETN"));}
        catch(Exception e) {
            throw new TdsException(20, ExceptionText.describe(e));
        }
    }

    public static Object readChar(final TdsReader tdsReader) throws TdsException {
        try {
            throw new TdsException(1, MessageResource.notSupported("CHAR"));
        } catch(Exception e) {
            throw new TdsException(20, ExceptionText.describe(e));
        }
    }


    public static Object readVarChar(final TdsReader tdsReader) throws TdsException {
        try {
            throw new TdsException(1, MessageResource.notSupported("VARCHAR"));
        } catch(Exception e) {
            throw new TdsException(20, ExceptionText.describe(e));
        }
    }

    public static Object readBinary(final TdsReader tdsReader) throws TdsException {
        try {
            throw new TdsException(1, MessageResource.notSupported("BINARY"));
        } catch(Exception e) {
            throw new TdsException(20, ExceptionText.describe(e));
        }

    }

    public static Object readVarBinary(final TdsReader tdsReader) throws TdsException {
        try {
            throw new TdsException(1, MessageResource.notSupported("VARBINARY"));
        } catch(Exception e) {
            throw new TdsException(20, ExceptionText.describe(e));
        }
    }

    /**
     * Two layouts are chosen by the arguments. Chunked reading is used only when maxLen is at
     * least 33556850 and textSize is exactly 0xFFFF; otherwise the value is a two-byte length
     * followed by that many bytes.
     */
    public static Object readLargeValue(final TdsReader tdsReader,
                                         final long maxLen,
                                         final int  textSize) throws TdsException {
        try {
            if (maxLen >= 33556850L && textSize == 0xFFFF) {
                // partially length-prefixed value: eight 0xFF bytes mark null,
                // otherwise chunks of a 4 byte length and data follow, up to a zero length
    
                final byte[] objectCheck = tdsReader.readBytes(8);
                // Only all eight bytes equal to 0xFF mean null; any other pattern counts as the
                // start of a non-null value.
                if (objectCheck[0]== (byte)0xFF &&
                    objectCheck[1]== (byte)0xFF &&
                    objectCheck[2]== (byte)0xFF &&
                    objectCheck[3]== (byte)0xFF &&
                    objectCheck[4]== (byte)0xFF &&
                    objectCheck[5]== (byte)0xFF &&
                    objectCheck[6]== (byte)0xFF &&
                    objectCheck[7]== (byte)0xFF ) {
    
                    return null;
                } else {
                    
                    // The eight check bytes stay consumed. A non-null value then carries its
                    // chunks, each with its own four-byte length.
                    final java.io.ByteArrayOutputStream chunks = new java.io.ByteArrayOutputStream();
                    int nLength;
                    // Chunks are read until a zero length arrives, and each length must lie
                    // between 0 and maxLen; e.g. lengths 3, 2 and 0 give one 5-byte array.
                    while ((nLength = tdsReader.readInt32()) != 0) {
                        if (nLength < 0 || nLength > maxLen) {
                            throw new TdsException(20, MessageResource.invalidLength(nLength, "VARMAX"));
                        }
                        chunks.write(tdsReader.readBytes(nLength));
                    }
                    return chunks.toByteArray();
                
                }
                
            }else{
                // length limited type.
                final int nLength = tdsReader.readUInt16();
                // In the length-limited layout 0xFFFF means null, so the largest readable value is
                // 65534 bytes, e.g. prefix 10 reads 10 bytes.
                if(nLength == 0xFFFF) return null;
                return tdsReader.readBytes(nLength);
            }
        } catch(Exception e) {
            throw new TdsException(20, ExceptionText.describe(e));
        }
    }

    /**
     * A two-byte length with 0xFFFF as null; the bytes that follow are decoded in full by the
     * given SortOrder, and a zero length decodes an empty array.
     */
    public static Object readVarCharWith(final TdsReader tdsReader, final SortOrder so) throws TdsException {
        try {
            final int nLength = tdsReader.readUInt16();
            if(nLength == 0xFFFF) return null;
            byte[] bBytes = tdsReader.readBytes(nLength);
            return so.decode(bBytes, 0, bBytes.length);
        } catch(Exception e) {
            throw new TdsException(20, ExceptionText.describe(e));
        }
    }

    /**
     * The same prefix rules as readVarCharWith, but the bytes are returned undecoded.
     */
    public static Object readVarBytes(final TdsReader tdsReader) throws TdsException {
        try {
            final int nLength = tdsReader.readUInt16();
            if(nLength == 0xFFFF) return null;
            return tdsReader.readBytes(nLength);
        } catch(Exception e) {
            throw new TdsException(20, ExceptionText.describe(e));
        }
    }

    /**
     * The body matches readVarCharWith exactly; the SortOrder passed in alone decides how the
     * bytes become text.
     */
    public static Object readNVarCharWith(final TdsReader tdsReader, final SortOrder so) throws TdsException {
        try {
            final int nLength = tdsReader.readUInt16();
            if(nLength == 0xFFFF) return null;
            byte[] bBytes = tdsReader.readBytes(nLength);
            return so.decode(bBytes, 0, bBytes.length);
        } catch(Exception e) {
            throw new TdsException(20, ExceptionText.describe(e));
        }
    }

    /**
     * The prefix is passed to readUnicode unchanged, whereas readUnicodeLen and readUnicodeLongLen
     * double their counts first.
     */
    public static Object readNVarChar(final TdsReader tdsReader) throws TdsException {
        try {
            final int nLength = tdsReader.readUInt16();
            if(nLength == 0xFFFF) return null;
            return tdsReader.readUnicode(nLength);
        } catch(Exception e) {
            throw new TdsException(20, ExceptionText.describe(e));
        }
    }

    /**
     * The same steps as readNVarChar: a two-byte length, 0xFFFF as null, then readUnicode with the
     * length unchanged.
     */
    public static Object readNChar(final TdsReader tdsReader) throws TdsException {
        try {
            final int nLength = tdsReader.readUInt16();
            if(nLength == 0xFFFF) return null;
            return tdsReader.readUnicode(nLength);
        } catch(Exception e) {
            throw new TdsException(20, ExceptionText.describe(e));
        }
    }

    public static Object readXml(final TdsReader tdsReader) throws TdsException {
        try {
            throw new TdsException(1, MessageResource.notSupported("XMLTYPE"));
        } catch(Exception e) {
            throw new TdsException(20, ExceptionText.describe(e));
        }
    }
    public static Object readUdt(final TdsReader tdsReader) throws TdsException {
        try {
            throw new TdsException(1, MessageResource.notSupported("UDTTYPE") );
        } catch(Exception e) {
            throw new TdsException(20, ExceptionText.describe(e));
        }
    }

    /**
     * The four-byte length is signed; after the null check the bytes are decoded by the given
     * SortOrder.
     */
    public static Object readImageWith(final TdsReader tdsReader, final SortOrder so) throws TdsException {
        try {
            final int nLength = tdsReader.readInt32();
            // Only -1 means null. Every other negative length is rejected on the next line.
            if(nLength == 0xFFFFFFFF) return null;
            // For example a length of -2 is reported as an invalid length and then rewrapped with
            // code 20 by the catch.
            if(nLength < 0) throw new TdsException(20, MessageResource.invalidLength(nLength, "IMAGETYPE"));
            final byte[] bBytes = tdsReader.readBytes(nLength);
            return so.decode(bBytes, 0, bBytes.length);
        } catch(Exception e) {
            throw new TdsException(20, ExceptionText.describe(e));
        }
    }

    public static Object readImage(final TdsReader tdsReader) throws TdsException{
        try {
            throw new TdsException(1, MessageResource.notSupported("IMAGETYPE"));
        } catch(Exception e) {
            throw new TdsException(20, ExceptionText.describe(e));
        }
    }

    /**
     * The same four-byte length rules as readImageWith, but the content is read by readUnicode
     * with the length unchanged.
     */
    public static Object readTextValue(final TdsReader tdsReader) throws TdsException {
        try {
            final int nLength = tdsReader.readInt32();
            if(nLength == 0xFFFFFFFF) return null;
            if(nLength < 0) throw new TdsException(20, MessageResource.invalidLength(nLength, "TEXTTYPE"));
            return tdsReader.readUnicode(nLength);
        } catch(Exception e) {
            throw new TdsException(20, ExceptionText.describe(e));
        }
    }
    public static Object readSsVariant(final TdsReader tdsReader) throws TdsException {
        try { throw new TdsException(1, MessageResource.notSupported("SSVARIANTTYPE")); }
        catch(Exception e) {
            throw new TdsException(20, ExceptionText.describe(e));
          }
    }

    /**
     * A one-byte count that is doubled before readUnicode, e.g. 4 asks for 8; a zero count gives
     * "" rather than null.
     */
    public static String readUnicodeLen(final TdsReader tdsReader) throws IOException {
        String group;
        final int nLength = tdsReader.readUInt8();
        if(nLength > 0){
            group = tdsReader.readUnicode(nLength * 2);
        } else {
            group = "";
        }
        return group;
    }

    /**
     * A zero length gives an empty array, unlike readBytesAt, which returns null for zero.
     */
    public static byte[] readByteLen(final TdsReader tdsReader) throws IOException {
        final int nLength = tdsReader.readUInt8();
        byte[] b = null;
        if(nLength > 0){
            b = tdsReader.readBytes(nLength);
        } else {
            b = new byte[0];
        }
        return b;
    }
    
    /**
     * Like readUnicodeLen but with a two-byte count, which is also doubled; zero gives "".
     */
    public static String readUnicodeLongLen(final TdsReader tdsReader) throws IOException {
        String group;
        final int nLength = tdsReader.readUInt16();
        if(nLength > 0){
            group = tdsReader.readUnicode(nLength * 2);
        } else {
            group = "";
        }
        return group;
    }

    /**
     * A two-byte count used as a plain byte count; zero gives an empty array.
     */
    public static byte[] readByteLongLen(final TdsReader tdsReader) throws IOException {
        final int nLength = tdsReader.readUInt16();
        byte[] b = null;
        if(nLength > 0){
            b = tdsReader.readBytes(nLength);
        } else {
            b = new byte[0];
        }
        return b;
    }

}
