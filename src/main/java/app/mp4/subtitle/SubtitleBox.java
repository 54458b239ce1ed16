/*
 * Reads and writes a sample entry of type stpp. Its body is an 8-byte prefix of six zero bytes and
 * a 16-bit data reference index, then three zero-terminated UTF-8 strings, then child boxes.
 * getSize and getBox must agree on this layout: both count 8 bytes, each string's UTF-8 length,
 * and 3 terminator bytes. parse walks the same fields in the same order and hands the rest to
 * initContainer.
 */
package app.mp4.subtitle;

import com.coremedia.iso.BoxParser;
import com.coremedia.iso.IsoTypeReader;
import com.coremedia.iso.IsoTypeWriter;
import com.coremedia.iso.boxes.sampleentry.AbstractSampleEntry;

import com.googlecode.mp4parser.DataSource;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.WritableByteChannel;
import java.nio.charset.StandardCharsets;

public class SubtitleBox extends AbstractSampleEntry {
    /**
     * The three strings default to empty, so an unset field is written as a lone zero byte.
     */
    private String namespace=""; // namespace for subtitles
    private String schemaLocation=""; // location of schema for namespace
    private String auxiliaryMimeTypes=""; // auxiliary mime-types as a white-space-delimited string

    public SubtitleBox() {
        super("stpp");
    }

    /**
     * Gives the byte length after UTF-8 encoding, which differs from length() for non-ASCII text;
     * "é" counts as 2.
     */
    private static int utf8Length(String s) {
        return s.getBytes(StandardCharsets.UTF_8).length;
    }

    public void setAuxiliaryMimeTypes(String auxiliaryMimeTypes) {
        this.auxiliaryMimeTypes = auxiliaryMimeTypes;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    public void setSchemaLocation(String schemaLocation) {
        this.schemaLocation = schemaLocation;
    }

    @Override
    public void getBox(WritableByteChannel writableByteChannel) throws IOException {
        writableByteChannel.write(getHeader());
        // The buffer is sized exactly for the body: with namespace "abc" and the other two strings
        // empty, 8 + 3 + 0 + 0 + 3 = 14 bytes. Allocation zero-fills, so skipping to position 6
        // leaves the six prefix bytes zero.
        ByteBuffer byteBuffer = ByteBuffer.allocate(8 + utf8Length(namespace) + utf8Length(schemaLocation) + utf8Length(auxiliaryMimeTypes) + 3);
        ((Buffer) byteBuffer).position(6);
        IsoTypeWriter.writeUInt16(byteBuffer, this.dataReferenceIndex);
        IsoTypeWriter.writeZeroTermUtf8String(byteBuffer, namespace);
        IsoTypeWriter.writeZeroTermUtf8String(byteBuffer, schemaLocation);
        IsoTypeWriter.writeZeroTermUtf8String(byteBuffer, auxiliaryMimeTypes);
        // Rewinding sends the whole buffer, prefix included, before the child boxes are written.
        writableByteChannel.write((ByteBuffer) ((Buffer) byteBuffer).rewind());
        writeContainer(writableByteChannel);
    }

    @Override
    public long getSize() {
        long size = getContainerSize() + 8 + utf8Length(namespace) + utf8Length(schemaLocation) + utf8Length(auxiliaryMimeTypes) + 3;
        // Adds an 8-byte header, or a 16-byte one when largeBox is set or when the box would reach
        // 2^32 bytes and no longer fit a 32-bit size.
        return size + ((this.largeBox || 8 + size >= (1L << 32)) ? 16 : 8);
    }

    @Override
    public void parse(DataSource in, ByteBuffer header, long contentSize, BoxParser boxParser) throws IOException {
        ByteBuffer byteBuffer = ByteBuffer.allocate(8);
        // Reads the fixed 8-byte prefix and keeps only the index stored at bytes 6 and 7.
        in.read((ByteBuffer) ((Buffer) byteBuffer).rewind());
        ((Buffer) byteBuffer).position(6);
        dataReferenceIndex = IsoTypeReader.readUInt16(byteBuffer);
        long nowPos = in.position();
        // Each string is read from a 1024-byte window that readString cuts at the first zero byte.
        // The source then moves to just past that zero, using the re-encoded UTF-8 lengths plus
        // the terminators so far, before the next string is read.
        byteBuffer = ByteBuffer.allocate(1024);
        in.read((ByteBuffer) ((Buffer) byteBuffer).rewind());
        namespace = IsoTypeReader.readString((ByteBuffer) ((Buffer) byteBuffer).rewind());
        in.position(nowPos + utf8Length(namespace) + 1L);
        in.read((ByteBuffer) ((Buffer) byteBuffer).rewind());
        schemaLocation = IsoTypeReader.readString((ByteBuffer) ((Buffer) byteBuffer).rewind());
        in.position(nowPos + utf8Length(namespace) + utf8Length(schemaLocation) + 2L);
        in.read((ByteBuffer) ((Buffer) byteBuffer).rewind());
        auxiliaryMimeTypes = IsoTypeReader.readString((ByteBuffer) ((Buffer) byteBuffer).rewind());
        in.position(nowPos + utf8Length(namespace) + utf8Length(schemaLocation) + utf8Length(auxiliaryMimeTypes) + 3L);
        // The children take the rest of the content: contentSize less header.remaining() and the
        // three strings with their terminators.
        initContainer(in, contentSize - (header.remaining() + utf8Length(namespace) + utf8Length(schemaLocation) + utf8Length(auxiliaryMimeTypes) + 3) , boxParser);
    }
}
