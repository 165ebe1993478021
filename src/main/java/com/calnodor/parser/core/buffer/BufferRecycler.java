package com.calnodor.parser.core.buffer;

/**
 * Keeps one released char buffer per type, so that a SegmentedTextBuffer recycled and then
 * reused gets its old segment back instead of a new allocation.
 */
public class BufferRecycler
{
  public enum BufferType
  {
    TEXT_BUFFER(1000);

    final int size;

    BufferType(int size)
    {
      this.size = size;
    }
  }

  private final char[][] _charBuffers = new char[BufferType.values().length][];

  /**
   * Hands back the released buffer of that type when it holds at least minSize chars, and
   * otherwise a new one of at least the type's default size.
   */
  public char[] allocCharBuffer(BufferType type, int minSize)
  {
    int ix = type.ordinal();
    char[] buffer = _charBuffers[ix];
    if (buffer == null || buffer.length < minSize) {
      return new char[Math.max(minSize, type.size)];
    }
    _charBuffers[ix] = null;
    return buffer;
  }

  public void releaseCharBuffer(BufferType type, char[] buffer)
  {
    _charBuffers[type.ordinal()] = buffer;
  }
}
