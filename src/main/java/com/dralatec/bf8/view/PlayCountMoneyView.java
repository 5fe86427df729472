/*
 * Callbacks for a screen that receives the play-count fee list, or a message instead.
 */
package com.dralatec.bf8.view;

import com.dralatec.bf8.model.bean.PlayCountMoneyEntity;

import java.util.List;

/**
 * A screen that lists the play-count fees.
 */
public interface PlayCountMoneyView {
    void showPlayCountMoneyList(List<PlayCountMoneyEntity> list);

    void showMessage(String msg);
}
