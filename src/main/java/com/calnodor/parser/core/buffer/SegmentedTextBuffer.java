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
  

  public SegmentedTextBuffer(BufferRecycler allocator)
  {
    this._allocator = allocator;
  }
  
  private char[] allocBuffer(int minSize)
  {
	// Without a recycler, a fresh array of at least 1000 chars is used, so a request for 0 still
	// gives room to write.
	return  _allocator != null?
    		this._allocator.allocCharBuffer(BufferRecycler.BufferType.TEXT_BUFFER, minSize) :
    			new char[Math.max(minSize, BufferRecycler.BufferType.TEXT_BUFFER.size)];
  }
  

  /**
   * Copies shared input content into the private current segment, leaving
   * room for the given number of additional characters.
   */
  private void unshare(int needExtra)
  {
    int sharedLen = this._inputLength;
    // The shared fields are cleared before copying, and _inputStart = -1 marks the content as
    // private from here on.
    this._inputLength = 0;
    char[] inputBuf = this._inputBuffer;
    this._inputBuffer = null;
    int start = this._inputStart;
    this._inputStart = -1;
    // The new segment must hold the copied input plus the extra room. For example, 30 shared chars
    // plus 10 more needs at least 40.
    int needed = sharedLen + needExtra;
    if((_currentSegment == null) || (needed > _currentSegment.length))
        _currentSegment = allocBuffer(needed);
    
    if(sharedLen > 0)
        System.arraycopy(inputBuf, start, _currentSegment, 0, sharedLen);
    
    _segmentSize = 0;
    _currentSize = sharedLen;
  }
  
  
  /**
   * Moves the current segment into the segment list and starts a new one
   * with room for at least the given number of characters (capped at 262144).
   */
  private void expand(int minNewSegmentSize)
  {
    if(_segments == null)
        _segments = new ArrayList<>();
    
    char[] curr = _currentSegment;
    _hasSegments = true;
    _segments.add(curr);
    // _segmentSize counts whole array lengths, so a segment must be completely filled before it is
    // stored; size() and the copy loops read every stored segment in full.
    _segmentSize += curr.length;
    int oldLen = curr.length;
    // The new size is the old length plus the larger of half the old length and the request,
    // capped at 262144. For example, a 1000-char segment asking for 200 gets 1500; asking for 2000
    // it gets 3000.
    int sizeAddition = oldLen >> 1;
    if(sizeAddition < minNewSegmentSize)
        sizeAddition = minNewSegmentSize;
    int newLen = Math.min(262144, oldLen + sizeAddition);
    this._currentSize = 0;
    _currentSegment = newCharArray(newLen);
  }
  

  private char[] newCharArray(int size) {

	  return new char[size];
  }
  

private void clearSegments() {
  this._hasSegments = false;
  // Called only while _hasSegments is set, so _segments is non-null here. The current segment is
  // kept for reuse.
  this._segments.clear();
  this._segmentSize = 0;
  this._currentSize = 0;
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
    char[] result = newCharArray(this._inputLength);
    System.arraycopy(this._inputBuffer, this._inputStart, result, 0, this._inputLength);
    return result;
  }

  int size = size();
  if (size < 1) {
    return EMPTY_CHARS;
  }
  int offset = 0;
  char[] result = newCharArray(size);
  if (this._segments != null) {
    int count = this._segments.size();
    for (int i = 0; i < count; i++) {
      char[] segment = this._segments.get(i);
      int segmentLen = segment.length;
      System.arraycopy(segment, 0, result, offset, segmentLen);
      offset += segmentLen;
    }
  }
  // The tail segment is copied only up to _currentSize.
  System.arraycopy(this._currentSegment, 0, result, offset, this._currentSize);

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

public void resetWith(char[] buf, int start, int len)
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
    this._currentSegment = allocBuffer(len);
  }

  this._segmentSize = 0;
  this._currentSize = 0;

  appendChars(buf, start, len);
}

/**
 * Appends the given characters, first copying any shared input into a
 * private segment and adding new segments as needed.
 */
public void appendChars(char[] c, int start, int len)
{
  // Shared input is copied into a private segment first, since the caller's array must not be
  // written.
  if (this._inputStart >= 0) {
    unshare(len);
  }

  this._inputString = null;
  this._resultCache = null;

  char[] curr = this._currentSegment;
  int max = curr.length - this._currentSize;

  if (max >= len) {
    System.arraycopy(c, start, curr, this._currentSize, len);
    this._currentSize += len;
    return;
  }

  // The current segment is filled to the end before expanding, which keeps stored segments full
  // and _segmentSize exact.
  if (max > 0) {
    System.arraycopy(c, start, curr, this._currentSize, max);
    start += max;
    len -= max;
  }
  while (true)
  {
    expand(len);

    // Because of the 262144 cap, a new segment can be smaller than what remains, so the loop
    // continues until everything is copied.
    int amount = Math.min(this._currentSegment.length, len);
    System.arraycopy(c, start, this._currentSegment, 0, amount);
    this._currentSize += amount;
    start += amount;
    len -= amount;

    if (len <= 0)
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
    if (this._resultCache != null) {
      this._inputString = new String(this._resultCache);
    } else if (this._inputStart >= 0) {
      if (this._inputLength < 1) {
        return this._inputString = "";
      }
      this._inputString = new String(this._inputBuffer, this._inputStart, this._inputLength);
    }
    else {
      int segLen = this._segmentSize;
      int currLen = this._currentSize;
      if (segLen == 0)
        this._inputString = (currLen != 0 ? new String(this._currentSegment, 0, currLen) : "");
      else {
        // Presized to the exact total length.
        StringBuilder sb = new StringBuilder(segLen + currLen);
        if (this._segments != null) {
          int count = this._segments.size();
          for (int i = 0; i < count; i++) {
            char[] segment = this._segments.get(i);
            sb.append(segment, 0, segment.length);
          }
        }
        sb.append(this._currentSegment, 0, this._currentSize);
        this._inputString = sb.toString();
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
  char[] result = this._resultCache;
  if (result == null) {
    this._resultCache = (result = contentsAsArray());
  }
  return result;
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
    char[] curr = this._currentSegment;
    if (curr == null)
      this._currentSegment = allocBuffer(0);
    else if (this._currentSize >= curr.length)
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
  int oldLen = this._currentSegment.length;
  this._segmentSize += oldLen;
  // Growth is always 1.5x, whatever was asked. For example, 1000 becomes 1500 and 200000 becomes
  // 262144.
  char[] curr = newCharArray(Math.min(oldLen + (oldLen >> 1), 262144));
  this._currentSize = 0;
  this._currentSegment = curr;

  return curr;
}

public char[] growCurrentSegment()
{
  char[] curr = this._currentSegment;
  int len = curr.length;
  // Growth stays in one array. At exactly 262144 the cap would return the same length, so the
  // array grows by one instead. For example, 1000 becomes 1500.
  int newLen = len == 262144 ? 262145 : Math.min(262144, len + (len >> 1));
  this._currentSegment = newCharArray(newLen);
  // The content is copied whole and _currentSize is unchanged, so the caller keeps writing at the
  // same offset.
  System.arraycopy(curr, 0, this._currentSegment, 0, len);
  return this._currentSegment;
}

}
