/*
 * Callback contract through which a presenter hands a view a list of ADProrateFenChengEntity items
 * or a text message.
 */
package com.dralatec.bf8.view;

import com.dralatec.bf8.model.bean.ADProrateFenChengEntity;

import java.util.List;

public interface ADProrateView {

    void showADProrateList(List<ADProrateFenChengEntity> adProrateFenChengEntities);

    void showMessage(String message);
}
