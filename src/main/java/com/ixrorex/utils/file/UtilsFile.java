package com.ixrorex.utils.file;

/**
 * File name helper methods
 */
public final class UtilsFile {
  private UtilsFile() {
  }

  /**
   * Replaces every character that no file name may hold with '_'.
   * @param fileName the name
   * @param allowPath true to keep the path separators '/' and '\'
   * @return the sanitized name
   */
  public static String sanitizeFileName(String fileName, boolean allowPath) {
    return fileName.replaceAll(allowPath ? "[\\x00-\\x1f:*?\"<>|]" : "[\\x00-\\x1f/\\\\:*?\"<>|]", "_");
  }
}
