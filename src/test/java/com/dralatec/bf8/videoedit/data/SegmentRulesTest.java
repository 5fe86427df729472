/*
 * Checks three sets of editing rules under Robolectric. The first is how a VideoSegment clips
 * added subtitles to its own start and end and to fractional sub-ranges of itself. The second is
 * how the shared SegmentManager singleton inserts, deletes and swaps entries. The third is how the
 * media SegmentManager places several segments end to end on one play timeline. The helpers give
 * every segment an empty MediaFormatInfo and every subtitle fixed placeholder fields, so only the
 * times affect the results.
 */
package com.dralatec.bf8.videoedit.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;

import com.dralatec.bf8.videoedit.data.entities.MediaFormatInfo;
import com.dralatec.bf8.videoedit.data.entities.SubtitleData;
import com.dralatec.bf8.videoedit.data.entities.VideoSegment;
import com.dralatec.bf8.videoedit.utils.common.media.VideoEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** Segment clipping, the shared segment list and the player's timeline over several segments. */
@RunWith(RobolectricTestRunner.class)
public class SegmentRulesTest {

    private static VideoSegment segment(String path, long start, long end) {
        return new VideoSegment(new VideoEntity(path, new MediaFormatInfo()), start, end, false);
    }

    private static SubtitleData subtitle(long start, long end) {
        return new SubtitleData(start, end, "/s.png", new RectF(), "a", "b", 9);
    }

    @Test
    public void subtitlesAreClippedToTheSegmentAndToAShareOfItAndEmptyOnesDropped() {
        // With an inclusive end, 1000..4999 spans 4000 ms, so fraction 0.25 of the segment falls
        // at source time 2000.
        VideoSegment segment = segment("/a.mp4", 1000, 4999); // 4000 long
        // 0..2000 is cut to 1000..2000 and 4000..7000 is cut to 4000..4999. 6000..7000 lies wholly
        // past the end, so it becomes empty and is dropped, which leaves two subtitles.
        segment.addSubtitles(Arrays.asList(subtitle(0, 2000), subtitle(4000, 7000), subtitle(6000, 7000)));
        assertEquals(2, segment.getSubtitles().size());
        assertEquals(1000, segment.getSubtitle(0).getStartTime());
        assertEquals(4999, segment.getSubtitle(1).getEndTime());

        // Neither clipped subtitle overlaps this span: the first ends at 2000 and the second
        // starts at 4000.
        assertTrue(segment.getSubtitlesInRange(0.25, 0.5).isEmpty()); // 2000..3000
        List<SubtitleData> head = segment.getSubtitlesInRange(0, 0.25); // 1000..2000
        assertEquals(1, head.size());
        assertEquals(1000, head.get(0).getStartTime());
        assertEquals(2000, head.get(0).getEndTime());
        // A segment that was never given sounds returns null from getSoundsInRange, not an empty
        // list.
        assertNull(segment("/a.mp4", 0, 10).getSoundsInRange(0, 1));
    }

    @Test
    public void sharedListInsertsInPlaceIgnoresBadIndexesAndSwapsOnlyTwoDistinctEntries() {
        // The singleton's list survives between tests, so it is emptied before use and again at
        // the end.
        SegmentManager list = SegmentManager.getInstance();
        list.release();
        VideoSegment a = segment("/a.mp4", 0, 9);
        VideoSegment b = segment("/b.mp4", 0, 9);
        VideoSegment c = segment("/c.mp4", 0, 9);
        list.addSegment(a);
        list.insertSegment(c, 1); // index == size appends
        list.insertSegment(b, 1);
        // Index 5 is past the size of 3, so the insert is ignored and the list stays a, b, c.
        list.insertSegment(b, 5);
        // Deleting at index 3 is out of range as well, so nothing is removed.
        list.deleteSegment(3);
        assertEquals(Arrays.asList(a, b, c), list.getSegmentList());
        // Swapping an index with itself reports false, as does swapping with an index past the
        // end.
        assertFalse(list.swapSegment(1, 1));
        assertFalse(list.swapSegment(0, 3));
        assertTrue(list.swapSegment(0, 2));
        assertEquals(Arrays.asList(c, b, a), list.getSegmentList());
        // The test expects getSegmentList to hand back a list detached from the manager, so
        // clearing it leaves the count at 3.
        list.getSegmentList().clear();
        assertEquals(3, list.getSegmentCount());
        list.release();
    }

    @Test
    public void timelineMapsPlayTimeToTheSegmentAndItsSourceTime() {
        // This is the timeline class of the same simple name in the media package, fully qualified
        // to avoid a clash with the imported one.
        com.dralatec.bf8.videoedit.utils.common.media.SegmentManager timeline =
                new com.dralatec.bf8.videoedit.utils.common.media.SegmentManager(Arrays.asList(
                        segment("/a.mp4", 1000, 3999),   // plays 0..2999
                        segment("/b.mp4", 500, 1499)));  // plays 3000..3999
        // The play durations add up: 3000 ms from the first segment plus 1000 ms from the second.
        assertEquals(4000, timeline.getTotalDuration());
        assertEquals(3000, timeline.getSegmentStart(1));
        // 2999 is the last play millisecond of segment 0, and 3000 is the first of segment 1.
        assertEquals(0, timeline.findSegmentAt(2999).index);
        assertEquals(1, timeline.findSegmentAt(3000).index);
        // The total duration is already past the end, so no segment is found.
        assertNull(timeline.findSegmentAt(4000));
        // Play time 2999 is 2999 ms into segment 0, and 1000 + 2999 gives source time 3999.
        assertEquals(3999, timeline.getSourceTime(2999));
        // Play time 3200 is 200 ms into segment 1, and its source start of 500 plus 200 gives 700.
        assertEquals(700, timeline.getSourceTime(3200));
        assertEquals("/b.mp4", timeline.getSourcePath(3999));
        assertNull(timeline.getSourcePath(4000));
    }
}
