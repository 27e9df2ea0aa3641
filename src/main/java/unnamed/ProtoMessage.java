/*
 * Protocol-buffer-style message with a repeated PointMessage list, a repeated ColorPalette list, a
 * version with a presence bit and two booleans. A single default instance is created and
 * registered when the class loads. dispatch answers the base class's numbered requests, and the
 * static setters edit a message's lists in place.
 */
package unnamed;

import java.util.List;

public final class ProtoMessage extends BaseProtoMessage<ProtoMessage, ProtoMessageBuilder> implements ProtoMessageOrBuilder {

    public ProtoMessage() {
        // Both lists start as the base class's empty list, which the setters replace with a
        // mutable copy before the first write.
        this.pointList = BaseProtoMessage.emptyList();
        this.segmentList = BaseProtoMessage.emptyList();
    }

    public static void setPoint(ProtoMessage emptyMessage, int index, PointMessage point) {
        // getClass() throws NullPointerException for a null point, so null never enters the list;
        // setSegment does the same with palette.
        point.getClass();
        MessageList<PointMessage> pointList = emptyMessage.pointList;
        // A list that is not modifiable, such as the shared empty one, is copied first so the
        // write never reaches a list other messages may hold.
        if (!pointList.isModifiable()) {
            emptyMessage.pointList = BaseProtoMessage.mutableCopy(pointList);
        }
        emptyMessage.pointList.set(index, point);
    }

    public static void setSegment(ProtoMessage emptyMessage, int index, ColorPalette palette) {
        palette.getClass();
        MessageList<ColorPalette> segmentList = emptyMessage.segmentList;
        if (!segmentList.isModifiable()) {
            emptyMessage.segmentList = BaseProtoMessage.mutableCopy(segmentList);
        }
        emptyMessage.segmentList.set(index, palette);
    }

    public static ProtoMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public final Object dispatch(int what, Object first, Object second) {
        // Request numbers start at 1: 1 returns the byte 1, 3 the message info built from the
        // field names and element classes, 4 a fresh message, 5 a new builder and 6 the default
        // instance. Number 2 and any other number return null.
        switch (what - 1) {
            case 0:
                return (byte) 1;
            case 1:
            default:
                return null;
            case 2:
                return BaseProtoMessage.newMessageInfo(DEFAULT_INSTANCE, "", new Object[]{"", "", "", PointMessage.class, "", ColorPalette.class, "", ""});
            case 3:
                return new ProtoMessage();
            case 4:
                return new ProtoMessageBuilder(null);
            case 5:
                return DEFAULT_INSTANCE;
        }
    }

    static {
        // DEFAULT_INSTANCE is assigned in the static initializer before registration, so
        // getDefaultInstance and dispatch see it once the class has loaded.
        ProtoMessage defaultInstance = new ProtoMessage();
        DEFAULT_INSTANCE = defaultInstance;
        BaseProtoMessage.registerDefaultInstance(ProtoMessage.class, defaultInstance);
    }

    private boolean flagOne;
    private boolean flagTwo;
    private MessageList<ColorPalette> segmentList;
    private int bitField0;
    private MessageList<PointMessage> pointList;
    private int version;
    private static final ProtoMessage DEFAULT_INSTANCE;

    public final int getVersion() {
        return version;
    }

    public final int getSegmentCount() {
        return segmentList.size();
    }

    public final int getPointCount() {
        return pointList.size();
    }

    public final ColorPalette getSegment(int index) {
        return segmentList.get(index);
    }

    public final PointMessage getPoint(int index) {
        return pointList.get(index);
    }

    public final List<ColorPalette> getSegmentList() {
        // The list getters return the stored lists themselves, not copies.
        return segmentList;
    }

    public final List<PointMessage> getPointList() {
        return pointList;
    }

    public final boolean hasVersion() {
        // Bit 1 of bitField0 marks version as set, so a version of 0 can be told apart from an
        // unset one.
        return (bitField0 & 1) != 0;
    }
}
