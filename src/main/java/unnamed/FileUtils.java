/*
 * Static helpers for reading a whole file or stream into bytes, computing a CRC32 over bytes or a
 * file, reading text lines and writing text. fileCrc32 chains readAllBytes, readStream and crc32,
 * and readLines builds on readLinesInto.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.Checksum;

public class FileUtils {
  /**
   * The stream is closed in the finally block whether readStream returns or throws.
   */
  public static byte[] readAllBytes(File file) throws IOException {
    FileInputStream fileInputStream = new FileInputStream(file);
    try {
      return readStream(fileInputStream);
    } finally {
      fileInputStream.close();
    }
  }

  public static byte[] readStream(InputStream fileInputStream) throws IOException {
    // The buffer is sized by available() at call time, and the loop ends once that many bytes are
    // in or read returns -1.
    byte[] buf = new byte[fileInputStream.available()];
    int offset = 0;
    int readThisTime;
    while (offset < buf.length && (readThisTime = fileInputStream.read(buf, offset, buf.length - offset)) >= 0) {
      offset += readThisTime;
    }

    // Example: available() reports 100 but the stream ends after 60 bytes, so offset is 60 and
    // this throws.
    if (offset < buf.length) {
      throw new IOException("Could not completely read file ");
    }

    return buf;
  }

  /**
   * The Checksum object itself is returned, so callers take the number with getValue().
   */
  public static Checksum crc32(byte[] bytes) {
    Checksum checksum = new CRC32();
    // update the current checksum with the specified array of bytes
    checksum.reset();
    checksum.update(bytes, 0, bytes.length);

    return checksum;
  }

  public static Checksum fileCrc32(File file) throws IOException {
    byte[] buffer = readAllBytes(file);
    return crc32(buffer);
  }

  public static ArrayList<String> readLines(File file) throws IOException {
    ArrayList<String> list = new ArrayList<String>();
    readLinesInto(file, list);
    return list;
  }

  /**
   * read lines from a text file into the given list;
   * if the list is null the lines are read into a new list that is discarded
   */
  public static void readLinesInto(File file, List<String> list) throws IOException {
    if(list == null) {
      list = new ArrayList<String>();
    }
    try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
      String line;
      while ((line = reader.readLine()) != null) {
        list.add(line);
      }
    }
  }

  public static void writeText(File file, String content, boolean appendContent) throws IOException {
    // appendContent true adds to the end of an existing file, false truncates it first; closing
    // the writer flushes the text.
    try (BufferedWriter writer = new BufferedWriter(new FileWriter(file, appendContent))) {
      writer.write(content);
    }
  }
}
