/*
 * Receives the common tag strings loaded by CommonTagsPresenter, or a failure.
 */
package com.dralatec.bf8.presenter;

import java.util.List;

public interface CommonTagsView {
    void showTags(List<String> tagsList);
    void onTagsFailed();
}
