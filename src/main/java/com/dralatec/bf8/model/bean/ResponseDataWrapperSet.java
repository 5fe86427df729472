/*
 * Holds concrete subclasses that bind SohuAPIResponse's type argument to one payload type.
 */
package com.dralatec.bf8.model.bean;

public class ResponseDataWrapperSet {

    public static class GidObjWrapper extends SohuAPIResponse<GidObj> {
    }
}
