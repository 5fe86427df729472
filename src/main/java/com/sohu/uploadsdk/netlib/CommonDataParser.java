/*
 * Hands the result class straight to ResponseParser2, which does all the parsing; T only labels
 * the class that is expected.
 */
package com.sohu.uploadsdk.netlib;

import com.sohu.netlib.ResponseParser2;

/**
 * The upload SDK's name for com.sohu.netlib.ResponseParser2: the whole body mapped onto T.
 */
public class CommonDataParser<T> extends ResponseParser2 {

    public CommonDataParser(Class<T> responseClass) {
        super(responseClass);
    }
}
