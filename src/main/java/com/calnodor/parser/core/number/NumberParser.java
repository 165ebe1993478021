package com.calnodor.parser.core.number;

/**
 * Number parsing for buffered text.
 */
public final class NumberParser
{
  private NumberParser() { }

  public static double parseDouble(String text) throws NumberFormatException
  {
    return Double.parseDouble(text);
  }
}
