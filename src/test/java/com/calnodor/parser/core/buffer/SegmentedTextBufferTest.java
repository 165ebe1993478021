/*
 * Exercises SegmentedTextBuffer with and without a BufferRecycler. Text appended across several
 * segments is read back as a string, a char array, a BigDecimal and a double, and segments grow by
 * half at a time. Shared input is read in place until an append copies it, and setText replaces
 * the old content. The last test follows a recycled segment as it passes through the recycler to
 * the next buffer. The TEXT_BUFFER default of 1000 chars is the first segment length from which
 * several assertions count.
 */
package com.calnodor.parser.core.buffer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import java.math.BigDecimal;
import java.util.Arrays;

public class SegmentedTextBufferTest {
    /**
     * Builds count chars that cycle through 0 to 9, so 2600 gives a long run of digits that is
     * still a valid decimal after the '.'.
     */
    private static String digits(int count) {
        char[] text = new char[count];
        for (int i = 0; i < count; i++) {
            text[i] = (char) ('0' + i % 10);
        }
        return new String(text);
    }

    @Test
    public void appendsAcrossSegmentsAndReadsBackWhole() {
        SegmentedTextBuffer buffer = new SegmentedTextBuffer(new BufferRecycler());
        String head = "12";
        // The 2601 chars after the two-char head overflow the 1000-char first segment, so the
        // append has to spread over further segments.
        String tail = "." + digits(2600);
        buffer.resetWith(head.toCharArray(), 0, head.length());
        // The first segment has the recycler's default of 1000 chars, even though only 2 of them
        // are in use.
        assertEquals(1000, buffer.getTextBuffer().length);
        buffer.appendChars(tail.toCharArray(), 0, tail.length());
        String whole = head + tail;
        assertEquals(whole.length(), buffer.size());
        assertEquals(whole, buffer.contentsAsString());
        assertEquals(whole, buffer.toString());
        assertArrayEquals(whole.toCharArray(), buffer.contentsAsCharArray());
        // Once the contents have been read whole, getTextBuffer returns them as one array of
        // exactly the text's length.
        assertArrayEquals(whole.toCharArray(), buffer.getTextBuffer());
        assertEquals(new BigDecimal(whole), buffer.toBigDecimal());
        assertEquals(Double.parseDouble(whole), buffer.toDouble(), 0.0);
    }

    @Test
    public void growsSegmentsByHalfUpToTheCap() {
        // With a null recycler the buffer allocates its own segments, and the first one is still
        // 1000 chars long.
        SegmentedTextBuffer buffer = new SegmentedTextBuffer(null);
        char[] first = buffer.resetAndGetSegment();
        assertEquals(1000, first.length);
        Arrays.fill(first, '7');
        buffer.setCurrentSize(first.length);
        // Each step grows by half: 1000 becomes 1500 here, and growCurrentSegment later turns 1500
        // into 2250. The full first segment plus 1 char in the second gives a size of 1001, while
        // the current size stays 1.
        char[] second = buffer.growSegment();
        assertEquals(1500, second.length);
        second[0] = '8';
        buffer.setCurrentSize(1);
        assertEquals("7".repeat(1000) + "8", buffer.contentsAsString());

        // Growing the current segment keeps what it already holds, as the '8' at index 0 shows.
        char[] grown = buffer.growCurrentSegment();
        assertEquals(2250, grown.length);
        assertEquals('8', grown[0]);
        assertEquals(1001, buffer.size());
        assertEquals(1, buffer.getCurrentSize());
    }

    @Test
    public void sharedInputIsReadInPlaceAndCopiedBeforeAppending() {
        SegmentedTextBuffer buffer = new SegmentedTextBuffer(new BufferRecycler());
        char[] input = "xx-3.25yy".toCharArray();
        // Offset 2 and length 5 pick '-3.25' out of 'xx-3.25yy' without a copy, so the buffer
        // hands back the caller's own array and start.
        buffer.setSharedInput(input, 2, 5);
        assertSame(input, buffer.getTextBuffer());
        assertEquals(2, buffer.getInputStart());
        assertEquals("-3.25", buffer.contentsAsString());
        assertEquals(new BigDecimal("-3.25"), buffer.toBigDecimal());
        assertEquals(-3.25, buffer.toDouble(), 0.0);

        // Appending to shared input first copies the five chars into a segment the buffer owns;
        // the input start drops to 0 and the caller's array stays untouched.
        buffer.appendChars("e2".toCharArray(), 0, 2);
        assertEquals("-3.25e2", buffer.contentsAsString());
        assertEquals(-325.0, buffer.toDouble(), 0.0);
        assertEquals(0, buffer.getInputStart());
        assertArrayEquals("xx-3.25yy".toCharArray(), input);
    }

    @Test
    public void setTextIsReadAsEveryForm() {
        SegmentedTextBuffer buffer = new SegmentedTextBuffer(new BufferRecycler());
        buffer.resetWith("999".toCharArray(), 0, 3);
        // setText drops the earlier '999', and the size of 3 is the length of '0.5' alone, not a
        // sum of both texts.
        buffer.setText("0.5");
        assertEquals(3, buffer.size());
        assertArrayEquals("0.5".toCharArray(), buffer.contentsAsCharArray());
        assertEquals(new BigDecimal("0.5"), buffer.toBigDecimal());
        assertEquals(0.5, buffer.toDouble(), 0.0);
    }

    @Test
    public void recycleHandsTheSegmentBackForReuse() {
        BufferRecycler recycler = new BufferRecycler();
        SegmentedTextBuffer buffer = new SegmentedTextBuffer(recycler);
        char[] segment = buffer.resetAndGetSegment();
        buffer.setCurrentSize(0);
        // Recycling after a reset with size 0 leaves the buffer empty and puts its segment into
        // the recycler.
        buffer.recycle();
        assertEquals("", buffer.contentsAsString());
        // The next buffer built on the same recycler gets that very array back, which also empties
        // the recycler's slot.
        assertSame(segment, new SegmentedTextBuffer(recycler).resetAndGetSegment());
        // The slot is now empty, so a request for 10 chars is served with a new 1000-char array.
        assertNotSame(segment, recycler.allocCharBuffer(BufferRecycler.BufferType.TEXT_BUFFER, 10));
        recycler.releaseCharBuffer(BufferRecycler.BufferType.TEXT_BUFFER, segment);
        // The released 1000-char array is too short for a request of 2000, so a new array of
        // max(2000, 1000) = 2000 chars is made.
        assertEquals(2000, recycler.allocCharBuffer(BufferRecycler.BufferType.TEXT_BUFFER, 2000).length);
    }
}
