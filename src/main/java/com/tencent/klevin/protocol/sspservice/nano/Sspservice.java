/*
 * Protobuf-nano messages for the ad exchange. A request is an SspRequest with nested App, Device
 * (which holds a Geo) and repeated Position. A response is an SspResponse holding repeated PosAd,
 * each of which holds repeated Ad. Every message follows the same pattern: writeTo emits only
 * non-default fields, computeSerializedSize adds the sizes of exactly those fields, and mergeFrom
 * loops over tags until the end of input, skipping unknown ones. Repeated message fields are
 * arrays grown by append one element per occurrence, so array order is wire order.
 */
package com.tencent.klevin.protocol.sspservice.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;
import java.util.Arrays;

/**
 * SSP广告协议（protobuf-nano），只含SDK用到的字段
 */
public interface Sspservice {

    /**
     * Request envelope: field 1 is requestId, 2 is app, 3 is device and 4 is the repeated
     * position. The array defaults to empty, so the loops below need no null check.
     */
    final class SspRequest extends MessageNano {
        public String requestId = "";
        public App app;
        public Device device;
        public Position[] position = new Position[0];

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // Defaults are omitted, so an empty requestId is not written and a reader keeps its
            // own default.
            if (!requestId.isEmpty()) output.writeString(1, requestId);
            if (app != null) output.writeMessage(2, app);
            if (device != null) output.writeMessage(3, device);
            // Each position is a separate field-4 entry written in array order, which mergeFrom
            // restores through append.
            for (Position p : position) output.writeMessage(4, p);
        }

        @Override
        protected int computeSerializedSize() {
            int size = 0;
            // Must count the same fields writeTo writes, under the same conditions. MessageNano
            // sizes its output buffer from this value, so any mismatch breaks serialization.
            if (!requestId.isEmpty()) size += CodedOutputByteBufferNano.computeStringSize(1, requestId);
            if (app != null) size += CodedOutputByteBufferNano.computeMessageSize(2, app);
            if (device != null) size += CodedOutputByteBufferNano.computeMessageSize(3, device);
            for (Position p : position) size += CodedOutputByteBufferNano.computeMessageSize(4, p);
            return size;
        }

        @Override
        public SspRequest mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                // A tag packs the field number and wire type as number × 8 + type. So 10 is field
                // 1 with type 2 (length-delimited), 18 is field 2, 26 is field 3 and 34 is field
                // 4.
                int tag = input.readTag();
                switch (tag) {
                    // readTag returns 0 at the end of the input, which ends the message.
                    case 0: return this;
                    case 10: requestId = input.readString(); break;
                    // A fresh App is created for each occurrence, so a later field 2 replaces an
                    // earlier one.
                    case 18: app = new App(); input.readMessage(app); break;
                    case 26: device = new Device(); input.readMessage(device); break;
                    case 34: position = append(position, new Position(), input); break;
                    // parseUnknownField skips fields this class does not know. It returns false on
                    // an end-group tag, which stops parsing.
                    default: if (!WireFormatNano.parseUnknownField(input, tag)) return this;
                }
            }
        }

        /**
         * Throws InvalidProtocolBufferNanoException when the bytes are malformed.
         */
        public static SspRequest parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new SspRequest(), data);
        }
    }

    /**
     * App identity: field 1 is appId as int64, 2 the version, 3 the package and 4 the SDK version.
     */
    final class App extends MessageNano {
        public long appId;
        public String appVer = "";
        public String appPkg = "";
        public String sdkVer = "";

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // Written as a signed 64-bit varint, so a negative appId would take ten bytes.
            if (appId != 0L) output.writeInt64(1, appId);
            if (!appVer.isEmpty()) output.writeString(2, appVer);
            if (!appPkg.isEmpty()) output.writeString(3, appPkg);
            if (!sdkVer.isEmpty()) output.writeString(4, sdkVer);
        }

        @Override
        protected int computeSerializedSize() {
            int size = 0;
            if (appId != 0L) size += CodedOutputByteBufferNano.computeInt64Size(1, appId);
            if (!appVer.isEmpty()) size += CodedOutputByteBufferNano.computeStringSize(2, appVer);
            if (!appPkg.isEmpty()) size += CodedOutputByteBufferNano.computeStringSize(3, appPkg);
            if (!sdkVer.isEmpty()) size += CodedOutputByteBufferNano.computeStringSize(4, sdkVer);
            return size;
        }

        @Override
        public App mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0: return this;
                    // Tag 8 is field 1 as a varint.
                    case 8: appId = input.readInt64(); break;
                    case 18: appVer = input.readString(); break;
                    case 26: appPkg = input.readString(); break;
                    case 34: sdkVer = input.readString(); break;
                    default: if (!WireFormatNano.parseUnknownField(input, tag)) return this;
                }
            }
        }
    }

    /**
     * Device description. Its field numbers come from positions in the strings() and ints() arrays
     * rather than from constants for each field.
     */
    final class Device extends MessageNano {
        public String brand = "";
        public int devicetype;
        public int width;
        public int height;
        public int network;
        public String imei = "";
        public String imeiMd5 = "";
        public String ip = "";
        public String oaid = "";
        public String oaidMd5 = "";
        public String ua = "";
        public int orientation;
        public String model = "";
        public String language = "";
        public String os = "";
        public String osv = "";
        public String carrier = "";
        public Geo geo;

        /**
         * The order of this array fixes string field numbers 1 to 12, from brand to carrier.
         * Inserting a field here renumbers every field after it, and mergeFrom must be changed to
         * match.
         */
        private String[] strings() {
            return new String[] {brand, imei, imeiMd5, ip, oaid, oaidMd5, ua, model, language, os, osv, carrier};
        }

        /**
         * The same rule holds for the ints: devicetype is field 13 and orientation is field 17.
         */
        private int[] ints() {
            return new int[] {devicetype, width, height, network, orientation};
        }

        // 字符串字段编号 1-12，整数字段编号 13-17，geo 为 18
        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            String[] strings = strings();
            for (int i = 0; i < strings.length; i++) {
                // The field number is index + 1, so imei at index 1 goes out as field 2.
                if (strings[i] != null && !strings[i].isEmpty()) output.writeString(i + 1, strings[i]);
            }
            int[] ints = ints();
            for (int i = 0; i < ints.length; i++) {
                // Index 0 becomes field 13, and a zero value is skipped like any other default.
                if (ints[i] != 0) output.writeInt32(i + 13, ints[i]);
            }
            if (geo != null) output.writeMessage(18, geo);
        }

        @Override
        protected int computeSerializedSize() {
            int size = 0;
            String[] strings = strings();
            for (int i = 0; i < strings.length; i++) {
                if (strings[i] != null && !strings[i].isEmpty()) size += CodedOutputByteBufferNano.computeStringSize(i + 1, strings[i]);
            }
            int[] ints = ints();
            for (int i = 0; i < ints.length; i++) {
                if (ints[i] != 0) size += CodedOutputByteBufferNano.computeInt32Size(i + 13, ints[i]);
            }
            if (geo != null) size += CodedOutputByteBufferNano.computeMessageSize(18, geo);
            return size;
        }

        @Override
        public Device mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                // Mirrors the array order. String tags 10 to 98 step by 8 through fields 1 to 12
                // with type 2, tags 104 to 136 are fields 13 to 17 as varints, and 146 is field
                // 18, geo, length-delimited.
                switch (tag) {
                    case 0: return this;
                    case 10: brand = input.readString(); break;
                    case 18: imei = input.readString(); break;
                    case 26: imeiMd5 = input.readString(); break;
                    case 34: ip = input.readString(); break;
                    case 42: oaid = input.readString(); break;
                    case 50: oaidMd5 = input.readString(); break;
                    case 58: ua = input.readString(); break;
                    case 66: model = input.readString(); break;
                    case 74: language = input.readString(); break;
                    case 82: os = input.readString(); break;
                    case 90: osv = input.readString(); break;
                    case 98: carrier = input.readString(); break;
                    case 104: devicetype = input.readInt32(); break;
                    case 112: width = input.readInt32(); break;
                    case 120: height = input.readInt32(); break;
                    case 128: network = input.readInt32(); break;
                    case 136: orientation = input.readInt32(); break;
                    case 146: geo = new Geo(); input.readMessage(geo); break;
                    default: if (!WireFormatNano.parseUnknownField(input, tag)) return this;
                }
            }
        }
    }

    /**
     * Coordinates as doubles, with field 1 for lat and field 2 for lon. A coordinate of exactly 0
     * is not written and reads back as 0.
     */
    final class Geo extends MessageNano {
        public double lat;
        public double lon;

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // lat != 0 is false for both 0.0 and -0.0, so neither value is written.
            if (lat != 0) output.writeDouble(1, lat);
            if (lon != 0) output.writeDouble(2, lon);
        }

        @Override
        protected int computeSerializedSize() {
            return (lat != 0 ? CodedOutputByteBufferNano.computeDoubleSize(1, lat) : 0)
                + (lon != 0 ? CodedOutputByteBufferNano.computeDoubleSize(2, lon) : 0);
        }

        @Override
        public Geo mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0: return this;
                    // Tags 9 and 17 are fields 1 and 2 with wire type 1, the fixed 64-bit encoding
                    // used for doubles.
                    case 9: lat = input.readDouble(); break;
                    case 17: lon = input.readDouble(); break;
                    default: if (!WireFormatNano.parseUnknownField(input, tag)) return this;
                }
            }
        }
    }

    /**
     * One ad slot in a request: field 1 is posId and field 2 is the number of ads wanted.
     */
    final class Position extends MessageNano {
        public long posId;
        public int adCount;

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (posId != 0L) output.writeInt64(1, posId);
            if (adCount != 0) output.writeInt32(2, adCount);
        }

        @Override
        protected int computeSerializedSize() {
            return (posId != 0L ? CodedOutputByteBufferNano.computeInt64Size(1, posId) : 0)
                + (adCount != 0 ? CodedOutputByteBufferNano.computeInt32Size(2, adCount) : 0);
        }

        @Override
        public Position mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0: return this;
                    case 8: posId = input.readInt64(); break;
                    case 16: adCount = input.readInt32(); break;
                    default: if (!WireFormatNano.parseUnknownField(input, tag)) return this;
                }
            }
        }
    }

    /**
     * Top-level response: field 1 is code, 2 is errMsg, 3 is requestId and 4 is the repeated
     * posAd.
     */
    final class SspResponse extends MessageNano {
        public int code;
        public String errMsg = "";
        public String requestId = "";
        public PosAd[] posAd = new PosAd[0];

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (code != 0) output.writeInt32(1, code);
            if (!errMsg.isEmpty()) output.writeString(2, errMsg);
            if (!requestId.isEmpty()) output.writeString(3, requestId);
            for (PosAd p : posAd) output.writeMessage(4, p);
        }

        @Override
        protected int computeSerializedSize() {
            int size = 0;
            if (code != 0) size += CodedOutputByteBufferNano.computeInt32Size(1, code);
            if (!errMsg.isEmpty()) size += CodedOutputByteBufferNano.computeStringSize(2, errMsg);
            if (!requestId.isEmpty()) size += CodedOutputByteBufferNano.computeStringSize(3, requestId);
            for (PosAd p : posAd) size += CodedOutputByteBufferNano.computeMessageSize(4, p);
            return size;
        }

        @Override
        public SspResponse mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0: return this;
                    case 8: code = input.readInt32(); break;
                    case 18: errMsg = input.readString(); break;
                    case 26: requestId = input.readString(); break;
                    // Each field-4 entry adds one more PosAd, in the order read.
                    case 34: posAd = append(posAd, new PosAd(), input); break;
                    default: if (!WireFormatNano.parseUnknownField(input, tag)) return this;
                }
            }
        }

        public static SspResponse parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new SspResponse(), data);
        }
    }

    /**
     * Result for one position: field 1 is code, 2 is posId and 3 is the repeated ads.
     */
    final class PosAd extends MessageNano {
        public int code;
        public long posId;
        public Ad[] ad = new Ad[0];

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (code != 0) output.writeInt32(1, code);
            if (posId != 0L) output.writeInt64(2, posId);
            for (Ad a : ad) output.writeMessage(3, a);
        }

        @Override
        protected int computeSerializedSize() {
            int size = 0;
            if (code != 0) size += CodedOutputByteBufferNano.computeInt32Size(1, code);
            if (posId != 0L) size += CodedOutputByteBufferNano.computeInt64Size(2, posId);
            for (Ad a : ad) size += CodedOutputByteBufferNano.computeMessageSize(3, a);
            return size;
        }

        @Override
        public PosAd mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0: return this;
                    case 8: code = input.readInt32(); break;
                    case 16: posId = input.readInt64(); break;
                    // Tag 26 is field 3, length-delimited, so each occurrence adds one Ad.
                    case 26: ad = append(ad, new Ad(), input); break;
                    default: if (!WireFormatNano.parseUnknownField(input, tag)) return this;
                }
            }
        }
    }

    /**
     * One ad: field 1 is the template id, 2 the creative URL and 3 the landing URL. AdInfo.parse
     * copies these three values.
     */
    final class Ad extends MessageNano {
        public long template;
        public String creativeUrl = "";
        public String landingUrl = "";

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // Varints carry 7 bits per byte, so a template of 101 takes one byte and 301 takes
            // two.
            if (template != 0L) output.writeInt64(1, template);
            if (!creativeUrl.isEmpty()) output.writeString(2, creativeUrl);
            if (!landingUrl.isEmpty()) output.writeString(3, landingUrl);
        }

        @Override
        protected int computeSerializedSize() {
            int size = 0;
            if (template != 0L) size += CodedOutputByteBufferNano.computeInt64Size(1, template);
            if (!creativeUrl.isEmpty()) size += CodedOutputByteBufferNano.computeStringSize(2, creativeUrl);
            if (!landingUrl.isEmpty()) size += CodedOutputByteBufferNano.computeStringSize(3, landingUrl);
            return size;
        }

        @Override
        public Ad mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0: return this;
                    case 8: template = input.readInt64(); break;
                    case 18: creativeUrl = input.readString(); break;
                    case 26: landingUrl = input.readString(); break;
                    default: if (!WireFormatNano.parseUnknownField(input, tag)) return this;
                }
            }
        }
    }

    /**
     * 读取一个重复字段中的消息，追加到数组末尾
     */
    static <T extends MessageNano> T[] append(T[] array, T message, CodedInputByteBufferNano input) throws IOException {
        // The message is read before the array grows, so a read failure leaves the caller's array
        // unchanged. Every call copies the whole array: reading three entries copies 0, 1 and then
        // 2 elements, so n entries cost about n²/2 copies.
        input.readMessage(message);
        T[] result = Arrays.copyOf(array, array.length + 1);
        result[array.length] = message;
        return result;
    }
}
