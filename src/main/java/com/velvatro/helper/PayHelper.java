/*
 * Lazily created singleton that holds the product ids from the string-array resource pay_skus;
 * setUpSkus needs GameRuntime's application context to be set already.
 */
package com.velvatro.helper;

import java.util.Arrays;
import java.util.List;

import d.a.GameRuntime;

public class PayHelper {

    private static PayHelper _instance = null;
    private List<String> skus;

    public static PayHelper getInstance() {
        if (_instance == null) {
            _instance = new PayHelper();
        }
        return _instance;
    }

    public void setUpSkus() {
        skus = Arrays.asList(GameRuntime.getAppContext().getResources().getStringArray(R.array.pay_skus));
    }
}
