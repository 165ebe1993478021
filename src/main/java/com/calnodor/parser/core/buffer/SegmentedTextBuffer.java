package com.calnodor.parser.core.buffer;

import com.calnodor.parser.core.number.NumberParser;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Holds text in one of three forms: a slice of a caller's array (_inputStart >= 0), a String
 * (_inputString), or private segments. In segment form, _segments holds the earlier full segments
 * and _currentSegment holds the tail up to _currentSize. _resultCache keeps a flattened copy until
 * the next change clears it.
 */
public final class SegmentedTextBuffer
{
  static final char[] EMPTY_CHARS = new char[0];
  private final BufferRecycler _allocator;
  private char[] _currentSegment;
  private int _currentSize;
  private int _inputLength;
  private char[] _inputBuffer;
  private int _inputStart;
  private String _inputString;
  private boolean _hasSegments = false;
  
  private int _segmentSize;
  
  private ArrayList<char[]> _segments;
  
  private char[] _resultCache;
  

  public SegmentedTextBuffer(BufferRecycler paramBufferRecycler)
  {
    this._allocator = paramBufferRecycler;
  }
  
  private char[] allocBuffer(int paramInt)
  {
	// Without a recycler, a fresh array of at least 1000 chars is used, so a request for 0 still
	// gives room to write.
	return  _allocator != null?
    		this._allocator.allocCharBuffer(BufferRecycler.BufferType.TEXT_BUFFER, paramInt) :
    			new char[Math.max(paramInt, 1000)];
  }
  

  /**
   * Copies shared input content into the private current segment, leaving
   * room for the given number of additional characters.
   */
  private void unshare(int paramInt)
  {
    int i = this._inputLength;
    // The shared fields are cleared before copying, and _inputStart = -1 marks the content as
    // private from here on.
    this._inputLength = 0;
    char[] arrayOfChar = this._inputBuffer;
    this._inputBuffer = null;
    int j = this._inputStart;
    this._inputStart = -1;
    // The new segment must hold the copied input plus the extra room. For example, 30 shared chars
    // plus 10 more needs at least 40.
    paramInt += i;
    if((_currentSegment == null) || (paramInt > _currentSegment.length))
        _currentSegment = allocBuffer(paramInt);
    
    if(i > 0)
        System.arraycopy(arrayOfChar, j, _currentSegment, 0, i);
    
    _segmentSize = 0;
    _currentSize = i;
  }
  
  
  /**
   * Moves the current segment into the segment list and starts a new one
   * with room for at least the given number of characters (capped at 262144).
   */
  private void expand(int paramInt)
  {
    if(_segments == null)
        _segments = new ArrayList<>();
    
    char[] arrayOfChar = _currentSegment;
    _hasSegments = true;
    _segments.add(arrayOfChar);
    // _segmentSize counts whole array lengths, so a segment must be completely filled before it is
    // stored; size() and the copy loops read every stored segment in full.
    _segmentSize += arrayOfChar.length;
    int i = arrayOfChar.length;
    // The new size is the old length plus the larger of half the old length and the request,
    // capped at 262144. For example, a 1000-char segment asking for 200 gets 1500; asking for 2000
    // it gets 3000.
    int j = i >> 1;
    if(j < paramInt)
        j = paramInt;
    int k = Math.min(262144, i + j);
    int m = 0;
    char[] nArrayOfChar = newCharArray(k);
    this._currentSize = m;
    _currentSegment = nArrayOfChar;
  }
  

  private char[] newCharArray(int paramInt) {

	  return new char[paramInt];
  }
  

private void clearSegments() {
  this._hasSegments = false;
  // Called only while _hasSegments is set, so _segments is non-null here. The current segment is
  // kept for reuse.
  this._segments.clear();
  int i = 0;
  this._segmentSize = i;
  this._currentSize = i;
}

private char[] contentsAsArray() {
  if (this._inputString != null) {
    return this._inputString.toCharArray();
  }

  // A shared slice takes priority over segment content.
  if (this._inputStart >= 0) {
    if (this._inputLength < 1) {
      return EMPTY_CHARS;
    }
    char[] arrayOfChar = newCharArray(this._inputLength);
    System.arraycopy(this._inputBuffer, this._inputStart, arrayOfChar, 0, this._inputLength);
    return arrayOfChar;
  }

  int paramInt = size();
  if (paramInt < 1) {
    return EMPTY_CHARS;
  }
  int i = 0;
  char[] result = newCharArray(paramInt);
  if (this._segments != null) {
    int k = this._segments.size();
    for (int l = 0; l < k; l++) {
      char[] arrayOfChar1 = this._segments.get(l);
      int m = arrayOfChar1.length;
      System.arraycopy(arrayOfChar1, 0, result, i, m);
      i += m;
    }
  }
  // The tail segment is copied only up to _currentSize.
  System.arraycopy(this._currentSegment, 0, result, i, this._currentSize);

  return result;
}

public void recycle() {
	if(_allocator == null){
		reset();
	}
	else if(_currentSegment != null){
		// With a recycler, the current segment is handed back and dropped; resetWith,
		// resetAndGetSegment or ensureAppendableSegment allocate a new one.
		reset();
		char [] buf = this._currentSegment;
		this._currentSegment = null;
		_allocator.releaseCharBuffer(BufferRecycler.BufferType.TEXT_BUFFER, buf);
	}	
}

/**
 * Records how many chars are valid after a caller has written directly into the array from
 * resetAndGetSegment or ensureAppendableSegment.
 */
public void setCurrentSize(int size){
	_currentSize = size;
}

public void setText(String text){
  this._inputBuffer = null;
  this._inputStart = -1;
  this._inputLength = 0;
  this._inputString = text;
  this._resultCache = null;

  if (this._hasSegments) {
    clearSegments();
  }
  this._currentSize = 0;
}

public void setSharedInput(char[] ch, int off, int len){
  this._inputString = null;
  _resultCache = null;
  // The caller's array is referenced, not copied, until appendChars or ensureAppendableSegment
  // unshares it.
  this._inputBuffer = ch;
  this._inputStart = off;
  this._inputLength = len;

  if (this._hasSegments)
    clearSegments();
}

public void reset() {
  this._inputStart = -1;
  this._currentSize = 0;
  this._inputLength = 0;

  this._inputBuffer = null;
  this._inputString = null;
  _resultCache = null;

  if (this._hasSegments)
    clearSegments();
}

public void resetWith(char[] paramArrayOfChar, int paramInt1, int paramInt2)
{
  this._inputBuffer = null;
  this._inputStart = -1;
  this._inputLength = 0;

  this._inputString = null;
  this._resultCache = null;

  if (this._hasSegments) {
    clearSegments();
  }
  else if (this._currentSegment == null) {
    // The first segment is sized from the incoming length, so the append below can usually fit in
    // one segment.
    this._currentSegment = allocBuffer(paramInt2);
  }

  this._segmentSize = 0;
  this._currentSize = 0;

  appendChars(paramArrayOfChar, paramInt1, paramInt2);
}

/**
 * Appends the given characters, first copying any shared input into a
 * private segment and adding new segments as needed.
 */
public void appendChars(char[] paramArrayOfChar, int paramInt1, int paramInt2)
{
  // Shared input is copied into a private segment first, since the caller's array must not be
  // written.
  if (this._inputStart >= 0) {
    unshare(paramInt2);
  }

  this._inputString = null;
  this._resultCache = null;

  char[] arrayOfChar = this._currentSegment;
  int i = arrayOfChar.length - this._currentSize;

  if (i >= paramInt2) {
    System.arraycopy(paramArrayOfChar, paramInt1, arrayOfChar, this._currentSize, paramInt2);
    this._currentSize += paramInt2;
    return;
  }

  // The current segment is filled to the end before expanding, which keeps stored segments full
  // and _segmentSize exact.
  if (i > 0) {
    System.arraycopy(paramArrayOfChar, paramInt1, arrayOfChar, this._currentSize, i);
    paramInt1 += i;
    paramInt2 -= i;
  }
  while (true)
  {
    expand(paramInt2);

    // Because of the 262144 cap, a new segment can be smaller than what remains, so the loop
    // continues until everything is copied.
    int j = Math.min(this._currentSegment.length, paramInt2);
    System.arraycopy(paramArrayOfChar, paramInt1, this._currentSegment, 0, j);
    this._currentSize += j;
    paramInt1 += j;
    paramInt2 -= j;

    if (paramInt2 <= 0)
      break;
  }
}

/**
 * Accessor to find how many content characters this buffer has.
 *
 * @return Number of content characters in this buffer
 */
public int size() {
  if (this._inputStart >= 0) {
    return this._inputLength;
  }
  if (this._resultCache != null) {
    return this._resultCache.length;
  }
  if (this._inputString != null) {
    return this._inputString.length();
  }
  return this._segmentSize + this._currentSize;
}

/**
 * @return Offset of the content within the array returned by {@link #getTextBuffer()}
 */
public int getInputStart()
{
  // The offset is 0 for every form except a shared slice.
  return this._inputStart >= 0 ? this._inputStart : 0;
}

/**
 * Method for getting contents in some char[] container; either the
 * shared input buffer, a cached array, or the current segment.
 * NOTE: result may NOT start at offset 0; caller should call
 * {@link #getInputStart()} to know actual starting position.
 * The returned array may also be larger than the actual content,
 * so its length must not be relied on; use {@link #size()} instead.
 *
 * @return Char array that contains the content; may be oversized.
 */
public char[] getTextBuffer()
{
  if (this._inputStart >= 0) {
    return this._inputBuffer;
  }
  if (this._resultCache != null) {
    return this._resultCache;
  }
  if (this._inputString != null) {
    return this._resultCache = this._inputString.toCharArray();
  }
    // With no stored segments, the current segment already holds the whole content from offset 0,
    // but it may be longer than size().
    if (!_hasSegments)
        return _currentSegment;

  return contentsAsCharArray();
}

/**
 * Method for accessing textual representation of this buffer.
 *
 * @return Textual contents of the buffer
 */
@Override
public String toString() {
	return contentsAsString();
}

/**
 * Method for accessing contents of this buffer, reconstructed
 * if necessary; the result is cached.
 *
 * @return Buffered text value
 */
public String contentsAsString()
{
  if (this._inputString == null) {
    int i;
    int i2;
    if (this._resultCache != null) {
      this._inputString = new String(this._resultCache);
    } else if (this._inputStart >= 0) {
      if (this._inputLength < 1) {
        return this._inputString = "";
      }
      this._inputString = new String(this._inputBuffer, this._inputStart, this._inputLength);
    }
    else {
      int j = this._segmentSize;
      i = this._currentSize;
      if (j == 0)
        this._inputString = (i != 0 ? new String(this._currentSegment, 0, i) : "");
      else {
        // Presized to the exact total length.
        StringBuilder localStringBuilder = new StringBuilder(j + i);
        if (this._segments != null) {
          int k = this._segments.size();
          for (int m = 0; m < k; m++) {
            char[] arrayOfChar1 = this._segments.get(m);
            i2 = arrayOfChar1.length;
            localStringBuilder.append(arrayOfChar1, 0, i2);
          }
        }
        localStringBuilder.append(this._currentSegment, 0, this._currentSize);
        this._inputString = localStringBuilder.toString();
      }
    }
  }

  return this._inputString;
}

/**
 * Accessor for getting a read-only combined character array representing
 * full textual content of this buffer, without intermediate String.
 *
 * @return Read-only aggregated text content
 */
public char[] contentsAsCharArray()
{
  char[] arrayOfChar = this._resultCache;
  if (arrayOfChar == null) {
    this._resultCache = (arrayOfChar = contentsAsArray());
  }
  return arrayOfChar;
}

/**
 * Convenience method for converting contents of the buffer
 * into a {@link BigDecimal} instance.
 *
 * @return {@link BigDecimal} value of buffered text
 */
public BigDecimal toBigDecimal()
{
  if (this._resultCache != null) {
    return new BigDecimal(this._resultCache);
  }

  // Text set with setText lies in no segment.
  if (this._inputString != null) {
    return new BigDecimal(this._inputString);
  }

  if (this._inputStart >= 0) {
    return new BigDecimal(this._inputBuffer, this._inputStart, this._inputLength);
  }

  // With no stored segments, the text lies in the current segment alone and is parsed in place
  // without building a String.
  if (this._segmentSize == 0) {
    return new BigDecimal(this._currentSegment, 0, this._currentSize);
  }

  return new BigDecimal(contentsAsCharArray());
}

/**
 * Convenience method for converting contents of the buffer
 * into a double value.
 *
 * @return double value of buffered text
 */
public double toDouble()
{
  return NumberParser.parseDouble(contentsAsString());
}

  /**
   * Clears all content and returns the current segment, allocating one
   * if there is none yet.
   */
    public char[] resetAndGetSegment() {
        // The returned segment counts as empty; callers write into it and then call
        // setCurrentSize.
        _inputStart = -1;
        _currentSize = 0;

        // thereby ditch:
        _inputLength = 0;
        _inputBuffer = null;
        // and anything accumulated:
        _inputString = null;
        _resultCache = null;
        
        if (_hasSegments)
            clearSegments();
        
        char[] seg = _currentSegment;
        if (seg == null) {
            seg = allocBuffer(0);
            this._currentSegment = seg;
        }
        return seg;
    }

public char[] ensureAppendableSegment() {
  // Shared input is copied first, with room for at least one more char.
  if (this._inputStart >= 0)
    unshare(1);
  else {
    char[] arrayOfChar = this._currentSegment;
    if (arrayOfChar == null)
      this._currentSegment = allocBuffer(0);
    else if (this._currentSize >= arrayOfChar.length)
      expand(1);
  }
  return this._currentSegment;
}

public int getCurrentSize() {
  return this._currentSize;
}

  /**
   * Moves the current segment into the segment list and starts a new,
   * larger one (capped at 262144 chars), which is returned.
   */
public char[] growSegment() {
  if (this._segments == null) {
    this._segments = new ArrayList<>();
  }

  this._hasSegments = true;

  this._segments.add(this._currentSegment);
  int i = this._currentSegment.length;
  this._segmentSize += i;
  // Growth is always 1.5x, whatever was asked. For example, 1000 becomes 1500 and 200000 becomes
  // 262144.
  char[] arrayOfChar = newCharArray(Math.min(i + (i >> 1), 262144));
  this._currentSize = 0;
  this._currentSegment = arrayOfChar;

  return arrayOfChar;
}

public char[] growCurrentSegment()
{
  char[] arrayOfChar1 = this._currentSegment;
  int i = arrayOfChar1.length;
  // Growth stays in one array. At exactly 262144 the cap would return the same length, so the
  // array grows by one instead. For example, 1000 becomes 1500.
  int j = i == 262144 ? 262145 : Math.min(262144, i + (i >> 1));
  this._currentSegment = newCharArray(j);
  // The content is copied whole and _currentSize is unchanged, so the caller keeps writing at the
  // same offset.
  System.arraycopy(arrayOfChar1, 0, this._currentSegment, 0, i);
  return this._currentSegment;
}

}
