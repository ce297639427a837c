package android.serialport;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Plain stand-in for the serial port (android-serialport's SerialPort loads an Android-only native
 * library): it opens the device file as a stream; the baud rate needs that native code and is not set.
 */
public class SerialPort {

    private final FileInputStream inputStream;

    public SerialPort(File device, int baudrate, int flags) throws SecurityException, IOException {
        inputStream = new FileInputStream(device);
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public void close() {
        try {
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
