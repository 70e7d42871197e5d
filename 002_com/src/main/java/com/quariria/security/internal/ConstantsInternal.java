/*
 * Holds five public string constants; four have values equal to their own names, while
 * AFVG_0324FGBK holds a different string.
 */
package com.quariria.security.internal;

public class ConstantsInternal {

    public static final String AFVG_0324FGBK = "AFFD454_1421I0Ooo0976gs";

    public static final String o0O3248VFOJ3Rfda144ao = "o0O3248VFOJ3Rfda144ao";

    public static final String oO0O121nkdfa021412 = "oO0O121nkdfa021412";

    public static final String fadl8932nnr328r32nr = "fadl8932nnr328r32nr";

    public static final String BAo0O01I532oil = "BAo0O01I532oil";
}
