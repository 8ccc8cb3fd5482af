package com.ixrorex.reporting.jasperreports.ui;

import java.util.Date;

/**
 * Each report parameter has a specific type. This enum maps Java type to a user-friendly name.
 * @see #javaType
 */
public enum ReportParameterType {
  /**
   * NUMBER and INTEGER share the display name "Integer". DECIMAL covers Float only.
   */
  BOOLEAN("Boolean", Boolean.class), DATE("Date and time", Date.class), DECIMAL("Decimal", Float.class), NUMBER("Integer",
      Long.class), STRING("String", String.class), INTEGER("Integer", Integer.class);

  /**
   * Default type, set to STRING
   */
  public static final ReportParameterType DEFAULT = STRING;

  /**
   * Return a parameter type given its Java type
   * @param clazz the Class
   * @return ReportParameterType
   */
  public static ReportParameterType getTypeByJavaType(Class<?> clazz) {
    // Every match is exact except DATE, which also accepts subclasses of Date. Other classes throw
    // IllegalArgumentException, and a null class throws NullPointerException.
    if (NUMBER.getJavaType().equals(clazz))
      return NUMBER;
    if (INTEGER.getJavaType().equals(clazz))
      return INTEGER;
    if (DECIMAL.getJavaType().equals(clazz))
      return DECIMAL;
    if (clazz.equals(BOOLEAN.getJavaType()))
      return BOOLEAN;
    if (DATE.getJavaType().isAssignableFrom(clazz))
      return DATE;
    if (clazz.equals(STRING.getJavaType()))
      return STRING;
    throw new IllegalArgumentException("Cannot find match to the Java class " + clazz);
  }

  /**
   * Return a parameter type given its Java type
   * @param javaType fully qualified java type, e.g. java.lang.Integer
   * @return type
   */
  public static ReportParameterType getTypeByJavaType(String javaType) {

    // The name is resolved with Class.forName. An unknown name throws IllegalArgumentException
    // without the name in its message.
    Class<?> clazz;
    try {
      clazz = Class.forName(javaType);
    }
    catch (ClassNotFoundException e) {
      throw new IllegalArgumentException("Cannot find match to the Java class");
    }

    if (NUMBER.getJavaType().equals(clazz))
      return NUMBER;
    if (INTEGER.getJavaType().equals(clazz))
      return INTEGER;
    if (DECIMAL.getJavaType().equals(clazz))
      return DECIMAL;
    if (clazz.equals(BOOLEAN.getJavaType()))
      return BOOLEAN;
    if (DATE.getJavaType().isAssignableFrom(clazz))
      return DATE;
    if (clazz.equals(STRING.getJavaType()))
      return STRING;
    throw new IllegalArgumentException("Cannot find match to the Java class " + clazz);
  }

  private final Class<?> javaType;
  private final String   name;

  private ReportParameterType(String name, Class<?> javaType) {
    this.javaType = javaType;
    this.name = name;
  }

  /**
   * @return Returns the type of Java object used to represent this parameter type value.
   */
  public Class<?> getJavaType() {
    return javaType;
  }

  /**
   * @return Returns the user-friendly name of this parameter type.
   */
  public String getName() {
    return name;
  }

}
