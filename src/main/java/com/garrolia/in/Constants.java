package com.garrolia.in;

public class Constants {

    /**
     * WAPActivity upper-cases its url and looks for this word; the address follows the '#'.
     */
    public static final String EMAIL = "EMAIL";
}
