package com.dralatec.bf8.model.net;

/**
 * The older name of the answer envelope, used by the files of the older net API.
 */
public class BaseJson extends com.dralatec.bf8.model.bean.BaseJson {
}
