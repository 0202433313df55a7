/*
 * Signals that MusicDriver found no serial port it could open.
 */
package smg.VisualWho.Music;

import java.io.IOException;

public class MusicDriverNotConnectedException extends IOException {
    public MusicDriverNotConnectedException() {}
    public MusicDriverNotConnectedException(String message) {
        super(message);
    }
}
