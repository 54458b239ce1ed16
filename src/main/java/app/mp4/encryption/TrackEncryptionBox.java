/*
 * Track encryption box of type tenc, inheriting all parsing and writing.
 */
package app.mp4.encryption;

import com.googlecode.mp4parser.boxes.AbstractTrackEncryptionBox;

public class TrackEncryptionBox extends AbstractTrackEncryptionBox {
    public TrackEncryptionBox() {
        super("tenc");
    }
}
