package com.ixrorex.utils.file;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * File helper methods
 */
public final class FileUtils {
  private FileUtils() {
  }

  /**
   * Writes text to a file in UTF-8.
   * @param file the file name
   * @param append true to add to the end of the file, false to replace it
   * @param text the text
   * @throws IOException when the file cannot be written
   */
  public static void writeTextFile(String file, boolean append, String text) throws IOException {
    try (Writer writer = new OutputStreamWriter(new FileOutputStream(file, append), StandardCharsets.UTF_8)) {
      writer.write(text);
    }
  }
}
