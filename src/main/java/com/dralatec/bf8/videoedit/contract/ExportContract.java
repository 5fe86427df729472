/*
 * Declares the view and presenter of an export screen as public interfaces nested in a class. The
 * presenter keeps a list of VirtualVideoSegment entries that is replaced whole or extended one
 * entry at a time with a start value. The view shows loading, percent progress, the output path or
 * an error.
 */
package com.dralatec.bf8.videoedit.contract;

import com.dralatec.recorder.encoder.VirtualVideoSegment;
import com.dralatec.bf8.videoedit.BasePresenter;
import com.dralatec.bf8.videoedit.BaseView;

import java.util.List;

public class ExportContract {
    public interface ExportView extends BaseView<ExportPresenter>{
        void showLoading(boolean show);

        void notifyProgress(int percent);

        void notifySuccess(String path);

        void notifyError(String errMsg);

        void showTip(String msg);
    }

    public interface ExportPresenter extends BasePresenter{
        int getSegmentCount();

        boolean isExporting();

        List<VirtualVideoSegment> getPendingSegments();

        void setSegments(List<VirtualVideoSegment> pendingSegments);

        boolean addSegment(VirtualVideoSegment pendingSegment, float start);

        long getDuration();
    }
}
