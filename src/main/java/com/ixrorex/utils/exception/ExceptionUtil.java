package com.ixrorex.utils.exception;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Exception helper methods
 */
public final class ExceptionUtil {
  private ExceptionUtil() {
  }

  /**
   * @param throwable the exception
   * @return its stack trace as printed by printStackTrace
   */
  public static String getStackTrace(Throwable throwable) {
    StringWriter writer = new StringWriter();
    throwable.printStackTrace(new PrintWriter(writer));
    return writer.toString();
  }
}
