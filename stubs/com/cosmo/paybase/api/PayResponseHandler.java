// Stand-in for the cosmo pay SDK: the answer of one payment, paid (true) or not (false), with a text.
package com.cosmo.paybase.api;

public interface PayResponseHandler {

    void response(Boolean paid, String message);
}
