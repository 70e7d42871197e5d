/*
 * Holds one kpre string in a public field.
 */
package com.quariria.key.components.implementation.http.bean;

import java.io.Serializable;

public class KpreResponseBean implements Serializable{
    public String kpre;
}
